/*
 * Renders the cart held in Utils.mFlavour as rows with a subtotal, discount and total, prefills
 * the delivery address from saved preferences, and checks several conditions before it posts an
 * order. showCart rebuilds mItemsTotal and mDiscount from scratch, and the click handler reads
 * those two fields for the minimum-order check, so showCart runs in onCreate before the listener
 * is set. PlaceOrder calls placeOrder on a worker thread, which fills mOrderId and mPaymentUrl and
 * leaves the server message in the shared Utils.mResponse. onPostExecute then clears the shared
 * cart fields and opens the next screen.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cart of OnlineOrder: the dishes picked there (Utils.mFlavour, one map per dish with its
 * quantity, flavour and promotion discount), their total, the payment type chosen there
 * (Utils.mAmountType: 1 cash on delivery, 2 card) and the delivery address. Placing sends the cart to
 * the server; a card order then opens the payment page the server names in PaymentActivity.
 */
public class CartActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout mCartContainer;
    private TextView mEmptyCart, mSubTotal, mDiscountTxt, mDiscountAmt, mTotalAmt, mPaymentType;
    private View mDiscountLay, mSummaryLay;
    private EditText mAddress;
    private Button mPlaceOrder;
    private ProgressDialogHandler mBaseHandler;
    /**
     * Sum of the line totals (unit price times quantity) and of the per-line discounts. showCart
     * resets and rebuilds both, and the minimum-order check compares their difference.
     */
    private float mItemsTotal = 0.0f;
    private float mDiscount = 0.0f;
    /**
     * Filled by placeOrder from the response data. After a successful order, an empty mPaymentUrl
     * means the status screen opens with mOrderId.
     */
    private String mOrderId = "", mPaymentUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mBaseHandler = new ProgressDialogHandler(this);
        mCartContainer = (LinearLayout) findViewById(R.id.cart_container);
        mEmptyCart = (TextView) findViewById(R.id.empty_cart);
        mSummaryLay = findViewById(R.id.summary_lay);
        mSubTotal = (TextView) findViewById(R.id.subTotal);
        mDiscountLay = findViewById(R.id.discount_lay);
        mDiscountTxt = (TextView) findViewById(R.id.discount);
        mDiscountAmt = (TextView) findViewById(R.id.discount_amt);
        mTotalAmt = (TextView) findViewById(R.id.total_amount);
        mPaymentType = (TextView) findViewById(R.id.payment_type);
        mAddress = (EditText) findViewById(R.id.delivery_address);
        mPlaceOrder = (Button) findViewById(R.id.place_order);

        // The saved location preference wins over the saved city. If both are empty the field
        // stays empty, and the address check then blocks placing.
        if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", this))) {
            mAddress.setText(PrefUtil.getData1("citylocation", this));
        } else {
            mAddress.setText(PrefUtil.getData1("city", this));
        }
        // Any payment type other than 2 is labelled as cash.
        mPaymentType.setText(Utils.mAmountType == 2 ? getString(R.string.card_payment) : getString(R.string.cash_payment));

        showCart();

        mPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeypad(CartActivity.this, mAddress);
                // The checks run in order and stop at the first that fails: empty cart, then no
                // signed-in user (the launch screen opens and this screen stays), blank address,
                // total below the minimum, and finally no network.
                if (Utils.mFlavour.size() == 0) {
                    UIUtils.showSnackBar(mPlaceOrder, getString(R.string.cart_empty));
                } else if (TextUtils.isEmpty(PrefUtil.getData("user_id", CartActivity.this))) {
                    startActivity(new Intent(CartActivity.this, LaunchActivity.class));
                } else if (TextUtils.isEmpty(mAddress.getText().toString().trim())) {
                    UIUtils.showSnackBar(mPlaceOrder, getString(R.string.enter_address));
                } else if (!TextUtils.isEmpty(Utils.mMinimumAmount) && mItemsTotal - mDiscount < Float.valueOf(Utils.mMinimumAmount)) {
                    UIUtils.showSnackBar(mPlaceOrder, getString(R.string.minimum_order, Utils.mCurrency + " " + Utils.mMinimumAmount));
                } else if (Utils.isOnline(CartActivity.this)) {
                    new PlaceOrder().execute();
                } else {
                    UIUtils.showSnackBar(mPlaceOrder, getString(R.string.nonet));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // One row per dish; the line total is its unit price (flavour included) times the quantity, and
    // its discount the per-unit discount_amt OrderAdapter stored times the quantity.
    private void showCart() {
        // Clearing the rows and both totals first lets the method run again without adding rows or
        // totals twice.
        mCartContainer.removeAllViews();
        mItemsTotal = 0.0f;
        mDiscount = 0.0f;
        for (HashMap<String, String> item : Utils.mFlavour) {
            // Each map needs numeric "count" and "price" strings, because Integer.valueOf and
            // Float.valueOf throw on a missing or non-numeric value. For example, price "4.5" with
            // count 3 gives a line of 13.5.
            int count = Integer.valueOf(item.get("count"));
            float line = Float.valueOf(item.get("price")) * count;
            mItemsTotal = mItemsTotal + line;
            // discount_amt is a per-unit amount, so it is multiplied by the count: 0.45 per unit
            // times 3 adds 1.35. Rows without it add no discount.
            if (!TextUtils.isEmpty(item.get("discount_amt"))) {
                mDiscount = mDiscount + Float.valueOf(item.get("discount_amt")) * count;
            }
            ViewGroup row = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cart_item, mCartContainer, false);
            ((TextView) row.findViewById(R.id.receipe)).setText(item.get("name"));
            TextView flavour = (TextView) row.findViewById(R.id.flavour);
            if (!TextUtils.isEmpty(item.get("flavour_name"))) {
                // The flavour surcharge is shown as stored in exptra_price. It is already part of
                // "price", so it is not added to the line again.
                flavour.setText(item.get("flavour_name") + " (+" + Utils.mCurrency + " " + item.get("exptra_price") + ")");
            } else {
                flavour.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.quantity)).setText("Quantity : " + count);
            ((TextView) row.findViewById(R.id.total_price)).setText(Utils.mCurrency + " " + line);
            mCartContainer.addView(row);
        }

        // For an empty cart the loop added no rows, so only the empty message is shown and the
        // summary is hidden.
        if (Utils.mFlavour.size() == 0) {
            mEmptyCart.setVisibility(View.VISIBLE);
            mSummaryLay.setVisibility(View.GONE);
            return;
        }
        mEmptyCart.setVisibility(View.GONE);
        mSummaryLay.setVisibility(View.VISIBLE);
        mSubTotal.setText(Utils.mCurrency + " " + mItemsTotal);
        // The percentage label comes from Utils.mPromotionDiscount, while the amount is the summed
        // per-line discounts; neither is derived from the other here.
        if (mDiscount > 0) {
            mDiscountLay.setVisibility(View.VISIBLE);
            mDiscountTxt.setText(getString(R.string.discount) + " (" + Utils.mPromotionDiscount + "%)");
            mDiscountAmt.setText("-" + Utils.mCurrency + " " + mDiscount);
        } else {
            mDiscountLay.setVisibility(View.GONE);
        }
        // The total is the subtotal minus the discount, for example 13.5 - 1.35 = 12.15. It is
        // printed as a plain float with no rounding.
        mTotalAmt.setText(Utils.mCurrency + " " + (mItemsTotal - mDiscount));
    }

    /**
     * Runs on the worker thread. It builds the order JSON from the cart and the stored user, posts
     * it with the user id and login token, and returns true only when http_code is "200" and the
     * data object holds _id. Any exception, including a missing field, is logged and gives false.
     */
    private boolean placeOrder() {
        try {
            JSONObject mJsonInput = new JSONObject();
            mJsonInput.put("restaurantId", OnlineOrder.mResid);
            mJsonInput.put("userId", PrefUtil.getData("user_id", this));
            mJsonInput.put("email", PrefUtil.getData("user_email", this));
            mJsonInput.put("paymentType", Utils.mAmountType);
            // The trimmed address is sent inside a nested delivery object under deliveryArea.
            mJsonInput.put("delivery", new JSONObject().put("deliveryArea", mAddress.getText().toString().trim()));
            JSONArray mMenus = new JSONArray();
            for (HashMap<String, String> item : Utils.mFlavour) {
                JSONObject menu = new JSONObject();
                // Each cart row becomes one menu entry: menu_id becomes menuId, the row id becomes
                // subMenuId, and the count is sent as its string. flavourId is added only when the
                // row has a flavour.
                menu.put("menuId", item.get("menu_id"));
                menu.put("subMenuId", item.get("id"));
                menu.put("quantity", item.get("count"));
                if (!TextUtils.isEmpty(item.get("flavour_id"))) {
                    menu.put("flavourId", item.get("flavour_id"));
                }
                mMenus.put(menu);
            }
            mJsonInput.put("menus", mMenus);

            JSONObject mResp = new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/placeOrder",
                    mJsonInput.toString(), PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this)));
            // The message is stored before the code check so that onPostExecute can show the
            // server's own text on failure. If the request throws before this line,
            // Utils.mResponse keeps any earlier value.
            Utils.mResponse = mResp.getString("message");
            if (!mResp.getString("http_code").equals("200")) {
                return false;
            }
            JSONObject data = mResp.getJSONObject("data");
            mOrderId = data.getString("_id");
            // optString leaves mPaymentUrl empty when the data has no paymentUrl, which sends a
            // successful order to the status screen.
            mPaymentUrl = data.optString("paymentUrl");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends message 0 to mBaseHandler and disables the button before the request, then message 1
     * and re-enables it afterwards, so one click posts only one order while the request runs.
     */
    private class PlaceOrder extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            mPlaceOrder.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return placeOrder();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            mPlaceOrder.setEnabled(true);
            if (!result) {
                // An empty Utils.mResponse falls back to the generic server-problem text.
                UIUtils.showSnackBar(mPlaceOrder, TextUtils.isEmpty(Utils.mResponse) ? getString(R.string.server_problem) : Utils.mResponse);
                return;
            }
            // The order is placed: the cart starts again empty.
            Utils.mSubMenu.clear();
            Utils.mFlavour.clear();
            Utils.mFlavourPopup.clear();
            Utils.mPrice = 0.0f;
            Utils.mExtraPrice = "";
            // A non-empty payment URL opens PaymentActivity with it as "url"; otherwise
            // OrederStatus receives the order id and currency. Either way this screen finishes, so
            // Back does not return to the emptied cart.
            if (!TextUtils.isEmpty(mPaymentUrl)) {
                startActivity(new Intent(CartActivity.this, PaymentActivity.class).putExtra("url", mPaymentUrl));
            } else {
                startActivity(new Intent(CartActivity.this, OrederStatus.class).putExtra("order_id", mOrderId)
                        .putExtra("currency", Utils.mCurrency));
            }
            finish();
        }
    }
}
