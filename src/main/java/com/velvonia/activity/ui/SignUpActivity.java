/*
 * Registers a new account in one of three ways: an email, name and password form, Facebook login,
 * or Google+ sign-in. The form path validates the fields, and the SignUp task posts them and then
 * opens SignInActivity. The two social paths copy profile data into static fields of Utils, set
 * loginChennal, and run RegisterData. RegisterData posts the data to the same create endpoint,
 * stores the returned token and user data through PrefUtil, and opens HomePage. Google sign-in
 * uses mIsResolving and mShouldResolve to decide whether a failed connect should start a
 * resolution. Facebook results arrive only because onActivityResult forwards every result to
 * callbackManager.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * Acts as its own click listener, Google API client connection and failure callback, and
 * People-load result callback. All of these run on the UI thread and share the instance fields
 * below.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    private static final String TAG = "SignUpActivity";
    /**
     * Request code passed to the Play Services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the runtime GET_ACCOUNTS permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_GET_ACCOUNTS = 101;
    /**
     * Request code for a Google sign-in resolution; onActivityResult reconnects the client when it
     * sees this code.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Bundle keys under which onCreate reads back the two resolution flags when the activity is
     * recreated.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";


    /**
     * Receives Facebook login results, which onActivityResult forwards to it; the login callback
     * is registered against it in onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Read permissions requested on every Facebook login started from the Facebook button.
     */
    List<String> permissionNeeds = Arrays.asList("user_photos", "public_profile", "email",
            "user_birthday", "user_friends", "user_location");
    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }
    private PendingAction pendingAction = PendingAction.NONE;
    private TextView mSignIn;
    /**
     * Login channel sent to the server by postRegisterData as both loginChannels and tol: 2 after
     * Facebook login, 3 after Google sign-in.
     */
    private int loginChennal;

    /**
     * Receives message 0 before each network task starts and message 1 when it finishes.
     */
    private ProgressDialogHandler mBaseHandler;
    private ImageView mCancel;
    private ImageButton mFacebookConnect, mGooglePlusConnect;
    private EditText mEmail, mName, mPassword;
    private ImageButton mSignInButton;
    private TextView mTermsOfService;


    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to "male" or "female" from the Google gender code; any other code leaves the previous
     * value, which starts as empty.
     */
    private String mGender = "";

    boolean mSignclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_screen);
        // The Facebook SDK is initialised before the CallbackManager and LoginManager below are
        // used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // initialize callbackManager for facebook
        callbackManager = CallbackManager.Factory.create();

        // Progress handler
        mBaseHandler = new ProgressDialogHandler(this);

        // Casting Views
        mCancel = (ImageView) findViewById(R.id.cancel);
        mTermsOfService = (TextView) findViewById(R.id.terms_of_service);
        mFacebookConnect = (ImageButton) findViewById(R.id.facebook_connect_button);
        mGooglePlusConnect = (ImageButton) findViewById(R.id.google_plus_connect_button);
        mEmail = (EditText) findViewById(R.id.email);
        mName = (EditText) findViewById(R.id.name);
        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        mPassword.setTypeface(Typeface.DEFAULT);
        mSignInButton = (ImageButton) findViewById(R.id.sign_up_button);
        mSignIn = (TextView) findViewById(R.id.sign_in);

        // Click Listener
        mFacebookConnect.setOnClickListener(this);
        mGooglePlusConnect.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        mSignIn.setOnClickListener(this);

        // Restores the resolution flags, so that a Google resolution already running before
        // recreation is not started a second time.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // The client is only built here; it is first connected in onSignInClicked when the user
        // taps the Google button.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL)).build();

        // Start the Facebook login when online
        mFacebookConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(SignUpActivity.this)) {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, permissionNeeds);
                } else {
                    UIUtils.showSnackBar(mFacebookConnect, getString(R.string.nonet));
                }

            }
        });
        mGooglePlusConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks repeated taps while connecting. The failure paths
                // and getGPlusData enable it again.
                mGooglePlusConnect.setEnabled(false);
                onSignInClicked();
            }
        });
        // Finishes on any touch event. Returning false leaves the event unconsumed.
        mCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });
        // On success the access token is kept in Utils and preferences, then a Graph "me" request
        // fetches the profile. Registration continues only in that request's callback.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Utils.mAccessToken = loginResult.getAccessToken().getToken();
                        PrefUtil.saveData("accesstoken", Utils.mAccessToken, SignUpActivity.this);
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject user, GraphResponse response) {
                                        // Gender and email are optional. A missing id, name,
                                        // first_name, last_name or picture.data.url makes
                                        // getString throw, and the callback returns without
                                        // registering.
                                        try {
                                            Utils.mGender = user.optString("gender");
                                            Utils.mFbId = user.getString("id");
                                            //save fbid
                                            PrefUtil.saveData("fb_id", Utils.mFbId, SignUpActivity.this);
                                            if (user.has("email")) {
                                                Utils.mEmail = user.getString("email");
                                                PrefUtil.saveData("fbemail", Utils.mEmail, SignUpActivity.this);
                                            }
                                            Utils.mUserName = user.getString("name");
                                            Utils.mFirstName = user.getString("first_name");
                                            Utils.mLastName = user.getString("last_name");
                                            // picture.data.url is available only because "picture"
                                            // is listed in the fields parameter below.
                                            JSONObject data = user.getJSONObject("picture").getJSONObject("data");
                                            PrefUtil.saveData("fb_username", Utils.mUserName, SignUpActivity.this);
                                            Utils.mFbImage = data.getString("url");
                                            PrefUtil.saveData("fb_image", data.getString("url"), SignUpActivity.this);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        // When a current Profile exists and a picture URL was
                                        // found, a 400x400 profile picture URI replaces the Graph
                                        // picture URL as the image to register.
                                        try {
                                            Profile profile = Profile.getCurrentProfile();
                                            if (profile != null && Utils.mFbImage.length() > 0) {
                                                Uri uri = profile.getProfilePictureUri(400, 400);
                                                System.out.println("facebook img :" + uri);
                                                if (!TextUtils.isEmpty(uri.toString()))
                                                    PrefUtil.saveData("save_fbimage", uri.toString(), SignUpActivity.this);
                                                Utils.mFbImage = uri.toString();
                                            }
                                            System.out.println("Utils.mFbImage  " + Utils.mFbImage);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }


                                        if (Utils.isOnline(SignUpActivity.this)) {
                                            // The channel must be set before RegisterData runs,
                                            // because postRegisterData reads it on the background
                                            // thread.
                                            loginChennal = 2;
                                            System.out.println("facebook RegisterData :RegisterData");
                                            new RegisterData().execute();
                                        } else {
                                            UIUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonet));
                                        }
                                    }

                                });

                        Bundle parameters = new Bundle();
                        // These fields decide what the user object in the callback contains;
                        // removing picture, name, first_name or last_name stops registration at
                        // the parsing step.
                        parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name,location,picture");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "LoginManager FacebookCallback onCancel");
                        // An alert is shown only when an action is pending, and the pending action
                        // is then cleared.
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG, "LoginManager FacebookCallback onError");
                        // An error shows the alert only when it is an authorization failure and an
                        // action is pending.
                        if (pendingAction != PendingAction.NONE &&
                                exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(R.string.cancelled)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
        );

        // RegistrationIntentService starts only when Play Services is usable. Otherwise
        // checkPlayServices has already shown a dialog, or toasted and finished the activity.
        if (checkPlayServices()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        mCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });


        setBoldText();
    }

    /**
     * Styles characters 34 to 66 of the policy string black, underlined and bold. It also adds two
     * tap targets: 37 to 53 opens TermsOfService with type "0", and 54 to 66 opens it with type
     * "1". The offsets are fixed, so any change to the string's wording or a translation must keep
     * them aligned. If the string is shorter than 66 characters, setSpan throws
     * IndexOutOfBoundsException.
     */
    private void setBoldText() {
        final String policy = getString(R.string.policy);
        SpannableString ss = new SpannableString(policy);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK),34,66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(),34,66,0);
        ss.setSpan(new StyleSpan(Typeface.BOLD),34,66,0);

        ClickableSpan clickableSpan = new ClickableSpan() {
            // Opens TermsOfService with type "0" when characters 37 to 53 are tapped.
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(SignUpActivity.this, TermsOfService.class).putExtra("type","0"));

            }

            // The base class's drawState is not called, so the link colour is not applied and the
            // black from ForegroundColorSpan stays; only the underline is set.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens TermsOfService with type "1" when characters 54 to 66 are tapped.
                startActivity(new Intent(SignUpActivity.this, TermsOfService.class).putExtra("type","1"));
            }

            // An empty override leaves this range drawn only by the colour, underline and bold
            // spans set above.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };

        ss.setSpan(clickableSpan, 37, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpanPolicy, 54, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        mTermsOfService.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        mTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.facebook_connect_button:
                break;
            case R.id.google_plus_connect_button:
                break;
            // Checks connectivity before validating, so an offline tap shows the no-network
            // message without checking the fields.
            case R.id.sign_up_button:
                Utils.hideKeypad(SignUpActivity.this,mCancel);
                if (Utils.isOnline(SignUpActivity.this)) {
                    validation();
                }else{
                    UIUtils.showSnackBar(mEmail,getResources().getString(R.string.nonet));
                }
                break;
            case R.id.sign_in:
                startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
                // Finishing here means Back from SignInActivity does not return to the sign-up
                // form.
                finish();
                break;
        }

    }

    /**
     * Checks in order: name not blank, email not blank, password not empty, email format valid,
     * device online. Only the first failure is shown, in a snackbar; if every check passes, the
     * SignUp task starts. The name and email checks trim their input, but the password check
     * counts spaces, so a password of "  " passes here and is trimmed to "" by postSignUpData.
     */
    private boolean validation() {

        boolean flag = false;
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            UIUtils.showSnackBar(mSignIn,getResources().getString(R.string.yourname));
        } else if (TextUtils.isEmpty(mEmail.getText().toString().trim())) {
            UIUtils.showSnackBar(mSignIn,getResources().getString(R.string.youremail));
        } else if (mPassword.getText().length() <= 0) {
            UIUtils.showSnackBar(mSignIn,getResources().getString(R.string.yourpassword));
        } else if (!Utils.isEmailValid(mEmail.getText().toString())) {
            UIUtils.showSnackBar(mSignIn,getResources().getString(R.string.validemail));
        } else if (Utils.isOnline(SignUpActivity.this)) {
            new SignUp().execute();
        } else {
            UIUtils.showSnackBar(mSignIn,getResources().getString(R.string.nonet));
        }
        // flag is never changed, so the method returns false in every case.
        return flag;

    }


    /**
     * Posts the form off the UI thread. onPreExecute shows progress and makes the sign-up button
     * unclickable, and onPostExecute reverses both before it acts on the result.
     */
    private class SignUp extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            mSignInButton.setClickable(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return postSignUpData();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mSignInButton.setClickable(true);
            mBaseHandler.sendEmptyMessage(1);
            if (result) {
                // Stores channel "1" for an email sign-up and sets Utils.mSignUp before opening
                // SignInActivity, where the user logs in with the new account.
                PrefUtil.saveData("channel", 1 + "", SignUpActivity.this);
                Utils.mSignUp = true;
                UIUtils.showSnackBar(mSignIn,"Please ,Login");
                Intent loginInent = new Intent(SignUpActivity.this, SignInActivity.class);
                startActivity(loginInent);
                finish();

            } else {
                // postSignUpData puts the server's message in Utils.mResponse only for a non-200
                // reply. An empty value means the request or its parsing failed, so a generic
                // server-problem text is shown instead.
                if (TextUtils.isEmpty(Utils.mResponse)) {
                    UIUtils.showSnackBar(mEmail,getString(R.string.server_problem));
                } else {
                    UIUtils.showSnackBar(mEmail,Utils.mResponse);
                }
            }
            // Cleared so a later task does not show this message again.
            Utils.mResponse = "";
        }
    }

    /**
     * Builds the request body from the trimmed form fields and shared device and location data,
     * then posts it on the calling background thread. It returns true only when http_code reads as
     * "200"; getString also turns a numeric 200 into "200". For example, a reply with http_code
     * "409" and a message gives false and stores the message for the snackbar. A JSONException
     * while building the body is only logged, and whatever was built is still posted.
     */
    private boolean postSignUpData() {

        JSONObject jSendData = new JSONObject();
        try {
            jSendData.put("name", mName.getText().toString().trim());
            jSendData.put("email", mEmail.getText().toString().trim());
            jSendData.put("password", mPassword.getText().toString().trim());
            jSendData.put("web", 2);
            jSendData.put("tol", 1);
            JSONObject deviceData = new JSONObject();
            deviceData.put("id", Utils.mDeviceId);
            deviceData.put("token", Utils.mGcmToken);
            deviceData.put("type", "Android");
            // putOpt skips a null value, so a missing city from PrefUtil leaves the key out rather
            // than failing.
            jSendData.putOpt("devices", deviceData);
            jSendData.putOpt("city", PrefUtil.getData1("city",this));
            // Sent as a two-element array with latitude at index 0 and longitude at index 1.
            JSONArray latlng = new JSONArray();
            latlng.put(0, Utils.mLatitude);
            latlng.put(1, Utils.mLongitude);
            jSendData.putOpt("latlng", latlng);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A reply that is not valid JSON, or has no http_code, throws JSONException. The
            // method then returns false and leaves Utils.mResponse empty.
            JSONObject mPostResponse = new JSONObject(HttpUtil.apiPOSTResponse("http://signup-api.example:3001/api/v1/create", jSendData.toString(), "", ""));
            Log.i("Signup", " response " + mPostResponse);
            String mResponse = mPostResponse.getString("http_code");
            if (mResponse.equals("200")) {
                return true;
            } else {
                Utils.mResponse = mPostResponse.optString("message");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event activation follows the activity's resume and pause.
        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void onPause() {
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook first. Only the RC_SIGN_IN code is handled for Google
        // here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears mShouldResolve, so the reconnect below does
            // not start another resolution and a new failure only re-enables the button.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }
            // Clearing mIsResolving before connect lets onConnectionFailed start a new resolution
            // if the user still wants one.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
        mFacebookConnect.setEnabled(true);
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {

    }

    /**
     * After the connection it loads visible people, whose result onResult ignores. Reading the
     * account name needs GET_ACCOUNTS; if that is not granted, the same profile steps run later in
     * onRequestPermissionsResult. The profile is copied into the instance fields, and
     * RetrieveTokenTask is given the account email.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mGoogleApiClient.connect();
        // Clearing mShouldResolve after a connection means a later failure does not start a
        // resolution until the user taps again.
        mShouldResolve = false;
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
        //if the latest API is used the App needs to check and request for the run-time permissions
        int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    REQUEST_GET_ACCOUNTS);
        } else {
            Plus.AccountApi.getAccountName(mGoogleApiClient);
            try {
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    personName = currentPerson.getDisplayName();
                    personPhoto = currentPerson.getImage().getUrl();
                    mDob = currentPerson.getBirthday();
                    mId = currentPerson.getId();
                    gender = currentPerson.getGender();
                    email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    // Example: code 1 gives "female". A code other than 0 or 1 keeps whatever
                    // mGender already held.
                    if (gender == 0) {
                        mGender = "male";
                    } else if (gender == 1) {
                        mGender = "female";
                    }
                    new RetrieveTokenTask().execute(email);

                } else {
                    mGoogleApiClient.disconnect();
                    mGooglePlusConnect.setEnabled(true);

                }
            } catch (NullPointerException ne) {
                mGoogleApiClient.disconnect();
                mGooglePlusConnect.setEnabled(true);
                ne.printStackTrace();
            } catch (Exception e) {
                mGoogleApiClient.disconnect();
                mGooglePlusConnect.setEnabled(true);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues with the same profile steps as onConnected once the permission is granted. The
        // grant is accepted only when exactly one result was returned and it is
        // PERMISSION_GRANTED.
        if (requestCode == REQUEST_GET_ACCOUNTS) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Plus.AccountApi.getAccountName(mGoogleApiClient);

                try {
                    if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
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
                        mGooglePlusConnect.setEnabled(true);
                    }
                } catch (NullPointerException ne) {
                    mGoogleApiClient.disconnect();
                    mGooglePlusConnect.setEnabled(true);
                    ne.printStackTrace();
                } catch (Exception e) {
                    mGoogleApiClient.disconnect();
                    mGooglePlusConnect.setEnabled(true);
                    e.printStackTrace();
                }
            } else {
                // Permission denied.

                UIUtils.displayToast(SignUpActivity.this, "Permission denied");
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects on suspension with no change to the resolution flags.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Re-enabled first, so the user can retry whatever the outcome below.
        mGooglePlusConnect.setEnabled(true);

        // A resolution starts only after the user tapped the Google button and none is already
        // running. This stops automatic reconnects from opening dialogs over and over.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    // Set after the resolution starts; onActivityResult clears it when the
                    // RC_SIGN_IN result returns.
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.
                showErrorDialog(connectionResult);
            }
        }
    }

    /**
     * The Google profile fields below are filled in onConnected or onRequestPermissionsResult and
     * read by RetrieveTokenTask when it finishes.
     */
    private boolean mIsResolving = false;
    String personName = "";
    String personPhoto = "";
    String mDob = "";
    String mId = "";
    int gender;
    String email = "";
    private boolean mShouldResolve = false;

    /**
     * Marks that failures may be resolved, then connects; onConnected or onConnectionFailed
     * continues the flow.
     */
    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process and
        // automatically
        // attempt to resolve any errors that occur.
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }

    /* Creates an error dialog for the provided connection result. */
    private void showErrorDialog(ConnectionResult connectionResult) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int apiAvailableCode = api.isGooglePlayServicesAvailable(this);
        if (apiAvailableCode != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(apiAvailableCode)) {
                api.getErrorDialog(this, apiAvailableCode, 1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShouldResolve = false;
                            }
                        }).show();
            } else {
                // No recovery. Show a toast instead.
                Log.w(TAG, "Google Play Services Error:" + connectionResult);
                String errorString = api.getErrorString(apiAvailableCode);
                Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
                mShouldResolve = false;
            }
        }
    }

    /**
     * Asks GoogleAuthUtil on a background thread for an OAuth2 token with the profile and email
     * scopes for the given account. An IOException or auth exception leaves the token null, and
     * registration still goes ahead with a null token.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String accountName = params[0];
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName,
                        scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());

            } catch (UserRecoverableAuthException e) {

            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());

            }
            return token;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Apart from the token, the values come from the instance fields set in onConnected,
            // not from the task parameter.
            getGPlusData(email, personName, personPhoto, mDob, mGender, mId, s);

        }
    }

    /**
     * Copies the Google profile into Utils, sets the channel to 3 and re-enables the Google
     * button. RegisterData then runs only when the email is non-empty and the device is online.
     */
    private void getGPlusData(String mEmail, String mUserName, String mFbImage, String mDob, String mUserGender, String userId, String accessToken) {
        Utils.mEmail = mEmail;
        Utils.mUserName = mUserName;
        Utils.mFbImage = mFbImage;
        Utils.mDOB = mDob;
        Utils.mGender = mUserGender;
        Utils.mGooglePlusId = userId;
        Utils.mGooglePlusAccessToken = accessToken;
        Utils.mAccessToken = accessToken;
        loginChennal = 3;
        PrefUtil.saveData("user_name", Utils.mUserName, SignUpActivity.this);
        mGooglePlusConnect.setEnabled(true);
        if (!TextUtils.isEmpty(Utils.mEmail)) {
            if (Utils.isOnline(SignUpActivity.this)) {
                new RegisterData().execute();
            } else {
                UIUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonet));
            }
        }

    }

    /**
     * Runs postRegisterData off the UI thread between showing and hiding progress. Afterwards the
     * Google client is disconnected, after the default account is cleared so the next Google
     * sign-in asks for an account again.
     */
    private class RegisterData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postRegisterData();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mBaseHandler.sendEmptyMessage(1);
            mSignclick = false;

            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }

            if (result) {
                // logUser reads back the user values postRegisterData just saved, so it must come
                // after a successful post.
                logUser();
                Intent homepage = new Intent(SignUpActivity.this, HomePage.class);
                // These flags clear the task, so Back from HomePage does not lead back to sign-up.
                homepage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homepage);
                finish();
            } else {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }

                if (TextUtils.isEmpty(Utils.mResponse)) {
                    UIUtils.showSnackBar(mEmail,getString(R.string.server_problem));
                }

            }
            Utils.mResponse = "";
        }
    }

    /**
     * Sends the social profile held in Utils to the create endpoint. The social id is the Google
     * id when that is non-empty, and the Facebook id otherwise; because Utils fields are static, a
     * Google id set earlier in the process takes precedence. The result is true only for http_code
     * "200" with token and expires present. The user object is optional, but if it is present it
     * must hold _id, email and name, or the method returns false.
     */
    private boolean postRegisterData() {
        JSONObject jSendData = new JSONObject();
        String socialId = "";
        if (!TextUtils.isEmpty(Utils.mGooglePlusId)) {
            socialId = Utils.mGooglePlusId;
        } else {
            socialId = Utils.mFbId;
        }
        try {
            jSendData.put("email", Utils.mEmail);
            jSendData.put("name", Utils.mUserName);
            jSendData.put("gender", Utils.mGender);
            // The same channel value goes in both loginChannels and tol.
            jSendData.put("loginChannels", loginChennal);
            jSendData.put("img", Utils.mFbImage);
            jSendData.put("token", Utils.mAccessToken);
            jSendData.put("socialId", socialId);
            jSendData.put("tol", loginChennal);
            jSendData.put("web", 2);
            JSONObject deviceData = new JSONObject();
            deviceData.put("id", Utils.mDeviceId);
            deviceData.put("token", Utils.mGcmToken);
            System.out.println("mDeviceId  :  "+Utils.mDeviceId);
            deviceData.put("type", "Android");
            jSendData.putOpt("devices", deviceData);
            jSendData.putOpt("city", PrefUtil.getData1("city",this));
            JSONArray latlng = new JSONArray();
            latlng.put(0, Utils.mLatitude);
            latlng.put(1, Utils.mLongitude);
            jSendData.putOpt("latlng", latlng);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject loginPostObj = new JSONObject(HttpUtil.apiPOSTResponse("http://signup-api.example:3001/api/v1/create", jSendData.toString(), "", ""));
            String loginResponse = loginPostObj.getString("http_code");
            // The token, expiry and user fields are saved before returning, so HomePage and
            // logUser can read them from preferences.
            if (loginResponse.equals("200")) {
                PrefUtil.saveData("log_in_token", loginPostObj.getString("token"), getApplicationContext());
                PrefUtil.saveData("expires", loginPostObj.getString("expires"), getApplicationContext());
                if (loginPostObj.has("user")) {
                    JSONObject jsonobj = loginPostObj.getJSONObject("user");
                    PrefUtil.saveData("user_id", jsonobj.getString("_id"), getApplicationContext());
                    PrefUtil.saveData("user_email", jsonobj.getString("email"), getApplicationContext());
                    PrefUtil.saveData("user_name", jsonobj.getString("name"), getApplicationContext());
                    if (jsonobj.has("socialToken")) {
                        PrefUtil.saveData("socialToken", jsonobj.getString("socialToken"), getApplicationContext());
                    }
                    return true;
                } else {
                    return true;
                }

            } else {

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
     * Play Services dialog and returns false. Any other error toasts, finishes the activity and
     * returns false.
     */
    private boolean checkPlayServices() {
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

    /**
     * Tags Crashlytics reports with the user id, email and name saved by postRegisterData.
     */
    private void logUser() {
        Crashlytics.setUserIdentifier(PrefUtil.getData("user_id",this));
        Crashlytics.setUserEmail(PrefUtil.getData("user_email",this));
        Crashlytics.setUserName( PrefUtil.getData("user_name",this));
    }
}
