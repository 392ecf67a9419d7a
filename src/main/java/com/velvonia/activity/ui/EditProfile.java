/*
 * Loads the profile from the server when the screen opens, lets the user edit the name and about
 * text, and sends the three fields back with a PUT. GetUserData fills the fields on the main
 * thread after the fetch. validate runs before UpdateProfile, whose worker calls updateProfile. On
 * success the name and e-mail are saved to preferences and the screen finishes; on failure the
 * message left in Utils.mResponse is shown.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's own name and "about me". The name is required. After a successful
 * update Utils.mEditProfile is set, so ProfileFragment and ProfileActivity reload the profile when
 * they come back to the front.
 */
public class EditProfile extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText mName, mEmail, mAbout;
    private TextView mSave;
    private ProgressView mProgressView;
    /**
     * The http_code of the last update, or empty after a JSON failure; updateProfile compares it
     * with "200".
     */
    private String mHttpCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mName = (EditText) findViewById(R.id.name);
        mEmail = (EditText) findViewById(R.id.email);
        mAbout = (EditText) findViewById(R.id.about_me);
        mSave = (TextView) findViewById(R.id.save);
        mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Prefilled from preferences so the e-mail shows even when the fetch below fails or there
        // is no network.
        mEmail.setText(PrefUtil.getData("user_email", this));
        if (Utils.isOnline(this)) {
            new GetUserData().execute();
        } else {
            UIUtils.showSnackBar(mName, getString(R.string.nonet));
        }
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeypad(EditProfile.this, mName);
                validate();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validate() {
        // Only the name is required; an empty about text is sent as an empty string.
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            UIUtils.showSnackBar(mName, getString(R.string.need_name));
        } else if (Utils.isOnline(this)) {
            new UpdateProfile().execute();
        } else {
            UIUtils.showSnackBar(mName, getString(R.string.nonet));
        }
    }

    private class GetUserData extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                String url = "http://api.example:3001/api/v1/user/" + PrefUtil.getData("user_id", EditProfile.this);
                // The user id goes into the path and, with the login token, to apimGETResponse.
                // Only the data object is returned. A response that is not JSON or has no data
                // gives null, which leaves the fields unchanged.
                return new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", EditProfile.this),
                        PrefUtil.getData("log_in_token", EditProfile.this))).getJSONObject("data");
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);
            if (data != null) {
                // optString returns an empty string for a missing key, so a partial profile blanks
                // those fields, including the prefilled e-mail.
                mName.setText(data.optString("name"));
                mEmail.setText(data.optString("email"));
                mAbout.setText(data.optString("about"));
            }
        }
    }

    /**
     * Runs on the worker thread. It sends the trimmed field values with the user id and login
     * token. On a JSON failure it substitutes the server-problem text, so onPostExecute always has
     * a message to show.
     */
    private boolean updateProfile() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("email", mEmail.getText().toString().trim());
            jsonobj.put("name", mName.getText().toString().trim());
            jsonobj.put("about", mAbout.getText().toString().trim());
            JSONObject jobj = new JSONObject(HttpUtil.apimPUTResponse("http://api.example:3001/api/v1/user/update",
                    jsonobj.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            Utils.mResponse = jobj.getString("message");
            mHttpCode = jobj.getString("http_code");
        } catch (JSONException e) {
            Utils.mResponse = getString(R.string.server_problem);
            mHttpCode = "";
        }
        return mHttpCode.equals("200");
    }

    private class UpdateProfile extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling Save while the request runs stops a second tap from starting another
            // update.
            mSave.setEnabled(false);
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return updateProfile();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mSave.setEnabled(true);
            mProgressView.setVisibility(View.GONE);
            if (result) {
                // The saved values are read again from the fields, trimmed the same way as the
                // ones sent.
                PrefUtil.saveData("user_name", mName.getText().toString().trim(), EditProfile.this);
                PrefUtil.saveData("user_email", mEmail.getText().toString().trim(), EditProfile.this);
                Utils.mEditProfile = true;
                UIUtils.showToast(EditProfile.this, Utils.mResponse);
                finish();
            } else {
                UIUtils.showSnackBar(mName, Utils.mResponse);
            }
        }
    }
}
