/*
 * Lets the user pick up to three server-supplied entries in each of five categories, then
 * continues to the nomination list once at least one entry has been picked. onCreate sets up five
 * token fields and clears the five shared static ID lists. If the device is online, it starts five
 * background fetches, one per category key from "1" to "5". Each fetch parses a "data" array into
 * Person suggestions, then binds them as its field's adapter on the main thread. Token add and
 * remove callbacks work out the target field (focus first, else the last touched field) and keep
 * the matching static list of chosen IDs in step.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.autocomplete.ContactsCompletionView;
import com.velvonia.activity.autocomplete.Person;
import com.velvonia.activity.multitoken.TokenCompleteTextView;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the continue button and as the token listener for all five
 * completion fields, so each token callback must work out for itself which field fired.
 */
public class NominationDetailActivity extends AppCompatActivity implements View.OnClickListener, TokenCompleteTextView.TokenListener<Person>{

	private RelativeLayout mContinue;
	private Toolbar toolbar;
	private ArrayAdapter<Person> adapter;
    /**
     * Five token fields, one per category. Each one is set to reject duplicate tokens and hold at
     * most three.
     */
    private ContactsCompletionView mBestResta,mBestBar,mBestCafe,mBestMyanmarResta,mBestBeerStation;
	/**
	 * Suggestion lists, one per field. Each background fetch appends to its own list, and the
	 * matching onPostExecute wraps that list in the field's adapter.
	 */
	private ArrayList<Person> mBestRestaurantArray =new ArrayList<Person>();
	private ArrayList<Person> mBestMyanmarRestaurantArray =new ArrayList<Person>();
	private ArrayList<Person> mBestCafeArray =new ArrayList<Person>();
	private ArrayList<Person> mBestBarArray =new ArrayList<Person>();
	private ArrayList<Person> mBeerStationArray =new ArrayList<Person>();
	/**
	 * IDs of the tokens chosen in each category. Being static, they belong to the class rather
	 * than to one screen instance, so their contents persist until onCreate clears them; onClick
	 * reads them to decide whether to continue.
	 */
	public static ArrayList<String> mBestrestarray = new ArrayList<String>();
	public static ArrayList<String> mBestbararray = new ArrayList<String>();
	public static ArrayList<String> mBestcafearray = new ArrayList<String>();

