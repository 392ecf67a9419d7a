/*
 * Shows the signed-in user's activity feed as a paged list that loads more items as the user
 * scrolls, and lets the user like and bookmark entries. MyFeedsData runs myFeedsData off the main
 * thread. myFeedsData parses one page into three staging lists, and onPostExecute then merges
 * those into the parallel lists mMyFeedsAll, mMyFeedReviewImageList and mTaggedUsersList, which
 * MyFeedsAdapter reads by row position. Taps on like or bookmark change the row's map at once.
 * LikeUnlike or BookmarkDetails then sends the change and writes the server ids back through the
 * shared mPosition field. The flags mFirstLoading, mLoading and mLoadingFinished tie the first
 * load, pull to refresh and endless scrolling together.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.animation.tricks.Techniques;
import com.velvonia.activity.animation.tricks.YoYo;
import com.velvonia.activity.ui.CommentSinglePage;
import com.velvonia.activity.ui.Comments_Listing;
import com.velvonia.activity.ui.EndlessScrollListener;
import com.velvonia.activity.ui.LikeList;
import com.velvonia.activity.ui.MapViewActivity;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ReviewDetails;
import com.velvonia.activity.ui.ShopPhoto;
import com.velvonia.activity.ui.TotalComments;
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

/**
 * The fragment owns every list and flag. The adapter, the async tasks and the scroll and refresh
 * listeners are inner classes or anonymous classes, so they all read and write this same state.
 * Fetches start at skip 0 from onCreateView, the retry button, pull to refresh and onResume;
 * endless scrolling requests later pages.
 */
@SuppressWarnings("deprecation")
public class MyFeedFragment extends Fragment {

