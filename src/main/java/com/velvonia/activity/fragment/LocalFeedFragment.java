/*
 * Shows a paged feed of nearby restaurant activity in a list, loads it from the feed API, and lets
 * a signed-in user like, bookmark, follow, comment on and share items. LocalFeedData runs
 * getlocalfeeds off the main thread. That method parses each item into a string map plus parallel
 * image and tagged-user lists, then posts a Runnable to the main thread that merges them into
 * mLocalFeeds, mLocalFeedReviewImageList and mTaggedUsersList. onPostExecute then sets the footer
 * state and creates or refreshes mLocalFeedsAdapter, which reads all three lists by the same row
 * position, so they must stay index-aligned. Like, bookmark and follow taps change the row map at
 * once, copy the row's values into shared fragment fields such as mPosition, and start a task
 * whose request method reads those fields and writes the server's answer back into the row.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.LikeList;
import com.velvonia.activity.ui.MapViewActivity;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ReviewDetails;
import com.velvonia.activity.ui.ReviewPhotos;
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
 * Holds the feed rows and the per-tap state shared between click handlers and background tasks.
 * The tasks call getActivity() for preferences, strings and network checks, so the fragment must
 * stay attached while they run.
 */
public class LocalFeedFragment extends Fragment {
    private ListView mLocalFeedList;
    private mLocalFeedsAdapter mLocalAdapter;
    private String mFeedurl = "";
    /**
     * Page size sent as the limit parameter. A first page of 19 or fewer items (mLimit - 1) is
     * treated as the last page in onPostExecute, and onLoadMore only requests more once at least
     * 19 rows are loaded.
     */
    int mLimit = 20;
    ImageView noresultimage;
    private View mProgressLay, mNoNetwork;
    private LinearLayout mNoResultLay;
    private ProgressView mProgressView;
    private LinearLayout mUploadImageLay;
    /**
     * When true, the adapter's footer row renders as an empty view instead of the loading spinner.
     * It is cleared at the start of every load, set by onPostExecute for short first pages or
     * after a pull-to-refresh, and set when the server answers with http_code 400.
     */
    public boolean mLoadingFinished = false;
    private SwipeRefreshLayout mSwipeRefreshlistener;
    /**
     * Marks a load that starts from skip 0. It shows the full-screen progress layout, makes the
     * main-thread merge clear the three lists before appending, and is reset to false at the end
     * of onPostExecute.
     */
    boolean mFirstLoading = false;
    private ImageView mRetry;

    /**
     * The fields from here to bookmarkcode carry one tap's values from a click handler to the
     * background request methods call_api, postBookmarkData and call_api1. They are shared across
     * rows, so each handler fills them before calling execute, and a later tap overwrites them.
     */
    private Integer mLikeCount;
    private String mLikeCode = "";
    private String mLikeId = "";
    private String mLikestr = "";
    /**
     * Keeps at most one LikeUnlike task in flight. It is set before the task starts and cleared in
     * the task's onPostExecute, or at once when the device is offline.
     */
    private boolean mLikes = false;
    private String mReviewid = "";
    private String mResid = "";
    private String mMyRate = "";
    private String mFollowingcode = "";
    private String mFolloweingId = "";
    private String mId = "";
    private String followerstr = "";
    private String bookmarkStr = "";
    private String mBookmarkId = "";
    private String bookmarkcode = "";

