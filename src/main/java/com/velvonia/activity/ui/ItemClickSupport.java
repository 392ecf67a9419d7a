/*
 * addTo registers a child-attach listener on the RecyclerView, so every row view gets the one
 * shared click listener as it is attached. That listener finds the row's view holder and passes
 * its adapter position to whatever listener setOnItemClickListener last stored. The stored
 * listener can be replaced at any time, and clicks are ignored while it is null.
 */
package com.velvonia.activity.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Click listening for the rows of a RecyclerView: each row, as it is attached, reports a click with
 * its adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
                // pending changes, and that value is passed on unchanged.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Setting the listener on attach also covers rows created later and recycled rows.
                // It replaces any click listener already set on the row's root view.
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call adds another attach listener. Returning the new instance lets
     * setOnItemClickListener be chained.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
