/*
 * Drives the order screens under Robolectric against the test server that setUp starts, signed in
 * as the seeded user Aung. The helpers build OnlineOrder in one of two ways: with extras set by
 * hand, or from the intent that RestaurantDetails starts. They then wait until a menu tab's list
 * has an adapter, find a dish row by its name and open the cart through the cart bar. The cart
 * lives in static Utils fields that OnlineOrder, CartActivity and the tests all read, so setUp
 * empties them before each test. Orders that are placed are read back from the server through
 * HttpUtil to check their prices and state.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.idle;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.texts;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvonia.activity.ui.CartActivity;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.OnlineOrder;
import com.velvonia.activity.ui.OrderHistory;
import com.velvonia.activity.ui.OrederStatus;
import com.velvonia.activity.ui.PaymentActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Ordering online from a restaurant's menu, the cart and its payment, and the orders' history and status. */
@RunWith(AppTestRunner.class)
public class OrdersTest {
    /**
     * Server ids of the seeded user and restaurants. The tests only pass them along as extras or
     * inside request URLs.
     */
    static final String AUNG = "584d2a9c1e7f3b5a8c0d0001", GOLDEN_LOTUS = "583b1c2e9a4f3b2d1c0e0001",
            MANDALAY_HILL = "583b1c2e9a4f3b2d1c0e0007", SHWE_MYA = "583b1c2e9a4f3b2d1c0e0003",
            LOTUS_ICE_CREAM = "583b1c2e9a4f3b2d1c0e000d";