    /**
     * Row index that the pending like, bookmark or follow request writes its result back to.
     */
    private int mPosition;
    /**
     * One string map per feed item, keyed by names such as id, type, isLike, totallike and
     * resta_name. A list row's position equals its index here.
     */
    ArrayList<HashMap<String, String>> mLocalFeeds = new ArrayList<HashMap<String, String>>();
    /**
     * Image URLs per feed item, at the same index as mLocalFeeds. An item without images holds the
     * single sentinel " no img".
     */
    ArrayList<ArrayList<String>> mLocalFeedReviewImageList = new ArrayList<ArrayList<String>>();
    /**
     * Tagged users per feed item, at the same index. An item without tags holds one map whose id
     * is empty, which TagUser treats as no tags.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mTaggedUsersList = new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Binds the views, starts the first page load when online or shows the no-network layout
     * otherwise, and wires retry, endless scroll and pull-to-refresh. Every reload path goes
     * through LocalFeedData.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_local_feed, container, false);
        mLocalFeedList = (ListView) v.findViewById(R.id.local_feeds_list);
        noresultimage = (ImageView) v.findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout) v.findViewById(R.id.no_result_lay);
        mProgressLay = v.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = v.findViewById(R.id.no_network_lay);
        mSwipeRefreshlistener = (SwipeRefreshLayout) v.findViewById(R.id.swipyrefreshlayout);
        mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        mRetry = (ImageView) v.findViewById(R.id.refresh_img);
        // With mLoading false, onPostExecute does not force mLoadingFinished, so the footer state
        // comes from the page size alone.
        if (Utils.isOnline(getActivity())) {
            mLoading = false;
            mFirstLoading = true;
            new LocalFeedData().execute(0);
        } else {
            // Offline at creation, the progress layout is hidden and only the no-network layout
            // with its retry image is shown. No adapter is attached until a load succeeds.
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);

        }
        // Retry reloads from skip 0 as a first load, so the progress layout shows and the lists
        // are replaced instead of extended.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(getActivity())) {
                    mNoNetwork.setVisibility(View.GONE);
                    mFirstLoading = true;
                    new LocalFeedData().execute(0);

                } else {
                    mNoNetwork.setVisibility(View.VISIBLE);
                }

            }
        });
        // EndlessScrollListener hands in the skip offset for the next page. The two zero arguments
        // are passed through to it unchanged.
        mLocalFeedList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int skip, int totalItemsCount) {
                // Fewer than mLimit - 1 rows (19 with the default) means the first page was
                // already short, so no further page is requested.
                if (mLocalFeeds.size() >= (mLimit - 1)) {
                    if (!mLoading) {
                        if (Utils.isOnline(getActivity())) {
                            new LocalFeedData().execute(skip);

                        } else {
                            UIUtils.displayToast(getActivity(), getString(R.string.nonet));

                        }
                    }
                    // Cleared whether or not a request started, so this flag never blocks the next
                    // onLoadMore call.
                    mLoading = false;
                }
                return true;
            }
        });
        // Pull-to-refresh goes through simulateFetchingData, which waits one second before
        // reloading.
        mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                simulateFetchingData();
            }
        });

        return v;
    }

    /**
     * Posts the reload 1000 ms later on a Handler bound to the calling thread's looper. That is
     * the main thread when called from onRefresh, so the view calls inside run there. Any
     * exception inside the Runnable is swallowed.
     */
    private void simulateFetchingData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // mLoading true makes the next onPostExecute set mLoadingFinished.
                    // mFirstLoading true makes the merge clear all three lists before adding page
                    // 0.
                    mLoading = true;
                    mFirstLoading = true;
                    mSwipeRefreshlistener.setRefreshing(false);
                    // Only mLocalFeeds is cleared here. The image and tag lists are cleared by the
                    // merge Runnable in getlocalfeeds because mFirstLoading is now true. Until
                    // then the adapter's count is 1, showing only the footer row.
                    if (mLocalFeeds.size() > 0) {
                        mLocalFeeds.clear();
                        if (mLocalAdapter != null) {
                            mLocalAdapter.notifyDataSetChanged();
                        }
                    }
                    // Offline after a refresh, the list stays empty and the no-network layout
                    // appears. Retry then starts a fresh first load.
                    if (Utils.isOnline(getActivity())) {
                        new LocalFeedData().execute(0);
                    }
                    else{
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
     * Set true by simulateFetchingData. onPostExecute turns a true value into mLoadingFinished =
     * true and then clears it, and onLoadMore starts a page only while it is false.
     */
    private boolean mLoading = false;

    /**
     * Loads one page, with the Integer argument as the skip offset. The background step fills the
     * lists through a main-thread post, and onPostExecute then decides the footer, the empty state
     * and adapter setup.
     */
    public class LocalFeedData extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for every load, so the footer shows its spinner while the page is fetched.
            mLoadingFinished = false;
            // Only first loads show the full-screen progress layout. Later pages rely on the list
            // footer.
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        /**
         * getlocalfeeds returns true on every path, including parse and network failures, so the
         * Boolean result is always true and onPostExecute does not read it.
         */
        @Override
        protected Boolean doInBackground(Integer... skip) {
            if (getlocalfeeds(skip[0]))
                return true;
            else
                return false;
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                System.out.println("mLocalFeeds size " + mLocalFeeds.size());
                // A load started by pull-to-refresh (mLoading true) sets mLoadingFinished true
                // here. The page-size rule below may then reset it for a non-empty first load.
                if (mLoading) {
                    mLoadingFinished = true;
                }
                mLoading = false;
                // For a first load with results, the page size decides paging. For example, 20
                // items (above mLimit - 1 = 19) keeps the footer spinner and allows more pages,
                // while 12 items marks the end. Empty results leave the flag unchanged.
                if (mFirstLoading) {
                    if (mLocalFeeds != null && mLocalFeeds.size() > 0) {
                        // set length condition for loader
                        if (mLocalFeeds.size() <= (mLimit - 1)) {
                            mLoadingFinished = true;
                        } else {
                            mLoadingFinished = false;
                        }
                    }
                }
                // mLocalFeeds has already been merged by the Runnable from getlocalfeeds. That
                // Runnable was queued on the main looper before doInBackground returned, so it
                // normally runs ahead of this method.
                if (mLocalFeeds.size() > 0) {
                    mNoResultLay.setVisibility(View.GONE);
                    mLocalFeedList.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result, and after that only
                    // notifyDataSetChanged is needed. An empty result detaches it, so the next
                    // non-empty result builds a fresh one.
                    if (mLocalFeedList.getAdapter() == null) {
                        mLocalAdapter = new mLocalFeedsAdapter(getActivity());
                        mLocalFeedList.setAdapter(mLocalAdapter);
                    } else {
                        mLocalAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With no items, the list is detached and hidden and the no-result layout
                    // takes its place.
                    mLocalFeedList.setAdapter(null);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mLocalFeedList.setVisibility(View.GONE);
                }
                // Hides the progress layout only when this load showed it in onPreExecute.
                if (mFirstLoading) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                }
                // Any later load counts as a follow-on page until a reload path sets the flag
                // again.
                mFirstLoading = false;
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Runs on the AsyncTask worker thread. It builds the feed URL, parses the response into local
     * lists, and posts a Runnable that merges them into the shared lists on the main thread, so
     * the adapter's lists change only on that thread. It always returns true, and a failure keeps
     * the items that were fully parsed before it.
     */
    private boolean getlocalfeeds(int skip) {
        // Snapshot taken when the request starts, so the merge chooses between replacing and
        // appending from the state at the time this page was asked for, independent of later
        // changes to the field.
        final boolean firstLoading = mFirstLoading;
        final ArrayList<HashMap<String, String>> localFeeds = new ArrayList<HashMap<String, String>>();
        final ArrayList<ArrayList<String>> localReviewImageList = new ArrayList<ArrayList<String>>();
        final ArrayList<ArrayList<HashMap<String, String>>> localTaggedUsersList = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Only spaces in the stored city are escaped; for example, a city of "New Delhi" is sent
        // as "New%20Delhi". skip and mLimit select the page, so skip 20 with limit 20 asks for
        // items 21 to 40.
        String mLocalFeedurl = "http://api.foodtrail.example:3001/api/v1/feed?location=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&userId=" + PrefUtil.getData("user_id", getActivity()) + "&skip=" +
                skip + "&limit=" + mLimit;
        System.out.println("mLocalFeedurl " + mLocalFeedurl);
        try {
            // HttpUtil.apimGETResponse takes the URL plus the stored user id and login token. If
            // its result is not valid JSON, the JSONObject constructor throws, and the page ends
            // with no items.
            JSONObject jsonO = new JSONObject(HttpUtil.apimGETResponse(mLocalFeedurl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            System.out.println("json res: localfeed url " + mLocalFeedurl + "\n" + jsonO);
            // A 400 code stops further paging by hiding the footer. The data array is still read
            // below and throws if absent.
            if (jsonO.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray result = jsonO.getJSONArray("data");
            // Each array element becomes one map in localFeeds plus one entry in each of the image
            // and tag lists, keeping the three aligned by index.
            for (int k = 0; k < result.length(); k++) {
                HashMap<String, String> mLocaluser = new HashMap<String, String>();
                JSONObject introsub_object = result.getJSONObject(k);
                mLocaluser.put("id", introsub_object.getString("_id"));
                mLocaluser.put("userId", introsub_object.getString("userId"));
                mLocaluser.put("cOn", introsub_object.getString("cOn"));
                mLocaluser.put("type", introsub_object.getString("type"));

                // res_name is filled from the restaurant object whenever the key exists.
                // resta_name, set further down only for the listed activity types, is what the
                // adapter displays.
                if (introsub_object.has("restaurant")) {
                    mLocaluser.put("res_name", introsub_object.getJSONObject("restaurant").getString("name"));
                } else {
                    mLocaluser.put("res_name", "");
                }

                // Profile fields are copied only when user is present and not null. userreview and
                // userfollower become "0" when their counts are null, and user_image becomes an
                // empty string when no small image is given.
                if (!introsub_object.isNull("user")) {
                    JSONObject profile_data = introsub_object.getJSONObject("user");
                    mLocaluser.put("user_id", profile_data.getString("_id"));
                    mLocaluser.put("user_name", profile_data.getString("name"));
                    if (profile_data.has("totalCount")) {
                        JSONObject totalcount = profile_data.getJSONObject("totalCount");
                        if (!totalcount.isNull("review")) {
                            mLocaluser.put("userreview", totalcount.getString("review"));
                        } else {
                            mLocaluser.put("userreview", "0");
                        }
                        if (!totalcount.isNull("follower")) {
                            mLocaluser.put("userfollower", totalcount.getString("follower"));
                        } else {
                            mLocaluser.put("userfollower", "0");
                        }
                    }

                    if (profile_data.has("img")) {
                        JSONObject local_user_img = profile_data.getJSONObject("img");
                        if (!local_user_img.isNull("small")) {
                            mLocaluser.put("user_image", local_user_img.getString("small"));
                        } else {
                            mLocaluser.put("user_image", "");
                        }
                    } else {
                        mLocaluser.put("user_image", "");
                    }
                }
                if (introsub_object.has("twitter")) {
                    mLocaluser.put("twitter", introsub_object.getString("twitter"));
                }

                if (introsub_object.has("mapImage")) {
                    mLocaluser.put("mapImage", introsub_object.getString("mapImage"));
                }
                if (introsub_object.has("facebook")) {
                    mLocaluser.put("facebook", introsub_object.getString("facebook"));
                }

                // ratings is copied as a string. The adapter pads a one-character value with ".0".
                if (introsub_object.has("ratings")) {
                    mLocaluser.put("ratings", introsub_object.getString("ratings"));
                }
                if (introsub_object.has("description")) {
                    mLocaluser.put("description", introsub_object.getString("description"));
                }

                if (introsub_object.has("ratings")) {
                    mLocaluser.put("ratings", introsub_object.getString("ratings"));
                }

                // restaurantId is the key every navigation handler passes on as the restaurant id.
                if (introsub_object.has("restaurantId")) {
                    mLocaluser.put("restaurantId", introsub_object.getString("restaurantId"));
                }
                // totallike defaults to "0", so the like handler can always parse it with
                // Integer.valueOf. totalcomment is set only when totalCount has a comment key.
                mLocaluser.put("totallike", "0");
                if (introsub_object.has("totalCount")) {
                    JSONObject totalCount = introsub_object.getJSONObject("totalCount");
                    if (totalCount.has("like")) {
                        if (!totalCount.isNull("like")) {
                            mLocaluser.put("totallike", totalCount.getString("like"));
                        }
                    }
                    if (totalCount.has("comment")) {
                        if (!totalCount.isNull("comment")) {
                            System.out.println("totalcomment  comment");

                            mLocaluser.put("totalcomment", totalCount.getString("comment"));
                        } else {
                            System.out.println("totalcomment  null");
                            mLocaluser.put("totalcomment", "0");
                        }
                    }
                }
                // isLike and isbookmark default to "false" and become "true" only when the nested
                // object carries an id. That id is stored as likeId or bookmarkId for a later undo
                // request.
                mLocaluser.put("isLike", "false");
                if (introsub_object.has("like")) {
                    JSONObject likes = introsub_object.getJSONObject("like");
                    if (likes.has("id")) {
                        mLocaluser.put("isLike", "true");
                        mLocaluser.put("likeId", likes.getString("id"));
                    }
                }
                mLocaluser.put("isbookmark", "false");
                if (introsub_object.has("bookmark")) {
                    JSONObject like = introsub_object.getJSONObject("bookmark");
                    if (like.has("id")) {
                        mLocaluser.put("isbookmark", "true");
                        mLocaluser.put("bookmarkId", like.getString("id"));
                    }
                }
                // isFollow is "false" when no follower object is sent. When one with an id is
                // present, followerId keeps that id for an unfollow request.
                if (introsub_object.has("follower")) {
                    JSONObject follow = introsub_object.getJSONObject("follower");
                    if (follow.has("id")) {
                        mLocaluser.put("isFollow", "true");
                        mLocaluser.put("followerId", follow.getString("id"));
                    }
                } else {
                    mLocaluser.put("isFollow", "false");
                }
                // Restaurant details are copied only for these four types, and nooutlet records
                // whether a restaurant object was present. Other types get no resta_name,
                // resta_location or coordinates.
                if (introsub_object.getString("type").equals("beenthere") || introsub_object.getString("type").equals("reviews") || introsub_object.getString("type").equals("checkin") || introsub_object.getString("type").equals("photos")) {

                    if (!introsub_object.has("restaurant") || introsub_object.isNull("restaurant")) {
                        mLocaluser.put("nooutlet", "false");

                    } else {
                        // location and name are read with getString, so a restaurant object
                        // missing either throws and ends parsing of the remaining items.
                        JSONObject resta_data = introsub_object.getJSONObject("restaurant");
                        mLocaluser.put("resta_location", resta_data.getString("location"));
                        mLocaluser.put("resta_name", resta_data.getString("name"));

                        // The small cover image URL is stored, or an empty string when cimg or its
                        // small entry is null, so the adapter falls back to its placeholder.
                        if (!resta_data.isNull("cimg")) {
                            JSONObject resta_img = resta_data.getJSONObject("cimg");
                            if (!resta_img.isNull("small")) {
                                mLocaluser.put("resta_image", resta_img.getString("small"));
                            } else {
                                mLocaluser.put("resta_image", "");

                            }
                        } else {
                            mLocaluser.put("resta_image", "");
                        }
                        // Coordinates are kept as strings and passed unchanged to MapViewActivity
                        // when the map image is tapped.
                        if (!resta_data.isNull("map")) {
                            JSONObject map = resta_data.getJSONObject("map");
                            mLocaluser.put("longitude", map.getString("longitude"));
                            mLocaluser.put("latitude", map.getString("latitude"));
                        }

                        // avg takes the restaurant's total ratings value. The adapter shows the
                        // item's own ratings instead.
                        if (resta_data.has("totalCount")) {
                            JSONObject total_count = resta_data.getJSONObject("totalCount");
                            mLocaluser.put("avg", total_count.getString("ratings"));
                        }

                        mLocaluser.put("nooutlet", "true");


                    }

                }
                //tagged users
                if (introsub_object.has("tagUsers")) {
                    // Every tagged name gets ",  " (comma and two spaces) appended, both in the
                    // joined string and in each entry's name, and addTagFriends shows the name as
                    // stored.
                    JSONArray tagUsers = introsub_object.getJSONArray("tagUsers");
                    if (tagUsers.length() > 0) {
                        ArrayList<HashMap<String, String>> users_list = new ArrayList<HashMap<String, String>>();
                        String tagged_friends = "";
                        // Each tagged user becomes a map of id and suffixed name. The Log call
                        // only traces the names.
                        for (int TagCount = 0; TagCount < tagUsers.length(); TagCount++) {
                            HashMap<String, String> tagusershashmap = new HashMap<String, String>();
                            JSONObject taginfo = tagUsers.getJSONObject(TagCount);
                            String tag_id = taginfo.getString("_id");
                            tagged_friends = tagged_friends + taginfo.getString("name") + ",  ";
                            String tag_name = taginfo.getString("name") + ",  ";
                            tagusershashmap.put("id", tag_id);
                            tagusershashmap.put("name", tag_name);
                            users_list.add(tagusershashmap);
                            Log.i("LocalFeedFragment", " names fron feed " + tag_name);
                        }
                        localTaggedUsersList.add(users_list);
                        // Drops the last character of the joined string. For tags A and B, "A,  B,
                        // " becomes "A,  B, ", and the adapter later cuts two more characters to
                        // show "A,  B".
                        mLocaluser.put("tagged_friends", tagged_friends.substring(0, tagged_friends.length() - 1));
                    } else {
                        // An empty tag array still adds a one-entry list with an empty id, keeping
                        // the tag list aligned with localFeeds.
                        ArrayList<HashMap<String, String>> local_tagusers_list = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> local_tagusershashmap = new HashMap<String, String>();
                        local_tagusers_list.add(local_tagusershashmap);
                        local_tagusershashmap.put("id", "");
                        localTaggedUsersList.add(local_tagusers_list);
                    }
                } else {
                    // The same placeholder is added when tagUsers is absent.
                    ArrayList<HashMap<String, String>> tagusers_list1 = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> local_tagusershashmap1 = new HashMap<String, String>();
                    local_tagusershashmap1.put("id", "");
                    tagusers_list1.add(local_tagusershashmap1);
                    localTaggedUsersList.add(tagusers_list1);
                }
                // Collects the original URL of each non-null image. image is overwritten on each
                // pass, so it ends as the last original URL and serves as the single picture for
                // check-in and photo rows.
                if (introsub_object.has("imgs")) {
                    JSONArray imgs = introsub_object.getJSONArray("imgs");
                    if (imgs.length() > 0) {
                        ArrayList<String> mExploreSubfeedList = new ArrayList<String>();
                        for (int j = 0; j < imgs.length(); j++) {

                            // A JSON null element turns into the string "null" here. It is skipped
                            // before getJSONObject, which would throw on it.
                            if (!imgs.get(j).toString().equals("null")) {
                                JSONObject image = imgs.getJSONObject(j);
                                if (image.has("original")) {
                                    mExploreSubfeedList.add(image.getString("original"));
                                }
                                if (image.has("original")) {
                                    mLocaluser.put("image", image.getString("original"));
                                }
                            }
                        }
                        // If every element was null or lacked original, this list is empty, and
                        // the adapter then hides the thumbnail strip.
                        localReviewImageList.add(mExploreSubfeedList);
                    } else {
                        // With no images, the list still gets one entry, the " no img" sentinel,
                        // which the adapter recognises with contains("no img").
                        ArrayList<String> mExploreSubfeedList = new ArrayList<String>();
                        mExploreSubfeedList.add(" no img");
                        localReviewImageList.add(mExploreSubfeedList);
                    }
                } else {
                    ArrayList<String> mExploreSubfeedList = new ArrayList<String>();
                    mExploreSubfeedList.add(" no img");
                    localReviewImageList.add(mExploreSubfeedList);
                }
                // The map is added only after all of its parsing succeeded. An exception jumps
                // past this line and past the rest of the array.
                localFeeds.add(mLocaluser);
            }
        } catch (JSONException e) {
            System.out.println("String  " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("Exception String  " + e.toString());
            e.printStackTrace();
        }
        // The merge happens on the main thread, which is the same thread the adapter reads the
        // lists on. A first load clears all three lists before appending, which drops old image
        // and tag entries after a refresh.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (firstLoading) {
                    mLocalFeeds.clear();
                    mLocalFeedReviewImageList.clear();
                    mTaggedUsersList.clear();
                }
                mLocalFeeds.addAll(localFeeds);
                mLocalFeedReviewImageList.addAll(localReviewImageList);
                mTaggedUsersList.addAll(localTaggedUsersList);
                if (mLocalAdapter != null) {
                    mLocalAdapter.notifyDataSetChanged();
                }
            }
        });

        return true;
    }

    /**
     * Renders mLocalFeeds plus one trailing footer row. A data row's look depends on the item's
     * type field ("reviews", "checkin" or "beenthere", anything else), and every click handler is
     * rebuilt on each bind so it captures the current position.
     */
    public class mLocalFeedsAdapter extends BaseAdapter {

        /**
         * The two view types let ListView recycle footer and data rows separately, so getDataRow
         * only receives convertViews inflated from feed_items.
         */
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        private Context mContext;
        private Typeface mediumTf, semiBoldTf;
        private LayoutInflater inflater;
        private viewHold viewholder;
        private boolean mLiked = false;
        private boolean mBookmarked = false;
        private boolean mAddFriend = false;
        int mDuration = 500;
        /**
         * Stays -1 in the code shown, so position >= serverListSize is always true in
         * getFooterView, and mLoadingFinished alone decides the footer.
         */
        protected int serverListSize = -1;
        private String tagusers = "";


        public mLocalFeedsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The extra row is the loading footer at index mLocalFeeds.size(). With 20 items,
            // positions 0–19 are data rows and 20 is the footer.
            return mLocalFeeds.size() + 1;

        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            return position >= mLocalFeeds.size() ? VIEW_TYPE_LOADING
                    : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mLocalFeeds
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A position at or past mLocalFeeds.size() is the footer, and everything below it is a
            // data row.
            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                return getFooterView(position, convertView, parent);
            } else {
                return getDataRow(position, convertView, parent);
            }
        }

        public View getFooterView(int position, View convertView,
                                  ViewGroup parent) {
            // Once loading is finished, a blank View is returned in place of the spinner row.
            // While loading continues, list_footer is inflated once and then reused.
            if (position >= serverListSize && mLoadingFinished)
                return new View(mContext);

            if (convertView == null) {

                inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Binds one feed item. It fills the shared parts (time, like and bookmark icons, avatar,
         * cover, map, counts), picks a layout variant by type, then adds tagged users and click
         * handlers. Recycled rows keep earlier text and visibility, so each of the three type
         * branches sets the visibility of the same eight sections.
         */
        public View getDataRow(final int position, View v, ViewGroup parent) {
            // A new row inflates feed_items, loads the two asset fonts and stores its child views
            // in a viewHold tag; a recycled row reads the tag back. The holder sits in the adapter
            // field viewholder, which refers to the row being bound at that moment.
            if (v == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.feed_items, null);
                mediumTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Md.ttf");
                semiBoldTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Sm.ttf");
                viewholder.mRestaurantName = (TextView) v.findViewById(R.id.restaurant_name);
                viewholder.mRestaurantLocation = (TextView) v.findViewById(R.id.city);
                viewholder.mUserName = (TextView) v.findViewById(R.id.user_name);
                viewholder.mReviewAndFollowers = (TextView) v.findViewById(R.id.reviews_and_followers);
                viewholder.mTime = (TextView) v.findViewById(R.id.time_txt);
                viewholder.mRated = (TextView) v.findViewById(R.id.Rated);
                viewholder.mRate = (TextView) v.findViewById(R.id.rate_txt);
                viewholder.mReviewDesc = (TextView) v.findViewById(R.id.review_txt);
                viewholder.mTotalLikes = (TextView) v.findViewById(R.id.likes);
                viewholder.mTotalComments = (TextView) v.findViewById(R.id.comments);
                viewholder.mLikeTxt = (TextView) v.findViewById(R.id.like_txt);
                viewholder.mCommentTxt = (TextView) v.findViewById(R.id.comment_txt);
                viewholder.mShareTxt = (TextView) v.findViewById(R.id.share_txt);
                viewholder.mRestaurantImage = (ImageView) v.findViewById(R.id.restaurant_img);
                viewholder.mUserImage = (ImageView) v.findViewById(R.id.user_img);
                viewholder.mBookmark = (ImageView) v.findViewById(R.id.bookmark_img);
                viewholder.mAddFriend = (ImageView) v.findViewById(R.id.add_friend_img);
                viewholder.mLike = (ImageView) v.findViewById(R.id.like_img);
                viewholder.mComment = (ImageView) v.findViewById(R.id.comment_img);
                viewholder.mShare = (ImageView) v.findViewById(R.id.share_img);
                viewholder.mUploadImage = (ImageView) v.findViewById(R.id.uploaded_img);
                viewholder.mMapImage = (ImageView) v.findViewById(R.id.map_img);
                viewholder.mCheckinImage = (ImageView) v.findViewById(R.id.check_in_img);
                viewholder.mBottomLay = (LinearLayout) v.findViewById(R.id.bottom_lay);
                viewholder.mMapLay = (LinearLayout) v.findViewById(R.id.map_lay_one);
                viewholder.mPhotoCaption = (TextView) v.findViewById(R.id.photo_caption);
                viewholder.mLikeLay = (LinearLayout) v.findViewById(R.id.like_lay);
                viewholder.mCommentLay = (LinearLayout) v.findViewById(R.id.comment_lay);
                viewholder.mShareLay = (LinearLayout) v.findViewById(R.id.share_lay);
                viewholder.mReviewImgLay = (LinearLayout) v.findViewById(R.id.photo_lay);
                viewholder.mReviewImage1 = (ImageView) v.findViewById(R.id.shop_image1);
                viewholder.mReviewImage2 = (ImageView) v.findViewById(R.id.shop_image2);
                viewholder.mReviewImage3 = (ImageView) v.findViewById(R.id.shop_image3);
                viewholder.mReviewImage4 = (ImageView) v.findViewById(R.id.shop_image4);
                viewholder.mReviewImage5 = (ImageView) v.findViewById(R.id.shop_image5);
                viewholder.mPhotoTranparent = (ImageView) v.findViewById(R.id.transparent);
                viewholder.mImageCount = (TextView) v.findViewById(R.id.image_count);
                viewholder.mTagFriends = (TextView) v.findViewById(R.id.tag_friends);
                viewholder.mImageLay5 = (FrameLayout) v.findViewById(R.id.image_lay5);
                viewholder.mUploadImageLay = (RelativeLayout) v.findViewById(R.id.image_lay);
                viewholder.mTaggedUsers = (LinearLayout) v.findViewById(R.id.tagged_users);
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

                v.setTag(viewholder);
            } else {
                viewholder = (viewHold) v.getTag();
            }


            try {
                // Formats the current time in UTC and parses it back, which gives "now" truncated
                // to whole seconds, matching the precision of the parsed item timestamp.
                TimeZone tz = TimeZone.getTimeZone("UTC");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(tz);

                String str = df.format(new Date());
                Date currentDate = df.parse(str);
                Date fixedDate = new Date();

                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                long diff = 0;
                // cOn is expected as yyyy-MM-ddTHH:mm:ss followed by five characters such as
                // .SSSZ. T becomes a space and the last five characters are cut, leaving a string
                // df can parse as UTC.
                String time = mLocalFeeds.get(position).get("cOn").replace("T", " ");

                fixedDate = df.parse(time.substring(0, time.length() - 5));

                diff = currentDate.getTime() - fixedDate.getTime();


                // Seconds, minutes and hours are remainders within the next larger unit, while
                // days, weeks and 30-day months are whole totals.
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                long diffDays;
                long diffWeek;
                long diff30Days;
                diffDays = diff / (24 * 60 * 60 * 1000);
                diffWeek = diff / (24 * 60 * 60 * 1000 * 7);
                // The 30-day divisor needs a long literal because 24 * 30 * 60 * 60 * 1000 =
                // 2,592,000,000 exceeds the int range. The week divisor, 604,800,000, still fits
                // in an int.
                diff30Days = diff / (24L * 30 * 60 * 60 * 1000);
                // The first non-zero unit from largest to smallest wins. A diff of 90,000,000 ms
                // (25 hours) gives 0 months, 0 weeks and 1 day, so the row reads "1 days ago";
                // 3,660,000 ms gives 1 hour, "1 hours ago". A zero or negative difference falls
                // through to "0 minutes ago".
                if (diff30Days > 0) {

                    viewholder.mTime.setText(String.valueOf(diff30Days) + " months ago");
                } else if (diffWeek > 0) {

                    viewholder.mTime.setText(String.valueOf(diffWeek) + " weeks ago");
                } else if (diffDays > 0) {
                    viewholder.mTime.setText(String.valueOf(diffDays) + " days ago");

                } else if (diffHours > 0) {
                    viewholder.mTime.setText(String.valueOf(diffHours) + " hours ago");

                } else if (diffMinutes > 0) {
                    viewholder.mTime.setText(String.valueOf(diffMinutes) + " minutes ago");

                } else if (diffSeconds > 0) {
                    viewholder.mTime.setText(String.valueOf(diffSeconds) + " seconds ago");

                } else {
                    viewholder.mTime.setText("0 minutes ago");

                }
            } catch (Exception e) {
                // A missing or unparsable cOn only prints the stack trace, and mTime keeps
                // whatever text the recycled row showed.
                e.printStackTrace();
            }
            //Like
            try {
                // The like icon follows isLike, which the like handler flips before its request.
                if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("isLike"))) {
                    if (mLocalFeeds.get(position).get("isLike").equals("true")) {
                        viewholder.mLike.setImageResource(R.drawable.like_click_svg);
                    } else {
                        viewholder.mLike.setImageResource(R.drawable.like_svg);
                    }
                }
                // A one-character rating gets ".0" appended, so "4" shows as "4.0" while "4.5"
                // shows unchanged. A missing ratings key throws inside this try and leaves the old
                // text.
                if (mLocalFeeds.get(position).get("ratings").length() == 1) {
                    viewholder.mRate.setText(mLocalFeeds.get(position).get("ratings") + ".0");
                } else {
                    viewholder.mRate.setText(mLocalFeeds.get(position).get("ratings"));
                }
            } catch (Exception ignored) {
            }

            // getlocalfeeds always sets isbookmark, so this equals call has a value to compare.
            if (mLocalFeeds.get(position).get("isbookmark").equals("true")) {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_solid_svg);
            } else {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_svg);

            }

            // Load user image
            try {
                if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("user_image"))) {
                    Utils.imageLoader.displayImage(mLocalFeeds.get(position).get("user_image"), viewholder.mUserImage, Utils.options);
                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.user_default, viewholder.mUserImage, Utils.options);
                }

            } catch (Exception e) {

                System.out.println("FileNotFoundException " + e.toString());
            }
            // Load restaurant image
            if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("resta_image")))
                Utils.imageLoader.displayImage(mLocalFeeds.get(position).get("resta_image"), viewholder.mRestaurantImage, Utils.options);
            else
                Utils.imageLoader.displayImage("drawable://" + R.drawable.sm_dummy, viewholder.mRestaurantImage, Utils.options);
            // Rewrites the stored static-map URL for a wider, zoomed-out view: the part before
            // &zoom=17 is kept, zoom 13 and size 400x200 are inserted, and everything after
            // &size=400x400& is appended. For example,
            // "...center=X&zoom=17&size=400x400&markers=Y" becomes
            // "...center=X&zoom=13&&size=400x200&markers=Y". The stored URL must contain
            // "&size=400x400&", because map[1] is read outside any try block.
            if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("mapImage"))) {
                String mapImage = "";
                String mapimage_assending = "";
                String[] map = mLocalFeeds.get(position).get("mapImage").split("&size=400x400&");
                mapimage_assending = map[0].split("&zoom=17")[0];
                mapImage = mapimage_assending + "&zoom=13&&size=400x200&" + map[1];
                Utils.imageLoader.displayImage(mapImage, viewholder.mMapImage, Utils.options);
            } else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.cust_dummy_big, viewholder.mMapImage, Utils.options);
            }
            // Count labels are rebuilt from the row map on every bind, which is how an optimistic
            // like change appears after notifyDataSetChanged.
            viewholder.mTotalLikes.setText(mLocalFeeds.get(position).get("totallike") + "  " + getResources().getString(R.string.like));
            viewholder.mTotalComments.setText("\u2022  " + mLocalFeeds.get(position).get("totalcomment") + " " + getResources().getString(R.string.comments));
            viewholder.mUserName.setText(mLocalFeeds.get(position).get("user_name"));
            System.out.println("reviews res : reviews");

            // Rows of type "reviews" show the description text and the thumbnail strip. The map
            // area, the single uploaded image and the tag strip are hidden.
            if (mLocalFeeds.get(position).get("type").equals("reviews")) {
                viewholder.mBottomLay.setVisibility(View.VISIBLE);
                viewholder.mPhotoCaption.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.GONE);
                viewholder.mUploadImage.setVisibility(View.GONE);
                viewholder.mReviewDesc.setVisibility(View.VISIBLE);
                viewholder.mReviewImgLay.setVisibility(View.VISIBLE);
                viewholder.mUploadImageLay.setVisibility(View.GONE);
                viewholder.mTaggedUsers.setVisibility(View.GONE);
                System.out.println("reviews  :   reviews");

                // The author's counts come from userreview and userfollower, filled from the
                // user's totalCount during parsing.
                viewholder.mReviewAndFollowers.setText(mLocalFeeds.get(position).get("userreview") + "  " + getResources().getString(R.string.reviewss)
                        + ", " + mLocalFeeds.get(position).get("userfollower") + "  " + getResources().getString(R.string.follower));

                viewholder.mRestaurantName.setText(mLocalFeeds.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mLocalFeeds.get(position).get("resta_location"));
                // Opening ReviewDetails needs a stored user_id. Without one the user is sent to
                // LaunchActivity, the same sign-in rule most action handlers use.
                viewholder.mReviewDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                            startActivity(new Intent(getActivity(), ReviewDetails.class)
                                    .putExtra("reviewid", mLocalFeeds.get(position).get("id"))
                                    .putExtra("id", mLocalFeeds.get(position).get("restaurantId"))
                                    .putExtra("user_id", mLocalFeeds.get(position).get("user_id")));
                        } else {
                            startActivity(new Intent(getActivity(), LaunchActivity.class));
                        }
                    }
                });
                try {
                    String desc_url_decode = "";
                    // Only the text before the first "<div" is kept and then URL-decoded as UTF-8.
                    // A missing description or a decode failure leaves the previous text in place.
                    String desc[] = mLocalFeeds.get(position).get("description").split("<div");
                    desc_url_decode = URLDecoder.decode(desc[0], "UTF-8");
                    viewholder.mReviewDesc.setText(desc_url_decode);
                } catch (Exception e1) {
                }
                try {
                    System.out.println("PhotoLsit sixe:" + mLocalFeedReviewImageList.size());
                    // Reads this row's image list by the same position, which relies on the lists
                    // staying aligned. Each size case shows that many thumbnails and hides the
                    // rest.
                    ArrayList<String> mList = mLocalFeedReviewImageList.get(position);
                    System.out.println("mList1 sixe:" + mList.size());
                    if (mList.size() > 0) {
                        viewholder.mReviewImgLay.setVisibility(View.VISIBLE);
                        if (mList.size() == 1) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.GONE);
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
                            // A single " no img" sentinel hides even the first thumbnail, leaving
                            // an empty strip.
                            if (mList.get(0).contains("no img")) {
                                viewholder.mReviewImage1.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            }

                        } else if (mList.size() == 2) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
                            if (mList.get(1).contains("no img")) {
                                viewholder.mReviewImage2.setVisibility(View.GONE);
                            } else {
                                Utils.imageLoader.displayImage(mList.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                                viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            }
                            Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        } else if (mList.size() == 3) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
                            if (mList.get(2).contains("no img")) {
                                viewholder.mReviewImage3.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                                Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                                Utils.imageLoader.displayImage(mList.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            }
                        } else if (mList.size() == 4) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);

                            Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            if (mList.get(3).contains("no img")) {
                                viewholder.mReviewImage4.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            }
                        } else if (mList.size() == 5) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            if (mList.get(4).contains("no img")) {
                                viewholder.mReviewImage5.setVisibility(View.GONE);
                                viewholder.mImageLay5.setVisibility(View.GONE);
                            } else {
                                viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                                viewholder.mImageLay5.setVisibility(View.VISIBLE);
                                Utils.imageLoader.displayImage(mList.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            }
                            System.out.println("list size:" + mList.size());
                        } else if (mList.size() > 5) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(mList.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                            Utils.imageLoader.displayImage(mList.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(mList.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                            viewholder.mImageCount.setVisibility(View.VISIBLE);
                            viewholder.mPhotoTranparent.setVisibility(View.VISIBLE);
                            int count = (mList.size() - 5);
                            viewholder.mImageCount.setText("+ " + count);
                        } else {
                            viewholder.mImageLay5.setVisibility(View.GONE);
                        }
                    } else {
                        // An image list with no entries, which happens when every element of imgs
                        // was null, hides the whole strip.
                        viewholder.mReviewImgLay.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Rows of type "checkin" or "beenthere" show the restaurant map area with a
                // caption. The bottom action bar and the thumbnail strip are hidden.
                if (mLocalFeeds.get(position).get("type").equals("checkin") || mLocalFeeds.get(position).get("type").equals("beenthere")) {
                    System.out.println("beenthere:   beenthere");
                    viewholder.mReviewImgLay.setVisibility(View.GONE);
                    viewholder.mPhotoCaption.setVisibility(View.GONE);
                    viewholder.mReviewDesc.setVisibility(View.GONE);
                    viewholder.mMapLay.setVisibility(View.VISIBLE);
                    viewholder.mUploadImage.setVisibility(View.GONE);
                    viewholder.mBottomLay.setVisibility(View.GONE);
                    viewholder.mUploadImageLay.setVisibility(View.GONE);
                    viewholder.mTaggedUsers.setVisibility(View.GONE);

                    viewholder.mReviewAndFollowers.setText(mLocalFeeds.get(position).get("userreview") + " " + getResources().getString(R.string.reviewss)
                            + ", " + mLocalFeeds.get(position).get("userfollower") + " " + getResources().getString(R.string.follower));

                    if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("description"))) {
                        try {
                            String desc_url_decode1 = "";
                            // The description is URL-decoded and then HTML-escaped, so characters
                            // such as < or & in it appear literally when Html.fromHtml renders the
                            // font tags added next.
                            desc_url_decode1 = TextUtils.htmlEncode(URLDecoder.decode(mLocalFeeds.get(position).get("description"), "UTF-8"));
                            if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("tagged_friends"))) {
                                // Tagged names follow " - with " in bold red. Two more characters
                                // are cut from tagged_friends here, so "A,  B, " shows as "A,  B".
                                String tagfriends = "<font color=\"#000000\">   - with </font>" +
                                        "<b><font color=\"#CD2131\">" +
                                        TextUtils.htmlEncode(mLocalFeeds.get(position).get("tagged_friends").substring(0, mLocalFeeds.get(position).get("tagged_friends").length() - 2)) +
                                        "</font></b>";
                                desc_url_decode1 = desc_url_decode1 + tagfriends;
                            }
                            viewholder.mPhotoCaption.setText(Html.fromHtml(desc_url_decode1));
                            viewholder.mPhotoCaption.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                    } else {
                        viewholder.mPhotoCaption.setText(getResources().getString(R.string.checkedin));
                    }

                    viewholder.mRestaurantName.setText(mLocalFeeds.get(position).get("resta_name"));
                    viewholder.mRestaurantLocation.setText(mLocalFeeds.get(position).get("resta_location"));
                    // The check-in picture uses the last image URL kept during parsing. Without
                    // one, a placeholder is loaded and the map image gets full-size weighted
                    // layout params.
                    if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("image")))
                        Utils.imageLoader.displayImage(mLocalFeeds.get(position).get("image"), viewholder.mCheckinImage, Utils.options);
                    else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.cust_dummy_big, viewholder.mCheckinImage, Utils.options);
                        viewholder.mMapImage.setLayoutParams(layoutParams);
                    }
                } else {
                    // All remaining types, including "photos", show a single uploaded image with
                    // its caption and the bottom action bar.
                    viewholder.mReviewAndFollowers.setText(mLocalFeeds.get(position).get("userreview") + " " + getResources().getString(R.string.reviewss)
                            + ", " + mLocalFeeds.get(position).get("userfollower") + " " + getResources().getString(R.string.follower));
                    viewholder.mUploadImage.setVisibility(View.VISIBLE);
                    viewholder.mUploadImageLay.setVisibility(View.VISIBLE);
                    viewholder.mReviewDesc.setVisibility(View.GONE);
                    viewholder.mMapLay.setVisibility(View.GONE);
                    viewholder.mPhotoCaption.setVisibility(View.GONE);
                    viewholder.mReviewImgLay.setVisibility(View.GONE);
                    viewholder.mBottomLay.setVisibility(View.VISIBLE);
                    viewholder.mTaggedUsers.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("description"))) {

                        try {
                            String desc_url_decode1 = "";
                            desc_url_decode1 = TextUtils.htmlEncode(URLDecoder.decode(mLocalFeeds.get(position).get("description"), "UTF-8"));
                            if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("tagged_friends"))) {
                                String tagfriends = "<font color=\"#000000\">   - with </font>" +
                                        "<b><font color=\"#CD2131\">" +
                                        TextUtils.htmlEncode(mLocalFeeds.get(position).get("tagged_friends").substring(0, mLocalFeeds.get(position).get("tagged_friends").length() - 2)) +
                                        "</font></b>";
                                desc_url_decode1 = desc_url_decode1 + tagfriends;
                            }
                            viewholder.mPhotoCaption.setText(Html.fromHtml(desc_url_decode1));
                            viewholder.mPhotoCaption.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                    } else {

                        viewholder.mPhotoCaption.setVisibility(View.GONE);
                    }
                    // The follow button is hidden on the signed-in user's own posts, found by
                    // comparing the stored user_id with the item's userId.
                    if (PrefUtil.getData("user_id", getActivity()).equals(mLocalFeeds.get(position).get("userId"))) {
                        viewholder.mAddFriend.setVisibility(View.GONE);
                    } else {
                        viewholder.mAddFriend.setVisibility(View.VISIBLE);
                    }
                    viewholder.mRestaurantName.setText(mLocalFeeds.get(position).get("resta_name"));
                    viewholder.mRestaurantLocation.setText(mLocalFeeds.get(position).get("resta_location"));
                    // The uploaded picture is the last original URL from the item's imgs, or the
                    // placeholder when there was none.
                    if (!TextUtils.isEmpty(mLocalFeeds.get(position).get("image")))
                        Utils.imageLoader.displayImage(mLocalFeeds.get(position).get("image"), viewholder.mUploadImage, Utils.options);
                    else
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.cust_dummy_big, viewholder.mUploadImage, Utils.options);
                }
            }
            // The follow icon follows isFollow, which the follow handler flips before its request
            // and call_api1 then reconciles.
            if (mLocalFeeds.get(position).get("isFollow").equals("true")) {
                viewholder.mAddFriend.setImageResource(R.drawable.followed_svg);
            } else {
                viewholder.mAddFriend.setImageResource(R.drawable.follow_unfollow_icon);
            }
            // Tagged users
            TagUser(position);
            // Handlers are set on every bind and close over the final position, so each acts on
            // the item currently shown in this row.
            viewholder.mCommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                        Intent commentpage = new Intent(mContext, Comments_Listing.class);
                        commentpage.putExtra("reviewid", mLocalFeeds.get(position).get("id"));
                        commentpage.putExtra("id", mLocalFeeds.get(position).get("restaurantId"));
                        mContext.startActivity(commentpage);
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });
            // Tapping the uploaded picture opens CommentSinglePage with the item id as photoid,
            // without a sign-in check.
            viewholder.mUploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CommentSinglePage.class).putExtra("photoid", mLocalFeeds.get(position).get("id")));
                }
            });
            viewholder.mReviewImgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        startActivity(new Intent(getActivity(), ReviewPhotos.class).putExtra("reviewid", mLocalFeeds.get(position).get("id")).putExtra("rest_id", mLocalFeeds.get(position).get("restaurantId")));
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });

            // Optimistic like toggle. The row's pre-tap values are copied into the shared fields
            // that call_api reads, the row map is flipped, its count changes by one, and the list
            // is redrawn before the request is sent. For example, totallike "12" with isLike
            // "true" becomes "11" and "false", while mLikestr stays "true", so call_api sends the
            // unlike request.
            viewholder.mLikeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mPosition = position;
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {

                        // Integer.valueOf needs totallike to be numeric; getlocalfeeds defaults it
                        // to "0".
                        mLikeCount = Integer.valueOf(mLocalFeeds.get(position).get("totallike"));
                        mLikestr = mLocalFeeds.get(position).get("isLike");
                        mLikeId = mLocalFeeds.get(position).get("likeId");
                        mReviewid = mLocalFeeds.get(position).get("id");
                        mResid = mLocalFeeds.get(position).get("restaurantId");
                        mPosition = position;

                        if (mLocalFeeds.get(position).get("isLike").equals("true")) {
                            mLocalFeeds.get(mPosition).put("isLike", "false");
                            mLikeCount = mLikeCount - 1;

                            viewholder.mTotalLikes.setText(String.valueOf(mLikeCount) + "  " + getResources().getString(R.string.like));
                            viewholder.mTotalComments.setText("\u2022  " + mLocalFeeds.get(position).get("totalcomment") + " " + getResources().getString(R.string.comments));
                            mLocalFeeds.get(mPosition).put("totallike", String.valueOf(mLikeCount));

                        } else {
                            // Liking adds one, so "0" becomes "1" and isLike becomes "true".
                            mLikeCount = Integer.valueOf(mLocalFeeds.get(position).get("totallike"));
                            mLocalFeeds.get(mPosition).put("isLike", "true");
                            mLikeCount = mLikeCount + 1;

                            viewholder.mTotalLikes.setText(String.valueOf(mLikeCount) + "  " + getResources().getString(R.string.like));
                            viewholder.mTotalComments.setText("\u2022  " + mLocalFeeds.get(position).get("totalcomment") + " " + getResources().getString(R.string.comments));
                            mLocalFeeds.get(mPosition).put("totallike", String.valueOf(mLikeCount));

                        }
                        // notifyDataSetChanged rebinds the visible rows, so the icon and count are
                        // redrawn from the updated map values.
                        mLocalAdapter.notifyDataSetChanged();
                        // At most one LikeUnlike runs at a time; while one is pending, further
                        // taps change only the row's local values. Offline, a snackbar is shown
                        // and the guard is released at once.
                        if (!LocalFeedFragment.this.mLikes) {
                            LocalFeedFragment.this.mLikes = true;
                            if (Utils.isOnline(getActivity()))
                                new LocalFeedFragment.LikeUnlike().execute();
                            else {
                                UIUtils.showSnackBar(viewholder.mLike, getResources().getString(R.string.nonet));
                                LocalFeedFragment.this.mLikes = false;
                            }
                        }

                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });

            // The comment count opens TotalComments for the item and its restaurant, for signed-in
            // users only.
            viewholder.mTotalComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        startActivity(new Intent(new Intent(mContext, TotalComments.class)).putExtra("reviewid", mLocalFeeds.get(position).get("id")).putExtra("id", mLocalFeeds.get(position).get("restaurantId")));
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });
            // The like count opens LikeList for the item without a sign-in check.
            viewholder.mTotalLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(new Intent(mContext, LikeList.class)).putExtra("reviewid", mLocalFeeds.get(position).get("id")).putExtra("id", mLocalFeeds.get(position).get("restaurantId")));
                }
            });
            // Same pattern as likes: bookmarkStr keeps the pre-tap state, so postBookmarkData
            // sends a removal when it was "true" and an add otherwise, while the row flips at
            // once. There is no in-flight guard, so each tap starts its own BookmarkDetails task.
            viewholder.mBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        mPosition = position;
                        mBookmarkId = mLocalFeeds.get(position).get("bookmarkId");
                        bookmarkStr = mLocalFeeds.get(position).get("isbookmark");
                        mResid = mLocalFeeds.get(position).get("restaurantId");

                        if (mLocalFeeds.get(position).get("isbookmark").equals("true")) {
                            mLocalFeeds.get(mPosition).put("isbookmark", "false");
                            mBookmarkId = mLocalFeeds.get(position).get("bookmarkId");
                        } else {
                            mBookmarkId = mLocalFeeds.get(position).get("bookmarkId");
                            mLocalFeeds.get(mPosition).put("isbookmark", "true");
                        }
                        mLocalAdapter.notifyDataSetChanged();
                        new BookmarkDetails().execute();
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });


            // The restaurant name, like a tap on the row itself further down, opens
            // RestaurantDetails with restaurantId.
            viewholder.mRestaurantName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", mLocalFeeds.get(position).get("restaurantId")));
                }
            });
            // The author's name opens ProfileActivity with the author's user_id for signed-in
            // users.
            viewholder.mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", mLocalFeeds.get(position).get("user_id")));
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });
            // Passes the stored latitude and longitude strings, plus the outlet name and id, to
            // MapViewActivity. Items outside the four restaurant types carry no coordinates, so
            // null values are passed.
            viewholder.mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("map data : " + String.valueOf(mLocalFeeds.get(position)));
                    Intent local_map_view = new Intent(getActivity(), MapViewActivity.class);
                    local_map_view.putExtra("lat", mLocalFeeds.get(position).get("latitude"));
                    local_map_view.putExtra("lng", mLocalFeeds.get(position).get("longitude"));
                    System.out.println("latitude" + mLocalFeeds.get(position).get("latitude"));
                    System.out.println("longitude" + mLocalFeeds.get(position).get("longitude"));
                    local_map_view.putExtra("outlet_name", mLocalFeeds.get(position).get("resta_name"));
                    local_map_view.putExtra("outlet_id", mLocalFeeds.get(position).get("restaurantId"));
                    startActivity(local_map_view);
                }
            });


            // followerstr keeps the pre-tap follow state, and mFolloweingId keeps the existing
            // follow record id, which call_api1 needs for an unfollow. The row flips at once and
            // the list is redrawn before the request.
            viewholder.mAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mPosition = position;
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        followerstr = mLocalFeeds.get(position).get("isFollow");
                        mFolloweingId = mLocalFeeds.get(position).get("followerId");

                        if (mLocalFeeds.get(position).get("isFollow").equals("true")) {
                            mLocalFeeds.get(mPosition).put("isFollow", "false");
                            mFolloweingId = mLocalFeeds.get(position).get("followerId");
                        } else {
                            mFolloweingId = mLocalFeeds.get(position).get("followerId");
                            mLocalFeeds.get(mPosition).put("isFollow", "true");
                        }
                        mLocalAdapter.notifyDataSetChanged();
                        friend_unfriend fndadding = new friend_unfriend(mLocalFeeds.get(position).get("name"));
                        fndadding.execute();
                    } else {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }
            });
            // A tap anywhere else on the row opens the item's restaurant, started through the
            // adapter's context.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, RestaurantDetails.class).putExtra("id", mLocalFeeds.get(position).get("restaurantId")));
                }
            });
            // Shares the restaurant name and location as plain text.
            viewholder.mShareLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareContent(mLocalFeeds.get(position).get("resta_name"), mLocalFeeds.get(position).get("resta_location"));
                }
            });
            return v;
        }

        /**
         * Rebuilds the tagged-user strip for the row. It removes the old child views, then adds
         * one row per entry with a non-empty id; a placeholder entry with an empty id hides the
         * strip.
         */
        private void TagUser(final int position) {
            // The size check only covers a completely empty tag list. Otherwise, the entry at this
            // position is expected to exist because the lists are index-aligned.
            if (mTaggedUsersList.size() > 0) {
                viewholder.mTaggedUsers.setVisibility(View.VISIBLE);
                Log.i("LocalFeedFragment", " feed list " + mLocalFeeds.size() + " taglist " + mTaggedUsersList.size());
                viewholder.mTaggedUsers.removeAllViews();
                for (int rowcount = 0; rowcount < mTaggedUsersList.get(position).size(); rowcount++) {

                    if (!mTaggedUsersList.get(position).get(rowcount).get("id").equals("")) {
                        addTagFriends(mTaggedUsersList.get(position).get(rowcount).get("id"), mTaggedUsersList.get(position).get(rowcount).get("name"), rowcount, position);

                    } else {
                        viewholder.mTaggedUsers.setVisibility(View.GONE);
                    }
                }

            } else {
                viewholder.mTaggedUsers.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one tag_friends_item row without attaching it, then inserts it at index 0, so
         * the rows end up in reverse order. For tags A, B, C the strip reads " - with C,  " then
         * "B,  " then "A,  ": the last entry gets the " - with " prefix and, after the reversal,
         * is shown first.
         */
        private void addTagFriends(String id, String name, int rowcount, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflate the row layout file
            View row = inflater.inflate(R.layout.tag_friends_item, viewholder.mTaggedUsers, false);
            TextView mtaggedUsers = (TextView) row.findViewById(R.id.tag_friends);
            try {
                if (mTaggedUsersList.get(position).size() - 1 == rowcount) {
                    // Names are HTML-escaped before being wrapped in bold red font tags for
                    // Html.fromHtml.
                    tagusers = "<b><font color=\"#CD2131\"> - with " + TextUtils.htmlEncode(name) + "</font></b>";
                    mtaggedUsers.setText(Html.fromHtml(tagusers));
                } else {
                    tagusers = "<b><font color=\"#CD2131\">" + TextUtils.htmlEncode(name) + "</font></b>";
                    mtaggedUsers.setText(Html.fromHtml(tagusers));
                }
                // The user id is kept in the view tag. A view keeps only the last click listener
                // set on it, so the anonymous listener below, which opens ProfileActivity with
                // that id, is the one that runs.
                mtaggedUsers.setTag(id);
                mtaggedUsers.setOnClickListener(mTagClick);
                mtaggedUsers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                    }
                });
            } catch (Exception ignored) {
            }

            // Index 0 puts each new row in front of the ones added before it.
            viewholder.mTaggedUsers.addView(row, 0);
        }

        View.OnClickListener mTagClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                    for (int arrayposition = 0; arrayposition < mTaggedUsersList.get(arrayposition).size(); arrayposition++) {
                        for (int i = 0; i > mTaggedUsersList.get(arrayposition).get(i).size(); i++) {
                            if (view.getTag().toString().equalsIgnoreCase(mTaggedUsersList.get(arrayposition).get(i).get("id"))) {
                                startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                            }
                        }

                    }
                } else {
                    startActivity(new Intent(getActivity(), LaunchActivity.class));

                }

            }
        };

        private void checkLike(final View anim_view, ImageView animview, TextView liketxt) {
            bounceInAnim(anim_view);
            if (mLiked) {
                mLiked = false;
                liketxt.setText(getResources().getString(R.string.like));
                animview.setImageResource(R.drawable.like_svg);
            } else {
                liketxt.setText(getResources().getString(R.string.liked));
                animview.setImageResource(R.drawable.like_click_svg);
                mLiked = true;
            }
        }

        private void addBookmark(ImageView animview) {
            bounceInAnim(animview);
            if (mBookmarked) {
                mBookmarked = false;
                animview.setImageResource(R.drawable.bookmark_svg);
            } else {
                animview.setImageResource(R.drawable.bookmark_solid_svg);
                mBookmarked = true;
            }
        }

        private void addFriend(ImageView animview) {
            bounceInAnim(animview);
            if (mAddFriend) {
                mAddFriend = false;
                animview.setImageResource(R.drawable.follow_unfollow_icon);
            } else {
                animview.setImageResource(R.drawable.followed_svg);
                mAddFriend = true;
            }
        }

        /**
         * Sends a plain-text share of the restaurant name and location through the system chooser
         * titled "Share".
         */
        private void shareContent(String rest_name, String rest_location) {
            String content = "Find this restaurant on Foodtrail | " + rest_name + ", \n" + rest_location;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
        }

        private void bounceInAnim(View v) {
            YoYo.with(Techniques.BounceIn)
                    .duration(mDuration)
                    .playOn(v);
        }

        /**
         * Caches a row's child views, so findViewById runs only when the row is first inflated.
         */
        class viewHold {
            public TextView mRestaurantName;
            public TextView mUserName;
            public TextView mTime;
            public ImageView mRestaurantImage;
            public ImageView mUserImage;
            public TextView mRestaurantLocation;
            public TextView mReviewDesc;
            public TextView mLikeTxt;
            public TextView mCommentTxt;
            public TextView mShareTxt;
            public TextView mRate;
            public TextView mRated;
            public TextView mReviewAndFollowers;
            public TextView mTotalComments;
            public TextView mTotalLikes;
            public TextView mPhotoCaption;
            public TextView mImageCount;
            public TextView mTagFriends;
            public ImageView mBookmark;
            public ImageView mAddFriend;
            public ImageView mLike;
            public ImageView mComment;
            public ImageView mShare;
            public ImageView mUploadImage;
            public ImageView mMapImage;
            public ImageView mCheckinImage;
            public LinearLayout mBottomLay, mMapLay, mLikeLay, mCommentLay, mShareLay, mReviewImgLay, mTaggedUsers;
            public ImageView mReviewImage1, mReviewImage2, mReviewImage3, mReviewImage4, mReviewImage5, mPhotoTranparent;
            public RelativeLayout mUploadImageLay;
            public FrameLayout mImageLay5;
        }
    }
    /**
     * Runs postBookmarkData off the main thread and redraws the list afterwards, so the returned
     * bookmarkId and state show.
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

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLocalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request from the fields set by the bookmark tap. When bookmarkStr is "true", a
     * PUT carries the stored bookmark id to remove the bookmark; otherwise a POST carries the
     * user, restaurant and device source. When the response has data, its id and state are written
     * into the row at mPosition.
     */
    private boolean postBookmarkData() {
        JSONObject bookmark = new JSONObject();
        try {
            if (bookmarkStr.equals("true")) {
                bookmark.put("id", mBookmarkId);
                bookmark.put("type", "bookmark");
            } else {
                bookmark.put("type", "bookmark");
                bookmark.put("userId", PrefUtil.getData("user_id", getActivity()));
                bookmark.put("restaurantId", mResid);
                bookmark.put("createFrom", getString(R.string.device));
            }
        } catch (NumberFormatException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonresult = null;
            if (bookmarkStr.equals("true")) {
                System.out.println("put  :put ");
                jsonresult = new JSONObject(HttpUtil.apimPUTResponse("http://api.foodtrail.example:3001/api/v1/user/activity/restaurant", bookmark.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            } else {
                System.out.println("post  :post ");
                jsonresult = new JSONObject(HttpUtil.apimPOSTResponse("http://api.foodtrail.example:3001/api/v1/user/activity/restaurant", bookmark.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            }
            if (!jsonresult.isNull("data")) {
                JSONObject data = jsonresult.getJSONObject("data");
                mBookmarkId = data.getString("id");
                mLocalFeeds.get(mPosition).put("bookmarkId", mBookmarkId);
                // Utils.mResponse receives the server message as a value shared outside this
                // class.
                Utils.mResponse = jsonresult.getString("message");
                bookmarkcode = jsonresult.getString("http_code");
                if (bookmarkcode.equals("200")) {
                    mLocalFeeds.get(mPosition).put("isbookmark", "true");
                } else {
                    mLocalFeeds.get(mPosition).put("isbookmark", "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs call_api in the background. onPostExecute redraws the list and releases the mLikes
     * guard, so the next like tap can send a request.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLocalAdapter.notifyDataSetChanged();
            mLikes = false;
        }
    }

    /**
     * Sends the like change for the row at mPosition. When mLikestr is "true" (liked before the
     * tap), a PUT carries reviewId and the stored like id; otherwise a POST carries the user,
     * restaurant and review ids. Both send type like, the device source string and the stored
     * location. A returned id replaces likeId, so a later unlike can reference it.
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
            JSONObject jsonresult = null;
            if (mLikestr.equals("true")) {
                jsonresult = new JSONObject(HttpUtil.apimPUTResponse("http://api.foodtrail.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            } else {
                jsonresult = new JSONObject(HttpUtil.apimPOSTResponse("http://api.foodtrail.example:3001/api/v1/user/activity/restaurant", like.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            }
            if (jsonresult.has("data")) {
                JSONObject data = jsonresult.getJSONObject("data");
                if (data.has("id")) {
                    mLikeId = data.getString("id");
                    mLocalFeeds.get(mPosition).put("likeId", mLikeId);
                }
                mLocalFeeds.get(mPosition).put("isLike", "true");
            } else {
                mLocalFeeds.get(mPosition).put("isLike", "false");
            }
            // The message and http_code are only stored. A response without message throws
            // JSONException, which is caught and logged.
            Utils.mResponse = jsonresult.getString("message");
            mLikeCode = jsonresult.getString("http_code");


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Runs call_api1 in the background and redraws the list afterwards.
     */
    public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {
        private final String userName;

        public friend_unfriend(String userName) {
            this.userName = userName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return call_api1();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLocalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the follow change for the author of the row at mPosition. When followerstr is "true",
     * a PUT carries the stored follow id; otherwise a POST carries city, followingId and userId,
     * and its data.id becomes followerId for a later unfollow.
     */
    private boolean call_api1() {
        JSONObject follower = new JSONObject();
        try {
            if (followerstr.equals("true")) {
                follower.put("followingId", mLocalFeeds.get(mPosition).get("user_id"));
                follower.put("id", mFolloweingId);
                follower.put("userId", PrefUtil.getData("user_id", getActivity()));
                System.out.println("register put :" + follower);
            } else {
                follower.put("city", PrefUtil.getData1("location", getActivity()));
                follower.put("followingId", mLocalFeeds.get(mPosition).get("user_id"));
                follower.put("userId", PrefUtil.getData("user_id", getActivity()));
                System.out.println("register post :" + follower);
            }

            JSONObject jsonresult = null;
            if (followerstr.equals("true")) {
                System.out.println("put :put");
                jsonresult = new JSONObject(HttpUtil.apimPUTResponse("http://api.foodtrail.example:3001/api/v1/user/follower", follower.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            } else {
                jsonresult = new JSONObject(HttpUtil.apimPOSTResponse("http://api.foodtrail.example:3001/api/v1/user/follower", follower.toString(), PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
                System.out.println("post json :" + jsonresult);

                // The POST path needs a data object. Without one, getJSONObject throws, the catch
                // below logs it, and the row keeps its optimistic isFollow.
                JSONObject data = jsonresult.getJSONObject("data");
                if (data.has("id")) {
                    mFolloweingId = data.getString("id");
                    System.out.println("mFolloweingId json :" + mFolloweingId);
                    mLocalFeeds.get(mPosition).put("followerId", mFolloweingId);
                }

            }
            Utils.mResponse = jsonresult.getString("message");
            mFollowingcode = jsonresult.getString("http_code");
            // Reconciles isFollow: a 200 reply confirms the tap's new state, and any other code
            // restores the state from before the tap. Following someone sends a POST; "200" gives
            // true != false, so "true", while "500" gives false != false, so "false". An unfollow
            // PUT answered with "200" gives true != true, so "false".
            if (jsonresult.getString("http_code").equals("200") != followerstr.equals("true")) {
                mLocalFeeds.get(mPosition).put("isFollow", "true");
            } else {
                mLocalFeeds.get(mPosition).put("isFollow", "false");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reloads from skip 0 when Utils.CommentRefresh is set, clearing the flag first so it triggers
     * only one reload. Offline, the no-network layout is shown instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Utils.CommentRefresh) {
            Utils.CommentRefresh = false;
            if (Utils.isOnline(getActivity())) {
                mLoading = false;
                mFirstLoading = true;
                new LocalFeedData().execute(0);
            }else{
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);

            }
        }
    }

}
