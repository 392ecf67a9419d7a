/*
 * Shows a paged list of the restaurants a user has marked as visited, fetched from a REST endpoint
 * 20 at a time. Each GetBeenthereByUser task runs getReviewData off the UI thread, which rebuilds
 * mPendingList from the JSON response. Its onPostExecute then appends those rows to
 * mBeentherehashList, the list ReviewAdapter reads directly, and either installs the adapter or
 * notifies it. The first load and the retry button drive a full-screen progress or no-network
 * layer through mFirstLoading, while later pages come from the scroll listener and leave that
 * layer alone. The static mLoadingFinished flag, set when the server answers 400, makes the
 * adapter's footer row empty.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeenThere extends AppCompatActivity  {
	private ListView mBeenthereList;
	private ReviewAdapter mAdapter;
	private LinearLayout mNoResultLay;
	private View mProgressLay;
	private ProgressView mProgressView;
	private View mNoNetwork;
	private ImageView mRetry;
	private TextView mTitle;
	private Toolbar toolbar;
	String mUserId = "";
	/**
	 * Rows shown by the adapter; only onPostExecute adds to it, on the UI thread, so the adapter
	 * never sees a half-parsed page.
	 */
	ArrayList<HashMap<String, String>> mBeentherehashList = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch list filled by the background task and copied into mBeentherehashList only when the
	 * whole page parsed without an exception.
	 */
	private ArrayList<HashMap<String, String>> mPendingList = new ArrayList<HashMap<String, String>>();

	/**
	 * Cleared in onPreExecute before every request and set by getReviewData on an HTTP code of
	 * 400; static, so it is shared by every instance of this screen.
	 */
	public static boolean mLoadingFinished = false;
	/**
	 * True only for the initial load and retries, so only those show and hide the full-screen
	 * progress layer.
	 */
	boolean mFirstLoading = false;
	private boolean Undetermine = false;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.been_there);
			mTitle = (TextView) findViewById(R.id.header_title);
			mNoNetwork = findViewById(R.id.no_network_lay);
			mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
			mTitle.setText(getString(R.string.been_there));

			toolbar = (Toolbar) findViewById(R.id.toolbar);

			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);


			mBeenthereList = (ListView)findViewById(R.id.beenthere_list);
			mNoResultLay = (LinearLayout)findViewById(R.id.no_result_lay);
			mProgressLay = findViewById(R.id.progress_lay);
			mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);

			// Offline at start: no task runs, so the no-network layer with its retry button is the
			// only way to begin loading.
			if(Utils.isOnline(BeenThere.this)){
				mFirstLoading = true;
				new GetBeenthereByUser().execute(0);
			}else{
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
				mNoNetwork.setVisibility(View.VISIBLE);
			}

			mBeenthereList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> in,View v, int p, long i) {
					// p indexes mBeentherehashList directly; the trailing footer row never reaches
					// here because the adapter reports it as disabled.
					startActivity(new Intent(BeenThere.this, RestaurantDetails.class).putExtra("id", mBeentherehashList.get(p).get("restaurantId")));
				}
			});

			mBeenthereList.setOnScrollListener(new EndlessScrollListener(0, 0) {
				@Override
				public boolean onLoadMore(int page, int totalItemsCount) {
					// Loading user data
					if(Utils.isOnline(BeenThere.this)){
						// The page value supplied by the scroll listener is sent as the skip
						// parameter; page loads leave mFirstLoading false, so no full-screen
						// spinner appears.
						new GetBeenthereByUser().execute(page);
					}else{
						UIUtils.displayToast(BeenThere.this, getString(R.string.nonet));
					}
					// Returning true reports that a load was attempted, even when offline and only
					// a toast was shown.
					return true;
				}
			});


			mRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mProgressLay.setVisibility(View.VISIBLE);
					mNoNetwork.setVisibility(View.GONE);
					mProgressView.start();
					// The spinner is shown first and the online check runs 200 ms later on the
					// main thread, so the user sees the progress layer even if the check fails at
					// once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(Utils.isOnline(BeenThere.this)){
								mFirstLoading = true;
								new GetBeenthereByUser().execute(0);
							}else{
								mProgressLay.setVisibility(View.GONE);
								mProgressView.stop();
								mNoNetwork.setVisibility(View.VISIBLE);
							}

						}
					}, 200);
				}
			});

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
	 * Adapter over the activity's mBeentherehashList plus one trailing footer row, so its count is
	 * always at least 1 even with no data.
	 */
	public class ReviewAdapter extends BaseAdapter {
		/**
		 * Stays at -1 within this class, which makes every position pass the footer's first test;
		 * only mLoadingFinished then decides whether the footer is blank.
		 */
		protected int serverListSize = -1;
		public static final int VIEW_TYPE_LOADING = 0, VIEW_TYPE_ACTIVITY = 1;
		LayoutInflater inflater;
		private Context context;

		public ReviewAdapter(Context context) {

			this.context = context;
		}


		@Override
		public int getCount() {
			// one extra row for the loading footer
			return mBeentherehashList.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			if (getItemViewType(arg0) == VIEW_TYPE_ACTIVITY)
				return mBeentherehashList.get(arg0);
			return null;
		}

		@Override
		public boolean isEnabled(int position) {
			return (this.getItemViewType(position) == VIEW_TYPE_ACTIVITY);
		}


		/**
		 * With 3 rows, positions 0 to 2 are data and position 3, the extra counted row, is the
		 * loading footer.
		 */
		@Override
		public int getItemViewType(int position) {
			return position >= mBeentherehashList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}


		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (type == VIEW_TYPE_LOADING) {
				return getFooterView(position, convertView, parent);
			}
			return getDataRow(position, convertView, parent);
		}

		public View getFooterView(int position, View convertView, ViewGroup parent) {
			// Footer row indicating to the user that we're still loading data;
			// an empty view once loading has finished.

			if (position >= serverListSize && mLoadingFinished) {
				// A fresh empty View, not the recycled footer, so the spinner disappears once the
				// server has signalled the end.
				return new View(context);
			}

			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_footer, null);

			}
			return convertView;
		}




		/**
		 * Builds or recycles a data row; the viewHold stored in the row's tag lets recycled rows
		 * skip the findViewById lookups.
		 */
		public View getDataRow(final int position, View convertView, ViewGroup parent) {
			final viewHold mViewHold;

			if (convertView == null) {
				mViewHold = new viewHold();

				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
				convertView = inflater.inflate(R.layout.beenthere, null);

				mViewHold.mResName 	= (TextView)convertView.findViewById(R.id.name);
				mViewHold.mLocation = (TextView)convertView.findViewById(R.id.tag);
				mViewHold.mDistance	= (TextView) convertView.findViewById(R.id.time);
				mViewHold.mCallImg	= (ImageView) convertView.findViewById(R.id.call_img);
				mViewHold.mRestImg	= (ImageView) convertView.findViewById(R.id.resta_img);
				mViewHold.mView		= convertView.findViewById(R.id.view1);
				convertView.setTag(mViewHold);
			} else {
				mViewHold = (viewHold) convertView.getTag();
			}
			try {
				mViewHold.mView.setVisibility(View.GONE);
				
				// The row's image URL is kept in the ImageView tag so a recycled row showing the
				// same picture is not loaded again; rows with no rest_img carry a null URL.
				if(mViewHold.mRestImg.getTag() == null || !mViewHold.mRestImg.getTag().equals(mBeentherehashList.get(position).get("rest_img"))){
					Utils.imageLoader.displayImage(mBeentherehashList.get(position).get("rest_img"), mViewHold.mRestImg, Utils.options);
					mViewHold.mRestImg.setTag(mBeentherehashList.get(position).get("rest_img"));
				}
				
				mViewHold.mResName.setText(mBeentherehashList.get(position).get("name"));
				mViewHold.mLocation.setText(mBeentherehashList.get(position).get("location"));

				try {
					// Distance runs from the location held in Utils.mLatitude and Utils.mLongitude
					// to the restaurant; rows without a map object have no latitude key, so
					// Double.valueOf gets null and throws, giving "0.0".
					Location locationA = new Location("point A");
					locationA.setLatitude(Utils.mLatitude);
					locationA.setLongitude(Utils.mLongitude);

					Location locationB = new Location("point B");
					locationB.setLatitude(Double.valueOf(mBeentherehashList.get(position).get("latitude")));
					locationB.setLongitude(Double.valueOf(mBeentherehashList.get(position).get("longitude")));

					float distance = locationA.distanceTo(locationB);

					// distanceTo returns metres; for example 1234.5 m becomes 1.2345 km and "#.##"
					// prints it as "1.23 km".
					DecimalFormat df = new DecimalFormat("#.##");
					String dx=df.format(distance/1000);
					dx = dx + " "+context.getString(R.string.km);
					mViewHold.mDistance.setText(dx);
				} catch (NumberFormatException e) {
					mViewHold.mDistance.setText("0.0");
				} catch (NullPointerException ne) {
					mViewHold.mDistance.setText("0.0");
				} catch (Exception e) {
					mViewHold.mDistance.setText("0.0");
				}

				// A new listener is set on every bind so the final position matches the row
				// currently shown, not one from before recycling.
				mViewHold.mCallImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The phone key is stored only when the restaurant JSON had one, so a
						// missing number lands in the snackbar branch.
						if (!TextUtils.isEmpty(mBeentherehashList.get(position).get("phone"))){
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mBeentherehashList.get(position).get("phone"), null));
							startActivity(intent);
						}else{
							UIUtils.showSnackBar(mViewHold.mDistance, context.getString(R.string.no_contact_number));
						}
					}
				});

				
				
			}catch(Exception ee){ee.printStackTrace();}
			return convertView;
		}

		class viewHold {
			public TextView mReviewDesc;
			public ImageView mUserImage;
			public TextView mBookMark;
			public ImageView mRestImg;
			public TextView mResName;
			public TextView mLocation;
			public TextView mRate;
			public ImageView mCommentImg;
			public TextView mDistance;
			public TextView mTotalLike; 
			public TextView mTotalComment;
			public ImageView mCallImg;
			public View mView;
		}
	}


	/**
	 * Runs on the background thread: fetches one page of up to 20 items starting at skip, and
	 * returns false on any exception, leaving mPendingList possibly partial but never merged.
	 */
	private boolean getReviewData(int skip){
		// Cleared first so a page never carries rows left from the previous request.
		mPendingList.clear();
		try{
			
			// A user id published by ProfileActivity takes precedence; otherwise the logged-in
			// user's stored id is used, so this screen can show another profile's visits.
			if(!TextUtils.isEmpty(ProfileActivity.mUserId))
				mUserId = ProfileActivity.mUserId;
			else
				mUserId = PrefUtil.getData("user_id", BeenThere.this);
			String url = "http://api.dining-app.example:3001/api/v1/user/"+mUserId+"/activity?type=beenthere&skip="+skip+"&limit=20";
			System.out.println("url   "+url);
			// The logged-in user's id and token are always sent as credentials, whichever user's
			// list is being requested.
			JSONObject json = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", BeenThere.this), PrefUtil.getData("log_in_token", BeenThere.this)));
			System.out.println("json   "+json);
			
			// Set before the data array is read, so the end-of-list flag stays set even if parsing
			// then fails.
			if(json.getString("http_code").equals("400"))
				mLoadingFinished = true;

			JSONArray jsonArray = json.getJSONArray("data");

			for(int i=0;i<jsonArray.length();i++){

				HashMap<String, String> hash= new HashMap<String, String>();
				
				JSONObject jsobj = jsonArray.getJSONObject(i);
				
				hash.put("id", jsobj.getString("_id"));
				hash.put("restaurantId", jsobj.getString("restaurantId"));
				hash.put("type", jsobj.getString("type"));
				
				JSONObject  jsobj1 = jsobj.getJSONObject("restaurant");
				
				hash.put("name", jsobj1.getString("name"));
				// Optional fields such as phone, map and cimg are added only when present, so
				// readers of these maps must handle missing keys.
				if(jsobj1.has("phone"))
				hash.put("phone", jsobj1.getString("phone"));
				hash.put("location", jsobj1.getString("location"));
				if(!jsobj1.isNull("map")){
					Undetermine = false;
					JSONObject  jsobj2 = jsobj1.getJSONObject("map");
					hash.put("latitude", jsobj2.getString("latitude"));
					hash.put("longitude", jsobj2.getString("longitude"));
				}
				else{
					Undetermine = true;
				}
				
				if(!jsobj1.isNull("cimg")){
				
					JSONObject  cimg = jsobj1.getJSONObject("cimg");
					hash.put("rest_img", cimg.getString("small"));
				}
				
				mPendingList.add(hash);

			}


		}catch(Exception ee){

			return false;
		}
	return true;
	}
	
	
	/**
	 * Parameter is the skip value; the result tells onPostExecute whether mPendingList holds a
	 * complete page to merge.
	 */
	private class GetBeenthereByUser extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingFinished = false;
			if (mFirstLoading) {
				mProgressLay.setVisibility(View.VISIBLE);
				mProgressView.start();
				mNoNetwork.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return getReviewData(params[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			try {
				if (mFirstLoading) {
					mProgressLay.setVisibility(View.GONE);
					mProgressView.stop();
				}
				mFirstLoading = false;
				// On failure the no-network layer appears only while nothing is listed yet; once
				// rows exist a toast is shown so they stay visible.
				if (!res) {
					if (mBeentherehashList.isEmpty()) {
						mNoNetwork.setVisibility(View.VISIBLE);
					} else {
						UIUtils.displayToast(BeenThere.this, getString(R.string.nonet));
					}
				}
				if (res) {
					// A successful page that adds no rows to an empty list ends in the no-result
					// layout below.
					mBeentherehashList.addAll(mPendingList);
					if (mBeentherehashList.size() > 0) {
						mBeenthereList.setVisibility(View.VISIBLE);
						mNoResultLay.setVisibility(View.GONE);
						// The adapter is created only on the first non-empty result; later pages
						// just notify it, keeping the scroll position.
						if (mBeenthereList.getAdapter() == null) {
							mAdapter = new ReviewAdapter(BeenThere.this);
							mBeenthereList.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mBeenthereList.setVisibility(View.GONE);
						mNoResultLay.setVisibility(View.VISIBLE);
					}

				}
				
}catch(Exception ee){
				
			}

		}
	}
}
