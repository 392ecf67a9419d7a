/*
 * Lets a user type feedback and, on a tap of the toolbar tick, sends it with the stored user id as
 * a POST to the feedback endpoint. onOptionsItemSelected checks for non-blank text and a
 * connection, Send_FeedBack shows a progress view and hides the menu item during the request, and
 * getSendFeedback stores the reply's message and code in fields that onPostExecute then reads.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedback extends AppCompatActivity {

	private EditText mSendFeed;
	private ProgressView mProgressView;
	/**
	 * Set in onCreateOptionsMenu; Send_FeedBack hides and shows its first item.
	 */
	Menu mMenu;
	private Toolbar toolbar;
	private String mSendfeedbackCode="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendfeedback);

		mSendFeed=(EditText)findViewById(R.id.feedbacktext);
		mProgressView=(ProgressView)findViewById(R.id.progress_view_cir);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.main_menu, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.tick_icon) {
			Utils.hideKeypad(SendFeedback.this,mProgressView);
			// Whitespace-only text is rejected, but the text that is sent is not trimmed.
			if(!TextUtils.isEmpty(mSendFeed.getText().toString().trim())) {
				if (Utils.isOnline(SendFeedback.this)) {
					new Send_FeedBack().execute();
				} else {
					UIUtils.displayToast(SendFeedback.this, getString(R.string.nonet));
				}
			}else{
				UIUtils.showSnackBar(mSendFeed,"Enter your feedback");
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private class Send_FeedBack extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressView.setVisibility(View.VISIBLE);
			// Hiding the menu item stops a second send while this one runs.
			mMenu.getItem(0).setVisible(false);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if(getSendFeedback()){
				return true;
			}else{
				return false;
			}
		}

		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressView.setVisibility(View.GONE);
			mMenu.getItem(0).setVisible(true);

			// Both outcomes show the reply's message; only a 200 code clears the text box.
			if(mSendfeedbackCode.equals("200")){
				mSendFeed.setText("");
				UIUtils.showSnackBar(mSendFeed,Utils.mResponse);
			}else{
				UIUtils.showSnackBar(mSendFeed,Utils.mResponse);
			}

		}
	}

	private boolean getSendFeedback() {

		JSONObject object = new JSONObject();
		try {
			object.put("userId", PrefUtil.getData("user_id", SendFeedback.this));
			object.put("description", mSendFeed.getText().toString());

		}
		catch (Exception e){
		}

		// A reply without message or http_code throws here; the code is then cleared and a fixed
		// failure message is shown instead.
		try {

			JSONObject jsonOb = new JSONObject(HttpUtil.apimPOSTResponse(
					"http://backend.example:3001/api/v1/user/feedback", object.toString(), PrefUtil.getData("user_id", SendFeedback.this),
					PrefUtil.getData("log_in_token", SendFeedback.this)));
			Utils.mResponse =jsonOb.getString("message");
			mSendfeedbackCode = jsonOb.getString("http_code");


		} catch (JSONException e) {
			e.printStackTrace();
			mSendfeedbackCode = "";
			Utils.mResponse = "Unable to send feedback";
			return false;
		}
		return true;
	}

}
