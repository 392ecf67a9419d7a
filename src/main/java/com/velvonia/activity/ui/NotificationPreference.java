/*
 * Shows ten notification switches, an email one and a mobile one for each of five categories, and
 * sends the chosen set to the server. onCreate fills any missing stored status with an "on"
 * default. It then reads each status to pick an icon and to seed one of five JSONObjects with
 * boolean "email" and "mobile" flags plus a "type" code. onTouch changes the stored status, the
 * icon and the JSON flag together, so the three stay in step. The tick menu item starts
 * UserUpdate, which runs putuserUpadateData off the main thread and shows the server message or a
 * no-network text in a snackbar.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single touch listener for all ten toggle rows and tells them apart by view
 * id in onTouch.
 */
public class NotificationPreference extends AppCompatActivity implements View.OnTouchListener {
	
	/**
	 * Icon views whose background drawable shows each switch's state; the row layouts declared
	 * below are what receive the touches.
	 */
	private ImageView mReviewMobile, mReviewEmail, mPhotoMobile, mPhotoEmail;
	private ImageView mFollowMobile, mFollowEmail, mFriendMobile, mFriendEmail;
	private ImageView mUpdateMobile, mUpdateEmail;
	private LinearLayout mReviewMobileLay, mReviewEmailLay, mPhotoMobileLay;
	private LinearLayout mPhotoEmailLay, mFollowMobileLay, mFollowEmailLay;
	private LinearLayout mFriendMobileLay, mFriendEmailLay;
	private LinearLayout mUpdateMobileLay, mUpdateEmailLay;
	HashMap<String, String> mMap = null;
	/**
	 * One payload object per category, changed in place by onCreate and onTouch and read by
	 * putuserUpadateData on the background thread; each ends up holding "email", "mobile" and
	 * "type".
	 */
	JSONObject mReview = new JSONObject();
	JSONObject mPhotos = new JSONObject();
	JSONObject mFollow = new JSONObject();
	JSONObject mVelvonia = new JSONObject();
	JSONObject mUpdate = new JSONObject();
	/**
	 * Holds the five category objects at fixed indexes 0 to 4; put(index, value) replaces those
	 * slots, so repeated saves keep the array at five entries instead of appending new ones.
	 */
	JSONArray mNotification = new JSONArray();
	/**
	 * Spinner shown only while a save request is in flight.
	 */
	private ProgressView mProgressView;
	/**
	 * Saved from onCreateOptionsMenu so UserUpdate can hide and reshow item 0 around the request.
	 */
	Menu mMenu;
	private Toolbar toolbar;

