/*
 * Shows a paged list of users who follow a profile and lets the logged-in user follow or unfollow
 * each of them. GetFollowerByUser runs getFollowersData off the UI thread; it fetches one page,
 * keeps only entries with a user object and appends them to MFollowerList on the UI thread, after
 * which onPostExecute creates or refreshes FollowersAdapter and toggles the progress, empty and
 * no-network layouts. The scroll listener requests later pages and the retry button restarts the
 * first load. Tapping a row's follow control stores the target in fragment fields and runs
 * friend_unfriend, whose call_api sends a PUT or POST and rewrites that row's isFollow flag.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.ui.EndlessScrollListener;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFragment extends Fragment {
    private FollowersAdapter mAdapter;
    ListView followers_list;
    Context thiscontext;
    private String username = "", mFollowingId = "";
    /**
     * Row maps with string keys such as name, userId, isFollow and followerid; appended on the UI
     * thread by getFollowersData, edited by call_api on friend_unfriend's background thread, and
     * read by the adapter.
     */
    ArrayList<HashMap<String, String>> MFollowerList = new ArrayList<HashMap<String, String>>();
    private LinearLayout mNoResultLay;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private ImageView mRetry;
    private ProgressDialogHandler mBaseHandler;
    private String userid_, mUserId = "", mStatusCode = "", followerstr = "",
            mId = "";
    private String mFolloweingId = "", mFollowingcode="";
    private int position;
    ImageView noresultimage;
    /**
     * Page size sent to the server; a list of at least mLimit - 1 (19) rows counts as full enough
     * to request another page.
     */
    int mLimit = 20;
    /**
     * Set by an http_code of 400 or a short first page; while true the adapter's footer row
     * renders as an empty view.
     */
    public boolean mLoadingFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followers_fragment, container,
                false);

        noresultimage = (ImageView) view.findViewById(R.id.noresultimage);
        followers_list = (ListView) view.findViewById(R.id.followers_list);
        mNoResultLay = (LinearLayout) view.findViewById(R.id.noresult_lay);
        mProgressLay = view.findViewById(R.id.progress_lay);
        mNoNetwork = view.findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressView = (ProgressView) mProgressLay
                .findViewById(R.id.progress);

        thiscontext = container.getContext();
        mBaseHandler = new ProgressDialogHandler(thiscontext);

        // Both branches load page 0; on Honeycomb and later the thread-pool executor lets this
        // task run alongside other AsyncTasks instead of queueing on the serial default.
        if (Utils.isOnline(getActivity())) {
            mFirstLoading = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetFollowerByUser().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else {
                new GetFollowerByUser().execute(0);
            }

        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        followers_list.setOnScrollListener(new EndlessScrollListener(0, 0) {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // only page further when the previous page was (nearly) full
                if (MFollowerList.size() >= (mLimit - 1)) {
                    if (Utils.isOnline(getActivity())) {
                        new GetFollowerByUser().execute(page);
                    } else {
                        UIUtils.displayToast(getActivity(),
                                getString(R.string.nonet));
                    }

                }
                // Returns true whether or not a request was started.
                return true;
            }


        });

        mRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                // Defers the online check and reload by 200 ms after the progress layout is made
                // visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(getActivity())) {
                            // Setting mFirstLoading makes the task show and later hide the
                            // full-screen progress layout and judge whether this first page is
                            // short.
                            mFirstLoading = true;
                            new GetFollowerByUser().execute(0);
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);

            }
        });

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * True only around a page-0 load; onPostExecute clears it once that load ends.
     */
    boolean mFirstLoading = false;

    /**
     * Runs on a background thread. Uses the profile's id from ProfileActivity when set, else the
     * logged-in id, asks for mLimit rows with the page value sent as skip, and authenticates with
     * the stored user id and log_in_token. Any exception, including a missing http_code or data
     * key, returns false, which onPostExecute turns into the no-network layout when the list is
     * empty.
     */
    private boolean getFollowersData(int page) {
        if (!TextUtils.isEmpty(ProfileActivity.mUserId)) {
            mUserId = ProfileActivity.mUserId;
        } else {
            mUserId = PrefUtil.getData("user_id", getActivity());
        }
        final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        String url = "http://api.example:3001/api/v1/user/follower?type=follower&userId="
                + mUserId + "&skip=" + page + "&limit=" + mLimit;
        try {

            JSONObject jobjs = new JSONObject(HttpUtil.apimGETResponse(url,
                    PrefUtil.getData("user_id", getActivity()), PrefUtil
                            .getData("log_in_token", getActivity())));
            System.out.println("url    " + url);
            System.out.println("json    " + jobjs);
            // A 400 http_code marks the list as exhausted, but parsing still goes on and reads
            // data.
            if (jobjs.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }

            JSONArray jArray = jobjs.getJSONArray("data");

            for (int index = 0; index < jArray.length(); index++) {
                HashMap<String, String> temp = new HashMap<String, String>();

                JSONObject object = jArray.getJSONObject(index);

                temp.put("_id", object.getString("_id"));

                if (object.has("type")) {
                    temp.put("type", object.getString("type"));
                }
                temp.put("userId", object.getString("userId"));
                temp.put("followingId",
                        object.getString("followingId"));

                // A nested following object marks the row as followed and supplies followerid,
                // which the unfollow request later sends as id.
                if (object.has("following")) {
                    JSONObject objFollow = object
                            .getJSONObject("following");

                    temp.put("isFollow", "true");
                    temp.put("followerid", objFollow.getString("_id"));
                } else {
                    temp.put("isFollow", "false");
                }


                if (object.has("city")) {
                    temp.put("city", object.getString("city"));

                }


                // Entries without a non-null user object get followeruser false and are skipped
                // below, so a page of 20 entries can add fewer than 20 rows.
                if (object.has("user") && !object.isNull("user")) {
                    JSONObject objuser = object
                            .getJSONObject("user");
                    temp.put("name", objuser.getString("name"));

                    // Within this branch user_img is set to an empty string when img or its small
                    // entry is null, so the adapter can test it with TextUtils.isEmpty.
                    if (!objuser.isNull("img")) {
                        JSONObject objimg = objuser
                                .getJSONObject("img");
                        if (!objimg.isNull("small")) {
                            temp.put("user_img", objimg.getString("small"));
                        } else {
                            temp.put("user_img", "");
                        }
                    } else {
                        temp.put("user_img", "");
                    }

                    // follower and review are set only when totalCount exists.
                    if (objuser.has("totalCount")) {
                        JSONObject objtotal = objuser
                                .getJSONObject("totalCount");

                        temp.put("follower",
                                objtotal.getString("follower"));

                        temp.put("review",
                                objtotal.getString("review"));
                    }

                    temp.put("followeruser", "true");

                } else {
                    temp.put("followeruser", "false");
                }


                if (temp.get("followeruser").equals("true")) {
                    fetched.add(temp);
                }

            }
            // Appends the page on the UI thread, where the adapter reads the list; mAdapter stays
            // null until the first onPostExecute builds it, so only later pages notify here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MFollowerList.addAll(fetched);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });


        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Runs on friend_unfriend's background thread. When followerstr is true the row is followed
     * and a PUT sends followingId, the stored followerid as id and the user id; otherwise a POST
     * sends the stored location as city plus followingId and user id, and a returned data.id
     * becomes the row's followerid for a later unfollow. JSON errors are printed and the method
     * still returns true.
     */
    private boolean call_api(String userid_, int position, String followerstr, String mFolloweingId) {

        JSONObject jobj = new JSONObject();
        try {
            if (followerstr.equals("true")) {
                jobj.put("followingId", userid_);
                jobj.put("id", mFolloweingId);
                jobj.put("userId",
                        PrefUtil.getData("user_id", getActivity()));
            } else {
                jobj.put("city",
                        PrefUtil.getData1("location", getActivity()));
                jobj.put("followingId", userid_);
                jobj.put("userId",
                        PrefUtil.getData("user_id", getActivity()));

            }
            JSONObject jobjs;
            if (followerstr.equals("true")) {


                jobjs = new JSONObject(HttpUtil.apimPUTResponse(
                        "http://api.example:3001/api/v1/user/follower", jobj.toString(),
                        PrefUtil.getData("user_id", getActivity()), PrefUtil
                                .getData("log_in_token", getActivity())));

            } else {
                jobjs = new JSONObject(HttpUtil.apimPOSTResponse(
                        "http://api.example:3001/api/v1/user/follower", jobj.toString(),
                        PrefUtil.getData("user_id", getActivity()), PrefUtil
                                .getData("log_in_token", getActivity())));

                JSONObject jobjdata = jobjs.getJSONObject("data");

                if (jobjdata.has("id")) {
                    mFolloweingId = jobjdata.getString("id");
                    MFollowerList.get(position).put("followerid", mFolloweingId);
                }
            }


            Utils.mResponse = jobjs.getString("message");
            mFollowingcode = jobjs.getString("http_code");
            // Follow (followerstr false) with 200 gives true != false, so isFollow becomes true;
            // unfollow with 200 gives false. Any other code keeps the old state: an unfollow stays
            // true, a follow stays false.
            if (mFollowingcode.equals("200") != followerstr.equals("true")) {
                MFollowerList.get(position).put("isFollow", "true");
            } else {
                MFollowerList.get(position).put("isFollow", "false");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }

    public class friend_unfriend extends AsyncTask<Void, Void, Boolean> {
        /**
         * These initializers run when the task is constructed, so it keeps the followerstr and
         * mFolloweingId the tap handler set just before, even if a later tap changes those fields
         * while it runs.
         */
        private final String mTaskUserId, mTaskFollower = followerstr, mTaskFollowingId = mFolloweingId;
        private final int mTaskPosition;

        public friend_unfriend(String usr_id, Context context,
                               int mposition, String username) {
            ctx = context;
            mTaskUserId = usr_id;
            mTaskPosition = mposition;
            // Writes the tapped row's name into the fragment's username field, not into a task
            // field.
            FollowersFragment.this.username = username;

        }

        Context ctx;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return call_api(mTaskUserId, mTaskPosition, mTaskFollower, mTaskFollowingId);

        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Redraws rows so the follow icon matches the isFollow value call_api wrote.
            mAdapter.notifyDataSetChanged();
        }

    }

    public class FollowersAdapter extends BaseAdapter {

        private Context context;
        public final static int VIEW_TYPE_ACTIVITY = 1;
        public final static int VIEW_TYPE_LOADING = 0;
        LayoutInflater inflater;
        /**
         * Stays -1, so in getFooterView every position passes the size test and only
         * mLoadingFinished decides whether the footer is blank.
         */
        protected int serverListSize = -1;

        public FollowersAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {

            // One extra slot for the loading footer, so an empty list still reports a count of 1.
            return MFollowerList.size() + 1;
        }

        @Override
        public boolean isEnabled(int pos) {
            // Only data rows respond to clicks; the footer row does not.
            return getItemViewType(pos) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int pos) {
            return pos >= MFollowerList.size() ? VIEW_TYPE_LOADING
                    : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int index) {

            if (getItemViewType(index) == VIEW_TYPE_ACTIVITY) {
                return MFollowerList.get(index);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            if (getItemViewType(position) == VIEW_TYPE_LOADING) {
                return getFooterView(position, view, parent);
            } else {
                return getDataRow(position, view, parent);
            }

        }

        public View getFooterView(int position, View view, ViewGroup parent) {

            // Returns a bare View instead of inflating list_footer once loading is finished; e.g.
            // with 12 rows and a short first page, position 12 renders empty.
            if ((position >= serverListSize) && (mLoadingFinished)) {
                return new View(context);
            }

            if (view == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_footer, null);
            }

            return view;
        }

        class viewHold {
            public TextView mResName, mLocation, mBookMark, mReviewDesc,
                    mTime;
            public ImageView mUserImage, mCommentImg, mFollowImg;
            public TextView mRate, mTotalLike, mTotalComment;
            public LinearLayout mAddFriendLay, mFollowerLay;
        }

        public View getDataRow(final int position, View view, ViewGroup parent) {
            final viewHold viewholder;

            if (view == null) {
                viewholder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.followers_following_list_items, null);
                viewholder.mResName = (TextView) view.findViewById(R.id.name);
                viewholder.mLocation = (TextView) view.findViewById(R.id.tag);
                viewholder.mTime = (TextView) view.findViewById(R.id.time);
                viewholder.mAddFriendLay = (LinearLayout) view
                        .findViewById(R.id.addfriend_lay);
                viewholder.mFollowImg = (ImageView) view
                        .findViewById(R.id.addfriend);
                viewholder.mUserImage = (ImageView) view
                        .findViewById(R.id.user_img);
                viewholder.mFollowerLay = (LinearLayout) view
                        .findViewById(R.id.follower_lay);

                view.setTag(viewholder);
            } else {
                viewholder = (viewHold) view.getTag();
            }
            try {

                if (MFollowerList.get(position).get("followeruser").equals("false")) {
                    view.setVisibility(View.GONE);
                    MFollowerList.remove(position);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                viewholder.mResName.setText(MFollowerList.get(position).get(
                        "name"));
                String location = "";
                // Builds the secondary line as "<review> Reviews , <follower> Follower" from the
                // row's totalCount values.
                location = MFollowerList.get(position).get("review") + " Reviews , " + MFollowerList.get(position).get("follower") + " Follower";
                viewholder.mLocation.setText(location);

                if (!TextUtils.isEmpty(MFollowerList.get(position).get(
                        "user_img"))) {
                    Utils.imageLoader.displayImage(
                            MFollowerList.get(position).get("user_img"),
                            viewholder.mUserImage, Utils.options);

                    viewholder.mUserImage.setTag(MFollowerList.get(position)
                            .get("user_img"));
                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, viewholder.mUserImage, Utils.options);
                }

                // Hides the follow control when the row's userId equals the stored user id.
                if (!MFollowerList.get(position).get("userId").equals(PrefUtil.getData("user_id", getActivity()))) {
                    viewholder.mFollowImg.setVisibility(View.VISIBLE);
                } else {
                    viewholder.mFollowImg.setVisibility(View.GONE);
                }
                if (MFollowerList.get(position).get("isFollow")
                        .equals("true")) {
                    viewholder.mFollowImg
                            .setBackgroundResource(R.drawable.green_tick);
                } else {
                    viewholder.mFollowImg
                            .setBackgroundResource(R.drawable.plus);
                }

                viewholder.mAddFriendLay
                        .setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
                                // Consumes every touch action except ACTION_UP, so the follow
                                // request fires once per tap, on release.
                                if (arg1.getAction() != MotionEvent.ACTION_UP) {
                                    return true;
                                }

                                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                                    // Copies the target ids and followerstr into fragment fields
                                    // before the task is created, because friend_unfriend reads
                                    // those fields in its initializers.
                                    if (MFollowerList.get(position).get(
                                            "isFollow").equals("true")) {
                                        mId = MFollowerList.get(position)
                                                .get("userId");
                                        mFolloweingId = MFollowerList
                                                .get(position).get("followerid");

                                        followerstr = "true";
                                    } else {
                                        mId = MFollowerList.get(position)
                                                .get("userId");
                                        followerstr = "false";
                                    }

                                    new friend_unfriend(mId, context, position,
                                            MFollowerList.get(position).get(
                                                    "name")).execute();

                                } else {
                                    // Without a stored user id the tap opens the login screen
                                    // instead of sending a request.
                                    startActivity(new Intent(getActivity(), LaunchActivity.class));
                                }

                                return false;
                            }
                        });
                viewholder.mResName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tapped user's profile, passing the row's userId as the userid
                        // extra.
                        startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userid", MFollowerList.get(position).get("userId")));
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;

        }

        @Override
        public int getViewTypeCount() {

            // Two view types, footer and data row, matching VIEW_TYPE_LOADING 0 and
            // VIEW_TYPE_ACTIVITY 1, which must stay below this count.
            return 2;
        }

    }

    private class GetFollowerByUser extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before every fetch so a 400 answer or a short first page can set it again
            // for this run.
            mLoadingFinished = false;

            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);

            }


        }

        @Override
        protected Boolean doInBackground(Integer... page) {
            // Only the first argument is used, as the page value.
            return getFollowersData(page[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();

            }


            // Judged only after the first page: 19 rows or fewer ends paging, e.g. 12 rows sets
            // mLoadingFinished, while 20 rows leaves it false. After later pages only a 400 answer
            // sets it.
            if (mFirstLoading && MFollowerList.size() > 0) {
                if (MFollowerList.size() <= (mLimit - 1)) {
                    mLoadingFinished = true;
                } else {
                    mLoadingFinished = false;
                }
            }

            // Cleared so later page loads leave the progress layout alone.
            mFirstLoading = false;

            if (MFollowerList.size() > 0) {
                followers_list.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);
                // The adapter is created on the first non-empty result and only refreshed
                // afterwards.
                if (followers_list.getAdapter() == null) {
                    mAdapter = new FollowersAdapter(getActivity());
                    followers_list.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();

                }
            } else {
                followers_list.setVisibility(View.GONE);
                // With no rows, a successful fetch shows the no-result layout and a failed one
                // shows the no-network layout with its retry button.
                mNoResultLay.setVisibility(result ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
            }
        }
    }
}
