/*
 * Lists the signed-in user's past orders. onCreate, and later the retry button, start
 * GetOrderHistory when online. Its background step, getReservations, fetches orders by the stored
 * email and flattens each order's JSON into a string map in mOrderHistoryList. onPostExecute then
 * hands the list and mLoadingFinished to OrderHistoryAdapter, or shows the no-result or no-network
 * layout.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.OrderHistoryAdapter;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout  mNoResultLay;
    private View mProgressLay,mNoNetwork;
    private ProgressView mProgressView;
    private ListView mOrderHistory;
    ArrayList<HashMap<String, String>> mOrderHistoryList = new ArrayList<HashMap<String, String>>();
    private ImageView mRetry,noresultimage;
    /**
     * mLoadingFinished becomes true when the response's http_code is "400", and is passed to the
     * adapter.
     */
    private boolean mLoadingFinished = false,mFirstLoading = false;
    private String mEmilurl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        mOrderHistory = (ListView)findViewById(R.id.order_list);
        noresultimage = (ImageView)findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout)findViewById(R.id.no_result_lay);
        mProgressLay = (View)this.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
        mNoNetwork = (View)this.findViewById(R.id.no_network_lay);
        mRetry = (ImageView)findViewById(R.id.refresh_img);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Setting ActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        if (Utils.isOnline(OrderHistory.this)) {
            mFirstLoading = true;
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            new GetOrderHistory().execute(new Integer[]{});
        }else{
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // Retry checks connectivity again and starts a new task each time, because an AsyncTask
        // instance can execute only once.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(OrderHistory.this)) {
                    mFirstLoading = true;
                    mNoNetwork.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    new GetOrderHistory().execute(new Integer[]{});
                }else{
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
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
     * Returns false on any exception, whether from the network, malformed JSON or a missing
     * required field. It returns true otherwise, even when "data" is absent. One bad order aborts
     * the loop, leaving earlier orders in the list, but onPostExecute then shows the no-network
     * layout anyway because the result is false.
     */
    private boolean getReservations() {
        try {
            if (mOrderHistoryList.size() > 0) {
                mOrderHistoryList.clear();
            }
            mEmilurl = PrefUtil.getData("user_email",OrderHistory.this);
            String url = "http://api.example:3001/api/v1/user/getOrderHistory/"+mEmilurl;
            String mResponse = HttpUtil.apimGETResponse(url, PrefUtil
                    .getData("user_id", OrderHistory.this), PrefUtil.getData("log_in_token", OrderHistory.this));
            JSONObject mJsonResp = new JSONObject(mResponse);
            Log.i("OrderHistory", "Order history response " + url + "\n" + mJsonResp.toString());
            // getString throws if "http_code" is missing, which makes the whole fetch fail.
            if (mJsonResp.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            // The server "message" is required here, and it is stored in the shared
            // Utils.mResponse.
            Utils.mResponse = mJsonResp.getString("message");
            if (mJsonResp.has("data")) {
                JSONArray mJsonArray = mJsonResp.getJSONArray("data");
                if (mJsonArray.length() > 0) {
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonResp1 = mJsonArray
                                .getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("_id", mJsonResp1.getString("_id"));
                        if (mJsonResp1.has("price")){
                            map.put("price", mJsonResp1.getString("price"));
                        }

                        if (mJsonResp1.has("cOn")){
                            map.put("cOn", mJsonResp1.getString("cOn"));
                        }

                        if (mJsonResp1.has("status")){
                            map.put("status", mJsonResp1.getString("status"));
                        }

                        // isNull also skips keys whose value is JSON null, while the has checks
                        // above accept a present null.
                        if (!mJsonResp1.isNull("restaurantName")){
                            map.put("restaurantName", mJsonResp1.getString("restaurantName"));
                        }

                        if (!mJsonResp1.isNull("restaurantId")){
                            map.put("restaurantId", mJsonResp1.getString("restaurantId"));
                        }

                        if (mJsonResp1.has("delivery")){
                            JSONObject mJsonObj = mJsonResp1.getJSONObject("delivery");
                            map.put("deliveryArea", mJsonObj.getString("deliveryArea"));
                        }

                        // "user.restaurantSettings" is required for every order, and a missing
                        // object fails the fetch.
                        JSONObject mSetObj = mJsonResp1.getJSONObject("user").getJSONObject("restaurantSettings");
                        if (!mSetObj.isNull("currency")){
                            map.put("currency", mSetObj.getString("currency"));
                        }
                        if (!mSetObj.isNull("deliveryTime")){
                            map.put("deliveryTime", mSetObj.getString("deliveryTime"));
                        }


                        // Each menu that has an image overwrites "original", so the map keeps the
                        // last menu's image. For menus with images A then B, the map holds B.
                        if (!mJsonResp1.isNull("menus")) {
                            JSONArray mJsonArray1 = mJsonResp1.getJSONArray("menus");
                            for (int k = 0; k < mJsonArray1.length(); k++) {
                                JSONObject mJsonResp2 =mJsonArray1.getJSONObject(k);
                                if (mJsonResp2.has("img")){
                                    JSONObject mIMGobj = mJsonResp2.getJSONObject("img");
                                    map.put("original", mIMGobj.getString("original"));
                                }
                            }
                        }

                        mOrderHistoryList.add(map);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private class GetOrderHistory extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getReservations();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                System.out.println("mOrderHistoryList : "+mOrderHistoryList);
                // Both success and a non-empty list are needed to show orders. Success with no
                // orders shows the no-result layout, and any failure shows the no-network layout.
                if (result && mOrderHistoryList.size() > 0) {
                    mOrderHistory.setVisibility(View.VISIBLE);
                    mProgressLay.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                    OrderHistoryAdapter mOrderHistoryAdapter = new OrderHistoryAdapter(OrderHistory.this,mOrderHistoryList,mLoadingFinished);
                    mOrderHistory.setAdapter(mOrderHistoryAdapter);
                }else{
                    mNoResultLay.setVisibility(result ? View.VISIBLE : View.GONE);
                    mOrderHistory.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(result ? View.GONE : View.VISIBLE);
                }
            }catch(Exception e){

            }
        }
    }
}
