/*
 * Shows one tab of a menu ordering screen. It fetches every menu for the id held in
 * OnlineOrder.mResid, turns the result into MenuItem rows plus a parallel list of flavour options,
 * and hands both to OrderAdapter. The tab index from the arguments picks the mode: tab 0 keeps
 * only sub-menu items marked chefRecommends across all menus, and tab n shows the sub-menu of menu
 * n-1. Each load runs in an AsyncTask whose background half fills the fragment's fields and whose
 * main-thread half shows one of four panels: progress, no network, no result, or the list. The
 * first load, the retry image and pull-to-refresh all start the same two tasks, and each load also
 * writes the shared Utils.position and Utils.mResponse.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.OrderAdapter;
import com.velvonia.activity.pojo.MenuItem;
import com.velvonia.activity.ui.OnlineOrder;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a "position" argument, set by the one-argument constructor or by a caller-supplied Bundle.
 * All loaded data lives in fields, so each new load overwrites what the previous adapter was
 * given.
 */
public class OrderFragment extends Fragment {
    /**
     * Tab index read from the arguments in onCreateView; 0 selects the recommendation mode, and a
     * positive value selects one menu.
     */
    private int position;
    /**
     * Gets one flavour list for each MenuItem appended to mOrderArrayList. It is cleared at the
     * start of each load and passed to the adapter together with the rows.
     */
    ArrayList<ArrayList<HashMap<String, String>>> mFlavour = new ArrayList<>();
    /**
     * Flavour list of the sub-menu item being parsed. A new list is created for each item, so
     * every entry of mFlavour is a separate list.
     */
    ArrayList<HashMap<String, String>> mFlavourList;
    /**
     * Rows for the list view. On the menu path it is only created once parsing reaches a subMenu,
     * so it can still be null after the first load.
     */
    ArrayList<MenuItem> mOrderArrayList;
    private ListView mOrderList;
    private OrderAdapter mAdapter;
    /**
     * Passed to each new adapter together with mOrderLay; this class never writes to them itself.
     */
    private TextView mItemsCount, mItemsCost;
    private View mNoNetwork;
    private ImageView mRetry;
    /**
     * Set to true when the server reply carries http_code "400". It is never reset here and is
     * passed to every new OrderAdapter.
     */
    public boolean mLoadingFinished = false;
    private ProgressView mProgressView;
    /**
     * Panel shown while loading; mProgressView is stopped only when a refresh finds no network.
     */
    private LinearLayout mProgressLay;
    private LinearLayout mNoResultLay, mOrderLay;
    private String mResid = "";
    /**
     * Zero-based menu index derived in getPromotions: position 3 gives pos 2, which is the third
     * entry of the data array.
     */
    private int pos;

    private SwipeRefreshLayout mSwipeRefreshlistener;
    ImageView noresultimage;
    private View view;

    /**
     * String flag passed to MenuItem. It is "true" when the item has at least one flavour and
     * "false" otherwise, and it is reset before each item is parsed.
     */
    private String isActive = "false";

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here, so a fragment created through the empty
        // constructor needs a Bundle set before it is shown.
        position = getArguments().getInt("position");
        view = inflater.inflate(R.layout.activity_online_fragment, container, false);

