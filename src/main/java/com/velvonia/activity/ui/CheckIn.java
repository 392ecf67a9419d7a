/*
 * Lets the user search outlets by name and then pick one, either to check in or to write or edit a
 * review, depending on the "type" extra. Typing in the search box schedules a delayed background
 * lookup. The lookup calls the restaurant-name API and refills the static list mChechInList, which
 * CheckInAdapter renders directly. The input and output counters decide whether a finished lookup
 * may redraw the list. Tapping a row reads that row's map and opens CheckinScreen, WriteAreview or
 * an edit-review dialog.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.gps.Gps;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckIn extends AppCompatActivity{

	private EditText mSearch;
	private ListView mList;
	private CheckInAdapter mAdapter;
	private ProgressBar mProgressbar;
	/**
	 * Static and shared by the lookup, the adapter and the click handler. Each lookup clears it
	 * and refills it in place, and the adapter reads it directly instead of keeping its own copy.
	 */
	public static ArrayList<HashMap<String, String>> mChechInList=new ArrayList<HashMap<String,String>>();
	private TextView mNoResult,mTitle,mSearchType;
	private Gps gps;
	/**
	 * "1" selects check-in mode and any other value selects review mode. It must be non-null,
	 * since equals is called on it in onCreate, the click handler and the adapter.
	 */
	private String mType="";
	/**
	 * Fixed paging values sent with every lookup: start at 0 and ask for up to 1000 results in one
	 * page.
	 */
	private int mSkip=0;
	private int mLimit=1000;
	/**
	 * Replaced on each non-empty edit. onTextChanged cancels it first, so a pending search for
	 * older text never fires.
	 */
	Timer timer=new Timer();
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_screen);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		gps= new Gps(getApplicationContext());
		
		mSearch=(EditText)findViewById(R.id.search_box);
		mProgressbar=(ProgressBar)findViewById(R.id.progressbar);
		mList=(ListView)findViewById(R.id.list);
		mNoResult=(TextView)findViewById(R.id.noresult);
		mTitle=(TextView)findViewById(R.id.header_title);
		mSearchType=(TextView)findViewById(R.id.search_type);
		mType=getIntent().getStringExtra("type");
		System.out.println("mType  test "+mType);
		mNoResult.setText(getString(R.string.type_restaurant));
		if(mType.equals("1")){
			mTitle.setText(getString(R.string.add_checkin));
		}else{
			mTitle.setText(getString(R.string.write_a_review));
		}
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Runs before afterTextChanged for the same edit, so the previous pending search
				// is dropped before a new one is scheduled.
				if(timer!=null){
					timer.cancel();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// For empty text, hide the spinner, show the prompt and empty the list. mAdapter
				// stays null until a first lookup has drawn results, which is why the
				// NullPointerException catch is there.
				if(s.length()==0){
					mProgressbar.setVisibility(View.GONE);
					mNoResult.setText(getString(R.string.type_restaurant));
					try{
						if(mChechInList!=null){
							mChechInList.clear();
							mAdapter.notifyDataSetChanged();
						}
					}catch(NullPointerException e){
					}
				}else{
					// Debounce: search only after typing pauses for 200 ms
					timer=new Timer();
					// Uses the Timer just created, because a cancelled java.util.Timer rejects new
					// tasks. The task hops back to the UI thread because AsyncTask.execute and
					// toasts must be started there.
					timer.schedule(new TimerTask() {            

						@Override
						public void run() {
							runOnUiThread(new Runnable() {              
								@Override
								public void run(){
									if(Utils.isOnline(CheckIn.this)){
										// Sends trimmed text, so "  fig " and "fig" produce the
										// same query.
										new FindRestuarant().execute(s.toString().trim());
									}else{
										UIUtils.displayToast(CheckIn.this, getString(R.string.nonet));
									}
								}
							});
						}
					}, 200);
				}	
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private String mOutletKey;
			private String mOutletName;
			private String mLat;
			private String mLng;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				Utils.hideKeypad(CheckIn.this, mList);
				Utils.mFromHome=true;
				// Row fields are read by position from the shared list. Latitude and longitude are
				// absent when the result had no map object, and null extras are passed in that
				// case.
				mOutletKey=mChechInList.get(position).get("id");
				mOutletName=mChechInList.get(position).get("name");
				mLat=mChechInList.get(position).get("latitude");
				mLng=mChechInList.get(position).get("longitude");
				if(mType.equals("1")){	
					Intent mIntent=new Intent(CheckIn.this, CheckinScreen.class);
					mIntent.putExtra("id", mOutletKey);
					mIntent.putExtra("resname", mOutletName);
					mIntent.putExtra("lat", mLat);
					mIntent.putExtra("lng", mLng);
					startActivity(mIntent);
				}else{
					// "reviewed" is "true" only when the API result carried a reviews object. In
					// that case the user is offered to edit that review instead of writing a new
					// one.
					if(mChechInList.get(position).get("reviewed").equals("true")){
						showDalog(mOutletName, mOutletKey,mChechInList.get(position).get("review_id"),mOutletName);
					}else{
						startActivity(new Intent(CheckIn.this, WriteAreview.class).putExtra("id", mOutletKey).putExtra("type", "new").putExtra("resname", mOutletName));
					}
				}
			}
		});
	}
	// Count started and answered searches; only show results when they match
	int input=0,output=0;

	/**
	 * Runs one lookup. onPreExecute on the UI thread shows the spinner and counts the start,
	 * doInBackground fills mChechInList, and onPostExecute redraws only when the counts match.
	 */
	private class FindRestuarant extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
			mNoResult.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
			// Incremented on the UI thread before the background work, while output is incremented
			// just before the request is sent. When a newer lookup has started but not yet reached
			// its request, input exceeds output.
			input++;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// getRestuarentname returns true even when parsing fails, so the result is false
				// only when an exception escapes it.
				if(getRestuarentname(params[0])){
					return true;
				}else{
					return false;
				}
			}catch(Exception e){
				return false;
			}
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressbar.setVisibility(View.GONE);
			// Example: two lookups have started, so input is 2. If the first finishes after the
			// second has sent its request, output is 2 and the list is redrawn from the shared
			// list as it stands. If the second has not yet sent, output is 1 and the first
			// lookup's result is not drawn.
			if(input==output){
				try{
					if(mChechInList.size()>0){
						mList.setVisibility(View.VISIBLE);
						mNoResult.setVisibility(View.GONE);
						// A new adapter is built for each redraw, which rebinds the ListView to
						// the refilled shared list.
						mAdapter=new CheckInAdapter(CheckIn.this);
						mList.setAdapter(mAdapter);
					}else{
						mList.setVisibility(View.GONE);
						mNoResult.setVisibility(View.VISIBLE);
                        mNoResult.setText(getString(R.string.no_restaurants));
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
					mProgressbar.setVisibility(View.GONE);
				}catch(Exception e){
					e.printStackTrace();
					mProgressbar.setVisibility(View.GONE);
				}
			}
			// Cleared after every lookup, whether or not the screen was updated.
			Utils.mResponse="";		
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Any other item is also reported as handled.
		return true;
	}

	/**
	 * Clears the shared list before the request, so a failed or empty response leaves it empty. A
	 * parse error partway through keeps the rows already added. Returns true in every case.
	 */
	private boolean getRestuarentname(String name){
		if(mChechInList!=null){
			mChechInList.clear();
		}
       // Spaces are removed from the saved city, for example "Old Town" becomes "OldTown".
       String place = PrefUtil.getData1("city",CheckIn.this).replace(" ","");
		String encodedName;
		try{
			// URL-encodes the search text, for example "blue fig" becomes "blue+fig". If UTF-8
			// were unavailable, the raw text is used.
			encodedName=URLEncoder.encode(name, "UTF-8");
		}catch(UnsupportedEncodingException e){
			encodedName=name;
		}
		String url="http://api.example:3001/api/v1/restaurant/name?location="+place+"&userId="+ PrefUtil.getData("user_id", CheckIn.this)+"&type=restaurant&name="+encodedName+"&skip="+mSkip+"&limit="+mLimit;
		System.out.println("url "+url);
		try{
			output++;
			// Authenticates with the user id and login token from preferences. The response must
			// be a JSON object with a "data" array, or the catch below ends parsing.
			JSONObject json=new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", CheckIn.this), PrefUtil.getData("log_in_token", CheckIn.this)));
			JSONArray jsonarray= json.getJSONArray("data");
			for(int i=0;i<jsonarray.length();i++){
				HashMap<String, String>mMap=new HashMap<String, String>();
				JSONObject jsonobject=jsonarray.getJSONObject(i);
				mMap.put("id", jsonobject.getString("_id"));
				mMap.put("name", jsonobject.getString("name"));
				// City is optional, and rows without it show no location.
				if(jsonobject.has("city"))
				mMap.put("city", jsonobject.getString("city"));
				if(jsonobject.has("reviews")){
					mMap.put("review_id", jsonobject.getJSONObject("reviews").getString("id"));
					mMap.put("reviewed", "true");
				}else{
					mMap.put("reviewed", "false");
				}			
				// Coordinates are stored as strings, and only when "map" is present and not JSON
				// null.
				if(!jsonobject.isNull("map")){
					JSONObject mLatObject=jsonobject.getJSONObject("map");
					mMap.put("latitude", mLatObject.getString("latitude"));
					mMap.put("longitude", mLatObject.getString("longitude"));
				}			
				mChechInList.add(mMap);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Renders mChechInList directly, so its count and rows follow every clear or refill. After
	 * such a change the adapter must be notified or replaced.
	 */
	public class CheckInAdapter extends BaseAdapter {
		viewHold viewholder=null;
		LayoutInflater inflater;
		private Context context;
		public CheckInAdapter(Context context) {
			this.context=context;
		}
		@Override
		public int getCount() {
			return mChechInList.size();

		}
		@Override
		public Object getItem(int position) {
			return mChechInList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows carry no numeric key.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new row is inflated with a viewHold stored in its tag, and a
			// reused row gets its holder back from the tag.
			if(convertView==null){
				viewholder=new viewHold();
				inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.checkin_review_screen, null);
				viewholder.mOutLetName=(TextView)convertView.findViewById(R.id.outletname);
				viewholder.mLocation=(TextView)convertView.findViewById(R.id.location);
				if(mType.equals("1")){
				}	
				convertView.setTag(viewholder);
			}else{
				viewholder=(viewHold)convertView.getTag();
			}
			try{
				// If binding throws, the exception is printed and the row keeps whatever text it
				// already had.
				viewholder.mOutLetName.setText(mChechInList.get(position).get("name"));
				viewholder.mLocation.setText(mChechInList.get(position).get("city"));
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		class viewHold{
			public TextView mOutLetName;
			public TextView mLocation;
		}
	}


	/**
	 * Offers to edit an existing review. name appears in the message and resName is passed on; the
	 * click handler passes the outlet name for both.
	 */
	private void showDalog(String name,final String restId,final String reviewId,final String resName){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String messageLbl="You have already written a review for "+name+". Would you like to edit";    
		builder.setTitle(R.string.review_exists);
		builder.setMessage(messageLbl);	  
		builder.setPositiveButton(R.string.edit_review, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				// Opens WriteAreview with type "edit" and the review id, unlike the "new" path in
				// the click handler, which sends no review id.
				startActivity(new Intent(CheckIn.this, WriteAreview.class).putExtra("id", restId).putExtra("type", "edit").putExtra("review_id", reviewId).putExtra("resname", resName));
			}
		});	
		// Cancel does nothing beyond closing the dialog.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
