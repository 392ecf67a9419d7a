/*
 * Lets the user propose a restaurant by name, locality, city and optional extra info, which are
 * posted as JSON on a background task. At creation, if the GPS provider is on, a lookup runs five
 * seconds later: it reverse-geocodes the coordinates in Utils.mLatitude and Utils.mLongitude and
 * prefills locality and city. Otherwise those two fields are filled from preferences. The tick
 * menu item calls validate, which checks the required fields and connectivity before starting
 * SuggetAResta; that task calls suggestResta off the main thread and shows Utils.mResponse in a
 * snackbar. Both task callbacks use item 0 of mMenu, so onCreateOptionsMenu must have run before a
 * submit.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestARestaurant extends AppCompatActivity{

    private ProgressView mProgressView;
    /**
     * mAdditionalInfo is sent with the request, but validate never requires it.
     */
    private EditText mRestaName,mLocality,mCity,mAdditionalInfo;
    Menu mMenu;
    /**
     * Written by getLocation on a worker thread and read in GetAddress.onPostExecute on the main
     * thread after that thread finishes.
     */
    String mCityVal="",mAreaVal="";
    private Toolbar toolbar;
    /**
     * Copied from Utils only when a lookup runs; they stay 0.0 until then.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_page);
        mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRestaName = (EditText) findViewById(R.id.restaurantname);
        mLocality = (EditText) findViewById(R.id.locality);
        mCity = (EditText) findViewById(R.id.city);
        mAdditionalInfo = (EditText) findViewById(R.id.additionalinfo);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        // The provider is checked only once, here, so turning GPS on later does not start a lookup
        // on this screen.
        LocationManager lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(gps_enabled){
            call();
        }else{
            // Without GPS, fall back to the last saved area and city
            mLocality.setText(PrefUtil.getData1("area", SuggestARestaurant.this));
            mCity.setText(PrefUtil.getData1("city", SuggestARestaurant.this));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        // Kept so the upload task can hide the first item, the tick, while a request is running
        // and show it again afterwards.
        mMenu=menu;

        return true;
    }

    /**
     * Runs on the worker thread from SuggetAResta.doInBackground. The body holds the trimmed field
     * text and the stored user id, and the user id and login token also go to the post call. It
     * returns true only when the reply's http_code string equals "200".
     */
    private boolean suggestResta() {
        boolean mResponse;
        String res = "";
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("name",mRestaName.getText().toString().trim());
            jsonobj.put("locality",mLocality.getText().toString().trim());
            jsonobj.put("city", mCity.getText().toString().trim());
            jsonobj.put("additionalInfo", mAdditionalInfo.getText().toString().trim());
            jsonobj.put("userId",PrefUtil.getData("user_id",SuggestARestaurant.this));

            res = HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/suggestRestaurant", jsonobj.toString(),
                    PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this));
            JSONObject jobj = new JSONObject(res);
            // The message is stored before http_code is read, but if http_code is missing,
            // getString throws and the catch replaces this message with the fixed retry text.
            Utils.mResponse = jobj.getString("message");

            if (jobj.getString("http_code").equals("200")) {
                mResponse = true;
            } else {
                mResponse = false;
            }

        } catch (JSONException e) {
            mResponse = false;
            Utils.mResponse = "Could not suggest the restaurant, please try again";
            e.printStackTrace();
        }


        return mResponse;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.tick_icon) {
            // The keypad is hidden before validation, whether or not the checks pass.
            Utils.hideKeypad(SuggestARestaurant.this, mProgressView);
            validate();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first empty field is reported, checked in the order name, locality, city, all after
     * trimming. For example, name "Cafe", locality "  " and city "" show only "We need the
     * Locality". The upload starts only when all three are present and the device is online.
     */
    private void validate() {

        if(!TextUtils.isEmpty(mRestaName.getText().toString().trim())){
            if(!TextUtils.isEmpty(mLocality.getText().toString().trim())){
                if(!TextUtils.isEmpty(mCity.getText().toString().trim())){
                    if (Utils.isOnline(SuggestARestaurant.this)) {

                        // Each submit needs a new instance, because an AsyncTask can be executed
                        // only once.
                        new SuggetAResta().execute();
                    } else {
                        UIUtils.showSnackBar(toolbar, getString(R.string.nonet));
                    }
                }else{
                    UIUtils.showSnackBar(mRestaName, "We need the city");
                }
            }else{
                UIUtils.showSnackBar(mRestaName, "We need the Locality");
            }
        }else{
            UIUtils.showSnackBar(mRestaName, "We need the restaurant name");
        }
    }

    private class SuggetAResta extends AsyncTask<Void, Void, Boolean> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // While the tick is hidden, no second submit can start until onPostExecute shows it
            // again.
            mMenu.getItem(0).setVisible(false);
            mProgressView.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return suggestResta();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mMenu.getItem(0).setVisible(true);
            mProgressView.setVisibility(View.GONE);

            // On success the form is cleared and focus returns to the name for another suggestion.
            // On failure the input is kept. Either way, the snackbar shows whatever suggestResta
            // left in Utils.mResponse.
            if (result) {

                mRestaName.setText("");
                mLocality.setText("");
                mCity.setText("");
                mAdditionalInfo.setText("");

                mRestaName.setFocusable(true);
                mRestaName.requestFocus();

            }
            UIUtils.showSnackBar(mCity,Utils.mResponse);

        }
    }



    /**
     * The Handler is created on the calling thread, here the main thread, and runs a single
     * GetAddress five seconds later.
     */
    public void call(){
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetAddress().execute();
            }
        }, 5000);


    }

    /**
     * Runs on the worker thread, because Geocoder.getFromLocation blocks. Only the first address
     * is used: its country name goes to Utils.geoCountryname, its locality to mCityVal and its
     * sub-locality to mAreaVal, and any of these may be null. It returns false only when an
     * exception is caught. An empty list still returns true and leaves the earlier values as they
     * were.
     */
    private boolean getLocation() {
        try {


            latitude = Utils.mLatitude;
            longitude = Utils.mLongitude;
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(
                    latitude, longitude, 1);
            Log.d("addresses.size", "" + addresses.size());
            if (addresses != null && addresses.size() > 0){


                Utils.geoCountryname=addresses.get(0).getCountryName();
                mCityVal=addresses.get(0).getLocality();
                mAreaVal=addresses.get(0).getSubLocality();

            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private class GetAddress extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return getLocation();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                if (result) {

                    // String concatenation writes a null part as the text "null". For example,
                    // area "Indiranagar" and city null give "Indiranagar, null".
                    Utils.mLocation = mAreaVal+", "+mCityVal;

                    // The fields are filled when at least one part is known. Only when both are
                    // empty does the user get the could-not-fetch message.
                    if (!TextUtils.isEmpty(mAreaVal) || !TextUtils.isEmpty(mCityVal)) {

                        mLocality.setText(mAreaVal);
                        mCity.setText(mCityVal);
                    } else {
                        UIUtils.showSnackBar(mCity,getString(R.string.Couldnot_fetch_location));
                    }

                }
            } catch (NullPointerException e) {
                // A NullPointerException while filling the form is only logged, and the fields are
                // left as they were.
                e.printStackTrace();
            }
        }
    }
}
