/*
 * Shows promotions in a ListView, with one trailing footer position after the data rows. getView
 * sends positions inside the list to getDataRow and the last position to getFooterView. getDataRow
 * reuses a cached holder and fills the restaurant name, discount, offer text, two images and the
 * validity dates. The footer is a blank view once loading is marked finished, and the list_footer
 * layout otherwise. Tapping a data row opens the restaurant details screen with the map's
 * "restaurantId" as the "id" extra.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionAdapter extends BaseAdapter {
    protected int serverListSize = -1;
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;
    private Context mContext;
    private final ArrayList<HashMap<String, String>> promotionlist;
    private LayoutInflater inflater;
    private final Boolean mLoadingFinished;
    public PromotionAdapter(Context context, ArrayList<HashMap<String, String>> promotionlist,Boolean loadingFinished) {
        this.promotionlist = promotionlist;
        this.mContext = context;
        mLoadingFinished=loadingFinished;
    }

    @Override
    public int getCount() {
        // The extra position is the footer: for five promotions, positions 0 to 4 are rows and 5
        // is the footer.
        return promotionlist.size() + 1;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions at or beyond the list size are the footer, matching the slot added in
        // getCount.
        return position >= promotionlist.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer and the promotion's map otherwise.
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? promotionlist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getItemViewType(position) == VIEW_TYPE_LOADING ? getFooterView(position, convertView, parent)
                : getDataRow(position, convertView, parent);
    }

    public View getFooterView(int position, View convertView, ViewGroup parent)
    {
        // With serverListSize at its initial -1, every position passes the first test, so
        // mLoadingFinished alone decides. It is unboxed here, so it must not be null.
        if (position >= serverListSize && mLoadingFinished)
        {
            return new View(mContext);
        }

        // A recycled footer view is returned as it is, since list_footer has nothing
        // position-specific to fill.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_footer, null);

        }
        return convertView;
    }

    public View getDataRow(final int position, View convertView, ViewGroup parent)
    {
        viewHold viewholder = null;

        // A fresh row is inflated only when nothing is recycled; its holder goes into the tag so
        // reused rows skip the lookups.
        if (convertView == null) {
            viewholder = new viewHold();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_promotion_item, null);
            viewholder.mRestaurantName=(TextView)convertView.findViewById(R.id.restaurant_name);
            viewholder.mValidDate=(TextView)convertView.findViewById(R.id.valid_date);
            viewholder.mPercentage=(TextView)convertView.findViewById(R.id.percentage);
            viewholder.mCtime=(TextView)convertView.findViewById(R.id.time_txt);
            viewholder.mOffer_txt=(TextView)convertView.findViewById(R.id.offer_txt);
            viewholder.mPromotion_img=(ImageView)convertView.findViewById(R.id.promotion_img);
            viewholder.mRest_img=(ImageView)convertView.findViewById(R.id.restaurant_img);
            viewholder.mUploadImageLay=(RelativeLayout)convertView.findViewById(R.id.image_lay);
            convertView.setTag(viewholder);
        } else
            viewholder = (viewHold) convertView.getTag();
        // The listener is set before the try block, so a row still opens the details screen even
        // if filling its fields fails.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RestaurantDetails.class).putExtra("id",promotionlist.get(position).get("restaurantId")));
            }
        });
        try{
            viewholder.mRestaurantName.setText(promotionlist.get(position).get("name"));
            // The discount is shown verbatim followed by "%": "20" gives "20%", and a missing
            // value gives "null%".
            viewholder.mPercentage.setText(promotionlist.get(position).get("discount")+"%");
            viewholder.mOffer_txt.setText("We offer " +promotionlist.get(position).get("discount")+ "% off discount for everyone.\nDon't miss the chance");

            // When "resta_image" is empty, the loader resets the image view and its tag is cleared.
            Utils.imageLoader.displayImage(promotionlist.get(position).get("resta_image"), viewholder.mPromotion_img,
                    Utils.options);
            // The tag holds the URL just requested, or null when there is none, so it always
            // matches this row rather than a recycled one.
            if(!TextUtils.isEmpty( promotionlist.get(position).get("resta_image"))){
                viewholder.mPromotion_img.setTag(promotionlist.get(position).get("resta_image"));
            }else {
                viewholder.mPromotion_img.setTag(null);
            }
            if(!TextUtils.isEmpty(promotionlist.get(position).get("image"))){
                Utils.imageLoader.displayImage(promotionlist.get(position).get("image"), viewholder.mRest_img,
                        Utils.options);
            }else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant_small,viewholder.mRest_img, Utils.options);
            }

            // This call runs last, so if it throws, all the text and images above are already set
            // for this row.
            Utils.parseDateToddMMyyyy(promotionlist.get(position).get("startDate"), promotionlist.get(position).get("endDate"),viewholder.mValidDate);

        }catch (Exception e){
            // On failure the row is still returned, and any fields not yet set keep the values of
            // the row this view showed before.
            Log.e("PromotionAdapter", "Failed to bind promotion row " + position, e);
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the tag so a recycled row can be refilled directly.
     */
    class viewHold {
        public RelativeLayout mUploadImageLay;
        public TextView mRestaurantName,mValidDate, mPercentage,mCtime,mOffer_txt;
        public ImageView mPromotion_img,mRest_img;
    }
    public int getViewTypeCount()
    {
        // There are two types, footer and data row, matching the constants from getItemViewType.
        return 2;
    }
}
