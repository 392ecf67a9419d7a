/*
 * Shows the users who liked one photo, fetched page by page from the activity endpoint and listed
 * with a follow toggle on each row. onCreate reads the photo and restaurant ids from the intent
 * and starts the first Likelisting; the scroll listener and the retry button start later loads.
 * like_listing parses each page into string maps and appends them to mLike_list on the UI thread,
 * and LikeAdapter renders that list plus a trailing footer row. A tap on a row's follow area
 * writes shared fields, which AddFriend copies when built and passes to addFriend, whose reply
 * rewrites that row's isFollow value.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class ReviewPhotosLikes extends AppCompatActivity {


    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private ImageView mNoImage;
    private TextView mNoResult;
    private ImageView mRetry;
    private ListView mLikelist;
    private LikeAdapter mAdapter;
    private TextView mTitle;
    private Toolbar toolbar;
    private String userid_ = "";
    private int position = 0;
    /**
     * Every row fetched so far, page after page; like_listing appends to it only on the UI thread,
     * and the adapter reads it by position.
     */
    ArrayList<HashMap<String, String>> mLike_list = new ArrayList<>();
    /**
     * Scratch values written by a row's follow tap just before an AddFriend is built; that task
     * copies followerstr and mFolloweingId at construction.
     */
    private String id = "", followerstr = "", mFolloweingId = "", mFollowingcode = "", mResid;
    /**
     * Page size, sent as the limit parameter of each request.
     */
    int mLimit = 20;
    /**
     * Set when a page reply carries http_code 400, which makes the footer row render blank;
     * cleared when the next load starts.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only for a load started from onCreate or retry, so only those loads show and hide the
     * full-screen progress layout.
     */
    boolean mFirstLoading = false;
    private String mPhotoid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list);

        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mLikelist = (ListView) findViewById(R.id.likelist);
        mTitle = (TextView) findViewById(R.id.header_title);
        mNoImage = (ImageView) findViewById(R.id.noresultimage);
        mNoResult = (TextView) findViewById(R.id.noresult);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Both extras go into every request URL; a missing extra is written there as the text
        // null.
        if (getIntent()!=null){
            mPhotoid = getIntent().getStringExtra("photo_id");
            mResid = getIntent().getStringExtra("id");
        }

        // Skip 0 asks for the first page; when offline, the retry layout is shown instead of the
        // spinner.
        if (Utils.isOnline(ReviewPhotosLikes.this)) {
            mFirstLoading = true;
            new Likelisting().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // The page value this listener hands over is sent unchanged as the skip parameter of the
        // request.
        mLikelist.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                if (Utils.isOnline(ReviewPhotosLikes.this)) {
                    new Likelisting().execute(page);
                } else {
                    UIUtils.displayToast(ReviewPhotosLikes.this, getString(R.string.nonet));
                }
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();

                // Connectivity is checked again 200 ms after the spinner is shown; if still
                // offline, the retry layout comes back.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (Utils.isOnline(ReviewPhotosLikes.this)) {
                            mFirstLoading = true;
                            new Likelisting().execute(0);
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);

            }
        });


    }

    /**
     * Loads one page off the UI thread; the Integer argument is the skip offset, and the result is
     * false only when the reply could not be parsed.
     */
    private class Likelisting extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared at each start so the footer shows its spinner while this page loads;
            // like_listing may set it again.
            mLoadingFinished = false;
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... i) {

            if (like_listing(i[0])) {
                return true;
            } else {
                return false;
            }
        }

        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;
            super.onPostExecute(result);
            // mLike_list already holds the new page here, since like_listing posted the append
            // with runOnUiThread before returning, so it runs ahead of this callback on the main
            // thread. The title shows the running total, e.g. 20 after one full page and 35 after
            // a second page of 15.
            if (mLike_list.size() > 0) {
                mTitle.setText(mLike_list.size() + " " + getString(R.string.likes));
                mLikelist.setVisibility(View.VISIBLE);
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                // The adapter is created on the first non-empty result only; later pages just
                // refresh it.
                if (mLikelist.getAdapter() == null) {
                    mAdapter = new LikeAdapter(ReviewPhotosLikes.this);
                    mLikelist.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // With nothing loaded, a parse failure shows the no-network layout, while a good
                // but empty reply shows the no-result image and text.
                mTitle.setText("0" + " " + getString(R.string.likes));
                mLikelist.setVisibility(View.GONE);
                mNoImage.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoResult.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Fetches one page at skip i and limit mLimit and returns false on any JSONException; the
     * page's items are added only after the whole array parses, so a failure keeps none of them.
     */
    private boolean like_listing(Integer i) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<>();
        String url;
        // The userId parameter is added only when a user id is stored.
        if (TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotosLikes.this))) {
            url = "http://backend.example:3001/api/v1/activity/" + mResid + "/restaurant?type=like&skip=" + i + "&limit=" + mLimit + "&photoId=" +mPhotoid;
        } else {
            url = "http://backend.example:3001/api/v1/activity/" + mResid + "/restaurant?type=like&userId=" + PrefUtil.getData("user_id", ReviewPhotosLikes.this) + "&skip=" + i + "&limit=" + mLimit + "&photoId=" +mPhotoid;
        }
        try {
            JSONObject main = new JSONObject(HttpUtil.apimGETResponse(
                    url, PrefUtil.getData("user_id", ReviewPhotosLikes.this), PrefUtil.getData("log_in_token", ReviewPhotosLikes.this)));
            // The flag is raised before data is read, so it stays set even if parsing below fails.
            if (main.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }

            JSONArray jsonArray = main.getJSONArray("data");
            for (int j = 0; j < jsonArray.length(); j++) {
                HashMap<String, String> map = new HashMap<>();

                JSONObject obj = jsonArray.getJSONObject(j);
                // These five keys are required; a missing one throws and fails the whole page.
                map.put("_id", obj.getString("_id"));
                map.put("type", obj.getString("type"));
                map.put("restaurantId", obj.getString("restaurantId"));
                map.put("city", obj.getString("city"));

                map.put("cOn", obj.getString("cOn"));

                // user, img and totalCount are optional; when absent, their keys stay out of the
                // map and get returns null for them.
                if (obj.has("user")) {
                    JSONObject user = obj.getJSONObject("user");
                    map.put("name", user.getString("name"));

                    map.put("user_id", user.getString("_id"));
                    if (user.has("img")) {
                        JSONObject pht = user.getJSONObject("img");
                        map.put("user_image", pht.getString("small"));
                    }

                    if (user.has("totalCount")) {
                        JSONObject mCount = user.getJSONObject("totalCount");
                        map.put("followers", mCount.getString("follower"));
                        map.put("reviews", mCount.getString("review"));
                    }

                }

                // A follower object marks a person the current user already follows; its id is
                // what a later unfollow sends.
                if (obj.has("follower")) {
                    JSONObject follower = obj.getJSONObject("follower");
                    map.put("followerid", follower.getString("id"));
                    map.put("isFollow", "true");
                } else {
                    map.put("isFollow", "false");
                }

                fetched.add(map);
            }
            // The append runs on the UI thread because the adapter reads mLike_list there; parsing
            // fills only the local fetched list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLike_list.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }


    /**
     * Renders the mLike_list rows followed by one footer row, with two view types so ListView
     * never recycles a footer as a data row or the reverse.
     */
    public class LikeAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;
        /**
         * Starts at -1, so every position passes the first test in getFooterView.
         */
        protected int serverListSize = -1;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        public static final int VIEW_TYPE_LOADING = 0;

        public LikeAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // one extra row for the loading footer
            return mLike_list.size() + 1;

        }

        /**
         * Only data rows can be selected; the footer row is disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 items, positions 0 to 2 are data rows and position 3, the extra one counted
            // by getCount, is the footer.
            return (position >= mLike_list.size() ? VIEW_TYPE_LOADING
                    : VIEW_TYPE_ACTIVITY);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
                return mLike_list.get(position);
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                return getFooterView(position, convertView, parent);
            }
            return getDataRow(position, convertView, parent);
        }

        public View getFooterView(int position, View convertView,
                                  ViewGroup parent) {
            // With serverListSize at -1 this reduces to mLoadingFinished: after a 400 page the
            // footer becomes an empty View instead of the list_footer layout.
            if (position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }
            View loadingView = convertView;
            if (loadingView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingView = inflater.inflate(R.layout.list_footer, null);
            }
            return loadingView;
        }


        public View getDataRow(final int position, View convertView,
                               ViewGroup parent) {
            View row = null;
            viewHold holder = null;
            // Holder pattern: a new row caches its child views in its tag, and a recycled row
            // reuses them.
            if (convertView == null) {
                holder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.add_friends_adapter, null);

                holder.mUserName = (TextView) row.findViewById(R.id.name);
                holder.mReview = (TextView) row.findViewById(R.id.tag);
                holder.addfriend = (ImageView) row.findViewById(R.id.addfriend);
                holder.mLikeLay = (LinearLayout) row.findViewById(R.id.addfriend_lay);
                holder.mUserImage = (ImageView) row.findViewById(R.id.profile);

                row.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
                row = convertView;
            }
            // Any exception while binding is printed, and the row is returned as far as it was
            // bound.
            try {
                holder.mUserName.setText(mLike_list.get(position).get("name"));

                // Missing counts print as null; with review 3 and follower 12 the text reads 3,
                // the reviews string, a comma, then 12 and the follower string.
                holder.mReview.setText(mLike_list.get(position).get("reviews") + " " + getString(R.string.reviewss) + " " + ","
                        + " " + mLike_list.get(position).get("followers") + "  " + getString(R.string.follower));

                // The toggle is hidden on the current user's own row.
                if (PrefUtil.getData("user_id", ReviewPhotosLikes.this).equals(mLike_list.get(position).get("user_id"))) {
                    holder.addfriend.setVisibility(View.GONE);
                } else {
                    holder.addfriend.setVisibility(View.VISIBLE);
                }

                if (mLike_list.get(position).get("isFollow").equals("true")) {
                    holder.addfriend.setBackgroundResource(R.drawable.green_tick);
                } else {
                    holder.addfriend.setBackgroundResource(R.drawable.plus);
                }
                if (!TextUtils.isEmpty(mLike_list.get(position).get("user_image"))) {
                    // the tag holds the last loaded url, so a recycled row is not reloaded
                    if(!(holder.mUserImage.getTag()!=null && holder.mUserImage.getTag()
                            .equals(mLike_list.get(position).get("user_image")))) {
                        Utils.imageLoader.displayImage(mLike_list.get(position).get("user_image"), holder.mUserImage, Utils.options);
                        holder.mUserImage.setTag(mLike_list.get(position).get("user_image"));
                    }
                }else{
                    // Without an image URL, the bundled profile drawable is loaded through the
                    // same image loader.
                    Utils.imageLoader.displayImage("drawable://"+R.drawable.photo_profile, holder.mUserImage, Utils.options);
                }

                // The listener is set again on every bind so it captures this row's position.
                holder.mLikeLay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Events other than ACTION_UP are consumed so the layout keeps receiving
                        // the gesture; the action runs once, on release.
                        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotosLikes.this))) {

                            // These shared fields must be set before AddFriend is constructed,
                            // since its field initialisers copy followerstr and mFolloweingId at
                            // that moment. When already following, the follower record id is sent
                            // as both ids; otherwise the row user's own id is sent.
                            if (mLike_list.get(position).get("isFollow").equals("true")) {
                                id = mLike_list.get(position).get("followerid");
                                mFolloweingId = id;
                                followerstr = "true";
                            } else {
                                id = mLike_list.get(position).get("user_id");
                                followerstr = "false";
                            }
                            new AddFriend(id,context, position, mLike_list.get(position).get("name")).execute();
                        }else{
                            startActivity(new Intent(ReviewPhotosLikes.this,LaunchActivity.class));
                        }




                        return false;
                    }
                });


                // Name and picture both open this row user's profile, or LaunchActivity when no
                // user id is stored.
                holder.mUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotosLikes.this))){
                            startActivity(new Intent(ReviewPhotosLikes.this, ProfileActivity.class).putExtra("userid", mLike_list.get(position).get("user_id")));
                        }else{
                            startActivity(new Intent(ReviewPhotosLikes.this,LaunchActivity.class));
                        }
                    }
                });

                holder.mUserImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotosLikes.this))){
                            startActivity(new Intent(ReviewPhotosLikes.this, ProfileActivity.class).putExtra("userid", mLike_list.get(position).get("user_id")));
                        }else{
                            startActivity(new Intent(ReviewPhotosLikes.this,LaunchActivity.class));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;

        }

        /**
         * getDataRow assigns only the name, tag, toggle, toggle layout and profile image fields.
         */
        class viewHold {
            public TextView mUserName, mReview, mLocation, mReviewDesc, mBookMark;
            public ImageView mUserImage, mCommentImg;
            public ImageView addfriend;
            public LinearLayout mLikeLay;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Sends one follow or unfollow for a row off the UI thread; mTaskFollower and mTaskFollowingId
     * are copied from the activity's shared fields when the task is built, so a later tap cannot
     * change a task already queued.
     */
    public class AddFriend extends AsyncTask<Void, Void, Boolean> {

        Context ctx;
        private final String mTaskUserId, mTaskFollower = followerstr, mTaskFollowingId = mFolloweingId;
        private final int mTaskPosition;

        public AddFriend(String uid, Context mContext, int p, String n) {
            ctx = mContext;
            mTaskUserId = uid;
            mTaskPosition = p;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return addFriend(mTaskUserId, mTaskPosition, mTaskFollower, mTaskFollowingId);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Redraws the rows so the toggle shows the isFollow value addFriend just wrote.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unfollows with a PUT when followerstr is true, otherwise follows with a POST, then writes
     * the row's isFollow from the reply. It returns true even after a JSONException, and a failure
     * before the last step leaves isFollow as it was.
     */
    private boolean addFriend(String userid_, int position, String followerstr, String mFolloweingId) {

        JSONObject obj = new JSONObject();
        try {
            // Both branches send type follower; only the follow request carries city, and only the
            // unfollow request carries id.
            if (followerstr.equals("true")) {
                obj.put("type", "follower");
                obj.put("followingId", userid_);
                obj.put("id", mFolloweingId);
                obj.put("createFrom", getString(R.string.device));
                obj.put("userId", PrefUtil.getData("user_id", ReviewPhotosLikes.this));
            } else {
                obj.put("type", "follower");
                obj.put("city", PrefUtil.getData1("location", ReviewPhotosLikes.this));
                obj.put("followingId", userid_);
                obj.put("createFrom", getString(R.string.device));
                obj.put("userId", PrefUtil.getData("user_id", ReviewPhotosLikes.this));
            }
            JSONObject feedobj = null;
            if (followerstr.equals("true")) {
                feedobj = new JSONObject(HttpUtil.apimPUTResponse("http://backend.example:3001/api/v1/user/activity/restaurant", obj.toString(), PrefUtil.getData("user_id", ReviewPhotosLikes.this), PrefUtil.getData("log_in_token", ReviewPhotosLikes.this)));
            } else {

                feedobj = new JSONObject(HttpUtil.apimPOSTResponse("http://backend.example:3001/api/v1/user/activity/restaurant", obj.toString(), PrefUtil.getData("user_id", ReviewPhotosLikes.this), PrefUtil.getData("log_in_token", ReviewPhotosLikes.this)));

                // The new follow record id from data is stored in the row's followerid so a later
                // unfollow can send it; the assignment goes to the parameter, which shadows the
                // field.
                JSONObject data = feedobj.getJSONObject("data");
                if (data.has("id")) {
                    mFolloweingId = data.getString("id");
                    mLike_list.get(position).put("followerid", mFolloweingId);
                }
            }
            // The server's message is kept in Utils.mResponse.
            Utils.mResponse = feedobj.getString("message");
            mFollowingcode = feedobj.getString("http_code");
            // isFollow becomes true when success and the previous state differ: not following with
            // 200 gives true, following with 200 gives false, and any other code keeps the old
            // state, e.g. following with 400 stays true.
            if (mFollowingcode.equals("200") != followerstr.equals("true")) {
                mLike_list.get(position).put("isFollow", "true");
            } else {
                mLike_list.get(position).put("isFollow", "false");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;


    }

}
