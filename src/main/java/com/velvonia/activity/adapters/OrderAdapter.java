/*
 * Shows menu items as rows on an ordering screen, where each row adds a sub-menu item to a cart,
 * changes its quantity or removes it, and may first ask for a flavour in a dialog. The cart lives
 * in static fields of Utils: mSubMenu holds the ids in the cart, mFlavour holds one map per cart
 * entry, mFlavourPopup holds the rows whose flavour is already chosen, and mPrice holds the
 * running total. The summary bar lives in static views of OnlineOrder, so every row bind and click
 * handler reads and writes this shared state directly. getView sends the extra last position to an
 * empty footer and every other position to getDataRow, which restores the row from the cart lists
 * and wires its click listeners. showDalog builds the flavour dialog, whose add button records the
 * chosen flavour, adds the surcharge to the item price and then adds the item to the cart much as
 * the plus button does.
 */
package com.velvonia.activity.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.pojo.MenuItem;
import com.velvonia.activity.ui.OnlineOrder;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves one row per MenuItem plus one trailing footer row, and changes the caller's MenuItem
 * objects in place as the cart changes.
 */
public class OrderAdapter extends BaseAdapter {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;
    /**
     * Compared against the position in getFooterView; it starts at -1, so every position is at or
     * above it.
     */
    protected int serverListSize = -1;
    private final ArrayList<MenuItem> mOrderArrayList;
    /**
     * Indexed by the same position as mOrderArrayList, because showDalog passes
     * mFlavourList.get(position) as that row's flavour options, so the two lists must line up.
     */
    private final ArrayList<ArrayList<HashMap<String, String>>> mFlavourList;
    private final Boolean mLoadingFinished;
    private final TextView ItemCost;
    private final TextView ItemCount;
    private final LinearLayout Orderlay;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Shared by every row; each click handler reloads it from the row's field through readCount,
     * or resets it to 1, before using it, so its value between clicks carries no meaning.
     */
    private int count = 1;
    /**
     * Set to the position last added to the cart and set back to -1 when a row's count drops to
     * zero.
     */
    int mSelectedPosition = -1;
    ArrayList<String> mCountAry = new ArrayList<>();
    private Dialog dialog;
    private LinearLayout mCloseImg;
    private ListView mFlavourRv;
    private TextView mSubMenu, mPrice;
    private ImageButton mAddCart;
    /**
     * Holds the discount last computed when an item was added, as unit price times discount
     * percent divided by 100 times count.
     */
    private float mDisValue = 0;

    /**
     * Keeps references to the given lists rather than copies, so setPrice, setcount and the other
     * setters below change the caller's items directly.
     */
    public OrderAdapter(Context context, final ArrayList<MenuItem> orderArrayList,
                        final ArrayList<ArrayList<HashMap<String, String>>> list,
                        final boolean loadingFinished, final LinearLayout lay,
                        final TextView cost, final TextView count) {

        mOrderArrayList = orderArrayList;
        mFlavourList = list;
        mContext = context;
        mLoadingFinished = loadingFinished;
        Orderlay = lay;
        ItemCost = cost;
        ItemCount = count;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types VIEW_TYPE_LOADING and VIEW_TYPE_ACTIVITY, so the list recycles
        // footer views and data rows separately.
        return 2;
    }

    @Override
    public int getCount() {
        // One more than the item count, for the footer; with 3 items this returns 4, and position
        // 3 is the footer.
        return mOrderArrayList.size() + 1;
    }

    @Override
    public boolean isEnabled(final int position) {
        // The footer is not clickable; only data rows are enabled.
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
    }

    @Override
    public int getItemViewType(final int position) {
        // Any position from the list size onward is the footer; with 3 items, positions 0 to 2 are
        // data rows and 3 is the footer.
        return position >= mOrderArrayList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }


    @Override
    public Object getItem(final int position) {
        // Returns null for the footer position instead of reading past the end of the list.
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY ? mOrderArrayList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {

        // The footer is built fresh each time, while data rows go through getDataRow and reuse
        // convertView.
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            return getFooterView(position, convertView, parent);
        } else {
            return getDataRow(position, convertView, parent);
        }
    }

