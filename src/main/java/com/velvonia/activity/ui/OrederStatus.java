/*
 * Shows the details and delivery progress of one order. onCreate reads the order id, currency and
 * delivery time from the intent and binds the views. If the device is online, it shows a spinner
 * and starts GetOrderStatus. If not, it shows the no-network layout, and the retry image repeats
 * the same online check. The background task runs getReservations, which fetches the order JSON
 * and fills the amount fields and mOrderStatusList. onPostExecute then writes those values into
 * the views on the UI thread, colours a four-step progress track from the status code and inflates
 * one row per ordered item.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrederStatus extends AppCompatActivity {

    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private Toolbar toolbar;
    private ImageView mRetry;
    private ImageView mEnroute_img;
    private ImageView mPending_img;
    private ImageView mConfirmed_img;
    private View mPendingView;
    private View mConfirmed_view;
    private View mEnroute_view;
    private LinearLayout mOrder_status_lay;
    private TextView mDelivery_Address,mSubTotal_txt,mDeliveryCost,mTotalAmt;
    private TextView mStatus_txt;
    /**
     * Status code from the response, compared with "1" to "4" in onPostExecute. The empty default
     * matches no branch, so the progress track keeps its layout appearance.
     */
    private String mStatus = "";
    private LinearLayout mCartContainer;
    /**
     * Holds one map per ordered item, with the keys quantity, iTotal and subMenuName. It is filled
     * in doInBackground and read in onPostExecute, and AsyncTask runs these in that order, so the
     * list is complete before it is read.
     */
    ArrayList<HashMap<String ,String>> mOrderStatusList = new ArrayList<> ();
    private boolean mLoadingFinished = false;
    private String mOrderid = "";
    /**
     * Refers to the most recently inflated item row. Each addNoteItem call replaces it.
     */
    private ViewGroup mCountItem;
    private String mDeliverArea ="";
    private String mPrice = "";
    private String mSubTotal ="";
    private String mDeliveryCharge = "";
    private String mDeliveryTime = "";
    private ImageView mDelivered_img;
    /**
     * Prefixed, with a space, to every amount shown on this screen, including each item row.
     */
    private String mCurrency= "";
    private LinearLayout mNoResultLay;
    private TextView mDisCountAmt;
    private ImageView noresultimage;
    private boolean mFirstLoading = false;
    private TextView mDiscountTxt,mGovtTax,mGovtTaxText;
    /**
     * Stays empty unless the response carries a non-null discountPercent. Empty hides the whole
     * discount row.
     */
    private String mDiscountPercent = "";
    /**
     * Set to "0" when the response has no discountAmount key.
     */
    private String mDiscountAmount ="";
    private RelativeLayout mDiscountlay;
    private String mGvtTaxAmount ="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        // mOrderid is appended to the request URL in getReservations.
        if(getIntent () != null){
            mOrderid = getIntent ().getStringExtra ("order_id");
            mCurrency = getIntent ().getStringExtra ("currency");
            mDeliveryTime = getIntent ().getStringExtra ("deliveryTime");
        }
        mPendingView = findViewById (R.id.pending_view);
        mConfirmed_view = findViewById (R.id.confirmed_view);
        mEnroute_view = findViewById (R.id.enroute_view);
        mPending_img = (ImageView)findViewById (R.id.pending_img);
        mConfirmed_img = (ImageView)findViewById (R.id.confirmed_img);
        mEnroute_img = (ImageView)findViewById (R.id.enroute_img);
        mDelivered_img = (ImageView)findViewById (R.id.delivered);
        mDelivery_Address = (TextView)findViewById (R.id.delivery_address);
        mDisCountAmt = (TextView)findViewById (R.id.discount_amt);
        mTotalAmt = (TextView)findViewById (R.id.total_amount);
        mStatus_txt = (TextView)findViewById (R.id.status_txt);
        mSubTotal_txt = (TextView)findViewById (R.id.subTotal);
        mDeliveryCost = (TextView)findViewById (R.id.delivery);
        mCartContainer = (LinearLayout)findViewById (R.id.cart_container);
        toolbar = (Toolbar)findViewById (R.id.toolbar);
        noresultimage = (ImageView)findViewById (R.id.noresultimage);
        mNoResultLay = (LinearLayout)findViewById (R.id.no_result_lay);
        mOrder_status_lay = (LinearLayout)findViewById (R.id.order_status_lay);
        mProgressLay = findViewById (R.id.progress_lay);
        // The progress view is a child of the progress layout, so it is looked up inside that
        // layout.
        mProgressView = (ProgressView) mProgressLay.findViewById (R.id.progress);
        mNoNetwork = findViewById (R.id.no_network_lay);
        mRetry = (ImageView) findViewById (R.id.refresh_img);
        mGovtTax = (TextView)findViewById (R.id.g_tax);
        mGovtTaxText= (TextView)findViewById (R.id.gtax_text);
        mDiscountTxt= (TextView)findViewById (R.id.discount);
        mDiscountlay = (RelativeLayout) findViewById(R.id.discount_lay);
        setSupportActionBar (toolbar);
        // getSupportActionBar returns the toolbar that was just installed by setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        // The order layout stays hidden in both branches. Only onPostExecute shows it, and only
        // when at least one item was parsed.
        if (Utils.isOnline (this)) {
            mFirstLoading= true;
            mProgressLay.setVisibility (View.VISIBLE);
            mProgressView.start ();
            mOrder_status_lay.setVisibility (View.GONE );
            // A new task instance is needed for every fetch, because an AsyncTask can be executed
            // only once.
            new GetOrderStatus ().execute ();
        } else {
            mProgressLay.setVisibility (View.GONE);
            mOrder_status_lay.setVisibility (View.GONE);
            mProgressView.stop ();
            mNoNetwork.setVisibility (View.VISIBLE);
        }

        mRetry.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Repeats the online branch of onCreate. If the device is still offline, only the
                // no-network layout stays visible.
                if(Utils.isOnline (OrederStatus.this)){
                    mFirstLoading = true;
                    mNoNetwork.setVisibility (View.GONE );
                    mProgressLay.setVisibility (View.VISIBLE);
                    mProgressView.start ();
                    new OrederStatus.GetOrderStatus ().execute ();
                } else {
                    mNoNetwork.setVisibility (View.VISIBLE );
                }
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen instead of navigating to a parent activity.
        switch (item.getItemId ()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background thread. It returns false only when the request or the top-level parse
     * throws, for example on a network error, a non-JSON body or a missing http_code or message. A
     * JSONException inside the data block is caught by the inner try, so the method still returns
     * true with whatever was parsed before the failure.
     */
    private boolean getReservations (){
        try {
            // Clearing first means a retry rebuilds the list instead of appending to rows from an
            // earlier fetch.
            if(mOrderStatusList.size () > 0) {
                mOrderStatusList.clear ();
            }
            String url="http://api.example:3001/api/v1/user/getOrderDetails/"+mOrderid;
            String userid = PrefUtil.getData ("user_id",this);
            String token = PrefUtil.getData ("log_in_token",this);
            // The stored user id and login token are passed to HttpUtil together with the URL.
            String responce  = HttpUtil.apimGETResponse(url,userid,token);
            JSONObject jsonobj = new JSONObject (responce);
            Log.i ("OrederStatus","Order details response "+url+"\n"+jsonobj.toString ());
            // getString throws when http_code is absent, which sends control to the outer catch
            // and returns false.
            if (jsonobj.getString ("http_code").equals ("400")) {
                mLoadingFinished = true;
            }
            try {
                Utils.mResponse = jsonobj.getString("message");
                if (jsonobj.has ("data")) {
                    JSONObject resultObj = jsonobj.getJSONObject("data");
                    if(resultObj.has ("status")){
                        mStatus = resultObj.getString ("status");
                    }

                    if(resultObj.has ("price")){
                        mPrice = resultObj.getString ("price");
                    }
                    if(resultObj.has ("subPrice")){
                        mSubTotal = resultObj.getString ("subPrice");
                    }

                    // A missing key becomes "0", so the amount text always has a value. Whether
                    // the discount row is shown depends only on mDiscountPercent.
                    if(resultObj.has ("discountAmount")){
                        mDiscountAmount = resultObj.getString ("discountAmount");

                    } else {
                        mDiscountAmount = "0";

                    }

                    if(resultObj.has ("governmentTaxAmount")){
                        mGvtTaxAmount = resultObj.getString ("governmentTaxAmount");
                    }

                    // Both checks are needed: has() is true for an explicit JSON null, and
                    // getString on a null value yields the text "null". The isNull check keeps the
                    // percent empty, so the discount row stays hidden.
                    if(resultObj.has ("discountPercent") ){
                        if (!resultObj.isNull("discountPercent")) {
                        mDiscountPercent = resultObj.getString("discountPercent");
                           }
                    }


                    if(resultObj.has ("deliveryCharge")){
                        mDeliveryCharge = resultObj.getString ("deliveryCharge");
                    }

                    // If delivery exists but has no deliveryArea, getString throws into the inner
                    // catch. The menus are then never read, and the list stays empty.
                    if(resultObj.has ("delivery")){
                        JSONObject mobjectObj = resultObj.getJSONObject ("delivery");
                        mDeliverArea = mobjectObj.getString ("deliveryArea");
                    }

                    // getJSONArray throws when menus is missing. The inner catch leaves the list
                    // empty, and the screen shows the no-result layout.
                    JSONArray jsonArray = resultObj.getJSONArray ("menus");
                    if(jsonArray.length () > 0) {
                        for (int i = 0; i < jsonArray.length (); i++) {
                            // A key missing from an item is simply not put in the map, so later
                            // lookups for it return null.
                            HashMap<String, String> line = new HashMap<> ();
                            JSONObject mObject = jsonArray.getJSONObject (i);
                            if (mObject.has ("quantity")) {
                                line.put ("quantity", mObject.getString ("quantity"));
                            }
                            if (mObject.has ("iTotal")) {
                                line.put ("iTotal", mObject.getString ("iTotal"));
                            }
                            if (mObject.has ("subMenuName")) {
                                line.put ("subMenuName", mObject.getString ("subMenuName"));
                            }
                            mOrderStatusList.add (line);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace ();
            return false;
        }
        return true;
    }

    /**
     * The Integer parameters are not used. The Boolean result is the return value of
     * getReservations.
     */
    private class GetOrderStatus extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute () {
            super.onPreExecute ();
        }
        @Override
        protected Boolean doInBackground (Integer... integers) {
            return getReservations ();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute (Boolean aBoolean) {
            super.onPostExecute (aBoolean);
            try {
                System.out.println ("mOrderHistoryList : "+ mOrderStatusList);
                // A non-empty item list decides that the details are shown. Otherwise aBoolean
                // picks the empty state: true (the response parsed but had no items) shows the
                // no-result layout, and false (request or parse failed) shows the no-network
                // layout.
                if(mOrderStatusList.size ()>0 ) {
                    mOrder_status_lay.setVisibility (View.VISIBLE);
                    mProgressLay.setVisibility (View.GONE);
                    mNoResultLay.setVisibility (View.GONE);
                    mProgressView.stop ();
                    mNoNetwork.setVisibility (View.GONE);
                    mDeliveryCost.setText (mCurrency+" "+mDeliveryCharge);
                    mSubTotal_txt.setText (mCurrency+" "+mSubTotal);
                    mDelivery_Address.setText (mDeliverArea);
                    mTotalAmt.setText (mCurrency+" "+mPrice);

                // The label's percentage is fixed text, while the tax amount comes from the
                // response.
                mGovtTaxText.setText (getString (R.string.gov_tax)+"(5%)");

                mGovtTax.setText (mCurrency +" "+mGvtTaxAmount);

                    // With currency X, percent "10" and amount "25", this shows the discount label
                    // followed by " (10%)" and the amount "-X 25".
                    if(!TextUtils.isEmpty (mDiscountPercent)) {
                        mDiscountlay.setVisibility (View.VISIBLE);
                        mDiscountTxt.setText (getString (R.string.discount)+" "+ "("+mDiscountPercent+"%)");
                        mDisCountAmt.setText ("-"+mCurrency+" "+mDiscountAmount);
                    } else {
                        mDiscountlay.setVisibility (View.GONE);
                    }

                    System.out.println ("mStatus "+ mStatus);
                    // Each status fills one more circle and colours the connector leading up to
                    // it. For "3", the pending, confirmed and en-route circles get
                    // circle_order_plus and delivered gets circle_order_minus. The pending and
                    // confirmed connectors get #fecb00, and the en-route connector stays #dfdfdf.
                    // Any other value leaves the track untouched.
                    if(mStatus.equals ("1")){
                        mStatus_txt.setText ("The restaurant has placed\nyour order");
                        mPendingView.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mConfirmed_view.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mEnroute_view.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mPending_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mConfirmed_img.setBackgroundResource (R.drawable.circle_order_minus);
                        mEnroute_img.setBackgroundResource (R.drawable.circle_order_minus);
                        mDelivered_img.setBackgroundResource (R.drawable.circle_order_minus);

                    } else if(mStatus.equals ("2")){
                        mStatus_txt.setText ("The restaurant has confirmed\nyour order");
                        mPendingView.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mConfirmed_view.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mEnroute_view.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mPending_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mConfirmed_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mEnroute_img.setBackgroundResource (R.drawable.circle_order_minus);
                        mDelivered_img.setBackgroundResource (R.drawable.circle_order_minus);
                    } else if(mStatus.equals ("3")){
                        mStatus_txt.setText ("The restaurant has en route\nyour order");
                        mPendingView.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mConfirmed_view.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mEnroute_view.setBackgroundColor (Color.parseColor ("#dfdfdf"));
                        mPending_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mConfirmed_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mEnroute_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mDelivered_img.setBackgroundResource (R.drawable.circle_order_minus);
                    } else if(mStatus.equals ("4")){
                        mStatus_txt.setText ("The restaurant has en delivered\nyour order");
                        mPendingView.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mConfirmed_view.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mEnroute_view.setBackgroundColor (Color.parseColor ("#fecb00"));
                        mPending_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mConfirmed_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mEnroute_img.setBackgroundResource (R.drawable.circle_order_plus);
                        mDelivered_img.setBackgroundResource (R.drawable.circle_order_plus);
                    }

                    // Item rows are added only after the totals and the status are set, and only
                    // in this non-empty branch.
                    setOrderStatusdata (mOrderStatusList.size (),mCartContainer);

                } else {
                    mOrder_status_lay.setVisibility (View.GONE );
                    mProgressLay.setVisibility (View.GONE);
                    mNoResultLay.setVisibility (aBoolean ? View.VISIBLE : View.GONE);
                    mProgressView.stop ();
                    mNoNetwork.setVisibility (aBoolean ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    // Each item is inserted at the top, so walk the list backwards to keep its order.
    private void setOrderStatusdata(Integer mNo, LinearLayout mCartContainer) {
        System.out.println ("count  "+mNo);
        // Starts at the last index. For items A, B and C, C is inserted first, then B above it,
        // then A above that, so the container shows A, B, C.
        for (int i = Integer.valueOf (mNo-1); i >= 0; i--) {
            addNoteItem(mOrderStatusList.get(i).get ("subMenuName"),mOrderStatusList.get(i).get ("quantity"),mOrderStatusList.get(i).get ("iTotal"), mCartContainer);
        }
    }
    /**
     * Inflates with attachToRoot false, so the row gets the container's layout params without
     * being added yet. The explicit addView at index 0 then places it at the top.
     */
    private void addNoteItem(String receipe,String quntity,String totalprice, LinearLayout mContainer) {
        mCountItem = (ViewGroup) LayoutInflater.from (this).inflate(R.layout.activity_order_status_item, mContainer, false);
        TextView mReceipeText = (TextView) mCountItem.findViewById(R.id.receipe);
        TextView mQuantityText = (TextView) mCountItem.findViewById(R.id.quantity);
        TextView mPriceText = (TextView) mCountItem.findViewById (R.id.total_price);

        mReceipeText.setText(receipe);
        // Each row's price is prefixed with mCurrency, just like the totals above it.
        mQuantityText.setText("Quantity : "+quntity);
        mPriceText.setText(mCurrency + " "+totalprice);
        mContainer.addView(mCountItem, 0);
    }
}