    @Before
    public void setUp() {
        // The session token given to signIn here is the same one that orderDetails and
        // ordersOfAung send, so their reads see Aung's orders.
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
        TestSupport.signIn(AUNG, "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        // These static fields hold the cart across screens and tests. Resetting them gives each
        // test an empty cart, a zero price, no promotion, and cash on delivery allowed again after
        // a test that turned it off.
        Utils.mSubMenu.clear();
        Utils.mFlavour.clear();
        Utils.mFlavourPopup.clear();
        Utils.mPrice = 0.0f;
        Utils.mExtraPrice = "";
        Utils.mPromotionDiscount = null;
        Utils.mCashOnDelivery = "true";
    }

    // ---- helpers ----

    /** OnlineOrder started with the intent, once its menu tabs are there (both restaurants have two menus). */
    static OnlineOrder open(Intent intent) {
        OnlineOrder order = Robolectric.buildActivity(OnlineOrder.class, intent).setup().get();
        // Three tabs means the chef's Recommend tab at index 0 plus the restaurant's two menus.
        // Waiting for that count means the menus have arrived from the server.
        waitFor(() -> ((TabLayout) order.findViewById(R.id.tabs)).getTabCount() == 3);
        return order;
    }

    /** OnlineOrder for Golden Lotus Tea House, with the extras RestaurantDetails gives it. */
    static OnlineOrder goldenLotus() {
        return goldenLotus("");
    }

    /** The same, with that delivery time (in minutes) given. */
    static OnlineOrder goldenLotus(String deliveryTime) {
        // The extras copy the ones RestaurantDetails passes. The delivery time is given in minutes
        // as a string and is formatted by the screen.
        return open(new Intent(TestSupport.app(), OnlineOrder.class).putExtra("id", GOLDEN_LOTUS)
                .putExtra("rName", "Golden Lotus Tea House").putExtra("currency", "MMK").putExtra("deliverytime", deliveryTime)
                .putExtra("minimumcost", "").putExtra("deliverylocation", "Bahan, Yangon"));
    }

    /** The intent of the order screen as the restaurant's details page starts it (Order online). */
    static Intent orderOnline(String restaurant) {
        RestaurantDetails page = Robolectric.buildActivity(RestaurantDetails.class,
                new Intent(TestSupport.app(), RestaurantDetails.class).putExtra("id", restaurant)).setup().get();
        waitFor(() -> shown(page.findViewById(R.id.details_lay)));
        // Tapping Order online makes the page start the order screen. nextStarted hands back that
        // exact intent with its extras, so the order screen is built from what the app really
        // sends.
        page.findViewById(R.id.order_online_lay).performClick();
        return nextStarted(page);
    }

    /** The dish list of a menu tab (0 is the chef's recommendations), once loaded. */
    static ListView menu(OnlineOrder order, int tab) {
        waitFor(() -> {
            // FragmentPagerAdapter tags its page fragments "android:switcher:<pager
            // id>:<position>", so a tab's fragment is found by position. It counts as loaded only
            // once it has a view and its order_list has an adapter.
            Fragment f = order.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
            return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.order_list)).getAdapter() != null;
        });
        // Looked up again, because the fragment found inside the lambda is local to it.
        Fragment f = order.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return (ListView) f.getView().findViewById(R.id.order_list);
    }

    /** The row the menu's adapter draws for the dish. */
    static View dish(ListView list, String name) {
        // getView with a null convertView inflates a fresh row each time; its clicks still reach
        // the adapter's handlers, as the tests show. The loop stops before the adapter's last
        // position, so that position is never matched.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.receipe)).getText().toString().equals(name)) {
                return row;
            }
        }
        // A missing dish fails the test and names the dish.
        throw new AssertionError("no dish " + name);
    }

    /** Adds a flavoured dish: its plus opens the flavour popup, where the flavour is picked and added. */
    static void addWithFlavour(View row, int flavour) {
        // For a flavoured dish, the plus opens a popup instead of adding the dish. ShadowDialog
        // returns the latest dialog shown, which is that popup.
        row.findViewById(R.id.plus_open).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView flavours = (ListView) popup.findViewById(R.id.flavour);
        // The flavour index is a row of the popup's list. Clicking that row's menu view picks the
        // flavour before add_cart, since add_cart with nothing picked adds nothing and leaves the
        // popup open.
        flavours.getAdapter().getView(flavour, null, flavours).findViewById(R.id.menu).performClick();
        popup.findViewById(R.id.add_cart).performClick();
    }

    static CartActivity openCart(OnlineOrder order) {
        // The cart bar starts CartActivity. The intent's class is checked before the cart is
        // built, so a wrong screen fails here and not later on.
        order.findViewById(R.id.order_lay).performClick();
        Intent cart = nextStarted(order);
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        return Robolectric.buildActivity(CartActivity.class, cart).setup().get();
    }

    static JSONObject orderDetails(String id) throws Exception {
        // GET as Aung with the seeded session; the order's fields sit under "data".
        return new JSONObject(HttpUtil.apimGETResponse("http://api.example:3001/api/v1/user/getOrderDetails/" + id, AUNG,
                "seed-session-aung")).getJSONObject("data");
    }

    static int ordersOfAung() throws Exception {
        // Counts Aung's orders on the server. It is called before and after a refused placement to
        // show that nothing new was stored.
        return new JSONObject(HttpUtil.apimGETResponse("http://api.example:3001/api/v1/user/getOrderHistory/aung@velvonia.example",
                AUNG, "seed-session-aung")).getJSONArray("data").length();
    }

    // ---- jobs ----

    @Test
    public void addRaiseLowerAndRemoveADishTheCartBarFollowsAndLeavingClearsTheCart() {
        OnlineOrder order = goldenLotus();
        assertEquals("Recommend", ((TabLayout) order.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        assertEquals("Noodles and Rice", ((TabLayout) order.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        ListView chef = menu(order, 0);
        // The Recommend tab holds two dishes; the adapter's count is one more than that.
        assertEquals(2, chef.getAdapter().getCount() - 1);
        View mohinga = dish(chef, "Mohinga");

        // The first plus on an unflavoured dish adds one. idle() lets work posted by the click run
        // before the cart bar is read.
        mohinga.findViewById(R.id.plus_open).performClick();
        idle();
        assertTrue(shown(order.findViewById(R.id.order_lay)));
        assertEquals("1 ITEM IN CART", text(order, R.id.items));
        // Mohinga is 1500 a unit, so a count of 2 shows MMK 3000.0.
        assertEquals("MMK 1500.0", text(order, R.id.cost));
        mohinga.findViewById(R.id.count_plus).performClick();
        assertEquals("MMK 3000.0", text(order, R.id.cost));
        // The cart entry keeps its count as a string in its map.
        assertEquals("2", Utils.mFlavour.get(0).get("count"));
        // Two minuses take the count from 2 to 0. That removes the entry from the cart instead of
        // keeping a zero count.
        mohinga.findViewById(R.id.count_minus).performClick();
        mohinga.findViewById(R.id.count_minus).performClick();
        assertEquals("0 ITEMS IN CART", text(order, R.id.items));
        assertEquals("MMK 0.0", text(order, R.id.cost));
        assertEquals(0, Utils.mFlavour.size());

        // added again after going to zero, it counts one, as shown
        mohinga.findViewById(R.id.plus_open).performClick();
        assertEquals("1", Utils.mFlavour.get(0).get("count"));
        assertEquals("1", ((TextView) mohinga.findViewById(R.id.count_txt)).getText().toString());

        // Leaving the order screen with back empties the shared cart fields and the price.
        order.onBackPressed();
        assertEquals(0, Utils.mFlavour.size());
        assertEquals(0, Utils.mSubMenu.size());
        assertEquals(0.0f, Utils.mPrice, 0);
    }

    @Test
    public void aFlavourAddsItsExtraPriceThePromotionItsDiscountAndTheCartIsPlaced() throws Exception {
        // Mandalay Hill Coffee runs a 10% promotion; its page opens the order screen
        OnlineOrder order = open(orderOnline(MANDALAY_HILL));
        // Tab 1 is Mandalay Hill's menu that holds the coffees.
        ListView coffee = menu(order, 1);

        dish(coffee, "Flat White").findViewById(R.id.plus_open).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // add_cart with no flavour picked keeps the popup showing and puts nothing in the cart.
        popup.findViewById(R.id.add_cart).performClick();
        assertTrue(popup.isShowing());
        assertEquals(0, Utils.mFlavour.size());
        popup.dismiss();

        // Flavour row 1 is Oat milk, whose extra price shows in the cart row below.
        addWithFlavour(dish(coffee, "Flat White"), 1);
        dish(coffee, "Americano").findViewById(R.id.plus_open).performClick();
        assertEquals("2 ITEMS IN CART", text(order, R.id.items));
        // 7000 is the sum of the two cart rows: Flat White with Oat milk at 4200 plus Americano at
        // 2800. The bar shows the price before the promotion.
        assertEquals("MMK 7000.0", text(order, R.id.cost));

        CartActivity cart = openCart(order);
        ViewGroup rows = (ViewGroup) cart.findViewById(R.id.cart_container);
        assertEquals("Flat White|Oat milk (+MMK 700)|Quantity : 1|MMK 4200.0|", texts(rows.getChildAt(0)));
        assertEquals("Americano|Quantity : 1|MMK 2800.0|", texts(rows.getChildAt(1)));
        assertEquals("MMK 7000.0", text(cart, R.id.subTotal));
        // Ten percent of 7000 is 700, so the total drops to 6300.
        assertEquals("Discount (10%)", text(cart, R.id.discount));
        assertEquals("-MMK 700.0", text(cart, R.id.discount_amt));
        assertEquals("MMK 6300.0", text(cart, R.id.total_amount));
        assertEquals("Cash On Delivery", text(cart, R.id.payment_type));

        cart.findViewById(R.id.place_order).performClick();
        // Placing the order finishes the cart screen and starts OrederStatus with the new order's
        // id as "order_id". The cart fields are emptied as well.
        waitFor(cart::isFinishing);
        Intent status = nextStarted(cart);
        assertEquals(OrederStatus.class.getName(), status.getComponent().getClassName());
        assertEquals(0, Utils.mFlavour.size());
        JSONObject placed = orderDetails(status.getStringExtra("order_id"));
        assertEquals("1", placed.getString("status"));
        assertEquals("7000", placed.getString("subPrice"));
        assertEquals("700", placed.getString("discountAmount"));
        // The server adds tax to the discounted sum: 315 is 5% of 6300, and 6300 + 315 = 6615.
        assertEquals("315", placed.getString("governmentTaxAmount"));
        assertEquals("6615", placed.getString("price"));
        // The delivery area carries the city chosen in setUp.
        assertEquals("Yangon", placed.getJSONObject("delivery").getString("deliveryArea"));
    }

    @Test
    public void theOrderScreenRecreatedOnTurningKeepsItsMenuTabs() {
        // The ActivityController is kept so that recreate() can rebuild the screen the way a
        // rotation does.
        ActivityController<OnlineOrder> screen = Robolectric.buildActivity(OnlineOrder.class, orderOnline(MANDALAY_HILL)).setup();
        menu(screen.get(), 1);
        // The new instance must load its tabs again and still build tab 1 from Mandalay Hill's
        // menu, out of the same intent.
        OnlineOrder turned = screen.recreate().get();
        waitFor(() -> ((TabLayout) turned.findViewById(R.id.tabs)).getTabCount() == 3);
        assertEquals("Americano", text(dish(menu(turned, 1), "Americano"), R.id.receipe));
    }

    @Test
    public void aFlavourPickedInAClosedPopupIsNotAddedToAnotherDish() {
        OnlineOrder order = open(orderOnline(MANDALAY_HILL));
        ListView coffee = menu(order, 1);
        dish(coffee, "Flat White").findViewById(R.id.plus_open).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView flavours = (ListView) popup.findViewById(R.id.flavour);
        // Oat milk is picked and the popup is then dismissed without add_cart. That choice must
        // not carry over to the next dish added.
        flavours.getAdapter().getView(1, null, flavours).findViewById(R.id.menu).performClick();
        popup.dismiss();
        idle();

        // Americano goes straight into the cart with no popup, so its cart row must have no
        // flavour line.
        dish(coffee, "Americano").findViewById(R.id.plus_open).performClick();
        CartActivity cart = openCart(order);
        assertEquals("Americano|Quantity : 1|MMK 2800.0|", texts(((ViewGroup) cart.findViewById(R.id.cart_container)).getChildAt(0)));
    }

    @Test
    public void aClearedQuantityFieldThenPlusCountsOnFromTheCart() {
        OnlineOrder order = goldenLotus();
        View mohinga = dish(menu(order, 0), "Mohinga");
        mohinga.findViewById(R.id.plus_open).performClick();
        ((TextView) mohinga.findViewById(R.id.count_txt)).setText("");
        // With the quantity field cleared, plus counts on from the cart entry's stored 1 rather
        // than from the empty text, giving 2 and MMK 3000.0.
        mohinga.findViewById(R.id.count_plus).performClick();
        assertEquals("2", Utils.mFlavour.get(0).get("count"));
        assertEquals("MMK 3000.0", text(order, R.id.cost));
    }

    @Test
    public void theDeliveryTimeAndMinimumShowAndACartUnderTheMinimumIsNotPlaced() throws Exception {
        // Counted first, so that the check after the refusal does not depend on orders placed by
        // other tests.
        int before = ordersOfAung();
        OnlineOrder order = open(orderOnline(SHWE_MYA));
        // Shwe Mya's page passes a 45 minute delivery time and a 5000 minimum, which the screen
        // shows with its currency.
        assertEquals("45 mins", text(order, R.id.del_time));
        assertEquals("MMK 5000", text(order, R.id.minimum_cost));
        // This one dish alone is under the minimum.
        dish(menu(order, 0), "Shwe Yin Aye").findViewById(R.id.plus_open).performClick();
        CartActivity cart = openCart(order);
        cart.findViewById(R.id.place_order).performClick();
        idle();
        // texts joins every text in the view tree, each followed by "|". The message is therefore
        // matched as one whole field.
        assertTrue(texts(cart.getWindow().getDecorView()).contains("|The minimum order is MMK 5000|"));
        // No screen is started, and the server's count of Aung's orders is unchanged.
        assertNull(nextStarted(cart));
        assertEquals(before, ordersOfAung());
    }

    @Test
    public void aDeliveryTimeOverAnHourShowsItsMinutesToo() {
        OnlineOrder order = goldenLotus("90");
        // 90 minutes splits into 90 / 60 = 1 hour and 90 % 60 = 30 minutes.
        assertEquals("1 hrs 30 mins", text(order, R.id.del_time));
    }

    @Test
    public void aCardOnlyRestaurantOffersCardsOnly() {
        OnlineOrder order = Robolectric.buildActivity(OnlineOrder.class, orderOnline(LOTUS_ICE_CREAM)).setup().get();
        // From Lotus Ice Cream's page, the cash button starts disabled and card starts checked.
        assertFalse(order.findViewById(R.id.cash).isEnabled());
        assertTrue(((RadioButton) order.findViewById(R.id.card)).isChecked());
    }

    @Test
    public void anEmptyCartIsNotPlacedAndAGuestIsSentToLogIn() throws Exception {
        int before = ordersOfAung();
        // Built with no intent, the cart screen shows empty_cart, and placing it starts nothing.
        CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertTrue(shown(empty.findViewById(R.id.empty_cart)));
        empty.findViewById(R.id.place_order).performClick();
        assertNull(nextStarted(empty));

        // With the session cleared, placing a non-empty cart sends the guest to LaunchActivity and
        // stores no order.
        PrefUtil.clearSession(TestSupport.app());
        OnlineOrder order = goldenLotus();
        dish(menu(order, 0), "Mohinga").findViewById(R.id.plus_open).performClick();
        CartActivity guest = openCart(order);
        guest.findViewById(R.id.place_order).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        assertEquals(before, ordersOfAung());
    }

    @Test
    public void aCardOrderOpensTheBillingPageAndStaysUnpaid() throws Exception {
        // Turning the shared cash flag off makes even Golden Lotus card only; setUp turns it back
        // on for the next test.
        Utils.mCashOnDelivery = "false";
        OnlineOrder order = goldenLotus();
        assertFalse(order.findViewById(R.id.cash).isEnabled());
        assertTrue(((RadioButton) order.findViewById(R.id.card)).isChecked());
        assertEquals(2, Utils.mAmountType);
        dish(menu(order, 0), "Mohinga").findViewById(R.id.plus_open).performClick();
        CartActivity cart = openCart(order);
        assertEquals("Credit/Debit Cards", text(cart, R.id.payment_type));

        cart.findViewById(R.id.place_order).performClick();
        waitFor(cart::isFinishing);
        // A card order starts PaymentActivity with the billing URL as the "url" extra, and its
        // WebView loads exactly that URL.
        Intent pay = nextStarted(cart);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        String url = pay.getStringExtra("url");
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The page is fetched directly. One Mohinga at 1500 plus 5% tax of 75 gives 1575, and the
        // order is not yet paid.
        String html = HttpUtil.apiGETResponse(url, AUNG, "seed-session-aung");
        assertTrue(html, html.contains("MMK 1575") && html.contains("payment is unpaid"));
    }

    @Test
    public void orderHistoryListsMyOrdersAndOpensTheStatusOfOneNotCancelled() {
        OrderHistory history = Robolectric.buildActivity(OrderHistory.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.order_list);
        // Aung's seeded orders arrive from the server; the list is ready once it has an adapter.
        waitFor(() -> list.getAdapter() != null);
        View enRoute = null, cancelled = null;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String shown = texts(row);
            // Rows are picked by their totals. Each variable keeps the last row whose text
            // contains its amount.
            enRoute = shown.contains("MMK 5355") ? row : enRoute;
            cancelled = shown.contains("MMK 1890") ? row : cancelled;
        }
        String row = texts(enRoute);
        assertTrue(row, row.startsWith("Golden Lotus Tea House|Bahan, Yangon|"));
        assertTrue(row, row.contains(" Dec 2026 at ") && row.contains("|En route|"));
        // The cancelled order shows the cancel_txt string, and tapping it starts no screen.
        assertTrue(texts(cancelled).contains(history.getString(R.string.cancel_txt)));
        cancelled.performClick();
        assertNull(nextStarted(history));

        enRoute.performClick();
        Intent open = nextStarted(history);
        // The en route row opens OrederStatus with that order's id.
        assertEquals("5871d2e04b3c5d6e7f800002", open.getStringExtra("order_id"));
        OrederStatus status = Robolectric.buildActivity(OrederStatus.class, open).setup().get();
        waitFor(() -> shown(status.findViewById(R.id.order_status_lay)));
        assertEquals("The restaurant has en route\nyour order", text(status, R.id.status_txt));
        // Two Mohinga at 1500 make 3000, and one Shan Noodles adds 2100, for a subtotal of 5100.
        // Tax of 5% is 255, so the total is 5355.
        assertEquals("Mohinga|Quantity : 2|MMK 3000|Shan Noodles|Quantity : 1|MMK 2100|",
                texts(status.findViewById(R.id.cart_container)));
        assertEquals("MMK 5100", text(status, R.id.subTotal));
        assertEquals("MMK 255", text(status, R.id.g_tax));
        assertEquals("MMK 5355", text(status, R.id.total_amount));
        // The order had no discount, so its discount row stays hidden.
        assertFalse(shown(status.findViewById(R.id.discount_lay)));
        assertEquals("Bahan, Yangon", text(status, R.id.delivery_address));
    }
}
