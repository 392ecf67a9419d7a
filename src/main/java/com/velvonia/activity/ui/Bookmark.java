/*
 * Loads bookmarks in pages through an AsyncTask whose background step appends parsed rows to
 * mBookmarkList, the list the adapter reads directly. The first load, and each retry, sets
 * mFirstLoading, so the task clears the list and shows the full-screen spinner. Later pages come
 * from the scroll listener and are appended. After each load, either the list or the no-result
 * layout is shown, and the adapter is created once and afterwards only notified. A footer row
 * spins below the rows until a reply with http_code "400" sets mLoadingFinished.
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
import org.json.JSONObject;

/**
 * The signed-in user's bookmarked restaurants, 20 per page: name, location and image.
 * A row opens the restaurant; the phone icon dials it.
 */
public class Bookmark extends AppCompatActivity {

    private ListView mList;
    private BookmarkAdapter mAdapter;
    /**
     * Each map holds restaurantId, name, location and phone, plus img when the restaurant has a
     * cover image; positions match the list rows.
     */
    ArrayList<HashMap<String, String>> mBookmarkList = new ArrayList<HashMap<String, String>>();
    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private ImageView mRetry;
    private LinearLayout mNoResultLay;
    private Toolbar toolbar;
    /**
     * Sent as the limit query value of every request.
     */
    int mLimit = 20;
    /**
     * Cleared before each request and set from the background step on a "400" reply; getView reads
     * it to drop the spinner.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only for a load that starts from scratch; onPostExecute resets it, so later pages are
     * appended instead of clearing the list.
     */
    boolean mFirstLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_list);
        mList = (ListView) findViewById(R.id.bookmark_list);
        mProgressLay = findViewById(R.id.progress_lay);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_result_lay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // When offline at start, no request is made and only the no-network layout with its retry
        // button shows.
        if (Utils.isOnline(Bookmark.this)) {
            mFirstLoading = true;
            new BookmarkList().execute(0);
        } else {
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Bookmark.this, RestaurantDetails.class).putExtra("id", mBookmarkList.get(position).get("restaurantId")));
            }
        });

        // The page value the listener reports goes unchanged into the skip query parameter.
        mList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (Utils.isOnline(Bookmark.this)) {
                    new BookmarkList().execute(page);
                } else
                    UIUtils.displayToast(Bookmark.this, getString(R.string.nonet));
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoNetwork.setVisibility(View.GONE);
                // After the no-network layout is hidden, the connection is checked again 200 ms
                // later; if still offline, the layout comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(Bookmark.this)) {
                            mFirstLoading = true;
                            new BookmarkList().execute(0);
                        } else {
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class BookmarkAdapter extends BaseAdapter {

        public final static int VIEW_TYPE_LOADING = 0;
        public final static int VIEW_TYPE_ACTIVITY = 1;
        LayoutInflater inflater;
        private Context context;

        public BookmarkAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row more than the bookmarks, for the footer; for example, 3 bookmarks give 4
            // rows, with the footer at position 3.
            return mBookmarkList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // The footer is disabled, so item clicks only reach positions below the list size and
            // the get in the click listener stays in range.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            return position >= mBookmarkList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled footers and bookmark rows apart, so a bookmark row's
            // convertView carries a viewHold tag.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mBookmarkList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                // the footer spins until the last page has come
                if (mLoadingFinished)
                    return new View(context);
                return convertView != null ? convertView : inflater.inflate(R.layout.list_footer, null);
            }
            final viewHold holder;
            // A fresh row is inflated and its views are looked up once, then kept in the tag for
            // reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.beenthere, null);
                holder = new viewHold();
                holder.mResName = (TextView) convertView.findViewById(R.id.name);
                holder.mLocation = (TextView) convertView.findViewById(R.id.tag);
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                holder.mRestaImg = (ImageView) convertView.findViewById(R.id.resta_img);
                holder.mCallImg = (ImageView) convertView.findViewById(R.id.call_img);
                convertView.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
            }
            final HashMap<String, String> item = mBookmarkList.get(position);
            // The row layout has a time field that bookmarks do not use, so it is hidden on each
            // bind.
            holder.mTime.setVisibility(View.GONE);
            holder.mResName.setText(item.get("name"));
            holder.mLocation.setText(item.get("location"));
            // Rows without a cover image have no img key, so the loader gets null for them.
            Utils.imageLoader.displayImage(item.get("img"), holder.mRestaImg, Utils.options);
            // Set on every bind, because a recycled row must dial the bookmark now shown in it,
            // not an earlier one.
            holder.mCallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // optString stores an empty string for a missing phone, so both cases show the
                    // snackbar instead of dialling.
                    if (!TextUtils.isEmpty(item.get("phone"))) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.get("phone"), null)));
                    } else
                        UIUtils.showSnackBar(holder.mCallImg, getString(R.string.no_contact_number));
                }
            });
            return convertView;
        }

        class viewHold {
            public TextView mResName;
            public TextView mLocation;
            public TextView mTime;
            public ImageView mRestaImg;
            public ImageView mCallImg;
        }
    }

    private class BookmarkList extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each request starts by assuming more pages follow.
            mLoadingFinished = false;
            // Only a fresh load wipes the list and shows the full-screen spinner; a page load
            // keeps the existing rows and relies on the footer.
            if (mFirstLoading) {
                mBookmarkList.clear();
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // params[0] is the skip value passed to execute.
            return getBookmarks(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            // Reset after every load, so only the load that set it clears the list.
            mFirstLoading = false;
            // An empty list after loading, for example with no bookmarks or a failed first
            // request, shows the no-result layout instead of the list.
            if (mBookmarkList.size() > 0) {
                mList.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);
                // The adapter is made on the first load that has rows; later loads only notify it,
                // since it reads mBookmarkList directly.
                if (mList.getAdapter() == null) {
                    mAdapter = new BookmarkAdapter(Bookmark.this);
                    mList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mList.setVisibility(View.GONE);
                mNoResultLay.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean getBookmarks(int skip) {
        // Asks for up to mLimit bookmarks of the stored user, starting at skip; the same user id
        // and the login token go to HttpUtil with the request.
        String url = "http://api.example:3001/api/v1/user/" + PrefUtil.getData("user_id", this) + "/activity?type=bookmark&skip=" + skip + "&limit=" + mLimit;
        try {
            JSONObject js = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            // A "400" code marks the end of the pages, but any data array in the same reply is
            // still parsed.
            if (js.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray data = js.getJSONArray("data");
            for (int j = 0; j < data.length(); j++) {
                JSONObject obj = data.getJSONObject(j);
                // Entries without a nested restaurant are skipped rather than shown half empty.
                if (!obj.has("restaurant"))
                    continue;
                JSONObject restaurant = obj.getJSONObject("restaurant");
                HashMap<String, String> map = new HashMap<>();
                map.put("restaurantId", obj.getString("restaurantId"));
                map.put("name", restaurant.getString("name"));
                map.put("location", restaurant.optString("location"));
                map.put("phone", restaurant.optString("phone"));
                // isNull is true for a null or absent cimg, and then no img key is stored.
                if (!restaurant.isNull("cimg")) {
                    map.put("img", restaurant.getJSONObject("cimg").getString("small"));
                }
                mBookmarkList.add(map);
            }
        } catch (Exception e) {
            // Any failure, including a missing field, stops parsing; rows added before it stay in
            // the list.
            e.printStackTrace();
        }
        // Returns true on every path, so onPostExecute decides by the list size alone.
        return true;
    }
}
