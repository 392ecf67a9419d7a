/*
 * Lists flavour choices as radio buttons, one per map, and keeps the chosen flavour in static
 * fields of Utils rather than in the adapter. Binding a row checks its button when
 * Utils.mFlavourId equals that row's _id. Checking a button writes the row's id, name, extra price
 * and type to Utils, updates the price label passed in, and refreshes the list so every other row
 * is rebound unchecked. The one extra position past the list always yields an empty view.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FlavourAdapter extends BaseAdapter {

	public static final int VIEW_TYPE_LOADING = 0; // footer
	public static final int VIEW_TYPE_ACTIVITY = 1;
	protected int serverListSize = -1;
	private LayoutInflater inflater;
	private Context mContext;
	private int count = 1;
	private final ArrayList<HashMap<String, String>> mFlavourList;
	/**
	 * A label owned by the calling screen; this adapter changes its visibility and text when a
	 * flavour is picked.
	 */
	private TextView mPrice;
	int mSelectedPosition = -1;

	public FlavourAdapter(Context context,
			ArrayList<HashMap<String, String>> mFlavourList, TextView mPrice) {
		this.mFlavourList = mFlavourList;
		this.mContext = context;
		this.mPrice = mPrice;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// One slot past the list for the footer, matching getItemViewType.
		return mFlavourList.size() + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
	}

	@Override
	public int getItemViewType(int position) {
		return position >= mFlavourList.size() ? VIEW_TYPE_LOADING
				: VIEW_TYPE_ACTIVITY;
	}

	@Override
	public Object getItem(int position) {
		return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mFlavourList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_LOADING) {
			return getFooterView(position, convertView, parent);
		} else {
			return getDataRow(position, convertView, parent);
		}
	};

	public View getFooterView(int position, View convertView, ViewGroup parent) {
		// Both branches return a blank view, so the footer never shows content.
		if (position >= serverListSize) {
			return new View(mContext);
		}
		return new View(mContext);
	}

	public View getDataRow(final int position, View convertView,
			ViewGroup parent) {
		viewHold holder;
		if (convertView == null) {
			holder = new viewHold();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.flavour_item, null);

			holder.mFlavourName = (RadioButton) convertView
					.findViewById(R.id.menu);
			convertView.setTag(holder);
		} else {
			holder = (viewHold) convertView.getTag();
		}
		try {
			System.out.println("mFlavourList " + mFlavourList.size());
			holder.mFlavourName.setText(mFlavourList.get(position).get("name"));
			// The old listener is removed first so the setChecked calls below, on a recycled
			// button, do not run the previous row's handler and overwrite the selection.
			holder.mFlavourName.setOnCheckedChangeListener(null);
			// When no flavour is chosen yet the checked state is left as inflated or as the
			// recycled view had it.
			if (!TextUtils.isEmpty(Utils.mFlavourId)) {
				if (Utils.mFlavourId.equals(mFlavourList.get(position).get(
						"_id"))) {
					holder.mFlavourName.setChecked(true);
				} else {
					holder.mFlavourName.setChecked(false);
				}
			}

			holder.mFlavourName
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking does nothing; the selection only moves when another row
							// is checked.
							if (isChecked == true) {
								try {

									Utils.mFlavourId = mFlavourList
											.get(position).get("_id");
									Utils.mFlavourName = mFlavourList.get(
											position).get("name");
									Utils.mExtraPrice = mFlavourList.get(
											position).get("extraPrice");
									Utils.mFlavourType = mFlavourList.get(
											position).get("type");
									// A flavour named No Flavour, in any case, hides the extra
									// price; a missing name shows it.
									if ("No Flavour".equalsIgnoreCase(mFlavourList
											.get(position).get("name"))) {
										mPrice.setVisibility(View.GONE);
									} else {
										mPrice.setVisibility(View.VISIBLE);
										// The label joins currency and extra price with a space,
										// so currency "$" and extraPrice "2" show "$ 2".
										mPrice.setText(Utils.mCurrency + " "
												+ mFlavourList.get(position)
														.get("extraPrice"));
									}

									// Rebinding every row compares each _id against the new
									// Utils.mFlavourId, which unchecks the previously chosen
									// button since the buttons are not in one group.
									FlavourAdapter.this.notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
						}
					});
		} catch (Exception e) {
		}

		return convertView;
	}

	class viewHold {
		public RadioButton mFlavourName;
	}

}
