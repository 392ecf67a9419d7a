/*
 * Shows restaurant search results as a scrolling list and as Google map markers, fetched page by
 * page from a filter endpoint. onCreate wires the views and the location client, then loads the
 * first page directly or, for a nearby search, first reverse-geocodes the device position through
 * GetAddress. Every load runs GetMenuList: its background step getMenuList builds a JSON filter
 * body mostly from static Utils state and posts it. The parsed rows reach mMainMenuList on the UI
 * thread before onPostExecute binds the adapter and plots markers. mFirstLoading separates a fresh
 * load from a next page, and leaving the screen resets shared filter state.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.SearchListingAdapter;
import com.velvonia.activity.gps.Gps;
import com.velvonia.activity.model.MapData;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection callbacks, the location-settings result, fused location
 * updates and the map-ready callback itself, so buildGoogleApiClient, startLocationUpdates and
 * setMap all register this same instance.
 */
public class SearchListing extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener,
        OnMapReadyCallback {

    ListView mListView;
    /**
     * Static, so every instance and any other class reading it see one shared list; getMenuList
     * adds one entry per cuisine of every fetched row and clears it only when a fresh load starts.
     */
    public static ArrayList<HashMap<String, String>> mCuisinesList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mRestaurantList = new ArrayList<HashMap<String, String>>(10);
    /**
     * Rows currently shown, one map of string fields per restaurant. The adapter is built around
     * this same list object, so it is only cleared and refilled in place and never reassigned.
     */
    ArrayList<HashMap<String, String>> mMainMenuList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mTagList = new ArrayList<HashMap<String, String>>();

    SearchListingAdapter mAdapter;
    String mCity = "";
    String mArea = "";
    String mCountryName = "";
    /**
     * Copies of Utils.mLatitude and Utils.mLongitude that getLocation takes just before it builds
     * the reverse-geocoding URL.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    String mLocation = "";
    private LinearLayout mLocationLay;
    private TextView mCurrentLocation, mYourLocation;
    /**
     * Per-row scratch strings for getMenuList: each is reset to empty at the start of a row and
     * then accumulates the comma-joined names or URLs of that row only.
     */
    String mCusinesData = "";
    String mFeatureData = "";
    String mEtypeData = "";
    String mPhotoUrl = "";
    /**
     * Page size, sent both in the query string and in the JSON body; the scroll listener sets it
     * back to 20 before each next-page load.
     */
    public static int mLimit = 20;
    public static int mSkip;
    private View mNoNetwork;
    public static boolean mLoading = false;
    private LinearLayout mBackLay;
    /**
     * Static, so the client built in a later onCreate replaces the earlier one; it is connected in
     * onStart and disconnected in onStop.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Static so the static setUpMap can reach it; it stays null until onMapReady runs, and that
     * depends on the asynchronous map load that setMap starts.
     */
    private static GoogleMap mGoogleMap;
    private LinearLayout mNoresultLay;
    private View mProgressLay;
    private Typeface mediumTf;
    private ProgressView mProgressView, pv_linear;
    private Toolbar toolbar;
    private FloatingActionButton mListMapFab;
    private static ImageView mOverLay;
    private RelativeLayout mMapList_lay;
    /**
     * Marker data for the rows of the latest load, rebuilt from mMainMenuList in
     * GetMenuList.onPostExecute and then handed to plotMarkers.
     */
    private static ArrayList<MapData> markerDataList = new ArrayList<MapData>();
    /**
     * Maps each Marker added to the map back to its MapData; plotMarkers fills it, and both the
     * info-window adapter and the info-window click listener look markers up in it.
     */
    private static Map<Marker, MapData> mMarker = new HashMap<Marker, MapData>();
    private Gps gps;
    private ImageView mRefresh;
    MarkerInfoWindowAdapterResult mMarkerAdapter;
    /**
     * Fused location updates are requested every 1000 ms and accepted as often as every 500 ms,
     * half of that interval.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    protected Location mLastLocation;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Request code sent with the fine-location permission request in onConnected.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private TextView mPopUpLocation;
    private LinearLayout mNoLocation;
    private TextView mLocationTxt;
    /**
     * Scratch list that mSortByDistance sorts before it copies the result back into mMainMenuList.
     */
    ArrayList<HashMap<String, String>> mDistacneSortList = new ArrayList<HashMap<String, String>>();

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map is stored before the permission check, so markers can still be plotted without
        // location permission. Only the my-location layer and its button depend on the permission,
        // because enabling that layer without it throws a SecurityException.
        mGoogleMap = googleMap;
        MapsInitializer.initialize(SearchListing.this);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().isZoomControlsEnabled();
        // Hides the map toolbar that the map otherwise shows when a marker is tapped.
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

	private String mUserId = "", mUserToken = "", currentKey = "";
	private boolean gps_enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_listing);

        // Font loaded from the app's assets and applied to both location labels below.
        mediumTf = Typeface.createFromAsset(getAssets(), "fonts/AauxNext-Md.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");


        mNoNetwork = findViewById(R.id.no_network_lay);
        // The retry image sits inside the no-network layout, so it is looked up from that view
        // rather than from the whole activity.
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mLocationLay = (LinearLayout) findViewById(R.id.location_lay);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.search_list);
        mOverLay = (ImageView) findViewById(R.id.overlay);
        mBackLay = (LinearLayout) findViewById(R.id.back_lay);
        mListMapFab = (FloatingActionButton) findViewById(R.id.list_map_fab);
        pv_linear = (ProgressView) findViewById(R.id.progress_pv_linear);
        mMapList_lay = (RelativeLayout) findViewById(R.id.MapList_lay);
        mRefresh = (ImageView) findViewById(R.id.refresh_img);
        mYourLocation = (TextView) findViewById(R.id.your_location);
        mCurrentLocation = (TextView) findViewById(R.id.current_location);
        mOverLay = (ImageView) findViewById(R.id.overlay);
        mNoLocation = (LinearLayout) findViewById(R.id.no_location);
        mLocationTxt = (TextView) findViewById(R.id.location_txt);
        mPopUpLocation = (TextView) findViewById(R.id.location);
        mNoresultLay = (LinearLayout) findViewById(R.id.no_restaurant_lay);
        mYourLocation.setTypeface(mediumTf);
        mCurrentLocation.setTypeface(mediumTf);
        // createLocationRequest must run before buildLocationSettingsRequest, which reads
        // mLocationRequest, so that request has to exist first.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        fabSetUp();

        // The 'from' extra names the screen that opened the listing and decides whether this is a
        // nearby search; 'id' becomes a single feature filter that getMenuList sends in place of
        // the selected features. Without a 'from' extra, mFrom stays empty and the nearby flag
        // keeps whatever value it already had.
        if (getIntent() != null && getIntent().hasExtra("from")) {
            mFeatureId = getIntent().getStringExtra("id");
            mFrom = getIntent().getStringExtra("from");
            if (mFrom.equalsIgnoreCase("homefragmentNearby")) {
                Utils.mFromNearBySearch = true;
            } else {
                Utils.mFromNearBySearch = false;
            }
        }
        // Gps supplies the reference point for row distances whenever the search is not a nearby
        // one.
        gps = new Gps(SearchListing.this);
        // Upper-case weekday name, later matched against each row's opening timings.
        mCurrentDay = getTodayDate();
        // A stored 'citylocation' preference overrides the plain 'city' label; with no city stored
        // at all, the label asks the user to pick a location.
        if (!TextUtils.isEmpty(PrefUtil.getData1("city", this))) {

            mCurrentLocation.setText(Utils.cityName(SearchListing.this, PrefUtil.getData1("city", SearchListing.this)));

            if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", this))) {

                mCurrentLocation.setText(Utils.cityName(SearchListing.this, PrefUtil.getData1("citylocation", SearchListing.this)));
            }
        } else {
            mCurrentLocation.setText(Utils.cityName(SearchListing.this, getString(R.string.selectlocation)));
        }
        mListMapFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the list: hiding it slides it down and switches the icon to the list
                // icon, and showing it slides it up and restores the map icon, so the icon names
                // the view that the next tap brings up.
                if (mListView.getVisibility() == View.VISIBLE) {
                    Animation a = AnimationUtils.loadAnimation(SearchListing.this, R.anim.bottom_down);

                    mListView.startAnimation(a);
                    mListView.setVisibility(View.GONE);
                    mListMapFab.setIcon(R.drawable.list_fab_icon);
                } else {
                    Animation a = AnimationUtils.loadAnimation(SearchListing.this, R.anim.bottom_up);

                    mListView.startAnimation(a);
                    mListView.setVisibility(View.VISIBLE);
                    mListMapFab.setIcon(R.drawable.map_fab_icon);
                }
            }
        });

        // mLocation starts as the stored city; getMenuList may reassign it while it builds a
        // request.
        mLocation = PrefUtil.getData1("city", this);
        // The custom back area only finishes the activity, so unlike the system back button it
        // leaves the shared filter state to the partial reset in onDestroy.
        mBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears mLocationSelected before opening SelectLocation, so onResume reloads only when
        // that flag has been set to true again on return.
        mLocationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.mHome = false;
                Utils.mLocationSelected = false;
                Intent i = new Intent(SearchListing.this, SelectLocation.class);
                startActivity(i);
            }
        });

        // The value the scroll listener passes for a new page goes straight to getMenuList as the
        // skip parameter. A load starts only when online; otherwise a toast appears and nothing is
        // fetched.
        mListView.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                System.out.println("mMainMenuList.size() " + mMainMenuList.size());

                if (Utils.isOnline(SearchListing.this)) {
                    mLimit = 20;
                    new GetMenuList().execute(page);
                } else {
                    UIUtils.displayToast(SearchListing.this, getString(R.string.nonet));
                }
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the progress view first and checks connectivity only after a 200 ms delay.
                // A connected device gets a fresh load that replaces the list, while a device
                // still offline gets the no-network view back.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (Utils.isOnline(SearchListing.this)) {
                            mFirstLoading = true;
                            new GetMenuList().execute(0);
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);

            }
        });
        try {
            // this first load already uses the filters just applied, so onResume must not load them again
            Utils.mFilterNew = false;
            if (Utils.isOnline(SearchListing.this)) {
                // Only an empty list triggers a load; otherwise the floating button is simply
                // shown. A nearby search goes through call(), which geocodes first, and every
                // other entry loads page 0 directly.
                if (mMainMenuList.size() == 0) {

                    if (Utils.mFromNearBySearch) {
                        call();
                    } else {
                        mFirstLoading = true;
                        new GetMenuList().execute(0);
                    }
                } else {
                    mListMapFab.setVisibility(View.VISIBLE);
                }
            } else {
                // Offline, the keyboard is hidden and the no-network view replaces the progress
                // view.
                Utils.hideKeyboardFrom(getApplicationContext(), mNoNetwork);

                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }
            // The map is requested whether or not the device is online; it becomes usable only
            // later, in onMapReady.
            setMap();
        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
        }
    }

    private void setMap() {


        // getMapAsync hands the map to onMapReady on the main thread once it is ready, so
        // mGoogleMap is set only after that callback has run.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(SearchListing.this);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button clears the shared search and filter state in Utils and FilterPageNew
        // before finishing. Unlike onBackPressed, it leaves the tag selection, the open-now flag
        // and the rating filter untouched.
        if (item.getItemId() == android.R.id.home) {
            Utils.mAllMapArray.clear();
            Utils.mTabPosition = 0;
            FilterPageNew.mMoreFilterList.clear();
            Utils.mFromNearBy = false;
            Utils.mFromNearBySearch = false;
            Utils.mFilter = false;
            Utils.mCusineSelect.clear();
            Utils.mFeaturesSelect.clear();
            Utils.mEstablishSelect.clear();
            Utils.mSelectedType = "";
            Utils.mFilterCount = 0;
            Utils.mPureVeg = false;
            Utils.mCreditCard = false;
            Utils.mWifi = false;
            Utils.mAlcohol = false;
            Utils.mOutdoor = false;
            Utils.mBookmarkIds.clear();
            Utils.mSortType = "distance";
            Utils.mCusineId = "";
            Utils.Averagecost = 0;
            Utils.mMyanmoreMember = "";
            Utils.mVisaOffers = "";
            Utils.mPromotions = "";
            Utils.mCusineId = "";
            Utils.mTagId = "";
            finish();
            return true;
        }

        // The filter page replaces this screen because the activity finishes right after starting
        // it, which runs onDestroy's reset. The search screen is opened on top, so this listing
        // stays in the back stack.
        switch (item.getItemId()) {
            case R.id.filter:
                Utils.mHome = false;
                Intent filterInt = new Intent(SearchListing.this, FilterPageNew.class);
                startActivity(filterInt);
                finish();
                break;
            case R.id.search:
                Utils.mHome = false;
                Intent searchList = new Intent(SearchListing.this, HomeSearch.class);
                startActivity(searchList);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Starts with the map icon, matching the toggle, which shows the map icon while the list is
     * visible.
     */
    private void fabSetUp() {
        mListMapFab.setIcon(R.drawable.map_fab_icon);
        mListMapFab.setSize(FloatingActionButton.SIZE_NORMAL);
        mListMapFab.setColorNormalResId(R.color.list_normal);
        mListMapFab.setColorPressedResId(R.color.list_pressed);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without either location permission, it asks for fine location on Android 6.0 (API 23)
        // and later, where runtime requests exist, and returns; on earlier versions it just
        // returns. With permission, the last known fix is written to Utils.mLatitude and
        // Utils.mLongitude, which getLocation and getMenuList read, and a null fix leaves the
        // previous values. The bundle is not read, so call() can pass null.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            Utils.mLatitude = mLastLocation.getLatitude();
            Utils.mLongitude = mLastLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects right away whenever the connection to Play services is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

        // Handles the outcome of a location-settings check. Satisfied settings start fused
        // updates, settings that need the user's action open the system resolution dialog with
        // request code 1, and settings that cannot be changed are only logged.
        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("location-settings", "All location settings are satisfied.");

                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("location-settings", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(SearchListing.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("location-settings", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("location-settings", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }

    }

    /**
     * Registers this activity as the LocationListener with mLocationRequest, so onLocationChanged
     * refreshes the Utils coordinates about once a second; without permission nothing is
     * registered.
     */
    protected void startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest,
                this
        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix overwrites the shared Utils coordinates that the next request body and the
        // nearby distance calculation use.
        mLastLocation = location;
        Utils.mLatitude = mLastLocation.getLatitude();
        Utils.mLongitude = mLastLocation.getLongitude();
    }

    /**
     * Shows the progress view and, after 5000 ms, re-reads the last fix through onConnected(null)
     * and starts GetAddress, which geocodes that fix and then loads page 0.
     */
    public void call() {


        mProgressLay.setVisibility(View.VISIBLE);
        mProgressView.start();
        mNoNetwork.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                onConnected(null);
                new GetAddress().execute();

            }
        }, 5000);
    }


    /**
     * Runs on the AsyncTask background thread. It calls the Google Geocoding API for the current
     * Utils coordinates and reads the address components of the first result only. Failures in the
     * request or the parsing are caught inside, so it returns true even when mCity and mArea keep
     * their old values; a status other than OK also leaves them unchanged.
     */
    private boolean getLocation() {
        try {
            latitude = Utils.mLatitude;
            longitude = Utils.mLongitude;
            try {
                String uri = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true";
                JSONObject addresses = new JSONObject(HttpUtil.apiGETResponse(uri, "", ""));
                Log.d("addresses", "" + addresses);
                if (addresses.getString("status").equalsIgnoreCase("OK")) {
                    // Each component is classified by its first type only, and a later component
                    // whose first type matches overwrites an earlier one.
                    JSONArray jsonArray = addresses.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String jsonLongName = jsonObject.getString("long_name");
                        String jsonType = jsonObject.getJSONArray("types").getString(0);
                        if (!TextUtils.isEmpty(jsonLongName) || !jsonLongName.equals(null) || jsonLongName.length() > 0 || jsonLongName != "") {
                            if (jsonType.equalsIgnoreCase("sublocality") || jsonType.equalsIgnoreCase("political")) {
                                mArea = jsonLongName;
                            }
                            if (jsonType.equalsIgnoreCase("locality")) {
                                mCity = jsonLongName;
                            }
                            if (jsonType.equalsIgnoreCase("country")) {
                                mCountryName = jsonLongName;
                            }
                        }
                    }
                }
                Log.d("addresses", "city " + mCity + " area " + mArea);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Background wrapper around getLocation that keeps the full-screen progress visible while
     * geocoding, then builds the location label and chains into a fresh GetMenuList load when
     * online.
     */
    private class GetAddress extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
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

                    mNoLocation.setVisibility(View.GONE);

                    // The text 'null' is treated like an empty string. With area 'Northside' and
                    // city 'Springfield' the label becomes 'Northside,Springfield'; if either part
                    // is missing, only the city is used, and that may itself be empty.
                    if (!mArea.equalsIgnoreCase("null") && !mArea.equalsIgnoreCase("") && !mCity.equalsIgnoreCase("null") && !mCity.equalsIgnoreCase("")) {
                        Utils.mLocation = mArea + "," + mCity;
                        mCurrentLocation.setText(Utils.cityName(SearchListing.this, Utils.mLocation));
                    } else {
                        Utils.mLocation = mCity;
                        mCurrentLocation.setText(Utils.cityName(SearchListing.this, mCity));
                    }
                }
            } catch (NullPointerException nu) {
                nu.printStackTrace();
            }

            if (Utils.isOnline(SearchListing.this)) {
                mFirstLoading = true;
                new GetMenuList().execute(0);
            } else {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * mFeatureId and mFrom come from the launching intent; mCurrentDay holds the upper-case
     * weekday and mWeekDay its mixed-case form.
     */
    private String mFeatureId = "", mFrom = "", mCurrentDay = "", mWeekDay = "";
    private ImageView mRetry;


    /**
     * Builds the client with only the LocationServices API and this activity as its callbacks; it
     * is connected in onStart, not here.
     */
    public synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * Bundles mLocationRequest into mLocationSettingsRequest, the form in which location needs are
     * checked against the device settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder();
        builder.setAlwaysShow(true);
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * High accuracy with a 1000 ms interval and a 500 ms fastest interval; startLocationUpdates
     * requests updates with exactly this object.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * True while a fresh first-page load is pending. It shows the full-screen progress and makes
     * getMenuList clear the cached lists and replace mMainMenuList instead of appending;
     * GetMenuList.onPostExecute sets it back to false.
     */
    boolean mFirstLoading = false;


    /**
     * Formats the current day with the US locale so the name stays English whatever the device
     * language: for example 'Tuesday' is kept in mWeekDay and 'TUESDAY' is returned.
     */
    private String getTodayDate() {

        mWeekDay = new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime());
        return mWeekDay.toUpperCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
		// A location chosen on SelectLocation refreshes the label, preferring 'citylocation' over
		// 'city', and reloads page 0 as a fresh load. The flag is cleared first, so a later resume
		// does not reload again.
		if (Utils.mLocationSelected) {
			Utils.mLocationSelected = false;
			if (!TextUtils.isEmpty(PrefUtil.getData1("city", this))) {
				mCurrentLocation.setText(Utils.cityName(SearchListing.this, PrefUtil.getData1("city", SearchListing.this)));
				if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", this))) {
					mCurrentLocation.setText(Utils.cityName(SearchListing.this, PrefUtil.getData1("citylocation", SearchListing.this)));
				}
			} else {
				mCurrentLocation.setText(Utils.cityName(SearchListing.this,getString(R.string.selectlocation)));
			}
			if (Utils.isOnline(SearchListing.this)) {
				mFirstLoading = true;
				new GetMenuList().execute(0);
			} else {
				Utils.hideKeyboardFrom(getApplicationContext(), mNoNetwork);
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
				mNoNetwork.setVisibility(View.VISIBLE);
			}
		}

		// For a nearby search, the label shows the geocoded Utils.mLocation instead of the stored
		// city.
		if (Utils.mFromNearBySearch) {
			mCurrentLocation.setText(Utils.cityName(SearchListing.this, Utils.mLocation));
		}

		// Filters changed elsewhere trigger one fresh reload, with mMainMenuList cleared up front,
		// but only when a city is stored; without one the label asks for a location and nothing is
		// fetched.
		if (Utils.mFilterNew) {
			Utils.mFilterNew = false;
			if (!TextUtils.isEmpty(PrefUtil.getData1("city", SearchListing.this))) {
				if (Utils.isOnline(SearchListing.this)) {
					mFirstLoading = true;
                    System.out.println("mFirstLoading   onresume");
                    mMainMenuList.clear();
					new GetMenuList().execute(0);
				} else {
					Utils.hideKeyboardFrom(getApplicationContext(), mNoNetwork);

					mProgressLay.setVisibility(View.GONE);
					mProgressView.stop();
					mNoNetwork.setVisibility(View.VISIBLE);
				}
			} else {
				mCurrentLocation.setText(Utils.cityName(SearchListing.this,getString(R.string.selectlocation)));
			}
		}
            // mFilter only clears the accumulated map arrays here; it does not start a reload
            // itself.
            if (Utils.mFilter) {
                Utils.mFilter = false;
                Utils.mAllMapArray.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets most shared filter flags and values when the activity goes away, including after
        // the filter item finishes it. The cuisine, feature and tag selection lists, the open-now
        // flag and the rating value are left as they are.
        super.onDestroy();

        FilterPageNew.mMoreFilterList.clear();
        Utils.mFromNearBy = false;
        Utils.mFromNearBySearch = false;
        Utils.mFilterCount = 0;
        Utils.mFilter = false;
        Utils.mSortType = "distance";
        Utils.Averagecost = 0;
        Utils.mEstablishSelect.clear();
        Utils.mCusineId = "";
        Utils.mTagId = "";
        // not Utils.mBookmarkIds: a listing left for the filter page goes after that page has fetched them
        Utils.mPureVeg = false;
        Utils.mCreditCard = false;
        Utils.mWifi = false;
        Utils.mAlcohol = false;
        Utils.mOutdoor = false;
        Utils.mMyanmoreMember = "";
        Utils.mVisaOffers = "";
        Utils.mPromotions = "";
        Utils.mFeatureClickBtn = "";
        Utils.mHome = false;
    }

    @Override
    public void onBackPressed() {
        // Clears everything the up button clears, plus the tag selections, the open-now flag and
        // the rating filter, then finishes; onDestroy afterwards repeats part of this reset.
        Utils.mPureVeg = false;
        Utils.mCreditCard = false;
        Utils.mWifi = false;
        Utils.mAlcohol = false;
        Utils.mOutdoor = false;
        Utils.mAllMapArray.clear();
        Utils.mTabPosition = 0;
        FilterPageNew.mMoreFilterList.clear();
        Utils.mFromNearBy = false;
        Utils.mFromNearBySearch = false;
        Utils.mFilterCount = 0;
        Utils.mFilter = false;
        Utils.mCusineSelect.clear();
        Utils.mSelectedType = "";
        Utils.mSortType = "distance";
        Utils.Averagecost = 0;
        Utils.mFeaturesSelect.clear();
        Utils.mCusineId = "";
        Utils.mTagId = "";
        Utils.mEstablishSelect.clear();
        Utils.mTagsSelect.clear();
        Utils.mOpenNowChecked = false;
        Utils.mRateChecked = 0.0;
        Utils.mBookmarkIds.clear();
        Utils.mMyanmoreMember = "";
        Utils.mVisaOffers = "";
        Utils.mPromotions = "";
        Utils.mHome = false;
        finish();
    }


    /**
     * One page load. onPreExecute marks loading as unfinished, shows the full-screen progress only
     * for a fresh load, and shows the thin progress with the overlay only when Utils.mMapShowUp is
     * set. doInBackground fetches the page whose skip is the first parameter, and onPostExecute
     * rebinds the list and redraws markers from the whole of mMainMenuList.
     */
    private class GetMenuList extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.mLoadingFinished = false;
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
            if (Utils.mMapShowUp) {
                pv_linear.setVisibility(View.VISIBLE);
                pv_linear.start();
                mOverLay.setVisibility(View.VISIBLE);
            }

        }


        @Override
        protected Boolean doInBackground(Integer... params) {

            return getMenuList(params[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                if (Utils.mMapShowUp) {
                    mOverLay.setVisibility(View.GONE);
                    pv_linear.setVisibility(View.GONE);
                    pv_linear.stop();
                }

                // By this point the runnable that getMenuList queued on the main thread has
                // already merged the fetched rows. It was posted before doInBackground returned,
                // so the main thread's queue runs it ahead of this callback.
                if (mMainMenuList.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mNoresultLay.setVisibility(View.GONE);
                    mMapList_lay.setVisibility(View.VISIBLE);

                    // Both branches bind the adapter and rebuild the markers from every row in
                    // mMainMenuList, not just the new page. Only the non-distance branch attaches
                    // each row's image URL to its marker.
                    if (Utils.mSortType.equals("distance")) {

                        mListMapFab.setVisibility(View.VISIBLE);
                        Utils.mGotList = true;
                        // The adapter is created once, on the first non-empty load, around
                        // mMainMenuList itself. Later loads only notify it, which works because
                        // that list object is changed in place.
                        if (mListView.getAdapter() == null) {
                            mAdapter = new SearchListingAdapter(SearchListing.this,
                                    mMainMenuList, mPhotoList, Utils.mLoadingFinished, mCatalougePhotoList);

                            mListView.setAdapter(mAdapter);
                        } else {

                            mAdapter.notifyDataSetChanged();
                        }

                        markerDataList.clear();
                        try {
                            // Rows without coordinates are skipped. JSONArray.put with an index
                            // pads any gap with nulls, so if only rows 0 and 2 have coordinates
                            // the array is [row0, null, row2]; each load appends one such array to
                            // Utils.mAllMapArray.
                            JSONArray alldateArray = new JSONArray();
                            for (int search = 0; search < mMainMenuList.size(); search++) {

                                if (!TextUtils.isEmpty(mMainMenuList.get(search).get("latitude"))
                                        && !TextUtils.isEmpty(mMainMenuList.get(search).get("longitude"))) {
                                    try {
                                        JSONObject dateJson = new JSONObject();
                                        dateJson.put("latitude", mMainMenuList.get(search).get("latitude"));
                                        dateJson.put("longitude", mMainMenuList.get(search).get("longitude"));
                                        dateJson.put("shopName", mMainMenuList.get(search).get("name"));
                                        dateJson.put("shopId", mMainMenuList.get(search).get("_id"));
                                        dateJson.put("shopLocation", mMainMenuList.get(search).get("location"));


                                        // The marker title packs name and id as 'name#id', for
                                        // example 'Cafe Rio#a1b2'; the info window and its click
                                        // handler split it on '#' to get the id back.
                                        MapData myMarker = new MapData(mMainMenuList.get(search).get("name") + "#" + mMainMenuList.get(search).get("_id"), "", mMainMenuList.get(search).get("location"), Double.parseDouble(mMainMenuList.get(search).get("latitude")), Double.parseDouble(mMainMenuList.get(search).get("longitude")));
                                        markerDataList.add(myMarker);

                                        alldateArray.put(search, dateJson);
                                    } catch (Exception v) {

                                    }
                                }
                            }
                            System.out.println("markerDataList size ;  " + markerDataList.size());
                            Utils.mAllMapArray.add(alldateArray);
                            System.out.println("markerDataList Utils.mAllMapArray " + Utils.mAllMapArray);

                            setUpMap();
                            plotMarkers(markerDataList);

                        } catch (Exception io) {
                            System.out.println("Exception res :  " + io.toString());
                        }
                    } else {

                        mListMapFab.setVisibility(View.VISIBLE);
                        Utils.mGotList = true;

                        if (mMainMenuList.size() > 0) {
                            if (mListView.getAdapter() == null) {
                                mAdapter = new SearchListingAdapter(SearchListing.this, mMainMenuList, mPhotoList, Utils.mLoadingFinished, mCatalougePhotoList);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        markerDataList.clear();
                        try {
                            JSONArray alldateArray = new JSONArray();
                            for (int search = 0; search < mMainMenuList.size(); search++) {
                                if (!TextUtils.isEmpty(mMainMenuList.get(search).get("latitude")) && !TextUtils.isEmpty(mMainMenuList.get(search).get("longitude"))) {
                                    JSONObject dateJson = new JSONObject();
                                    try {
                                        dateJson.put("latitude", mMainMenuList.get(search).get("latitude"));
                                        dateJson.put("longitude", mMainMenuList.get(search).get("longitude"));
                                        dateJson.put("shopName", mMainMenuList.get(search).get("name"));
                                        dateJson.put("shopId", mMainMenuList.get(search).get("_id"));
                                        dateJson.put("shopLocation", mMainMenuList.get(search).get("location"));

                                        MapData myMarker = new MapData(mMainMenuList.get(search).get("name") + "#" + mMainMenuList.get(search).get("_id"), "", mMainMenuList.get(search).get("location"), Double.parseDouble(mMainMenuList.get(search).get("latitude")), Double.parseDouble(mMainMenuList.get(search).get("longitude")));
                                        myMarker.setmOutletImage(mMainMenuList.get(search).get("resta_image"));
                                        markerDataList.add(myMarker);

                                        alldateArray.put(search, dateJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            Utils.mAllMapArray.add(alldateArray);

                            setUpMap();
                            plotMarkers(markerDataList);

                        } catch (Exception io) {
                            io.printStackTrace();
                        }
                    }
                } else {

                    // An empty list clears the map and hides the list and the button, and the
                    // result flag then picks the view. True means a response arrived with no rows
                    // and shows the no-results layout; false means the request or the parsing
                    // failed and shows the no-network layout.
                    mGoogleMap.clear();
                    Utils.mGotList = false;
                    mListView.setVisibility(View.GONE);
                    mListMapFab.setVisibility(View.GONE);
                    mNoresultLay.setVisibility(result ? View.VISIBLE : View.GONE);
                    mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
                    mMapList_lay.setVisibility(View.GONE);
                }

                // The full-screen progress belongs only to fresh loads, since next-page loads
                // never showed it. mFirstLoading drops to false so that the following scroll loads
                // append.
                if (mFirstLoading) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                }

                mFirstLoading = false;
            } catch (Exception e) {

            }
        }
    }


    ArrayList<HashMap<String, String>> mTagsList = new ArrayList<HashMap<String, String>>();

    ArrayList<HashMap<String, String>> mFeaturesList = new ArrayList<HashMap<String, String>>();

    /**
     * Passed to the adapter together with mMainMenuList; getMenuList clears both photo lists when
     * a fresh load starts.
     */
    ArrayList<ArrayList<String>> mPhotoList = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> mCatalougePhotoList = new ArrayList<ArrayList<String>>();

    public static void setUpMap() {
        if (mGoogleMap == null) {

            if (mGoogleMap != null) {

                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Adds one marker per MapData with the shared marker icon and records it in mMarker. The
     * bounds grow with each marker and the camera moves to them on every step, so after the last
     * one it frames all markers with 300 px of padding on each side; on a 1080 px wide screen that
     * leaves 480 px of width. The width-and-height form of newLatLngBounds does not need the map
     * view laid out first. An empty list leaves the map and camera as they are.
     */
    public void plotMarkers(ArrayList<MapData> markers) {

        try {
            if (markers.size() > 0) {
                System.out.println("markers " + markers.size());
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MapData myMarker : markers) {

                    System.out.println("markers myMarker " + myMarker);
                    MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));

                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon));
                    Marker currentMarker = mGoogleMap.addMarker(markerOption);
                    mMarker.put(currentMarker, myMarker);

                    mMarkerAdapter = new MarkerInfoWindowAdapterResult(mMarker);
                    mGoogleMap.setInfoWindowAdapter(mMarkerAdapter);

                    builder.include(currentMarker.getPosition());
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int padding = 300; // offset from edges of the map in pixels
                    System.out.println("padding " + (int) padding);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height,padding);
                    mGoogleMap.moveCamera(cu);
                    mGoogleMap.animateCamera(cu);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception tes " + e.toString());
        }
    }

    /**
     * Supplies the contents of a marker's info window from the MapData stored for that marker;
     * returning null from getInfoWindow keeps the map's default frame around these contents.
     */
    public class MarkerInfoWindowAdapterResult implements GoogleMap.InfoWindowAdapter {

        private final Map<Marker, MapData> mMarkerItem;

        public MarkerInfoWindowAdapterResult(Map<Marker, MapData> mapResultType) {
            mMarkerItem = mapResultType;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View layout = getLayoutInflater().inflate(R.layout.custom_info_window, null);

            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            final MapData myResult;
            try {

                myResult = mMarkerItem.get(marker);

                ImageView image = (ImageView) layout.findViewById(R.id.shop_image);
                TextView name = (TextView) layout.findViewById(R.id.shop_name);
                TextView location = (TextView) layout.findViewById(R.id.location);
                TextView id = (TextView) layout.findViewById(R.id.outlet_id);
                // Splits the 'name#id' title. Index 0 is shown as the name, prefixed by the
                // Unicode left-to-right mark U+200E so that names in mixed scripts lay out left to
                // right. Index 1 is the id, which stays hidden and also becomes the view's tag.
                String outletName = myResult.getmOutletname();
                String[] outletId = outletName.split("#");
                name.setText("\u200e" + outletId[0]);
                id.setText(outletId[1]);
                location.setText(myResult.getmLocation());
                layout.setTag(outletId[1]);
                id.setVisibility(View.GONE);
                // The image loads asynchronously, and the map renders info-window contents as a
                // static snapshot, so MarkerCallback reopens the window once Picasso has placed
                // the bitmap. Only markers built in the non-distance sort branch carry an image
                // URL.
                if (!TextUtils.isEmpty(myResult.getmOutletImage())) {
                    Picasso.with(SearchListing.this)
                            .load(myResult.getmOutletImage())
                            .placeholder(R.drawable.no_image_default)
                            .into(image, new MarkerCallback(marker));
                }

                // The listener is set on the map each time contents are built. It looks the
                // clicked marker up in mMarker and passes the id part of its 'name#id' title to
                // RestaurantDetails as the 'id' extra.
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    // Opens the restaurant details for the clicked marker
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        MapData myMarker = mMarker.get(marker);
                        Utils.mHome = false;
                        String outletName = myMarker.getmOutletname();
                        String[] outletId = outletName.split("#");
                        Intent open = new Intent(SearchListing.this, RestaurantDetails.class);
                        open.putExtra("id", outletId[1]);
                        startActivity(open);
                        Utils.mFromNearBy = false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning the view containing InfoWindow contents
            return layout;
        }

    }

    /**
     * Picasso callback bound to one marker: on success it re-shows an open info window so the
     * snapshot is redrawn with the loaded image, and on error it only logs.
     */
    public class MarkerCallback implements com.squareup.picasso.Callback {
        Marker marker = null;

        MarkerCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onError() {

            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Builds and posts one page request and parses its rows, running on the AsyncTask worker
     * thread. skip is the number of rows to pass over and mLimit the page size, both sent in the
     * URL and in the body. Returns false when the request or the parsing throws, and true
     * otherwise, including for an empty data array.
     */
    private boolean getMenuList(int skip) {

        // The flag is captured at the start so that the UI-thread merge in the finally block uses
        // the value this load began with, since mFirstLoading is a shared field. Rows are
        // collected in a local list so that mMainMenuList, which the adapter reads, is touched
        // only on the UI thread.
        final boolean firstLoading = mFirstLoading;
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        // A fresh load drops the cached cuisine, feature and photo lists that earlier pages
        // filled.
        if (mFirstLoading) {
            mPhotoList.clear();
            mCatalougePhotoList.clear();
            mCuisinesList.clear();
            mFeaturesList.clear();
        }

        String URL = "http://api.restaurants.example:3001/api/v1/restaurant/filters/mobile?skip=" + skip + "&limit=" + mLimit;
        System.out.println("url   " + URL);

        JSONObject searchObj = new JSONObject();
        try {
            // The city sent depends on how the screen was opened: the geocoded city for a nearby
            // search, the stored city when opened from 'HomeSearch', and otherwise the stored city
            // plus the stored 'location' preference. That location is sent only when it is
            // non-empty, not the text 'false', the screen was not opened as 'futured' and no
            // features are selected; otherwise it goes out as an empty string.
            if (Utils.mFromNearBySearch) {
                searchObj.put("city", mCity);
            } else if (mFrom.equalsIgnoreCase("HomeSearch")) {
                searchObj.put("city", PrefUtil.getData1("city", SearchListing.this));
            } else {
                if (!TextUtils.isEmpty(PrefUtil.getData1("location", SearchListing.this)) && !PrefUtil.getData1("location", SearchListing.this).equals("false") && !mFrom.equalsIgnoreCase("futured") && Utils.mFeaturesSelect.size() == 0 ) {
                    mLocation = Utils.mLocation;
                    searchObj.put("location", PrefUtil.getData1("location", SearchListing.this));
                    searchObj.put("city", PrefUtil.getData1("city", SearchListing.this));
                    mLocation = PrefUtil.getData1("city", SearchListing.this);
                } else {
                    searchObj.put("location", "");
                    searchObj.put("city", PrefUtil.getData1("city", SearchListing.this));
                }
            }
            // The user id is added only when one is stored.
            if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getApplicationContext()))) {

                searchObj.put("userId", PrefUtil.getData("user_id", getApplicationContext()));
            }

            JSONArray featureSelected = new JSONArray();
            // A feature id from the launching intent replaces the selected features and is sent as
            // a one-element array. The same override applies below to a single cuisine id and a
            // single tag id.
            if (!TextUtils.isEmpty(mFeatureId)) {

                featureSelected.put(mFeatureId);
                searchObj.put("features", featureSelected);
            } else {
                for (int feature = 0; feature < Utils.mFeaturesSelect.size(); feature++) {
                    featureSelected.put(feature, Utils.mFeaturesSelect.get(feature));
                    System.out.println("Utils.mFeaturesSelect " + Utils.mFeaturesSelect);
                }
                searchObj.put("features", featureSelected);
            }

            JSONArray cuisinesSelected = new JSONArray();
            if (!TextUtils.isEmpty(Utils.mCusineId)) {

                cuisinesSelected.put(Utils.mCusineId);
                searchObj.put("cuisines", cuisinesSelected);
            } else {
                // Selected cuisines are stored as 'name#id' strings and only the part after '#' is
                // sent, so 'Thai#42' becomes '42'.
                for (int cuisi = 0; cuisi < Utils.mCusineSelect.size(); cuisi++) {
                    cuisinesSelected.put(cuisi, Utils.mCusineSelect.get(cuisi).split("#")[1]);
                }
                searchObj.put("cuisines", cuisinesSelected);
            }
            JSONArray tagsSelected = new JSONArray();
            if (!TextUtils.isEmpty(Utils.mTagId)) {

                tagsSelected.put(Utils.mTagId);
                searchObj.put("tags", tagsSelected);

            } else {
                for (int tags = 0; tags < Utils.mTagsSelect.size(); tags++) {
                    tagsSelected.put(tags, Utils.mTagsSelect.get(tags));
                }
                searchObj.put("tags", tagsSelected);

            }

            JSONArray etypeSelected = new JSONArray();
            for (int etype = 0; etype < Utils.mEstablishSelect.size(); etype++) {
                etypeSelected.put(etype, Utils.mEstablishSelect.get(etype));
            }
            searchObj.put("etype", etypeSelected);
            searchObj.put("dishes", Utils.mSelectedDish);
            searchObj.put("ratings", Utils.mRateChecked);
            searchObj.put("status", Utils.mOpenNowChecked);
            searchObj.put("myanmoremember", Utils.mMyanmoreMember);
            searchObj.put("visaoffers", Utils.mVisaOffers);
            searchObj.put("promotions", Utils.mPromotions);

            // A non-empty mFeatureClickBtn becomes two opposite booleans: 'Delivery', in any case,
            // sets onlineDelivery true and tableBooking false, and any other value does the
            // reverse. An empty value sends neither key.
            if (!Utils.mFeatureClickBtn.equals("")) {

				if (Utils.mFeatureClickBtn.equalsIgnoreCase("Delivery")) {
					searchObj.put("onlineDelivery", true);
					searchObj.put("tableBooking", false);
				} else {
					searchObj.put("onlineDelivery", false);
					searchObj.put("tableBooking", true);
				}
			}

            // A latitude of exactly 0 counts as no position, so neither coordinate is sent.
            if (Utils.mLatitude != 0) {
                searchObj.put("latitude", Utils.mLatitude);
                searchObj.put("longitude", Utils.mLongitude);
            }

            // Only one sort field carries a value. Ratings and popularity send mSortDrder as
            // sortByratings, cost sends mSortCost, and any other sort type, such as the default
            // 'distance', leaves both empty.
            if (Utils.mSortType.equals("ratings") || Utils.mSortType.equals("popularity")) {
                searchObj.put("sortByratings", Utils.mSortDrder);
                searchObj.put("cost", "");
            } else if (Utils.mSortType.equals("cost")) {
                searchObj.put("sortByratings", "");
                searchObj.put("cost", Utils.mSortCost);
            } else {
                searchObj.put("sortByratings", "");
                searchObj.put("cost", "");
            }
            // An average cost of 0 means no cost filter and is sent as an empty string instead of
            // a number.
            if (Utils.Averagecost == 0) {
                searchObj.put("avgCost", "");
            } else {
                searchObj.put("avgCost", Utils.Averagecost);
            }
            // Bookmark ids are sent only when Utils.mBookmarked is set; otherwise the 'bookmark'
            // key holds an empty array.
            JSONArray bookmarkIds = new JSONArray();
            if (Utils.mBookmarked) {

                for (int cuisi = 0; cuisi < Utils.mBookmarkIds.size(); cuisi++) {
                    bookmarkIds.put(cuisi, Utils.mBookmarkIds.get(cuisi));
                }
            }

            System.out.println("mFrom" + mFrom);

            // These two entry points add a listing type, recent or nightlife; any other mFrom
            // sends no type.
            if (mFrom.equalsIgnoreCase("newInTown")) {
                searchObj.put("type", "recent");
            }

            if (mFrom.equalsIgnoreCase("nightLifeSpot")) {
                searchObj.put("type", "nightlife");
            }

            searchObj.put("bookmark", bookmarkIds);
            searchObj.put("skip", skip);
            searchObj.put("limit", mLimit);


            Log.i("SearchListing", "Search input url " + URL + "\n" + searchObj.toString());
        } catch (JSONException e) {
            // A failure while building the body is only printed, and the request still goes out
            // with whatever keys were added before it.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The POST carries Utils.mUserID and Utils.mSessionID besides the body. An http_code
            // of '400' marks loading as finished, the only assignment of true to
            // Utils.mLoadingFinished in this class; a missing http_code throws and makes the
            // method return false.
            JSONObject response = new JSONObject(HttpUtil.apiPOSTResponse(URL, searchObj.toString(), Utils.mUserID, Utils.mSessionID));
            Log.i("SearchListing", "Search responce " + response.toString());
            if (response.getString("http_code").equals("400")) {

                Utils.mLoadingFinished = true;
            }
            try {
                // The message is kept in Utils.mResponse. A response without 'data' parses no rows
                // but still counts as success.
                Utils.mResponse = response.getString("message");
                if (response.has("data")) {
                    JSONArray resultData = response.getJSONArray("data");
                    System.out.println("resultData**" + resultData.length());
                    if (resultData.length() > 0) {
                        for (int i = 0; i < resultData.length(); i++) {

                            // The row accumulators are reset for every row, so one restaurant's
                            // names never carry over into the next.
                            mCusinesData = "";
                            mEtypeData = "";
                            mFeatureData = "";
                            mPhotoUrl = "";

                            JSONObject mJson = resultData.getJSONObject(i);
                            System.out.println("mJson " + mJson);

                            HashMap<String, String> mMainMap = new HashMap<String, String>();
                            // _id, name, street, location and pincode are required. A missing one
                            // throws JSONException, which stops the parsing and returns false,
                            // while the rows parsed before it are still merged by the finally
                            // block.
                            mMainMap.put("_id", mJson.getString("_id"));
                            mMainMap.put("name", mJson.getString("name"));
                            mMainMap.put("street", mJson.getString("street"));
                            mMainMap.put("location", mJson.getString("location"));
                            mMainMap.put("pincode", mJson.getString("pincode"));
                            if (mJson.has("country")) {
                                mMainMap.put("country", mJson.getString("country"));

                            }
                            if (mJson.has("location")) {
                                mMainMap.put("location", mJson.getString("location"));
                            }
                            if (mJson.has("count")) {
                                mMainMap.put("photo_count", mJson.getString("count"));
                            }
                            // cimg must be present but may be JSON null; its 'small' URL becomes
                            // resta_image, the picture used for map markers.
                            if (!mJson.isNull("cimg")) {
                                JSONObject resta_img = mJson.getJSONObject("cimg");
                                mMainMap.put("resta_image", resta_img.getString("small"));
                            }
                            // The counters arrive as one nested object and are copied as strings.
                            if (mJson.has("totalCount")) {

                                JSONObject totalGet = mJson.getJSONObject("totalCount");
                                mMainMap.put("reviews", totalGet.getString("review"));

                                mMainMap.put("bookmarkcount", totalGet.getString("bookmark"));
                                mMainMap.put("checkIn", totalGet.getString("checkIn"));
                                mMainMap.put("beenThere", totalGet.getString("beenThere"));
                                mMainMap.put("ratings", totalGet.getString("ratings"));
                            }

                            // cusinesdata joins the cuisine names with a trailing separator, for
                            // example 'Thai, Indian, ', and each cuisine also adds one entry to
                            // the shared mCuisinesList.
                            if (mJson.has("cuisines")) {
                                JSONArray cuisi = mJson.getJSONArray("cuisines");
                                for (int search1 = 0; search1 < cuisi.length(); search1++) {
                                    JSONObject cuisines = cuisi.getJSONObject(search1);

                                    HashMap<String, String> mCuisines = new HashMap<String, String>();
                                    mCusinesData = mCusinesData + cuisines.getString("name") + ", ";
                                    if (cuisines.has("name")) {
                                        mCuisines.put("name", cuisines.getString("name"));
                                    }

                                    mCuisinesList.add(mCuisines);
                                }
                                mMainMap.put("cusinesdata", mCusinesData);
                            }

                            // Establishment types are joined the same way; any failure leaves
                            // etypedata unset.
                            if (mJson.has("etype")) {
                                try {
                                    JSONArray establishment = mJson.getJSONArray("etype");

                                    for (int estab = 0; estab < establishment.length(); estab++) {
                                        JSONObject establishments = establishment.getJSONObject(estab);
                                        mEtypeData = mEtypeData + establishments.getString("name") + ", ";
                                    }
                                    mMainMap.put("etypedata", mEtypeData);

                                } catch (Exception ee) {

                                }
                            }
                            // Features are read twice: this pass builds the featuredata text, and
                            // the pass below fills mFeaturesList with id and name maps.
                            if (mJson.has("features")) {
                                JSONArray feature = mJson.getJSONArray("features");
                                try {
                                    for (int fea = 0; fea < feature.length(); fea++) {
                                        JSONObject features = feature.getJSONObject(fea);
                                        HashMap<String, String> mFeatures = new HashMap<String, String>();
                                        mFeatureData = mFeatureData + features.getString("name") + ", ";
                                    }
                                } catch (Exception e) {

                                }
                                mMainMap.put("featuredata", mFeatureData);
                            }

                            // Each tag becomes an id and name map appended to mTagsList.
                            if (mJson.has("tags")) {
                                JSONArray tag = mJson.getJSONArray("tags");
                                for (int search = 0; search < tag.length(); search++) {
                                    JSONObject tagsJSon = tag.getJSONObject(search);
                                    HashMap<String, String> tags = new HashMap<String, String>();
                                    if (tagsJSon.has("id")) {
                                        tags.put("id", tagsJSon.getString("id"));
                                    }
                                    if (tagsJSon.has("name")) {
                                        tags.put("name", tagsJSon.getString("name"));
                                    }

                                    mTagsList.add(tags);
                                }
                            }

                            if (mJson.has("features")) {
                                JSONArray feature = mJson.getJSONArray("features");
                                try {
                                    for (int fea = 0; fea < feature.length(); fea++) {
                                        JSONObject features = feature.getJSONObject(fea);
                                        HashMap<String, String> mFeatures = new HashMap<String, String>();
                                        if (features.has("id")) {
                                            mFeatures.put("id", features.getString("id"));
                                        }
                                        if (features.has("name")) {
                                            mFeatures.put("name", features.getString("name"));
                                        }

                                        mFeaturesList.add(mFeatures);

                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Coordinates are stored as the strings received. Distance is measured
                            // from the Utils position for a nearby search and from the Gps
                            // position otherwise. distanceTo gives metres, so 1234.5 m becomes
                            // 1.2345 km, which the '#.##' format turns into '1.23' plus a trailing
                            // space. Any parsing or lookup failure stores '0.0'.
                            if (!mJson.isNull("map")) {
                                JSONObject location = mJson.getJSONObject("map");
                                mMainMap.put("latitude", location.getString("latitude"));
                                mMainMap.put("longitude", location.getString("longitude"));
                                try {
                                    Location locationA = new Location("point A");
                                    if (Utils.mFromNearBySearch) {

                                        locationA.setLatitude(Utils.mLatitude);
                                        locationA.setLongitude(Utils.mLongitude);

                                    } else {
                                        locationA.setLatitude(gps.getLatitude());
                                        locationA.setLongitude(gps.getLongitude());
                                    }

                                    Location locationB = new Location("point B");
                                    locationB.setLatitude(Double.valueOf(location.getString("latitude")));
                                    locationB.setLongitude(Double.valueOf(location.getString("longitude")));
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    String distance = "";
                                    distance = df.format(locationA.distanceTo(locationB) / 1000) + " ";


                                    Log.i("distanceCal", " near lat " + Utils.mLatitude + " ," + Utils.mLongitude + " shop lat " + Double.valueOf(location.getString("latitude")) + " ," + Double.valueOf(location.getString("longitude")) + " result " + distance);
                                    mMainMap.put("distance", distance);

                                } catch (NumberFormatException se) {
                                    mMainMap.put("distance", "0.0");

                                } catch (NullPointerException es) {
                                    mMainMap.put("distance", "0.0");

                                } catch (Exception e) {
                                    mMainMap.put("distance", "0.0");
                                }

                            }

                            // photourl joins the first 'small' image of each photo with a trailing
                            // comma, for example 'a.jpg,b.jpg,'; a missing or empty photos array
                            // stores an empty string.
                            if (mJson.has("photos")) {
                                JSONArray mPhotoArray = mJson.getJSONArray("photos");
                                if (mPhotoArray.length() > 0) {
                                    ArrayList<String> photoList = new ArrayList<String>();
                                    System.out.println(" mPhotoArray aaaaa " + mPhotoArray);
                                    for (int photo = 0; photo < mPhotoArray.length(); photo++) {

                                        JSONObject photoObj = mPhotoArray.getJSONObject(photo);

                                        try {
                                            if (photoObj.has("imgs")) {
                                                JSONArray imgsArray = photoObj.getJSONArray("imgs");
                                                if (imgsArray.length() > 0 && imgsArray.getJSONObject(0) != null) {
                                                    JSONObject smallObj = imgsArray.getJSONObject(0);
                                                    photoList.add(smallObj.getString("small"));
                                                    mPhotoUrl = mPhotoUrl + smallObj.getString("small") + ",";
                                                    mMainMap.put("photourl", mPhotoUrl);
                                                } else {
                                                    mMainMap.put("photourl", "");
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    mMainMap.put("photourl", "");
                                }

                            } else {
                                mMainMap.put("photourl", "");
                            }
                            // A bookmark or beenthere object marks the row 'true' and keeps its
                            // id; without one the row gets 'false' and an empty id. nominate is a
                            // bare presence flag.
                            if (mJson.has("bookmark")) {
                                JSONObject bookmark_res = mJson.getJSONObject("bookmark");
                                mMainMap.put("bookmark", "true");
                                mMainMap.put("bookmarkid", bookmark_res.getString("id"));

                            } else {
                                mMainMap.put("bookmark", "false");
                                mMainMap.put("bookmarkid", "");
                            }

                            if (mJson.has("beenthere")) {
                                JSONObject beenThere = mJson.getJSONObject("beenthere");
                                mMainMap.put("beenthere", "true");
                                mMainMap.put("beenthereid", beenThere.getString("id"));

                            } else {
                                mMainMap.put("beenthere", "false");
                                mMainMap.put("beenthereid", "");
                            }
                            if (mJson.has("nominate")) {

                                mMainMap.put("nominate", "true");

                            } else {
                                mMainMap.put("nominate", "false");
                            }

                            // Opening hours come from the entry whose day, upper-cased, is a
                            // prefix of today's name, so 'Tue' and 'tuesday' both match 'TUESDAY',
                            // and they are stored as, for example, '10:00 to 22:00'. If several
                            // entries match, the last one wins; if none matches, the row gets no
                            // timings key.
                            if (mJson.has("timings")) {
                                JSONArray mTimingsArray = mJson.getJSONArray("timings");
                                System.out.println("mTimingsArray " + mTimingsArray);
                                ArrayList<String> photoList = new ArrayList<String>();
                                if (mTimingsArray.length() > 0) {
                                    photoList = new ArrayList<String>();
                                    for (int photo = 0; photo < mTimingsArray.length(); photo++) {
                                        HashMap<String, String> timings = new HashMap<String, String>();
                                        JSONObject timingsJson = mTimingsArray.getJSONObject(photo);
                                        if (timingsJson.has("day") && mCurrentDay.startsWith(timingsJson.getString("day").toUpperCase())) {
                                            if (timingsJson.has("from")) {
                                                mMainMap.put("timings", timingsJson.getString("from") + " to " + timingsJson.getString("to"));
                                            }

                                        }
                                    }
                                } else {
                                    mMainMap.put("timings", "");
                                }

                            } else {
                                mMainMap.put("timings", "");
                            }

                            // cost comes from the nested avgCost object, with '0' when its cost is
                            // null; an absent or null avgCost leaves cost unset.
                            if (mJson.has("avgCost")) {
                                if (!mJson.isNull("avgCost")) {
                                    JSONObject avgCostJson = mJson.getJSONObject("avgCost");
                                    if (!avgCostJson.isNull("cost")) {
                                        mMainMap.put("cost", avgCostJson.getString("cost"));
                                    } else {
                                        mMainMap.put("cost", "0");
                                    }
                                }
                            }

                            // menuurl keeps the first 'small' image of the last catalogue entry
                            // that has one; a missing, null or empty catalogue stores an empty
                            // string.
                            if (mJson.has("catalogue")) {
                                if (!mJson.isNull("catalogue")) {
                                    JSONArray catologueJson = mJson.getJSONArray("catalogue");
                                    if (catologueJson.length() > 0) {
                                        ArrayList<String> menuList = new ArrayList<String>();
                                        for (int photo = 0; photo < catologueJson.length(); photo++) {
                                            JSONObject menuJson = catologueJson.getJSONObject(photo);
                                            if (menuJson.has("imgs")) {
                                                JSONArray menuArray = menuJson.getJSONArray("imgs");
                                                if (menuArray.length() > 0) {
                                                    JSONObject smallJson = menuArray.getJSONObject(0);
                                                    if (!smallJson.isNull("small")) {
                                                        mMainMap.put("menuurl", smallJson.getString("small"));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        mMainMap.put("menuurl", "");
                                    }
                                } else {
                                    mMainMap.put("menuurl", "");
                                }
                            } else {
                                mMainMap.put("menuurl", "");
                            }

                            // phone falls back to an empty string, so every parsed row has the
                            // key.
                            if (mJson.has("phone")) {
                                System.out.println("Phone num : "+mJson.getString("phone"));
                                mMainMap.put("phone", mJson.getString("phone"));
                            } else {
                                mMainMap.put("phone", "");
                            }

                            // fetched.get(i) in the log is this same row, since exactly one map is
                            // added per parsed row.
                            fetched.add(mMainMap);

                            Log.i("Photolist ", " neme " + fetched.get(i).get("name") + " pos " + i);
                        }
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Runs on every exit, success or failure. It queues the merge on the UI thread, which
            // first clears mMainMenuList for a fresh load and then appends the fetched rows: with
            // full pages, 20 rows after page one and 40 after the next. The adapter is notified in
            // the same step, so its list never changes without a notification.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firstLoading) {
                        mMainMenuList.clear();
                    }
                    mMainMenuList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Orders rows by their 'distance' string as a number, ascending. Values such as '1.23 ' parse
     * because Double.valueOf ignores surrounding whitespace; a row without a distance, or one that
     * does not parse, makes the comparison report the two rows as equal.
     */
    public class DistanceComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {

            try {
                Double mPointA = Double.valueOf(o1.get("distance"));
                Double mPointB = Double.valueOf(o2.get("distance"));

                if (mPointA == mPointB) {
                    return 0;
                } else if (mPointA > mPointB) {
                    return 1;
                } else if (mPointA < mPointB) {
                    return -1;
                }
            } catch (Exception e) {
                System.out.println("System Exception  " + e.toString());
            }
            return 0;
        }
    }

    /**
     * Connecting here and disconnecting in onStop ties the location callbacks to the visible
     * lifetime of the screen; onConnected then reads the last fix.
     */
    @Override
    public void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGoogleApiClient.disconnect();
    }

    /**
     * Sorts the current rows by distance through the scratch list and writes them back into
     * mMainMenuList in place, so the adapter keeps the same list object; callers must notify the
     * adapter themselves.
     */
    private void mSortByDistance() {
        try {
            if (mDistacneSortList != null) {
                mDistacneSortList.clear();
            }
            System.out.println("mMainMenuList start : " + mMainMenuList);
            mDistacneSortList.addAll(mMainMenuList);
            Collections.sort(mDistacneSortList, new DistanceComparator());
            if (mMainMenuList != null) {
                mMainMenuList.clear();
            }
            System.out.println("mDistacneSortList  : " + mDistacneSortList);
            mMainMenuList.addAll(mDistacneSortList);
            System.out.println("mMainMenuList : " + mMainMenuList);

        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
        }
    }
}
