/*
 * Shows an outlet's photos in a grid and lets a signed-in user like them. onCreate reads the
 * outlet name and id from the launching intent and, when online, starts GetOutletPhotos. Its
 * background step, getPhotos, refills the shared mPhotoList with one string map per photo.
 * onPostExecute then binds a new PhotoAdapter to that list or shows the no-result layout. Tapping
 * a photo's like area runs Like_Unlike, which sends a request through call_api, updates that
 * photo's map in place and refreshes the adapter.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPhoto extends AppCompatActivity{

	private Toolbar toolbar;
	private GridView mGridList;
	private TextView mTitle;
	private ImageView mRetry;
	private View mNoNetwork,mProgressLay;
	private LinearLayout mNoResultLay;
	private ProgressView mProgressView;
	private String mOutLetId = "";
	/**
	 * One map per photo with the keys id, isLike ("true" or "false"), likeId, image, restaurantId,
	 * comment and like. getPhotos fills it, call_api updates it in place, and PhotoAdapter reads
	 * it by grid position.
	 */
	ArrayList<HashMap<String, String>> mPhotoList = new ArrayList<HashMap<String, String>>();
	private String mOutletName = "";
	PhotoAdapter mAdapter;
	String mType = "";
	TimeZone tz;
	public int position = 0;
	private String mLovedId = "";
	private String mLikeCode = "";
	private String mUserId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_images);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.text_toolbar);
		mNoNetwork = (View)findViewById(R.id.no_network_lay);
		mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
		mNoResultLay = (LinearLayout) findViewById(R.id.noresult_lay);
		mProgressLay = (View)findViewById(R.id.progress_lay);
		mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		
		mGridList = (GridView) findViewById(R.id.gridlist);
		
		// If either extra is absent, getStringExtra gives null, which replaces the field's empty
		// default.
		try{
		mOutletName = getIntent().getStringExtra("outlet_name");
		mOutLetId = getIntent().getStringExtra("outlet_id");
		} catch(Exception e){}
		tz = Calendar.getInstance().getTimeZone();
		mTitle.setText(mOutletName);
		// When offline at start, the spinner is hidden and the no-network layout is shown; its
		// refresh image triggers the retry below.
		if (Utils.isOnline(ShopPhoto.this)) {
			new GetOutletPhotos().execute( mOutLetId);
		} else {
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
		}
		
		mRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressLay.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				mProgressView.start();
				// The spinner appears at once, and the connectivity check runs 200 ms later on a
				// main-thread handler. A tap therefore gives visible feedback even when the device
				// is still offline and the no-network layout comes straight back.
				Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         @Override 
			         public void run() { 
			        	 if (Utils.isOnline(ShopPhoto.this)) {
								new GetOutletPhotos().execute( mOutLetId);
							}  else {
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
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:			
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Runs on GetOutletPhotos' background thread. It clears mPhotoList first, so a retry replaces
	 * the list rather than appending to it. It then requests the first 50 photos (skip 0, limit
	 * 50) for mOutLetId.
	 */
	private boolean getPhotos(String id) {
		if (mPhotoList != null)
			mPhotoList.clear();
		String restaurant_id = "";
		// mUserId changes only when a user id is stored. Otherwise it keeps its empty default, and
		// the query carries an empty userId.
		if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ShopPhoto.this)))
		mUserId = PrefUtil.getData("user_id", ShopPhoto.this);
		restaurant_id = mOutLetId;
		String url = "http://api.example:3001/api/v1/activity/" + restaurant_id + "/restaurant?type=photos&userId=" + mUserId +"&skip=" + 0  + "&limit=50";
		try {
			JSONObject data = new JSONObject(
					HttpUtil.apiGETResponse(url,
							PrefUtil.getData("user_id", ShopPhoto.this),
							PrefUtil.getData("log_in_token", ShopPhoto.this)));
			// A missing "data" array or any later JSON error returns false, but maps added before
			// the error stay in the list.
			JSONArray array = data.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				HashMap<String,String> m = new HashMap<String, String>();
				JSONObject photoObject = array.getJSONObject(i);
				m.put("id",photoObject.getString("_id"));
				// Defaults to not liked. Only a "like" object that carries an "id" marks the photo
				// liked and records that id for a later update call.
				m.put("isLike", "false");
				if (photoObject.has("like")) {
					JSONObject likeObject = photoObject.getJSONObject("like");
					if (likeObject.has("id")) {
					m.put("isLike", "true");
					m.put("likeId", likeObject.getString("id"));
					}
				}
				
				// Only the first image's original URL is kept. A photo without "imgs" gets no
				// "image" key, so the adapter later passes null to the image loader.
				if (photoObject.has("imgs")) {
					JSONArray imgArray = photoObject.getJSONArray("imgs");
					JSONObject imgObject = imgArray.getJSONObject(0);
					m.put("image", imgObject.getString("original"));
				}
				
				// restaurantId is required: getString throws JSONException when it is missing,
				// which ends the whole parse.
				m.put("restaurantId", photoObject.getString("restaurantId"));
				if (photoObject.has("totalCount")) {
					JSONObject totalCount = photoObject.getJSONObject("totalCount");
					m.put("comment", totalCount.getString("comment"));
					m.put("like", totalCount.getString("like"));
				}
				mPhotoList.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Reads mPhotoList directly, so in-place changes from call_api appear after
	 * notifyDataSetChanged.
	 */
	public class PhotoAdapter extends BaseAdapter {

		private Context context;

		public PhotoAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return mPhotoList.size();

		}

		class viewHold {
			private ImageView mShopImage,mBigHeart;
			private ProgressBar mProgressBar;
			public LinearLayout mLikeLay;

		}

		@Override
		public Object getItem(int i) {
			return mPhotoList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled through the tag holder. Every bind therefore resets the heart's
		 * visibility, its drawable and both click listeners. Skipping any of these would leave
		 * state from the photo previously shown in that cell.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			
			View row = v;
			final viewHold viewholder;
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (row == null) {
				viewholder = new viewHold();
				row = inflater.inflate(R.layout.photos_item, null);
				viewholder.mShopImage = (ImageView) row.findViewById(R.id.shop_img);
				viewholder.mBigHeart = (ImageView) row.findViewById(R.id.heart);
				viewholder.mProgressBar = (ProgressBar) row.findViewById(R.id.progress);
				viewholder.mLikeLay = (LinearLayout) row.findViewById(R.id.like);
				row.setTag(viewholder);
			} else {
				viewholder = (viewHold) row.getTag();
			}
			
			try {
				// The heart is hidden for signed-out users, but the like area stays clickable and
				// sends them to LaunchActivity.
				if (TextUtils.isEmpty(PrefUtil.getData("user_id", ShopPhoto.this))) {
					viewholder.mBigHeart.setVisibility(View.GONE);
				} else viewholder.mBigHeart.setVisibility(View.VISIBLE);
				if (mPhotoList.get(position).get("isLike").equals("true"))
					viewholder.mBigHeart.setBackgroundResource(R.drawable.loved);
				else
					viewholder.mBigHeart.setBackgroundResource(R.drawable.love);
				viewholder.mLikeLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(PrefUtil.getData("user_id", ShopPhoto.this))) {
							Intent intent = new Intent(ShopPhoto.this, LaunchActivity.class);
							startActivity(intent);
						} else {
							// Arguments are the photo id, restaurant id, current like flag,
							// position as text, and likeId (null when none is stored), in the
							// order Like_Unlike.doInBackground unpacks them.
							new Like_Unlike().execute(mPhotoList.get(position).get("id"),mPhotoList.get(position).get("restaurantId"),mPhotoList.get(position).get("isLike"),String.valueOf(position),mPhotoList.get(position).get("likeId"));
						}
					}
				});
				final viewHold viewholder1 = viewholder;
				// This cell's progress bar shows while its image loads and hides on failure,
				// completion or cancellation. Progress updates are ignored.
				Utils.imageLoader.displayImage(mPhotoList.get(position).get("image"), viewholder.mShopImage,
						Utils.options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								viewholder1.mProgressBar.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								viewholder1.mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								viewholder1.mProgressBar.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								viewholder1.mProgressBar.setVisibility(View.GONE);
							}

						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
				
				viewholder.mShopImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the swiping viewer at the tapped index and passes the photo's own
						// restaurantId as the outlet id.
						startActivity(new Intent(ShopPhoto.this, ShopPhotoSwiping.class).putExtra("outlet_id", mPhotoList.get(position).get("restaurantId")).putExtra("position", position));
					}
				});		
			} catch (Exception e){
				// Any exception during binding is only printed, and the row is returned with
				// whatever was bound before the failure.
				e.printStackTrace();
			}
			return row;
		}
	}

	
	/**
	 * Shows the spinner and hides the no-network layout, fetches in the background, then hides the
	 * spinner.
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
		protected Boolean doInBackground(String... id) {
			return getPhotos(id[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			// The Boolean result is not consulted. Photos parsed before an error are still shown,
			// and an empty list shows the no-result layout.
			if (mPhotoList.size() > 0) {
				mGridList.setVisibility(View.VISIBLE);
				mNoResultLay.setVisibility(View.GONE);
					// A new adapter is created for each completed load, so a retry rebinds the
					// grid from scratch.
					mAdapter = new PhotoAdapter(ShopPhoto.this);
					mGridList.setAdapter(mAdapter);
			} else {
				mGridList.setVisibility(View.GONE);
				mNoResultLay.setVisibility(View.VISIBLE);
			}
			// Clears the shared response message that call_api sets.
			Utils.mResponse = "";
		}
	}
	
	public class Like_Unlike extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... para) {
				// para[3] holds the position as text; Integer.parseInt turns it back into the list
				// index that call_api updates.
				return call_api(para[0],para[1],para[2],Integer.parseInt(para[3]),para[4]);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result is not checked. The grid is redrawn from whatever call_api left in the
			// map.
			mAdapter.notifyDataSetChanged();
		}
		
	
	}

	// Updates an existing like when the photo is already liked, otherwise creates one
	private boolean call_api(String id,String rId, String likesOrUnlikes, int pos, String lovedId) {
			JSONObject obj = new JSONObject();
			JSONObject data = null;
			try {
				// For a photo already liked, the body carries the photo id and the stored like id
				// (lovedId). Otherwise it carries the user, restaurant, photo and type "like".
				// Both add the stored location and the device string.
				if (likesOrUnlikes.equals("true")) {
					obj.put("photoId", id);
					obj.put("id", lovedId);
					obj.put("city", PrefUtil.getData1("location", ShopPhoto.this));
					obj.put("createFrom", getString(R.string.device));
				} else {
					obj.put("userId", PrefUtil.getData("user_id", ShopPhoto.this));
					obj.put("restaurantId",rId);
					obj.put("photoId", id);
					obj.put("type", "like");
					obj.put("city", PrefUtil.getData1("location", ShopPhoto.this));
					obj.put("createFrom", getString(R.string.device));
				}

				// Both requests go to the same endpoint: PUT for a photo already liked, POST
				// otherwise.
				if (likesOrUnlikes.equals("true")) {
					data = new JSONObject(HttpUtil.apimPUTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
							obj.toString(),
							PrefUtil.getData("user_id", ShopPhoto.this),
							PrefUtil.getData("log_in_token", ShopPhoto.this)));
				} else {
					data = new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
							obj.toString(),
							PrefUtil.getData("user_id", ShopPhoto.this),
							PrefUtil.getData("log_in_token", ShopPhoto.this)));
				}

				// The map is updated from the response, not the request. A non-null "data" marks
				// the photo liked whichever method was used, and stores any returned id as likeId.
				// A null "data" marks it not liked. Example: a liked photo whose PUT returns null
				// "data" flips to "false".
				if (!data.isNull("data")) {
					JSONObject obj1 = data.getJSONObject("data");
					if (obj1.has("id")){
					mLovedId = obj1.getString("id");
					mPhotoList.get(pos).put("likeId",mLovedId);
					}
					// message and http_code must be present. If either is missing, getString
					// throws and the isLike update below is skipped.
					Utils.mResponse = data.getString("message");
					mLikeCode = data.getString("http_code");
					mPhotoList.get(pos).put("isLike", "true");
                } else {
                	mPhotoList.get(pos).put("isLike", "false");
                }

			} catch (JSONException  e) {
				// A JSON error, including a response that is not JSON, stops the update at that
				// point. The method still returns true.
				e.printStackTrace();
			}
		return true;
	}
	
	
	
}
