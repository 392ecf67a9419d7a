/*
 * Runs the launch screen, where the user can sign in with Facebook or Google+, open the e-mail
 * sign-in or sign-up screens, or skip straight to the home page. Each social login copies profile
 * fields into static Utils fields. RegisterData then calls postRegisterData on a background
 * thread, which posts those fields, saves the returned login token and user data to preferences,
 * and opens HomePage on success. The Google+ path runs onSignInClicked, then connect, then
 * onConnectionFailed and onActivityResult as needed, then onConnected or
 * onRequestPermissionsResult, then RetrieveTokenTask, then getGPlusData. loginChennal is set to 2
 * (Facebook) or 3 (Google+) before registration and is read by postRegisterData.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen offering Facebook, Google+ and e-mail sign-in.
 */
public class LaunchActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    /**
     * Request code for the runtime GET_ACCOUNTS permission asked for in onConnected;
     * onRequestPermissionsResult matches on it to continue reading the Google+ profile.
     */
    private static final int REQUEST_GET_ACCOUNTS = 101;

    /**
     * Facebook read permissions requested at login
     */
    List<String> permissionNeeds = Arrays.asList("user_photos", "public_profile",
            "email", "user_birthday", "user_friends", "user_location");
    private static final String TAG = "Launch_page";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1003;
    /**
     * The Facebook cancel and error handlers show an alert only while this is not NONE, and they
     * reset it to NONE afterwards.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private TextView mSignIn;
    private TextView mSignUp;
    private TextView mSkipLogin;
    private ImageButton mFaceBook, mGooglePlus;
    private CallbackManager callbackManager;
    private ProgressDialogHandler mBaseHandler;
    /**
     * Channel code sent twice by postRegisterData, as "loginChannels" and as "tol": the Facebook
     * callback sets 2 and getGPlusData sets 3, each just before RegisterData runs.
     */
    private int loginChennal;
    private String mFirstTime;
    /**
     * Registered in onResume for local "registrationComplete" broadcasts and unregistered in
     * onPause, so it only receives while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Order matters here: the Facebook SDK is initialized before the CallbackManager is created
     * and before LoginManager is used. The Google client is only built here; it is not connected
     * until the user taps the Google+ button.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch_screen);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mBaseHandler = new ProgressDialogHandler(LaunchActivity.this);
        // Stored statically so postRegisterData can send it later as the device "id".
        Utils.mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        callbackManager = CallbackManager.Factory.create();
        mSignIn = (TextView) findViewById(R.id.sign_in_txt);
        mSignUp = (TextView) findViewById(R.id.sign_up_txt);
        mSkipLogin = (TextView) findViewById(R.id.skip_login);
        mFaceBook = (ImageButton) findViewById(R.id.facebook_connect_button);
        mGooglePlus = (ImageButton) findViewById(R.id.google_plus_connect_button);
        mSignIn.setOnClickListener(this);
        mSignUp.setOnClickListener(this);
        mSkipLogin.setOnClickListener(this);

        // Restores the two Google resolution flags so that, after the activity is recreated,
        // onConnectionFailed does not start a second resolution while one is still pending.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // Requests the Plus API with the profile and email scopes; the connect call happens in
        // onSignInClicked, onActivityResult and the other connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL))
                .build();

        // Logs out first, so each tap starts a fresh login with permissionNeeds; the result comes
        // back through onActivityResult into callbackManager.
        mFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Utils.isOnline(LaunchActivity.this)) {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(LaunchActivity.this, permissionNeeds);
                } else {
                    UIUtils.showSnackBar(mFaceBook, getString(R.string.nonet));
                }
            }
        });

        mGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                System.out.println("mGooglePlus : setOnClickListener");
                if (Utils.isOnline(LaunchActivity.this)) {
                    onSignInClicked();
                } else {
                    UIUtils.showSnackBar(mFaceBook, getString(R.string.nonet));
                }

            }
        });

        // Invoked when onActivityResult forwards the login result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Kept both statically and in preferences; postRegisterData sends it as "token".
                Utils.mAccessToken = loginResult.getAccessToken()
                        .getToken();
                PrefUtil.saveData("accesstoken", Utils.mAccessToken, LaunchActivity.this);
                // Fetches the fields listed in the parameters below; the callback runs when the
                // request completes.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                        try {
                            Log.v("LaunchActivity", object.toString());
                            Log.v("LaunchActivity", response.toString());
                            // Only gender and email are optional. A missing id, name, first_name,
                            // last_name or picture.data.url throws JSONException, and registration
                            // is then skipped.
                            if (object.has("gender")) {
                                Utils.mGender = object.getString("gender");
                            }
                            Utils.mFbId = object.getString("id");
                            PrefUtil.saveData("fb_id", Utils.mFbId, LaunchActivity.this);
                            if (object.has("email")) {
                                Utils.mEmail = object.getString("email");
                                PrefUtil.saveData("fbemail", Utils.mEmail, LaunchActivity.this);
                            }
                            Utils.mUserName = object.getString("name");
                            Utils.mFirstName = object.getString("first_name");
                            Utils.mLastName = object.getString("last_name");
                            final JSONObject picture = object.getJSONObject("picture");
                            final JSONObject data = picture.getJSONObject("data");

                            PrefUtil.saveData("fb_username", Utils.mUserName, LaunchActivity.this);
                            Utils.mFbImage = data.getString("url");

                            PrefUtil.saveData("fb_image", data.getString("url"), LaunchActivity.this);

                        } catch (final JSONException e) {
                            e.printStackTrace();
                            // Both catches return, so no registration is attempted. A null object
                            // also ends up here, because object.toString() throws
                            // NullPointerException, which the generic catch handles.
                            return;
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        // When a current Profile exists and a picture URL was found,
                        // Utils.mFbImage is replaced by the 400x400 profile picture URI, which is
                        // also saved under "save_fbimage".
                        try {
                            final Profile profile = Profile.getCurrentProfile();
                            if (profile != null) {
                                if (Utils.mFbImage.length() > 0) {
                                    final Uri myUri = profile.getProfilePictureUri(400, 400);
                                    System.out.println("facebook img :" + myUri);
                                    if (!TextUtils.isEmpty(myUri.toString())) {
                                        PrefUtil.saveData("save_fbimage", myUri.toString(), LaunchActivity.this);
                                    }
                                    Utils.mFbImage = myUri.toString();
                                }
                            }
                        } catch (final NullPointerException e) {
                            e.printStackTrace();

                        }

                        // Channel 2 marks this as a Facebook registration for postRegisterData.
                        if (Utils.isOnline(LaunchActivity.this)) {
                            loginChennal = 2;
                            new RegisterData().execute();
                        } else {
                            UIUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonet));
                        }

                    }
                });
                Bundle parameters = new Bundle();
                // The "picture" field supplies the picture.data.url read in the callback above.
                parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name,location,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onCancel() {
                Log.i(TAG, "LoginManager FacebookCallback onCancel");

                if (pendingAction != PendingAction.NONE) {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
            }

            @Override
            public void onError(final FacebookException exception) {
                Log.i(TAG, "LoginManager FacebookCallback onError");

                // Only authorization errors raise the alert, and only while an action is pending.
                if (pendingAction != PendingAction.NONE
                        && exception instanceof FacebookAuthorizationException) {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
            }

            private void showAlert() {
                new AlertDialog.Builder(LaunchActivity.this)
                        .setTitle(R.string.cancelled)
                        .setMessage(R.string.permission_not_granted)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });


        // Sends message 1 to the progress dialog handler when the registration broadcast arrives.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mBaseHandler.sendEmptyMessage(1);
                final SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
            }
        };
        // checkPlayServices may show a dialog or finish the activity; the registration service
        // starts only when it returns true.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the Play services dialog with
        // code 9000 and returns false. Any other error shows a toast, finishes the activity and
        // still returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                UIUtils.showToast(getApplicationContext(), "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    //Google plus code
    private static final int RC_SIGN_IN = 1;
    boolean mSignclick = false;
    /**
     * Google+ profile values filled in by onConnected or onRequestPermissionsResult;
     * RetrieveTokenTask reads them when it finishes and passes them to getGPlusData.
     */
    String personName = "", personPhoto = "", mDob = "", mId = "", email = "";
    /**
     * Gender code from Person: 0 becomes "male" and 1 becomes "female"; any other value leaves
     * mGender at its previous value.
     */
    int gender;
    private String mGender = "";

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    private boolean mIntentInProgress;

    private boolean mSignInClicked;

    // Keep track of whether you are in the process of resolving a Google Play connection issue
    private boolean mIsResolving = false;

    // Whether or not you should attempt to resolve connection issues if they occur
    private boolean mShouldResolve = false;

    /**
     * Bundle keys for the two resolution flags read in onCreate.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";

    /**
     * Setting mShouldResolve first means a connection failure from this connect is resolved with
     * UI instead of being ignored.
     */
    private void onSignInClicked() {
        // Set a flag to true showing that this click should result in a sign in.
        System.out.println("mGooglePlus : onSignInClicked");
        mShouldResolve = true;

        // Start connecting to Google Play Services. Depending on the results of the call, connection
        // callbacks for a successful connection are received in onConnected(), or an error is handled
        // in onConnectionFailed(ConnectionResult).
        mGoogleApiClient.connect();
    }

    /**
     * Checks overall Play services availability, not the result that was passed in. When
     * availability is SUCCESS, the method does nothing. Otherwise it either shows the
     * resolvable-error dialog or shows a toast with the error text; both paths clear
     * mShouldResolve, the dialog path only when it is cancelled.
     */
    private void showErrorDialog(final ConnectionResult connectionResult) {

        // Get the Google Play services API instance
        final GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleAvailability.isGooglePlayServicesAvailable(this);

        // Request code passed to the error dialog; the result comes back in onActivityResult()
        final int requestCode = 1;

        // If Google Play services can provide an error dialog
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAvailability.isUserResolvableError(resultCode)) {

                // The request code 1 equals RC_SIGN_IN, so this dialog's result reaches the
                // RC_SIGN_IN branch of onActivityResult, which reconnects.
                final Dialog errorDialog = googleAvailability.getErrorDialog(this, resultCode, requestCode, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        mShouldResolve = false;
                    }
                });
                errorDialog.show();
            } else {
                Log.w(TAG, "Google Play Services Error:" + connectionResult);
                final String errorString = googleAvailability.getErrorString(resultCode);
                Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();

                mShouldResolve = false;
            }
        }
    }


    /**
     * Re-enables the button, then resolves only if the user asked to sign in (mShouldResolve) and
     * no resolution is already running.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {

        System.out.println("mGooglePlus : onConnectionFailed");
        mGooglePlus.setEnabled(true);
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    // The resolution UI returns through onActivityResult with RC_SIGN_IN.
                    // mIsResolving is set so that later failures do not launch another resolution
                    // before then.
                    connectionResult.startResolutionForResult(this,
                            RC_SIGN_IN);
                    mIsResolving = true;
                } catch (final IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    // If the resolution intent cannot be sent, the flag is cleared and the client
                    // reconnects, which may fail again and come back here.
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Show the dialog to the user
                showErrorDialog(connectionResult);
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Every result goes to callbackManager first, so Facebook logins complete. For RC_SIGN_IN, a
     * result other than OK clears mShouldResolve, so the reconnect that follows does not start
     * another resolution; mIsResolving is cleared in both cases.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
        callbackManager.onActivityResult(requestCode, responseCode, intent);

        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mShouldResolve = false;
            }
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
        mFaceBook.setEnabled(true);
    }

    /**
     * Skipping stores "skipped" = "true" and finishes this screen, so Back does not return to it;
     * sign-in and sign-up keep this screen on the back stack.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.sign_in_txt:
                final Intent loginscreen = new Intent(LaunchActivity.this, SignInActivity.class);
                startActivity(loginscreen);
                break;
            case R.id.sign_up_txt:
                final Intent launch = new Intent(LaunchActivity.this, SignUpActivity.class);
                startActivity(launch);
                break;
            case R.id.skip_login:
                System.out.println("skipped skipped");
                PrefUtil.saveData("skipped", "true", LaunchActivity.this);
                final Intent i = new Intent(LaunchActivity.this, HomePage.class);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears mShouldResolve because the connection succeeded. Without GET_ACCOUNTS it requests the
     * permission, and the profile read continues in onRequestPermissionsResult; with the
     * permission it reads the profile here.
     */
    @Override
    public void onConnected(final Bundle bundle) {
        System.out.println("mGooglePlus : onConnected");
        mGoogleApiClient.connect();
        mShouldResolve = false;
        // The loaded people result is delivered to onResult.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS},
                    REQUEST_GET_ACCOUNTS);
        } else {
            Plus.AccountApi.getAccountName(mGoogleApiClient);
            // Permission has already been granted
            // Get name of currently signed in user
            try {
                // A null current person or any exception disconnects the client and re-enables the
                // button, so the user can tap again.
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

                    final Person currentPerson = Plus.PeopleApi
                            .getCurrentPerson(mGoogleApiClient);
                    personName = currentPerson.getDisplayName();
                    // getImage() returning null throws NullPointerException, which the catch below
                    // handles.
                    personPhoto = currentPerson.getImage().getUrl();
                    mDob = currentPerson.getBirthday();
                    mId = currentPerson.getId();
                    gender = currentPerson.getGender();
                    email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    if (gender == 0) {
                        mGender = "male";
                    } else if (gender == 1) {
                        mGender = "female";
                    }
                    // The account name is used both as the e-mail and as the account for the token
                    // request.
                    new RetrieveTokenTask().execute(email);
                } else {
                    mGoogleApiClient.disconnect();
                    mGooglePlus.setEnabled(true);
                }
            } catch (final NullPointerException e) {
                mGoogleApiClient.disconnect();
                mGooglePlus.setEnabled(true);
                e.printStackTrace();
            } catch (final Exception e) {
                mGoogleApiClient.disconnect();
                mGooglePlus.setEnabled(true);
                e.printStackTrace();
            }

        }


    }

    /**
     * Repeats the profile read from onConnected once GET_ACCOUNTS is granted; if the request was
     * cancelled, grantResults is empty and "Access denied" is shown.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GET_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, read the signed in user's profile.
                    try {
                        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

                            final Person currentPerson = Plus.PeopleApi
                                    .getCurrentPerson(mGoogleApiClient);
                            personName = currentPerson.getDisplayName();
                            personPhoto = currentPerson.getImage().getUrl();
                            mDob = currentPerson.getBirthday();
                            mId = currentPerson.getId();
                            gender = currentPerson.getGender();


                            email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                            if (gender == 0) {
                                mGender = "male";
                            } else if (gender == 1) {
                                mGender = "female";
                            }
                            new RetrieveTokenTask().execute(email);
                        } else {
                            mGoogleApiClient.disconnect();
                            mGooglePlus.setEnabled(true);
                        }
                    } catch (final NullPointerException e) {
                        mGoogleApiClient.disconnect();
                        mGooglePlus.setEnabled(true);
                        e.printStackTrace();
                    } catch (final Exception e) {
                        mGoogleApiClient.disconnect();
                        mGooglePlus.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    UIUtils.showSnackBar(mSignIn, "Access denied");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //request access token class for Google plus
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        String scopes = "oauth2:profile email";
        String token = null;

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {

            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // Reads the activity's profile fields at completion time, not at the moment the task
            // started.
            getGPlusData(email, personName, personPhoto, mDob, mGender, mId, token);

        }

    }


    /**
     * Reconnects straight away when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(final int i) {

        System.out.println("mGooglePlus : onConnectionSuspended");
        mGoogleApiClient.connect();
    }

    /**
     * Publishes the Google+ values into Utils. The Google token also becomes the general access
     * token sent as "token", and loginChennal is set to 3. Registration runs only when the e-mail
     * is not empty; otherwise only the button is re-enabled.
     */
    private void getGPlusData(final String mEmail, final String mUserName, final String mFbImage,
                              final String mDOB, final String mGender, final String mGooglePlusId, final String mGooglePlusAccessToken) {

        Utils.mEmail = mEmail;
        Utils.mUserName = mUserName;
        Utils.mFbImage = mFbImage;
        Utils.mDOB = mDOB;
        Utils.mGender = mGender;
        Utils.mGooglePlusId = mGooglePlusId;
        Utils.mGooglePlusAccessToken = mGooglePlusAccessToken;
        Utils.mAccessToken = mGooglePlusAccessToken;
        loginChennal = 3;

        // These saves come before registration, so logUser still has a name and e-mail when the
        // server call fails.
        PrefUtil.saveData("user_name", Utils.mUserName, LaunchActivity.this);
        PrefUtil.saveData("user_email", Utils.mEmail, LaunchActivity.this);

        mGooglePlus.setEnabled(true);

        if (!TextUtils.isEmpty(Utils.mEmail)) {
            if (Utils.isOnline(LaunchActivity.this)) {
                new RegisterData().execute();
            } else {
                UIUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonet));
            }
        }
    }

    /**
     * Receives the loadVisible result requested in onConnected; the body does nothing with it.
     */
    @Override
    public void onResult(final People.LoadPeopleResult loadPeopleResult) {

    }

    /**
     * Wraps postRegisterData. Message 0 goes to the progress dialog handler before the request and
     * message 1 after it.
     */
    private class RegisterData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            return postRegisterData();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            mSignInClicked = false;
            mSignclick = false;
            // Clears the default account and disconnects the Google client before acting on the
            // result, whether or not registration succeeded.
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
            // Reads the user fields from preferences, so it runs after postRegisterData has saved
            // the server's values.
            logUser();
            if (result) {
                final Intent intent = new Intent(LaunchActivity.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                // The server-problem snack bar shows only when Utils.mResponse is empty; it is
                // reset afterwards so the next attempt starts clean.
                if (TextUtils.isEmpty(Utils.mResponse)) {
                    UIUtils.showSnackBar(mSignIn, getString(R.string.server_problem));
                }
            }
            Utils.mResponse = "";
        }
    }

    /**
     * Builds the registration body from Utils and posts it, returning true only when http_code is
     * "200". socialId prefers the Google+ id whenever it is not empty, so with mGooglePlusId "g1"
     * and mFbId "f1" it sends "g1".
     */
    private boolean postRegisterData() {

        final String mSocialToken = !TextUtils.isEmpty(Utils.mGooglePlusId) ? Utils.mGooglePlusId : Utils.mFbId;
        final JSONObject mJsonObject = new JSONObject();


        try {
            mJsonObject.put("email", Utils.mEmail);
            mJsonObject.put("name", Utils.mUserName);
            mJsonObject.put("gender", Utils.mGender);
            mJsonObject.put("loginChannels", loginChennal);
            mJsonObject.put("img", Utils.mFbImage);
            mJsonObject.put("token", Utils.mAccessToken);
            mJsonObject.put("socialId", mSocialToken);
            mJsonObject.put("tol", loginChennal);
            // Sends the constant 2 under "web".
            mJsonObject.put("web", 2);

            final JSONObject mDeviceToken = new JSONObject();

            mDeviceToken.put("id", Utils.mDeviceId);
            mDeviceToken.put("token", Utils.mGcmToken);
            mDeviceToken.put("type", "Android");

            // JSONObject.putOpt skips null values. The devices object is never null, but a null
            // city leaves the "city" key out.
            mJsonObject.putOpt("devices", mDeviceToken);

            final String city = PrefUtil.getData1("city", LaunchActivity.this);

            mJsonObject.putOpt("city", city);

            // Index 0 holds the latitude and index 1 the longitude.
            JSONArray latLongArray = new JSONArray();
            latLongArray.put(0, Utils.mLatitude);
            latLongArray.put(1, Utils.mLongitude);

            mJsonObject.putOpt("latlng", latLongArray);

        } catch (final JSONException e) {
            // A JSON build failure is only logged; the request still goes out with whatever was
            // already put.
            e.printStackTrace();
        }

        try {

            final JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse("http://api.backend.example:3001/api/v1/create", mJsonObject.toString(), "", ""));
            // http_code is compared as a string. "token" and "expires" are required: if either is
            // missing, the result is false, possibly after "log_in_token" has already been saved.
            if (json.getString("http_code").equals("200")) {
                PrefUtil.saveData("log_in_token", json.getString("token"), getApplicationContext());
                PrefUtil.saveData("expires", json.getString("expires"), getApplicationContext());
                // "user" is optional; inside it, _id, email and name are required and socialToken
                // is optional.
                if (json.has("user")) {
                    final JSONObject userObject = json.getJSONObject("user");

                    PrefUtil.saveData("user_id", userObject.getString("_id"), getApplicationContext());
                    PrefUtil.saveData("user_email", userObject.getString("email"), getApplicationContext());
                    PrefUtil.saveData("user_name", userObject.getString("name"), getApplicationContext());
                    if (userObject.has("socialToken")) {
                        PrefUtil.saveData("socialToken", userObject.getString("socialToken"), getApplicationContext());
                    }

                }
                return true;

            } else {
                return false;
            }

        } catch (final JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tags crash reports with the user id, e-mail and name saved in preferences.
     */
    private void logUser() {
        Crashlytics.setUserIdentifier(PrefUtil.getData("user_id", LaunchActivity.this));
        Crashlytics.setUserEmail(PrefUtil.getData("user_email", LaunchActivity.this));
        Crashlytics.setUserName(PrefUtil.getData("user_name", LaunchActivity.this));
    }

}
