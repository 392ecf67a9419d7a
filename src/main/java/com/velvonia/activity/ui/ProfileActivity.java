/*
 * Shows a user's profile as one list: a header with name, photo, counts, about text, a
 * twelve-segment points bar and a badge, followed by an endlessly scrolling feed of that user's
 * activity. onCreate works out which user to show, pushes that id onto the shared Utils.mUser_Ids
 * stack and starts two background tasks: GetUserData fills the header through getUserDatadetails,
 * and MyFeedsData fetches feed pages through myFeedsData into three index-aligned lists that
 * MyFeedsAdapter reads. Like, bookmark and follow taps change the row or header at once, then send
 * a request from LikeUnlike, BookmarkDetails or friend_unfriend. Those tasks exchange state with
 * the activity through fields such as mPosition, mLikestr, bookmarkStr and followerstr. Back and
 * home pop the id stack, so the profile underneath can restore its own id in onResume.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * The activity is also the click listener for the four header sections: follower, been-there,
 * photos and reviews. Each of those opens its own screen in onClick.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One map of string fields per feed item, appended a page at a time. Index i here matches
     * index i in mMyFeedReviewImageList and mTaggedUsersList, because getView reads all three with
     * the same row position.
     */
    ArrayList<HashMap<String, String>> mMyFeedsAll = new ArrayList<HashMap<String, String>>();
    /**
     * Thumbnail URL list for each feed item, in the same order as mMyFeedsAll. An item whose imgs
     * value is null still gets an empty list, so the indexes stay aligned.
     */
    ArrayList<ArrayList<String>> mMyFeedReviewImageList = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> mReviewImageList = new ArrayList<ArrayList<String>>();
    /**
     * Static, so every instance of this activity shares it. Opening another profile from a row or
     * a tag overwrites it, which is why onResume reloads it from the top of Utils.mUser_Ids.
     */
    public static String mUserId = "";
    public String userid_ = "", username = "";
    public int position;
    private Toolbar toolbar;
    private TextView mUser, mTitle;
    private View mNoNetwork;
    private ImageView mRetry;
    private TextView mBeenhereCounttxt, mPhotoCounttxt, mAboutme, mFoodieTxt, mReviewCounttxt, mFollowChange, mFollowerCounttxt, mNoResult;
    private LinearLayout mEditprofile, mprofilefill;
    /**
     * The counts are kept as the server's strings and passed straight to setText. They start at
     * "0" so the header shows zero until GetUserData finishes.
     */
    private String mPhotocount = "0", mCheckIncount = "0", mReviewcount = "0", mFollowercount = "0", mUserName = "", mFeedurl = "";
    private ListView mMyFeedList;
    private ImageView mProfilImage, mFoodieImg, mImgOne, mImgTwo, mImgThree, mImgFour, mImgFive, mImgSix, mImgSeven, mImgEight, mImgNine, mImgTen, mImgEleven, mImgTwelve, mNoResultImage;
    /**
     * mLimit is the page size placed in every feed request as the limit parameter.
     */
    int mSkip = 0, mLimit = 20;
    private LinearLayout mFollow, mBeenHere, mPhotos, mFoodie, mReviews, mNoResultLay, mDineLay;
    private LinearLayout mProgressView;
    /**
     * Snapshot of the tapped row, taken on the UI thread in the like and bookmark listeners and
     * read later by call_api and postBookmarkData on a background thread.
     */
    private String mLikestr = "", mLikeId = "", mReviewid = "", mResid = "";
    /**
     * Row index that the last like or bookmark request writes its result back into inside
     * mMyFeedsAll.
     */
    private int mPosition = 0;
    private ProgressView mProgressView1;
    private MyFeedsAdapter mMyFeedAdapter;
    /**
     * mFolloweingId is the id of the follow relation, sent as "id" when unfollowing. mIsFriend
     * holds the server's isFriend value, and "true" makes the button read Following.
     */
    private String mUserImg = "", mPoints = "0", mFolloweingId = "", mFollowingcode = "", mFollowerId = "", mIsFriend = "";
    /**
     * Set just before the first page or a retry, so only that request shows the full progress
     * overlay. MyFeedsData.onPostExecute clears it.
     */
    boolean mFirstLoading = false;
    /**
     * Reset at the start of each feed request and set to true when the server answers with
     * http_code 400.
     */
    boolean mLoadingFinished = false;
    /**
     * Lets onResume refetch the header after a profile edit only once per instance, because it is
     * set to false and never set back to true in this class.
     */
    boolean mRefreshed = true;
    private String mAboutMeText = "";
    private int mLikeCount = 0;
    /**
     * True while a like request is in flight. The like listener returns early while it is set, so
     * a second tap cannot start an overlapping request for another row.
     */
    private boolean mLikes = false;
    private String mMyRate = "";
    private String mBookmarkId = "", bookmarkStr = "";
    /**
     * "true" when the viewer already follows this profile. It chooses PUT (unfollow) or POST
     * (follow) in call_api1 and sets the button text in friend_unfriend.
     */
    private String followerstr = "";
    private String mLikeCode = "";
    private String bookmarkcode = "";
    /**
     * Tagged users for each feed item, aligned with mMyFeedsAll. An item without tags holds one
     * map whose id is an empty string, which TagUser treats as "no tags".
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mTaggedUsersList = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * HTML for the tag chip built most recently in addTagFriends.
     */
    private String tagusers = "";

    /**
     * Placeholder inside the list header. Its top edge sets where the sticky mDineLay sits while
     * the header is still on screen.
     */
    private View stickyViewSpacer;
    private int width1;
    /**
     * Builds the header from list_headers and adds it to the feed ListView, wires clicks, picks
     * the user id, and starts the user and feed requests when online. The Follow button is shown
     * only on someone else's profile; the edit and statistics controls only on the viewer's own
     * profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilescreen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // popping the id stack before finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mDineLay = (LinearLayout)findViewById(R.id.dine_lay);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mMyFeedList = (ListView) findViewById(R.id.beauty_list);
        mNoResult = (TextView) findViewById(R.id.noresult);
        mNoResultImage = (ImageView) findViewById(R.id.noresultimage);
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent, and all its child views are looked up through
        // headerView rather than the activity, because they live inside the list.
        View headerView  = mInflater.inflate(R.layout.list_headers, null);
        // The header is added before any adapter is set, which ListView requires on older platform
        // versions. Because of it, feed rows begin at list position 1 while adapter positions
        // still begin at 0.
        mMyFeedList.addHeaderView(headerView);
        stickyViewSpacer = headerView.findViewById(R.id.stickyViewPlaceholder);
        mFollow = (LinearLayout) headerView.findViewById(R.id.follow_lay);
        mBeenHere = (LinearLayout) headerView.findViewById(R.id.beenthere);
        mPhotos = (LinearLayout) headerView.findViewById(R.id.photo_lay);
        mFoodie = (LinearLayout) headerView.findViewById(R.id.statics);
        mReviews = (LinearLayout) headerView.findViewById(R.id.review_lay);
        mReviewCounttxt = (TextView) headerView.findViewById(R.id.reviewcount);
        mFollowChange = (TextView) headerView.findViewById(R.id.follow_txt);
        mprofilefill = (LinearLayout) headerView.findViewById(R.id.statics1);
        mEditprofile = (LinearLayout) headerView.findViewById(R.id.imageedit);
        mTitle = (TextView) findViewById(R.id.text_toolbar);
        mUser = (TextView) headerView.findViewById(R.id.name);
        mNoResultLay = (LinearLayout) headerView.findViewById(R.id.no_result_lay);
        mBeenhereCounttxt = (TextView) headerView.findViewById(R.id.beenherecount);
        mPhotoCounttxt = (TextView) headerView.findViewById(R.id.photoscount);
        mAboutme = (TextView) headerView.findViewById(R.id.about_me);
        mFoodieTxt = (TextView) headerView.findViewById(R.id.foodie);
        mFollowerCounttxt = (TextView) headerView.findViewById(R.id.follwercount);
        mProgressView = (LinearLayout) findViewById(R.id.progress_view_lay);
        mProgressView1 = (ProgressView) findViewById(R.id.progress);
        mProfilImage = (ImageView) headerView.findViewById(R.id.pro_image);
        mFoodieImg = (ImageView) headerView.findViewById(R.id.staircase);
        mImgOne = (ImageView) headerView.findViewById(R.id.img_1);
        mImgTwo = (ImageView) headerView.findViewById(R.id.img_2);
        mImgThree = (ImageView) headerView.findViewById(R.id.img_3);
        mImgFour = (ImageView) headerView.findViewById(R.id.img_4);
        mImgFive = (ImageView) headerView.findViewById(R.id.img_5);
        mImgSix = (ImageView) headerView.findViewById(R.id.img_6);
        mImgSeven = (ImageView) headerView.findViewById(R.id.img_7);
        mImgEight = (ImageView) headerView.findViewById(R.id.img_8);
        mImgNine = (ImageView) headerView.findViewById(R.id.img_9);
        mImgTen = (ImageView) headerView.findViewById(R.id.img_10);
        mImgEleven = (ImageView) headerView.findViewById(R.id.img_11);
        mImgTwelve = (ImageView) headerView.findViewById(R.id.img_12);
        // Only these four sections use the activity's onClick. Edit, statistics and follow get
        // their own anonymous listeners further down.
        mFollow.setOnClickListener(this);
        mBeenHere.setOnClickListener(this);
        mPhotos.setOnClickListener(this);
        mReviews.setOnClickListener(this);
        width1 = getWindowManager().getDefaultDisplay().getWidth();
        // A "userid" extra means another screen asked for a specific profile; mFollowerId is
        // preset to that id. Without the extra, the logged-in user's own id from PrefUtil is
        // shown.
        if (getIntent().getStringExtra("userid") != null) {
            mUserId = getIntent().getStringExtra("userid");
            mFollowerId = mUserId;
        } else {
            mUserId = PrefUtil.getData("user_id", this);
        }
        // Pushes this profile's id onto the shared stack. onBackPressed and the home action pop
        // it, and onResume of the profile below reads the new top.
        Utils.mUser_Ids.add(mUserId);
        if (Utils.isOnline(ProfileActivity.this)) {
            // From Honeycomb on, plain execute() runs tasks one after another on a single thread.
            // The thread pool lets the user request and the feed request below run at the same
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetUserData().execute();
            }
        } else {
            // Offline: the progress overlay is hidden and the no-network view with its retry image
            // is shown instead.
            mProgressView.setVisibility(View.GONE);
            mProgressView1.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        // Compares the resolved id with the logged-in id. A match shows edit and the statistics
        // strip and hides Follow; anything else does the reverse.
        if (mUserId.equals(PrefUtil.getData("user_id", this))) {
            mEditprofile.setVisibility(View.VISIBLE);
            mFollowChange.setVisibility(View.GONE);
            mprofilefill.setVisibility(View.VISIBLE);
        } else {
            mEditprofile.setVisibility(View.GONE);
            mFollowChange.setVisibility(View.VISIBLE);
            mprofilefill.setVisibility(View.GONE);
        }
        mEditprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mEdit_Profile = new Intent(ProfileActivity.this, EditProfile.class);
                startActivity(mEdit_Profile);
            }
        });
        mFoodie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the points value at tap time. That is "0" until GetUserData has parsed a
                // points value.
                Intent mMyPoints = new Intent(ProfileActivity.this, Statistics.class);
                mMyPoints.putExtra("points", mPoints);
                startActivity(mMyPoints);
            }
        });
        mFollowChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the network before every follow or unfollow request, so an offline tap
                // only shows a snackbar and leaves followerstr unchanged.
                if (Utils.isOnline(ProfileActivity.this)) {
                    new friend_unfriend().execute();
                } else {
                    UIUtils.showSnackBar(mFollowChange, getString(R.string.nonet));
                }
            }
        });
        if (Utils.isOnline(ProfileActivity.this)) {
            // Set before the task starts, because MyFeedsData.onPreExecute reads it to decide
            // whether to show the overlay.
            mFirstLoading = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The first page is requested with 0, which myFeedsData puts into the request as
                // the skip value.
                new MyFeedsData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else {
                new MyFeedsData().execute(0);
            }
        } else {
            mProgressView.setVisibility(View.GONE);
            mProgressView1.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        // Threshold 0 and start page 0: a load starts only when the last item is in view.
        // onLoadMore returns true, so the listener stays in loading mode until the item count
        // grows.
        mMyFeedList.setOnScrollListener(new FeedEndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (Utils.isOnline(ProfileActivity.this)) {
                    // The page number from the listener is passed as the task argument, and
                    // myFeedsData uses it as the skip value. These later pages use execute()
                    // rather than the thread pool.
                    new MyFeedsData().execute(page);
                } else {
                    UIUtils.displayToast(ProfileActivity.this, getString(R.string.nonet));
                }
                return true;
            }
        });
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the progress overlay at once, then waits 200 ms before checking the
                // connection again, so the overlay is visible even when the check fails straight
                // away.
                mProgressView.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView1.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(ProfileActivity.this)) {
                            // Setting mFirstLoading again makes the retried first page show and
                            // then hide the overlay like the initial load.
                            mFirstLoading = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new GetUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new MyFeedsData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                            } else {
                                new GetUserData().execute();
                                new MyFeedsData().execute(0);
                            }
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            mProgressView1.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * The menu with notification and bookmark actions is inflated only for the viewer's own
     * profile. Returning true still lets the platform show the (empty) menu on other profiles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mUserId.equals(PrefUtil.getData("user_id", this))) {
            getMenuInflater().inflate(R.menu.profile_screen, menu);
        }
        return true;
    }


    /**
     * On return from a profile opened on top of this one, mUserId is read back from the top of the
     * id stack, because the static field was overwritten by that other profile. A pending profile
     * edit triggers one header reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Utils.mUser_Ids out "+ Utils.mUser_Ids);
        if (Utils.mUser_Ids.size()>0) {
            System.out.println("Utils.mUser_Ids "+Utils.mUser_Ids);
            // The last element is the top of the stack. After the profile above has popped its id,
            // the last element belongs to this screen again.
            int  mIndex = Utils.mUser_Ids.size() - 1;
            mUserId = Utils.mUser_Ids.get(mIndex).toString();
        }
        // Utils.mEditProfile is a flag shared with other screens. Clearing mRefreshed first makes
        // this refresh happen once per instance even if the flag stays set.
        if (Utils.mEditProfile && mRefreshed) {
            mRefreshed = false;
            if (Utils.isOnline(ProfileActivity.this)) {
                // Runs on the default executor, unlike onCreate, so on newer platforms it waits
                // behind any other task using execute().
                new GetUserData().execute();
            } else {
                UIUtils.showSnackBar(mFollowChange, getString(R.string.nonet));
            }
        }
    }

    /**
     * Home pops this screen's id from the shared stack before finishing, keeping the stack in step
     * with the open profiles, just as onBackPressed does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (Utils.mUser_Ids.size() > 0) {
                int mIndex = Utils.mUser_Ids.size() - 1;
                if (Utils.mUser_Ids.size() > 0) {
                    Utils.mUser_Ids.remove(mIndex);
                }
            }
            finish();
            return true;
        } else if (id == R.id.notification) {
            // The notification and bookmark items exist only in the menu inflated for the viewer's
            // own profile.
            Intent notification = new Intent(this, NotificationActivity.class);
            startActivity(notification);
            return true;
        } else if (id == R.id.bookmark) {
            Intent bookmark = new Intent(this, Bookmark.class);
            startActivity(bookmark);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes taps on the four header sections by view id. None of the launched screens gets a user
     * id extra here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.follow_lay:
                Intent mFollower = new Intent(this, FollowerFollowing.class);
                startActivity(mFollower);
                break;
            case R.id.beenthere:
                Intent mBeenThere = new Intent(this, BeenThere.class);
                startActivity(mBeenThere);
                break;
            case R.id.photo_lay:
                Intent mPhoto = new Intent(this, PhotoScreen.class);
                startActivity(mPhoto);
                break;
            case R.id.review_lay:
                Intent mReview = new Intent(this, ProfileReview.class);
                startActivity(mReview);
                break;
        }
    }

    /**
     * Loads the profile header off the main thread and binds it on the main thread.
     */
    private class GetUserData extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // getUserDatadetails returns true on every path, so onPostExecute always binds. After
            // a failed request or parse, it binds whatever the fields held before.
            if (getUserDatadetails()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Writes counts, about text, follow label, name and picture into the header, then colours
         * the points bar and badge. Everything is inside one try block, so a points value that
         * does not parse as an integer stops the remaining steps without an error on screen.
         */
        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            System.out.println("result***" + aBoolean);
            System.out.println("mUserName***" + mUserName);
        if (aBoolean) {
            try {

                mReviewCounttxt.setText(mReviewcount);
                mPhotoCounttxt.setText(mPhotocount);
                mFollowerCounttxt.setText(mFollowercount);
                mBeenhereCounttxt.setText(mCheckIncount);
                // The about line is removed from layout, not just emptied, when there is no text.
                if (!TextUtils.isEmpty(mAboutMeText)) {
                    mAboutme.setVisibility(View.VISIBLE);
                    mAboutme.setText(mAboutMeText);
                } else {
                    mAboutme.setVisibility(View.GONE);
                }
                // Only the exact string "true" counts as following. Any other value, including the
                // empty default, shows Follow.
                if (mIsFriend.equals("true")) {
                    mFollowChange.setText("Following");
                } else {
                    mFollowChange.setText("Follow");
                }
                mUser.setText(mUserName);
                mTitle.setText(mUserName);
                if (!TextUtils.isEmpty(mUserImg)) {
                    Utils.imageLoader.displayImage(mUserImg, mProfilImage, Utils.options);
                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, mProfilImage, Utils.options);
                }
                // The empty check avoids Integer.valueOf throwing on an empty string. The bar is
                // twelve images, mImgOne to mImgTwelve, with a left cap, centre pieces and a right
                // cap; each tier has its own colour, and more points within a tier light more
                // segments from the left.
                if (mPoints.length() > 0) {
                    // First tier, above 0 up to 250, in yellow. Example: 50 points falls in the 40
                    // to 60 branch, lighting mImgOne as the left cap plus mImgTwo and mImgThree.
                    // 245 points lights all twelve, ending in the right cap. Zero points matches
                    // no tier and leaves the bar as laid out.
                    if (Integer.valueOf(mPoints) > 0 && Integer.valueOf(mPoints) <= 250) {
                        if (Integer.valueOf(mPoints) > 0 && Integer.valueOf(mPoints) <= 20) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                        } else if (Integer.valueOf(mPoints) > 20 && Integer.valueOf(mPoints) <= 40) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 40 && Integer.valueOf(mPoints) <= 60) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 60 && Integer.valueOf(mPoints) <= 80) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 80 && Integer.valueOf(mPoints) <= 100) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 100 && Integer.valueOf(mPoints) <= 120) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 120 && Integer.valueOf(mPoints) <= 140) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 140 && Integer.valueOf(mPoints) <= 160) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 160 && Integer.valueOf(mPoints) <= 180) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 180 && Integer.valueOf(mPoints) <= 200) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.yellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 200 && Integer.valueOf(mPoints) <= 240) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.yellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.yellow_centre);
                            mImgNine.setBackgroundResource(R.drawable.yellow_centre);
                        } else if (Integer.valueOf(mPoints) > 240 && Integer.valueOf(mPoints) <= 250) {
                            mImgOne.setBackgroundResource(R.drawable.yellow__left);
                            mImgTwo.setBackgroundResource(R.drawable.yellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.yellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.yellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.yellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.yellow_centre);
                            mImgNine.setBackgroundResource(R.drawable.yellow_centre);
                            mImgTen.setBackgroundResource(R.drawable.yellow_centre);
                            mImgEleven.setBackgroundResource(R.drawable.yellow_centre);
                            mImgTwelve.setBackgroundResource(R.drawable.yellow_right);
                        }
                    } else if (Integer.valueOf(mPoints) > 250 && Integer.valueOf(mPoints) <= 1600) {
                        if (Integer.valueOf(mPoints) > 250 && Integer.valueOf(mPoints) <= 340) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                        } else if (Integer.valueOf(mPoints) > 340 && Integer.valueOf(mPoints) <= 430) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints) > 430 && Integer.valueOf(mPoints) <= 520) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints) > 520 && Integer.valueOf(mPoints) <= 610) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints) > 610 && Integer.valueOf(mPoints) <= 700) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints) > 700 && Integer.valueOf(mPoints) <= 790) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints) > 790 && Integer.valueOf(mPoints) <= 880) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 880 && Integer.valueOf(mPoints) <= 970) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 970 && Integer.valueOf(mPoints) <= 1060) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1060 && Integer.valueOf(mPoints) <= 1150) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1150 && Integer.valueOf(mPoints) <= 1240) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1240 && Integer.valueOf(mPoints) <= 1330) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1330 && Integer.valueOf(mPoints) <= 1420) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1420 && Integer.valueOf(mPoints) <= 1510) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgTen.setBackgroundResource(R.drawable.darkyellow_centre);
                        } else if (Integer.valueOf(mPoints)> 1510 && Integer.valueOf(mPoints) <= 1600) {
                            mImgOne.setBackgroundResource(R.drawable.darkyellow_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgTen.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgEleven.setBackgroundResource(R.drawable.darkyellow_centre);
                            mImgTwelve.setBackgroundResource(R.drawable.darkyellow_right);
                        }
                    } else if (Integer.valueOf(mPoints) > 1600 && Integer.valueOf(mPoints) <= 6000) {
                        if (Integer.valueOf(mPoints) > 1600 && Integer.valueOf(mPoints) <= 1850) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                        } else if (Integer.valueOf(mPoints) > 1850 && Integer.valueOf(mPoints) <= 2100) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 2100 && Integer.valueOf(mPoints) <= 2350) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 2350 && Integer.valueOf(mPoints) <= 2600) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 2600 && Integer.valueOf(mPoints) <= 2850) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 2850 && Integer.valueOf(mPoints) <= 3100) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 3100 && Integer.valueOf(mPoints) <= 3350) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 3350 && Integer.valueOf(mPoints) <= 3600) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 3600 && Integer.valueOf(mPoints) <= 3850) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints) > 3850 && Integer.valueOf(mPoints) <= 4100) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 4100 && Integer.valueOf(mPoints) <= 4350) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 4350 && Integer.valueOf(mPoints) <= 4600) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 4600 && Integer.valueOf(mPoints) <= 4850) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                            mImgNine.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 4850 && Integer.valueOf(mPoints) <= 5100) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                            mImgNine.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 5100 && Integer.valueOf(mPoints) <= 5350) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                            mImgNine.setBackgroundResource(R.drawable.orange_centre);
                            mImgTen.setBackgroundResource(R.drawable.orange_centre);
                        } else if (Integer.valueOf(mPoints)> 5350 && Integer.valueOf(mPoints) <= 5600) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                            mImgNine.setBackgroundResource(R.drawable.orange_centre);
                            mImgTen.setBackgroundResource(R.drawable.orange_centre);
                            mImgEleven.setBackgroundResource(R.drawable.orange_centre);
                        }  else if (Integer.valueOf(mPoints) > 5600 && Integer.valueOf(mPoints) <= 6000) {
                            mImgOne.setBackgroundResource(R.drawable.orange_left);
                            mImgTwo.setBackgroundResource(R.drawable.orange_centre);
                            mImgThree.setBackgroundResource(R.drawable.orange_centre);
                            mImgFour.setBackgroundResource(R.drawable.orange_centre);
                            mImgFive.setBackgroundResource(R.drawable.orange_centre);
                            mImgSix.setBackgroundResource(R.drawable.orange_centre);
                            mImgSeven.setBackgroundResource(R.drawable.orange_centre);
                            mImgEight.setBackgroundResource(R.drawable.orange_centre);
                            mImgNine.setBackgroundResource(R.drawable.orange_centre);
                            mImgTen.setBackgroundResource(R.drawable.orange_centre);
                            mImgEleven.setBackgroundResource(R.drawable.orange_centre);
                            mImgTwelve.setBackgroundResource(R.drawable.orange__right);
                        }
                    } else if (Integer.valueOf(mPoints) > 6000 && Integer.valueOf(mPoints) <= 8000) {
                        if (Integer.valueOf(mPoints) > 6000 && Integer.valueOf(mPoints) <= 6165) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                        } else if (Integer.valueOf(mPoints) > 6165 && Integer.valueOf(mPoints) <= 6330) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints) > 6330 && Integer.valueOf(mPoints) <= 6495) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints) > 6495 && Integer.valueOf(mPoints) <= 6660) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints) > 6660 && Integer.valueOf(mPoints) <= 6825) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints) > 6825 && Integer.valueOf(mPoints) <= 6900) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 6900 && Integer.valueOf(mPoints) <= 7155) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7155 && Integer.valueOf(mPoints) <= 7320) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7320 && Integer.valueOf(mPoints) <= 7485) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7485 && Integer.valueOf(mPoints) <= 7650) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7650 && Integer.valueOf(mPoints) <= 7815) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkred_centre);
                            mImgTen.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7815 && Integer.valueOf(mPoints) <= 7980) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkred_centre);
                            mImgTen.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEleven.setBackgroundResource(R.drawable.darkred_centre);
                        } else if (Integer.valueOf(mPoints)> 7815 && Integer.valueOf(mPoints) <= 8000) {
                            mImgOne.setBackgroundResource(R.drawable.darkred_left);
                            mImgTwo.setBackgroundResource(R.drawable.darkred_centre);
                            mImgThree.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFour.setBackgroundResource(R.drawable.darkred_centre);
                            mImgFive.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSix.setBackgroundResource(R.drawable.darkred_centre);
                            mImgSeven.setBackgroundResource(R.drawable.darkred_centre);
                            mImgEight.setBackgroundResource(R.drawable.darkred_centre);
                            mImgNine.setBackgroundResource(R.drawable.darkred_centre);
                            mImgTen.setBackgroundResource(R.drawable.darkred_centre);
                            mImgTwelve.setBackgroundResource(R.drawable.darkred_right);
                        }
                    }
                }
                // Picks the badge image and label colour from four separate point ranges. Values
                // that fall between them, such as 150 or 1400, change neither, so the layout's
                // defaults stay.
                if (mPoints.length() > 0) {
                    if (Integer.valueOf(mPoints) >= 0 && Integer.valueOf(mPoints) <= 100) {
                        mFoodieImg.setBackgroundResource(R.drawable.catchingup_small_1);
                        mFoodieTxt.setTextColor(Color.parseColor("#FFD35D"));
                    }
                    if (Integer.valueOf(mPoints) >= 250 && Integer.valueOf(mPoints) <= 1200) {
                        mFoodieImg.setBackgroundResource(R.drawable.catchingup_small_2);
                        mFoodieTxt.setTextColor(Color.parseColor("#FFAE4F"));
                    }
                    if (Integer.valueOf(mPoints) >= 1600 && Integer.valueOf(mPoints) <= 4500) {
                        mFoodieImg.setBackgroundResource(R.drawable.catchingup_small_3);
                        mFoodieTxt.setTextColor(Color.parseColor("#F58552"));
                    }
                    if (Integer.valueOf(mPoints) >= 6000 && Integer.valueOf(mPoints) <= 8000) {
                        mFoodieImg.setBackgroundResource(R.drawable.catchingup_small_4);
                        mFoodieTxt.setTextColor(Color.parseColor("#E95151"));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
    /**
     * Fetches the profile with the logged-in user's id and login token from PrefUtil and copies
     * the response into fields. Parsing stops at the first missing required key, and that
     * exception is only printed; the method returns true either way.
     */
    private boolean getUserDatadetails() {
        String mUrl = "http://feeds.example:3001/api/v1/user/" + mUserId;
        try {
            JSONObject userJson = new JSONObject(HttpUtil.apimGETResponse(mUrl,PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            System.out.println( "json    url  " + mUrl);
            System.out.println("json***" + userJson);
            // "data" is required. If it is missing, nothing below runs, and even the isFriend
            // value from the top level is not read.
            JSONObject data = userJson.getJSONObject("data");
            // isFriend and followData sit at the top level of the response, not inside data.
            if (userJson.has("isFriend")) {
                mIsFriend = userJson.getString("isFriend");
                System.out.println("mIsFriend" + " " + mIsFriend);
            } else {
                System.out.println("mIsFriend" + "  " + "elseelse");
            }
            // An existing follow relation is recorded by its _id and by setting followerstr to
            // "true", so the next Follow tap sends the unfollow PUT in call_api1.
            if (userJson.has("followData")) {
                JSONObject follower = userJson.getJSONObject("followData");
                if (follower.has("_id")) {
                    mFolloweingId = follower.getString("_id");
                    followerstr = "true";
                }
            }
            // name and the four counts are required. If one of them is missing, the optional
            // about, points, follower and img values below keep their previous contents.
            mUserName = data.getString("name");
            JSONObject total = data.getJSONObject("totalCount");
            mPhotocount = total.getString("photos");
            mCheckIncount = total.getString("beenThere");
            mReviewcount = total.getString("review");
            mFollowercount = total.getString("follower");
            if (data.has("about")) {
                mAboutMeText = data.getString("about");
            }
            // points lives under totalCount and is optional. Without it mPoints stays "0", which
            // matches no bar tier but does get the first badge.
            if (total.has("points")) {
                mPoints = total.getString("points");
            }
            if (data.has("follower")) {
                JSONObject folobj = data.getJSONObject("follower");
                mFollowerId = folobj.getString("id");
            }
            if (data.has("img")) {
                JSONObject img = data.getJSONObject("img");
                mUserImg = img.getString("small");
            }
        } catch (Exception e) {
            System.out.println("Exception res " + e.toString());
        }
        return true;
    }

    /**
     * Fetches one feed page in the background. It shows the overlay only for the first page, and
     * either attaches the adapter or shows an empty or no-network state.
     */
    private class MyFeedsData extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on every request, so only a 400 on the current page leaves it set.
            mLoadingFinished = false;
            if (mFirstLoading) {
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView1.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }
        /**
         * The single Integer argument is the skip value for the request. A result of false means
         * the response could not be read or parsed.
         */
        @Override
        protected Boolean doInBackground(Integer... position) {
            if (myFeedsData(position[0])) {
                return true;
            } else {
                return false;
            }
        }
        /**
         * The page has already been merged: myFeedsData queued its merge onto the main thread
         * before returning, and that runs before this callback. So mMyFeedsAll.size() here
         * includes the new items.
         */
        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mFirstLoading) {
                mProgressView.setVisibility(View.GONE);
                mProgressView1.stop();
            }
            mFirstLoading = false;
            // The sticky dine layout is shown after the first response of any kind, whether
            // success, empty or failure.
            mDineLay.setVisibility(View.VISIBLE);
            try {
                if (mMyFeedsAll.size() > 0) {
                    mMyFeedList.setVisibility(View.VISIBLE);
                    mNoResultLay.setVisibility(View.GONE);
                    // The adapter is created only on the first non-empty result and reused
                    // afterwards. Later pages only need a data-change notification, because the
                    // adapter reads mMyFeedsAll directly.
                    if (mMyFeedList.getAdapter() == null) {
                        mMyFeedAdapter = new MyFeedsAdapter(ProfileActivity.this);
                        mMyFeedList.setAdapter(mMyFeedAdapter);
                    } else {
                        mMyFeedAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Empty feed: a successful parse shows the no-result layout in the header,
                    // while a failed request shows the no-network view. The list stays visible, so
                    // the header with the profile remains on screen.
                    mMyFeedList.setAdapter(null);
                    mNoResultLay.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    mNoNetwork.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                    mMyFeedList.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one page for mUserId with type feed, dineline 1, the given skip and mLimit, then
     * turns each item into a map plus its tag list and image list. The three page lists are merged
     * into the shared lists on the main thread only after the whole page has parsed.
     */
    private boolean myFeedsData(int mSkipCount) {
        // Local lists collect the page on this background thread, so the adapter's lists are never
        // changed off the main thread or left half filled.
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        final ArrayList<ArrayList<HashMap<String, String>>> fetchedTagged = new ArrayList<ArrayList<HashMap<String, String>>>();
        final ArrayList<ArrayList<String>> fetchedImages = new ArrayList<ArrayList<String>>();
        // Example: skip 0 with limit 20 asks for the first twenty items of the user's feed.
        mFeedurl = "http://feeds.example:3001/api/v1/user/" + mUserId + "/activity?" + "type=feed&dineline=1" + "&skip=" + mSkipCount + "&limit=" + mLimit;


        System.out.println("mFeedurl res:  " + mFeedurl);
        try {
            JSONObject mFeedsJson = new JSONObject(HttpUtil.apimGETResponse(mFeedurl,PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            System.out.println("json res:  " + mFeedsJson);
            // http_code 400 marks the feed as finished, but the data array is still read. If it is
            // absent, getJSONArray throws and the method returns false.
            if (mFeedsJson.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray mFeedsArray = mFeedsJson.getJSONArray("data");
            for (int a = 0; a < mFeedsArray.length(); a++) {
                HashMap<String, String> arraymList = new HashMap<String, String>();
                JSONObject mFeedsobject = mFeedsArray.getJSONObject(a);
                // _id, userId, cOn and type are required. Any item without one throws, and because
                // merging happens after the loop, the whole page is dropped.
                arraymList.put("id", mFeedsobject.getString("_id"));
                arraymList.put("userId", mFeedsobject.getString("userId"));
                arraymList.put("cOn", mFeedsobject.getString("cOn"));
                arraymList.put("type", mFeedsobject.getString("type"));
                // An item whose user is null has no user_name or user_image keys, so getView later
                // shows a null name and the placeholder picture.
                if (!mFeedsobject.isNull("user")) {
                    JSONObject userobj = mFeedsobject.getJSONObject("user");
                    arraymList.put("user_id", userobj.getString("_id"));
                    arraymList.put("user_name", userobj.getString("name"));
                    if (userobj.has("img")) {
                        JSONObject imgobj = userobj.getJSONObject("img");
                        arraymList.put("user_image", imgobj.getString("small"));
                    } else {
                        // The empty string, rather than a missing key, makes getView choose the
                        // placeholder user picture.
                        arraymList.put("user_image", "");
                    }
                    if (userobj.has("totalCount")) {
                        JSONObject totalobj = userobj.getJSONObject("totalCount");
                        // Null counts are stored as "0" so the "Reviews, Followers" line never
                        // shows a JSON null.
                        if (!totalobj.isNull("review")) {
                            arraymList.put("userreview", totalobj.getString("review"));
                        } else {
                            arraymList.put("userreview", "0");
                        }
                        if (!totalobj.isNull("follower")) {
                            arraymList.put("userfollower", totalobj.getString("follower"));
                        } else {
                            arraymList.put("userfollower", "0");
                        }
                    }
                }
                // Optional top-level fields are copied only when present. An item without ratings
                // has no key, and getView's rating code then throws inside its own try and leaves
                // the text from a recycled row.
                if(mFeedsobject.has("twitter")){
                    arraymList.put("twitter", mFeedsobject.getString("twitter"));
                }
                if(mFeedsobject.has("mapImage")){
                    arraymList.put("mapImage", mFeedsobject.getString("mapImage"));
                }
                if(mFeedsobject.has("facebook")){
                    arraymList.put("facebook", mFeedsobject.getString("facebook"));
                }
                if(mFeedsobject.has("ratings")){
                    arraymList.put("ratings", mFeedsobject.getString("ratings"));
                }
                if(mFeedsobject.has("description")){
                    arraymList.put("description", mFeedsobject.getString("description"));
                }
                if(mFeedsobject.has("ratings")){
                    arraymList.put("ratings", mFeedsobject.getString("ratings"));
                }
                if(mFeedsobject.has("restaurantId")){
                    arraymList.put("restaurantId", mFeedsobject.getString("restaurantId"));
                }
                // Like and comment totals are stored as strings and default to "0" when null. The
                // like listener later parses totallike with Integer.valueOf.
                if (mFeedsobject.has("totalCount")) {
                    JSONObject totalObj = mFeedsobject.getJSONObject("totalCount");
                    if (totalObj.isNull("like")) {
                        arraymList.put("totallike", "0");
                    } else {
                        arraymList.put("totallike", totalObj.getString("like"));
                    }
                    if (!totalObj.isNull("comment")) {
                        arraymList.put("totalcomment", totalObj.getString("comment"));
                    } else {
                        arraymList.put("totalcomment", "0");
                    }
                }
                // Every item starts as not liked. Only a like object carrying an id marks it liked
                // and keeps likeId, which call_api sends when unliking.
                arraymList.put("isLike", "false");
                if (mFeedsobject.has("like")) {
                    JSONObject likeObj = mFeedsobject.getJSONObject("like");
                    if (likeObj.has("id")) {
                        arraymList.put("isLike", "true");
                        arraymList.put("likeId", likeObj.getString("id"));
                    }
                }

                // Same pattern for bookmarks: bookmarkId is kept only when the bookmark object has
                // an id, and postBookmarkData needs it to remove the bookmark.
                arraymList.put("isbookmark", "false");
                if (mFeedsobject.has("bookmark")) {
                    JSONObject bookmarkObj = mFeedsobject.getJSONObject("bookmark");
                    if (bookmarkObj.has("id")) {
                        arraymList.put("isbookmark", "true");
                        arraymList.put("bookmarkId", bookmarkObj.getString("id"));
                    }
                }
                // isFollow is "true" only when follower has an id. A follower object without an id
                // leaves the key unset.
                if (mFeedsobject.has("follower")) {
                    JSONObject likeObj = mFeedsobject.getJSONObject("follower");
                    if (likeObj.has("id")) {
                        arraymList.put("isFollow", "true");
                        arraymList.put("followerId", likeObj.getString("id"));
                    }
                } else {
                    arraymList.put("isFollow", "false");
                }
                // Restaurant details are read only for these four types. nooutlet is "true" when a
                // restaurant object came with the item, and "false" when it is null.
                if (mFeedsobject.getString("type").equals("beenthere") || mFeedsobject.getString("type").equals("reviews")
                        || mFeedsobject.getString("type").equals("checkin") || mFeedsobject.getString("type").equals("photos")) {
                    if (!mFeedsobject.isNull("restaurant")) {
                        JSONObject restaurant = mFeedsobject.getJSONObject("restaurant");
                        arraymList.put("resta_location", restaurant.getString("location"));
                        arraymList.put("resta_name", restaurant.getString("name"));
                        if (!restaurant.isNull("cimg")) {
                            JSONObject cimg = restaurant.getJSONObject("cimg");
                            arraymList.put("resta_image", cimg.getString("small"));
                        }
                        if (!restaurant.isNull("map")) {
                            JSONObject restamap = restaurant.getJSONObject("map");
                            arraymList.put("longitude", restamap.getString("longitude"));
                            arraymList.put("latitude", restamap.getString("latitude"));
                        }
                        // avg is the restaurant's overall rating, separate from the item's own
                        // ratings value.
                        if (restaurant.has("totalCount")) {
                            JSONObject totalobj = restaurant.getJSONObject("totalCount");
                            arraymList.put("avg", totalobj.getString("ratings"));
                        }
                        arraymList.put("nooutlet", "true");
                    } else {
                        arraymList.put("nooutlet", "false");
                    }
                }

                    // Builds both the tag list for this item and a comma-joined name string.
                    // Example: names A and B give "A,  B,  ", trimmed by one character here to "A,
                    // B, ", which getView trims by two more to "A,  B".
                    if (mFeedsobject.has("tagUsers")) {
                        JSONArray mTaggedArray = mFeedsobject.getJSONArray("tagUsers");
                        if (mTaggedArray.length() > 0) {
                            ArrayList<HashMap<String, String>> taggedUsers = new ArrayList<HashMap<String, String>>();
                            String ImageName = "";
                            for (int b = 0; b < mTaggedArray.length(); b++) {
                                HashMap<String, String> tagusers = new HashMap<String, String>();
                                JSONObject mTagObj = mTaggedArray.getJSONObject(b);
                                ImageName = ImageName + mTagObj.getString("name") + ",  ";
                                // Each tag map stores the name with ",  " already appended, so
                                // addTagFriends shows it with that trailing separator.
                                String userName = mTagObj.getString("name") + ",  ";
                                tagusers.put("id", mTagObj.getString("_id"));
                                tagusers.put("name", userName);
                                taggedUsers.add(tagusers);
                            }
                            fetchedTagged.add(taggedUsers);
                            arraymList.put("tagged_friends", ImageName.substring(0, ImageName.length() - 1));
                        } else {
                            // An empty tagUsers array still adds one list holding a map with id
                            // "", keeping index alignment with mMyFeedsAll. No tagged_friends key
                            // is written in this case.
                            ArrayList<HashMap<String, String>> taggedUsers = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> tagusers = new HashMap<String, String>();
                            taggedUsers.add(tagusers);
                            tagusers.put("id", "");
                            fetchedTagged.add(taggedUsers);
                        }
                    } else {
                        ArrayList<HashMap<String, String>> taggedUsers = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> tagusers = new HashMap<String, String>();
                        tagusers.put("id", "");
                        taggedUsers.add(tagusers);
                        fetchedTagged.add(taggedUsers);
                    }
                    // Each item adds exactly one image list. Null entries inside imgs are skipped,
                    // the small URLs become thumbnails, and the "image" key ends up holding the
                    // original URL of the last non-null entry.
                    if (!mFeedsobject.isNull("imgs")) {
                        JSONArray img = mFeedsobject.getJSONArray("imgs");
                        if (img != null) {
                            ArrayList<String> mList = new ArrayList<>();
                            for (int b = 0; b < img.length(); b++) {
                                if (!img.get(b).toString().equals("null")) {
                                    JSONObject obj = img.getJSONObject(b);
                                    mList.add(obj.getString("small"));
                                    arraymList.put("image", obj.getString("original"));
                                }
                            }
                            fetchedImages.add(mList);
                        } else {
                            ArrayList<String> mList = new ArrayList<>();
                            mList.add(" no img");
                            fetchedImages.add(mList);
                        }
                    } else {
                        fetchedImages.add(new ArrayList<String>());
                    }
                    fetched.add(arraymList);

            }
            // The page is merged on the main thread, in the same order for all three lists, so the
            // parallel indexes stay equal and the adapter only sees complete items.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTaggedUsersList.addAll(fetchedTagged);
                    mMyFeedReviewImageList.addAll(fetchedImages);
                    mMyFeedsAll.addAll(fetched);
                    if (mMyFeedAdapter != null) {
                        mMyFeedAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (JSONException e) {
            // A parse or request failure returns false, and MyFeedsData.onPostExecute then shows
            // the no-network view if nothing has loaded yet.
            System.out.println("String  " + e.toString());
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            System.out.println("Exception String  " + e.toString());
            e.printStackTrace();
            return false;
        }

        // Reaching here means the whole page parsed, even when it held no items.
        return true;
    }

    /**
     * Binds each feed item to a row from feed_items, choosing one of three layouts by the item's
     * type, and wires the row's like, bookmark, share, comment, map and navigation taps. It reads
     * the activity's index-aligned lists directly instead of keeping its own copy.
     */
    public class MyFeedsAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Holds the holder of the row currently being bound. TagUser and addTagFriends use this
         * field, so they are only correct when called from getView after it is assigned.
         */
        private viewHold viewholder;
        private Typeface  mediumTf, semiBoldTf;
        private boolean mLiked = false, mBookmarked = false, mAddFriend = false;
        /**
         * Duration in milliseconds of the bounce animation played by bounceInAnim.
         */
        int mDuration = 500;
        View.OnClickListener mTagClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int a = 0; a < mTaggedUsersList.get(a).size(); a++) {
                    for (int i = 0; i> mTaggedUsersList.get(a).get(i).size(); i++) {
                        if (view.getTag().toString().equalsIgnoreCase(mTaggedUsersList.get(a).get(i).get("id"))) {
                            startActivity(new Intent(ProfileActivity.this, ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                        }
                    }
                }
            }
        };

        /**
         * Only the context is stored. The data is the activity's mMyFeedsAll, so the adapter shows
         * new pages as soon as that list grows and notifyDataSetChanged is called.
         */
        public MyFeedsAdapter(Context context) {
            mContext = context;
        }

        /**
         * Counts only feed items. The profile header added in onCreate is counted by ListView's
         * header wrapper, not here.
         */
        @Override
        public int getCount() {
            return mMyFeedsAll.size();
        }

        @Override
        public Object getItem(int i) {
            return mMyFeedsAll.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds row position to a recycled or new view. Because rows are reused, every branch sets
         * the visibility of the views it depends on, and image views keep their last URL in their
         * tag so the same picture is not reloaded on rebind.
         */
        @Override
        public View getView(final int position, View contentView, ViewGroup viewgroup) {
            // A new row looks up its child views once and keeps them in a viewHold stored as the
            // view's tag. The two typefaces are loaded from assets for each newly inflated row.
            if (contentView == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.feed_items, null);
                mediumTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Md.ttf");
                semiBoldTf = Typeface.createFromAsset(mContext.getAssets(), "fonts/AauxNext-Sm.ttf");
                viewholder.mRestaurantName = (TextView) contentView.findViewById(R.id.restaurant_name);
                viewholder.mRestaurantLocation = (TextView) contentView.findViewById(R.id.city);
                viewholder.mUserName = (TextView) contentView.findViewById(R.id.user_name);
                viewholder.mReviewAndFollowers = (TextView) contentView.findViewById(R.id.reviews_and_followers);
                viewholder.mTime = (TextView) contentView.findViewById(R.id.time_txt);
                viewholder.mRated = (TextView) contentView.findViewById(R.id.Rated);
                viewholder.mRate = (TextView) contentView.findViewById(R.id.rate_txt);
                viewholder.mReviewDesc = (TextView) contentView.findViewById(R.id.review_txt);
                viewholder.mLikeAndComment = (LinearLayout) contentView.findViewById(R.id.likes_and_comments);
                viewholder.mTotalLikes = (TextView) contentView.findViewById(R.id.likes);
                viewholder.mTotalComment = (TextView) contentView.findViewById(R.id.comments);
                viewholder.mLikeTxt = (TextView) contentView.findViewById(R.id.like_txt);
                viewholder.mCommentTxt = (TextView) contentView.findViewById(R.id.comment_txt);
                viewholder.mShareTxt = (TextView) contentView.findViewById(R.id.share_txt);
                viewholder.mRestaurantImage = (ImageView) contentView.findViewById(R.id.restaurant_img);
                viewholder.mUserImage = (ImageView) contentView.findViewById(R.id.user_img);
                viewholder.mBookmark = (ImageView) contentView.findViewById(R.id.bookmark_img);
                viewholder.mAddFriend = (ImageView) contentView.findViewById(R.id.add_friend_img);
                viewholder.mLike = (ImageView) contentView.findViewById(R.id.like_img);
                viewholder.mComment = (ImageView) contentView.findViewById(R.id.comment_img);
                viewholder.mShare = (ImageView) contentView.findViewById(R.id.share_img);
                viewholder.mUploadImage = (ImageView) contentView.findViewById(R.id.uploaded_img);
                viewholder.mMapImage = (ImageView) contentView.findViewById(R.id.map_img);
                viewholder.mCheckinImage = (ImageView) contentView.findViewById(R.id.check_in_img);
                viewholder.mBottomLay = (LinearLayout) contentView.findViewById(R.id.bottom_lay);
                viewholder.mMapLay = (LinearLayout) contentView.findViewById(R.id.map_lay_one);
                viewholder.mUserLay = (RelativeLayout) contentView.findViewById(R.id.user_lay);
                viewholder.mPhotoCaption = (TextView) contentView.findViewById(R.id.photo_caption);
                viewholder.mTaggedUsers = (LinearLayout) contentView.findViewById(R.id.tagged_users);
                viewholder.mLikeLay = (LinearLayout) contentView.findViewById(R.id.like_lay);
                viewholder.mCommentLay = (LinearLayout) contentView.findViewById(R.id.comment_lay);
                viewholder.mShareLay = (LinearLayout) contentView.findViewById(R.id.share_lay);
                viewholder.mReviewImgLay = (LinearLayout) contentView.findViewById(R.id.photo_lay);
                viewholder.mReviewImage1 = (ImageView) contentView.findViewById(R.id.shop_image1);
                viewholder.mReviewImage2 = (ImageView) contentView.findViewById(R.id.shop_image2);
                viewholder.mReviewImage3 = (ImageView) contentView.findViewById(R.id.shop_image3);
                viewholder.mReviewImage4 = (ImageView) contentView.findViewById(R.id.shop_image4);
                viewholder.mReviewImage5 = (ImageView) contentView.findViewById(R.id.shop_image5);
                viewholder.mPhotoTranparent = (ImageView) contentView.findViewById(R.id.transparent);
                viewholder.mImageCount = (TextView) contentView.findViewById(R.id.image_count);
                viewholder.mTagFriends = (TextView) contentView.findViewById(R.id.tag_friends);
                viewholder.mImageLay5 = (FrameLayout) contentView.findViewById(R.id.image_lay5);
                viewholder.mUploadImageLay = (RelativeLayout) contentView.findViewById(R.id.image_lay);
                viewholder.mRestaurantName.setTypeface(semiBoldTf);
                viewholder.mRestaurantLocation.setTypeface(mediumTf);
                viewholder.mUserName.setTypeface(semiBoldTf);
                viewholder.mReviewAndFollowers.setTypeface(mediumTf);
                viewholder.mTime.setTypeface(mediumTf);
                viewholder.mRated.setTypeface(mediumTf);
                viewholder.mRate.setTypeface(mediumTf);
                viewholder.mReviewDesc.setTypeface(mediumTf);
                viewholder.mTotalLikes.setTypeface(mediumTf);
                viewholder.mTotalComment.setTypeface(mediumTf);
                viewholder.mLikeTxt.setTypeface(semiBoldTf);
                viewholder.mCommentTxt.setTypeface(semiBoldTf);
                viewholder.mShareTxt.setTypeface(semiBoldTf);
                contentView.setTag(viewholder);
            } else {
                viewholder = (viewHold) contentView.getTag();
            }
            // The user header strip and add-friend icon are hidden on every row, since all items
            // here belong to the profile being viewed.
            viewholder.mUserLay.setVisibility(View.GONE);
            viewholder.mAddFriend.setVisibility(View.GONE);

            // Builds a relative time label from cOn. Any parse problem is caught, leaving the
            // recycled row's previous label.
            try {
                TimeZone utcZone = TimeZone.getTimeZone("UTC");
                SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utcFormatter.setTimeZone(utcZone);
                // Formatting now in UTC and parsing it back with the same formatter gives the
                // current instant cut to whole seconds, matching the precision of the parsed cOn.
                Date gpsUTCDate = utcFormatter.parse(utcFormatter.format(new Date()));
                Date myDate1 = new Date();
                Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());
                // Replacing T with a space and dropping the last five characters, such as a suffix
                // like .123Z, leaves the yyyy-MM-dd HH:mm:ss form, which is then read as UTC.
                String str = mMyFeedsAll.get(position).get("cOn").replace("T", " ");
                String dtStart = str.substring(0, str.length() - 5);
                Date gpsLocalDate = utcFormatter.parse(dtStart);
                long diffInMs = gpsUTCDate.getTime() - gpsLocalDate.getTime();
                // second, minute and hour are remainders within their unit, while day, week and
                // month count whole units. Example: a 90 minute gap gives hour 1 and minute 30.
                long second = (diffInMs / 1000) % 60;
                long minute = (diffInMs / (60 * 1000)) % 60;
                long hour = (diffInMs / (60 * 60 * 1000)) % 24;
                long day = (diffInMs / (24 * 60 * 60 * 1000));
                long week = (diffInMs / (7 * 24 * 60 * 60 * 1000));
                // 30L makes this multiplication long. 30 days in milliseconds is 2,592,000,000,
                // which is larger than the int maximum of 2,147,483,647, while the week's
                // 604,800,000 still fits in an int.
                long month = diffInMs / (30L * 24 * 60 * 60 * 1000);
                // The largest non-zero unit wins. Examples: 10 days gives week 1, so "1 weeks
                // ago"; 3 days gives "3 days ago"; 90 minutes gives "1 hours ago"; a future or
                // equal time falls through to "0 minutes ago".
                if (month > 0) {
                    viewholder.mTime.setText(String.valueOf(month) + " months ago");
                } else if (week > 0) {
                    viewholder.mTime.setText(String.valueOf(week) + " weeks ago");
                } else if (day > 0) {
                    viewholder.mTime.setText(String.valueOf(day) + " days ago");
                } else if (hour > 0) {
                    viewholder.mTime.setText(String.valueOf(hour) + " hours ago");
                } else if (minute > 0) {
                    viewholder.mTime.setText(String.valueOf(minute) + " minutes ago");
                } else if (second > 0) {
                    viewholder.mTime.setText(String.valueOf(second) + " seconds ago");
                } else {
                    viewholder.mTime.setText("0 minutes ago");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The like icon is set from the row's isLike string, which the like listener flips
            // before the request is sent.
            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("isLike"))) {
                if (mMyFeedsAll.get(position).get("isLike").equals("true")) {
                    viewholder.mLike.setImageResource(R.drawable.like_click_svg);
                } else {
                    viewholder.mLike.setImageResource(R.drawable.like_svg);
                }
            }
            try {
                // A one-character rating gets ".0" appended, so "4" shows as "4.0", while "4.5" is
                // shown unchanged.
                if (mMyFeedsAll.get(position).get("ratings").length() == 1) {
                    viewholder.mRate.setText(mMyFeedsAll.get(position).get("ratings") + ".0");
                } else {
                    viewholder.mRate.setText(mMyFeedsAll.get(position).get("ratings"));
                }
            } catch (Exception e) {

            }
            if ("true".equals(mMyFeedsAll.get(position).get("isbookmark"))) {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_solid_svg);
            } else {
                viewholder.mBookmark.setImageResource(R.drawable.bookmark_svg);
            }
            // Reloads the user picture only when the URL differs from the one tagged on this
            // recycled view. An empty URL clears the tag and loads the placeholder.
            if (viewholder.mUserImage.getTag() == null || !viewholder.mUserImage.getTag().equals(mMyFeedsAll.get(position).get("user_image"))) {
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("user_image"))) {
                    Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("user_image"), viewholder.mUserImage, Utils.options);
                    viewholder.mUserImage.setTag(mMyFeedsAll.get(position).get("user_image"));
                } else {
                    viewholder.mUserImage.setTag(null);
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, viewholder.mUserImage, Utils.options);
                }
            }
            // The restaurant picture follows the same tag check. An item without a resta_image key
            // passes null to the loader.
            if (viewholder.mRestaurantImage.getTag() == null || !viewholder.mRestaurantImage.getTag().equals(mMyFeedsAll.get(position).get("resta_image"))) {
                Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("resta_image"), viewholder.mRestaurantImage, Utils.options);
                viewholder.mRestaurantImage.setTag(mMyFeedsAll.get(position).get("resta_image"));
            }
            // The stored map URL is rewritten for a wider, lower view: the part after the size
            // 400x400 marker is kept, the zoom 17 marker is cut from the front part, and they are
            // joined with zoom 13 and size 400x200. The tag keeps the unmodified URL so the cache
            // check compares like with like.
            if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("mapImage"))) {
                if (viewholder.mMapImage.getTag() == null || !viewholder.mMapImage.getTag().equals(mMyFeedsAll.get(position).get("mapImage"))) {
                    if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("mapImage"))) {
                        String mUrl = mMyFeedsAll.get(position).get("mapImage");
                        // Example: "base&zoom=17&size=400x400&rest" becomes
                        // "base&zoom=13&&size=400x200&rest". A URL without the size marker makes
                        // parts[1] throw an index exception, which nothing in this method catches.
                        String[] parts = mUrl.split("&size=400x400&");
                        String part2 = parts[0];
                        String part3 = parts[1];
                        String[] parts1 = part2.split("&zoom=17");
                        String part21 = parts1[0];
                        String res = part21 +"&zoom=13&&size=400x200&"+part3;
                        Utils.imageLoader.displayImage(res, viewholder.mMapImage, Utils.options);
                        viewholder.mMapImage.setTag(mMyFeedsAll.get(position).get("mapImage"));
                    }
                }
            }
            // The like and comment totals come from the strings set in myFeedsData or updated by
            // the like listener.
            viewholder.mTotalLikes.setText(mMyFeedsAll.get(position).get("totallike") + " Likes");
            viewholder.mTotalComment.setText("\u2022  " + mMyFeedsAll.get(position).get("totalcomment") + " Comments");
            viewholder.mUserName.setText(mMyFeedsAll.get(position).get("user_name"));
            System.out.println("reviews res :   " + "reviews");
            // Three layouts: reviews show text and up to five thumbnails; checkin and beenthere
            // show a caption with a map; every other type, such as photos, shows the uploaded
            // picture.
            if (mMyFeedsAll.get(position).get("type").equals("reviews")) {
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + "Reviews" + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + "Followers");
                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));
                try {
                    String descStr = "";
                    String str1 = mMyFeedsAll.get(position).get("description");
                    // Only the text before the first "<div" is kept, then it is URL-decoded as
                    // UTF-8, so any markup after it is not shown.
                    String[] parts = str1.split("<div");
                    String part1 = parts[0];
                    descStr = URLDecoder.decode(part1, "UTF-8");
                    viewholder.mReviewDesc.setText(descStr);
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                    viewholder.mTagFriends.setVisibility(View.VISIBLE);
                    // Removes the last two characters of tagged_friends. Example: "A,  B, "
                    // becomes "A,  B", shown bold in the tag colour via Html.fromHtml.
                    String Res = "<b><font color=\""+"#CD2131"+"\">"+mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2)+"</font></b>";
                    viewholder.mTagFriends.setText(Html.fromHtml(Res));
                } else {
                    viewholder.mTagFriends.setVisibility(View.GONE);
                }
                try {
                    System.out.println("PhotoLsit sixe:" + mMyFeedReviewImageList.size());
                    // Uses the same position as mMyFeedsAll because the image list is
                    // index-aligned with it. Any index or loading problem is swallowed by the
                    // surrounding catch.
                    ArrayList<String> mList = mMyFeedReviewImageList.get(position);
                    System.out.println("mList1 sixe:" + mList.size());
                    // From one to five thumbnails, that many image views are shown. A " no img"
                    // entry hides the view it would fill.
                    if (mList.size() > 0) {
                        viewholder.mReviewImgLay.setVisibility(View.VISIBLE);
                        if (mList.size() == 1) {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            viewholder.mReviewImage2.setVisibility(View.GONE);
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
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
                            int TotaL = mList.size() - 5;
                            viewholder.mImageCount.setText("+ " + TotaL);
                        } else {
                            viewholder.mImageLay5.setVisibility(View.GONE);
                        }

                    } else {
                        viewholder.mReviewImgLay.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                // The reviews layout shows the like/comment bar and the description, and hides
                // caption, map and uploaded picture left over from a recycled row.
                viewholder.mBottomLay.setVisibility(View.VISIBLE);
                viewholder.mLikeAndComment.setVisibility(View.VISIBLE);
                viewholder.mPhotoCaption.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.GONE);
                viewholder.mUploadImage.setVisibility(View.GONE);
                viewholder.mUploadImageLay.setVisibility(View.GONE);
                viewholder.mReviewDesc.setVisibility(View.VISIBLE);
            } else if (mMyFeedsAll.get(position).get("type").equals("checkin") || mMyFeedsAll.get(position).get("type").equals("beenthere")) {
                viewholder.mReviewImgLay.setVisibility(View.GONE);
                viewholder.mPhotoCaption.setVisibility(View.VISIBLE);
                viewholder.mReviewDesc.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.VISIBLE);
                viewholder.mUploadImage.setVisibility(View.GONE);
                viewholder.mUploadImageLay.setVisibility(View.GONE);
                viewholder.mBottomLay.setVisibility(View.GONE);
                viewholder.mLikeAndComment.setVisibility(View.GONE);
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + "Reviews" + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + "Followers");
                // The decoded description is rendered as HTML. When friends are tagged, a black "
                // - with " and the bold trimmed names are appended.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("description"))) {
                    try {
                        String descStr = "";
                        String str1 = mMyFeedsAll.get(position).get("description");
                        descStr = URLDecoder.decode(str1, "UTF-8");
                        if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                            String Res = descStr + "<font color=\""+"#000000"+"\">"+"   - with "+"</font>"+"<b><font color=\""+"#CD2131"+"\">"+mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2)+"</font></b>";
                            viewholder.mPhotoCaption.setText(Html.fromHtml(Res));
                        } else {
                            viewholder.mPhotoCaption.setText(Html.fromHtml(descStr));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Fixed caption used when a check-in has no description.
                    viewholder.mPhotoCaption.setText("I have checked in here !");
                }
                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));
                // The check-in picture is reloaded only when its URL changed. Without a picture
                // the placeholder is shown and the map image's layout params are replaced with
                // match-parent, weight 1.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("image"))) {
                    if (viewholder.mCheckinImage.getTag() == null || !viewholder.mCheckinImage.getTag().equals(mMyFeedsAll.get(position).get("image"))) {
                        Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("image"), viewholder.mCheckinImage, Utils.options);
                        viewholder.mCheckinImage.setTag(mMyFeedsAll.get(position).get("image"));
                    }
                } else {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mCheckinImage, Utils.options);
                    viewholder.mMapImage.setLayoutParams(imageParams);
                }
            } else {
                viewholder.mReviewAndFollowers.setText(mMyFeedsAll.get(position).get("userreview") + " " + "Reviews" + ", " + mMyFeedsAll.get(position).get("userfollower") + " " + "Followers");
                viewholder.mReviewImgLay.setVisibility(View.GONE);
                viewholder.mUploadImage.setVisibility(View.VISIBLE);
                viewholder.mUploadImageLay.setVisibility(View.VISIBLE);
                viewholder.mReviewDesc.setVisibility(View.GONE);
                viewholder.mMapLay.setVisibility(View.GONE);
                viewholder.mBottomLay.setVisibility(View.VISIBLE);
                viewholder.mPhotoCaption.setVisibility(View.GONE);
                viewholder.mLikeAndComment.setVisibility(View.VISIBLE);
                // The caption text is prepared here, but the caption view was set to GONE just
                // above, so this layout does not display it.
                if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("description"))) {
                    try {
                        String descStr = URLDecoder.decode(mMyFeedsAll.get(position).get("description"), "UTF-8");
                        if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("tagged_friends"))) {
                            String Res = descStr + "<font color=\""+"#000000"+"\">"+"   - with "+"</font>"+"<b><font color=\""+"#CD2131"+"\">"+mMyFeedsAll.get(position).get("tagged_friends").substring(0, mMyFeedsAll.get(position).get("tagged_friends").length() - 2)+"</font></b>";
                            viewholder.mPhotoCaption.setText(Html.fromHtml(Res));
                        } else {
                            viewholder.mPhotoCaption.setText(Html.fromHtml(descStr));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    viewholder.mPhotoCaption.setVisibility(View.GONE);
                }
                viewholder.mRestaurantName.setText(mMyFeedsAll.get(position).get("resta_name"));
                viewholder.mRestaurantLocation.setText(mMyFeedsAll.get(position).get("resta_location"));
                // Loads the uploaded picture when the URL changed. An empty URL shows the
                // placeholder but leaves the old tag, so a later row with the same old URL is not
                // reloaded.
                if (viewholder.mUploadImage.getTag() == null || !viewholder.mUploadImage.getTag().equals(mMyFeedsAll.get(position).get("image"))) {
                    if (!TextUtils.isEmpty(mMyFeedsAll.get(position).get("image"))) {
                        Utils.imageLoader.displayImage(mMyFeedsAll.get(position).get("image"), viewholder.mUploadImage, Utils.options);
                        viewholder.mUploadImage.setTag(mMyFeedsAll.get(position).get("image"));
                    } else {
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mUploadImage, Utils.options);
                    }
                }
            }
            // Listeners are attached on every bind because they capture position. Comments open
            // only when a user id is stored, passing the item id and restaurant id.
            viewholder.mCommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                        Intent mComments = new Intent(mContext, Comments_Listing.class);
                        mComments.putExtra("reviewid", mMyFeedsAll.get(position).get("id"));
                        mComments.putExtra("id", mMyFeedsAll.get(position).get("restaurantId"));
                        mContext.startActivity(mComments);
                    }
                }
            });
            viewholder.mUploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mCommentSingle = new Intent(ProfileActivity.this, CommentSinglePage.class);
                    mCommentSingle.putExtra("photoid", mMyFeedsAll.get(position).get("id"));
                    startActivity(mCommentSingle);
                }
            });
            // Likes are applied optimistically: the row's flag and count change and the list
            // redraws, then LikeUnlike sends the request. mLikes blocks further taps until that
            // request's onPostExecute.
            viewholder.mLikeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLikes) {
                        return;
                    }
                    mPosition = position;
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ProfileActivity.this))) {
                        // An empty total counts as 0. A non-numeric total would make
                        // Integer.valueOf throw inside the click handler.
                        mLikeCount = TextUtils.isEmpty(mMyFeedsAll.get(position).get("totallike")) ? 0 : Integer.valueOf(mMyFeedsAll.get(position).get("totallike"));
                        mLikestr = mMyFeedsAll.get(position).get("isLike");
                        mLikeId = mMyFeedsAll.get(position).get("likeId");
                        mReviewid = mMyFeedsAll.get(position).get("id");
                        mResid = mMyFeedsAll.get(position).get("restaurantId");
                        mPosition = position;
                        // Unliking lowers the count but not below zero: 5 becomes 4, 0 stays 0.
                        // Liking raises it by one: 0 becomes 1, 7 becomes 8.
                        if (mMyFeedsAll.get(position).get("isLike").equals("true")) {
                            mMyFeedsAll.get(mPosition).put("isLike", "false");
                            int mCount = 0;
                            if (mLikeCount != 0) {
                                mCount = mLikeCount -1;
                            }
                            viewholder.mTotalLikes.setText( mCount  +" Likes");
                            mMyFeedsAll.get(mPosition).put("totallike", String.valueOf(mCount));
                        } else {
                            mMyFeedsAll.get(mPosition).put("isLike", "true");
                            int mLikecount = 0;
                            if (mLikeCount != 0) {
                                mLikeCount++;
                                mLikecount = mLikeCount;
                            }else {
                                mLikecount =  mLikeCount +1;
                            }
                            viewholder.mTotalLikes.setText( mLikecount  +" Likes");
                            mMyFeedsAll.get(mPosition).put("totallike", String.valueOf(mLikecount));
                        }
                        // The full redraw re-reads the updated isLike and totallike from
                        // mMyFeedsAll, so the icon changes even though only the count text was set
                        // directly.
                        mMyFeedAdapter.notifyDataSetChanged();
                        if (!mLikes) {
                            mLikes = true;
                            // Offline, the change shown on screen stays, but mLikes is released at
                            // once, so the user can tap again.
                            if (Utils.isOnline(ProfileActivity.this)) {
                                new LikeUnlike().execute();
                            } else {
                                UIUtils.showSnackBar(viewholder.mTotalComment, getString(R.string.nonet));
                                mLikes = false;
                            }
                        }
                    }
                }
            });
            // Rebuilds the tagged-user chips for this row in the holder's tag container.
            TagUser(position);

            viewholder.mTotalComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the comment total and the like total open a list screen for the same
                    // item and restaurant ids.
                    startActivity(new Intent(new Intent(mContext, TotalComments.class)).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });

            viewholder.mTotalLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(new Intent(mContext, LikeList.class)).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });

            // The restaurant name and the whole row both open the restaurant details for the
            // item's restaurantId.
            viewholder.mRestaurantName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mRestaDetails = new Intent(ProfileActivity.this, RestaurantDetails.class);
                    mRestaDetails.putExtra("id", mMyFeedsAll.get(position).get("restaurantId"));
                    startActivity(mRestaDetails);
                }
            });

            // Tapping a user name opens another instance of this activity for that user, which
            // pushes its own id onto the shared stack in onCreate.
            viewholder.mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mUserDetailsProfile = new Intent(ProfileActivity.this, ProfileActivity.class);
                    mUserDetailsProfile.putExtra("userid", mMyFeedsAll.get(position).get("user_id"));
                    startActivity(mUserDetailsProfile);
                }
            });

            // The map screen gets the coordinates as strings, along with the outlet name and id.
            // The coordinates are absent for items whose restaurant had no map object.
            viewholder.mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("map data : "+String.valueOf(mMyFeedsAll.get(position)));
                    Intent mMap_intent = new Intent(ProfileActivity.this, MapViewActivity.class);
                    mMap_intent.putExtra("lat", mMyFeedsAll.get(position).get("latitude"));
                    mMap_intent.putExtra("lng", mMyFeedsAll.get(position).get("longitude"));
                    System.out.println("latitude" + mMyFeedsAll.get(position).get("latitude"));
                    System.out.println("longitude" + mMyFeedsAll.get(position).get("longitude"));
                    mMap_intent.putExtra("outlet_name", mMyFeedsAll.get(position).get("resta_name"));
                    mMap_intent.putExtra("outlet_id", mMyFeedsAll.get(position).get("restaurantId"));
                    startActivity(mMap_intent);
                }
            });

            viewholder.mReviewImgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ProfileActivity.this, ReviewPhotos.class).putExtra("reviewid", mMyFeedsAll.get(position).get("id")).putExtra("rest_id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });
            // Bookmarking needs a stored user id. The row's flag is flipped and redrawn first;
            // bookmarkStr keeps the state before the flip, so postBookmarkData knows whether to
            // remove or add.
            viewholder.mBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ProfileActivity.this))) {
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
                        new ProfileActivity.BookmarkDetails().execute();
                    }
                }
            });
            // Shares the restaurant name and location as plain text through the system chooser.
            viewholder.mShareLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContent(mMyFeedsAll.get(position).get("resta_name"),mMyFeedsAll.get(position).get("resta_location"));
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, RestaurantDetails.class).putExtra("id", mMyFeedsAll.get(position).get("restaurantId")));
                }
            });
            return contentView;
        }

        /**
         * Caches each row's child views so getView does not repeat findViewById when a row is
         * recycled.
         */
        class viewHold {
            public RelativeLayout mUserLay;
            public ImageView mUserImage;
            public TextView mUserName;
            public TextView mReviewAndFollowers;
            public ImageView mAddFriend;
            public TextView mTime;
            public ImageView mRestaurantImage;
            public TextView mRestaurantName;
            public TextView mRestaurantLocation;
            public TextView mRated;
            public TextView mRate;
            public ImageView mUploadImage;
            public TextView mReviewDesc;
            public LinearLayout mLikeAndComment;
            public TextView mTotalLikes;
            public TextView mTotalComment;
            public LinearLayout mLikeLay;
            public LinearLayout mCommentLay;
            public TextView mLikeTxt;
            public TextView mCommentTxt;
            public TextView mShareTxt;
            public ImageView mLike;
            public ImageView mComment;
            public ImageView mShare;
            public ImageView mBookmark;
            public LinearLayout mBottomLay;
            public LinearLayout mMapLay;
            public ImageView mMapImage;
            public TextView mPhotoCaption;
            public LinearLayout mShareLay;
            public ImageView mCheckinImage;
            public LinearLayout mReviewImgLay;
            public LinearLayout mTaggedUsers;
            public ImageView mReviewImage1;
            public ImageView mReviewImage2;
            public ImageView mReviewImage3;
            public ImageView mReviewImage4;
            public ImageView mReviewImage5;
            public TextView mImageCount;
            public ImageView mPhotoTranparent;
            public TextView mTagFriends;
            public FrameLayout mImageLay5;
            public RelativeLayout mUploadImageLay;
        }
        /**
         * Builds a two-line plain text message from the name and address and lets the user pick a
         * target app through an ACTION_SEND chooser.
         */
        private void shareContent(String name, String address) {
            String message = "Find this restaurant on Foodtrail | "+name+", \n"+ address;
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share,"Share"));
        }
        /**
         * Plays a bounce, then flips the adapter-wide mLiked flag and sets the given icon and
         * label to match. It works from that one flag, not from any row's isLike value.
         */
        private void checkLike(View view,ImageView like_img, TextView like_txt) {
            bounceInAnim(view);
            if (mLiked) {
                mLiked = false;
                like_txt.setText("Like");
                like_img.setImageResource(R.drawable.like_svg);
            } else {
                like_txt.setText("Liked");
                like_img.setImageResource(R.drawable.like_click_svg);
                mLiked = true;
            }
        }
        /**
         * Same pattern for bookmarks, using the adapter-wide mBookmarked flag to choose between
         * the solid and outline icon.
         */
        private void addBookmark(ImageView bookmark_img) {
            bounceInAnim(bookmark_img);
           if (mBookmarked) {
                mBookmarked = false;
                bookmark_img.setImageResource(R.drawable.bookmark_svg);
            } else {
               bookmark_img.setImageResource(R.drawable.bookmark_solid_svg);
                mBookmarked = true;
            }
        }
        /**
         * Plays the BounceIn technique on the view for mDuration milliseconds.
         */
        private void bounceInAnim(View view) {
            YoYo.with(Techniques.BounceIn).duration(mDuration).playOn(view);
        }
        /**
         * Clears the container and adds a chip for each tagged user of this row. Entries with id
         * "" hide the container, so items without tags show nothing.
         */
        private void TagUser(int position) {
            if (mTaggedUsersList.size()> 0) {
                viewholder.mTaggedUsers.setVisibility(View.VISIBLE);
                viewholder.mTaggedUsers.removeAllViews();
                for (int a = 0; a < mTaggedUsersList.get(position).size(); a++) {
                    if (!mTaggedUsersList.get(position).get(a).get("id").equals("")) {
                        addTagFriends(mTaggedUsersList.get(position).get(a).get("id"),mTaggedUsersList.get(position).get(a).get("name"),a,position);
                    } else {
                        viewholder.mTaggedUsers.setVisibility(View.GONE);
                    }
                }
            } else {
                viewholder.mTaggedUsers.setVisibility(View.GONE);
            }

        }

        /**
         * Inflates one chip into the current holder's container and links it to that user's
         * profile. Chips are inserted at index 0, so with tags A, B and C the last one, C, appears
         * first and is the one given the " - with " prefix.
         */
        private void addTagFriends(String id, String name, int a,int position) {
            ViewGroup friendsTag = (ViewGroup) LayoutInflater.from(ProfileActivity.this).inflate(R.layout.tag_friends_item, viewholder.mTaggedUsers, false);
            TextView tagfriends = (TextView) friendsTag.findViewById(R.id.tag_friends);
            try {
                // The last tag in the list is the one that ends up leftmost, so it alone carries
                // the " - with " lead-in.
                if (mTaggedUsersList.get(position).size()-1 == a) {
                    tagusers = "<b><font color=\""+"#CD2131"+"\">"+" - with "+name+"</font></b>";
                    tagfriends.setText(Html.fromHtml(tagusers));
                } else {
                    tagusers = "<b><font color=\""+"#CD2131"+"\">"+name+"</font></b>";
                    tagfriends.setText(Html.fromHtml(tagusers));
                }
                // The user id is stored as the chip's tag, and the click handler reads it back to
                // open that profile.
                tagfriends.setTag(id);
                tagfriends.setOnClickListener(mTagClick);
                tagfriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(ProfileActivity.this, ProfileActivity.class).putExtra("userid", view.getTag().toString()));
                    }
                });
            } catch (Exception e) {

            }
            viewholder.mTaggedUsers.addView(friendsTag, 0);
        }
    }


    /**
     * Scroll listener that asks for the next page when the end of the list comes into view, and
     * also keeps the sticky dine layout under the header while the header is on screen.
     */
    public abstract class FeedEndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many items may still be below the visible ones when loading starts. onCreate passes
         * 0, so loading waits for the last item.
         */
        private int visibleThreshold = 4;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starts as true so the first growth in item count is treated as the end of a load and
         * moves the page counter forward.
         */
        private boolean loading = true;
        private int startingPageIndex = 0;

        /**
         * Sets the threshold and starting page. The current page starts at the starting page.
         */
        public FeedEndlessScrollListener(int thresh, int page) {
            this.visibleThreshold = thresh;
            this.startingPageIndex = page;
            this.currentPage = startingPageIndex;
        }

        /**
         * Runs on every scroll frame. The item counts include the header row, because ListView
         * reports positions over header plus feed.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A shrinking count means the list was reset. The page goes back to the start, and an
            // empty list re-enters loading mode.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // Growth while loading means a page arrived, so loading ends, the new total is stored
            // and the page number goes up by one.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // Example with threshold 0: total 21, 5 visible and first visible 16 gives 21 - 5 =
            // 16, which is not more than 16, so onLoadMore runs. Its true result keeps loading set
            // until the total grows.
            if (!loading && (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))) {
                loading = onLoadMore(currentPage, totalItemCount);
            }

            // While the header is the first visible child, mDineLay follows the spacer. Example:
            // header top -120 with spacer top 300 gives y 180; header top -400 gives -100, which
            // is clamped to 0 so the layout sticks at the top.
            if (mMyFeedList.getFirstVisiblePosition() == 0) {
                View view2 = mMyFeedList.getChildAt(0);
                int diff = (view2 == null) ? 0 : view2.getTop();
                int needToScroll = diff + stickyViewSpacer.getTop();
                mDineLay.setY(Math.max(0,needToScroll));
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }
        /**
         * Called with the page number and current total. Returning true keeps the listener in
         * loading mode until more items appear.
         */
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }

    /**
     * Sends the like change for mPosition's row. mLikestr holds the state before the tap: "true"
     * sends a PUT with the like id to remove it, anything else sends a POST that creates a like.
     * The row's isLike is then set from whether the response has data.
     */
    private boolean call_api() {
        JSONObject likeJson = new JSONObject();
        try {
            // The removal body carries only reviewId, the like id, type, device and city. Creating
            // a like also needs userId and restaurantId.
            if (mLikestr.equals("true")) {
                likeJson.put("reviewId", mReviewid);
                likeJson.put("id", mLikeId);
                likeJson.put("type", "like");
                likeJson.put("createFrom",getString(R.string.device));
                likeJson.put("city",PrefUtil.getData1("location",this));
            }else {
                likeJson.put("userId", PrefUtil.getData("user_id", this));
                likeJson.put("restaurantId", mResid);
                likeJson.put("reviewId", mReviewid);
                likeJson.put("type", "like");
                likeJson.put("createFrom",getString(R.string.device));
                likeJson.put("city",PrefUtil.getData1("location",this));
            }
            JSONObject job = null;
            if (mLikestr.equals("true")) {
               job = new JSONObject(HttpUtil.apimPUTResponse("http://feeds.example:3001/api/v1/user/activity/restaurant",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            } else {
                job = new JSONObject(HttpUtil.apimPOSTResponse("http://feeds.example:3001/api/v1/user/activity/restaurant",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            }
            // A response with data counts as liked and, when an id is present, stores the new
            // likeId so a later unlike can send it. A response without data resets isLike to
            // "false".
            if (job.has("data")) {
                JSONObject data = job.getJSONObject("data");
                if (data.has("id")) {
                    mLikeId = data.getString("id");
                    mMyFeedsAll.get(mPosition).put("likeId", mLikeId);
                }
                mMyFeedsAll.get(mPosition).put("isLike", "true");
            } else {
                mMyFeedsAll.get(mPosition).put("isLike", "false");
            }
            // The message and code are stored but not used for the row state above. Errors are
            // only printed, and the method returns true regardless.
            Utils.mResponse = job.getString("message");
            mLikeCode = job.getString("http_code");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
        }
        return true;
    }

    /**
     * Sends the bookmark change in the background and then redraws the list, so the row shows
     * whatever isbookmark postBookmarkData left.
     */
    private class BookmarkDetails extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * postBookmarkData returns true on every path, so onPostExecute always runs its redraw.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (postBookmarkData()) {
                return true;
            } else {
                return false;
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mMyFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * bookmarkStr holds the state before the tap: "true" sends a PUT with the bookmark id to
     * remove it; otherwise a POST with userId and restaurantId adds one. The row's flag is then
     * set from the response's http_code.
     */
    private boolean postBookmarkData() {
        JSONObject likeJson = new JSONObject();
        try {
            if (bookmarkStr.equals("true")) {
                likeJson.put("id", mBookmarkId);
                likeJson.put("type","bookmark");
            } else {
                likeJson.put("type","bookmark");
                likeJson.put("userId",PrefUtil.getData("user_id",this));
                likeJson.put("restaurantId",mResid);
                likeJson.put("createFrom",getString(R.string.device));
            }
        } catch (NumberFormatException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            JSONObject job = null;
            if (bookmarkStr.equals("true")) {
                System.out.println("put "+" " + ":" +"put ");
                job = new JSONObject(HttpUtil.apimPUTResponse("http://feeds.example:3001/api/v1/user/activity/restaurant",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            } else {
                System.out.println("post "+" " + ":" +"post ");
                job = new JSONObject(HttpUtil.apimPOSTResponse("http://feeds.example:3001/api/v1/user/activity/restaurant",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            }
            // Without data in the response, the flag flipped by the tap is left as it is. With
            // data, the new id is stored, and a 200 code marks the row bookmarked while any other
            // code marks it not bookmarked.
            if (!job.isNull("data")) {
                JSONObject data = job.getJSONObject("data");
                mBookmarkId = data.getString("id");
                mMyFeedsAll.get(mPosition).put("bookmarkId", mBookmarkId);
                Utils.mResponse = job.getString("message");
                bookmarkcode = job.getString("http_code");
                if (bookmarkcode.equals("200")) {
                    mMyFeedsAll.get(mPosition).put("isbookmark", "true");
                } else {
                    mMyFeedsAll.get(mPosition).put("isbookmark", "false");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Follows or unfollows mUserId as the logged-in user. With followerstr "true" it sends a PUT
     * carrying the relation id; otherwise it sends a POST and keeps the returned id in
     * mFolloweingId for a later unfollow.
     */
    private boolean call_api1() {
        JSONObject likeJson = new JSONObject();
        try {
            if (followerstr.equals("true")) {
                likeJson.put("followingId", mUserId);
                likeJson.put("id", mFolloweingId);
                likeJson.put("userId",PrefUtil.getData("user_id",this));
                System.out.println("register put :" + likeJson);
            } else {
                likeJson.put("city",PrefUtil.getData1("location",this));
                likeJson.put("followingId", mUserId);
                likeJson.put("userId",PrefUtil.getData("user_id",this));
                System.out.println("register post :" + likeJson);
            }
            JSONObject job = null;
            if (followerstr.equals("true")) {
                System.out.println("put "+":put");
            job = new JSONObject(HttpUtil.apimPUTResponse("http://feeds.example:3001/api/v1/user/follower",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
            } else {
                job = new JSONObject(HttpUtil.apimPOSTResponse("http://feeds.example:3001/api/v1/user/follower",likeJson.toString(),PrefUtil.getData("user_id",this),PrefUtil.getData("log_in_token",this)));
                System.out.println("post json :" + job);
                // The POST response must contain data, or getJSONObject throws, skipping the state
                // update below; followerstr then stays as it was.
                JSONObject data = job.getJSONObject("data");
                if (data.has("id")) {
                    mFolloweingId = data.getString("id");
                    System.out.println("mFolloweingId json :" + mFolloweingId);
                }
            }
            Utils.mResponse = job.getString("message");
            mFollowingcode = job.getString("http_code");
            // Success flips the state and failure keeps it. Not following plus 200 gives true !=
            // false, so followerstr becomes "true"; following plus 200 gives true != true, so it
            // becomes "false"; following plus another code gives false != true, so it stays
            // "true".
            if (job.getString("http_code").equals("200") != followerstr.equals("true")) {
                followerstr = "true";
            } else {
                followerstr = "false";
            }
            System.out.println("followerstr check" + followerstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs call_api off the main thread. Whatever the result, onPostExecute clears mLikes so the
     * next like tap is accepted.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (call_api()) {
                return true;
            } else {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mLikes = false;
        }
    }

    /**
     * Runs call_api1 off the main thread and then sets the Follow button label from the updated
     * followerstr.
     */
    public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (call_api1()) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The label follows followerstr alone, so a failed request leaves the label that
            // matched the state before the tap.
            if (followerstr.equals("true")) {
                mFollowChange.setText("Following");
            } else {
                mFollowChange.setText("Follow");
            }
        }
    }

    /**
     * Pops this profile's id from the shared stack before the default back handling, so the
     * profile underneath finds its own id on top in onResume.
     */
    @Override
    public void onBackPressed() {
        if (Utils.mUser_Ids.size() > 0) {
            int mIndex = Utils.mUser_Ids.size() - 1;
            if (Utils.mUser_Ids.size() > 0) {
                Utils.mUser_Ids.remove(mIndex);
            }
        }
        super.onBackPressed();
    }
}
