/*
 * Shows the comments on one restaurant photo and lets the user post a new one. onCreate reads the
 * photo and restaurant ids from the intent and starts Comments_listing, whose background step
 * fetches the comments into the shared Mcomments_listing list. Its onPostExecute then attaches a
 * CommentAdapter over that list or shows the empty state. Tapping the done area runs
 * Update_Comments, which posts the typed text and then always starts a fresh Comments_listing, so
 * the list reloads after every post attempt.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class PhotoCommentList extends AppCompatActivity {
	/**
	 * Each map holds "description", "name" and "user_id", plus "user_img", "follower", "review"
	 * and "ratings" only when the server sent them. The background task fills it and the adapter
	 * reads it on the UI thread.
	 */
	ArrayList<HashMap<String, String>> Mcomments_listing = new ArrayList<HashMap<String, String>>();
	ListView comments_list;
	ImageView updatecomments;
	EditText editcomments;
	private ImageView mNoImage;
	private TextView mNoResult;
	private CommentAdapter mAdapter;
	private RelativeLayout mDoneLay;
	private View mProgressLay;
	private LinearLayout mProgressView;
	private ProgressView mProgressViewCircle;
	/**
	 * Replaced by the "photoid" and "restaurantId" intent extras; both go into the GET query and
	 * the POST body.
	 */
	private String mResid = "", mPhotoId = "";
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);

		mProgressLay = findViewById(R.id.progress_lay);
		mProgressView = (LinearLayout) findViewById(R.id.progress_view_lay);
		mProgressViewCircle = (ProgressView) findViewById(R.id.progress_view_cir);
		mDoneLay = (RelativeLayout) findViewById(R.id.done_lay);
		updatecomments = (ImageView) findViewById(R.id.update_comments);
		editcomments = (EditText) findViewById(R.id.editcomments);
		comments_list = (ListView) findViewById(R.id.comments_list);
		mNoImage = (ImageView) findViewById(R.id.noresultimage);
		mNoResult = (TextView) findViewById(R.id.noresult);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		if (getIntent() != null) {
			mPhotoId = getIntent().getStringExtra("photoid");
			mResid = getIntent().getStringExtra("restaurantId");
		}

		// The first load runs only when online; otherwise a toast is shown and the list stays as
		// laid out.
		if (Utils.isOnline(PhotoCommentList.this)) {
			new Comments_listing().execute("");
		} else
			UIUtils.displayToast(PhotoCommentList.this, getString(R.string.nonet));

		mDoneLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so it closes whether or not the post
				// goes ahead.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mDoneLay.getWindowToken(), 0);
				// Only an empty field is rejected; the text is not trimmed, so a comment of spaces
				// is sent.
				if (editcomments.getText().length() > 0) {
					if (Utils.isOnline(PhotoCommentList.this)) {
						new Update_Comments().execute("");

					} else
						UIUtils.displayToast(PhotoCommentList.this, getString(R.string.nonet));
				} else
					UIUtils.displayToast(PhotoCommentList.this, "Enter your comments.");
			}
		});

		comments_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				// A non-empty stored user_id counts as logged in. The tapped position indexes
				// Mcomments_listing directly because getItemId and getItem map position to the
				// same index.
				if (!TextUtils.isEmpty(PrefUtil.getData("user_id", PhotoCommentList.this))) {
					startActivity(new Intent(PhotoCommentList.this, ProfileActivity.class).putExtra("userid", Mcomments_listing.get(position).get("user_id")));
				} else
					startActivity(new Intent(PhotoCommentList.this, LaunchActivity.class));
			}
		});
	}

	// This is how you handle all options item select in activities
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar back arrow finishes the activity; other items go to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private boolean Comments_listing(String args) {
		// The logged-out URL leaves out userId. Both ask for the first 50 comments (skip=0,
		// limit=50), and no later page is fetched.
		String url = "";
		if (TextUtils.isEmpty(PrefUtil.getData("user_id", this)))
			url = "http://api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment&skip=0&limit=50&photoId=" + mPhotoId;
		else
			url = "http://api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment&userId=" + PrefUtil.getData("user_id", this)
					+ "&skip=0&limit=50&photoId=" + mPhotoId;
		JSONObject top;
		try {
			// The stored user id and login token travel with the request; a body that is not valid
			// JSON ends up in the catch below.
			top = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));

			JSONArray jarr = top.getJSONArray("data");
			for (int i = 0; i < jarr.length(); i++) {
				HashMap<String, String> comments_listing = new HashMap<String, String>();
				JSONObject childobj = jarr.getJSONObject(i);
				comments_listing.put("description", childobj.getString("description"));
				JSONObject userobj = childobj.getJSONObject("user");
				comments_listing.put("name", userobj.getString("name"));
				comments_listing.put("user_id", userobj.getString("_id"));
				// Missing "img" or "totalCount" objects leave those keys out of the map, so the
				// adapter's get returns null for them.
				if (userobj.has("img"))
					comments_listing.put("user_img", userobj.getJSONObject("img").getString("small"));
				if (userobj.has("totalCount")) {
					JSONObject totalcntobj = userobj.getJSONObject("totalCount");
					comments_listing.put("follower", totalcntobj.getString("follower"));
					comments_listing.put("review", totalcntobj.getString("review"));
					comments_listing.put("ratings", totalcntobj.getString("ratings"));
				}
				Mcomments_listing.add(comments_listing);
			}
		} catch (JSONException e) {
			// A JSON error ends the loop early, and entries parsed before it stay in the list. The
			// method returns true in every case, so callers judge success by the list size.
			e.printStackTrace();
		}

		return true;
	}

	private boolean Update_Comments(String args) {

		// A failing put is swallowed, so that field is left out of the body.
		JSONObject postDataParams = new JSONObject();
		try {
			postDataParams.put("type", "comment");
			postDataParams.put("city", PrefUtil.getData("city", this));
			postDataParams.put("description", editcomments.getText().toString());
			postDataParams.put("photoId", mPhotoId);
			postDataParams.put("userId", PrefUtil.getData("user_id", this));
			postDataParams.put("restaurantId", mResid);
			postDataParams.put("createFrom", getString(R.string.device));
		} catch (Exception e) {
		}

		String url = "http://api.example:3001/api/v1/user/activity/restaurant";
		JSONObject top;
		try {
			top = new JSONObject(HttpUtil.apimPOSTResponse(url, postDataParams.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
			// The server message is kept in Utils.mResponse so onPostExecute can show it. If
			// "message" is missing, getString throws, the method returns false, and the earlier
			// message stays in place.
			Utils.mResponse = top.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// Success needs the string "200" in http_code. optString gives "" when the key is absent,
		// so a missing code counts as failure.
		return top.optString("http_code").equals("200");
	}

	public class CommentAdapter extends BaseAdapter {
		/**
		 * This single holder field is overwritten on every getView call and only points at the row
		 * being bound.
		 */
		viewHold viewholder = null;
		private Context context;
		class viewHold {
			public TextView mUserName, mReviewDesc, mRate, mLocation, mTime, mTotalLike, mTotalComment, mBookMark;
			public ImageView mUserImage, mLikeImg, mCommentImg;
			public TextView mFollowers;
		}
		public CommentAdapter(Context c) {
			context = c;
		}
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return Mcomments_listing.size();
		}

		@Override
		public Object getItem(int position) {
			return Mcomments_listing.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views looked up once, with the holder stored in the
			// tag. Recycled rows take the holder from the tag instead.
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
			} else
				viewholder = (viewHold) convertView.getTag();

			// An exception while binding leaves the row partly filled and is only printed.
			try {
				viewholder.mUserName.setText(Mcomments_listing.get(position).get("name"));
				viewholder.mFollowers.setText(Mcomments_listing.get(position).get("review") + " " + getString(R.string.reviewss) + " , "
						+ Mcomments_listing.get(position).get("follower") + " " + getString(R.string.follower));
				viewholder.mRate.setText(Mcomments_listing.get(position).get("ratings"));
				// fromHtml runs twice. The first pass turns entities such as "&lt;b&gt;" into the
				// text "<b>", and the second renders that text as markup.
				viewholder.mReviewDesc.setText(Html.fromHtml(Html.fromHtml(Mcomments_listing.get(position).get("description")).toString()));
				// The ImageView tag remembers the URL it last loaded, so a recycled row already
				// showing the same picture is not reloaded.
				if (viewholder.mUserImage.getTag() == null || !viewholder.mUserImage.getTag().equals(Mcomments_listing.get(position).get("user_img"))) {
					Utils.imageLoader.displayImage(Mcomments_listing.get(position).get("user_img"), viewholder.mUserImage, Utils.options);
					viewholder.mUserImage.setTag(Mcomments_listing.get(position).get("user_img"));
				}
				// Listeners capture this row's final position. Unlike the row tap, they open the
				// profile without checking for a stored user_id.
				viewholder.mUserName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(PhotoCommentList.this, ProfileActivity.class).putExtra("userid", Mcomments_listing.get(position).get("user_id")));
					}
				});
				viewholder.mUserImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(PhotoCommentList.this, ProfileActivity.class).putExtra("userid", Mcomments_listing.get(position).get("user_id")));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	private class Comments_listing extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mNoImage.setVisibility(View.GONE);
			mNoResult.setVisibility(View.GONE);
			mProgressLay.setVisibility(View.VISIBLE);
			// The adapter is detached before the list is cleared and refilled off the UI thread.
			// It is reattached only in onPostExecute.
			comments_list.setAdapter(null);
			Mcomments_listing.clear();

		}

		@Override
		protected Boolean doInBackground(String... param) {

			// Both callers pass "", and Comments_listing ignores the argument.
			if (Comments_listing(param[0])) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressLay.setVisibility(View.GONE);
			super.onPostExecute(result);
			// The choice between the list and the empty state rests on the list size, not on
			// result.
			if (Mcomments_listing.size() > 0) {
				comments_list.setVisibility(View.VISIBLE);
				mNoImage.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				// A new adapter is built after each load over the same shared list.
				mAdapter = new CommentAdapter(PhotoCommentList.this);
				comments_list.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			} else {
				comments_list.setVisibility(View.GONE);
				mNoImage.setVisibility(View.VISIBLE);
				mNoResult.setVisibility(View.VISIBLE);
			}

		}
	}

	private class Update_Comments extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The send icon is swapped for the spinner while the post runs.
			updatecomments.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressViewCircle.start();
		}

		@Override
		protected Boolean doInBackground(String... param) {

			if (Update_Comments(param[0])) {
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
			// On success the input is cleared; on failure the text stays and the stored server
			// message is shown.
			if (result)
				editcomments.setText("");
			else
				UIUtils.displayToast(PhotoCommentList.this, Utils.mResponse);

			// The list reloads after every post, successful or not, when the device is online.
			if(Utils.isOnline(PhotoCommentList.this))
				new Comments_listing().execute("");
			else
				UIUtils.displayToast(PhotoCommentList.this, getString(R.string.nonet));
		}
	}
}
