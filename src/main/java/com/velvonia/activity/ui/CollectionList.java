/*
 * Shows the signed-in user's own collections as a paged list fetched from a JSON endpoint.
 * onCreate starts a GetCollection task for the first page when online, and the scroll listener
 * starts more tasks as the user scrolls. Each task runs getCollection on a background thread,
 * which parses the response into string maps and appends them to mCollectedList on the UI thread.
 * onPostExecute then switches between the list, empty-result and no-network layouts, creating
 * CollectAdapter on the first non-empty result. The adapter reads mCollectedList directly and adds
 * one footer row, and tapping a data row opens CollectionDetails with that row's fields.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionList extends AppCompatActivity {

    /**
     * Each map is one collection row, keyed by the names set in getCollection; rows are appended
     * only on the UI thread and read by the adapter and the click handler by position.
     */
    ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<HashMap<String, String>>();
    /**
     * Receives one entry per restaurant of every parsed collection, accumulated across all pages.
     */
    ArrayList<HashMap<String, String>> mRestaList = new ArrayList<HashMap<String, String>>();

    private ProgressView mProgressView;
    private Toolbar toolbar;
    private View mNoNetwork, mProgressLay;
    private ImageView mRetry;
    private ListView mCollectionList;
    private CollectAdapter mAdapter;
    private LinearLayout mNoResultLay;

    /**
     * Set true by getCollection when the response's http_code is "400", and cleared at the start
     * of each GetCollection; while true, the adapter's footer becomes an empty view.
     */
    public boolean mLoadingFinished = false;
    /**
     * Page size sent as the limit query parameter.
     */
    private int mLimit = 10;
    /**
     * True only for the initial load and for retries, so the full-screen progress layout appears
     * for those and not for scroll-triggered pages.
     */
    boolean mFirstLoading = false;

    /**
     * Holds the "back" intent extra; the value "0" makes back and up navigation relaunch HomePage
     * as a fresh task.
     */
    private String mBack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_list);

        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mCollectionList = (ListView) findViewById(R.id.collection_list);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_result_lay);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // When offline at start, no request is made and the no-network layout is shown; its retry
        // image repeats this same check.
        if (Utils.isOnline(CollectionList.this)) {
            mFirstLoading = true;
            new GetCollection().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // If the extra is absent, mBack becomes null, and "0".equals(null) is false, so navigation
        // just finishes the activity.
        if (getIntent() != null) {
            mBack = getIntent().getStringExtra("back");
        }

        mCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes straight into mCollectedList; this holds because
                // CollectAdapter.isEnabled disables the footer row, so only data rows reach this
                // handler.
                startActivity(new Intent(CollectionList.this, CollectionDetails.class)
                .putExtra("cimg", mCollectedList.get(pos).get("cimg"))
                .putExtra("collection_name", mCollectedList.get(pos).get("collection_name"))
                .putExtra("collection_id", mCollectedList.get(pos).get("_id"))
                .putExtra("desc", mCollectedList.get(pos).get("description"))
                .putExtra("review", mCollectedList.get(pos).get("user_review"))
                .putExtra("user_name", mCollectedList.get(pos).get("user_name"))
                .putExtra("follower", mCollectedList.get(pos).get("user_follower"))
                .putExtra("user_image", mCollectedList.get(pos).get("user_image"))
                .putExtra("createdby", "user"));
            }
        });

        // The page value the listener supplies is passed as the task argument, which getCollection
        // sends as the skip query parameter.
        mCollectionList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (Utils.isOnline(CollectionList.this)) {
                    new GetCollection().execute(page);
                } else {
                    // Offline scroll loads start no task and only show a toast.
                    UIUtils.displayToast(CollectionList.this, getString(R.string.nonet));
                }
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();

                // The progress layout is shown first and connectivity is checked 200 ms later on
                // the main thread, so the spinner is visible before the outcome.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(CollectionList.this)) {
                            mFirstLoading = true;
                            new GetCollection().execute(0);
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
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // With mBack "0", HomePage is started with flags that clear the existing task; any
            // other value, including null, just finishes this activity.
            if("0".equals(mBack)) {
                Intent mIntent = new Intent(CollectionList.this, HomePage.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean getCollection(int skip) {
        JSONObject jsonObj;
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        // skip comes from the task argument and limit from mLimit; the saved user id goes both
        // into the query and, with the login token, to HttpUtil.
        String url = "http://collections.example:3001/api/v1/collection?type=user" + "&userId=" + PrefUtil.getData("user_id", CollectionList.this) + "&skip=" + skip + "&limit=" + mLimit;
        try {
            jsonObj = new JSONObject(HttpUtil.apiGETResponse(url, PrefUtil.getData("user_id", CollectionList.this), PrefUtil.getData("log_in_token", CollectionList.this)));
            // "data" is read before http_code is checked, so a body without "data" or one that is
            // not JSON throws, returns false, and leads to the no-network layout when no rows
            // exist yet.
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            System.out.println("json res  :  " + jsonObj);
            if (jsonObj.getString("http_code").equals("400")) {
                System.out.println("http_code  :  " + jsonObj.getString("http_code"));
                mLoadingFinished = true;
            }
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> hmMyCollectedList = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    if (obj.has("img")) {
                        hmMyCollectedList.put("img", obj.getString("img"));
                    }
                    // These fields are read with getString, which throws when a key is absent; any
                    // throw abandons the whole page, since fetched is merged only after the loop
                    // finishes.
                    hmMyCollectedList.put("city", obj.getString("city"));
                    hmMyCollectedList.put("country", obj.getString("country"));
                    hmMyCollectedList.put("isDelete", obj.getString("isDelete"));
                    hmMyCollectedList.put("_id", obj.getString("_id"));
                    if (obj.has("description")) {
                        hmMyCollectedList.put("description", obj.getString("description"));
                    }
                    hmMyCollectedList.put("collection_name", obj.getString("name"));
                    hmMyCollectedList.put("active", obj.getString("active"));

                    // places holds the restaurant count as text, e.g. three restaurants give "3"
                    // and an empty array gives "0"; without a restaurants key, places is never
                    // set.
                    if (obj.has("restaurants")) {
                        JSONArray jsonArray_resta = obj.getJSONArray("restaurants");

                        if (jsonArray_resta.length() > 0) {
                            hmMyCollectedList.put("places", String.valueOf(jsonArray_resta.length()));
                            for (int j = 0; j < jsonArray_resta.length(); j++) {
                                HashMap<String, String> hmRestaName = new HashMap<String, String>();
                                JSONObject object_resta = jsonArray_resta.getJSONObject(j);
                                hmRestaName.put("_id", object_resta.getString("_id"));
                                hmRestaName.put("resta_name", object_resta.getString("name"));
                                // resta_name and cimg on the collection are overwritten for each
                                // restaurant, so the last restaurant (with a non-null cimg, for
                                // the image) decides the row's hotel name and cover.
                                hmMyCollectedList.put("resta_name", object_resta.getString("name"));
                                if(!object_resta.isNull("cimg")) {
                                    hmMyCollectedList.put("cimg", (object_resta.getJSONObject("cimg").getString("medium")));
                                }
                                mRestaList.add(hmRestaName);
                            }
                        } else {
                            hmMyCollectedList.put("places", "0");
                        }
                    }

                    if (obj.has("user") || (!obj.isNull("user"))) {
                        JSONObject object_user = obj.getJSONObject("user");
                        hmMyCollectedList.put("user_name", object_user.getString("name"));

                        // Once a user object is read, totalCount is required; its review and
                        // follower values are only passed on to the detail screen.
                        JSONObject object_count = object_user.getJSONObject("totalCount");
                        hmMyCollectedList.put("user_review", object_count.getString("review"));
                        hmMyCollectedList.put("user_follower", object_count.getString("follower"));

                        if (object_user.has("img")) {
                            JSONObject userImg_obj = object_user.getJSONObject("img");
                            if (!userImg_obj.isNull("medium")) {
                                hmMyCollectedList.put("user_image", userImg_obj.getString("medium"));
                            } else {
                                hmMyCollectedList.put("user_image", "");
                            }
                        } else {
                            hmMyCollectedList.put("user_image", "");
                        }
                    }
                    fetched.add(hmMyCollectedList);
                }
            }
            // Posted from the background thread before doInBackground returns, so it is queued on
            // the main thread ahead of onPostExecute, which therefore sees the new rows; the list
            // is thus only changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCollectedList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same rule as the up button in onOptionsItemSelected.
        if("0".equals(mBack)) {
            Intent mIntent = new Intent(CollectionList.this, HomePage.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        }  else {
            finish();
        }

    }

    /**
     * Runs one page fetch: onPreExecute and onPostExecute on the UI thread, getCollection off it;
     * the single Integer argument is the skip value.
     */
    private class GetCollection extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before every request so the footer shows its loading view again until a
            // response sets the flag.
            mLoadingFinished = false;
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... string) {
            return getCollection(string[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only loads that showed the full-screen progress hide it; the flag is then cleared so
            // later pages load silently.
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;

            // The check uses the whole accumulated list, not just this page, so once any rows
            // exist a later failed or empty page keeps the list visible. With no rows, result true
            // (parsed, nothing returned) shows the no-result layout and false shows the no-network
            // layout.
            if (mCollectedList.size() > 0) {

                mCollectionList.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);

                // The adapter is created on the first non-empty result; later results only notify
                // it.
                if (mCollectionList.getAdapter() == null) {
                    mAdapter = new CollectAdapter(CollectionList.this);
                    mCollectionList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                Utils.mResponse = "";
            } else {
                mCollectionList.setVisibility(View.GONE);
                mNoResultLay.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Adapts the outer mCollectedList and adds one extra trailing row used as a loading footer.
     */
    public class CollectAdapter extends BaseAdapter {

        public final static int VIEW_TYPE_LOADING = 0;
        public final static int VIEW_TYPE_ACTIVITY = 1;
        LayoutInflater inflater;
        private Context context;

        /**
         * Stays -1 here, so every position passes position >= serverListSize in getFooterView and
         * the footer is hidden exactly when mLoadingFinished is true.
         */
        protected int serverListSize = -1;

        public CollectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra count is the footer; e.g. 10 collections give 11 rows, positions 0 to 9
            // for data and 10 for the footer.
            return mCollectedList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Makes the footer unclickable, which keeps click positions within mCollectedList.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the list size is the footer; with 10 rows, only position 10
            // qualifies.
            return position >= mCollectedList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mCollectedList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                return getFooterView(position, convertView, parent);
            } else {
                return getDataRow(position, convertView, parent);
            }
        }

        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // Once loading is finished a blank View is returned in place of the inflated footer.
            if (position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }

            return convertView;
        }

        class viewHold {
            public TextView mUsername, mPlaces, mCollectionName, mHotelName;
            public ImageView mUserImage, mCoverImage;
        }

        public View getDataRow(int position, View convertView, ViewGroup parent) {
            viewHold holder;

            View rowView = convertView;

            if (convertView == null) {
                holder = new viewHold();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.collection_list_item, null);

                holder.mUsername = (TextView) rowView.findViewById(R.id.user_name);
                holder.mPlaces = (TextView) rowView.findViewById(R.id.places);
                holder.mCollectionName = (TextView) rowView.findViewById(R.id.collection_name);
                holder.mHotelName = (TextView) rowView.findViewById(R.id.hotel_name);
                holder.mUserImage = (ImageView) rowView.findViewById(R.id.user_image);
                holder.mCoverImage = (ImageView) rowView.findViewById(R.id.cover_image);
                rowView.setTag(holder);
            } else {
                holder = (viewHold) rowView.getTag();
            }

            try {
                // Every row shows the saved preference user name, not the name from the
                // collection's user object.
                if (!TextUtils.isEmpty(PrefUtil.getData("user_name", CollectionList.this))) {
                    String str = PrefUtil.getData("user_name", CollectionList.this);
                    holder.mUsername.setText(Utils.changeFirstLetterUpperCase(str));
                }
                holder.mPlaces.setText(mCollectedList.get(position).get("places") + " " + getString(R.string.places));
                holder.mCollectionName.setText(mCollectedList.get(position).get("collection_name"));
                holder.mHotelName.setText(mCollectedList.get(position).get("resta_name"));

                // The tag remembers the URL last requested for this recycled ImageView, so
                // rebinding the same row skips a new request.
                if (holder.mCoverImage.getTag() == null || !holder.mCoverImage.getTag().equals(mCollectedList.get(position).get("cimg"))) {
                    Utils.imageLoader.displayImage(mCollectedList.get(position).get("cimg"), holder.mCoverImage, Utils.options);
                    holder.mCoverImage.setTag(mCollectedList.get(position).get("cimg"));
                }

                // The user image also comes from shared state in Utils rather than from the row's
                // user_image value.
                if (!TextUtils.isEmpty(Utils.mUserimg)) {
                    if (holder.mUserImage.getTag() == null || !holder.mUserImage.getTag().equals(Utils.mUserimg)) {
                        Utils.imageLoader.displayImage(Utils.mUserimg, holder.mUserImage, Utils.options);
                        holder.mUserImage.setTag(Utils.mUserimg);
                    }
                } else {
                    // Without a saved user image, the loader is given a local drawable URI
                    // instead.
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.drawer_profile_diagram, holder.mUserImage, Utils.options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }
    }
}
