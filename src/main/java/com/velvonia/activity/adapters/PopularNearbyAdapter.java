/*
 * Binds nearby restaurants from a list of string maps into a RecyclerView, one nearby_item card
 * per map. onCreateViewHolder inflates the card, and the ViewHolder looks up its child views once.
 * onBindViewHolder sets fonts, the name, the street-and-location line and the image. It then
 * attaches a click listener that opens the restaurant details screen with the map's "_id" as the
 * "id" extra. The list is a public field read directly on each bind and count.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PopularNearbyAdapter extends RecyclerView.Adapter<PopularNearbyAdapter.ViewHolder> {
    Context mConext;
    public ArrayList<HashMap<String, String>> mNearByList;

    public PopularNearbyAdapter(Context context, ArrayList<HashMap<String, String>> mNearByLists) {
        this.mConext = context;
        this.mNearByList = mNearByLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card layout parameters suited to
        // the parent, while leaving the attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TextView mTitle = holder.mTitle;
        final TextView mLocation = holder.mLocation;
        final TextView mTrending = holder.mTrending;
        final ImageView ItemImage = holder.ItemImage;
        final LinearLayout itemLay = holder.itemLay;
        // Both typefaces are created from the asset files again on every bind.
        Typeface light = Typeface.createFromAsset(mConext.getAssets(), "fonts/AauxNext-Rg.ttf");
        Typeface bold = Typeface.createFromAsset(mConext.getAssets(), "fonts/AauxNext-Sm.ttf");
        mTitle.setTypeface(bold);
        mLocation.setTypeface(light);
        mTrending.setTypeface(light);
        mTitle.setText(mNearByList.get(position).get("name"));
        // The line is street, then " ,", then location; a missing key prints as "null", so street
        // "Main" with no location gives "Main ,null".
        mLocation.setText(mNearByList.get(position).get("street") + " ," + mNearByList.get(position).get("location"));
        Utils.imageLoader.displayImage(mNearByList.get(position).get("resta_image"), ItemImage,Utils.options);

        itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the extra comes from whichever map
                // sits at that index when the card is tapped.
                mConext.startActivity(new Intent(mConext, RestaurantDetails.class).putExtra("id", mNearByList.get(position).get("_id")));
            }
        });

    }


    @Override
    public int getItemCount() {
        // There is one card per map, with no header or footer positions.
        return mNearByList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle, mLocation,mTrending;
        public ImageView ItemImage;
        public LinearLayout itemLay;

        /**
         * Looks up each child view once when the holder is created, so binds only set values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemLay = (LinearLayout)itemView.findViewById(R.id.near_by_lay);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mLocation = (TextView) itemView.findViewById(R.id.location);
            mTrending = (TextView) itemView.findViewById(R.id.trending);
            ItemImage = (ImageView) itemView.findViewById(R.id.item_image);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
