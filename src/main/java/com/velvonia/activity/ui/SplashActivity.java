/*
 * Decides where the app goes after launch. A saved city sends the user straight on to HomePage or
 * LaunchActivity. Otherwise the activity gets the device position and turns it into an area and
 * city before moving on. onCreate builds the location client, request and settings request, and
 * after one second init picks a route: the saved-city branch, a permission request, the location
 * popup, or call. call shows progress, waits five seconds, refreshes the coordinates held in Utils
 * and runs GetAddress, whose background step asks the geocoding service for address parts. The
 * results go into preferences and Utils statics, and the activity finishes into HomePage,
 * LaunchActivity or SelectLocation.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>, LocationListener {


    /**
     * Provides the entry point to the Fused Location Provider API
     */
    public static GoogleApiClient mGoogleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi
     */
    protected LocationRequest mLocationRequest;


    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * The fastest interval below is half of this by integer division, 1000 / 2 = 500 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Passed to requestPermissions from both init and the popup's OK button;
     * onRequestPermissionsResult acts only when this value comes back.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Both views exist only after showDalog has inflated the popup; mOkTxt is also the snackbar
     * anchor in onActivityResult and onPostExecute.
     */
    private TextView mOkTxt, mSelectCity;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // GPS state is read once here into the static gps_enabled. init and
        // onRequestPermissionsResult use this snapshot, and nothing in this class updates it
        // afterwards.
        LocationManager service = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

         /* GPS enabled */
        gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Messages go to this handler in pairs, 0 before a wait or fetch and 1 after it, as in
        // call and GetAddress.
        mBaseHandler = new ProgressDialogHandler(this);

        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        Handler handler = new Handler();
        // Do something after 1s = 1000ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000);


    }

    /* Here calling the LauncActivity when user not log In,
       if the user Logged In driection will be home page.*/
    private void init() {
        try {
            // The city key is read with getData1, the accessor family that saveData1 in
            // GetAddress.onPostExecute writes to. Once a lookup completes, later launches take
            // this branch and skip location work.
            if (!TextUtils.isEmpty(PrefUtil.getData1("city", SplashActivity.this))) {
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", SplashActivity.this))) {
                    startActivity(new Intent(SplashActivity.this, HomePage.class));
                    finish();
                } else if (PrefUtil.getData("skipped", SplashActivity.this).equals("false")) {
                    startActivity(new Intent(SplashActivity.this, LaunchActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, HomePage.class));
                    finish();
                }
            } else {
                // Without a saved city there are three routes. GPS off shows the popup. GPS on but
                // offline shows a toast and stays on the splash screen. Otherwise permissions are
                // checked before call.
                if (gps_enabled) {
                    if (Utils.isOnline(SplashActivity.this)) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            // Permission is requested only when neither fine nor coarse location
                            // is granted, so holding coarse alone goes straight to call.
                            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                if (Build.VERSION.SDK_INT >= 23) {
                                    this.requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                            , REQUEST_CODE_ASK_PERMISSIONS);
                                }
                                // The next step is left to onRequestPermissionsResult, which runs
                                // call or the settings check once the user answers.
                                return;
                            } else {
                                call();
                            }
                        } else {
                            // Below API 23 location permissions are granted at install time, so no
                            // runtime check is made.
                            call();
                        }
                    } else {
                        // mOkTxt is assigned only in showDalog, so on this path there is no view
                        // to anchor a snackbar and a toast is shown instead.
                        Toast.makeText(SplashActivity.this, getString(R.string.nonet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showDalog();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Popup shown while GPS was off. Choosing a city opens SelectLocation with Utils.mFromSplash
     * set. OK asks for permission if needed and then runs the location-settings check.
     */
    private void showDalog() {
        // Inflate the Layout

        dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.location_popup, null, false);

        // Touching outside does not close it.
        dialog.setCanceledOnTouchOutside(false);


        dialog.setContentView(mView);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mSelectCity = (TextView) mView.findViewById(R.id.select_city);
        mOkTxt = (TextView) mView.findViewById(R.id.Ok);
        mSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every start of SelectLocation in this class first sets this flag to true. Unlike
                // the other routes there, this one does not finish the splash activity, so it
                // stays on the back stack.
                Utils.mFromSplash = true;
                startActivity(new Intent(SplashActivity.this, SelectLocation.class));
            }
        });

        mOkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uses the same neither-granted test as init. After a grant,
                // onRequestPermissionsResult sees gps_enabled false, because the popup only
                // appears in that state, and so goes to checkLocationSettings.
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= 23) {
                        SplashActivity.this.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                , REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    return;
                } else {
                    // Once permission is present, the settings check can prompt the user to switch
                    // location on, and the answer comes to onResult.
                    checkLocationSettings();
                }

            }
        });
        dialog.show();
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    public synchronized void buildGoogleApiClient() {
        // The builder gets the application context, but the callbacks registered here are this
        // activity, which onDestroy unregisters from the static client.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.setAlwaysShow(true);
        // Reads mLocationRequest, so createLocationRequest must run first, as onCreate arranges;
        // otherwise the settings request would be built from a null request.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // The settings request is built from this request, so high accuracy is part of what
        // checkLocationSettings compares against the device settings.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );

        // The answer arrives later in this activity's onResult, not as a return value.
        result.setResultCallback(SplashActivity.this);
    }


    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
        // SUCCESS starts updates and runs call. RESOLUTION_REQUIRED opens the system prompt with
        // request code 1, and its answer reaches onActivityResult. SETTINGS_CHANGE_UNAVAILABLE and
        // any other code do nothing, which leaves the splash screen showing.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startLocationUpdates();
                call();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(SplashActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the settings prompt, is handled. Any result other than RESULT_OK,
        // for example a cancelled prompt, does nothing.
        switch (requestCode) {
            case 1:
                if (requestCode == 1) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (Utils.isOnline(SplashActivity.this)) {
                            // This route reaches call without startLocationUpdates, so the
                            // coordinates come from onConnected's last known location when call's
                            // delayed task runs.
                            call();
                        } else {
                            UIUtils.showSnackBar(mOkTxt, getString(R.string.nonet));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each connect, here and in onConnectionSuspended, leads to onConnected, which refreshes
        // the Utils coordinates from the last known location.
        mGoogleApiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart so the client is connected only while the activity is visible.
        mGoogleApiClient.disconnect();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as a listener, since the static client outlives this instance's
        // reference to it.
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
    }


    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Without fine or coarse permission no updates are requested, and onResult's call still
        // proceeds with whatever coordinates Utils already holds.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The final argument to {@code requestLocationUpdates()} is a LocationListener.
        PendingResult<com.google.android.gms.common.api.Status> status = LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

        status.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(com.google.android.gms.common.api.Status status) {

            }
        });

    }


    @Override
    public void onLocationChanged(Location mLastLocation) {
        // Each update overwrites the shared Utils coordinates that getLocation reads, so the
        // latest fix before GetAddress runs is the one sent for geocoding.
        this.mLastLocation = mLastLocation;
        Utils.mLatitude = mLastLocation.getLatitude();
        Utils.mLongitude = mLastLocation.getLongitude();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without permission the Utils coordinates keep their previous values, and getLocation
        // sends those as they are.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // getLastLocation is null when no fix is cached; Utils is then left unchanged.
        if (mLastLocation != null) {
            Utils.mLatitude = mLastLocation.getLatitude();
            Utils.mLongitude = mLastLocation.getLongitude();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[],
                                           final int[] grantResults) {

        /*
         * if permission denied by user then call SelectLocation class, otherwise
         * fetch the address or check the location settings.
         */
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // An empty grantResults, which happens when the request is interrupted, is
                // treated as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With GPS already on, the position can be fetched directly. With GPS off,
                    // this grant came from the popup's OK path, and the settings check follows.
                    if (gps_enabled) {
                        if (Utils.isOnline(this)) {
                            call();
                        } else {
                            Toast.makeText(this, getString(R.string.nonet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        checkLocationSettings();
                    }


                } else {
                    // A denial sends the user to pick a city by hand and closes the splash screen.
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    Utils.mFromSplash = true;
                    startActivity(new Intent(SplashActivity.this, SelectLocation.class));
                    finish();
                }

                break;

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    /**
     * Written by getLocation on the AsyncTask's worker thread and read afterwards in
     * onPostExecute. An empty value means the geocoder returned no such component.
     */
    String mCity = "", mArea = "";
    private String mCountryName = "";
    private Double latitude = 0.0, longitude = 0.0;

    /*
     * Showing the progressdialog and call the getLocation() method in asynctask after 5 sec
     */
    public void call() {
        // Progress shows now and hides after five seconds, just before GetAddress shows it again
        // for the network lookup. During the wait, updates started by startLocationUpdates can
        // arrive through onLocationChanged.
        mBaseHandler.sendEmptyMessage(0);
        Handler handler = new Handler();
        // Do something after 5s = 5000ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBaseHandler.sendEmptyMessage(1);
                // Calling onConnected directly pulls the freshest last known location into Utils
                // before geocoding. A disconnected client skips this and leaves Utils as it was.
                if (mGoogleApiClient.isConnected()) {
                    onConnected(null);
                }
                new GetAddress().execute();
            }
        }, 5000);
    }


    /* Looks up area, city and country for the current coordinates through the
      geocoding API and stores them in the fields. */
    private boolean getLocation() {
        try {
            Log.d("latitute :", Utils.mLatitude + "");
            Log.d("longitute :", Utils.mLongitude + "");
            // The shared coordinates are copied once so the URL below uses one consistent pair
            // even if onLocationChanged fires meanwhile.
            latitude = Utils.mLatitude;
            longitude = Utils.mLongitude;

            try {
                // Doubles are joined in their default string form, for example 12.5 and 77.25 give
                // latlng=12.5,77.25.
                String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true";
                // A network failure or a non-JSON body throws here into the inner catch, so the
                // method still returns true with whatever mArea and mCity already held.
                JSONObject json = new JSONObject(HttpUtil.apiGETResponse(url, "", ""));
                Log.d("addresses", json + "");
                if (json.getString("status").equalsIgnoreCase("OK")) {
                    // Only the first result's address_components are used, and each component is
                    // classified by the first entry of its types array.
                    JSONArray resultJsonArray = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    String street_number1 = "";
                    String route1 = "";
                    // Components are scanned in order and later matches overwrite earlier ones.
                    // For example, a sublocality followed by a political component leaves mArea as
                    // the political one's name. Country goes straight into the shared
                    // Utils.geoCountryname.
                    for (int a = 0; a < resultJsonArray.length(); a++) {
                        JSONObject obj_type = resultJsonArray.getJSONObject(a);
                        String long_name = obj_type.getString("long_name");
                        String types = obj_type.getJSONArray("types").getString(0);

                        if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {
                            if (types.equalsIgnoreCase("street_number")) {
                                street_number1 = long_name + " ";
                            }

                            if (types.equalsIgnoreCase("route")) {
                                route1 = street_number1 + long_name;
                            }
                            if (types.equalsIgnoreCase("sublocality") || types.equalsIgnoreCase("political")) {
                                mArea = long_name;
                            }
                            if (types.equalsIgnoreCase("locality")) {
                                mCity = long_name;
                            }
                            if (types.equalsIgnoreCase("country")) {
                                Utils.geoCountryname = long_name;
                            }
                        }
                    }
                }
                Log.d("addresses", "city " + mCity + " area " + mArea);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when the lookup failed or the status was not OK. onPostExecute
            // then decides by whether Utils.mLocation ends up non-empty.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures outside the inner try end here. The user is sent to pick a city, and false
            // makes onPostExecute skip its routing.
            Utils.mFromSplash = true;
            startActivity(new Intent(SplashActivity.this, SelectLocation.class));
            finish();
            return false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Runs getLocation off the main thread and acts on its result back on the main thread, with
     * progress message 0 before and 1 after.
     */
    private class GetAddress extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return getLocation();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mBaseHandler.sendEmptyMessage(1);
            try {
                if (aBoolean) {
                    // Utils.mLocation is replaced only when both area and city were found;
                    // otherwise it keeps any earlier value from this process.
                    if (!TextUtils.isEmpty(mArea) && !TextUtils.isEmpty(mCity)) {
                        Utils.mLocation = mArea + ", " + mCity;
                    }
                    if (!TextUtils.isEmpty(Utils.mLocation)) {
                        // Saving city here is what makes the next launch take init's saved-city
                        // branch. near_city repeats the city, and citylocation joins the parts as
                        // "Area ,City".
                        PrefUtil.saveData1("area", mArea, SplashActivity.this);
                        PrefUtil.saveData1("city", mCity, SplashActivity.this);
                        PrefUtil.saveData1("near_city", mCity, SplashActivity.this);
                        PrefUtil.saveData1("country", Utils.geoCountryname, SplashActivity.this);
                        PrefUtil.saveData1("location", Utils.mLocation, SplashActivity.this);
                        PrefUtil.saveData1("citylocation", mArea+ " ," + mCity, SplashActivity.this);

                        Log.i("Splash", "mLocation " + Utils.mLocation);
                        // Unlike init's saved-city branch, the skipped flag is not read here:
                        // without a user_id this goes to LaunchActivity.
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", SplashActivity.this))) {
                            Intent nextIntent = new Intent(SplashActivity.this, HomePage.class);
                            startActivity(nextIntent);
                            finish();
                        } else {
                            Intent nextIntent = new Intent(SplashActivity.this, LaunchActivity.class);
                            startActivity(nextIntent);
                            finish();
                        }
                    } else {
                        // Reached when Utils.mLocation is still empty, so no location is saved and
                        // the user picks a city by hand.
                        Utils.mFromSplash = true;
                        startActivity(new Intent(SplashActivity.this, SelectLocation.class));
                        finish();
                        UIUtils.showSnackBar(mOkTxt, "Couldn't fetch the current location");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Created in onCreate before anything sends it messages; call and GetAddress rely on it being
     * set.
     */
    private ProgressDialogHandler mBaseHandler;//progress handler for loading
    /**
     * Static snapshot of the GPS provider state taken in onCreate.
     */
    public static boolean gps_enabled;
    /**
     * Last position seen through onConnected or onLocationChanged; the values actually geocoded
     * are the copies in Utils.
     */
    protected Location mLastLocation; // Represents a geographical location.
}
