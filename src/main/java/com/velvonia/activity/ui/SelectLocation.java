/*
 * Lets the user choose a city, then a locality within it, in one list that load refills. mCity
 * drives the state: when it is empty the list shows mCities; once it is set the list shows a
 * whole-city row followed by mLocalities. Back or the up arrow clears mCity to return to the
 * cities. load starts GetList, which fetches into the matching list in the background and rebuilds
 * the adapter on the main thread, and saveLocation writes the prefs and statics and picks where to
 * go next.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * City and locality picker. Lists the cities the server has for the country, then the localities of
 * the chosen city (the first row takes the whole city). The choice is saved in the location prefs
 * the other screens read, with the same keys and formats as SplashActivity's GPS lookup, and
 * Utils.mLocationSelected tells HomeSearch and SearchListing to reload. Opened from the splash
 * screen (Utils.mFromSplash) it goes on to HomePage or LaunchActivity; opened from HomePage
 * (Utils.mPickerFromHome) it brings HomePage back for the chosen city; otherwise it returns.
 */
public class SelectLocation extends AppCompatActivity {

    /** The country HomeFragment falls back to when none is saved. */
    private static final String DEFAULT_COUNTRY = "Myanmar (Burma)";

    private Toolbar toolbar;
    private TextView mTitle, mNoResult;
    private ListView mList;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private ImageView mRetry;

    /**
     * Country the cities are requested for: the saved one, else the geolocated name, else
     * DEFAULT_COUNTRY; saveLocation writes it back.
     */
    private String mCountry;
    /**
     * Empty until a city is picked; the click handler, load, onBackPressed and GetList all branch
     * on it.
     */
    private String mCity = "";
    private final ArrayList<String> mCities = new ArrayList<>();
    private final ArrayList<String> mLocalities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        mTitle = (TextView) findViewById(R.id.header_title);
        mList = (ListView) findViewById(R.id.location_list);
        mNoResult = (TextView) findViewById(R.id.noresult);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);

        mCountry = PrefUtil.getData1("country", this);
        if (TextUtils.isEmpty(mCountry)) {
            mCountry = !TextUtils.isEmpty(Utils.geoCountryname) ? Utils.geoCountryname : DEFAULT_COUNTRY;
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no city yet the tap picks a city and reloads. Afterwards row 0 is the
                // whole-city row, so locality rows are shifted by one: tapping row 3 saves
                // mLocalities.get(2).
                if (TextUtils.isEmpty(mCity)) {
                    mCity = mCities.get(position);
                    load();
                } else if (position == 0) {
                    saveLocation("");
                } else {
                    saveLocation(mLocalities.get(position - 1));
                }
            }
        });
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
    }

    /** Loads the cities, or the localities once a city is picked. */
    private void load() {
        mTitle.setText(TextUtils.isEmpty(mCity) ? getString(R.string.select_city) : mCity);
        // Offline, the retry view is shown and the current list stays; the retry icon calls load
        // again.
        if (Utils.isOnline(this)) {
            mNoNetwork.setVisibility(View.GONE);
            new GetList().execute();
        } else {
            mNoNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pArea is empty for the whole city. Both branches save country, city, near_city and area
     * before the display strings.
     */
    private void saveLocation(String pArea) {
        PrefUtil.saveData1("country", mCountry, this);
        PrefUtil.saveData1("city", mCity, this);
        PrefUtil.saveData1("near_city", mCity, this);
        PrefUtil.saveData1("area", pArea, this);
        if (TextUtils.isEmpty(pArea)) {
            // The whole city: the screens that send "location" as the city get the city's name.
            Utils.mLocation = mCity;
            PrefUtil.saveData1("location", mCity, this);
            PrefUtil.saveData1("citylocation", mCity, this);
        } else {
            // The two prefs use different separators: area "Kamayut" with city "Yangon" gives
            // location "Kamayut, Yangon" and citylocation "Kamayut ,Yangon".
            Utils.mLocation = pArea + ", " + mCity;
            PrefUtil.saveData1("location", Utils.mLocation, this);
            PrefUtil.saveData1("citylocation", pArea + " ," + mCity, this);
        }
        Utils.mLocationSelected = true;

        // Each flag is reset once used, so a later opening of the picker falls through to a plain
        // finish.
        if (Utils.mFromSplash) {
            Utils.mFromSplash = false;
            Intent next;
            if (!TextUtils.isEmpty(PrefUtil.getData("user_id", this))) {
                next = new Intent(this, HomePage.class);
            } else {
                next = new Intent(this, LaunchActivity.class);
            }
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so back from the next screen
            // does not return here.
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
        } else if (Utils.mPickerFromHome) {
            Utils.mPickerFromHome = false;
            startActivity(new Intent(this, HomePage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the localities returns to the cities instead of closing.
        if (!TextUtils.isEmpty(mCity)) {
            mCity = "";
            load();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Fills the list from the reply's data: city names, or locality objects with a name. */
    private boolean getList(ArrayList<String> pList, String pUrl) {
        // Cleared before the request, so a failure leaves this list empty.
        pList.clear();
        try {
            JSONObject mObj = new JSONObject(HttpUtil.apiGETResponse(pUrl, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            JSONArray mData = mObj.getJSONArray("data");
            for (int i = 0; i < mData.length(); i++) {
                JSONObject mLocality = mData.optJSONObject(i);
                // Each element may be an object with a name or a plain string; optJSONObject
                // returns null for the string case.
                pList.add(mLocality != null ? mLocality.getString("name") : mData.getString(i));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private class GetList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot of mCity taken when the task is created; the request and the stale check both
         * use it.
         */
        private final String mForCity = mCity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNoResult.setVisibility(View.GONE);
            mList.setAdapter(null);
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (TextUtils.isEmpty(mForCity)) {
                return getList(mCities, "http://api.foodguide.example:3001/api/v1/city?country=" + mCountry);
            }
            return getList(mLocalities, "http://api.foodguide.example:3001/api/v1/city/locations?city=" + mForCity);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressView.stop();
            mProgressLay.setVisibility(View.GONE);
            // If back or another tap changed mCity while this ran, a newer GetList owns the list,
            // so this result is not shown.
            if (!mForCity.equals(mCity)) {
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            if (TextUtils.isEmpty(mCity)) {
                rows.addAll(mCities);
            } else {
                // Row 0 names the whole city, which the click handler saves as an empty area.
                rows.add(getString(R.string.whole_city, mCity));
                rows.addAll(mLocalities);
            }
            mList.setAdapter(new ArrayAdapter<>(SelectLocation.this, android.R.layout.simple_list_item_1, rows));
            // The adapter is set even on failure, so the list shows what was cleared or kept.
            if (!result) {
                mNoNetwork.setVisibility(View.VISIBLE);
            } else if (mCities.isEmpty()) {
                mNoResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
