/*
 * Builds one centred, upper-case TextView per adapter page inside the inner horizontal
 * LinearLayout (TabStrip), and keeps three things in step with the pager: the strip's selected
 * position and fraction, which tab is marked selected, and this view's scroll. setViewPager reads
 * the page count and titles once, so the pager must already have its adapter, and pages added
 * later get no tab unless it is called again. The colorizer is read at every draw, so it may be
 * set before or after setViewPager; until it is set, no line is drawn.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles above a ViewPager, one per page, with a coloured line under the page that
 * is shown. Tapping a title turns the pager to its page; swiping the pager moves the line.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the line under the selected tab. No dividers are drawn between tabs: the
     * app's screens all answer 0 (none) for them.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so evenly distributed tabs (weight 1)
        // fill the whole row instead of collapsing.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only read while tabs are being created, so it must be called before setViewPager to have any
     * effect.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the tabs of any earlier call so that calling again does not append a second set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    // Slides the scroll from the current tab's left edge towards the next tab as
                    // the page moves; e.g. a tab at left 200, width 120, offset 0.5 gives
                    // scrollTo(260), which HorizontalScrollView clamps to its content.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A zero offset snaps the line fully under the new page even if no final
                // onPageScrolled arrives with offset 0.
                mTabStrip.onPageScrolled(position, 0f);
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        // Assumes a non-null adapter; the count is read on each pass but tabs are built only here.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setAllCaps(true);
            // 14 dp converted to pixels; at density 2 this is 28 px on every side.
            int padding = (int) (14 * density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the strip's width equally among all tabs.
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                mTabStrip.addView(tab);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // No page-change callback fires for the page already shown, so the initial selection and
        // line position are set by hand.
        selectTab(viewPager.getCurrentItem());
        mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Marks exactly the tab at position as selected; a position with no tab leaves none
            // selected.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The row of tabs; draws the selection line.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // Without this LinearLayout skips onDraw when it has no background, and the line would
            // never be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            float density = getResources().getDisplayMetrics().density;
            // Line thickness of 3 dp in pixels, drawn along the bottom edge of the strip.
            mIndicatorHeight = (int) (3 * density);
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing without a colorizer or when the selected position has no tab.
            if (mColorizer == null || getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
                return;
            }
            int height = getHeight();
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                // Interpolates each edge between the current tab and the next; e.g. current
                // 0..100, next 100..250, offset 0.4 gives left 40 and right 160.
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            mPaint.setColor(mColorizer.getIndicatorColor(mSelectedPosition));
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        }
    }
}
