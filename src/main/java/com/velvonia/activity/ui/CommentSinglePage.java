/*
 * Shows one photo post, identified by the "photoid" intent extra, and lets a logged-in user like
 * or unlike it. onCreate binds the views and, if the device is online, starts GetPhotoDetails. Its
 * background step, getPhotoData, copies the server JSON into the activity's fields. Its UI step
 * then writes those fields into the views and builds the tagged-user labels. A tap on the heart
 * disables it and runs Like_Unlike. That task calls call_api, which sends a PUT when the post is
 * already liked and a POST otherwise, and it changes the heart and the count only when mLikeCode
 * is "200". The click handlers read mResId, mUserId and mFullimage, so they pass empty strings
 * until the details have loaded.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.io.UnsupportedEncodingException;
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
 * The private fields are shared state: background tasks write them and the UI thread reads them
 * once onPostExecute runs.
 */
public class CommentSinglePage extends AppCompatActivity {
	private LinearLayout mProgressLay;
	private ImageView mCenter_image,mUser_img;
	private TextView mUsername,mDate,mDescriptiontxt,totallikes,totalcomments;
	private ImageView likeunlike;
	private ImageView comment_img;
	private RelativeLayout mUser_lay;
	private  LinearLayout mTaggedUsers;
	private  ProgressBar mProgressBar;
	/**
	 * mLikestr holds "true" or "false" as text. mLikeId is the id of the current user's like,
	 * which the PUT request sends. call_api sets mLikeCode to "200" on success or to the server's
	 * "http_code".
	 */
	private  String mResId="",mPhotoId="",mFullimage="",mUserimgstr="",mUsernamestr="",mLikeId="",
                    mLikestr="",mLikeCode="";
	/**
	 * Server like count, kept in step with the display after each successful toggle.
	 */
	private  Integer mTotLikes=0;
	private String mTotCmt="0",mDescription="",mDatestr="",mUserId="";
	ArrayList<String>mTaggedUsersList=new ArrayList<>();
	/**
	 * Boolean copy of mLikestr, read by makeLike.
	 */
	private boolean mLikeOrNot=false;
    int mlikeCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_single_page);
        mProgressLay=(LinearLayout)findViewById(R.id.progress_layout);
		mCenter_image=(ImageView)findViewById(R.id.center_image);
		likeunlike=(ImageView)findViewById(R.id.likeunlike);
		mTaggedUsers=(LinearLayout)findViewById(R.id.tagged_users);
		mUsername=(TextView)findViewById(R.id.user_name);
		mUser_img=(ImageView)findViewById(R.id.userimage);
		mUser_lay=(RelativeLayout)findViewById(R.id.user_lay);
		comment_img=(ImageView)findViewById(R.id.comment_img);
		totallikes=(TextView)findViewById(R.id.totallikes);
		mDate=(TextView)findViewById(R.id.date);
		mDescriptiontxt=(TextView)findViewById(R.id.description);
		totalcomments=(TextView)findViewById(R.id.totalcomments);
		mProgressBar=(ProgressBar)findViewById(R.id.loading);

        // getStringExtra returns null when the extra is absent, and that null ends up in the
        // request URL.
        if (getIntent()!=null) {
            mPhotoId=getIntent().getStringExtra("photoid");
        }

        // When offline no request is made, and mProgressLay stays visible because only
        // GetPhotoDetails hides it.
        if (Utils.isOnline(CommentSinglePage.this)) {
            new GetPhotoDetails().execute();
        }else {
            UIUtils.showSnackBar(comment_img,"Please connect your network");
        }


        likeunlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A user counts as logged in when the stored "user_id" is non-empty; otherwise the
                // launch screen opens.
                String strLoginId = PrefUtil.getData("user_id",CommentSinglePage.this);
                if (TextUtils.isEmpty(strLoginId)) {
                    Intent intent = new Intent(CommentSinglePage.this,LaunchActivity.class);
                    startActivity(intent);
                }else {
	                if (Utils.isOnline(CommentSinglePage.this)) {
		                // Disabling the heart stops a second toggle from running while one is in
		                // flight; Like_Unlike re-enables it whatever the outcome.
		                likeunlike.setEnabled(false);
		                new Like_Unlike().execute();
	                }else {
		                UIUtils.showSnackBar(comment_img,"Please connect your network");
	                }
                }
            }
        });

        // mResId stays "" until the details load, so an early tap sends an empty restaurant id.
        totalcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CommentSinglePage.this, TotalPhotoComment.class);
                intent.putExtra("photoid", mPhotoId);
                intent.putExtra("restaurantId",mResId);
                startActivity(intent);
            }
        });

        mUser_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strLoginId = PrefUtil.getData("user_id", CommentSinglePage.this);
				if (!TextUtils.isEmpty(strLoginId)) {
					Intent intent = new Intent(CommentSinglePage.this,
							ProfileActivity.class);
					intent.putExtra("userid", mUserId);
					startActivity(intent);
				}else {
					Intent intent = new Intent(CommentSinglePage.this,LaunchActivity.class);
					startActivity(intent);
				}
			}
		});
        mCenter_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strLoginId = PrefUtil.getData("user_id",CommentSinglePage.this);
                if (TextUtils.isEmpty(strLoginId)) {
                            Intent intent = new Intent(CommentSinglePage.this,LaunchActivity.class);
                            startActivity(intent);
                }else {
                            Intent intent = new Intent(CommentSinglePage.this,
                                    FullImageView.class);
                            // mFullimage is "" when the post had no "imgs" entries.
                            intent.putExtra("image", mFullimage);
                            startActivity(intent);
                }
            }
        });

        totallikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CommentSinglePage.this, PhotoLikeList.class);
                intent.putExtra("photoid", mPhotoId);
                intent.putExtra("restaurantId", mResId);
                startActivity(intent);
            }
        });

        comment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strLoginId = PrefUtil.getData("user_id",CommentSinglePage.this);
                if (TextUtils.isEmpty(strLoginId)) {
                            Intent intent = new Intent(CommentSinglePage.this,LaunchActivity.class);
                            startActivity(intent);
                } else {
                            Intent intent = new Intent(CommentSinglePage.this, PhotoCommentList.class);
                            intent.putExtra("photoid", mPhotoId);
                            intent.putExtra("restaurantId", mResId);
                            startActivity(intent);
                }
            }
        });
	}

    /**
     * Computes the shown count from mTotLikes plus or minus one without updating mTotLikes or
     * mLikeOrNot. For example, with mTotLikes 5 and mLikeOrNot true it shows the outline heart and
     * "4  likes".
     */
    private void makeLike(){
        if(mLikeOrNot) {
            likeunlike.setBackgroundResource(R.drawable.love);
            mlikeCount=Integer.valueOf(mTotLikes);
            mlikeCount =  mlikeCount-1;
            totallikes.setText(mlikeCount+"  "+getString(R.string.likes));

        }else {
            likeunlike.setBackgroundResource(R.drawable.loved);
            mlikeCount=Integer.valueOf(mTotLikes);
            mlikeCount =  mlikeCount+1;
            totallikes.setText(mlikeCount+"  "+getString(R.string.likes));
        }
    }

	/**
	 * Adds one label per entry in mTaggedUsersList, or hides the container when the list is empty.
	 * It runs after every load attempt, so a parse that failed midway can still leave a partial
	 * list to show.
	 */
	private void TagUser() {
        if (mTaggedUsersList.size()>0) {
            mTaggedUsers.setVisibility(View.VISIBLE);
            for(int i=0;i<mTaggedUsersList.size();i++){
                addTagFriends(mTaggedUsersList.get(i),i);
            }

        }else {
            mTaggedUsers.setVisibility(View.GONE);
        }
	}

	/**
	 * Each entry has the form "name, #id". Splitting on "#" gives value[0] = "name, " and value[1]
	 * = the id. The last entry drops two characters, so "Ann, " becomes "Ann". The other entries
	 * drop one, so "Ann, " becomes "Ann," and keeps the separating comma.
	 */
	private void addTagFriends(String TagUser, int pos) {
		ViewGroup holder = (ViewGroup) LayoutInflater.from(CommentSinglePage.this)
                .inflate(R.layout.tag_friends_item, mTaggedUsers, false);

        TextView mTagFriends=(TextView)holder.findViewById(R.id.tag_friends);
        mTagFriends.setTextColor(Color.WHITE);
        try {
            String[] value=TagUser.split("#");
            // Only the final entry gets the "- with " prefix. Because every label is inserted at
            // index 0, that final entry ends up first in the container and the labels appear in
            // reverse list order.
            if (pos==(mTaggedUsersList.size()-1)) {
                String coloredText = "<b><font color=\"" + "#CD2131" + "\">" + value[0].substring(0,value[0].length()-2) + "</font></b>";
                mTagFriends.setText(Html.fromHtml("- with "+coloredText));
            }else {
                String coloredText = "<b><font color=\"" + "#CD2131" + "\">" + value[0].substring(0,value[0].length()-1) + "</font></b>";
                mTagFriends.setText(Html.fromHtml(coloredText));
            }

            // The id stored as the tag is what the click handler passes to ProfileActivity as
            // "userid".
            mTagFriends.setTag(value[1]);

            mTagFriends.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivity( new Intent(CommentSinglePage.this,
                            ProfileActivity.class).putExtra("userid", v.getTag().toString()));

                }
            });

        } catch(Exception e) {
            // The label is still added below even when parsing failed, and it then has no text or
            // click handler.
            e.printStackTrace();
        }
        mTaggedUsers.addView(holder, 0);
	}

    /**
     * Runs on the background thread and returns false on any exception. getString throws when
     * "_id", "cOn", "userId" or "restaurantId" is missing. Fields set before the failure keep
     * their new values.
     */
    private boolean getPhotoData(){
        String url="http://api.example:3001/api/v1/user/activity/"+mPhotoId;
        JSONObject	result=null;
        try {
            String output=HttpUtil.apimGETResponse(url,PrefUtil.getData("user_id",CommentSinglePage.this),
                    PrefUtil.getData("log_in_token",CommentSinglePage.this));
            result = new JSONObject(output);
            Log.i("CommentSinglePage"," url "+url+" \n "+result.toString());
            HashMap<String, Object> tmpList = new HashMap<>();
            JSONObject	data=result.getJSONObject("data");
            tmpList.put("id", data.getString("_id"));

            // Only the first image's "original" URL is used.
            if (data.has("imgs") && data.getJSONArray("imgs").length() > 0) {
                mFullimage= data.getJSONArray("imgs").getJSONObject(0).getString("original");
            }

            if (data.has("description")) {
                mDescription=data.getString("description");
            }
            mDatestr=data.getString("cOn");

            mUserId=data.getString("userId");
            mResId=data.getString("restaurantId");

            // Counts are optional. Without them mTotLikes stays 0 and mTotCmt stays "0".
            if(data.has("totalCount")){
                JSONObject totalCount = data.getJSONObject("totalCount");
                if(totalCount.has("like"))
                    mTotLikes = Integer.valueOf(totalCount.getString("like"));
                if(totalCount.has("comment"))
                    mTotCmt=totalCount.getString("comment");
            }

            if(data.has("user")){
                JSONObject user = data.getJSONObject("user");
                if(user.has("name"))
                    mUsernamestr = user.getString("name");
                if(user.has("img"))
                    mUserimgstr= user.getJSONObject("img").getString("small");
            }

            // A "like" object means the current user has already liked the post, and its id is
            // needed for the later PUT.
            if(data.has("like")){
                JSONObject like=data.getJSONObject("like");
                mLikeId = like.getString("id");
                mLikestr = "true";
            }else{
                mLikestr = "false";
            }

            if (data.has("tagUsers")) {
                JSONArray JsonObj=data.getJSONArray("tagUsers");
                if (JsonObj.length() > 0) {
                    for (int i = 0; i < JsonObj.length(); i++) {
                        JSONObject TagUser_info=JsonObj.getJSONObject(i);
                        // Builds the "name, #id" form that addTagFriends splits apart again.
                        String TaggedUserName = TagUser_info.getString("name")+", #"+TagUser_info.getString("_id");
                        mTaggedUsersList.add(TaggedUserName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counts whole calendar months in the given zone, ignoring time of day, and subtracts one when
     * the end day-of-month is earlier than the start. For example, 31 January to 1 March gives 2 -
     * 0 = 2, then 1 < 31 reduces it to 1. The 15th to the 20th of the same month gives 0.
     */
    private static long monthsBetween(Date from, Date to, TimeZone zone) {
        Calendar start = Calendar.getInstance(zone);
        start.setTime(from);
        Calendar end = Calendar.getInstance(zone);
        end.setTime(to);
        long months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12L
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        if (end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

    /**
     * doInBackground runs call_api off the UI thread, and onPostExecute applies the result on the
     * UI thread.
     */
    public class Like_Unlike extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            likeunlike.setEnabled(true);
            // A false result means a JSONException occurred, so the heart and count are left as
            // they were.
            if (!result) {
                return;
            }
            // Not liked plus success means the like was created. For example, 5 likes becomes 6,
            // and both mTotLikes and the flags flip to liked. Any code other than "200" leaves the
            // state unchanged.
            if(!mLikestr.equals("true") && mLikeCode.equals("200")){
                mLikestr = "true";
                mLikeOrNot = true;
	            likeunlike.setBackgroundResource(R.drawable.loved);
	            mlikeCount=mTotLikes;
	            mlikeCount =  mlikeCount+1;
	            mTotLikes = mlikeCount;
	            totallikes.setText(mlikeCount+"  "+getString(R.string.likes));
            }else if (mLikestr.equals("true") && mLikeCode.equals("200")) {
	            likeunlike.setBackgroundResource(R.drawable.love);
	            mlikeCount=mTotLikes;
	            mlikeCount =  mlikeCount-1;
	            mTotLikes = mlikeCount;
	            totallikes.setText(mlikeCount+"  "+getString(R.string.likes));
	            mLikestr = "false";
	            mLikeOrNot = false;
            }
        }
    }

    private boolean call_api() {
        // Resetting the code first stops a "200" from an earlier call from counting as success for
        // this one.
        mLikeCode="";
        JSONObject param = new JSONObject();
        try {
            // An existing like is sent by its id with a PUT. A new like carries the user and
            // restaurant ids and is sent with a POST to the same endpoint.
            if(mLikestr.equals("true")){
                param.put("photoId", mPhotoId);
                param.put("id", mLikeId);
                param.put("type", "like");
	            param.put("city", PrefUtil.getData1("location",CommentSinglePage.this));
                param.put("createFrom", getString(R.string.device));
            }else {
                param.put("userId", PrefUtil.getData("user_id",CommentSinglePage.this));
                param.put("restaurantId",mResId);
                param.put("photoId", mPhotoId);
                param.put("type", "like");
                param.put("createFrom", getString(R.string.device));
	            param.put("city", PrefUtil.getData1("location",CommentSinglePage.this));
            }
            JSONObject result=null;
            if(mLikestr.equals("true")){
                result= new JSONObject(HttpUtil.apimPUTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
                        param.toString(),PrefUtil.getData("user_id", CommentSinglePage.this),
                        PrefUtil.getData("log_in_token", CommentSinglePage.this)));
            }else {
                result	= new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
                        param.toString(),PrefUtil.getData("user_id", CommentSinglePage.this),
                        PrefUtil.getData("log_in_token", CommentSinglePage.this)));
            }
            // isNull is true both for a missing "data" key and for an explicit null. If "data"
            // exists but has no "id", mLikeCode stays "" and onPostExecute changes nothing.
            if(!(result.isNull("data"))){
                JSONObject data=result.getJSONObject("data");
                if(data.has("id")){
                    mLikeId=data.getString("id");
                    mLikeCode="200";
                }
            }else{
                // getString throws when "http_code" is missing too, which makes the call return
                // false.
                mLikeCode=result.getString("http_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Loads the post once per onCreate; onPostExecute fills every view from the fields
     * getPhotoData set.
     */
    private class GetPhotoDetails extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return getPhotoData();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress layout is hidden whether or not the load succeeded.
            mProgressLay.setVisibility(View.GONE);
            // When loading fails the views keep their layout defaults, and only the tagged-user
            // step below still runs.
            if (result) {
                try {
	                // The spinner replaces the image while it downloads, and each terminal
	                // callback (failed, complete, cancelled) swaps them back.
	                Utils.imageLoader.displayImage(mFullimage,mCenter_image, Utils.options,new ImageLoadingListener() {
		                @Override
		                public void onLoadingStarted(String s, View view) {
			                mProgressBar.setVisibility(View.VISIBLE);
			                mCenter_image.setVisibility(View.GONE);
		                }

		                @Override
		                public void onLoadingFailed(String s, View view, FailReason failReason) {
			                mProgressBar.setVisibility(View.GONE);
			                mCenter_image.setVisibility(View.VISIBLE);
		                }

		                @Override
		                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			                mProgressBar.setVisibility(View.GONE);
			                mCenter_image.setVisibility(View.VISIBLE);
		                }

		                @Override
		                public void onLoadingCancelled(String s, View view) {
			                mProgressBar.setVisibility(View.GONE);
			                mCenter_image.setVisibility(View.VISIBLE);
		                }
	                }, new ImageLoadingProgressListener() {
		                @Override
		                public void onProgressUpdate(String s, View view, int i, int i1) {

		                }
	                });
                }catch (Exception e){
                    e.printStackTrace();
                }
	            if (!TextUtils.isEmpty(mUserimgstr)) {
		            Utils.imageLoader.displayImage(mUserimgstr, mUser_img,Utils.options);
	            }else
		            Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, mUser_img, Utils.options);

                mUsername.setText(mUsernamestr);
                totallikes.setText(String.valueOf(mTotLikes)+"  "+getString(R.string.likes));
                totalcomments.setText(mTotCmt+"  "+getString(R.string.comments));
                // Keeps mlikeCount equal to the loaded count before any toggle happens.
                mlikeCount=Integer.valueOf(mTotLikes);
                try {
                    // The description is stored URL-encoded; for example, "a+b%21" decodes to "a
                    // b!".
                    String dest= URLDecoder.decode(mDescription,"UTF-8");
	                mDescriptiontxt.setText(dest);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (mLikestr.equals("true")) {
                    mLikeOrNot = true;
                    likeunlike.setBackgroundResource(R.drawable.loved);
                }else {
                    mLikeOrNot = false;
                    likeunlike.setBackgroundResource(R.drawable.love);
                }
                try {
					TimeZone timeZone = TimeZone.getTimeZone("UTC");

	                // parse a date string in long format
	                java.text.DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                parser.setTimeZone(timeZone);
	                // Formatting the current time in UTC and parsing it back drops milliseconds,
	                // so both instants are compared at one-second precision.
	                String formattedDateToString = parser.format(new Date());
		            Date current_date=parser.parse(formattedDateToString);

		            Date date1 = new Date();
	                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		            // mDatestr has "T" between date and time and a five-character tail after the
		            // seconds. For a value shaped like yyyy-MM-ddTHH:mm:ss.SSSZ, the tail ".SSSZ"
		            // is cut so the rest matches the parser pattern.
		            String date22=mDatestr.replace("T", " ");
		            Date PhotoDate=parser.parse(date22.substring(0, date22.length()-5));
		            long diff=current_date.getTime()- PhotoDate.getTime();
					// Seconds, minutes and hours are remainders within their next unit, while days
					// and weeks are totals. For example, 90,061,000 ms gives days 1, hours 1,
					// minutes 1 and seconds 1.
					long seconds = (diff / 1000) % 60;
					long minutes = (diff / (60 * 1000)) % 60;
					long hours = (diff / (60 * 60 * 1000)) % 24;
					long days = diff / (24 * 60 * 60 * 1000);
					long weeks = (diff / (24 * 60 * 60 * 1000)) / 7;
					long months = monthsBetween(PhotoDate, current_date, timeZone);
		            // The first positive unit wins, checked from largest to smallest. The example
		            // above, with months 0, shows the days text with 1. A zero or negative
		            // difference falls through to the final "0" minutes text.
		            if (months>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(months)+" "+ getString(R.string.months_ago));
		            }else if (weeks>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(weeks)+" "+ getString(R.string.weeks_ago));
		            }else if (days>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(days)+" "+getString(R.string.days_ago));
		            }else if (hours>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(hours)+" "+getString(R.string.hours_ago));
		            }else if (minutes>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(minutes)+" "+getString(R.string.minutes_ago));
		            }else if (seconds>0) {
			            mDate.setText(getString(R.string.created_about)+" "+String.valueOf(seconds)+" "+getString(R.string.seconds_ago));
		            }else {
			            mDate.setText("0 "+getString(R.string.minutes_ago));
		            }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	        // Runs even when the load failed, so tagged users parsed before an exception are still
	        // shown.
	        TagUser();
	        Utils.mResponse="";
        }

    }

}
