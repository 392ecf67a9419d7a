/*
 * Shows the signed-in user's "following" collections in a paged list with pull-to-refresh, retry
 * and a loading footer. onCreateView starts the first GetCollection task when online; each task
 * calls getCollection on a background thread, which fetches one page, parses it and posts the new
 * rows onto the main thread for appending to mCollectedList. onPostExecute then switches between
 * the list, the empty-result view and the no-network view. The flags mFirstLoading, mLoading and
 * mLoadingFinished are shared by the task, the scroll listener and the adapter's footer, so their
 * order of setting matters.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.ui.CollectionDetails;
import com.velvonia.activity.ui.EndlessScrollListener;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingCollection extends Fragment {
	/**
	 * Backing rows for the list, one map per collection; the adapter holds this same instance, so
	 * it is cleared and appended in place rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> mCollectedList;
	private ListView mCollectionList;
	private CollectAdapter mAdapter;
	/**
	 * Page size sent as the "limit" query parameter.
	 */
	private int mLimit = 20;
	private SwipeRefreshLayout mSwipeRefreshlistener;
	private TextView mCurrentLocation;
	private View mNoNetwork, mProgressLay;
	private ImageView mRetry;
	/**
	 * Receives one map per restaurant across every fetched collection and is never cleared here.
	 */
	ArrayList<HashMap<String, String>> mRestaList;
	private ProgressView mProgressView;
	private LinearLayout mNoResultLay;

	public FollowingCollection() {
		mCollectedList = new ArrayList<>();
		mRestaList = new ArrayList<>();
	}

	/**
	 * True when no more pages are expected; the adapter reads it to blank the footer row.
	 */
	public boolean mLoadingFinished = false;
	/**
	 * Marks a fresh load (first open, retry or refresh) so onPreExecute clears the list and shows
	 * the full-screen progress.
	 */
	boolean mFirstLoading = false;
	private String mBack = "";
	private boolean mLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_collection, container, false);
		mProgressLay = (View) parentView.findViewById(R.id.progress_lay);
		mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);

		mNoNetwork = (View) parentView.findViewById(R.id.no_network_lay);
		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
		mCollectionList = (ListView) parentView.findViewById(R.id.collection_list);
		mNoResultLay = (LinearLayout) parentView.findViewById(R.id.no_result_lay);
		mCurrentLocation = (TextView) getActivity().findViewById(R.id.current_location);
		mSwipeRefreshlistener = (SwipeRefreshLayout) parentView.findViewById(R.id.swipyrefreshlayout);
		mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

		// With no connection, the progress layout is hidden and the no-network layout with its
		// retry button is shown instead.
		if (Utils.isOnline(getActivity())) {
			mFirstLoading = true;
			mLoading = false;
			new GetCollection().execute(0);
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}

		mCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Items are read by position from mCollectedList; the footer row is disabled by
				// the adapter, so only data rows reach this listener.
				startActivity(new Intent(getActivity(), CollectionDetails.class)
						.putExtra("cimg", mCollectedList.get(position).get("cimg"))
						.putExtra("collection_name", mCollectedList.get(position).get("collection_name"))
						.putExtra("collection_id", mCollectedList.get(position).get("_id"))
						.putExtra("desc", mCollectedList.get(position).get("description")).putExtra("user_name", mCollectedList.get(position).get("user_name"))
						.putExtra("user_image", mCollectedList.get(position).get("user_image")).putExtra("review", mCollectedList.get(position).get("review"))
						.putExtra("follower", mCollectedList.get(position).get("follower")).putExtra("createdby", "following"));

			}
		});

		mCollectionList.setOnScrollListener(new EndlessScrollListener(0, 0) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Further pages are requested only once at least 19 rows are loaded, so a first
				// page shorter than that never triggers paging; the page value from the listener
				// is passed as the skip parameter.
				if (mCollectedList.size() >= 19) {
					if (!mLoading) {
						if (Utils.isOnline(getActivity())) {
							new GetCollection().execute(page);
						} else {
							UIUtils.displayToast(getActivity(), getString(R.string.nonet));
						}
					}
					// The flag is cleared after each load-more callback whether or not a task was
					// started.
					mLoading = false;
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
				// Connectivity is re-checked after 200 ms, while the progress indicator is already
				// visible.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Utils.isOnline(getActivity())) {
							mFirstLoading = true;
							mLoading = false;
							new GetCollection().execute(0);
						} else {
							mProgressLay.setVisibility(View.GONE);
							mProgressView.stop();
							mNoNetwork.setVisibility(View.VISIBLE);
						}
					}

				}, 200);

			}
		});

		// The saved "citylocation", when present, overrides "city" for the header label; with no
		// saved city the "select location" string is shown.
		if (!TextUtils.isEmpty(PrefUtil.getData1("city", getActivity()))) {
			mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("city", getActivity())));

			if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", getActivity()))) {
				mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("citylocation", getActivity())));
			}
		} else {
			mCurrentLocation.setText(Utils.cityName(getActivity(), getString(R.string.selectlocation)));
		}

		mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				simulateFetchingData();
			}

		});

		return parentView;
	}

	/**
	 * Runs the refresh after a one-second delay: it stops the swipe spinner, empties the list and
	 * notifies the adapter, then reloads from skip 0 or shows the no-network view. Any exception
	 * inside the runnable is swallowed.
	 */
	private void simulateFetchingData() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Setting mLoading here makes the next onPostExecute mark loading as finished
					// before the first-load size check decides again.
					mLoading = true;
					mFirstLoading = true;
					mSwipeRefreshlistener.setRefreshing(false);
					mCollectedList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (Utils.isOnline(getActivity())) {
						new GetCollection().execute(0);
					} else {
						mProgressLay.setVisibility(View.GONE);
						mProgressView.stop();
						mNoNetwork.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {

				}
			}
		}, 1000);
	}

	/**
	 * Background task that loads one page; the single Integer argument is the skip offset passed
	 * to getCollection.
	 */
	private class GetCollection extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingFinished = false;
			// A fresh load clears earlier rows before the fetch, so results from a refresh or
			// retry replace the old list rather than extending it.
			if (mFirstLoading) {
				mCollectedList.clear();
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
				mNoNetwork.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			return getCollection(arg0[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mLoading)
				mLoadingFinished = true;
			mLoading = false;
			if (mFirstLoading) {
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();

			}
			// On a fresh load the size decides whether more pages exist: for example 12 rows gives
			// finished (no footer spinner), while 20 rows keeps paging open. An empty list leaves
			// the flag as set above.
			if (mFirstLoading) {
				if (mCollectedList.size() >0) {
					if (mCollectedList.size() <=19) {
						mLoadingFinished = true;
					} else {
						mLoadingFinished = false;
					}
				}
			}

			mFirstLoading = false;
			if (mCollectedList.size() > 0) {
				if (mFirstLoading) {
					if (mCollectedList.size() <= 9) {
						mLoadingFinished = true;
					} else {
						mLoadingFinished = false;
					}
				}
				mCollectionList.setVisibility(View.VISIBLE);
				mNoResultLay.setVisibility(View.GONE);
				// The adapter is created once, on the first non-empty result; later pages only
				// notify it because it shares mCollectedList.
				if (mCollectionList.getAdapter() == null) {
					mAdapter = new CollectAdapter(getActivity(), mCollectedList, mLoadingFinished);
					mCollectionList.setAdapter(mAdapter);
				} else
					mAdapter.notifyDataSetChanged();

				Utils.mResponse = "";
				// Rows already on screen stay visible when a later page fails; only a toast
				// reports it.
				if (!result)
					UIUtils.displayToast(getActivity(), getString(R.string.nonet));
			} else if (!result) {
				mCollectionList.setVisibility(View.GONE);
				mNoResultLay.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
			} else {
				mCollectionList.setVisibility(View.GONE);
				mNoResultLay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches one page and returns false on any parse or network exception, true otherwise. A
	 * missing required field (city, country, isDelete, _id, name, active) throws before anything
	 * is posted, so a failed page appends no rows at all.
	 */
	private boolean getCollection(int skip) {
		JSONObject response, json_Object;
		JSONArray json_Array;
		final ArrayList<HashMap<String, String>> fetchedList = new ArrayList<>();
		// The user id appears both in the query string and as an argument to the GET helper,
		// alongside the login token.
		String url = "http://api.example:3001/api/v1/collection?type=following&userId=" + PrefUtil.getData("user_id", getActivity()) + "&skip=" + skip + "&limit=" + mLimit;
		try {
			response = new JSONObject(HttpUtil.apiGETResponse(url, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
			json_Array = response.getJSONArray("data");
			Log.i("FollowingCollection", " Following response " + url + " \n" + response.toString());
			String mServerCount = response.getString("http_code");
			// An "http_code" of "400" in the body marks paging as finished, while any rows in
			// "data" are still parsed.
			if (mServerCount.equals("400"))
				mLoadingFinished = true;
			if (json_Array.length() > 0) {
				for (int cnt = 0; cnt < json_Array.length(); cnt++) {
					HashMap<String, String> collectionMap = new HashMap<>();
					json_Object = json_Array.getJSONObject(cnt);
					
					// "img" and "description" are optional and simply left out of the map when
					// absent; the row code then gets null for them.
					if(json_Object.has("img")){
						collectionMap.put("img", json_Object.getString("img"));
					}
					
					collectionMap.put("city", json_Object.getString("city"));
					collectionMap.put("country", json_Object.getString("country"));
					collectionMap.put("isDelete", json_Object.getString("isDelete"));
					collectionMap.put("_id", json_Object.getString("_id"));
					if(json_Object.has("description")){
						collectionMap.put("description", json_Object.getString("description"));
					}
					
					collectionMap.put("collection_name", json_Object.getString("name"));
					collectionMap.put("active", json_Object.getString("active"));

					// "places" holds the restaurant count and is absent when the key is missing.
					// "resta_name" and "cimg" are overwritten on every pass, so the row shows the
					// last restaurant's name and the last non-null cover: with three restaurants
					// whose covers are set, null, null, the first one's cover is kept.
					if (json_Object.has("restaurants")) {
						JSONArray restaurants = json_Object.getJSONArray("restaurants");
						if (restaurants.length() > 0) {
							collectionMap.put("places", String.valueOf(restaurants.length()));
							for (int i = 0; i < restaurants.length(); i++) {
								HashMap<String, String> restaMap = new HashMap<>();
								JSONObject restaurant = restaurants.getJSONObject(i);
								restaMap.put("_id", restaurant.getString("_id"));
								restaMap.put("resta_name", restaurant.getString("name"));
								collectionMap.put("resta_name", restaurant.getString("name"));
								if (!restaurant.isNull("cimg")) {
									collectionMap.put("cimg", restaurant.getJSONObject("cimg").getString("original"));
								}
								mRestaList.add(restaMap);

							}

						} else {
							collectionMap.put("places", "0");
						}
					}

					// A null or missing user yields empty name and image strings, which the row
					// uses to hide the user views. When a user is present, "totalCount" with
					// "review" and "follower" is required and its absence fails the whole page.
					if (json_Object.has("user") && !json_Object.isNull("user")) {

						JSONObject user = json_Object.getJSONObject("user");
						collectionMap.put("user_name", user.getString("name"));
						JSONObject  totalCount=user.getJSONObject("totalCount");
						collectionMap.put("review",totalCount.getString("review"));
						collectionMap.put("follower",totalCount.getString("follower"));

						if (user.has("img") && !user.isNull("img")) {
							collectionMap.put("user_image", user.getJSONObject("img").getString("small"));
						} else {
							collectionMap.put("user_image", "");
						}
					} else {
						collectionMap.put("user_name", "");
						collectionMap.put("user_image", "");
					}

					fetchedList.add(collectionMap);
				}
			}
			// doInBackground runs off the UI thread, so the append and the adapter notification
			// are posted to the main looper, where the list and the ListView are touched.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mCollectedList.addAll(fetchedList);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Adapter over the fragment's shared list that adds one extra trailing row as a loading
	 * footer; the loadingFinished constructor argument is not stored.
	 */
	public class CollectAdapter extends BaseAdapter {

		public static final int VIEW_TYPE_LOADING = 0;
		public static final int VIEW_TYPE_ACTIVITY = 1;
		protected int serverListSize = -1;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> mCollectedList;
		private Context context;

		public CollectAdapter(Context context, ArrayList<HashMap<String, String>> collectedList, boolean loadingFinished) {
			this.context = context;
			mCollectedList = collectedList;
		}

		@Override
		public int getCount() {
			// The extra row is the footer, so an empty list still reports one row.
			return mCollectedList.size() + 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions at or past the list size are the footer; for 20 rows, position 20 is the
			// footer.
			return (position >= mCollectedList.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mCollectedList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == VIEW_TYPE_LOADING) {
				return getFooterView(position, convertView, parent);
			} else {
				return getDataRow(position, convertView, parent);
			}
		}

		public View getFooterView(int position, View convertView, ViewGroup parent) {
			// serverListSize stays at -1, so this check reduces to mLoadingFinished: once loading
			// is finished the footer becomes an empty View, otherwise the inflated spinner row is
			// reused through convertView.
			if (position >= serverListSize && mLoadingFinished)
				return new View(context);
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_footer, null);
			}
			return convertView;
		}

		public View getDataRow(int position, View convertView, ViewGroup parent) {
			viewHold hold = null;
			View view;

			// Standard view-holder reuse: new rows inflate the layout and store their child views
			// in the tag, while recycled rows read them back.
			if (convertView == null) {
				hold = new viewHold();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.collection_list_item, null);
				hold.mUsername = (TextView) view.findViewById(R.id.user_name);
				hold.mPlaces = (TextView) view.findViewById(R.id.places);
				hold.mCollectionName = (TextView) view.findViewById(R.id.collection_name);
				hold.mHotelName = (TextView) view.findViewById(R.id.hotel_name);
				hold.mUserImage = (ImageView) view.findViewById(R.id.user_image);
				hold.mCoverImage = (ImageView) view.findViewById(R.id.cover_image);
				view.setTag(hold);
			} else {
				view = convertView;
				hold = (viewHold) view.getTag();
			}

			try {
				Log.i("FollowingCollection", mCollectedList.get(position).get("user_name"));

				// An empty or missing user name hides both the name and the avatar view; rows that
				// are recycled must set visibility both ways, or views hidden on one row would
				// stay hidden on the next.
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("user_name"))) {
					hold.mUsername.setVisibility(View.VISIBLE);
					hold.mUserImage.setVisibility(View.VISIBLE);
					Log.i("FollowingCollection",mCollectedList.get(position).get("user_name"));
					hold.mUsername.setText(Utils.changeFirstLetterUpperCase(mCollectedList.get(position).get("user_name")));
				} else {
					hold.mUsername.setVisibility(View.GONE);
					hold.mUserImage.setVisibility(View.GONE);
				}
				System.out.println("mCollectedList   "+mCollectedList.get(position).get("cimg"));
				// A missing "places" value renders as the text "null".
				hold.mPlaces.setText(mCollectedList.get(position).get("places") + " " + context.getResources().getString(R.string.places));
				hold.mCollectionName.setText(mCollectedList.get(position).get("collection_name"));
				hold.mHotelName.setText(mCollectedList.get(position).get("resta_name"));
				// Fallback images are loaded from drawable resource ids
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("user_image"))) {
					Utils.imageLoader.displayImage(mCollectedList.get(position).get("user_image"), hold.mUserImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, hold.mUserImage, Utils.options);
				}
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("cimg"))) {
					Utils.imageLoader.displayImage(mCollectedList.get(position).get("cimg"), hold.mCoverImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, hold.mCoverImage, Utils.options);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Caches the child views of one data row so they are not looked up again on reuse.
		 */
		public class viewHold {
			public TextView mUsername;
			public TextView mPlaces;
			public TextView mCollectionName;
			public TextView mHotelName;
			public ImageView mUserImage;
			public ImageView mCoverImage;
		}
	}
}
