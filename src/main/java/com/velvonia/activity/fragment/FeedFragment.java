/*
 * Hosts a three-tab pager of feed pages (local, personal and promotion fragments, built by the
 * inner adapter) under a sliding tab strip. onCreateView wires the pager, adapter and tab strip,
 * may jump to the third tab based on a static flag in Utils, and installs a page listener that
 * sends users without a stored user id to LaunchActivity when they reach the second tab.
 */
package com.velvonia.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvonia.activity.R;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.SlidingTabLayout;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

public class FeedFragment extends Fragment {
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(new
                SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        // Keeps one page on each side of the current one alive, so with three tabs the middle tab
        // holds both neighbours in memory.
        mViewPager.setOffscreenPageLimit(1);
        System.out.println("fromCCC" + Utils.mFeedFrom);



        // Runs before the page listener is attached below, so this jump to index 2 (the promotion
        // tab) never triggers the login check in onPageSelected.
        if (Utils.mFeedFrom.equals("Home")) {
            mViewPager.setCurrentItem(2);
        }

        Utils.mTabType=true;
        Utils.mFromWhere="feed";
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }

            @Override
            public int getDividerColor(int position) {
                // Zero is a fully transparent ARGB colour, so no divider shows between tabs.
                return 0;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // "My feed" needs a logged-in user
                if (position == 1) {
                    // An empty or missing stored user id means nobody is logged in; the pager goes
                    // back to tab 0 before the login screen starts, so returning from it does not
                    // land on the personal feed.
                    if (TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        mViewPager.setCurrentItem(0);
                        startActivity(new Intent(getActivity(), LaunchActivity.class));

                    }
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        return view;
    }


    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are resolved through the enclosing fragment's getString when the adapter is built
         * in onCreateView, while the fragment is attached; their order must match getItem.
         */
        private String tabtitles[] = new String[]{getString(R.string.localfeed), getString(R.string.myfeed), getString(R.string.promo)};
        final int PAGE_COUNT = 3;

        public SampleFragmentPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
            super(fm);

        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LocalFeedFragment();

                case 1:
                    return new MyFeedFragment();

                case 2:
                    return new PromotionFragment();

            }
            // Only reached for positions outside 0..2, which getCount never produces; it returns
            // an empty fragment rather than null.
            return new android.support.v4.app.Fragment();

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
