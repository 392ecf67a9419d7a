/*
 * Loads the comments on one photo of a restaurant from a REST endpoint, shows them in a list and
 * lets the user post a new comment. onCreate reads the photo and restaurant ids from the launching
 * intent and starts CommentsListing when online. That task clears the static comment list on the
 * UI thread, refills it through commentsListing on a background thread, then binds a fresh
 * CommentAdapter. Posting goes through UpdateComments: it copies the edit text into mCommentText,
 * updateComments sends it as JSON, and a success reloads the whole list. The adapter reads
 * Mcomments_listing directly, so the list is detached before that list is rebuilt.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewPhotosComments extends AppCompatActivity {

	/**
	 * One map per comment, with keys description, name and user_id, plus user_img when the user
	 * has an img object and follower, review and ratings when the user has totalCount. The list is
	 * static, so it outlives this activity instance.
	 */
	public static ArrayList<HashMap<String, String>> Mcomments_listing = new ArrayList<HashMap<String, String>>();

	ImageView updatecomments;
	EditText editcomments;
	private LinearLayout mProgressView;
	private ProgressView mProgressViewCircle;
	private RelativeLayout mDoneLay;
	ListView comments_list;
	private CommentAdapter mAdapter;
	private View mProgressLay;
	private ProgressView mProgressView1;
	private Toolbar toolbar;
	private View mNoNetwork;
	private ImageView mRetry;
	private ImageView mNoImage;
	private TextView mNoResult;

	/**
	 * Replaced in onCreate by the "photo_id" and "id" extras; getStringExtra gives null when an
	 * extra is absent.
	 */
	private String mPhotoid = "";
	private String mResid = "";
	/**
	 * Snapshot of the typed comment taken on the UI thread, so the background post never reads the
	 * EditText.
	 */
	private String mCommentText = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);

		mProgressLay = findViewById(R.id.progress_lay);
		mProgressView1 = (ProgressView)mProgressLay.findViewById(R.id.progress);
		mNoNetwork = findViewById(R.id.no_network_lay);
		mRetry = (ImageView)mNoNetwork.findViewById(R.id.refresh_img);

		mProgressView = (LinearLayout)findViewById(R.id.progress_view_lay);
		mProgressViewCircle = (ProgressView)findViewById(R.id.progress_view_cir);
		mDoneLay = (RelativeLayout)findViewById(R.id.done_lay);

		updatecomments = (ImageView) findViewById(R.id.update_comments);
		editcomments = (EditText) findViewById(R.id.editcomments);   
		comments_list = (ListView) findViewById(R.id.comments_list);
		mNoImage = (ImageView)findViewById(R.id.noresultimage);
		mNoResult = (TextView)findViewById(R.id.noresult);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		if(getIntent() != null){
			mPhotoid = getIntent().getStringExtra("photo_id");
			mResid = getIntent().getStringExtra("id");
		}
		// Offline at start: the spinner is stopped and the no-network layout is shown, whose retry
		// image repeats this check.
		if (Utils.isOnline(ReviewPhotosComments.this)) {
			new CommentsListing().execute("");
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView1.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		mDoneLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty-state views and the keyboard are hidden before validation, so they
				// stay hidden even when only a toast follows.
				mNoImage.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) ReviewPhotosComments.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mDoneLay.getWindowToken(), 0);
				// Only length is checked, so whitespace counts as a comment; "  " has length 2 and
				// is posted.
				if (editcomments.getText().length() > 0) {
					if (Utils.isOnline(ReviewPhotosComments.this)) {
						new UpdateComments().execute();
					}
					else {
						UIUtils.displayToast(ReviewPhotosComments.this, getString(R.string.nonet));
					}
				}
				else {
					UIUtils.displayToast(ReviewPhotosComments.this, "Enter your comments.");
				}
			}
		});

		mRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView1.start();
				// The 200 ms delay lets the spinner appear before connectivity is checked again;
				// the branches match the ones in onCreate.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Utils.isOnline(ReviewPhotosComments.this)) {
							new CommentsListing().execute("");
						} else {
							mProgressLay.setVisibility(View.GONE);
							mProgressView1.stop();
							mNoNetwork.setVisibility(View.VISIBLE);
						}
					}
				}, 200);
			}
		});

		comments_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Any row tap opens RestaurantDetails without extras.
				startActivity(new Intent(ReviewPhotosComments.this,RestaurantDetails.class));

			}
		});

	}
	//---------------------------Back press----------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
		// previous screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
	private class CommentsListing extends AsyncTask<String, Void, Boolean> {   

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressView1.start();
			mNoNetwork.setVisibility(View.GONE);
			// Detaching the adapter before clearing keeps the list view from reading the shared
			// list while the background thread refills it; clearing here means new rows append to
			// an empty list.
			comments_list.setAdapter(null);
			Mcomments_listing.clear();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// params[0] is passed through as the skip argument.
			if (commentsListing(params[0])) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressLay.setVisibility(View.GONE);
			mProgressView1.stop();
			// The empty state covers both a parse failure and a valid empty reply; {"data": []}
			// gives result true but size 0.
			if(result && Mcomments_listing.size() > 0){
				comments_list.setVisibility(View.VISIBLE);
				mNoImage.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				mAdapter = new CommentAdapter(ReviewPhotosComments.this);
				comments_list.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			else{
				comments_list.setVisibility(View.GONE);
				mNoImage.setVisibility(View.VISIBLE);
				mNoResult.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the background thread. The GET asks for the first 50 comments on restaurant mResid
	 * for photo mPhotoid, and adds userId only when a user_id is stored. Returns false on a
	 * JSONException; rows added before the failure stay in the list.
	 */
	private boolean commentsListing(String skip) {
		String URL ="";
		if (TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotosComments.this))) {
			URL = "http://app-server.example:3001/api/v1/activity/" + mResid + "/restaurant"
					+ "?type=comment&skip=0" + "&limit=50"+"&photoId="+ mPhotoid;
		} else {
			URL = "http://app-server.example:3001/api/v1/activity/" + mResid + "/restaurant"
					+ "?type=comment&userId=" + PrefUtil.getData("user_id", ReviewPhotosComments.this) +
					"&skip=0" + "&limit=50"+"&photoId="+ mPhotoid;
		}
		try {
			String response = HttpUtil
					.apimGETResponse(URL, PrefUtil.getData("user_id", ReviewPhotosComments.this),
							PrefUtil.getData("log_in_token",ReviewPhotosComments.this));
			JSONObject json_data = new JSONObject(response);

			// "data" must be an array, and each item needs description and a user with name and
			// _id; otherwise getString throws and the load reports false.
			JSONArray json_array = json_data.getJSONArray("data");
			for (int i = 0; i < json_array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_data1 = json_array.getJSONObject(i);
				map.put("description", json_data1.getString("description"));

				JSONObject user_data = json_data1.getJSONObject("user");
				map.put("name", user_data.getString("name"));
				map.put("user_id", user_data.getString("_id"));

				// img and totalCount are optional, so their keys are simply absent from the map,
				// and the adapter checks for null.
				if (user_data.has("img")) {
					JSONObject img_data = user_data.getJSONObject("img");
					map.put("user_img", img_data.getString("small"));
				}
				if(user_data.has("totalCount")){
					JSONObject total_data = user_data.getJSONObject("totalCount");
					map.put("follower", total_data.getString("follower"));
					map.put("review", total_data.getString("review"));
					map.put("ratings", total_data.getString("ratings"));
				}

				Mcomments_listing.add(map);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}


	private class UpdateComments extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before the background work starts, because doInBackground may
			// not touch views.
			mCommentText = editcomments.getText().toString();
			updatecomments.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressViewCircle.start();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (updateComments()) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			updatecomments.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			mProgressViewCircle.stop();
			// Utils.mResponse holds either the server's message or the fixed fallback set in
			// updateComments.
			if (!result) {
				UIUtils.displayToast(ReviewPhotosComments.this, Utils.mResponse);
				return;
			}
			// On success the input is cleared and the whole list is reloaded, so the new comment
			// shows up from the server's reply.
			editcomments.setText("");
			if (Utils.isOnline(ReviewPhotosComments.this)) {
				new CommentsListing().execute("");
			} else {
				UIUtils.displayToast(ReviewPhotosComments.this, getString(R.string.nonet));
			}
		}
	}

	private boolean updateComments() {

		JSONObject jsonUpdate = new JSONObject();
		try {
			// city and userId come from stored preferences, and createFrom from a string resource.
			jsonUpdate.put("type", "comment");
			jsonUpdate.put("city", PrefUtil.getData("city", ReviewPhotosComments.this));
			jsonUpdate.put("description", mCommentText);
			jsonUpdate.put("photoId",mPhotoid);
			jsonUpdate.put("userId", PrefUtil.getData("user_id", ReviewPhotosComments.this));
			jsonUpdate.put("restaurantId", mResid);
			jsonUpdate.put("createFrom", getString(R.string.device));

		} catch (Exception e) {}

		JSONObject top;
		try {
			top = new JSONObject(
					HttpUtil.apimPOSTResponse(
							"http://app-server.example:3001/api/v1/user/activity/restaurant", 
							jsonUpdate.toString(),PrefUtil.getData("user_id",
									ReviewPhotosComments.this),
									PrefUtil.getData("log_in_token",
											ReviewPhotosComments.this)));   
			// The message is stored before http_code is checked, so a rejected post still toasts
			// the server's own text. A missing message makes getString throw, which selects the
			// fixed fallback.
			Utils.mResponse = top.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.mResponse = "Unable to post your comments.";
			return false;
		}
		// Success only when http_code reads "200"; optString renders a numeric 200 as "200" and a
		// missing code as "", which counts as failure.
		return top.optString("http_code").equals("200");
	}

	/**
	 * Backed directly by Mcomments_listing; item ids are just positions, and getItem returns the
	 * row's map.
	 */
	public class CommentAdapter extends BaseAdapter {
		LayoutInflater inflater;
		viewHold viewholder = null;
		private Context context;

		public CommentAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return Mcomments_listing.size();
		}

		public Object getItem(int position) {
			return Mcomments_listing.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder pattern: views are looked up once per inflated row and kept in its tag for
			// later recycling.
			if (convertView == null) {
				viewholder = new viewHold();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.recentreviews, null);    

				viewholder.mUserName = (TextView) convertView.findViewById(R.id.name);
				viewholder.mReviewDesc = (TextView) convertView.findViewById(R.id.description);
				viewholder.mRate = (TextView) convertView.findViewById(R.id.ratingimage);
				viewholder.mUserImage = (ImageView) convertView.findViewById(R.id.user_img);
				viewholder.mFollowers = (TextView) convertView.findViewById(R.id.followers_reviews);  

				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			try {
				viewholder.mUserName.setText(Mcomments_listing.get(position).get("name"));
				// The counts line is blank unless both counts exist; review "3" and follower "10"
				// give "3", the reviewss string, " , ", "10" and the follower string.
				if (Mcomments_listing.get(position).get("review") == null || Mcomments_listing.get(position).get("follower") == null) {
					viewholder.mFollowers.setText("");
				} else {
				viewholder.mFollowers.setText(Mcomments_listing.get(position).get("review")+" "
						+getString(R.string.reviewss)+" , "+ Mcomments_listing.get(position).get("follower")
						+" "+getString(R.string.follower));
				}
				viewholder.mRate.setText(Mcomments_listing.get(position).get("ratings"));
				// Parsed twice: the first pass decodes entities, turning "&lt;b&gt;hi&lt;/b&gt;"
				// into "<b>hi</b>", and the second turns that markup into styled text.
				viewholder.mReviewDesc.setText(Html.fromHtml(Html
						.fromHtml(Mcomments_listing.get(position).get(
								"description")).toString()));

				// The tag remembers the URL last requested for this recycled ImageView, so
				// scrolling back to the same row does not load the same image again.
				if(viewholder.mUserImage.getTag() == null || !viewholder.mUserImage.getTag().equals(Mcomments_listing.get(position).get("user_img"))){
					Utils.imageLoader.displayImage(Mcomments_listing.get(position).get("user_img"), viewholder.mUserImage,Utils.options);
					viewholder.mUserImage.setTag(Mcomments_listing.get(position).get("user_img"));
				}

				// Listeners are set again on each bind so they capture this row's position rather
				// than the one the recycled view last showed.
				viewholder.mUserName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ReviewPhotosComments.this,ProfileActivity.class).putExtra("userid", Mcomments_listing.get(position).get("user_id")));

					}
				});
				viewholder.mUserImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ReviewPhotosComments.this,ProfileActivity.class).putExtra("userid", Mcomments_listing.get(position).get("user_id")));

					}
				});


			} catch (Exception e) {
				e.printStackTrace();
			} 
			return convertView;
		} 

		class viewHold {
			public TextView mUserName,mTime,mTotalLike,mTotalComment,
			mLocation,mBookMark,mFollowers;
			public TextView mReviewDesc,mRate;
			public ImageView mUserImage,mCommentImg;
		}
	}
}
