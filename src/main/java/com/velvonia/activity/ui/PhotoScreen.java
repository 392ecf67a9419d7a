/*
 * Shows a paged grid of one user's activity photos and lets a signed-in user like or unlike each
 * one. Pages are fetched on an AsyncTask worker, parsed into string maps and appended to
 * mPhotoList on the UI thread, which PhotoAdapter reads directly. Scrolling asks for further
 * pages, and a tap on a photo opens CommentSinglePage with its photoid. A heart tap records the
 * row in mPosition and mLovedId and then runs Like_Unlike, which calls the API and writes the new
 * like state back into that row's map. The mFirstLoading, mLiked and static mLoadingFinished flags
 * coordinate the spinner, one like request at a time, and the grid footer.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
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

public class PhotoScreen extends AppCompatActivity {

    private GridView mImageView;
    /**
     * Shared backing list for the adapter: each map holds image, city, restaurantId, photoid,
     * name, isLike and likeId keys, any of which may be absent when the server omitted them.
     */
    ArrayList<HashMap<String, String>> mPhotoList = new ArrayList<HashMap<String, String>>();
    private PhotoAdapter mAdapter;
    private LinearLayout mNoResultLay;
    /**
     * Static, so it is shared by every instance of the screen; set when a page reply carries
     * http_code "400" and reset to false when each fetch starts.
     */
    public static boolean mLoadingFinished = false;
    private Toolbar toolbar;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private String mUserId = "";
    private ImageView mRetry;
    /**
     * Row index that the in-flight like request writes its result into; set by the heart click
     * just before Like_Unlike starts.
     */
    int mPosition = 0;
    /**
     * Like id of the clicked row; sent as "id" in the PUT body when the row is already liked, then
     * replaced by any id the server returns.
     */
    private String mLovedId = "";
    /**
     * mFirstLoading limits the full-screen spinner to the first load and to retries, not to page
     * loads; mLiked is true while a like request runs, so further heart taps are ignored.
     */
    boolean mFirstLoading = false, mLiked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagegridview);

        mProgressLay = (View) findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);

        mImageView = (GridView) findViewById(R.id.gridview);
        mNoResultLay = (LinearLayout) findViewById(R.id.noresult_lay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Without a connection nothing is fetched and the no-network panel is shown instead of the
        // spinner.
        if (Utils.isOnline(this)) {
            mFirstLoading = true;
            new GetPhotos().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        mImageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Positions here are always data rows, because PhotoAdapter.isEnabled turns off
                // clicks on the trailing footer row.
                startActivity(new Intent(PhotoScreen.this, CommentSinglePage.class).putExtra("photoid", mPhotoList.get(pos).get("photoid")));
            }
        });

        // The page value supplied by the listener is passed straight through as the skip query
        // parameter of getPhotos.
        mImageView.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (Utils.isOnline(PhotoScreen.this)) {
                    new GetPhotos().execute(page);
                } else {
                    UIUtils.displayToast(PhotoScreen.this, getString(R.string.nonet));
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
                // The spinner is shown at once, and connectivity is checked again on the main
                // thread 200 ms later, then either reloads from skip 0 or restores the no-network
                // panel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(PhotoScreen.this)) {
                            mFirstLoading = true;
                            new GetPhotos().execute(0);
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs getPhotos off the UI thread and then shows the grid, the no-result panel or the
     * no-network panel depending on the outcome and on how many items are loaded.
     */
    private class GetPhotos extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before every request, so the footer shows its loading view again until a
            // reply marks the end.
            mLoadingFinished = false;
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... skip) {
            return getPhotos(skip[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;
            // mPhotoList has already been extended by the runnable that getPhotos posted before
            // returning, and that runnable is queued on the main looper ahead of this callback, so
            // the size check sees the new page.
            if (v) {
                if (mPhotoList.size() > 0) {
                    mImageView.setVisibility(View.VISIBLE);
                    mNoResultLay.setVisibility(View.GONE);
                    // The adapter is created only once, the first time data arrives; later pages
                    // just notify it.
                    if (mImageView.getAdapter() == null) {
                        mAdapter = new PhotoAdapter(PhotoScreen.this);
                        mImageView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    mImageView.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.VISIBLE);
                }
            } else if (mPhotoList.isEmpty()) {
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a page of up to 15 items starting at skip, parses each entry into a map, and queues
     * them for appending on the UI thread. It returns false when the request or the top-level
     * parse throws, otherwise true. A reply without a "data" array throws and so yields false.
     */
    private boolean getPhotos(int skip) {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        // A user id held by ProfileActivity takes priority; otherwise the signed-in user's own id
        // from preferences is used, so the page shows either the viewed profile or the current
        // user.
        if (!TextUtils.isEmpty(ProfileActivity.mUserId)) {
            mUserId = ProfileActivity.mUserId;
        } else {
            mUserId = PrefUtil.getData("user_id", this);
        }
        // The page size of 15 is fixed here; with skip 30, for example, the request asks for items
        // 30 to 44.
        String url = "http://api.example:3001/api/v1/user/" + mUserId + "/activity?type=photos&skip=" + skip + "&limit=15";
        System.out.println("url res " + url);
        try {
            String Json = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this));
            JSONObject mainChildObject = new JSONObject(Json);
            System.out.println("url json res " + mainChildObject);
            // An http_code of "400" marks the end of the list, which collapses the grid footer;
            // any "data" array in the same reply is still parsed.
            if (mainChildObject.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray mainObj = mainChildObject.getJSONArray("data");
            for (int m = 0; m < mainObj.length(); m++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                JSONObject childObject = mainObj.getJSONObject(m);
                try {
                    // Only the "medium" size of the first image is kept; a failure while reading
                    // images is caught here so that the rest of the item is still parsed.
                    if (!childObject.isNull("imgs")) {
                        JSONArray photoobj = childObject.getJSONArray("imgs");
                        if (photoobj.length() > 0 && photoobj != null && photoobj.getJSONObject(0) != null) {
                            JSONObject photoobjData = photoobj.getJSONObject(0);
                            if (photoobjData.has("medium")) {
                                hm.put("image", photoobjData.getString("medium"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Exception Photo " + ex.getMessage());

                }

                if (!childObject.isNull("city")) {
                    hm.put("city", childObject.getString("city"));
                }
                if (!childObject.isNull("restaurantId")) {
                    hm.put("restaurantId", childObject.getString("restaurantId"));
                }
                if (!childObject.isNull("_id")) {
                    hm.put("photoid", childObject.getString("_id"));
                }
                // isLike is set only for items that have a restaurant object; it turns "true" with
                // a likeId only when a "like" object with an "id" is present.
                if (!childObject.isNull("restaurant")) {
                    hm.put("name", childObject.getJSONObject("restaurant").getString("name"));
                    hm.put("isLike", "false");
                    if (childObject.has("like")) {
                        JSONObject likeObject = childObject.getJSONObject("like");
                        if (likeObject.has("id")) {
                            hm.put("isLike", "true");
                            hm.put("likeId", likeObject.getString("id"));
                        }
                    }
                }
                fetched.add(hm);
            }
            // Entries are collected in a local list and added on the UI thread so that the adapter
            // never sees mPhotoList change during a layout pass.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhotoList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Sends one like or unlike request with the photo id, restaurant id and current isLike string
     * of a row, then redraws the grid so the heart matches the updated map.
     */
    public class Like_Unlike extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so a second tap on any heart is
            // ignored until onPostExecute clears it.
            mLiked = true;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return call_api(strings[0],strings[1],strings[2]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mLiked = false;
           mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * placeId carries the photo id and areaName the restaurantId from the heart click. When like
     * is "true", a PUT with the stored mLovedId is sent; otherwise a POST with the user and
     * restaurant ids is sent. The reply updates the row at mPosition, and the method returns true
     * on every path that returns.
     */
    private boolean call_api(String placeId, String areaName, String like) {
        JSONObject jsonObject = new JSONObject();
        try {

            // Both bodies use type "like"; only the already-liked case includes the existing like
            // id, and only the new-like case includes userId and restaurantId.
            if (like.equals("true")) {
                jsonObject.put("photoId", placeId);
                jsonObject.put("id", mLovedId);
                jsonObject.put("type", "like");
                jsonObject.put("city", PrefUtil.getData1("location", this));
                jsonObject.put("createFrom", getString(R.string.device));
            } else {
                jsonObject.put("userId", PrefUtil.getData("user_id", this));
                jsonObject.put("restaurantId", areaName);
                jsonObject.put("photoId", placeId);
                jsonObject.put("type", "like");
                jsonObject.put("city", PrefUtil.getData1("location", this));
                jsonObject.put("createFrom", getString(R.string.device));
            }
            JSONObject mainchild = null;

            if (like.equals("true")) {
                mainchild = new JSONObject(HttpUtil.apimPUTResponse("http://api.example:3001/api/v1/user/activity/restaurant", jsonObject.toString(), PrefUtil.getData("user_id", PhotoScreen.this), PrefUtil.getData("log_in_token", PhotoScreen.this)));
            } else {
                mainchild = new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant", jsonObject.toString(), PrefUtil.getData("user_id", PhotoScreen.this), PrefUtil.getData("log_in_token", PhotoScreen.this)));
            }

            // A "data" object with an id means the photo is now liked, and its id is stored so
            // that a later tap can send it back in the PUT.
            if (!mainchild.isNull("data")) {
                JSONObject dataJson = mainchild.getJSONObject("data");
                if (dataJson.has("id")) {
                    mLovedId = dataJson.getString("id");
                    mPhotoList.get(mPosition).put("likeId", mLovedId);
                    mPhotoList.get(mPosition).put("isLike", "true");
                }
            } else if (mainchild.getString("http_code").equals("200")) {
                mPhotoList.get(mPosition).put("isLike", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads mPhotoList directly and adds one extra row at the end that acts as the loading footer,
     * so the grid needs two view types.
     */
    public class PhotoAdapter extends BaseAdapter {
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        LayoutInflater inflater;
        /**
         * Compared against the footer position; at -1 every position passes that test, so the
         * footer collapses whenever mLoadingFinished is true.
         */
        protected int serverListSize = -1;
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The +1 is the footer row; with 15 photos loaded, positions 0 to 14 are photos and
            // position 15 is the footer.
            return mPhotoList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the list size is the footer, which keeps getItem and
            // isEnabled from indexing past the end of mPhotoList.
            return position >= mPhotoList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return (VIEW_TYPE_ACTIVITY == getItemViewType(position)) ? mPhotoList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if ((getItemViewType(position) == VIEW_TYPE_LOADING)) {
                return getFooterView(position, convertView, parent);
            } else {
                return getDataRow(position, convertView, parent);
            }
        }

        /**
         * A collapsed footer is a new empty View, and the convertView is not reused for it;
         * otherwise the list_footer layout is inflated once and recycled.
         */
        public View getFooterView(int position, View convertView, ViewGroup parent) {

            // Once all pages are loaded the footer collapses to an empty view
            if (position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Rows are recycled through the viewHold tag; the image view's own tag stores the URL it
         * last showed, so a reused row reloads its image only when that URL differs.
         */
        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            viewHold viewholder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;
            if (convertView == null) {
                viewholder = new viewHold();
                rowView = inflater.inflate(R.layout.photos_item, null);
                viewholder.shop_image = (ImageView) rowView.findViewById(R.id.shop_img);
                viewholder.Like = (ImageView) rowView.findViewById(R.id.heart);
                viewholder.mProgressBar = (ProgressBar) rowView.findViewById(R.id.progress);
                rowView.setTag(viewholder);
            } else {
                viewholder = (viewHold) convertView.getTag();
            }

            try {
                // Skipping the reload for an unchanged URL stops the image and its progress bar
                // flickering when the grid rebinds rows after notifyDataSetChanged.
                if (viewholder.shop_image.getTag() == null || !viewholder.shop_image.getTag().equals(mPhotoList.get(position).get("image"))) {
                    Utils.imageLoader.displayImage(mPhotoList.get(position).get("image"), viewholder.shop_image, Utils.options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            viewholder.mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            viewholder.mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewholder.mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            viewholder.mProgressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    });
                    viewholder.shop_image.setTag(mPhotoList.get(position).get("image"));
                }

                // The heart background comes from the isLike string, which call_api updates before
                // Like_Unlike asks for a redraw.
                if (mPhotoList.get(position).get("isLike").equals("true")) {
                    viewholder.Like.setBackgroundResource(R.drawable.loved);
                } else {
                    viewholder.Like.setBackgroundResource(R.drawable.love);
                }

                viewholder.Like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a stored user id the tap opens LaunchActivity instead of sending
                        // a request.
                        if (TextUtils.isEmpty(PrefUtil.getData("user_id", PhotoScreen.this))) {
                            Intent intent = new Intent(PhotoScreen.this, LaunchActivity.class);
                            startActivity(intent);
                        } else {
                            // The position and like id go into fields that call_api reads on the
                            // worker thread, so they are set before the task starts.
                            mPosition = position;
                            mLovedId = mPhotoList.get(position).get("likeId");
                            if (!mLiked) {
                                new Like_Unlike().execute(mPhotoList.get(position).get("photoid"), mPhotoList.get(position).get("restaurantId"), mPhotoList.get(position).get("isLike"));
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }

        class viewHold {
            private ImageView shop_image, Like;
            private ProgressBar mProgressBar;
        }
    }

}
