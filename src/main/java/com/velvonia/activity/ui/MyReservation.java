/*
 * Shows the signed-in user's table bookings in two stacked lists, recent bookings and booking
 * history, each filled by its own HTTP GET. Two AsyncTasks run the fetches off the main thread.
 * getReservations and getReservationsHistory parse the JSON "data" array into lists of string maps
 * and swap them into the shared volatile fields. Each task's onPostExecute then toggles the
 * progress, no-result and no-network layouts and calls setReservationdata, which inflates one row
 * per map through reservationItem. Each onPostExecute also reads the other task's list to decide
 * whether nothing was found at all, so what is shown can depend on which fetch finishes first.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class <code>MyReservation</code> displays, user reservation detail
 * data.User can see current and older reservations by reservation status.
 * Reservation detail contains reserved date,time,restaurant name, location and noOfPeople.
 */

public class MyReservation extends AppCompatActivity {
    /**
     * Holds the row most recently inflated by reservationItem; it is reassigned for every row and
     * only used within that call.
     */
    private ViewGroup mCountItem;
    private ImageView noresultimage;
    private LinearLayout mNoResultLay, mRecent_Lay, Recentbooking_Container, Booking_Container, mBooking_txt_Lay;
    private View mProgressLay, mNoNetwork;
    private ProgressView mProgressView;
    private Toolbar toolbar;
    private ImageView mRetry;