    public View getFooterView(final int position, View convertView, final ViewGroup parent) {
        // Both branches return a new empty View, so the footer shows nothing whatever the loading
        // state.
        if (position >= serverListSize && mLoadingFinished) {
            return new View(mContext);
        }
        return new View(mContext);
    }

    /**
     * Binds one data row: it reuses or inflates the row, refreshes the cart summary bar, restores
     * this row's price, count and controls from the cart lists, and attaches listeners that
     * capture this position.
     */
    public View getDataRow(final int position, View convertView, ViewGroup parent) {

        final viewHold holder;
        // View holder pattern: the row is inflated once and its child views are cached in the tag,
        // so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            holder = new viewHold();
            inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the list attaches it when the row is returned.
            convertView = inflater.inflate(R.layout.activity_order_items, null);
            holder.mPlusLay = convertView.findViewById(R.id.plus_open);
            holder.mCount_Lay = convertView.findViewById(R.id.count_lay);
            holder.mReceipe = convertView.findViewById(R.id.receipe);
            holder.mPrice = convertView.findViewById(R.id.price);
            holder.mCountText = convertView.findViewById(R.id.count_txt);
            holder.mCount_plus = convertView.findViewById(R.id.count_plus);
            holder.mCount_minus = convertView.findViewById(R.id.count_minus);
            holder.mCus_available = convertView.findViewById(R.id.cus_available);

            convertView.setTag(holder);
        } else {

            holder = (viewHold) convertView.getTag();
        }

        // The whole bind runs in one try block, so an exception part way through leaves the row
        // partly bound, and it is still returned at the end.
        try {
            // The summary bar is refreshed from the shared cart on every row bind, so it follows
            // whatever other rows or the dialog have changed.
            if (Utils.mSubMenu.size() > 0) {
                OnlineOrder.Orderlay.setVisibility(View.VISIBLE);
                OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));
                // Picks singular or plural text; a cart of 1 shows "1 ITEM IN CART" and a cart of
                // 3 shows "3 ITEMS IN CART".
                if (Utils.mSubMenu.size() == 1) {
                    OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEM IN CART");
                } else {
                    OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEMS IN CART");
                }

