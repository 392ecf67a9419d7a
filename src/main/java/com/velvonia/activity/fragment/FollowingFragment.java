/*
 * Shows a paged list of the users a profile follows, fetched from a REST endpoint, and lets the
 * signed-in user unfollow them. onCreateView starts the first GetFollowingByUser task when online.
 * Otherwise it shows the no-network layout with a retry button. The endless-scroll listener starts
 * later tasks with the page number it supplies. Each task parses JSON on a background thread into
 * maps that are appended to the shared mFoolowingList on the UI thread, then switches between the
 * list, empty and no-network layouts. FollowingsAdapter reads that same list, and its rows start
 * friend_unfriend tasks that send a PUT and drop the row on a 2xx status.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.ui.EndlessScrollListener;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingFragment extends Fragment {
	LinearLayout mNoResultLay;
	ImageView noresultimage;
	private ListView followings_list;
	/**
	 * Last http_code returned by call_api; it is written and then read inside the same lock in
	 * friend_unfriend.
	 */
	private String mStatusCode = "";
	Context thiscontext;
	/**
	 * Backing list for the adapter, one map per followed user, with string keys such as _id,
	 * followingId, name, user_img, follower and review. Rows are appended only on the UI thread
	 * and removed after a successful unfollow.
	 */
	ArrayList<HashMap<String, String>> mFoolowingList = new ArrayList<HashMap<String, String>>();
	private String username;
	private String mUserId = "";
	private ImageView mAddFriend, mRetry;
	private View mProgressLay;
	private View mNoNetwork;
	private FollowingsAdapter mAdapter;
	private ProgressView mProgressView;

	// Variables for adapter loading
	int mLimit = 20;
	/**
	 * Set when the server answers http_code 400, or when the first page holds fewer than mLimit
	 * rows. While it is set, the footer row renders as an empty view instead of the loading
	 * layout. Every task resets it to false in onPreExecute.
	 */
	public boolean mLoadingFinished = false;

	// Boolean variable to check for the first loading
	boolean mFirstLoading = false;

	// Handle Loading operation from background
	private ProgressDialogHandler mBaseHandler;

	/**
	 * Inflates the layout and chooses the starting state. A first load is marked with
	 * mFirstLoading so the task shows and hides the full-screen progress layout, which later page
	 * loads skip.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.following_fragment, container, false);
		mNoResultLay = (LinearLayout) v.findViewById(R.id.noresult_lay);
		noresultimage = (ImageView) v.findViewById(R.id.noresultimage);
		followings_list = (ListView) v.findViewById(R.id.following_list);
		

		mProgressLay = v.findViewById(R.id.progress_lay);
		mNoNetwork = v.findViewById(R.id.no_network_lay);
		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
		mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);

		// Set thiscontext value
		thiscontext = container.getContext();

		mBaseHandler = new ProgressDialogHandler(thiscontext);
		if (Utils.isOnline(getActivity())) {
			mFirstLoading = true;
			// From API 11 the thread pool executor is requested explicitly, so this first fetch
			// does not wait behind other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= 11) {
				new GetFollowingByUser().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, 0);
			} else {
				new GetFollowingByUser().execute(0);
			}
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		// Listener for adapter loading
		followings_list.setOnScrollListener(new EndlessScrollListener(0, 0) {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// More rows are requested only once at least 19 are loaded, so a short first page
				// never starts a second request. The page value from EndlessScrollListener is
				// passed on unchanged as the task argument.
				if (mFoolowingList.size() >= 19) {
					if (Utils.isOnline(getActivity())) {
						new GetFollowingByUser().execute(page);
					} else {
						UIUtils.displayToast(getActivity(),
								getString(R.string.nonet));

					}
				}

				return true;
			}

		});

		// OnClickListener for retrying to connect to the internet
		mRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();

				// The progress spinner is shown for 200 ms before connectivity is checked again,
				// and the first-load path is used if the device is online.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Utils.isOnline(getActivity())) {

							mFirstLoading = true;
							new GetFollowingByUser().execute(0);
						} else {
							mProgressLay.setVisibility(View.GONE);
							mProgressView.stop();
							mNoNetwork.setVisibility(View.VISIBLE);
						}
					}
				}, 200);
			}
		});
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Runs on the task's background thread. The user id comes from ProfileActivity when set, else
	 * from saved preferences, and page is sent as skip: page 2 gives skip=2&limit=20. Any
	 * exception (network, JSON, missing key, or getActivity() returning null) makes it return
	 * false, and onPostExecute turns that into the no-network layout or a toast.
	 */
	private boolean getFollowingData(int page) {

		if (!TextUtils.isEmpty(ProfileActivity.mUserId)) {
			mUserId = ProfileActivity.mUserId;
		} else {
			mUserId = PrefUtil.getData("user_id", getActivity());
		}
		final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

		String mUrl = "http://api.server.example:3001/api/v1/user/follower?type=following&userId="
				+ mUserId + "&skip="+page+"&limit="+mLimit;
		try {

			JSONObject object = new JSONObject(HttpUtil.apimGETResponse(mUrl,
					PrefUtil.getData("user_id", getActivity()),
					PrefUtil.getData("log_in_token", getActivity())));

			
			// A 400 code marks the end of the data, but parsing still goes on; if the response
			// then has no data array, the exception path returns false.
			if(object.getString("http_code").equals("400"))
			{
				mLoadingFinished = true;
			}
			JSONArray jArray = object.getJSONArray("data");

			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_data = null;

				json_data = jArray.getJSONObject(i);
				map.put("_id", json_data.getString("_id"));
				if (json_data.has("type"))
					map.put("type", json_data.getString("type"));
				map.put("userId", json_data.getString("userId"));
				if (json_data.has("followingId"))
					map.put("followingId",
							json_data.getString("followingId"));

				if (json_data.has("city"))
					map.put("city", json_data.getString("city"));

				if (!json_data.isNull("user")) {
					JSONObject userInfoObject = json_data
							.getJSONObject("user");

					// name is read without a has() check, so a user object without it fails the
					// whole page.
					map.put("name", userInfoObject.getString("name"));
					if (userInfoObject.has("img")) {
						JSONObject image = userInfoObject
								.getJSONObject("img");
						// An empty user_img tells the adapter to load the default profile drawable
						// instead.
						if (!image.isNull("small")) {
							map.put("user_img",
									image.getString("small"));
						} else
							map.put("user_img", "");
					} else
						map.put("user_img", "");

					if (userInfoObject.has("totalCount")) {
						JSONObject totalCount = userInfoObject
								.getJSONObject("totalCount");
						map.put("follower",
								totalCount.getString("follower"));
						map.put("review",
								totalCount.getString("review"));
					}

				}
				fetched.add(map);

			}
			// Rows are gathered locally and appended on the UI thread, where the adapter reads the
			// list. The Runnable is queued before the task's result is delivered, so the size
			// checks in onPostExecute already see the new rows.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFoolowingList.addAll(fetched);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fetches one page per instance; the single Integer argument is the page number passed to
	 * getFollowingData.
	 */
	private class GetFollowingByUser extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set flag value
			mLoadingFinished = false;

			if (mFirstLoading) {
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
				mNoNetwork.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return getFollowingData(params[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (mFirstLoading) {
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}

			// After the first page only: 12 rows with mLimit 20 gives 12 <= 19, so loading is
			// marked finished and the footer goes blank. A full page of 20 leaves it open.
			if (mFirstLoading) {
				if (mFoolowingList.size() > 0) {
					if (mFoolowingList.size() <= (mLimit - 1)) {
						mLoadingFinished = true;
					} else {
						mLoadingFinished = false;
					}
				}
			}
			mFirstLoading = false;

			// Success with rows shows the list, creating the adapter only the first time. Success
			// with no rows shows the no-result layout. Failure with an empty list shows the
			// no-network layout, and failure with rows already shown only raises a toast.
			if (result) {
				if (mFoolowingList.size() > 0) {
					followings_list.setVisibility(View.VISIBLE);
					mNoResultLay.setVisibility(View.GONE);
					if (followings_list.getAdapter() == null) {
						mAdapter = new FollowingsAdapter(getActivity());
						followings_list.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					followings_list.setVisibility(View.GONE);
					mNoResultLay.setVisibility(View.VISIBLE);
				}
			} else if (mFoolowingList.isEmpty()) {
				followings_list.setVisibility(View.GONE);
				mNoResultLay.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
			} else {
				UIUtils.displayToast(getActivity(), getString(R.string.nonet));
			}

		}
	}

	/**
	 * Runs on a background thread. The body carries the follow record's _id as id, the followed
	 * user's id and the signed-in user's id. The response message goes to Utils.mResponse and the
	 * code to mStatusCode; it returns false only on a JSONException, which includes an unparsable
	 * response.
	 */
	private boolean call_api(String userId, String followingId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("followingId", followingId);
			obj.put("id", userId);
			obj.put("userId",
					PrefUtil.getData("user_id", getActivity()));
			JSONObject object = new JSONObject(
					HttpUtil.apimPUTResponse("http://api.server.example:3001/api/v1/user/follower",
							obj.toString(), PrefUtil.getData("user_id",
									getActivity()), PrefUtil.getData(
									"log_in_token", getActivity())));

			Utils.mResponse = object.getString("message");
			mStatusCode = object.getString("http_code");

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Captures the row's map when built on the UI thread, so the removal targets that map even if
	 * positions shift before the request finishes.
	 */
	public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {
		Context ctx;
		private final String mTaskUserId, mTaskFollowingId;
		private final HashMap<String, String> mItem;

		public friend_unfriend(String userId, Context mContext, int pos,
				String mFollowingId) {
			this.ctx = mContext;
			this.mTaskUserId = userId;
			this.mTaskFollowingId = mFollowingId;
			this.mItem = mFoolowingList.get(pos);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Locking on the fragment keeps concurrent unfollow tasks from overwriting mStatusCode
			// between the call and the check. Success needs a parsed response and a 2xx code:
			// "200" passes and "400" fails.
			synchronized (FollowingFragment.this) {
				return call_api(mTaskUserId, mTaskFollowingId) && mStatusCode.startsWith("2");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				mFoolowingList.remove(mItem);
				// mAdapter exists here because rows, and so unfollow taps, appear only after the
				// adapter is set.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Renders mFoolowingList directly plus one trailing footer row that shows the loading layout
	 * until mLoadingFinished is set.
	 */
	public class FollowingsAdapter extends BaseAdapter {

		private Context context;
		LayoutInflater inflater;

		// Stop Loading when server loadingFinished or has any error

		protected int serverListSize = -1;

		public static final int VIEW_TYPE_LOADING = 0;
		public static final int VIEW_TYPE_ACTIVITY = 1;

		public FollowingsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The extra item is the footer: with 20 rows the count is 21, and position 20 is the
			// footer.
			return mFoolowingList.size() + 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
		}

		/**
		 * The literals match VIEW_TYPE_LOADING (0) for positions past the data and
		 * VIEW_TYPE_ACTIVITY (1) for data rows.
		 */
		@Override
		public int getItemViewType(int position) {
			return position >= mFoolowingList.size() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {

				return mFoolowingList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Handle different cases of View (Footer View, Activity View)

			if (getItemViewType(position) == VIEW_TYPE_LOADING) {
				return getFooterView(position, convertView, parent);
			}

			return getDataRow(position, convertView, parent);
		}

		/**
		 * serverListSize stays -1 in this class, so every footer position passes the first check
		 * and mLoadingFinished alone picks the empty view.
		 */
		public View getFooterView(final int position, View convertView,
				ViewGroup parent) {

			// Check whether the loading has finished
			// or a error has occurred, then do not try to re-render the footer
			// view and return workaround dummy view
			if (position >= serverListSize) {
				if (mLoadingFinished) {
					return new View(context);
				}
			}

			View view = convertView;
			if (view == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_footer, null);
			}

			return view;
		}

		public View getDataRow(final int position, View convertView, ViewGroup parent) {

			viewHold vhold = null;
			View v = convertView;
			if (v == null) {
				vhold = new viewHold();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.followers_following_list_items,
						null);

				vhold.mResName = (TextView) v.findViewById(R.id.name);
				vhold.mLocation = (TextView) v.findViewById(R.id.tag);
				vhold.mTime = (TextView) v.findViewById(R.id.time);
				vhold.mAddFriendLay = (LinearLayout) v
						.findViewById(R.id.addfriend_lay);
				vhold.mFollowImg = (ImageView) v.findViewById(R.id.addfriend);
				vhold.mUserImage = (ImageView) v.findViewById(R.id.user_img);
				v.setTag(vhold);
			} else {
				vhold = (viewHold) v.getTag();
			}

			// The follow icon is hidden when the row is the signed-in user. If followingId is
			// absent, the exception skips the rest of the binding and the recycled view keeps
			// older content.
			try {
				if (mFoolowingList.get(position).get("followingId")
						.equals(PrefUtil.getData("user_id",
								getActivity()))) {
					vhold.mFollowImg.setVisibility(View.GONE);
				} else {
					vhold.mFollowImg.setVisibility(View.VISIBLE);
				}
				vhold.mFollowImg.setBackgroundResource(R.drawable.green_tick);

				vhold.mResName.setText(mFoolowingList.get(position).get(
								"name"));
				// With review "3" and follower "7" this shows "3 Reviews , 7 Followers".
				vhold.mLocation.setText(mFoolowingList.get(position).get(
								"review")
								+ " Reviews , "
								+ mFoolowingList.get(position).get(
										"follower")
								+ " Followers");

				if (!TextUtils.isEmpty(mFoolowingList.get(position).get(
						"user_img"))) {
				
					Utils.imageLoader.displayImage(mFoolowingList.get(position).get("user_img"),
							vhold.mUserImage, Utils.options);
					vhold.mUserImage.setTag(mFoolowingList.get(position).get("user_img"));
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.ic_profile_default_bg,
							vhold.mUserImage, Utils.options);
				}

				// Listeners are rebuilt on each bind so they capture the current position. Non-UP
				// events are consumed. On UP the unfollow starts if a user id is saved, otherwise
				// LaunchActivity opens.
				vhold.mAddFriendLay.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() != MotionEvent.ACTION_UP) {
							return true;
						}

						if (!TextUtils.isEmpty(PrefUtil.getData(
								"user_id", getActivity()))) {
							new friend_unfriend(
									mFoolowingList.get(position).get(
											"_id"), context,
									position,
									mFoolowingList.get(position).get(
											"followingId")).execute();
						} else {
							startActivity(new Intent(getActivity(),
									LaunchActivity.class));
						}

						return false;
					}
				});
				vhold.mResName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(),
								ProfileActivity.class).putExtra(
								"userid",
								mFoolowingList.get(position).get(
										"followingId")));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		/**
		 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
		 */
		class viewHold {
			public TextView mResName, mLocation, mTime, mReviewDesc,
					mBookMark, mTotalLike, mTotalComment, mRate;
			public LinearLayout mAddFriendLay;
			public ImageView mFollowImg, mCommentImg;
			public ImageView mUserImage;
		}

	}

}
