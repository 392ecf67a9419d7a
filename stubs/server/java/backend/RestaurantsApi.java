package backend;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): restaurants. HomeFragment's sections
 * (/restaurant/best with type breakfast, nightlife, coffee, cuisine, dessert or recent; /search/promotion;
 * the recently viewed list; whether the user has nominated), and SearchListing's search with filters, sort
 * and paging (/restaurant/filters/mobile). All of it is computed from the seed's restaurants and from what
 * users did (Store's "activities"). view() is the restaurant as every list shows it, for other areas too.
 */
final class RestaurantsApi {
    /** The ids HomeFragment names for its sections. */
    static final String COFFEE = "582af7403662f17471dfbf84", LOCAL_CUISINE = "582af7ab3662f17471dfbf99",
            BREAKFAST = "58271d2788c3ff5d0518c465", NIGHTLIFE = "58271d6388c3ff5d0518c46a",
            DELIVERY = "58271de588c3ff5d0518c470", TABLE_BOOKING = "58271e1288c3ff5d0518c473";
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private RestaurantsApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/restaurant/best", RestaurantsApi::best);
        r.register("POST", "/api/v1/restaurant/filters/mobile", RestaurantsApi::search);
        r.register("GET", "/api/v1/search/promotion", RestaurantsApi::promotions);
        r.register("GET", "/api/v1/user/{id}/activity?type=viewed", RestaurantsApi::viewed);
        r.register("GET", "/api/v1/nominate/user/{id}", RestaurantsApi::nominated);
    }

    // ---- the restaurant as the lists show it ----

    /** Whether the restaurant's id list (cuisines, etype, features, tags) holds the id. */
    static boolean has(JSONObject x, String field, String id) {
        JSONArray ids = x.optJSONArray(field.equals("etypes") ? "etype" : field);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The seed's rating and votes together with the users' review ratings, to one decimal; 0 if none. */
    static double rating(JSONObject x) {
        double sum = x.optDouble("rating", 0) * x.optInt("votes"), n = x.optInt("votes");
        for (JSONObject a : activities(x, "reviews")) {
            sum += a.optDouble("ratings", 0);
            n++;
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    static List<JSONObject> activities(JSONObject x, String type) {
        String id = x.optString("_id");
        return Store.find("activities", a -> a.optString("type").equals(type) && a.optString("restaurantId").equals(id));
    }

    /** The user's activity of that type on the restaurant, or null. */
    static JSONObject mine(JSONObject x, String type, String userId) {
        for (JSONObject a : activities(x, type)) {
            if (!userId.isEmpty() && a.optString("userId").equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /**
     * _id, name, street, location (locality), city, country, pincode, phone, email, map{latitude, longitude},
     * cimg, count (photos), totalCount{review, bookmark, checkIn, beenThere, ratings}, cuisines / etype /
     * features / tags as [{id, name}], timings [{day, from, to}], avgCost{cost}, photos [{imgs:[image]}],
     * catalogue (menu pictures) [{imgs:[image]}], onlineDelivery, tableBooking, cOn; and, for the
     * given user, bookmark{id} / beenthere{id} / nominate when the user did that.
     */
    static JSONObject view(JSONObject x, String userId) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"_id", "name", "street", "location", "city", "country", "pincode", "phone", "email",
                "map", "cOn"}) {
            if (x.has(k)) {
                v.put(k, x.get(k));
            }
        }
        v.put("cimg", x.has("cimg") ? x.get("cimg") : JSONObject.NULL);
        JSONArray photos = pictures(x, "photos");
        for (JSONObject a : Store.newestFirst(Store.where("activities", "restaurantId", x.getString("_id")))) {
            JSONArray imgs = a.optJSONArray("imgs");
            for (int i = 0; imgs != null && i < imgs.length(); i++) {
                photos.put(new JSONObject().put("_id", a.getString("_id")).put("imgs", new JSONArray().put(imgs.get(i))));
            }
        }
        v.put("photos", photos).put("count", photos.length());
        double rating = rating(x);
        v.put("totalCount", new JSONObject().put("review", activities(x, "reviews").size())
                .put("bookmark", activities(x, "bookmark").size()).put("checkIn", activities(x, "checkin").size())
                .put("beenThere", activities(x, "beenthere").size()).put("ratings", rating == 0 ? (Object) 0 : rating));
        v.put("cuisines", named(x, "cuisines", "cuisines")).put("etype", named(x, "etype", "etypes"))
                .put("features", named(x, "features", "features")).put("tags", named(x, "tags", "tags"));
        v.put("onlineDelivery", has(x, "features", DELIVERY)).put("tableBooking", has(x, "features", TABLE_BOOKING));
        JSONArray timings = new JSONArray();
        for (String day : DAYS) {
            String[] hours = hours(x, day);
            if (hours != null) {
                timings.put(new JSONObject().put("day", day).put("from", hours[0]).put("to", hours[1]));
            }
        }
        v.put("timings", timings);
        v.put("avgCost", new JSONObject().put("cost", x.optInt("cost")));
        v.put("catalogue", pictures(x, "menuImages"));
        FeedsApi.putMine(v, "bookmark", mine(x, "bookmark", userId));
        FeedsApi.putMine(v, "beenthere", mine(x, "beenthere", userId));
        for (JSONObject n : Store.where("nominations", "restaurantId", x.getString("_id"))) {
            if (!userId.isEmpty() && n.optString("userId").equals(userId)) {
                FeedsApi.putMine(v, "nominate", n);
            }
        }
        return v;
    }

    /** A user's activity on a restaurant as the user's lists show it: {_id, type, userId, restaurantId, cOn, restaurant: view}. */
    static JSONObject listRow(JSONObject a, JSONObject x, String viewer) throws JSONException {
        return new JSONObject().put("_id", a.getString("_id")).put("type", a.getString("type")).put("userId", a.getString("userId"))
                .put("restaurantId", x.getString("_id")).put("cOn", a.getString("cOn")).put("restaurant", view(x, viewer));
    }

    /** [{imgs:[image]}], one for each image of the restaurant's list (seeded photos, menu pictures). */
    static JSONArray pictures(JSONObject x, String field) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray imgs = x.optJSONArray(field);
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            out.put(new JSONObject().put("imgs", new JSONArray().put(imgs.get(i))));
        }
        return out;
    }

    /** [{id, name}] for the restaurant's ids in a lookup collection. */
    private static JSONArray named(JSONObject x, String field, String collection) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ids = x.optJSONArray(field);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject e = Store.get(collection, ids.getString(i));
            if (e != null) {
                out.put(idName(e));
            }
        }
        return out;
    }

    /** {id, name} of a lookup entry or restaurant, as the lists and the type-ahead give them. */
    static JSONObject idName(JSONObject e) throws JSONException {
        return new JSONObject().put("id", e.getString("_id")).put("name", e.getString("name"));
    }

    private static List<JSONObject> views(List<JSONObject> restaurants, String userId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : restaurants) {
            out.add(view(x, userId));
        }
        return out;
    }

    static List<JSONObject> inCity(String city) {
        return Store.find("restaurants", x -> city.trim().isEmpty() || x.optString("city").equalsIgnoreCase(city.trim()));
    }

    /** The localities of the city that a location text such as "Bahan, Yangon" names (any case). */
    static Set<String> localitiesNamed(String location, String city) {
        Set<String> out = new LinkedHashSet<>();
        JSONObject c = PlacesApi.city(city);
        JSONArray locs = c == null ? null : c.optJSONArray("localities");
        for (String part : location.split(",")) {
            for (int i = 0; locs != null && i < locs.length(); i++) {
                String name = locs.optJSONObject(i).optString("name");
                if (name.equalsIgnoreCase(part.trim())) {
                    out.add(name);
                }
            }
        }
        return out;
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZoneId.of(String.valueOf(Store.setting("timezone"))));
    }

    /** The restaurant's {from, to} on that day, or null when it is closed that day or has no hours. */
    static String[] hours(JSONObject x, String day) {
        String[] hours = x.optString("hours", "-").split("-");
        JSONArray closed = x.optJSONArray("closed");
        return hours.length == 2 && (closed == null || !closed.toString().contains("\"" + day + "\"")) ? hours : null;
    }

    static boolean openNow(JSONObject x) {
        ZonedDateTime now = now();
        String[] hours = hours(x, now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
        if (hours == null) {
            return false;
        }
        LocalTime t = now.toLocalTime(), from = LocalTime.parse(hours[0]), to = LocalTime.parse(hours[1]);
        return from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to);
    }

    /** The promotion of the restaurant that runs today, or null. */
    static JSONObject promotion(JSONObject x) {
        for (JSONObject p : Store.where("promotions", "restaurantId", x.optString("_id"))) {
            if (runsToday(p)) {
                return p;
            }
        }
        return null;
    }

    /** Whether the promotion runs today (in the seed's time zone). */
    static boolean runsToday(JSONObject p) {
        String today = now().toLocalDate().toString();
        return p.optString("startDate").compareTo(today) <= 0 && p.optString("endDate").substring(0, 10).compareTo(today) >= 0;
    }

    // ---- calls ----

    /**
     * A home section: the city's restaurants, best rated first (type recent: newest first), of a type when
     * one is given; those in the locality that location names come first.
     */
    static JSONObject best(Request r) throws JSONException {
        String type = r.q("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : inCity(r.q("city"))) {
            boolean in = type.equals("breakfast") ? has(x, "features", BREAKFAST)
                    : type.equals("nightlife") ? has(x, "features", NIGHTLIFE)
                    : type.equals("coffee") ? has(x, "cuisines", COFFEE)
                    : type.equals("cuisine") ? has(x, "cuisines", LOCAL_CUISINE)
                    : type.equals("dessert") ? etypeNamed(x, "Dessert Parlor")
                    : true;
            if (in) {
                rows.add(x);
            }
        }
        Comparator<JSONObject> order = type.equals("recent")
                ? Comparator.comparing((JSONObject x) -> x.optString("cOn")).reversed()
                : Comparator.comparingDouble((JSONObject x) -> -rating(x));
        Set<String> near = localitiesNamed(r.q("location"), r.q("city"));
        rows.sort(Comparator.comparing((JSONObject x) -> near.contains(x.optString("location")) ? 0 : 1).thenComparing(order));
        return Reply.page(views(rows, r.userIdHeader()), r);
    }

    private static boolean etypeNamed(JSONObject x, String nameOrId) {
        for (JSONObject e : Store.all("etypes")) {
            if ((e.optString("name").equalsIgnoreCase(nameOrId) || e.optString("_id").equals(nameOrId))
                    && has(x, "etype", e.optString("_id"))) {
                return true;
            }
        }
        return false;
    }

    /** SearchListing's search: the body's filters, its sort, paging by skip (a page index) and limit. */
    static JSONObject search(Request r) throws JSONException {
        JSONObject b = r.json();
        String city = b.optString("city");
        Set<String> near = localitiesNamed(b.optString("location"), city);
        double minRating = b.optDouble("ratings", 0);
        int band = b.optInt("avgCost", 0);
        JSONArray bands = (JSONArray) Store.setting("costBands");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : inCity(city)) {
            boolean ok = (near.isEmpty() || near.contains(x.optString("location")))
                    && all(x, "features", b.optJSONArray("features")) && any(x, "cuisines", b.optJSONArray("cuisines"))
                    && all(x, "tags", b.optJSONArray("tags")) && anyEtype(x, b.optJSONArray("etype"))
                    && (minRating <= 0 || rating(x) >= minRating)
                    && (!b.optBoolean("status") || openNow(x))
                    && (!b.optBoolean("onlineDelivery") || has(x, "features", DELIVERY))
                    && (!b.optBoolean("tableBooking") || has(x, "features", TABLE_BOOKING))
                    && offers(x, b.optString("myanmoremember")) && offers(x, b.optString("visaoffers"))
                    && (b.optString("promotions").isEmpty() || promotion(x) != null)
                    && (!b.optString("type").equals("nightlife") || has(x, "features", NIGHTLIFE))
                    && (band < 1 || band > bands.length() || inBand(x.optInt("cost"), bands.optJSONArray(band - 1)))
                    && dish(x, b.optString("dishes"))
                    && (b.optJSONArray("bookmark") == null || b.optJSONArray("bookmark").length() == 0
                    || b.optJSONArray("bookmark").toString().contains("\"" + x.optString("_id") + "\""));
            if (ok) {
                rows.add(x);
            }
        }
        rows.sort(searchOrder(b));
        int skip = r.query.containsKey("skip") ? r.qi("skip", 0) : b.optInt("skip");
        int limit = r.query.containsKey("limit") ? r.qi("limit", 0) : b.optInt("limit");
        return Reply.page(views(rows, b.optString("userId")), skip, limit);
    }

    /**
     * sortByratings or cost of 1 / -1 sort ascending / descending by rating or average cost; otherwise
     * nearest first when latitude/longitude are given, else best rated first; type recent puts the newest
     * first. Ties go by name.
     */
    private static Comparator<JSONObject> searchOrder(JSONObject b) {
        Comparator<JSONObject> order;
        int byRating = b.optInt("sortByratings", 0), byCost = b.optInt("cost", 0);
        if (b.optString("type").equals("recent")) {
            order = Comparator.comparing((JSONObject x) -> x.optString("cOn")).reversed();
        } else if (byRating != 0) {
            order = Comparator.comparingDouble((JSONObject x) -> byRating * rating(x));
        } else if (byCost != 0) {
            order = Comparator.comparingDouble((JSONObject x) -> byCost * x.optInt("cost"));
        } else if (b.has("latitude") && b.has("longitude")) {
            double lat = b.optDouble("latitude"), lng = b.optDouble("longitude");
            order = Comparator.comparingDouble((JSONObject x) -> PlacesApi.km(lat, lng,
                    x.optJSONObject("map").optDouble("latitude"), x.optJSONObject("map").optDouble("longitude")));
        } else {
            order = Comparator.comparingDouble((JSONObject x) -> -rating(x));
        }
        return order.thenComparing((JSONObject x) -> x.optString("name"));
    }

    private static boolean all(JSONObject x, String field, JSONArray ids) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!has(x, field, ids.optString(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean any(JSONObject x, String field, JSONArray ids) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (has(x, field, ids.optString(i))) {
                return true;
            }
        }
        return ids == null || ids.length() == 0;
    }

    /** The app sends establishment type names ("Dessert Parlor"); ids are taken too. */
    private static boolean anyEtype(JSONObject x, JSONArray names) {
        for (int i = 0; names != null && i < names.length(); i++) {
            if (etypeNamed(x, names.optString(i))) {
                return true;
            }
        }
        return names == null || names.length() == 0;
    }

    private static boolean offers(JSONObject x, String offer) {
        JSONArray offers = x.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            if (offers.optString(i).equalsIgnoreCase(offer)) {
                return true;
            }
        }
        return offer.isEmpty();
    }

    private static boolean inBand(int cost, JSONArray band) {
        return band != null && cost >= band.optInt(0) && cost < band.optInt(1);
    }

    /** Whether a menu item of the restaurant has the dish text in its name (no text: true). */
    private static boolean dish(JSONObject x, String text) {
        if (text.trim().isEmpty() || text.equals("null")) {
            return true;
        }
        for (JSONObject menu : Store.where("menus", "restaurantId", x.optString("_id"))) {
            JSONArray items = menu.optJSONArray("subMenu");
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("name").toLowerCase().contains(text.trim().toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The promotions that run today at restaurants of the city, newest first: _id, restaurantId,
     * restaurantName, discount, description, city, location, startDate, endDate, img (the promotion's
     * picture), cimg (the restaurant's).
     */
    static JSONObject promotions(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : Store.newestFirst(Store.all("promotions"))) {
            JSONObject x = Store.get("restaurants", p.optString("restaurantId"));
            if (x == null || promotion(x) != p || !inCity(r.q("city")).contains(x)) {
                continue;
            }
            JSONObject v = new JSONObject().put("_id", p.getString("_id")).put("restaurantId", x.getString("_id"))
                    .put("restaurantName", x.getString("name")).put("discount", p.getInt("discount"))
                    .put("description", p.optString("description")).put("city", x.getString("city"))
                    .put("location", x.getString("location")).put("startDate", p.getString("startDate"))
                    .put("endDate", p.getString("endDate"))
                    .put("img", p.has("img") ? p.get("img") : JSONObject.NULL)
                    .put("cimg", x.has("cimg") ? x.get("cimg") : JSONObject.NULL);
            rows.add(v);
        }
        return Reply.page(rows, r);
    }

    /**
     * The signed-in user's recently viewed restaurants, newest first, one row per restaurant:
     * {_id, type, userId, restaurantId, cOn, restaurant: view}. A "viewed" activity is what opening a
     * restaurant's page records.
     */
    static JSONObject viewed(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null || !me.getString("_id").equals(r.param("id"))) {
            return Reply.noSession().put("data", new JSONArray());
        }
        List<JSONObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject a : Store.newestFirst(Store.where("activities", "userId", r.param("id")))) {
            JSONObject x = Store.get("restaurants", a.optString("restaurantId"));
            if (!a.optString("type").equals("viewed") || x == null || !seen.add(x.getString("_id"))) {
                continue;
            }
            rows.add(listRow(a, x, r.param("id")));
        }
        return Reply.page(rows, r);
    }

    /** http_code 200 when the user has sent award nominations (documents in "nominations" with an award), else 400. */
    static JSONObject nominated(Request r) {
        return NominationsApi.picked(r.param("id")) ? Reply.of(200, "Already nominated") : Reply.of(400, "Not nominated yet");
    }
}