                // A row whose sub-menu id is in the cart shows its quantity controls; any other
                // row shows the plus button.
                if (Utils.mSubMenu.contains(mOrderArrayList.get(position).getsubMenuId())) {
                    holder.mCount_Lay.setVisibility(View.VISIBLE);
                    holder.mPlusLay.setVisibility(View.GONE);
                } else {
                    holder.mCount_Lay.setVisibility(View.GONE);
                    holder.mPlusLay.setVisibility(View.VISIBLE);
                }
            } else {
                OnlineOrder.Orderlay.setVisibility(View.GONE);
            }

            // Shows the item's own price first; the loop below replaces it with the cart's saved
            // price when the cart has an entry for this id.
            holder.mPrice.setText(Utils.mCurrency + " " + mOrderArrayList.get(position).getPrice());
            holder.mReceipe.setText(mOrderArrayList.get(position).getsubMenu());

            try {
                if (Utils.mFlavour.size() > 0) {
                    // Restores the price and count saved in the cart for this row, because
                    // recycled views and rebuilt items would otherwise show the base values; the
                    // first matching entry wins.
                    for (int i = 0; i < Utils.mFlavour.size(); i++) {
                        if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavour.get(i).get("id"))) {
                            mOrderArrayList.get(position).setPrice(Utils.mFlavour.get(i).get("price"));
                            holder.mPrice.setText(Utils.mCurrency + " " + Utils.mFlavour.get(i).get("price"));
                            // A saved count of "0" is shown as 1.
                            if (Utils.mFlavour.get(i).get("count").equals("0")) {
                                holder.mCountText.setText("1");
                            } else {
                                holder.mCountText.setText(Utils.mFlavour.get(i).get("count"));
                            }
                            break;
                        } else {
                            // Each entry that doesn't match before a match resets the field to 1,
                            // so a row with no cart entry shows 1.
                            holder.mCountText.setText(String.valueOf(1));
                        }
                    }
                }
                // An id found in mFlavourPopup means a flavour is already chosen, so the customise
                // link is hidden and the flag is set to "false", which makes the plus button add
                // directly.
                if (Utils.mFlavourPopup.size() > 0) {
                    for (int i = 0; i < Utils.mFlavourPopup.size(); i++) {
                        if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavourPopup.get(i).get("menuid"))) {
                            mOrderArrayList.get(position).setflavour("false");
                            holder.mCus_available.setVisibility(View.GONE);
                            break;
                        }
                    }
                }

            } catch (Exception e) {
            }

            System.out.println("count getMenuId : " + mOrderArrayList.get(position).getMenuId());
            // The flavour flag is compared as the string "true"; a null flag throws here and is
            // swallowed by the outer catch.
            if (mOrderArrayList.get(position).getflavour().equals("true")) {
                holder.mCus_available.setVisibility(View.VISIBLE);
            } else {
                holder.mCus_available.setVisibility(View.GONE);
            }

            // Final copy so the anonymous listeners below can capture the holder; they also
            // capture this bind's position.
            final viewHold viewholder = holder;
            holder.mCus_available.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared flavour selection before opening the dialog, so a choice
                    // made for another row is not carried into this one.
                    Utils.mExtraPrice = "";
                    Utils.mFlavourId = "";
                    Utils.mFlavourName = "";
                    Utils.mFlavourType = "";
                    showDalog(position, mOrderArrayList.get(position).getsubMenu(), viewholder.mPlusLay, viewholder.mCount_Lay, viewholder.mCountText, viewholder.mCus_available);
                }
            });

            // Created on each bind and shared by this row's plus and minus listeners; a later
            // re-bind of the row gives its new listeners a new map.
            final HashMap<String, String> mMap = new HashMap<>();
            holder.mPlusLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Rows that still need a flavour open the dialog instead of adding
                        // straight to the cart.
                        if (mOrderArrayList.get(position).getflavour().equals("true")) {
                            Utils.mExtraPrice = "";
                            Utils.mFlavourId = "";
                            Utils.mFlavourName = "";
                            Utils.mFlavourType = "";
                            showDalog(position, mOrderArrayList.get(position).getsubMenu(), viewholder.mPlusLay, viewholder.mCount_Lay, viewholder.mCountText, viewholder.mCus_available);
                        } else {
                            // A surcharge is copied from the shared selection fields only when one
                            // is set; the dialog clears it when it closes.
                            if (!TextUtils.isEmpty(Utils.mExtraPrice)) {
                                mOrderArrayList.get(position).setExtra_price(Utils.mExtraPrice);
                                mOrderArrayList.get(position).setFlavour_Id(Utils.mFlavourId);
                                mOrderArrayList.get(position).setFlavour_Name(Utils.mFlavourName);
                                mOrderArrayList.get(position).setFlavour_type(Utils.mFlavourType);
                            }

                            // The cart entry stores the item's fields as strings under these keys,
                            // with the price already including any surcharge.
                            mMap.put("id", mOrderArrayList.get(position).getsubMenuId());
                            mMap.put("name", mOrderArrayList.get(position).getsubMenu());
                            mMap.put("price", mOrderArrayList.get(position).getPrice());
                            mMap.put("count", mOrderArrayList.get(position).getcount());
                            mMap.put("menu_id", mOrderArrayList.get(position).getMenuId());
                            mMap.put("flavour_id", mOrderArrayList.get(position).getFlavour_Id());
                            mMap.put("flavour_name", mOrderArrayList.get(position).getFlavour_Name());
                            mMap.put("exptra_price", mOrderArrayList.get(position).getExtra_price());
                            mMap.put("flavour_type", mOrderArrayList.get(position).getFlavour_type());
                            mMap.put("image", mOrderArrayList.get(position).getImage());

                            if (!TextUtils.isEmpty(Utils.mPromotionDiscount)) {
                                // Worked example: price "200", discount "10" and count "2" give
                                // dValue 2000, then 2000 / 100 * 2 = 40 stored as the discount
                                // amount.
                                float dValue = Float.valueOf(mOrderArrayList.get(position).getPrice()) * Float.valueOf(Utils.mPromotionDiscount);
                                mDisValue = (dValue / 100) * Float.valueOf(mOrderArrayList.get(position).getcount());
                                mOrderArrayList.get(position).setDiscount_amt(String.valueOf(mDisValue));
                                mMap.put("discount_amt", mOrderArrayList.get(position).getDiscount_amt());
                            }

                            // Adding takes three steps that must stay in step: the entry goes into
                            // mFlavour, the id into mSubMenu, and one unit price into mPrice.
                            Utils.mFlavour.add(mMap);

                            System.out.println("Utils.mFlavour Res : " + Utils.mFlavour);

                            mSelectedPosition = position;

                            mOrderArrayList.get(position).setIssSelected(true);
                            Utils.mSubMenu.add(mOrderArrayList.get(position).getsubMenuId());
                            // Adds one unit price; the row's count is then set to 1 below.
                            Utils.mPrice = Utils.mPrice + Float.valueOf(mOrderArrayList.get(position).getPrice());

                            OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));
                            if (Utils.mSubMenu.size() > 0) {
                                if (Utils.mSubMenu.size() == 1) {
                                    OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEM IN CART");
                                } else {
                                    OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEMS IN CART");
                                }
                            }

                            count = 1;
                            viewholder.mCountText.setText(String.valueOf(count));
                            viewholder.mCount_Lay.setVisibility(View.VISIBLE);
                            viewholder.mPlusLay.setVisibility(View.GONE);
                            // Re-binds every row so that each row and the summary bar reflect the
                            // new cart contents.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            holder.mCount_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the quantity back from the row's text field, so the field is the
                    // source of truth for the count; a non-numeric value falls back to the
                    // stored count.
                    count = readCount(viewholder.mCountText, position);
                    // Takes the old line total off the cart total and adds the new one; with price
                    // 50 and count 2, it subtracts 100, the count becomes 3, it adds 150, and the
                    // total rises by 50.
                    Float dPrice = Float.valueOf(mOrderArrayList.get(position).getPrice()) * count;
                    Utils.mPrice = Utils.mPrice - dPrice;
                    count++;
                    Float rPrice = Float.valueOf(mOrderArrayList.get(position).getPrice()) * count;
                    Utils.mPrice = Utils.mPrice + rPrice;
                    OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));

                    mOrderArrayList.get(position).setcount(String.valueOf(count));
                    if (!TextUtils.isEmpty(Utils.mPromotionDiscount)) {
                        // The discount is recomputed from this row's own price for the new count.
                        float dValue = Float.valueOf(mOrderArrayList.get(position).getPrice()) * Float.valueOf(Utils.mPromotionDiscount) / 100 * count;
                        System.out.println("dValue  res  " + dValue);
                        mOrderArrayList.get(position).setDiscount_amt(String.valueOf(dValue));
                    }

                    // Only the first mFlavour entry with this id gets the new count.
                    for (int i = 0; i < Utils.mFlavour.size(); i++) {
                        if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavour.get(i).get("id"))) {
                            Utils.mFlavour.get(i).put("count", mOrderArrayList.get(position).getcount());
                            break;
                        }
                    }
                    viewholder.mCountText.setText(String.valueOf(count));
                }
            });

            holder.mCount_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    count = readCount(viewholder.mCountText, position);
                    // The field value drops by one, and the branch below depends on whether it has
                    // reached zero.
                    count--;
                    System.out.println("count res : " + count);
                    // Reaching zero means the count was 1, so exactly one unit price is taken off
                    // the total.
                    if (count == 0) {
                        Float dPrice = Float.valueOf(mOrderArrayList.get(position).getPrice());
                        Utils.mPrice = Utils.mPrice - dPrice;
                        System.out.println("Utils.mPrice " + Utils.mPrice);
                        OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));

                        // Takes the flavour surcharge back off the stored price so the row returns
                        // to its base price; a price of 120 with extra "20" becomes "100.0".
                        if (!TextUtils.isEmpty(mOrderArrayList.get(position).getExtra_price())) {
                            float ePrice = Float.valueOf(mOrderArrayList.get(position).getPrice()) - Float.valueOf(mOrderArrayList.get(position).getExtra_price());
                            mOrderArrayList.get(position).setPrice(String.valueOf(ePrice));
                        }

                    } else {
                        // Worked example: field 3 gives count 2 and iCount 1; with price 50 the
                        // total gains 50 and loses 100, a net drop of one unit price.
                        Integer iCount = count - 1;
                        Float dPrice = Float.valueOf(mOrderArrayList.get(position).getPrice()) * iCount;
                        Utils.mPrice = Utils.mPrice + dPrice;

                        Float rPrice = Float.valueOf(mOrderArrayList.get(position).getPrice()) * count;
                        Utils.mPrice = Utils.mPrice - rPrice;
                        OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));

                        if (!TextUtils.isEmpty(Utils.mPromotionDiscount)) {
                            float dValue = Float.valueOf(mOrderArrayList.get(position).getPrice()) * Float.valueOf(Utils.mPromotionDiscount) / 100 * count;
                            System.out.println("dValue  res minus  " + dValue);
                            mOrderArrayList.get(position).setDiscount_amt(String.valueOf(dValue));
                        }
                    }

                    mOrderArrayList.get(position).setcount(String.valueOf(count));
                    viewholder.mCountText.setText(String.valueOf(count));

                    // A nonzero count only updates the first matching cart entry; zero removes the
                    // item from the cart below.
                    if (count != 0) {
                        for (int i = 0; i < Utils.mFlavour.size(); i++) {
                            if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavour.get(i).get("id"))) {
                                Utils.mFlavour.get(i).put("count", mOrderArrayList.get(position).getcount());
                                break;
                            }
                        }
                    } else {
                        mMap.remove(mOrderArrayList.get(position).getsubMenuId());
                        mMap.remove(mOrderArrayList.get(position).getsubMenu());
                        mMap.remove(mOrderArrayList.get(position).getPrice());
                        mMap.remove(mOrderArrayList.get(position).getcount());

                        // Clears the selection and drops the id from mSubMenu, then swaps the row
                        // back to the plus button.
                        mSelectedPosition = -1;
                        mOrderArrayList.get(position).setIssSelected(false);
                        Utils.mSubMenu.remove(mOrderArrayList.get(position).getsubMenuId());
                        if (Utils.mSubMenu.size() == 1) {
                            OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEM IN CART");
                        } else {
                            OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEMS IN CART");
                        }

                        viewholder.mCount_Lay.setVisibility(View.GONE);
                        viewholder.mPlusLay.setVisibility(View.VISIBLE);

                        try {
                            // Only the first cart entry whose id equals this row's sub-menu id is
                            // removed.
                            for (int i = 0; i < Utils.mFlavour.size(); i++) {
                                if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavour.get(i).get("id"))) {
                                    Utils.mFlavour.remove(i);
                                    break;
                                }
                            }
                            // Marks the row as needing a flavour again and drops its popup entry,
                            // so the next add opens the dialog again.
                            if (Utils.mFlavourPopup.size() > 0) {
                                for (int i = 0; i < Utils.mFlavourPopup.size(); i++) {
                                    if (mOrderArrayList.get(position).getsubMenuId().equals(Utils.mFlavourPopup.get(i).get("menuid"))) {
                                        mOrderArrayList.get(position).setflavour("true");
                                        Utils.mFlavourPopup.remove(i);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                        // Resets the row to a count of 1, ready for the next add, and re-binds all
                        // rows.
                        count = 1;
                        mOrderArrayList.get(position).setcount("1");
                        notifyDataSetChanged();
                    }
                }
            });

            holder.mCount_Lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the count area takes the id out of mSubMenu and shows the plus
                    // button again; it leaves the mFlavour entry and mPrice as they are.
                    count = readCount(viewholder.mCountText, position);
                    mOrderArrayList.get(position).setcount(String.valueOf(count));
                    viewholder.mCountText.setText(String.valueOf(count));

                    mOrderArrayList.get(position).setIssSelected(false);
                    Utils.mSubMenu.remove(mOrderArrayList.get(position).getsubMenuId());

                    if (Utils.mSubMenu.size() == 1) {
                        OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEM IN CART");
                    } else {
                        OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEMS IN CART");
                    }
                    viewholder.mPlusLay.setVisibility(View.VISIBLE);
                    viewholder.mCount_Lay.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {

        }
        // Returned even when binding threw part way through.
        return convertView;
    }

    /**
     * Opens the flavour dialog for one row; the row's plus layout, count layout, count field and
     * customise link are passed in so a successful add can switch the row's controls directly.
     */
    private void showDalog(final Integer position, final String name, final LinearLayout pluslay,
                           final LinearLayout countlay, final EditText count_txt, final TextView text) {

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_flavour_popup, null, false);
        // Touches outside don't close the dialog, so it closes only through the close control or a
        // successful add.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the surcharge whichever way the dialog closes.
                Utils.mExtraPrice = "";
            }
        });
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.mCloseImg = layout.findViewById(R.id.close_img);
        this.mFlavourRv = layout.findViewById(R.id.flavour);
        this.mSubMenu = layout.findViewById(R.id.menu);
        this.mPrice = layout.findViewById(R.id.price);
        this.mAddCart = layout.findViewById(R.id.add_cart);

        mSubMenu.setText(name);

        // Shows this row's flavour options with the dialog's price view; the add button below
        // reads the choice from Utils.mFlavourId and Utils.mExtraPrice, so the choice must be
        // there before it is pressed.
        FlavourAdapter flavourAdapter = new FlavourAdapter(mContext, mFlavourList.get(position), mPrice);
        mFlavourRv.setAdapter(flavourAdapter);
        dialog.show();

        // New maps for each opening of the dialog; mSubMap marks this row as having a chosen
        // flavour, and mMap becomes its cart entry.
        final HashMap<String, String> mSubMap = new HashMap<>();
        final HashMap<String, String> mMap = new HashMap<>();
        mAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no flavour id chosen, nothing is added and a snackbar asks for a selection.
                if (!TextUtils.isEmpty(Utils.mFlavourId)) {
                    mOrderArrayList.get(position).setflavour("false");
                    mSubMap.put("menuid", mOrderArrayList.get(position).getsubMenuId());
                    Utils.mFlavourPopup.add(mSubMap);

                    // Stores the price with the surcharge added; price "100" with extra "20"
                    // becomes "120.0", and that is the price later added to the total and saved in
                    // the cart entry.
                    Float price = Float.valueOf(mOrderArrayList.get(position).getPrice()) + Float.valueOf(Utils.mExtraPrice);
                    mOrderArrayList.get(position).setPrice(String.valueOf(price));

                    if (!TextUtils.isEmpty(Utils.mExtraPrice)) {
                        mOrderArrayList.get(position).setExtra_price(Utils.mExtraPrice);
                        mOrderArrayList.get(position).setFlavour_Id(Utils.mFlavourId);
                        mOrderArrayList.get(position).setFlavour_Name(Utils.mFlavourName);
                        mOrderArrayList.get(position).setFlavour_type(Utils.mFlavourType);
                    }
                    // Cleared after being copied into the item, so it can't be applied again.
                    Utils.mExtraPrice = "";

                    mMap.put("id", mOrderArrayList.get(position).getsubMenuId());
                    mMap.put("name", mOrderArrayList.get(position).getsubMenu());
                    mMap.put("price", mOrderArrayList.get(position).getPrice());
                    // A count of "0" is raised to "1" before it goes into the cart entry.
                    if (mOrderArrayList.get(position).getcount().equals("0")) {
                        mOrderArrayList.get(position).setcount("1");
                        mMap.put("count", mOrderArrayList.get(position).getcount());
                    } else {
                        mMap.put("count", mOrderArrayList.get(position).getcount());
                    }

                    mMap.put("menu_id", mOrderArrayList.get(position).getMenuId());
                    mMap.put("flavour_id", mOrderArrayList.get(position).getFlavour_Id());
                    mMap.put("flavour_name", mOrderArrayList.get(position).getFlavour_Name());
                    mMap.put("exptra_price", mOrderArrayList.get(position).getExtra_price());
                    mMap.put("flavour_type", mOrderArrayList.get(position).getFlavour_type());
                    mMap.put("image", mOrderArrayList.get(position).getImage());

                    if (!TextUtils.isEmpty(Utils.mPromotionDiscount)) {
                        float dValue = Float.valueOf(mOrderArrayList.get(position).getPrice()) * Float.valueOf(Utils.mPromotionDiscount);
                        System.out.println("dValue : " + dValue);
                        mDisValue = dValue / 100 * Float.valueOf(mOrderArrayList.get(position).getcount());
                        System.out.println("dValue mDiscountAmt : " + mDisValue);
                        mOrderArrayList.get(position).setDiscount_amt(String.valueOf(mDisValue));
                        mMap.put("discount_amt", mOrderArrayList.get(position).getDiscount_amt());
                    }

                    Utils.mFlavour.add(mMap);

                    System.out.println("Utils.mFlavour Res : " + Utils.mFlavour);

                    mSelectedPosition = position;

                    mOrderArrayList.get(position).setIssSelected(true);
                    Utils.mSubMenu.add(mOrderArrayList.get(position).getsubMenuId());
                    // Adds the surcharged unit price to the cart total.
                    Utils.mPrice = Utils.mPrice + Float.valueOf(mOrderArrayList.get(position).getPrice());

                    OnlineOrder.ItemCost.setText(Utils.mCurrency + " " + String.valueOf(Utils.mPrice));
                    if (Utils.mSubMenu.size() > 0) {
                        if (Utils.mSubMenu.size() == 1) {
                            OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEM IN CART");
                        } else {
                            OnlineOrder.ItemCount.setText(String.valueOf(Utils.mSubMenu.size()) + " ITEMS IN CART");
                        }
                    }

                    count = 1;
                    count_txt.setText(String.valueOf(count));
                    countlay.setVisibility(View.VISIBLE);
                    OnlineOrder.Orderlay.setVisibility(View.VISIBLE);
                    pluslay.setVisibility(View.GONE);
                    notifyDataSetChanged();

                    // Dismisses last, after the cart and row are updated; the dismiss listener
                    // then clears mExtraPrice again.
                    dialog.dismiss();
                } else {
                    UIUtils.showSnackBar(mAddCart, mContext.getString(R.string.flavour_sel));
                }
            }
        });

        // Any touch event on the close control, including the first touch down, hides the keyboard
        // and dismisses the dialog; returning false leaves the event unconsumed.
        mCloseImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeypad(mContext, mCloseImg);
                dialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Parses the row's count field; for a blank or non-numeric field it falls back to the item's
     * stored count, raised to at least 1, so a blank field with stored "0" gives 1. A non-numeric
     * stored count throws NumberFormatException to the caller.
     */
    private int readCount(EditText countText, int position) {
        try {
            return Integer.parseInt(countText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Math.max(1, Integer.parseInt(mOrderArrayList.get(position).getcount()));
        }
    }

    /**
     * Caches one row's views in its tag; mCountText is editable, which is why the click handlers
     * read the count back through readCount rather than trusting the stored count.
     */
    class viewHold {
        public LinearLayout mPlusLay, mCount_Lay;
        public TextView mReceipe, mPrice, mCus_available;
        public EditText mCountText;
        public LinearLayout mCount_plus, mCount_minus;
    }
}
