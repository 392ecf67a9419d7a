/*
 * Checks the e-mail and password fields and posts them to the login endpoint off the main thread.
 * On success it stores the token, expiry, user fields and channel in prefs and then clears the
 * task for HomePage. validation gates the request: an empty e-mail, a malformed e-mail, an empty
 * password or no network each show a message instead. SignIn shows the progress dialog and
 * disables the button during the request, and gets the server's error message back through the
 * shared Utils.mResponse static, which it clears before and after.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail sign-in. Stores the session the way the social log-ins of LaunchActivity and SignUpActivity
 * do, then opens HomePage as a new task.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * SignIn sends it message 0 before the request and message 1 after it.
     */
    private ProgressDialogHandler mBaseHandler;
    private ImageView mCancel;
    private EditText mEmail, mPassword;
    private ImageButton mSignInButton;
    private TextView mSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_screen);
        mBaseHandler = new ProgressDialogHandler(this);

        mCancel = (ImageView) findViewById(R.id.cancel);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The typeface is reset after the input type is set, since the password variation can
        // switch the field to a monospace font.
        mPassword.setTypeface(Typeface.DEFAULT);
        mSignInButton = (ImageButton) findViewById(R.id.sign_in_button);
        mSignUp = (TextView) findViewById(R.id.sign_up);

        mCancel.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        mSignUp.setOnClickListener(this);

        // Set by SignUpActivity when it sends a new user here to log in.
        if (Utils.mSignUp) {
            Utils.mSignUp = false;
            UIUtils.showSnackBar(mSignUp, getString(R.string.account_created));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.sign_in_button:
                Utils.hideKeypad(SignInActivity.this, mCancel);
                validation();
                break;
            case R.id.sign_up:
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                // Finishing here keeps sign-in and sign-up from stacking on each other.
                finish();
                break;
        }
    }

    private void validation() {
        // The e-mail is checked trimmed. The password check needs only one character and does not
        // trim, although postSignInData trims what it sends.
        if (TextUtils.isEmpty(mEmail.getText().toString().trim())) {
            UIUtils.showSnackBar(mSignUp, getString(R.string.youremail));
        } else if (!Utils.isEmailValid(mEmail.getText().toString().trim())) {
            UIUtils.showSnackBar(mSignUp, getString(R.string.validemail));
        } else if (mPassword.getText().length() <= 0) {
            UIUtils.showSnackBar(mSignUp, getString(R.string.yourpassword));
        } else if (Utils.isOnline(SignInActivity.this)) {
            new SignIn().execute();
        } else {
            UIUtils.showSnackBar(mSignUp, getString(R.string.nonet));
        }
    }

    private class SignIn extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a message from an earlier attempt cannot show for this one.
            Utils.mResponse = "";
            mBaseHandler.sendEmptyMessage(0);
            // Disabled during the request so that repeated taps do not start another sign-in.
            mSignInButton.setClickable(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return postSignInData();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mSignInButton.setClickable(true);
            mBaseHandler.sendEmptyMessage(1);
            if (result) {
                // Reads back the user fields that postSignInData has just saved.
                Crashlytics.setUserIdentifier(PrefUtil.getData("user_id", SignInActivity.this));
                Crashlytics.setUserEmail(PrefUtil.getData("user_email", SignInActivity.this));
                Crashlytics.setUserName(PrefUtil.getData("user_name", SignInActivity.this));
                Intent intent = new Intent(SignInActivity.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (TextUtils.isEmpty(Utils.mResponse)) {
                UIUtils.showSnackBar(mSignUp, getString(R.string.server_problem));
            } else {
                UIUtils.showSnackBar(mSignUp, Utils.mResponse);
            }
            Utils.mResponse = "";
        }
    }

    /**
     * Runs on the background thread. It returns true only for http_code 200 with token and expires
     * present; any JSONException, including a reply that is not JSON, returns false and leaves no
     * message.
     */
    private boolean postSignInData() {
        JSONObject jSendData = new JSONObject();
        try {
            jSendData.put("email", mEmail.getText().toString().trim());
            jSendData.put("password", mPassword.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Empty user id and token are sent, because no session exists before login.
            JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse("http://api.backend.example:3001/api/v1/login", jSendData.toString(), "", ""));
            if (json.getString("http_code").equals("200")) {
                PrefUtil.saveData("log_in_token", json.getString("token"), getApplicationContext());
                PrefUtil.saveData("expires", json.getString("expires"), getApplicationContext());
                // The user fields are saved only when the reply includes a user object, and
                // socialToken only when that object has it.
                if (json.has("user")) {
                    JSONObject userObject = json.getJSONObject("user");
                    PrefUtil.saveData("user_id", userObject.getString("_id"), getApplicationContext());
                    PrefUtil.saveData("user_email", userObject.getString("email"), getApplicationContext());
                    PrefUtil.saveData("user_name", userObject.getString("name"), getApplicationContext());
                    if (userObject.has("socialToken")) {
                        PrefUtil.saveData("socialToken", userObject.getString("socialToken"), getApplicationContext());
                    }
                }
                // Channel 1 is an e-mail account, as SignUpActivity records it.
                PrefUtil.saveData("channel", 1 + "", getApplicationContext());
                return true;
            }
            // optString gives an empty string when message is absent, which onPostExecute turns
            // into the generic error.
            Utils.mResponse = json.optString("message");
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