    /**
     * Holds one string map per feed entry, with keys such as "type", "cOn", "isLike" and
     * "totallike". Index i here matches index i in mMyFeedReviewImageList and mTaggedUsersList,
     * because myFeedsData adds exactly one entry to each list for every item. A page is only
     * merged when the whole page parsed, so the three lists stay the same length.
     */
    ArrayList<HashMap<String, String>> mMyFeedsAll = new ArrayList<>();
    ArrayList<ArrayList<String>> mMyFeedReviewImageList = new ArrayList<>();
    private ListView mMyFeedList;
    private ImageView mRetry;
    private MyFeedsAdapter mMyFeedAdapter;
    private String mFeedurl = "";
    /**
     * Sent as the limit query parameter. The thresholds of 19 in onLoadMore and onPostExecute
     * assume this page size of 20.
     */
    int mLimit = 20;
    /**
     * Set to true when the server answers with http_code "400", or when a first load returns 19 or
     * fewer items. While it is true, the adapter's footer row is drawn as an empty view instead of
     * the loading spinner.
     */
    public boolean mLoadingFinished = false;
    /**
     * Set just before a fetch whose result should replace the list and show the full-screen
     * progress layout. onPostExecute clears it as its last step.
     */
    boolean mFirstLoading = false;
    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private LinearLayout mNoResultLay;
    /**
     * The fields from here to bookmarkcode are snapshots of the row last tapped. The click
     * handlers fill them in, and call_api or postBookmarkData read them on the background thread.
     */
    private String mLikeCode = "";
    private String mLikeId = "";
    private String mLikestr = "";
    /**
     * Limits like requests to one at a time. The like handler sets it before starting LikeUnlike,
     * and LikeUnlike.onPostExecute clears it. Taps made while a request runs change only the local
     * map.
     */
    private boolean mLikes = false;
    private Integer mLikeCount;
    private String mReviewid = "";
    private String mResid = "";
    ImageView noresultimage;
    private SwipeRefreshLayout mSwipeRefreshlistener;
    private String mMyRate = "";
    private String mFollowingcode = "";
    private String mFolloweingId = "";
    private String followerstr = "";
    private String bookmarkStr = "";
    private String mBookmarkId = "";
    private String bookmarkcode = "";
    /**
     * Holds one list of tagged users per feed entry. An entry with no tags holds a single map
     * whose id is "". TagUser relies on that marker to hide the tag strip.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mTaggedUsersList = new ArrayList<>();
    private String tagusers = "";
    /**
     * Set to true by pull to refresh. The next onPostExecute then marks loading as finished before
     * it applies the first-load size check. The scroll listener resets it after each load-more
     * check.
     */
    private boolean mLoading = false;
    /**
     * The row index of the last like or bookmark tap. The background tasks write their results
     * into mMyFeedsAll at this index when they finish, so it must still name the tapped row at
     * that time.
     */
    private int mPosition;
    /**
     * These staging lists are filled only on the background thread and merged only in
     * onPostExecute. The adapter therefore never sees a page that is only half parsed.
     */
    private final ArrayList<HashMap<String, String>> mNewFeeds = new ArrayList<>();
    private final ArrayList<ArrayList<String>> mNewReviewImageList = new ArrayList<>();
    private final ArrayList<ArrayList<HashMap<String, String>>> mNewTaggedUsersList = new ArrayList<>();

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view the fragment toggles later, including the progress layout, the
        // no-network layout, the no-result layout and the swipe refresh container.
        View mView = inflater.inflate(R.layout.fragment_my_feed, container, false);
        mMyFeedList = (ListView) mView.findViewById(R.id.my_feeds_list);
        noresultimage = (ImageView) mView.findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout) mView.findViewById(R.id.no_result_lay);
        mProgressLay = mView.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = mView.findViewById(R.id.no_network_lay);
        mSwipeRefreshlistener = (SwipeRefreshLayout) mView.findViewById(R.id.swipyrefreshlayout);
        mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        mRetry = (ImageView) mView.findViewById(R.id.refresh_img);

        // The first fetch runs only when the device is online and a user_id is stored. Offline,
        // the progress layout is swapped for the no-network layout instead.
        if (Utils.isOnline(getActivity())) {
            if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                mFirstLoading = true;
                mLoading = false;
                // The argument is the skip offset, so 0 requests the first page.
                new MyFeedsData().execute(0);
            }
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // The retry button reloads the first page as a first load, which replaces the list and
        // shows the progress layout again.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnline(getActivity())) {
                    mFirstLoading = true;
                    mNoNetwork.setVisibility(View.GONE);
                    new MyFeedsData().execute(0);
                } else {
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
            }
        });

        // The page value that EndlessScrollListener passes is handed straight to MyFeedsData,
        // where it becomes the skip query parameter.
        mMyFeedList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {
                // More pages are requested only when at least 19 entries are already loaded, which
                // means the first page of up to 20 was close to full. A shorter feed never
                // triggers load-more.
                if (mMyFeedsAll.size() >= 19) {
                    if (!mLoading) {
                        if (Utils.isOnline(getActivity()))
                            new MyFeedsData().execute(page);
                        else
                            UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                    }
                    // This reset runs after the check whether or not a fetch started. A mLoading
                    // value left at true by a refresh is cleared here on the next scroll callback.
                    mLoading = false;
                }
                return true;
            }
        });

        // Pull to refresh goes through simulateFetchingData, which waits one second before
        // reloading.
        mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                simulateFetchingData();
            }
        });
        return mView;
    }

    /**
     * After a one-second delay on a Handler, stops the refresh spinner, empties mMyFeedsAll and
     * refetches page 0 as a first load with mLoading set. For example, when the refresh returns 20
     * items, onPostExecute first sets mLoadingFinished to true because mLoading is set. The
     * first-load check then sets it back to false because 20 is more than 19. With 5 items it
     * stays true.
     */
    private void simulateFetchingData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mLoading = true;
                    mFirstLoading = true;
                    mSwipeRefreshlistener.setRefreshing(false);
                    // Only mMyFeedsAll is emptied here. The image and tag lists are cleared later
                    // in onPostExecute, because mFirstLoading is true. Until the new page arrives,
                    // the adapter shows zero data rows plus the footer row.
                    mMyFeedsAll.clear();
                    if (mMyFeedAdapter != null)
                        mMyFeedAdapter.notifyDataSetChanged();

                    // Any exception in this delayed block is caught and ignored, so a failed
                    // refresh leaves the list empty with no message.
                    if (Utils.isOnline(getActivity())) {
                        new MyFeedsData().execute(0);
                    } else {
                        mProgressLay.setVisibility(View.GONE);
                        mProgressView.stop();
                        mNoNetwork.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Builds the feed URL from the stored user_id, the skip offset and mLimit. It GETs the URL
     * with the stored user id and log_in_token and parses the "data" array into the staging lists.
     * For skip 20 and limit 20 it asks for entries 20 to 39. It returns false on any exception,
     * and onPostExecute then leaves the shown lists unchanged.
     */
    private boolean myFeedsData(int skip) {

        try {

            // Clearing at the start of every call means a page is never merged twice, even when
            // fetches follow each other closely.
            mNewFeeds.clear();
            mNewReviewImageList.clear();
            mNewTaggedUsersList.clear();

            mFeedurl = "http://api.platewise.example:3001/api/v1/user/" + PrefUtil.getData("user_id", getActivity()) + "/activity?type=feed&skip=" + skip + "&limit=" + mLimit;
            System.out.println("mFeedurl res: my  " + mFeedurl);
            // The whole response body is parsed as a JSON object. A body that is not JSON throws
            // here and the method returns false.
            JSONObject json = new JSONObject(HttpUtil.apimGETResponse(mFeedurl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            System.out.println("json res:  url " + json);
            Log.i("json res:  url my ", mFeedurl + " \n" + json);

            // http_code "400" marks the end of the feed. If that response also lacks a "data"
            // array, the next line throws and the method returns false. Because mLoadingFinished
            // is already true, onPostExecute then skips the "no network" toast.
            if (json.getString("http_code").equals("400"))
                mLoadingFinished = true;

            JSONArray data = json.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                JSONObject object = data.getJSONObject(i);
                // These four keys must be present in every item. A single missing key throws
                // JSONException, and the whole page is dropped.
                hashMap.put("id", object.getString("_id"));
                hashMap.put("userId", object.getString("userId"));
                hashMap.put("cOn", object.getString("cOn"));
                hashMap.put("type", object.getString("type"));

                // res_name is "" when the key is absent, but it is not stored at all when the key
                // is present with a null value. ShopPhoto then receives null in that case.
                if (object.has("restaurant")) {
                    if (!object.isNull("restaurant")) {
                        hashMap.put("res_name", object.getJSONObject("restaurant").getString("name"));
                    }
                } else {
                    hashMap.put("res_name", "");
                }

                // A null user leaves out all user_ keys. The adapter then shows the user
                // placeholder image, because TextUtils.isEmpty treats null as empty.
                if (!object.isNull("user")) {
                    JSONObject jsonuser = object.getJSONObject("user");

                    hashMap.put("user_id", jsonuser.getString("_id"));
                    hashMap.put("user_name", jsonuser.getString("name"));

                    if (jsonuser.has("img")) {
                        JSONObject imgSmall = jsonuser.getJSONObject("img");
                        if (!imgSmall.isNull("small"))
                            hashMap.put("user_image", imgSmall.getString("small"));
                        else
                            hashMap.put("user_image", "");
                    } else {
                        hashMap.put("user_image", "");
                    }
                    // Review and follower counts default to "0" when their value is null. If the
                    // totalCount block itself is missing, the keys stay unset.
                    if (jsonuser.has("totalCount")) {
                        JSONObject totalCount = jsonuser.getJSONObject("totalCount");
                        if (!totalCount.isNull("review"))
                            hashMap.put("userreview", totalCount.getString("review"));
                        else
                            hashMap.put("userreview", "0");
                        if (!totalCount.isNull("follower"))
                            hashMap.put("userfollower", totalCount.getString("follower"));
                        else
                            hashMap.put("userfollower", "0");

                    }
                }

                if (object.has("twitter")) {
                    hashMap.put("twitter", object.getString("twitter"));
                }

                if (object.has("mapImage")) {
                    hashMap.put("mapImage", object.getString("mapImage"));
                }
                if (object.has("facebook")) {
                    hashMap.put("facebook", object.getString("facebook"));
                }
                if (object.has("ratings")) {
                    hashMap.put("ratings", object.getString("ratings"));
                }
                if (object.has("description")) {
                    hashMap.put("description", object.getString("description"));
                }
                if (object.has("ratings")) {
                    hashMap.put("ratings", object.getString("ratings"));
                }
                if (object.has("restaurantId")) {
                    hashMap.put("restaurantId", object.getString("restaurantId"));
                }

                // Like and comment counts default to "0" when null. The like handler parses
                // "totallike" as an integer later.
                if (object.has("totalCount")) {
                    JSONObject totalCount = object.getJSONObject("totalCount");

                    if (totalCount.isNull("like"))
                        hashMap.put("totallike", "0");
                    else
                        hashMap.put("totallike", totalCount.getString("like"));

                    if (!totalCount.isNull("comment"))
                        hashMap.put("totalcomment", totalCount.getString("comment"));
                    else
                        hashMap.put("totalcomment", "0");
                }

                // Defaults to "false" and becomes "true" only when the like object carries an id.
                // That id is kept as likeId for the later like request.
                hashMap.put("isLike", "false");
                if (object.has("like")) {
                    JSONObject like = object.getJSONObject("like");
                    if (like.has("id")) {
                        hashMap.put("isLike", "true");
                        hashMap.put("likeId", like.getString("id"));
                    }
                }


                // Follows the same pattern as likes. The stored bookmarkId is what
                // postBookmarkData sends when the bookmark is toggled off.
                hashMap.put("isbookmark", "false");
                if (object.has("bookmark")) {

                    JSONObject bookmark = object.getJSONObject("bookmark");
                    if (bookmark.has("id")) {
                        hashMap.put("isbookmark", "true");
                        hashMap.put("bookmarkId", bookmark.getString("id"));
                    }
                }

                // When a follower object exists but has no id, isFollow is left unset rather than
                // "false".
                if (object.has("follower")) {

                    JSONObject follower = object.getJSONObject("follower");
                    if (follower.has("id")) {
                        hashMap.put("isFollow", "true");
                        hashMap.put("followerId", follower.getString("id"));
                    }
                } else {
                    hashMap.put("isFollow", "false");
                }

                // Restaurant details are read only for these four types. location and name are
                // required once the restaurant is non-null. nooutlet is "true" when a restaurant
                // is attached and "false" when it is null.
                if (object.getString("type").equals("beenthere") || object.getString("type").equals("reviews") || object.getString("type").equals("checkin") || object.getString("type").equals("photos")) {
                    if (!object.isNull("restaurant")) {
                        JSONObject restaurant = object.getJSONObject("restaurant");
                        hashMap.put("resta_location", restaurant.getString("location"));
                        hashMap.put("resta_name", restaurant.getString("name"));
                        if (!restaurant.isNull("cimg"))
                            hashMap.put("resta_image", restaurant.getJSONObject("cimg").getString("small"));
                        if (!restaurant.isNull("map")) {
                            JSONObject maps = restaurant.getJSONObject("map");
                            hashMap.put("longitude", maps.getString("longitude"));
                            hashMap.put("latitude", maps.getString("latitude"));
                        }

                        // avg comes from the restaurant's own totalCount ratings, which is
                        // separate from the entry's "ratings".
                        if (restaurant.has("totalCount")) {
                            JSONObject totals = restaurant.getJSONObject("totalCount");
                            hashMap.put("avg", totals.getString("ratings"));
                        }
                        hashMap.put("nooutlet", "true");
                    } else {
                        hashMap.put("nooutlet", "false");
                    }
                }

                // Each tagged name is stored with ",  " (a comma and two spaces) appended.
                // tagged_friends joins all the names and drops the last character. For names X and
                // Yo this gives "X,  Yo,  " trimmed to "X,  Yo, ", and the adapter later trims two
                // more characters to show "X,  Yo".
                if (object.has("tagUsers")) {
                    JSONArray tagusers = object.getJSONArray("tagUsers");
                    String tagged_friends = "";
                    if (tagusers.length() > 0) {
                        ArrayList<HashMap<String, String>> taggedusers = new ArrayList<>();
                        for (int tagsize = 0; tagsize < tagusers.length(); tagsize++) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            JSONObject user = tagusers.getJSONObject(tagsize);
                            tagged_friends += user.getString("name") + ",  ";
                            String user_name = user.getString("name") + ",  ";
                            hashMap1.put("id", user.getString("_id"));
                            hashMap1.put("name", user_name);
                            taggedusers.add(hashMap1);
                        }
                        mNewTaggedUsersList.add(taggedusers);
                        hashMap.put("tagged_friends", tagged_friends.substring(0, tagged_friends.length() - 1));
                    } else {
                        // An empty tag array, like a missing one, still adds one placeholder map
                        // with id "". This keeps mNewTaggedUsersList aligned with mNewFeeds.
                        ArrayList<HashMap<String, String>> taggedusers = new ArrayList<>();
                        HashMap<String, String> hashMap1 = new HashMap<>();
                        taggedusers.add(hashMap1);
                        hashMap1.put("id", "");
                        mNewTaggedUsersList.add(taggedusers);
                    }
                } else {
                    ArrayList<HashMap<String, String>> taggedusers = new ArrayList<>();
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("id", "");
                    taggedusers.add(hashMap1);
                    mNewTaggedUsersList.add(taggedusers);
                }

                // A null or missing "imgs" adds an empty list. Otherwise every non-null entry adds
                // its "original" URL, and the "image" key ends up holding the last such URL, which
                // the check-in and photo layouts use.
                if (!object.isNull("imgs")) {
                    JSONArray imageArray = object.getJSONArray("imgs");

                    if (imageArray != null) {
                        ArrayList<String> imageList = new ArrayList<>();
                        for (int tagsize = 0; tagsize < imageArray.length(); tagsize++) {
                            if (!imageArray.get(tagsize).toString().equals("null")) {
                                JSONObject imageObj = imageArray.getJSONObject(tagsize);
                                imageList.add(imageObj.getString("original"));
                                hashMap.put("image", imageObj.getString("original"));
                            }
                        }

                        mNewReviewImageList.add(imageList);
                    } else {
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(" no img");
                        mNewReviewImageList.add(imageList);
                    }
                } else {
                    mNewReviewImageList.add(new ArrayList<String>());
                }

                // The map is added last, after its image and tag entries. An exception earlier in
                // this item aborts the page before the three lists can become unequal in a merged
                // result.
                mNewFeeds.add(hashMap);
            }

        } catch (JSONException e) {
            // Any parse or network error makes the task report failure. onPostExecute then merges
            // nothing and, unless the end of the feed was reached, shows the no-network toast.
            System.out.println("String  " + e.toString());
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            System.out.println("Exception String  " + e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The single Integer parameter is the skip offset. The task runs myFeedsData in the background
     * and then merges the result and updates the UI on the main thread.
     */
    public class MyFeedsData extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The full-screen progress layout is shown only for first loads. During load-more, the
            // adapter's footer row serves as the indicator.
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }

            // Cleared before each fetch so that only this response can set it again, through
            // http_code "400" or the size check in onPostExecute.
            mLoadingFinished = false;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Returns the parse result as is. True means the staging lists hold a complete page.
            boolean status = myFeedsData(params[0]);

            if (status)
                return true;
            else
                return false;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {

                // On a first load the old lists are cleared even when the fetch failed. A failed
                // refresh therefore ends with an empty list and the no-result layout.
                if (mFirstLoading) {
                    mMyFeedsAll.clear();
                    mMyFeedReviewImageList.clear();
                    mTaggedUsersList.clear();
                }
                // On success the page is appended. With mFirstLoading it replaces the cleared
                // lists; otherwise it extends them after the entries already loaded.
                if (bool) {
                    mMyFeedsAll.addAll(mNewFeeds);
                    mMyFeedReviewImageList.addAll(mNewReviewImageList);
                    mTaggedUsersList.addAll(mNewTaggedUsersList);
                } else if (!mLoadingFinished) {
                    UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                }

                if (mLoading) {
                    mLoadingFinished = true;
                }
                mLoading = false;
                // A first load with 1 to 19 items marks the feed finished, so the footer spinner
                // never shows. For example, 12 items set the flag to true and 20 set it to false.
                // An empty result leaves the flag as it was.
                if (mFirstLoading) {
                    if (mMyFeedsAll.size() > 0) {
                        if (mMyFeedsAll.size() <= 19)
                            mLoadingFinished = true;
                        else
                            mLoadingFinished = false;
                    }
                }

                // The adapter is created once, on the first non-empty result, and only notified
                // after that. An empty list detaches the adapter, so the next non-empty result
                // builds a new one.
                if (mMyFeedsAll.size() > 0) {
                    if (mMyFeedList.getAdapter() == null) {
                        mMyFeedAdapter = new MyFeedsAdapter(getActivity());
                        mMyFeedList.setAdapter(mMyFeedAdapter);
                    } else
                        mMyFeedAdapter.notifyDataSetChanged();
                    mNoResultLay.setVisibility(View.GONE);
                    mMyFeedList.setVisibility(View.VISIBLE);
                } else {
                    mMyFeedList.setAdapter(null);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mMyFeedList.setVisibility(View.GONE);
                }

                // The progress layout is hidden only here and only for first loads, which matches
                // where onPreExecute showed it.
                if (mFirstLoading) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                }

                // Cleared last, so every later load-more page is appended instead of replacing the
                // list.
                mFirstLoading = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Presents one data row per entry in mMyFeedsAll plus one trailing footer row. Each row is
     * drawn from the map at its position and from the matching image and tag lists. Click
     * listeners are rebuilt on every bind so that they capture the current position.
     */
    public class MyFeedsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Typeface mediumTf, semiBoldTf;
        /**
         * A single holder field shared by the whole adapter. getDataRow points it at the row being
         * bound, and TagUser and addTagFriends use it, so they must run inside that same
         * getDataRow call.
         */
        private viewHold viewholder;
        private boolean mLiked = false;
        private boolean mBookmarked = false;
        private boolean mAddFriend = false;

        private Context mContext;
        int mDuration = 500;

        public final static int VIEW_TYPE_LOADING = 0;
        public final static int VIEW_TYPE_ACTIVITY = 1;
        /**
         * With -1, every position passes the first test in getFooterView. Whether the footer is
         * blank or shows the spinner then depends on mLoadingFinished alone.
         */
        protected int serverListSize = -1;

        public MyFeedsAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * The footer row is not enabled, so it takes no clicks or selection.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Positions past the last entry are the footer. With 20 entries, positions 0 to 19 are
         * data rows and position 20 is the loading row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position >= mMyFeedsAll.size()) {
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_ACTIVITY;
            }
        }

        @Override
        public int getCount() {
            // One extra row for the loading footer
            return mMyFeedsAll.size() + 1;
        }

        /**
         * Returns the entry's map for data rows and null for the footer.
         */
        @Override
        public Object getItem(int i) {
            if (getItemViewType(i) == VIEW_TYPE_ACTIVITY) {
                return mMyFeedsAll.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                return getFooterView(position, view, parent);
            } else {
                return getDataRow(position, view, parent);
            }
        }

        /**
         * Once loading has finished, the footer is a fresh empty View. Otherwise the list_footer
         * layout is inflated once and reused through convertView.
         */
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            if (position >= serverListSize && mLoadingFinished) {
                return new View(mContext);
            }
            View row = convertView;
            if (row == null) {
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_footer, null);
            }
            return row;
        }

        /**
         * A new row inflates feed_items, looks up every child into a new holder, loads both
         * typefaces from assets and stores the holder as the row's tag. A recycled row only
         * fetches its holder back. Everything after that rebinds all state from the entry at
         * position.
         */
        @SuppressWarnings("deprecation")
        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.feed_items, null);
                mediumTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Md.ttf");
                semiBoldTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Sm.ttf");
                viewholder.mRestaurantName = (TextView) row.findViewById(R.id.restaurant_name);
                viewholder.mRestaurantLocation = (TextView) row.findViewById(R.id.city);
                viewholder.mUserName = (TextView) row.findViewById(R.id.user_name);
                viewholder.mReviewAndFollowers = (TextView) row.findViewById(R.id.reviews_and_followers);
                viewholder.mTime = (TextView) row.findViewById(R.id.time_txt);
                viewholder.mRated = (TextView) row.findViewById(R.id.Rated);
                viewholder.mRate = (TextView) row.findViewById(R.id.rate_txt);
                viewholder.mReviewDesc = (TextView) row.findViewById(R.id.review_txt);
                viewholder.mTotalLikes = (TextView) row.findViewById(R.id.likes);
                viewholder.mTotalComments = (TextView) row.findViewById(R.id.comments);
                viewholder.mLikeTxt = (TextView) row.findViewById(R.id.like_txt);
                viewholder.mCommentTxt = (TextView) row.findViewById(R.id.comment_txt);
                viewholder.mShareTxt = (TextView) row.findViewById(R.id.share_txt);
                viewholder.mRestaurantImage = (ImageView) row.findViewById(R.id.restaurant_img);
                viewholder.mUserImage = (ImageView) row.findViewById(R.id.user_img);
                viewholder.mBookmark = (ImageView) row.findViewById(R.id.bookmark_img);
                viewholder.mAddFriend = (ImageView) row.findViewById(R.id.add_friend_img);
                viewholder.mLike = (ImageView) row.findViewById(R.id.like_img);
                viewholder.mComment = (ImageView) row.findViewById(R.id.comment_img);
                viewholder.mShare = (ImageView) row.findViewById(R.id.share_img);
                viewholder.mUploadImage = (ImageView) row.findViewById(R.id.uploaded_img);
                viewholder.mMapImage = (ImageView) row.findViewById(R.id.map_img);
                viewholder.mCheckinImage = (ImageView) row.findViewById(R.id.check_in_img);
                viewholder.mBottomLay = (LinearLayout) row.findViewById(R.id.bottom_lay);
                viewholder.mMapLay = (LinearLayout) row.findViewById(R.id.map_lay_one);
                viewholder.mUserLay = (RelativeLayout) row.findViewById(R.id.user_lay);
                viewholder.mPhotoCaption = (TextView) row.findViewById(R.id.photo_caption);
                viewholder.mTaggedUsers = (LinearLayout) row.findViewById(R.id.tagged_users);
                viewholder.mLikeLay = (LinearLayout) row.findViewById(R.id.like_lay);
                viewholder.mCommentLay = (LinearLayout) row.findViewById(R.id.comment_lay);
                viewholder.mShareLay = (LinearLayout) row.findViewById(R.id.share_lay);
                viewholder.mReviewImgLay = (LinearLayout) row.findViewById(R.id.photo_lay);
                viewholder.mReviewImage1 = (ImageView) row.findViewById(R.id.shop_image1);
                viewholder.mReviewImage2 = (ImageView) row.findViewById(R.id.shop_image2);
                viewholder.mReviewImage3 = (ImageView) row.findViewById(R.id.shop_image3);
                viewholder.mReviewImage4 = (ImageView) row.findViewById(R.id.shop_image4);
                viewholder.mReviewImage5 = (ImageView) row.findViewById(R.id.shop_image5);
                viewholder.mPhotoTranparent = (ImageView) row.findViewById(R.id.transparent);
                viewholder.mImageCount = (TextView) row.findViewById(R.id.image_count);
                viewholder.mTagFriends = (TextView) row.findViewById(R.id.tag_friends);
                viewholder.mImageLay5 = (FrameLayout) row.findViewById(R.id.image_lay5);
                viewholder.mUploadImageLay = (RelativeLayout) row.findViewById(R.id.image_lay);
                viewholder.mUserCommentLay = (LinearLayout) row.findViewById(R.id.user_content_lay);
                viewholder.mLikeAndComment = (LinearLayout)row.findViewById(R.id.likes_and_comments);
                viewholder.mRestaurantName.setTypeface(semiBoldTf);
                viewholder.mRestaurantLocation.setTypeface(mediumTf);
                viewholder.mUserName.setTypeface(semiBoldTf);
                viewholder.mReviewAndFollowers.setTypeface(mediumTf);
                viewholder.mTime.setTypeface(mediumTf);
                viewholder.mRated.setTypeface(mediumTf);
                viewholder.mRate.setTypeface(mediumTf);
                viewholder.mReviewDesc.setTypeface(mediumTf);
                viewholder.mTotalComments.setTypeface(mediumTf);
                viewholder.mTotalLikes.setTypeface(mediumTf);
                viewholder.mLikeTxt.setTypeface(semiBoldTf);
                viewholder.mCommentTxt.setTypeface(semiBoldTf);
                viewholder.mShareTxt.setTypeface(semiBoldTf);
                row.setTag(viewholder);
            } else {
                viewholder = (viewHold) row.getTag();
            }

            // These two are reset on every bind, because recycled rows can come from any entry.
            viewholder.mUserLay.setVisibility(View.VISIBLE);
            viewholder.mAddFriend.setVisibility(View.GONE);


            // Relative time since the post was created (server times are UTC)
            try {

                // "Now" is formatted in UTC and parsed back, so it is measured on the same clock
                // as the server time. cOn has its "T" replaced by a space and its last five
                // characters removed, which turns a value of the form yyyy-MM-ddTHH:mm:ss.SSSZ
                // into the yyyy-MM-dd HH:mm:ss pattern that df parses.
                TimeZone tz = TimeZone.getTimeZone("UTC");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(tz);

                Date currentdata = df.parse(df.format(new Date()));
                Date date = new Date();
                Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());

                String cOn = mMyFeedsAll.get(position).get("cOn").replace("T", " ");
                Date postData = df.parse(cOn.substring(0, cOn.length() - 5));

                // The difference is split into whole units, and the largest non-zero unit wins.
                // For a difference of 90 minutes (5,400,000 ms), months, weeks and days are 0, and
                // hours is 1, so the row shows "1 hours ago". A month uses the day count of the
                // current local month; for a 30-day month the divisor is 2,592,000,000 ms.
                long diff = currentdata.getTime() - postData.getTime();

                long seconds = diff / 1000 % 60;
                long minutes = diff / (60 * 1000) % 60;
                long hours = diff / (60 * 60 * 1000) % 24;
                long days = diff / (24 * 60 * 60 * 1000);
                long week = diff / (7 * 24 * 60 * 60 * 1000);
                long months = diff / (24L * localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);

                if (months > 0) {
                    viewholder.mTime.setText(String.valueOf(months) + " months ago");
                } else if (week > 0) {
                    viewholder.mTime.setText(String.valueOf(week) + " weeks ago");
                } else if (days > 0) {
                    viewholder.mTime.setText(String.valueOf(days) + " days ago");
                } else if (hours > 0) {
                    viewholder.mTime.setText(String.valueOf(hours) + " hours ago");
                } else if (minutes > 0) {
                    viewholder.mTime.setText(String.valueOf(minutes) + " minutes ago");
                } else if (seconds > 0) {
                    viewholder.mTime.setText(String.valueOf(seconds) + " seconds ago");
                } else {
                    // Reached when the difference is under one second or negative, as for a
                    // timestamp ahead of the device clock.
                    viewholder.mTime.setText("0 minutes ago");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or empty isLike leaves the recycled row's like icon as it was. myFeedsData
            // always sets the key, so this is reached only for entries built elsewhere.
            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("isLike"))) {
                if (mMyFeedsAll.get(position).get("isLike").equals("true")) {
                    viewholder.mLike.setImageResource(R.drawable.like_click_svg);
                } else {
                    viewholder.mLike.setImageResource(R.drawable.like_svg);
                }
            }

            if ("true".equals(mMyFeedsAll.get(position).get("isbookmark"))) {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_solid_svg);
            } else {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_svg);
            }


            // A one-character rating such as "4" is shown as "4.0", and "4.5" is shown unchanged.
            // A missing rating throws a NullPointerException, which is swallowed, and the text
            // stays as it was.
            try {
                if (mMyFeedsAll.get(position).get("ratings").length() == 1) {
                    viewholder.mRate.setText(mMyFeedsAll.get(position).get("ratings") + ".0");
                } else {
                    viewholder.mRate.setText(mMyFeedsAll.get(position).get("ratings"));
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("user_image"))) {
                Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("user_image"), viewholder.mUserImage, Utils.options);
            } else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, viewholder.mUserImage, Utils.options);
            }

            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("resta_image"))) {
                Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("resta_image"), viewholder.mRestaurantImage, Utils.options);
                // The image URL is stored as the view's tag only when a real image exists.
                viewholder.mRestaurantImage.setTag(mMyFeedsAll.get(position).get("resta_image"));
            } else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant_small, viewholder.mRestaurantImage, Utils.options);
            }

            // Rewrite the static map URL to a wider, less zoomed thumbnail
            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("mapImage"))) {
                String[] mSplitUrl = mMyFeedsAll.get(position).get("mapImage").split("&size=400x400&");
                String mMapImg = mSplitUrl[0].split("&zoom=17")[0] + "&zoom=13&" + "&" + "size=400x200&" + mSplitUrl[1];
                System.out.println("mMapImg " + mMapImg);
                Utils.imageLoader.displayImage(mMapImg, viewholder.mMapImage, Utils.options);
            } else {
                System.out.println("mMapImg else  " + " mMapImg");
                Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mMapImage, Utils.options);
            }

            // Counts come straight from the map. "totallike" is rewritten locally when the user
            // toggles a like.
            viewholder.mTotalLikes.setText(mMyFeedsAll.get(position).get("totallike") + " " + getResources().getString(R.string.likes));
            viewholder.mTotalComments.setText("\u2022  " +mMyFeedsAll.get(position).get("totalcomment") + " " + getResources().getString(R.string.comments));
            viewholder.mUserName.setText(mMyFeedsAll.get(position).get("user_name"));
            System.out.println("reviews res :   reviews");
            // Three layouts share one row. "reviews" shows the review text and the photo grid,
            // "checkin" and "beenthere" show the map and a caption, and every other type shows a
            // single uploaded image. Each branch sets the visibility of the shared views again,
            // because the row may be recycled from another type.
            if (mMyFeedsAll.get(position).get("type").equals("reviews")) {
                viewholder.mBottomLay.setVisibility(View.VISIBLE);
                viewholder.mLikeAndComment.setVisibility(View.VISIBLE);
                viewholder.mPhotoCaption.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.GONE);
                viewholder.mUploadImage.setVisibility(View.GONE);
                viewholder.mUploadImageLay.setVisibility(View.GONE);
                viewholder.mReviewDesc.setVisibility(View.VISIBLE);
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + getResources().getString(R.string.reviewss) + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + getResources().getString(R.string.follower));
                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));

                // Only the text before the first "<div" is kept, and it is then URL-decoded as
                // UTF-8. Malformed encoding throws, and the error is swallowed.
                try {
                    String mDescTags = mMyFeedsAll.get(position).get("description");
                    String str[] = mDescTags.split("<div");
                    String mDesc = str[0];
                    String mCaption = URLDecoder.decode(mDesc, "UTF-8");
                    viewholder.mReviewDesc.setText(mCaption);

                } catch (Exception e) {

                }

                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                    viewholder.mTagFriends.setVisibility(View.VISIBLE);

                    // Drops the trailing ", " left by parsing. "X,  Yo, " becomes "X,  Yo", which
                    // is then shown in bold red.
                    String desc = "<b>" + "<font color=\"#CD2131\">" + mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2) + "</font></b>";
                    viewholder.mTagFriends.setText(Html.fromHtml(desc));
                } else {
                    viewholder.mTagFriends.setVisibility(View.GONE);
                }

                // Shows up to five thumbnails, chosen by the number of image URLs parsed for this
                // entry. One to five images fill that many slots. More than five fill all five and
                // overlay "+ n" on the fifth, so eight images show "+ 3". A slot whose URL
                // contains "no img" is hidden.
                try {
                    System.out.println("PhotoLsit sixe:" + mMyFeedReviewImageList.size());
                    ArrayList<String> mList1 = mMyFeedReviewImageList.get(position);
                    System.out.println("mList1 sixe:" +mList1.size());
                    if (mList1.size() > 0) {
                        viewholder.mReviewImgLay.setVisibility(View.VISIBLE);

                        if (mList1.size() == 1) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.GONE);
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);

                            if (mList1.get(0).contains("no img")) {
                                viewholder.mReviewImage1.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            }
                        } else if (mList1.size() == 2) {

                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);

                            if (mList1.get(1).contains("no img")) {
                                viewholder.mReviewImage2.setVisibility(View.GONE);
                            } else {
                                Utils.imageLoader.displayImage(mList1.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                                viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            }

                            Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        } else if (mList1.size() == 3) {

                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
                            if (mList1.get(2).contains("no img")) {
                                viewholder.mReviewImage3.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList1.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                                Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                                Utils.imageLoader.displayImage(mList1.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            }

                        } else if (mList1.size() == 4) {

                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);

                            Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(3), viewholder.mReviewImage4, Utils.Round_Options);

                            if (mList1.get(3).contains("no img")) {
                                viewholder.mReviewImage4.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList1.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            }

                        } else if (mList1.size() == 5) {

                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);

                            Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(4), viewholder.mReviewImage5, Utils.Round_Options);

                            if (mList1.get(4).contains("no img")) {
                                viewholder.mReviewImage5.setVisibility(View.GONE);
                                viewholder.mImageLay5.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                                viewholder.mImageLay5.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList1.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            }

                            System.out.println("list size:" + mList1.size());
                        } else if (mList1.size() > 5) {

                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);

                            Utils.imageLoader.displayImage(mList1.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList1.get(4), viewholder.mReviewImage5, Utils.Round_Options);

                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(mList1.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            viewholder.mImageCount.setVisibility(View.VISIBLE);
                            viewholder.mPhotoTranparent.setVisibility(View.VISIBLE);
                            // Number of images beyond the five shown
                            int i = mList1.size() - 5;
                            viewholder.mImageCount.setText("+ " + i);
                        } else {
                            viewholder.mImageLay5.setVisibility(View.GONE);
                        }
                    } else {
                        viewholder.mReviewImgLay.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            } else if (mMyFeedsAll.get(position).get("type").equals("checkin") || mMyFeedsAll.get(position).get("type").equals("beenthere")) {

                viewholder.mReviewImgLay.setVisibility(View.GONE);
                viewholder.mPhotoCaption.setVisibility(View.VISIBLE);
                viewholder.mReviewDesc.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.VISIBLE);
                viewholder.mUploadImage.setVisibility(View.GONE);
                viewholder.mUploadImageLay.setVisibility(View.GONE);
                viewholder.mBottomLay.setVisibility(View.GONE);
                viewholder.mLikeAndComment.setVisibility(View.GONE);
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + getResources().getString(R.string.reviewss) + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + getResources().getString(R.string.follower));
                String tags = "";
                // A non-empty description is decoded as a caption, and the tagged names are
                // appended as "   - with" followed by the red names. An empty description shows
                // the checked-in string instead.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("description"))) {
                    try {
                        String mCaption = URLDecoder.decode(mMyFeedsAll.get(position).get("description"), "UTF-8");
                        if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                            tags = mCaption + "<font color=\"#000000\">" + "   - with " + "</font>" + "<b>" + "<font color=\"#CD2131\">" + mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2) + "</font></b>";
                            viewholder.mPhotoCaption.setText(Html.fromHtml(tags));
                        } else {
                            viewholder.mPhotoCaption.setText(Html.fromHtml(mCaption));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    viewholder.mPhotoCaption.setText(getResources().getString(R.string.checkedin));
                }

                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));

                // Without a check-in image, a placeholder is shown, and the map image is given a
                // full-size layout with weight 1.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("image"))) {
                    Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("image"), viewholder.mCheckinImage, Utils.options);
                } else {

                    LinearLayout.LayoutParams z = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,

                            LinearLayout.LayoutParams.MATCH_PARENT, 1 /*weight*/);

                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mCheckinImage, Utils.options);
                    viewholder.mMapImage.setLayoutParams(z);
                }
            } else {
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + getResources().getString(R.string.reviewss) + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + getResources().getString(R.string.follower));
                viewholder.mBottomLay.setVisibility(View.VISIBLE);
                viewholder.mReviewImgLay.setVisibility(View.GONE);
                viewholder.mUploadImage.setVisibility(View.VISIBLE);
                viewholder.mUploadImageLay.setVisibility(View.VISIBLE);
                viewholder.mReviewDesc.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.GONE);
                viewholder.mPhotoCaption.setVisibility(View.GONE);
                viewholder.mLikeAndComment.setVisibility(View.VISIBLE);
                String tags = "";
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("description"))) {
                    try {
                        String mCaption = URLDecoder.decode(mMyFeedsAll.get(position).get("description"), "UTF-8");
                        if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                            tags = mCaption + "<font color=\"#000000\">" + "   - with " + "</font>" + "<b>" + "<font color=\"#CD2131\">" + mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2) + "</font></b>";
                        } else {
                            viewholder.mPhotoCaption.setText(Html.fromHtml(mCaption));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    viewholder.mPhotoCaption.setVisibility(View.GONE);
                }

                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));
                // "image" holds the last URL parsed from imgs, so multi-image posts show only that
                // one here.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("image"))) {
                    Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("image"), viewholder.mUploadImage, Utils.options);
                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mUploadImage, Utils.options);
                }
            }


            // Runs after viewholder has been set for this row, because TagUser draws the tag strip
            // into the holder's tagged_users layout.
            TagUser(position);


            // Every listener is created again on each bind and captures the final position, so a
            // recycled row opens the entry it currently shows.
            viewholder.mTotalComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(new Intent(mContext, TotalComments.class)).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });

            viewholder.mTotalLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(new Intent(mContext, LikeList.class)).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));

                }
            });

            // Comments open only for a signed-in user, that is, when a user_id is stored.
            viewholder.mCommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                        Intent in = new Intent(mContext, Comments_Listing.class);
                        in.putExtra("reviewid", mMyFeedsAll.get(position).get("id"));
                        in.putExtra("id", mMyFeedsAll.get(position).get("restaurantId"));
                        mContext.startActivity(in);
                    }
                }
            });


            viewholder.mUploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), CommentSinglePage.class).putExtra("photoid", mMyFeedsAll.get(position).get("id")));
                }
            });

            // Toggles the like right away. It snapshots the entry's previous state, ids and count
            // into the shared fields, flips isLike, adjusts totallike, redraws, and then sends the
            // request unless one is already running. mLikestr keeps the state from before the tap,
            // and call_api uses it to choose between PUT and POST.
            viewholder.mLikeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPosition = position;
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        // An empty count counts as 0. Integer.valueOf needs a numeric string here.
                        mLikeCount = TextUtils.isEmpty(mMyFeedsAll.get(position).get("totallike")) ? 0 : Integer.valueOf(mMyFeedsAll.get(position).get("totallike"));
                        mLikestr = mMyFeedsAll.get(position).get("isLike");
                        mLikeId = mMyFeedsAll.get(position).get("likeId");
                        mReviewid = mMyFeedsAll.get(position).get("id");
                        mResid = mMyFeedsAll.get(position).get("restaurantId");
                        mPosition = position;
                        if (mMyFeedsAll.get(position).get("isLike").equals("true")) {
                            mMyFeedsAll.get(mPosition).put("isLike", "false");

                            // Unliking lowers the count but never below zero. "5" becomes "4", and
                            // "0" stays "0".
                            int i = 0;
                            if (mLikeCount != 0) {
                                i = mLikeCount - 1;
                            } else {
                                i = 0;
                            }

                            viewholder.mTotalLikes.setText(i + " " + getResources().getString(R.string.likes));
                            mMyFeedsAll.get(mPosition).put("totallike", String.valueOf(i));
                        } else {
                            mMyFeedsAll.get(mPosition).put("isLike", "true");
                            // Both branches add one. "0" becomes "1" and "5" becomes "6".
                            int i = 0;
                            if (mLikeCount == 0) {
                                i = mLikeCount + 1;
                            } else {
                                mLikeCount += 1;
                                i = mLikeCount;
                            }

                            viewholder.mTotalLikes.setText(i + " " + getResources().getString(R.string.likes));
                            mMyFeedsAll.get(mPosition).put("totallike", String.valueOf(i));
                        }
                        mMyFeedAdapter.notifyDataSetChanged();

                        // While an earlier request is still running, the tap changes only the
                        // local state and sends nothing. Offline, a snackbar is shown and mLikes
                        // stays true.
                        if (!mLikes) {
                            mLikes = true;
                            if (Utils.isOnline(getActivity()))
                                new LikeUnlike().execute();
                            else
                                UIUtils.showSnackBar(viewholder.mTotalLikes, getString(R.string.nonet));
                        }
                    }
                }
            });

            viewholder.mRestaurantName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });


            viewholder.mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", mMyFeedsAll.get(position).get("user_id")));
                }
            });

            viewholder.mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("map data : " + String.valueOf(mMyFeedsAll.get(position)));
                    Intent in = new Intent(getActivity(), MapViewActivity.class);
                    in.putExtra("lat", mMyFeedsAll.get(position).get("latitude"));
                    in.putExtra("lng", mMyFeedsAll.get(position).get("longitude"));
                    System.out.println("latitude" + mMyFeedsAll.get(position).get("latitude"));
                    System.out.println("longitude" + mMyFeedsAll.get(position).get("longitude"));
                    in.putExtra("outlet_name", mMyFeedsAll.get(position).get("resta_name"));
                    in.putExtra("outlet_id", mMyFeedsAll.get(position).get("restaurantId"));
                    startActivity(in);
                }
            });

            viewholder.mReviewImgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(getActivity(), ShopPhoto.class);
                    in.putExtra("outlet_id", mMyFeedsAll.get(position).get("restaurantId"));
                    in.putExtra("outlet_name", mMyFeedsAll.get(position).get("res_name"));
                    startActivity(in);
                }
            });

            // Works like the like toggle: it snapshots the previous state into bookmarkStr, flips
            // isbookmark at once, and then sends the request through BookmarkDetails. This path
            // has no in-flight guard, so each tap starts a task.
            viewholder.mBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        mPosition = position;
                        mBookmarkId = mMyFeedsAll.get(position).get("bookmarkId");
                        bookmarkStr = mMyFeedsAll.get(position).get("isbookmark");
                        mResid = mMyFeedsAll.get(position).get("restaurantId");
                        if (mMyFeedsAll.get(position).get("isbookmark").equals("true")) {
                            mMyFeedsAll.get(mPosition).put("isbookmark", "false");

                            mBookmarkId = mMyFeedsAll.get(position).get("bookmarkId");
                        } else {
                            mBookmarkId = mMyFeedsAll.get(position).get("bookmarkId");
                            mMyFeedsAll.get(mPosition).put("isbookmark", "true");
                        }
                        mMyFeedAdapter.notifyDataSetChanged();

                        new BookmarkDetails().execute();
                    }
                }
            });
            // A tap anywhere else on the row opens the restaurant details for the entry's
            // restaurantId.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, RestaurantDetails.class).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });

            // Shares the restaurant's name and location as plain text.
            viewholder.mShareLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContent(mMyFeedsAll.get(position).get("resta_name"), mMyFeedsAll.get(position).get("resta_location"));
                }
            });

            viewholder.mUserCommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", mMyFeedsAll.get(position).get("user_id")));
                }
            });

            viewholder.mReviewDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ReviewDetails.class).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });

            return row;
        }

        /**
         * Toggles the icon and label from the adapter-wide mLiked flag, not from the row's map,
         * after playing the bounce animation.
         */
        private void checkLike(View view, ImageView image, TextView mLikeTxt) {
            bounceInAnim(view);
            if (mLiked) {
                mLiked = false;
                mLikeTxt.setText(getResources().getString(R.string.likes));
                image.setImageResource(R.drawable.like_svg);
            } else {
                mLikeTxt.setText(getResources().getString(R.string.liked));
                image.setImageResource(R.drawable.like_click_svg);
                mLiked = true;
            }
        }

        /**
         * Toggles the bookmark icon from the adapter-wide mBookmarked flag after playing the
         * bounce animation.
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
         * Sends an ACTION_SEND text/plain intent through a chooser. The text carries the
         * restaurant name and location on two lines.
         */
        private void shareContent(String mResName, String mResLoc) {
            String mActionLab = "Find this restaurant on Platewise | " + mResName + ", " + "\n" + mResLoc;
            Intent in = new Intent();
            in.setAction(Intent.ACTION_SEND);
            in.putExtra(Intent.EXTRA_TEXT, mActionLab);
            in.setType("text/plain");
            startActivity(Intent.createChooser(in, "Share"));
        }

        /**
         * Holds the views found once per inflated row. It is stored as the row's tag so that
         * recycled rows skip the findViewById calls.
         */
        class viewHold {
            public TextView mRestaurantName;
            public TextView mRestaurantLocation;
            public TextView mUserName;
            public TextView mReviewAndFollowers;
            public TextView mTime;
            public TextView mRated;
            public TextView mRate;
            public TextView mTotalLikes;
            public TextView mTotalComments;
            public TextView mReviewDesc;
            public TextView mLikeTxt;
            public TextView mCommentTxt;
            public TextView mShareTxt;
            public ImageView mRestaurantImage;
            public ImageView mUserImage;
            public ImageView mBookmark;
            public ImageView mAddFriend;
            public ImageView mLike;
            public ImageView mComment;
            public ImageView mShare;
            public ImageView mUploadImage;
            public ImageView mMapImage;
            public ImageView mCheckinImage;
            public LinearLayout mShareLay;
            public LinearLayout mBottomLay;
            public LinearLayout mMapLay;
            public RelativeLayout mUserLay;
            public TextView mPhotoCaption;
            public LinearLayout mTaggedUsers;
            public LinearLayout mLikeLay;
            public LinearLayout mCommentLay;
            public LinearLayout mUserCommentLay;
            public LinearLayout mReviewImgLay;
            public ImageView mReviewImage1;
            public ImageView mReviewImage2;
            public ImageView mReviewImage3;
            public ImageView mReviewImage4;
            public ImageView mReviewImage5;
            public ImageView mPhotoTranparent;
            public FrameLayout mImageLay5;
            public TextView mImageCount;
            public TextView mTagFriends;
            public RelativeLayout mUploadImageLay;
            public LinearLayout mUserNameLay;
            public LinearLayout mLikeAndComment;
        }

        /**
         * Plays the BounceIn effect for mDuration, which is 500 ms, on the given view.
         */
        private void bounceInAnim(View view) {
            YoYo.with(Techniques.BounceIn).duration(mDuration).playOn(view);
        }

        View.OnClickListener mTagClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j = 0; j < mTaggedUsersList.get(j).size(); j++) {
                    for (int i = 0; i > mTaggedUsersList.get(j).get(i).size(); i++) {
                        if (view.getTag().toString().equalsIgnoreCase(mTaggedUsersList.get(j).get(i).get("id"))) {
                            startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                        }
                    }
                }
            }
        };


        /**
         * Rebuilds the row's tag strip from the entry's tag list. A placeholder entry with id ""
         * hides the strip. The outer check only ensures the list is non-empty; the lookup at
         * position relies on the tag list staying aligned with mMyFeedsAll.
         */
        private void TagUser(int position) {
            if (mTaggedUsersList.size() > 0) {
                viewholder.mTaggedUsers.setVisibility(View.VISIBLE);
                viewholder.mTaggedUsers.removeAllViews();
                for (int i = 0; i < mTaggedUsersList.get(position).size(); i++) {
                    if (!mTaggedUsersList.get(position).get(i).get("id").equals(""))
                        addTagFriends((mTaggedUsersList.get(position).get(i).get("id")), (mTaggedUsersList.get(position).get(i).get("name")), i, position);
                    else
                        viewholder.mTaggedUsers.setVisibility(View.GONE);
                }
            } else {
                viewholder.mTaggedUsers.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one tag label for a user and inserts it at index 0. Labels therefore appear in
         * reverse order. For users A, B and C, the strip reads C, B, A, and C carries the " - with
         * " prefix because it is the last index.
         */
        private void addTagFriends(String id, String mUserName, int j, int pos) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.tag_friends_item, viewholder.mTaggedUsers, false);
            TextView mTagTxt;

            mTagTxt = (TextView) layout.findViewById(R.id.tag_friends);

            try {
                // The last tagged user gets the " - with " prefix, since views are added at index 0
                if (mTaggedUsersList.get(pos).size() - 1 == j) {
                    tagusers = "<b>" + "<font color=\"#CD2131\">" + " - with " + mUserName + "</font>" + "</b>";
                    mTagTxt.setText(Html.fromHtml(tagusers));
                } else {
                    tagusers = "<b>" + "<font color=\"#CD2131\">" + mUserName + "</font>" + "</b>";
                    mTagTxt.setText(Html.fromHtml(tagusers));
                }
                mTagTxt.setTag(id);
                // Android keeps only one click listener per view. The anonymous listener set next
                // replaces mTagClick, so a tap opens the profile whose id is stored in the tag.
                mTagTxt.setOnClickListener(mTagClick);
                mTagTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                    }
                });

            } catch (Exception e) {

            }

            // Inserting at index 0 puts this label before every label added earlier.
            viewholder.mTaggedUsers.addView(layout, 0);
        }
    }

    /**
     * Runs call_api in the background. Its result is ignored; onPostExecute only clears mLikes so
     * that the next like tap can send a request.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            mLikes = false;
        }
    }

    /**
     * Builds the like request from the snapshot fields. A previous state of "true" sends a PUT
     * with the review id and likeId; otherwise a POST with the user id, restaurant id and review
     * id. Both include the device resource string and the stored "location". It runs on the
     * background thread and edits the map at mPosition without notifying the adapter, so the
     * change appears at the next redraw. It always returns true.
     */
    private boolean call_api() {
        JSONObject like = new JSONObject();
        try {
            if (mLikestr.equals("true")) {
                like.put("reviewId", mReviewid);
                like.put("id", mLikeId);
                like.put("type", "like");
                like.put("createFrom", getString(R.string.device));
                like.put("city", PrefUtil.getData1("location", getActivity()));
            } else {
                like.put("userId", PrefUtil.getData("user_id", getActivity()));
                like.put("restaurantId", mResid);
                like.put("reviewId", mReviewid);
                like.put("type", "like");
                like.put("createFrom", getString(R.string.device));
                like.put("city", PrefUtil.getData1("location", getActivity()));
            }


            JSONObject json = null;

            if (mLikestr.equals("true")) {
                json = new JSONObject(HttpUtil.apimPUTResponse("http://api.platewise.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            } else {
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.platewise.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            }


            // A response with a "data" object sets isLike to "true" and stores any returned id as
            // likeId, whichever method was sent. A response without data sets it to "false".
            if (json.has("data")) {
                JSONObject obj = json.getJSONObject("data");
                if (obj.has("id")) {
                    mLikeId = obj.getString("id");
                    mMyFeedsAll.get(mPosition).put("likeId", mLikeId);
                }
                mMyFeedsAll.get(mPosition).put("isLike", "true");
            } else {
                mMyFeedsAll.get(mPosition).put("isLike", "false");
            }

            // The server message goes into the shared Utils.mResponse field, and the status code
            // is kept in mLikeCode.
            Utils.mResponse = json.getString("message");
            mLikeCode = json.getString("http_code");

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Runs postBookmarkData in the background and then redraws the list, so the bookmark state
     * written back by the server is shown.
     */
    private class BookmarkDetails extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return postBookmarkData();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // The notify runs on the main thread after the background task has written the map,
            // and it redraws every bookmark icon from isbookmark.
            mMyFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A previous state of "true" sends a PUT with just the bookmark id; otherwise a POST with the
     * user id and restaurant id. A non-null "data" stores the returned id, and isbookmark becomes
     * "true" only for http_code "200". A null data leaves the optimistic value from the tap in
     * place. It always returns true.
     */
    private boolean postBookmarkData() {
        JSONObject like = new JSONObject();
        try {
            if (bookmarkStr.equals("true")) {
                like.put("id", mBookmarkId);
                like.put("type", "bookmark");
            } else {
                like.put("type", "bookmark");
                like.put("userId", PrefUtil.getData("user_id", getActivity()));
                like.put("restaurantId", mResid);
                like.put("createFrom", getString(R.string.device));
            }

        } catch (NumberFormatException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            JSONObject json = null;

            if (bookmarkStr.equals("true")) {
                System.out.println("put  :" + "put ");
                json = new JSONObject(HttpUtil.apimPUTResponse("http://api.platewise.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            } else {
                System.out.println("post  :" + "post ");
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.platewise.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            }

            // obj.getString("id") throws when data has no id. The exception is caught below, and
            // the tapped row keeps its optimistic bookmark state.
            if (!json.isNull("data")) {
                JSONObject obj = json.getJSONObject("data");

                mBookmarkId = obj.getString("id");
                mMyFeedsAll.get(mPosition).put("bookmarkId", mBookmarkId);
                Utils.mResponse = json.getString("message");

                bookmarkcode = json.getString("http_code");
                if (bookmarkcode.equals("200"))
                    mMyFeedsAll.get(mPosition).put("isbookmark", "true");
                else
                    mMyFeedsAll.get(mPosition).put("isbookmark", "false");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * When the shared Utils.CommentRefresh flag is set, clears it and reloads page 0 as a first
     * load. Offline, it shows the no-network layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Utils.CommentRefresh) {
            Utils.CommentRefresh = false;

            if (Utils.isOnline(getActivity())) {
                mFirstLoading = true;
                mLoading = false;
                new MyFeedsData().execute(0);
            } else {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }
}
