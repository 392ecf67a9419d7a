/*
 * Reads the theme's divider drawable once, reserves its intrinsic width to the right of each child
 * in getItemOffsets, and draws it in that gap in onDraw. When the theme has no divider, both
 * methods leave no gap and draw nothing.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider (android:listDivider) between the columns of a horizontal RecyclerView
 * (WriteAreview's friends row, the one list that uses it; it passes LinearLayoutManager.HORIZONTAL).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation) {
        // The attribute array must be recycled after the drawable is read, as the next line does.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // The loop stops before the last attached child, so no divider is drawn after it, although
        // getItemOffsets still reserves the gap there.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts past the child's right margin and spans the parent's height minus
            // the vertical padding. For example, a child ending at x=200 with margin 8 and a 2 px
            // divider fills x 208 to 210.
            int left = child.getRight() + params.rightMargin;
            mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(),
                    parent.getHeight() - parent.getPaddingBottom());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Math.max turns the -1 intrinsic width that drawables without a fixed size report
            // into a zero gap.
            outRect.set(0, 0, Math.max(0, mDivider.getIntrinsicWidth()), 0);
        }
    }
}
