/*
 * Lets a logged-in user change their password. A tap on the submit button checks that all three
 * fields are filled and that the new and confirm values match, showing a snackbar for the first
 * check that fails. When online it starts Change_Password, whose background step sends a PUT with
 * the current password, the new one and the stored email. The server's message is passed back
 * through the shared Utils.mResponse field and shown in a snackbar; on HTTP code 200 the fields
 * are cleared and the screen closes.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener{
	EditText mCurrebtPassword,mNewPassword,mConfirmPassword;
	private ImageButton mSubmit;
	private RelativeLayout mChangePasswordLay;
	private ProgressView mProgressView;
	private LinearLayout mProgressLay;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		mSubmit = (ImageButton)findViewById(R.id.sign_up_button);
		mChangePasswordLay = (RelativeLayout)findViewById(R.id.change_password_txt);
		mProgressView = (ProgressView)findViewById(R.id.progress_view_cir);
		mProgressLay = (LinearLayout)findViewById(R.id.progress_view_lay);
		
		mSubmit.setOnClickListener(this);
		mCurrebtPassword= (EditText)findViewById(R.id.current_password);
		// Each field is set to a masked text type, then its typeface is reset to the default,
		// since the password input type applies a monospace font.
		mCurrebtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mCurrebtPassword.setTypeface(Typeface.DEFAULT);
		mNewPassword = (EditText)findViewById(R.id.new_password);
		mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPassword.setTypeface(Typeface.DEFAULT);
		mConfirmPassword = (EditText)findViewById(R.id.confirm_password);
		mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirmPassword.setTypeface(Typeface.DEFAULT);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId() ) {
		case R.id.sign_up_button:
			// Checks run in a fixed order, current, new, confirm, then match, so only the first
			// problem is reported; a blank current password is reported even if the others differ.
			if(mCurrebtPassword.getText().toString().length()>0) {
				if(mNewPassword.getText().toString().length()>0) {
					if(mConfirmPassword.getText().length()>0) {
						if(mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())){
							if(Utils.isOnline(ChangePassword.this)){
								new Change_Password().execute();
							}else {
								UIUtils.displayToast(ChangePassword.this, getString(R.string.nonet));
								UIUtils.showSnackBar(mNewPassword, getString(R.string.nonet));
							}
						}else{
							UIUtils.showSnackBar(mNewPassword, "New and Confirm password does not match");
						}
					}else{
						UIUtils.showSnackBar(mNewPassword, "Enter the confirm password");
					}
				}else{
					UIUtils.showSnackBar(mNewPassword, "Enter the new password");
				}
			}else{
				UIUtils.showSnackBar(mNewPassword, "Enter the current password");
			}
			
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Returns true only when the response's http_code is "200"; in every case it leaves a message
	 * in Utils.mResponse for onPostExecute to show.
	 */
	private boolean changePassword(){
		boolean mShowResult =false;
		String url = "http://api.dining-app.example:3001/api/v1/user/password";
		
		JSONObject json = new JSONObject();
		try{
			json.put("oldPassword", mCurrebtPassword.getText().toString());
			json.put("password", mNewPassword.getText().toString());
			// The email comes from stored preferences, not from the form.
			json.put("email", PrefUtil.getData("user_email", ChangePassword.this));
		}catch(Exception ee){}
		try{
			JSONObject jsonobj = new JSONObject(HttpUtil.apiPUTResponse(url, json.toString(), "", ""));
			// The message is stored before the status check, so a failed change still shows the
			// server's own explanation.
			Utils.mResponse = jsonobj.getString("message");
			if(jsonobj.getString("http_code").equals("200")){
				mShowResult = true;

			}
		}catch(JSONException e){
			e.printStackTrace();
			// Replaces any earlier message when the response is not valid JSON or lacks a field,
			// so the user is never shown a stale one.
			Utils.mResponse = "Unable to change password, please try again";
			mShowResult = false;
		}
		return mShowResult;
	}

	private class Change_Password extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The form is hidden while the request runs, which also keeps the submit button from
			// being pressed again.
			mChangePasswordLay.setVisibility(View.GONE);
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressView.start();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if(changePassword())
				return true;
			else return false;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mChangePasswordLay.setVisibility(View.VISIBLE);
			mProgressView.stop();
			mProgressLay.setVisibility(View.GONE);
			
			// The snackbar is anchored on a field of this activity, and finish follows it on
			// success.
			UIUtils.showSnackBar(mNewPassword, Utils.mResponse);
			if(result){
				mCurrebtPassword.setText("");
				mNewPassword.setText("");
				mConfirmPassword.setText("");
				finish();
			}
		}
	}

}
