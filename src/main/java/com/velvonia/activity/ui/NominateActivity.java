/*
 * Collects a free-text description for a restaurant and posts it to the API as a "nominate"
 * activity. The submit button runs RestaurantNominate, which signals mBaseHandler, calls
 * postNominateRestaurant on a worker thread and, on an http_code of "200", opens either the
 * restaurant's details or the search listing depending on the "from" extra. The response code
 * passes between the two threads in the mNominateCode field.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class <code>NominateActivity</code> lets the user nominate a restaurant.
 */
public class NominateActivity extends Activity {
    private EditTextPlus mNominateDes;
    private ImageButton mNominateSubmit;
    private ImageView mCloseImage;
    /**
     * mResId and mFrom are overwritten from the launching intent's "resId" and "from" extras;
     * getStringExtra returns null for a missing extra.
     */
    private String mResId = "", mNominateCode = "";
    private String mFrom = "";
    private LinearLayout mBackLay;
    private ProgressDialogHandler mBaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nominatescreen);

        mBaseHandler = new ProgressDialogHandler(NominateActivity.this);
        mNominateDes = (EditTextPlus) findViewById(R.id.nominatedes);
        mNominateSubmit = (ImageButton) findViewById(R.id.nominatesubmit);
        mCloseImage = (ImageView) findViewById(R.id.close_img);
        mCloseImage.setImageResource(R.drawable.close_svg_white);
        mBackLay = (LinearLayout) findViewById(R.id.back_lay);
        if (getIntent() != null) {
            mResId = getIntent().getStringExtra("resId");
            mFrom = getIntent().getStringExtra("from");
        }

        mNominateSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared Utils.mNominated flag is set on every tap, before the online check;
                // when offline nothing else happens and no message is shown.
                Utils.mNominated = true;
                if (Utils.isOnline(NominateActivity.this)) {
                    new RestaurantNominate().execute();
                }
            }
        });
        mBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * To nominate the new restaurant.
     *@return always false; the response code is kept in mNominateCode.
     */
    private boolean postNominateRestaurant() {
        JSONObject mobj = new JSONObject();

        try {
            mobj.put("type", "nominate");
            // The body holds the type, the typed description, the stored city read through
            // getData1, the restaurant id, the user id and the device string resource.
            mobj.put("description", mNominateDes.getText().toString());
            mobj.put("city", PrefUtil.getData1("city", NominateActivity.this));
            mobj.put("restaurantId", mResId);
            mobj.put("userId", PrefUtil.getData("user_id", NominateActivity.this));
            mobj.put("createFrom", getString(R.string.device));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // Posted with empty strings for the two trailing HttpUtil arguments.
            String responsedata = HttpUtil.apiPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant", mobj.toString(), "", "");
            JSONObject jsonObj = new JSONObject(responsedata);
            mNominateCode = jsonObj.getString("http_code");
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure, whether in the request, in JSON parsing or a missing http_code, resets
            // the code to "", which onPostExecute treats as a failure.
            mNominateCode = "";
        }

        // The return value carries nothing; onPostExecute decides from mNominateCode alone.
        return false;
    }

    /**
     * Inner Class <code>RestaurantNominate</code> posts the nomination and opens the next screen on success.
     */
    private class RestaurantNominate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Message 0 is sent before the request and message 1 when it completes, whatever the
            // outcome, so the two stay paired.
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return postNominateRestaurant();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            // Only "200" counts as success. A "from" of "1" returns to RestaurantDetails with the
            // same id, any other value goes to SearchListing, and this screen finishes in both
            // cases. Any other code keeps the screen open with a toast so the user can submit
            // again.
            if (mNominateCode.equals("200")) {
                if (mFrom.equals("1")) {
                    Intent mIntent = new Intent(NominateActivity.this, RestaurantDetails.class);
                    mIntent.putExtra("id", mResId);
                    startActivity(mIntent);
                    finish();
                } else {
                    Intent mIntent = new Intent(NominateActivity.this, SearchListing.class);
                    startActivity(mIntent);
                    finish();
                }
            } else {
                Toast.makeText(NominateActivity.this, "Nomination failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
