/*
 * Lists a restaurant's promotions in a RecyclerView, one activiy_rest_promotion card per map. Each
 * bind fills the description, discount, offer text, promotion image and validity dates, then sets
 * the layout parameters of the card's frame. With a single promotion, the frame matches the
 * parent's width. With several, it gets a fixed pixel width picked from Utils.width. Any exception
 * during a bind is caught and dropped, leaving the card as far as it got.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RestaurantPromotionAdapter  extends RecyclerView.Adapter<RestaurantPromotionAdapter.RecyclerViewHolders> {

    private ArrayList<HashMap<String, String>> promotionlist;
    private Context context;
    public RestaurantPromotionAdapter(Context context, ArrayList<HashMap<String, String>> promotionlist) {
        this.promotionlist = promotionlist;
        this.context = context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root gives the card no layout parameters from the parent; each
        // bind sets the frame's parameters explicitly instead.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activiy_rest_promotion, null);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holders, final int position) {

        try {
            // Both branches are needed because a recycled holder keeps the previous card's
            // visibility, so a hidden description must be shown again.
            if(!TextUtils.isEmpty(promotionlist.get(position).get("description"))){
                holders.mDesc.setVisibility(View.VISIBLE);
                holders.mDesc.setText(promotionlist.get(position).get("description"));
            }else {
                holders.mDesc.setVisibility(View.GONE);
            }
            // The discount is shown verbatim with "%", so "15" shows "15%".
            holders.mPercentage.setText(promotionlist.get(position).get("discount") + "%");
            holders.mOffer_txt.setText("We offer " + promotionlist.get(position).get("discount") + "% off discount for everyone.\nDon't miss the chance");

            if (!TextUtils.isEmpty(promotionlist.get(position).get("resta_image"))) {
                Utils.imageLoader.displayImage(promotionlist.get(position).get("resta_image"), holders.mPromotion_img,
                        Utils.options);
                holders.mPromotion_img.setTag(promotionlist.get(position).get("resta_image"));
            } else {
                // Clearing the drawable keeps a recycled holder from showing the previous
                // promotion's image when this one has none.
                holders.mPromotion_img.setImageDrawable(null);
                holders.mPromotion_img.setTag(null);
            }

            Utils.parseDateToddMMyyyy(promotionlist.get(position).get("startDate"), promotionlist.get(position).get("endDate"), holders.mValidDate);

            // With exactly one promotion, every width branch sets the same MATCH_PARENT by
            // WRAP_CONTENT parameters, so the single card spans the parent.
            if (promotionlist.size() == 1) {
                if (Utils.width == 1080) {
                    holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                } else if (Utils.width == 1440) {
                    holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                } else if (Utils.width == 720) {
                    holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                } else if (Utils.width == 540) {
                    holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                } else {
                    holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
            // Card widths leave a margin: 1080→1020 (60), 1440→1360 (80), 720→680 (40) and 540→500
            // (40). Any other screen width gets 1360, capped at the screen width.
            if (Utils.width == 1080) {
                holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                        1020,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            } else if (Utils.width == 1440) {
                holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                        1360,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            } else if (Utils.width == 720) {
                holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                        680,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            } else if (Utils.width == 540) {
                holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                        500,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

            } else {
                // For an unlisted width, the card is 1360 pixels or the display width if that is
                // smaller: a 1200-pixel display gives min(1360, 1200) = 1200, and a 1600-pixel one
                // gives 1360.
                holders.mFrameLay.setLayoutParams(new RelativeLayout.LayoutParams(
                        Math.min(1360, holders.itemView.getResources().getDisplayMetrics().widthPixels),
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Prints the list size to standard output on every call.
        System.out.println("Position ads " + promotionlist.size());
        // There is one card per map, with no extra positions.
        return (promotionlist.size());
    }

    /**
     * Looks up the card's views once at creation; mFrameLay is the view whose layout parameters
     * change on each bind.
     */
    class RecyclerViewHolders extends RecyclerView.ViewHolder  {
        public RelativeLayout mUploadImageLay,mFrameLay,mPromotionLay;
        public TextView mValidDate, mPercentage, mOffer_txt,mDesc;
        public ImageView mPromotion_img;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            mValidDate = (TextView)itemView.findViewById(R.id.valid_date);
            mPercentage = (TextView)itemView.findViewById(R.id.percentage);
            mOffer_txt = (TextView)itemView.findViewById(R.id.offer_txt);
            mDesc = (TextView)itemView.findViewById(R.id.description);
            mPromotion_img = (ImageView)itemView.findViewById(R.id.promotion_img);
            mUploadImageLay = (RelativeLayout)itemView.findViewById(R.id.image_lay);
            mFrameLay = (RelativeLayout)itemView.findViewById(R.id.reviewinclude_lay);
            mPromotionLay = (RelativeLayout)itemView.findViewById(R.id.promotion_lay);
        }

    }
}
