/*
 * Shows the photos attached to one review in a swipeable pager and lets the user like, unlike and
 * open comments or likes for the photo on screen. onCreate reads the review and restaurant ids
 * from the intent and starts GetReviewsByUser, which calls getReviewData off the main thread to
 * fill mPhotoList with one string map per photo. Its onPostExecute runs setData and attaches
 * PhotoPagerAdapter, which reads that same list. Page changes copy the selected map's values into
 * the current-photo fields. A like tap runs Like_Unlike, whose call_api sends a PUT or POST and
 * then updates the clicked photo's map before the icon and count are redrawn.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * mPhotoList is the single source of photo state; the pager, the header and the like flow all read
 * it, and call_api writes like changes back into it.
 */
public class ReviewPhotos extends AppCompatActivity {
    private ViewPager mViewPager;
    private TextView mTotalLike;
    private ImageView mLikeImg;
    private ImageView mUserImage;
    private TextView mUserName;
    private TextView mDate;
    private TextView mTotalComment;
    /**
     * Each map holds string values under keys such as photo_id, review_id, restaurantId, cOn,
     * total_likes, total_comments, isLike and likeId, plus image, user_name and user_image when
     * the server sends them.
     */
    ArrayList<HashMap<String, String>> mPhotoList = new ArrayList<HashMap<String, String>>();
    /**
     * Starts as the intent extra, then is replaced by the first photo's review_id once data loads.
     */
    String mReviewId = "";
    String currentPicId = "";
    private String mLikeId = "";
    /**
     * Index of the page on screen, kept in step by onPageSelected; the like flow uses it to choose
     * which map to show.
     */
    int mPosition = 0;
    /**
     * Holds the text "true" or "false" copied from the map's isLike value, not a boolean.
     */
    private String misLiked = "";
    int likeCount = 0;
    private ImageView mCommentImg;
    private ProgressBar mProgressBar;
    private LinearLayout mProgressLay;
    private View mNoNetwork;
    private ProgressView mProgressView;
    private ImageView mRetry;
    private LinearLayout mBackLay;
    private String mRestaId = "";
    /**
     * Paging window sent with the fetch; mSkip is never changed in this class, so one request asks
     * for at most 50 photos.
     */
    int mSkip = 0;
    int mLimit = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_photos);
        mProgressLay = (LinearLayout)findViewById(R.id.progress_layout);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView)mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
        mUserImage = (ImageView)findViewById(R.id.userimage);
        mUserName = (TextView)findViewById(R.id.user_name);
        mBackLay = (LinearLayout)findViewById(R.id.back_lay);
        mDate = (TextView)findViewById(R.id.date);
        mTotalLike = (TextView) findViewById(R.id.totallikes);
        mTotalComment = (TextView) findViewById(R.id.totalcomments);
        mCommentImg = (ImageView) findViewById(R.id.comment_img);
        mLikeImg = (ImageView) findViewById(R.id.likeunlike);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // These extras become the path and query values of the fetch URL, so they must be set
        // before the task below starts.
        if(getIntent() != null){
            mReviewId = getIntent().getStringExtra("reviewid");
            mRestaId = getIntent().getStringExtra("rest_id");
        }
        // Offline at start shows the no-network layout instead of fetching; its retry image is the
        // only way to try again.
        if (Utils.isOnline(ReviewPhotos.this)) {
            new GetReviewsByUser().execute();
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        mBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only onPageSelected does work; it refreshes the header counts and like icon from the
        // newly shown photo's map.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Per-photo values come from the selected index, so the like and comment actions
                // below target the photo on screen.
                mPosition = position;
                currentPicId = mPhotoList.get(mPosition).get("photo_id");
                mLikeId = mPhotoList.get(mPosition).get("likeId");
                misLiked = mPhotoList.get(mPosition).get("isLike");
                // Review and restaurant ids are taken from the first photo, since every photo in
                // the list belongs to the same review.
                mReviewId = mPhotoList.get(0).get("review_id");
                mRestaId = mPhotoList.get(0).get("restaurantId");
                mTotalLike.setText(mPhotoList.get(position).get("total_likes") + " " + getResources().getString(R.string.likes));
                mTotalComment.setText(mPhotoList.get(mPosition).get("total_comments") + " " + getResources().getString(R.string.comments));
                if (mPhotoList.get(position).get("isLike").equals("true"))
                    mLikeImg.setBackgroundResource(R.drawable.loved);
                else
                    mLikeImg.setBackgroundResource(R.drawable.love);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Retry shows the spinner first, then rechecks connectivity after 200 ms and either
        // fetches again or returns to the no-network layout.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (Utils.isOnline(ReviewPhotos.this)) {
                            new GetReviewsByUser().execute();
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });
        // Reads the state fresh from the list at tap time, because a previous like or unlike may
        // have changed isLike and likeId since the page was selected.
        mLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                misLiked = mPhotoList.get(mPosition).get("isLike");
                mLikeId = mPhotoList.get(mPosition).get("likeId");
                // call_api reads mLikeId from the field rather than from these parameters, so the
                // assignment just above must come before execute.
                new Like_Unlike(mLikeImg).execute(currentPicId, mRestaId, misLiked);
            }
        });
        // Comment, like-list and comment-count screens each receive the current photo id under
        // photo_id and the review id under id.
        mCommentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent commentIntent = new Intent(ReviewPhotos.this, ReviewPhotosComments.class);
                commentIntent.putExtra("photo_id", currentPicId);
                commentIntent.putExtra("id", mReviewId);
                startActivity(commentIntent);
            }
        });
        mTotalLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent likeIntent = new Intent(ReviewPhotos.this, ReviewPhotosLikes.class);
                likeIntent.putExtra("photo_id", currentPicId);
                likeIntent.putExtra("id", mReviewId);
                startActivity(likeIntent);
            }
        });
        mTotalComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent likeIntent = new Intent(ReviewPhotos.this, ReviewPhotoTotalComments.class);
                likeIntent.putExtra("photo_id", currentPicId);
                likeIntent.putExtra("id", mReviewId);
                startActivity(likeIntent);
            }
        });
    }

    /**
     * Fills the header from the first photo (author name, avatar, relative age) and then loads the
     * first photo's ids, counts and like icon, matching the pager's initial page 0.
     */
    private void setData() {
        if(mPhotoList.size() > 0) {
            mUserName.setText(mPhotoList.get(0).get("user_name"));
            Utils.imageLoader.displayImage(mPhotoList.get(0).get("user_image"), mUserImage, Utils.options);
            try {
                //Current Date in UTC timezone
                TimeZone tz = TimeZone.getTimeZone("UTC");
                // Both "now" and the created time go through this one UTC formatter, so their
                // difference does not depend on the device's time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(tz);
                String currentTime = df.format(new Date());
                // Formatting and parsing again drops the milliseconds, so "now" has whole-second
                // precision like the created time.
                Date currentDate = df.parse(currentTime);

                //Current time in current timezone
                Date currentDate1 = new Date();
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                //Created time in UTC timezone
                String createdDate = mPhotoList.get(0).get("cOn").replace("T", " ");
                createdDate = createdDate.substring(0, createdDate.lastIndexOf(".")).trim();
                Date getCreatedDate = null;
                getCreatedDate = df.parse(createdDate);

                // Example: a difference of 90,061,000 ms gives 1 second, 1 minute, 1 hour and 1
                // day, with 0 weeks and 0 months.
                long different = currentDate.getTime() - getCreatedDate.getTime();
                final long secondsInMilli = 1000;
                final long minutesInMilli = secondsInMilli * 60;
                final long hoursInMilli = minutesInMilli * 60;
                final long daysInMilli = hoursInMilli * 24;
                final long weeksInMilli = daysInMilli * 7;
                // A "month" here spans as many days as the current month has
                final long monthsInMilli = daysInMilli * cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Seconds, minutes and hours are remainders within their larger unit, while days,
                // weeks and months are whole totals of the full difference.
                long elapsedSeconds = different / secondsInMilli % 60;
                long elapsedMinutes = different / minutesInMilli % 60;
                long elapsedHours = different / hoursInMilli % 24;
                long elapsedDays = different / daysInMilli;
                long elapsedWeeks = different / weeksInMilli;
                // Example: in a 30-day month, monthsInMilli is 2,592,000,000, so a 35-day
                // difference gives 1 month; elapsedYear is computed but not shown.
                long elapsedMonths = different / monthsInMilli;
                long elapsedYear = elapsedMonths / 12;

                // The first non-zero unit from largest to smallest wins, so the 90,061,000 ms
                // example shows 1 followed by the days-ago string.
                if (elapsedMonths > 0) {
                    mDate.setText(String.valueOf(elapsedMonths) + " " + getResources().getString(R.string.months_ago));
                } else if (elapsedWeeks > 0) {
                    mDate.setText(String.valueOf(elapsedWeeks) + " " + getResources().getString(R.string.weeks_ago));
                } else if (elapsedDays > 0) {
                    mDate.setText(String.valueOf(elapsedDays) + " " + getResources().getString(R.string.days_ago));
                } else if (elapsedHours > 0) {
                    mDate.setText(String.valueOf(elapsedHours) + " " + getResources().getString(R.string.hours_ago));
                } else if (elapsedMinutes > 0) {
                    mDate.setText(String.valueOf(elapsedMinutes) + " " + getResources().getString(R.string.minutes_ago));
                } else if (elapsedSeconds > 0) {
                    mDate.setText(String.valueOf(elapsedSeconds) + " " + getResources().getString(R.string.seconds_ago));
                } else {
                    // Reached when the difference is under one second or negative, as with a
                    // created time slightly ahead of the clock.
                    mDate.setText("0" + " " + getResources().getString(R.string.minutes_ago));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This block runs regardless of whether the date parse above failed, so the ids and
            // counts are still set.
            if (mPhotoList.size() > 0) {
                currentPicId = mPhotoList.get(0).get("photo_id");
                mLikeId = mPhotoList.get(0).get("likeId");
                misLiked = mPhotoList.get(0).get("isLike");
                mReviewId = mPhotoList.get(0).get("review_id");
                mRestaId = mPhotoList.get(0).get("restaurantId");
                mTotalLike.setText(mPhotoList.get(0).get("total_likes") + " " + getResources().getString(R.string.likes));
                mTotalComment.setText(mPhotoList.get(0).get("total_comments") + " " + getResources().getString(R.string.comments));
                if (mPhotoList.get(0).get("isLike").equals("true"))
                    mLikeImg.setBackgroundResource(R.drawable.loved);
                else
                    mLikeImg.setBackgroundResource(R.drawable.love);
            }
        }
    }

    /**
     * Runs on the background thread; it fetches one page of the review's photos and appends a map
     * per photo to mPhotoList without clearing it first. It returns true even when the data array
     * is empty, and false on any network or JSON error.
     */
    private boolean getReviewData() {
        String mUrl;
        // With a stored user id, the URL also sends userId, which is needed for the server to
        // report this user's like on each photo.
        if(!TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotos.this))) {
            mUrl = "http://api.example:3001/api/v1/activity/" + encodeUrlPart(mRestaId) + "/restaurant?type=rphotos&userId=" + encodeUrlPart(PrefUtil.getData("user_id", ReviewPhotos.this)) + "&reviewId=" + encodeUrlPart(mReviewId) + "&skip=" + mSkip + "&limit=" + mLimit;
        } else {
            mUrl = "http://api.example:3001/api/v1/activity/" + encodeUrlPart(mRestaId) + "/restaurant?type=rphotos&reviewId=" + encodeUrlPart(mReviewId) + "&skip=" + mSkip + "&limit=" + mLimit;
        }
        try {
            String mResponse = HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", ReviewPhotos.this), PrefUtil.getData("log_in_token", ReviewPhotos.this));
            JSONObject jsonObject = new JSONObject(mResponse);
            // A missing data key throws, which is caught below and turns into a false result.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if(dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("photo_id", dataObject.getString("_id"));
                    map.put("review_id", dataObject.getString("reviewId"));
                    map.put("restaurantId", dataObject.getString("restaurantId"));
                    map.put("cOn", dataObject.getString("cOn"));
                    JSONObject totalCount = dataObject.getJSONObject("totalCount");
                    map.put("total_likes", totalCount.getString("like"));
                    map.put("total_comments", totalCount.getString("comment"));
                    // Photos with no image object get no image key, so the pager passes null to
                    // the image loader for that page.
                    if (dataObject.has("image")) {
                        JSONObject imageObject = dataObject.getJSONObject("image");
                        map.put("image", imageObject.getString("original"));
                    }
                    // The presence of a like object marks the photo as liked by this user, and its
                    // id is stored as likeId for a later unlike.
                    if (dataObject.has("like")) {
                        map.put("isLike", "true");
                        map.put("likeId", dataObject.getJSONObject("like").get("id").toString());
                    } else
                        map.put("isLike", "false");
                    // Author fields are taken from each photo, but only the first photo's author
                    // is shown in the header.
                    if (dataObject.has("user") && !dataObject.isNull("user")) {
                        JSONObject userObject = dataObject.getJSONObject("user");
                        map.put("user_id", userObject.getString("_id"));
                        map.put("user_name", userObject.getString("name"));
                        if (userObject.has("img")) {
                            // A failure reading the avatar is swallowed here, so a bad img value
                            // drops only user_image and keeps the rest of the map.
                            try {
                                JSONObject userimage = userObject.getJSONObject("img");
                                if (userimage.length() > 0) {
                                    map.put("user_image", userimage.getString("small"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    mPhotoList.add(map);
                }
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Percent-encodes one URL value as UTF-8; a null value becomes the text "null" through
     * String.valueOf. UTF-8 is a charset every Java platform must support, so the catch only wraps
     * a case that cannot occur.
     */
    private static String encodeUrlPart(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds one zoomable PhotoView per page from mPhotoList; getCount reads the list live, so the
     * adapter is only attached after loading succeeds.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            System.out.println("Image mPhotoList size : " + mPhotoList.size());
            // All pages share one progress bar, so it shows while any page's image is loading and
            // hides when that page's load ends in any way.
            Utils.imageLoader.displayImage(mPhotoList.get(position).get("image"), photoView, Utils.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * instantiateItem returns the view itself as the page key, so identity comparison is
         * enough to match them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Runs getReviewData in the background and updates views in onPreExecute and onPostExecute on
     * the main thread.
     */
    private class GetReviewsByUser extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... aVoids) {
            return getReviewData();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            // On failure the spinner is hidden and nothing else is shown, and the no-network
            // layout stays hidden.
            if (aBoolean) {
                setData();
                mViewPager.setAdapter(new PhotoPagerAdapter());
                // Selecting page 0 does not call onPageSelected on a fresh adapter, which is why
                // setData fills the header from item 0 first.
                mViewPager.setCurrentItem(0);
            }
            // Clears the shared Utils response text after each fetch.
            Utils.mResponse = "";
        }
    }

    /**
     * Takes the photo id, restaurant id and current "true"/"false" liked flag as its three string
     * parameters and sends them to call_api in the background.
     */
    public class Like_Unlike extends AsyncTask<String, Void, Boolean> {
        private final ImageView image;

        public Like_Unlike(ImageView image) {
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            return call_api(params[0], params[1], params[2]);
        }

        /**
         * The result flag is not checked; the icon and like count are redrawn from the map at the
         * current page, which call_api has already updated on success.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mPhotoList.get(mPosition).get("isLike").equals("true"))
                image.setBackgroundResource(R.drawable.loved);
            else
                image.setBackgroundResource(R.drawable.love);
            mTotalLike.setText(mPhotoList.get(mPosition).get("total_likes") + " " + getResources().getString(R.string.likes));
        }

    }

    /**
     * Finds the list index of the photo the request was made for, so a swipe during the request
     * does not update the wrong photo. An id not in the list falls back to the current page.
     */
    private int positionOf(String photoId) {
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (photoId.equals(mPhotoList.get(i).get("photo_id")))
                return i;
        }
        return mPosition;
    }

    /**
     * Unlikes with a PUT carrying the stored like id when mIsLiked is "true", and otherwise likes
     * with a POST carrying user, restaurant and photo ids. It then updates the photo's map from
     * the response. It returns false on JSON errors only, and changes fields read by the main
     * thread.
     */
    private boolean call_api(String photo_id, String restaurantId, String mIsLiked) {
        int position = positionOf(photo_id);
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject mResponse = null;
            // Both bodies carry the photo id, the stored location as city, and the device string
            // as createFrom; only the like body adds userId, restaurantId and type "like".
            if (mIsLiked.equals("true")) {
                jsonObject.put("photoId", photo_id);
                jsonObject.put("id", mLikeId);
                jsonObject.put("city", PrefUtil.getData1("location", ReviewPhotos.this));
                jsonObject.put("createFrom", getResources().getString(R.string.device));
                System.out.println("Check put " + mIsLiked);
            } else {
                jsonObject.put("userId", PrefUtil.getData("user_id", ReviewPhotos.this));
                jsonObject.put("restaurantId", restaurantId);
                jsonObject.put("photoId", photo_id);
                jsonObject.put("type", "like");
                jsonObject.put("city", PrefUtil.getData1("location", ReviewPhotos.this));
                jsonObject.put("createFrom", getResources().getString(R.string.device));
                System.out.println("Check post " + mIsLiked);
            }
            if (mIsLiked.equals("true")) {
                System.out.println("Check put put");
                result = HttpUtil.apimPUTResponse("http://api.example:3001/api/v1/user/activity/restaurant", jsonObject.toString(), PrefUtil.getData("user_id", ReviewPhotos.this), PrefUtil.getData("log_in_token", ReviewPhotos.this));
            } else {
                System.out.println("Check post post");
                result = HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant", jsonObject.toString(), PrefUtil.getData("user_id", ReviewPhotos.this), PrefUtil.getData("log_in_token", ReviewPhotos.this));
            }
            mResponse = new JSONObject(result);
            // A non-null data object is read as a like result: when it holds an id, the count goes
            // up by one and the new id is stored for a later unlike. isLike becomes "true" even
            // when no id is returned.
            if (!mResponse.isNull("data")) {
                JSONObject dataObject = mResponse.getJSONObject("data");
                if (dataObject.has("id")) {
                    likeCount = Integer.valueOf(mPhotoList.get(position).get("total_likes"));
                    likeCount = likeCount + 1;
                    mPhotoList.get(position).put("total_likes", String.valueOf(likeCount));
                    mLikeId = dataObject.getString("id");
                    mPhotoList.get(position).put("likeId", mLikeId);
                }
                mPhotoList.get(position).put("isLike", "true");
            } else if (mResponse.getString("http_code").equals("200")) {
                mPhotoList.get(position).put("isLike", "false");
                likeCount = Integer.valueOf(mPhotoList.get(position).get("total_likes"));
                likeCount = likeCount - 1;
                mPhotoList.get(position).put("total_likes", String.valueOf(likeCount));
            }
            // The server message is left in the shared Utils response field; a missing message
            // throws and returns false.
            Utils.mResponse = mResponse.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
