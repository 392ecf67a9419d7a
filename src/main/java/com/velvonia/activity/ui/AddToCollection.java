/*
 * Lists the signed-in user's collections for one shop and lets the user add the shop to one of
 * them. onCreate reads the shop's image, name, location and id from the launching intent, then
 * starts GetCollection, whose background step calls getCollection to fetch the collections and
 * sort them into two lists; onPostExecute then inflates a row per entry. Tapping a row that lacks
 * the shop starts UpdateCollection, which sends a PUT and finishes the screen on success. Results
 * pass to other screens through static fields on Utils, and onResume reloads when
 * Utils.mCollectionCreated is set.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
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

public class AddToCollection extends AppCompatActivity {

	private ImageView mShopImage;
	private TextView mShopName, mShopLocation;
	private LinearLayout mSelectLay, mPresentLay, mPresentList, mSelectList;
	private LinearLayout mProgressLay;
	private ProgressView mProgressBar;
	private Button mCreateCollection;
	private String mShopId;
	private Toolbar toolbar;
	/**
	 * Collections whose restaurants already include mShopId; each map holds collection_id,
	 * collection_name and collection_description. getCollection fills it on a background thread
	 * and onPostExecute reads it on the UI thread.
	 */
	ArrayList<HashMap<String, String>> mAlreadyPresentList = new ArrayList<HashMap<String, String>>();
	/**
	 * Collections that do not contain the shop, with the same three keys; their rows can be tapped
	 * to add the shop.
	 */
	ArrayList<HashMap<String, String>> mRemainingList = new ArrayList<HashMap<String, String>>();
	/**
	 * Paging values sent in the request URL; nothing in this class changes them, so each load asks
	 * for skip 0 and limit 50.
	 */
	private int mSkip = 0, mLimit = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_collection);

		// initialise ui
		mShopImage = (ImageView) findViewById(R.id.shop_img);
		mShopName = (TextView) findViewById(R.id.shop_name);
		mShopLocation = (TextView) findViewById(R.id.shop_location);
		mSelectLay = (LinearLayout) findViewById(R.id.select_lay);
		mPresentLay = (LinearLayout) findViewById(R.id.present_lay);
		mPresentList = (LinearLayout) findViewById(R.id.present_list);
		mSelectList = (LinearLayout) findViewById(R.id.select_list);
		mProgressLay = (LinearLayout) findViewById(R.id.progress_lay);
		mProgressBar = (ProgressView) findViewById(R.id.progress);
		mCreateCollection = (Button) findViewById(R.id.create_collection_btn);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		// An exception while reading the extras is ignored, so mShopId can stay null;
		// getCollection and updateCollection both depend on it.
		try {
			if (getIntent() != null) {
				Utils.imageLoader.displayImage(
						getIntent().getStringExtra("shop_image"), mShopImage,
						Utils.options);
				mShopName.setText(getIntent().getStringExtra("shop_name"));
				mShopLocation.setText(getIntent().getStringExtra(
						"shop_location"));
				mShopId = getIntent().getStringExtra("shop_id");
			}

		} catch (Exception e) {

		}

		// Without a connection only a snackbar is shown, and both lists stay empty until onResume
		// sees the creation flag.
		if (Utils.isOnline(AddToCollection.this)) {
			new GetCollection().execute();
		} else {
			UIUtils.showSnackBar(mSelectLay, getString(R.string.nonet));
		}

		// create collection button
		mCreateCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes type create_rest with the shop id so the new collection can be created
				// for this shop.
				startActivity(new Intent(AddToCollection.this,
						CreateCollection.class).putExtra("type", "create_rest")
						.putExtra("shop_id", mShopId));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each time it is set only one reload happens.
		if (Utils.mCollectionCreated) {
			Utils.mCollectionCreated = false;
			// The rows must be removed because showSelectList and showPresentList only append;
			// without this a reload would show every collection twice.
			if (mSelectList.getChildCount() > 0) {
				mSelectList.removeAllViews();
			}

			if (mPresentList.getChildCount() > 0) {
				mPresentList.removeAllViews();
			}
			if (Utils.isOnline(AddToCollection.this)) {
				new GetCollection().execute();
			} else {
				UIUtils.showSnackBar(mSelectLay, getString(R.string.nonet));
			}
		}
	}

	// action bar back button event
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Returns true for any item, so every menu selection is treated as handled.
		return true;
	}

	// add remaining collection list to layout
	private void addSelectList() {
		if (mRemainingList.size() > 0) {
			for (int i = 0; i < mRemainingList.size(); i++) {
				// Rows are inserted at index 0, so collections A, B, C from the server appear as
				// C, B, A.
				showSelectList(mRemainingList.get(i).get("collection_name"),
						mRemainingList.get(i).get("collection_description"),
						mRemainingList.get(i).get("collection_id"), i + 1);
			}
		}
	}

	// add already present collection list rest in to layout
	private void addPresentList() {
		if (mAlreadyPresentList.size() > 0) {
			for (int i = 0; i < mAlreadyPresentList.size(); i++) {
				showPresentList(
						mAlreadyPresentList.get(i).get("collection_name"),
						mAlreadyPresentList.get(i).get("collection_description"),
						mAlreadyPresentList.get(i).get("collection_id"));
			}
		}
	}

	// show view in select list view
	private void showSelectList(String name, String desc, String id, int i) {
		ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(
				AddToCollection.this).inflate(R.layout.select_collection_item,
				mSelectList, false);
		final LinearLayout mParent = (LinearLayout) itemLayout
				.findViewById(R.id.parent_lay);
		final TextView mName = (TextView) itemLayout
				.findViewById(R.id.collection_name);
		TextView mDescription = (TextView) itemLayout
				.findViewById(R.id.description);
		View mView = (View) itemLayout.findViewById(R.id.view_one);
		mName.setText(name);
		mName.setTag(id);
		// The tag packs id and name as "id#name"; the click handler splits with a limit of 2, so
		// "12#Brunch#2" yields id "12" and name "Brunch#2".
		mParent.setTag(id + "#" + name);
		if (!TextUtils.isEmpty(desc)) {
			mDescription.setText(desc);
			mDescription.setTag(id);
		} else {
			mDescription.setVisibility(View.INVISIBLE);
		}
		mParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] s = mParent.getTag().toString().split("#", 2);
				String mId = s[0].toString();
				// These shared static values are set before the request starts, whether or not it
				// later succeeds.
				Utils.mCollectionName = s[1].toString();
				Utils.mResname = mShopName.getText().toString().trim();
				if (Utils.isOnline(AddToCollection.this)) {
					new UpdateCollection().execute(mId);
				} else {
					UIUtils.showSnackBar(mParent,
							getString(R.string.nonet));
				}

			}
		});

		// Index 0 puts each new row above the earlier ones.
		mSelectList.addView(itemLayout, 0);

	}

	// show view in present list view
	private void showPresentList(String name, String desc, String id) {
		ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(
				AddToCollection.this).inflate(R.layout.select_collection_item,
				mPresentList, false);
		TextView mName = (TextView) itemLayout
				.findViewById(R.id.collection_name);
		TextView mDescription = (TextView) itemLayout
				.findViewById(R.id.description);
		mName.setText(name);
		if (!TextUtils.isEmpty(desc)) {
			mDescription.setText(desc);
		} else {
			mDescription.setVisibility(View.INVISIBLE);
		}
		// Present rows get no click listener, so a collection that already has the shop cannot be
		// picked again.
		mPresentList.addView(itemLayout, 0);
	}

	// get user collections and split them by whether they contain the shop
	private boolean getCollection() {
		// Cleared first so that a reload from onResume does not add duplicate entries.
		mAlreadyPresentList.clear();
		mRemainingList.clear();
		JSONArray jData, mRestaurantArray;
		JSONObject jRoot;
		String url = "http://backend.example:3001/api/v1/collection?type=user&userId="
				+ PrefUtil.getData("user_id", AddToCollection.this)
				+ "&skip=" + mSkip + "&limit=" + mLimit;
		try {
			// Any network failure or a response that is not JSON throws, and the method returns
			// false.
			jRoot = new JSONObject(HttpUtil.apiGETResponse(url,
					PrefUtil.getData("user_id", AddToCollection.this),
					PrefUtil.getData("log_in_token", AddToCollection.this)));
			jData = jRoot.getJSONArray("data");

			if (jData.length() > 0) {
				for (int i = 0; i < jData.length(); i++) {
					HashMap<String, String> hash = new HashMap<String, String>();
					JSONObject jObj = jData.getJSONObject(i);
					if (jObj.has("img")) {
						hash.put("img", jObj.getString("img"));
					}
					// These fields are read with getString, so a collection missing any of them
					// throws JSONException and ends the whole load. Entries added before that
					// point stay in the lists.
					hash.put("city", jObj.getString("city"));
					hash.put("country", jObj.getString("country"));
					hash.put("isDelete", jObj.getString("isDelete"));
					hash.put("_id", jObj.getString("_id"));
					if (jObj.has("description")) {
						hash.put("description", jObj.getString("description"));
					}
					hash.put("collection_name", jObj.getString("name"));
					hash.put("active", jObj.getString("active"));
					boolean isPresent = false;
					// isNull is also true when the key is missing, so a collection with no
					// restaurants always goes to mRemainingList.
					if (!jObj.isNull("restaurants")) {
						hash.put("isRestaMatch", "true");
						mRestaurantArray = jObj.getJSONArray("restaurants");
						if (mRestaurantArray.length() > 0) {
							for (int j = 0; j < mRestaurantArray.length(); j++) {
								JSONObject jTemp = mRestaurantArray
										.getJSONObject(j);
								// Compares against each restaurant's _id and stops at the first
								// match. For example, restaurants [{_id:"7"},{_id:"9"}] with
								// mShopId "9" puts the collection in mAlreadyPresentList.
								if (mShopId.equals(jTemp.getString("_id"))) {
									isPresent = true;
									break;
								}
							}
						}
					}
					HashMap<String, String> mHash = new HashMap<String, String>();
					mHash.put("collection_id",
							jObj.getString("_id"));
					mHash.put("collection_name",
							jObj.getString("name"));
					// optString gives "" when there is no description, and the show methods then
					// hide the description view.
					mHash.put("collection_description",
							jObj.optString("description"));
					if (isPresent) {
						mAlreadyPresentList.add(mHash);
					} else {
						mRemainingList.add(mHash);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;

		} catch (IllegalStateException e) {
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// load user collections
	private class GetCollection extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressBar.start();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getCollection();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressLay.setVisibility(View.GONE);
			mProgressBar.stop();
			// Every failure shows the no-network message, even a parse error. The lists below are
			// still drawn from whatever was gathered.
			if (!result) {
				UIUtils.showSnackBar(mSelectLay, getString(R.string.nonet));
			}
			if (mRemainingList.size() > 0) {
				mSelectLay.setVisibility(View.VISIBLE);
				addSelectList();
			} else {
				mSelectLay.setVisibility(View.GONE);
			}
			if (mAlreadyPresentList.size() > 0) {
				mPresentLay.setVisibility(View.VISIBLE);
				addPresentList();
			} else {
				mPresentLay.setVisibility(View.GONE);
			}
		}

	}

	// update collection with rest
	private boolean updateCollection(String _id) {
		JSONObject jRoot;
		// Builds the body {"id": _id, "restaurantIds": [mShopId]}, which adds this one shop to the
		// chosen collection.
		JSONObject jParam = new JSONObject();
		try {
			jParam.put("id", _id);
			JSONArray jArray = new JSONArray();
			jArray.put(0, mShopId);
			jParam.put("restaurantIds", jArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jRoot = new JSONObject(HttpUtil.apimPUTResponse(
                    "http://backend.example:3001/api/v1/user/collection",
                    jParam.toString(), PrefUtil.getData("user_id", AddToCollection.this),
					PrefUtil.getData("log_in_token", AddToCollection.this)));
			// Success needs a "message" key in the reply; if it is missing, an exception is thrown
			// and the call counts as a failure.
			Utils.mResponse = jRoot.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			// Stored so that onPostExecute can show it in the snackbar.
			Utils.mResponse = getString(R.string.nonet);
			return false;
		}
		return true;
	}

	private class UpdateCollection extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the collection id taken from the tapped row's tag.
			return updateCollection(params[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Sets the shared flag for other screens before closing this one.
				Utils.mCollectionAdded = true;
				finish();
			} else {
				UIUtils.showSnackBar(mPresentList, Utils.mResponse);
				// Reset after it is shown so a later failure does not show a stale message.
				Utils.mResponse = "";
			}
		}

	}

}
