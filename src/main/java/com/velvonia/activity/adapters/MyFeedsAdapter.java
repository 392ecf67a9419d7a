/*
 * Binds a list of feed entries, each a map of string keys to string values, into recycled row
 * views, and turns taps on a row into like, bookmark and follow requests. getView reuses a view
 * holder kept in the row's tag. It shows a relative "ago" time from the entry's "cOn" timestamp,
 * loads the user and restaurant images, and builds a colored rating span for entries of type
 * "reviews". Each tap handler copies the tapped row's values into adapter fields such as
 * mPosition, mLikestr, mResid, bookmarkStr and followerstr, then starts an AsyncTask. That task's
 * background step reads those fields to build a JSON body, sending PUT when the row was already
 * liked, bookmarked or followed and POST otherwise. Results are written back into the row's map,
 * so the fields must still hold the tapped row's values when the task runs.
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

public class MyFeedsAdapter extends BaseAdapter{


    /**
     * Used to inflate rows, load fonts from assets, read PrefUtil values and start activities.
     */
    private Context mContext;
    LayoutInflater inflater;
    /**
     * Duration handed to YoYo for every bounce animation.
     */
    int mDuration= 500;
    private Typeface mediumTf,semiBoldTf;
    /**
     * Adapter-wide toggle flipped by checkLike; it is shared by all rows, not kept per row.
     */
    private boolean mLiked = false;
    /**
     * Set from the tapped row's "isbookmark" just before addBookmark flips it, so after the flip
     * it holds the row's new bookmark state.
     */
    private boolean mBookmarked = false;
    /**
     * Flipped by addFriend but never loaded from the row's "isFollow", so it keeps whatever state
     * the last follow tap on any row left.
     */
    private boolean mAddFriend = false;
    /**
     * The constructor replaces this with the caller's list itself, so the tasks' writes to row
     * maps land in the caller's list too.
     */
    ArrayList<HashMap<String, String>> mMyFeedsAll=new ArrayList<HashMap<String,String>>();
    /**
     * Rating text for the row being bound; a one-character rating is padded with ".0" in getView.
     */
    private String mMyRate="";

    /**
     * Static index of the last tapped row. LikeUnlike and BookmarkDetails copy it when
     * constructed, while call_api1 reads it only when it runs in the background.
     */
    public static int mPosition;

    /**
     * Row values copied on a like tap and read by call_api; mLikestr decides between PUT ("true")
     * and POST.
     */
    private String mLikestr="";
    private String mLikeId="";
    private String mReviewid="";
    private String mResid="";
    private boolean LikeRefresh=false;
    /**
     * Holds the "http_code" string from the last like response.
     */
    private String mLikeCode="";
    /**
     * Compared with "200" in call_api1 to decide the row's new "isFollow" value.
     */
    private String mFollowingcode="";
    /**
     * Follow record id, sent as "id" on PUT and replaced by the "id" returned from a POST.
     */
    private String mFolloweingId;
    /**
     * Either "true" or "false", taken from the tapped row's "isFollow"; it chooses PUT or POST in
     * call_api1.
     */
    private String followerstr;
    /**
     * Set to "200" when the bookmark response carries data and "400" when it does not; it keeps
     * its old value if the request throws.
     */
    private String bookmarkcode="";
    /**
     * Starts as the row's "bookmarkId" and is replaced by the "id" in a successful bookmark
     * response.
     */
    private String mBookmarkId="";
    /**
     * The row's bookmark state before the tap, as "true" or "false"; it chooses PUT or POST in
     * postBookmarkData.
     */
    private String bookmarkStr="";
    private String mId;


    /**
     * Stores the given list reference without copying it.
     */
    public  MyFeedsAdapter(Context context,ArrayList<HashMap<String, String>> users,boolean like)
    {
        this.mContext=context;
        this.mMyFeedsAll= users;

    }

    @Override
    public int getCount() {
        return mMyFeedsAll.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyFeedsAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final viewHold viewholder;
        // Only a freshly inflated row needs a holder, child lookups and typefaces; recycled rows
        // reuse all of these from the tag.
        if(convertView==null)
        {
            viewholder = new viewHold();
            inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.feed_items, null);
            mediumTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Md.ttf");
            semiBoldTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Sm.ttf");

            viewholder.mRestaurantName = (TextView) view.findViewById(R.id.restaurant_name);
            viewholder.mRestaurantLocation = (TextView) view.findViewById(R.id.city);
            viewholder.mUserName = (TextView) view.findViewById(R.id.user_name);
            viewholder.mReviewAndFollowers = (TextView) view.findViewById(R.id.reviews_and_followers);
            viewholder.mTime = (TextView) view.findViewById(R.id.time_txt);
            viewholder.mRated = (TextView) view.findViewById(R.id.Rated);
            viewholder.mRate = (TextView) view.findViewById(R.id.rate_txt);
            viewholder.mReviewDesc = (TextView) view.findViewById(R.id.review_txt);
            viewholder.mLikeAndComment = (TextView) view.findViewById(R.id.likes_and_comments);
            viewholder.mLikeTxt = (TextView) view.findViewById(R.id.like_txt);
            viewholder.mCommentTxt = (TextView) view.findViewById(R.id.comment_txt);
            viewholder.mShareTxt = (TextView) view.findViewById(R.id.share_txt);

            viewholder.mRestaurantImage = (ImageView) view.findViewById(R.id.restaurant_img);
            viewholder.mUserImage = (ImageView) view.findViewById(R.id.user_img);
            viewholder.mBookmark = (ImageView) view.findViewById(R.id.bookmark_img);
            viewholder.mAddFriend = (ImageView) view.findViewById(R.id.add_friend_img);
            viewholder.mLike = (ImageView) view.findViewById(R.id.like_img);
            viewholder.mComment = (ImageView) view.findViewById(R.id.comment_img);
            viewholder.mShare = (ImageView) view.findViewById(R.id.share_img);

            viewholder.mLikeLay = (LinearLayout) view.findViewById(R.id.like_lay);
            viewholder.mCommentLay = (LinearLayout) view.findViewById(R.id.comment_lay);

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


            // Keeping the holder in the tag lets later binds of this view skip findViewById.
            view.setTag(viewholder);
        }
        else
        {
            view = convertView;
            viewholder = (viewHold)view.getTag();
        }
        // date related work in listview
        try {
            // Formatting now in UTC and parsing it back drops the milliseconds, so d2 is the
            // current UTC time truncated to whole seconds.
            TimeZone utc = TimeZone.getTimeZone("UTC");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(utc);
            String cur_date = formatter.format(new Date());
            Date d2 = formatter.parse(cur_date);
            System.out.println("d2 ressdsds"+d2);

            Date d1 = new Date();

            // Used only for the number of days in the current month in the device zone, which sets
            // the length of a month below.
            Calendar c = Calendar.getInstance(TimeZone.getDefault());

            // server timestamps separate date and time with 'T'
            String date = mMyFeedsAll.get(position).get("cOn").replace("T", " ");
            // Drops the last five characters so what is left matches the yyyy-MM-dd HH:mm:ss
            // pattern parsed in UTC. A shorter or unparseable value throws into the catch below,
            // and mTime keeps the text the recycled row already had.
            String resi=date.substring(0, date.length() - 5);
            Date createdOn=formatter.parse(resi);
            System.out.println("createdOn res"+createdOn);
            System.out.println("d2 redsds"+d2);
            long diff = d2.getTime() - createdOn.getTime();
            System.out.println("diff res"+diff);
            // Worked example: diff = 90,061,000 ms gives sec 1, min 1, hour 1, day 1, week 0 and
            // month 0 (with a 30-day month of 2,592,000,000 ms), so the row shows "1 days ago".
            long sec = (diff / 1000) % 60;
            long min = (diff / (60 * 1000)) % 60;
            long hour = (diff / (60 * 60 * 1000)) % 24;
            long day = (diff / (24 * 60 * 60 * 1000));
            long week = (diff / (24 * 60 * 60 * 1000 *7));
            // The 24L makes this product a long; the week divisor of 604,800,000 still fits in an
            // int.
            long month = (diff / (24L * c.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000));

            // Only the largest nonzero unit is shown. A timestamp in the future gives a negative
            // diff, so every unit is at most zero and the row shows "0 minutes ago".
            if (month > 0) {
                viewholder.mTime.setText((String.valueOf(month) + " months ago"));
                System.out.println("mDate rew"+viewholder.mTime.getText().toString());
            } else if (week > 0) {
                viewholder.mTime.setText((String.valueOf(week) + " weeks ago"));
            } else if (day > 0) {
                viewholder.mTime.setText((String.valueOf(day) + " days ago"));
            } else if (hour > 0) {
                viewholder.mTime.setText((String.valueOf(hour) + " hours ago"));
            } else if (min > 0) {
                viewholder.mTime.setText((String.valueOf(min) + " minutes ago"));
            } else if (sec > 0) {
                viewholder.mTime.setText((String.valueOf(sec) + " seconds ago"));
            } else {
                viewholder.mTime.setText(("0"+" minutes ago"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The like icon changes only when "isLike" is non-empty; otherwise the recycled row's icon
        // stays.
        if(!TextUtils.isEmpty(mMyFeedsAll.get(position).get("isLike"))){
            if(mMyFeedsAll.get(position).get("isLike").equals("true")){
                viewholder.mLike.setBackgroundResource(R.drawable.liked);
            }else{
                viewholder.mLike.setBackgroundResource(R.drawable.like_icon);
            }
        }
        // The tag holds the URL last loaded into the view, so a recycled row showing the same user
        // skips reloading. The placeholder branch sets no tag, so it reloads on every bind.
        if(viewholder.mUserImage.getTag() ==null || (!viewholder.mUserImage.getTag().equals(mMyFeedsAll.get(position).get("user_image")))) {
                if(!TextUtils.isEmpty(mMyFeedsAll.get(position).get("user_image"))) {
                Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("user_image"),viewholder.mUserImage , Utils.options);
                    viewholder.mUserImage.setTag(mMyFeedsAll.get(position).get("user_image"));
                }else{
                    Utils.imageLoader.displayImage("drawable://"+R.drawable.edit_profile,viewholder.mUserImage , Utils.options);
                }
                }

        // Same URL-in-tag check for the restaurant image; the tag is set even when the URL is
        // null.
        if(viewholder.mRestaurantImage.getTag() ==null || (!viewholder.mRestaurantImage.getTag().equals(mMyFeedsAll.get(position).get("resta_image")))) {
            Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("resta_image"),viewholder.mRestaurantImage , Utils.options);
            viewholder.mRestaurantImage.setTag(mMyFeedsAll.get(position).get("resta_image"));
        }
        // String concatenation prints a missing count as "null".
        viewholder.mLikeAndComment.setText(mMyFeedsAll.get(position).get("totallike")+" Likes "+
        mMyFeedsAll.get(position).get("totalcomment")+" Comments");

        viewholder.mUserName.setText(mMyFeedsAll.get(position).get("user_name"));
        viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
        viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));

        // A new listener is made on every bind and captures this bind's position. It acts only
        // when a user id is stored, and the row's map is updated later by the task rather than
        // here.
        viewholder.mLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition=position;
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                    mLikestr=mMyFeedsAll.get(position).get("isLike");
                    mLikeId=mMyFeedsAll.get(position).get("likeId");
                    mReviewid=mMyFeedsAll.get(position).get("id");
                    mResid=mMyFeedsAll.get(position).get("restaurantId");
                    mPosition=position;
                    LikeRefresh=true;
                    new LikeUnlike().execute();
                }
            }
        });
        // Opens the comment list for this review, passing the review id and restaurant id, but
        // only when a user id is stored.
        viewholder.mCommentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                    Intent ii = new Intent(mContext, Comments_Listing.class);
                    ii.putExtra("reviewid", mMyFeedsAll.get(position).get("id"));
                    ii.putExtra("id", mMyFeedsAll.get(position).get("restaurantId"));
                    mContext.startActivity(ii);
                }
            }
        });

        // No login check here. The row's "isbookmark" is changed to the flipped state before the
        // request is sent, while bookmarkStr keeps the old state. Example: "true" gives
        // bookmarkStr "true", the outline icon, "isbookmark" set to "false", and then a PUT.
        viewholder.mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition=position;
                mResid=mMyFeedsAll.get(position).get("restaurantId");
                // Anything other than exactly "true", including null, becomes "false".
                bookmarkStr=String.valueOf("true".equals(mMyFeedsAll.get(position).get("isbookmark")));
                mBookmarkId=mMyFeedsAll.get(position).get("bookmarkId");
                mBookmarked="true".equals(bookmarkStr);
                addBookmark(viewholder.mBookmark);
                mMyFeedsAll.get(position).put("isbookmark", String.valueOf(mBookmarked));
                new BookmarkDetails().execute();
            }
        });

        // The icon flips by the adapter-wide mAddFriend, and call_api1 later sets the row's
        // "isFollow" from the response code.
        viewholder.mAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition=position;
                followerstr=String.valueOf("true".equals(mMyFeedsAll.get(position).get("isFollow")));
                mFolloweingId=mMyFeedsAll.get(position).get("followerId");
                addFriend(viewholder.mAddFriend);
                new friend_unfriend(mId,mContext,position,mMyFeedsAll.get(position).get("name")).execute();
            }
        });

        // Opens RestaurantDetails with no extras, whatever row was tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RestaurantDetails.class));
            }
        });

        // Every entry must have a "type" key, since equals is called on the value; any type other
        // than "reviews" clears the description.
        if(mMyFeedsAll.get(position).get("type").equals("reviews")){
            // "4" becomes "4.0", and "0" becomes "0.0". Values outside the listed pairs, such as
            // "0.0" or "4.2", get no background color below.
            if(mMyFeedsAll.get(position).get("ratings").length()==1){
                mMyRate=mMyFeedsAll.get(position).get("ratings") +".0";
            }else{
                mMyRate=mMyFeedsAll.get(position).get("ratings");
            }
            String description=null;
            try {
                // Decodes URL-encoded text; on an encoding error description stays null and the
                // line shows "null".
                description=   URLDecoder.decode(mMyFeedsAll.get(position).get("description"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // "RATED  " is seven characters, so the rating starts at index 7. Span range 6 to 11
            // covers the second space, a three-character rating and the first following space: for
            // "4.5" the chip reads " 4.5 ". A longer rating runs past the chip.
            String ratedText = "RATED  "+mMyRate+"    "+description;
            final Spannable contents=new SpannableString(ratedText);
            contents.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Ratings are bucketed in pairs (1.5 or 2.0, 2.5 or 3.0, and so on), each with its own
            // background color.
            if ((mMyRate.equals("0")) || (mMyRate.equals("1.0"))) {
                contents.setSpan(new BackgroundColorSpan(Color.parseColor("#ECDF13")), 6, 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if ((mMyRate.equals("1.5")) || (mMyRate.equals("2.0"))) {
                contents.setSpan(new BackgroundColorSpan(Color.parseColor("#E0D300")), 6, 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if ((mMyRate.equals("2.5")) || (mMyRate.equals("3.0"))) {
                contents.setSpan(new BackgroundColorSpan(Color.parseColor("#88C71A")), 6, 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if ((mMyRate.equals("3.5")) || (mMyRate.equals("4.0"))) {
                contents.setSpan(new BackgroundColorSpan(Color.parseColor("#56BA2A")), 6, 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if (( mMyRate.equals("4.5")) || (mMyRate.equals("5.0"))) {
                contents.setSpan(new BackgroundColorSpan(Color.parseColor("#30A32A")), 6, 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }
            // Range 0 to 5 bolds exactly the word "RATED".
            contents.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewholder.mReviewDesc.setText(contents);

        } else {
            // Clears text so a recycled row that last showed a review doesn't keep it.
            viewholder.mReviewDesc.setText("");
        }

        return view;
    }

    /**
     * Per-row cache of child views, stored in the row view's tag.
     */
    class viewHold {
        public TextView mRestaurantName,mRestaurantLocation,mUserName,mReviewAndFollowers,mTime,mRated,mRate,mReviewDesc,mLikeAndComment,mLikeTxt,mCommentTxt,mShareTxt;
        public ImageView mRestaurantImage,mUserImage,mBookmark,mAddFriend,mLike,mComment,mShare;
        public LinearLayout mLikeLay,mCommentLay;
    }

    /**
     * Bounces the view, then flips mLiked and swaps the icon and the "Like"/"Liked" label to
     * match.
     */
    private void checkLike(View view, ImageView mCheckButton, TextView like_txt) {
        bounceInAnim(view);

        if (mLiked) {
            mLiked = false;
            like_txt.setText("Like");
            mCheckButton.setImageResource(R.drawable.like_svg);
        } else {
            like_txt.setText("Liked");
            mCheckButton.setImageResource(R.drawable.like_click_svg);
            mLiked = true;
        }
    }

    /**
     * Callers must first set mBookmarked to the row's current state; this flips it and shows the
     * solid icon when it becomes true.
     */
    private void addBookmark(ImageView view) {
        bounceInAnim(view);

        if (mBookmarked) {
            mBookmarked = false;
            view.setImageResource(R.drawable.bookmark_svg);
        } else {
            view.setImageResource(R.drawable.bookmark_solid_svg);
            mBookmarked = true;
        }
    }

    /**
     * Flips mAddFriend and shows the followed icon when it becomes true.
     */
    private void addFriend(ImageView view) {
        bounceInAnim(view);

        if (mAddFriend) {
            mAddFriend = false;
            view.setImageResource(R.drawable.follow_unfollow_icon);
        } else {
            view.setImageResource(R.drawable.followed_svg);
            mAddFriend = true;
        }
    }

    /**
     * Plays YoYo's BounceIn on the view for mDuration.
     */
    private void bounceInAnim(View view) {
        YoYo.with(Techniques.BounceIn)
                .duration(mDuration)
                .playOn(view);
    }

    /**
     * Runs on the background thread. When mLikestr is "true" it sends a PUT with reviewId, the
     * like id and city; otherwise it sends a POST with userId, restaurantId, reviewId, type "like"
     * and city. Results go into the task's fields, not the list, so onPostExecute applies them on
     * the UI thread. Both catches swallow errors, so it always returns true.
     */
    private boolean call_api(LikeUnlike task) {

        JSONObject input = new JSONObject();
        System.out.println("mLikestr :"+mLikestr);
        System.out.println("mReviewid :"+mReviewid);

        try {
            if (mLikestr.equals("true")) {
                input.put("reviewId", mReviewid);
                input.put("id", mLikeId);
                input.put("city", PrefUtil.getData1("location", mContext));
            }else{
                input.put("userId", PrefUtil.getData("user_id", mContext));
                input.put("restaurantId", mResid);
                input.put("reviewId", mReviewid);
                input.put("type", "like");
                input.put("city", PrefUtil.getData1("location", mContext));
            }

            System.out.println("input :" + input.toString());
            JSONObject json;
            if (mLikestr.equals("true")) {
                json = new JSONObject(HttpUtil.apimPUTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                        input.toString(), PrefUtil.getData("user_id", mContext),
                        PrefUtil.getData("log_in_token", mContext)));
                System.out.println("Method : Put");
            } else {
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                        input.toString(), PrefUtil.getData("user_id", mContext),
                        PrefUtil.getData("log_in_token", mContext)));
                System.out.println("Method : Post");
            }
            // A "data" object marks the row liked and supplies the new like id; without it the row
            // becomes "false". This holds whether PUT or POST was sent.
            if(json.has("data")){
                JSONObject mUserDetail = json.getJSONObject("data");
                if(mUserDetail.has("id")) {
                    task.mRowLikeId = mUserDetail.getString("id");

                }
                task.mRowIsLike = "true";
            }else{
                task.mRowIsLike = "false";
            }

            // Utils.mResponse is a static field, so each response overwrites it for every caller.
            Utils.mResponse = json.getString("message");
            mLikeCode = json.getString("http_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
        }

        return true;
    }
    /**
     * Reads mPosition when it runs, not when the task was made, and writes to the row's map from
     * the background thread. PUT sends the existing follow id; POST sends city and stores the
     * returned id as the row's "followerId".
     */
    private boolean call_api1() {

        JSONObject input = new JSONObject();
        try {
            if (followerstr.equals("true")) {
                input.put("type", "follower");
                input.put("followingId", mMyFeedsAll.get(mPosition).get("userId"));
                input.put("id", mFolloweingId);
                input.put("userId", PrefUtil.getData("user_id", mContext));
            } else {
                input.put("type", "follower");
                input.put("followingId", mMyFeedsAll.get(mPosition).get("userId"));
                input.put("city", PrefUtil.getData1("location", mContext));
                input.put("userId", PrefUtil.getData("user_id", mContext));

            }

            System.out.println("input :" + input.toString());
            JSONObject json;
            if (followerstr.equals("true")) {
                json = new JSONObject(HttpUtil.apimPUTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                        input.toString(), PrefUtil.getData("user_id", mContext),
                        PrefUtil.getData("log_in_token", mContext)));
                System.out.println("Method : Put");
            } else {
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                        input.toString(), PrefUtil.getData("user_id", mContext),
                        PrefUtil.getData("log_in_token", mContext)));
                // A POST response without "data" throws JSONException, which is caught and skips
                // the message and "isFollow" updates.
                JSONObject jresponse = json.getJSONObject("data");
                if (jresponse.has("id")) {
                    mFolloweingId = jresponse.getString("id");
                    mMyFeedsAll.get(mPosition).put("followerId",mFolloweingId);
                }
                System.out.println("Method : Post");
            }
            Utils.mResponse = json.getString("message");
            mFollowingcode = json.getString("http_code");
            // Any "200" reply marks the row as followed, whether PUT or POST was sent.
            if(mFollowingcode.equals("200")){
                mMyFeedsAll.get(mPosition).put("isFollow","true");
            }else{
                mMyFeedsAll.get(mPosition).put("isFollow","false");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * mRow is fixed from mPosition when the task is made on the UI thread. The two row fields stay
     * null unless call_api reaches its "data" check.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {
        private final int mRow = mPosition;
        private String mRowLikeId;
        private String mRowIsLike;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("like local false   false");
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return call_api(this);
        }

        /**
         * Null fields mean the call failed before setting them, and the row is left unchanged. The
         * list is not refreshed here, so the icon changes on the next bind.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (mRowLikeId != null) {
                mLikeId = mRowLikeId;
                mMyFeedsAll.get(mRow).put("likeId", mRowLikeId);
            }
            if (mRowIsLike != null) {
                mMyFeedsAll.get(mRow).put("isLike", mRowIsLike);
            }
        }
    }
    /**
     * Stores its constructor arguments, but the background step calls call_api1, which reads the
     * adapter's fields and mPosition instead.
     */
    public class  friend_unfriend extends  AsyncTask<Void,Void,Boolean>
    {
        private final String userid_;
        private final int position;
        private final String username;
        Context ctx;
        public  friend_unfriend(String mid, final Context ctx,int pos, String name)
        {
            this.ctx=ctx;
            this.userid_=mid;
            this.position=pos;
            this.username=name;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return call_api1();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

        }
    }
    /**
     * Captures mPosition at construction, so the id it writes back goes to the row that was
     * tapped.
     */
    private class BookmarkDetails extends AsyncTask<Void, Void, Boolean> {
        private final int mRow = mPosition;

        private BookmarkDetails() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return postBookmarkData();
        }

        /**
         * On "200" stores the returned bookmark id in the captured row. "isbookmark" was already
         * changed at tap time and is not reverted on failure.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            System.out.println("http code :" + bookmarkcode);

            if (bookmarkcode.equals("200")) {
                mMyFeedsAll.get(mRow).put("bookmarkId", mBookmarkId);
            } else {

            }
        }

        /**
         * When bookmarkStr is "true" it sends a PUT with the bookmark id; otherwise it sends a
         * POST with userId and restaurantId, both with type "bookmark". It always returns true,
         * and errors only print.
         */
        private boolean postBookmarkData() {
            JSONObject input = new JSONObject();
            try {
                if(bookmarkStr.equals("true")){
                    input.put("id",mBookmarkId);
                    input.put("type","bookmark");
                }else {
                    input.put("type","bookmark");
                    input.put("userId", PrefUtil.getData("user_id", mContext));
                    input.put("restaurantId", mResid);
                }
                Log.i("response","json"+input.toString());
            } catch (NumberFormatException nfe) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject json ;
                if(bookmarkStr.equals("true")){
                    json = new JSONObject(HttpUtil.apimPUTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                            input.toString(),PrefUtil.getData("user_id",mContext),
                            PrefUtil.getData("log_in_token",mContext)));
                    System.out.println("Method : Put");
                }else{
                    json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.feeds.example:3001/api/v1/user/activity/restaurant",
                            input.toString(),PrefUtil.getData("user_id",mContext),
                            PrefUtil.getData("log_in_token",mContext)));
                }

                // isNull is true both for a missing "data" key and for a JSON null.
                if(!json.isNull("data")) {
                    JSONObject jresponse = json.getJSONObject("data");
                    mBookmarkId = jresponse.getString("id");
                    System.out.println("Method : Post");
                    Utils.mResponse = json.getString("message");
                    bookmarkcode = "200";
                }else{
                    bookmarkcode = "400";
                }
                Log.i("responses","response"+json.toString());

            } catch (Exception e) {
                System.out.println("exception res" + e.toString());
                e.printStackTrace();
            }
            return true;
        }

    }

}