	public static ArrayList<String> mBestmyanmararray = new ArrayList<String>();
	public static ArrayList<String> mBestbeerstationarray = new ArrayList<String>();
	/**
	 * Category code of the field last touched or focused: 1 restaurant, 2 bar, 3 cafe, 4 Myanmar
	 * restaurant, 5 beer station. While it is still 0, token callbacks change no list.
	 */
	private int mType = 0;
	/**
	 * Number of the five fetches still running; the progress view is hidden when it drops to zero
	 * or below.
	 */
	private int mPendingLoads = 0;
	private View mProgressLay;
	private ProgressView mProgressView;
	private View mNoNetwork;
	private ImageView mRetry;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nominatedetails);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mContinue = (RelativeLayout) findViewById(R.id.continue_lay);
        mContinue.setOnClickListener(this);
		mBestResta=(ContactsCompletionView)findViewById(R.id.best_resta);
		// The comma tokenizer splits typed text into separate tokens; together with
		// setTokenLimit(3), each field accepts up to three picks.
		mBestResta.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestResta.allowDuplicates(false);
		mBestResta.setTokenLimit(3);
		mBestResta.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		mProgressLay = findViewById(R.id.progress_lay);
		mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
		mNoNetwork = findViewById(R.id.no_network_lay);
		mRetry = (ImageView)mNoNetwork.findViewById(R.id.refresh_img);
		mBestBar=(ContactsCompletionView)findViewById(R.id.best_bar);
		mBestBar.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestBar.allowDuplicates(false);
		mBestBar.setTokenLimit(3);
		mBestBar.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestCafe=(ContactsCompletionView)findViewById(R.id.best_cafe);
		mBestCafe.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestCafe.allowDuplicates(false);
		mBestCafe.setTokenLimit(3);
		mBestCafe.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		mBestMyanmarResta=(ContactsCompletionView)findViewById(R.id.best_myanmar_resta);
		mBestMyanmarResta.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestMyanmarResta.allowDuplicates(false);
		mBestMyanmarResta.setTokenLimit(3);
		mBestMyanmarResta.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestBeerStation=(ContactsCompletionView)findViewById(R.id.best_myanmar_beer_station);
		mBestBeerStation.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mBestBeerStation.allowDuplicates(false);
		mBestBeerStation.setTokenLimit(3);
		mBestBeerStation.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		// Empty the shared selections, because the static lists still hold IDs left from any
		// earlier instance of this screen.
		if(mBestrestarray.size()>0){
			mBestrestarray.clear();
		}
		if(mBestbararray.size()>0){
			mBestbararray.clear();
		}
		if(mBestcafearray.size()>0){
			mBestcafearray.clear();
		}
		if(mBestmyanmararray.size()>0){
			mBestmyanmararray.clear();
		}
		if(mBestbeerstationarray.size()>0){
			mBestbeerstationarray.clear();
		}
		// Remember which field was touched last so the token callbacks update the matching list
        mBestResta.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // Returning false leaves the touch unconsumed, so the field still handles the touch
               // normally (focus, cursor, typing) after the category is recorded.
               mType = 1;
                return false;
            }

        });
		mBestBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mType = 2;
				return false;
			}

		});
		mBestCafe.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mType = 3;
				return false;
			}

		});
		mBestMyanmarResta.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mType = 4;
				return false;
			}

		});
		mBestBeerStation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mType = 5;
				return false;
			}

		});
		// The counter is set to 5 before any task starts, because each task's onPostExecute
		// decrements it. Each string argument becomes the category key in that task's request
		// path.
		if(Utils.isOnline(NominationDetailActivity.this)){
			mProgressLay.setVisibility(View.VISIBLE);
			mProgressView.start();
			mNoNetwork.setVisibility(View.GONE);
			mPendingLoads = 5;
			// With AsyncTask.execute on API 11 and later, these tasks share a single serial
			// background executor, so they run one after another in this order.
			new GetBestRestaurant().execute("1");
			new GetBestBar().execute("2");
			new GetBestCafe().execute("3");
			new GetBestMyanmarRestaurant().execute("4");
			new GetBestBeerStation().execute("5");
		}else{
			mProgressLay.setVisibility(View.GONE);
			mProgressView.stop();
			mNoNetwork.setVisibility(View.VISIBLE);
			UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
		}
		// Retry repeats the same online check and the same five-task start, with the counter reset
		// to 5 first.
		mRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isOnline(NominationDetailActivity.this)){
					mProgressLay.setVisibility(View.VISIBLE);
					mProgressView.start();
					mNoNetwork.setVisibility(View.GONE);
					mPendingLoads = 5;
					new GetBestRestaurant().execute("1");
					new GetBestBar().execute("2");
					new GetBestCafe().execute("3");
					new GetBestMyanmarRestaurant().execute("4");
					new GetBestBeerStation().execute("5");
				}else{
					mProgressLay.setVisibility(View.GONE);
					mProgressView.stop();
					mNoNetwork.setVisibility(View.VISIBLE);
					UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
				}
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up arrow) item closes the screen. Every item, handled or not, returns true, so
		// none is passed on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int _id = view.getId();
				// Continue is allowed if any one of the five static ID lists is non-empty. For
				// example, picking a single cafe makes mBestcafearray size 1, so
				// NominationListActivity opens; with nothing picked, a snackbar asks for a
				// selection.
				if (_id == R.id.continue_lay) {
					if(mBestrestarray.size()>0||mBestbararray.size()>0||
							mBestcafearray.size()>0||mBestmyanmararray.size()>0||mBestbeerstationarray.size()>0)
					{
						startActivity(new Intent(this, NominationListActivity.class));
					}else{
						UIUtils.showSnackBar(mBestBar,getString(R.string.select_resta));
					}
				}
			}

	/**
	 * Focus takes priority over the last touch. If none of the five fields has focus, mType keeps
	 * the value from the most recent touch listener.
	 */
	private void updateTypeFromFocus() {
		if(mBestResta.hasFocus()){
			mType = 1;
		}else if(mBestBar.hasFocus()){
			mType = 2;
		}else if(mBestCafe.hasFocus()){
			mType = 3;
		}else if(mBestMyanmarResta.hasFocus()){
			mType = 4;
		}else if(mBestBeerStation.hasFocus()){
			mType = 5;
		}
	}

	@Override
	public void onTokenAdded(Person token) {
		updateTypeFromFocus();
		if(mType==1){
			mBestrestarray.add(token.getId());
		}else if(mType==2){
			mBestbararray.add(token.getId());
		}else if(mType==3){
			mBestcafearray.add(token.getId());
		}else if(mType==4){
			mBestmyanmararray.add(token.getId());
		}else if(mType==5){
			mBestbeerstationarray.add(token.getId());
		}
	}

	@Override
	public void onTokenRemoved(Person token) {
		updateTypeFromFocus();
		if(mType==1){
			mBestrestarray.remove(token.getId());
		}else if(mType==2){
			mBestbararray.remove(token.getId());
		}else if(mType==3){
			mBestcafearray.remove(token.getId());
		}else if(mType==4){
			mBestmyanmararray.remove(token.getId());
		}else if(mType==5){
			mBestbeerstationarray.remove(token.getId());
		}
	}

	/**
	 * Runs on a background thread from GetBestRestaurant.doInBackground. The category key goes
	 * into the request path, and the request is sent with the user_id and log_in_token values from
	 * preferences. Any exception (network, parse, missing field) makes it return false, but Person
	 * objects added before the failure stay in mBestRestaurantArray.
	 */
	private boolean getBestRestaurantData(String mBestkey) {



		String url="http://nominations.example:3001/api/v1/restaurant/nominate/"+mBestkey+"?key=";
		System.out.println("url  resukt"+url);
		try {
			JSONObject mainObject =new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",NominationDetailActivity.this),
					PrefUtil.getData("log_in_token",NominationDetailActivity.this)));
			System.out.println("json  resukt"+mainObject);
			// getting JSON array node
			JSONArray mArray = mainObject.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject mObject = mArray.getJSONObject(i);

				// Storing each json item values in variable
				map.put("res_id", mObject.getString("_id"));

				if(mObject.has("city")){
					map.put("city", mObject.getString("city"));
				}
				map.put("name", mObject.getString("name"));

				map.put("location", mObject.getString("location"));
				if(!mObject.isNull("state")){
					map.put("state", mObject.getString("state"));}

				// The Person starts with empty strings, then gets its name and its ID from the
				// entry's "name" and "_id". ArrayAdapter shows each suggestion using the item's
				// toString().
				Person p=new Person("","");
				p.setName(mObject.getString("name"));
				p.setId(mObject.getString("_id"));
				mBestRestaurantArray.add(p);
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Wraps the restaurant fetch: doInBackground does the network and parsing work off the main
	 * thread, and onPostExecute updates views on the main thread.
	 */
	private class GetBestRestaurant extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getBestRestaurantData(args[0]);

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean i) {
			super.onPostExecute(i);
			// Pre-decrement, then check. Starting from 5, the fourth completion leaves 1 and the
			// fifth leaves 0, which hides the progress view whichever task finishes last.
			if(--mPendingLoads<=0){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			// The no-network layout is hidden even when this fetch failed; a failure is reported
			// only through the snackbar.
			mNoNetwork.setVisibility(View.GONE);
			if(!i){
				UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
			}
			System.out.println("mType " + mType);
			// The adapter is bound even after a failure, so the field suggests whatever items were
			// parsed, possibly none. Only this task stores its adapter in the adapter field.
			adapter = new ArrayAdapter<Person>(NominationDetailActivity.this,
					android.R.layout.simple_list_item_1,
					mBestRestaurantArray);
			mBestResta.setAdapter(adapter);
			// The token listener and delete click style are set here, once the data has loaded,
			// rather than in onCreate.
			mBestResta.setTokenListener(NominationDetailActivity.this);
			mBestResta.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		}

	}
	/**
	 * Same request and parsing as getBestRestaurantData, but it fills mBestCafeArray, which backs
	 * the cafe field.
	 */
	private boolean getBestCafeData(String mBestKey) {



		String url="http://nominations.example:3001/api/v1/restaurant/nominate/"+mBestKey+"?key=";

		System.out.println("url  resukt"+url);
		try {
			JSONObject mainObject =new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",NominationDetailActivity.this),
					PrefUtil.getData("log_in_token",NominationDetailActivity.this)));
			System.out.println("json  resukt"+mainObject);
			// getting JSON array node
			JSONArray mArray = mainObject.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject mObject = mArray.getJSONObject(i);

				// Storing each json item values in variable
				map.put("res_id", mObject.getString("_id"));

				if(mObject.has("city")){
					map.put("city", mObject.getString("city"));
				}
				map.put("name", mObject.getString("name"));

				map.put("location", mObject.getString("location"));
				if(!mObject.isNull("state")){
					map.put("state", mObject.getString("state"));}


				Person p=new Person("","");
				p.setName(mObject.getString("name"));
				p.setId(mObject.getString("_id"));
				mBestCafeArray.add(p);
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Cafe counterpart of GetBestRestaurant; it binds mBestCafeArray to mBestCafe through a local
	 * adapter.
	 */
	private class GetBestCafe extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getBestCafeData(args[0]);

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean i) {
			super.onPostExecute(i);
			System.out.println("mType " + mType);
			// Shares the counter with the other four tasks, so only the last one to finish stops
			// the progress view.
			if(--mPendingLoads<=0){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			mNoNetwork.setVisibility(View.GONE);
			if(!i){
				UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
			}
			ArrayAdapter<Person> adapter = new ArrayAdapter<Person>(NominationDetailActivity.this,
					android.R.layout.simple_list_item_1,
					mBestCafeArray);
			mBestCafe.setAdapter(adapter);
			mBestCafe.setTokenListener(NominationDetailActivity.this);
			mBestCafe.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		}

	}
	/**
	 * Same request and parsing as getBestRestaurantData, but it fills mBestBarArray, which backs
	 * the bar field.
	 */
	private boolean getBestBarData(String mBestKey) {



		String url="http://nominations.example:3001/api/v1/restaurant/nominate/"+mBestKey+"?key=";

		System.out.println("url  resukt"+url);
		try {
			JSONObject mainObject =new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",NominationDetailActivity.this),
					PrefUtil.getData("log_in_token",NominationDetailActivity.this)));
			System.out.println("json  resukt"+mainObject);
			// getting JSON array node
			JSONArray mArray = mainObject.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject mObject = mArray.getJSONObject(i);

				// Storing each json item values in variable
				map.put("res_id", mObject.getString("_id"));

				if(mObject.has("city")){
					map.put("city", mObject.getString("city"));
				}
				map.put("name", mObject.getString("name"));

				map.put("location", mObject.getString("location"));
				if(!mObject.isNull("state")){
					map.put("state", mObject.getString("state"));}

				Person p=new Person("","");
				p.setName(mObject.getString("name"));
				p.setId(mObject.getString("_id"));
				mBestBarArray.add(p);
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Bar counterpart of GetBestRestaurant; it binds mBestBarArray to mBestBar through a local
	 * adapter.
	 */
	private class GetBestBar extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getBestBarData(args[0]);

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean i) {
			super.onPostExecute(i);
			System.out.println("mType " + mType);
			// Decrements the shared counter; only the last of the five tasks to finish hides the
			// progress view.
			if(--mPendingLoads<=0){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			mNoNetwork.setVisibility(View.GONE);
			if(!i){
				UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
			}
			ArrayAdapter<Person> adapter = new ArrayAdapter<Person>(NominationDetailActivity.this,
					android.R.layout.simple_list_item_1,
					mBestBarArray);
			mBestBar.setAdapter(adapter);
			mBestBar.setTokenListener(NominationDetailActivity.this);
			mBestBar.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		}

	}
	/**
	 * Same request and parsing as getBestRestaurantData, but it fills mBestMyanmarRestaurantArray,
	 * which backs mBestMyanmarResta.
	 */
	private boolean getBestMyanmarRestaurantData(String mBestKey) {



		String url="http://nominations.example:3001/api/v1/restaurant/nominate/"+mBestKey+"?key=";

		System.out.println("url  resukt"+url);
		try {
			JSONObject mainObject =new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",NominationDetailActivity.this),
					PrefUtil.getData("log_in_token",NominationDetailActivity.this)));
			System.out.println("json  resukt"+mainObject);
			// getting JSON array node
			JSONArray mArray = mainObject.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject mObject = mArray.getJSONObject(i);

				// Storing each json item values in variable
				map.put("res_id", mObject.getString("_id"));

				if(mObject.has("city")){
					map.put("city", mObject.getString("city"));
				}
				map.put("name", mObject.getString("name"));

				map.put("location", mObject.getString("location"));
				if(!mObject.isNull("state")){
					map.put("state", mObject.getString("state"));}

				Person p=new Person("","");
				p.setName(mObject.getString("name"));
				p.setId(mObject.getString("_id"));
				mBestMyanmarRestaurantArray.add(p);
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Counterpart of GetBestRestaurant for category key "4"; it binds mBestMyanmarRestaurantArray
	 * to mBestMyanmarResta.
	 */
	private class GetBestMyanmarRestaurant extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getBestMyanmarRestaurantData(args[0]);

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean i) {
			super.onPostExecute(i);
			System.out.println("mType " + mType);
			// Decrements the shared counter; the progress view goes away once all five tasks have
			// reported.
			if(--mPendingLoads<=0){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			mNoNetwork.setVisibility(View.GONE);
			if(!i){
				UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
			}
			ArrayAdapter<Person> adapter = new ArrayAdapter<Person>(NominationDetailActivity.this,
					android.R.layout.simple_list_item_1,
					mBestMyanmarRestaurantArray);
			mBestMyanmarResta.setAdapter(adapter);
			mBestMyanmarResta.setTokenListener(NominationDetailActivity.this);
			mBestMyanmarResta.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		}

	}
	/**
	 * Same request and parsing as getBestRestaurantData, but it fills mBeerStationArray, which
	 * backs mBestBeerStation.
	 */
	private boolean getBestBeerstationData(String mBestKey) {



		String url="http://nominations.example:3001/api/v1/restaurant/nominate/"+mBestKey+"?key=";

		System.out.println("url  resukt"+url);
		try {
			JSONObject mainObject =new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",NominationDetailActivity.this),
					PrefUtil.getData("log_in_token",NominationDetailActivity.this)));
			System.out.println("json  resukt"+mainObject);
			// getting JSON array node
			JSONArray mArray = mainObject.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				JSONObject mObject = mArray.getJSONObject(i);

				// Storing each json item values in variable
				map.put("res_id", mObject.getString("_id"));

				if(mObject.has("city")){
					map.put("city", mObject.getString("city"));
				}
				map.put("name", mObject.getString("name"));

				map.put("location", mObject.getString("location"));
				if(!mObject.isNull("state")){
					map.put("state", mObject.getString("state"));}

				Person p=new Person("","");
				p.setName(mObject.getString("name"));
				p.setId(mObject.getString("_id"));
				mBeerStationArray.add(p);
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Counterpart of GetBestRestaurant for category key "5"; it binds mBeerStationArray to
	 * mBestBeerStation.
	 */
	private class GetBestBeerStation extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getBestBeerstationData(args[0]);

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean i) {
			super.onPostExecute(i);
			System.out.println("mType " + mType);
			// Decrements the shared counter; only the last of the five tasks to finish hides the
			// progress view.
			if(--mPendingLoads<=0){
				mProgressLay.setVisibility(View.GONE);
				mProgressView.stop();
			}
			mNoNetwork.setVisibility(View.GONE);
			if(!i){
				UIUtils.showSnackBar(mBestBar,getString(R.string.nonet));
			}
			// As with the other fields, the adapter is built over whatever mBeerStationArray
			// holds, empty if the fetch failed before any entry was parsed.
			ArrayAdapter<Person> adapter = new ArrayAdapter<Person>(NominationDetailActivity.this,
					android.R.layout.simple_list_item_1,
					mBeerStationArray);
			mBestBeerStation.setAdapter(adapter);
			mBestBeerStation.setTokenListener(NominationDetailActivity.this);
			mBestBeerStation.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		}

	}

}
