/*
 * Shows a swipeable pager of an outlet's photos fetched from a server, with the uploader's name
 * and avatar, a "time ago" label, like and comment counts, and a button to like or unlike the
 * current photo. onCreate reads the outlet id and start page from the intent and, when online,
 * runs GetOutletPhotos, which fills mPhotoList off the UI thread through getPhotos, then calls
 * setData and attaches PhotoPagerAdapter. Page changes update mPosition and the per-photo fields
 * currentPicId, mLikeId and misLiked, which the like, comment and like-list clicks read.
 * Like_Unlike runs call_api to change the selected photo's map entries, then redraws the icon and
 * count from them.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ShopPhotoSwiping extends AppCompatActivity {

	private PhotoPagerAdapter mAdapter;
	private HackyViewPager mViewPager;

	private String mOutLetId = "";
	/**
	 * One string map per photo, in server order, so a list index equals a pager page index;
	 * getPhotos fills it on a background thread and call_api edits entries in place.
	 */
	ArrayList<HashMap<String, String>> mPhotoList = new ArrayList<HashMap<String, String>>();

	private String mOutletName = "";

	String mType = "";

	/**
	 * Start page taken from the "position" extra (default 0); it is applied with setCurrentItem
	 * once the photos have loaded.
	 */
	public int position = 0;
	/**
	 * Page currently selected; only onPageSelected changes it, so it stays 0 until the user first
	 * swipes.
	 */
	private int mPosition = 0;
	// UI
	private ImageView mUserImage, mLikeImg, mCommentImg;
	private TextView mUserName, mDate, mTotalLike, mTotalComment;
	private LinearLayout mBackLay;

	private Integer mlikeCount;
	private String mLovedId = "";
	private String mLikeCode = "";
	private String mUserId = "";

	private String currentPicId = "";
	private String mLikeId = "";
	/**
	 * Like flag of the shown photo as the string "true" or "false"; it decides whether call_api
	 * sends a like or an unlike.
	 */
	private String misLiked = "";
	private String mRestaId = "";
	private String mFullImage = "";
	private boolean mPostLike = false;

	private int likeCount;
	// Progressbar
	private View mProgressLay, mNoNetwork;
	private ImageView mRetry;
	private ProgressView mProgressView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopphotoswiping);
		mProgressLay = (LinearLayout) findViewById(R.id.progress_layout);
		mNoNetwork = (View) findViewById(R.id.no_network_lay);
		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
		mProgressView = (ProgressView) mProgressLay
				.findViewById(R.id.progress);

		// Initialiize UI
		mUserImage = (ImageView) findViewById(R.id.userimage);
		mUserName = (TextView) findViewById(R.id.user_name);
		mBackLay = (LinearLayout) findViewById(R.id.back_lay);
		mDate = (TextView) findViewById(R.id.date);
		mTotalLike = (TextView) findViewById(R.id.totallikes);
		mTotalComment = (TextView) findViewById(R.id.totalcomments);
		mCommentImg = (ImageView) findViewById(R.id.comment_img);
		mLikeImg = (ImageView) findViewById(R.id.likeunlike);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		// Get OutletId from intent
		try {
			Intent i = getIntent();
			mOutLetId = i.getStringExtra("outlet_id");
			position = i.getIntExtra("position", 0);
		} catch (Exception ex) {
		}
		// Without a connection no request is made; the spinner is stopped and the no-network
		// layout is shown instead.
		if (Utils.isOnline(ShopPhotoSwiping.this)) {
			new GetOutletPhotos().execute(mOutLetId);
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		// Change viewPager
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// mPosition must be set before setData, because setData reads the "cOn" timestamp
				// at mPosition; setData also resets the header to photo 0, so the lines below must
				// run after it to show the selected page's values.
				mPosition = position;
				setData();
				// Show user info
				currentPicId = mPhotoList.get(position).get("photo_id");
				mLikeId = mPhotoList.get(position).get("likeId");
				misLiked = mPhotoList.get(position).get("isLike");
				mRestaId = mPhotoList.get(0).get("restaurantId");
				mUserName.setText(mPhotoList.get(position).get("user_name"));
				Utils.imageLoader.displayImage(
						mPhotoList.get(position).get("user_image"), mUserImage,
						Utils.options);

				mTotalLike.setText(mPhotoList.get(position).get("like") + " "
						+ getResources().getString(R.string.likes));
				mTotalComment.setText(mPhotoList.get(position).get("comment")
						+ " " + getResources().getString(R.string.comments));

				// getPhotos puts "isLike" into every entry with a default of "false", so this
				// lookup is never null for a loaded photo.
				if (mPhotoList.get(position).get("isLike").equals("true")) {
					mLikeImg.setBackgroundResource(R.drawable.loved);
				} else {
					mLikeImg.setBackgroundResource(R.drawable.love);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Love or unLove
		mLikeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stored user id means nobody is logged in, so the login screen is opened
				// and no request is sent.
				if (TextUtils.isEmpty(PrefUtil.getData("user_id",
						ShopPhotoSwiping.this))) {
					Intent i = new Intent(ShopPhotoSwiping.this,
							LaunchActivity.class);
					startActivity(i);
				} else {
					if (Utils.isOnline(ShopPhotoSwiping.this)) {
						if (mPhotoList.isEmpty())
							return;
						System.out.println("misLiked   res  " + misLiked);
						// Like flag and like id are reread from the map because an earlier like
						// task may have changed them after this page was selected.
						mLikeId = mPhotoList.get(mPosition).get("likeId");
						misLiked = mPhotoList.get(mPosition).get("isLike");
						// Arguments are read by call_api in this order: photo id, restaurant id,
						// current like flag.
						new Like_Unlike(mLikeImg).execute(currentPicId,
								mRestaId, misLiked);
					} else
						UIUtils.showSnackBar(mCommentImg,
								"Please connect your network");
				}

			}
		});

		// Close this screen
		mBackLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Total Comment Click
		mTotalComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShopPhotoSwiping.this,
						TotalPhotoComment.class);
				i.putExtra("photoid", currentPicId);
				i.putExtra("restaurantId", mRestaId);
				startActivity(i);
			}
		});

		mTotalLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShopPhotoSwiping.this,
						PhotoLikeList.class);
				i.putExtra("photoid", currentPicId);
				i.putExtra("restaurantId", mRestaId);
				startActivity(i);
			}
		});

		mCommentImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the comment list also requires a stored user id; without one the login
				// screen opens instead.
				if (TextUtils.isEmpty(PrefUtil.getData("user_id",
						ShopPhotoSwiping.this))) {
					Intent i = new Intent(ShopPhotoSwiping.this,
							LaunchActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(ShopPhotoSwiping.this,
							PhotoCommentList.class);
					i.putExtra("photoid", currentPicId);
					i.putExtra("restaurantId", mRestaId);
					startActivity(i);
				}

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets the relative age text for the photo at mPosition, then fills the header (name, avatar,
	 * counts, like icon and the shared id fields) from photo 0. Does nothing when the list is
	 * empty.
	 */
	private void setData() {
		if (mPhotoList.size() > 0) {
			System.out.println("position phpoto aaa "
					+ mPhotoList.get(position).get("image"));
			try {
				
				//Get Difference time b/w server time and current time.
				String inputPattern = "yyyy-MM-dd HH:mm:ss";
				TimeZone utcZone = TimeZone.getTimeZone("UTC");

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						inputPattern);
				simpleDateFormat.setTimeZone(utcZone);

				// The current time is formatted in UTC and parsed back, which drops milliseconds
				// so it matches the second-precision server stamp parsed below.
				Date now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
				
				Date mCurrentTime = new Date();
				 
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				 
				// The stored stamp has a 'T' between date and time and a fraction after a dot; the
				// 'T' becomes a space and everything from the last '.' is cut so it fits the
				// pattern. With no '.', substring gets -1 and throws, and the catch below leaves
				// the old text.
				String  date = mPhotoList.get(mPosition).get("cOn").replace("T", " ");
				
					
				Date d = simpleDateFormat.parse(date.substring(0,date.lastIndexOf(".")).trim());
				long diff = now.getTime() - d.getTime();

				// Each unit is taken modulo the next larger one; for a difference of 3,725,000 ms
				// this gives seconds 5, minutes 2, hours 1, days 0.
				long seconds = diff / 1000 % 60;

				long minutes = diff / (60 * 1000) % 60;

				long hours = diff / (60 * 60 * 1000) % 24;

				long days = diff / (24 * 60 * 60 * 1000);

				long weeks = diff / (24 * 60 * 60 * 1000 * 7);

				// A month is counted as the number of days in the current calendar month, e.g. 30
				// days is 2,592,000,000 ms; the 24L keeps the product in long arithmetic, since
				// that value is too large for an int.
				long month = diff / (24L * calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);
				
				 // The largest unit with a non-zero count wins, so 10 days gives weeks 1 and the
				 // week text; the 3,725,000 ms example gives 1 plus the hours text. Under one
				 // second the label reads 0 minutes.
				 if (month > 0) 	mDate.setText(String.valueOf(month) + " "+ getResources().getString(R.string.months_ago)); 
				 else if (weeks > 0) mDate.setText(String.valueOf(weeks) + " "	+ getResources().getString(R.string.weeks_ago)); 
				 else if (days > 0) mDate.setText(String.valueOf(days) + " "+ getResources().getString(R.string.days_ago)); 
				 else if (hours > 0) mDate.setText(String.valueOf(hours) + " "+ getResources().getString(R.string.hours_ago)); 
				 else if (minutes > 0) mDate.setText(String.valueOf(minutes) + " "+ getResources().getString(R.string.minutes_ago)); 
				 else if (seconds > 0) mDate.setText(String.valueOf(seconds) + " " + getResources().getString(R.string.seconds_ago));
				 else mDate.setText("0" + " "+ getResources().getString(R.string.minutes_ago));
					}
					
			 catch (Exception e) {
				// A parse failure is only logged; the date label keeps whatever text it had
				// before.
				e.printStackTrace();
			}
			// Show first photo's info
			if (mPhotoList.size() > 0) {
				mUserName.setText(mPhotoList.get(0).get("user_name"));
				Utils.imageLoader.displayImage(mPhotoList.get(0).get(
						"user_image"), mUserImage, Utils.options);

				currentPicId = mPhotoList.get(0).get("photo_id");
				mLikeId = mPhotoList.get(0).get("likeId");
				misLiked = mPhotoList.get(0).get("isLike");
				mRestaId = mPhotoList.get(0).get("restaurantId");
				mFullImage = mPhotoList.get(0).get("image");
				mTotalLike.setText(mPhotoList.get(0).get("like") + " "
						+ getResources().getString(R.string.likes));
				mTotalComment.setText(mPhotoList.get(0).get("comment") + " "
						+ getResources().getString(R.string.comments));
				if (mPhotoList.get(0).get("isLike").equals("true")) {
					mLikeImg.setBackgroundResource(R.drawable.loved);
				} else {
					mLikeImg.setBackgroundResource(R.drawable.love);
				}
			}
		}
	}

	// Get Outlet Photos
	private boolean getPhotos(String mId) {
		if (mPhotoList != null)
			mPhotoList.clear();

		// Get UserId
		if (!TextUtils.isEmpty(PrefUtil.getData("user_id", this)))
			mUserId = PrefUtil.getData("user_id", this);

		// The query asks for photos for the outlet in mOutLetId and the user id (empty when logged
		// out), and requests at most the first 50 entries.
		String mUrl = "http://api.shop.example:3001/api/v1/activity/"
				+ mOutLetId
				+ "/restaurant?type=photos&userId="
				+ mUserId
				+ "&skip="
				+ 0
				+ "&limit="
				+ 50;

		try {
			String mResponse;
			JSONObject mJsonObj;

			// The request carries the stored user id and login token for authentication.
			mResponse = HttpUtil.apiGETResponse(mUrl, PrefUtil.getData("user_id", this),
					PrefUtil.getData("log_in_token", this));
			mJsonObj = new JSONObject(mResponse);
			JSONArray mData = mJsonObj.getJSONArray("data");

			// All Photos put into List
			for (int i = 0; i < mData.length(); i++) {
				HashMap<String, String> mPhoto = new HashMap<String, String>();
				JSONObject mPhotoObj = mData.getJSONObject(i);
				
				mPhoto.put("photo_id", mPhotoObj.getString("_id"));
				 mPhoto.put("cOn",mPhotoObj.getString("cOn"));
				// A photo counts as liked only when it has a "like" object holding an "id"; that
				// id is kept for a later unlike.
				mPhoto.put("isLike", "false");

				if (mPhotoObj.has("like")) {
					JSONObject mLikeObj = mPhotoObj.getJSONObject("like");
					if (mLikeObj.has("id")) {
						mPhoto.put("isLike", "true");
						mPhoto.put("likeId", mLikeObj.getString("id"));
					}
				}

				// Image
				if (mPhotoObj.has("imgs")) {
					JSONArray mImgs = mPhotoObj.getJSONArray("imgs");
					// Only the first image's "medium" URL is stored, and it is what each page
					// displays.
					JSONObject mImages = mImgs.getJSONObject(0);

					mPhoto.put("image", mImages.getString("medium"));
				}

				// RestaurantId
				mPhoto.put("restaurantId",
						mPhotoObj.getString("restaurantId"));

				// TotalCount
				if (mPhotoObj.has("totalCount")) {
					JSONObject mTotalCount = mPhotoObj
							.getJSONObject("totalCount");
					// Counts are stored as strings; call_api later parses "like" with
					// Integer.valueOf.
					mPhoto.put("comment", mTotalCount.getString("comment"));
					mPhoto.put("like", mTotalCount.getString("like"));
				}

				// Userinfo
				if (mPhotoObj.has("user")) {
					JSONObject mUserInfo = mPhotoObj.getJSONObject("user");
					mPhoto.put("user_id", mUserInfo.getString("_id"));
					mPhoto.put("user_name", mUserInfo.getString("name"));
					if (mUserInfo.has("img")) {
						JSONObject mImg = mUserInfo.getJSONObject("img");
						mPhoto.put("user_image", mImg.getString("small"));
					}
				}

				mPhotoList.add(mPhoto);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds one zoomable PhotoView per page and loads its image asynchronously, showing the
	 * activity's single progress bar while the load runs.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			System.out.println("position phpoto sss "
					+ mPhotoList.get(position).get("image"));

			PhotoView photoView = new PhotoView(container.getContext());
			System.out.println("position phpoto  "
					+ mPhotoList.get(position).get("image"));
			Utils.imageLoader.displayImage(mPhotoList.get(position)
					.get("image"), photoView, Utils.options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The progress bar is one view shared by all pages, so neighbouring
							// pages that load at the same time all toggle the same bar.
							mProgressBar.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mProgressBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mProgressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {

						}
					});

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so a page matches its
			// key only when they are the same object.
			return view == object;
		}
	}

	/**
	 * Shows the spinner, loads the photo list in the background and, on success, fills the header
	 * before attaching the adapter and moving to the start page.
	 */
	private class GetOutletPhotos extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressView.start();
			mNoNetwork.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... outletIds) {
			return getPhotos(outletIds[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			if (result) {
				setData();

				mAdapter = new PhotoPagerAdapter();
				mViewPager.setAdapter(mAdapter);

				System.out.println("PhotoPagerAdapter   PhotoPagerAdapter");
				// Moving to a start page other than the current one fires onPageSelected, which
				// replaces the photo-0 header with that page's data.
				mViewPager.setCurrentItem(position);
			}
			// The shared Utils.mResponse message is cleared after every load, whether or not it
			// succeeded.
			Utils.mResponse = "";
		}

	}

	/**
	 * async task for love and unlove
	 */

	public class Like_Unlike extends AsyncTask<String, Void, Boolean> {
		/**
		 * Like button passed in by the caller; it is disabled while the request runs, so a second
		 * tap can't start a parallel request.
		 */
		private final ImageView LikeImage;

		public Like_Unlike(ImageView LoveImage) {
			this.LikeImage = LoveImage;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LikeImage.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return call_api(params[0], params[1],
					params[2]);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LikeImage.setEnabled(true);
			// The icon and count are redrawn from the map at mPosition even when call_api returned
			// false, so a failed request shows the unchanged state.
			if (mPhotoList.get(mPosition).get("isLike").equals("true"))
				LikeImage.setBackgroundResource(R.drawable.loved);
			else
				LikeImage.setBackgroundResource(R.drawable.love);

			mPostLike = true;
			// The page count is unchanged, so the existing pages stay in place.
			mAdapter.notifyDataSetChanged();
			mTotalLike.setText(mPhotoList.get(mPosition).get("like") + " "
					+ getResources().getString(R.string.likes));
		}
	}

	/**
	 * Runs on the background thread. When isLike is "true" it sends a PUT with the stored like id
	 * to remove the like; otherwise it POSTs a new like. It then updates the matching map entry
	 * and returns false on a JSON or number-parsing error.
	 */
	private boolean call_api(String photoId, String restaurantId, String isLike) {

		JSONObject responseJson;
		int pos = indexOfPhoto(photoId);
		JSONObject registerData = new JSONObject();
		try {

			// Put Data into JSONObject
			if (isLike.equals("true")) {
				// For Unlike
				registerData.put("photoId", photoId);
				// mLikeId holds the like id the click handler copied from the map for the current
				// photo.
				registerData.put("id", mLikeId);
				registerData.put("city", PrefUtil.getData1("location", ShopPhotoSwiping.this));
				registerData.put("createFrom",
						getResources().getString(R.string.device));
				System.out.println("register  sss" + registerData);
			} else {
				// For Like
				registerData.put("userId",
						PrefUtil.getData("user_id", ShopPhotoSwiping.this));
				registerData.put("restaurantId", restaurantId);
				registerData.put("photoId", photoId);
				registerData.put("type", "like");
				registerData.put("city", PrefUtil.getData1("location", ShopPhotoSwiping.this));
				registerData.put("createFrom",
						getResources().getString(R.string.device));
				System.out.println("register fdgfdgd  " + registerData);
			}

			if (isLike.equals("true")) {
				System.out.println("register put   put");

				responseJson = new JSONObject(
						HttpUtil.apimPUTResponse(
								"http://api.shop.example:3001/api/v1/user/activity/restaurant",
								registerData.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData(
										"log_in_token", this)));
			} else {
				System.out.println("register post   post");

				responseJson = new JSONObject(
						HttpUtil.apimPOSTResponse(
								"http://api.shop.example:3001/api/v1/user/activity/restaurant",
								registerData.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData(
										"log_in_token", this)));
			}

			System.out.println("json  " + responseJson);

			// Handle response
			if (!responseJson.isNull("data")) {
				// A "data" object with an "id" marks the photo as liked and raises its count, e.g.
				// "4" becomes "5", and keeps the new like id for a later unlike.
				JSONObject data = responseJson.getJSONObject("data");
				if (data.has("id")) {

					// Like, Change Loved image and Likedcount
					misLiked = mPhotoList.get(pos).put("isLike", "true");
					likeCount = Integer.valueOf(mPhotoList.get(pos).get(
							"like"));
					likeCount += 1;
					mPhotoList.get(pos).put("like",
							String.valueOf(likeCount));
					mLikeId = data.getString("id");
					mPhotoList.get(pos).put("likeId", mLikeId);

				}
				Utils.mResponse = responseJson.getString("message");
				mLikeCode = responseJson.getString("http_code");

			} else if (isLike.equals("true")
					&& responseJson.getString("http_code").equals("200")) {

				// Unlike, Change Love image and likedcount
				misLiked = mPhotoList.get(pos).put("isLike", "false");
				likeCount = Integer
						.valueOf(mPhotoList.get(pos).get("like"));
				likeCount -= 1;
				mPhotoList.get(pos).put("like", String.valueOf(likeCount));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Linear search for the entry with this photo id; when no entry matches, it falls back to the
	 * selected page index.
	 */
	private int indexOfPhoto(String photoId) {
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (TextUtils.equals(photoId, mPhotoList.get(i).get("photo_id")))
				return i;
		}
		return mPosition;
	}
}