        mOrderList = (ListView) view.findViewById(R.id.order_list);
        noresultimage = (ImageView) view.findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout) view.findViewById(R.id.no_result_lay);

        mProgressLay = (LinearLayout) view.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) view.findViewById(R.id.progress);
        mNoNetwork = view.findViewById(R.id.no_network_lay);
        mOrderLay = (LinearLayout) view.findViewById(R.id.order_lay);
        mItemsCount = (TextView) view.findViewById(R.id.items);
        mItemsCost = (TextView) view.findViewById(R.id.cost);
        mNoNetwork = view.findViewById(R.id.no_network_lay);

        // setNestedScrollingEnabled on a ListView exists only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOrderList.setNestedScrollingEnabled(true);
        }

        mRetry = (ImageView) view.findViewById(R.id.refresh_img);
        // Only one panel is visible at a time. While online, the progress panel stays up until a
        // task's onPostExecute picks the list or the no-result panel.
        if (Utils.isOnline(getActivity())) {
            mProgressLay.setVisibility(View.VISIBLE);
            mNoNetwork.setVisibility(View.GONE);
            mNoResultLay.setVisibility(View.GONE);
            mOrderList.setVisibility(View.GONE);

            // Tab 0 lists chef recommendations; every other tab lists one menu
            if(position == 0){
                new GetRecommondPromotions().execute();
            }
            if(position > 0){
                new GetOrderList().execute();
            }

        } else {
            mProgressLay.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.VISIBLE);
            mNoResultLay.setVisibility(View.GONE);
            mOrderList.setVisibility(View.GONE);
        }

        // Retry repeats the online check. Here every non-zero position takes the menu path,
        // whereas the first load tests for position > 0.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (Utils.isOnline(getActivity())) {
                    mProgressLay.setVisibility(View.VISIBLE);
                    mNoNetwork.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.GONE);
                    mOrderList.setVisibility(View.GONE);

                    if (position == 0) {
                        new GetRecommondPromotions().execute();
                    } else {
                        new GetOrderList().execute();
                    }
                } else {
                    mProgressLay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.VISIBLE);
                    mNoResultLay.setVisibility(View.GONE);
                    mOrderList.setVisibility(View.GONE);
                }
            }
        });

        mSwipeRefreshlistener = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);

        mSwipeRefreshlistener.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        // A pull runs simulateFetchingData instead of loading directly, so the reload starts one
        // second later.
        mSwipeRefreshlistener.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                simulateFetchingData();
            }
        });

        return view;
    }

    /**
     * Waits 1000 ms on a Handler made on the calling thread, then reloads the same way retry does.
     * The reload happens only when no list exists yet or the last list had rows. After a load that
     * produced an empty list, a pull only stops the spinner. Offline, it stops the progress view
     * and shows the no-network panel; the list and no-result panels keep their current visibility.
     */
    private void simulateFetchingData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The spinner is stopped first, whether or not a reload follows.
                    mSwipeRefreshlistener.setRefreshing(false);

                    if (mOrderArrayList == null || mOrderArrayList.size() > 0) {

                        if (Utils.isOnline(getActivity())) {
                            if (position == 0) {
                                new GetRecommondPromotions().execute();
                            } else {
                                new GetOrderList().execute();
                            }
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Empty constructor that Android uses when it recreates the fragment; the arguments Bundle set
     * earlier is restored along with it.
     */
    public OrderFragment() {
    }

    /**
     * Keeps position in the arguments Bundle rather than a field, so the value survives recreation
     * through the empty constructor. The lint check against non-default fragment constructors is
     * suppressed.
     */
    @SuppressLint("ValidFragment")
    public OrderFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Background half of tabs above 0. It fetches all menus, reads the data entry at position - 1,
     * and turns each object in that entry's subMenu into a MenuItem plus a flavour list. It always
     * returns true, so GetOrderList decides what to show from mOrderArrayList, not from the
     * result.
     */
    private boolean getPromotions()  {
        try {

            JSONObject jsonObject;
            if (mFlavour.size() > 0) {
                mFlavour.clear();
            }
            pos = position - 1;
            // Publishes the menu index through the static Utils.position. The recommendation path
            // stores position itself instead.
            Utils.position = pos;

            System.out.println("position "+position);
            String apiCoponURL = "http://menu-server.example:3001/api/v1/getAllMenus/" + OnlineOrder.mResid;
            // The GET sends the user_id and log_in_token stored in preferences. A reply that does
            // not parse as a JSON object throws and reaches the outer catch; mFlavour is already
            // cleared at that point and mOrderArrayList keeps its old contents.
            JSONObject jsonObjectRe = new JSONObject(HttpUtil.apimGETResponse(apiCoponURL, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("OrderFragment", "responce " + apiCoponURL + "\n" + jsonObjectRe.toString());

            // getString throws if http_code is missing, which also ends the parse through the
            // outer catch.
            if (jsonObjectRe.getString("http_code").equals("400")) {

                mLoadingFinished = true;
            }

            try {
                // The server message is stored in Utils.mResponse before data is read, even when
                // the reply has no data array.
                Utils.mResponse = jsonObjectRe.getString("message");
                if (jsonObjectRe.has("data")) {
                    JSONArray jsonArray = jsonObjectRe.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(pos);
                            HashMap<String, String> msgMap = new HashMap<>();

                            msgMap.put("menu_id", jsonObject.getString("_id"));
                            msgMap.put("name", jsonObject.getString("name"));

                            JSONArray jsonArray1 = jsonObject.getJSONArray("subMenu");
                        // Replaced here rather than at the start of the method, so a reply with
                        // missing or empty data leaves the previous rows in place.
                        mOrderArrayList = new ArrayList<>();
                            if (jsonArray1.length() > 0) {
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    // Reset for every sub-menu item, so an item without flavours
                                    // that follows one with flavours still gets "false".
                                    isActive = "false";
                                    JSONArray jsonArray2 = jsonObject1.getJSONArray("flavours");
                                    mFlavourList = new ArrayList<>();
                                    if (jsonArray2.length() > 0) {
                                        isActive = "true";
                                        for (int k = 0; k < jsonArray2.length(); k++) {
                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                            HashMap<String, String> msgMap1 = new HashMap<>();

                                            // Each flavour becomes a map of five string fields. A
                                            // flavour lacking any of these fields throws
                                            // JSONException, which the inner catch handles.
                                            msgMap1.put("_id", jsonObject2.getString("_id"));
                                            msgMap1.put("type", jsonObject2.getString("type"));
                                            msgMap1.put("description", jsonObject2.getString("description"));
                                            msgMap1.put("extraPrice", jsonObject2.getString("extraPrice"));
                                            msgMap1.put("name", jsonObject2.getString("name"));

                                            mFlavourList.add(msgMap1);
                                        }
                                    }
                                    // Items without an img object get an empty image string;
                                    // otherwise the "original" field of img is used. The other
                                    // constructor arguments are fixed values, except the parent
                                    // menu's _id in the tenth place.
                                    if (jsonObject1.has("img")) {
                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("img");
                                        MenuItem menuItem = new MenuItem(jsonObject1.getString("_id"), jsonObject1.getString("name"),
                                                jsonObject2.getString("original"),
                                                jsonObject1.getString("price"),
                                                jsonObject1.getString("description"),
                                                isActive, false, "1", "", jsonObject.getString("_id"), "", "", "", "0");
                                        mOrderArrayList.add(menuItem);
                                    } else {

                                        MenuItem menuItem = new MenuItem(jsonObject1.getString("_id"),
                                                jsonObject1.getString("name"), "",
                                                jsonObject1.getString("price"),
                                                jsonObject1.getString("description"),
                                                isActive, false, "1", "", jsonObject.getString("_id"), "", "", "", "0");

                                        mOrderArrayList.add(menuItem);
                                    }
                                    // Appended once per sub-menu item, right after its MenuItem.
                                    // An item with no flavours still adds an empty list.
                                    mFlavour.add(mFlavourList);
                                    System.out.println("mFlavour mFlavourList : " + mFlavour);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed field stops the parse at that point, and the rows already added stay
                // in mOrderArrayList.
                e.printStackTrace();
            }
        } catch (Exception jse) {
            jse.printStackTrace();
        }


        return true;
    }

    /**
     * Background half of tab 0. It walks every menu and every subMenu entry and keeps only those
     * whose chefRecommends value, read as a string, equals "true". Each kept entry adds exactly
     * one MenuItem and one flavour list, so the two lists grow together. It always returns true.
     */
    private boolean getRecommondPromotions()  {
        try {

            JSONObject jsonObject;
            if (mFlavour.size() > 0) {
                mFlavour.clear();
            }
            // Reset before the request, so the list is never null after this point. A request that
            // fails outright leaves it empty, and the task then shows the no-result panel.
            mOrderArrayList = new ArrayList<>();

            // Stores the tab index itself, which is 0, rather than position - 1 as the menu path
            // does.
            Utils.position = position;

            System.out.println("position "+position);
            String apiCoponURL = "http://menu-server.example:3001/api/v1/getAllMenus/" + OnlineOrder.mResid;
            JSONObject jsonObjectRe = new JSONObject(HttpUtil.apimGETResponse(apiCoponURL, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("OrderFragment", "GetRecommondPromotions " + apiCoponURL + "\n" + jsonObjectRe.toString());

            if (jsonObjectRe.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }

            try {
                Utils.mResponse = jsonObjectRe.getString("message");
                if (jsonObjectRe.has("data")) {
                    JSONArray jsonArray = jsonObjectRe.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Every menu in data is scanned here, because recommended items can come
                        // from any of them.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> msgMap = new HashMap<>();

                            msgMap.put("menu_id", jsonObject.getString("_id"));
                            msgMap.put("name", jsonObject.getString("name"));

                            JSONArray jsonArray1 = jsonObject.getJSONArray("subMenu");

                            if (jsonArray1.length() > 0) {
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    // Items that are not recommended add neither a row nor a
                                    // flavour list, which keeps the two lists the same length.
                                    if(jsonObject1.getString("chefRecommends").equals("true")) {

                                        isActive = "false";
                                        JSONArray jsonArray2 = jsonObject1.getJSONArray("flavours");
                                        mFlavourList = new ArrayList<>();
                                        if (jsonArray2.length() > 0) {
                                            isActive = "true";
                                            for (int k = 0; k < jsonArray2.length(); k++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                                HashMap<String, String> msgMap1 = new HashMap<>();


                                                msgMap1.put("_id", jsonObject2.getString("_id"));
                                                msgMap1.put("type", jsonObject2.getString("type"));
                                                msgMap1.put("description", jsonObject2.getString("description"));
                                                msgMap1.put("extraPrice", jsonObject2.getString("extraPrice"));
                                                msgMap1.put("name", jsonObject2.getString("name"));

                                                mFlavourList.add(msgMap1);
                                            }
                                        }
                                        if (jsonObject1.has("img")) {
                                            JSONObject jsonObject2 = jsonObject1.getJSONObject("img");
                                            MenuItem menuItem = new MenuItem(jsonObject1.getString("_id"), jsonObject1.getString("name"),
                                                    jsonObject2.getString("original"),
                                                    jsonObject1.getString("price"),
                                                    jsonObject1.getString("description"),
                                                    isActive, false, "1", "", jsonObject.getString("_id"), "", "", "", "0");
                                            mOrderArrayList.add(menuItem);
                                        } else {

                                            MenuItem menuItem = new MenuItem(jsonObject1.getString("_id"),
                                                    jsonObject1.getString("name"), "",
                                                    jsonObject1.getString("price"),
                                                    jsonObject1.getString("description"),
                                                    isActive, false, "1", "", jsonObject.getString("_id"), "", "", "", "0");

                                            mOrderArrayList.add(menuItem);
                                        }

                                        mFlavour.add(mFlavourList);
                                    }
                                    System.out.println("mFlavour GetRecommondPromotions : " + mFlavour);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception jse) {
            jse.printStackTrace();
        }


        return true;
    }


    /**
     * Task for tab 0. doInBackground runs the fetch and parse off the main thread, and
     * onPostExecute, back on the main thread, chooses the panel from the list size.
     */
    private class GetRecommondPromotions extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            return getRecommondPromotions();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                System.out.println("GetRecommondPromotions "+result);

                // No null check is needed because getRecommondPromotions assigns a new list before
                // any step that can throw.
                if (mOrderArrayList.size() > 0) {
                    mProgressLay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.GONE);
                    mOrderList.setVisibility(View.VISIBLE);

                    // A new adapter is built for every load from the current lists and
                    // mLoadingFinished, and it replaces the one set before.
                    mAdapter=new OrderAdapter(getActivity(), mOrderArrayList, mFlavour, mLoadingFinished, mOrderLay, mItemsCost, mItemsCount);
                    mOrderList.setAdapter(mAdapter);
                } else {
                    mProgressLay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mOrderList.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Task for tabs other than 0, wired to getPromotions. Its panel logic matches
     * GetRecommondPromotions, plus a null check.
     */
    private class GetOrderList extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            return getPromotions();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                System.out.println("mOrderArrayList "+result);

                // On a first load whose reply has no data, getPromotions never creates the list,
                // so it is still null and the no-result panel shows.
                if (mOrderArrayList != null && mOrderArrayList.size() > 0) {
                    mProgressLay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.GONE);
                     mNoResultLay.setVisibility(View.GONE);
                    mOrderList.setVisibility(View.VISIBLE);

                    mAdapter=new OrderAdapter(getActivity(), mOrderArrayList, mFlavour, mLoadingFinished, mOrderLay, mItemsCost, mItemsCount);
                    mOrderList.setAdapter(mAdapter);
                } else {
                    mProgressLay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mOrderList.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

}
