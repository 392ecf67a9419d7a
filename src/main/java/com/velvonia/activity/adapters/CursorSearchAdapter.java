/*
 * Shows search suggestions from a cursor, each row a query text and an icon marking past searches
 * by the is_history column.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonia.activity.R;

public class CursorSearchAdapter extends CursorAdapter {

	public CursorSearchAdapter(Context context, Cursor cursor, int flags) {
		// The flags argument is ignored and 0 is passed, so the base adapter neither requeries nor
		// observes content changes itself.
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.search_item,
				parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new holder is built and tagged on every bind, so view lookups run each time a row is
		// bound.
		ListViewHolder vh = new ListViewHolder(view);
		view.setTag(vh);
		String query = cursor.getString(cursor.getColumnIndexOrThrow("query"));
		// Any non-zero is_history value counts as a past search and gets the history icon; zero
		// gets the search icon.
		boolean isIcon = cursor.getInt(cursor.getColumnIndexOrThrow("is_history")) != 0;
		vh.tv_content.setText(query);
		if (isIcon) {
			vh.iv_icon.setImageResource(R.drawable.ic_history_white);
		} else {
			vh.iv_icon.setImageResource(R.drawable.ic_action_action_search);
		}	
	}

	@Override
	public Object getItem(int position) {
		Cursor cursor = getCursor();
		// Positions the cursor cannot reach give an empty string, not null.
		if (cursor.moveToPosition(position)) {
			return cursor.getString(cursor.getColumnIndexOrThrow("query"));
		} else {
			return "";
		}
	}

	private class ListViewHolder {
		ImageView iv_icon;
		TextView tv_content;

		public ListViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_content = (TextView) view.findViewById(R.id.tv_str);
		}
	}
}
