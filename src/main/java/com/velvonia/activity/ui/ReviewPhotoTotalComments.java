/*
 * Shows the comments left on one review photo as a scrolling list. onCreate reads the photo id and
 * record id from the launching intent and, when online, starts CommentListing, whose background
 * step calls Commentslisting to fetch the comments and parse each into a string map appended to
 * mTotalComments. onPostExecute then shows the no-network layout, the empty-result views or a
 * ListComments adapter that reads that same shared list by position and renders each row with a
 * relative age. Tapping a row opens the commenter's profile, and the retry button re-checks
 * connectivity after a short delay before loading again.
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
 * This class is used for show list of comments in particular photo of review
 */

public class ReviewPhotoTotalComments extends AppCompatActivity {

    /**
     * One map per comment, in server order, with keys description, cOn, userId and name, plus
     * user_img and ratings only when the reply has them; the adapter and the row click listener
     * both index it by list position.
     */
    public ArrayList<HashMap<String, String>> mTotalComments = new ArrayList<HashMap<String, String>>();

    /**
     * Replaced by a new adapter on every load that returns at least one comment.
     */
    public ListComments Madapter;
    private View mNoNetwork;
    private View mProgressLay;
    private TextView mTitle;
    private ProgressView mProgressView;
    private TextView mNoResult;
    private ImageView mNoImage;
    private ImageView mRetry;

    private ListView mCommentsList;

    private Toolbar toolbar;

