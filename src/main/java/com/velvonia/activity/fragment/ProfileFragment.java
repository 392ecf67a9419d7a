/*
 * Builds the account screen: it inflates a themed layout, applies two asset fonts, and sends taps
 * on each row to another activity, sending users with no stored "user_id" to the launch screen
 * instead. When a user id is stored and the device is online, a GetUserData task calls
 * getUserDatadetails on a worker thread. That call fills muser, mEmailId and the shared
 * Utils.mUserimg, and onPostExecute then shows them on the UI thread and saves them to
 * preferences. The mFirstLoading flag pairs the task's start and end so the spinner is shown and
 * hidden together. onResume repeats the fetch once whenever Utils.mEditProfile has been set.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.ui.AboutVelvonia;
import com.velvonia.activity.ui.ConnectedAccounts;
import com.velvonia.activity.ui.EditProfile;
import com.velvonia.activity.ui.FindFoodies;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.MyReservation;
import com.velvonia.activity.ui.OrderHistory;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.RecentlyViewedShop;
import com.velvonia.activity.ui.SendFeedback;
import com.velvonia.activity.ui.SettingPage;
import com.velvonia.activity.ui.SignInActivity;
import com.velvonia.activity.ui.SuggestARestaurant;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONObject;

/**
 * Registers itself as the single click listener for every row and the retry icon, so onClick picks
 * the action by the clicked view's id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout mUserLay;
	private View mNoNetwork;
	private LinearLayout mAddPlace,mAbout,mSignOut,mEditLay,mConnectedAccountLay,mRecentlyViewedShop,mReservation_lay,mOrderLay,mSettingsLay;
	private LinearLayout mFindFriendsOnVelvonia,mInviteFriends,mUserNameLay,mRateUsOnPlayStore,mSendFeedback;
	private TextView mUsername,mDineline,mProfileText,mEditProfileText,mConnectedText,mRecentlyViewText,mOtherText,mFindFriendsText,mInviteFriendsText
	,mAddPlaceText,mAboutText,mRateUsText,mSendFeedbackText,mSignoutText;
	private Typeface mediumTf,semiBoldTf;
	private ImageView mRetry,mUserImage;
	private View mProgressLay;
	private ProgressView mProgressView;
	/**
	 * Written by getUserDatadetails on the background thread and read by onPostExecute on the UI
	 * thread; both start as empty strings rather than null.
	 */
	private String muser="",mEmailId="";
	/**
	 * Set true just before each fetch is started so onPreExecute shows the spinner; onPostExecute
	 * clears it after hiding the spinner.
	 */
	boolean mFirstLoading=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Wraps the inflater in the custom theme so the layout's styled attributes resolve against
		// that theme instead of the host activity's theme.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.MyCustomTheme));
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		mediumTf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/AauxNext-Md.ttf");
		semiBoldTf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/AauxNext-Sm.ttf");

		mUsername=(TextView)view.findViewById(R.id.user_name);
		mDineline=(TextView)view.findViewById(R.id.view_dineline);
		mUserImage=(ImageView)view.findViewById(R.id.user_img);
		mUsername.setTypeface(semiBoldTf);
		mDineline.setTypeface(mediumTf);

		mProgressLay=(View)view.findViewById(R.id.progress_lay);
		mProgressView=(ProgressView)mProgressLay.findViewById(R.id.progress);
		
		mNoNetwork=(View)view.findViewById(R.id.no_network_lay);
		mRetry=(ImageView)view.findViewById(R.id.refresh_img);

		mProfileText=(TextView)view.findViewById(R.id.profile);
		mEditProfileText=(TextView)view.findViewById(R.id.edit_profile_txt);
		mConnectedText=(TextView)view.findViewById(R.id.connect_accounts_txt);
		mRecentlyViewText=(TextView)view.findViewById(R.id.recently_viewed_txt);
		mProfileText.setTypeface(mediumTf);
		mEditProfileText.setTypeface(mediumTf);
		mConnectedText.setTypeface(mediumTf);
		mRecentlyViewText.setTypeface(mediumTf);
		mOtherText=(TextView)view.findViewById(R.id.others);
		mFindFriendsText=(TextView)view.findViewById(R.id.find_friends_txt);
		mInviteFriendsText=(TextView)view.findViewById(R.id.invite_friends_txt);
		mAddPlaceText=(TextView)view.findViewById(R.id.add_place_txt);
		mAboutText=(TextView)view.findViewById(R.id.about_txt);
		mRateUsText=(TextView)view.findViewById(R.id.rate_us_txt);
		mSendFeedbackText=(TextView)view.findViewById(R.id.send_feedback_txt);
		mSignoutText=(TextView)view.findViewById(R.id.sign_out_txt);

		mUserLay=(RelativeLayout)view.findViewById(R.id.user_lay);
		mEditLay=(LinearLayout)view.findViewById(R.id.edit_profile_lay);
		mUserNameLay=(LinearLayout)view.findViewById(R.id.user_name_lay);
		mConnectedAccountLay=(LinearLayout)view.findViewById(R.id.connected_accounts_lay);
		mRecentlyViewedShop=(LinearLayout)view.findViewById(R.id.recently_viewed_lay);
		mFindFriendsOnVelvonia=(LinearLayout)view.findViewById(R.id.find_friends_lay);
		mInviteFriends=(LinearLayout)view.findViewById(R.id.invite_friends_lay);
		mAddPlace=(LinearLayout)view.findViewById(R.id.add_place_lay);
		mAbout=(LinearLayout)view.findViewById(R.id.about_lay);
		mRateUsOnPlayStore=(LinearLayout)view.findViewById(R.id.rate_us_lay);
		mSendFeedback=(LinearLayout)view.findViewById(R.id.send_feedback_lay);
		mSignOut=(LinearLayout)view.findViewById(R.id.sign_out_lay);
		mReservation_lay=(LinearLayout)view.findViewById(R.id.reservation_lay);
		mOrderLay=(LinearLayout)view.findViewById(R.id.order_lay);
		mSettingsLay=(LinearLayout)view.findViewById(R.id.settings_lay);

		mOtherText.setTypeface(mediumTf);
		mFindFriendsText.setTypeface(mediumTf);
		mInviteFriendsText.setTypeface(mediumTf);
		mAddPlaceText.setTypeface(mediumTf);
		mAboutText.setTypeface(mediumTf);
		mRateUsText.setTypeface(mediumTf);
		mSendFeedbackText.setTypeface(mediumTf);
		mSignoutText.setTypeface(mediumTf);
		
		mEditLay.setOnClickListener(this);
		mUserLay.setOnClickListener(this);
		mConnectedAccountLay.setOnClickListener(this);
		mRecentlyViewedShop.setOnClickListener(this);
		mFindFriendsOnVelvonia.setOnClickListener(this);
		mAddPlace.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mSignOut.setOnClickListener(this);
		mSendFeedback.setOnClickListener(this);
		mUserNameLay.setOnClickListener(this);
		mInviteFriends.setOnClickListener(this);
		mRateUsOnPlayStore.setOnClickListener(this);
		mReservation_lay.setOnClickListener(this);
		mOrderLay.setOnClickListener(this);
		mSettingsLay.setOnClickListener(this);
		mRetry.setOnClickListener(this);
		
		// An empty or missing "user_id" preference means signed out everywhere in this class;
		// onClick repeats the same check for each protected row.
		if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
			if(Utils.isOnline(getActivity())){
				mNoNetwork.setVisibility(View.GONE);
				mFirstLoading=true;
				mSignoutText.setText(getString(R.string.sign_out));
				// From API 11 the task runs on the thread pool, so it does not wait behind other
				// AsyncTasks on the default serial executor; older releases only offer execute().
				if (Build.VERSION.SDK_INT >= 11) {
					new GetUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new GetUserData().execute();
				}
			}else{
				// Signed in but offline: the no-network panel with its retry icon is shown, and
				// the fetch waits for a retry tap.
				mNoNetwork.setVisibility(View.VISIBLE);
			}
		}else{
			// With no session the same row is labelled as sign in, but its tap still goes to the
			// sign_out_lay case.
			mSignoutText.setText(getString(R.string.signin_n));
		}
        // Empties the shared Utils.mUser_Ids list each time this view is created.
        if(Utils.mUser_Ids.size()>0){
        	Utils.mUser_Ids.clear();
        }
		return view;
	}

	/**
	 * Most row cases follow one pattern: a stored user id opens the feature screen, otherwise
	 * LaunchActivity opens on top of the current activity. The invite, about and rate-us rows need
	 * no session.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_profile_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				Log.i("ProfileFragment"," id "+PrefUtil.getData("user_id", getActivity()));
				startActivity(new Intent(getActivity(),EditProfile.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
				Log.i("ProfileFragment"," id "+PrefUtil.getData("user_id", getActivity()));
			}
			break;
		case R.id.connected_accounts_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				startActivity(new Intent(getActivity(),ConnectedAccounts.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.recently_viewed_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				startActivity(new Intent(getActivity(),RecentlyViewedShop.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.find_friends_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				startActivity(new Intent(getActivity(),FindFoodies.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.invite_friends_lay:
			findFriends();
			break;
		case R.id.add_place_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				startActivity(new Intent(getActivity(),SuggestARestaurant.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.about_lay:
			startActivity(new Intent(getActivity(),AboutVelvonia.class));
			break;
		case R.id.rate_us_lay:
			try {
				// The market: scheme needs an app-store handler; without one, startActivity throws
				// ActivityNotFoundException, the catch absorbs it, and the tap does nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +getActivity().getPackageName())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.send_feedback_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				startActivity(new Intent(getActivity(), SendFeedback.class));
			}else{
				// Unlike the other rows, this one opens SignInActivity when signed out and
				// finishes the host activity.
				startActivity(new Intent(getActivity(),SignInActivity.class));
				getActivity().finish();
			}
			break;
		case R.id.sign_out_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				try {
					// The session is cleared before navigating. The three flags then start
					// LaunchActivity in a fresh task with the old back stack removed, so Back
					// cannot return to signed-in screens.
					PrefUtil.clearSession(getActivity());
					Intent i = new Intent(getActivity(), LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Signed-out path of the same row: it opens the launch screen and closes the host
				// activity.
				startActivity(new Intent(getActivity(), LaunchActivity.class));
				getActivity().finish();
			}
			break;
			
		case R.id.refresh_img:
			// Retry repeats the start-up fetch without checking the user id again, because the
			// no-network panel is only shown when an id was stored.
			if(Utils.isOnline(getActivity())){//Network
				mNoNetwork.setVisibility(View.GONE);
				mFirstLoading=true;
				if (Build.VERSION.SDK_INT >= 11) {
					new GetUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					new GetUserData().execute();
				}
			}else{
				mNoNetwork.setVisibility(View.VISIBLE);
			}
			break;
		// The avatar block and the name row both lead to ProfileActivity.
		case R.id.user_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
	 			startActivity(new Intent(getActivity(),ProfileActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.user_name_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
	 			startActivity(new Intent(getActivity(),ProfileActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.reservation_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
	 			startActivity(new Intent(getActivity(),MyReservation.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.order_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
	 			startActivity(new Intent(getActivity(),OrderHistory.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		case R.id.settings_lay:
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
	 			startActivity(new Intent(getActivity(),SettingPage.class));
			}else{
				startActivity(new Intent(getActivity(), LaunchActivity.class));
			}
			break;
		}
	}
	/**
	 * Opens the system share chooser with fixed plain text, so any app that accepts ACTION_SEND of
	 * text/plain can receive it.
	 */
	private void findFriends() {
		Intent iSend = new Intent();
		iSend.setAction(Intent.ACTION_SEND);
		iSend.putExtra(Intent.EXTRA_TEXT,"Love food?. Find great places to eat with Yumtrail app!. yumtrail/mobile");
		iSend.setType("text/plain");
		startActivity(Intent.createChooser(iSend, "Share"));

	}
	/**
	 * Runs the profile request off the UI thread; its Boolean result is true only if
	 * getUserDatadetails parsed the response without an exception.
	 */
	private class GetUserData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown only when a caller marked this run as a loading fetch.
			if(mFirstLoading){
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
			}
		}
		protected Boolean doInBackground(Void... arg0) {
			return getUserDatadetails();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mFirstLoading){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			// Cleared in every case, so a later fetch shows no spinner unless its caller sets the
			// flag again.
			mFirstLoading = false;

			try{
				// The user id is read again here, after the request; any exception from these view
				// and preference updates is absorbed by the catch, leaving the screen as it was.
				if (TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
					mUsername.setText("Hello User");
				}else if(result){
					mUsername.setText(muser);
					// An empty image URL falls back to the bundled default drawable, loaded
					// through the same image loader and options.
					if(!TextUtils.isEmpty(Utils.mUserimg)){
						Utils.imageLoader.displayImage(Utils.mUserimg, mUserImage, Utils.options);
					}else{
						Utils.imageLoader.displayImage("drawable://" + R.drawable.default_img, mUserImage, Utils.options);
					}
					// Saves the fetched name, email and image URL to preferences under fixed keys.
					PrefUtil.saveData("user_name", muser, getActivity());
					PrefUtil.saveData("email", mEmailId, getActivity());
					PrefUtil.saveData("user_img", Utils.mUserimg, getActivity());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the URL from the stored user id and passes the id and the stored "log_in_token" to
	 * the request. The response must be a JSON object whose "data" object has string "name" and
	 * "email", for example {"data":{"name":"Ann","email":"…","img":{"small":"…"}}}, which sets
	 * muser to "Ann". Any missing key or bad JSON throws, and the method returns false.
	 */
	private boolean getUserDatadetails(){
		String url="http://api.yumtrail.example:3001/api/v1/user/"+PrefUtil.getData("user_id", getActivity());
		JSONObject json;
		try{
			json = new JSONObject(HttpUtil.apimGETResponse(url,PrefUtil.getData("user_id", getActivity()),PrefUtil.getData("log_in_token", getActivity())));
			System.out.println("PrefUtil  json sss "+json);
			JSONObject dataobj = json.getJSONObject("data");
			muser=dataobj.getString("name");
			mEmailId=dataobj.getString("email");
			// Reset before parsing, so a profile without "img" leaves an empty URL, which
			// onPostExecute turns into the default image instead of showing an earlier value.
			Utils.mUserimg="";
			if(dataobj.has("img")){
				JSONObject imgObj=dataobj.getJSONObject("img");
				Utils.mUserimg=imgObj.getString("small");
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Utils.mEditProfile works as a one-time signal: it is cleared before the refetch so the next
	 * resume skips the fetch, and the rest follows the same start-up logic as onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(Utils.mEditProfile){
			Utils.mEditProfile=false;
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))){
				if(Utils.isOnline(getActivity())){
					mNoNetwork.setVisibility(View.GONE);
					mFirstLoading=true;
					mSignoutText.setText(getString(R.string.sign_out));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new GetUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetUserData().execute();
					}
				}else{
					mNoNetwork.setVisibility(View.VISIBLE);
				}
			}else{
				mSignoutText.setText(getString(R.string.signin_n));
			}
		}
	}
	
}
