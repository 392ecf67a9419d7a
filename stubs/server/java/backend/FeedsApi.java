package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): the feeds and the pages of one post. The local feed of
 * a city (LocalFeedFragment: /api/v1/feed), my feed (MyFeedFragment: what I and the people I follow posted),
 * a user's reviews (ProfileReview) and photos (PhotoScreen), one review or photo (ReviewDetails,
 * CommentSinglePage, and WriteAreview when it edits a review: /api/v1/user/activity/{id}), the photos of one
 * review (ReviewPhotos: type rphotos) and the deletion of a review by its author (ReviewDetails: .../reject).
 * Posts are the "activities" of type reviews, checkin, beenthere and photos, newest first, paged as Reply.page
 * says. A photo is one image of a post: the image of a "photos" post has that post's id; every other image
 * gets an "_id" of its own, kept in its element of the post's "imgs". Likes and comments name what they are on
 * by reviewId (a post) or photoId (a photo), see ReactionsApi.
 */
final class FeedsApi {
    static final String POST_TYPES = "reviews|checkin|beenthere|photos";

    private FeedsApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/feed", FeedsApi::localFeed);
        r.register("GET", "/api/v1/user/{id}/activity?type=feed", FeedsApi::myFeed);
        r.register("GET", "/api/v1/user/{id}/activity?type=reviews", FeedsApi::reviewsOf);
        r.register("GET", "/api/v1/user/{id}/activity?type=photos", FeedsApi::photosOf);
        r.register("GET", "/api/v1/user/activity/{id}", FeedsApi::one);
        r.register("GET", "/api/v1/activity/{id}/restaurant?type=rphotos", FeedsApi::reviewPhotos);
        r.register("PUT", "/api/v1/activity/restaurant/reject", FeedsApi::reject);
    }

    // ---- the feeds ----

    /** ?location=CITY: the posts on the city's restaurants (or, without a restaurant, made in the city). */
    static JSONObject localFeed(Request r) throws JSONException {
        String city = r.q("location").trim();
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : posts()) {
            JSONObject res = Store.get("restaurants", a.optString("restaurantId"));
            String where = res != null ? res.optString("city") : a.optString("city");
            if (city.isEmpty() || where.equalsIgnoreCase(city)) {
                rows.add(row(a, me));
            }
        }
        return Reply.page(rows, r);
    }

    /** The posts of the user and of the people the user follows (the profile's own timeline, dineline=1, is PeopleApi's). */
    static JSONObject myFeed(Request r) throws JSONException {
        String id = r.param("id");
        List<String> whose = new ArrayList<>();
        whose.add(id);
        for (JSONObject f : Store.where("activities", "userId", id)) {
            if (f.optString("type").equals("follower")) {
                whose.add(f.optString("followingId"));
            }
        }
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : posts()) {
            if (whose.contains(a.optString("userId"))) {
                rows.add(row(a, me));
            }
        }
        return Reply.page(rows, r);
    }

    /** The user's reviews, newest first. */
    static JSONObject reviewsOf(Request r) throws JSONException {
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : posts()) {
            if (a.optString("type").equals("reviews") && a.optString("userId").equals(r.param("id"))) {
                rows.add(row(a, me));
            }
        }
        return Reply.page(rows, r);
    }

    /** Every photo the user posted, on its own or in a review, newest first: {_id, imgs, city, restaurantId, restaurant, like?}. */
    static JSONObject photosOf(Request r) throws JSONException {
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : posts()) {
            if (!a.optString("userId").equals(r.param("id"))) {
                continue;
            }
            JSONArray imgs = images(a);
            for (int i = 0; i < imgs.length(); i++) {
                String id = photoId(a, i);
                JSONObject row = new JSONObject().put("_id", id).put("imgs", new JSONArray().put(imgs.get(i)))
                        .put("city", a.optString("city")).put("restaurantId", a.optString("restaurantId"));
                JSONObject res = Store.get("restaurants", a.optString("restaurantId"));
                row.put("restaurant", res == null ? JSONObject.NULL : new JSONObject().put("name", res.optString("name")));
                putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
                rows.add(row);
            }
        }
        return Reply.page(rows, r);
    }

    /** All posts, newest first. */
    static List<JSONObject> posts() {
        return Store.newestFirst(Store.find("activities", a -> a.optString("type").matches(POST_TYPES)));
    }

    // ---- one post, one photo ----

    /** A post by its id, or a photo of a review by the photo's id. */
    static JSONObject one(Request r) throws JSONException {
        JSONObject me = r.user();
        JSONObject a = Store.get("activities", r.param("id"));
        if (a != null && a.optString("type").matches(POST_TYPES)) {
            return Reply.ok("Success", row(a, me));
        }
        Object[] photo = photo(r.param("id"));
        if (photo == null) {
            return Reply.of(404, "Not found");
        }
        a = (JSONObject) photo[0];
        String id = r.param("id");
        JSONObject row = new JSONObject().put("_id", id).put("type", "photos").put("userId", a.getString("userId"))
                .put("restaurantId", a.optString("restaurantId")).put("reviewId", a.getString("_id"))
                .put("cOn", a.getString("cOn")).put("description", "").put("user", author(a))
                .put("imgs", new JSONArray().put(images(a).get((Integer) photo[1]))).put("tagUsers", new JSONArray())
                .put("totalCount", counts(id));
        putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
        return Reply.ok("Success", row);
    }

    /** ?reviewId=: the photos of one review, each with its likes and comments. */
    static JSONObject reviewPhotos(Request r) throws JSONException {
        JSONObject me = r.user();
        JSONObject review = Store.get("activities", r.q("reviewId"));
        List<JSONObject> rows = new ArrayList<>();
        if (review != null) {
            JSONArray imgs = images(review);
            for (int i = 0; i < imgs.length(); i++) {
                String id = photoId(review, i);
                JSONObject row = new JSONObject().put("_id", id).put("reviewId", review.getString("_id"))
                        .put("restaurantId", review.optString("restaurantId")).put("cOn", review.getString("cOn"))
                        .put("image", imgs.get(i)).put("totalCount", counts(id)).put("user", author(review));
                putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
                rows.add(row);
            }
        }
        return Reply.page(rows, r);
    }

    /** {id, isReject:"true"}: the author deletes the review, with the likes and comments made on it. */
    static JSONObject reject(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject a = Store.get("activities", r.json().optString("id"));
        if (a == null || !a.optString("type").equals("reviews")) {
            return Reply.of(404, "Review not found");
        }
        if (!a.optString("userId").equals(me.getString("_id")) || !r.json().optString("isReject").equals("true")) {
            return Reply.of(403, "Only its author can delete a review");
        }
        List<String> ids = new ArrayList<>();
        ids.add(a.getString("_id"));
        JSONArray imgs = images(a);
        for (int i = 0; i < imgs.length(); i++) {
            ids.add(photoId(a, i));
        }
        for (String id : ids) {
            for (JSONObject x : ReactionsApi.on("like", id)) {
                Store.remove("activities", x.getString("_id"));
            }
            for (JSONObject x : ReactionsApi.on("comment", id)) {
                Store.remove("activities", x.getString("_id"));
            }
        }
        Store.remove("activities", a.getString("_id"));
        return Reply.of(200, "Review deleted");
    }

    // ---- how a post is shown ----

    /**
     * A post as the feeds, the profile's reviews and the review page read it: _id, type, userId, cOn,
     * restaurantId, ratings, description (URL-encoded as the app sent it), user{_id, name, img?, totalCount},
     * restaurant{_id, name, location, cimg, map?, totalCount{ratings}} (left out when there is none),
     * totalCount{like, comment}, tagUsers, imgs; and for the caller like{id}, bookmark{id} (of the restaurant),
     * follower{id} (of the author) when they exist.
     */
    static JSONObject row(JSONObject a, JSONObject me) throws JSONException {
        String id = a.getString("_id");
        JSONObject row = new JSONObject().put("_id", id).put("type", a.getString("type"))
                .put("userId", a.optString("userId")).put("cOn", a.getString("cOn"))
                .put("restaurantId", a.optString("restaurantId")).put("city", a.optString("city"))
                .put("description", a.optString("description"));
        if (a.has("ratings") || a.optString("type").equals("reviews")) {
            row.put("ratings", a.opt("ratings") == null ? 0 : a.get("ratings"));
        }
        for (String k : new String[]{"twitter", "facebook"}) {
            if (a.has(k) && !a.isNull(k)) {
                row.put(k, a.get(k));
            }
        }
        JSONObject res = Store.get("restaurants", a.optString("restaurantId"));
        if (res != null) {
            JSONObject v = RestaurantsApi.view(res, "");
            JSONObject rv = new JSONObject().put("_id", res.getString("_id")).put("name", v.optString("name"))
                    .put("location", v.optString("location")).put("city", v.optString("city")).put("cimg", v.get("cimg"))
                    .put("totalCount", new JSONObject().put("ratings", v.getJSONObject("totalCount").get("ratings")));
            if (v.has("map")) {
                rv.put("map", v.get("map"));
            }
            row.put("restaurant", rv);
        }
        row.put("user", author(a)).put("totalCount", counts(id));
        row.put("tagUsers", tagUsers(a)).put("imgs", images(a));
        if (me != null) {
            String myId = me.getString("_id");
            putMine(row, "like", ReactionsApi.mine(ReactionsApi.on("like", id), me));
            putMine(row, "bookmark", res == null ? null : RestaurantsApi.mine(res, "bookmark", myId));
            putMine(row, "follower", PeopleApi.followOf(myId, a.optString("userId")));
        }
        return row;
    }

    /** [{_id, name}] of the post's tagged users that exist (stored as ids or as {_id}). */
    static JSONArray tagUsers(JSONObject a) throws JSONException {
        JSONArray tags = new JSONArray();
        JSONArray tagUsers = a.optJSONArray("tagUsers");
        for (int i = 0; tagUsers != null && i < tagUsers.length(); i++) {
            JSONObject t = tagUsers.optJSONObject(i);
            JSONObject u = Store.get("users", t != null ? t.optString("_id") : tagUsers.optString(i));
            if (u != null) {
                tags.put(new JSONObject().put("_id", u.getString("_id")).put("name", u.optString("name")));
            }
        }
        return tags;
    }

    /** {_id, name, img?, totalCount{review, follower}} of the post's (or collection's: its userId) author. */
    static JSONObject author(JSONObject a) throws JSONException {
        JSONObject u = Store.get("users", a.optString("userId"));
        if (u == null) {
            return new JSONObject().put("_id", a.optString("userId")).put("name", "")
                    .put("totalCount", new JSONObject().put("review", 0).put("follower", 0));
        }
        JSONObject total = UsersApi.view(u).getJSONObject("totalCount");
        JSONObject out = new JSONObject().put("_id", u.getString("_id")).put("name", u.optString("name"))
                .put("totalCount", new JSONObject().put("review", total.get("review")).put("follower", total.get("follower")));
        if (u.optJSONObject("img") != null) {
            out.put("img", u.get("img"));
        }
        return out;
    }

    /** {like, comment}: how many likes and comments were made on a post or photo. */
    static JSONObject counts(String id) throws JSONException {
        return new JSONObject().put("like", ReactionsApi.on("like", id).size()).put("comment", ReactionsApi.on("comment", id).size());
    }

    static void putMine(JSONObject row, String key, JSONObject mine) throws JSONException {
        if (mine != null) {
            row.put(key, new JSONObject().put("id", mine.getString("_id")));
        }
    }

    // ---- photos ----

    /**
     * The post's images as {original, medium, small, _id}; a stored file name or URL becomes such an object,
     * and an image without an _id gets one, kept in the post (so its likes and comments stay with it).
     */
    static JSONArray images(JSONObject a) throws JSONException {
        JSONArray imgs = a.optJSONArray("imgs");
        if (imgs == null) {
            return new JSONArray();
        }
        for (int i = 0; i < imgs.length(); i++) {
            Object img = imgs.get(i);
            if (img instanceof String) {
                String s = (String) img;
                img = s.startsWith("http") ? Store.imageAt(s) : Store.image(s);
                imgs.put(i, img);
            }
            if (img instanceof JSONObject && !((JSONObject) img).has("_id")) {
                ((JSONObject) img).put("_id", Store.newId());
            }
        }
        return imgs;
    }

    /** The id of the post's i-th image: the post's own id for the image of a "photos" post. */
    static String photoId(JSONObject a, int i) throws JSONException {
        JSONArray imgs = images(a);
        if (i == 0 && a.optString("type").equals("photos")) {
            return a.getString("_id");
        }
        return imgs.getJSONObject(i).getString("_id");
    }

    /** {post, index} of the photo with that id, or null. */
    static Object[] photo(String id) throws JSONException {
        JSONObject a = Store.get("activities", id);
        if (a != null && a.optString("type").equals("photos") && images(a).length() > 0) {
            return new Object[]{a, 0};
        }
        for (JSONObject p : Store.find("activities", x -> x.has("imgs"))) {
            JSONArray imgs = images(p);
            for (int i = 0; i < imgs.length(); i++) {
                if (photoId(p, i).equals(id)) {
                    return new Object[]{p, i};
                }
            }
        }
        return null;
    }
}
