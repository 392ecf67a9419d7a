/*
 * Hosts three tabbed collection lists (admin, following and mine) in a ViewPager driven by a
 * sliding tab strip. Creating the view sets shared static flags in Utils, and onStop and onDestroy
 * reset mMineFrag and FromCollections. mMineFrag decides whether the third tab opens instead of
 * the first. Choosing tab 1 or 2 without a stored user id opens LaunchActivity, and onResume moves
 * such a guest back to tab 0.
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

public class CollectionFragment extends Fragment {

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_basefragment, container, false);




        Utils.mTabType = true;
        Utils.mFromWhere = "feed";

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Pages are created through the child fragment manager, so the tab fragments belong to
        // this fragment rather than to the activity.
        mViewPager.setAdapter(new CollectionFragment.SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        // Keeps one page on each side of the current one alive; with three pages, the middle tab
        // keeps both others loaded.
        mViewPager.setOffscreenPageLimit(1);
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Attach the view pager to the tab strip
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDistributeEvenly(true);

        // The indicator uses the primary colour for every tab, and a divider colour of 0 is a
        // fully transparent colour int.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }

        });

        System.out.println("Utils.FromCollections  mMineFrag" + Utils.mMineFrag);
        // mMineFrag, set elsewhere, opens the mine tab directly; otherwise the admin tab opens
        // first.
        if (Utils.mMineFrag) {
            mViewPager.setCurrentItem(2);

        } else {

            mViewPager.setCurrentItem(0);
        }


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tabs 1 and 2 need a logged-in user, so the check runs on every selection, and a
                // guest is sent to the log-in screen each time they reach either tab.
                if (position == 1) {
                    if (TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                } else if (position == 2) {
                    if (TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                        startActivity(new Intent(getActivity(), LaunchActivity.class));
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flags so that a later creation opens the admin tab unless mMineFrag is
        // set again.
        Utils.mMineFrag = false;
        Utils.FromCollections = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also cleared on stop, so the flags do not survive the fragment leaving the screen.
        Utils.mMineFrag = false;
        Utils.FromCollections = false;

    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Runs when returning from LaunchActivity: mMineFrag still takes priority, and otherwise a
        // user without an id is put back on tab 0.
        if (Utils.mMineFrag) {
            mViewPager.setCurrentItem(2);
        } else if (TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
            // A guest who backed out of the log-in screen goes back to the tab that needs none.
            mViewPager.setCurrentItem(0);
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only the first time each position is needed and then
     * reuses the fragment kept by the fragment manager.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 3;
        private String tabtitles[];

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // The title order must match the positions returned by getItem: admin, following,
            // mine.
            tabtitles = new String[]{getString(R.string.admin), getString(R.string.following), getString(R.string.mine),};

        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AdminCollection();
                case 1:
                    return new FollowingCollection();
                case 2:
                    return new MyCollectionFragment();
            }
            // getCount is 3, so the pager asks only for positions 0 to 2; any other position gets
            // an empty Fragment.
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }


    }
}
