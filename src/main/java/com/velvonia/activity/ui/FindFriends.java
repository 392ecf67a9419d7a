/*
 * Searches other users by name as the user types, and lets the user follow or unfollow each
 * result. A TextWatcher on the search box starts a GetSuggestedData task for each query of two or
 * more non-blank characters. Its background step calls getUserDatadetails, which fetches and
 * parses up to five users into mSearchResult, and its onPostExecute copies them into mFriendlist,
 * the list FoodiesAdapter reads for every row. Tapping a row's add-friend area starts
 * friend_unfriend, whose background step runs call_api and collects new field values; these are
 * merged into that row on the main thread before the list is refreshed. The input and output
 * counters stop an older search from setting list visibility while a newer one is still pending.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class FindFriends extends AppCompatActivity {
    private EditText mSearch;
    private ProgressBar mProgressbar;
    private TextView mNoResult, mTitle;
    private ListView mList;
    private Toolbar toolbar;

    /**
     * Set only when a search returns rows, so it stays null until then; the NullPointerException
     * catch in onTextChanged covers that case.
     */
    private FoodiesAdapter mAdapter;
    /**
     * Variables
     */

    private String userid_ = "";
    /**
     * Overwritten by each friend_unfriend constructor with the index of the tapped row.
     */
    private int position = 0;
    /**
     * Rows shown by the list, each mapping keys such as userid, name, image, review, follower,
     * isFollow and followerid to strings; the adapter reads this list directly, so changing it and
     * then notifying the adapter is how the display changes.
     */
    ArrayList<HashMap<String, String>> mFriendlist = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced whole by getUserDatadetails on the background thread and read by onPostExecute on
     * the main thread.
     */
    private ArrayList<HashMap<String, String>> mSearchResult = new ArrayList<HashMap<String, String>>();

    /**
     * These three are written by the row touch handler from the tapped row before a follow request
     * is started.
     */
    private String followerstr = "";
    private String mId = "";
    private String mFolloweingId = "";
    /**
     * Holds the http_code string of the latest follow or unfollow response.
     */
    private String mFollowingcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findfriends);
        /**
         * initialize
         */
        mNoResult = (TextView) findViewById(R.id.noresult);
        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setText(FindFriends.this.getString(R.string.find_friends_title));
        mList = (ListView) findViewById(R.id.list);
        mSearch = (EditText) findViewById(R.id.search_box);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        // SETTING ABOVE TOOLBAR CODE
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        /**
         * Add TextWatcher to Search Box
         */
        mSearch.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Both checks are needed: length counts spaces, so a two-space query passes the
                // first test and is stopped by the trim. Each qualifying keystroke starts a new
                // task, so several searches can be in flight at once.
                if (s.toString().length() >= 2 && !TextUtils.isEmpty(s.toString().trim())) {
                    if (Utils.isOnline(FindFriends.this)) {
                        // fire http request to get data & filter result
                        new GetSuggestedData().execute(s.toString());

                    } else {
                        UIUtils.showSnackBar(mSearch, getString(R.string.nonet));
                    }
                }
                // Below two characters the list is emptied. mAdapter is still null if no search
                // has shown results yet, and the catch absorbs the resulting NullPointerException.
                if (s.toString().length() < 2) {
                    // Clear the result list.
                    try {
                        if (mFriendlist != null) {
                            mFriendlist.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException e) {

                    }
                }

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled on the toolbar in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            FindFriends.this.finish();
            return true;
        }
        //respond to menu item selection
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Async Task
     */
    int input = 0, output = 0;

    /**
     * Runs one search: it shows the spinner and hides the list, fetches in the background, then
     * publishes the rows. input counts tasks started on the main thread, and output counts tasks
     * that have reached getUserDatadetails, so the two match only when no started task is still
     * waiting for its background step.
     */
    private class GetSuggestedData extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            input++;
        }

        @Override
        protected Boolean doInBackground(String... urlStr) {
            return getUserDatadetails(urlStr[0]);
        }


        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The list is refilled from whatever the latest getUserDatadetails call stored, which
            // can belong to a newer query than this task's if another task fetched before this
            // callback ran.
            mFriendlist.clear();
            mFriendlist.addAll(mSearchResult);
            mList.setAdapter(new FoodiesAdapter(FindFriends.this,
                    mFriendlist));
            mProgressbar.setVisibility(View.GONE);
            // Visibility is settled only when every started search has reached its fetch. Example:
            // two keystrokes start tasks A and B, so input is 2. If A's result arrives before B
            // begins fetching, output is 1, and A leaves the list hidden for B to settle.
            if (input == output) {
                try {
                    if (mFriendlist.size() > 0) {
                        mList.setVisibility(View.VISIBLE);
                        mNoResult.setVisibility(View.GONE);
                        // The adapter is kept in mAdapter so that friend_unfriend can notify it
                        // after a follow change.
                        mAdapter = new FoodiesAdapter(FindFriends.this, mFriendlist);
                        mList.setAdapter(mAdapter);
                    } else {
                        mList.setVisibility(View.GONE);
                        mNoResult.setVisibility(View.VISIBLE);
                    }

                } catch (IllegalStateException e) {
                    mProgressbar.setVisibility(View.GONE);

                } catch (Exception e) {
                    mProgressbar.setVisibility(View.GONE);

                }
            }
            // Clears the message that call_api stores from its last response.
            Utils.mResponse = "";
        }
    }

    /**
     * Builds the search URL for the signed-in user, with the query percent-encoded and fixed to
     * the first five matches, then parses the response's data array into one map per user. image
     * becomes an empty string when img or img.small is missing. isFollow is "true" only when the
     * user object has a follower entry, whose id is kept as followerid. Any failure, including a
     * missing totalCount field, stops parsing; the rows parsed before it are still published, and
     * the method returns true in every case.
     */
    private boolean getUserDatadetails(String urlsearch) {
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        String url = "http://api.example:3001/api/v1/user/all" + "?userId=" + PrefUtil.getData(
                "user_id", FindFriends.this) + "&name=" + Uri.encode(urlsearch) + "&skip=" + 0 + "&limit=" + 5;
        System.out.println("url " + url);
        // Runs on the background thread and pairs with the input count checked in onPostExecute.
        output++;
        try {
            JSONObject response = new JSONObject(HttpUtil.apimGETResponse(url,
                    PrefUtil.getData("user_id",
                            FindFriends.this), PrefUtil.getData("log_in_token",
                            FindFriends.this)));
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = data.getJSONObject(i);
                map.put("userid", jsonObject.getString("_id"));
                map.put("friend", "0");
                map.put("name", jsonObject.getString("name"));
                if (jsonObject.has("img")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("img");
                    if (!jsonObject1.isNull("small")) {
                        map.put("image", jsonObject1.getString("small"));
                    } else {
                        map.put("image", "");
                    }
                } else {
                    map.put("image", "");
                }
                JSONObject totalCount = jsonObject.getJSONObject("totalCount");
                map.put("photos", totalCount.getString("photos"));
                map.put("bookmark", totalCount.getString("bookmark"));
                map.put("checkIn", totalCount.getString("checkIn"));
                map.put("beenThere", totalCount.getString("beenThere"));
                map.put("review", totalCount.getString("review"));
                map.put("ratings", totalCount.getString("ratings"));
                map.put("follower", totalCount.getString("follower"));
                map.put("following", totalCount.getString("following"));
                if (jsonObject.has("follower")) {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("follower");
                    map.put("followerid", jsonObject2.getString("id"));
                    map.put("isFollow", "true");
                } else {
                    map.put("isFollow", "false");
                }
                results.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned only after parsing ends, so mSearchResult never holds a list that this call is
        // still building.
        mSearchResult = results;
        return true;
    }

    /**
     * Adpater
     */

    public class FoodiesAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;
        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        viewHold viewholder = null;

        class viewHold {
            public TextView mResName, mLocation, mTime, mReviewDesc, mRate,
                    mBookMark, mTotalComment, mTotalLike;
            public ImageView mUserImage, mCommentImg, mAddFriend;
            public LinearLayout mAddFriendLay;
        }

        public FoodiesAdapter(Context context,
                              ArrayList<HashMap<String, String>> arrayList) {
            this.context = context;
        }

        /**
         * The count comes straight from mFriendlist, so every change to that list must be followed
         * by notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return mFriendlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriendlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // New rows are inflated and their views are cached in a holder stored as the view's
            // tag; recycled rows reuse that holder.
            if (view == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.findfoods_item, null);
                viewholder.mResName = (TextView) view.findViewById(R.id.name);
                viewholder.mLocation = (TextView) view.findViewById(R.id.tag);
                viewholder.mAddFriend = (ImageView) view.findViewById(R.id.addfriend);
                viewholder.mAddFriendLay = (LinearLayout) view.findViewById(R.id.addfriend_lay);
                viewholder.mUserImage = (ImageView) view.findViewById(R.id.profile);
                view.setTag(viewholder);
            } else
                viewholder = (viewHold) view.getTag();
            try {
                viewholder.mResName.setText(mFriendlist.get(position).get(
                        "name"));
                // The second line joins the review count, the reviewss label, the follower count
                // and the follower label.
                viewholder.mLocation.setText(mFriendlist.get(position).get(
                        "review")
                        + " " + getString(R.string.reviewss) + " ,  "
                        + mFriendlist.get(position).get("follower") + " "
                        + getString(R.string.follower));
                // The signed-in user's own row gets no follow button.
                if (PrefUtil.getData("user_id", FindFriends.this).equals(
                        mFriendlist.get(position).get("userid"))) {
                    viewholder.mAddFriend.setVisibility(View.GONE);

                } else {
                    viewholder.mAddFriend.setVisibility(View.VISIBLE);

                }

                // A green tick marks users already followed and a plus sign marks the rest; this
                // is the isFollow value that friend_unfriend flips.
                if (mFriendlist.get(position).get("isFollow").equals("true")) {
                    viewholder.mAddFriend
                            .setBackgroundResource(R.drawable.green_tick);
                } else {
                    viewholder.mAddFriend
                            .setBackgroundResource(R.drawable.plus);
                }

                // Image URLs that contain either of these prefixes, and empty image values, show
                // the bundled placeholder instead of being loaded.
                if ((mFriendlist.get(position)
                        .get("image").contains("https://scontent.xx")) || (mFriendlist.get(position)
                        .get("image").contains("https://fb"))) {

                    System.out.println("Foody Image drawable : Drawable ");
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
                            viewholder.mUserImage, Utils.options);

                } else {
                    if (!TextUtils.isEmpty(mFriendlist.get(position).get("image")))
                        Utils.imageLoader.displayImage(mFriendlist.get(position).get("image"),
                                viewholder.mUserImage, Utils.options);
                    else
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
                                viewholder.mUserImage, Utils.options);
                }


                // Only the finger-up event acts. Other actions return true, so they are consumed
                // and the rest of the gesture keeps arriving here. Without a signed-in user id,
                // the launch screen opens instead of a follow request. Each bind installs a new
                // listener tied to this row's position.
                viewholder.mAddFriendLay .setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() != MotionEvent.ACTION_UP) {
                                    return true;
                                }
                                if (!TextUtils.isEmpty(PrefUtil.getData(
                                        "user_id", FindFriends.this))) {
                                    if (mFriendlist.get(position).get("isFollow")
                                            .equals("true")) {
                                        mId = mFriendlist.get(position).get("userid");
                                        mFolloweingId = mFriendlist.get(position)
                                                .get("followerid");
                                        followerstr = "true";
                                    } else {
                                        mId = mFriendlist.get(position).get("userid");
                                        followerstr = "false";
                                    }
                                    new friend_unfriend(mId, context, position,
                                            mFriendlist.get(position).get("name")).execute();

                                } else {
                                    startActivity(new Intent(FindFriends.this,
                                            LaunchActivity.class));
                                }

                                return false;
                            }
                        });

                // Tapping the name or the photo opens ProfileActivity with the row's userid as an
                // extra.
                viewholder.mResName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /**
                                 * open Profile page
                                 */

                                startActivity(new Intent(FindFriends.this,
                                        ProfileActivity.class).putExtra(
                                        "userid", mFriendlist.get(position)
                                                .get("userid")));

                            }
                        });
                viewholder.mUserImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /**
                                 * open Profile page
                                 */

                                startActivity(new Intent(FindFriends.this,
                                        ProfileActivity.class).putExtra(
                                        "userid", mFriendlist.get(position)
                                                .get("userid")));

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Follows or unfollows the user in one row. The constructor runs on the main thread and
     * snapshots the row's isFollow and followerid, so the request uses the state at the moment of
     * the tap. The background step collects new values in mUpdates, and onPostExecute merges them
     * into that same row map and refreshes the list, so the row is only changed on the main
     * thread.
     */
    public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {

        Context ctx;
        private final String mTaskUserId, mTaskFollower, mTaskFollowingId;
        private final HashMap<String, String> mRow;
        private final HashMap<String, String> mUpdates = new HashMap<String, String>();

        public friend_unfriend(String userId, Context context, int pos, String name) {

            ctx = context;
            mTaskUserId = userId;
            // Writes the activity-wide position field, which later taps overwrite.
            position = pos;
            // Keeps the row map itself, not its index, so the update reaches this user's map even
            // if the list is refilled; a map that a new search has dropped is updated but no
            // longer shown.
            mRow = mFriendlist.get(pos);
            // Any value other than the exact string "true", null included, counts as not
            // following.
            mTaskFollower = "true".equals(mRow.get("isFollow")) ? "true" : "false";
            mTaskFollowingId = mRow.get("followerid");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... p) {
            // call_api reads the target user id from the shared userid_ field, so it is set just
            // before the call.
            userid_ = mTaskUserId;
            return call_api(mTaskFollower, mTaskFollowingId, mUpdates);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // If call_api failed before it put anything, mUpdates is empty and the row keeps its
            // old values.
            mRow.putAll(mUpdates);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a follow or unfollow request and records the resulting row fields in updates. When
     * follower is "true", the user is currently followed: a PUT sends followingId, the follow
     * record id and the signed-in userId. Otherwise a POST sends the stored location as city, plus
     * followingId and userId, and any returned data.id becomes the row's new followerid.
     */
    private boolean call_api(String follower, String followingId, HashMap<String, String> updates) {
        JSONObject postDataParams = new JSONObject();
        try {
            if (follower.equals("true")) {

                postDataParams.put("followingId", userid_);
                postDataParams.put("id", followingId);
                postDataParams.put(
                        "userId",
                        PrefUtil.getData("user_id",
                                FindFriends.this));
                System.out.println("register put : " + postDataParams);
            } else {
                postDataParams.put("city", PrefUtil.getData1(
                        "location",
                        FindFriends.this));
                postDataParams.put("followingId", userid_);
                postDataParams.put(
                        "userId",
                        PrefUtil.getData("user_id",
                                FindFriends.this));
                System.out.println("register post : " + postDataParams);
            }
            JSONObject response;
            if (follower.equals("true")) {
                response = new JSONObject(HttpUtil.apimPUTResponse(
                        "http://api.example:3001/api/v1/user/follower", postDataParams.toString(),
                        PrefUtil.getData("user_id",
                                FindFriends.this), PrefUtil.getData(
                                "log_in_token", FindFriends.this)));
            } else {
                response = new JSONObject(HttpUtil.apimPOSTResponse(
                        "http://api.example:3001/api/v1/user/follower", postDataParams.toString(),
                        PrefUtil.getData("user_id",
                                FindFriends.this), PrefUtil.getData(
                                "log_in_token", FindFriends.this)));
                JSONObject data = response.getJSONObject("data");
                if (data.has("id")) {
                    updates.put("followerid", data.getString("id"));
                }
            }
            Utils.mResponse = response.getString("message");
            mFollowingcode = response.getString("http_code");
            // The new isFollow flips the old state only when http_code is "200". Example: a
            // followed user and a PUT returning "200" give true != true, which is false, so
            // isFollow becomes "false". A PUT returning "500" gives false != true, so the row
            // stays followed. A POST returning "200" gives true != false, so isFollow becomes
            // "true".
            if (mFollowingcode.equals("200") != follower.equals("true")) {
                updates.put("isFollow", "true");
            } else {
                updates.put("isFollow", "false");
            }
        } catch (JSONException e) {
            // A JSON error leaves updates with whatever was put before it, possibly only
            // followerid, and the method still returns true.
            e.printStackTrace();
        }
        return true;

    }
}
