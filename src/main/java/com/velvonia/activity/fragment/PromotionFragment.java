/*
 * Shows a paged list of promotions for the user's saved city in a swipe-refreshable ListView.
 * onCreateView starts the first fetch, and later fetches come from the retry image, the endless
 * scroll listener and pull-to-refresh. Each fetch runs a GetPromotions task whose background step,
 * getPromotions, parses the JSON reply into string maps held in mFetchedList. onPostExecute then
 * merges that list into mPromotionArrayList on the main thread, creates or refreshes the adapter
 * and toggles the progress, no-network and no-result views. The flags mFirstLoading, mLoading and
 * mLoadingFinished are shared by all these paths and decide whether the list is replaced or
 * appended and whether more pages are expected.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.PromotionAdapter;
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

public class PromotionFragment extends Fragment {
    private ListView mPromotionList;
    private PromotionAdapter mPromotionAdapter;
    /**
     * Backs the adapter: the same instance is handed to PromotionAdapter, so it is cleared and
     * refilled in place and notifyDataSetChanged is called instead of building a new list.
     */
    ArrayList<HashMap<String, String>> mPromotionArrayList = new ArrayList<>();
    /**
     * Holds the page last parsed on the worker thread; getPromotions swaps in a fresh list at the
     * start of each fetch, and onPostExecute copies it into mPromotionArrayList.
     */
    private ArrayList<HashMap<String, String>> mFetchedList = new ArrayList<>();
    /**
     * Set true by an http_code of 400 or when a first load yields 19 or fewer items; it reaches
     * the adapter only when the adapter is constructed.
     */
    public boolean mLoadingFinished = false;

    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private LinearLayout mNoResultLay;
    private ImageView mRetry, noresultimage;
    private SwipeRefreshLayout mSwipeRefreshlistener;

    /**
     * mFirstLoading marks a fetch that replaces the list and shows the full-screen progress;
     * mLoading is set by pull-to-refresh, and if it is still set in onPostExecute it marks loading
     * as finished.
     */
    private boolean mLoading = false, mFirstLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_promtion, container, false);

        mPromotionList = (ListView) mView.findViewById(R.id.promotion_list);
        noresultimage=(ImageView)mView.findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout) mView.findViewById(R.id.no_result_lay);
        mProgressLay = mView.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = mView.findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mView.findViewById(R.id.refresh_img);

        mSwipeRefreshlistener = (SwipeRefreshLayout) mView.findViewById(R.id.swipyrefreshlayout);

        mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        // When offline at start, no task runs; the spinner is hidden and the no-network layout
        // with the retry image is shown instead.
        if (Utils.isOnline(getActivity())) {
            mFirstLoading = true;
            mLoading = false;
            new GetPromotions().execute(0);
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry reloads page 0 as a first load, so its result replaces the list rather
                // than being appended.
                if (Utils.isOnline(getActivity())) {
                    mFirstLoading = true;
                    mNoNetwork.setVisibility(View.GONE);
                    new GetPromotions().execute(0);
                } else {
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
            }
        });

        mPromotionList.setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Only a list that has reached 19 items asks for another page; a shorter list is
                // treated as complete. mLoading is reset after this check whether or not a task
                // was started.
                if (mPromotionArrayList.size() >= 19) {
                    if (!mLoading) {
                        if (Utils.isOnline(getActivity())) {
                            new GetPromotions().execute(page);
                        } else {
                            UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                        }
                    }
                    mLoading = false;
                }
                return true;
            }
        });
        mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                simulateFetchingData();
            }
        });

        return mView;
    }

    /**
     * On pull-to-refresh, waits one second on the handler of the calling thread, then empties the
     * list and notifies the adapter so the cleared list is drawn, and refetches page 0 as a first
     * load. Any exception in this runnable is swallowed.
     */
    private void simulateFetchingData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With mLoading true, onPostExecute sets mLoadingFinished to true, although
                    // its first-load branch then recomputes the flag from the item count when
                    // results arrive.
                    mLoading = true;
                    mFirstLoading = true;
                    mSwipeRefreshlistener.setRefreshing(false);
                    if (mPromotionArrayList.size() > 0) {
                        mPromotionArrayList.clear();
                        if (mPromotionAdapter != null)
                            mPromotionAdapter.notifyDataSetChanged();
                    }
                    if (Utils.isOnline(getActivity())) {
                        new GetPromotions().execute(0);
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
     * Runs on the AsyncTask worker thread. pageNo goes unchanged into the skip parameter with
     * limit=20, and spaces in the saved city become %20. Returns false when the request or parsing
     * throws, and true otherwise, including when data is absent or empty.
     */
    private boolean getPromotions(int pageNo) {
        ArrayList<HashMap<String, String>> fetched = new ArrayList<>();
        // The list is published before the request runs, so a failure leaves onPostExecute with
        // whatever items were added before it, possibly none.
        mFetchedList = fetched;
        try {
            JSONObject jsonObject;
            HashMap<String, String> promotion;

            String url = "http://api.example:3001/api/v1/search/promotion?limit=20&skip=" + pageNo + "&city=" + PrefUtil.getData1("city",getActivity()).replace(" ", "%20");
            System.out.println("PromotionUrl:" + url);
            JSONObject res = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id",getActivity()), PrefUtil.getData("log_in_token",getActivity())));
            System.out.println("Promotion json: " + res);
            Log.i("PromotionFragment", "Promotions response " + url + "\n" + res.toString());

            // A 400 code marks the end of the results; if http_code is missing, getString throws
            // and the outer catch returns false.
            if (res.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            try {
                // The server message is stored in the static Utils.mResponse, where other code can
                // read it.
                Utils.mResponse = res.getString("message");
                if (res.has("data")) {
                    JSONArray promotions = res.getJSONArray("data");
                    if (promotions.length() > 0) {
                        for (int i = 0; i < promotions.length(); i++) {
                            jsonObject = promotions.getJSONObject(i);
                            promotion = new HashMap<>();
                            // _id, restaurantId, restaurantName and discount are required: a
                            // missing one throws JSONException, the inner catch returns false, and
                            // items added before it remain in the list.
                            promotion.put("_id", jsonObject.getString("_id"));
                            promotion.put("restaurantId", jsonObject.getString("restaurantId"));
                            promotion.put("name", jsonObject.getString("restaurantName"));
                            promotion.put("discount", jsonObject.getString("discount"));
                            if (jsonObject.has("city")) {
                                promotion.put("city", jsonObject.getString("city"));
                            }
                            if (jsonObject.has("location")) {
                                promotion.put("location", jsonObject.getString("location"));
                            }
                            if (jsonObject.has("endDate")) {
                                promotion.put("endDate", jsonObject.getString("endDate"));
                            }
                            if (jsonObject.has("startDate")) {
                                promotion.put("startDate", jsonObject.getString("startDate"));
                            }
                            // isNull is true for a missing key as well as an explicit JSON null,
                            // so the nested medium URL is read only when an image object is
                            // present. "image" always gets a key, set to an empty string when cimg
                            // is absent, while "resta_image" may be left out.
                            if (!jsonObject.isNull("img")) {
                                promotion.put("resta_image", jsonObject.getJSONObject("img").getString("medium"));
                            }
                            if (!jsonObject.isNull("cimg")) {
                                promotion.put("image", jsonObject.getJSONObject("cimg").getString("medium"));
                            }else{
                                promotion.put("image", "");
                            }
                            fetched.add(promotion);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker;
     * params[0] is the page number passed to execute.
     */
    private class GetPromotions extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mFirstLoading) {
                mProgressLay.setVisibility(View.VISIBLE);
                mProgressView.start();
                mNoNetwork.setVisibility(View.GONE);
            }
            // Cleared on every fetch so that the 400 check or the first-load count sets it anew.
            mLoadingFinished = false;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getPromotions(params[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // An exception anywhere in this update is swallowed, leaving the views as they stood
            // at that point.
            try {
                // A first load replaces the contents and later pages append. Example: a first load
                // of 20 items gives 20, and a scroll page of 20 more gives 40.
                if (mFirstLoading && mPromotionArrayList.size() > 0) {
                    mPromotionArrayList.clear();
                }
                mPromotionArrayList.addAll(mFetchedList);
                if (mLoading) {
                    mLoadingFinished = true;
                }
                mLoading = false;
                if (mFirstLoading) {
                    if (mPromotionArrayList.size() > 0) {
                        // Example: a first load of 12 items sets finished to true; a first load of
                        // 20 items leaves it false.
                        if (mPromotionArrayList.size() <= 19) {
                            mLoadingFinished = true;
                        } else {
                            mLoadingFinished = false;
                        }
                    }
                }

                if (mPromotionArrayList.size() > 0) {
                    // The adapter is built once, when the list first becomes non-empty. An empty
                    // result detaches it, so the next non-empty result builds a new adapter
                    // carrying the current mLoadingFinished.
                    if (mPromotionList.getAdapter() == null) {
                        mPromotionAdapter = new PromotionAdapter(getActivity(), mPromotionArrayList, mLoadingFinished);
                        mPromotionList.setAdapter(mPromotionAdapter);
                    } else {
                        mPromotionAdapter.notifyDataSetChanged();
                    }
                    mNoResultLay.setVisibility(View.GONE);
                    mPromotionList.setVisibility(View.VISIBLE);
                } else {
                    mPromotionList.setAdapter(null);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mPromotionList.setVisibility(View.GONE);
                }
                if (mFirstLoading) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                }
                // Cleared so that later page fetches append and skip the full-screen progress.
                mFirstLoading = false;
                // Any failure, parse errors included, shows the no-network toast; items merged
                // before the failure are still displayed.
                if (!isSuccess) {
                    UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                }
            } catch (Exception e) {

            }
        }
    }
}
