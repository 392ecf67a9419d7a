package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): people and what they get to see of each other.
 * Follows and unfollows (POST/PUT /api/v1/user/follower from the profile, followers/following, find foodies,
 * find friends and Facebook friends; the likes lists send the same through /api/v1/user/activity/restaurant
 * with type "follower"), the followers and following lists, find foodies and find friends
 * (/api/v1/user/all), Facebook friends who use the app, a user's timeline ("dineline"), notifications made
 * by follows, likes and comments, the table bookings of a user (stored by /api/v1/tableBooking) and
 * restaurant suggestions. A follow is an "activities" document {type:"follower", userId (who follows),
 * followingId (who is followed), city}; notifications are worked out from the follows, likes and comments.
 */
final class PeopleApi {
    private PeopleApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/user/follower", PeopleApi::follow);
        r.register("PUT", "/api/v1/user/follower", PeopleApi::unfollow);
        r.register("POST", "/api/v1/user/activity/restaurant?type=follower", PeopleApi::follow);
        r.register("PUT", "/api/v1/user/activity/restaurant?type=follower", PeopleApi::unfollow);
        r.register("GET", "/api/v1/user/follower?type=follower", PeopleApi::followers);
        r.register("GET", "/api/v1/user/follower?type=following", PeopleApi::following);
        r.register("GET", "/api/v1/user/all", PeopleApi::users);
        r.register("POST", "/api/v1/facebook/users", PeopleApi::facebookUsers);
        r.register("GET", "/api/v1/user/{id}/activity?type=feed&dineline=1", PeopleApi::timeline);
        r.register("GET", "/api/v1/user/{id}/notifications", PeopleApi::notifications);
        r.register("GET", "/api/v1/user/bookingRecentHistory/{email}", PeopleApi::recentBookings);
        r.register("GET", "/api/v1/user/bookingHistory/{email}", PeopleApi::pastBookings);
        r.register("POST", "/api/v1/user/suggestRestaurant", PeopleApi::suggestRestaurant);
    }

    // ---- follows ----

    /** The follow of one user by another, or null. */
    static JSONObject followOf(String userId, String followingId) {
        for (JSONObject f : Store.where("activities", "type", "follower")) {
            if (f.optString("userId").equals(userId) && f.optString("followingId").equals(followingId)) {
                return f;
            }
        }
        return null;
    }

    /** {city, followingId, userId}: answers data.id, the follow's id. Following someone twice keeps one follow. */
    static JSONObject follow(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        String followingId = r.json().optString("followingId");
        if (Store.get("users", followingId) == null) {
            return Reply.of(404, "User not found");
        }
        if (followingId.equals(me.getString("_id"))) {
            return Reply.of(400, "You cannot follow yourself");
        }
        JSONObject f = followOf(me.getString("_id"), followingId);
        if (f == null) {
            f = Store.insert("activities", new JSONObject().put("type", "follower").put("userId", me.getString("_id"))
                    .put("followingId", followingId).put("city", r.json().optString("city")));
        }
        return Reply.ok("Followed successfully", new JSONObject().put("id", f.getString("_id")));
    }

    /** {followingId, id, userId}: ends the caller's follow (found by its id, else by followingId). */
    static JSONObject unfollow(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject f = Store.get("activities", r.json().optString("id"));
        if (f == null || !f.optString("type").equals("follower") || !f.optString("userId").equals(me.getString("_id"))) {
            f = followOf(me.getString("_id"), r.json().optString("followingId"));
        }
        if (f != null) {
            Store.remove("activities", f.getString("_id"));
        }
        return Reply.of(200, "Unfollowed successfully");
    }

    /** A user as the people lists show it: {_id, name, img?, totalCount{...}}. */
    static JSONObject person(JSONObject u) throws JSONException {
        JSONObject v = UsersApi.view(u);
        JSONObject out = new JSONObject().put("_id", v.getString("_id")).put("name", v.optString("name"));
        if (v.has("img")) {
            out.put("img", v.get("img"));
        }
        JSONObject total = v.getJSONObject("totalCount");
        int ratings = 0;
        for (JSONObject a : Store.where("activities", "userId", u.getString("_id"))) {
            ratings += a.optString("type").equals("reviews") && a.optDouble("ratings", 0) > 0 ? 1 : 0;
        }
        return out.put("totalCount", total.put("ratings", ratings));
    }

    /** The users who follow userId, newest first; "following" tells the caller follows that follower back. */
    static JSONObject followers(Request r) throws JSONException {
        String id = r.q("userId");
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : Store.newestFirst(Store.where("activities", "followingId", id))) {
            JSONObject u = Store.get("users", f.optString("userId"));
            if (!f.optString("type").equals("follower") || u == null) {
                continue;
            }
            JSONObject row = followRow(f).put("user", person(u));
            JSONObject mine = me == null ? null : followOf(me.getString("_id"), u.getString("_id"));
            if (mine != null) {
                row.put("following", new JSONObject().put("_id", mine.getString("_id")));
            }
            rows.add(row);
        }
        return Reply.page(rows, r);
    }

    /** The users whom userId follows, newest first. */
    static JSONObject following(Request r) throws JSONException {
        String id = r.q("userId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : Store.newestFirst(Store.where("activities", "userId", id))) {
            JSONObject u = Store.get("users", f.optString("followingId"));
            if (f.optString("type").equals("follower") && u != null) {
                rows.add(followRow(f).put("user", person(u)));
            }
        }
        return Reply.page(rows, r);
    }

    private static JSONObject followRow(JSONObject f) throws JSONException {
        return new JSONObject().put("_id", f.getString("_id")).put("type", "follower").put("userId", f.getString("userId"))
                .put("followingId", f.getString("followingId")).put("city", f.optString("city"));
    }

    /** A person row of the find lists, with follower.id when the caller follows them. */
    private static JSONObject personRow(JSONObject u, JSONObject me) throws JSONException {
        JSONObject row = person(u);
        FeedsApi.putMine(row, "follower", me == null ? null : followOf(me.getString("_id"), u.getString("_id")));
        return row;
    }

    /**
     * With name: people whose name contains it (find friends). Without: suggested foodies, the other users
     * of the caller's city (all users when the caller has no city), most points first.
     */
    static JSONObject users(Request r) throws JSONException {
        JSONObject me = r.user();
        String myId = me == null ? r.q("userId") : me.getString("_id");
        String name = r.q("name").trim().toLowerCase();
        String city = me == null ? "" : me.optString("city");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : Store.all("users")) {
            if (u.optString("_id").equals(myId)) {
                continue;
            }
            if (r.query.containsKey("name") ? u.optString("name").toLowerCase().contains(name)
                    : city.isEmpty() || city.equalsIgnoreCase(u.optString("city"))) {
                found.add(u);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : found) {
            JSONObject row = personRow(u, me);
            rows.add(row.put("points", row.getJSONObject("totalCount").optInt("points")));
        }
        rows.sort((a, b) -> Integer.compare(b.optInt("points"), a.optInt("points")));
        return Reply.page(rows, r);
    }

    /** {socialIds:[facebook ids], userId, fbId, token}: the users who signed in with one of those Facebook ids. */
    static JSONObject facebookUsers(Request r) throws JSONException {
        JSONObject me = r.user();
        JSONArray ids = r.json().optJSONArray("socialIds");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (JSONObject u : Store.where("users", "socialId", ids.optString(i))) {
                if (me == null || !u.getString("_id").equals(me.getString("_id"))) {
                    data.put(personRow(u, me));
                }
            }
        }
        return Reply.ok("Success", data);
    }

    // ---- timeline ----

    /** {_id, name, location, cimg?, map?} of a restaurant, or null. */
    static JSONObject restaurant(String id) throws JSONException {
        JSONObject res = Store.get("restaurants", id);
        if (res == null) {
            return null;
        }
        JSONObject out = new JSONObject().put("_id", id).put("name", res.optString("name"))
                .put("location", res.optString("location"));
        for (String k : new String[]{"cimg", "map", "city"}) {
            if (res.has(k)) {
                out.put(k, res.get(k));
            }
        }
        return out;
    }

    /** The user's reviews, check-ins, been-theres and photos, newest first, as ProfileActivity draws them. */
    static JSONObject timeline(Request r) throws JSONException {
        JSONObject owner = Store.get("users", r.param("id"));
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        if (owner != null) {
            for (JSONObject a : Store.newestFirst(Store.where("activities", "userId", owner.getString("_id")))) {
                if (a.optString("type").matches(FeedsApi.POST_TYPES)) {
                    rows.add(timelineRow(a, me));
                }
            }
        }
        return Reply.page(rows, r);
    }

    private static JSONObject timelineRow(JSONObject a, JSONObject me) throws JSONException {
        String id = a.getString("_id");
        JSONObject row = new JSONObject().put("_id", id).put("userId", a.getString("userId")).put("cOn", a.getString("cOn"))
                .put("type", a.getString("type")).put("user", FeedsApi.author(a));
        for (String k : new String[]{"description", "ratings", "restaurantId", "twitter", "facebook"}) {
            if (a.has(k) && !a.isNull(k)) {
                row.put(k, a.get(k));
            }
        }
        JSONObject res = restaurant(a.optString("restaurantId"));
        if (res != null) {
            row.put("restaurant", res);
        }
        row.put("totalCount", FeedsApi.counts(id));
        if (me != null) {
            FeedsApi.putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
            JSONObject x = Store.get("restaurants", a.optString("restaurantId"));
            FeedsApi.putMine(row, "bookmark", x == null ? null : RestaurantsApi.mine(x, "bookmark", me.getString("_id")));
        }
        return row.put("tagUsers", FeedsApi.tagUsers(a)).put("imgs", FeedsApi.images(a));
    }

    // ---- notifications ----

    /**
     * What others did to the user: follows of the user ("following"), likes and comments on the user's
     * reviews, photos and check-ins ("like", "comment"; notyId is the liked or commented activity), newest
     * first.
     */
    static JSONObject notifications(Request r) throws JSONException {
        String id = r.param("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : Store.newestFirst(Store.all("activities"))) {
            String type = a.optString("type");
            JSONObject actor = Store.get("users", a.optString("userId"));
            if (actor == null || actor.getString("_id").equals(id)) {
                continue;
            }
            JSONObject row;
            if (type.equals("follower") && a.optString("followingId").equals(id)) {
                row = new JSONObject().put("type", "following");
            } else if (type.equals("like") || type.equals("comment")) {
                String target = a.optString("photoId").isEmpty() ? a.optString("reviewId") : a.optString("photoId");
                JSONObject on = Store.get("activities", target);
                if (on == null || !on.optString("userId").equals(id)) {
                    continue;
                }
                row = new JSONObject().put("type", type).put("notyId", target);
                JSONObject res = restaurant(on.optString("restaurantId"));
                if (res != null) {
                    row.put("restaurant", res);
                }
            } else {
                continue;
            }
            JSONObject user = new JSONObject().put("_id", actor.getString("_id")).put("name", actor.optString("name"));
            if (actor.has("img")) {
                user.put("img", actor.get("img"));
            }
            rows.add(row.put("_id", a.getString("_id")).put("userId", id).put("cOn", a.getString("cOn")).put("user", user));
        }
        return Reply.page(rows, r);
    }

    // ---- table bookings ----

    /** Bookings from today on, soonest first. */
    static JSONObject recentBookings(Request r) throws JSONException {
        return bookings(r, true);
    }

    /** Bookings before today, latest first. */
    static JSONObject pastBookings(Request r) throws JSONException {
        return bookings(r, false);
    }

    private static JSONObject bookings(Request r, boolean upcoming) throws JSONException {
        String email = r.param("email");
        String today = LocalDate.now().toString();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : Store.all("tableBookings")) {
            String date = b.optString("date");
            if (!b.optString("email").equalsIgnoreCase(email) || date.isEmpty() || date.compareTo(today) >= 0 != upcoming) {
                continue;
            }
            JSONObject row = new JSONObject().put("_id", b.getString("_id")).put("tableBookingId", b.getString("_id"))
                    .put("date", date + "T00:00:00.000Z").put("time", b.optString("time"))
                    .put("noOfPeople", b.optString("noOfPeople")).put("status", b.optString("status", "1"))
                    .put("restaurantId", b.optString("restaurantId")).put("restaurantName", b.optString("restaurantName"))
                    .put("location", b.optString("location")).put("city", b.optString("city"));
            JSONObject res = Store.get("restaurants", b.optString("restaurantId"));
            if (res != null && res.has("cimg")) {
                row.put("image", new JSONObject().put("cimg", res.get("cimg")));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> (a.optString("date") + a.optString("time")).compareTo(b.optString("date") + b.optString("time"))
                * (upcoming ? 1 : -1));
        return Reply.list(new JSONArray(rows), "No bookings found");
    }

    // ---- suggestions ----

    /** {name, locality, city, additionalInfo, userId}: name, locality and city are required. */
    static JSONObject suggestRestaurant(Request r) throws JSONException {
        JSONObject b = r.json();
        String name = b.optString("name").trim(), locality = b.optString("locality").trim(), city = b.optString("city").trim();
        if (name.isEmpty() || locality.isEmpty() || city.isEmpty()) {
            return Reply.of(400, "Restaurant name, locality and city are required");
        }
        Store.insert("suggestions", new JSONObject().put("name", name).put("locality", locality).put("city", city)
                .put("additionalInfo", b.optString("additionalInfo").trim()).put("userId", b.optString("userId")));
        return Reply.of(200, "Thank you for suggesting " + name + ". We will add it soon.");
    }
}
