/*
 * Shows the signed-in user's notifications as a paged list fetched from the server. onCreate
 * checks connectivity and starts a GetAllNotifications task for the first page. An endless scroll
 * listener and a retry button start later tasks. Each task parses one page off the main thread in
 * getNotificationData, builds a local list of string maps, and posts it onto mNotificationList on
 * the UI thread; onPostExecute then toggles the progress, empty and no-network layouts and creates
 * or refreshes NotificationAdapter. The adapter renders one row per map plus a trailing footer
 * row, choosing text, icon, tap target and a relative age from each map's type and cOn values,
 * while mFirstLoading and mLoadingFinished decide which loading indicator shows.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the list state directly in fields that the inner task and the adapter both read and write,
 * so every change to mNotificationList is made on the main thread.
 */
public class NotificationActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView mList;
    private ImageView mRetry;
    private View mProgressLay, mNoNetwork;
    private LinearLayout mNoResultLay;
    private ProgressView mProgressView;
    /**
     * Created by the first onPostExecute that finds rows and null until then, which is why
     * getNotificationData checks it before notifying.
     */
    NotificationAdapter mAdapter;
    /**
     * Accumulates every page in arrival order, one map per notification keyed as written in
     * getNotificationData; it is only changed by the runnable that getNotificationData posts to
     * the main thread.
     */
    ArrayList<HashMap<String, String>> mNotificationList     = new ArrayList<HashMap<String, String>>();
    /**
     * Refreshed from preferences on every fetch, so the initial empty value never reaches a URL.
     */
    private String mUserId      = "";
    /**
     * Scratch holder for the row text being built in getDataRow, overwritten for each row bound.
     */
    String msg                  = "";
    /**
     * Page size sent as the limit query parameter.
     */
    int mLimit                  = 20;
    /**
     * Cleared when any fetch starts and set when a response carries http_code "400"; while it is
     * true the adapter renders the footer as an empty view.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only for the first load or a retried load, so the full-screen progress layout is used;
     * scroll-triggered loads leave it false and rely on the footer row instead.
     */
    boolean mFirstLoading         = false;
    /**
     * Looks up the views, loads the first page when online or shows the no-network layout, then
     * installs the paging and retry handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_screen);
        mList           = (ListView) findViewById(R.id.notification_list);
        mProgressLay    = findViewById(R.id.progress_lay);
        mNoNetwork      = findViewById(R.id.no_network_lay);
        // The retry image and the progress widget are looked up inside their parent layouts, so
        // those layouts must contain these ids.
        mRetry          = (ImageView)mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView   = (ProgressView)mProgressLay.findViewById(R.id.progress);
        mNoResultLay    = (LinearLayout)findViewById(R.id.no_result_lay);
        toolbar         = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        if (Utils.isOnline(NotificationActivity.this)) {
            mFirstLoading = true;
            new GetAllNotifications().execute(0);
        } else {
            // Offline start: the progress is hidden and the no-network layout with its retry image
            // is shown instead of the list.
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // onLoadMore passes its page value straight to GetAllNotifications, which sends it to the
        // server as the skip parameter.
        mList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page,int totalItemsCount) {
                if(Utils.isOnline(NotificationActivity.this)) {
                    new GetAllNotifications().execute(page);
                }else{
                    UIUtils.displayToast(NotificationActivity.this,getString(R.string.nonet));
                }
                return true;
            }
        });
        // Retry shows the progress at once, then rechecks connectivity after 200 ms and either
        // starts a first-page load or falls back to the no-network layout.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                Handler	handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(Utils.isOnline(NotificationActivity.this)){
                            // Set before execute so that both onPreExecute and onPostExecute treat
                            // this as a full-screen load.
                            mFirstLoading = true;
                            new GetAllNotifications().execute(0);
                        }else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                },200);

            }
        });
    }
    /**
     * Runs one page fetch: onPreExecute and onPostExecute run on the main thread and
     * getNotificationData runs in the background, with the single Integer argument used as the
     * skip value.
     */
    private class GetAllNotifications extends AsyncTask<Integer,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset at every start, so a "400" from an earlier page does not hide the footer
            // during this load.
            mLoadingFinished = false;
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Returns true when the response parsed and false on any exception, including a failed
            // HTTP call or a missing required field.
            return getNotificationData(params[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a full-screen load turned the progress on, so only such a load turns it off;
            // the flag is then cleared so that later scroll loads use the footer.
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;
            // By this point the rows from this fetch have already been merged, because
            // getNotificationData queued that merge on the main thread before returning.
            if(mNotificationList.size() > 0) {
                mList.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);
                // The first non-empty result creates and attaches the adapter; later results only
                // refresh it.
                if(mList.getAdapter() == null) {
                    mAdapter = new NotificationAdapter(NotificationActivity.this);
                    mList.setAdapter(mAdapter);
                }else{
                    mAdapter.notifyDataSetChanged();
                }

            }else{
                // With nothing to show, a successful fetch means the user has no notifications and
                // shows the no-result layout, while a failed fetch shows the no-network layout.
                mList.setVisibility(View.GONE);
                mNoResultLay.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
            }
        }
    }
    /**
     * The up arrow closes the screen; every other item is also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
    /**
     * Fetches and parses one page at the given skip value. The required fields _id, userId, type
     * and cOn use getString, so a missing one throws and drops the whole page with a false result;
     * optional fields are checked with has first. Rows collect in a local list that is merged only
     * after the loop, so a failure mid-page adds nothing.
     */
    private boolean getNotificationData(int page) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        // the signed-in user's own notifications: ProfileActivity.mUserId keeps the last profile opened
        mUserId     = PrefUtil.getData("user_id", NotificationActivity.this);

        // With page 40 and mLimit 20, the query asks the server for 20 rows after the first 40.
        String url      = "http://api.example:3001/api/v1/user/"+mUserId+"/notifications?skip=" + page + "&limit=" + mLimit;
        System.out.println("url  "+url);
        try {
            // The preference user id and the stored login token are passed along with the URL.
            // Whatever body comes back must parse as a JSON object, or the catch returns false.
            JSONObject jo   = new JSONObject(HttpUtil.apimGETResponse(url,PrefUtil.getData("user_id",NotificationActivity.this),PrefUtil.getData("log_in_token", NotificationActivity.this)));
            System.out.println("Jdpm "+jo);
            // getString throws when http_code is absent, so a response without it fails the whole
            // fetch. A "400" marks the end of the data for the footer, but parsing still continues
            // with any data present.
            if(jo.getString("http_code").equals("400")){
                mLoadingFinished = true;
            }
            // A response without data, or with an empty array, still succeeds and adds no rows.
            if(jo.has("data")) {
                JSONArray ja = jo.getJSONArray("data");
                if (ja.length() > 0) {
                    HashMap<String, String> map;

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jobb = ja.getJSONObject(i);
                        map = new HashMap<String, String>();

                        if (jobb.has("message"))
                            map.put("message", jobb.getString("message"));
                        if (jobb.has("title"))
                            map.put("title", jobb.getString("title"));
                        map.put("_id",jobb.getString("_id"));
                        if(jobb.has("notyId"))
                            map.put("notyId", jobb.getString("notyId"));
                        map.put("userId",jobb.getString("userId"));
                        map.put("type", jobb.getString("type"));
                        map.put("cOn", jobb.getString("cOn"));
                        if(jobb.has("dishId"))
                            map.put("dishId",jobb.getString("dishId"));

                        // The restaurant object must carry _id and name. cimg is optional and
                        // tested with isNull, so both an absent key and an explicit null skip it.
                        if (jobb.has("restaurant")) {
                            JSONObject jo1  = jobb.getJSONObject("restaurant");
                            map.put("rest_id", jo1.getString("_id"));
                            if (!jo1.isNull("cimg")) {
                                JSONObject img = jo1.getJSONObject("cimg");
                                map.put("cimg", img.getString("small"));
                            }
                            map.put("resta_name", jo1.getString("name"));

                        }
                        // The acting user: uname feeds every row's text, user_image its avatar,
                        // and uid is the profile opened when a "following" row is tapped.
                        if (jobb.has("user")) {
                            JSONObject jo5  = jobb.getJSONObject("user");
                            map.put("uid",jo5.getString("_id"));

                            if(jo5.has("img")){
                                JSONObject img  = jo5.getJSONObject("img");
                                map.put("user_image",img.getString("small"));
                            }
                            map.put("uname", jo5.getString("name"));
                        }
                        // followingUser is stored under keys distinct from the user object's
                        // (user_name, user_id, userimage), so the two never overwrite each other
                        // in the same map.
                        if(jobb.has("followingUser")) {
                            JSONObject jo5 = jobb.getJSONObject("followingUser");
                            map.put("user_name",jo5.getString("name"));
                            map.put("user_id",jo5.getString("_id"));
                            if(jo5.has("img")){
                                JSONObject img = jo5.getJSONObject("img");
                                map.put("userimage",img.getString("small"));
                            }
                        }
                        // Dish name for the dish-based types; dish_image is stored only when
                        // present.
                        if(jobb.has("dishes")){
                            JSONObject jo1  = jobb.getJSONObject("dishes");
                            map.put("dish_name",jo1.getString("name"));
                            if(jo1.has("image")){
                                map.put("dish_image",jo1.getString("image"));
                            }
                        }

                        fetched.add(map);
                    }
                }
            }
            // The merge runs on the main thread because the adapter reads mNotificationList there.
            // It is queued before doInBackground returns, so it runs ahead of onPostExecute. On
            // the first page mAdapter is still null, and onPostExecute creates it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNotificationList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            // Any network or parse error ends here with false, and the partly built fetched list
            // is discarded.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adapter over the activity's mNotificationList plus one footer row. It keeps no list of its
     * own, so the list and this adapter must change together on the main thread.
     */
    public class NotificationAdapter extends android.widget.BaseAdapter{
        private Context context;
        LayoutInflater inflater;
        /**
         * Left at -1, so every position passes the first footer check in getFooterView and only
         * mLoadingFinished decides.
         */
        protected int serverListSize = -1;

        /**
         * View type ids: 0 for the trailing footer and 1 for notification rows, both inside the
         * range given by getViewTypeCount.
         */
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY  = 1;
        public NotificationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Adds one row for the footer: 20 notifications give a count of 21, and position 20 is
            // the footer.
            return mNotificationList.size()+1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only data rows respond to taps; the footer row is disabled.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the list size is the footer; with getCount that is exactly
            // the last position.
            return position >= mNotificationList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        public Object getItem(int position) {
            // Returns the row's map, or null for the footer position.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mNotificationList.get(position) :null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(getItemViewType(position) == VIEW_TYPE_LOADING){
                return getFooterView(position,convertView,parent);
            }
            return getDataRow(position,convertView,parent);
        }

        /**
         * Once loading has finished, returns a bare View so the footer shows nothing. Otherwise it
         * inflates list_footer once and reuses it through convertView.
         */
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            if(position >= serverListSize && mLoadingFinished)
                return  new View(context);

            if(convertView == null){
                inflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Binds one notification map to a new or recycled row in a fixed order: text from the
         * type, avatar, type icon, tap target, then relative age. Each step reads the map again by
         * position.
         */
        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHold v;
            // The holder caches the four child views in the row's tag, so recycled rows skip
            // findViewById.
            if(convertView == null){
                v 				= new viewHold();
                convertView 	= inflater.inflate(R.layout.notification_item, null);
                v.Mcatname 		= (TextView) convertView.findViewById(R.id.username);
                v.mDate			= (TextView) convertView.findViewById(R.id.date);
                v.mUserIamge	= (ImageView)convertView.findViewById(R.id.userimg);
                v.mNotiImage	= (ImageView)convertView.findViewById(R.id.noti_img);
                convertView.setTag(v);
            } else{
                v = (viewHold) convertView.getTag();
            }
            try {

                // Each type builds "<b>user</b> phrase <b>target</b>", where the target is the
                // restaurant name for place types and the dish name for dish types. Html.fromHtml
                // turns the tags into bold spans.
                if(mNotificationList.get(position).get("type").equals("following")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    msg                 = user_name+ " " +getString(R.string.following_you_now) +" ";
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("reviews")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.posted_review) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("photos")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.posted_new_photo) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("like")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.like_your_photo) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("comment")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.comment_your_photos) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("checkin")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.checkin_to) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("beenthere")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.posted_been_there) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("ratings")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String resta_name   = boldText(mNotificationList.get(position).get("resta_name"));
                    msg                 = user_name+ " " +getString(R.string.gives_rating_to) +" "+ resta_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("spotted")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.spotted_dish) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("great shot")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.posted_great_shot) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                } else if(mNotificationList.get(position).get("type").equals("great find")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.posted_great_find) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("tried")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.tried_the_dish) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("tried")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.tried_the_dish) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("want")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.want_the_dish) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("loved")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    msg                 = user_name+ " " +getString(R.string.want_the_dish) +" "+ dish_name;
                    v.Mcatname.setText(Html.fromHtml(msg));
                }else if(mNotificationList.get(position).get("type").equals("orderOnline")) {
                    String user_name    = boldText(mNotificationList.get(position).get("uname"));
                    String dish_name    = boldText(mNotificationList.get(position).get("dish_name"));
                    String rest_name    = boldText(mNotificationList.get(position).get("resta_name"));
                    // orderOnline rows show the bold restaurant name followed by a fixed Online
                    // Order label.
                    msg                 = rest_name +"  Online Order";
                    v.Mcatname.setText(Html.fromHtml(msg));
                }
                try {
                    // A missing avatar URL shows the bundled placeholder. Otherwise the ImageView
                    // tag remembers the last URL loaded into it, so a recycled row already showing
                    // that image is not reloaded.
                    if (TextUtils.isEmpty(mNotificationList.get(position).get("user_image"))) {
                        Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, v.mUserIamge, Utils.options);
                    } else {
                        if (v.mUserIamge.getTag() == null || !v.mUserIamge.getTag().equals(mNotificationList.get(position).get("user_image"))) {
                            Utils.imageLoader.displayImage(mNotificationList.get(position).get("user_image"), v.mUserIamge, Utils.options);
                            v.mUserIamge.setTag(mNotificationList.get(position).get("user_image"));
                        }
                    }
                    // Visibility is reset first because a recycled row may have been hidden by the
                    // final else branch for a type with no icon.
                    v.mNotiImage.setVisibility(View.VISIBLE);
                    if(mNotificationList.get(position).get("type").equals("like"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_like);
                    else if(mNotificationList.get(position).get("type").equals("following"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_followed);
                    else if(mNotificationList.get(position).get("type").equals("reviews"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_review);
                    else if(mNotificationList.get(position).get("type").equals("comment"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_review);
                    else if(mNotificationList.get(position).get("type").equals("photos"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_photo);
                    else if(mNotificationList.get(position).get("type").equals("ratings"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_rate);
                    else if(mNotificationList.get(position).get("type").equals("checkin"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_checkin);
                    else if(mNotificationList.get(position).get("type").equals("beenthere"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_checkin);
                    else if(mNotificationList.get(position).get("type").equals("spotted"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_spot);
                    else if(mNotificationList.get(position).get("type").equals("great shot"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_great_shot);
                    else if(mNotificationList.get(position).get("type").equals("great find"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_great_find);
                    else if(mNotificationList.get(position).get("type").equals("tried"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_tried);
                    else if(mNotificationList.get(position).get("type").equals("want"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_want);
                    else if(mNotificationList.get(position).get("type").equals("loved"))
                        v.mNotiImage.setBackgroundResource(R.drawable.noti_loved);
                    else
                        v.mNotiImage.setVisibility(View.GONE);
                    // The listener is replaced on every bind and captures this row's final
                    // position. following opens the actor's profile, restaurant types open
                    // RestaurantDetails with rest_id, and photo types open CommentSinglePage with
                    // notyId; other types do nothing when tapped. The icon and listener are set
                    // before the date parsing, so a bad cOn value cannot keep them from being
                    // applied.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mNotificationList.get(position).get("type").equals("following")) {
                                startActivity(new Intent(NotificationActivity.this,ProfileActivity.class)
                                        .putExtra("userid",mNotificationList.get(position).get("uid")));
                            }else if(mNotificationList.get(position).get("type").equals("reviews")) {
                                startActivity(new Intent(NotificationActivity.this, RestaurantDetails.class)
                                        .putExtra("id",mNotificationList.get(position).get("rest_id")));
                            }else if(mNotificationList.get(position).get("type").equals("checkin")) {
                                startActivity(new Intent(NotificationActivity.this, RestaurantDetails.class)
                                        .putExtra("id",mNotificationList.get(position).get("rest_id")));
                            }else if(mNotificationList.get(position).get("type").equals("photos")) {
                                startActivity(new Intent(NotificationActivity.this, CommentSinglePage.class)
                                        .putExtra("photoid",mNotificationList.get(position).get("notyId")));
                            }else if(mNotificationList.get(position).get("type").equals("like")) {
                                startActivity(new Intent(NotificationActivity.this, CommentSinglePage.class)
                                        .putExtra("photoid",mNotificationList.get(position).get("notyId")));
                            }else if(mNotificationList.get(position).get("type").equals("comment")) {
                                startActivity(new Intent(NotificationActivity.this, CommentSinglePage.class)
                                        .putExtra("photoid",mNotificationList.get(position).get("notyId")));
                            }else if(mNotificationList.get(position).get("type").equals("ratings")) {
                                startActivity(new Intent(NotificationActivity.this, RestaurantDetails.class)
                                        .putExtra("id",mNotificationList.get(position).get("rest_id")));
                            }
                        }
                    });
                    // Elapsed time since creation, both sides read as UTC
                    SimpleDateFormat sdf    = null;
                    TimeZone tz             = TimeZone.getTimeZone("UTC");
                    sdf 					= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(tz);
                    // Formatting the current time and parsing it back in UTC truncates it to whole
                    // seconds, matching the second precision of the trimmed server value.
                    Date currentLocalTime   = sdf.parse(sdf.format(new Date()));
                    Date curDate            = new Date();
                    Calendar cal            = Calendar.getInstance(TimeZone.getDefault());
                    String createdOn        = mNotificationList.get(position).get("cOn");
                    // A value shaped like yyyy-MM-ddTHH:mm:ss.SSS… becomes yyyy-MM-dd HH:mm:ss
                    // once the T is replaced and everything from the last dot is cut. A value with
                    // no dot makes substring throw; the inner catch absorbs this and leaves the
                    // date text unchanged.
                    createdOn               = createdOn.replace("T", " ");
                    Date serverTime         = sdf.parse(createdOn.substring(0, createdOn.lastIndexOf(".")).trim());
                    // Every unit comes from the same millisecond difference. For example, a diff
                    // of 90,061,000 ms gives seconds 1, minutes 1, hours 1, days 1, weeks 0 and
                    // months 0, so the row reads "1" followed by days_ago.
                    long diff 				= currentLocalTime.getTime() - serverTime.getTime();
                    long seconds 			= (diff / 1000) % 60;
                    long minutes 			= (diff / (60 * 1000)) % 60;
                    long hours 				= (diff / (60 * 60 * 1000)) % 24;
                    long days 				= (diff / (24 * 60 * 60 * 1000));
                    long weeks 				= ((diff / (7 * 24 * 60 * 60 * 1000)));
                    // The 30L keeps the product in long, since 30 days is 2,592,000,000 ms, above
                    // the int maximum; the week constant, 604,800,000, still fits in an int.
                    long months 			= diff / (30L * 24 * 60 * 60 * 1000);
                    // The largest non-zero unit wins. Months are 30-day blocks and weeks are whole
                    // 7-day blocks, so 20 days shows 2 weeks and 45 seconds shows 45 seconds. A
                    // zero or negative diff, as when the server time is ahead, falls through to
                    // "0" minutes_ago.
                    if (months > 0){
                        v.mDate.setText(String.valueOf(months)+" "+getString(R.string.months_ago));
                    } else if (weeks > 0){
                        v.mDate.setText(String.valueOf(weeks)+" "+getString(R.string.weeks_ago));
                    } else if (days > 0) {
                        v.mDate.setText(String.valueOf(days)+" "+getString(R.string.days_ago));
                    } else if (hours > 0) {
                        v.mDate.setText(String.valueOf(hours)+" " +getString(R.string.hours_ago));
                    } else if (minutes > 0) {
                        v.mDate.setText(String.valueOf(minutes)+" " +getString(R.string.minutes_ago));
                    } else if (seconds > 0) {
                        v.mDate.setText(String.valueOf(seconds)+" " +getString(R.string.seconds_ago));
                    } else {
                        v.mDate.setText("0 "+getString(R.string.minutes_ago));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                // Any exception from the text step is printed here, and the row is returned as
                // bound so far.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Escapes the value before wrapping it in bold tags, so names containing < or & appear
         * literally after Html.fromHtml. A null value becomes the text "null" through
         * String.valueOf.
         */
        private String boldText(String value) {
            return "<b>" + TextUtils.htmlEncode(String.valueOf(value)) + "</b>";
        }

        /**
         * Holder for a row's name text, date text, avatar and type icon, stored in the row's tag.
         */
        class viewHold {
            public TextView Mcatname, mDate;
            private ImageView mUserIamge,mNotiImage;

        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching VIEW_TYPE_LOADING and VIEW_TYPE_ACTIVITY, so ListView recycles
            // footer and data rows separately and never hands one kind's view to the other.
            return 2;
        }

    }

}