    /**
     * Both lists are replaced as a whole by the background fetch methods rather than edited in
     * place, and volatile lets the main thread see the new reference in onPostExecute. Each starts
     * empty, so a task that reads the other list before that fetch has finished sees no items.
     */
    volatile ArrayList<HashMap<String, String>> mRecentBookingList = new ArrayList<>();
    volatile ArrayList<HashMap<String, String>> mBookingHistoryList = new ArrayList<>();
    /**
     * Set to true when either fetch gets an http_code of "400"; nothing in this class clears it.
     */
    public boolean mLoadingFinished = false;
    private boolean mLoading = false;
    private boolean mFirstLoading = false;
    /**
     * Keeps the email read for the last history request; the recent-bookings request reads the
     * preference itself.
     */
    private String mEmilurl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        noresultimage = (ImageView) findViewById(R.id.noresultimage);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_result_lay);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) findViewById(R.id.refresh_img);
        Recentbooking_Container = (LinearLayout) findViewById(R.id.recentbooking_list);
        Booking_Container = (LinearLayout) findViewById(R.id.bookinghistory_list);
        mRecent_Lay = (LinearLayout) findViewById(R.id.rec_lay);
        mBooking_txt_Lay = (LinearLayout) findViewById(R.id.booking_txt_lay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it; the title is blanked and a custom back arrow is used.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Checked once at start-up; when offline, both lists stay hidden and only the no-network
        // layout with its retry image is shown.
        if (Utils.isOnline(MyReservation.this)) {
            Recentbooking_Container.setVisibility(View.GONE);
            Booking_Container.setVisibility(View.GONE);
            mProgressLay.setVisibility(View.VISIBLE);
            // The progress view keeps running until an onPostExecute of either task stops it.
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
            // The history fetch starts at once and the recent fetch 400 ms later; the Handler is
            // created on the main thread, so the delayed task is also started from there, as
            // AsyncTask.execute requires.
            new GetReservationData().execute();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetRecentReservation().execute();
                }
            }, 400);
        } else {
            Recentbooking_Container.setVisibility(View.GONE);
            mProgressLay.setVisibility(View.GONE);
            Booking_Container.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        // Retry repeats the online check and, when online, starts both fetches together with no
        // delay, unlike onCreate.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(MyReservation.this)) {
                    Recentbooking_Container.setVisibility(View.GONE);
                    Booking_Container.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.VISIBLE);
                    mProgressView.start();
                    mNoNetwork.setVisibility(View.GONE);
                    new GetRecentReservation().execute();
                    new GetReservationData().execute();
                } else {
                    Recentbooking_Container.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    Booking_Container.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Get the recent reservation data
     *
     * @return always true.
     */
    private boolean getReservations() {
        // Built locally and published only at the end, so the field never points at a half-filled
        // list.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            // The stored user email is appended to the path as it is; the user id and login token
            // are passed separately to HttpUtil.apimGETResponse.
            String url = "http://api.example:3001/api/v1/user/bookingRecentHistory/" + PrefUtil.getData("user_email", MyReservation.this);
            JSONObject responce = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", MyReservation.this), PrefUtil.getData("log_in_token", MyReservation.this)));
            Log.i("MyReservation", "Recent bookings response " + url + "\n" + responce.toString());

            // A missing http_code throws JSONException, which the outer catch takes, leaving the
            // list empty; a "400" only sets the flag and parsing still goes on.
            if (responce.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            // A record without _id or tableBookingId throws here and stops the loop, keeping the
            // records already added; failures before this block, such as a network error or an
            // unparsable body, go to the outer catch.
            try {
                // The server message is stored in the shared static Utils.mResponse, overwritten
                // by whichever fetch runs last.
                Utils.mResponse = responce.getString("message");
                if (responce.has("data")) {
                    JSONArray items = responce.getJSONArray("data");
                    if (items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject mResObj = items.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("_id", mResObj.getString("_id"));
                            map.put("tableBookingId", mResObj.getString("tableBookingId"));
                            // city is checked with has() while location uses isNull(), so a
                            // missing or JSON-null location becomes "", but only a missing city
                            // does.
                            if (mResObj.has("city")) {
                                map.put("city", mResObj.getString("city"));
                            } else {
                                map.put("city", "");
                            }
                            if (!mResObj.isNull("location")) {
                                map.put("location", mResObj.getString("location"));
                            } else {
                                map.put("location", "");
                            }
                            // date, time and the later optional keys are simply left out of the
                            // map when absent. reservationItem calls methods on date and status,
                            // so a row missing either throws and is skipped by the catch in
                            // setReservationdata.
                            if (mResObj.has("date")) {
                                map.put("date", mResObj.getString("date"));
                            }
                            if (mResObj.has("time")) {
                                map.put("time", mResObj.getString("time"));
                            }
                            if (!mResObj.isNull("restaurantName")) {
                                map.put("restaurantName", mResObj.getString("restaurantName"));
                            }
                            // restaurantId feeds the row's click handler; without it the details
                            // screen is opened with a null id.
                            if (!mResObj.isNull("restaurantId")) {
                                map.put("restaurantId", mResObj.getString("restaurantId"));
                            }
                            if (!mResObj.isNull("noOfPeople")) {
                                map.put("noOfPeople", mResObj.getString("noOfPeople"));
                            }
                            if (!mResObj.isNull("status")) {
                                map.put("status", mResObj.getString("status"));
                            }
                            // Only the "original" URL under image.cimg is kept; when image or cimg
                            // is null the map has no "original" key and the row shows the
                            // placeholder.
                            if (!mResObj.isNull("image")) {
                                JSONObject image = mResObj.getJSONObject("image");
                                if (!image.isNull("cimg")) {
                                    JSONObject cimg = image.getJSONObject("cimg");
                                    map.put("original", cimg.getString("original"));
                                }
                            }


                            list.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so a failed request leaves an empty list rather than the
        // previous one; callers judge the outcome by the list size, not the return value.
        mRecentBookingList = list;
        return true;
    }

    /**
     * Get the reservation history data
     *
     * @return always true.
     */
    private boolean getReservationsHistory() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            mEmilurl = PrefUtil.getData("user_email", MyReservation.this);
            // Parses exactly as getReservations does; only the bookingHistory path and the field
            // written at the end differ, so a change to the record format must be made in both
            // methods.
            String url = "http://api.example:3001/api/v1/user/bookingHistory/" + mEmilurl;
            JSONObject responce = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", MyReservation.this), PrefUtil.getData("log_in_token", MyReservation.this)));
            Log.i("MyReservation", "Booking history response " + url + "\n" + responce.toString());

            // As in getReservations, "400" only sets the flag and a missing http_code ends in the
            // outer catch with an empty list.
            if (responce.getString("http_code").equals("400")) {
                mLoadingFinished = true;
            }
            try {
                Utils.mResponse = responce.getString("message");
                if (responce.has("data")) {
                    JSONArray items = responce.getJSONArray("data");
                    if (items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject mResObj = items.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("_id", mResObj.getString("_id"));
                            map.put("tableBookingId", mResObj.getString("tableBookingId"));
                            if (mResObj.has("city")) {
                                map.put("city", mResObj.getString("city"));
                            } else {
                                map.put("city", "");
                            }
                            if (!mResObj.isNull("location")) {
                                map.put("location", mResObj.getString("location"));
                            } else {
                                map.put("location", "");
                            }
                            if (mResObj.has("date")) {
                                map.put("date", mResObj.getString("date"));
                            }
                            if (mResObj.has("time")) {
                                map.put("time", mResObj.getString("time"));
                            }
                            if (!mResObj.isNull("restaurantName")) {
                                map.put("restaurantName", mResObj.getString("restaurantName"));
                            }
                            if (!mResObj.isNull("restaurantId")) {
                                map.put("restaurantId", mResObj.getString("restaurantId"));
                            }
                            if (!mResObj.isNull("noOfPeople")) {
                                map.put("noOfPeople", mResObj.getString("noOfPeople"));
                            }
                            if (!mResObj.isNull("status")) {
                                map.put("status", mResObj.getString("status"));
                            }
                            if (!mResObj.isNull("image")) {
                                JSONObject image = mResObj.getJSONObject("image");
                                if (!image.isNull("cimg")) {
                                    JSONObject cimg = image.getJSONObject("cimg");
                                    map.put("original", cimg.getString("original"));
                                }
                            }


                            list.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces mBookingHistoryList even when the request failed, leaving it empty.
        mBookingHistoryList = list;
        return true;
    }

    /**
     * Inner Class <code>GetReservationData</code> loads the reservation history and displays its items.
     */

    private class GetReservationData extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // Runs on a worker thread; onPostExecute ignores the Boolean and reads
            // mBookingHistoryList instead.
            return getReservationsHistory();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                System.out.println("mRecentBookingList : " + mBookingHistoryList);
                // Three outcomes: history has items, so its heading and rows are shown; both lists
                // are empty, so the no-result layout is shown; otherwise only the history section
                // is hidden. If the recent fetch has not finished yet, an empty history takes the
                // no-result branch, and the recent task's onPostExecute hides that layout again
                // when it has items.
                if (mBookingHistoryList.size() > 0) {
                    Booking_Container.setVisibility(View.VISIBLE);
                    System.out.println("mRecentBookingList indide : " + mBookingHistoryList);
                    setReservationdata(mBookingHistoryList.size(), Booking_Container, mBookingHistoryList);
                    mNoResultLay.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mBooking_txt_Lay.setVisibility(View.VISIBLE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);

                } else if (mRecentBookingList.size() == 0 && mBookingHistoryList.size() == 0) {
                    Recentbooking_Container.setVisibility(View.GONE);
                    Booking_Container.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mRecent_Lay.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.VISIBLE);
                    mBooking_txt_Lay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                } else {
                    Booking_Container.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoResultLay.setVisibility(View.GONE);
                    mBooking_txt_Lay.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Inner Class <code>GetRecentReservation</code> loads the recent reservations and displays their items.
     */
    private class GetRecentReservation extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // Same contract as GetReservationData: the result is ignored and mRecentBookingList is
            // read instead.
            return getReservations();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Mirrors the history task's three outcomes for the recent section, with one
                // difference: when both lists are empty this branch hides everything but leaves
                // mNoResultLay as it is, so only the history task shows it.
                if (mRecentBookingList.size() > 0) {
                    Recentbooking_Container.setVisibility(View.VISIBLE);
                    mRecent_Lay.setVisibility(View.VISIBLE);
                    System.out.println("mRecentBookingList inside : " + mRecentBookingList);
                    setReservationdata(mRecentBookingList.size(), Recentbooking_Container, mRecentBookingList);
                    mNoResultLay.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                } else if (mRecentBookingList.size() == 0 && mBookingHistoryList.size() == 0) {
                    Recentbooking_Container.setVisibility(View.GONE);
                    Booking_Container.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mRecent_Lay.setVisibility(View.GONE);
                    mBooking_txt_Lay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                } else {
                    // Recent bookings are empty but history has items, so only the recent section
                    // and the no-result layout are hidden.
                    Recentbooking_Container.setVisibility(View.GONE);
                    mNoResultLay.setVisibility(View.GONE);
                    mProgressLay.setVisibility(View.GONE);
                    mRecent_Lay.setVisibility(View.GONE);
                    mProgressView.stop();
                    mNoNetwork.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * set the custom reservation detail .
     */
    private void setReservationdata(Integer mRecentBookingList, LinearLayout mContainer, ArrayList<HashMap<String, String>> mBookingList) {
        // The Integer parameter named mRecentBookingList is the number of rows to build, not the
        // field of that name; both callers pass the list's size.
        System.out.println("count  " + mRecentBookingList);
        int count = Integer.valueOf(mRecentBookingList);
        // Walks from the last index down to 0 while reservationItem inserts each row at position
        // 0, so the container ends up in list order. For three items, index 2 goes in first, then
        // 1 above it, then 0 on top, giving 0, 1, 2.
        for (int i = Integer.valueOf(count - 1); i >= 0; i--) {
            // Each row is built in its own try, so one bad record, for example one with no date or
            // status, is logged and skipped while the rest are still shown.
            try {
                reservationItem(mBookingList.get(i).get("restaurantName"), mBookingList.get(i).get("restaurantId"), mBookingList.get(i).get("date"), mBookingList.get(i).get("time"), mBookingList.get(i).get("location"), mBookingList.get(i).get("city"), mBookingList.get(i).get("noOfPeople"), mBookingList.get(i).get("status"), mBookingList.get(i).get("original"), mContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the data and display on inflate custom view.
     *
     * @param mRestaurantName, String value of reservation.
     * @param mRestaurantId,   String value of restaurantid.
     * @param mDate,           String value of reserved date.
     * @param mTime,           String value of reserved time.
     * @param mLocation,       String value of Restaurant location.
     * @param mCity,           String value of city.
     * @param mNoOPeople,      String value of noOfpeople to join the reservation.
     * @param mStatus,         String value of reservation status.
     * @param mUrl             String value of restaurant image url.
     * @param container,          LinearLayout parameter.
     */
    private void reservationItem(final String mRestaurantName, final String mRestaurantId, final String mDate, final String mTime, final String mLocation, final String mCity, String mNoOPeople, String mStatus, String mUrl, LinearLayout container) {
        // Inflated with the container as parent but attachToRoot false, so it gets the container's
        // layout params; it is attached only at the end by addView.
        mCountItem = (ViewGroup) LayoutInflater.from(MyReservation.this).inflate(R.layout.activity_reservation_items, container, false);
        TextView restaurantName = (TextView) mCountItem.findViewById(R.id.restaurant_name);
        TextView location = (TextView) mCountItem.findViewById(R.id.location);
        TextView reservedTime = (TextView) mCountItem.findViewById(R.id.reservedtime);
        TextView count = (TextView) mCountItem.findViewById(R.id.count);
        TextView status = (TextView) mCountItem.findViewById(R.id.sts_txt);
        ImageView mRestaurantImage = (ImageView) mCountItem.findViewById(R.id.restaurant_img);
        RelativeLayout mRestaurantItemLay = (RelativeLayout) mCountItem.findViewById(R.id.restaurant_lay);

        // Status codes map "1" to pending, "2" to confirmed, "3" to the cancel text, and every
        // other value to the full text.
        if (mStatus.equals("1")) {
            status.setText(getString(R.string.pending));
        } else if (mStatus.equals("2")) {
            status.setText(getString(R.string.confirmed));
        } else if (mStatus.equals("3")) {
            status.setText(getString(R.string.cancel_txt));
        } else {
            status.setText(getString(R.string.full));
        }
        restaurantName.setText(mRestaurantName);
        // Both parts set gives "location, city", only one set shows that one, and neither gives an
        // empty line; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mCity)) {
            location.setText("");
        } else if (!TextUtils.isEmpty(mLocation) && (!TextUtils.isEmpty(mCity))) {
            location.setText(mLocation + ", " + mCity);
        } else if (TextUtils.isEmpty(mLocation) && (!TextUtils.isEmpty(mCity))) {
            location.setText(mCity);
        } else {
            location.setText(mLocation);
        }
        count.setText(mNoOPeople);
        System.out.println("date " + mDate);
        // The date text is expected with a "T" between date and time. Replacing it and dropping
        // the last five characters, for example a trailing ".000Z", leaves text matching the
        // parser pattern below. A string shorter than five characters makes substring throw, which
        // skips the row.
        String date = mDate.replace("T", " ");
        date = date.substring(0, date.length() - 5);

        Date date1 = null;
        // If parsing fails, date1 stays null and the trimmed string is shown unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM yyyy");
        // A parsed date is shown as day, short month name and year in the default locale, followed
        // by " at " and the time string as received.
        String dateObj = date1 != null ? curFormater.format(date1) : date;
        reservedTime.setText(dateObj + " at " + mTime);
        if (!TextUtils.isEmpty(mUrl)) {
            Utils.imageLoader.displayImage(mUrl, mRestaurantImage, Utils.options);
        } else {
            Utils.imageLoader.displayImage("drawable://" + +R.drawable.no_image_placehoder, mRestaurantImage, Utils.options);
        }
        // Tapping the row opens RestaurantDetails with the restaurant id as the "id" extra.
        mRestaurantItemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyReservation.this, RestaurantDetails.class).putExtra("id", mRestaurantId));
            }
        });
        // Index 0 puts the row at the top; setReservationdata adds rows in reverse so the final
        // order matches the list.
        container.addView(mCountItem, 0);
    }

}
