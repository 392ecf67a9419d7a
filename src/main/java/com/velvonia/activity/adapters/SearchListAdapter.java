/*
 * Backs the search suggestion dropdown: each map becomes a row showing its trimmed "name" and
 * "type". Tapping an "outlet" row opens the restaurant details screen with the map's "id". Tapping
 * any other type stores the id in a static Utils field, as mCusineId for "cuisine" and as mTagId
 * otherwise, then opens the search listing screen. Both paths hide the keypad, hide HomeFragment's
 * static dropdown and clear its search text. Creating the adapter resets Utils.mCusineId to an
 * empty string.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.fragment.HomeFragment;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<HashMap<String, String>> mSearchList;

    public SearchListAdapter(Context context, ArrayList<HashMap<String, String>> searchLists) {
        this.context = context;
        this.mSearchList =searchLists;
        // Only mCusineId is reset here; mTagId keeps whatever an earlier selection stored.
        Utils.mCusineId="";
    }
    /**
     * This field is shared by all rows and overwritten on each getView. The click handler reads it
     * when tapped, so it gets the most recently bound holder and uses only its view to hide the
     * keypad.
     */
    viewHold viewholder = null;

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            viewholder = new viewHold();
            convertView = inflater.inflate(R.layout.searchlist_item, null);
            viewholder.mTagName=(TextView) convertView.findViewById(R.id.item_name);
            viewholder.mTagType=(TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(viewholder);
        } else
            viewholder = (viewHold) convertView.getTag();
        try{
            // Trim is called on the raw value, so a missing "name" or "type" throws, and the catch
            // below leaves the row unclickable.
            viewholder.mTagName.setText(mSearchList.get(position).get("name").trim());
            viewholder.mTagType.setText(mSearchList.get(position).get("type").trim());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSearchList.get(position).get("type").equals("outlet")) {
                    Utils.hideKeypad(context, viewholder.mTagType);
                    Intent i = new Intent(context, RestaurantDetails.class);
                    i.putExtra("id", mSearchList.get(position).get("id"));
                   context. startActivity(i);
                    HomeFragment.mSearchDropDown.setVisibility(View.GONE);
                    HomeFragment.mSearchEdit.setText("");
                }else {
                    Utils.hideKeypad(context,viewholder.mTagType);
                    // A "cuisine" choice sets mCusineId without clearing mTagId, and any other
                    // type sets mTagId without clearing mCusineId.
                    if(mSearchList.get(position).get("type").equals("cuisine")){
                        Utils.mCusineId =mSearchList.get(position).get("id");
                    }else{
                        Utils.mTagId =mSearchList.get(position).get("id");
                    }
                    Intent i = new Intent(context, SearchListing.class);
                    context.startActivity(i);
                    HomeFragment.mSearchDropDown.setVisibility(View.GONE);
                    HomeFragment.mSearchEdit.setText("");
                }
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the listener keeps a recycled view from opening the previous row's target.
            convertView.setOnClickListener(null);
        }
        return convertView;

    }
    class viewHold {
        public TextView mTagName,mTagType;
    }
}
