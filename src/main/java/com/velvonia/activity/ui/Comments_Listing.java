/*
 * Shows the comments on one restaurant review, loaded from a remote API, and lets the user post a
 * new comment. onCreate reads the review and restaurant ids from the launching intent and starts
 * CommentsListing. That task parses the response into mFetched on a background thread, then copies
 * it on the UI thread into the static Mcomments_listing, which CommentAdapter reads directly.
 * Posting runs Update_Comments, which sends the text as JSON; on success it clears the field, sets
 * Utils.CommentRefresh and reloads the list. Progress and no-network views are switched around
 * each task, and the retry image reruns the load.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments_Listing extends AppCompatActivity{

    private Toolbar toolbar;

    private LinearLayout mProgressView;
    private ProgressView mProgressViewCircle,mProgressView1;
    private RelativeLayout mDoneLay;
    /**
     * Filled from the intent extras "reviewid" and "id" and concatenated into request URLs and the
     * post body as they stand; a missing extra is null and string concatenation writes it as
     * "null".
     */
    private String mReviewid,mResid;
    private ImageView mRetry;
    /**
     * Static, so it outlives any one activity instance; it is changed only in
     * CommentsListing.onPostExecute on the UI thread, and the adapter reads it for every count and
     * row.
     */
    public static ArrayList<HashMap<String, String>> Mcomments_listing = new ArrayList<HashMap<String, String>>();
    /**
     * Built on the background thread and copied into Mcomments_listing only when parsing succeeds,
     * so a failed fetch leaves the displayed list unchanged.
     */
    private ArrayList<HashMap<String, String>> mFetched = new ArrayList<HashMap<String, String>>();
    private View mNoNetwork,mProgressLay;
    private CommentAdapter mAdapter;
    private TextView mNoResult;
    private ImageView mNoImage;
    ImageView updatecomments;
    EditText editcomments;
    ListView comments_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        mProgressLay=findViewById(R.id.progress_lay);
        mProgressView1=(ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork=findViewById(R.id.no_network_lay);
        mRetry=(ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (LinearLayout) findViewById(R.id.progress_view_lay);
        mProgressViewCircle = (ProgressView) findViewById(R.id.progress_view_cir);
        mDoneLay = (RelativeLayout) findViewById(R.id.done_lay);
        updatecomments = (ImageView) findViewById(R.id.update_comments);
        editcomments = (EditText) findViewById(R.id.editcomments);
        comments_list = (ListView) findViewById(R.id.comments_list);
        mNoImage=(ImageView) findViewById(R.id.noresultimage);
        mNoResult=(TextView) findViewById(R.id.noresult);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Reads both ids before any request is started, because both fetch and post depend on
        // them.
        if(getIntent()!=null){
            mReviewid=getIntent().getStringExtra("reviewid");
            mResid=getIntent().getStringExtra("id");
        }

        // The first load is skipped when offline; the no-network view is shown instead and its
        // retry image starts the load later.
        if (Utils.isOnline(Comments_Listing.this)) {
            new CommentsListing().execute("");
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView1.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }


        mDoneLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the empty-state views and the keyboard before validating, so they are gone
                // even when the input is rejected.
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDoneLay.getWindowToken(),
                        0);

                // Only an empty field is rejected here; text made only of spaces passes and is
                // trimmed to an empty description in Update_Comments.
                if (editcomments.getText().length() > 0) {
                    if (Utils.isOnline(Comments_Listing.this)) {
                        new Update_Comments().execute("");
                    } else {
                        UIUtils.displayToast(Comments_Listing.this,
                                getString(R.string.nonet));
                    }
                } else {
                    UIUtils.displayToast(Comments_Listing.this,
                            "Enter your comments.");
                }
            }
        });

        comments_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens RestaurantDetails with no extras, whatever row was tapped.
                Intent i =new Intent(Comments_Listing.this,RestaurantDetails.class);
                startActivity(i);
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress immediately, then rechecks connectivity 200 ms later on a Handler
                // bound to the main thread, so the task is started from the UI thread.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView1.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(Comments_Listing.this)) {
                            new CommentsListing().execute("");
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView1.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow closes this screen instead of navigating to a parent activity.
                finish();
                    return true;
        }
            return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true only when the whole "data" array parses; any JSONException returns false. The
     * userId query parameter is added only when a user id is stored, and skip=0&limit=50 asks for
     * at most the first 50 comments. The parameter is not read.
     */
    private boolean commentsListing(String result) {

        String url = "";
        // TextUtils.isEmpty is true for both null and "", so either counts as not logged in.
        if (TextUtils.isEmpty(PrefUtil.getData("user_id", this))) {
            url = "http://api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment"
                    + "&skip=0&limit=50&reviewId="+mReviewid;
        } else {
            url = "http://api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment&userId="
                    + PrefUtil.getData("user_id", this)
                    + "&skip=0&limit=50&reviewId="+mReviewid;
        }
        // A fresh list per call, so entries from an earlier fetch are never mixed into this one.
        mFetched = new ArrayList<HashMap<String, String>>();
        try {
            String resultstr = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this),
                    PrefUtil.getData("log_in_token", this));
            JSONObject json = new JSONObject(resultstr);
            JSONArray posts = json.getJSONArray("data");
            for (int i = 0; i < posts.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject post = posts.getJSONObject(i);

                map.put("description", post.getString("description"));
                JSONObject user=post.getJSONObject("user");
                map.put("name", user.getString("name"));
                map.put("user_id", user.getString("_id"));
                // Without "img" no user_img key is stored, and the adapter then shows the
                // placeholder picture.
                if(user.has("img")){
                    map.put("user_img", user.getJSONObject("img")
                            .getString("small"));
                }
                // Without "totalCount" the follower, review and ratings keys are absent, and the
                // adapter's concatenation prints "null" for the counts.
                if(user.has("totalCount")){
                    JSONObject totalCount=user.getJSONObject("totalCount");
                    map.put("follower", totalCount.getString("follower"));
                    map.put("review", totalCount.getString("review"));
                    map.put("ratings", totalCount.getString("ratings"));
                }
                mFetched.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the JSON body and posts it; returns true only when the response's http_code is the
     * string "200". Utils.mResponse is set to the server message or a fallback text, for the
     * failure toast. The parameter is not read.
     */
    private boolean Update_Comments(String result) {
        JSONObject jsonobj = new JSONObject();
        String strcmnts;
        try {

            // Encoding as UTF-8 and then turning "+" back into spaces keeps spaces readable while
            // other reserved characters stay escaped: "Nice & hot" becomes "Nice+%26+hot", then
            // "Nice %26 hot". A typed "+" is encoded as "%2B", so the replace does not touch it.
            // The adapter's URLDecoder reverses this.
            strcmnts = URLEncoder.encode(editcomments.getText().toString()
                    .trim(), "UTF-8");


            jsonobj.put("type", "comment");
            jsonobj.put("city", PrefUtil.getData("city", this));
            jsonobj.put("description", strcmnts.replace("+", " "));
            jsonobj.put("reviewId",mReviewid);
            jsonobj.put("userId", PrefUtil.getData("user_id", this));
            jsonobj.put("restaurantId", mResid);
            jsonobj.put("createFrom", getString(R.string.device));


        } catch (Exception e) {
        }
        JSONObject top;
        try {

            String resultstr = HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
                    jsonobj.toString(), PrefUtil.getData("user_id", this),
                    PrefUtil.getData("log_in_token", this));
            top = new JSONObject(resultstr);
            // If "message" is missing, getString throws and the catch below stores the fallback
            // text instead.
            Utils.mResponse = top.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.mResponse = "Unable to post your comment.";
            return false;
        }
        // optString returns "" when http_code is absent, which counts as failure.
        return top.optString("http_code").equals("200");
    }


    /**
     * Reads the static Mcomments_listing directly, so it always reflects whatever list was last
     * copied there; item ids are just positions.
     */
    public class CommentAdapter extends BaseAdapter {
        LayoutInflater inflater;

        private Context context;
        /**
         * One holder field reused across getView calls; it always points at the holder of the row
         * currently being bound.
         */
        viewHold viewholder = null;

        public CommentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Mcomments_listing.size();
        }

        @Override
        public Object getItem(int position) {
            return Mcomments_listing.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and looks up child views only for new rows; recycled rows get their holder
            // back from the view tag.
            if (convertView == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.recentreviews, null);
                viewholder.mUserName = (TextView) convertView
                        .findViewById(R.id.name);
                viewholder.mReviewDesc = (TextView) convertView
                        .findViewById(R.id.description);
                viewholder.mRate = (TextView) convertView
                        .findViewById(R.id.ratingimage);
                viewholder.mUserImage = (ImageView) convertView
                        .findViewById(R.id.user_img);
                viewholder.mFollowers = (TextView) convertView
                        .findViewById(R.id.followers_reviews);
                convertView.setTag(viewholder);
            } else {
                viewholder = (viewHold) convertView.getTag();
            }
            try {
                viewholder.mUserName.setText(Mcomments_listing.get(position)
                        .get("name"));
                // With review "12" and follower "3", this reads "12 " + reviewss string + " , 3 "
                // + follower string.
                viewholder.mFollowers.setText(Mcomments_listing.get(position).get
                        ("review") + " "+getString(R.string.reviewss)+" , "
                        + Mcomments_listing.get(position).get("follower")+" "+getString(R.string.follower));
                viewholder.mRate.setText(Mcomments_listing.get(position)
                        .get("ratings"));
                // URLDecoder throws on an invalid percent sequence; the catch below then skips the
                // rest of this row's binding, leaving the image and listeners as the recycled view
                // had them.
                String new_desc= URLDecoder.decode(Mcomments_listing.get(position)
                        .get("description"), "UTF-8");
                viewholder.mReviewDesc.setText(new_desc);

                if(!TextUtils.isEmpty(Mcomments_listing.get(position)
                        .get("user_img"))){
                    // The image view's tag records the URL already loaded, so a recycled row
                    // showing the same user skips a reload; the placeholder branch clears the tag
                    // so the next real URL always loads.
                    if (viewholder.mUserImage.getTag() == null
                            || !viewholder.mUserImage.getTag().equals
                            (Mcomments_listing.get(position).get("user_img"))) {
                        Utils.imageLoader
                                .displayImage(Mcomments_listing.get(position)
                                        .get("user_img"),
                                        viewholder.mUserImage, Utils.options);
                        viewholder.mUserImage
                                .setTag(Mcomments_listing.get(position)
                                        .get("user_img"));
                    }
                }else{
                    viewholder.mUserImage.setTag(null);
                    Utils.imageLoader
                            .displayImage("drawable://" + R.drawable.placeholder_user,
                                    viewholder.mUserImage, Utils.options);
                }

                // Listeners capture the final position and open the profile of that row's user_id;
                // both name and picture lead to the same screen.
                viewholder.mUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Comments_Listing.this,
                                ProfileActivity.class)
                                .putExtra("userid", Mcomments_listing.get(position).get("user_id")));

                    }
                });

                viewholder.mUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Comments_Listing.this,
                                ProfileActivity.class)
                                .putExtra("userid", Mcomments_listing.get(position).get("user_id")));

                    }
                });



            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Only the picture, name, description, followers and rate views are assigned in getView;
         * the other fields stay null.
         */
        class viewHold {
            public ImageView mUserImage;
            public TextView mUserName, mReviewDesc, mTime, mLocation, mBookMark, mFollowers;
            public ImageView mLikeImg, mCommentImg;
            public TextView mTotalLike, mTotalComment;
            public TextView mRate;

        }

    }

    private class Update_Comments extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the send icon while posting, so it cannot be tapped again until onPostExecute
            // restores it.
            updatecomments.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressViewCircle.start();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The "" passed to execute reaches Update_Comments(String), which does not use it.
            if (Update_Comments(params[0])) {
                return true;
            } else
                return false;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updatecomments.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mProgressViewCircle.stop();
            // On failure the typed text stays in the field and the server or fallback message is
            // shown.
            if (!result) {
                UIUtils.displayToast(Comments_Listing.this, Utils.mResponse);
                return;
            }
            // Clears the field and sets the shared refresh flag only after a confirmed post, then
            // reloads so the new comment appears.
            editcomments.setText("");
            Utils.CommentRefresh=true;
            if (Utils.isOnline(Comments_Listing.this)) {
                new CommentsListing().execute("");
            } else {
                UIUtils.displayToast(Comments_Listing.this,
                        getString(R.string.nonet));

            }

        }
    }

    /**
     * Loads the comment list; pre- and post-execute toggle the progress and no-network views
     * around the network call.
     */
    private class CommentsListing extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView1.start();
            mNoNetwork.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on the background thread; only mFetched is written there, never the list the
            // adapter reads.
            if (commentsListing(params[0])) {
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
            mProgressView1.stop();
            // A parse failure is shown as the no-network view, which also exposes the retry image.
            if (!result) {
                comments_list.setVisibility(View.GONE);
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
                return;
            }
            // Clear then addAll keeps the same static list object and replaces its contents; a new
            // adapter is set on every successful load.
            Mcomments_listing.clear();
            Mcomments_listing.addAll(mFetched);
            // An empty "data" array hides the list and shows the no-result image and text instead.
            if (Mcomments_listing.size() > 0) {
                comments_list.setVisibility(View.VISIBLE);
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                mAdapter = new CommentAdapter(Comments_Listing.this);
                comments_list.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            } else {

                comments_list.setVisibility(View.GONE);
                mNoImage.setVisibility(View.VISIBLE);
                mNoResult.setVisibility(View.VISIBLE);
            }

        }
    }
}
