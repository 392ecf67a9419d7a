/*
 * Feeds a list view with collection rows read from string maps, plus one trailing footer row.
 * Positions below the list size are data rows showing user name, place count, collection and hotel
 * names, an avatar and a cover image, each taken from a key of that row's map. The position equal
 * to the size is the footer, which shows a loading layout until mLoadingFinished is true and then
 * an empty view. Rows reuse recycled views through a holder kept in the view's tag, and images go
 * through the loader and options shared in Utils.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts at -1, so every footer position passes the position >= serverListSize test and
	 * mLoadingFinished alone decides what the footer shows.
	 */
	protected int serverListSize = -1;
	public static final int VIEW_TYPE_LOADING = 0; // footer
	public static final int VIEW_TYPE_ACTIVITY = 1; // regular
	LayoutInflater inflater;
	/**
	 * Read each time the footer is drawn, not when it is set.
	 */
	public boolean mLoadingFinished = false;
	ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<>();

	public CollectAdapter(Context mContext,
			ArrayList<HashMap<String, String>> mCollectedList,
			boolean loadingFinshed) {
		context = mContext;
		this.mCollectedList = mCollectedList;
		this.mLoadingFinished = loadingFinshed;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// One more than the list for the footer: with three collections the count is 4 and
		// position 3 is the footer.
		return mCollectedList.size() + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// The footer row cannot be clicked or selected.
		return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
	}

	@Override
	public int getItemViewType(int position) {
		return position >= mCollectedList.size() ? VIEW_TYPE_LOADING
				: VIEW_TYPE_ACTIVITY;
	}

	@Override
	public Object getItem(int position) {
		// The footer has no backing map, so it yields null.
		return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mCollectedList
				.get(position) : null;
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
	};

	public View getFooterView(int position, View convertView, ViewGroup parent) {
		// Once loading is finished the footer becomes a blank view with no layout.
		if (position >= serverListSize && mLoadingFinished) {
			return new View(context);
		}
		// Only a recycled footer view is reused here; getViewTypeCount keeps footer and data views
		// in separate recycle pools.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_footer, null);
		}
		return convertView;
	}

	public View getDataRow(final int position, View convertView,
			ViewGroup parent) {
		viewHold holder;
		// The holder is built once per inflated view and read back from the tag on reuse, so
		// findViewById runs only for new views.
		if (convertView == null) {
			holder = new viewHold();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.collection_list_item, null);

			holder.mUsername = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.mPlaces = (TextView) convertView.findViewById(R.id.places);
			holder.mCollectionName = (TextView) convertView
					.findViewById(R.id.collection_name);
			holder.mHotelName = (TextView) convertView
					.findViewById(R.id.hotel_name);

			holder.mUserImage = (ImageView) convertView
					.findViewById(R.id.user_image);

			holder.mCoverImage = (ImageView) convertView
					.findViewById(R.id.cover_image);

			convertView.setTag(holder);
		} else {
			holder = (viewHold) convertView.getTag();
		}
		try {
				Log.i("CollectAdapter", "" + mCollectedList.get(position).get("user_name"));
 				// An empty or missing user_name hides the name and avatar; otherwise the name is
 				// shown with its first letter upper-cased by Utils.
 				if (!TextUtils.isEmpty(mCollectedList.get(position).get(
						"user_name"))) {

					holder.mUsername.setVisibility(View.VISIBLE);
					holder.mUserImage.setVisibility(View.VISIBLE);
					holder.mCoverImage.setVisibility(View.VISIBLE);
					Log.i("CollectAdapter", mCollectedList.get(position).get("user_name"));
					holder.mUsername
							.setText((Utils.changeFirstLetterUpperCase(mCollectedList
									.get(position).get("user_name"))));
				} else {

					// Hiding clears both name and avatar; the visible branch restores the name,
					// avatar and cover.
					holder.mUsername.setVisibility(View.GONE);
					holder.mUserImage.setVisibility(View.GONE);
				}
				System.out.println("mCollectedList   " + mCollectedList.get(position).get("cimg"));
				// The count is joined to the localized word with a space, so "5" becomes "5
				// places" in English. A map without places gives "null" before the word.
				holder.mPlaces.setText(mCollectedList.get(position).get("places")
						+ " " + context.getResources().getString(R.string.places));
				holder.mCollectionName.setText(mCollectedList.get(position).get(
						"collection_name"));
				holder.mHotelName
						.setText(mCollectedList.get(position).get("resta_name"));
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("user_image"))) {
					Utils.imageLoader.displayImage(mCollectedList.get(position).get(
							"user_image"), holder.mUserImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
							holder.mUserImage, Utils.options);
				}
				if (!TextUtils.isEmpty(mCollectedList.get(position).get("cimg"))) {
					Utils.imageLoader.displayImage(mCollectedList.get(position).get(
							"cimg"), holder.mCoverImage, Utils.options);
				} else {
					Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover,
							holder.mCoverImage, Utils.options);
				}

		} catch (Exception e) {
			// A failure while binding is printed and the row is still returned, so the list keeps
			// drawing.
			e.printStackTrace();
		}

		return convertView;
	}

	class viewHold {
		public TextView mUsername, mPlaces, mCollectionName, mHotelName;
		public ImageView mUserImage;
		public ImageView mCoverImage;
	}
}
