package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): one restaurant's page and the screens it opens. The
 * restaurant itself (RestaurantDetails: /api/v1/restaurant/{id}, which records a "viewed" activity for the
 * signed-in user), its photos (ShopPhoto, ShopPhotoSwiping: type photos), its reviews (ShopReviewsList: type
 * reviews), its menu pictures (MenuActivity), error reports on it (ReportError) and table bookings
 * (TableBooking; PeopleApi lists them by e-mail). Photos and reviews are the "activities" that FeedsApi
 * shows, with the likes and comments of ReactionsApi; the photo screens take a like back with a PUT that has
 * no type, routed here to ReactionsApi's unlike.
 */
final class RestaurantPageApi {
    /** The money of the seed's country (Myanmar), as the app shows prices. */
    static final String CURRENCY = "MMK";

    private RestaurantPageApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/restaurant/{id}", RestaurantPageApi::restaurant);
        r.register("GET", "/api/v1/restaurant/menu/{id}", RestaurantPageApi::menu);
        r.register("GET", "/api/v1/activity/{id}/restaurant?type=photos", RestaurantPageApi::photos);
        r.register("GET", "/api/v1/activity/{id}/restaurant?type=reviews", RestaurantPageApi::reviews);
        r.register("POST", "/api/v1/report", RestaurantPageApi::report);
        r.register("POST", "/api/v1/tableBooking", RestaurantPageApi::book);
        // ShopPhoto, ShopPhotoSwiping and ReviewPhotos take a photo's like back with {photoId, id} and no type
        r.register("PUT", "/api/v1/user/activity/restaurant", ReactionsApi::unlike);
    }

    /**
     * What RestaurantDetails reads of the restaurant as the lists show it (RestaurantsApi.view, for the userId
     * of the query): name, location, city, phone, map, cimg, totalCount, cuisines, avgCost, bookmark?,
     * beenthere?; photos: the seeded ones (no _id) and then the users' photos (with their photo _id), the
     * promotions running today, owner{_id, email} when it takes table bookings, and onlineOrder{currency,
     * deliveryTime, minimumCost ("" when the seed has none), deliveryLocation, cashOnDelivery} when it delivers.
     */
    static JSONObject restaurant(Request r) throws JSONException {
        JSONObject x = Store.get("restaurants", r.param("id"));
        if (x == null) {
            return Reply.of(404, "Restaurant not found");
        }
        JSONObject me = r.user();
        if (me != null) {
            Store.insert("activities", new JSONObject().put("type", "viewed").put("userId", me.getString("_id"))
                    .put("restaurantId", x.getString("_id")));
        }
        JSONObject all = RestaurantsApi.view(x, r.q("userId")), v = new JSONObject();
        for (String k : new String[]{"name", "location", "city", "phone", "map", "cimg", "totalCount", "cuisines", "avgCost",
                "bookmark", "beenthere"}) {
            v.putOpt(k, all.opt(k));
        }
        JSONArray pictures = RestaurantsApi.pictures(x, "photos");
        for (JSONObject p : photoRows(x, null)) {
            pictures.put(p);
        }
        v.put("photos", pictures);
        JSONArray promotions = new JSONArray();
        for (JSONObject p : Store.where("promotions", "restaurantId", x.getString("_id"))) {
            if (RestaurantsApi.runsToday(p)) {
                promotions.put(new JSONObject().put("description", p.optString("description")).put("discount", p.get("discount"))
                        .put("startDate", p.getString("startDate")).put("endDate", p.getString("endDate"))
                        .put("img", p.has("img") ? p.get("img") : JSONObject.NULL));
            }
        }
        v.put("promotions", promotions);
        // a restaurant that takes table bookings answers them itself: its own id and e-mail are the owner's
        v.put("owner", all.getBoolean("tableBooking")
                ? new JSONObject().put("_id", x.getString("_id")).put("email", x.getString("email")) : JSONObject.NULL);
        v.put("onlineOrder", all.getBoolean("onlineDelivery") ? new JSONObject().put("currency", CURRENCY)
                .put("deliveryTime", x.optString("deliveryTime")).put("minimumCost", x.optString("minimumCost"))
                .put("deliveryLocation", x.optString("location") + ", " + x.optString("city"))
                .put("cashOnDelivery", x.optString("cashOnDelivery", "true")) : JSONObject.NULL);
        return Reply.ok("Success", v);
    }

    /** Each image of each post on the restaurant, newest first, as one photo: {_id, cOn, restaurantId, imgs, user, totalCount, like?}. */
    static List<JSONObject> photoRows(JSONObject x, JSONObject me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : FeedsApi.posts()) {
            if (!a.optString("restaurantId").equals(x.getString("_id"))) {
                continue;
            }
            JSONArray imgs = FeedsApi.images(a);
            for (int i = 0; i < imgs.length(); i++) {
                String id = FeedsApi.photoId(a, i);
                JSONObject row = new JSONObject().put("_id", id).put("cOn", a.getString("cOn"))
                        .put("restaurantId", x.getString("_id")).put("imgs", new JSONArray().put(imgs.get(i)))
                        .put("user", FeedsApi.author(a)).put("totalCount", FeedsApi.counts(id));
                FeedsApi.putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The restaurant's photos; like{id} marks those the userId of the query liked. */
    static JSONObject photos(Request r) throws JSONException {
        JSONObject x = Store.get("restaurants", r.param("id"));
        JSONObject me = Store.get("users", r.q("userId"));
        return Reply.page(x == null ? new ArrayList<JSONObject>() : photoRows(x, me), r);
    }

    /** The restaurant's reviews, newest first, as FeedsApi shows a post; like{id} for the userId of the query. */
    static JSONObject reviews(Request r) throws JSONException {
        JSONObject me = Store.get("users", r.q("userId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : FeedsApi.posts()) {
            if (a.optString("type").equals("reviews") && a.optString("restaurantId").equals(r.param("id"))) {
                rows.add(FeedsApi.row(a, me));
            }
        }
        return Reply.page(rows, r);
    }

    /** The restaurant's menu pictures: [{_id, image}]. */
    static JSONObject menu(Request r) throws JSONException {
        JSONObject x = Store.get("restaurants", r.param("id"));
        JSONArray data = new JSONArray();
        JSONArray menus = x == null ? null : x.optJSONArray("menuImages");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            data.put(new JSONObject().put("_id", x.getString("_id") + "-menu-" + i).put("image", menus.get(i)));
        }
        return Reply.ok("Success", data);
    }

    /** {report:[1 phone, 2 address, 3 outlet, 4 menu], type, description, userEmail, restaurantId}: at least one report. */
    static JSONObject report(Request r) throws JSONException {
        JSONObject b = r.json();
        JSONArray report = b.optJSONArray("report");
        if (report == null || report.length() == 0 || Store.get("restaurants", b.optString("restaurantId")) == null) {
            return Reply.of(400, "Choose what is wrong with which restaurant");
        }
        Store.insert("reports", new JSONObject().put("report", report).put("type", b.optString("type"))
                .put("description", b.optString("description")).put("userEmail", b.optString("userEmail"))
                .put("restaurantId", b.getString("restaurantId")));
        return Reply.of(200, "Thanks for reporting");
    }

    /**
     * TableBooking's request: userId ("0" for a guest), firstName, lastName, email, restaurantId,
     * restaurantName, ownerId, ownerEmail, phone, noOfPeople, date (yyyy-MM-dd), time (hh:mmAM), request,
     * location, city. Stored pending (status "1") in "tableBookings".
     */
    static JSONObject book(Request r) throws JSONException {
        JSONObject b = r.json();
        for (String k : new String[]{"firstName", "lastName", "email", "phone", "noOfPeople", "date", "time", "restaurantId"}) {
            if (b.optString(k).trim().isEmpty()) {
                return Reply.of(400, k + " is required");
            }
        }
        if (Store.get("restaurants", b.getString("restaurantId")) == null || !b.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.of(400, "Unknown restaurant or date");
        }
        JSONObject booking = new JSONObject();
        for (String k : new String[]{"userId", "firstName", "lastName", "email", "restaurantId", "restaurantName", "ownerId",
                "ownerEmail", "phone", "noOfPeople", "date", "time", "request", "location", "city"}) {
            booking.put(k, b.optString(k).trim());
        }
        Store.insert("tableBookings", booking.put("status", "1"));
        return Reply.of(200, "Your table booking request has been sent");
    }
}
