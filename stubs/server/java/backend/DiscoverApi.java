package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): the filter options and a user's lists of places.
 * FilterPageNew's options for a city (/location/tag: the establishment types, cuisines and features its
 * restaurants have; /location/web/tag: the most used features (type 1) or tags (type 2)); the
 * bookmarks list (Bookmark, and FilterPageNew's "bookmarked" filter) and the been-there list (BeenThere);
 * and marking a restaurant "been there" and undoing it (SearchListingAdapter).
 */
final class DiscoverApi {
    private DiscoverApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/location/tag", DiscoverApi::filterOptions);
        r.register("GET", "/api/v1/location/web/tag", DiscoverApi::topTags);
        r.register("GET", "/api/v1/user/{id}/activity?type=bookmark", DiscoverApi::bookmarks);
        r.register("GET", "/api/v1/user/{id}/activity?type=beenthere", DiscoverApi::beenThere);
        r.register("POST", "/api/v1/user/activity/restaurant?type=beenthere", Router.atRestaurant(Request::user, DiscoverApi::markBeenThere));
        r.register("PUT", "/api/v1/user/activity/restaurant?type=beenthere", DiscoverApi::unmarkBeenThere);
    }

    /** The restaurants of the city, only those of the localities that location names when it names any. */
    private static List<JSONObject> restaurants(String city, String location) {
        Set<String> near = RestaurantsApi.localitiesNamed(location, city);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : RestaurantsApi.inCity(city)) {
            if (near.isEmpty() || near.contains(x.optString("location"))) {
                out.add(x);
            }
        }
        return out;
    }

    /** The entries of a lookup collection that the restaurants use, with how many use each, most used first. */
    private static List<Map.Entry<JSONObject, Integer>> used(String collection, List<JSONObject> restaurants) {
        Map<JSONObject, Integer> counts = new LinkedHashMap<>();
        for (JSONObject e : Store.all(collection)) {
            int n = 0;
            for (JSONObject x : restaurants) {
                if (RestaurantsApi.has(x, collection, e.optString("_id"))) {
                    n++;
                }
            }
            if (n > 0) {
                counts.put(e, n);
            }
        }
        List<Map.Entry<JSONObject, Integer>> out = new ArrayList<>(counts.entrySet());
        out.sort((a, b) -> b.getValue() - a.getValue());
        return out;
    }

    private static JSONArray idNames(List<Map.Entry<JSONObject, Integer>> entries, int limit) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<JSONObject, Integer> e : entries) {
            if (limit > 0 && out.length() == limit) {
                break;
            }
            out.put(RestaurantsApi.idName(e.getKey()));
        }
        return out;
    }

    /**
     * data: [{etype: [...]}, {cuisines: [...]}, {features: [...]}], each [{id, name}]. The tags the filter
     * page offers come from /location/web/tag?type=2 alone.
     */
    static JSONObject filterOptions(Request r) throws JSONException {
        List<JSONObject> rows = restaurants(r.q("city"), r.q("location"));
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("etype", idNames(used("etypes", rows), 0)))
                .put(new JSONObject().put("cuisines", idNames(used("cuisines", rows), 0)))
                .put(new JSONObject().put("features", idNames(used("features", rows), 0)));
        return Reply.ok(rows.isEmpty() ? "No record Found!" : "Success", data);
    }

    /** type 1: the city's features, type 2: its tags, most used first, at most limit: [{id, name}]. */
    static JSONObject topTags(Request r) throws JSONException {
        String collection = r.q("type").equals("1") ? "features" : r.q("type").equals("2") ? "tags" : null;
        if (collection == null) {
            return Reply.of(400, "type must be 1 or 2").put("data", new JSONArray());
        }
        JSONArray data = idNames(used(collection, restaurants(r.q("city"), "")), r.qi("limit", 0));
        return Reply.list(data, "No record Found!");
    }

    /** A user's activities of the type, newest first, one page: {_id, type, userId, restaurantId, cOn, restaurant}. */
    private static JSONObject listOf(Request r, String type) throws JSONException {
        String userId = r.param("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : Store.newestFirst(Store.where("activities", "userId", userId))) {
            JSONObject x = Store.get("restaurants", a.optString("restaurantId"));
            if (!a.optString("type").equals(type) || x == null) {
                continue;
            }
            rows.add(RestaurantsApi.listRow(a, x, r.userIdHeader()));
        }
        return Reply.page(rows, r);
    }

    static JSONObject bookmarks(Request r) throws JSONException {
        return listOf(r, "bookmark");
    }

    static JSONObject beenThere(Request r) throws JSONException {
        return listOf(r, "beenthere");
    }

    /** {type, userId, restaurantId, lat, lng, createFrom}: answers data {id} (the user's one mark per place). */
    static JSONObject markBeenThere(JSONObject me, JSONObject b, JSONObject x) throws JSONException {
        JSONObject a = RestaurantsApi.mine(x, "beenthere", me.getString("_id"));
        if (a == null) {
            a = Store.insert("activities", new JSONObject().put("type", "beenthere").put("userId", me.getString("_id"))
                    .put("restaurantId", x.getString("_id")).put("city", x.optString("city"))
                    .put("lat", b.optString("lat")).put("lng", b.optString("lng"))
                    .put("createFrom", b.optString("createFrom")));
        }
        return Reply.ok("Marked as been there", new JSONObject().put("id", a.getString("_id")));
    }

    /** {id, type}: removes the user's mark; the answer has no data, which the app reads as "not been there". */
    static JSONObject unmarkBeenThere(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject a = Store.get("activities", r.json().optString("id"));
        if (a == null || !a.optString("type").equals("beenthere") || !a.optString("userId").equals(me.getString("_id"))) {
            return Reply.of(404, "Nothing to undo");
        }
        Store.remove("activities", a.getString("_id"));
        return Reply.of(200, "Been there removed");
    }
}
