/*
 * Fills a ListView with past orders: one row per map in the list, plus one extra trailing position
 * that always renders as an empty View. getView asks getItemViewType whether a position falls
 * inside the list. Positions inside go to getDataRow, which reuses a holder kept in the row's tag
 * and fills name, area, price, status text, order time and image from string keys of the map.
 * Tapping a row whose status text is not the cancelled string opens the order status screen with
 * the order's id, currency and delivery time as extras. The adapter reads the list it was given
 * directly rather than a copy.
 */
package com.velvonia.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.ui.OrederStatus;
import com.velvonia.activity.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class OrderHistoryAdapter extends BaseAdapter {
    protected int serverListSize = -1;
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;
    private Context mContext;
    private final ArrayList<HashMap<String, String>> promotionlist;
    private LayoutInflater inflater;
    private final Boolean mLoadingFinished;
    public OrderHistoryAdapter(Context context, ArrayList<HashMap<String, String>> promotionlist,Boolean loadingFinished) {
        this.promotionlist = promotionlist;
        this.mContext = context;
        mLoadingFinished=loadingFinished;
    }

    @Override
    public int getCount() {
        // The +1 reserves the last position for the footer: with three orders, positions 0 to 2
        // are rows and 3 is the footer, and an empty list still yields one footer position.
        return promotionlist.size() + 1;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only data rows are clickable; the footer is disabled, so taps on it do nothing.
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any position at or past the list size is the footer, which keeps the view types in step
        // with the extra slot counted in getCount.
        return position >= promotionlist.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }

    @Override
    public Object getItem(int position) {
        // Returns the order's map for data rows and null for the footer, so callers must check
        // before casting.
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? promotionlist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Routing by view type lets the ListView recycle footer views and row views separately, as
        // declared by getViewTypeCount.
        return getItemViewType(position) == VIEW_TYPE_LOADING ? getFooterView(position, convertView, parent)
                : getDataRow(position, convertView, parent);
    }

    public View getFooterView(int position, View convertView, ViewGroup parent)
    {

            // A new blank View is built on every call and convertView is ignored, so the footer
            // never shows content.
            return new View(mContext);

    }

    public View getDataRow(final int position, View convertView, ViewGroup parent)
    {
        viewHold viewholder = null;

        // Inflates order_history_item only when no recycled view is passed in; the holder caching
        // the child views is stored in the view's tag, so later calls skip findViewById.
        if (convertView == null) {
            viewholder = new viewHold();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_history_item, null);
            viewholder.mRestaurantName=(TextView)convertView.findViewById(R.id.restaurant_name);
            viewholder.mLocation=(TextView)convertView.findViewById(R.id.location);
            viewholder.mEstimatedTime=(TextView)convertView.findViewById(R.id.arrival_time);
            viewholder.mDate=(TextView)convertView.findViewById(R.id.date);
            viewholder.mPrice=(TextView)convertView.findViewById(R.id.price);
            viewholder.mStatus_txt=(TextView)convertView.findViewById(R.id.status_txt);
            viewholder.mRestaurant_img=(ImageView)convertView.findViewById(R.id.restaurant_img);
            convertView.setTag(viewholder);
        } else
            viewholder = (viewHold) convertView.getTag();
        // A missing key or an unparsable date throws partway through. The exception is caught,
        // and the row's status, date and click listener are cleared before it is returned.
        try{
            viewholder.mRestaurantName.setText(promotionlist.get(position).get("restaurantName"));
            viewholder.mLocation.setText(promotionlist.get(position).get("deliveryArea"));
            // Currency and amount come verbatim from the map with a space between, so "USD" and
            // "12" give "USD 12"; a missing key prints as "null" rather than throwing.
            viewholder.mPrice.setText(promotionlist.get(position).get("currency")+" "+promotionlist.get(position).get("price"));
            // Status "1" to "4" show the pending, confirmed, en-route and full strings. Any other
            // value, such as "0" or "5", shows the cancelled string, and a missing status throws
            // into the catch below.
            if(promotionlist.get(position).get("status").equals("1")){
                viewholder.mStatus_txt.setText(mContext.getString(R.string.pending));
            }else if(promotionlist.get(position).get("status").equals("2")){
                viewholder.mStatus_txt.setText(mContext.getString(R.string.confirmed));
            }else if(promotionlist.get(position).get("status").equals("3")){
                viewholder.mStatus_txt.setText(mContext.getString(R.string.enroute_txt));
            }else if(promotionlist.get(position).get("status").equals("4")){
                viewholder.mStatus_txt.setText(mContext.getString(R.string.full));
            }else {
                viewholder.mStatus_txt.setText(mContext.getString(R.string.cancel_txt));
            }
            // A final copy is needed because viewholder is reassigned above, and the anonymous
            // click listener can only capture an effectively final variable.
            final viewHold viewholder1 = viewholder;
            // The server time is read as UTC, while the display formatter below uses the device's
            // default zone, so the shown time is converted to local time.
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // drop the last five characters of the server timestamp before parsing
            String dateString = promotionlist.get(position).get("cOn").replace("T"," ").substring(0,promotionlist.get(position).get("cOn").replace("T"," ").length()-5);
            // The text kept above must match this 19-character pattern; for example, a
            // 24-character value is cut to 19 characters after its 'T' becomes a space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(tz);
            Date server_time = null;
            try {
                server_time = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The hyphen in this pattern is the split point: the part before it is day, month name
            // and year, and the part after is the 12-hour time with its AM/PM marker, rejoined
            // with " at ".
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy-hh:mm aa");
           String[] time=df.format(server_time).split("-");
            viewholder.mDate.setText(time[0]+" at "+time[1]);

            if(!TextUtils.isEmpty(promotionlist.get(position).get("original"))){
                Utils.imageLoader.displayImage(promotionlist.get(position).get("original"), viewholder.mRestaurant_img,
                        Utils.options);
            }else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant_small,viewholder.mRestaurant_img, Utils.options);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check compares the rendered status text, so a row counts as cancelled
                    // exactly when the final else branch above ran.
                    if(!viewholder1.mStatus_txt.getText().toString().equals(mContext.getString(R.string.cancel_txt))){
                        // The position is captured at bind time, so the extras come from whatever
                        // map sits at that index when the row is tapped.
                        mContext.startActivity(new Intent(mContext, OrederStatus.class).putExtra("order_id",promotionlist.get(position).get("_id"))
                        .putExtra("currency",promotionlist.get(position).get("currency")).putExtra("deliveryTime",promotionlist.get(position).get("deliveryTime")));
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
            // Clearing these keeps a recycled row from showing the previous order's status and
            // date, or opening its screen, after a failed bind.
            viewholder.mStatus_txt.setText("");
            viewholder.mDate.setText("");
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row can be refilled without searching its
     * hierarchy again.
     */
    class viewHold {
        public RelativeLayout mUploadImageLay;
        public TextView mRestaurantName,mLocation, mEstimatedTime,mDate,mPrice,mStatus_txt;
        public ImageView mRestaurant_img;
    }
    public int getViewTypeCount()
    {
        // There are two types, footer and data row, matching the two constants that
        // getItemViewType returns.
        return 2;
    }
}
