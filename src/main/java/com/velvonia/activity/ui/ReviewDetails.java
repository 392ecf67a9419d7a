/*
 * Loads one review by its id from the activity API and shows its author, restaurant, rating, age,
 * text, photos and tagged users. It also lets the viewer like it, open its comments, likes, photos
 * and profiles, and lets the review's author edit or delete it. GetReviewsByUser runs
 * getReviewData on a background thread, which fills mDataMap, mReviewImageList and
 * mTaggedUsersList; setData then reads them on the UI thread, so it must only run after a
 * successful load. Liking updates the shown count at once through makeLike, then LikeUnlike sends
 * a PUT or POST chosen by mLikestr. Deleting goes through a confirmation dialog and DeleteReview,
 * then opens RestaurantDetails.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetails extends AppCompatActivity implements OnClickListener {

	private ImageView mUserImage, mReviewImage1, mReviewImage2,
			mReviewImage3, mReviewImage4, mReviewImage5, mDelete, mEdit,
			mLikeImg, mCommentImg, mPhotoTranparent,mRetry;
	private TextView mUserName, mLocation, mTotalLike, mTotalComment,
			mReviewDesc, mImageCount, mRate, mTime;
	private FrameLayout mImageLay5;
	/**
	 * Tagged users from the response; each map holds "name" (the server name with ", " appended)
	 * and "id". getReviewData appends to it and addTagFriends reads it.
	 */
	ArrayList<HashMap<String, String>> mTaggedUsersList = new ArrayList<HashMap<String, String>>();
	/**
	 * Small-size photo URLs of the review, in response order; addReviewIamges shows at most the
	 * first five.
	 */
	ArrayList<String> mReviewImageList = new ArrayList<String>();
	private LinearLayout mTaggedUsers, mReviewImgLay, mBack;
	private ScrollView mScrollView;
	/**
	 * Created by TagUser with a " - with " prefix and appended to by addTagFriends, so
	 * addTagFriends must only run after TagUser has built it.
	 */
	private StringBuilder stringBuilder;
	/**
	 * mLikestr is "true" once a like record exists and makes call_api send a PUT by mLikeId
	 * instead of a POST; call_api sets mLikeCode to "200" or "400" for LikeUnlike to read.
	 */
	private String mResid = "", mReviewid = "", mLikeId = "", mLikestr = "",mLikeCode="";
	/**
	 * Flat copy of the review response keyed by names such as "review_id", "like", "isLike",
	 * "likeId", "cOn" and "resname"; optional keys stay absent (get returns null) when the
	 * response lacks them.
	 */
	HashMap<String, String> mDataMap = new HashMap<String, String>();
	private String mTotLikes = "0";
	/**
	 * Like count the screen shows; setData loads it and makeLike adjusts it by one per tap.
	 */
	private int mlikeCount = 0;
	/**
	 * Whether the viewer is taken to have liked the review; makeLike reads it to choose increment
	 * or decrement, and LikeUnlike.onPostExecute resets it from the server result.
	 */
	private boolean mLikeOrNot = false;
	private View mNoNetwork,mProgressLay;
	private ProgressView mProgressView;
	private Toolbar toolbar;
	private String mUserId ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revie_detail);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		mNoNetwork = findViewById(R.id.no_network_lay);
		mRetry=(ImageView)mNoNetwork.findViewById(R.id.refresh_img);
		mProgressLay = findViewById(R.id.progress_lay);
		mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mUserImage = (ImageView) findViewById(R.id.user_image);
		mTaggedUsers = (LinearLayout) findViewById(R.id.tagged_users);
		mUserName = (TextView) findViewById(R.id.resname);
		mLocation = (TextView) findViewById(R.id.location);
		mEdit = (ImageView) findViewById(R.id.edit_click);
		mDelete = (ImageView) findViewById(R.id.delete_click);
		mBack = (LinearLayout) findViewById(R.id.back);
		mReviewDesc = (TextView) findViewById(R.id.description);
		mTotalLike = (TextView) findViewById(R.id.likecount);
		mTotalComment = (TextView) findViewById(R.id.commentcount);
		mRate = (TextView) findViewById(R.id.ratingimage);
		mTime = (TextView) findViewById(R.id.time);
		mCommentImg = (ImageView) findViewById(R.id.comment);
		mLikeImg = (ImageView) findViewById(R.id.like);
		mReviewImgLay = (LinearLayout) findViewById(R.id.photo_lay);
		mReviewImage1 = (ImageView) findViewById(R.id.shop_image1);
		mReviewImage2 = (ImageView) findViewById(R.id.shop_image2);
		mReviewImage3 = (ImageView) findViewById(R.id.shop_image3);
		mReviewImage4 = (ImageView) findViewById(R.id.shop_image4);
		mReviewImage5 = (ImageView) findViewById(R.id.shop_image5);
		mPhotoTranparent = (ImageView) findViewById(R.id.transparent);
		mImageCount = (TextView) findViewById(R.id.image_count);
		mImageLay5 = (FrameLayout) findViewById(R.id.image_lay5);

		// getStringExtra returns null for a missing extra, so mReviewid and mResid can be null
		// here; a null author id is turned into "" below.
		if (getIntent() != null) {
			mReviewid = getIntent().getStringExtra("reviewid");
			mResid = getIntent().getStringExtra("id");
			if(getIntent().getStringExtra("user_id")!= null ){
				mUserId = getIntent().getStringExtra("user_id");
			}else{
				mUserId = "";
			}
			System.out.println("mUserId ReviewDetails "+mUserId +" ReviewDetails "+PrefUtil.getData("user_id", this));
			// Only the author of the review may edit or delete it
			if(!TextUtils.isEmpty(mUserId)) {
				// When no author id is passed, the edit and delete buttons keep the visibility set
				// in the layout.
				if (mUserId.equals(PrefUtil.getData("user_id", this))) {
					mEdit.setVisibility(View.VISIBLE);
					mDelete.setVisibility(View.VISIBLE);
				} else {
					mEdit.setVisibility(View.GONE);
					mDelete.setVisibility(View.GONE);
				}
			}
		}

		mEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				System.out.println("mResid : "+mResid);
				// Sets the shared static flag, then opens the editor in edit mode; the restaurant
				// name comes from the loaded data and is null until loading has succeeded.
				Utils.mFromRestaurant = true;
				startActivity(new Intent(ReviewDetails.this, WriteAreview.class)
						.putExtra("id", mResid).putExtra("type", "edit")
						.putExtra("review_id", mReviewid)
						.putExtra("resname", mDataMap.get("resname")));
			}
		});

		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DeleteCollectionDialog();
			}
		});

		// Offline at start shows the no-network layout instead of loading; its retry button
		// repeats this check.
		if (Utils.isOnline(ReviewDetails.this))
			new GetReviewsByUser().execute();
		else
		{
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		mTotalComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(new Intent(ReviewDetails.this,
						TotalComments.class)).putExtra("reviewid", mReviewid)
						.putExtra("id", mResid));

			}
		});

		mTotalLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(new Intent(ReviewDetails.this,
						LikeList.class)).putExtra("reviewid", mReviewid)
						.putExtra("id", mResid));
			}
		});

		mLikeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// A viewer with no stored user id is sent to LaunchActivity instead of liking.
				if (TextUtils.isEmpty(PrefUtil.getData("user_id",
						ReviewDetails.this))) {
					Intent i = new Intent(ReviewDetails.this,
							LaunchActivity.class);
					startActivity(i);
				} else {
					if (Utils.isOnline(ReviewDetails.this)) {
						// The button stays disabled until LikeUnlike.onPostExecute re-enables it,
						// so a second tap cannot start another request while one is running.
						mLikeImg.setEnabled(false);
						// The count and icon change before the request is sent; the request result
						// only resets mLikeOrNot and mLikestr, not the shown count.
						makeLike();
						// A like id returned by an earlier call_api is kept; otherwise the id from
						// the loaded review is used.
						if (TextUtils.isEmpty(mLikeId))
							mLikeId = mDataMap.get("likeId");
						// Replaces the intent's review id with the "_id" the server returned,
						// which call_api then sends as reviewId.
						mReviewid = mDataMap.get("review_id");
						new LikeUnlike().execute();
					} else
						UIUtils.showSnackBar(mReviewDesc, "Please connect your network");
				}
			}
		});

		mUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(ReviewDetails.this, ProfileActivity.class);
				i.putExtra("userid", mDataMap.get("userId"));
				startActivity(i);
			}
		});

		mUserImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(ReviewDetails.this, ProfileActivity.class);
				i.putExtra("userid", mDataMap.get("userId"));
				startActivity(i);
			}
		});

		mCommentImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(ReviewDetails.this,
						Comments_Listing.class);
				i.putExtra("reviewid", mDataMap.get("review_id"));
				i.putExtra("id", mResid);
				startActivity(i);
			}
		});

		mReviewImgLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(ReviewDetails.this, ReviewPhotos.class)
				.putExtra("reviewid", mDataMap.get("review_id"))
				.putExtra("rest_id", mDataMap.get("restaurantId")));
			}
		});

		mRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Shows the progress layout at once, then checks the network again after 200 ms;
				// offline again restores the no-network layout.
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (Utils.isOnline(ReviewDetails.this))
							new GetReviewsByUser().execute();
						else
						{
							mProgressLay.setVisibility(View.GONE);
							mProgressView.stop();
							mNoNetwork.setVisibility(View.VISIBLE);
						}

					}
				}, 200);
			}
		});
	}

	/**
	 * The activity-level listener does nothing; each view above has its own listener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * For a liked review the count drops by one but never below zero (3 becomes 2, 0 stays 0);
	 * otherwise it rises by one and the filled icon is shown. mLikeOrNot is left unchanged here.
	 */
	private void makeLike() {
		// mlikeCount holds the count shown (setData loads it)
		if (mLikeOrNot) {
			mLikeImg.setBackgroundResource(R.drawable.like_icon);
			int count = mlikeCount != 0 ? mlikeCount - 1 : 0;
			mlikeCount = count;
			mTotalLike.setText(count + " " + getString(R.string.likes) + " ");
		} else {
			mLikeImg.setBackgroundResource(R.drawable.liked);
			int count = mlikeCount + 1;
			mlikeCount = count;
			mTotalLike.setText(count + " " + getString(R.string.likes) + " ");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id==android.R.id.home){
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the review off the UI thread and then either fills the screen or shows the no-network
	 * layout.
	 */
	private class GetReviewsByUser extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressView.start();
			mNoNetwork.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return getReviewData();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mScrollView.setVisibility(View.VISIBLE);
			// Any failure in getReviewData, including a missing required field, ends here with the
			// no-network layout, which offers the retry button.
			if (result) {
				setData();
			} else {
				mNoNetwork.setVisibility(View.VISIBLE);
			}
			// Clears the shared response text on both paths.
			Utils.mResponse = "";
		}

	}

	/**
	 * Adds one view per tagged user, each through addTagFriends with its index; exceptions are
	 * swallowed so a failure leaves the tags added so far.
	 */
	private void TagUser() {

		try {
			if (mTaggedUsersList.size() > 0) {
				stringBuilder = new StringBuilder(" - with ");
				for (int i = 0; i < mTaggedUsersList.size(); i++) {

					addTagFriends(mTaggedUsersList.get(i).get("name"),
							mTaggedUsersList.get(i).get("id"), i);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Finds the tagged user whose id equals the clicked view's tag, ignoring case, and opens that
	 * profile; the tag holds the id set in addTagFriends.
	 */
	OnClickListener mTagClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			for (int i = 0; i < mTaggedUsersList.size(); i++) {
				if (view.getTag().toString()
						.equalsIgnoreCase(mTaggedUsersList.get(i).get("id"))) {
					Log.d("ReviewDetails", "user click " + view.getTag());
					startActivity(new Intent(ReviewDetails.this,
							ProfileActivity.class).putExtra("userid",
							view.getTag().toString()));
				}
			}
		}
	};

	/**
	 * Only the part of the name before any '#' is used. The stored name ends in ", ", so the last
	 * user loses two characters and is prefixed with " - with ", while others lose one and keep
	 * the comma. Because each view is inserted at index 0, the order reverses: tags A then B show
	 * as " - with B" followed by "A,".
	 */
	private void addTagFriends(String name, String id, int str) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.tag_friends_item, mTaggedUsers, false);
		TextView mtag = (TextView) view.findViewById(R.id.tag_friends);
		try {
			String[] value = name.split("#");

			if (str == mTaggedUsersList.size() - 1) {
				String res = value[0].substring(0, value[0].length() - (2));
				String final_str = "<b><font color=\"#CD2131\"> - with " + res
						+ "</font></b>";
				stringBuilder.append(Html.fromHtml(final_str));
				mtag.setText(Html.fromHtml(final_str));
			} else {
				String res = value[0].substring(0, value[0].length() - (1));
				String final_str = "<b><font color=\"#CD2131\">" + res
						+ "</font></b>";
				stringBuilder.append(Html.fromHtml(final_str));
				mtag.setText(Html.fromHtml(final_str));
			}
			// The id in the tag is what mTagClick matches against mTaggedUsersList.
			mtag.setTag(id);
			Log.d("ReviewDetails", "user " + id);
			mtag.setOnClickListener(mTagClick);
		} catch (Exception e) {
		}

		// The view is added even when the text setup above threw, in which case it keeps the
		// layout's default text.
		mTaggedUsers.addView(view, 0);
	}

	/**
	 * Shows the photo strip only when there are photos, loading the first min(size, 5) URLs into
	 * the slots in order; the fifth slot is shown through its frame.
	 */
	private void addReviewIamges() {
		if (mReviewImageList.size() > 0) {
			mReviewImgLay.setVisibility(View.VISIBLE);
			if (mReviewImageList.size() == 1) {
				mReviewImage1.setVisibility(View.VISIBLE);
				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
			} else if (mReviewImageList.size() == 2) {
				mReviewImage1.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(1),
						mReviewImage2, Utils.options);
			} else if (mReviewImageList.size() == 3) {
				mReviewImage1.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage3.setVisibility(View.VISIBLE);

				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(1),
						mReviewImage2, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(2),
						mReviewImage3, Utils.options);

			} else if (mReviewImageList.size() == 4) {
				mReviewImage1.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage3.setVisibility(View.VISIBLE);
				mReviewImage4.setVisibility(View.VISIBLE);
				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(1),
						mReviewImage2, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(2),
						mReviewImage3, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(3),
						mReviewImage4, Utils.options);
			} else if (mReviewImageList.size() == 5) {
				mReviewImage1.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage3.setVisibility(View.VISIBLE);
				mReviewImage4.setVisibility(View.VISIBLE);
				mImageLay5.setVisibility(View.VISIBLE);
				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(1),
						mReviewImage2, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(2),
						mReviewImage3, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(3),
						mReviewImage4, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(4),
						mReviewImage5, Utils.options);
			} else if (mReviewImageList.size() > 5) {
				mReviewImage1.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage2.setVisibility(View.VISIBLE);
				mReviewImage3.setVisibility(View.VISIBLE);
				mReviewImage4.setVisibility(View.VISIBLE);
				mImageLay5.setVisibility(View.VISIBLE);
				Utils.imageLoader.displayImage(mReviewImageList.get(0),
						mReviewImage1, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(1),
						mReviewImage2, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(2),
						mReviewImage3, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(3),
						mReviewImage4, Utils.options);
				Utils.imageLoader.displayImage(mReviewImageList.get(4),
						mReviewImage5, Utils.options);
				// Overlay the fifth image with the number of remaining photos
				mImageCount.setVisibility(View.VISIBLE);
				mPhotoTranparent.setVisibility(View.VISIBLE);
				// With 8 photos, five are shown and the overlay reads "+3".
				int count = mReviewImageList.size() - 5;
				mImageCount.setText("+" + count);
			}
		} else
			mReviewImgLay.setVisibility(View.GONE);
	}

	/**
	 * Runs on the background thread. It sends a GET with the stored user id and login token and
	 * returns false on any exception, such as network, parse or missing required field. Fields
	 * read with getString are required; totalCount, user image, restaurant, like, imgs and
	 * tagUsers are optional.
	 */
	private boolean getReviewData() {
		String url = "http://api.reviews-app.example:3001/api/v1/user/activity/" + mReviewid;
		String res = "";
		try {

			res = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", ReviewDetails.this) , PrefUtil.getData("log_in_token", ReviewDetails.this));
			JSONObject json = new JSONObject(res);

			System.out.println("json Res Review " + json);
			JSONObject obstatus = json.getJSONObject("data");
			mDataMap.put("review_id", obstatus.getString("_id"));
			mDataMap.put("ratings", obstatus.getString("ratings"));
			mDataMap.put("description", obstatus.getString("description"));
			mDataMap.put("cOn", obstatus.getString("cOn"));
			mDataMap.put("userId", obstatus.getString("userId"));
			mDataMap.put("restaurantId", obstatus.getString("restaurantId"));
			// Without totalCount, "like" and "comment" stay absent and setData falls back to 0 for
			// mlikeCount.
			if (obstatus.has("totalCount")) {
				JSONObject jobj = obstatus.getJSONObject("totalCount");
				mDataMap.put("like", jobj.getString("like"));
				mDataMap.put("comment", jobj.getString("comment"));
			}
			JSONObject object = obstatus.getJSONObject("user");
			mDataMap.put("name", object.getString("name"));
			// Without a user image, setData shows the placeholder drawable instead.
			if (object.has("img")) {
				JSONObject userImg = object.getJSONObject("img");
				mDataMap.put("user_img", userImg.getString("small"));
			}
			if (!obstatus.isNull("restaurant")) {
				JSONObject restObj = obstatus.getJSONObject("restaurant");
				mDataMap.put("location", restObj.getString("location"));
				mDataMap.put("resname", restObj.getString("name"));
			}

			// The presence of a "like" object alone marks the review as liked; its id is kept only
			// when not null.
			if (obstatus.has("like")) {
				JSONObject like = obstatus.getJSONObject("like");
				mDataMap.put("isLike", "true");
				if (!like.isNull("id"))
					mDataMap.put("likeId", like.getString("id"));

			} else {
				mDataMap.put("isLike", "false");
			}

			if (!obstatus.isNull("imgs")) {
				JSONArray images = obstatus.getJSONArray("imgs");
				if (images.length() > 0) {
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						mReviewImageList.add(image.getString("small"));
					}
				}
			}
			if (obstatus.has("tagUsers")) {
				JSONArray jobjtagu = obstatus.getJSONArray("tagUsers");
				if (jobjtagu.length() > 0) {
					for (int i = 0; i < jobjtagu.length(); i++) {
						JSONObject jobjtag = jobjtagu.getJSONObject(i);
						// The trailing ", " is what addTagFriends trims off.
						String strname = jobjtag.getString("name") + ", ";
						String strid = jobjtag.getString("_id");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", strname);
						map.put("id", strid);
						mTaggedUsersList.add(map);
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception " + e.getMessage());
			return false;
		}

		return true;

	}

	/**
	 * Runs on the UI thread after a successful load. Any exception, for example a non-numeric like
	 * count in Integer.valueOf, skips the rest of the screen setup, including tags, photos and
	 * description.
	 */
	private void setData() {

		try {
			// The restaurant id from the response replaces the intent's value, so the edit, delete
			// and like calls use the server's id.
			mResid = mDataMap.get("restaurantId");
			mUserName.setText(mDataMap.get("name"));
			mLocation.setText(mDataMap.get("location"));
			mTotalLike.setText(mDataMap.get("like") + " "
					+ getString(R.string.likes) + " ");
			mlikeCount = mDataMap.get("like") != null ? Integer.valueOf(mDataMap.get("like")) : 0;
			mTotalComment.setText(mDataMap.get("comment") + " "
					+ getString(R.string.comments));
			mRate.setText(mDataMap.get("ratings"));

			// getReviewData always stores "isLike", so this key is present after a successful
			// load.
			if (mDataMap.get("isLike").equals("true")) {
				mLikeOrNot = true;
				mLikestr = "true";
				mLikeImg.setBackgroundResource(R.drawable.liked);
			} else {
				mLikeOrNot = false;
				mLikestr = "false";
				mLikeImg.setBackgroundResource(R.drawable.like_icon);
			}

			if (!TextUtils.isEmpty(mDataMap.get("user_img")))
				Utils.imageLoader.displayImage(mDataMap.get("user_img"),
						mUserImage, Utils.options);
			else
				Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
						mUserImage, Utils.options);
			try {
				// Compare the current UTC time with the review's creation time
				TimeZone tz = TimeZone.getTimeZone("UTC");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(tz);
				// Formatting and parsing the current time with the same pattern drops the
				// milliseconds, so both times are compared at whole-second precision in UTC.
				String nowAsISO = df.format(new Date());
				System.out.println("d6 strDate  " + nowAsISO);
				Date now = df.parse(nowAsISO);
				System.out.println("d6 now  " + now);

				Date now1 = new Date();

				// Expects "cOn" as a date, a 'T', a time to the second and five trailing
				// characters (such as ".000Z"), which are cut off before parsing in UTC.
				String result = mDataMap.get("cOn").replace("T", " ");
				System.out.println("d6 result  " + result);
				now1 = df.parse(result.substring(0, result.length() - 5));
				System.out.println("d6 now1  " + now1);

				long ageMillis = now.getTime() - now1.getTime();

				System.out.println("now.getTime()  " + now.getTime()
						+ "now1.getTime() " + now1.getTime());
				System.out.println("now.diff()  " + ageMillis);

				// The parts are taken from the same age: 90,061,000 ms gives 1 day, 1 hour, 1
				// minute and 1 second.
				long seconds = ageMillis / 1000 % 60;
				long minutes = ageMillis / (60 * 1000) % 60;
				long hours = ageMillis / (60 * 60 * 1000) % 24;
				long days = (ageMillis / (24 * 60 * 60 * 1000));
				long weeks = (ageMillis / (7 * 24 * 60 * 60 * 1000));

				// A month is counted as 30 days, and the largest non-zero unit wins: 45 days shows
				// "1 months ago", 10 days shows "1 weeks ago". An age of zero or below shows "0
				// minutes ago".
				long months = days / 30;
				if (months > 0) {

					mTime.setText(String.valueOf(months) + " months ago");

				} else {

					if (weeks > 0) {
						mTime.setText(String.valueOf(weeks) + " weeks ago");
					} else {
						if (days > 0) {

							mTime.setText(String.valueOf(days) + " days ago");

						} else {
							if (hours > 0) {
								mTime.setText(String.valueOf(hours)
										+ " hours ago");
							} else {
								if (minutes > 0) {

									mTime.setText(String.valueOf(minutes)
											+ " minutes ago");
								} else {
									if (seconds > 0) {
										mTime.setText(String.valueOf(seconds)
												+ " seconds ago");
									} else {
										mTime.setText("0 minutes ago");

									}
								}
							}
						}

					}
				}

			} catch (Exception ex) {
				// A creation time that does not parse leaves the time text as set in the layout;
				// the rest of setData still runs.
				ex.printStackTrace();
			}

			TagUser();
			addReviewIamges();
			// The description is URL-decoded as UTF-8 first; then any remaining '%' is removed and
			// the HTML is rendered to plain text.
			String strReview = URLDecoder.decode(
					mDataMap.get("description"), "UTF-8");

			mReviewDesc.setText(Html.fromHtml(strReview.replace("%", ""))
					.toString());
		} catch (Exception e) {

			System.out.println("Exception setdata : " + e.getMessage());
		}

	}

	/**
	 * Sends the like request and then restores the button and the liked state from the result.
	 */
	public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return call_api();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mLikeImg.setEnabled(true);
			// mLikeCode is written by call_api on the background thread and read here after it
			// returns; any value other than "200" marks the review as not liked.
			if(mLikeCode.equals("200")){
				mLikestr = "true";
				mLikeOrNot=true;
			}else{
				mLikestr = "false";
				mLikeOrNot=false;
			}
		}

	}

	/**
	 * Always returns true; the result is carried in mLikeId, mLikeCode and mLikestr. JSON errors
	 * are only printed, which leaves those fields unchanged.
	 */
	private boolean call_api() {

		JSONObject obMain = new JSONObject();
		try {
			// An existing like is updated by id, a new one is created for the user
			if (mLikestr.equals("true")) {
				obMain.put("reviewId", mReviewid);
				obMain.put("id", mLikeId);
				obMain.put("type", "like");
				obMain.put("city", PrefUtil.getData1("location", this));
				obMain.put("createFrom", getString(R.string.device));
			} else {
				obMain.put("userId", PrefUtil.getData("user_id", this));
				obMain.put("restaurantId", mResid);
				obMain.put("reviewId", mReviewid);
				obMain.put("type", "like");
				obMain.put("city", PrefUtil.getData1("location", this));
				obMain.put("createFrom", getString(R.string.device));
			}

			JSONObject json = null;
			// Both cases use the same endpoint: PUT updates the like with mLikeId, POST creates
			// one with user and restaurant ids.
			if (mLikestr.equals("true"))
				json = new JSONObject(HttpUtil.apimPUTResponse(
						"http://api.reviews-app.example:3001/api/v1/user/activity/restaurant", obMain.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
			else
				json = new JSONObject(HttpUtil.apimPOSTResponse(
						"http://api.reviews-app.example:3001/api/v1/user/activity/restaurant", obMain.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));

			// A non-null "data" without an "id" leaves mLikeCode and mLikestr as they were before
			// this call.
			if (!json.isNull("data")) {

				JSONObject obData = json.getJSONObject("data");
				if (obData.has("id")) {
					mLikeId = obData.getString("id");
					mLikeCode = "200";
					mLikestr="true";
				}

			} else {
				mLikeCode = "400";
				mLikestr="false";
			}

			// Stores the server message in the shared static field; a response without "message"
			// throws, and the exception is caught below.
			Utils.mResponse = json.getString("message");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * Asks for confirmation before deleting; theme 0 selects the light dialog style.
	 */
	private void DeleteCollectionDialog() {

        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme? R.style.SimpleDialogLight: R.style.SimpleDialog){
            @Override
            protected void onBuildDone(Dialog dialog){
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                // The delete request starts before the dialog is dismissed by the superclass call.
                new DeleteReview().execute(mReviewid);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.positiveAction("YES")
                .negativeAction("NO")
				.contentView(R.layout.activity_review_delete);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

	/**
	 * Runs deleteReview off the UI thread with the review id passed to execute.
	 */
	private class DeleteReview extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... str) {

			return deleteReview(str[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On failure the viewer stays on this screen; on success RestaurantDetails opens for
			// mResid and this screen closes.
			if (!result) {
				UIUtils.showSnackBar(mReviewDesc, "Unable to delete the review");
				return;
			}
			Intent i = new Intent(ReviewDetails.this,RestaurantDetails.class);
			i.putExtra("id",mResid);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Sends a PUT with the review id and isReject "true". It succeeds only when the response's
	 * "http_code" is the string "200", and any exception counts as failure.
	 */
	private boolean deleteReview(String id) {

		System.out.println("url " + "http://api.reviews-app.example:3001/api/v1/activity/restaurant/reject");
		JSONObject obMain = new JSONObject();
		try {
			obMain.put("id", id);
			obMain.put("isReject", "true");
			System.out.println("json Result delete_review : " + obMain);
		} catch (Exception e) {

		}

		try {

			JSONObject json = new JSONObject(HttpUtil.apiPUTResponse(
					"http://api.reviews-app.example:3001/api/v1/activity/restaurant/reject", obMain.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));

			System.out.println("json Result view : " + json);
			if (!json.getString("http_code").equals("200"))
				return false;
		} catch (Exception e) {
			return false;
		}

		return true;

	}

}
