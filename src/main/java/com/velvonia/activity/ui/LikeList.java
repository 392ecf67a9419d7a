/*
 * Shows the users who liked one review, loading them page by page and letting the signed-in user
 * follow or unfollow each one. onCreate reads the review and restaurant ids from the intent and
 * starts a Likelisting task. That task calls like_listing on a background thread, which fetches a
 * page of up to mLimit rows and appends them to mLike_list on the UI thread. LikeAdapter renders
 * mLike_list plus one trailing footer row. A tap on a row's follow control starts AddFriend, which
 * runs addFriend and then refreshes the adapter, with mLike_list as the state all of them read and
 * write.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class LikeList extends AppCompatActivity{

	private LikeAdapter mAdapter;
	private int position = 0;
	private String userid_ = "";
	/**
	 * Rows of parsed like data, keyed by strings such as name, user_id, isFollow and followerid;
	 * the adapter indexes straight into this list, so row positions match list positions.
	 */
	ArrayList<HashMap<String, String>> mLike_list = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch state written by the row touch listener just before an AddFriend task is built;
	 * AddFriend copies followerstr and mFolloweingId into its own fields when it is constructed.
	 */
	private String mFollowerId = "", mId = "", followerstr = "",
			mFolloweingId = "";
	private String mFollowingcode = "";

	private View mProgressLay, mNoNetwork;
	private ProgressView mProgressView;
	private TextView mTitle, mNoResult;
	private ImageView mRetry,mNoImage;
	private ListView mLikelist;
	private String mResid, mReviewid;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list);

		mProgressLay = findViewById(R.id.progress_lay);
		mNoNetwork = findViewById(R.id.no_network_lay);

		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);

		mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
		
		mLikelist = (ListView) findViewById(R.id.likelist);
		
		mTitle = (TextView) findViewById(R.id.header_title);
		
		mNoImage = (ImageView) findViewById(R.id.noresultimage);
		mNoResult = (TextView) findViewById(R.id.noresult);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		
		if (getIntent() != null) {
			mReviewid = getIntent().getStringExtra("reviewid");
			mResid = getIntent().getStringExtra("id");
		}

		// Only the first page shows the full-screen progress layout, selected by mFirstLoading;
		// when offline, the no-network layout with its retry button is shown instead.
		if (Utils.isOnline(LikeList.this)) {
			mFirstLoading = true;
			new Likelisting().execute(0);
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		// Later pages are requested as the list scrolls; the listener supplies the skip offset
		// that like_listing sends as the query's skip parameter.
		mLikelist.setOnScrollListener(new EndlessScrollListener(0, 0) {

			@Override
			public boolean onLoadMore(int skip, int totalItemsCount) {
				if (Utils.isOnline(LikeList.this)) {
					new Likelisting().execute(skip);
				} else {
					UIUtils.displayToast(LikeList.this,
							getString(R.string.nonet));
				}
				return true;
			}
		});
		
		mRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();

				// The 200 ms delay lets the progress layout appear before connectivity is checked
				// again and the first page is reloaded from skip 0.
				Handler mHandle = new Handler();
				mHandle.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Utils.isOnline(LikeList.this)) {
							mFirstLoading = true;
							new Likelisting().execute(0);
						} else {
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
	 * Page size sent as the limit query parameter.
	 */
	int mLimit = 20;
	/**
	 * Set when the server answers with http_code 400 and cleared at the start of each Likelisting
	 * run; the footer collapses to an empty view while it is true.
	 */
	public boolean mLoadingFinished = false;
	boolean mFirstLoading = false;

	/**
	 * Runs on the Likelisting background thread. Builds the page URL, fetches and parses it, and
	 * returns false on any JSONException, in which case nothing from that page is added, because
	 * the append is posted only after the whole loop succeeds.
	 */
	private boolean like_listing(Integer skip) {
		final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

		String url = "";

		// userId is added to the query only when a user is signed in; otherwise the request
		// carries only type, skip, limit and reviewId.
		if (TextUtils.isEmpty(PrefUtil.getData("user_id", LikeList.this)))
			url = "http://api.example:3001/api/v1/" + "activity/" + mResid
					+ "/restaurant" + "?" + "type=" + "like" + "&" + "skip="
					+ skip + "&limit=" + mLimit + "&reviewId=" + mReviewid;
		else
			url = "http://api.example:3001/api/v1/" + "activity/" + mResid
					+ "/restaurant" + "?" + "type=" + "like" + "&"
					+ "userId=" + PrefUtil.getData("user_id", LikeList.this)
					+ "&skip=" + skip
					+ "&limit=" + mLimit + "&reviewId=" + mReviewid;

		JSONObject jsonObj;
		try {

			String latest_review = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", LikeList.this),
					PrefUtil.getData("log_in_token", LikeList.this));
			jsonObj = new JSONObject(latest_review);

			// A 400 code marks the end of the pages, but parsing still continues, so a 400 reply
			// without a data array takes the JSONException path and returns false.
			if (jsonObj.getString("http_code").equals("400")) {
				mLoadingFinished = true;

			}

			JSONArray arr = jsonObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject like = arr.getJSONObject(i);

				// The "" + prefix keeps each value a String; getString throws for any missing key
				// and fails the whole page, whereas city, user, img, totalCount and follower are
				// optional and checked first.
				map.put("_id", "" + like.getString("_id"));
				map.put("type", "" + like.getString("type"));
				map.put("reviewId", "" + like.getString("reviewId"));
				map.put("restaurantId", "" + like.getString("restaurantId"));
				
				if(!like.isNull("city"))
				map.put("city", "" + like.getString("city"));
				
				map.put("cOn", "" + like.getString("cOn"));

				if (like.has("user")) {
					JSONObject user = like.getJSONObject("user");

					map.put("name", "" + user.getString("name"));
					map.put("user_id", "" + user.getString("_id"));

					if (user.has("img"))
						map.put("user_image", "" + user.getJSONObject("img").getString("small"));
					
					if (user.has("totalCount")) {
						JSONObject tot = user.getJSONObject("totalCount");
						
						map.put("followers", "" + tot.getString("follower"));
						map.put("reviews", "" + tot.getString("review"));
					}
				}

				// A follower object means the signed-in user already follows this person; its id
				// is kept as followerid, the record id addFriend sends when unfollowing.
				if (like.has("follower")) {
					map.put("followerid", "" + like.getJSONObject("follower").getString("id"));
					map.put("isFollow", "true");
				} else {
					map.put("isFollow", "false");
				}

				fetched.add(map);
			}
			// The rows are appended on the UI thread so the list the adapter reads changes only
			// there, followed by a refresh if the adapter already exists.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLike_list.addAll(fetched);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;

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
	 * Runs on the AddFriend background thread and toggles following for the row at position.
	 * followerstr "true" means the row is currently followed, so a PUT carrying the follow record
	 * id mFolloweingId is sent; otherwise a POST creates a follow that includes the signed-in
	 * user's city. Returns true even when parsing fails, so the adapter is refreshed either way.
	 */
	private boolean addFriend(String userid_, int position, String followerstr, String mFolloweingId) {

		JSONObject addfrndj = new JSONObject();
		try {

			if (followerstr.equals("true")) {
				
				addfrndj.put("type", "follower");
				addfrndj.put("followingId", userid_);
				addfrndj.put("id", mFolloweingId);
				addfrndj.put("createFrom", getString(R.string.device));
				addfrndj.put("userId", PrefUtil.getData("user_id", LikeList.this));
				
			} else {
				
				addfrndj.put("type", "follower");
				addfrndj.put("city", PrefUtil.getData1("location", LikeList.this));
				addfrndj.put("followingId", userid_);
				addfrndj.put("createFrom", getString(R.string.device));
				addfrndj.put("userId", PrefUtil.getData("user_id", LikeList.this));
				
			}
			
			String addfrndurl = "http://api.example:3001/api/v1/" + "user/activity/restaurant";
			
			JSONObject addjs;
			if (followerstr.equals("true")) {
				
				addjs = new JSONObject(HttpUtil.apimPUTResponse(addfrndurl,
						addfrndj.toString(), PrefUtil.getData("user_id", LikeList.this),
						PrefUtil.getData("log_in_token", LikeList.this)));
				
			} else {
				
				addjs = new JSONObject(HttpUtil.apimPOSTResponse(addfrndurl,
						addfrndj.toString(), PrefUtil.getData("user_id", LikeList.this),
						PrefUtil.getData("log_in_token", LikeList.this)));
				
				// A new follow's record id is saved into the row as followerid so a later tap can
				// send it back with the unfollow PUT.
				JSONObject data = addjs.getJSONObject("data");
				
				if (data.has("id")) {
					mFolloweingId = data.getString("id");
					mLike_list.get(position).put("followerid", mFolloweingId);
				}
				
			}
			
			Utils.mResponse = addjs.getString("message");
			mFollowingcode = addjs.getString("http_code");
			
			// Picks the new follow state from the response code and the request kind. Following
			// with 200: true != false, so isFollow becomes true. Unfollowing with 200: true !=
			// true, so false. A non-200 keeps the previous state: a failed follow gives false and
			// a failed unfollow gives true.
			if (mFollowingcode.equals("200") != followerstr.equals("true")) {
				
				mLike_list.get(position).put("isFollow", "true");
				
			} else {
				
				mLike_list.get(position).put("isFollow", "false");
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Renders mLike_list plus one extra footer row at the end, using two view types so footer and
	 * data rows are recycled separately.
	 */
	public class LikeAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_LOADING = 0;
		public static final int VIEW_TYPE_ACTIVITY = 1;
		/**
		 * While this keeps its initial -1, any non-negative position passes the footer check, so
		 * whether the footer shows rests on mLoadingFinished alone.
		 */
		protected int serverListSize = -1;

		public LikeAdapter(Context context) {
			this.context = context;
		}

		private Context context;
		LayoutInflater inflater;

		/**
		 * One more than the data size: with 20 rows, positions 0 to 19 are data and position 20 is
		 * the footer.
		 */
		public int getCount() {
			return mLike_list.size() + 1;
		}

		/**
		 * Only data rows respond to clicks; the footer row is disabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
		}

		@Override
		public int getItemViewType(int position) {
			return position >= mLike_list.size() ? VIEW_TYPE_LOADING
					: VIEW_TYPE_ACTIVITY;
		}

		/**
		 * Returns null for the footer position.
		 */
		public Object getItem(int position) {
			int type = getItemViewType(position);
			HashMap<String, String> item = null;
			if (type == VIEW_TYPE_ACTIVITY) {
				item = mLike_list.get(position);
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		class viewHold {
			public TextView mUserName, mReview, mBookMark, mLocation;
			public TextView mReviewDesc;
			public ImageView addfriend, mCommentImg, mUserImage;
			public LinearLayout mLikeLay;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == VIEW_TYPE_LOADING) {
				return getFooterView(position, convertView, parent);
			} else {
				return getDataRow(position, convertView, parent);
			}
		}

		/**
		 * Once loading has finished, the footer is replaced with an empty View so no loading
		 * indicator remains at the bottom.
		 */
		public View getFooterView(int position, View convertView,
				ViewGroup parent) {
			if (position >= serverListSize && mLoadingFinished) {
				return new View(context);
			}
			View v = convertView;
			if (v == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_footer, null);
			}
			return v;
		}

		/**
		 * Inflates a row once and caches its views in a viewHold tag; recycled rows reuse that
		 * holder and rebind every field and listener for the new position. Any exception while
		 * binding is printed and the row is still returned.
		 */
		public View getDataRow(int position, View convertView, ViewGroup parent) {
			viewHold holder;
			if (convertView == null) {

				holder = new viewHold();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.add_friends_adapter,
						null);
				holder.mUserName = (TextView) convertView.findViewById(R.id.name);
				holder.mReview = (TextView) convertView.findViewById(R.id.tag);

				holder.addfriend = (ImageView) convertView.findViewById(R.id.addfriend);
				holder.mLikeLay = (LinearLayout) convertView.findViewById(R.id.addfriend_lay);

				holder.mUserImage = (ImageView) convertView.findViewById(R.id.profile);

				convertView.setTag(holder);
			} else {
				holder = (viewHold) convertView.getTag();
			}
			try {
				holder.mUserName.setText(mLike_list.get(position).get("name"));
				holder.mReview.setText(mLike_list.get(position).get( "reviews" ) + " " +
						getString(R.string.reviewss) + " , " +
								mLike_list.get(position).get("followers") + "  " + getString(R.string.follower));

				mFollowerId = mLike_list.get(position).get("_id");

				// The follow control is hidden on the signed-in user's own row.
				if (PrefUtil.getData("user_id", LikeList.this).equals(
						mLike_list.get(position).get("user_id"))) {
					holder.addfriend.setVisibility(View.GONE);
				} else {
					holder.addfriend.setVisibility(View.VISIBLE);
				}

				if (mLike_list.get(position).get("isFollow").equals("true")) {
					holder.addfriend.setBackgroundResource(R.drawable.green_tick);
				} else {
					holder.addfriend.setBackgroundResource(R.drawable.plus);
				}

				if (!TextUtils.isEmpty(mLike_list.get(position).get( "user_image" ))) {
					// The image URL is stored as the view's tag so a recycled row already showing
					// the same URL skips reloading it.
					if (holder.mUserImage.getTag() == null || !holder.mUserImage.getTag()
										.equals(mLike_list.get(position).get("user_image"))) {
						
						Utils.imageLoader.displayImage(
								mLike_list.get(position).get("user_image"),
								holder.mUserImage, Utils.options);
						holder.mUserImage.setTag(mLike_list.get(position).get("user_image"));
					}
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, holder.mUserImage,
							Utils.options);
				}

				// Non-UP events return true so the listener keeps receiving the gesture, and only
				// the UP event acts. Signed-out users are sent to LaunchActivity instead.
				holder.mLikeLay.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent arg1) {
						if (arg1.getAction() != MotionEvent.ACTION_UP) {
							return true;
						}

						if (!TextUtils.isEmpty(PrefUtil.getData("user_id", LikeList.this))) {

							// A followed row passes its follow record id and an unfollowed row
							// passes the user's id; followerstr records which case applies, and
							// AddFriend copies both values at construction.
							if (mLike_list.get(position).get("isFollow").equals("true")) {
								mId = mLike_list.get(position).get("followerid");
								mFolloweingId = mId;
								followerstr = "true";
							} else {
								mId = mLike_list.get(position).get("user_id");
								followerstr = "false";
							}

							
							if (Utils.isOnline(LikeList.this)) {
								new AddFriend(mId, context, position,  mLike_list.get(position).get("name")).execute();
	
							} else {
								UIUtils.displayToast(LikeList.this,
										 getString(R.string.nonet));
							}
						} else {
							
							startActivity(new Intent(LikeList.this,LaunchActivity.class));
							
						}
						return false;
					}
				});

				// Name and avatar taps open the liker's profile for signed-in users, or
				// LaunchActivity otherwise.
				holder.mUserName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(PrefUtil.getData("user_id",LikeList.this))) {
							
							startActivity(new Intent(LikeList.this,ProfileActivity.class).putExtra("userid",mLike_list.get(position).get("user_id")));
							
						} else {
							
							startActivity(new Intent(LikeList.this,LaunchActivity.class));
							
						}
						
					}
				});

				holder.mUserImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(PrefUtil.getData("user_id",LikeList.this))) {
							
							startActivity(new Intent(LikeList.this,ProfileActivity.class).putExtra("userid",mLike_list.get(position).get("user_id")));
							
						} else {
							
							startActivity(new Intent(LikeList.this,LaunchActivity.class));
							
						}
						
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	}

	/**
	 * Loads one page: the argument is the skip offset, and the result tells whether parsing
	 * succeeded.
	 */
	private class Likelisting extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cleared before each fetch so a previous 400 does not keep the footer hidden;
			// like_listing sets it again if this page is the last.
			mLoadingFinished = false;

			if (mFirstLoading) {
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
				mNoNetwork.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			if (like_listing(params[0])) {
				return true;
			}

			return false;
		}

		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {

			// mFirstLoading is cleared here, so later scroll pages load without the full-screen
			// progress layout.
			if (mFirstLoading) {
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}

			mFirstLoading = false;

			super.onPostExecute(result);
			if (mLike_list.size() > 0) {
				
				mTitle.setText(mLike_list.size() + " " + getString(R.string.likes));
				
				mLikelist.setVisibility(View.VISIBLE);
				mNoImage.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				
				// The adapter is created only once the first non-empty page arrives; after that
				// the existing one is refreshed.
				if (mLikelist.getAdapter() == null) {
					mAdapter = new LikeAdapter(LikeList.this);
					mLikelist.setAdapter(mAdapter);

				} else {
					mAdapter.notifyDataSetChanged();
				}

			} else {
				
				mTitle.setText("0" + " " + getString(R.string.likes));
				
				mLikelist.setVisibility(View.GONE);
				// With no rows, a successful parse shows the no-results image and text, while a
				// failed one shows the no-network layout so the user can retry.
				mNoImage.setVisibility(result ? View.VISIBLE : View.GONE);
				mNoResult.setVisibility(result ? View.VISIBLE : View.GONE);
				mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
			}

		}
	}

	public class AddFriend extends AsyncTask<Void, Void, Boolean> {
		Context ctx;
		/**
		 * These field initializers run at construction, so each task keeps the followerstr and
		 * mFolloweingId set by the tap that created it, even if another tap changes them
		 * afterwards.
		 */
		private final String mTaskUserId, mTaskFollower = followerstr, mTaskFollowingId = mFolloweingId;
		private final int mTaskPosition;

		public AddFriend(String userId, Context activity, int mPosition,
				String mseen) {
			this.ctx = activity;
			mTaskUserId = userId;
			mTaskPosition = mPosition;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (addFriend(mTaskUserId, mTaskPosition, mTaskFollower, mTaskFollowingId)) {
				return true;
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Refreshes all rows so the tapped row's icon reflects the isFollow value addFriend
			// wrote.
			mAdapter.notifyDataSetChanged();
		}

	}
}
