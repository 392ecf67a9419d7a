/*
 * Shows one restaurant's online-ordering screen. It reads the restaurant details from the
 * launching Intent, formats delivery time and minimum cost, and writes currency, minimum amount
 * and payment type into static Utils fields for other screens to read. When online, onCreate
 * starts GetOrderList, which runs getPromotions on a background thread to fill mOrderArrayList
 * with menu categories. Its onPostExecute then either builds one OrderFragment tab per category
 * through setupViewPager or shows the empty layout. Leaving with back or home resets the shared
 * order state held in Utils.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.fragment.OrderFragment;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOrder extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter mViewPageradapter;
    private TextView mResName,mDeliveryLoca,mCurrentLocation,mDelivery_time,mMinimum_cost;
    private ProgressView  mProgressView;
    private View mProgressLay;
    /**
     * Public static so code outside this activity can reach the cart bar. It outlives the activity
     * until onDestroy nulls it.
     */
    public static LinearLayout Orderlay;
    private LinearLayout mNoresultLay;
    public static TextView ItemCost;
    public static TextView ItemCount;
    /**
     * Restaurant id taken from the Intent. getPromotions appends it to the menu request path.
     */
    public static String mResid = "";
    /**
     * Menu categories, each a map with "_id" and "name". It is filled on the background thread and
     * read on the UI thread only after the task finishes. When the server returns any category,
     * index 0 is the added "Recommend" entry with id "0".
     */
    ArrayList<HashMap<String,String>> mOrderArrayList = new ArrayList<HashMap<String,String>>();
    private String mResname = "",mCurrency = "",mDeliveryTime = "",mMinimumAmount = "",mDeliveryLocation = "";
    private RadioButton mCashOnDelivery,mCard;
    /**
     * Label of the chosen payment option, kept in step with Utils.mAmountType (1 for cash on
     * delivery, 2 for cards).
     */
    private String mAmountType = "Cash On Delivery";
    private LinearLayout mLocationLay;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_online);

        toolbar = (Toolbar) findViewById(R.id.toolbar);


        // Setting ActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mResName = (TextView)findViewById(R.id.res_name);
        mDeliveryLoca = (TextView)findViewById(R.id.del_loc);
        mDelivery_time = (TextView)findViewById(R.id.del_time);
        mMinimum_cost = (TextView)findViewById(R.id.minimum_cost);
        mProgressLay = (View)this.findViewById(R.id.progress_lay);
        mProgressView = (ProgressView)mProgressLay.findViewById(R.id.progress);
        Orderlay = (LinearLayout)findViewById(R.id.order_lay);
        mNoresultLay = (LinearLayout) findViewById(R.id.no_result_lay);
        ItemCost = (TextView)findViewById(R.id.cost) ;
        mCurrentLocation =(TextView)findViewById(R.id.current_location) ;
        ItemCount= (TextView)findViewById(R.id.items) ;
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mLocationLay = (LinearLayout) findViewById(R.id.location_lay);
        mLocationLay.setOnClickListener(this);

        tabLayout.setupWithViewPager(viewPager);
        RadioGroup mAmountPay = (RadioGroup)findViewById(R.id.amount_pay);
        mCashOnDelivery = (RadioButton)findViewById(R.id.cash);
        mCard = (RadioButton)findViewById(R.id.card);


        // Missing extras come back as null. Any exception in this block abandons the remaining
        // steps, so later views stay unfilled. One example is Integer.valueOf on a non-numeric
        // delivery time.
        if (getIntent() != null){
            try{
                mResid = getIntent().getStringExtra("id");
                mResname = getIntent().getStringExtra("rName");
                mCurrency = getIntent().getStringExtra("currency");
                Utils.mCurrency=mCurrency;
                mDeliveryTime = getIntent().getStringExtra("deliverytime");
                mMinimumAmount = getIntent().getStringExtra("minimumcost");
                mDeliveryLocation = getIntent().getStringExtra("deliverylocation");

                mResName.setText(mResname);
                System.out.println("mDeliveryTime " +mDeliveryTime);

                // Delivery time is in minutes. "135" gives 135/60=2 and 135%60=15, so "2 hrs 15
                // mins". "120" gives "2 hrs". "60" is not above 60, so it reaches the equals
                // branch and shows "1 hr". "45" shows "45 mins".
                if(!TextUtils.isEmpty(mDeliveryTime)){
                    if (Integer.valueOf(mDeliveryTime) > 60){
                        int mHr = Integer.valueOf(mDeliveryTime) / 60;
                        int mMin = Integer.valueOf(mDeliveryTime) % 60;
                        mDelivery_time.setText(mMin > 0 ? mHr+" hrs "+mMin+" mins" : mHr+" hrs");
                    }else if(mDeliveryTime.equals("60")){
                        mDelivery_time.setText("1 hr");
                    } else {
                        mDelivery_time.setText(mDeliveryTime+" mins");
                    }
                }else{
                    mDelivery_time.setText("-");
                }

                // When the Intent has no minimum amount, Utils.mMinimumAmount falls back to "0" so
                // readers get a numeric string rather than a stale value.
                if(!TextUtils.isEmpty(mMinimumAmount)){
                    Utils.mMinimumAmount = mMinimumAmount;
                    mMinimum_cost.setText(mCurrency+" "+mMinimumAmount);
                }else{
                    Utils.mMinimumAmount = "0";
                    mMinimum_cost.setText("-");
                }

                mDeliveryLoca.setText(mDeliveryLocation);

            }catch(Exception e){

            }
        }

        // When cash on delivery is turned off ("false"), the cash option is disabled and greyed
        // and card is pre-checked with type 2. Otherwise cash stays selectable and becomes type 1.
        if (Utils.mCashOnDelivery.equals("false")){
            Utils.mAmountType = 2;
            mAmountType = "Credit/Debit Cards";
            mCashOnDelivery.setEnabled(false);
            mCashOnDelivery.setTextColor(Color.parseColor("#DFDFDF"));
            mCard.setChecked(true);
        }else{
            Utils.mAmountType = 1;
            mAmountType = "Cash On Delivery";
            mCashOnDelivery.setTextColor(Color.parseColor("#000000"));
            mCashOnDelivery.setEnabled(true);
        }

        Orderlay.setOnClickListener(this);

        // The payment type comes from the checked button's visible text. Only the exact label
        // "Cash On Delivery" maps to 1, and any other label maps to 2, so changing the button text
        // changes the mapping.
        mAmountPay.setOnCheckedChangeListener
                (new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup rgp, int checkedId) {
                        RadioButton checkpayAmountButton = (RadioButton) findViewById(rgp
                                .getCheckedRadioButtonId());
                         mAmountType = checkpayAmountButton.getText().toString();
                        if (mAmountType.equals("Cash On Delivery")){
                            Utils.mAmountType =1;
                        }  else{
                            Utils.mAmountType =2;
                        }
                    }
                });

        // A saved "citylocation" overrides "city" when both exist. With no city saved, the
        // select-location prompt is shown instead.
        if (!TextUtils.isEmpty(PrefUtil.getData1("city", OnlineOrder.this))){
            mCurrentLocation.setText(Utils.cityName(OnlineOrder.this,PrefUtil.getData1("city", OnlineOrder.this)));
            if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", OnlineOrder.this))){
                mCurrentLocation.setText(Utils.cityName(OnlineOrder.this,PrefUtil.getData1("citylocation", OnlineOrder.this)));
            }
        }else{
            mCurrentLocation.setText(Utils.cityName(OnlineOrder.this,getString(R.string.selectlocation)));
        }

        // The progress view is started here and stopped by GetOrderList.onPostExecute. Offline,
        // only a snackbar appears and no fetch is made.
        if (Utils.isOnline(OnlineOrder.this)) {
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoresultLay.setVisibility(View.GONE);
            new GetOrderList().execute(new Integer[]{});
        }else{
            UIUtils.showSnackBar(mDelivery_time, getString(R.string.nonet));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Notifying on every page change, together with getItemPosition returning
            // POSITION_NONE, makes the pager re-attach its fragments so their views are rebuilt
            // when a tab is selected.
            @Override
            public void onPageSelected(int position) {
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button clears the shared Utils price, extra price, online flag and
        // sub-menu/flavour lists before finishing. This is the same reset onBackPressed performs,
        // so either way out leaves no selections for the next screen.
        if (id == android.R.id.home) {
            Utils.mPrice = 0.0f;
            Utils.online = false;
            Utils.mExtraPrice = "";
            if(Utils.mSubMenu.size()>0){
                Utils.mSubMenu.clear();
            }
            if(Utils.mFlavour.size()>0){
                Utils.mFlavour.clear();
            }
            if(Utils.mFlavourPopup.size()>0){
                Utils.mFlavourPopup.clear();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh adapter from the current mOrderArrayList. More than four entries switch the
     * tabs to scrollable and centred, otherwise they are fixed and fill the width. For example,
     * "Recommend" plus four categories is 5 entries, which gives scrollable tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int size = mOrderArrayList.size();
        if(size > 4){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }else{
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        System.out.println("mOrderArrayList res " + mOrderArrayList);
            viewPager.setOffscreenPageLimit(0);
            for (int i = 0; i < mOrderArrayList.size(); i++) {
                // Each fragment receives its index into mOrderArrayList, and index 0 is the
                // "Recommend" entry.
                OrderFragment mFrag = new OrderFragment(i);
                mFrag.getView();
                adapter.addFrag(mFrag, mOrderArrayList.get(i).get("name"));

        }
            viewPager.setAdapter(adapter);
    }


    /**
     * Keeps pages and titles in two parallel lists indexed by position. All addFrag calls must
     * happen before setAdapter so getCount and getPageTitle agree.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Reports every item as changed, so notifyDataSetChanged re-instantiates pages instead of
         * keeping their current views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_lay:
                Intent mCart = new Intent(OnlineOrder.this, CartActivity.class);
                startActivity(mCart);
                break;

        }
    }

    /**
     * doInBackground runs the network call off the main thread. onPostExecute runs on the UI
     * thread and is the only place the fetched list is turned into views.
     */
    private class GetOrderList extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getPromotions();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                // A non-empty list is shown even if the fetch reported failure. The no-network
                // snackbar appears only when the list is empty and the fetch failed. An empty but
                // successful response shows the empty layout and hides the cart bar with no
                // snackbar.
                if(mOrderArrayList.size() > 0) {
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoresultLay.setVisibility(View.GONE);
                    System.out.println("mOrderArrayList " + mOrderArrayList);
                    setupViewPager(viewPager);
                }else{
                    Orderlay.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoresultLay.setVisibility(View.VISIBLE);
                    if (!result) {
                        UIUtils.showSnackBar(mDelivery_time, getString(R.string.nonet));
                    }
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Returns false on any network or JSON failure. It returns true otherwise, including when
     * "data" is absent or empty, which leaves the list empty. The list is cleared first so a
     * repeated call does not duplicate categories. The request is authenticated with the stored
     * user id and login token.
     */
    private boolean getPromotions() {
        try {
            if (mOrderArrayList.size() > 0) {
                mOrderArrayList.clear();
            }
            String url = "http://api.example:3001/api/v1/getAllMenus/" + mResid;
            String mResponse = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", OnlineOrder.this), PrefUtil.getData("log_in_token", OnlineOrder.this));
            JSONObject mJsonResp = new JSONObject(mResponse);
            Log.i("OnlineOrder", "responce " + url + "\n" + mJsonResp.toString());
            try {
                if (mJsonResp.has("data")) {
                    JSONArray mJsonArray = mJsonResp.getJSONArray("data");
                    if (mJsonArray.length() > 0) {
                        // The "Recommend" entry is prepended only when at least one real category
                        // exists, so an empty response yields an empty list.
                        HashMap<String, String> mMap = new HashMap<String, String>();
                        mMap.put("_id", "0");
                        mMap.put("name", "Recommend");
                        mOrderArrayList.add(mMap);
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mJsonResp1 = mJsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("_id", mJsonResp1.getString("_id"));
                            map.put("name", mJsonResp1.getString("name"));
                            mOrderArrayList.add(map);
                        }
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static views only if they still belong to this instance. A newer OnlineOrder
        // that already reassigned them in its onCreate keeps its references.
        if (Orderlay != null && Orderlay.getContext() == this) {
            Orderlay = null;
            ItemCost = null;
            ItemCount = null;
        }
    }

    /**
     * Runs the same shared-state reset as the home button, so the next screen starts with no
     * leftover price, flavour or sub-menu selections.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.online = false;
        if(Utils.mSubMenu.size()>0){
            Utils.mSubMenu.clear();
        }
        if(Utils.mFlavour.size()>0){
            Utils.mFlavour.clear();
        }
        Utils.mExtraPrice = "";
        Utils.mPrice = 0.0f;
        if(Utils.mFlavourPopup.size()>0){
            Utils.mFlavourPopup.clear();
        }
    }
}
