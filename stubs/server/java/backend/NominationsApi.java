package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): nominations. A user nominates one restaurant with a
 * description (NominateActivity, SearchListingAdapter: POST /api/v1/user/activity/restaurant, type
 * "nominate"), or takes part in the awards: the candidates of each of the five categories of
 * seed-nominations.json's "awards" (NominationDetailActivity: /api/v1/restaurant/nominate/{1..5}), the
 * details of the picked ones (NominationListActivity: POST /api/v1/restaurant/nominate) and the picks with
 * their food, service and atmosphere ratings (POST /api/v1/nominate). Every nomination is a document of
 * "nominations": userId, restaurantId, and description, or award with food, service and atmosphere;
 * RestaurantsApi reads them for a restaurant's "nominate" mark and for whether a user has nominated. The
 * awards calls answer "status", which is what the app reads.
 */
final class NominationsApi {
    private static final String[] CATEGORIES = {"bestRestaurants", "bestBarRestaurants", "bestCafeRestaurants",
            "bestMyanmarRestaurants", "bestBeerStationRestaurants"};

    private NominationsApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/user/activity/restaurant?type=nominate",
                Router.atRestaurant(q -> Store.get("users", q.json().optString("userId")), NominationsApi::nominate));
        r.register("GET", "/api/v1/restaurant/nominate/{award}", NominationsApi::candidates);
        r.register("POST", "/api/v1/restaurant/nominate", NominationsApi::details);
        r.register("POST", "/api/v1/nominate", NominationsApi::submit);
    }

    /**
     * {restaurantId, userId, description, city, createFrom}: the app sends no session here, so the user is the
     * body's userId. Nominating the same restaurant again answers 200 as well.
     */
    static JSONObject nominate(JSONObject user, JSONObject b, JSONObject x) throws JSONException {
        for (JSONObject n : Store.where("nominations", "restaurantId", x.getString("_id"))) {
            if (n.optString("userId").equals(user.getString("_id")) && !n.has("award")) {
                return Reply.of(200, "Already nominated");
            }
        }
        Store.insert("nominations", new JSONObject().put("userId", user.getString("_id")).put("restaurantId", x.getString("_id"))
                .put("description", b.optString("description")).put("city", x.optString("city"))
                .put("createFrom", b.optString("createFrom")));
        return Reply.of(200, "Nominated");
    }

    /** The restaurants of the award category whose name holds ?key=: {_id, name, location, city}. */
    static JSONObject candidates(Request r) throws JSONException {
        JSONObject award = Store.get("awards", r.param("award"));
        if (award == null) {
            return Reply.of(404, "No such award");
        }
        String key = r.q("key").trim().toLowerCase();
        JSONArray data = new JSONArray();
        for (JSONObject x : Store.all("restaurants")) {
            if (inAward(award, x) && x.optString("name").toLowerCase().contains(key)) {
                data.put(row(x));
            }
        }
        return Reply.ok("Success", data);
    }

    private static boolean inAward(JSONObject award, JSONObject x) {
        JSONArray etypes = award.optJSONArray("etype"), cuisines = award.optJSONArray("cuisines");
        if (etypes.length() == 0 && cuisines.length() == 0) {
            return true;
        }
        return shares(x, "etype", etypes) || shares(x, "cuisines", cuisines);
    }

    private static boolean shares(JSONObject x, String field, JSONArray wanted) {
        for (int j = 0; j < wanted.length(); j++) {
            if (RestaurantsApi.has(x, field, wanted.optString(j))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject row(JSONObject x) throws JSONException {
        return new JSONObject().put("_id", x.getString("_id")).put("name", x.optString("name"))
                .put("location", x.optString("location")).put("city", x.optString("city"));
    }

    /** Whether the user has sent award picks (nominations with an award). */
    static boolean picked(String userId) {
        for (JSONObject n : Store.where("nominations", "userId", userId)) {
            if (n.has("award")) {
                return true;
            }
        }
        return false;
    }

    /** {restaurants:[ids]}: {status, data:[{_id, name, location, city, cimg}]} in the order asked. */
    static JSONObject details(Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("restaurants");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject x = Store.get("restaurants", ids.optString(i));
            if (x != null) {
                data.put(row(x).put("cimg", x.has("cimg") ? x.get("cimg") : JSONObject.NULL));
            }
        }
        return Reply.ok("Success", data).put("status", "success");
    }

    /**
     * {userId, bestRestaurants:[{id, food, service, atmosphere}], bestBarRestaurants, ...}: the signed-in user's
     * award picks, up to three restaurants of its category each, ratings 0 to 5. Accepted once per user; a
     * refusal has no "status".
     */
    static JSONObject submit(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        String userId = me.getString("_id");
        if (picked(userId)) {
            return Reply.of(400, "You have already nominated");
        }
        List<JSONObject> picks = new ArrayList<>();
        JSONObject b = r.json();
        for (int c = 0; c < CATEGORIES.length; c++) {
            JSONArray list = b.optJSONArray(CATEGORIES[c]);
            JSONObject award = Store.get("awards", String.valueOf(c + 1));
            if (list == null) {
                continue;
            }
            if (list.length() > 3) {
                return Reply.of(400, "Up to three nominees in each category");
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject pick = list.getJSONObject(i);
                JSONObject x = Store.get("restaurants", pick.optString("id"));
                if (x == null || award == null || !inAward(award, x)) {
                    return Reply.of(400, "Not a nominee of " + (award == null ? CATEGORIES[c] : award.optString("name")));
                }
                JSONObject n = new JSONObject().put("userId", userId).put("restaurantId", x.getString("_id"))
                        .put("award", award.getString("_id"));
                for (String k : new String[]{"food", "service", "atmosphere"}) {
                    int v = pick.optInt(k, -1);
                    if (v < 0 || v > 5) {
                        return Reply.of(400, "Ratings go from 1 to 5");
                    }
                    n.put(k, v);
                }
                picks.add(n);
            }
        }
        if (picks.isEmpty()) {
            return Reply.of(400, "Pick at least one restaurant");
        }
        for (JSONObject n : picks) {
            Store.insert("nominations", n);
        }
        return Reply.of(200, "Thank you for nominating").put("status", "success");
    }
}
