/*
 * Shows the shops the signed-in user has viewed, fetched in pages from a REST endpoint and listed
 * with a trailing loading footer. onCreate starts the first RecentlyViewedList task at skip 0, and
 * the scroll listener starts another task for each further page. Each task runs getReviewData off
 * the UI thread, which parses the response into maps and queues them onto the UI thread to be
 * appended to mVisitList. onPostExecute then creates the adapter or refreshes it, or shows the
 * empty-result or no-network layout. mFirstLoading decides whether the full-screen progress layout
 * is shown, and mLoadingFinished decides whether the footer row stays visible.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import org.json.JSONObject;

public class RecentlyViewedShop extends AppCompatActivity {

    private ListView mList;
    private RecentAdapter mAdapter;
    /**
     * Shared by the adapter and the loader, and only ever appended to, on the UI thread; each map
     * holds the name, location, restaurantId and, when present, phone and img of one row.
     */
    ArrayList<HashMap<String, String>> mVisitList = new ArrayList<HashMap<String, String>>();
    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private ImageView mRetry;
    private LinearLayout mNoResutlLay;
    private Toolbar toolbar;
    /**
     * Page size sent as the limit query parameter.
     */
    int mLimit = 20;
    /**
     * Reset to false when each task starts and set to true when a response reports http_code
     * "400"; getFooterView reads it to turn the footer into an empty view.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only while the initial or retried load runs, so that only that load shows and hides the
     * full-screen progress layout.
     */
    boolean mFirstLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recentlyviewedrestuarent);
        mList = (ListView) findViewById(R.id.viewed_list);
        mProgressLay = findViewById(R.id.progress_lay);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoResutlLay = (LinearLayout) findViewById(R.id.no_result_lay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);


        // When offline at start, no task runs and the no-network layout replaces the progress
        // layout until the retry image is tapped.
        if (Utils.isOnline(RecentlyViewedShop.this)) {
            mFirstLoading = true;
            new RecentlyViewedList().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // The listener supplies the page value passed to onLoadMore, and that value is sent
        // unchanged as the skip parameter of the request.
        mList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (Utils.isOnline(RecentlyViewedShop.this)) {
                    new RecentlyViewedList().execute(page);
                } else
                    UIUtils.displayToast(RecentlyViewedShop.this, getString(R.string.nonet));
                // Returning true even when offline only shows a toast; no task runs, so nothing is
                // appended for that call.
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                // Shows the progress layout at once, then checks connectivity again after 200 ms
                // and either reloads from skip 0 as a first load or falls back to the no-network
                // layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(RecentlyViewedShop.this)) {
                            mFirstLoading = true;
                            new RecentlyViewedList().execute(0);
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
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the activity's mVisitList directly rather than keeping a copy, so it only has to be
     * notified after items are appended.
     */
    public class RecentAdapter extends BaseAdapter {

        public final static int VIEW_TYPE_LOADING = 0;
        public final static int VIEW_TYPE_ACTIVITY = 1;
        LayoutInflater inflater;
        /**
         * Stays -1 in the shown code, so the footer check in getFooterView depends only on
         * mLoadingFinished.
         */
        protected int serverListSize = -1;
        private Context context;

        public RecentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One extra position for the footer; with 20 loaded items the count is 21 and position
            // 20 is the loading row.
            return mVisitList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only data rows respond to taps; the footer row does not.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= mVisitList.size())
                return VIEW_TYPE_LOADING;
            return VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position) {
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY)
                return mVisitList.get(position);
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING)
                return getFooterView(position, convertView, parent);
            return getDataRow(position, convertView, parent);
        }

        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // Once every page is loaded the footer is an empty view
            if (position >= serverListSize && mLoadingFinished == true)
                return new View(context);
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            viewHold holder = null;
            // View-holder pattern: the child views are looked up once per inflated row and reused
            // through the tag when the ListView recycles the row.
            if (convertView == null) {
                holder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.beenthere, null);
                holder.mResName = (TextView) vi.findViewById(R.id.name);

                holder.mLocation = (TextView) vi.findViewById(R.id.tag);
                holder.mTime = (TextView) vi.findViewById(R.id.time);
                holder.mRestaImg = (ImageView) vi.findViewById(R.id.resta_img);
                holder.mCallImg = (ImageView) vi.findViewById(R.id.call_img);
                vi.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
            }
            try {
                // This layout is shared with rows that show a time; here it is always hidden.
                holder.mTime.setVisibility(View.GONE);
                holder.mResName.setText(mVisitList.get(position).get("name"));
                holder.mLocation.setText(mVisitList.get(position).get("location"));
                final viewHold viewholder = holder;
                // Listeners are set again on every bind, so a recycled row always acts on its
                // current position and not on the one it was first created for.
                holder.mCallImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing or empty phone shows a snackbar; otherwise ACTION_DIAL opens
                        // the dialer with the number filled in, without placing the call.
                        if (!TextUtils.isEmpty(mVisitList.get(position).get("phone"))) {
                            String uri = mVisitList.get(position).get("phone");
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                    Uri.fromParts("tel", uri, null));
                            startActivity(dialIntent);
                        } else
                            UIUtils.showSnackBar(viewholder.mCallImg, "No Contacts Available");
                    }
                });


                // The image view's tag holds the URL it last loaded, so a recycled row that
                // already shows this URL is not reloaded; otherwise the loader is started and the
                // tag is updated.
                if (holder.mRestaImg.getTag() == null || !holder.mRestaImg.getTag().equals((mVisitList.get(position).get("img")))) {
                    Utils.imageLoader.displayImage(mVisitList.get(position).get("img"), holder.mRestaImg, Utils.options);
                    holder.mRestaImg.setTag((mVisitList.get(position).get("img")));
                }

                holder.mResName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(RecentlyViewedShop.this, RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));
                    }
                });

                holder.mRestaImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(RecentlyViewedShop.this, RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));
                    }
                });

            } catch (Exception e) {
                // Any failure while binding is printed and the row is still returned, possibly
                // showing the values of the item it showed before.
                e.printStackTrace();
            }
            return vi;
        }

        class viewHold {
            public TextView mResName;
            public TextView mTime;
            public TextView mLocation;
            public ImageView mRestaImg;
            public ImageView mCallImg;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, so the ListView keeps separate
            // recycling pools for footer and data rows.
            return 2;
        }
    }

    private class RecentlyViewedList extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before each request so the footer reappears until a response again reports
            // "400".
            mLoadingFinished = false;
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // params[0] is the skip offset passed to execute.
            return getReviewData(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only the first or retried load owns the full-screen progress layout; later pages
            // rely on the list footer.
            if(mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;
            if (result) {
                if (mVisitList.size() > 0) {
                    mList.setVisibility(View.VISIBLE);
                    mNoResutlLay.setVisibility(View.GONE);
                    // The adapter is created on the first successful load that has items; later
                    // loads only notify it.
                    if (mList.getAdapter() == null) {
                        mAdapter = new RecentAdapter(RecentlyViewedShop.this);
                        mList.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mList.setVisibility(View.GONE);
                    mNoResutlLay.setVisibility(View.VISIBLE);
                }


            } else if (mVisitList.isEmpty()) {
                // A failed request hides nothing when rows already exist; the no-network layout
                // appears only when the list is still empty.
                mNoNetwork.setVisibility(View.VISIBLE);
            }
            // Clears the shared response string after every load, whatever the result.
            Utils.mResponse = "";
        }
    }

    /**
     * Runs on the background thread, fetches one page starting at skip, and returns false when the
     * request or parsing throws and true otherwise, even when the page is empty.
     */
    private boolean getReviewData(int skip) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

        // Built from the stored user_id, the skip offset and mLimit; the same user_id and the
        // stored log_in_token are also passed to the GET helper.
        String url = "http://api.shop.example:3001/api/v1/user/" + PrefUtil.getData("user_id", this) + "/activity?type=viewed&skip=" + skip + "&limit=" + mLimit;
        System.out.println("url " + url);
        try {
            JSONObject js = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            // A "400" code marks the end of paging, but parsing still goes on, so a response
            // without a data array throws and returns false.
            if (js.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray data = js.getJSONArray("data");
            if (data.length() > 0) {
                for (int j = 0; j < data.length(); j++) {
                    HashMap<String, String> visitmap = new HashMap<>();
                    JSONObject obj = data.getJSONObject(j);
                    // An entry without a restaurant object still adds an empty map, which gives a
                    // row with no name or location.
                    if (obj.has("restaurant")) {
                        JSONObject restaurant = obj.getJSONObject("restaurant");
                        visitmap.put("name", restaurant.getString("name"));
                        visitmap.put("location", restaurant.getString("location"));
                        visitmap.put("restaurantId", obj.getString("restaurantId"));
                        if (restaurant.has("phone")) {
                            visitmap.put("phone", restaurant.getString("phone"));
                        }
                        // isNull is true both for a missing key and for JSON null, so img is set
                        // only when cimg is an object holding a small URL.
                        if (!restaurant.isNull("cimg")) {
                            JSONObject img = restaurant.getJSONObject("cimg");
                            visitmap.put("img", img.getString("small"));
                        }
                    }
                    fetched.add(visitmap);
                }
            }
            // The append is posted to the UI thread because the ListView reads mVisitList there;
            // it is queued before the task posts its result, so onPostExecute already sees the new
            // items.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVisitList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing from a failed page is appended, because fetched is only handed over after
            // the whole array has been parsed.
            return false;
        }
        return true;
    }
}
