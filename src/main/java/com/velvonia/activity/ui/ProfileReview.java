/*
 * Shows a paged list of the reviews one user has written, fetched as JSON over HTTP, and lets the
 * viewer like or unlike each review. onCreate starts a GetReviewsByUser task for the first page
 * and installs an endless-scroll listener that starts another task for each further page. Each
 * task's background step, getReviewData, parses one page into row maps plus a parallel list of
 * image URLs and appends both on the main thread. ReviewAdapter reads those two shared lists by
 * the same index and adds one trailing footer row for the loading indicator. A like tap changes
 * the row map at once and copies its ids into activity fields. LikeUnlike then sends them through
 * call_api, and the mLikes flag blocks further taps until that request finishes.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
 * Several fields below are shared between the main thread and AsyncTask background threads:
 * getReviewData and call_api read them, and call_api writes into row maps, off the main thread.
 */
public class ProfileReview extends AppCompatActivity
{
    private Toolbar toolbar;
    private TextView mTitle;
    private LinearLayout mNoResultLay;
    private ListView mList;
    /**
     * Stays null until the first page with at least one review arrives, when onPostExecute creates
     * it. The like click handler uses it without a null check because rows exist only once it is
     * set.
     */
    private ReviewAdapter MAdapter;

    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private ImageView mRetry;
    /**
     * Each map holds one review's fields as strings under keys such as review_id, restaurantId,
     * likes, isLike and likeId. Adapter position i shows entry i.
     */
    ArrayList<HashMap<String, String>> mPrfReviewList = new ArrayList<>();
    /**
     * Kept index-aligned with mPrfReviewList. getReviewData appends exactly one image list per
     * review: the image URLs, an empty list when the review has no imgs key, or a one-element list
     * holding the " no img" marker when imgs is empty.
     */
    ArrayList<ArrayList<String>> mReviewImageList = new ArrayList<>();

    /**
     * mResid and mReviewid, like mLikeId and mLikestr, are copied from the tapped row by the like
     * click handler before LikeUnlike starts. call_api then reads them on a background thread.
     */
    private String mResid;
    private String mReviewid;

    private String mLikeId = "";

    /**
     * Holds the row's isLike value from before the tap. "true" makes call_api send the PUT with
     * the stored like id; any other value makes it send the POST.
     */
    private String mLikestr = "";

    /**
     * Static flag. Each GetReviewsByUser task clears it before loading, and a page response whose
     * http_code is "400" sets it. While it is true, the footer row is drawn as an empty view.
     */
    public static boolean mLoadingFinished;

    /**
     * Index of the row whose like request is in progress. call_api writes the returned likeId and
     * the isLike state back into this row.
     */
    private int mPosition = 0;

    /**
     * True only for a first-page load started from onCreate or the retry button. Only those loads
     * show the full-screen progress layout; scroll-triggered pages do not. onPostExecute clears
     * it.
     */
    boolean mFirstLoading = false;

    /**
     * Set when a like request starts and cleared in LikeUnlike.onPostExecute. While it is set,
     * further like taps return at once.
     */
    private boolean mLikes = false;

    /**
     * Working copy of the tapped row's like count, adjusted by the click handler and written back
     * to the row as a string.
     */
    private int mLikeCount = 0;

