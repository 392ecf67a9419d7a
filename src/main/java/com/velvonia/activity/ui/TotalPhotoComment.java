/*
 * Shows the comments on one photo as a paged list. onCreate reads the photo and restaurant ids
 * from the launching intent and starts the first CommentListing, and the scroll listener starts
 * further ones. Each task fetches a JSON page on a background thread in Commentslisting, which
 * appends the parsed rows to the shared mTotalComments list on the main thread. onPostExecute then
 * updates the title count, the empty-state views and the List_Comments adapter. The adapter reads
 * mTotalComments directly and adds one trailing footer row, whose look depends on
 * mLoadingFinished.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import org.json.JSONException;
import org.json.JSONObject;

public class TotalPhotoComment extends AppCompatActivity{

	private ListView mCommentsList;
	private View mProgressLay;
	private ImageView mNoImage;
	private TextView mNoResult;
	private Toolbar toolbar;
	private TextView mTitle;
	/**
	 * Created lazily by the first task result that has at least one comment, and null until then,
	 * which the merge runnable in Commentslisting checks for.
	 */
	public List_Comments Madapter;
	/**
	 * Shared by the tasks and the adapter and changed only on the main thread; list positions map
	 * directly to indexes here.
	 */
	ArrayList<HashMap<String, String>> mTotalComments = new ArrayList<HashMap<String, String>>();
	private String mResid = "", mPhotoId = "";
	/**
	 * Page size, sent as the limit query parameter.
	 */
	int mLimit = 20;
	/**
	 * Cleared at the start of every fetch and set when a response reports http_code 400; while it
	 * is true the footer row collapses to an empty view.
	 */
	public boolean mLoadingFinished = false;
	/**
	 * True only for the first fetch, so the full-screen progress layout is shown and hidden once
	 * rather than on every scroll page.
	 */
	boolean mFirstLoading = false;
	String url = "";
	
 @Override
 protected void onCreate(Bundle savedInstanceState) {


     super.onCreate(savedInstanceState);
     setContentView(R.layout.total_comments_list);
	 
	 mProgressLay = findViewById(R.id.progress_lay);
	 mNoResult = (TextView) findViewById(R.id.noresult);
	 mNoImage = (ImageView) findViewById(R.id.noresultimage);
	 mTitle = (TextView) findViewById(R.id.header_title);
     mTitle.setText("Comments");
	 
	 toolbar = (Toolbar) findViewById(R.id.toolbar);

	 setSupportActionBar(toolbar);
	 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	 getSupportActionBar().setTitle("");
	 
	 getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	 mCommentsList = (ListView) findViewById(R.id.comments_list);

	 
	 // Extras missing from the intent leave the ids null, and they are then concatenated into the
	 // request URL as they are.
	 if (getIntent() != null) {
		 mPhotoId = getIntent().getStringExtra("photoid");
		 mResid = getIntent().getStringExtra("restaurantId");
	 }

	if (Utils.isOnline(TotalPhotoComment.this)) {
		mFirstLoading = true;
		// mFirstLoading must be set before execute so that onPreExecute shows the progress layout;
		// the first page starts at skip 0.
		new CommentListing().execute(0);
	} else {
		UIUtils.showSnackBar(mTitle, getString(R.string.nonet));
	}

	
	mCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row is disabled through isEnabled, so position here always indexes an
			// existing comment.
			startActivity(new Intent(TotalPhotoComment.this, ProfileActivity.class)
			.putExtra("userid", mTotalComments.get(position).get("userId")));
			
		}
	});
	
	mCommentsList.setOnScrollListener(new EndlessScrollListener(0, 0) {

		@Override
		public boolean onLoadMore(int page, int totalItemsCount) {
			if (Utils.isOnline(TotalPhotoComment.this)) {
				// The page value supplied by the listener is passed straight through as the skip
				// parameter.
				new CommentListing().execute(page);
				}
			else {
				UIUtils.displayToast(TotalPhotoComment.this, getString(R.string.nonet));
			}
		
			return true;
		}
	});
	
 }
 
	/**
	 * Closes the screen on the toolbar's up arrow; every item, including unknown ones, is reported
	 * as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
 
 /**
  * Runs one page request: doInBackground returns whether the response parsed, and onPostExecute
  * refreshes the views on the main thread.
  */
 private class CommentListing extends AsyncTask<Integer, Void, Boolean> {

	 protected void onPreExecute() {
	 	super.onPreExecute();
	 		mLoadingFinished = false;
	 		if (mFirstLoading)
	 			mProgressLay.setVisibility(View.VISIBLE);
	 }
		 
	

	 protected Boolean doInBackground(Integer... params) {
       if (Commentslisting(params[0])) {
		 return true;
       }
       return false;
	 }

	 @SuppressLint("InlinedApi")
	 protected void onPostExecute(Boolean result) {
		 super.onPostExecute(result);
		 // The merge runnable from Commentslisting was queued on the main thread before the task
		 // delivered its result, so it has already run and this count includes the new page.
		 mTitle.setText(mTotalComments.size()+" Comments");
		 if(mFirstLoading)
			 mProgressLay.setVisibility(View.GONE);
		 mFirstLoading = false;
	 	
		 if (mTotalComments.size() > 0) {
			 mNoImage.setVisibility(View.GONE);
			 mNoResult.setVisibility(View.GONE);
			 mCommentsList.setVisibility(View.VISIBLE);
	
			// The adapter is created only once there is data; later pages only notify it.
			if (mCommentsList.getAdapter() == null) {
				Madapter = new List_Comments(TotalPhotoComment.this);
				mCommentsList.setAdapter(Madapter);} 
			else {
				Madapter.notifyDataSetChanged();}
		 } else {
			 mCommentsList.setVisibility(View.GONE);
			 mNoImage.setVisibility(View.VISIBLE);
			 mNoResult.setVisibility(View.VISIBLE);
			 // The offline toast appears only when the list is still empty and parsing failed; a
			 // failed later page leaves the existing rows shown without notice.
			 if (!result)
				 UIUtils.displayToast(TotalPhotoComment.this, getString(R.string.nonet));
		 }
	 	}
	 }
	

	    /**
	     * Fetches one page of comments starting at offset skip. It returns false only on a
	     * JSONException, for example when the response lacks http_code or data. The parsed rows
	     * are merged into mTotalComments on the main thread rather than here, because the adapter
	     * reads that list.
	     */
	    private boolean Commentslisting(int skip) {
	        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

	        // When no user_id is stored the URL omits userId; both forms carry type=comment, skip,
	        // limit and photoId.
	        String listUrl = TextUtils.isEmpty(PrefUtil.getData(
					"user_id", TotalPhotoComment.this)) ? "http://api.example:3001/api/v1/activity/" + mResid + "/restaurant?type=comment"+"&skip="+skip+"&limit="+ mLimit+ "&photoId=" + mPhotoId : "http://api.example:3001/api/v1/activity/" + mResid
						+ "/restaurant?type=comment"+"&userId="+ PrefUtil.getData("user_id" , TotalPhotoComment.this)+"&skip="+skip+"&limit="+ mLimit + "&photoId=" + mPhotoId;
	        try {
	        JSONObject jsonObj = new JSONObject(HttpUtil.apimGETResponse(listUrl, PrefUtil.getData("user_id"
	        		, TotalPhotoComment.this), PrefUtil.getData("log_in_token"
	            			, TotalPhotoComment.this)));
	         // A 400 code only marks loading as finished; the data array is still read, and if it
	         // is missing the JSONException path returns false.
	         if(jsonObj.getString("http_code").equals("400")){
							mLoadingFinished = true;
						}
	             JSONArray jsonArray = jsonObj.getJSONArray("data");
	            for (int i = 0; i < jsonArray.length(); i++) {
	           
	                HashMap<String, String> List_item = new HashMap<String, String>();
	                JSONObject object = jsonArray.getJSONObject(i);
	                
	                List_item.put("description", object.getString("description"));
	                List_item.put("userId", object.getString("userId"));
	                List_item.put("cOn", object.getString("cOn"));
	                
	                
	                
	      	          JSONObject userobj = object.getJSONObject("user");
		
	                List_item.put("name", userobj.getString("name"));
	                // Image and rating fields are optional. Rows without them simply lack the key,
	                // and getDataRow treats a missing user_img as empty and shows the default
	                // avatar.
	                if (userobj.has("img"))
	    	            List_item.put("user_img", userobj.getJSONObject("img").getString("small"));
	                
	                if (userobj.has("totalCount"))
	                    List_item.put("ratings", userobj.getJSONObject("totalCount").getString("ratings"));
	                
	               
	                fetched.add(List_item);
	            }
	            // Rows are collected in a local list first so that mTotalComments is touched only
	            // on the main thread, where the ListView reads it.
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    mTotalComments.addAll(fetched);
	                    if (Madapter != null) {
	                        Madapter.notifyDataSetChanged();
	                    }
	                }
	            });
		
	        } catch(JSONException jsonE) {
				jsonE.printStackTrace();
				return false;
			}	      
		
			return true;
	    }

	
	 /**
	  * Binds mTotalComments to the list plus one footer row at the end; the two view types let the
	  * ListView recycle data rows and footers separately.
	  */
	 public class List_Comments extends BaseAdapter {

			LayoutInflater inflater;
			protected int serverListSize=-1;
			 private Context mContext;
			 
		       public static final int VIEW_TYPE_LOADING = 0;
		       public static final int VIEW_TYPE_ACTIVITY = 1;
		       public List_Comments(Context c) {
		           mContext = c;
		       }

		       /**
		        * With an empty list this is 1, the footer alone, but onPostExecute hides the list
		        * in that case.
		        */
		       public int getCount() {
		           return mTotalComments.size()+1; // one for "loading" view
		       }


		       @Override
		       public boolean isEnabled(int position) {
		    	   // Disables the footer row, so taps on it never reach the item click listener.
		    	   return (getItemViewType(position) == VIEW_TYPE_ACTIVITY);
		       }

		       @Override
		       public int getItemViewType(int position) {
		           // With 20 comments, positions 0 to 19 are data rows and position 20 is the
		           // footer.
		           return (position >= mTotalComments.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
		       }
		       
		       public Object getItem(int position) {
		           return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mTotalComments.get(position) : null;
		       }

		       public long getItemId(int position) {
		           return position;
		       }

		       @Override
		       public int getViewTypeCount() {
		           return 2;
		       }

				
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(getItemViewType(position) == VIEW_TYPE_LOADING)
			return getFooterView(position, convertView, parent);
		else
			return getDataRow(position, convertView, parent);
	}

	public View getFooterView(int position, View convertView, ViewGroup parent) {
	       // While serverListSize keeps its initial -1, every position passes the first check.
	       // mLoadingFinished alone then decides between a blank placeholder and the inflated
	       // loading footer.
	       if (position >= serverListSize && mLoadingFinished) {
	           return new View(mContext);
	       }
	       View v = convertView;
	       if (v == null) {
	           inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           v = inflater.inflate(R.layout.list_footer, null);
	       }
	       return v;
	   }

	
	/**
	 * Fills one comment row through a cached viewHold, then writes a relative age computed from
	 * the cOn timestamp. Any exception while binding is printed, and the partly filled row is
	 * still returned.
	 */
	public View getDataRow(int position, View convertView, ViewGroup parent) {

		View v;
		viewHold vHolder;
           Date time_now;
           Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
           final long start_date;
           long second,minute,hour,day,week,month;
           
           
           LayoutInflater vi = (LayoutInflater) mContext
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

           // A fresh row inflates the layout once and caches its child views in the tag, so
           // recycled rows skip findViewById.
           if (convertView == null) {
        	   vHolder = new viewHold();
        	   v = vi.inflate(R.layout.comments_adapter, null);
        	   vHolder.timeago = (TextView) v
                   .findViewById(R.id.time_txt);
        	   vHolder.username = (TextView) v
                   .findViewById(R.id.username);
        	   vHolder.description = (TextView) v
                   .findViewById(R.id.description);
        	   vHolder.totallikes = (TextView) v
                   .findViewById(R.id.totallikes);
        	   vHolder.totalcomments = (TextView) v
                   .findViewById(R.id.totalcomments);
        	   vHolder.userimg = (ImageView) v
                   .findViewById(R.id.user_img);
               v.setTag(vHolder);

           }
           else {
               vHolder = (viewHold) convertView.getTag();
               v = convertView;
           }
           try{
        	   vHolder.description.setText(mTotalComments.get(position).get("description"));
        	   vHolder.username.setText(mTotalComments.get(position).get("name"));
               // A missing or empty user_img shows the bundled default avatar.
               if(TextUtils.isEmpty(mTotalComments.get(position).get("user_img")))
			       Utils.imageLoader.displayImage("drawable://" + R.drawable.default_user, vHolder.userimg, Utils.options);
		       else
			   try{
				   Utils.imageLoader.displayImage(mTotalComments.get(position).get("user_img"), vHolder.userimg, Utils.options);}
               catch (Exception e) {
					e.printStackTrace();
					// If loading the image throws, the row is returned before its time label is
					// set, so that label keeps whatever text it had.
					return v;
				}
			   
	             try{
				
					TimeZone timeZone = TimeZone.getTimeZone("UTC");

					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					formater.setTimeZone(timeZone);
					
					// Formatting and reparsing the current time in UTC drops its milliseconds, so
					// both sides of the difference have whole-second precision.
					Date current_time = formater.parse(formater.format(new Date()));
					
					Date create_date;
					time_now = new Date();
					
					String mdate = mTotalComments.get(position).get("cOn");
	                mdate=mdate.replace("T", " ");
	                // drop the trailing milliseconds and zone suffix before parsing
	                String dateString = mdate.substring(0,mdate.length()-5);
					// The remaining text is parsed as yyyy-MM-dd HH:mm:ss in UTC; a cOn value with
					// a different suffix length fails here and the label is left unchanged.
					create_date = formater.parse(dateString);
					
					// The age is in milliseconds. Second, minute and hour are remainders within
					// their larger unit, while day, week and month are whole totals.
					start_date = current_time.getTime() - create_date.getTime();
					second = start_date/1000 %60;
					minute = ((start_date /(60*1000))% 60); 
					hour   = ((start_date /(60*60*1000)) % 24);
					// An age of 90,061,000 ms gives second 1, minute 1, hour 1, day 1 and week 0,
					// so the row reads 1 days ago.
					day = start_date/(1000 * 60 * 60 * 24 );
					week = start_date/(7*86400000);
					// The month length is taken from the current month in the default time zone.
					// The 24L keeps the product in long range, since 31 days is 2,678,400,000 ms,
					// above the int maximum.
					month = start_date /(24L * calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);
					
				    // The largest nonzero unit wins and is truncated, so 10 days shows 1 weeks
				    // ago. An age of zero or less falls through to 0 minutes ago.
				    if(month > 0){
						vHolder.timeago.setText(month+" months ago");
					}else if(week > 0){
						vHolder.timeago.setText(week + " weeks ago");
						}
					else if(day > 0) {
						vHolder.timeago.setText(day + " days ago");
					}else if(hour > 0){
						vHolder.timeago.setText(hour+ " hours ago");
					}else if(minute > 0){
						vHolder.timeago.setText(minute + " minutes ago");
					}else if(second > 0 ){
						vHolder.timeago.setText(second+ " seconds ago");
					}else{
						vHolder.timeago.setText("0 minutes ago");
					}
	                 } catch (Exception e) {
							e.printStackTrace();
						}
                 }catch (Exception e) {
					e.printStackTrace();
				}

		return v;
	}

        /**
         * Holds the row's child views; it is stored as the row's tag so a recycled row can be
         * rebound without new lookups.
         */
        class viewHold {
        	public TextView timeago, description, totallikes, totalcomments, username;
        	 private ImageView userimg;
        }

       }
}
