/*
 * Shows a points screen. The points count arrives as a string extra and picks one of four bands.
 * The band sets the badge button's background and label, the level text colour, the points still
 * needed to reach the band's upper limit, and a progress bar measured against that limit. A
 * missing or non-numeric extra makes Integer.valueOf throw before any text is set, and the catch
 * leaves the layout as inflated. The view-all link opens LevelUpActivity, and Up closes the
 * screen.
 */
package com.velvonia.activity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonia.activity.R;

public class Statistics extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView mViewAllLevel, mLevels, mTotalPoints, mNeedPoints;
    private ProgressBar mProgress;
    private Button mFoodieBtn;
    /**
     * Defaults to 0, which falls in the first band.
     */
    private int mPoints = 0;
    /**
     * Upper limit of the current band; the needed-points text is this value minus mPoints.
     */
    private Integer needvalue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewAllLevel = (TextView) findViewById(R.id.viewalllevel);
        mProgress = (ProgressBar) findViewById(R.id.ProgressBar);
        mFoodieBtn = (Button) findViewById(R.id.catchup);
        mLevels = (TextView) findViewById(R.id.levels);
        mTotalPoints = (TextView) findViewById(R.id.totalpoints);
        mNeedPoints = (TextView) findViewById(R.id.neededpoints);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mViewAllLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Statistics.this, LevelUpActivity.class));
            }
        });

        try {
            if (getIntent() != null) {
                // The extra must be a decimal string such as "300". getStringExtra returns null
                // for a missing key or a non-string value, and valueOf then throws.
                mPoints = Integer.valueOf(getIntent().getStringExtra("points"));
            }
            mLevels.setText(mPoints + "");
            mTotalPoints.setText(mPoints + "");
            // Bands include their upper limit: 0–250, 251–1600, 1601–6000 and 6001–8000. A value
            // outside all of them, such as -5 or 8500, still shows in both totals but leaves the
            // button, colour, needed points and bar unchanged.
            if ((Integer.valueOf(mPoints) >= 0) && (Integer.valueOf(mPoints) <= 250)) {
                mFoodieBtn.setBackgroundResource(R.drawable.foodie_bg);
                mFoodieBtn.setText(getString(R.string.foodie_caps));
                needvalue = 250;
                mLevels.setTextColor(Color.parseColor("#FFD35D"));
                // For example, 100 points shows 250 - 100 = 150 needed.
                mNeedPoints.setText(String.valueOf(needvalue - Integer.valueOf(mPoints)));
                mProgress.setMax(250);
                mProgress.setProgress(Integer.valueOf(mPoints));
                // Each band swaps in its own bar drawable after setting the maximum and progress.
                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_catchingup));
            }
            if ((Integer.valueOf(mPoints) > 250) && (Integer.valueOf(mPoints) <= 1600)) {
                mFoodieBtn.setBackgroundResource(R.drawable.bigfoodie);
                mFoodieBtn.setText(getString(R.string.big_foodie_caps));
                needvalue = 1600;
                mLevels.setTextColor(Color.parseColor("#FFAE4F"));
                // For example, 1300 points shows 1600 - 1300 = 300 needed.
                mNeedPoints.setText(String.valueOf(needvalue - Integer.valueOf(mPoints)));
                // The bar's maximum is the band limit (1600), and progress is the total points.
                // For example, 1300 points shows 1300 out of 1600.
                mProgress.setMax(1600);
                mProgress.setProgress(mPoints);
                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_cleancut));
            }
            if ((Integer.valueOf(mPoints) > 1600) && (Integer.valueOf(mPoints) <= 6000)) {
                mFoodieBtn.setBackgroundResource(R.drawable.superfoodie);
                mFoodieBtn.setText(getString(R.string.super_foodie_caps));
                needvalue = 6000;
                mLevels.setTextColor(Color.parseColor("#F58552"));
                mNeedPoints.setText(String.valueOf(needvalue - Integer.valueOf(mPoints)));
                // Same here: the maximum equals the band's upper limit of 6000, so 5000 points
                // shows 5000 out of 6000.
                mProgress.setMax(6000);
                mProgress.setProgress(mPoints);
                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_impeccable));
            }
            if ((Integer.valueOf(mPoints) > 6000) && (Integer.valueOf(mPoints) <= 8000)) {
                mFoodieBtn.setBackgroundResource(R.drawable.connoisseurr);
                mFoodieBtn.setText(getString(R.string.connoisseur_caps));
                needvalue = 8000;
                mLevels.setTextColor(Color.parseColor("#E95151"));
                // For example, 7000 points shows 1000 needed and a bar at 7000 of 8000.
                mNeedPoints.setText(String.valueOf(needvalue - Integer.valueOf(mPoints)));
                mProgress.setMax(8000);
                mProgress.setProgress(mPoints);
                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_trend));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