    /**
     * Filled by getReviewData on each page load and used to build the request URL.
     */
    private String mUserId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_screen);

        mList = (ListView) findViewById(R.id.review_list);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mTitle = (TextView) findViewById(R.id.header_title);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_result_lay);

        mTitle.setText(getString(R.string.reviewss));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // The first page, with skip 0, is requested only when the device is online. Otherwise the
        // progress layout is hidden and the no-network layout, with its retry image, is shown
        // instead.
        if (Utils.isOnline(this))
        {
            mFirstLoading = true;
            new GetReviewsByUser().execute(0);
        } else
        {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        // Each time the listener asks for more rows, the page value it supplies is sent unchanged
        // as the skip query parameter. When offline, only a toast is shown and no task starts.
        mList.setOnScrollListener(new EndlessScrollListener(0, 0)
        {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount)
            {
                if (Utils.isOnline(ProfileReview.this))
                {
                    new GetReviewsByUser().execute(page);
                } else
                {
                    UIUtils.displayToast(ProfileReview.this, getString(R.string.nonet));
                }
                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The progress layout appears right away. The connectivity check then runs 200 ms
                // later through a Handler on the main thread, and if still offline the screen goes
                // back to the no-network layout.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (Utils.isOnline(ProfileReview.this))
                        {
                            // Setting mFirstLoading again makes the new task drive the full-screen
                            // progress view, as on first open.
                            mFirstLoading = true;
                            new GetReviewsByUser().execute(0);
                        } else
                        {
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation closes the activity. Every other item is also reported as handled, because
        // the method returns true in both paths.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return true;
    }

    /**
     * Runs on the GetReviewsByUser background thread. It requests one page of up to 20 reviews
     * starting at skip, parses the response into local lists and posts them to the main thread to
     * append. It returns false if the request, the JSON parse or any required field fails. In that
     * case nothing from the page is appended, because the append is posted only after the whole
     * loop succeeds.
     */
    private boolean getReviewData(int skip)
    {
        // Local lists mean the shared lists are changed only on the main thread, where the adapter
        // reads them.
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        final ArrayList<ArrayList<String>> fetchedImages = new ArrayList<ArrayList<String>>();
        if (!TextUtils.isEmpty(ProfileActivity.mUserId))
        {
            mUserId = ProfileActivity.mUserId;
        } else
        {
            mUserId = PrefUtil.getData("user_id", this);
        }
        String mUrl = "http://api.reviews.example:3001/api/v1/user/" + mUserId + "/activity?type=reviews&skip=" + skip + "&limit=20";
        System.out.println("url  " + mUrl);
        try
        {
            JSONObject jsonObject = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", this),
                    PrefUtil.getData("log_in_token", this)));
            System.out.println("json  " + jsonObject);
            // An http_code of "400" marks the end of paging, but the data array is still parsed. A
            // response without a data array throws, so the method returns false.
            if (jsonObject.getString("http_code").equals("400"))
            {
                mLoadingFinished = true;
            }
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++)
            {
                HashMap<String, String> hash1 = new HashMap<String, String>();
                JSONObject jsondata = data.getJSONObject(i);

                hash1.put("review_id", jsondata.getString("_id"));
                hash1.put("restaurantId", jsondata.getString("restaurantId"));
                hash1.put("ratings", jsondata.getString("ratings"));
                hash1.put("description", jsondata.getString("description"));
                hash1.put("cOn", jsondata.getString("cOn"));
                // The likes and comments keys are present only when the review carries totalCount.
                if (jsondata.has("totalCount"))
                {
                    JSONObject totalcount = jsondata.getJSONObject("totalCount");
                    hash1.put("likes", totalcount.getString("like"));
                    hash1.put("comments", totalcount.getString("comment"));
                }
                // restaurant may be null. When present, it supplies name and location, plus
                // optional latitude/longitude from map and the small cover image URL as
                // rest_image.
                if (!jsondata.isNull("restaurant"))
                {
                    JSONObject restaurant = jsondata.getJSONObject("restaurant");
                    hash1.put("name", restaurant.getString("name"));
                    hash1.put("location", restaurant.getString("location"));
                    if (!restaurant.isNull("map"))
                    {
                        JSONObject map = restaurant.getJSONObject("map");
                        hash1.put("latitude", map.getString("latitude"));
                        hash1.put("longitude", map.getString("longitude"));
                    }
                    if (!restaurant.isNull("cimg"))
                    {
                        JSONObject cimg = restaurant.getJSONObject("cimg");
                        hash1.put("rest_image", cimg.getString("small"));
                    }
                }
                // Tagged names are each followed by a comma and two spaces, then one trailing
                // character is cut here. For names A and B the stored value is "A,  B, ", and
                // getDataRow cuts two more characters to show "A,  B".
                if (jsondata.has("tagUsers"))
                {
                    JSONArray tag_friends = jsondata.getJSONArray("tagUsers");
                    if (tag_friends.length() > 0)
                    {
                        String name = "";
                        for (int j = 0; j < tag_friends.length(); j++)
                        {
                            JSONObject names = tag_friends.getJSONObject(j);
                            name += names.getString("name") + ",  ";
                        }
                        hash1.put("tagged_friends", name.substring(0, name.length() - 1));
                    }
                }
                // Each branch adds exactly one entry to fetchedImages per review. This keeps it
                // aligned with fetched by index, and the adapter relies on that alignment.
                if (jsondata.has("imgs"))
                {
                    JSONArray imgs = jsondata.getJSONArray("imgs");
                    if (imgs.length() > 0)
                    {
                        ArrayList<String> imgarray = new ArrayList<>();
                        for (int j = 0; j < imgs.length(); j++)
                        {
                            JSONObject image = imgs.getJSONObject(j);
                            imgarray.add(image.getString("small"));
                        }
                        fetchedImages.add(imgarray);
                    } else
                    {
                        // An empty imgs array is stored as the single " no img" marker, which the
                        // adapter's one-image branch hides. A missing imgs key gives an empty
                        // list, which hides the whole photo layout.
                        ArrayList<String> test = new ArrayList<>();
                        test.add(" no img");
                        fetchedImages.add(test);
                    }
                } else
                {
                    fetchedImages.add(new ArrayList<String>());
                }
                // isLike defaults to "false". It becomes "true", with a likeId, only when the like
                // object carries an id.
                hash1.put("isLike", "false");
                if (jsondata.has("like"))
                {
                    JSONObject likejson = jsondata.getJSONObject("like");
                    if (likejson.has("id"))
                    {
                        hash1.put("isLike", "true");
                        hash1.put("likeId", likejson.getString("id"));
                    }
                }
                fetched.add(hash1);
            }
            // The append and refresh are posted before doInBackground returns, so on the main
            // thread they run ahead of onPostExecute, which then sees the new list size.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mPrfReviewList.addAll(fetched);
                    mReviewImageList.addAll(fetchedImages);
                    // MAdapter is still null for the first non-empty page; onPostExecute creates
                    // it after this append.
                    if (MAdapter != null)
                    {
                        MAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Runs call_api off the main thread for the row captured by the last like tap. It then clears
     * mLikes on the main thread so the next tap is accepted. The Boolean result is not used.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return call_api();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            mLikes = false;
        }
    }

    /**
     * Sends the like change for the review described by mReviewid, mResid, mLikeId and mLikestr.
     * When mLikestr is "true" (the row was liked before the tap), it PUTs the review id and the
     * existing like id. Otherwise it POSTs the user, restaurant and review ids. Only the POST
     * reply is read. JSON errors are printed and swallowed, and the method returns true whenever
     * it finishes.
     */
    private boolean call_api()
    {
        JSONObject jsonob = new JSONObject();
        try
        {
            if (mLikestr.equals("true"))
            {
                jsonob.put("reviewId", mReviewid);
                jsonob.put("id", mLikeId);
                jsonob.put("type", "like");
                jsonob.put("city", PrefUtil.getData1("location", this));
                jsonob.put("createFrom", getString(R.string.device));
            } else
            {
                jsonob.put("userId", PrefUtil.getData("user_id", this));
                jsonob.put("restaurantId", mResid);
                jsonob.put("reviewId", mReviewid);
                jsonob.put("type", "like");
                jsonob.put("city", PrefUtil.getData1("location", this));
                jsonob.put("createFrom", getString(R.string.device));
            }
            if (mLikestr.equals("true"))
            {
                JSONObject eJsonObject = new JSONObject(HttpUtil.apimPUTResponse("http://api.reviews.example:3001/api/v1/user/activity/restaurant",
                        jsonob.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            } else
            {
                JSONObject eJsonObject = new JSONObject(HttpUtil.apimPOSTResponse("http://api.reviews.example:3001/api/v1/user/activity/restaurant",
                        jsonob.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
                // A data.id in the POST reply becomes the row's likeId and confirms isLike "true".
                // A reply without an id sets isLike back to "false", undoing the optimistic
                // toggle.
                JSONObject data = eJsonObject.getJSONObject("data");
                if (data.has("id"))
                {
                    mLikeId = data.getString("id");
                    // Writes into the shared row map from the background thread, using the
                    // position saved at tap time rather than the row currently on screen.
                    mPrfReviewList.get(mPosition).put("likeId", mLikeId);
                    mPrfReviewList.get(mPosition).put("isLike", "true");
                } else
                {
                    mPrfReviewList.get(mPosition).put("isLike", "false");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Renders mPrfReviewList plus one extra footer row at the end. It reads the activity's lists
     * directly and keeps no row data of its own, so the activity's notifyDataSetChanged calls are
     * what refresh it.
     */
    public class ReviewAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * Starts at -1, so every footer position passes the first test in getFooterView. The
         * footer's look then depends only on mLoadingFinished.
         */
        protected int serverListSize = -1;
        public static final int VIEW_TYPE_ACTIVITY = 1;

        public static final int VIEW_TYPE_LOADING = 0;
        LayoutInflater inflater;

        public ReviewAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // One more than the review count, because the last position is the footer. For
            // example, 20 reviews give 21 rows, with position 20 as the footer.
            return mPrfReviewList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Only review rows react to taps; the footer row does not.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Any position at or past the end of the review list is the footer.
            return (position >= mPrfReviewList.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position)
        {
            return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mPrfReviewList.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (getItemViewType(position) == VIEW_TYPE_LOADING)
                return getFooterView(position, convertView, parent);
            else if (getItemViewType(position) == VIEW_TYPE_ACTIVITY)
                return getDataRow(position, convertView, parent);
            return convertView;
        }

        @Override
        public int getViewTypeCount()
        {
            // BaseAdapter reports one view type by default, so this yields two, matching
            // VIEW_TYPE_LOADING and VIEW_TYPE_ACTIVITY. The list then recycles footer and row
            // views separately.
            return super.getViewTypeCount() + 1;
        }

        /**
         * Footer shown at the end of the list while more pages are loading.
         */
        public View getFooterView(int position, View convertView, ViewGroup parent)
        {
            // Once paging has ended, the footer is returned as an empty View, so no loading row
            // shows. Otherwise the footer layout is inflated only when no recycled view is given.
            if (position >= serverListSize && mLoadingFinished)
            {
                return new View(context);
            }
            if (convertView == null)
            {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Builds the row view for one review.
         */
        public View getDataRow(int position, View convertView, ViewGroup parent)
        {
            // Row views are recycled. The holder stored in the view's tag caches the child
            // lookups, so they happen once per inflated view rather than on every bind.
            final viewHold viewholder;
            View vi = convertView;

            if (convertView == null)
            {
                viewholder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.shop_review_list_item, null);
                viewholder.mResName = (TextView) vi.findViewById(R.id.resname);
                viewholder.mTagFriends = (TextView) vi.findViewById(R.id.tag_friends);
                viewholder.mLocation = (TextView) vi.findViewById(R.id.location);
                viewholder.mBookMark = (TextView) vi.findViewById(R.id.bookmark_show);
                viewholder.mReviewDesc = (TextView) vi.findViewById(R.id.description);
                viewholder.mTotalLike = (TextView) vi.findViewById(R.id.likecount);
                viewholder.mTotalComment = (TextView) vi.findViewById(R.id.commentcount);
                viewholder.mRate = (TextView) vi.findViewById(R.id.ratingimage);
                viewholder.mTime = (TextView) vi.findViewById(R.id.time);
                viewholder.mCommentImg = (ImageView) vi.findViewById(R.id.comment);
                viewholder.mLikeImg = (ImageView) vi.findViewById(R.id.like);
                viewholder.mRestaImage = (ImageView) vi.findViewById(R.id.resta_img);
                viewholder.mReviewImgLay = (LinearLayout) vi.findViewById(R.id.photo_lay);
                viewholder.mReviewImage1 = (ImageView) vi.findViewById(R.id.shop_image1);
                viewholder.mReviewImage2 = (ImageView) vi.findViewById(R.id.shop_image2);
                viewholder.mReviewImage3 = (ImageView) vi.findViewById(R.id.shop_image3);
                viewholder.mReviewImage4 = (ImageView) vi.findViewById(R.id.shop_image4);
                viewholder.mReviewImage5 = (ImageView) vi.findViewById(R.id.shop_image5);
                viewholder.mPhotoTranparent = (ImageView) vi.findViewById(R.id.transparent);
                viewholder.mImageCount = (TextView) vi.findViewById(R.id.image_count);
                viewholder.mImageLay5 = (FrameLayout) vi.findViewById(R.id.image_lay5);
                vi.setTag(viewholder);

            } else
            {
                viewholder = (viewHold) vi.getTag();
            }
            // Text binding sits in one try. A failure in any field, such as a description that is
            // not valid URL-encoded text, skips the rest of the text and listener binding for this
            // row. The image strip below has its own try.
            try
            {

                viewholder.mResName.setText(mPrfReviewList.get(position).get("name"));

                viewholder.mLocation.setText(mPrfReviewList.get(position).get("location"));
                viewholder.mRate.setText(mPrfReviewList.get(position).get("ratings"));
                // The description is stored URL-encoded with HTML markup. It is decoded as UTF-8,
                // then parsed as HTML and shown as plain text.
                String aEncodedMsg = mPrfReviewList.get(position).get("description");
                String caEncodedMsg = URLDecoder.decode(aEncodedMsg, "UTF-8");
                viewholder.mReviewDesc.setText(Html.fromHtml(caEncodedMsg).toString());
                viewholder.mTotalLike.setText(mPrfReviewList.get(position).get("likes") + " " + getString(R.string.likes) + " ");

                viewholder.mTotalComment.setText(mPrfReviewList.get(position).get("comments") + " " + getString(R.string.comments));

                if (!TextUtils.isEmpty(mPrfReviewList.get(position).get("rest_image")))
                {
                    // The restaurant image URL is kept in the ImageView's tag, so a recycled view
                    // that already shows the same URL is not reloaded.
                    if (viewholder.mRestaImage.getTag() == null ||
                            !viewholder.mRestaImage.getTag().equals(mPrfReviewList.get(position).get("rest_image")))
                    {
                        Utils.imageLoader.displayImage(mPrfReviewList.get(position).get("rest_image"), viewholder.mRestaImage, Utils.options);
                        viewholder.mRestaImage.setTag(mPrfReviewList.get(position).get("rest_image"));
                    }
                } else
                {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, viewholder.mRestaImage, Utils.options);
                }

                if (!TextUtils.isEmpty(mPrfReviewList.get(position).get("tagged_friends")))
                {
                    viewholder.mTagFriends.setVisibility(View.VISIBLE);
                    // The trimmed tag list is wrapped in bold, coloured HTML and shown after "-
                    // with".
                    String uname = "<b><font color=" + "\"#CD2131\">" + mPrfReviewList.get(position).get("tagged_friends").substring(0, mPrfReviewList.get(position).get("tagged_friends").length() - 2) + "</font></b>";
                    viewholder.mTagFriends.setText(Html.fromHtml("- with  " + uname));
                } else
                {
                    viewholder.mTagFriends.setVisibility(View.GONE);
                }


                // Each listener captures this row's position and reads the row map when tapped, so
                // it sees any values changed since binding.
                viewholder.mCommentImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent comments = new Intent(ProfileReview.this, Comments_Listing.class);
                        comments.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"));
                        comments.putExtra("id", mPrfReviewList.get(position).get("restaurantId"));
                        startActivity(comments);
                    }
                });


                // The like icon follows the row's isLike string. Because the click handler updates
                // that string before calling notifyDataSetChanged, the icon switches at once.
                if (mPrfReviewList.get(position).get("isLike").equals("true"))
                {
                    viewholder.mLikeImg.setBackgroundResource(R.drawable.liked);
                } else
                {
                    viewholder.mLikeImg.setBackgroundResource(R.drawable.like_icon);
                }

                viewholder.mLikeImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Taps are ignored while an earlier like request is still running.
                        if (mLikes)
                        {
                            return;
                        }
                        // The tapped row's values are copied into activity fields for call_api.
                        // mLikestr keeps the state from before the toggle below.
                        mLikeCount = Integer.valueOf(mPrfReviewList.get(position).get("likes"));
                        mLikestr = mPrfReviewList.get(position).get("isLike");
                        mLikeId = mPrfReviewList.get(position).get("likeId");
                        mReviewid = mPrfReviewList.get(position).get("review_id");
                        mResid = mPrfReviewList.get(position).get("restaurantId");
                        mPosition = position;
                        // The row is toggled before the server answers. For a liked row with likes
                        // "3", the count becomes 2 and isLike "false", and the count never goes
                        // below 0. An unliked row gains one and becomes "true"; both inner
                        // branches of that path add exactly one.
                        if (mPrfReviewList.get(position).get("isLike").equals("true"))
                        {
                            mPrfReviewList.get(mPosition).put("isLike", "false");
                            if (mLikeCount != 0)
                            {
                                mLikeCount = mLikeCount - 1;
                            }
                            viewholder.mTotalLike.setText(mLikeCount + " " + getString(R.string.likes) + " ");

                            mPrfReviewList.get(mPosition).put("likes", String.valueOf(mLikeCount));
                        } else
                        {
                            mPrfReviewList.get(mPosition).put("isLike", "true");
                            if (mLikeCount == 0)
                            {
                                mLikeCount = mLikeCount + 1;
                            } else
                            {
                                mLikeCount++;
                            }

                            viewholder.mTotalLike.setText(mLikeCount + " " + getString(R.string.likes) + " ");
                            mPrfReviewList.get(mPosition).put("likes", String.valueOf(mLikeCount));
                        }
                        // Redraws every visible row from the updated maps, so the icon and count
                        // change together.
                        MAdapter.notifyDataSetChanged();
                        if (!mLikes)
                        {
                            mLikes = true;
                            // When offline, no request is sent: a snackbar is shown and mLikes is
                            // cleared. The optimistic change to the row stays in place.
                            if (Utils.isOnline(ProfileReview.this))
                            {
                                new LikeUnlike().execute();
                            } else
                            {
                                UIUtils.showSnackBar(viewholder.mTotalLike, getString(R.string.nonet));
                                mLikes = false;
                            }
                        }
                    }
                });

                viewholder.mResName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(ProfileReview.this, RestaurantDetails.class).putExtra("id",
                                mPrfReviewList.get(position).get("restaurantId")));

                    }
                });
                viewholder.mReviewImgLay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(ProfileReview.this, ReviewPhotos.class)
                                .putExtra("reviewid",
                                        mPrfReviewList.get(position).get("review_id"))
                                .putExtra("rest_id",
                                        mPrfReviewList.get(position).get("restaurantId")));
                    }
                });

                try
                {
                    // Builds the review's relative age. ds is the current time formatted and
                    // re-parsed with the UTC formatter, which drops its milliseconds.
                    TimeZone utc = TimeZone.getTimeZone("UTC");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(utc);
                    Date ds = sdf.parse(sdf.format(new Date()));
                    Date de = new Date();
                    // cOn has its "T" replaced by a space and its last five characters removed. A
                    // value shaped yyyy-MM-ddTHH:mm:ss followed by five characters such as .SSSZ
                    // therefore parses as a UTC time.
                    String datechange = mPrfReviewList.get(position).get("cOn");
                    datechange = datechange.replace("T", " ");
                    String dateresult = datechange.substring(0, datechange.length() - 5);
                    Date ds1 = sdf.parse(dateresult);
                    Date mDate = ds1;
                    Date existingDate = ds;
                    // Hours, minutes and seconds are remainders within the next larger unit. Days,
                    // weeks and months are whole counts of the full difference, and the month
                    // length is the number of days in the current month in the default time zone.
                    long diff = existingDate.getTime() - mDate.getTime();
                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000) % 24;
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    long diffWeek = diff / (7 * 24 * 60 * 60 * 1000);
                    long diffMonths = diff / (24L * Calendar.getInstance(TimeZone.getDefault()).getActualMaximum(Calendar.DAY_OF_MONTH) * 60 * 60 * 1000);
                    // The largest non-zero unit is shown. For a difference of ten days, diffMonths
                    // is 0 and diffWeek is 1, so the row shows 1 with the weeks-ago text. A
                    // difference of zero or less shows 0 with the minutes-ago text.
                    if (diffMonths > 0)
                    {
                        viewholder.mTime.setText(String.valueOf(diffMonths) + " " + getString(R.string.months_ago));
                    } else
                    {
                        if (diffWeek > 0)
                        {
                            viewholder.mTime.setText(String.valueOf(diffWeek) + " " + getString(R.string.weeks_ago));
                        } else
                        {
                            if (diffDays > 0)
                            {
                                viewholder.mTime.setText(String.valueOf(diffDays) + " " + getString(R.string.days_ago));
                            } else
                            {
                                if (diffHours > 0)
                                {
                                    viewholder.mTime.setText(String.valueOf(diffHours) + " " + getString(R.string.hours_ago));
                                } else
                                {
                                    if (diffMinutes > 0)
                                    {
                                        viewholder.mTime.setText(String.valueOf(diffMinutes) + " " + getString(R.string.minutes_ago));
                                    } else
                                    {
                                        if (diffSeconds > 0)
                                        {
                                            viewholder.mTime.setText(String.valueOf(diffSeconds) + " " + getString(R.string.seconds_ago));
                                        } else
                                        {
                                            viewholder.mTime.setText("0" + " " + getString(R.string.minutes_ago));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // The photo strip uses up to five image slots chosen by the image count for this
                // row, read from mReviewImageList at the same index as the row map.
                ArrayList<String> temp = mReviewImageList.get(position);
                if (temp.size() > 0)
                {
                    viewholder.mReviewImgLay.setVisibility(View.VISIBLE);
                    if (temp.size() == 1)
                    {
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.GONE);
                        viewholder.mReviewImage3.setVisibility(View.GONE);
                        viewholder.mReviewImage4.setVisibility(View.GONE);
                        viewholder.mReviewImage5.setVisibility(View.GONE);
                        viewholder.mImageLay5.setVisibility(View.GONE);
                        // In the one-entry case the entry may be the " no img" marker. Then no
                        // thumbnail is shown, although the photo layout stays visible.
                        if (temp.get(0).contains("no img"))
                        {
                            viewholder.mReviewImage1.setVisibility(View.GONE);
                        } else
                        {
                            viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        }

                    } else if (temp.size() == 2)
                    {
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage3.setVisibility(View.GONE);
                        viewholder.mReviewImage4.setVisibility(View.GONE);
                        viewholder.mReviewImage5.setVisibility(View.GONE);
                        viewholder.mImageLay5.setVisibility(View.GONE);
                        if (temp.get(1).contains("no img"))
                        {
                            viewholder.mReviewImage2.setVisibility(View.GONE);
                        } else
                        {
                            Utils.imageLoader.displayImage(temp.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                            viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        }
                        Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);


                    } else if (temp.size() == 3)
                    {
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage4.setVisibility(View.GONE);
                        viewholder.mReviewImage5.setVisibility(View.GONE);
                        viewholder.mImageLay5.setVisibility(View.GONE);

                        if (temp.get(2).contains("no img"))
                        {
                            viewholder.mReviewImage3.setVisibility(View.GONE);
                        } else
                        {
                            viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(temp.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                            Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                            Utils.imageLoader.displayImage(temp.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                        }
                    } else if (temp.size() == 4)
                    {
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage5.setVisibility(View.GONE);
                        viewholder.mImageLay5.setVisibility(View.GONE);

                        Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(3), viewholder.mReviewImage4, Utils.Round_Options);

                        if (temp.get(3).contains("no img"))
                        {
                            viewholder.mReviewImage4.setVisibility(View.GONE);
                        } else
                        {
                            viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(temp.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                        }
                    } else if (temp.size() == 5)
                    {
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                        viewholder.mImageLay5.setVisibility(View.VISIBLE);

                        Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(4), viewholder.mReviewImage5, Utils.Round_Options);

                        if (temp.get(4).contains("no img"))
                        {
                            viewholder.mReviewImage5.setVisibility(View.GONE);
                            viewholder.mImageLay5.setVisibility(View.GONE);
                        } else
                        {
                            viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                            viewholder.mImageLay5.setVisibility(View.VISIBLE);
                            Utils.imageLoader.displayImage(temp.get(4), viewholder.mReviewImage5, Utils.Round_Options);
                        }
                    } else if (temp.size() > 5)
                    {
                        // More than five images: the first five thumbnails are shown with the
                        // count of the rest. For example, 8 images show "+ 3", with the overlay
                        // image and count views made visible.
                        viewholder.mReviewImage1.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage2.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage3.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage4.setVisibility(View.VISIBLE);
                        viewholder.mReviewImage5.setVisibility(View.VISIBLE);
                        viewholder.mImageLay5.setVisibility(View.VISIBLE);

                        Utils.imageLoader.displayImage(temp.get(0), viewholder.mReviewImage1, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(1), viewholder.mReviewImage2, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(2), viewholder.mReviewImage3, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(3), viewholder.mReviewImage4, Utils.Round_Options);
                        Utils.imageLoader.displayImage(temp.get(4), viewholder.mReviewImage5, Utils.Round_Options);

                        viewholder.mImageCount.setVisibility(View.VISIBLE);
                        viewholder.mPhotoTranparent.setVisibility(View.VISIBLE);
                        int extra = temp.size() - 5;
                        viewholder.mImageCount.setText("+ " + extra);
                    } else
                    {
                        viewholder.mImageLay5.setVisibility(View.GONE);
                    }
                } else
                {
                    // An empty image list, from a review with no imgs key, hides the whole photo
                    // strip.
                    viewholder.mReviewImgLay.setVisibility(View.GONE);
                }
            } catch (Exception e)
            {
            }


            // Tapping anywhere else on the row opens ReviewDetails with the row's restaurant and
            // review ids.
            vi.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ProfileReview.this,
                            ReviewDetails.class);
                    intent.putExtra("id",
                            mPrfReviewList.get(position).get("restaurantId"));
                    intent.putExtra("reviewid", mPrfReviewList.get(position).get("review_id"));
                    startActivity(intent);
                }
            });
            return vi;
        }

        /**
         * Child views of one inflated review row, stored as that row's tag so recycled views skip
         * the lookups.
         */
        class viewHold
        {
            public TextView mResName;
            public TextView mTagFriends;
            public TextView mLocation;
            public TextView mBookMark;
            public TextView mReviewDesc;
            public TextView mTotalLike;
            public TextView mTotalComment;
            public TextView mRate;
            public TextView mTime;
            public ImageView mCommentImg;
            public ImageView mLikeImg;
            public ImageView mRestaImage;
            public LinearLayout mReviewImgLay;
            public ImageView mReviewImage1;
            public ImageView mReviewImage2;
            public ImageView mReviewImage3;
            public ImageView mReviewImage4;
            public ImageView mReviewImage5;
            public ImageView mPhotoTranparent;
            public TextView mImageCount;
            public FrameLayout mImageLay5;
        }
    }

    /**
     * Loads one page of reviews. The Integer argument is the skip offset passed to getReviewData,
     * and the main-thread steps manage the progress, empty-result and no-network layouts around
     * it.
     */
    private class GetReviewsByUser extends AsyncTask<Integer, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // mLoadingFinished is cleared before every page, so the footer shows the loading row
            // until a response reports http_code "400".
            mLoadingFinished = false;
            if (mFirstLoading)
            {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            return getReviewData(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if (mFirstLoading)
            {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            mFirstLoading = false;
            // Success with reviews shows the list and creates the adapter the first time. Success
            // with no reviews shows the no-result layout. Failure shows the no-network layout only
            // when nothing has loaded yet, so a failed later page leaves the list as it was.
            if (result)
            {
                if (mPrfReviewList.size() > 0)
                {
                    mList.setVisibility(View.VISIBLE);
                    mNoResultLay.setVisibility(View.GONE);
                    if (mList.getAdapter() == null)
                    {
                        MAdapter = new ReviewAdapter(ProfileReview.this);
                        mList.setAdapter(MAdapter);
                    } else
                    {
                        MAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    mList.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.VISIBLE);
                }
            } else if (mPrfReviewList.isEmpty())
            {
                mNoNetwork.setVisibility(View.VISIBLE);
            }
            Utils.mResponse = "";
        }
    }
}
