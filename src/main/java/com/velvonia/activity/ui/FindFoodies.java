/*
 * Lists suggested users fetched page by page from a REST endpoint and lets the signed-in user
 * follow or unfollow each one. GetSuggestedData runs getUserDatadetails off the UI thread; that
 * method parses each user into a string map and appends the batch to mFoodieslist on the UI
 * thread. Its onPostExecute then creates or refreshes FoodiesAdapter and switches between
 * progress, empty and no-network layouts. Tapping a row's add-friend area starts FriendUnfriend,
 * whose addFriend sends a POST to follow or a PUT to undo a follow, then writes the new isFollow
 * value back into that row's map. The flags mFirstLoading and mLoadingFinished coordinate the
 * first-load spinner with the list's footer row.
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

public class FindFoodies extends AppCompatActivity {

    private TextView mFindFriends,mSuggest,mFriendsFb;
    private ListView mFoodlist;
    private Toolbar toolbar;
    private View mProgressLay,mNoNetwork;
    private LinearLayout mNoResult;
    private ProgressView mProgressView;
    private ImageView mRetry;

    /**
     * Backing list for FoodiesAdapter; each map holds id, name, image, the totalCount numbers as
     * strings, isFollow ("true" or "false") and, for followed users, followerid.
     */
    ArrayList<HashMap<String, String>> mFoodieslist = new ArrayList<HashMap<String, String>>();
    private FoodiesAdapter mAdapter;
    public String userid_ = "",username = "";
    public int position;
    /**
     * Scratch values shared between row binding, the touch handler and FriendUnfriend; followerstr
     * and mFolloweingId must be set before a FriendUnfriend is constructed, because it copies them
     * then.
     */
    private String mFollowerId = "",mFollowingcode="",followerstr="",mFolloweingId = "";
    private int mPosition = 0;
    private String mId = "";

    /**
     * Page size sent as the limit query parameter.
     */
    int mLimit = 20;

    /**
     * When true, the footer row is drawn blank instead of as a loading spinner.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only for a fetch started from onCreate or the retry button; it selects the full-screen
     * spinner and the end-of-data check in onPostExecute.
     */
    boolean mFirstLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findfoods);

        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mFindFriends = (TextView) findViewById(R.id.velvonia_friends);
        mNoResult = (LinearLayout) findViewById(R.id.no_result_lay);
        mSuggest = (TextView) findViewById(R.id.suggested);
        mFoodlist = (ListView) findViewById(R.id.findlist);
        mFriendsFb = (TextView) findViewById(R.id.friends_fb);

        // Without a saved location no fetch starts, and the suggestion label instead opens
        // SelectLocation.
        if(TextUtils.isEmpty(PrefUtil.getData1("location", FindFoodies.this))) {
            mSuggest.setText(getString(R.string.select_location_caps));
            mSuggest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goLocation = new Intent(FindFoodies.this, SelectLocation.class);
                    startActivity(goLocation);
                }
            });
        } else {
            mSuggest.setText(getString(R.string.suggested_user));
            if(Utils.isOnline(FindFoodies.this)) {
                mFirstLoading = true;
                // The argument becomes the skip value, so the first request asks for rows from
                // offset 0.
                new GetSuggestedData().execute(0);
            } else {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }

        mFindFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finding friends also requires a saved location, so without one the user is sent
                // to pick one first.
                if(TextUtils.isEmpty(PrefUtil.getData1("location", FindFoodies.this))) {
                    mSuggest.setText(getString(R.string.select_location_caps));
                    Intent goLocation = new Intent(FindFoodies.this, SelectLocation.class);
                    startActivity(goLocation);
                } else {
                    mSuggest.setText(getString(R.string.suggested_user));
                    Intent goFriend = new Intent(FindFoodies.this, FindFriends.class);
                    startActivity(goFriend);
                }

            }
        });

        mFriendsFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goFriendFb = new Intent(FindFoodies.this, FriendsOnFacebook.class);
                startActivity(goFriendFb);
            }
        });

        // Each page number the listener reports is passed unchanged as the skip value of the next
        // request.
        mFoodlist.setOnScrollListener(new EndlessScrollListener(0,0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // Further pages are requested only once at least 19 users are held, so a short
                // first result never triggers paging.
                if(mFoodieslist.size() >=19) {
                    if(Utils.isOnline(FindFoodies.this)) {
                        new GetSuggestedData().execute(page);
                    } else {
                        UIUtils.displayToast(FindFoodies.this, getString(R.string.nonet));
                    }
                }
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner is shown at once, and connectivity is checked 200 ms later on the
                // main thread, so the spinner is briefly visible even when the device is still
                // offline.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        if(Utils.isOnline(FindFoodies.this)) {
                            mFirstLoading = true;
                            new GetSuggestedData().execute(0);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        // Notification and bookmark items are consumed without doing anything.
        if (id == R.id.notification) {
            //Notifications
            return true;
        }

        if(id == R.id.bookmark) {
            //Bookmark
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on GetSuggestedData's worker thread; it returns false on any exception, in which case
     * nothing is appended.
     */
    private boolean getUserDatadetails(int skip) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

        // For example, skip 0 with mLimit 20 requests the first 20 users, excluding nothing on the
        // client side.
        String url = "http://foodapp.example:3001/api/v1/user/all?userId="+ PrefUtil.getData("user_id", FindFoodies.this)+"&skip="+skip+"&limit="+mLimit;
        System.out.println("url " + url);

        try{
            JSONObject jObj = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", FindFoodies.this), PrefUtil.getData("log_in_token", FindFoodies.this)));
            System.out.println("json res " + jObj);
            // An http_code of "400" marks the end of data, but parsing still continues; if "data"
            // is then missing, getJSONArray throws and false is returned.
            if(jObj.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }

            JSONArray feedsData = jObj.getJSONArray("data");

            for(int i=0;i<feedsData.length();i++) {
                HashMap<String,String> mfeeds = new HashMap<String, String>();
                JSONObject eachData = feedsData.getJSONObject(i);
                mfeeds.put("id",eachData.getString("_id"));
                mfeeds.put("name",eachData.getString("name"));
                // The image key is always set, to an empty string when img is missing or null or
                // has no small entry, so later code can call contains on it.
                if(eachData.has("img") && !eachData.isNull("img")) {
                    JSONObject img = eachData.getJSONObject("img");
                    if(!img.isNull("small")) {
                        mfeeds.put("image",img.getString("small"));
                    } else {
                        mfeeds.put("image","");
                    }
                } else {
                    mfeeds.put("image","");
                }
                // Counters are kept as strings because the whole row is a string map read directly
                // into labels.
                JSONObject totalCount = eachData.getJSONObject("totalCount");
                mfeeds.put("photos",totalCount.getString("photos"));
                mfeeds.put("bookmark",totalCount.getString("bookmark"));
                mfeeds.put("checkIn",totalCount.getString("checkIn"));
                mfeeds.put("beenThere",totalCount.getString("beenThere"));
                mfeeds.put("review",totalCount.getString("review"));
                mfeeds.put("ratings",totalCount.getString("ratings"));
                mfeeds.put("follower",totalCount.getString("follower"));
                mfeeds.put("following",totalCount.getString("following"));
                // A follower object means the current user already follows this person; its id is
                // the follow record later sent with the PUT that undoes the follow.
                if(eachData.has("follower")) {
                    JSONObject follwer = eachData.getJSONObject("follower");
                    mfeeds.put("followerid",follwer.getString("id"));
                    mfeeds.put("isFollow", "true");
                } else {
                    mfeeds.put("isFollow", "false");
                }
                fetched.add(mfeeds);
            }
            // The list is changed only on the UI thread, where the adapter reads it. This posted
            // append is queued before doInBackground returns, so it runs ahead of onPostExecute,
            // which then sees the new size.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFoodieslist.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            System.out.println("Exception "+e.toString());
            return false;
        }

        return true;
    }

    /**
     * The parameters shadow the fields of the same names, so assignments here change the local
     * copies and not the activity's fields. Runs on FriendUnfriend's worker thread.
     */
    private boolean addFriend(String userid_, int position, String followerstr, String mFolloweingId) {

        JSONObject jObj = new JSONObject();
        JSONObject json;
        try {
            // followerstr "true" means the user is currently followed: the body names the existing
            // follow record by id. Otherwise it carries the city for a new follow.
            if(followerstr.equals("true")) {
                jObj.put("followingId", userid_);
                jObj.put("id", mFolloweingId);
                jObj.put("userId", PrefUtil.getData("user_id", FindFoodies.this));
            } else {
                jObj.put("city", PrefUtil.getData1("location", FindFoodies.this));
                jObj.put("followingId", userid_);
                jObj.put("userId", PrefUtil.getData("user_id", FindFoodies.this));
            }

            if(followerstr.equals("true")) {
                json = new JSONObject(HttpUtil.apimPUTResponse("http://foodapp.example:3001/api/v1/user/follower", jObj.toString(), PrefUtil.getData("user_id", FindFoodies.this), PrefUtil.getData("log_in_token", FindFoodies.this)));
            } else {
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://foodapp.example:3001/api/v1/user/follower", jObj.toString(), PrefUtil.getData("user_id", FindFoodies.this), PrefUtil.getData("log_in_token", FindFoodies.this)));
                // The id returned for a new follow is stored as the row's followerid so a later
                // tap can send it with the PUT.
                JSONObject object = json.getJSONObject("data");
                if(object.has("id")) {
                    mFolloweingId = object.getString("id");
                    mFoodieslist.get(position).put("followerid",mFolloweingId);
                }
            }

            // The server's message is left in Utils.mResponse for other screens to read.
            Utils.mResponse = json.getString("message");
            mFollowingcode = json.getString("http_code");

            // isFollow flips only on a 200 reply. Following with 200 gives true != true, so
            // "false"; not following with 200 gives true != false, so "true"; any other code keeps
            // the old value.
            if(mFollowingcode.equals("200") != followerstr.equals("true")) {
                mFoodieslist.get(position).put("isFollow","true");
            } else {
                mFoodieslist.get(position).put("isFollow","false");
            }
        } catch (JSONException e) {
            // A JSON parse failure is printed and true is still returned, so the list is redrawn
            // with whatever state the row has.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows one row per user plus a trailing footer row that is either a loading spinner or blank.
     */
    public class FoodiesAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;

        public FoodiesAdapter(Context c){
            context = c;
        }
        /**
         * Nothing here changes this from -1, so the footer test reduces to mLoadingFinished alone.
         */
        protected int serverListSize = -1;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        public static final int VIEW_TYPE_LOADING = 0;

        @Override
        public int getCount() {
            // One extra position for the footer; for example, 20 users give 21 rows.
            return mFoodieslist.size()+1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only user rows respond to clicks; the footer is disabled.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or past the list size are the footer; with 20 users, positions 0 to 19
            // are users and 20 is the footer.
            return (position >= mFoodieslist.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position) {
            // The footer has no data, so null is returned for it.
            return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mFoodieslist.get(position) : null;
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
        }

        /**
         * Returns a blank view when loading has finished, otherwise the list_footer layout,
         * inflated once and reused.
         */
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            //Mark::- Show ending once all the data loaded
            if (position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }

            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }
        /**
         * Binds one user map to a findfoods_item row, creating and tagging a viewHold only for new
         * rows.
         */
        public View getDataRow(final int position, View convertView, ViewGroup parent) {

            final viewHold holder;

            if (convertView == null) {

                holder = new viewHold();

                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.findfoods_item, null);

                holder.mResName = (TextView) convertView.findViewById(R.id.name);
                holder.mLocation = (TextView) convertView.findViewById(R.id.tag);
                holder.mAddFriend = (ImageView) convertView.findViewById(R.id.addfriend);
                holder.mAddFriendLay = (LinearLayout) convertView.findViewById(R.id.addfriend_lay);
                holder.mUserImage = (ImageView) convertView.findViewById(R.id.profile);

                convertView.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
            }

            try {

                holder.mResName.setText(mFoodieslist.get(position).get("name"));
                holder.mLocation.setText(mFoodieslist.get(position).get("review")+" "+getString(R.string.reviewss)+" , "+mFoodieslist.get(position).get("follower")+" "+getString(R.string.follower));

                // Compared with the signed-in user's id so that a user never sees a follow button
                // on their own row.
                mFollowerId = mFoodieslist.get(position).get("id");

                if(PrefUtil.getData("user_id", FindFoodies.this).equals(mFollowerId)) {
                    holder.mAddFriend.setVisibility(View.GONE);
                } else {
                    holder.mAddFriend.setVisibility(View.VISIBLE);
                }

                // A green tick marks a followed user and a plus marks one who is not followed.
                if(mFoodieslist.get(position).get("isFollow").equals("true")){
                    holder.mAddFriend.setBackgroundResource(R.drawable.green_tick);
                }else{
                    holder.mAddFriend.setBackgroundResource(R.drawable.plus);
                }

                // Image URLs containing either of these prefixes, and empty URLs, are replaced
                // with the placeholder drawable.
                if(!mFoodieslist.get(position).get("image").contains("https://scontent.xx") && !mFoodieslist.get(position).get("image").contains("https://fb")) {
                    System.out.println("Foody Image : " + mFoodieslist.get(position).get("image"));
                    if (!TextUtils.isEmpty(mFoodieslist.get(position).get("image"))) {
                        Utils.imageLoader.displayImage(mFoodieslist.get(position).get("image"), holder.mUserImage, Utils.options);
                    } else {
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, holder.mUserImage, Utils.options);
                    }
                } else {
                    System.out.println("Foody Image drawable : Drawable ");
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, holder.mUserImage, Utils.options);
                }

                // A new listener is set on each bind so that it refers to this row's position,
                // even when the row view is recycled.
                holder.mAddFriendLay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Non-UP events are consumed so the gesture continues and the UP event
                        // arrives; the action runs once per tap, on release.
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }

                        // Only a signed-in user can follow; otherwise LaunchActivity is opened.
                        if(!TextUtils.isEmpty(PrefUtil.getData("user_id",FindFoodies.this))) {
                            if(mFoodieslist.get(position).get("isFollow").equals("true")){
                                mId = mFoodieslist.get(position).get("id");
                                mFolloweingId = mFoodieslist.get(position).get("followerid");
                                followerstr = "true";
                            } else {
                                mId = mFoodieslist.get(position).get("id");
                                followerstr = "false";
                            }
                            // The shared fields above are set first because FriendUnfriend copies
                            // followerstr and mFolloweingId when it is constructed.
                            new FriendUnfriend(mId,context,position,mFoodieslist.get(position).get("name")).execute();
                        } else {
                            Intent goliveLoc = new Intent(FindFoodies.this,LaunchActivity.class);
                            startActivity(goliveLoc);
                        }
                        return false;
                    }
                });

                // Both the name and the picture open the profile of the user in this row.
                holder.mResName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FindFoodies.this,ProfileActivity.class).putExtra("userid", mFoodieslist.get(position).get("id")));
                    }
                });

                holder.mUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FindFoodies.this,ProfileActivity.class).putExtra("userid", mFoodieslist.get(position).get("id")));
                    }
                });



            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        class viewHold {

            public TextView mResName;
            public TextView mLocation;
            public ImageView mAddFriend;
            public LinearLayout mAddFriendLay;
            public TextView mReviewDesc;
            public ImageView mCommentImg;

            public TextView mRate;
            public TextView mBookMark;
            public TextView mTotalLike;
            public TextView mTotalComment;
            public TextView mTime;

            public ImageView mUserImage;

        }
    }

    /**
     * Runs addFriend for one row off the UI thread, then redraws the list.
     */
    public class FriendUnfriend extends AsyncTask<Void,Void,Boolean> {

        Context ctx;
        /**
         * Field initializers run before the constructor body, so each task captures followerstr
         * and mFolloweingId at creation; later taps that change those fields do not affect a task
         * already created.
         */
        private final String mTaskUserId, mTaskFollower = followerstr, mTaskFollowingId = mFolloweingId;
        private final int mTaskPosition;

        public FriendUnfriend(String id, Context ctx, int pos,String username_) {

            this.ctx = ctx;
            mTaskUserId = id;
            mTaskPosition = pos;
            // The activity's username field takes the tapped row's name.
            username = username_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            return addFriend(mTaskUserId, mTaskPosition, mTaskFollower, mTaskFollowingId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The redraw shows the tick or plus matching the isFollow value written by addFriend.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page of suggested users; its Integer argument is the skip offset.
     */
    private class GetSuggestedData extends AsyncTask<Integer ,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on every fetch so the footer shows a spinner while a page is loading.
            mLoadingFinished = false;

            if(mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer ... args ) {
            return getUserDatadetails(args[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Only the first load uses the full-screen progress layout; later pages rely on the
            // footer spinner.
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }

            // After the first load, 19 rows or fewer means there is nothing more to fetch: 12
            // users mark loading as finished, while 20 users leave the footer spinning.
            if(mFirstLoading && mFoodieslist.size()>0) {
                if(mFoodieslist.size() <= 19)
                    mLoadingFinished = true;
                else
                    mLoadingFinished = false;
            }

            // Cleared so later pages skip the full-screen spinner and the end-of-data check.
            mFirstLoading = false;

            if(mFoodieslist.size()>0) {

                mFoodlist.setVisibility(View.VISIBLE);
                mNoResult.setVisibility(View.GONE);
                // The adapter is created on the first non-empty result and only refreshed
                // afterwards.
                if(mFoodlist.getAdapter()==null) {
                    mAdapter = new FoodiesAdapter(FindFoodies.this);
                    mFoodlist.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mFoodlist.setVisibility(View.GONE);
                // With no rows, a successful fetch shows the no-result layout, and a failed one
                // shows the no-network layout with its retry button.
                mNoResult.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);

            }

        }

    }
}
