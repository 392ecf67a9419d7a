/*
 * Shows a two-page pager of followers and followings under sliding tabs, with a toolbar that holds
 * a back control and a button that opens FindFoodies. onCreate wires the pager to
 * SampleFragmentPagerAdapter and the SlidingTabLayout, and sets the shared Utils.mTabType flag.
 * onResume reads the shared Utils.mNavi flag to jump once to the followings page. The page
 * listener and the ActionBar.TabListener methods keep the platform action bar's tab selection in
 * step with the pager whenever that action bar exists.
 */
package com.velvonia.activity.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.fragment.FollowersFragment;
import com.velvonia.activity.fragment.FollowingFragment;
import com.velvonia.activity.utils.Utils;

/**
 * Follower and Following page.
 */
public class FollowerFollowing extends AppCompatActivity implements ActionBar.TabListener {
    private TextView mTitle;
    Toolbar toolbar;
    ViewPager mViewPager;
    /**
     * The page onResume jumps to when Utils.mNavi is set; index 1 is the followings page.
     */
    private int num = 1;
    //Define back
    private LinearLayout mBackLay;
    private LinearLayout mFineFoodies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.following_follower);
        Utils.mTabType = true;
        /**
         * Initialize
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mBackLay = (LinearLayout) toolbar.findViewById(R.id.back_press);
        mTitle = (TextView) toolbar.findViewById(R.id.text_toolbar);
        mFineFoodies = (LinearLayout) toolbar.findViewById(R.id.find_food);
        mTitle.setText(FollowerFollowing.this.getString(R.string.follower));
        // This is the platform action bar, not the support one, and it can be null; the page
        // listener checks for null before using it.
        final ActionBar actionBar = getActionBar();

//This is to create a view page Menu
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mBackLay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                }
        );

//Event listener when page is changed
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if (actionBar != null) actionBar.setSelectedNavigationItem(position);

                    }
                });

        mViewPager.setAdapter(new SampleFragmentPagerAdapter(
                getSupportFragmentManager(), FollowerFollowing.this));
        // With only two pages, a limit of one keeps both fragments alive while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mViewPager);
        slidingTabLayout
                .setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                    @Override
                    public int getIndicatorColor(int position) {
                        // Every tab's indicator uses colorPrimary, and dividers get color 0, which
                        // is fully transparent.
                        return getResources().getColor(
                                R.color.colorPrimary);
                    }

                    @Override
                    public int getDividerColor(int position) {
                        return 0;

                    }
                });
        // Finishes on any touch event, including the first press, not only on a completed click;
        // returning false also leaves the event to the click listener.
        mBackLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        mFineFoodies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(FollowerFollowing.this,
                        FindFoodies.class));

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared after use, so the jump to page num happens once each time it is set.
        if (Utils.mNavi) {
            mViewPager.setCurrentItem(num);
            Utils.mNavi = false;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Selecting a tab in the platform action bar moves the pager to the same index.
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must stay equal to the length of tabtitles, since getPageTitle indexes that array
         * directly.
         */
        final int PAGE_COUNT = 2;
        private String tabtitles[];
        String count = "10";

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            tabtitles = new String[]{
                    FollowerFollowing.this.getString(R.string.follower),
                    FollowerFollowing.this.getString(R.string.followings),

            };
        }
//Below is to return the according fragment depending on what tab is selected

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives followers and 1 gives followings. FragmentPagerAdapter calls this
            // only when a page has no fragment yet, and the default branch is reached only for
            // positions beyond PAGE_COUNT.
            switch (position) {
                case 0:
                    return new FollowersFragment();
                case 1:
                    return new FollowingFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

    }
}
