/*
 * Shows the places a user picked in five categories, lets them rate each one, and sends every
 * rating as a single nomination. onCreate clears five static lists and starts one AsyncTask per
 * category that has IDs in NominationDetailActivity's static arrays. Each task POSTs those IDs,
 * fills its static list with the returned places, each scored "0", and then inflates one row per
 * place into that category's container on the UI thread. onResume rebuilds every container from
 * the lists when Utils.mCotinue is set, and shows the submit button only when every place has a
 * non-zero food score. Submitting sends all five lists and, when the reply carries a status, opens
 * a popup with share and home actions.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate. All five category sections share one progress overlay and
 * one no-network layout. The static lists below belong to the class, so they outlive any single
 * instance of this screen.
 */
public class NominationListActivity extends AppCompatActivity {

    /**
     * Full-screen overlay shown when a category fetch starts. Every fetch task hides it in
     * onPostExecute, so the first task to finish hides it even if other tasks are still running.
     */
    private View mProgressLay;
    private ProgressView mProgressView;
    /**
     * Refresh image inside the no-network layout; its click listener repeats the online check and
     * the per-category fetches from onCreate.
     */
    private ImageView mRetry;
    private View mNoNetwork;
    private boolean mBestRest = false, mBestBar = false, mBestCafe = false, mBestMyanmar = false, mBestBeer = false;
    /**
     * One public static list per category: restaurant, bar, cafe, Myanmar, beer. Each entry is a
     * string map with the keys res_id, name, location, city, state, original, service, food and
     * atmosphere. Because the lists are static, other classes can reach them. onCreate clears them
     * before the fetches run.
     */
    public static ArrayList<HashMap<String,String>> mBestRestaurantlist = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> mBestBarlist = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> mBestCafelist = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> mBestMyanmarlist = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> mBestBeerlist = new ArrayList<>();
    /**
     * Container layouts receive the inflated place rows. The matching *Lay layouts wrap each whole
     * category section and are shown or hidden depending on whether that category has places.
     */
    private LinearLayout mBestRestuarantContainer, mBestBarContainer, mBestCafeContainer, mBestMyanmarContainer, mBestBeerContainer,
            mBestRestaLay, mBestBaray, mBestCafeLay, mBestMyanmarLay, mBestBeerLay;
    /**
     * Dividers that go with the restaurant, bar, cafe and Myanmar sections. The beer section has
     * no divider, so only its layout is toggled.
     */
    private View mBestRestaView, mBestBarView, mBestCafeView, mBestMyanmarView;
    private Toolbar toolbar;
    private ViewGroup mCountItem;
    /**
     * Popup created anew on each successful submission. Its listeners close over this field to
     * dismiss it.
     */
    private Dialog dialog;
    /**
     * mNominateLay is the submit button; mNominate_Ok is the popup's confirm button, assigned each
     * time the popup is built.
     */
    private RelativeLayout mNominateLay, mNominate_Ok;
    private LinearLayout mCloseImg;
    private ImageButton mShare;
    /**
     * The label and the spinner inside the submit button swap places while a submission is running
     * and swap back in onPostExecute.
     */
    private TextView mNominate_txt;
    private ProgressView mProgressCircle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nomination_list);

        // The toolbar becomes the action bar. getSupportActionBar is called right after
        // setSupportActionBar, so it returns that toolbar's bar. The up arrow is routed to
        // onOptionsItemSelected, which finishes the activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mBestRestuarantContainer = (LinearLayout)findViewById(R.id.best_rest_container);
        mBestBarContainer = (LinearLayout)findViewById(R.id.best_bar_container);
        mBestCafeContainer = (LinearLayout)findViewById(R.id.best_cafe_container);
        mBestMyanmarContainer = (LinearLayout)findViewById(R.id.best_myanmar_container);
        mBestBeerContainer = (LinearLayout)findViewById(R.id.best_beer_container);
        mBestRestaLay = (LinearLayout)findViewById(R.id.best_rest_lay);
        mBestRestaView = (View)findViewById(R.id.best_resta_view);
        mBestBaray = (LinearLayout)findViewById(R.id.best_bar_lay);
        mBestBarView = (View)findViewById(R.id.best_bar_view);
        mBestCafeLay = (LinearLayout)findViewById(R.id.best_cafe_lay);
        mBestCafeView = (View)findViewById(R.id.best_cafe_view);
        mBestMyanmarLay = (LinearLayout)findViewById(R.id.best_myanmar_lay);
        mBestMyanmarView = (View)findViewById(R.id.best_myanmar_view);
        mBestBeerLay = (LinearLayout)findViewById(R.id.best_beer_lay);
        mNominateLay = (RelativeLayout)findViewById(R.id.nominate_lay);
        mNominate_txt = (TextView)findViewById(R.id.nominate_text);
        mProgressCircle = (ProgressView) findViewById(R.id.progress_view_cir);
        // The submit button sends every category's scores through postNominateData. When offline
        // it only shows a snackbar and leaves the button as it is.
        mNominateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isOnline(NominationListActivity.this)) {
                    // The spinner replaces the label until the task's onPostExecute restores the
                    // label, whether the post worked or not.
                    mProgressCircle.setVisibility(View.VISIBLE);
                    mNominate_txt.setVisibility(View.GONE);
                    new postNominateData().execute();
                }
                else
                    UIUtils.showSnackBar(mBestBaray,getString(R.string.nonet));
            }
        });

        // The lists are cleared before any fetch starts, so places from an earlier visit are
        // neither shown nor submitted. Each post* method also clears its own list before parsing.
        mBestRestaurantlist.clear();
        mBestBarlist.clear();
        mBestCafelist.clear();
        mBestMyanmarlist.clear();
        mBestBeerlist.clear();
        // Online: each category whose ID array is non-empty shows its section and starts its own
        // fetch task. Empty categories are hidden and no request is made for them. Offline: the
        // no-network layout replaces everything.
        if(Utils.isOnline(NominationListActivity.this)) {

            if(NominationDetailActivity.mBestrestarray.size()>0) {

                mBestRestaView.setVisibility(View.VISIBLE);
                mBestRestaLay.setVisibility(View.VISIBLE);
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
                // The container is handed to the task so the task inflates rows into the right
                // section and anchors its error snackbar there. The ID array goes in as the task's
                // single argument.
                new getRestaurantData(mBestRestuarantContainer).execute(NominationDetailActivity.mBestrestarray);
            }
            else {
                mBestRest = false;
                mBestRestaView.setVisibility(View.GONE);
                mBestRestaLay.setVisibility(View.GONE);
            }

            // Bar category. Same pattern as the restaurant block: overlay on, no-network off,
            // section shown, fetch started.
            if(NominationDetailActivity.mBestbararray.size()>0) {

                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
                mBestBarView.setVisibility(View.VISIBLE);
                mBestBaray.setVisibility(View.VISIBLE);
                mBestBar = true;
                new getBarData(mBestBarContainer).execute(NominationDetailActivity.mBestbararray);

            }
            else {
                mBestBar = false;
                mBestBarView.setVisibility(View.GONE);
                mBestBaray.setVisibility(View.GONE);
            }

            // Cafe category, handled the same way as the bar block.
            if(NominationDetailActivity.mBestcafearray.size()>0) {

                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
                mBestCafeView.setVisibility(View.VISIBLE);
                mBestCafeLay.setVisibility(View.VISIBLE);
                mBestCafe = true;
                new getCafeData(mBestCafeContainer).execute(NominationDetailActivity.mBestcafearray);

            }
            else {
                mBestCafe = false;
                mBestCafeView.setVisibility(View.GONE);
                mBestCafeLay.setVisibility(View.GONE);
            }

            // Myanmar category, handled the same way.
            if(NominationDetailActivity.mBestmyanmararray.size()>0) {

                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
                mBestMyanmarView.setVisibility(View.VISIBLE);
                mBestMyanmarLay.setVisibility(View.VISIBLE);
                mBestMyanmar = true;
                new getMyanmarData(mBestMyanmarContainer).execute(NominationDetailActivity.mBestmyanmararray);

            }
            else {
                mBestMyanmar = false;
                mBestMyanmarView.setVisibility(View.GONE);
                mBestMyanmarLay.setVisibility(View.GONE);
            }

            // Beer category. It has no divider view, so only its layout is shown or hidden.
            if(NominationDetailActivity.mBestbeerstationarray.size()>0) {

                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
                mBestBeerLay.setVisibility(View.VISIBLE);
                mBestBeer = true;
                new getBeerStationData(mBestBeerContainer).execute(NominationDetailActivity.mBestbeerstationarray);

            }
            else {
                mBestBeer = false;
                mBestBeerLay.setVisibility(View.GONE);
            }
        }
        else {
            // Offline on launch: the overlay stops and the retry layout appears. The snackbar is
            // anchored to the bar section layout.
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
            UIUtils.showSnackBar(mBestBaray,getString(R.string.nonet));
        }

        // Retry repeats the onCreate branch exactly. It rechecks connectivity and restarts one
        // fetch per non-empty category, and it does not clear the static lists first; each post*
        // method clears its own list instead.
        mRetry.setOnClickListener(view -> {
            if(Utils.isOnline(NominationListActivity.this)) {

                if(NominationDetailActivity.mBestrestarray.size()>0) {

                    mBestRestaView.setVisibility(View.VISIBLE);
                    mBestRestaLay.setVisibility(View.VISIBLE);
                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    new getRestaurantData(mBestRestuarantContainer).execute(NominationDetailActivity.mBestrestarray);
                }
                else {
                    mBestRest = false;
                    mBestRestaView.setVisibility(View.GONE);
                    mBestRestaLay.setVisibility(View.GONE);
                }

                if(NominationDetailActivity.mBestbararray.size()>0) {

                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    mBestBarView.setVisibility(View.VISIBLE);
                    mBestBaray.setVisibility(View.VISIBLE);
                    mBestBar = true;
                    new getBarData(mBestBarContainer).execute(NominationDetailActivity.mBestbararray);

                }
                else {
                    mBestBar = false;
                    mBestBarView.setVisibility(View.GONE);
                    mBestBaray.setVisibility(View.GONE);
                }

                if(NominationDetailActivity.mBestcafearray.size()>0) {

                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    mBestCafeView.setVisibility(View.VISIBLE);
                    mBestCafeLay.setVisibility(View.VISIBLE);
                    mBestCafe = true;
                    new getCafeData(mBestCafeContainer).execute(NominationDetailActivity.mBestcafearray);

                }
                else {
                    mBestCafe = false;
                    mBestCafeView.setVisibility(View.GONE);
                    mBestCafeLay.setVisibility(View.GONE);
                }

                if(NominationDetailActivity.mBestmyanmararray.size()>0) {

                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    mBestMyanmarView.setVisibility(View.VISIBLE);
                    mBestMyanmarLay.setVisibility(View.VISIBLE);
                    mBestMyanmar = true;
                    new getMyanmarData(mBestMyanmarContainer).execute(NominationDetailActivity.mBestmyanmararray);

                }
                else {
                    mBestMyanmar = false;
                    mBestMyanmarView.setVisibility(View.GONE);
                    mBestMyanmarLay.setVisibility(View.GONE);
                }

                if(NominationDetailActivity.mBestbeerstationarray.size()>0) {

                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    mBestBeerLay.setVisibility(View.VISIBLE);
                    mBestBeer = true;
                    new getBeerStationData(mBestBeerContainer).execute(NominationDetailActivity.mBestbeerstationarray);

                }
                else {
                    mBestBeer = false;
                    mBestBeerLay.setVisibility(View.GONE);
                }
            }
            else {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
                UIUtils.showSnackBar(mBestBaray,getString(R.string.nonet));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is acted on: it closes this screen and returns to whatever activity is
        // below it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // Returns true for every item, so the menu event is always reported as handled.
        return true;
    }
    /**
     * Builds and shows the popup that appears after a successful submission. The popup offers
     * close, a Facebook share, and a confirm button that goes back to HomePage.
     */
    private void showDalog(){

        dialog = new Dialog(this);
        // The no-title window feature has to be requested before setContentView; the platform
        // rejects it afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View dialog_layout = inflater.inflate(R.layout.nominate_popup, null, false);
        // Touching outside does not dismiss the popup. Only the close control or the confirm
        // button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog_layout);
        // A transparent window background lets the inflated layout's own shape and edges show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCloseImg = (LinearLayout) dialog_layout.findViewById(R.id.close_img);
        mShare = (ImageButton)dialog_layout.findViewById(R.id.facebook_share_button);
        mNominate_Ok = (RelativeLayout)dialog_layout.findViewById(R.id.nominate_ok);
        dialog.show();

        // A touch listener, not a click listener. dismiss runs on every touch event that reaches
        // it, starting with the first press. Returning false lets the event continue to other
        // handlers.
        mCloseImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dialog.dismiss();
                return false;
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed first, then the share dialog opens over this activity
                // with a fixed quote, title and link.
                dialog.dismiss();
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setQuote("I just nominated my favorite places for Myanmore Awards 2018. Have you nominated yours ?")
                        .setContentDescription("I just nominated my favorite places for Myanmore Awards 2018. Have you nominated yours ?")
                        .setContentTitle("Foodmark")
                        .setContentUrl(Uri.parse("http://nomination.example/"))
                        .build();
                ShareDialog shareDialog = new ShareDialog(NominationListActivity.this);
                // AUTOMATIC mode lets the Facebook SDK choose how to present the share, such as
                // through the native app or a web dialog.
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
            }
        });

        mNominate_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm dismisses the popup and starts HomePage. CLEAR_TASK together with
                // NEW_TASK empties the task first, so Back from HomePage does not return to this
                // list.
                dialog.dismiss();
                Intent intent= new Intent(NominationListActivity.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetch task for the restaurant category. The network call runs in doInBackground on a worker
     * thread; the list and views are touched in onPostExecute on the UI thread. mlayout is the
     * container that receives the rows.
     */
    public class getRestaurantData extends AsyncTask<ArrayList<String>,Void,Boolean>{

        private final LinearLayout mlayout;

        public getRestaurantData(LinearLayout mlayout) {

            this.mlayout = mlayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {

            // execute is called with a single ID array, so arrayLists[0] is that array. The
            // boolean result is true only when the reply parsed into a list.
            return postRestaurantData(arrayLists[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The shared overlay and the no-network layout are turned off whatever the outcome.
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.GONE);
            if(aBoolean) {

                // A successful reply with an empty data array hides the whole section instead of
                // showing an empty header.
                if (mBestRestaurantlist.size() > 0) {

                    mBestRestaView.setVisibility(View.VISIBLE);
                    mBestRestaLay.setVisibility(View.VISIBLE);
                    System.out.println("mBestRestaurantlist " +mBestRestaurantlist.size());
                    // Section code "1" marks restaurants. addItem passes it to the rating screen
                    // as the "type" extra.
                    setRestadata(mBestRestaurantlist.size(),mlayout, mBestRestaurantlist,"1");
                } else {
                    mBestRestaView.setVisibility(View.GONE);
                    mBestRestaLay.setVisibility(View.GONE);
                }
            }
            else {
                if (TextUtils.isEmpty(Utils.mResponse))
                    UIUtils.showSnackBar(mlayout,getString(R.string.server_problem));
            }
            // Utils.mResponse is a shared static value. It is reset so the next task's failure
            // check starts from an empty value.
            Utils.mResponse = "";
        }
    }

    /**
     * Posts the restaurant IDs as {"restaurants":[id,...]} and turns the reply's data array into
     * mBestRestaurantlist. Returns false if the reply cannot be parsed, or lacks status or data.
     * An entry missing _id, name or location also makes it return false, and the entries parsed
     * before it stay in the list.
     */
    private boolean postRestaurantData(ArrayList<String> mrestarray) {

        // The list is emptied first, so a retry or a repeat call replaces the entries instead of
        // adding to them.
        if(mBestRestaurantlist.size()>0)
            mBestRestaurantlist.clear();
        HashMap<String,String> res;
        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        try {
            // The IDs are copied in order into a JSON array, which becomes the body's
            // "restaurants" value.
            for(int i =0;i<mrestarray.size();i++) {

                restArray.put(mrestarray.get(i));
            }

            data.put("restaurants", restArray);
            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Blocking POST on the worker thread, sent with the user_id and log_in_token stored in
            // preferences. The same endpoint serves all five categories; only the ID list differs.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/restaurant/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            // Storing the status before reading data means a reply that has a status but no data
            // array still fails, while the status is already set. That keeps the failure snackbar
            // from showing.
            Utils.mResponse = jsonObject.getString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                res = new HashMap<>();
                JSONObject json = jsonArray.getJSONObject(i);
                res.put("res_id", json.getString("_id"));
                // city is added only when the key exists, and state and cover image only when they
                // are present and not JSON null. When they are missing the map has no such key,
                // and addItem's empty checks treat that like an empty string.
                if(json.has("city"))
                res.put("city", json.getString("city"));
                res.put("name", json.getString("name"));
                res.put("location", json.getString("location"));
                if(!json.isNull("state"))
                res.put("state",json.getString("state"));
                // The image URL is taken from the original field of the cimg object.
                if(!json.isNull("cimg"))
                res.put("original", json.getJSONObject("cimg").getString("original"));
                // Every place starts with all three scores at "0". A food score of "0" is what
                // addItem and onResume treat as not yet rated.
                res.put("service", "0");
                res.put("food", "0");
                res.put("atmosphere", "0");

                mBestRestaurantlist.add(res);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetch task for the Myanmar category. Same flow as getRestaurantData, but it fills
     * mBestMyanmarlist and its section views.
     */
    public class getMyanmarData extends AsyncTask<ArrayList<String>,Void,Boolean>{

        private final LinearLayout mlayout;

        public getMyanmarData(LinearLayout mlayout) {

            this.mlayout = mlayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {

            // Runs postMyanmarData on a worker thread with the single ID array passed to execute.
            return postMyanmarData(arrayLists[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.GONE);
            if(aBoolean) {

                if (mBestMyanmarlist.size() > 0) {

                    mBestMyanmarView.setVisibility(View.VISIBLE);
                    mBestMyanmarLay.setVisibility(View.VISIBLE);
                    // Section code "4" marks the Myanmar category for the rating screen.
                    setRestadata(mBestMyanmarlist.size(),mlayout, mBestMyanmarlist,"4");
                } else {
                    mBestMyanmarView.setVisibility(View.GONE);
                    mBestMyanmarLay.setVisibility(View.GONE);
                }
            }
            else {
                // As with restaurants, the server-problem snackbar shows only when no status was
                // read.
                if (TextUtils.isEmpty(Utils.mResponse))
                    UIUtils.showSnackBar(mlayout,getString(R.string.server_problem));
            }
            Utils.mResponse = "";
        }
    }

    /**
     * Same request and parsing as postRestaurantData, including the "restaurants" body key and the
     * shared endpoint, but the results go into mBestMyanmarlist.
     */
    private boolean postMyanmarData(ArrayList<String> mrestarray) {

        if(mBestMyanmarlist.size()>0)
            mBestMyanmarlist.clear();
        HashMap<String,String> res;
        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        try {
            for(int i =0;i<mrestarray.size();i++) {

                restArray.put(mrestarray.get(i));
            }

            data.put("restaurants", restArray);
            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Blocking POST with the stored user_id and log_in_token; a reply without status or
            // data makes the method return false.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/restaurant/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            Utils.mResponse = jsonObject.getString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                res = new HashMap<>();
                JSONObject json = jsonArray.getJSONObject(i);
                res.put("res_id", json.getString("_id"));
                if(json.has("city"))
                res.put("city", json.getString("city"));
                res.put("name", json.getString("name"));
                res.put("location", json.getString("location"));
                if(!json.isNull("state"))
                res.put("state",json.getString("state"));
                if(!json.isNull("cimg"))
                res.put("original", json.getJSONObject("cimg").getString("original"));
                res.put("service", "0");
                // All three scores start at "0", so each Myanmar row first appears as not yet
                // rated.
                res.put("food", "0");
                res.put("atmosphere", "0");

                mBestMyanmarlist.add(res);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetch task for the beer category. It fills mBestBeerlist and shows or hides only
     * mBestBeerLay, because this section has no divider view.
     */
    public class getBeerStationData extends AsyncTask<ArrayList<String>,Void,Boolean>{

        private final LinearLayout mlayout;

        public getBeerStationData(LinearLayout mlayout) {

            this.mlayout = mlayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {

            // Runs postBeerStationData on a worker thread with the single ID array passed to
            // execute.
            return postBeerStationData(arrayLists[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.GONE);
            if(aBoolean) {

                if (mBestBeerlist.size() > 0) {

                    mBestBeerLay.setVisibility(View.VISIBLE);
                    // Section code "5" marks the beer category for the rating screen.
                    setRestadata(mBestBeerlist.size(),mlayout, mBestBeerlist,"5");
                } else {
                    mBestBeerLay.setVisibility(View.GONE);
                }
            }
            else {
                // Server-problem snackbar only when no status was read from the reply.
                if (TextUtils.isEmpty(Utils.mResponse))
                    UIUtils.showSnackBar(mlayout,getString(R.string.server_problem));
            }
            Utils.mResponse = "";
        }
    }

    /**
     * Same request and parsing as postRestaurantData, but the results go into mBestBeerlist.
     */
    private boolean postBeerStationData(ArrayList<String> mrestarray) {

        if(mBestBeerlist.size()>0)
            mBestBeerlist.clear();
        HashMap<String,String> res;
        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        try {
            for(int i =0;i<mrestarray.size();i++) {

                restArray.put(mrestarray.get(i));
            }

            data.put("restaurants", restArray);
            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same endpoint and credentials as the other categories; a reply missing status or
            // data makes the method return false.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/restaurant/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            Utils.mResponse = jsonObject.getString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                res = new HashMap<>();
                JSONObject json = jsonArray.getJSONObject(i);
                res.put("res_id", json.getString("_id"));
                if(json.has("city"))
                res.put("city", json.getString("city"));
                res.put("name", json.getString("name"));
                res.put("location", json.getString("location"));
                if(!json.isNull("state"))
                res.put("state",json.getString("state"));
                if(!json.isNull("cimg"))
                res.put("original", json.getJSONObject("cimg").getString("original"));
                res.put("service", "0");
                res.put("food", "0");
                res.put("atmosphere", "0");

                mBestBeerlist.add(res);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetch task for the bar category. It fills mBestBarlist and toggles mBestBaray with its
     * divider. On failure it shows no snackbar.
     */
    public class getBarData extends AsyncTask<ArrayList<String>,Void,Boolean>{

        private final LinearLayout mlayout;

        public getBarData(LinearLayout mlayout) {

            this.mlayout = mlayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {

            // Runs postBarData on a worker thread with the single ID array passed to execute.
            return postBarData(arrayLists[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.GONE);
            if(aBoolean) {

                if (mBestBarlist.size() > 0) {

                    mBestBarView.setVisibility(View.VISIBLE);
                    mBestBaray.setVisibility(View.VISIBLE);
                    // Section code "2" marks the bar category for the rating screen.
                    setRestadata(mBestBarlist.size(),mlayout, mBestBarlist,"2");
                } else {
                    mBestBarView.setVisibility(View.GONE);
                    mBestBaray.setVisibility(View.GONE);
                }
            }
            else {
                TextUtils.isEmpty(Utils.mResponse);
            }
            // The shared status is cleared after every run, whether it succeeded or failed.
            Utils.mResponse = "";
        }
    }

    /**
     * Same request and parsing as postRestaurantData, but the results go into mBestBarlist.
     */
    private boolean postBarData(ArrayList<String> mrestarray) {

        if(mBestBarlist.size()>0)
            mBestBarlist.clear();
        HashMap<String,String> res;
        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        try {
            for(int i =0;i<mrestarray.size();i++) {

                restArray.put(mrestarray.get(i));
            }

            data.put("restaurants", restArray);
            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same endpoint and credentials as the other categories; a reply missing status or
            // data makes the method return false.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/restaurant/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            Utils.mResponse = jsonObject.getString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                res = new HashMap<>();
                JSONObject json = jsonArray.getJSONObject(i);
                res.put("res_id", json.getString("_id"));
                if(json.has("city"))
                res.put("city", json.getString("city"));
                res.put("name", json.getString("name"));
                res.put("location", json.getString("location"));
                if(!json.isNull("state"))
                res.put("state",json.getString("state"));
                if(!json.isNull("cimg"))
                res.put("original", json.getJSONObject("cimg").getString("original"));
                res.put("service", "0");
                res.put("food", "0");
                res.put("atmosphere", "0");

                mBestBarlist.add(res);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetch task for the cafe category. It fills mBestCafelist and toggles the cafe section and
     * its divider. On failure it shows no snackbar.
     */
    public class getCafeData extends AsyncTask<ArrayList<String>,Void,Boolean>{

        private final LinearLayout mlayout;

        public getCafeData(LinearLayout mlayout) {

            this.mlayout = mlayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {

            // Runs postCafeData on a worker thread with the single ID array passed to execute.
            return postCafeData(arrayLists[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.GONE);
            if(aBoolean) {

                if (mBestCafelist.size() > 0) {

                    mBestCafeView.setVisibility(View.VISIBLE);
                    mBestCafeLay.setVisibility(View.VISIBLE);
                    // Section code "3" marks the cafe category for the rating screen.
                    setRestadata(mBestCafelist.size(),mlayout, mBestCafelist,"3");
                } else {
                    mBestCafeView.setVisibility(View.GONE);
                    mBestCafeLay.setVisibility(View.GONE);
                }
            }
            else {
                TextUtils.isEmpty(Utils.mResponse);
            }
            Utils.mResponse = "";
        }
    }
    /**
     * Same request as the other categories, but when state or cimg is absent it stores an empty
     * string instead of leaving the key out. addItem's TextUtils.isEmpty checks treat the two
     * cases the same.
     */
    private boolean postCafeData(ArrayList<String> mrestarray) {

        if(mBestCafelist.size()>0)
            mBestCafelist.clear();
        HashMap<String,String> res;
        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        try {
            for(int i =0;i<mrestarray.size();i++) {

                restArray.put(mrestarray.get(i));
            }

            data.put("restaurants", restArray);
            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same endpoint and credentials as the other categories; a reply missing status or
            // data makes the method return false.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/restaurant/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            Utils.mResponse = jsonObject.getString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                res = new HashMap<>();
                JSONObject json = jsonArray.getJSONObject(i);
                res.put("res_id", json.getString("_id"));
                if(json.has("city"))
                res.put("city", json.getString("city"));
                res.put("name", json.getString("name"));
                res.put("location", json.getString("location"));
                // An explicit empty state makes addItem fall through to the address forms without
                // the state.
                if(!json.isNull("state"))
                res.put("state",json.getString("state"));
                else
                res.put("state","");
                // An empty image URL sends addItem to the placeholder drawable.
                if(!json.isNull("cimg"))
                res.put("original", json.getJSONObject("cimg").getString("original"));
                else
                res.put("original", "");
                // All three scores start at "0", so each cafe row first appears as not yet rated.
                res.put("service", "0");
                res.put("food", "0");
                res.put("atmosphere", "0");

                mBestCafelist.add(res);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds one row per list entry to mLayout. It walks the list from the end because addItem
     * inserts each row at index 0. For [A,B,C], C goes in first, then B lands before it, then A,
     * so the screen shows A, B, C in list order. msize has to match the list size, or get(i) goes
     * out of range.
     */
    private void setRestadata(Integer msize, LinearLayout mLayout, ArrayList<HashMap<String, String>> mbestRestaurantlist, String msection) {

        System.out.println("count  " + msize);
        for(int i = msize-1; i >= 0;i--) {

            addItem(i,mLayout,mbestRestaurantlist.get(i).get("res_id"), mbestRestaurantlist.get(i).get("name"),
                    mbestRestaurantlist.get(i).get("original"),mbestRestaurantlist.get(i).get("state"),mbestRestaurantlist.get(i).get("city"),
                    mbestRestaurantlist.get(i).get("location"),mbestRestaurantlist.get(i).get("service"),mbestRestaurantlist.get(i).get("food"),mbestRestaurantlist.get(i).get("atmosphere"),
                    mbestRestaurantlist,msection);
        }
    }

    /**
     * Inflates one place row, fills in name, address, image and rating, and wires its rating area
     * to open NominateRatingActivity with the place's fields. mPosition is the entry's index in
     * mbestRestaurantlist.
     */
    private void addItem(int mPosition, LinearLayout mLayout, String mresid, String mname, String moriginal, String mstate, String mcity,
                         String mLocation, String mservice, String mfood, String matmosphere, ArrayList<HashMap<String, String>> mbestRestaurantlist, String msection) {

        // Inflated with the container as parent so layout params resolve, but not attached yet; it
        // is added at index 0 at the end.
        ViewGroup mCountItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_nominate_items, mLayout, false);
        TextView mRestaName = (TextView)mCountItem.findViewById(R.id.rest_name);
        TextView mAddress = (TextView)mCountItem.findViewById(R.id.address);
        TextView mRate_txt = (TextView)mCountItem.findViewById(R.id.rate_txt);
        ImageView resta_image = (ImageView)mCountItem.findViewById(R.id.resta_image);
        LinearLayout mRate_Lay = (LinearLayout) mCountItem.findViewById(R.id.rate_app_lay);
        LinearLayout mRated_lay = (LinearLayout)mCountItem.findViewById(R.id.rated_lay);
        LinearLayout mrate_lay = (LinearLayout)mCountItem.findViewById(R.id.rate_lay);
        View mView = (View)mCountItem.findViewById(R.id.view);

        mRestaName.setText(mname);
        // Address formats, in order. When state is set: "location, city, state". With no state but
        // a location: "location, city". With neither: city alone.
        if(!TextUtils.isEmpty(mstate))
            mAddress.setText(mLocation +", "+ mcity+", "+ mstate);
        else if(TextUtils.isEmpty(mstate) && !TextUtils.isEmpty(mLocation))
            mAddress.setText(mLocation+", "+ mcity);
        else if(TextUtils.isEmpty(mstate) && TextUtils.isEmpty(mLocation))
            mAddress.setText(mcity);

        if(!TextUtils.isEmpty(moriginal))
            Utils.imageLoader.displayImage(moriginal, resta_image, Utils.options);
        else
            Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant,resta_image, Utils.options);

        // The row for the last list entry hides its bottom divider. Because rows are inserted in
        // reverse, that row ends up lowest in the section.
        if(Integer.valueOf(mbestRestaurantlist.size()-1) == mPosition)
            mView.setVisibility(View.GONE);

        // A food score above zero counts as rated. The row then shows the averaged score in place
        // of the rate prompt. Integer.valueOf needs the stored score to be a whole-number string.
        if(Integer.valueOf(mfood)>0) {

            mRate_Lay.setVisibility(View.GONE);
            mRated_lay.setVisibility(View.VISIBLE);
            // The displayed value is the mean of the three scores. For example, food 5, service 4,
            // atmosphere 4 give 13 / 3 = 4.33.
            final Double mtotalrate = Double.valueOf(mfood) + Double.valueOf(mservice) + Double.valueOf(matmosphere);
            System.out.println("TotalRate Total"+mtotalrate);
            Double mrate = Double.valueOf(mtotalrate)/3;

            // Formats to one decimal. charAt(2) is the tenths digit only while the whole part has
            // one digit.
            DecimalFormat df = new DecimalFormat("0.0");
            System.out.println("TotalRate "+ String.valueOf(df.format(mrate)).charAt(2));
            // When the tenths digit is 7, one is added before re-formatting. Example: 5, 5 and 4
            // average 4.67, which formats as "4.7"; adding one gives 5.67, shown as "5.0". With 13
            // / 3 the digit is 3, so "4.3" is shown as "4.0".
            if(String.valueOf(String.valueOf(df.format(mrate)).charAt(2)).equalsIgnoreCase("7")){

                mrate = mrate + 1;
                System.out.println("mRate "+ mrate);
                // Drops the last formatted character and appends "0", so the row always shows a
                // whole number followed by ".0".
                mRate_txt.setText(String.valueOf(df.format(mrate)).substring(0, df.format(mrate).length()-1) +"0");
            }
            else {
                System.out.println("mRate else "+ mrate);
                mRate_txt.setText(String.valueOf(df.format(mrate)).substring(0, df.format(mrate).length()-1) +"0");
            }
        }
        else {

            // Unrated places show the rate prompt and hide the score layout.
            mRate_Lay.setVisibility(View.VISIBLE);
            mRated_lay.setVisibility(View.GONE);
        }
        // Hands the place's scores, section code, address parts, image URL and list index to the
        // rating screen as string extras.
        mrate_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NominationListActivity.this, NominateRatingActivity.class);
                intent.putExtra("res_id", mresid);
                intent.putExtra("food", mfood);
                intent.putExtra("service", mservice);
                intent.putExtra("atmosphere", matmosphere);
                intent.putExtra("type", msection);
                intent.putExtra("rest_name", mRestaName.getText().toString());
                intent.putExtra("location", mLocation);
                intent.putExtra("city", mcity);
                intent.putExtra("state", mstate);
                intent.putExtra("rest_image", moriginal);
                // The position is sent as a string, like every other extra here.
                intent.putExtra("position", String.valueOf(mPosition));
                startActivity(intent);
            }
        });
        // Inserting at index 0 puts each new row at the top of the container; setRestadata relies
        // on this to keep list order.
        mLayout.addView(mCountItem, 0);
    }

    /**
     * When Utils.mCotinue is set, it consumes the flag and redraws every section from the static
     * lists. The same pass decides whether the submit button is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if(Utils.mCotinue) {

                Utils.mCotinue = false;
                // Rows are removed first so that re-adding from the lists does not duplicate them.
                mBestRestuarantContainer.removeAllViews();
                mBestBarContainer.removeAllViews();
                mBestCafeContainer.removeAllViews();
                mBestMyanmarContainer.removeAllViews();
                mBestBeerContainer.removeAllViews();

                // The button starts visible. Any place in any category whose food score is still
                // "0" hides it. For example, two rated restaurants and one unrated bar leave it
                // hidden.
                mNominateLay.setVisibility(View.VISIBLE);
                if (mBestRestaurantlist.size() > 0) {

                    for (int i = 0; i < mBestRestaurantlist.size(); i++) {

                        if(mBestRestaurantlist.get(i).get("food").equalsIgnoreCase("0"))
                            mNominateLay.setVisibility(View.GONE);
                    }
                    // Restaurant rows are rebuilt with section code "1" after the unrated check.
                    setRestadata(mBestRestaurantlist.size(), mBestRestuarantContainer, mBestRestaurantlist, "1");
                }
                if (mBestBarlist.size() > 0) {

                    for (int i = 0; i < mBestBarlist.size(); i++) {

                        if(mBestBarlist.get(i).get("food").equalsIgnoreCase("0"))
                            mNominateLay.setVisibility(View.GONE);
                    }
                    // Bar rows are rebuilt with code "2".
                    setRestadata(mBestBarlist.size(), mBestBarContainer, mBestBarlist, "2");
                }
                if (mBestCafelist.size() > 0) {

                    for (int i = 0; i < mBestCafelist.size(); i++) {

                        if(mBestCafelist.get(i).get("food").equalsIgnoreCase("0"))
                            mNominateLay.setVisibility(View.GONE);
                    }
                    // Cafe rows are rebuilt with code "3".
                    setRestadata(mBestCafelist.size(), mBestCafeContainer, mBestCafelist, "3");
                }
                if (mBestMyanmarlist.size() > 0) {

                    for (int i = 0; i < mBestMyanmarlist.size(); i++) {

                        if(mBestMyanmarlist.get(i).get("food").equalsIgnoreCase("0"))
                            mNominateLay.setVisibility(View.GONE);
                    }
                    // Myanmar rows are rebuilt with code "4".
                    setRestadata(mBestMyanmarlist.size(), mBestMyanmarContainer, mBestMyanmarlist, "4");
                }
                if (mBestBeerlist.size() > 0) {

                    for (int i = 0; i < mBestBeerlist.size(); i++) {

                        if(mBestBeerlist.get(i).get("food").equalsIgnoreCase("0"))
                            mNominateLay.setVisibility(View.GONE);
                    }
                    // Beer rows are rebuilt with code "5".
                    setRestadata(mBestBeerlist.size(), mBestBeerContainer, mBestBeerlist, "5");
                }
            }
        }
        catch(Exception e){}

    }

    /**
     * Submission task. postNominateData runs on a worker thread. The result restores the button
     * and, on success, opens the popup on the UI thread.
     */
    public class postNominateData extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return postNominateData();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The label comes back in place of the spinner whatever the outcome, so the user can
            // submit again.
            mProgressCircle.setVisibility(View.GONE);
            mNominate_txt.setVisibility(View.VISIBLE);
            // The popup opens only when the reply parsed and carried a status. A failed submission
            // gives no message here.
            if(aBoolean) {
                showDalog();
            }
            Utils.mResponse = "";
        }
    }

    /**
     * Builds one body with the user id and five arrays of {id, food, service, atmosphere}, one
     * array per category, and posts it. Returns true once the reply parses with a status field;
     * the status value is not inspected.
     */
    private boolean postNominateData() {

        JSONObject data = new JSONObject();
        JSONArray restArray = new JSONArray();
        JSONArray barArray = new JSONArray();
        JSONArray cafeArray = new JSONArray();
        JSONArray myanmarArray = new JSONArray();
        JSONArray beerArray = new JSONArray();
        try {

            // userId comes from the same stored user_id that is also sent as a request credential.
            data.put("userId",PrefUtil.getData("user_id",NominationListActivity.this));
            // Each list entry becomes one object. Scores are converted to integers here, so the
            // stored strings must be whole numbers. An empty category still sends an empty array
            // under its key.
            for(int i =0;i<mBestRestaurantlist.size();i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mBestRestaurantlist.get(i).get("res_id"));
                jsonObject.put("food",Integer.valueOf(mBestRestaurantlist.get(i).get("food"))) ;
                jsonObject.put("service", Integer.valueOf(mBestRestaurantlist.get(i).get("service")));
                jsonObject.put("atmosphere",Integer.valueOf(mBestRestaurantlist.get(i).get("atmosphere")));
                restArray.put(jsonObject);
            }
            // The body keys bestRestaurants, bestBarRestaurants, bestCafeRestaurants,
            // bestMyanmarRestaurants and bestBeerStationRestaurants are what the request sends for
            // the five lists.
            data.put("bestRestaurants", restArray);

            for(int i =0;i<mBestBarlist.size();i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mBestBarlist.get(i).get("res_id"));
                jsonObject.put("food",Integer.valueOf(mBestBarlist.get(i).get("food"))) ;
                jsonObject.put("service", Integer.valueOf(mBestBarlist.get(i).get("service")));
                jsonObject.put("atmosphere",Integer.valueOf(mBestBarlist.get(i).get("atmosphere")));
                barArray.put(jsonObject);
            }
            data.put("bestBarRestaurants", barArray);

            for(int i =0;i<mBestCafelist.size();i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mBestCafelist.get(i).get("res_id"));
                jsonObject.put("food",Integer.valueOf(mBestCafelist.get(i).get("food"))) ;
                jsonObject.put("service", Integer.valueOf(mBestCafelist.get(i).get("service")));
                jsonObject.put("atmosphere",Integer.valueOf(mBestCafelist.get(i).get("atmosphere")));
                cafeArray.put(jsonObject);
            }
            data.put("bestCafeRestaurants", cafeArray);

            for(int i =0;i<mBestMyanmarlist.size();i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mBestMyanmarlist.get(i).get("res_id"));
                jsonObject.put("food",Integer.valueOf(mBestMyanmarlist.get(i).get("food"))) ;
                jsonObject.put("service", Integer.valueOf(mBestMyanmarlist.get(i).get("service")));
                jsonObject.put("atmosphere",Integer.valueOf(mBestMyanmarlist.get(i).get("atmosphere")));
                myanmarArray.put(jsonObject);
            }
            data.put("bestMyanmarRestaurants", myanmarArray);

            for(int i =0;i<mBestBeerlist.size();i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mBestBeerlist.get(i).get("res_id"));
                jsonObject.put("food",Integer.valueOf(mBestBeerlist.get(i).get("food"))) ;
                jsonObject.put("service", Integer.valueOf(mBestBeerlist.get(i).get("service")));
                jsonObject.put("atmosphere",Integer.valueOf(mBestBeerlist.get(i).get("atmosphere")));
                beerArray.put(jsonObject);
            }
            data.put("bestBeerStationRestaurants", beerArray);

            System.out.println("register " +data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Blocking POST to the nomination endpoint with the same stored credentials the
            // fetches use.
            JSONObject jsonObject = new JSONObject(HttpUtil.apiPOSTResponse("http://nomination.example:3001/api/v1/nominate", data.toString(),PrefUtil.getData("user_id",NominationListActivity.this),PrefUtil.getData("log_in_token",NominationListActivity.this)));

            System.out.println("register json " +jsonObject);
            // A reply without status throws before the return, so the method returns false.
            Utils.mResponse = jsonObject.getString("status");
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
