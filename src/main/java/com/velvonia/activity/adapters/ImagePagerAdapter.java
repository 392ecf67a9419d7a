/*
 * Backs a view pager of photos, one page per map, loading each map's imagemedium URL into the page
 * with a spinner shown while it loads. A tap opens the comment screen when the photo has an id and
 * a user id is stored. It opens the launch screen when the photo has an id but no user id is
 * stored, and a full-size view of image_original when the photo has no id. Each page's inflated
 * root is both added to the container and returned as its page key, which isViewFromObject and
 * destroyItem rely on.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.velvonia.activity.R;
import com.velvonia.activity.ui.CommentSinglePage;
import com.velvonia.activity.ui.FullImageView;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePagerAdapter extends PagerAdapter {

	ArrayList<HashMap<String, String>> mPhotoList;
	private LayoutInflater inflater;
	Context context;
	private String mResid = "";

	public ImagePagerAdapter(Context context,
			ArrayList<HashMap<String, String>> mPhotoList, String mResid) {
		this.context = context;
		this.mPhotoList = mPhotoList;
		this.inflater = LayoutInflater.from(context);
		this.mResid = mResid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the root view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Inflated against the container for its layout parameters but not attached; it is added
		// explicitly further down.
		View imageLayout = inflater.inflate(R.layout.item_restaurent_image,
				view, false);
		try {

			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar mProgressBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			try {
				System.out.println("mPhotoList id res : "
						+ mPhotoList.get(position).get("id"));
				Utils.imageLoader.displayImage(mPhotoList.get(position).get(
						"imagemedium"), imageView, Utils.options,
						new ImageLoadingListener() {
							// The spinner appears when loading starts and is hidden on failure,
							// completion or cancel, so it does not stay visible after any outcome.
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								mProgressBar.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			} catch (Exception e) {
				// A failure starting the load is printed; the page is still added and still gets
				// its click handler.
				e.printStackTrace();
			}

			// Index 0 places the new page first among the container's children.
			view.addView(imageLayout, 0);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					System.out.println("mPhotoList id : "
							+ mPhotoList.get(position).get("id"));
					// A photo with an id goes to comments, or to sign-in when no user id is saved;
					// one without an id opens the full image.
					if (!TextUtils
							.isEmpty(mPhotoList.get(position).get("id"))) {
						if (!TextUtils
								.isEmpty(PrefUtil.getData("user_id", context))) {
							context.startActivity(new Intent(context,
									CommentSinglePage.class).putExtra(
									"photoid", mPhotoList.get(position).get(
											"id")));
						} else {
							context.startActivity(new Intent(context,
									LaunchActivity.class));
						}
					} else {
						context.startActivity(new Intent(context,
								FullImageView.class).putExtra(
								"image",
								mPhotoList.get(position).get("image_original")));
					}
				}
			});
		} catch (Exception e2) {
		}

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity with the view returned from instantiateItem.
		return view.equals(object);
	}

	/**
	 * Left empty, so any saved pager state is ignored and pages are rebuilt from mPhotoList.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
