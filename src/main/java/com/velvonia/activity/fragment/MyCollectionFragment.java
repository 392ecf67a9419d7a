/*
 * Shows the signed-in user's collections in a list loaded page by page from an HTTP JSON API, with
 * a first-load spinner, an offline panel with retry, pull-to-refresh and endless scrolling. Every
 * load goes through GetCollection, whose background step calls getCollection to parse rows and
 * post them onto the main thread into mCollectedList. onPostExecute then switches the layouts and
 * creates or refreshes CollectAdapter, which holds that same list object. The flags mFirstLoading,
 * mLoading and mLoadingFinished are shared by the listeners, the task and the adapter.
 * mFirstLoading must be set before execute so onPreExecute clears the list and shows the spinner.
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

public class MyCollectionFragment extends Fragment {
	private ListView mCollectionList;
	/**
	 * Rows shown by the list, one map per collection; the adapter is given this same instance, so
	 * clearing or appending here changes what it displays.
	 */
	private ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<HashMap<String, String>>();
	/**
	 * Collects one map per restaurant across every page parsed; the list rows are read from
	 * mCollectedList instead.
	 */
	ArrayList<HashMap<String, String>> mRestaList = new ArrayList<HashMap<String, String>>();
	private LinearLayout mNoResultLay;
	private CollectAdapter mAdapter;	
	private TextView mCurrentLocation;
	/**
	 * Page size sent as the limit parameter of each request.
	 */
	private int mLimit = 20;	
	/**
	 * Read by the adapter's footer: once true, the loading footer is drawn as an empty view.
	 */
	public boolean mLoadingFinished = false;
	/**
	 * When true, the next task clears the list and shows the full-screen spinner, and
	 * onPostExecute decides from the row count whether more pages may exist.
	 */
	boolean mFirstLoading = false;
	private View mProgressLay;
	private View mNoNetwork;
	private ImageView mRetry;
	private ProgressView mProgressView;
	private String mBack = "";
	
	private SwipeRefreshLayout mSwipeRefreshlistener;
	/**
	 * Checked by the scroll listener so a new page request starts only when this is false.
	 */
	private boolean mLoading = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_collection, container, false);
		mProgressLay = view.findViewById(R.id.progress_lay);
		mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
		mNoNetwork = view.findViewById(R.id.no_network_lay);
		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
		mCollectionList = (ListView) view.findViewById(R.id.collection_list);
		mNoResultLay = (LinearLayout) view.findViewById(R.id.no_result_lay);
		mCurrentLocation = (TextView) getActivity().findViewById(R.id.current_location);
		mSwipeRefreshlistener = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimary,
				R.color.colorPrimary);
		// Without a connection, no request is made and the offline panel replaces the spinner.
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


			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer rows are disabled through isEnabled, so position here always indexes a
				// loaded map; a missing key passes null as the extra.
				startActivity(new Intent(getActivity(),CollectionDetails.class).putExtra("cimg",mCollectedList.get(position).get("cimg"))
						.putExtra("collection_name",mCollectedList.get(position).get("collection_name"))
						.putExtra("collection_id",mCollectedList.get(position).get("_id"))
						.putExtra("desc",mCollectedList.get(position).get("description"))
						.putExtra("user_name",mCollectedList.get(position).get("user_name"))
						.putExtra("user_image",mCollectedList.get(position).get("user_image"))
						.putExtra("review",mCollectedList.get(position).get("review"))
						.putExtra("follower",mCollectedList.get(position).get("follower"))
						.putExtra("createdby","user")
				);	
			}
		});
		mCollectionList.setOnScrollListener(new EndlessScrollListener(0, 0) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// With fewer than 19 rows the first page was short, so no further page is
				// requested. The page value from the listener is passed straight to the task and
				// ends up as the skip parameter.
				if(mCollectedList.size() >= 19){
					if(!mLoading){
						if (Utils.isOnline(getActivity())) {
							new GetCollection().execute(page);
						} else {
							UIUtils.displayToast(getActivity(), getString(R.string.nonet));
						}
					}
					// Cleared after either branch, so a later scroll event can request again even
					// if this task is still running.
					mLoading = false;
				}
				return true;
			}
		});
		
		mRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();
				// The 200 ms delay lets the spinner show before connectivity is checked again.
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
		// A stored citylocation overrides city when both are present; with no city at all, the
		// select-location text is shown.
		if (!TextUtils.isEmpty(PrefUtil.getData1("city", getActivity()))) {
			mCurrentLocation.setText(Utils.cityName(getActivity(),
					PrefUtil.getData1("city", getActivity())));
			if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", getActivity()))) {
				mCurrentLocation.setText(Utils.cityName(getActivity(),
						PrefUtil.getData1("citylocation", getActivity())));
			} 
		} else {
			mCurrentLocation.setText(Utils.cityName(getActivity(),getString(R.string.selectlocation)));
		}
		mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			


			@Override
			public void onRefresh() {
				simulateFetchingData();
			}
		});
		
		return view;
	}
	/**
	 * Reloads from the first page one second after a pull-to-refresh.
	 */
	private void simulateFetchingData() {
		    final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	try {
		        		
		    			mLoading = true;
		    			mFirstLoading = true;
		    			// Hides the swipe indicator at once; the task's own spinner shows progress
		    			// instead, because mFirstLoading is set.
		    			mSwipeRefreshlistener.setRefreshing(false);
		        		mCollectedList.clear();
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
	 * Runs on the background thread. It returns true when the response parsed, and false on any
	 * exception, in which case none of that page's rows are added.
	 */
	@SuppressWarnings({ "unchecked" })
	private boolean getCollection(int pageno) {
		// Builds the request from the stored user id, the given page value as skip, and mLimit as
		// limit.
		String lUrl = "http://collections.example:3001/api/v1/collection?type=user" + 
					"&userId="
					+ PrefUtil.getData("user_id", getActivity())
					+ "&skip=" + pageno + "&limit=" + mLimit;
		System.out.println("url "+lUrl);
		try {
			// The same user id and the login token are passed along to HttpUtil with the request.
			JSONObject json = new JSONObject(HttpUtil.apiGETResponse(
					lUrl, PrefUtil.getData("user_id", getActivity()),
					PrefUtil.getData("log_in_token", getActivity())));
			System.out.println("json "+json);
			// A response without a data array throws here, so the page is dropped and false is
			// returned.
			JSONArray jArr = json.getJSONArray("data");
			Log.i("MyCollectionFragment", " response " + lUrl + " \n"
					+ json.toString());
						
			// An http_code of "400" marks the end of the data, although any rows in data are still
			// parsed.
			if (json.getString("http_code").equals("400")) {
				mLoadingFinished = true;
			} 
						
			final ArrayList<HashMap<String, String>> lRows = new ArrayList<HashMap<String, String>>();
			if( jArr.length() > 0){
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jData = jArr.getJSONObject(i);
					if(jData.has("img")){
						map.put("img",jData.getString("img"));
					}
					// These fields are required; if one is missing from any item, a JSONException
					// drops the whole page.
					map.put("city",jData.getString("city"));
					map.put("country",jData.getString("country"));
					map.put("isDelete",jData.getString("isDelete"));
					map.put("_id",jData.getString("_id"));
					
					if(jData.has("description")){
						map.put("description",jData.getString("description"));
					}
					map.put("collection_name",jData.getString("name"));
					map.put("active",jData.getString("active"));					
					if(jData.has("restaurants")){					
						JSONArray jdataarray = jData.getJSONArray("restaurants");
						if(jdataarray.length() > 0){
							// places is the restaurant count. resta_name and cimg are overwritten
							// on each loop pass, so the last restaurant's name and the last
							// non-null cover image are kept. For example, A with a cover and B
							// without gives places "2", resta_name B and A's cover.
							map.put("places",String.valueOf(jdataarray.length()));
							for(int i1 = 0;i1<jdataarray.length();i1++){
								HashMap<String, String> map1 = new HashMap<String, String>();
								JSONObject jData1 = jdataarray.getJSONObject(i1);
								map1.put("_id",jData1.getString("_id"));
								map1.put("resta_name",jData1.getString("name"));
								map.put("resta_name",jData1.getString("name"));
								if(!jData1.isNull("cimg")){
									JSONObject jImg = jData1.getJSONObject("cimg");
									map.put("cimg",jImg.getString("original"));
								}
								mRestaList.add(map1);
							}
						} else {
							map.put("places","0");
						}
					}
					
					// Without a user object, empty name and image make the row hide the avatar and
					// name.
					if (jData.has("user") && !jData.isNull("user")) {
						JSONObject userdetails = jData.getJSONObject("user");
						map.put("user_name",userdetails.getString("name"));
						JSONObject jTotal = userdetails.getJSONObject("totalCount");
						map.put("review",jTotal.getString("review"));
						map.put("follower",jTotal.getString("follower"));
						if(userdetails.has("img") && !userdetails.isNull("img")){
							JSONObject jimg = userdetails.getJSONObject("img");
							map.put("user_image",jimg.getString("small"));
						} else {
							map.put("user_image", "");
						}
					} else {
						map.put("user_name","");
						map.put("user_image", "");
					}
					lRows.add(map);
				}
			}
			// The rows are appended on the main thread because the adapter reads this list there.
			// This post is queued before doInBackground returns, so onPostExecute already sees the
			// new rows.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mCollectedList.addAll(lRows);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}catch (Exception e) {
			return false;
		}
		
		return true;

		
	}

	

	/**
	 * Adapts mCollectedList to the ListView and appends one footer row after the data to show
	 * loading.
	 */
	public class CollectAdapter extends BaseAdapter{
		
		private Context context;
		/**
		 * This shadows the fragment's field; the constructor replaces it with the list it is
		 * given, so both refer to the fragment's list.
		 */
		ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<HashMap<String, String>>();
		LayoutInflater inflater;
		public final static int VIEW_TYPE_LOADING = 0;
	    public final static int VIEW_TYPE_ACTIVITY = 1;
	    /**
	     * With -1, every position passes the footer's size test, so the footer depends only on
	     * mLoadingFinished.
	     */
	    protected int serverListSize = -1;
		
		public CollectAdapter(Context context,ArrayList<HashMap<String, String>> mCollectedList,boolean loading){
			this.context = context;
			this.mCollectedList = mCollectedList;
		}
		/**
		 * With 5 rows this returns 6: positions 0 to 4 are data rows and position 5 is the footer.
		 */
		public int getCount() {
			// one extra row for the loading footer
			return mCollectedList.size()+1;
			
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
		}

		public int getItemViewType(int index) {
            // Any index at or past the data size is the footer, so only the single extra row from
            // getCount gets the loading type.
            return (index >= mCollectedList.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
		}
		@Override
		public Object getItem(int position) {
            return  getItemViewType(position) == VIEW_TYPE_ACTIVITY ?
                    mCollectedList.get(position) : null;
		}
		

		@Override
		public long getItemId(int arg0) {
			return arg0;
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
            // Already showed the last server-side data. We're done.
            if(position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }
            if(convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Builds or reuses a data row, caching its child views in a viewHold tag so findViewById
         * runs only when a row is first inflated.
         */
        public View getDataRow(int position, View convertView, ViewGroup parent){

            View v = convertView;
            final viewHold holder;
            if(convertView == null){
                holder = new viewHold();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.collection_list_item, null);
                holder.mUsername = (TextView) v
                        .findViewById(R.id.user_name);
                holder.mPlaces = (TextView) v
                        .findViewById(R.id.places);
                holder.mCollectionName  = (TextView) v
                        .findViewById(R.id.collection_name);
                holder.mHotelName = (TextView) v
                .findViewById(R.id.hotel_name);
                holder.mUserImage = (ImageView) v.findViewById(R.id.user_image);

                holder.mCoverImage = (ImageView) v.findViewById(R.id.cover_image);

                v.setTag(holder);
            }
            else { 
                holder = (viewHold) convertView.getTag();
            }
            try {			
				Log.i("MyCollectionFragment", mCollectedList.get(position).get("user_name"));
				// An empty or missing user name hides both the name and the avatar; a recycled row
				// gets its visibility set again here.
				if(!TextUtils.isEmpty(mCollectedList.get(position).get("user_name"))){
					holder.mUsername.setVisibility(View.VISIBLE);
					holder.mUserImage.setVisibility(View.VISIBLE);
					Log.i("MyCollectionFragment", mCollectedList.get(position).get("user_name"));
					holder.mUsername.setText(Utils.changeFirstLetterUpperCase(mCollectedList.get(position).get("user_name")));	
				}else{
					holder.mUsername.setVisibility(View.GONE);
					holder.mUserImage.setVisibility(View.GONE);
				}
				
	        	System.out.println("mCollectedList   "+mCollectedList.get(position).get("cimg"));
	        	           
                // The count is followed by the localized places word, for example "3 places"; a
                // collection with no restaurants key shows "null".
                holder.mPlaces.setText(mCollectedList.get(position).get("places")+" "+context.getResources().getString(R.string.places));
				holder.mCollectionName.setText(mCollectedList.get(position).get("collection_name"));
				holder.mHotelName.setText(mCollectedList.get(position).get("resta_name"));
				
				if(!TextUtils.isEmpty(mCollectedList.get(position).get("user_image"))){
					Utils.imageLoader.displayImage(mCollectedList.get(position).get("user_image"),
		        			holder.mUserImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.dummy_useravatar,
		        			holder.mUserImage, Utils.options);
				}
				
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("cimg"))) {
					Utils.imageLoader.displayImage(mCollectedList.get(position).get("cimg"),
		        			holder.mCoverImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" +R.drawable.collection_placeholder,
		        			holder.mCoverImage, Utils.options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	                    
            return v;

        }
        public class viewHold{
			public TextView mPlaces, mCollectionName,mHotelName,mUsername;
			public ImageView mUserImage,mCoverImage;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two types, data and footer, so the ListView recycles each kind of view only into its
			// own kind.
			return 2;
		
		}
	}
	/**
	 * Fetches one page off the main thread. It takes a single Integer, the page value forwarded to
	 * getCollection, and returns whether parsing succeeded.
	 */
	private class GetCollection extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each load clears the finished flag, so the footer shows again until onPostExecute or
			// a "400" response sets it.
			mLoadingFinished = false;
			if (mFirstLoading) {
				mCollectedList.clear();
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
				mNoNetwork.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return getCollection(params[0]);
		}

		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			mLoading = false;
			if (mFirstLoading) {
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			// After a first load, 19 rows or fewer means there are no more pages; for example, 12
			// rows sets finished, while 20 rows leaves further pages possible.
			if(mFirstLoading && mCollectedList.size() > 0){
				if(mCollectedList.size() <= 19){           
					mLoadingFinished = true;
	        	}else{
	        		mLoadingFinished = false;
	        	}
			}
			mFirstLoading = false;
			if (mCollectedList.size() > 0) {
				if(mFirstLoading){
					if(mCollectedList.size() <= 9){
						mLoadingFinished = true;
					}else{
						mLoadingFinished = false;
					}
				}
				
				mCollectionList.setVisibility(View.VISIBLE);
				mNoResultLay.setVisibility(View.GONE);
				// The adapter is created once, on the first non-empty result; later loads only
				// notify it.
				if (mCollectionList.getAdapter() == null) {
					System.out.println("mLoadingFinished "+mLoadingFinished);
					mAdapter = new CollectAdapter(
							getActivity(), mCollectedList,mLoadingFinished);
					mCollectionList.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				Utils.mResponse = "";
			} else {
				mCollectionList.setVisibility(View.GONE);
				if (result) {
					mNoResultLay.setVisibility(View.VISIBLE);
				} else {
					mNoNetwork.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
