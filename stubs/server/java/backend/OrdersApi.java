package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): online orders. A restaurant's menus by category with
 * their dishes and flavours (OnlineOrder, OrderFragment; from the seed's "menus"), placing the cart
 * (CartActivity), a user's orders (OrderHistory) and one order's status and charges (OrederStatus), and the
 * page a card payment opens (PaymentActivity). That page is a billing page only: no payment is taken here, a
 * card order stays "unpaid". An order is an "orders" document {userId, email, restaurantId, restaurantName,
 * paymentType (1 cash on delivery, 2 card), paymentStatus, status ("1" pending, "2" confirmed, "3" en route,
 * "4" delivered, "5" cancelled), delivery{deliveryArea}, menus [{menuId, subMenuId, subMenuName, flavourId?,
 * flavourName?, quantity, price, iTotal, img?}], subPrice, discountPercent|null, discountAmount,
 * governmentTaxAmount, deliveryCharge, price}. Amounts are texts of whole or decimal numbers.
 */
final class OrdersApi {
    /** Government tax on the discounted sub total, as OrederStatus labels it. */
    static final BigDecimal TAX_PERCENT = new BigDecimal(5);

    private OrdersApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/getAllMenus/{id}", OrdersApi::menus);
        r.register("POST", "/api/v1/user/placeOrder", Router.atRestaurant(Request::user, OrdersApi::place));
        r.register("GET", "/api/v1/user/getOrderHistory/{email}", OrdersApi::history);
        r.register("GET", "/api/v1/user/getOrderDetails/{id}", OrdersApi::details);
        r.registerRaw("GET", "/api/v1/payment/{id}", OrdersApi::paymentPage);
    }

    /**
     * The restaurant's menus: [{_id, name, subMenu: [{_id, name, price, description, chefRecommends, flavours
     * [{_id, type, name, description, extraPrice}], img?{original, ...}}]}]; http_code 400 when it has none.
     */
    static JSONObject menus(Request r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject m : Store.where("menus", "restaurantId", r.param("id"))) {
            JSONArray dishes = new JSONArray(), subMenu = m.optJSONArray("subMenu");
            for (int i = 0; subMenu != null && i < subMenu.length(); i++) {
                JSONObject d = subMenu.getJSONObject(i), dish = new JSONObject();
                for (String k : new String[]{"_id", "name", "price", "description", "chefRecommends", "flavours", "img"}) {
                    dish.putOpt(k, d.opt(k));
                }
                dishes.put(dish.put("chefRecommends", d.optBoolean("chefRecommends")));
            }
            data.put(new JSONObject().put("_id", m.getString("_id")).put("name", m.optString("name")).put("subMenu", dishes));
        }
        return Reply.list(data, "No menu found");
    }

    static String money(BigDecimal v) {
        BigDecimal s = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }

    /** The dish of the restaurant's menus with this sub-menu id, with its menu's id, or null. */
    private static JSONObject[] dish(String restaurantId, String subMenuId) {
        for (JSONObject m : Store.where("menus", "restaurantId", restaurantId)) {
            JSONArray subMenu = m.optJSONArray("subMenu");
            for (int i = 0; subMenu != null && i < subMenu.length(); i++) {
                if (subMenu.optJSONObject(i).optString("_id").equals(subMenuId)) {
                    return new JSONObject[]{m, subMenu.optJSONObject(i)};
                }
            }
        }
        return null;
    }

    /**
     * CartActivity's order {restaurantId, userId, email, paymentType, delivery{deliveryArea}, menus [{menuId,
     * subMenuId, quantity, flavourId?}]} for the signed-in user. Prices come from the menus (a flavour adds its
     * extraPrice), the discount from the restaurant's promotion running today, then 5% tax and the
     * restaurant's delivery charge. Answers data {_id, price} and, for a card order, paymentUrl.
     */
    static JSONObject place(JSONObject me, JSONObject b, JSONObject x) throws JSONException {
        if (!RestaurantsApi.has(x, "features", RestaurantsApi.DELIVERY)) {
            return Reply.of(400, "This restaurant takes no online orders");
        }
        JSONArray items = b.optJSONArray("menus");
        if (items == null || items.length() == 0) {
            return Reply.of(400, "Your cart is empty");
        }
        String area = b.optJSONObject("delivery") == null ? "" : b.getJSONObject("delivery").optString("deliveryArea").trim();
        if (area.isEmpty()) {
            return Reply.of(400, "Enter your delivery address");
        }
        JSONArray menus = new JSONArray();
        BigDecimal sub = BigDecimal.ZERO;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject[] found = dish(x.getString("_id"), item.optString("subMenuId"));
            int quantity = item.optInt("quantity", 0);
            if (found == null || quantity < 1) {
                return Reply.of(400, "Your cart holds a dish this restaurant does not serve");
            }
            JSONObject d = found[1];
            BigDecimal price = new BigDecimal(d.getString("price"));
            JSONObject line = new JSONObject().put("menuId", found[0].getString("_id")).put("subMenuId", d.getString("_id"))
                    .put("subMenuName", d.getString("name"));
            if (!item.optString("flavourId").isEmpty()) {
                JSONObject flavour = null;
                JSONArray flavours = d.optJSONArray("flavours");
                for (int k = 0; flavours != null && k < flavours.length(); k++) {
                    if (flavours.getJSONObject(k).optString("_id").equals(item.getString("flavourId"))) {
                        flavour = flavours.getJSONObject(k);
                    }
                }
                if (flavour == null) {
                    return Reply.of(400, "Choose a flavour of " + d.getString("name"));
                }
                price = price.add(new BigDecimal(flavour.getString("extraPrice")));
                line.put("flavourId", flavour.getString("_id")).put("flavourName", flavour.getString("name"));
            }
            BigDecimal total = price.multiply(new BigDecimal(quantity));
            sub = sub.add(total);
            line.put("quantity", quantity).put("price", money(price)).put("iTotal", money(total));
            if (d.has("img")) {
                line.put("img", d.get("img"));
            }
            menus.put(line);
        }
        JSONObject promotion = RestaurantsApi.promotion(x);
        BigDecimal percent = promotion == null ? BigDecimal.ZERO : new BigDecimal(promotion.getString("discount"));
        BigDecimal discount = sub.multiply(percent).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        String minimum = x.optString("minimumCost");
        if (!minimum.isEmpty() && sub.subtract(discount).compareTo(new BigDecimal(minimum)) < 0) {
            return Reply.of(400, "The minimum order is " + RestaurantPageApi.CURRENCY + " " + minimum);
        }
        BigDecimal tax = sub.subtract(discount).multiply(TAX_PERCENT).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        BigDecimal delivery = new BigDecimal(x.optString("deliveryCharge", "0"));
        boolean card = b.optInt("paymentType", 1) == 2;
        JSONObject order = Store.insert("orders", new JSONObject().put("userId", me.getString("_id"))
                .put("email", me.optString("email")).put("restaurantId", x.getString("_id"))
                .put("restaurantName", x.optString("name")).put("paymentType", card ? 2 : 1)
                .put("paymentStatus", card ? "unpaid" : "cash on delivery").put("status", "1")
                .put("delivery", new JSONObject().put("deliveryArea", area)).put("menus", menus)
                .put("subPrice", money(sub)).put("discountPercent", promotion == null ? JSONObject.NULL : percent.toPlainString())
                .put("discountAmount", money(discount)).put("governmentTaxAmount", money(tax))
                .put("deliveryCharge", money(delivery)).put("price", money(sub.subtract(discount).add(tax).add(delivery))));
        JSONObject data = new JSONObject().put("_id", order.getString("_id")).put("price", order.getString("price"));
        if (card) {
            data.put("paymentUrl", "http://api.example:" + Server.PORT + "/api/v1/payment/" + order.getString("_id"));
        }
        return Reply.ok("Your order is placed", data);
    }

    /**
     * The orders of the user with that e-mail, newest first: _id, price, cOn, status, restaurantName,
     * restaurantId, delivery, user{restaurantSettings{currency, deliveryTime}} (the restaurant's), menus [{img}].
     */
    static JSONObject history(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : Store.newestFirst(Store.all("orders"))) {
            if (!o.optString("email").equalsIgnoreCase(r.param("email"))) {
                continue;
            }
            JSONObject x = Store.get("restaurants", o.optString("restaurantId"));
            JSONArray images = new JSONArray();
            JSONArray menus = o.getJSONArray("menus");
            for (int i = 0; i < menus.length(); i++) {
                if (menus.getJSONObject(i).has("img")) {
                    images.put(new JSONObject().put("img", menus.getJSONObject(i).get("img")));
                }
            }
            JSONObject row = new JSONObject();
            for (String k : new String[]{"_id", "price", "cOn", "status", "restaurantName", "restaurantId", "delivery"}) {
                row.put(k, o.get(k));
            }
            rows.add(row.put("menus", images).put("user", new JSONObject().put("restaurantSettings", new JSONObject()
                    .put("currency", RestaurantPageApi.CURRENCY).put("deliveryTime", x == null ? "" : x.optString("deliveryTime")))));
        }
        return Reply.page(rows, r);
    }

    /** One order: status, price, subPrice, discountAmount, governmentTaxAmount, discountPercent, deliveryCharge, delivery, menus. */
    static JSONObject details(Request r) throws JSONException {
        JSONObject o = Store.get("orders", r.param("id"));
        if (o == null) {
            return Reply.of(404, "Order not found");
        }
        JSONObject v = new JSONObject();
        for (String k : new String[]{"status", "price", "subPrice", "discountAmount", "governmentTaxAmount", "discountPercent",
                "deliveryCharge", "delivery"}) {
            v.put(k, o.get(k));
        }
        JSONArray menus = new JSONArray();
        JSONArray lines = o.getJSONArray("menus");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            menus.put(new JSONObject().put("quantity", line.get("quantity")).put("iTotal", line.get("iTotal"))
                    .put("subMenuName", line.get("subMenuName")));
        }
        return Reply.ok("Success", v.put("menus", menus));
    }

    /** The billing page of a card order: what is owed, and that no payment is taken here (the order stays unpaid). */
    static Router.Raw paymentPage(Request r) {
        JSONObject o = Store.get("orders", r.param("id"));
        String body = o == null ? "<p>Order not found.</p>"
                : "<h2>Card payment</h2><p>Order " + o.optString("_id") + " at " + escape(o.optString("restaurantName")) + ": "
                + RestaurantPageApi.CURRENCY + " " + o.optString("price") + "</p><p>Card payments cannot be taken here. Your order"
                + " is placed and its payment is " + o.optString("paymentStatus") + ".</p>";
        return new Router.Raw(o == null ? 404 : 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