    /**
     * Filled from the photo_id and id intent extras in onCreate and placed into the request URL by
     * Commentslisting.
     */
    private String mPhotoid = "";
    private String mResid = "";
    String url = "";
    /**
     * this method is for initializing all views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_comments_list);
        mProgressLay=(View) findViewById(R.id.progress_lay);
        mNoNetwork=(View) findViewById(R.id.no_network_lay);
        mRetry=(ImageView)mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView=(ProgressView)mProgressLay.findViewById(R.id.progress);

        mNoResult=(TextView)findViewById(R.id.noresult);
        mNoImage=(ImageView)findViewById(R.id.noresultimage);

        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setText("Comments");
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mCommentsList=(ListView)findViewById(R.id.comments_list);
        // The extras are read before the first CommentListing starts, so the request uses the ids
        // passed by the caller.
        if(getIntent()!=null){
            mPhotoid=getIntent().getStringExtra("photo_id");
            mResid=getIntent().getStringExtra("id");
        }

     // Offline, no request is made; the progress layout is hidden and the no-network layout with
     // its retry button is shown instead.
     if (Utils.isOnline(ReviewPhotoTotalComments.this)) {
            new CommentListing().execute();
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        // The clicked position maps straight into mTotalComments because the adapter serves rows
        // from that list in the same order.
        mCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(ReviewPhotoTotalComments.this,
                        ProfileActivity.class).putExtra("userid", mTotalComments.get(i).get("userId")));
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown at once, and the connectivity check waits 200 ms before either
                // loading again or restoring the no-network layout.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                if (Utils.isOnline(ReviewPhotoTotalComments.this)) {
                    new CommentListing().execute();
                }  else {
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
     * Closes the screen when the home arrow in the header is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Every menu item is reported as handled; only the home arrow closes the screen.
      int id=item.getItemId();
      if(id==android.R.id.home){
          this.finish();
          return true;
      }

        return true;
    }

    /**
     * Loads the comments of the photo into mTotalComments; returns false if the reply cannot be read.
     */
    private boolean Commentslisting() {

        try {
            String mNextUrl="";
            // Without a stored user_id the request leaves out the userId parameter; either form
            // asks for the first page only, skip 0 and limit 50.
            if (TextUtils.isEmpty(PrefUtil.getData("user_id", ReviewPhotoTotalComments.this)))
            {
                mNextUrl="http://api.example:3001/api/v1/activity/"+mResid+"/restaurant?type=comment&skip=0&limit=50&photoId="+mPhotoid;
            }
            else
            {
                mNextUrl="http://api.example:3001/api/v1/activity/"+mResid+"/restaurant?type=comment&userId="+PrefUtil.getData("user_id", ReviewPhotoTotalComments.this)+"&skip=0&limit=50&photoId="+mPhotoid;
            }

            // The stored user id and login token are handed to HttpUtil along with the URL.
            String result = HttpUtil.apimGETResponse(mNextUrl,PrefUtil.getData("user_id", ReviewPhotoTotalComments.this),PrefUtil.getData("log_in_token", ReviewPhotoTotalComments.this));

            // A reply that is not a JSON object, or that lacks a "data" array, raises
            // JSONException and makes the method return false.
            JSONObject mainjsonobject = new JSONObject(result);
            JSONArray Commentlisting = mainjsonobject
                    .getJSONArray("data");

            for (int i = 0; i < Commentlisting.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject objJson = Commentlisting.getJSONObject(i);

                // description, cOn, userId, user and name are required; if any is missing the loop
                // stops with JSONException, and the rows already added are dropped later by
                // onPostExecute.
                map.put("description", objJson.getString("description"));
                map.put("cOn", objJson.getString("cOn"));
                map.put("userId", objJson.getString("userId"));
                JSONObject user_json = objJson.getJSONObject("user");

                map.put("name", user_json.getString("name"));
                // img is optional; without it no user_img key is stored and the adapter shows the
                // placeholder icon.
                if (user_json.has("img")) {
                    JSONObject img_json = user_json.getJSONObject("img");
                    map.put("user_img", img_json.getString("small"));
                }
                // totalCount may be absent, so optJSONObject is used and ratings is stored only
                // when the object exists.
                JSONObject totalcount = user_json.optJSONObject("totalCount");
                if (totalcount != null) {
                    map.put("ratings", totalcount.optString("ratings"));
                }

                mTotalComments.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * This class is used for calling listing api to get all comments
     */
    private class CommentListing extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Clearing here keeps a retry from appending a second copy of the comments to the
            // shared list.
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
            mNoImage.setVisibility(View.GONE);
            mNoResult.setVisibility(View.GONE);
            mTotalComments.clear();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
       // Runs off the main thread; the result only reports whether the reply could be parsed.
       if (Commentslisting())
           return true;
       return false;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean bol) {
            super.onPostExecute(bol);
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            // A parse failure clears any partly built rows and shows the same no-network layout as
            // being offline, so the retry button also covers bad replies.
            if (!bol) {
                mTotalComments.clear();
                mCommentsList.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
                return;
            }
            // The title counts the parsed rows, for example three maps give "3 Comments".
            mTitle.setText(mTotalComments.size()+" Comments");

            if (mTotalComments.size()>0){
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                mCommentsList.setVisibility(View.VISIBLE);
                // The adapter keeps no copy; it reads mTotalComments directly, so the list must
                // not change while it is shown.
                Madapter = new ListComments(
                        getApplicationContext());
                mCommentsList.setAdapter(Madapter);
            }
            else
            {
                mCommentsList.setVisibility(View.GONE);
                mNoImage.setVisibility(View.VISIBLE);
                mNoResult.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * This class is used for show custom adapter for list
     */

    public class ListComments extends BaseAdapter {
        /**
         * Used only to reach the layout inflater service.
         */
        private Context context;
        /**
         * Shared holder field, reassigned on each getView call to the holder of the row being
         * bound.
         */
        viewHold viewholder = null;

        public ListComments(Context cont) {
            context = cont;
        }

        public int getCount() {
            return mTotalComments.size();
        }

        public Object getItem(int position) {
            return mTotalComments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled view is given; its holder is stored as
            // the view's tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                viewholder = new viewHold();
                convertView = inflater.inflate(R.layout.comments_adapter, null);
                viewholder.timeago = (TextView) convertView.findViewById(R.id.time_txt);
                viewholder.username = (TextView) convertView.findViewById(R.id.username);
                viewholder.description = (TextView) convertView.findViewById(R.id.description);
                viewholder.totallikes = (TextView) convertView.findViewById(R.id.totallikes);
                viewholder.totalcomments = (TextView) convertView.findViewById(R.id.totalcomments);
                viewholder.userimg=(ImageView)convertView.findViewById(R.id.user_img);
                convertView.setTag(viewholder);
            } else {
                viewholder = (viewHold) convertView.getTag();
            }

            try {
                viewholder.description.setText(mTotalComments.get(position).get("description"));
                viewholder.username.setText(mTotalComments.get(position).get("name"));
                if (TextUtils.isEmpty(mTotalComments.get(position).get("user_img"))) {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.app_icon_grey,
                            viewholder.userimg, Utils.options);
                } else {
                    try{
                    Utils.imageLoader.displayImage(mTotalComments.get(position).get("user_img"),
                        viewholder.userimg, Utils.options);
                    }catch (Exception e){
                        e.printStackTrace();
                        // If displaying the avatar throws, the row is returned early and its age
                        // label keeps whatever text it had before.
                        return convertView;
                    }
                }

                try {
                    // The current time is formatted in UTC and parsed back, dropping milliseconds
                    // so it is compared at the same one-second precision as the comment time.
                    TimeZone utc = TimeZone.getTimeZone("UTC");
                    SimpleDateFormat posteddata = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    posteddata.setTimeZone(utc);
                    Date curr_date1 = posteddata.parse(posteddata.format(new Date()));
                    Date curr_date = new Date();

                    // Used only for the number of days in the current month when counting months.
                    Calendar c = Calendar.getInstance(TimeZone.getDefault());

                    String timestamp = mTotalComments.get(position).get("cOn");

                    // cOn is expected in the form yyyy-MM-ddTHH:mm:ss.fraction; the T becomes a
                    // space and everything from the last dot is cut, and a value with no dot makes
                    // substring throw, which the catch below absorbs.
                    timestamp = timestamp.replace("T", " ");
                    String createdOn = timestamp.substring(0, timestamp.lastIndexOf("."));
                    createdOn=createdOn.trim();
                    Date dateCreated1 = posteddata.parse(createdOn);

                    // Both dates are parsed as UTC, so the difference does not depend on the
                    // device time zone.
                    long diffInMillis = curr_date1.getTime() - dateCreated1.getTime();

                    // For a difference of 93,784,000 ms this gives seconds 4, minutes 3, hours 2,
                    // days 1 and week 0, so the label reads "1 days ago".
                    long seconds = (diffInMillis / 1000) % 60;
                    long minutes = (diffInMillis / (1000 * 60)) % 60;
                    long hours = (diffInMillis / (1000 * 60 * 60)) % 24;
                    long days = diffInMillis / (24 * 60 * 60 * 1000);
                    // 604,800,000 still fits in an int, so this divisor does not overflow before
                    // the long division.
                    long week = (diffInMillis / (7 * 24 * 60 * 60 * 1000));
                    // A month is taken as the length of the current month, for example 30 days, so
                    // 29 days shows "4 weeks ago" and 30 days shows "1 months ago".
                    int day_in_year = (c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    // The 24L makes the product long; an int product would overflow for months of
                    // 25 days or more.
                    long months = (diffInMillis) / (24L * day_in_year * 60 * 60 * 1000);

                    // The largest unit greater than zero wins and only that unit is shown; a zero
                    // or negative difference ends at "0 minutes ago".
                    if (months != 0 && months > 0) {
                        viewholder.timeago.setText(months + " months ago");
                    } else {
                        if (week != 0 && week > 0) {
                            viewholder.timeago.setText(week + " weeks ago");
                        } else {
                            if (days != 0 && days > 0) {
                                viewholder.timeago.setText(days + " days ago");
                            } else {
                                if (hours != 0 && hours > 0) {
                                    viewholder.timeago.setText(hours + " hours ago");
                                } else {
                                    if (minutes != 0 && minutes > 0) {
                                        viewholder.timeago.setText(minutes + " minutes ago");
                                    } else {
                                        if (seconds != 0 && seconds > 0) {
                                            viewholder.timeago.setText(seconds + " seconds ago");
                                        } else {
                                            viewholder.timeago.setText("0 minutes ago");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the views found once per inflated row so recycled rows can be bound without
         * searching the layout again.
         */
        class viewHold {
            public TextView username, description, totallikes, totalcomments,timeago;
            private ImageView userimg;
           }
    }
}
