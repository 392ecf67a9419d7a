/*
 * Shows the chosen restaurant's name, offers a map link when both coordinates are present, and
 * posts the check-in when the button is pressed. PostCheckin calls postCheckin on a worker thread,
 * which records the server's http_code in mCode and its message in the shared Utils.mResponse.
 * onPostExecute acts on the result and then clears Utils.mResponse. On success it shows a toast
 * and finishes. If Utils.mFromHome is set, it first resets that flag and restarts HomePage as a
 * fresh task.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import org.json.JSONObject;

/**
 * Checks the user in at the restaurant that CheckIn picked (extras id, resname, and lat/lng when the
 * restaurant has a map position). The check-in is posted as a "checkin" activity, which the feeds
 * list. Opened from the home screen's plus panel, it goes back home afterwards.
 */
public class CheckinScreen extends AppCompatActivity {

	private TextView mResName, mMap;
	private Button mCheckin;
	private ProgressBar mProgress;
	/**
	 * mLat and mLng stay null when the extras are absent, which leaves out the map link.
	 */
	private String mResId = "", mName = "", mLat, mLng;
	private String mCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_place);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		mResName = (TextView) findViewById(R.id.checkin_resname);
		mMap = (TextView) findViewById(R.id.checkin_map);
		mCheckin = (Button) findViewById(R.id.checkin_button);
		mProgress = (ProgressBar) findViewById(R.id.checkin_progress);

		mResId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("resname");
		mLat = getIntent().getStringExtra("lat");
		mLng = getIntent().getStringExtra("lng");
		mResName.setText(mName);

		// Both coordinates must be non-empty. With either one missing, the map view keeps its
		// layout visibility and gets no click listener.
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			mMap.setVisibility(View.VISIBLE);
			mMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CheckinScreen.this, MapViewActivity.class).putExtra("outlet_id", mResId)
							.putExtra("outlet_name", mName).putExtra("lat", mLat).putExtra("lng", mLng));
				}
			});
		}

		mCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOnline(CheckinScreen.this)) {
					new PostCheckin().execute();
				} else {
					UIUtils.showSnackBar(mCheckin, getString(R.string.nonet));
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every menu item is reported as handled, whether or not it is the home button.
		return true;
	}

	private boolean postCheckin() {
		// Both results are reset first, so a failed request never reports an earlier success code
		// or message.
		mCode = "";
		Utils.mResponse = "";
		try {
			JSONObject json = new JSONObject();
			json.put("type", "checkin");
			json.put("restaurantId", mResId);
			json.put("userId", PrefUtil.getData("user_id", CheckinScreen.this));
			json.put("city", PrefUtil.getData1("city", CheckinScreen.this));
			json.put("createFrom", getString(R.string.device));
			JSONObject response = new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
					json.toString(), PrefUtil.getData("user_id", CheckinScreen.this), PrefUtil.getData("log_in_token", CheckinScreen.this)));
			Utils.mResponse = response.getString("message");
			// If the request or parsing throws, mCode stays empty and the method returns false. A
			// message may already be stored if only http_code was missing.
			mCode = response.getString("http_code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCode.equals("200");
	}

	private class PostCheckin extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCheckin.setEnabled(false);
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postCheckin();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mCheckin.setEnabled(true);
			mProgress.setVisibility(View.GONE);
			if (result) {
				UIUtils.showToast(CheckinScreen.this, getString(R.string.checked_in, mName));
				if (Utils.mFromHome) {
					Utils.mFromHome = false;
					Intent intent = new Intent(CheckinScreen.this, HomePage.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so HomePage becomes the
					// only screen and Back from it does not return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				finish();
			} else {
				// An empty Utils.mResponse falls back to the generic server-problem text, and the
				// button is enabled again for a retry.
				UIUtils.showSnackBar(mCheckin, TextUtils.isEmpty(Utils.mResponse) ? getString(R.string.server_problem) : Utils.mResponse);
			}
			// Cleared after use so that the next screen reading Utils.mResponse does not show this
			// message.
			Utils.mResponse = "";
		}
	}
}
