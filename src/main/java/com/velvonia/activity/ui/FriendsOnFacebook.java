/*
 * Shows which of the signed-in user's Facebook friends also have accounts on the app's own server,
 * and lets the user follow or unfollow them from a list. On create it checks connectivity, then
 * either fetches the friend list through the Graph API or, when no access token is stored, logs
 * out and starts a Facebook login whose callback runs the same fetch. The friend ids collected in
 * mIds are posted to the server by the SendUserIds task. The server's reply fills mFriendsAll,
 * which is the only list the adapter draws. Tapping a row's add control runs friend_unfriend,
 * which sends a follow or unfollow request for that row and flips its isFollow flag when the
 * server answers 200.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsOnFacebook extends AppCompatActivity {

    private LinearLayout mNoResultLay;
    private FriendsAdapter mAdapter;
    private ListView mFriendsList;
    private Toolbar toolbar;
    /**
     * Row index that call_api acts on; friend_unfriend writes it just before calling call_api.
     */
    private int position = 0;
    /**
     * Server id of the user to follow or unfollow, set together with position.
     */
    private String userid_ = "";
    /**
     * Raw friends from the Graph response, each map holding "name" and "id"; every fetch appends
     * to it.
     */
    ArrayList<HashMap<String, String>> mFriends = new ArrayList<>();
    /**
     * Server profiles built by sendUserId and backing the adapter, with keys "id", "name",
     * "image", eight count fields, "isFollow" and, when followed, "followerid".
     */
    ArrayList<HashMap<String, String>> mFriendsAll = new ArrayList<>();
    /**
     * Facebook ids sent to the server as socialIds; filled by index, so each fetch writes its
     * entries from index 0 upward.
     */
    JSONArray mIds = new JSONArray();
    private View mProgressLay, mNoNetwork;
    private com.rey.material.widget.ProgressView mProgressView;
    private CallbackManager callbackManager;

    /**
     * Read permissions requested each time setFaceBook starts a login.
     */
    List<String> permissionNeeds = Arrays.asList("user_photos", "email",
            "user_birthday", "user_friends", "user_location");

    private String mFollowerId = "", mId = "", followerstr = "", mFolloweingId = "",
            mFollowingcode = "";

    private ImageView mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created, because connectFb
        // registers its login callback on that manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_friends_on_facebook);

        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mFriendsList = (ListView) findViewById(R.id.friends_list);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_result_lay);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);

        // With no connection, the spinner is replaced by the no-network layout, whose refresh
        // image is wired below.
        if (Utils.isOnline(FriendsOnFacebook.this)) {
            getFriendsList();
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }


        // Retry shows the spinner at once, then re-checks connectivity after 200 ms and either
        // fetches again or shows the no-network layout again.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(FriendsOnFacebook.this)) {
                            getFriendsList();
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
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Fetches /{fb_id}/friends with the SDK's current token, but only when a token string is
     * stored in preferences; otherwise it hands over to setFaceBook to log in. A non-empty result
     * fills mFriends and mIds and, if still online, starts SendUserIds. An empty data array shows
     * the no-result layout.
     */
    private void getFriendsList() {
        String ID = PrefUtil.getData("fb_id", FriendsOnFacebook.this);

        if (!TextUtils.isEmpty(PrefUtil.getData("accesstoken", FriendsOnFacebook.this))) {

            new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + ID + "/friends", null,
                    HttpMethod.GET, new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    // If the response carries no JSON body, the null object makes getJSONArray
                    // throw, and the generic catch below only hides the progress layout.
                    JSONObject jsonObject = response.getJSONObject();
                    try {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                HashMap<String, String> maps = new HashMap<String, String>();
                                JSONObject data = array.getJSONObject(i);

                                maps.put("name", data.getString("name"));
                                maps.put("id", data.getString("id"));
                                // Each id keeps the same index it has in this response's data
                                // array.
                                mIds.put(i, data.getString("id"));
                                mFriends.add(maps);
                            }
                            // Connectivity is checked again because the server post happens after
                            // the Graph call has returned.
                            if (Utils.isOnline(FriendsOnFacebook.this)) {
                                new SendUserIds().execute();
                            } else {
                                mProgressLay.setVisibility(View.GONE);
                                mProgressView.stop();
                                mNoNetwork.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mFriendsList.setVisibility(View.GONE);
                            mNoResultLay.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        mProgressLay.setVisibility(View.GONE);
                        e.printStackTrace();
                    } catch (Exception e) {
                        mProgressLay.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }).executeAsync();
        } else {
            setFaceBook();
        }

    }

    /**
     * Clears any SDK session, then starts a login with permissionNeeds and registers the callback.
     * The NullPointerException branch runs the same login if reading the preference throws.
     */
    private void setFaceBook() {

        LoginManager.getInstance().logOut();
        try {
            if (TextUtils.isEmpty(PrefUtil.getData("accesstoken", FriendsOnFacebook.this))) {
                // Login opens another activity; its result reaches callbackManager through
                // onActivityResult and is dispatched to the callback that connectFb registers
                // right after.
                LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
                connectFb();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
            connectFb();
        }

    }

    /**
     * Registers the login callback. On success it stores the token in Utils.mAccessToken and the
     * user id as fb_id, then repeats the friends fetch with the new user id and follows the same
     * path into SendUserIds.
     */
    private void connectFb() {

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Utils.mAccessToken is later sent as "token" in the body that sendUserId
                        // posts.
                        Utils.mAccessToken = loginResult.getAccessToken().getToken();
                        PrefUtil.saveData("fb_id", loginResult.getAccessToken().getUserId(), FriendsOnFacebook.this);
                        String userId = loginResult.getAccessToken().getUserId();
                        new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userId + "/friends", null,
                                HttpMethod.GET, new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // The progress layout is hidden as soon as the Graph response
                                // arrives, before the data is parsed.
                                mProgressLay.setVisibility(View.GONE);
                                JSONObject jsonObject = response.getJSONObject();
                                try {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {

                                            HashMap<String, String> maps = new HashMap<String, String>();
                                            JSONObject data = array.getJSONObject(i);

                                            maps.put("name", data.getString("name"));
                                            maps.put("id", data.getString("id"));
                                            mIds.put(i, data.getString("id"));
                                            mFriends.add(maps);
                                        }
                                        if (Utils.isOnline(FriendsOnFacebook.this)) {
                                            new SendUserIds().execute();
                                        } else {
                                            mProgressLay.setVisibility(View.GONE);
                                            mProgressView.stop();
                                            mNoNetwork.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        mFriendsList.setVisibility(View.GONE);
                                        mNoResultLay.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the login closes this screen.
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // On a login error a dialog is shown and the activity stays open.
                        showAlert();
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(FriendsOnFacebook.this).setTitle(R.string.cancelled)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what makes the login callback run; without it onSuccess,
        // onCancel and onError are never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the SendUserIds background thread. It posts socialIds, userId, fbId and token,
     * authorised with the stored user_id and log_in_token, then turns the reply's "data" array
     * into mFriendsAll maps. Returns true only if the whole reply parses. Any exception, such as a
     * record without totalCount, returns false, yet records parsed before it stay in mFriendsAll.
     */
    private boolean sendUserId() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("socialIds", mIds);
            ob.put("userId", PrefUtil.getData("user_id", FriendsOnFacebook.this));
            ob.put("fbId", PrefUtil.getData("fb_id", FriendsOnFacebook.this));
            ob.put("token", Utils.mAccessToken);
        } catch (NumberFormatException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject result = new JSONObject(HttpUtil.apimPOSTResponse(
                    "http://api.example:3001/api/v1/facebook/users", ob.toString(), PrefUtil.getData("user_id",
                    FriendsOnFacebook.this), PrefUtil.getData("log_in_token", FriendsOnFacebook.this)));

            JSONArray data = result.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {

                HashMap<String, String> maps = new HashMap<String, String>();
                JSONObject details = data.getJSONObject(i);
                maps.put("id", details.getString("_id"));
                maps.put("name", details.getString("name"));

                // The image falls back to an empty string when "img" is absent or its "small"
                // entry is null, so the adapter shows the placeholder.
                if (details.has("img")) {

                    JSONObject images = details.getJSONObject("img");

                    if (!images.isNull("small")) {
                        maps.put("image", images.getString("small"));
                    } else {
                        maps.put("image", "");
                    }
                } else {
                    maps.put("image", "");
                }

                // All eight counts are read as strings; if any key is missing, getString throws
                // and parsing stops.
                JSONObject array = details.getJSONObject("totalCount");

                maps.put("photos", array.getString("photos"));
                maps.put("bookmark", array.getString("bookmark"));
                maps.put("checkIn", array.getString("checkIn"));
                maps.put("beenThere", array.getString("beenThere"));
                maps.put("review", array.getString("review"));
                maps.put("ratings", array.getString("ratings"));
                maps.put("follower", array.getString("follower"));
                maps.put("following", array.getString("following"));

                // A "follower" object means the signed-in user already follows this person; its id
                // is what an unfollow request later sends.
                if (details.has("follower")) {
                    maps.put("followerid", details.getJSONObject("follower").getString("id"));
                    maps.put("isFollow", "true");
                } else {
                    maps.put("isFollow", "false");
                }
                mFriendsAll.add(maps);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies the target user id and row index into the outer fields, then runs call_api on the
     * background thread. The name argument is not stored. onPostExecute refreshes the adapter
     * whatever the outcome.
     */
    public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {

        Context ctx;
        private final String taskUserId;
        private final int taskPosition;

        public friend_unfriend(String ids, Context c, int pos, String name) {
            ctx = c;
            taskUserId = ids;
            taskPosition = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // call_api reads these outer fields rather than parameters, so they must be set before
            // it runs.
            FriendsOnFacebook.this.userid_ = taskUserId;
            position = taskPosition;
            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a request for row position. An already-followed row gets a PUT with the stored
     * followerid; any other row gets a POST that includes the stored city. A POST reply's data.id
     * is saved as followerid for a later unfollow. Always returns true; JSON errors are only
     * logged.
     */
    private boolean call_api() {
        JSONObject ob = new JSONObject();
        String follower = mFriendsAll.get(position).get("isFollow");

        try {
            if (follower.equals("true")) {
                ob.put("followingId", userid_);
                ob.put("id", mFriendsAll.get(position).get("followerid"));
                ob.put("userId", PrefUtil.getData("user_id", FriendsOnFacebook.this));
            } else {
                ob.put("city", PrefUtil.getData1("location", FriendsOnFacebook.this));
                ob.put("followingId", userid_);
                ob.put("userId", PrefUtil.getData("user_id", FriendsOnFacebook.this));
            }

            JSONObject result;
            if (follower.equals("true")) {
                result = new JSONObject(HttpUtil.apimPUTResponse(
                        "http://api.example:3001/api/v1/user/follower", ob.toString(), PrefUtil.getData(
                        "user_id", FriendsOnFacebook.this), PrefUtil.getData(
                        "log_in_token", FriendsOnFacebook.this)));

            } else {
                result = new JSONObject(HttpUtil.apimPOSTResponse(
                        "http://api.example:3001/api/v1/user/follower", ob.toString(), PrefUtil.getData(
                        "user_id", FriendsOnFacebook.this), PrefUtil.getData(
                        "log_in_token", FriendsOnFacebook.this)));

                JSONObject data = result.getJSONObject("data");

                if (data.has("id")) {
                    mFriendsAll.get(position).put("followerid", data.getString("id"));
                }
            }
            Utils.mResponse = result.getString("message");
            mFollowingcode = result.getString("http_code");

            // Only a 200 flips the flag. Following + 200 gives true != true = false, so "false";
            // not following + 200 gives true != false = true, so "true". With any other code,
            // false != x leaves the flag as it was.
            if (mFollowingcode.equals("200") != follower.equals("true")) {
                mFriendsAll.get(position).put("isFollow", "true");
            } else {
                mFriendsAll.get(position).put("isFollow", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs sendUserId off the UI thread, then on the UI thread stops the spinner and shows either
     * the list or the no-result layout.
     */
    private class SendUserIds extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendUserId();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            // A false result or an empty reply both lead to the no-result layout.
            if (result && mFriendsAll.size() > 0) {
                mFriendsList.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);
                // The adapter is created once; later loads only notify it of the changed
                // mFriendsAll.
                if (mFriendsList.getAdapter() == null) {
                    mAdapter = new FriendsAdapter(FriendsOnFacebook.this);
                    mFriendsList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mFriendsList.setVisibility(View.GONE);
                mNoResultLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds each mFriendsAll entry to a findfoods_item row and keeps the row's child views in a
     * viewHold stored as the view's tag, so recycled rows skip the lookups.
     */
    public class FriendsAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        protected int serverListSize = -1;

        public FriendsAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return mFriendsAll.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriendsAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final viewHold hold;

            if (view == null) {
                hold = new viewHold();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.findfoods_item, null);

                hold.mResName = (TextView) view.findViewById(R.id.name);
                hold.mLocation = (TextView) view.findViewById(R.id.tag);
                hold.mAddFriend = (ImageView) view.findViewById(R.id.addfriend);
                hold.mAddFriendLay = (LinearLayout) view.findViewById(R.id.addfriend_lay);
                hold.mUserImage = (ImageView) view.findViewById(R.id.profile);

                view.setTag(hold);
            } else {
                hold = (viewHold) view.getTag();
            }

            try {
                hold.mResName.setText(mFriendsAll.get(position).get("name"));

                // Subtitle reads as the review count, then the follower count, each followed by
                // its label string.
                hold.mLocation.setText(mFriendsAll.get(position).get("review") + " " + getString(R.string.reviewss)
                        + " , " + mFriendsAll.get(position).get("follower") + "  " + getString(R.string.follower));
                mFollowerId = mFriendsAll.get(position).get("id");

                // The add control is hidden on the row whose server id equals the signed-in user's
                // stored user_id.
                if (PrefUtil.getData("user_id", FriendsOnFacebook.this).equals(mFollowerId)) {
                    hold.mAddFriend.setVisibility(View.GONE);
                } else {
                    hold.mAddFriend.setVisibility(View.VISIBLE);
                }

                if (mFriendsAll.get(position).get("isFollow").equals("true")) {
                    hold.mAddFriend.setBackgroundResource(R.drawable.green_tick);
                } else {
                    hold.mAddFriend.setBackgroundResource(R.drawable.plus);
                }

                // Image URLs containing either of these two prefixes are replaced by the
                // placeholder. Other non-empty URLs are loaded, and empty ones also get the
                // placeholder.
                if (mFriendsAll.get(position).get(
                        "image").contains("https://scontent.xx")
                        || mFriendsAll.get(position).get("image").contains("https://fb")) {
                    System.out.println("Foody Image drawable : Drawable ");
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
                            hold.mUserImage, Utils.options);
                } else {
                    if (!TextUtils.isEmpty(mFriendsAll.get(position).get("image"))) {
                        Utils.imageLoader.displayImage(mFriendsAll.get(position).get("image"),
                                hold.mUserImage, Utils.options);
                        hold.mUserImage.setTag(mFriendsAll.get(position).get("image"));
                    } else {
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user,
                                hold.mUserImage, Utils.options);
                    }
                }

                // Listeners are set again on every bind, so a recycled view acts on the row it
                // currently shows.
                hold.mAddFriendLay.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for every event before ACTION_UP keeps the gesture coming
                        // to this listener, so the request fires once per tap, on release.
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }


                        // Without a stored user_id, the tap opens LaunchActivity instead of
                        // sending a request.
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", FriendsOnFacebook.this))) {
                            if (mFriendsAll.get(position).get("isFollow").equals("true")) {

                                mId = mFriendsAll.get(position).get("id");
                                mFolloweingId = mFriendsAll.get(position).get("followerid");
                                followerstr = "true";
                            } else {
                                mId = mFriendsAll.get(position).get("id");
                                followerstr = "false";
                            }
                            // Only mId and position reach the task; mFolloweingId and followerstr
                            // are set here but not passed on.
                            new friend_unfriend(mId, context, position, mFriendsAll.get(position)
                                    .get("name")).execute();
                        }

                        else{
                            startActivity(new Intent(FriendsOnFacebook.this, LaunchActivity.class));
                        }

                        return false;
                    }
                });
                // The name and the photo both open ProfileActivity with the row's server id as
                // "userid".
                hold.mResName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(FriendsOnFacebook.this,
                                ProfileActivity.class).putExtra("userid", mFriendsAll.get(position).get("id")));
                    }
                });

                hold.mUserImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(FriendsOnFacebook.this,
                                ProfileActivity.class).putExtra("userid", mFriendsAll.get(position).get("id")));
                    }
                });

            } catch (Exception e) {
                // An exception, such as a missing "isFollow" key, leaves the row bound only up to
                // that point.
                e.printStackTrace();
            }

            return view;
        }

        class viewHold {
            public ImageView mUserImage, mCommentImg, mAddFriend;
            public TextView mResName, mLocation, mTime, mReviewDesc, mTotalLike, mTotalComment, mRate, mBookMark;
            public LinearLayout mAddFriendLay;
        }

    }

}
