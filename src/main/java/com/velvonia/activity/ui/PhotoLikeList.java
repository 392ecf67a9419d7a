/*
 * Shows the users who liked one photo, loads them page by page from the activity API into a
 * ListView, and lets the signed-in user follow or unfollow each of them. Likelisting runs
 * like_listing off the UI thread. like_listing appends parsed rows to the shared mLike_list on the
 * UI thread, and onPostExecute then creates or refreshes LikeAdapter and switches between the
 * list, the no-result views and the no-network view. LikeAdapter renders one row per map plus a
 * trailing footer row. Tapping a row's follow area records the target in followerstr and
 * mFolloweingId. friend_unfriend then captures those values, and call_api sends the request and
 * updates that row's isFollow flag.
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
import android.view.MotionEvent;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLikeList extends AppCompatActivity
{
    private ListView mLikelist;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private ImageView mRetry, mNoImage;
    private TextView mTitle, mNoResult;
    private LikeAdapter mAdapter;

    private String username = "";
    private int position = 0;
    private String userid_ = "";
    private String mResid = "";
    /**
     * Rows in display order, one map per like, indexed by list position in LikeAdapter. Its size
     * is also the like count shown in the title.
     */
    ArrayList<HashMap<String, String>> mLike_list = new ArrayList<>();
    private Toolbar toolbar;
    private String mFollowerId = "";
    private String mId = "";
    /**
     * Holds "true" when the last tapped row was already followed and "false" otherwise. Each
     * friend_unfriend reads it once, when it is created.
     */
    private String followerstr = "";
    /**
     * Id of the follow record for the last tapped followed row, or the id returned by the last
     * successful follow POST.
     */
    private String mFolloweingId = "";

    //pagination
    int mLimit = 20;
    /**
     * Set true when a page request answers http_code 400, and reset before every request. While it
     * is true the footer row turns empty.
     */
    public boolean mLoadingFinished = false;
    /**
     * True only for the initial load or a retry, so the full-screen progress layout is shown and
     * hidden just for that request and not for later pages.
     */
    boolean mFirstLoading = false;

    private String mFollowingcode = "";
    private String mPhotoId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list);
        mLikelist = (ListView) findViewById(R.id.likelist);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mTitle = (TextView) findViewById(R.id.header_title);
        mNoImage = (ImageView) findViewById(R.id.noresultimage);
        mNoResult = (TextView) findViewById(R.id.noresult);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Both extras feed the URL built in like_listing.
        if (getIntent() != null)
        {
            mPhotoId = getIntent().getStringExtra("photoid");
            mResid=getIntent().getStringExtra("restaurantId");
        }


        // The first page is requested with skip 0. When offline, the progress layout is swapped
        // for the no-network layout and its retry button.
        if (Utils.isOnline(PhotoLikeList.this))
        {
            mFirstLoading = true;
            new Likelisting().execute(0);
        } else
        {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // The page value from the listener is passed unchanged as the skip query parameter. When
        // offline, only a toast is shown.
        mLikelist.setOnScrollListener(new EndlessScrollListener(0, 0)
        {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount)
            {
                if (Utils.isOnline(PhotoLikeList.this))
                {
                    new Likelisting().execute(page);
                } else
                {
                    UIUtils.displayToast(PhotoLikeList.this, getString(R.string.nonet));
                }

                return true;
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Retry shows the spinner first, then re-checks connectivity after a 200 ms delay,
                // so the progress layout is visible before the request starts or the offline view
                // returns.
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();

                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // update from server

                        if (Utils.isOnline(PhotoLikeList.this))
                        {
                            mFirstLoading = true;
                            new Likelisting().execute(0);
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

    /**
     * Loads one page. onPreExecute clears mLoadingFinished, doInBackground fetches and parses, and
     * onPostExecute updates the views from the whole mLike_list, not just the new page.
     */
    private class Likelisting extends AsyncTask<Integer, Void, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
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
            // like_listing returns false only on a JSONException, which onPostExecute treats as a
            // network failure.
            if (like_listing(params[0]))
            {
                return true;
            } else
            {
                return false;
            }
        }

        @SuppressLint("InlinedApi")
		@Override
        protected void onPostExecute(Boolean result)
        {
            if (mFirstLoading)
            {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            // Cleared after the first request, so later page loads leave the progress layout
            // hidden.
            mFirstLoading = false;
            super.onPostExecute(result);
            if (mLike_list.size() > 0)
            {
                // The title counts rows loaded so far, e.g. after two full pages of 20 it shows
                // 40, not a server total.
                mTitle.setText(mLike_list.size() + " " + getString(R.string.likes));
                mLikelist.setVisibility(View.VISIBLE);
                mNoImage.setVisibility(View.GONE);
                mNoResult.setVisibility(View.GONE);
                // The adapter is created on the first non-empty result; later results only notify
                // it.
                if (mLikelist.getAdapter() == null)
                {

                    mAdapter = new LikeAdapter(PhotoLikeList.this);
                    mLikelist.setAdapter(mAdapter);
                } else
                {
                    mAdapter.notifyDataSetChanged();

                }
            } else
            {
                mTitle.setText("0 " + getString(R.string.likes));
                mLikelist.setVisibility(View.GONE);
                // With an empty list, result true means the server answered with no likes, so the
                // no-result views show. False means parsing failed, so the no-network view shows
                // instead.
                mNoImage.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoResult.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);

            }

        }
    }

    private boolean like_listing(int skip)
    {
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<>();
        // The URL carries userId only when a user id is stored; signed-out users get the request
        // without it, e.g. "...type=like&skip=20&limit=20&photoId=...".
        String ll = TextUtils.isEmpty(PrefUtil.getData("user_id", PhotoLikeList.this)) ? "http://api.foodapp.example:3001/api/v1/activity/" + mResid+ "/restaurant?type=like&skip=" + skip + "&limit=" + mLimit + "&photoId=" + mPhotoId
                : "http://api.foodapp.example:3001/api/v1/activity/" + mResid + "/restaurant?type=like&userId=" + PrefUtil.getData("user_id", PhotoLikeList.this) + "&skip=" + skip + "&limit=" + mLimit + "&photoId=" + mPhotoId;

        try
        {
            JSONObject json = new JSONObject(HttpUtil.apimGETResponse(ll,PrefUtil.getData("user_id",PhotoLikeList.this),PrefUtil.getData("log_in_token",PhotoLikeList.this)));
            // http_code 400 marks the end of the list. The data array is still read afterwards, so
            // a 400 response without data throws and the method returns false.
            if (json.getString("http_code").equals("400"))
            {
                mLoadingFinished = true;
            }
            JSONArray ja = json.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++)
            {
                HashMap<String, String> h = new HashMap<String, String>();
                JSONObject j2 = ja.getJSONObject(i);
                // Each entry must have these five fields. getString throws on a missing key, and
                // then the whole page is dropped, because fetched is merged only after the loop.
                h.put("_id", j2.getString("_id"));
                h.put("type", j2.getString("type"));
                h.put("restaurantId", j2.getString("restaurantId"));
                h.put("city", j2.getString("city"));
                h.put("cOn", j2.getString("cOn"));
                // user, img and totalCount are optional. Absent keys stay out of the map, and
                // LikeAdapter reads them back as null.
                if (j2.has("user"))
                {
                    JSONObject j5 = j2.getJSONObject("user");
                    h.put("name", j5.getString("name"));
                    h.put("user_id", j5.getString("_id"));
                    if (j5.has("img"))
                    {
                        JSONObject j6 = j5.getJSONObject("img");
                        h.put("user_image", j6.getString("small"));
                    }
                    if (j5.has("totalCount"))
                    {
                        JSONObject j4 = j5.getJSONObject("totalCount");
                        h.put("followers", j4.getString("follower"));
                        h.put("photos", j4.getString("photos"));
                    }
                }
                // A follower object means the signed-in user already follows this liker. Its id is
                // the follow record used later in the PUT.
                if (j2.has("follower"))
                {
                    JSONObject j7 = j2.getJSONObject("follower");
                    h.put("followerid", j7.getString("id"));
                    h.put("isFollow", "true");
                } else
                {
                    h.put("isFollow", "false");
                }
                fetched.add(h);
            }
            // New rows are merged on the UI thread, where LikeAdapter reads mLike_list. mAdapter
            // is still null on the first page, so creating it is left to onPostExecute.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mLike_list.addAll(fetched);
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The toolbar's up arrow closes the activity; other items get the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sends one follow or unfollow request for the row at mTaskPosition and refreshes the list
     * when done.
     */
    public class friend_unfriend extends AsyncTask<Void, Void, Boolean>
    {
        Context ctx;
        /**
         * Field initializers run before the constructor body, so these copy followerstr and
         * mFolloweingId as they are at creation. A later tap that changes those fields does not
         * affect a task already created.
         */
        private final String mTaskUserId, mTaskFollower = followerstr, mTaskFollowingId = mFolloweingId;
        private final int mTaskPosition;

        public friend_unfriend(String userid, Context ctx, int position, String name)
        {
            this.ctx = ctx;
            mTaskUserId = userid;
            mTaskPosition = position;
            // The name goes into the activity-wide username field, not into the task.
            username = name;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // call_api has a single return statement, which returns true.
            if (call_api(mTaskUserId, mTaskPosition, mTaskFollower, mTaskFollowingId))
            {
                return true;
            } else
            {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Refreshing redraws the row with the isFollow value call_api stored.
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Shows one row per entry of mLike_list plus one footer row at the end. The two view types are
     * recycled separately.
     */
    public class LikeAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;
        protected int serverListSize = -1;
        private Context context;

        public LikeAdapter(Context c)
        {
            context = c;
        }

        @Override
        public int getCount()
        {
            // The +1 is the footer, so an empty list still yields a count of 1.
            return mLike_list.size() + 1;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Only data rows respond to list clicks; the footer does not.
            return (getItemViewType(position) == VIEW_TYPE_ACTIVITY);
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position >= mLike_list.size())
            {
                return VIEW_TYPE_LOADING;
            } else
            {
                return VIEW_TYPE_ACTIVITY;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public Object getItem(int position)
        {
            // The footer position returns null instead of indexing past the end of the list.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mLike_list.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getItemViewType(position) == VIEW_TYPE_LOADING ? getFooterView(position, convertView, parent) : getDataRow(position, convertView, parent);
        }

        public View getFooterView(int position, View convertView, ViewGroup parent)
        {
            // serverListSize stays -1 in this class, so this test reduces to mLoadingFinished.
            // Once the last page is reached, the footer becomes an empty TextView instead of the
            // loading layout.
            if (position >= serverListSize && mLoadingFinished)
            {
                return new TextView(context);
            }

            // The footer layout is inflated once and reused when the ListView passes it back.
            if (convertView == null)
            {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        public View getDataRow(final int position, View convertView, ViewGroup parent)
        {

            // The holder is cached in the view's tag, so recycled rows skip the findViewById
            // lookups.
            viewHold hold;
            if (convertView == null)
            {
                hold = new viewHold();

                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.add_friends_adapter, null);

                hold.mUserName = (TextView) convertView.findViewById(R.id.name);
                hold.mReview = (TextView) convertView.findViewById(R.id.tag);
                hold.addfriend = (ImageView) convertView.findViewById(R.id.addfriend);
                hold.mLikeLay = (LinearLayout) convertView.findViewById(R.id.addfriend_lay);
                hold.mUserImage = (ImageView) convertView.findViewById(R.id.profile);

                convertView.setTag(hold);
            } else
            {
                hold = (viewHold) convertView.getTag();
            }
            try
            {
                hold.mUserName.setText(mLike_list.get(position).get("name"));
                // The photo and follower counts come from the user's totalCount object; a liker
                // without it has neither key in the map.
                hold.mReview.setText(mLike_list.get(position).get("photos") + " " + getString(R.string.photos) + " , " + mLike_list.get(position).get("followers") + "  " + getString(R.string.follower));
                mFollowerId = mLike_list.get(position).get("_id");
                // The follow button is hidden on the signed-in user's own row.
                if (PrefUtil.getData("user_id", PhotoLikeList.this).equals(mLike_list.get(position).get("user_id")))
                {
                    hold.addfriend.setVisibility(View.GONE);
                } else
                {
                    hold.addfriend.setVisibility(View.VISIBLE);
                }
                // like_listing sets isFollow on every row and call_api updates it; it picks
                // between the tick and plus images.
                if (mLike_list.get(position).get("isFollow").equals("true"))
                {

                    hold.addfriend.setBackgroundResource(R.drawable.green_tick);
                } else
                {
                    hold.addfriend.setBackgroundResource(R.drawable.plus);

                }
                if (!TextUtils.isEmpty(mLike_list.get(position).get("user_image")))
                {
                    // The tag holds the URL last loaded into this view, so a recycled view that
                    // already shows the same URL is not reloaded.
                    if (hold.mUserImage.getTag() == null || !hold.mUserImage.getTag().equals(mLike_list.get(position).get("user_image")))
                    {
                        Utils.imageLoader.displayImage(mLike_list.get(position).get("user_image"), hold.mUserImage, Utils.options);
                        hold.mUserImage.setTag(mLike_list.get(position).get("user_image"));
                    }
                } else
                {
                    // Clearing the tag makes a later row with a real URL load it even when that
                    // URL matches one this view showed before the placeholder.
                    hold.mUserImage.setTag(null);
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, hold.mUserImage, Utils.options);
                }

                // A touch listener drives follow rather than a click listener. Every event except
                // ACTION_UP is consumed, and the follow action runs on ACTION_UP.
                hold.mLikeLay.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() != MotionEvent.ACTION_UP)
                        {
                            return true;
                        }
                        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", PhotoLikeList.this)))
                        {
                            // When already following, the target id is the follow record's id and
                            // followerstr becomes "true", which call_api sends as a PUT. Otherwise
                            // the liker's user id is sent with a POST.
                            if (mLike_list.get(position).get("isFollow").equals("true"))
                            {
                                mId = mLike_list.get(position).get("followerid");
                                mFolloweingId = mId;
                                followerstr = "true";
                            } else
                            {
                                mId = mLike_list.get(position).get("user_id");
                                followerstr = "false";
                            }
                            new friend_unfriend(mId, context, position, mLike_list.get(position).get("name")).execute();
                        } else
                        {
                            // Without a stored user id, the tap opens LaunchActivity instead.
                            startActivity(new Intent(PhotoLikeList.this, LaunchActivity.class));
                        }
                        return false;
                    }
                });
                // Tapping the name or the avatar opens ProfileActivity for the liker's user_id.
                hold.mUserName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(PhotoLikeList.this, ProfileActivity.class).putExtra("userid", mLike_list.get(position).get("user_id")));
                    }
                });
                hold.mUserImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(PhotoLikeList.this, ProfileActivity.class).putExtra("userid", mLike_list.get(position).get("user_id")));
                    }
                });

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holder for one row's views, stored as that row's tag.
         */
        class viewHold
        {
            public ImageView mCommentImg, addfriend;
            public TextView mUserName, mReview, mReviewDesc, mLocation, mBookMark, mFollowers;
            public LinearLayout mLikeLay;
            public ImageView mUserImage;
        }
    }

    /**
     * Builds the follower activity body and sends it as a PUT when followerstr is "true" or as a
     * POST otherwise, then sets the row's isFollow flag from the reply. A JSONException is only
     * logged; if it happens before the flag update, the row keeps its old state.
     */
    private boolean call_api(String userid_, int position, String followerstr, String mFolloweingId)
    {
        JSONObject activity = new JSONObject();
        try
        {
            if (followerstr.equals("true"))
            {
                activity.put("type", "follower");
                activity.put("followingId", userid_);
                activity.put("id", mFolloweingId);
                activity.put("userId", PrefUtil.getData("user_id", PhotoLikeList.this));
                activity.put("createFrom", getString(R.string.device));
            } else
            {
                activity.put("type", "follower");
                // Only the POST body carries the stored location as city; the PUT body carries the
                // record id instead.
                activity.put("city", PrefUtil.getData1("location", PhotoLikeList.this));
                activity.put("followingId", userid_);
                activity.put("userId", PrefUtil.getData("user_id", PhotoLikeList.this));
                activity.put("createFrom", getString(R.string.device));
            }
            JSONObject json=null;
            if (followerstr.equals("true"))
            {
                json = new JSONObject(HttpUtil.apimPUTResponse("http://api.foodapp.example:3001/api/v1/user/activity/restaurant", activity.toString(),PrefUtil.getData("user_id",PhotoLikeList.this),
                        PrefUtil.getData("log_in_token",PhotoLikeList.this)));

            } else
            {
                json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.foodapp.example:3001/api/v1/user/activity/restaurant", activity.toString(),PrefUtil.getData("user_id",PhotoLikeList.this),
                        PrefUtil.getData("log_in_token",PhotoLikeList.this)));
                // The id of the new follow record is stored in the row, so a later tap can send it
                // with the PUT.
                JSONObject j2 = json.getJSONObject("data");
                if (j2.has("id"))
                {
                    mFolloweingId = j2.getString("id");
                    mLike_list.get(position).put("followerid", mFolloweingId);
                }
            }
            // The server message is stored in the shared Utils.mResponse.
            Utils.mResponse = json.getString("message");
            mFollowingcode = json.getString("http_code");
            // The flag changes only on http_code 200. A follow ("false") with 200 gives true, and
            // an unfollow ("true") with 200 gives false. With any other code, false stays false
            // and true stays true.
            if (mFollowingcode.equals("200") != followerstr.equals("true"))
            {
                mLike_list.get(position).put("isFollow", "true");
            } else
            {
                mLike_list.get(position).put("isFollow", "false");

            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        // The result is true even after a JSONException.
        return true;
    }
}
