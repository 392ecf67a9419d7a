/*
 * Shows a single restaurant fetched by id and lets the user act on it. onCreate binds the views,
 * routes every action row to onClick and, when online, starts GetRestaurant. Its background
 * getRestaurant parses the server reply into mRes, mPhotoList and mPromotionList, and
 * onPostExecute then fills the views from those collections on the main thread. Bookmark and
 * been-there go through ToggleActivity, which reads and rewrites the same id and count entries of
 * mRes and redraws them through showActivityState; mBusy keeps at most one toggle running. The
 * other rows pass values from mRes to other screens as extras or Utils statics, so they carry
 * whatever the last load stored.
 */
package com.velvonia.activity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.adapters.ImagePagerAdapter;
import com.velvonia.activity.adapters.RestaurantPromotionAdapter;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One restaurant, opened with the extra "id": its photos, details and promotions, bookmark,
 * been-there, call and share, and the links to its other screens. Loading it as a signed-in user
 * also records the visit that the recently-viewed list shows.
 */
public class RestaurantDetails extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Restaurant id from the launching intent's "id" extra; it goes into the detail URL, each
	 * toggle request and every screen link.
	 */
	private String mResid = "";
	// name, location, city, phone, lat, lng, image, counts, bookmarkid, beenthereid, owner and order data
	private HashMap<String, String> mRes = new HashMap<String, String>();
	/**
	 * Pager entries with the keys id, imagemedium and image_original, built by addPhoto; the cover
	 * comes first when the reply has one.
	 */
	private ArrayList<HashMap<String, String>> mPhotoList = new ArrayList<HashMap<String, String>>();
	/**
	 * Promotion rows for RestaurantPromotionAdapter; the first one's discount is also handed to
	 * the online order screen.
	 */
	private ArrayList<HashMap<String, String>> mPromotionList = new ArrayList<HashMap<String, String>>();
	private TextView mTitle, mName, mLocation, mRating, mCounts, mCuisines, mCost, mPhone, mBookmarkTxt;
	private ImageView mBookmarkImg, mBeenHereImg;
	private View mProgress, mDetailsLay;
	/**
	 * True while a ToggleActivity runs; onClick ignores bookmark and been-there taps until its
	 * onPostExecute clears the flag, so two toggles never read the same stored id.
	 */
	private boolean mBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		mTitle = (TextView) findViewById(R.id.text_toolbar);
		mName = (TextView) findViewById(R.id.res_name);
		mLocation = (TextView) findViewById(R.id.res_location);
		mRating = (TextView) findViewById(R.id.res_rating);
		mCounts = (TextView) findViewById(R.id.res_counts);
		mCuisines = (TextView) findViewById(R.id.res_cuisines);
		mCost = (TextView) findViewById(R.id.res_cost);
		mPhone = (TextView) findViewById(R.id.res_phone);
		mBookmarkTxt = (TextView) findViewById(R.id.bookmark_txt);
		mBookmarkImg = (ImageView) findViewById(R.id.bookmark_img);
		mBeenHereImg = (ImageView) findViewById(R.id.been_here_img);
		mProgress = findViewById(R.id.progress);
		mDetailsLay = findViewById(R.id.details_lay);
		// Every action row goes to this activity's onClick, which tells the rows apart by view id.
		int[] links = {R.id.bookmark_lay, R.id.beenhere_lay, R.id.call_lay, R.id.share_lay, R.id.photos_lay,
				R.id.reviews_lay, R.id.menu_lay, R.id.map_lay, R.id.book_table_lay, R.id.order_online_lay,
				R.id.write_review_lay, R.id.add_collection_lay, R.id.report_error_lay, R.id.nominate_lay};
		for (int id : links) {
			findViewById(id).setOnClickListener(this);
		}
		mResid = getIntent().getStringExtra("id");
		// Offline, no request is made, so the details are never filled in and only the no-network
		// message shows.
		if (Utils.isOnline(this)) {
			new GetRestaurant().execute();
		} else {
			mProgress.setVisibility(View.GONE);
			UIUtils.showSnackBar(mName, getString(R.string.nonet));
		}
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
	 * Runs on GetRestaurant's background thread. It fetches the restaurant for the saved user id
	 * and copies the reply's data object into mRes and the two lists. It returns false on any
	 * JSONException, including a missing required field such as name, totalCount, photos or
	 * promotions. Fields read with opt or guarded by isNull are optional, and entries put before a
	 * failure stay in mRes.
	 */
	private boolean getRestaurant() {
		String url = "http://api.example:3001/api/v1/restaurant/" + mResid + "?userId=" + PrefUtil.getData("user_id", this);
		try {
			JSONObject data = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this),
					PrefUtil.getData("log_in_token", this))).getJSONObject("data");
			mRes.put("name", data.getString("name"));
			mRes.put("location", data.getString("location"));
			mRes.put("city", data.optString("city"));
			mRes.put("phone", data.optString("phone"));
			// lat and lng are stored only when map is present; onPostExecute shows the map row by
			// checking for the lat key, and a been-there add sends these coordinates.
			if (!data.isNull("map")) {
				mRes.put("lat", data.getJSONObject("map").getString("latitude"));
				mRes.put("lng", data.getJSONObject("map").getString("longitude"));
			}
			JSONObject count = data.getJSONObject("totalCount");
			mRes.put("ratings", count.getString("ratings"));
			mRes.put("review", count.getString("review"));
			mRes.put("bookmark", count.getString("bookmark"));
			mRes.put("beenThere", count.getString("beenThere"));
			// An empty id means the user has not bookmarked or been there yet; showActivityState
			// and ToggleActivity both branch on that emptiness.
			mRes.put("bookmarkid", !data.isNull("bookmark") ? data.getJSONObject("bookmark").getString("id") : "");
			mRes.put("beenthereid", !data.isNull("beenthere") ? data.getJSONObject("beenthere").getString("id") : "");
			String cuisines = "";
			JSONArray cuisineArray = data.optJSONArray("cuisines");
			// Joins the names with commas, so an array named Thai then Chinese yields "Thai,
			// Chinese"; a missing array gives an empty string.
			for (int i = 0; cuisineArray != null && i < cuisineArray.length(); i++) {
				cuisines += (i > 0 ? ", " : "") + cuisineArray.getJSONObject(i).getString("name");
			}
			mRes.put("cuisines", cuisines);
			mRes.put("cost", data.isNull("avgCost") ? "" : data.getJSONObject("avgCost").optString("cost"));
			// The presence of ownerId decides whether the book-table row shows, and onlineOrder,
			// through its currency key, decides the order-online row.
			if (!data.isNull("owner")) {
				mRes.put("ownerId", data.getJSONObject("owner").getString("_id"));
				mRes.put("ownerEmail", data.getJSONObject("owner").getString("email"));
			}
			if (!data.isNull("onlineOrder")) {
				JSONObject order = data.getJSONObject("onlineOrder");
				mRes.put("currency", order.getString("currency"));
				mRes.put("deliveryTime", order.getString("deliveryTime"));
				mRes.put("minimumCost", order.getString("minimumCost"));
				mRes.put("deliveryLocation", order.getString("deliveryLocation"));
				mRes.put("cashOnDelivery", order.getString("cashOnDelivery"));
			}
			// The cover and the restaurant's own photos (no id) open full screen; the users' photos open their comments
			mPhotoList.clear();
			// The cover is added before the photo loop so it becomes the first page; its small
			// image is also the thumbnail passed to the collection screen.
			if (!data.isNull("cimg")) {
				mRes.put("image", data.getJSONObject("cimg").getString("small"));
				addPhoto("", data.getJSONObject("cimg"));
			}
			JSONArray photos = data.getJSONArray("photos");
			// Only the first entry of each photo's imgs array is used; an empty imgs array throws
			// and fails the whole load.
			for (int i = 0; i < photos.length(); i++) {
				addPhoto(photos.getJSONObject(i).optString("_id"),
						photos.getJSONObject(i).getJSONArray("imgs").getJSONObject(0));
			}
			// Both lists are cleared before refilling so that a repeated load would not duplicate
			// entries.
			mPromotionList.clear();
			JSONArray promotions = data.getJSONArray("promotions");
			for (int i = 0; i < promotions.length(); i++) {
				JSONObject promotion = promotions.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("description", promotion.optString("description"));
				map.put("discount", promotion.getString("discount"));
				map.put("startDate", promotion.getString("startDate"));
				map.put("endDate", promotion.getString("endDate"));
				if (!promotion.isNull("img")) {
					map.put("resta_image", promotion.getJSONObject("img").getString("medium"));
				}
				mPromotionList.add(map);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds one pager entry; id is empty for the cover and for the restaurant's own photos.
	 */
	private void addPhoto(String id, JSONObject img) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("imagemedium", img.getString("medium"));
		map.put("image_original", img.getString("original"));
		mPhotoList.add(map);
	}

	/**
	 * Loads the restaurant off the main thread, then fills the screen; the views are touched only
	 * in onPostExecute.
	 */
	private class GetRestaurant extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return getRestaurant();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The spinner is hidden on both outcomes; on failure only the server-problem message
			// appears.
			mProgress.setVisibility(View.GONE);
			if (!result) {
				UIUtils.showSnackBar(mName, getString(R.string.server_problem));
				return;
			}
			mDetailsLay.setVisibility(View.VISIBLE);
			mTitle.setText(mRes.get("name"));
			mName.setText(mRes.get("name"));
			// City is appended only when present: location "Downtown" with city "Yangon" reads
			// "Downtown, Yangon", and with no city just "Downtown".
			mLocation.setText(mRes.get("location") + (TextUtils.isEmpty(mRes.get("city")) ? "" : ", " + mRes.get("city")));
			mRating.setText(mRes.get("ratings"));
			mCuisines.setText(mRes.get("cuisines"));
			// An empty cost leaves the field blank rather than formatting an empty value into
			// rd_cost.
			mCost.setText(TextUtils.isEmpty(mRes.get("cost")) ? "" : getString(R.string.rd_cost, mRes.get("cost")));
			mPhone.setText(mRes.get("phone"));
			findViewById(R.id.map_lay).setVisibility(mRes.containsKey("lat") ? View.VISIBLE : View.GONE);
			findViewById(R.id.order_online_lay).setVisibility(mRes.containsKey("currency") ? View.VISIBLE : View.GONE);
			findViewById(R.id.book_table_lay).setVisibility(mRes.containsKey("ownerId") ? View.VISIBLE : View.GONE);
			showActivityState();
			((ViewPager) findViewById(R.id.photo_pager)).setAdapter(new ImagePagerAdapter(RestaurantDetails.this, mPhotoList, mResid));
			// With no promotions the promotion section keeps its layout state and gets no adapter.
			if (mPromotionList.size() > 0) {
				findViewById(R.id.promotion_lay).setVisibility(View.VISIBLE);
				RecyclerView promotions = (RecyclerView) findViewById(R.id.promotion_list);
				promotions.setLayoutManager(new LinearLayoutManager(RestaurantDetails.this, LinearLayoutManager.HORIZONTAL, false));
				promotions.setAdapter(new RestaurantPromotionAdapter(RestaurantDetails.this, mPromotionList));
			}
		}
	}

	/**
	 * Redraws the counts and the bookmark and been-there icons from mRes; it runs after the load
	 * and after each successful toggle, so the screen always follows mRes.
	 */
	private void showActivityState() {
		mCounts.setText(getString(R.string.rd_counts, mRes.get("review"), mRes.get("bookmark"), mRes.get("beenThere")));
		boolean bookmarked = !TextUtils.isEmpty(mRes.get("bookmarkid"));
		mBookmarkImg.setImageResource(bookmarked ? R.drawable.bookmark_cliked_svg : R.drawable.bookmark_listing_svg);
		mBookmarkTxt.setText(bookmarked ? R.string.rd_bookmarked : R.string.rd_bookmark);
		mBeenHereImg.setImageResource(TextUtils.isEmpty(mRes.get("beenthereid")) ? R.drawable.been_here_svg : R.drawable.beenhere_solid_svg);
	}

	/**
	 * Adds a bookmark or been-there (POST), or removes it by its id (PUT), as SearchListingAdapter
	 * does. The answer has data.id after an add and no data after a removal; a refusal changes nothing.
	 */
	private class ToggleActivity extends AsyncTask<Void, Void, Boolean> {
		/**
		 * mType is the activity type sent to the server, mIdKey the mRes key holding the current
		 * id, and mCountKey the mRes count to adjust.
		 */
		private final String mType, mIdKey, mCountKey;
		/**
		 * Written by doInBackground and read by onPostExecute: the id from data, empty after a
		 * removal, and the server message.
		 */
		private String mNewId = "", mMessage = "";

		ToggleActivity(String type, String idKey, String countKey) {
			mType = type;
			mIdKey = idKey;
			mCountKey = countKey;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = "http://api.example:3001/api/v1/user/activity/restaurant";
			String userId = PrefUtil.getData("user_id", RestaurantDetails.this);
			String session = PrefUtil.getData("log_in_token", RestaurantDetails.this);
			JSONObject send = new JSONObject();
			try {
				send.put("type", mType);
				JSONObject response;
				// A stored id means the activity already exists, so this request removes it;
				// otherwise a new one is created.
				if (!TextUtils.isEmpty(mRes.get(mIdKey))) {
					send.put("id", mRes.get(mIdKey));
					response = new JSONObject(HttpUtil.apimPUTResponse(url, send.toString(), userId, session));
				} else {
					send.put("userId", userId);
					send.put("restaurantId", mResid);
					// Only been-there sends the restaurant coordinates; they are null when the
					// reply had no map.
					if (mType.equals("beenthere")) {
						send.put("lat", mRes.get("lat"));
						send.put("lng", mRes.get("lng"));
					}
					send.put("createFrom", getString(R.string.device));
					response = new JSONObject(HttpUtil.apimPOSTResponse(url, send.toString(), userId, session));
				}
				if (!response.isNull("data")) {
					mNewId = response.getJSONObject("data").getString("id");
				}
				mMessage = response.getString("message");
				// Success is judged by the http_code in the body; message is read first, so a
				// reply without one throws and counts as a failure.
				return response.getString("http_code").equals("200");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared first so that later taps work again whatever the outcome.
			mBusy = false;
			if (!result) {
				UIUtils.showSnackBar(mName, TextUtils.isEmpty(mMessage) ? getString(R.string.server_problem) : mMessage);
				return;
			}
			// A new id means an add, so a count of 4 becomes 5; an empty id means a removal, so 4
			// becomes 3. The id is then stored so the next tap takes the other branch.
			int count = Integer.valueOf(mRes.get(mCountKey)) + (TextUtils.isEmpty(mNewId) ? -1 : 1);
			mRes.put(mCountKey, String.valueOf(count));
			mRes.put(mIdKey, mNewId);
			showActivityState();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String name = mRes.get("name");
		// Signed in means a non-empty saved user_id. Signed-out users are sent to LaunchActivity
		// only for the actions that need an account, and can still call, share and browse.
		boolean signedIn = !TextUtils.isEmpty(PrefUtil.getData("user_id", this));
		if (!signedIn && (id == R.id.bookmark_lay || id == R.id.beenhere_lay || id == R.id.write_review_lay
				|| id == R.id.add_collection_lay || id == R.id.nominate_lay)) {
			startActivity(new Intent(this, LaunchActivity.class));
		} else if (id == R.id.bookmark_lay || id == R.id.beenhere_lay) {
			// Taps that arrive while a toggle is running are dropped, not queued.
			if (!mBusy) {
				mBusy = true;
				if (id == R.id.bookmark_lay) {
					new ToggleActivity("bookmark", "bookmarkid", "bookmark").execute();
				} else {
					new ToggleActivity("beenthere", "beenthereid", "beenThere").execute();
				}
			}
		} else if (id == R.id.call_lay) {
			if (TextUtils.isEmpty(mRes.get("phone"))) {
				UIUtils.showSnackBar(mName, getString(R.string.rd_no_phone));
			} else {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mRes.get("phone"))));
			}
		} else if (id == R.id.share_lay) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_TEXT, getString(R.string.rd_share_text, name, mRes.get("location")));
			send.setType("text/plain");
			startActivity(Intent.createChooser(send, "Share"));
		} else if (id == R.id.photos_lay) {
			startActivity(new Intent(this, ShopPhoto.class).putExtra("outlet_id", mResid).putExtra("outlet_name", name));
		} else if (id == R.id.reviews_lay) {
			startActivity(new Intent(this, ShopReviewsList.class).putExtra("id", mResid));
		} else if (id == R.id.menu_lay) {
			startActivity(new Intent(this, MenuActivity.class).putExtra("outlet_id", mResid).putExtra("outlet_name", name));
		} else if (id == R.id.map_lay) {
			startActivity(new Intent(this, MapViewActivity.class).putExtra("outlet_id", mResid).putExtra("outlet_name", name)
					.putExtra("lat", mRes.get("lat")).putExtra("lng", mRes.get("lng")));
		} else if (id == R.id.book_table_lay) {
			// The restaurant and owner go into Utils statics and the location and city go as
			// extras; the statics keep these values after this screen closes.
			Utils.mRestaurant_id = mResid;
			Utils.mResname = name;
			Utils.Ownerid = mRes.get("ownerId");
			Utils.Oemail = mRes.get("ownerEmail");
			startActivity(new Intent(this, TableBooking.class).putExtra("location", mRes.get("location"))
					.putExtra("city", mRes.get("city")));
		} else if (id == R.id.order_online_lay) {
			Utils.mCashOnDelivery = mRes.get("cashOnDelivery");
			// Only the first promotion's discount is passed; with no promotions it is an empty
			// string.
			Utils.mPromotionDiscount = mPromotionList.isEmpty() ? "" : mPromotionList.get(0).get("discount");
			startActivity(new Intent(this, OnlineOrder.class).putExtra("id", mResid).putExtra("rName", name)
					.putExtra("currency", mRes.get("currency")).putExtra("deliverytime", mRes.get("deliveryTime"))
					.putExtra("minimumcost", mRes.get("minimumCost")).putExtra("deliverylocation", mRes.get("deliveryLocation")));
		} else if (id == R.id.write_review_lay) {
			startActivity(new Intent(this, WriteAreview.class).putExtra("id", mResid).putExtra("type", "new")
					.putExtra("resname", name));
		} else if (id == R.id.add_collection_lay) {
			startActivity(new Intent(this, AddToCollection.class).putExtra("shop_id", mResid).putExtra("shop_name", name)
					.putExtra("shop_location", mRes.get("location")).putExtra("shop_image", mRes.get("image")));
		} else if (id == R.id.report_error_lay) {
			startActivity(new Intent(this, ReportError.class).putExtra("id", mResid));
		} else if (id == R.id.nominate_lay) {
			startActivity(new Intent(this, NominateActivity.class).putExtra("resId", mResid).putExtra("from", "1"));
		}
	}
}
