package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): what a user posts at a restaurant. Writing and
 * editing a review (WriteAreview: POST / PUT /api/v1/user/activity/restaurant with type "reviews"), checking
 * in (CheckinScreen: type "checkin"), posting a photo on its own (UploadPhoto: type "photos", its image
 * uploaded first through ImagesApi), and the restaurant search by name of CheckIn and UploadPhoto
 * (/api/v1/restaurant/name). Each post is one document of "activities" in the seed's shape: type, userId,
 * restaurantId, city, description (as the app sent it: URL-encoded for reviews), ratings, imgs (image
 * objects), tagUsers (user ids), createFrom, cOn; FeedsApi shows them in the feeds, the restaurant's pages
 * and the profile.
 */
final class ReviewsApi {
    private ReviewsApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/user/activity/restaurant?type=reviews", Router.atRestaurant(Request::user, ReviewsApi::review));
        r.register("PUT", "/api/v1/user/activity/restaurant?type=reviews", ReviewsApi::editReview);
        r.register("POST", "/api/v1/user/activity/restaurant?type=checkin", Router.atRestaurant(Request::user, ReviewsApi::checkin));
        r.register("POST", "/api/v1/user/activity/restaurant?type=photos", Router.atRestaurant(Request::user, ReviewsApi::photo));
        r.register("GET", "/api/v1/restaurant/name", ReviewsApi::byName);
    }

    /**
     * {restaurantId, city, ratings, description, tags:[user ids], imgs:[images], twitter, facebook, createFrom}:
     * a new review; a rating from 0.5 to 5 and a text are needed, and one review per user and restaurant.
     */
    static JSONObject review(JSONObject me, JSONObject b, JSONObject x) throws JSONException {
        String wrong = checkReview(b);
        if (wrong != null) {
            return Reply.of(400, wrong);
        }
        if (RestaurantsApi.mine(x, "reviews", me.getString("_id")) != null) {
            return Reply.of(400, "You have already reviewed this restaurant");
        }
        JSONObject a = new JSONObject().put("type", "reviews").put("userId", me.getString("_id"))
                .put("restaurantId", x.getString("_id")).put("city", x.optString("city"));
        Store.insert("activities", fill(a, b));
        return Reply.of(200, "Review posted successfully");
    }

    /** The same fields and id: the author changes the review (rating, text, photos, tagged friends). */
    static JSONObject editReview(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = r.json();
        JSONObject a = Store.get("activities", b.optString("id"));
        if (a == null || !a.optString("type").equals("reviews")) {
            return Reply.of(404, "Review not found");
        }
        if (!a.optString("userId").equals(me.getString("_id"))) {
            return Reply.of(403, "Only its author can edit a review");
        }
        String wrong = checkReview(b);
        if (wrong != null) {
            return Reply.of(400, wrong);
        }
        fill(a, b);
        return Reply.of(200, "Review updated successfully");
    }

    private static String checkReview(JSONObject b) {
        double ratings = b.optDouble("ratings", 0);
        if (!(ratings >= 0.5 && ratings <= 5)) {
            return "Please, give a rate";
        }
        if (b.optString("description").trim().isEmpty()) {
            return "Please write a review";
        }
        return null;
    }

    /** Copies the posted review fields into the activity: imgs without empty entries, tags as tagUsers. */
    private static JSONObject fill(JSONObject a, JSONObject b) throws JSONException {
        a.put("ratings", b.getDouble("ratings")).put("description", b.optString("description"))
                .put("imgs", images(b)).put("tagUsers", users(b.optJSONArray("tags")))
                .put("createFrom", b.optString("createFrom"));
        for (String k : new String[]{"twitter", "facebook"}) {
            if (b.has(k)) {
                a.put(k, b.get(k));
            }
        }
        return a;
    }

    private static JSONArray images(JSONObject b) {
        JSONArray out = new JSONArray();
        JSONArray imgs = b.optJSONArray("imgs");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            JSONObject img = imgs.optJSONObject(i);
            if (img != null && img.has("small")) {
                out.put(img);
            }
        }
        return out;
    }

    /** The ids of existing users, each once. */
    private static JSONArray users(JSONArray ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            if (Store.get("users", id) != null && !out.contains(id)) {
                out.add(id);
            }
        }
        return new JSONArray(out);
    }

    /** {restaurantId, city, createFrom}: the user checks in at the restaurant. */
    static JSONObject checkin(JSONObject me, JSONObject b, JSONObject x) throws JSONException {
        Store.insert("activities", new JSONObject().put("type", "checkin").put("userId", me.getString("_id"))
                .put("restaurantId", x.getString("_id")).put("city", x.optString("city"))
                .put("createFrom", b.optString("createFrom")));
        return Reply.of(200, "Checked in at " + x.optString("name"));
    }

    /** {restaurantId, city, imgs:[image], createFrom}: a photo posted at the restaurant on its own. */
    static JSONObject photo(JSONObject me, JSONObject b, JSONObject x) throws JSONException {
        JSONArray imgs = images(b);
        if (imgs.length() == 0) {
            return Reply.of(400, "No photo");
        }
        Store.insert("activities", new JSONObject().put("type", "photos").put("userId", me.getString("_id"))
                .put("restaurantId", x.getString("_id")).put("city", x.optString("city")).put("description", "")
                .put("imgs", imgs).put("tagUsers", new JSONArray()).put("createFrom", b.optString("createFrom")));
        return Reply.of(200, "Photo uploaded");
    }

    /**
     * ?location=CITY (spaces removed)&name=TEXT&userId=: the city's restaurants whose name holds the text:
     * {_id, name, city, map, reviews{id} when that user has reviewed it}.
     */
    static JSONObject byName(Request r) throws JSONException {
        String city = r.q("location").replace(" ", "");
        // the app encodes the name with URLEncoder, whose "+" stands for a space
        String name = r.q("name").replace('+', ' ').trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : Store.all("restaurants")) {
            if (!city.isEmpty() && !x.optString("city").replace(" ", "").equalsIgnoreCase(city)) {
                continue;
            }
            if (!x.optString("name").toLowerCase().contains(name)) {
                continue;
            }
            JSONObject row = new JSONObject().put("_id", x.getString("_id")).put("name", x.optString("name"))
                    .put("city", x.optString("city")).put("map", x.has("map") ? x.get("map") : JSONObject.NULL);
            FeedsApi.putMine(row, "reviews", RestaurantsApi.mine(x, "reviews", r.q("userId")));
            rows.add(row);
        }
        return Reply.page(rows, r);
    }
}
