/*
 * Fetches the comments on one review of a restaurant and lists them, each with the author's name,
 * avatar and a relative "time ago" label. The review and restaurant ids come from the "reviewid"
 * and "id" intent extras. A CommentListing task clears mTotalComments on the UI thread and fills
 * it in the background through Commentslisting. When it completes, it either installs a fresh
 * List_Comments adapter or shows the empty or no-network layout. mTotalComments is the single list
 * shared by the task, the adapter and the row click handler, and tapping a row opens
 * ProfileActivity for that comment's author.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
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

public class TotalComments extends AppCompatActivity {
    /**
     * Holds one map per comment with the keys description, cOn, userId and name, plus user_img and
     * ratings when the response includes them.
     */
    public ArrayList<HashMap<String, String>> mTotalComments = new ArrayList<HashMap<String, String>>();
    private Toolbar toolbar;
    public List_Comments Madapter;
    String url = "";
    private TextView mTitle, mNoResult;
    private ProgressView mProgressView;
    private View mNoNetwork, mProgressLay;
    /**
     * Both ids are read from the intent and go straight into the request URL; they start as empty
     * strings for the case where no intent is present.
     */
    private String mReviewid = "", mResid = "";
    private ListView mCommentsList;
    private ImageView mRetry, mNoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_comments_list);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mNoResult = (TextView) findViewById(R.id.noresult);
        mNoImage = (ImageView) findViewById(R.id.noresultimage);
        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setText(getString(R.string.comments));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        mCommentsList = (ListView) findViewById(R.id.comments_list);
        if (getIntent() != null) {
            mReviewid = getIntent().getStringExtra("reviewid");
            mResid = getIntent().getStringExtra("id");
        }
        // When the activity starts offline, only the no-network layout shows, and the list is
        // fetched later once a tap on the refresh image finds a connection.
        if (!Utils.isOnline(TotalComments.this)) {

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        } else {
            CommentListing mcomments = new CommentListing();
            mcomments.execute();
        }
        mCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mTotalComments directly, which lines up with the rows because
                // the adapter's getCount and getItem read the same list.
                startActivity(new Intent(TotalComments.this, ProfileActivity.class).putExtra("userid",
                        mTotalComments.get(position).get("userId")));
            }
        });

        /***
         * Refresh button
         */
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                // Uses the same 200 ms pause and connectivity check as the first load; when online
                // it creates a new task, because an AsyncTask instance can run only once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Utils.isOnline(TotalComments.this)) {

                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        } else {

                            CommentListing mcomments = new CommentListing();
                            mcomments.execute();
                        }


                    }
                }, 200);


            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                return true;

        }

        return true;
    }

    /*****
     * List of Comments Restaurant
     ***/
    private boolean Commentslisting() {
        String url = "";
        // When a user id is stored, it is added as a userId query parameter; both URLs ask for the
        // first 50 comments (skip=0, limit=50) on this review.
        if (TextUtils.isEmpty(PrefUtil.getData("user_id", this))) {
            url = "http://webapp.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment&skip=0&limit=50&reviewId=" + mReviewid;
        } else {
            url = "http://webapp.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment&userId=" + PrefUtil.getData("user_id", this) + "&skip=0&limit=50&reviewId=" + mReviewid;
        }
        try {
            // The stored user id and login token are passed to HttpUtil along with the URL, and
            // the response body must be a JSON object holding a "data" array.
            JSONObject jsonObject = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject1 = data.getJSONObject(i);
                map.put("description", jsonObject1.getString("description"));
                map.put("cOn", jsonObject1.getString("cOn"));
                map.put("userId", jsonObject1.getString("userId"));
                // description, cOn, userId and user.name are required: if one is missing, a
                // JSONException is thrown, the method returns false, and maps added before that
                // entry stay in the list.
                JSONObject user = jsonObject1.getJSONObject("user");
                map.put("name", user.getString("name"));
                // The avatar and the rating count are optional, so their keys are absent from the
                // map when the user object has no img or totalCount.
                if (user.has("img")) {
                    JSONObject img = user.getJSONObject("img");
                    map.put("user_img", img.getString("small"));
                }
                if (user.has("totalCount"))
                    map.put("ratings", user.getJSONObject("totalCount").getString("ratings"));
                mTotalComments.add(map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private class CommentListing extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
            mNoImage.setVisibility(View.GONE);
            mNoResult.setVisibility(View.GONE);

            // Clearing the list here, on the UI thread before doInBackground starts, keeps a retry
            // from appending to the comments of an earlier load.
            mTotalComments.clear();
        }

        @Override
        protected Boolean doInBackground(Void... b) {
            if (Commentslisting()) {
                return true;
            } else {
                return false;
            }
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();

            // A false result means the JSON could not be parsed; the no-network layout is reused
            // so that its refresh image can start another load.
            if (!result) {
                mCommentsList.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
                return;
            }

            // The title becomes the count followed by the localized word; for example, 12 loaded
            // comments give "12 " followed by the comments string.
            mTitle.setText(mTotalComments.size() + " " + getString(R.string.comments));

            if (mTotalComments.size() > 0) {
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                mCommentsList.setVisibility(View.VISIBLE);
                // A new adapter is built on each successful load, and it reads mTotalComments
                // directly instead of holding a copy.
                Madapter = new List_Comments(getApplicationContext());
                mCommentsList.setAdapter(Madapter);
            } else {
                mCommentsList.setVisibility(View.GONE);
                mNoImage.setVisibility(View.VISIBLE);
                mNoResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter Class
     */
    public class List_Comments extends BaseAdapter {
        /**
         * Holds the holder of the row being bound, reassigned on every getView call either from
         * the new row or from the recycled row's tag.
         */
        viewHold viewholder = null;
        private Context context;

        public List_Comments(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return mTotalComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mTotalComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null convertView means there is no row to recycle, so the layout is inflated and
            // its views are looked up once and stored in the tag; recycled rows reuse that holder.
            if (v == null) {
                viewholder = new viewHold();
                v = inflater.inflate(R.layout.comments_adapter,
                        null);


                viewholder.timeago = (TextView) v.findViewById(R.id.time_txt);
                viewholder.username = (TextView) v.findViewById(R.id.username);
                viewholder.description = (TextView) v.findViewById(R.id.description);
                viewholder.totallikes = (TextView) v.findViewById(R.id.totallikes);
                viewholder.totalcomments = (TextView) v.findViewById(R.id.totalcomments);
                viewholder.userimg = (ImageView) v.findViewById(R.id.user_img);
                v.setTag(viewholder);

            } else {
                viewholder = (viewHold) v.getTag();

            }
            try {
                // Descriptions arrive URL-encoded and are decoded as UTF-8 before they are
                // displayed.
                viewholder.description.setText(URLDecoder.decode(mTotalComments.get(position).get("description"), "UTF-8"));
                viewholder.username.setText(mTotalComments.get(position).get("name"));
                if (!TextUtils.isEmpty(mTotalComments.get(position).get("user_img"))) {
                    try {

                        Utils.imageLoader.displayImage(mTotalComments.get(position).get("user_img"), viewholder.userimg, Utils.options);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the image call throws, the row is returned at once and the time label
                        // below is not updated.
                        return v;
                    }

                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, viewholder.userimg, Utils.options);

                }

                /***
                 * For Time ago Function
                 */
                try {
                    long seconds = 0, minutes = 0, hours = 0, days = 0;
                    long monthscount = 0, weekcount = 0;
                    Date date2 = null;

                    TimeZone tz = TimeZone.getTimeZone("UTC");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    df.setTimeZone(tz);

                    // The current time is formatted and parsed back with the same UTC formatter,
                    // which drops the milliseconds so that both dates have whole-second precision.
                    String currentdate = df.format(new Date()); // Find todays date
                    Date date1 = df.parse(currentdate);
                    new Date();

                    String oldDate = mTotalComments.get(position).get("cOn");
                    // cOn has a "T" between date and time and a fractional part after the last
                    // "."; replacing the "T" and cutting from the last "." leaves the yyyy-MM-dd
                    // HH:mm:ss form this formatter reads as UTC. A value with no "." makes
                    // substring throw, and the catch below absorbs that.
                    oldDate = oldDate.replace("T", " ");
                    String newstring = oldDate.substring(0, oldDate.lastIndexOf(".")).trim();
                    date2 = df.parse(newstring);

                    // seconds, minutes and hours are remainders within the next larger unit, while
                    // days and weekcount are totals; for example, a difference of 90,061,000 ms
                    // gives days 1, hours 1, minutes 1, seconds 1 and weekcount 0.
                    long difference = date1.getTime() - date2.getTime();
                    long Seconds = difference / 1000;
                    seconds = Seconds % 60;
                    long minute = difference / 60000;
                    minutes = minute % 60;
                    long hour = difference / 3600000;
                    hours = hour % 24;
                    days = difference / 86400000;

                    weekcount = difference / 604800000;
                    Calendar commentDate = Calendar.getInstance(tz);
                    commentDate.setTime(date2);
                    Calendar nowDate = Calendar.getInstance(tz);
                    nowDate.setTime(date1);
                    // Counts whole calendar months between the two dates in UTC, minus one when
                    // the comment's day of month has not yet been reached. A comment on the 20th
                    // seen on the 5th of the next month gives 1 - 1 = 0, so the label falls
                    // through to weeks.
                    monthscount = (nowDate.get(Calendar.YEAR) - commentDate.get(Calendar.YEAR)) * 12L
                            + nowDate.get(Calendar.MONTH) - commentDate.get(Calendar.MONTH);
                    if (nowDate.get(Calendar.DAY_OF_MONTH) < commentDate.get(Calendar.DAY_OF_MONTH)) {
                        monthscount--;
                    }

                    // The largest positive unit wins, checked from months down to seconds; with
                    // the 90,061,000 ms example the label is "1" followed by the days string.
                    if (monthscount > 0) {
                        viewholder.timeago.setText(String.valueOf(monthscount) + " " + getString(R.string.months_ago));

                    } else if (weekcount > 0) {

                        viewholder.timeago.setText(String.valueOf(weekcount) + " " + getString(R.string.weeks_ago));

                    } else if (days > 0) {

                        viewholder.timeago.setText(String.valueOf(days) + " " + getString(R.string.days_ago));

                    } else if (hours > 0) {

                        viewholder.timeago.setText(String.valueOf(hours) + " " + getString(R.string.hours_ago));
                    } else if (minutes > 0) {

                        viewholder.timeago.setText(String.valueOf(minutes) + " " + getString(R.string.minutes_ago));

                    } else if (seconds > 0) {

                        viewholder.timeago.setText(String.valueOf(seconds) + " " + getString(R.string.seconds_ago));
                    } else {

                        // A zero or negative difference, such as a comment time ahead of the
                        // device clock, shows "0" followed by the minutes string.
                        viewholder.timeago.setText("0 " + getString(R.string.minutes_ago));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        /**
         * Stores a row's views so that recycled rows skip findViewById.
         */
        class viewHold {
            private ImageView userimg;
            public TextView username, timeago, description, totallikes, totalcomments;

        }
    }

}