	/**
	 * Order matters here: views are looked up before listeners and icons are set, and defaults are
	 * written before the status strings are compared, so every equals call below runs on a saved
	 * value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_prefrence);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow is handled in onOptionsItemSelected, where android.R.id.home finishes the
		// activity without sending anything.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);


		mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);

		// Review
		mReviewMobile = (ImageView) findViewById(R.id.review_mobile);
		mReviewEmail = (ImageView) findViewById(R.id.review_email);

		// Photo
		mPhotoMobile = (ImageView) findViewById(R.id.photo_mobile);
		mPhotoEmail = (ImageView) findViewById(R.id.photo_email);

		// Follow
		mFollowMobile = (ImageView) findViewById(R.id.follows_mobile);
		mFollowEmail = (ImageView) findViewById(R.id.follows_email);

		// invite_friends
		mFriendMobile = (ImageView) findViewById(R.id.friends_ubq_mobile);
		mFriendEmail = (ImageView) findViewById(R.id.friends_ubq_email);

		// Update
		mUpdateMobile = (ImageView) findViewById(R.id.update_mobile);
		mUpdateEmail = (ImageView) findViewById(R.id.update_email);

		// Layout
		mReviewMobileLay = (LinearLayout) findViewById(R.id.review_mobile_lay);
		mReviewEmailLay = (LinearLayout) findViewById(R.id.review_email_lay);

		mPhotoMobileLay = (LinearLayout) findViewById(R.id.photo_mobile_lay);
		mPhotoEmailLay = (LinearLayout) findViewById(R.id.photo_email_lay);

		mFollowMobileLay = (LinearLayout) findViewById(R.id.follows_mobile_lay);
		mFollowEmailLay = (LinearLayout) findViewById(R.id.follows_email_lay);

		mFriendMobileLay = (LinearLayout) findViewById(R.id.friends_ubq_mobile_lay);
		mFriendEmailLay = (LinearLayout) findViewById(R.id.friends_ubq_email_lay);

		mUpdateMobileLay = (LinearLayout) findViewById(R.id.update_mobile_lay);
		mUpdateEmailLay = (LinearLayout) findViewById(R.id.update_email_lay);


		//On touch
		mReviewMobileLay.setOnTouchListener(this);
		// The listener is set on each row layout, not on its icon, so onTouch switches on the
		// layout ids.
		mReviewEmailLay.setOnTouchListener(this);
		mPhotoMobileLay.setOnTouchListener(this);
		mPhotoEmailLay.setOnTouchListener(this);
		mFollowMobileLay.setOnTouchListener(this);
		mFollowEmailLay.setOnTouchListener(this);
		mFriendMobileLay.setOnTouchListener(this);
		mFriendEmailLay.setOnTouchListener(this);
		mUpdateMobileLay.setOnTouchListener(this);
		mUpdateEmailLay.setOnTouchListener(this);

		// Value initialinsng
		if(TextUtils.isEmpty(PrefUtil.getReviewStatus(
				getApplicationContext()))){
			// TextUtils.isEmpty treats both null and "" as missing, and each missing status gets
			// its "on" default, so on a first visit every switch starts on.
			PrefUtil.saveReviewStatus("email_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getReviewStatusmail(
				getApplicationContext()))){
			PrefUtil.saveReviewStatusmail("mobile_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getPhoneStatusmail(getApplicationContext()))){
			PrefUtil.savePhoneStatusmail("email_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getPhoneStatus(getApplicationContext()))){
			PrefUtil.savePhoneStatus("phone_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getFolowStatusemail(getApplicationContext()))){
			PrefUtil.saveFollowStatusemail("phone_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getFolowStatus(getApplicationContext()))){
			PrefUtil.saveFollowStatus("email_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getInviteFriendsemail(getApplicationContext()))){
			PrefUtil.saveInviteFriendsemail("phone_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getInviteFriends(getApplicationContext()))){
			PrefUtil.saveInviteFriends("email_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getupdatesemail(getApplicationContext()))){
			PrefUtil.saveupdatesemail("phone_on",getApplicationContext());
		}

		if(TextUtils.isEmpty(PrefUtil.getupdates(getApplicationContext()))){
			PrefUtil.saveupdates("email_on",getApplicationContext());
		}



		// Each block compares a stored status with its exact "on" string; any other value, such as
		// the "email_off" or "phone_off" written by onTouch, counts as off. Getter to switch:
		// getReviewStatus review email, getReviewStatusmail review mobile, getPhoneStatus photo
		// mobile, getPhoneStatusmail photo email, getFolowStatusemail follow mobile,
		// getFolowStatus follow email, getInviteFriendsemail friends mobile, getInviteFriends
		// friends email, getupdatesemail update mobile, getupdates update email.
		if (PrefUtil.getReviewStatus(getApplicationContext())
				.equals("email_on")) {
			try {
				mReview.put("email", true);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// Email icons use drawable mail for on and mail_off for off; onTouch keeps the same
			// pairing.
			mReviewEmail.setBackgroundResource(R.drawable.mail);
			
		} else {
			
			try {
				mReview.put("email", false);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			mReviewEmail.setBackgroundResource(R.drawable.mail_off);
		}

		if (PrefUtil.getReviewStatusmail(getApplicationContext())
				.equals("mobile_on")) {
			try {
				mReview.put("mobile", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Mobile icons use drawable mobile for on and mobile_on for off; onTouch keeps the
			// same pairing.
			mReviewMobile.setBackgroundResource(R.drawable.mobile);
		} else {
			try {
				mReview.put("mobile", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mReviewMobile.setBackgroundResource(R.drawable.mobile_on);
		}

		if (PrefUtil.getPhoneStatus(getApplicationContext())
				.equals("phone_on")) {

			try {
				mPhotos.put("mobile", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPhotoMobile.setBackgroundResource(R.drawable.mobile);

		} else {
			try {
				mPhotos.put("mobile", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPhotoMobile.setBackgroundResource(R.drawable.mobile_on);
		}

		if (PrefUtil.getPhoneStatusmail(getApplicationContext())
				.equals("email_on")) {
			try {
				mPhotos.put("email", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPhotoEmail.setBackgroundResource(R.drawable.mail);
		} else {
			try {
				mPhotos.put("email", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPhotoEmail.setBackgroundResource(R.drawable.mail_off);
		}

		if (PrefUtil.getFolowStatusemail(getApplicationContext())
				.equals("phone_on")) {
			mFollowMobile.setBackgroundResource(R.drawable.mobile);
			
			try {
				mFollow.put("mobile", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			try {
				mFollow.put("mobile", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFollowMobile.setBackgroundResource(R.drawable.mobile_on);
		}

		if (PrefUtil.getFolowStatus(getApplicationContext())
				.equals("email_on")) {
			try {
				mFollow.put("email", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFollowEmail.setBackgroundResource(R.drawable.mail);
		} else {
			
			try {
				mFollow.put("email", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFollowEmail.setBackgroundResource(R.drawable.mail_off);
		}

		// The invite-friends row's flags are stored in mVelvonia, which is sent with type "4".
		if (PrefUtil.getInviteFriendsemail(getApplicationContext())
				.equals("phone_on")) {
			mFriendMobile.setBackgroundResource(R.drawable.mobile);
			
			try {
				mVelvonia.put("mobile", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			try {
				mVelvonia.put("mobile", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFriendMobile.setBackgroundResource(R.drawable.mobile_on);
		}

		if (PrefUtil.getInviteFriends(getApplicationContext()).equals("email_on")) {
			
			try {
				mVelvonia.put("email", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFriendEmail.setBackgroundResource(R.drawable.mail);
		} else {
			
			try {
				mVelvonia.put("email", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFriendEmail.setBackgroundResource(R.drawable.mail_off);
		}

		if (PrefUtil.getupdatesemail(getApplicationContext())
				.equals("phone_on")) {				
			try {
				mUpdate.put("mobile", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mUpdateMobile.setBackgroundResource(R.drawable.mobile);
		} else {
			
			try {
				mUpdate.put("mobile", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mUpdateMobile.setBackgroundResource(R.drawable.mobile_on);
		}

		if (PrefUtil.getupdates(getApplicationContext())
				.equals("email_on")) {
			try {
				mUpdate.put("email", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mUpdateEmail.setBackgroundResource(R.drawable.mail);
		} else {
			
			try {
				mUpdate.put("email", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mUpdateEmail.setBackgroundResource(R.drawable.mail_off);
		}
		
		

		// Type codes tie each object to its category: review 1, photos 2, follow 3, friends 4,
		// updates 5. They are put once here, and onTouch only rewrites "email" and "mobile", so
		// the codes stay through every toggle. A JSONException on one put skips the puts after it.
		try {
			mReview.put("type", "1");
			mPhotos.put("type", "2");
			mFollow.put("type", "3");
			mVelvonia.put("type", "4");
			mUpdate.put("type", "5");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Kept so UserUpdate can hide the tick item while a save runs.
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		// The save starts only when Utils.isOnline reports a connection; otherwise a no-network
		// snackbar anchored on mFollowEmail is shown and nothing is sent. In both cases the item
		// is reported as handled.
		if (id == R.id.tick_icon) {

			if (Utils.isOnline(this))
				new UserUpdate().execute();
			else
				UIUtils.showSnackBar(mFollowEmail, getString(R.string.nonet));

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Flips the touched row's switch. The branch is chosen from the stored string, so PrefUtil
	 * decides the current state and the icon and JSON flag follow it. Example: follow email stored
	 * as "email_on" becomes "email_off", its icon becomes mail_off and mFollow "email" becomes
	 * false; touching again restores "email_on", mail and true. Nothing is sent until the tick is
	 * pressed. The method returns false, reporting the event as not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.follows_email_lay:
			if (PrefUtil.getFolowStatus(getApplicationContext()).equals(
					"email_on")) {
				PrefUtil.saveFollowStatus("email_off", getApplicationContext());
				mFollowEmail.setBackgroundResource(R.drawable.mail_off);
				try {
					mFollow.put("email", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mFollow.put("email", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveFollowStatus("email_on", getApplicationContext());
				mFollowEmail.setBackgroundResource(R.drawable.mail);
			}
			break;

		// Mobile rows store the "phone_on"/"phone_off" pair, except review, whose case below uses
		// "mobile_on"/"mobile_off".
		case R.id.follows_mobile_lay:
			if (PrefUtil.getFolowStatusemail(getApplicationContext()).equals(
					"phone_on")) {
				PrefUtil.saveFollowStatusemail("phone_off",
						getApplicationContext());
				mFollowMobile.setBackgroundResource(R.drawable.mobile_on);
				try {
					mFollow.put("mobile", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mFollow.put("mobile", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveFollowStatusemail("phone_on",
						getApplicationContext());
				mFollowMobile.setBackgroundResource(R.drawable.mobile);
			}
			break;

		case R.id.friends_ubq_email_lay:
			if (PrefUtil.getInviteFriends(getApplicationContext()).equals(
					"email_on")) {
				PrefUtil.saveInviteFriends("email_off",
						getApplicationContext());
				mFriendEmail.setBackgroundResource(R.drawable.mail_off);
				try {
					mVelvonia.put("email", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mVelvonia.put("email", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveInviteFriends("email_on", getApplicationContext());
				mFriendEmail.setBackgroundResource(R.drawable.mail);
			}
			break;

		case R.id.friends_ubq_mobile_lay:
			if (PrefUtil.getInviteFriendsemail(getApplicationContext()).equals(
					"phone_on")) {
				PrefUtil.saveInviteFriendsemail("phone_off",
						getApplicationContext());
				mFriendMobile.setBackgroundResource(R.drawable.mobile_on);
				try {
					mVelvonia.put("mobile", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mVelvonia.put("mobile", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveInviteFriendsemail("phone_on",
						getApplicationContext());
				mFriendMobile.setBackgroundResource(R.drawable.mobile);
			}
			break;

		case R.id.photo_email_lay:
			if (PrefUtil.getPhoneStatusmail(getApplicationContext()).equals(
					"email_on")) {
				try {
					mPhotos.put("email", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.savePhoneStatusmail("email_off",
						getApplicationContext());
				mPhotoEmail.setBackgroundResource(R.drawable.mail_off);
			} else {
				try {
					mPhotos.put("email", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.savePhoneStatusmail("email_on",
						getApplicationContext());
				mPhotoEmail.setBackgroundResource(R.drawable.mail);
			}
			break;

		case R.id.photo_mobile_lay:
			if (PrefUtil.getPhoneStatus(getApplicationContext()).equals(
					"phone_on")) {
				PrefUtil.savePhoneStatus("phone_off", getApplicationContext());
				mPhotoMobile.setBackgroundResource(R.drawable.mobile_on);
				try {
					mPhotos.put("mobile", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mPhotos.put("mobile", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.savePhoneStatus("phone_on", getApplicationContext());
				mPhotoMobile.setBackgroundResource(R.drawable.mobile);
			}
			break;

		// For review the first branch writes the stored status before the JSON flag and the second
		// writes it after; both leave status, icon and flag in agreement.
		case R.id.review_email_lay:
			if (PrefUtil.getReviewStatus(getApplicationContext()).equals(
					"email_on")) {
				PrefUtil.saveReviewStatus("email_off", getApplicationContext());
				mReviewEmail.setBackgroundResource(R.drawable.mail_off);
				try {
					mReview.put("email", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mReview.put("email", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mReviewEmail.setBackgroundResource(R.drawable.mail);
				PrefUtil.saveReviewStatus("email_on", getApplicationContext());
			}

			break;

		case R.id.review_mobile_lay:
			if (PrefUtil.getReviewStatusmail(getApplicationContext()).equals(
					"mobile_on")) {
				PrefUtil.saveReviewStatusmail("mobile_off",
						getApplicationContext());
				mReviewMobile.setBackgroundResource(R.drawable.mobile_on);
				try {
					mReview.put("mobile", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mReview.put("mobile", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveReviewStatusmail("mobile_on",
						getApplicationContext());
				mReviewMobile.setBackgroundResource(R.drawable.mobile);
			}
			break;

		case R.id.update_email_lay:
			if (PrefUtil.getupdates(getApplicationContext()).equals("email_on")) {
				try {
					mUpdate.put("email", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveupdates("email_off", getApplicationContext());
				mUpdateEmail.setBackgroundResource(R.drawable.mail_off);
			} else {
				try {
					mUpdate.put("email", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil.saveupdates("email_on", getApplicationContext());
				mUpdateEmail.setBackgroundResource(R.drawable.mail);
			}
			break;

		case R.id.update_mobile_lay:
			if (PrefUtil.getupdatesemail(getApplicationContext()).equals(
					"phone_on")) {
				PrefUtil
						.saveupdatesemail("phone_off", getApplicationContext());
				mUpdateMobile.setBackgroundResource(R.drawable.mobile_on);
				try {
					mUpdate.put("mobile", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mUpdate.put("mobile", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PrefUtil
						.saveupdatesemail("phone_on", getApplicationContext());
				mUpdateMobile.setBackgroundResource(R.drawable.mobile);
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Runs on the UserUpdate worker thread and does blocking network I/O. Builds {"email",
	 * "notifications": [review, photos, follow, friends, updates]} from the shared objects and
	 * sends it with HttpUtil.apimPUTResponse along with the stored user id and login token.
	 * Returns true only when the reply parses as JSON and has a "message" string.
	 */
	private boolean putuserUpadateData() {
		JSONObject mObject = new JSONObject();
		try {
			// Index i holds the object whose type code is i + 1.
			mNotification.put(0, mReview);
			mNotification.put(1, mPhotos);
			mNotification.put(2, mFollow);
			mNotification.put(3, mVelvonia);
			mNotification.put(4, mUpdate);
			// The account email is read from PrefUtil under the key "user_email".
			mObject.put("email", PrefUtil.getData("user_email", this));
			mObject.put("notifications", mNotification);
			Log.i("response", "json"+mObject.toString());
		} catch (NumberFormatException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException while building the body is only printed; the request is still sent with
		// whatever mObject holds by then.
		try {
			JSONObject mJsonObject = new JSONObject(
					HttpUtil.apimPUTResponse(
							"http://api.example:3001/api/v1/user/update",
							mObject.toString(), PrefUtil.getData("user_id",this), PrefUtil.getData("log_in_token", this)));
			
			Log.i("response", "response"+ mJsonObject.toString());
			// The message goes through the static Utils.mResponse so that onPostExecute, on the
			// main thread, can show it.
			Utils.mResponse = mJsonObject.getString("message");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when any exception is caught in the request block, including a network failure,
		// an unparsable body or a missing "message" key.
		return false;
	}
	
	/*************************************************************************
	 * 
	 * Put the userUpdateData
	 *
	 **************************************************************************/

	private class UserUpdate extends AsyncTask<Void, Void, Boolean> {

		 /**
		  * Runs on the main thread before the request. It hides menu item 0 so the tick cannot
		  * start a second save while one is running, and it shows the spinner.
		  */
		 @Override
		 protected void onPreExecute() {
		 super.onPreExecute();
		 mMenu.getItem(0).setVisible(false);
		 mProgressView.setVisibility(View.VISIBLE);
		 }

		/**
		 * The Boolean from putuserUpadateData is the only result passed to onPostExecute; the
		 * message itself travels through Utils.mResponse.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
			return putuserUpadateData();
		}

		/**
		 * Restores the menu item and hides the spinner on either outcome.
		 */
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	mMenu.getItem(0).setVisible(true);
	    	mProgressView.setVisibility(View.GONE);
	    	// On success the server's message is shown. On any failure the generic no-network text
	    	// is shown, even when the cause was not the network.
	    	UIUtils.showSnackBar(mFollowEmail, result ? Utils.mResponse : getString(R.string.nonet));
		}
	}
}
