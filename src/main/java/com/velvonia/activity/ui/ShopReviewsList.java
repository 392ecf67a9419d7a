/*
 * Shows a paged list of reviews for one item id passed in the starting intent, fetched from a REST
 * endpoint on a background AsyncTask and drawn by an inner BaseAdapter that has a loading footer
 * row. GetReviewsByUser calls getReviewData, which parses one page into local lists and appends
 * them on the UI thread to the shared lists mPrfReviewList and mReviewImageList, so index i of one
 * list matches index i of the other. Scrolling starts the next page, and a retry button repeats
 * the first load. Tapping the like icon flips the row's like state and count at once and copies
 * the row's data into activity fields. Like_Unlike then sends the POST or PUT that call_api builds
 * from those fields.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopReviewsList extends AppCompatActivity {
	private Toolbar toolbar;
	private ProgressView mProgressView;
	private LinearLayout mNoReviewLay;
	private View mProgressLay, mNoNetwork;
	private ImageView mRetry;
	private ListView mList;
	/**
	 * Created on the first successful non-empty load in GetReviewsByUser.onPostExecute and null
	 * before that, which is why getReviewData checks it before notifying.
	 */
	private ReviewAdapter MAdapter;
	/**
	 * Holds one map of string fields per review, in server order. The adapter reads rows from it
	 * by position, and the like handler and call_api edit the "isLike", "like" and "likeId"
	 * entries in place.
	 */
	ArrayList<HashMap<String, String>> mPrfReviewList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds photo URLs per review, parallel to mPrfReviewList. Each parsed review adds exactly one
	 * entry here: an empty list when the review JSON has no "imgs" key, and a single " no img"
	 * marker when "imgs" is an empty array.
	 */
	ArrayList<ArrayList<String>> mReviewImageList = new ArrayList<>();
	/**
	 * mResid comes from the "id" extra and goes into every page request. mReviewid and mLikeId are
	 * overwritten by the like handler just before Like_Unlike runs, and call_api reads them from
	 * these fields.
	 */
	private String mResid = "", mReviewid = "",mLikeId="",mLikeCode="";
	/**
	 * Row index of the last like tap, which call_api uses to write the server result back to the
	 * right map.
	 */
	int mPosition = 0;
	/**
	 * The "isLike" value of the tapped row as it was before the tap; "true" makes call_api send a
	 * PUT with the like id, and any other value sends a POST.
	 */
	private String mLikestr = "";
	/**
	 * Page size, sent as the limit query parameter.
	 */
	int mLimit = 20;
	/**
	 * Set when a page response carries http_code "400" and cleared when each new page task starts;
	 * while it is set, the adapter draws the footer as an empty view.
	 */
	public boolean mLoadingFinished =false;
	/**
	 * True only for the first load and for a retry, so only those loads show and hide the
	 * full-screen progress layout.
	 */
	boolean mFirstLoading = false;
	private Integer mLikeCount = 0;
	/**
	 * Guards the like request. It is set when Like_Unlike starts and cleared when the task
	 * finishes or when the device is offline, so taps during a request change the row locally but
	 * start no second request.
	 */
	private boolean mLikes = false;

	/**
	 * Binds the views, reads the ids from the intent and starts the first page at skip 0 only when
	 * online; when offline it shows the no-network layout instead of the progress spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_reviews_list);
		mList = (ListView)findViewById(R.id.review_list);
		mProgressLay = findViewById(R.id.progress_lay);
		mNoNetwork = findViewById(R.id.no_network_lay);
		mRetry = (ImageView)mNoNetwork.findViewById(R.id.refresh_img);
		mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
		mNoReviewLay = (LinearLayout)findViewById(R.id.no_result_lay);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		if (getIntent() != null) {
			mResid = getIntent().getStringExtra("id");
			mReviewid = getIntent().getStringExtra("reviewid");
		}
		// mFirstLoading is set before execute so that onPreExecute shows the progress layout for
		// this load.
		if (Utils.isOnline(this)) {
			mFirstLoading = true;
			new GetReviewsByUser().execute(0);
		} else {

			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}
		// The listener's page argument is passed straight through as the skip value of the
		// request. When offline, a toast is shown and no task starts.
		mList.setOnScrollListener(new EndlessScrollListener(0, 0) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if (Utils.isOnline(ShopReviewsList.this)) {
					new GetReviewsByUser().execute(page);
				} else {
					UIUtils.displayToast(ShopReviewsList.this, getString(R.string.nonet));
				}
				return true;
			}
		});
		mRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();
				// The connectivity check and the reload run 200 ms after the progress layout is
				// made visible; when offline, the layout is swapped back to the no-network view.
				new Handler().postDelayed(new Runnable(){
					public void run(){

						if (Utils.isOnline(ShopReviewsList.this)) {
							mFirstLoading = true;
							new GetReviewsByUser().execute(0);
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
	 * The home arrow closes the activity, and every item, handled or not, reports true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;

		default:
			break;
		}
		return true;
	}
	/**
	 * Runs on the GetReviewsByUser worker thread. It builds the URL from mResid, skip and mLimit,
	 * and adds a userId parameter only when a user id is stored in preferences. It parses each
	 * element of "data" into a map and a photo list. Any exception returns false, and nothing from
	 * that page is appended.
	 */
	private boolean getReviewData(int skip) {
		final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
		final ArrayList<ArrayList<String>> fetchedImages = new ArrayList<ArrayList<String>>();
		String url;

		if(TextUtils.isEmpty(PrefUtil.getData("user_id",this))) {
			url = "http://reviews-api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=reviews&skip="+skip+"&limit="+mLimit;
		}else{
			url = "http://reviews-api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=reviews"+"&userId="+PrefUtil.getData("user_id", this)+"&skip=" + skip+"&limit="+mLimit;
		}

		System.out.println("url  resukt" + url);
		try {
			JSONObject json = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this),
					PrefUtil.getData("log_in_token", this)));
			System.out.println("json  resukt" + json);
			// A "400" code ends paging by blanking the footer. Parsing still goes on, so a body
			// without "data" throws and the method returns false.
			if(json.getString("http_code").equals("400")){
				mLoadingFinished=true;
			}

			JSONArray resArray = json.getJSONArray("data");

			for (int i = 0; i < resArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject resObj = resArray.getJSONObject(i);
				// The keys "_id", "ratings", "description", "userId", "cOn" and "restaurantId" and
				// the "totalCount" object are required, and any missing one throws and drops the
				// whole page. "city", "user", "tagUsers", "imgs" and "like" are optional.
				map.put("review_id", resObj.getString("_id"));
				if (resObj.has("city")) {
					map.put("city", resObj.getString("city"));
				}
				map.put("ratings", resObj.getString("ratings"));
				map.put("description", resObj.getString("description"));
				map.put("userId", resObj.getString("userId"));
				map.put("cOn", resObj.getString("cOn"));
				map.put("restaurantId", resObj.getString("restaurantId"));
				JSONObject countObj = resObj.getJSONObject("totalCount");
				map.put("like", countObj.getString("like"));
				map.put("comment", countObj.getString("comment"));
				// When "user" is null, "name" is left out of the map. When "user" exists but its
				// "img" is null, "user_img" is left out; the adapter treats the missing value as
				// empty and shows the placeholder.
				if (!resObj.isNull("user")) {
					JSONObject Userobj = resObj.getJSONObject("user");

					if(!Userobj.isNull("img")){
						JSONObject img = Userobj.getJSONObject("img");
						if(!img.isNull("small")){
							map.put("user_img", img.getString("small"));
						}else{
							map.put("user_img", "");
						}
					}
					map.put("name", Userobj.getString("name"));
				} else {
					map.put("user_img", "");
				}
				if (resObj.has("tagUsers")) {
					JSONArray tagArray = resObj.getJSONArray("tagUsers");
					if (tagArray.length() > 0) {
						String names = "";
						for (int j = 0; j < tagArray.length(); j++) {
							JSONObject tagObj = tagArray.getJSONObject(j);
							// Each name is followed by a comma and two spaces, and the last
							// character is cut before storing. For names A and B this stores "A,
							// B, ", and the adapter cuts two more characters to show "A,  B".
							names += tagObj.getString("name") + ",  ";
						}
						map.put("tagged_friends", names.substring(0, names.length() - 1));
					}
				}
				// Every branch below adds exactly one entry to fetchedImages, which keeps it the
				// same length as fetched and lets the adapter look up photos by row position.
				if (resObj.has("imgs")) {

					JSONArray imgs = resObj.getJSONArray("imgs");
					if (imgs.length() > 0) {
						ArrayList<String> imgsList = new ArrayList<>();
						for (int m = 0; m < imgs.length(); m++) {
							JSONObject image = imgs.getJSONObject(m);
							imgsList.add(image.getString("small"));
						}
						fetchedImages.add(imgsList);
					} else {
						// placeholder entry for reviews without photos
						ArrayList<String> imgsList = new ArrayList<>();
						imgsList.add(" no img");

						fetchedImages.add(imgsList);
					}

				} else {
					fetchedImages.add(new ArrayList<String>());
				}

				// "isLike" defaults to "false" and becomes "true" only when a "like" object with
				// an "id" is present; that id is kept as "likeId" for a later PUT.
				map.put("isLike", "false");
				if (resObj.has("like")) {
					JSONObject likeobj = resObj.getJSONObject("like");
					if (likeobj.has("id")) {
						map.put("isLike", "true");
						map.put("likeId", likeobj.getString("id"));
					}
				}
				fetched.add(map);

			}
			// The shared lists are appended only on the UI thread, where the adapter reads them,
			// and both are appended together so their indexes stay aligned. This runnable is
			// posted to the main looper before the task's onPostExecute, so the lists are already
			// filled when onPostExecute checks their size.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mReviewImageList.addAll(fetchedImages);
					mPrfReviewList.addAll(fetched);
					if (MAdapter != null) {
						MAdapter.notifyDataSetChanged();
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
	 * Runs on the Like_Unlike worker thread and reads its target from the fields the tap handler
	 * set. For a row that was liked, it PUTs the review id and like id. Otherwise it POSTs the
	 * user, item and review ids. Both bodies carry type "like", the stored location and the device
	 * string. Only JSONException is caught, and the method always returns true.
	 */
	private boolean call_api() {

		JSONObject ReviewLike = new JSONObject();
		try {

			if (mLikestr.equals("true")) {
				ReviewLike.put("reviewId", mReviewid);
				ReviewLike.put("id", mLikeId);
				ReviewLike.put("city", PrefUtil.getData1("location", this));
				ReviewLike.put("createFrom",  getString(R.string.device));
				ReviewLike.put("type", "like");
			} else {
				ReviewLike.put("userId", PrefUtil.getData("user_id", this));
				ReviewLike.put("restaurantId", mResid);
				ReviewLike.put("reviewId", mReviewid);
				ReviewLike.put("type", "like");
				ReviewLike.put("city", PrefUtil.getData1("location", this));
				ReviewLike.put("createFrom", getString(R.string.device));
			}

			JSONObject jsonObj1;
			if (mLikestr.equals("true")) {
				jsonObj1 = new JSONObject(HttpUtil.apimPUTResponse("http://reviews-api.example:3001/api/v1/user/activity/restaurant", ReviewLike.toString()
						, PrefUtil.getData("user_id", ShopReviewsList.this),
						PrefUtil.getData("log_in_token", ShopReviewsList.this)));
			} else {
				jsonObj1 = new JSONObject(HttpUtil.apimPOSTResponse("http://reviews-api.example:3001/api/v1/user/activity/restaurant", ReviewLike.toString()
						, PrefUtil.getData("user_id", ShopReviewsList.this),
						PrefUtil.getData("log_in_token", ShopReviewsList.this)));
				// Only the POST response is read for a new like id, which is stored on the tapped
				// row so a later tap can send it back with a PUT.
				JSONObject result = jsonObj1.getJSONObject("data");

				if (result.has("id")) {
					mLikeId = result.getString("id");
					mPrfReviewList.get(mPosition).put("likeId",mLikeId);
				}
			}

			// The message is kept in Utils.mResponse, and GetReviewsByUser clears it after each
			// page load.
			Utils.mResponse=jsonObj1.getString("message");
			mLikeCode=jsonObj1.getString("http_code");
			// Sets the row's final like state from the result. A POST (row was "false") with code
			// "200" gives "true", and a PUT (row was "true") with "200" gives "false". Any other
			// code gives the state the row had before the tap. The count changed by the tap
			// handler is not touched, and the adapter is not notified, so the flag shows on the
			// row's next bind.
			if(mLikeCode.equals("200") != mLikestr.equals("true")){
				mPrfReviewList.get(mPosition).put("isLike","true");

			}else{
				mPrfReviewList.get(mPosition).put("isLike","false");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

    /**
     * Sends the like request in the background and clears mLikes when it finishes, whatever the
     * result, so the next tap can start a new request.
     */
    public class Like_Unlike extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLikes = false;
        }
    }
	/**
	 * Adapter over mPrfReviewList with one extra row at the end: rows 0 to size-1 are reviews and
	 * row size is the loading footer. With 3 reviews, getCount is 4 and position 3 is the footer.
	 */
	public class ReviewAdapter extends BaseAdapter {
		/**
		 * View holder stored as the row view's tag, so a recycled row skips the findViewById
		 * calls.
		 */
		class viewHold {
			public TextView mResName;
			public TextView mLocation;
			public TextView mBookMark;
			public TextView mReviewDesc;
			public TextView mTotalLike;
			public TextView mTotalComment;
			public TextView mRate;
			public TextView mTime;
			public ImageView mUserImg;
			public ImageView mCommentImg;
			public ImageView mLikeImg;
			public ImageView mUserImage;
			public TextView mTagFriends;

			public LinearLayout mReviewImgLay;
			public ImageView mReviewImage1;
			public ImageView mReviewImage2;
			public ImageView mReviewImage3;
			public ImageView mReviewImage4;
			public ImageView mReviewImage5;
			public ImageView mPhotoTranparent;
			public TextView mImageCount;
			public FrameLayout mImageLay5;
		}
		/**
		 * The two view types let ListView keep footer and review rows in separate recycle pools,
		 * so getDataRow only ever receives a review row as convertView.
		 */
		public static final int VIEW_TYPE_LOADING = 0;
		public static final int VIEW_TYPE_ACTIVITY = 1;
		private Context context;
		LayoutInflater inflater;

		/**
		 * Stays -1 in this code, so the position test in getFooterView always passes and only
		 * mLoadingFinished decides whether the footer is blank.
		 */
		protected int serverListSize = -1;
		public ReviewAdapter(Context context) {
			this.context = context;

		}
		/**
		 * The extra row is the footer, so the list has one row even with no reviews.
		 */
		@Override
		public int getCount() {
			return mPrfReviewList.size() + 1;
			
		}
		@Override
		public boolean isEnabled(int position) {
			// The footer row cannot be clicked.
			return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Any position at or past the review count is the footer, matching the one extra row
			// in getCount.
			return (position >= mPrfReviewList.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
		}
		@Override
		public Object getItem(int position) {
			if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
				return mPrfReviewList.get(position);

			} else {
				return null;
			}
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
		/**
		 * Returns a new empty View once loading has finished; otherwise it inflates list_footer,
		 * or reuses convertView when one is given.
		 */
		public View getFooterView(final int position, View convertView, ViewGroup parent) {
			if (position >= serverListSize && mLoadingFinished) {
				return new View(context);
			}
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_footer, null);
			}
			return convertView;
		}
		/**
		 * Reuses the holder of a recycled view or inflates reviewscreen_item and fills a new
		 * holder. It then binds the text, avatar, like state, tagged names, photos and relative
		 * time for the row at position. The click listeners are set again on every bind because
		 * each one captures this call's position, and a recycled view would otherwise act on its
		 * old row.
		 */
		public View getDataRow(final int position, View view, ViewGroup parent) {

			ReviewAdapter.viewHold holder;

			// Only a null view is inflated; a non-null one is a recycled review row, because
			// footers use the other view type.
			if (view == null) {
				holder = new ReviewAdapter.viewHold();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(R.layout.reviewscreen_item, null);
				holder.mResName = (TextView) view.findViewById(R.id.resname);

				holder.mLocation = (TextView) view.findViewById(R.id.location);

				holder.mBookMark = (TextView) view.findViewById(R.id.bookmark_show);

				holder.mReviewDesc = (TextView) view.findViewById(R.id.description);

				holder.mTotalLike = (TextView) view.findViewById(R.id.likecount);

				holder.mTotalComment = (TextView) view.findViewById(R.id.commentcount);

				holder.mRate = (TextView) view.findViewById(R.id.ratingimage);

				holder.mTime = (TextView) view.findViewById(R.id.time);
				holder.mCommentImg = (ImageView) view.findViewById(R.id.comment);
				holder.mLikeImg = (ImageView) view.findViewById(R.id.like);
				holder.mUserImg = (ImageView) view.findViewById(R.id.user_image);
				holder.mTagFriends = (TextView) view.findViewById(R.id.tag_friends);

				holder.mReviewImgLay = (LinearLayout) view.findViewById(R.id.photo_lay);
				holder.mReviewImage1 = (ImageView) view.findViewById(R.id.shop_image1);

				holder.mReviewImage2 = (ImageView) view.findViewById(R.id.shop_image2);

				holder.mReviewImage3 = (ImageView) view.findViewById(R.id.shop_image3);

				holder.mReviewImage4 = (ImageView) view.findViewById(R.id.shop_image4);

				holder.mReviewImage5 = (ImageView) view.findViewById(R.id.shop_image5);

				holder.mPhotoTranparent = (ImageView) view.findViewById(R.id.transparent);

				holder.mImageCount = (TextView) view.findViewById(R.id.image_count);

				holder.mImageLay5 = (FrameLayout) view
						.findViewById(R.id.image_lay5);
				view.setTag(holder);
			} else {
				holder = (ReviewAdapter.viewHold) view.getTag();
			}
			// An exception while binding is printed and the rest of this block is skipped, which
			// leaves those views holding what a recycled row held; the name and row listeners
			// below are still set.
			try {



				holder.mResName.setText(mPrfReviewList.get(position).get("name"));

				holder.mLocation.setText(mPrfReviewList.get(position).get("city"));

				holder.mRate.setText(mPrfReviewList.get(position).get("ratings"));
				// The description is URL-decoded and then passed through Html.fromHtml twice: the
				// first pass turns escaped markup into markup text and the second renders it. For
				// "&lt;b&gt;hi&lt;/b&gt;", the first pass gives "<b>hi</b>" and the second a bold
				// "hi".
				String description = URLDecoder.decode(mPrfReviewList.get(position).get("description"), "UTF-8");
				holder.mReviewDesc.setText(Html.fromHtml(Html.fromHtml(description).toString()));
				holder.mTotalLike.setText(mPrfReviewList.get(position).get("like")+" "+getString(R.string.likes_small)+" ");
				holder.mTotalComment.setText(mPrfReviewList.get(position).get("comment")+" "+getString(R.string.comments));


				// A missing or empty URL loads the bundled placeholder; otherwise the URL is also
				// stored as the avatar view's tag.
				if (!TextUtils.isEmpty(mPrfReviewList.get(position).get("user_img"))) {
					Utils.imageLoader.displayImage(mPrfReviewList.get(position).get("user_img"), holder.mUserImg, Utils.options);
					holder.mUserImg.setTag(mPrfReviewList.get(position).get("user_img"));
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, holder.mUserImg, Utils.options);
				}

				holder.mCommentImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ShopReviewsList.this, Comments_Listing.class);
						intent.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"));
						intent.putExtra("id", mResid);
						startActivity(intent);
					}
				});
				if (mPrfReviewList.get(position).get("isLike").equals("true")) {
					holder.mLikeImg.setBackgroundResource(R.drawable.liked);
				} else {
					holder.mLikeImg.setBackgroundResource(R.drawable.like_icon);
				}
				if (!TextUtils.isEmpty(mPrfReviewList.get(position).get("tagged_friends"))) {
					holder.mTagFriends.setVisibility(View.VISIBLE);
					// Two characters are cut from the stored string to remove the separator left
					// at its end by getReviewData.
					String tagged_friends = "<b><font color=\"#CD2131\">" + mPrfReviewList.get(position).get("tagged_friends").substring(0, mPrfReviewList.get(position).get("tagged_friends").length() - 2) + "</font></b>";
					holder.mTagFriends.setText(Html.fromHtml("- with  " + tagged_friends));
				} else {
					holder.mTagFriends.setVisibility(View.GONE);
				}
				holder.mTotalLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(new Intent(ShopReviewsList.this, LikeList.class))
								.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"))
								.putExtra("id", mPrfReviewList.get(position).get("restaurantId")));
					}
				});
				holder.mTotalComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(new Intent(ShopReviewsList.this, TotalComments.class))
								.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"))
								.putExtra("id", mPrfReviewList.get(position).get("restaurantId")));
					}
				});
				holder.mReviewImgLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						startActivity(new Intent(ShopReviewsList.this, ReviewPhotos.class)
								.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"))
								.putExtra("rest_id", mPrfReviewList.get(position).get("restaurantId")));
					}
				});

				// holder is copied into a final local so the like listener can update this row's
				// count text.
				final ReviewAdapter.viewHold holder1 = holder;
                holder1.mLikeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a stored user id, the tap opens LaunchActivity instead of
                        // liking.
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ShopReviewsList.this))) {
                            mLikeCount = Integer.valueOf(mPrfReviewList.get(position).get("like"));
                            // The pre-tap values are copied to activity fields before the map is
                            // flipped below. call_api chooses between PUT and POST from mLikestr,
                            // so this copy must come first.
                            mLikestr  = mPrfReviewList.get(position).get("isLike");
                            mLikeId= mPrfReviewList.get(position).get("likeId");
                            mReviewid = mPrfReviewList.get(position).get("review_id");
                            mPosition  = position;
                            if (mPrfReviewList.get(position).get("isLike").equals("true")) {
                                mPrfReviewList.get(mPosition).put("isLike", "false");
                                // Unliking lowers the count by one without going below zero: 3
                                // gives 2 and 0 stays 0.
                                int l = (mLikeCount!=0) ? mLikeCount - 1 : 0;
                                holder1.mTotalLike.setText((l) + " " +getString(R.string.likes));
                                mPrfReviewList.get(mPosition).put("like", String.valueOf(l));


                            } else {

                                mPrfReviewList.get(mPosition).put("isLike", "true");
                                // Both branches give the count plus one: 0 gives 1 and 3 gives 4.
                                int l = mLikeCount==0 ? mLikeCount + 1 : ++mLikeCount;
                                holder1.mTotalLike.setText((l) + " " +getString(R.string.likes));
                                mPrfReviewList.get(mPosition).put("like", String.valueOf(l));

                            }
                            MAdapter.notifyDataSetChanged();
                            // While a request is running, mLikes is true and the tap only changes
                            // the row locally.
                            if (!mLikes) {
                                mLikes = true;
                                if (Utils.isOnline(ShopReviewsList.this)) {
                                    new Like_Unlike().execute();
                                } else {
                                    UIUtils.showSnackBar(holder1.mTotalLike, getString(R.string.nonet));
                                    mLikes = false;
                                }
                            }
                        } else {
                            startActivity(new Intent(ShopReviewsList.this, LaunchActivity.class));
                        }


                    }
                });

                try {
                    // Photo slots are filled according to the size of this row's URL list. Each
                    // slot's tag holds the URL last loaded into it, so a recycled view reloads
                    // only when the URL differs. An empty list (no "imgs" key) changes nothing
                    // here and keeps the photo layout's previous visibility. Any exception in this
                    // block, such as a missing entry at this position, is ignored so the time
                    // binding still runs.
                    ArrayList<String> singleList = mReviewImageList.get(position);
                    if (singleList.size() > 0) {
                        holder.mReviewImgLay.setVisibility(View.VISIBLE);

                        if (singleList.size() == 1) {

                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.GONE);
                            holder.mReviewImage3.setVisibility(View.GONE);
                            holder.mReviewImage4.setVisibility(View.GONE);
                            holder.mReviewImage5.setVisibility(View.GONE);
                            holder.mImageLay5.setVisibility(View.GONE);

                            // A one-entry list holding the " no img" marker hides the first image
                            // while the photo layout stays visible.
                            if (singleList.get(0).contains("no img")) {
                                holder.mReviewImage1.setVisibility(View.GONE);
                            } else {
                                holder.mReviewImage1.setVisibility(View.VISIBLE);

                                if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                    Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                    holder.mReviewImage1.setTag(singleList.get(0));
                                }
                            }
                        } else if (singleList.size() == 2) {

                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.VISIBLE);
                            holder.mReviewImage3.setVisibility(View.GONE);
                            holder.mReviewImage4.setVisibility(View.GONE);
                            holder.mReviewImage5.setVisibility(View.GONE);
                            holder.mImageLay5.setVisibility(View.GONE);


                            if (singleList.get(1).contains("no img")) {
                                holder.mReviewImage2.setVisibility(View.GONE);
                            } else {

                                if (holder.mReviewImage2.getTag() == null || !holder.mReviewImage2.getTag().equals(singleList.get(1))) {
                                    Utils.imageLoader.displayImage(singleList.get(1), holder.mReviewImage2, Utils.options);
                                    holder.mReviewImage2.setTag(singleList.get(1));
                                }
                                holder.mReviewImage2.setVisibility(View.VISIBLE);
                            }

                            if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                holder.mReviewImage1.setTag(singleList.get(0));
                            }
                        } else if (singleList.size() == 3) {

                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.VISIBLE);
                            holder.mReviewImage3.setVisibility(View.VISIBLE);
                            holder.mReviewImage4.setVisibility(View.GONE);
                            holder.mReviewImage5.setVisibility(View.GONE);
                            holder.mImageLay5.setVisibility(View.GONE);


                            if (singleList.get(2).contains("no img")) {
                                holder.mReviewImage3.setVisibility(View.GONE);
                            } else {
                                holder.mReviewImage3.setVisibility(View.VISIBLE);

                                if (holder.mReviewImage3.getTag() == null || !holder.mReviewImage3.getTag().equals(singleList.get(2))) {
                                    Utils.imageLoader.displayImage(singleList.get(2), holder.mReviewImage3, Utils.options);
                                    holder.mReviewImage3.setTag(singleList.get(2));
                                }
                                if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                    Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                    holder.mReviewImage1.setTag(singleList.get(0));
                                }
                                if (holder.mReviewImage2.getTag() == null || !holder.mReviewImage2.getTag().equals(singleList.get(1))) {
                                    Utils.imageLoader.displayImage(singleList.get(1), holder.mReviewImage2, Utils.options);
                                    holder.mReviewImage2.setTag(singleList.get(1));
                                }


                            }
                        } else if (singleList.size() == 4) {


                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.VISIBLE);
                            holder.mReviewImage3.setVisibility(View.VISIBLE);
                            holder.mReviewImage4.setVisibility(View.VISIBLE);
                            holder.mReviewImage5.setVisibility(View.GONE);
                            holder.mImageLay5.setVisibility(View.GONE);

                            if (holder.mReviewImage3.getTag() == null || !holder.mReviewImage3.getTag().equals(singleList.get(2))) {
                                Utils.imageLoader.displayImage(singleList.get(2), holder.mReviewImage3, Utils.options);
                                holder.mReviewImage3.setTag(singleList.get(2));
                            }
                            if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                holder.mReviewImage1.setTag(singleList.get(0));
                            }
                            if (holder.mReviewImage2.getTag() == null || !holder.mReviewImage2.getTag().equals(singleList.get(1))) {
                                Utils.imageLoader.displayImage(singleList.get(1), holder.mReviewImage2, Utils.options);
                                holder.mReviewImage2.setTag(singleList.get(1));
                            }
                            if (holder.mReviewImage4.getTag() == null || !holder.mReviewImage4.getTag().equals(singleList.get(3))) {
                                Utils.imageLoader.displayImage(singleList.get(3), holder.mReviewImage4, Utils.options);
                                holder.mReviewImage4.setTag(singleList.get(3));
                            }

                            // With four photos, the fourth slot is loaded a second time with
                            // Round_Options after the tag check.
                            if (singleList.get(3).contains("no img")) {
                                holder.mReviewImage4.setVisibility(View.GONE);
                            } else {
                                holder.mReviewImage4.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(singleList.get(3), holder.mReviewImage4, Utils.Round_Options);

                            }

                        } else if (singleList.size() == 5) {



                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.VISIBLE);
                            holder.mReviewImage3.setVisibility(View.VISIBLE);
                            holder.mReviewImage4.setVisibility(View.VISIBLE);
                            holder.mReviewImage5.setVisibility(View.VISIBLE);
                            holder.mImageLay5.setVisibility(View.VISIBLE);

                            if (holder.mReviewImage3.getTag() == null || !holder.mReviewImage3.getTag().equals(singleList.get(2))) {
                                Utils.imageLoader.displayImage(singleList.get(2), holder.mReviewImage3, Utils.options);
                                holder.mReviewImage3.setTag(singleList.get(2));
                            }
                            if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                holder.mReviewImage1.setTag(singleList.get(0));
                            }
                            if (holder.mReviewImage2.getTag() == null || !holder.mReviewImage2.getTag().equals(singleList.get(1))) {
                                Utils.imageLoader.displayImage(singleList.get(1), holder.mReviewImage2, Utils.options);
                                holder.mReviewImage2.setTag(singleList.get(1));
                            }
                            if (holder.mReviewImage4.getTag() == null || !holder.mReviewImage4.getTag().equals(singleList.get(3))) {
                                Utils.imageLoader.displayImage(singleList.get(3), holder.mReviewImage4, Utils.options);
                                holder.mReviewImage4.setTag(singleList.get(3));
                            }
                            if (holder.mReviewImage5.getTag() == null || !holder.mReviewImage5.getTag().equals(singleList.get(4))) {
                                Utils.imageLoader.displayImage(singleList.get(4), holder.mReviewImage5, Utils.options);
                                holder.mReviewImage5.setTag(singleList.get(4));
                            }
                            // With five photos, the fifth slot and its frame are hidden when it
                            // holds the marker; otherwise it is reloaded with Round_Options.
                            if (singleList.get(4).contains("no img")) {
                                holder.mReviewImage5.setVisibility(View.GONE);
                                holder.mImageLay5.setVisibility(View.GONE);
                            } else {

                                holder.mReviewImage5.setVisibility(View.VISIBLE);
                                holder.mImageLay5.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(singleList.get(4), holder.mReviewImage5, Utils.Round_Options);
                            }
                        } else if (singleList.size() > 5) {

                            holder.mReviewImage1.setVisibility(View.VISIBLE);
                            holder.mReviewImage2.setVisibility(View.VISIBLE);
                            holder.mReviewImage3.setVisibility(View.VISIBLE);
                            holder.mReviewImage4.setVisibility(View.VISIBLE);
                            holder.mReviewImage5.setVisibility(View.VISIBLE);
                            holder.mImageLay5.setVisibility(View.VISIBLE);

                            if (holder.mReviewImage3.getTag() == null || !holder.mReviewImage3.getTag().equals(singleList.get(2))) {
                                Utils.imageLoader.displayImage(singleList.get(2), holder.mReviewImage3, Utils.options);
                                holder.mReviewImage3.setTag(singleList.get(2));
                            }
                            if (holder.mReviewImage1.getTag() == null || !holder.mReviewImage1.getTag().equals(singleList.get(0))) {
                                Utils.imageLoader.displayImage(singleList.get(0), holder.mReviewImage1, Utils.options);
                                holder.mReviewImage1.setTag(singleList.get(0));
                            }
                            if (holder.mReviewImage2.getTag() == null || !holder.mReviewImage2.getTag().equals(singleList.get(1))) {
                                Utils.imageLoader.displayImage(singleList.get(1), holder.mReviewImage2, Utils.options);
                                holder.mReviewImage2.setTag(singleList.get(1));
                            }
                            if (holder.mReviewImage4.getTag() == null || !holder.mReviewImage4.getTag().equals(singleList.get(3))) {
                                Utils.imageLoader.displayImage(singleList.get(3), holder.mReviewImage4, Utils.options);
                                holder.mReviewImage4.setTag(singleList.get(3));
                            }
                            if (holder.mReviewImage5.getTag() == null || !holder.mReviewImage5.getTag().equals(singleList.get(4))) {
                                Utils.imageLoader.displayImage(singleList.get(4), holder.mReviewImage5, Utils.options);
                                holder.mReviewImage5.setTag(singleList.get(4));
                            }
                            holder.mReviewImage5.setVisibility(View.VISIBLE);
                            holder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(singleList.get(4), holder.mReviewImage5, Utils.Round_Options);
                            holder.mImageCount.setVisibility(View.VISIBLE);
                            holder.mPhotoTranparent.setVisibility(View.VISIBLE);
                            // The overlay shows how many photos do not fit in the five slots: 8
                            // photos show "+ 3".
                            int count = singleList.size() - 5;
                            holder.mImageCount.setText("+ " + count);

                        } else {
                            holder.mImageLay5.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
				// relative time since the review was created, both sides in UTC
				String time = "0 " + ShopReviewsList.this.getString(R.string.minutes_ago);
				// The current time is formatted and parsed back in UTC, which drops the
				// milliseconds. "cOn" is parsed as UTC after "T" is replaced with a space and the
				// text is cut at the last dot. A value with no dot makes substring throw, and the
				// catch leaves the time text unchanged.
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					TimeZone utc_timeZone = TimeZone.getTimeZone("UTC");
					simpleDateFormat.setTimeZone(utc_timeZone);
					Date current_date = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
					Date updated_date = new Date();

					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					String created_date = mPrfReviewList.get(position).get("cOn").replace("T", " ");
					created_date = created_date.substring(0, created_date.lastIndexOf(".")).trim();
					updated_date = simpleDateFormat.parse(created_date);
					long diff = current_date.getTime() - updated_date.getTime();


					// Seconds, minutes and hours are remainders within the next larger unit, while
					// days, weeks and months are whole counts of the full difference.
					long second = (diff / 1000) % 60;
					long minutes = (diff / (60 * 1000)) % 60;
					long hours = (diff / (60 * 60 * 1000)) % 24;
					long days = (diff / (24 * 60 * 60 * 1000));
					long weeks = (diff / (7 * 24 * 60 * 60 * 1000));
					// A month is taken as the number of days in the current month of the default
					// time zone. In a 30-day month, a 45-day difference gives 1.
					long months = diff / (24L * cal.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);

					// The largest non-zero unit wins. A 10-day difference has months 0 and weeks
					// 1, so it shows weeks; 90 minutes has hours 1 and shows hours. A zero or
					// negative difference falls through to the "0" minutes text.
					if (months > 0) {
						holder.mTime.setText(String.valueOf(months) + " months ago");
					} else if (weeks > 0) {
						holder.mTime.setText(String.valueOf(weeks) + " " + ShopReviewsList.this.getString(R.string.weeks_ago));
					} else if (days > 0) {
						holder.mTime.setText(String.valueOf(days) + " " + ShopReviewsList.this.getString(R.string.days_ago));
					} else if (hours > 0) {
						holder.mTime.setText(String.valueOf(hours) + " " + ShopReviewsList.this.getString(R.string.hours_ago));
					} else if (minutes > 0) {
						holder.mTime.setText(String.valueOf(minutes) + " " + ShopReviewsList.this.getString(R.string.minutes_ago));
					} else if (second > 0) {
						holder.mTime.setText(String.valueOf(second) + " " + ShopReviewsList.this.getString(R.string.seconds_ago));
					} else {
						holder.mTime.setText(time);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Tapping the name opens the reviewer's profile, and tapping elsewhere on the row
			// opens the review details.
			holder.mResName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ShopReviewsList.this, ProfileActivity.class);
					intent.putExtra("userid", mPrfReviewList.get(position).get("userId"));
					startActivity(intent);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ShopReviewsList.this, ReviewDetails.class);

					intent.putExtra("id", mPrfReviewList.get(position).get("restaurantId"));
					intent.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"));
					startActivity(intent);

				}
			});
			return view;
		}
	}
	/**
	 * Loads one page at the skip value given to execute. onPreExecute re-enables the footer and,
	 * on a first load, shows the full-screen progress. onPostExecute hides the progress, clears
	 * mFirstLoading and chooses between the list, empty-result and no-network layouts.
	 */
	private class GetReviewsByUser extends AsyncTask<Integer, Void, Boolean> {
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


		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mFirstLoading) {
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			// Later page loads leave the progress layout alone because of this reset.
			mFirstLoading = false;
			if (result) {
				if (mPrfReviewList.size() > 0) {
					mList.setVisibility(View.VISIBLE);
					mNoReviewLay.setVisibility(View.GONE);
					// The adapter is created on the first non-empty result and only notified after
					// that.
					if (mList.getAdapter() == null) {
						MAdapter=new ReviewAdapter(ShopReviewsList.this);
						mList.setAdapter(MAdapter);
					} else {
						MAdapter.notifyDataSetChanged();
					}
				} else {
					// A successful load with no reviews at all shows the empty-result layout.
					mList.setVisibility(View.GONE);
					mNoReviewLay.setVisibility(View.VISIBLE);
				}
			} else if (mPrfReviewList.isEmpty()) {
				mNoNetwork.setVisibility(View.VISIBLE);
			}
			Utils.mResponse = "";
		}

	}
}
