/*
 * Runs a search screen that shows the chosen city, a paged list of places the user recently
 * viewed, and live place search as the user types. Each list has its own AsyncTask:
 * RecentlyViewedList calls getReviewData and SearchAll calls getSearchList on a background thread.
 * Those methods parse the JSON reply and post the rows back to the UI thread in a finally block,
 * appending to mVisitList or replacing mSearchArList, and the task's onPostExecute then picks
 * which views to show. mFirstLoading marks a reload from the start, mLoadingFinished drives the
 * footer row of RecentAdapter, and the input and output counters decide which search redraws the
 * results.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.SearchListAdapter;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearch extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private LinearLayout mLocationLay;
    private EditText mSearchEdt;
    private ImageView mClearTxt,mRetry;
    private TextView mAllPlaces;
    private ListView mViewedList;
    private TextView mYourLocation;
    private TextView mCurrentLocation,mRecentTxt;

    private View mProgressLay;
    private View mNoNetwork;
    private ProgressView mProgressView;
    private LinearLayout mNoResutlLay;
    private RelativeLayout mAllplaceLay;
    private Typeface mediumTf;
    /**
     * Page size sent as the limit query parameter on each recently viewed request.
     */
    int mLimit = 20;
    /**
     * Set to true by getReviewData when the server reports http_code 400, and reset to false
     * before each page load; RecentAdapter reads it to replace the loading footer with an empty
     * view.
     */
    public boolean mLoadingFinished = false;
    /**
     * True while a load that restarts the recent list is pending: only then does the task clear
     * mVisitList and show the full-screen progress, and onPostExecute sets it back to false.
     */
    boolean mFirstLoading = false;
    /**
     * Rows of the recently viewed list, keyed by name, location, restaurantId and optionally phone
     * and img; RecentAdapter reads this list directly, so it is changed only on the UI thread.
     */
    ArrayList<HashMap<String, String>> mVisitList = new ArrayList<>();
    private RecentAdapter mAdapter;
    /**
     * Replaced by a new Timer on every non-empty text change.
     */
    Timer timer = new Timer();
    /**
     * Last JSON key read while parsing search results; written from the background thread in
     * getSearchList.
     */
    String currentKey;
    private ListView mSearchList;
    /**
     * Search results, each with id, name and type; cleared and refilled on the UI thread after
     * every search and handed to SearchListAdapter.
     */
    ArrayList<HashMap<String, String>> mSearchArList = new ArrayList<>();
    private SearchListAdapter mListAdapter;
    private LinearLayout mNoSearchLay;
    /**
     * Keeps the last non-empty city, so a later search still sends it if the preference becomes
     * empty.
     */
    private String mLocationStr = "";
    private LinearLayout mViewlistLay;
    /**
     * input counts searches started on the UI thread and output counts searches whose background
     * request has begun; SearchAll redraws the results only when the two are equal.
     */
    int input =0;
    int output = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search);

        mBack = (LinearLayout) findViewById(R.id.action_back);
        mLocationLay = (LinearLayout) findViewById(R.id.location_lay);
        mSearchEdt = (EditText) findViewById(R.id.search_edt);
        mClearTxt = (ImageView) findViewById(R.id.action_clear);
        mAllPlaces = (TextView) findViewById(R.id.all_places);
        mViewedList = (ListView) findViewById(R.id.viewed_list);
        mYourLocation= (TextView) findViewById(R.id.your_location);
        mCurrentLocation = (TextView) findViewById(R.id.current_location);
        mRecentTxt = (TextView) findViewById(R.id.recent_txt);
        mProgressLay = findViewById(R.id.progress_lay);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoResutlLay = (LinearLayout) findViewById(R.id.no_result_lay);
        mAllplaceLay = (RelativeLayout) findViewById(R.id.all_places_lay);
        mSearchList = (ListView) findViewById(R.id.search_list);
        mNoSearchLay = (LinearLayout) findViewById(R.id.no_sresult_lay);
        mViewlistLay = (LinearLayout) findViewById(R.id.view_list_lay);

        mediumTf = Typeface.createFromAsset(getAssets(), "fonts/AauxNext-Md.ttf");
        mYourLocation.setTypeface(mediumTf);
        mCurrentLocation.setTypeface(mediumTf);
        mAllPlaces.setTypeface(mediumTf);
        mRecentTxt.setTypeface(mediumTf);


        mBack.setOnClickListener(this);
        mClearTxt.setOnClickListener(this);
        mAllPlaces.setOnClickListener(this);
        mLocationLay.setOnClickListener(this);

        // The stored city sets the label and the all-places row, and a stored citylocation, when
        // present, overrides the city text set just above. With no city, the all-places row is
        // hidden.
        if(!TextUtils.isEmpty(PrefUtil.getData1("city", HomeSearch.this))) {
            mCurrentLocation.setText(Utils.cityName(HomeSearch.this, PrefUtil.getData1("city", HomeSearch.this)));
            mAllplaceLay.setVisibility(View.VISIBLE);
            mAllPlaces.setText(getString(R.string.all_places_in)+ PrefUtil.getData1("city", HomeSearch.this));
            if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", HomeSearch.this))) {
                mCurrentLocation.setText(Utils.cityName(HomeSearch.this, PrefUtil.getData1("citylocation", HomeSearch.this)));
                mAllplaceLay.setVisibility(View.VISIBLE);
                mAllPlaces.setText(getString(R.string.all_places_in)+ PrefUtil.getData1("citylocation", HomeSearch.this));
            }
        }else{
            mCurrentLocation.setText(Utils.cityName(HomeSearch.this, "Select Location"));
            mAllplaceLay.setVisibility(View.GONE);
        }

        mSearchEdt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                try {
                    // Each non-empty change schedules a search 500 ms later on a fresh Timer, then
                    // hops back to the UI thread because AsyncTask.execute must be called there. s
                    // is the EditText's live buffer and is read when the timer fires, so each
                    // scheduled search uses the text as it stands at that moment.
                    if (s.length() > 0) {
                        mClearTxt.setVisibility(View.VISIBLE);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Utils.isOnline(HomeSearch.this)){
                                            new SearchAll().execute(s.toString());
                                        }else
                                            UIUtils.displayToast(HomeSearch.this, getString(R.string.nonet));
                                    }
                                });
                            }
                        }, 500);
                    } else {
                        mClearTxt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Mirrors the clear-button toggle so it updates on each keystroke, before the delayed
            // search runs.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    if (s.length() > 0) {
                        mClearTxt.setVisibility(View.VISIBLE);
                    } else {
                        mClearTxt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The recently viewed list loads only when a user_id is stored; when offline, the
        // no-network layout with its retry button is shown instead.
        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", HomeSearch.this))) {
            if(Utils.isOnline(HomeSearch.this)) {
                mFirstLoading = true;
                new RecentlyViewedList().execute(0);
            }else{
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }
        // Retry shows the progress first, then runs the same user and network checks 200 ms later
        // on the UI thread through a Handler.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", HomeSearch.this))) {
                            if(Utils.isOnline(HomeSearch.this)) {
                                mFirstLoading = true;
                                new RecentlyViewedList().execute(0);
                            }else{
                                mProgressLay.setVisibility(View.GONE);
                                mProgressView.stop();
                                mNoNetwork.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },200);

            }
        });
        // The page number from the scroll listener is passed on as the skip value of
        // getReviewData; mFirstLoading stays false here, so new rows are appended instead of
        // replacing the list.
        mViewedList.setOnScrollListener(new EndlessScrollListener(0,0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if(Utils.isOnline(HomeSearch.this)){
                    new RecentlyViewedList().execute(page);
                }else{
                    UIUtils.displayToast(HomeSearch.this,getString(R.string.nonet));
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.location_lay:
                // Cleared before opening SelectLocation; onResume reloads the recent list only if
                // this flag is true when the screen comes back.
                Utils.mLocationSelected = false;
                startActivity(new Intent(HomeSearch.this, SelectLocation.class));
                break;
            case R.id.action_clear:
                // Clearing the text fires afterTextChanged with length 0, which only hides the
                // clear button; the lines below swap the search results back for the recent list.
                mSearchEdt.setText("");
                mSearchList.setVisibility(View.GONE);
                mNoSearchLay.setVisibility(View.GONE);
                mViewlistLay.setVisibility(View.VISIBLE);
                break;
            case R.id.all_places:
                startActivity(new Intent(HomeSearch.this, SearchListing.class).putExtra("from","HomeSearch"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Repeats the location label logic of onCreate, so a city picked in SelectLocation
            // shows on return; here a space is added after the all-places prefix.
            if(!TextUtils.isEmpty(PrefUtil.getData1("city", HomeSearch.this))) {
                mCurrentLocation.setText(Utils.cityName(HomeSearch.this, PrefUtil.getData1("city", HomeSearch.this)));
                mAllplaceLay.setVisibility(View.VISIBLE);
                mAllPlaces.setText(getString(R.string.all_places_in) + " " + PrefUtil.getData1("city", HomeSearch.this));
                if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", HomeSearch.this))) {
                    mCurrentLocation.setText(Utils.cityName(HomeSearch.this, PrefUtil.getData1("citylocation", HomeSearch.this)));
                    mAllplaceLay.setVisibility(View.VISIBLE);
                    mAllPlaces.setText(getString(R.string.all_places_in) + " " + PrefUtil.getData1("citylocation", HomeSearch.this));
                }
            }else{
                mCurrentLocation.setText(Utils.cityName(HomeSearch.this, "Select Location"));
                mAllplaceLay.setVisibility(View.GONE);
            }
            // Reset first, so the reload runs once per selection.
            if (Utils.mLocationSelected) {
                Utils.mLocationSelected = false;
                Log.i("HomeSearch", "   Utils.mLocationSelected = true");
                if (Utils.isOnline(HomeSearch.this)) {
                    mFirstLoading = true;
                    new RecentlyViewedList().execute(0);
                }else{
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of recently viewed places starting at skip and returns true only if the
     * reply parsed without an exception. It runs on the background thread and hands the parsed
     * rows to mVisitList through the UI thread in the finally block, so even on failure the rows
     * read before the error are appended. That post is queued before AsyncTask delivers
     * onPostExecute, so the size checks there already see the new rows.
     */
    private boolean getReviewData(int skip) {
        String url = "http://api.example:3001/api/v1/user/" + PrefUtil.getData("user_id", HomeSearch.this) + "/activity?type=viewed&skip="+skip+"&limit="+mLimit;
        final ArrayList<HashMap<String, String>> items = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(HttpUtil.apimGETResponse(url,PrefUtil.getData("user_id", HomeSearch.this), PrefUtil.getData("log_in_token", HomeSearch.this)));
            Log.i("HomeSearchList", " url " + url + " \n" + jobj.toString());
            // A 400 code marks the end of the list, but the data array is still read, so a reply
            // without one throws and the method returns false.
            if (jobj.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray jarr = jobj.getJSONArray("data");
            if (jarr.length() > 0) {
                for (int i = 0; i < jarr.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    JSONObject obj = jarr.getJSONObject(i);
                    // An entry without a restaurant object still adds an empty map to items.
                    if(obj.has("restaurant")) {
                        JSONObject object = obj.getJSONObject("restaurant");
                        // name and location are required: if either is missing, getString throws,
                        // the rest of the page is skipped and the method returns false.
                        hashMap.put("name", object.getString("name"));
                        hashMap.put("location", object.getString("location"));
                        hashMap.put("restaurantId", obj.getString("restaurantId"));
                        if (object.has("phone"))
                            hashMap.put("phone", object.getString("phone"));
                        // isNull is true both for a missing cimg key and for a JSON null, so img
                        // is left out in either case.
                        if (!object.isNull("cimg")) {
                            JSONObject cimg = object.getJSONObject("cimg");
                            hashMap.put("img", cimg.getString("small"));
                        }
                    }
                    items.add(hashMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVisitList.addAll(items);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            });
        }
        return true;
    }

    /**
     * Runs one place search for name and returns true only when http_code is Success. The reply's
     * data array holds objects whose keys are result types, each mapping to an array of entries
     * with id and name, and every entry becomes one row tagged with its key as type. Example: data
     * [{"cuisine":[{"id":"7","name":"Thai"}]}] gives one row with id 7, name Thai and type
     * cuisine.
     */
    private boolean getSearchList(String name) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        if(!TextUtils.isEmpty(PrefUtil.getData1("city", HomeSearch.this))) {
            mLocationStr = PrefUtil.getData1("city", HomeSearch.this);
        }
        // Only the search text is URL-encoded; the city is inserted as stored.
        String url = "http://api.example:3001/api/v1/location?city=" + mLocationStr + "&searchTxt=" + Uri.encode(name);
        System.out.println("url res :  " + url);
        try {
            // Counted on the background thread when the request begins, not when it ends;
            // SearchAll compares this count with input.
            output++;
            JSONObject jobj = new JSONObject(HttpUtil.apiGETResponse(url,PrefUtil.getData("user_id", HomeSearch.this), PrefUtil.getData("log_in_token", HomeSearch.this)));
            Utils.mResponse = jobj.getString("message");
            // A JSON error inside data is caught here, so rows parsed before it are kept and the
            // http_code check still decides the result.
            try {
                Utils.mResponse = jobj.getString("message");
                JSONArray array = jobj.getJSONArray("data");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject dataObj = array.getJSONObject(j);
                    Iterator<String> iter = dataObj.keys();
                    while (iter.hasNext()) {
                        currentKey = iter.next();
                        JSONArray entries = dataObj.getJSONArray(currentKey);
                        for (int p = 0; p < entries.length(); p++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject entry = entries.getJSONObject(p);
                            map.put("id", entry.getString("id"));
                            map.put("name", entry.getString("name"));
                            map.put("type", currentKey);
                            fetched.add(map);
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value only reports the server status; SearchAll decides what to show from
            // the size of mSearchArList instead.
            if (jobj.getString("http_code").equals("Success")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posted on every path, including an exception before any parsing, in which case the
            // list ends up empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSearchArList.clear();
                    mSearchArList.addAll(fetched);
                    if (mListAdapter != null)
                        mListAdapter.notifyDataSetChanged();
                }
            });
        }
        return false;
    }

    /**
     * Loads one page of the recent list; the Integer argument is the skip offset, 0 for a reload
     * from the start. onPreExecute and onPostExecute run on the UI thread around the getReviewData
     * call.
     */
    public class RecentlyViewedList extends AsyncTask<Integer, Void, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingFinished = false;
            mViewlistLay.setVisibility(View.VISIBLE);
            // Only a reload clears the old rows; paging keeps them and relies on the list footer
            // to show progress.
            if (mFirstLoading) {
                mVisitList.clear();
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getReviewData(params[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The progress layout was shown only for a reload, so only then is it hidden.
                if (mFirstLoading) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                }
                mFirstLoading = false;
                // On success an empty list shows the no-result layout; the adapter is created on
                // the first non-empty result and only notified after that.
                if (result) {
                    if (mVisitList.size() > 0) {
                        mViewedList.setVisibility(View.VISIBLE);
                        mNoResutlLay.setVisibility(View.GONE);
                        if (mViewedList.getAdapter() == null) {
                            mAdapter = new RecentAdapter(HomeSearch.this);
                            mViewedList.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mViewedList.setVisibility(View.GONE);
                        mNoResutlLay.setVisibility(View.VISIBLE);
                    }
                } else if (mVisitList.isEmpty()) {
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
                Utils.mResponse = "";
            }catch (Exception e){

            }
        }
    }

    /**
     * Backs mViewedList with mVisitList plus one trailing footer row that shows a loading layout
     * until mLoadingFinished is set.
     */
    public class RecentAdapter extends BaseAdapter {
        public final static int VIEW_TYPE_ACTIVITY = 1;
        public final static int VIEW_TYPE_LOADING = 0;
        LayoutInflater inflater;
        /**
         * Stays -1 in the code here, so the position test in getFooterView always passes and
         * mLoadingFinished alone decides.
         */
        protected int serverListSize= -1;

        private Context context;

        public RecentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One extra row for the footer: 20 places give a count of 21, with position 20 as the
            // footer.
            return  mVisitList.size()+ 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // The footer row cannot be clicked or selected.
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY)
                return true;
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= mVisitList.size()) {
                return VIEW_TYPE_LOADING;
            } else
                return VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position) {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_ACTIVITY)
                return mVisitList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING)
                return getFooterView(position, convertView, parent);
            return getDataRow(position, convertView, parent);
        }

        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // Once the server has reported the end of the list, a bare View is returned in place
            // of the footer layout.
            if (position >= serverListSize && mLoadingFinished)
                return new View(context);
            View row = convertView;
            if (row == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_footer, null);
            }
            return row;
        }

        /**
         * Binds the place name at position and hides the location, time, image and call views of
         * the beenthere layout. Views are looked up once and kept in the row tag, so recycled rows
         * skip findViewById. Both click listeners are set again on every bind, so a recycled row
         * opens RestaurantDetails with the restaurantId of its current position.
         */
        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            viewHold hold = null;
            View row = convertView;
            if (row == null) {
                hold = new viewHold();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.beenthere, null);
                hold.mResName = (TextView) row.findViewById(R.id.name);
                hold.mLocation = (TextView) row.findViewById(R.id.tag);
                hold.mTime = (TextView) row.findViewById(R.id.time);
                hold.mRestaImg = (ImageView) row.findViewById(R.id.resta_img);
                hold.mCallImg = (ImageView) row.findViewById(R.id.call_img);
                row.setTag(hold);
            } else {
                hold = (viewHold) row.getTag();
            }
            try {
                hold.mLocation.setVisibility(View.GONE);
                hold.mCallImg.setVisibility(View.GONE);
                hold.mRestaImg.setVisibility(View.GONE);
                hold.mTime.setVisibility(View.GONE);
                hold.mResName.setText(mVisitList.get(position).get("name"));
                hold.mResName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(HomeSearch.this, RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));
                    }
                });
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(HomeSearch.this, RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }

        class viewHold {
            public TextView mResName;
            public TextView mLocation;
            public TextView mTime;
            public ImageView mRestaImg;
            public ImageView mCallImg;
        }
    }

    /**
     * Runs one place search for the given text. Each start hides the recent list and shows the
     * progress; the results replace the visible list only when input equals output at completion.
     */
    private class SearchAll extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mViewlistLay.setVisibility(View.GONE);
            // Incremented on the UI thread and paired with output in getSearchList.
            input++;
        }

        protected Boolean doInBackground(String... string) {
            return getSearchList(string[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // only update the list once every started search has completed
            if(input == output) {
                try {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                // result is not used; the views shown depend only on how many rows mSearchArList
                // holds.
                if (mSearchArList.size() > 0) {
                    mSearchList.setVisibility(View.VISIBLE);
                    mNoSearchLay.setVisibility(View.GONE);
                    // A new adapter is set each time, over the same mSearchArList instance.
                    mListAdapter = new
                            SearchListAdapter(HomeSearch.this, mSearchArList);
                    mSearchList.setAdapter(mListAdapter);
                } else {
                    mSearchList.setVisibility(View.GONE);
                    mNoSearchLay.setVisibility(View.VISIBLE);
                }
                }catch (Exception e){
                    mProgressLay.setVisibility(View.GONE);
                }
                // Cleared after the redraw, as RecentlyViewedList does after its own.
                Utils.mResponse = "";
            }
        }
    }
}
