/*
 * Changes how a scrolling view below an AppBarLayout is measured inside a CoordinatorLayout,
 * giving a full-height child enough height to fill the screen once the app bar has scrolled away.
 * onMeasureChild finds the first AppBarLayout among the child's dependencies and measures the
 * child itself; in every other case it returns false, so the parent measures the child the normal
 * way.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
        super();
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(
            CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        // Only children that ask for MATCH_PARENT height are resized; fixed and wrap_content
        // heights pass through.
        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            final List<View> dependencies = parent.getDependencies(child);

            if (dependencies.isEmpty()) {
                return false;
            }

            final AppBarLayout appBar = findFirstAppBarLayout(dependencies);
            // The app bar's measured height is only used once it has been laid out.
            if (appBar != null && ViewCompat.isLaidOut(appBar)) {
                if (ViewCompat.getFitsSystemWindows(appBar)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }

                // Example: a 1000 px parent with a 200 px app bar, a 150 px scroll range and no
                // height used gives 800 + min(150, 1000) = 950 px, measured exactly.
                final int availableHeight = parent.getHeight() - appBar.getMeasuredHeight();
                int parentHeightMeasure;

                // Add back the part of the app bar that can scroll away
                final int searchBar = parent.getHeight();
                final int totalScrollRange = appBar.getTotalScrollRange();
                int height = Math.min(totalScrollRange, searchBar - heightUsed);
                parentHeightMeasure = View.MeasureSpec.makeMeasureSpec(availableHeight + height,
                        View.MeasureSpec.EXACTLY);

                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                        parentHeightMeasure, heightUsed);

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout in list order, or null when there is none.
     */
    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        final int count = views.size();
        for (int i = 0; i < count; i++) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

}
