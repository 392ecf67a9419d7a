package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): collections, lists of restaurants with a name and a
 * description. The Collection tab's admin collections of a city (seeded, createdBy "admin"), the collections of
 * the users one follows and one's own (CollectionList, AddToCollection too); a collection's details
 * (CollectionDetails); creating one (AddRestaurant, CreateCollection for one restaurant), editing it and adding
 * restaurants to it (CreateCollection, AddToCollection), deleting it; and the restaurant search by name that
 * AddRestaurant picks from. A collection is a "collections" document {name, description, tags, createdBy, city,
 * country, userId (users' only), restaurantIds}.
 */
final class CollectionsApi {
    private CollectionsApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/collection?type=admin", CollectionsApi::admin);
        r.register("GET", "/api/v1/collection?type=following", CollectionsApi::following);
        r.register("GET", "/api/v1/collection?type=user", CollectionsApi::mine);
        r.register("GET", "/api/v1/user/{id}/collection", CollectionsApi::details);
        r.register("POST", "/api/v1/user/collection", CollectionsApi::create);
        r.register("PUT", "/api/v1/user/collection", CollectionsApi::update);
        r.register("DELETE", "/api/v1/user/{id}/collection", CollectionsApi::delete);
        r.register("GET", "/api/v1/restaurant/search/all", CollectionsApi::searchByName);
    }

    /** The seeded admin collections of the city of the query, newest first. */
    static JSONObject admin(Request r) throws JSONException {
        String city = r.q("city").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(Store.where("collections", "createdBy", "admin"))) {
            if (c.optString("city").equalsIgnoreCase(city)) {
                rows.add(row(c));
            }
        }
        return Reply.page(rows, r);
    }

    /** The collections of the users whom userId follows, newest first. */
    static JSONObject following(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(Store.where("collections", "createdBy", "user"))) {
            if (PeopleApi.followOf(r.q("userId"), c.optString("userId")) != null) {
                rows.add(row(c));
            }
        }
        return Reply.page(rows, r);
    }

    /** userId's own collections, newest first. */
    static JSONObject mine(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(Store.where("collections", "userId", r.q("userId")))) {
            rows.add(row(c));
        }
        return Reply.page(rows, r);
    }

    /**
     * A collection as the lists read it: _id, name, description, city, country, isDelete, active, createdBy,
     * tags, restaurants [{_id, name, cimg|null}], and user (null for admin ones) {_id, name, totalCount{review,
     * follower}, img?}.
     */
    static JSONObject row(JSONObject c) throws JSONException {
        JSONObject v = new JSONObject().put("_id", c.getString("_id")).put("name", c.optString("name"))
                .put("description", c.optString("description")).put("city", c.optString("city"))
                .put("country", c.optString("country")).put("isDelete", false).put("active", true)
                .put("createdBy", c.optString("createdBy")).put("tags", tags(c));
        JSONArray restaurants = new JSONArray();
        for (JSONObject x : restaurants(c)) {
            restaurants.put(new JSONObject().put("_id", x.getString("_id")).put("name", x.optString("name"))
                    .put("cimg", x.has("cimg") ? x.get("cimg") : JSONObject.NULL));
        }
        v.put("restaurants", restaurants);
        if (Store.get("users", c.optString("userId")) == null) {
            return v.put("user", JSONObject.NULL);
        }
        return v.put("user", FeedsApi.author(c));
    }

    private static JSONArray tags(JSONObject c) {
        JSONArray tags = c.optJSONArray("tags");
        return tags == null ? new JSONArray() : tags;
    }

    /** The collection's restaurants that still exist, in the order they were added. */
    private static List<JSONObject> restaurants(JSONObject c) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = c.optJSONArray("restaurantIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject x = Store.get("restaurants", ids.optString(i));
            if (x != null) {
                out.add(x);
            }
        }
        return out;
    }

    /**
     * CollectionDetails: createdBy, tags and each restaurant's _id, name, city, country, cimg|null,
     * totalCount{photos, review, ratings} and cuisines [{id, name}].
     */
    static JSONObject details(Request r) throws JSONException {
        JSONObject c = Store.get("collections", r.param("id"));
        if (c == null) {
            return Reply.of(404, "Collection not found");
        }
        JSONArray restaurants = new JSONArray();
        for (JSONObject x : restaurants(c)) {
            JSONObject all = RestaurantsApi.view(x, "");
            JSONObject count = all.getJSONObject("totalCount");
            restaurants.put(new JSONObject().put("_id", all.getString("_id")).put("name", all.optString("name"))
                    .put("city", all.optString("city")).put("country", all.optString("country")).put("cimg", all.get("cimg"))
                    .put("totalCount", new JSONObject().put("photos", all.getInt("count")).put("review", count.get("review"))
                            .put("ratings", count.get("ratings")))
                    .put("cuisines", all.getJSONArray("cuisines")));
        }
        return Reply.ok("Success", new JSONObject().put("createdBy", c.optString("createdBy")).put("tags", tags(c))
                .put("restaurants", restaurants));
    }

    /** The known restaurant ids of the body's restaurantIds, without repeats, added to the list given. */
    private static JSONArray addRestaurants(JSONArray to, JSONArray ids) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            if (Store.get("restaurants", id) != null && !to.toString().contains("\"" + id + "\"")) {
                to.put(id);
            }
        }
        return to;
    }

    /** {name, img, description, createdBy, tags, country, city, userId, restaurantIds}: the caller's new collection. */
    static JSONObject create(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = r.json();
        if (b.optString("name").trim().isEmpty()) {
            return Reply.of(400, "Your collection needs a name");
        }
        JSONObject c = Store.insert("collections", new JSONObject().put("name", b.optString("name").trim())
                .put("description", b.optString("description").trim()).put("createdBy", "user")
                .put("tags", b.optJSONArray("tags") == null ? new JSONArray() : b.getJSONArray("tags"))
                .put("city", b.optString("city")).put("country", b.optString("country")).put("userId", me.getString("_id"))
                .put("restaurantIds", addRestaurants(new JSONArray(), b.optJSONArray("restaurantIds"))));
        return Reply.ok("Collection created", new JSONObject().put("_id", c.getString("_id")));
    }

    /**
     * {id, restaurantIds, and, when editing, name, description, tags}: the given fields replace the caller's
     * collection's; the restaurants are added to those it holds.
     */
    static JSONObject update(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = r.json();
        JSONObject c = Store.get("collections", b.optString("id"));
        if (c == null || !c.optString("userId").equals(me.getString("_id"))) {
            return Reply.of(404, "Collection not found");
        }
        if (b.has("name") && b.optString("name").trim().isEmpty()) {
            return Reply.of(400, "Your collection needs a name");
        }
        for (String k : new String[]{"name", "description"}) {
            if (b.has(k)) {
                c.put(k, b.optString(k).trim());
            }
        }
        if (b.optJSONArray("tags") != null) {
            c.put("tags", b.getJSONArray("tags"));
        }
        addRestaurants(c.getJSONArray("restaurantIds"), b.optJSONArray("restaurantIds"));
        return Reply.of(200, b.has("name") ? "Collection updated" : "Added to " + c.optString("name"));
    }

    /** Deletes the caller's collection. */
    static JSONObject delete(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject c = Store.get("collections", r.param("id"));
        if (c == null || !c.optString("userId").equals(me.getString("_id"))) {
            return Reply.of(404, "Collection not found");
        }
        Store.remove("collections", c.getString("_id"));
        return Reply.of(200, "Collection deleted");
    }

    /** The restaurants whose name holds the text of name (any case): _id, name, location, cimg|null, totalCount{ratings}. */
    static JSONObject searchByName(Request r) throws JSONException {
        String name = r.q("name").trim().toLowerCase();
        JSONArray data = new JSONArray();
        for (JSONObject x : Store.all("restaurants")) {
            if (!name.isEmpty() && x.optString("name").toLowerCase().contains(name)) {
                data.put(new JSONObject().put("_id", x.getString("_id")).put("name", x.optString("name"))
                        .put("location", x.optString("location")).put("cimg", x.has("cimg") ? x.get("cimg") : JSONObject.NULL)
                        .put("totalCount", new JSONObject().put("ratings", RestaurantsApi.rating(x))));
            }
        }
        return Reply.list(data, "No restaurants found");
    }
}
