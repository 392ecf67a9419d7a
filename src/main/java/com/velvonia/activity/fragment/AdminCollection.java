/*
 * Shows a paged list of admin-created collections for the city stored in preferences, fetched as
 * JSON from a collection API. onCreateView starts a GetCollection task at offset 0 when online,
 * and otherwise shows the no-network layout; the endless scroll listener, the retry icon and
 * swipe-to-refresh start further tasks. getCollection runs on the background thread and parses
 * each page into string maps, handing them over through the synchronized mPendingList.
 * onPostExecute then moves those rows into mCollectedList on the UI thread and creates or notifies
 * CollectAdapter. The flags mFirstLoading, mLoading and mLoadingFinished are shared by the
 * listeners, the task and the adapter's footer row.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.velvonia.activity.ui.CollectionDetails;
import com.velvonia.activity.ui.EndlessScrollListener;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminCollection extends Fragment {

    private ListView mCollectionList;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private CollectAdapter mAdapter;
    /**
     * Rows shown by the list; the adapter is given this same ArrayList instance, so clearing or
     * appending here changes its data directly and must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<HashMap<String, String>>();
    private ImageView mRetry;
    private LinearLayout mNoResultLay;


    /**
     * getCollection appends one map (_id, resta_name) per restaurant of every fetched collection,
     * so entries pile up across pages and refreshes.
     */
    ArrayList<HashMap<String, String>> mRestaList = new ArrayList<HashMap<String, String>>();
    /**
     * Page size sent as the limit query parameter; the 19-row checks below assume pages of about
     * this size.
     */
    private int mLimit = 20;

    /**
     * True once no more pages are expected; the adapter footer reads this live field to decide
     * whether to draw the loading footer or an empty view.
     */
    public boolean mLoadingFinished = false;
    private TextView mCurrentLocation;
    private SwipeRefreshLayout mSwipeRefreshlistener;
    /**
     * Marks a load that replaces the list: onPreExecute clears rows and shows the progress layout,
     * and onPostExecute hides it and decides mLoadingFinished from the row count.
     */
    boolean mFirstLoading = false;
    private String mBack = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        mProgressLay = view.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = view.findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);

        mCollectionList = (ListView) view.findViewById(R.id.collection_list);
        mNoResultLay = (LinearLayout) view.findViewById(R.id.no_result_lay);

        // Looked up in the host activity's layout rather than in this fragment's view, so the
        // activity must contain this view.
        mCurrentLocation = (TextView) getActivity().findViewById(R.id.current_location);

        mSwipeRefreshlistener = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        // The first page is requested only when a connection exists; otherwise the progress
        // spinner is stopped and the no-network layout with its retry icon is shown.
        if (Utils.isOnline(getActivity())) {
            mFirstLoading = true;
            mLoading = false;
            new GetCollection().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }



        // The click position indexes mCollectedList directly; this works because the footer row is
        // the last position and isEnabled keeps it from being clickable.
        mCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Admin collections carry no owner, so the user name, image, follower and review
                // extras are sent empty and createdby is fixed to admin.
                startActivity(new Intent(getActivity(), CollectionDetails.class)
                        .putExtra("cimg", mCollectedList.get(position).get("cimg"))
                        .putExtra("collection_name", mCollectedList.get(position).get("collection_name"))
                        .putExtra("collection_id", mCollectedList.get(position).get("_id"))
                        .putExtra("desc", mCollectedList.get(position).get("description"))
                        .putExtra("user_name", "")
                        .putExtra("user_image", "")
                        .putExtra("follower", "")
                        .putExtra("review", "")
                        .putExtra("createdby", "admin"));
            }
        });

        mCollectionList.setOnScrollListener(new EndlessScrollListener(0, 0) {
                                                @Override
                                                public boolean onLoadMore(int page, int totalItemsCount) {
                                                    // Paging starts only once the list holds at least 19
                                                    // rows, so a short first page never triggers a
                                                    // request for more.
                                                    if (mCollectedList.size() >= 19) {
                                                        if (mLoading == false) {
                                                            if (Utils.isOnline(getActivity())) {
                                                                // The page value from the scroll listener is passed
                                                                // on as the skip offset of the request.
                                                                new GetCollection().execute(page);
                                                            } else {
                                                                UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                                                            }
                                                        }
                                                        mLoading = false;
                                                    }
                                                    return true;
                                                }

                                            }
        );


        // The progress layout is shown at once, and connectivity is checked again after 200 ms on
        // the main thread before reloading from offset 0.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(getActivity())) {
                            mFirstLoading = true;
                            mLoading = false;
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


        // A stored citylocation overrides the city for the label; with no city stored, the
        // select-location text is passed through Utils.cityName instead.
        if (!TextUtils.isEmpty(PrefUtil.getData1("city", getActivity()))) {
            mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("city", getActivity())));
            if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", getActivity()))) {
                mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("citylocation", getActivity())));
            }
        } else {
            mCurrentLocation.setText(Utils.cityName(getActivity(), getString(R.string.selectlocation)));
        }
        mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                simulateFetchingData();
            }
        });
        return view;
    }

    /**
     * On pull-to-refresh, waits one second, stops the refresh spinner, empties the list and
     * reloads from offset 0 as a first load; any exception inside the delayed block is ignored.
     */
    private void simulateFetchingData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With mLoading set, onPostExecute first marks loading finished, and then
                    // recomputes the flag from the row count only when the refreshed list is not
                    // empty.
                    mLoading = true;
                    mFirstLoading = true;
                    mSwipeRefreshlistener.setRefreshing(false);
                    if (mCollectedList.size() > 0) {
                        mCollectedList.clear();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    if (Utils.isOnline(getActivity())) {
                        new GetCollection().execute(0);
                    } else {
                        mProgressLay.setVisibility(View.GONE);
                        mProgressView.stop();
                        mNoNetwork.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }
        }, 1000);

    }

    /**
     * Adapter over the fragment's row list that always adds one trailing footer row after the data
     * rows.
     */
    public class CollectAdapter extends BaseAdapter {
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;

        public class viewHold {
            public TextView mUsername, mPlaces, mCollectionName, mHotelName;
            public ImageView mUserImage, mCoverImage;
        }

        LayoutInflater inflater;

        /**
         * With -1, the test position >= serverListSize holds for every position, so only
         * mLoadingFinished decides how the footer is drawn.
         */
        protected int serverListSize = -1;
        /**
         * Replaced in the constructor by the caller's list, so it shares the fragment's rows
         * rather than keeping a copy.
         */
        ArrayList<HashMap<String, String>> mCollectedList = new ArrayList<HashMap<String, String>>();
        private Context context;

        public CollectAdapter(Context context, ArrayList<HashMap<String, String>> mMapList,
                              boolean mLoadingFinished) {
            this.context = context;
            this.mCollectedList = mMapList;
        }

        @Override
        public int getCount() {
            // For example, 20 rows give a count of 21, and position 20 is the footer.
            return mCollectedList.size() + 1; // one more for "loading view"
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the last data row is the footer; for 20 rows, only position
            // 20.
            return (position >= mCollectedList.size()) ? VIEW_TYPE_LOADING
                    : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getViewTypeCount() {
            return 2; // loading & tile
        }

        @Override
        public Object getItem(int position) {
            // The footer has no backing item, so null is returned for it.
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mCollectedList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING)
                return getFooterView(position, convertView, parent);
            else
                return getDataRow(position, convertView, parent);
        }

        /**
         * Draws the footer row, which is either a blank view or the list_footer layout.
         */
        public View getFooterView(int position, View row, ViewGroup parent) {

            // Once loading has finished, a fresh empty View replaces the footer layout so that no
            // spinner stays at the bottom of the list.
            if (position >= serverListSize && mLoadingFinished) {
                return new View(context);
            }

            if (row == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_footer, null);
            }

            return row;
        }

        /**
         * Binds one collection map to a row, using a view holder kept in the row's tag so recycled
         * rows skip the findViewById lookups.
         */
        public View getDataRow(int position, View row, ViewGroup parent) {
            viewHold holder = null;

            if (row == null) {
                holder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.collection_list_item, null);

                holder.mUsername = (TextView) row
                        .findViewById(R.id.user_name);
                holder.mPlaces = (TextView) row
                        .findViewById(R.id.places);
                holder.mCollectionName = (TextView) row
                        .findViewById(R.id.collection_name);
                holder.mHotelName = (TextView) row
                        .findViewById(R.id.hotel_name);

                holder.mUserImage = (ImageView) row
                        .findViewById(R.id.user_image);
                holder.mCoverImage = (ImageView) row
                        .findViewById(R.id.cover_image);


                row.setTag(holder);
            } else {

                // With two view types declared, the ListView only passes back rows of the data
                // type here, so the tag is always a viewHold.
                holder = (viewHold) row.getTag();
            }

            // Any exception while binding is printed, and the row is still returned with whatever
            // was set before the failure.
            try {
                Log.i("AdminCollection", mCollectedList.get(position).get("user_name"));

                // The owner name and avatar are shown only when user_name is non-empty;
                // getCollection stores an empty name for collections without a user, which hides
                // both.
                if (!TextUtils.isEmpty(mCollectedList.get(position).get("user_name"))) {
                    holder.mUsername.setVisibility(View.VISIBLE);
                    holder.mUserImage.setVisibility(View.VISIBLE);
                    Log.i("AdminCollection", mCollectedList.get(position).get("user_name"));

                    holder.mUsername.setText(Utils.changeFirstLetterUpperCase(mCollectedList.get(position).get("user_name")));

                } else {
                    holder.mUsername.setVisibility(View.GONE);
                    holder.mUserImage.setVisibility(View.GONE);
                }
                System.out.println("mCollectedList   " + mCollectedList.get(position).get("cimg"));

                holder.mPlaces.setText(mCollectedList.get(position).get("places") + " " + context.getResources().getString(R.string.places));

                holder.mCollectionName.setText(mCollectedList.get(position).get("collection_name"));
                holder.mHotelName.setText(mCollectedList.get(position).get("resta_name"));

                if (!TextUtils.isEmpty(mCollectedList.get(position).get("user_image"))) {
                    Utils.imageLoader.displayImage(mCollectedList.get(position).get("user_image"), holder.mUserImage, Utils.options);

                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.admin_user, holder.mUserImage, Utils.options);

                }
                // cimg is the first restaurant's cover image, or empty when it had none, in which
                // case the default collection icon is shown.
                if (!TextUtils.isEmpty(mCollectedList.get(position).get("cimg"))) {
                    Utils.imageLoader.displayImage(mCollectedList.get(position).get("cimg"), holder.mCoverImage, Utils.options);

                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.collect_icon, holder.mCoverImage, Utils.options);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return row;
        }
    }

    /**
     * Loads one page in the background; the single Integer argument is the skip offset passed to
     * getCollection.
     */
    private class GetCollection extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before every load, so the footer shows again until onPostExecute decides
            // otherwise.
            mLoadingFinished = false;
            if (mFirstLoading) {
                mCollectedList.clear();
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {

            // Only the first argument is used, so callers must pass exactly the offset.
            return getCollection(integers[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Takes the rows that the background thread left in mPendingList under the same lock,
            // so none are added or lost mid-transfer.
            synchronized (mPendingList) {
                mCollectedList.addAll(mPendingList);
                mPendingList.clear();
            }
            if (mLoading) {
                mLoadingFinished = true;
            }
            mLoading = false;
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
            }
            // After a first load, 1 to 19 rows mean no further page: for example, 12 rows set
            // mLoadingFinished to true, and 20 rows leave it false. An empty result keeps the
            // earlier value.
            if (mFirstLoading) {
                if (mCollectedList.size() > 0) {
                    if (mCollectedList.size() <= 19) {
                        mLoadingFinished = true;
                    } else {
                        mLoadingFinished = false;

                    }
                }
            }

            mFirstLoading = false;

            // Rows stay visible even when the latest request failed; in that case only a
            // no-network toast is shown.
            if (mCollectedList.size() > 0) {
                mCollectionList.setVisibility(View.VISIBLE);
                mNoResultLay.setVisibility(View.GONE);
                if (!aBoolean) {
                    UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                }

                // The adapter is created on the first non-empty result and merely notified on
                // later loads, since it already holds the same list.
                if (mCollectionList.getAdapter() == null) {
                    System.out.println("mLoadingFinished " + mLoadingFinished);
                    mAdapter = new CollectAdapter(getActivity(), mCollectedList, mLoadingFinished);

                    mCollectionList.setAdapter(mAdapter);
                } else {
                    System.out.println("mLoadingFinished else " + mLoadingFinished);
                    mAdapter.notifyDataSetChanged();
                }


            } else {
                // With no rows, a successful but empty response shows the no-result layout, while
                // a failed one shows the no-network layout.
                mCollectionList.setAdapter(null);
                mCollectionList.setVisibility(View.GONE);
                mNoResultLay.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                mNoNetwork.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * Guards the scroll listener from starting a new request while this flag is true;
     * onPostExecute resets it to false.
     */
    private boolean mLoading = false;
    /**
     * Buffer between the background fetch and onPostExecute; it is final so it can also serve as
     * the lock both sides synchronize on.
     */
    private final ArrayList<HashMap<String, String>> mPendingList = new ArrayList<HashMap<String, String>>();

    /**
     * Requests one page and parses it into rows; it returns false on any parse or request failure.
     * For start 40, the query asks for skip=40&limit=20 in the stored city, sending the stored
     * user id and log-in token through HttpUtil.
     */
    private boolean getCollection(int start) {
        ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
        boolean ok = true;

        String url = "http://collections.example:3001/api/v1/collection?type=admin&city=" + PrefUtil.getData1("city", getActivity()) + "&skip=" + (start) + "&limit=" + mLimit;
        try {
            JSONObject jsonParam = new JSONObject(HttpUtil.apiGETResponse(url, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("AdminCollection", " response " + url + " \n" + jsonParam.toString());
            // A 400 http_code marks the end of the data, but the data array is still parsed; a
            // missing data array throws and counts as a failure.
            if (jsonParam.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            JSONArray array = jsonParam.getJSONArray("data");

            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    JSONObject jso = array.getJSONObject(i);

                    // img and description are optional, while city, country, isDelete, _id, name
                    // and active are required; a missing required key throws and stops parsing the
                    // rest of the page.
                    if (jso.has("img")) {
                        hashMap.put("img", jso.getString("img"));
                    }
                    hashMap.put("city", jso.getString("city"));
                    hashMap.put("country", jso.getString("country"));
                    hashMap.put("isDelete", jso.getString("isDelete"));
                    hashMap.put("_id", jso.getString("_id"));
                    if (jso.has("description")) {
                        hashMap.put("description", jso.getString("description"));
                    }
                    hashMap.put("collection_name", jso.getString("name"));
                    hashMap.put("active", jso.getString("active"));

                    // places holds the restaurant count, and the first restaurant supplies the
                    // resta_name and cimg cover shown in the row. A null cimg is stored as empty
                    // so the adapter uses the default icon; with no restaurants key, places is not
                    // set at all.
                    if (jso.has("restaurants")) {
                        JSONArray pInfoArray = jso.getJSONArray("restaurants");
                        if (pInfoArray.length() > 0) {
                            hashMap.put("places", String.valueOf(pInfoArray.length()));
                            for (int l = 0; l < pInfoArray.length(); l++) {
                                HashMap<String, String> restaMap = new HashMap<String, String>();
                                JSONObject restaJsonObject = pInfoArray.getJSONObject(l);
                                restaMap.put("_id", restaJsonObject.getString("_id"));
                                restaMap.put("resta_name", restaJsonObject.getString("name"));
                                if (l == 0) {
                                    hashMap.put("resta_name", restaJsonObject.getString("name"));
                                    if (!restaJsonObject.isNull("cimg")) {
                                        JSONObject restaJsonObjectCimg = restaJsonObject.getJSONObject("cimg");
                                        hashMap.put("cimg", restaJsonObjectCimg.getString("original"));
                                    } else {
                                        hashMap.put("cimg", "");
                                    }
                                }
                                mRestaList.add(restaMap);
                            }
                        } else {
                            hashMap.put("places", "0");
                        }
                    }


                    // A present, non-null user supplies the name, optional review and follower
                    // counts and a small image; otherwise the name and image are stored empty.
                    if (jso.has("user") && !jso.isNull("user")) {
                        JSONObject json = jso.getJSONObject("user");
                        hashMap.put("user_name", json.getString("name"));
                        if (json.has("totalCount") && !json.isNull("totalCount")) {
                            JSONObject totalCountJsonObject = json.getJSONObject("totalCount");
                            hashMap.put("review", totalCountJsonObject.getString("review"));
                            hashMap.put("follower", totalCountJsonObject.getString("follower"));
                        }
                        if (json.has("img") && !json.isNull("img")) {
                            JSONObject json1 = json.getJSONObject("img");
                            hashMap.put("user_image", json1.getString("small"));
                        } else {
                            hashMap.put("user_image", "");
                        }
                    } else {
                        hashMap.put("user_name", "");
                        hashMap.put("user_image", "");
                    }

                    fetched.add(hashMap);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
            ok = false;
        } catch (Exception e) {
            ok = false;
        }

        // Rows parsed before an exception are still handed over, so a page that breaks partway
        // shows its earlier rows while the task still reports failure.
        synchronized (mPendingList) {
            mPendingList.addAll(fetched);
        }
        return ok;
    }

}
