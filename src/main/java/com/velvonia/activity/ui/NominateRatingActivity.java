/*
 * Shows the nominee's name, an address built from location, city and state, and the image passed
 * in the intent, and starts each rating bar at the value from the extras. Done requires at least
 * one star on all three bars. The ratings are then written straight into the static list that
 * section() picks from NominationListActivity by the type extra, so the change reaches that screen
 * without a result intent.
 */
package com.velvonia.activity.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rates one nominee of NominationListActivity for food, service and atmosphere (1 to 5 stars each).
 * Done writes the three ratings into the nominee's row of that section's list ("type" "1" to "5",
 * row "position") and sets Utils.mCotinue, so that the list redraws when it comes back.
 */
public class NominateRatingActivity extends AppCompatActivity {

    private RatingBar mFood, mService, mAtmosphere;
    /**
     * Both values come from the intent. mPosition must be a numeric index into the section list,
     * because Done parses it and reads that row.
     */
    private String mType = "", mPosition = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nominate_rating);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        TextView name = (TextView) findViewById(R.id.rest_name);
        TextView address = (TextView) findViewById(R.id.address);
        ImageView image = (ImageView) findViewById(R.id.rest_image);
        mFood = (RatingBar) findViewById(R.id.food_rating);
        mService = (RatingBar) findViewById(R.id.service_rating);
        mAtmosphere = (RatingBar) findViewById(R.id.atmosphere_rating);
        Button done = (Button) findViewById(R.id.rating_done);

        mType = getIntent().getStringExtra("type");
        mPosition = getIntent().getStringExtra("position");
        name.setText(getIntent().getStringExtra("rest_name"));
        StringBuilder place = new StringBuilder();
        // Empty or missing parts are skipped and the rest are joined with ", ". For example, an
        // empty location with city A and state B gives "A, B".
        for (String part : new String[]{getIntent().getStringExtra("location"), getIntent().getStringExtra("city"), getIntent().getStringExtra("state")}) {
            if (!TextUtils.isEmpty(part)) {
                place.append(place.length() > 0 ? ", " : "").append(part);
            }
        }
        address.setText(place);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("rest_image"))) {
            Utils.imageLoader.displayImage(getIntent().getStringExtra("rest_image"), image, Utils.options);
        }
        mFood.setRating(stars("food"));
        mService.setRating(stars("service"));
        mAtmosphere.setRating(stars("atmosphere"));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts truncate ratings to whole stars, so a bar at 0.5 counts as 0 and
                // blocks Done.
                int food = (int) mFood.getRating(), service = (int) mService.getRating(), atmosphere = (int) mAtmosphere.getRating();
                if (food == 0 || service == 0 || atmosphere == 0) {
                    UIUtils.showSnackBar(mFood, getString(R.string.rate_all));
                    return;
                }
                // The row is changed in place in the shared list. Integer.parseInt throws on a
                // missing or non-numeric position, and an index past the end of the list also
                // throws.
                HashMap<String, String> nominee = section().get(Integer.parseInt(mPosition));
                nominee.put("food", String.valueOf(food));
                nominee.put("service", String.valueOf(service));
                nominee.put("atmosphere", String.valueOf(atmosphere));
                Utils.mCotinue = true;
                finish();
            }
        });
    }

    /**
     * A missing or non-numeric extra makes parseInt throw NumberFormatException, which gives 0, an
     * empty bar.
     */
    private int stars(String key) {
        try {
            return Integer.parseInt(getIntent().getStringExtra(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Types "2" to "5" select their lists; any other type, including "1" or null, falls back to
     * the restaurant list.
     */
    private ArrayList<HashMap<String, String>> section() {
        if ("2".equals(mType)) {
            return NominationListActivity.mBestBarlist;
        } else if ("3".equals(mType)) {
            return NominationListActivity.mBestCafelist;
        } else if ("4".equals(mType)) {
            return NominationListActivity.mBestMyanmarlist;
        } else if ("5".equals(mType)) {
            return NominationListActivity.mBestBeerlist;
        }
        return NominationListActivity.mBestRestaurantlist;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, whether or not it is the home button.
        return true;
    }
}
