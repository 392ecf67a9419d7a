/*
 * Binds a list of string maps to feed rows that show a restaurant, its reviewer and how long ago
 * the item was posted, and for "reviews" items also a coloured rating badge and a decoded
 * description. getView reuses each row through a holder kept in the view's tag, then attaches
 * click handlers. On "reviews" rows those handlers copy the row's ids into adapter fields and
 * start a background task. The tasks (LikeUnlike, BookmarkDetails, friend_unfriend) read those
 * shared fields, send JSON with PUT when the item is already liked, bookmarked or followed and
 * with POST otherwise, and write the outcome back into the same maps, so each task depends on the
 * fields being set just before execute().
 */
package com.velvonia.activity.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.animation.tricks.Techniques;
import com.velvonia.activity.animation.tricks.YoYo;
import com.velvonia.activity.ui.Comments_Listing;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFeedsAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Length in milliseconds of the bounce animation played on every toggle tap.
	 */
	int mDuration = 500;
	/**
	 * These flags belong to the adapter, not to a row, so a tap on one row's bookmark or follow
	 * icon decides which icon the next tap on any other row shows.
	 */
	private boolean mBookmarked = false, mAddFriend = false;
	/**
	 * Each item map is read by key ("cOn", "type", "ratings", "isLike" and others), and the
	 * background tasks also write keys such as "isLike", "likeId", "isFollow" and "followerId"
	 * back into it.
	 */
	ArrayList<HashMap<String, String>> mLocalFeedsAll = new ArrayList<HashMap<String, String>>();
	LayoutInflater inflater;
	private Typeface mediumTf, semiBoldTf;
	class viewHold {
		public TextView mRestaurantName, mRestaurantLocation, mUserName, mReviewAndFollowers, mTime, mRated,
		mRate, mReviewDesc, mLikeAndComment, mLikeTxt, mCommentTxt, mShareTxt;
		public ImageView mRestaurantImage, mUserImage, mBookmark, mAddFriend, mLike, mComment, mShare ;
	public	LinearLayout mLikeLay,mCommentLay;
	}
	
	/**
	 * The list reference itself is stored, so values the tasks write into its maps are visible to
	 * whoever passed it in.
	 */
	public LocalFeedsAdapter(Context mContext, ArrayList<HashMap<String, String>> mLocalFeedsAll, boolean isReviews) {
		this.mContext = mContext;
		this.mLocalFeedsAll = mLocalFeedsAll;
	}
	
	@Override
	public int getCount() {
		return mLocalFeedsAll.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocalFeedsAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final viewHold viewholder;
		// Child views are looked up only when a new row is inflated; a recycled row gets the same
		// holder back from its tag, and everything below is rebound for the new position.
		if (convertView == null) {
			viewholder = new viewHold();
			 inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.feed_items, null);
			
			// Both typefaces are loaded from assets again each time a new row is inflated, and the
			// adapter fields keep the latest pair.
			mediumTf = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/AauxNext-Md.ttf");
			semiBoldTf = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/AauxNext-Sm.ttf");
			viewholder.mRestaurantName = (TextView) vi.findViewById(R.id.restaurant_name);
			viewholder.mRestaurantLocation = (TextView) vi.findViewById(R.id.city);
			viewholder.mUserName = (TextView) vi.findViewById(R.id.user_name);
			viewholder.mReviewAndFollowers = (TextView) vi.findViewById(R.id.reviews_and_followers);
			viewholder.mTime = (TextView) vi.findViewById(R.id.time_txt);
			viewholder.mRated = (TextView) vi.findViewById(R.id.Rated);
			viewholder.mRate = (TextView) vi.findViewById(R.id.rate_txt);
			viewholder.mReviewDesc = (TextView) vi.findViewById(R.id.review_txt);
			viewholder.mLikeAndComment = (TextView) vi.findViewById(R.id.likes_and_comments);
			viewholder.mLikeTxt = (TextView) vi.findViewById(R.id.like_txt);
			viewholder.mCommentTxt = (TextView) vi.findViewById(R.id.comment_txt);
			viewholder.mShareTxt = (TextView) vi.findViewById(R.id.share_txt);
			viewholder.mRestaurantImage = (ImageView) vi.findViewById(R.id.menu_image);
			viewholder.mUserImage = (ImageView) vi.findViewById(R.id.user_img);
			viewholder.mBookmark = (ImageView) vi.findViewById(R.id.bookmark_img);
			viewholder.mAddFriend = (ImageView) vi.findViewById(R.id.add_friend_img);
			viewholder.mLike = (ImageView) vi.findViewById(R.id.like_img);
			viewholder.mComment = (ImageView) vi.findViewById(R.id.comment_img);
			viewholder.mShare = (ImageView) vi.findViewById(R.id.share_img);
			viewholder.mLikeLay = (LinearLayout) vi.findViewById(R.id.like_lay);
			viewholder.mCommentLay = (LinearLayout) vi.findViewById(R.id.comment_lay);
			
			viewholder.mRestaurantName.setTypeface(semiBoldTf);
			viewholder.mRestaurantLocation.setTypeface(mediumTf);
			viewholder.mUserName.setTypeface(semiBoldTf);
			viewholder.mReviewAndFollowers.setTypeface(mediumTf);
			viewholder.mTime.setTypeface(mediumTf);
			viewholder.mRated.setTypeface(mediumTf);
			viewholder.mRate.setTypeface(mediumTf);
			viewholder.mReviewDesc.setTypeface(mediumTf);
			viewholder.mLikeAndComment.setTypeface(mediumTf);
			viewholder.mLikeTxt.setTypeface(semiBoldTf);
			viewholder.mCommentTxt.setTypeface(semiBoldTf);
			viewholder.mShareTxt.setTypeface(semiBoldTf);
			// Storing the holder in the tag is what lets the else branch skip the findViewById
			// lookups on recycled rows.
			vi.setTag(viewholder);
		} else {
			viewholder = (viewHold) vi.getTag();
		}
		 
		 // Show how long ago the feed item was created, compared in UTC
		 try {
			 SimpleDateFormat formatter;
			 final TimeZone utcZone = TimeZone.getTimeZone("UTC");
			 formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        formatter.setTimeZone(utcZone);
		     
	         // Formatting the current time and parsing it back with the same UTC formatter drops
	         // the milliseconds, so now and the creation time are compared at whole-second
	         // precision.
	         Date d2 = formatter.parse(formatter.format(new Date()));
	         System.out.println("d2 ressdsds"+d2);
	        

	         Date res = new Date();
	     
	         Calendar cal=Calendar.getInstance(TimeZone.getDefault());
	         // Expects an ISO-style stamp: the 'T' becomes a space and the last five characters
	         // are cut, so "YYYY-MM-DDT10:15:30.000Z" becomes "YYYY-MM-DD 10:15:30" before
	         // parsing. A missing "cOn" key or a shorter string throws and lands in the catch
	         // below.
	         String date =	 mLocalFeedsAll.get(position).get("cOn").replace("T"," ");
	         Date createdOn= formatter.parse(date.substring(0,date.length()-5));
	         System.out.println("createdOn res"+createdOn);
	         System.out.println("d2 redsds"+d2);
	         long diff = d2.getTime() - createdOn.getTime();
	         System.out.println("diff res"+diff);
	         long r1 = diff / 1000;
	         // Seconds, minutes and hours are remainders within the next larger unit, while days
	         // and weeks are whole totals of the difference.
	         long s = r1 % 60;

	         long min = (diff / (60 * 1000)) % 60;

	         long h = (diff / (60 * 60 * 1000)) % 24;

	         long d =  (diff / (24 * 60 * 60 * 1000)) ;

	         long w = (diff/ (7 * 24 * 60 * 60 * 1000));

	         // The month length is that of the current month in the device's zone; 24L makes the
	         // product long, because a 31-day month is 2,678,400,000 ms, more than an int can
	         // hold.
	         long m = diff / (24L * cal.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);

	         // The largest non-zero unit wins and smaller remainders are dropped. For example, a
	         // diff of 90,000,000 ms gives m=0, w=0, d=1, so "1 days ago"; a diff of 3,700,000 ms
	         // gives h=1 and shows "1 hours ago".
	         if(m>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(m)+" months ago"); 
	        	 System.out.println("mDate rew"+viewholder.mTime.getText().toString()); 
	         }
	         else if(w>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(w)+" weeks ago");	 
	         }

	         else if(d>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(d)+" days ago");	 
	         }

	         else if(h>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(h)+" hours ago");	 
	         }
	         else if(min>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(min)+" minutes ago");	 
	         }
	         else if(s>0)
	         {
	        	 viewholder.mTime.setText(String.valueOf(s)+" seconds ago");	 
	         }else
	         {
	        	 // Reached when the difference is under one second, or negative because the
	        	 // creation time lies ahead of now; every unit is then zero or below.
	        	 viewholder.mTime.setText("0 minutes ago");	 
	         }
	     } catch (Exception e1) {
	         viewholder.mTime.setText("");
	         e1.printStackTrace();
	     }
		 // When "isLike" is missing or empty, the icon keeps whatever background the recycled row
		 // last had.
		 if (!TextUtils.isEmpty(mLocalFeedsAll.get(position).get("isLike"))) {
			 if (mLocalFeedsAll.get(position).get("isLike").equals("true")) {
				viewholder.mLike.setBackgroundResource(R.drawable.liked);
			} else {
				viewholder.mLike.setBackgroundResource(R.drawable.like_icon);
			}
		 }
		 
		 // The image view's tag holds the URL it last showed, so a recycled row bound to the same
		 // URL skips reloading.
		 if (viewholder.mUserImage.getTag() == null || (viewholder.mUserImage.getTag()!=null && 
					 !viewholder.mUserImage.getTag().equals(mLocalFeedsAll.get(position).get("user_image")) )) {
		 if (!TextUtils.isEmpty(mLocalFeedsAll.get(position).get("user_image"))) {
				Utils.imageLoader.displayImage(mLocalFeedsAll.get(position).get("user_image"), viewholder.mUserImage, Utils.options);
				viewholder.mUserImage.setTag(mLocalFeedsAll.get(position).get("user_image"));
			} else {
				// With no user image the placeholder is shown and the tag is cleared, so the next
				// bind of this view always loads again.
				Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, viewholder.mUserImage, Utils.options);
				viewholder.mUserImage.setTag(null);
			}
		 }
		 
		 // The restaurant image is loaded whenever the URL differs from the tag, even if it is
		 // empty or missing.
		 if (viewholder.mRestaurantImage.getTag() == null || (viewholder.mRestaurantImage.getTag()!=null &&
				 !viewholder.mRestaurantImage.getTag().equals(mLocalFeedsAll.get(position).get("resta_image")))) {
			 Utils.imageLoader.displayImage(
						mLocalFeedsAll.get(position).get("resta_image"), viewholder.mRestaurantImage, Utils.options);
				viewholder.mRestaurantImage.setTag(mLocalFeedsAll.get(position).get("resta_image"));
		 }
		 
		 // A missing count key prints as the text "null", because concatenating a null String
		 // produces that word.
		 viewholder.mLikeAndComment.setText(mLocalFeedsAll.get(position).get("totallike")+ " Likes "
					+ mLocalFeedsAll.get(position).get("totalcomment")+ " Comments");
		 viewholder.mUserName.setText(mLocalFeedsAll.get(position).get("user_name"));
		 viewholder.mRestaurantName.setText(mLocalFeedsAll.get(position).get("resta_name"));
		 viewholder.mRestaurantLocation.setText(mLocalFeedsAll.get(position).get("resta_location"));
		 // These default handlers only change icons and labels. On "reviews" rows they are
		 // replaced further down by handlers that also call the server.
		 viewholder.mLikeLay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkLike(v, viewholder.mLike, viewholder.mLikeTxt);
				}
			});

			viewholder.mBookmark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addBookmark(viewholder.mBookmark);
				}
			});

			viewholder.mAddFriend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addFriend(viewholder.mAddFriend);
				}
			});
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, RestaurantDetails.class));
				}
			});
			// Every item needs a "type" value here, since equals is called on it directly.
			if (mLocalFeedsAll.get(position).get("type").equals("reviews")) {
				// A one-character rating is padded so that it matches the badge colour keys: "4"
				// becomes "4.0", while "3.5" stays as it is.
				if (mLocalFeedsAll.get(position).get("ratings")
						.length() == 1) {
					mMyRate = mLocalFeedsAll.get(position).get("ratings") + ".0";
				} else {
					mMyRate = mLocalFeedsAll.get(position).get("ratings");
				}
				String description = null;
				try {
					description = URLDecoder.decode(mLocalFeedsAll.get(position).get("description"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// With a rating such as "4.0" the text is "RATED" at 0–4, spaces at 5–6, the
				// rating at 7–9 and a space at 10. The 6–11 spans therefore colour a space, the
				// rating and a space as a padded badge, and the bold span 0–5 covers "RATED".
				Spannable word1 = new SpannableString("RATED  " + mMyRate + "    " + description);

				word1.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Each pair of rating strings maps to one background colour; any other value, for
				// example "0.5", gets white text with no background.
				if (mMyRate.equals("0.0") || mMyRate.equals("1.0")) {
					word1.setSpan(new BackgroundColorSpan(Color.parseColor("#ECDF13")),
							6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (mMyRate.equals("1.5") || mMyRate.equals("2.0")) {
					word1.setSpan(new BackgroundColorSpan(Color.parseColor("#E0D300")), 6,
									11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (mMyRate.equals("2.5") || mMyRate.equals("3.0")) {
					word1.setSpan(new BackgroundColorSpan(Color.parseColor("#88C71A")),
							6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (mMyRate.equals("3.5") || mMyRate.equals("4.0")) {
					word1.setSpan(new BackgroundColorSpan(Color.parseColor("#56BA2A")),
							6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (mMyRate.equals("4.5") || mMyRate.equals("5.0")) {
					word1.setSpan(new BackgroundColorSpan(Color.parseColor("#30A32A")),
							6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				word1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewholder.mReviewDesc.setText(word1);
				// Replaces the default like handler. The row's values are copied into fields first
				// because LikeUnlike reads them only from those fields. mPosition is static, so it
				// is shared by every instance of this adapter.
				viewholder.mLikeLay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 mPosition = position;
						// Without a stored user id the tap does nothing.
						if (TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) { 
						} else {
							mLikestr = mLocalFeedsAll.get(position).get("isLike");
							mLikeId = mLocalFeedsAll.get(position).get("likeId");
							mReviewid = mLocalFeedsAll.get(position).get("id");
							mResid = mLocalFeedsAll.get(position).get("restaurantId");
							mPosition = position;
							LikeRefresh = true;
							new LikeUnlike().execute();
						}
					}
				});
				// Opens the comment list with this row's review id under "reviewid" and its
				// restaurant id under "id", but only for a logged-in user.
				viewholder.mCommentLay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
						} else {
							Intent in = new Intent(mContext, Comments_Listing.class);
							in.putExtra("reviewid", mLocalFeedsAll.get(position)
									.get("id"));
							in.putExtra("id", mLocalFeedsAll.get(position)
									.get("restaurantId"));
							mContext.startActivity(in);
						}
					}
				});	
				// addBookmark flips mBookmarked first, so bookmarkStr records the state before the
				// tap: with mBookmarked false, the flip makes it true, bookmarkStr becomes "false"
				// and the task POSTs a new bookmark; the next tap sends "true" and a PUT.
				viewholder.mBookmark.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addBookmark(viewholder.mBookmark);
						bookmarkStr = String.valueOf(!mBookmarked);
						mResid = mLocalFeedsAll.get(position).get("restaurantId");
						new BookmarkDetails().execute();
					}

				});
				viewholder.mAddFriend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addFriend(viewholder.mAddFriend);
						// The task decides between follow and unfollow from the item's "isFollow"
						// value, not from the mAddFriend flag that addFriend just toggled.
						new friend_unfriend(mId, mContext, position, mLocalFeedsAll.get(position).get("name")).execute();
					}
				});
				vi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext, RestaurantDetails.class));
					}
				});
	      }
		return vi;
	}

	/**
	 * The next state comes from the label's current text rather than from the item's "isLike"
	 * value, so this toggle changes only what is shown.
	 */
	private void checkLike(View v, ImageView img, TextView txt) {
		bounceInAnim(v);
		if (txt.getText().toString().equals("Liked")) {
			txt.setText("Like");
			img.setImageResource(R.drawable.like_svg);
		} else {
			txt.setText("Liked");
			img.setImageResource(R.drawable.like_click_svg);
		}
	}
	
	/**
	 * Uses the adapter-wide mBookmarked flag, so the icon it picks does not depend on which row
	 * was tapped.
	 */
	private void addBookmark(ImageView img) {
		bounceInAnim(img);
		if (mBookmarked) {
			mBookmarked = false;
			img.setImageResource(R.drawable.bookmark_svg);
		} else {
			img.setImageResource(R.drawable.bookmark_solid_svg);
			mBookmarked = true;
		}
	}

	private void addFriend(ImageView img) {
		bounceInAnim(img);
		if (mAddFriend) {
			mAddFriend = false;
			img.setImageResource(R.drawable.follow_unfollow_icon);
		} else {
			img.setImageResource(R.drawable.followed_svg);
			mAddFriend = true;
		}
	}
	
	private void bounceInAnim(View v) {
		YoYo.with(Techniques.BounceIn).duration(mDuration).playOn(v);
	}
	
	/**
	 * Follow toggle task. onPreExecute runs on the UI thread and copies the position and
	 * "isFollow" into shared fields before call_api1 reads them on a background thread.
	 */
	public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {
		private final String userid_;
		private final int position;
		private final String username;
		Context ctx;

		public friend_unfriend(String userid, Context context,
				int position_folowed, String name) {
			ctx = context;
			userid_ = userid;
			position = position_folowed;
			username = name;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFollowPosition = position;
			// String.valueOf turns a missing value into "null", which leads call_api1 into its
			// POST branch.
			followerstr = String.valueOf(mLocalFeedsAll.get(position).get("isFollow"));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return call_api1();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

		}
	}
	
	/**
	 * Shared between the UI thread and the background tasks; mFolloweingId and mBookmarkId keep
	 * the ids returned by earlier POSTs so that later PUTs can refer to them.
	 */
	private String mFollowingcode = "", followerstr, mId, bookmarkcode = "";
	private String mReviewid = "", mBookmarkId = "", mFolloweingId;
	private int mFollowPosition;

	/**
	 * An item already followed is sent by PUT with the id saved from an earlier POST; otherwise a
	 * POST carries the city, and the returned id is stored in both mFolloweingId and the item's
	 * "followerId". Only http_code "200" marks the item followed, every other code marks it
	 * unfollowed, and the method returns true whatever the outcome.
	 */
	private boolean call_api1() {
		JSONObject jfollow = new JSONObject();

		try {

			if (followerstr.equals("true")) {
				jfollow.put("type", "follower");
				jfollow.put("followingId", mLocalFeedsAll.get(mFollowPosition).get("userId"));
				jfollow.put("id", mFolloweingId);
				jfollow.put("userId", PrefUtil.getData("user_id", mContext));
			} else {
				jfollow.put("type", "follower");
				jfollow.put("followingId", mLocalFeedsAll.get(mFollowPosition).get("userId"));
				jfollow.put("city", PrefUtil.getData1("location", mContext));
				jfollow.put("userId", PrefUtil.getData("user_id", mContext));
			}
			System.out.println("input :" + jfollow.toString());
			JSONObject response = null;
			if (followerstr.equals("true")) {
				response = new JSONObject(
						HttpUtil.apimPUTResponse(
								"http://api.example:3001/api/v1/user/activity/restaurant",
								jfollow.toString(),
								PrefUtil.getData("user_id", mContext),
								PrefUtil.getData("log_in_token", mContext)));
				System.out.println("Method : Put");
			} else {
				response = new JSONObject(
						HttpUtil.apimPOSTResponse(
								"http://api.example:3001/api/v1/user/activity/restaurant",
								jfollow.toString(),
								PrefUtil.getData("user_id", mContext),
								PrefUtil.getData("log_in_token", mContext)));
				JSONObject jobjdata = response.getJSONObject("data");
				if (jobjdata.has("id")) {
					mFolloweingId = jobjdata.getString("id");
					mLocalFeedsAll.get(mFollowPosition).put("followerId", mFolloweingId);
				}
				System.out.println("Method : Post");
			}
			// The server's message is left in Utils.mResponse for other code to read.
			Utils.mResponse = response.getString("message");
			mFollowingcode = response.getString("http_code");
			if (mFollowingcode.equals("200")) {
				mLocalFeedsAll.get(mFollowPosition).put("isFollow", "true");
			} else {
				mLocalFeedsAll.get(mFollowPosition).put("isFollow", "false");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	private String mLikestr = "";
	private String mLikeId = "";
	private String mResid = "";
	private boolean LikeRefresh = false;
	/**
	 * Static, so a like started from one adapter instance writes into whichever list position was
	 * set last by any instance.
	 */
	public static int mPosition;
	private String mLikeCode = "";

	public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("like local false   false");
		}

		@Override
		protected Boolean doInBackground(final Void... params) {

			return call_api();

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

		}
	}
	
	private String mMyRate = "";
	/**
	 * "true" in mLikestr sends a PUT carrying the saved like id; anything else POSTs a new like.
	 * Afterwards the item counts as liked only when the response has "data", so a PUT answered
	 * with "data" still leaves "isLike" set to "true". Every exception is caught and the result is
	 * always true.
	 */
	private boolean call_api() {

		JSONObject likejobj = new JSONObject();
		System.out.println("mLikestr :" + mLikestr);
		System.out.println("mReviewid :" + mReviewid);
		try {
			if (mLikestr.equals("true")) {
				likejobj.put("reviewId", mReviewid);
				likejobj.put("id", mLikeId);
				likejobj.put("city", PrefUtil.getData1("location", mContext));
			} else {
				likejobj.put("userId", PrefUtil.getData("user_id", mContext));
				likejobj.put("restaurantId", mResid);
				likejobj.put("reviewId", mReviewid);
				likejobj.put("type", "like");
				likejobj.put("city", PrefUtil.getData1("location", mContext));
			}
			System.out.println("input :" + likejobj.toString());
			JSONObject response = null;
			if (mLikestr.equals("true")) {
				response = new JSONObject(
						HttpUtil.apimPUTResponse(
								"http://api.example:3001/api/v1/user/activity/restaurant",
								likejobj.toString(),
								PrefUtil.getData("user_id", mContext),
								PrefUtil.getData("log_in_token", mContext)));
				System.out.println("Method : Put");
			} else {
				response = new JSONObject(
						HttpUtil.apimPOSTResponse(
								"http://api.example:3001/api/v1/user/activity/restaurant",
								likejobj.toString(),
								PrefUtil.getData("user_id", mContext),
								PrefUtil.getData("log_in_token", mContext)));
				System.out.println("Method : Post");
			}
			if (response.has("data")) {
				JSONObject jobjdata = response.getJSONObject("data");
				if (jobjdata.has("id")) {
					mLikeId = jobjdata.getString("id");
					// Saving the returned id on the item lets a later tap on this row send it back
					// in the PUT.
					mLocalFeedsAll.get(mPosition).put("likeId", mLikeId);
				}
				mLocalFeedsAll.get(mPosition).put("isLike", "true");
			} else {
				mLocalFeedsAll.get(mPosition).put("isLike", "false");
			}
			Utils.mResponse = response.getString("message");
			mLikeCode = response.getString("http_code");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return true;
	}

	private String bookmarkStr = "";

	/**
	 * Bookmark toggle task; it reads bookmarkStr and mResid, which the click handler sets just
	 * before execute().
	 */
	private class BookmarkDetails extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postBookmarkData();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			System.out.println("http code :" + bookmarkcode);
			// Only the code is logged here; no view is updated from the result.
			if (bookmarkcode.equals("200")) {
			}
		}

		/**
		 * bookmarkStr "true" sends a PUT with mBookmarkId, the id stored by the last successful
		 * POST. Anything else POSTs the user and restaurant ids.
		 */
		private boolean postBookmarkData() {
			JSONObject bookmark = new JSONObject();
			try {
				try {
					if (bookmarkStr.equals("true")) {

						bookmark.put("id", mBookmarkId);
						bookmark.put("type", "bookmark");
					} else {
						bookmark.put("type", "bookmark");
						bookmark.put("userId",
								PrefUtil.getData("user_id", mContext));
						bookmark.put("restaurantId", mResid);
					}
					Log.i("response", "json" + bookmark.toString());

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject bookmarkobj = null;

				if (bookmarkStr.equals("true")) {
					bookmarkobj = new JSONObject(
							HttpUtil.apimPUTResponse(
									"http://api.example:3001/api/v1/user/activity/restaurant",
									bookmark.toString(),
									PrefUtil.getData("user_id", mContext),
									PrefUtil.getData("log_in_token", mContext)));
					System.out.println("Method : Put");
				} else {
					bookmarkobj = new JSONObject(
							HttpUtil.apimPOSTResponse(
									"http://api.example:3001/api/v1/user/activity/restaurant",
									bookmark.toString(),
									PrefUtil.getData("user_id", mContext),
									PrefUtil.getData("log_in_token", mContext)));
				}
				// isNull is true both when "data" is absent and when it is JSON null; either case
				// records code "400" and leaves mBookmarkId unchanged.
				if (!bookmarkobj.isNull("data")) {
					JSONObject obj = bookmarkobj.getJSONObject("data");
					mBookmarkId = obj.getString("id");
					
					System.out.println("Method : Post");
					Utils.mResponse = bookmarkobj.getString("message");
					bookmarkcode = "200";
				} else {
					bookmarkcode = "400";
				}

				Log.i("responses", "response" + bookmarkobj.toString());

				return true;
			} catch (Exception e) {
				System.out.println("exception res" + e.toString());
				e.printStackTrace();
			}
			return true;
		}
	}

}
