package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): what people do to a post, a photo or a restaurant.
 * Like and unlike a post (reviewId) or a photo (photoId), comment on either, bookmark and un-bookmark a
 * restaurant (POST / PUT /api/v1/user/activity/restaurant with type like, comment or bookmark; the feeds,
 * ReviewDetails, ProfileReview, the photo screens, the restaurant's reviews and photos), and the lists of who
 * liked (LikeList, PhotoLikeList, ReviewPhotosLikes) and of the comments (Comments_Listing, TotalComments,
 * PhotoCommentList, TotalPhotoComment, ReviewPhotosComments, ReviewPhotoTotalComments):
 * GET /api/v1/activity/{id}/restaurant?type=like|comment with reviewId or photoId (the path id is not used:
 * the review photo screens put the review's id there). Each act is an "activities" document
 * {type, userId, reviewId | photoId, restaurantId, city, description (comments)}. Undoing answers
 * {http_code:200, message} with no data: the app reads a "data" in the answer as "liked" / "bookmarked".
 */
final class ReactionsApi {
    private ReactionsApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/user/activity/restaurant?type=like", ReactionsApi::like);
        r.register("PUT", "/api/v1/user/activity/restaurant?type=like", ReactionsApi::unlike);
        r.register("POST", "/api/v1/user/activity/restaurant?type=comment", ReactionsApi::comment);
        r.register("POST", "/api/v1/user/activity/restaurant?type=bookmark", Router.atRestaurant(Request::user, ReactionsApi::bookmark));
        r.register("PUT", "/api/v1/user/activity/restaurant?type=bookmark", ReactionsApi::unbookmark);
        r.register("GET", "/api/v1/activity/{id}/restaurant?type=like", ReactionsApi::likers);
        r.register("GET", "/api/v1/activity/{id}/restaurant?type=comment", ReactionsApi::comments);
    }

    /** The likes or comments on a post or photo (by reviewId or photoId), oldest first. */
    static List<JSONObject> on(String type, String id) {
        return Store.find("activities", a -> a.optString("type").equals(type) && !id.isEmpty()
                && (a.optString("reviewId").equals(id) || a.optString("photoId").equals(id)));
    }

    /** The caller's act among these, or null. */
    static JSONObject mine(List<JSONObject> acts, JSONObject me) {
        for (JSONObject a : acts) {
            if (me != null && a.optString("userId").equals(me.optString("_id"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * What a like or comment is on: {"reviewId", id, restaurantId} for a post, {"photoId", id, restaurantId}
     * for a photo; null when the body names neither, or something that is not there.
     */
    private static String[] target(JSONObject b) throws JSONException {
        String photoId = b.optString("photoId"), reviewId = b.optString("reviewId");
        if (!photoId.isEmpty()) {
            Object[] p = FeedsApi.photo(photoId);
            return p == null ? null : new String[]{"photoId", photoId, ((JSONObject) p[0]).optString("restaurantId")};
        }
        JSONObject a = Store.get("activities", reviewId);
        if (reviewId.isEmpty() || a == null || !a.optString("type").matches(FeedsApi.POST_TYPES)) {
            return null;
        }
        return new String[]{"reviewId", reviewId, a.optString("restaurantId")};
    }

    // ---- likes ----

    /** {userId, restaurantId, reviewId | photoId, type, city}: answers data.id, the like's id. */
    static JSONObject like(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        String[] t = target(r.json());
        if (t == null) {
            return Reply.of(404, "Nothing to like");
        }
        JSONObject like = mine(on("like", t[1]), me);
        if (like == null) {
            like = Store.insert("activities", new JSONObject().put("type", "like").put("userId", me.getString("_id"))
                    .put(t[0], t[1]).put("restaurantId", t[2]).put("city", r.json().optString("city")));
        }
        return Reply.ok("Liked", new JSONObject().put("id", like.getString("_id")));
    }

    /** {id (the like), reviewId | photoId}: takes the caller's like back. */
    static JSONObject unlike(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = r.json();
        JSONObject like = Store.get("activities", b.optString("id"));
        if (like == null || !like.optString("type").equals("like") || !like.optString("userId").equals(me.getString("_id"))) {
            like = mine(on("like", b.optString("photoId").isEmpty() ? b.optString("reviewId") : b.optString("photoId")), me);
        }
        if (like != null) {
            Store.remove("activities", like.getString("_id"));
        }
        return Reply.of(200, "Unliked");
    }

    // ---- comments ----

    /** {description, reviewId | photoId, restaurantId, city}: answers data.id, the comment's id. */
    static JSONObject comment(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        String text = r.json().optString("description").trim();
        if (text.isEmpty()) {
            return Reply.of(400, "Enter your comments.");
        }
        String[] t = target(r.json());
        if (t == null) {
            return Reply.of(404, "Nothing to comment on");
        }
        JSONObject c = Store.insert("activities", new JSONObject().put("type", "comment").put("userId", me.getString("_id"))
                .put(t[0], t[1]).put("restaurantId", t[2]).put("description", text).put("city", r.json().optString("city")));
        return Reply.ok("Comment added", new JSONObject().put("id", c.getString("_id")));
    }

    // ---- bookmarks ----

    /** {userId, restaurantId}: answers data.id, the bookmark's id. Bookmarking twice keeps one. */
    static JSONObject bookmark(JSONObject me, JSONObject body, JSONObject res) throws JSONException {
        JSONObject b = RestaurantsApi.mine(res, "bookmark", me.getString("_id"));
        if (b == null) {
            b = Store.insert("activities", new JSONObject().put("type", "bookmark").put("userId", me.getString("_id"))
                    .put("restaurantId", res.getString("_id")).put("city", res.optString("city")));
        }
        return Reply.ok("Bookmarked", new JSONObject().put("id", b.getString("_id")));
    }

    /** {id (the bookmark)} or {restaurantId}: removes the caller's bookmark. */
    static JSONObject unbookmark(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = Store.get("activities", r.json().optString("id"));
        if (b == null || !b.optString("type").equals("bookmark") || !b.optString("userId").equals(me.getString("_id"))) {
            JSONObject res = Store.get("restaurants", r.json().optString("restaurantId"));
            b = res == null ? null : RestaurantsApi.mine(res, "bookmark", me.getString("_id"));
        }
        if (b != null) {
            Store.remove("activities", b.getString("_id"));
        }
        return Reply.of(200, "Bookmark removed");
    }

    // ---- the lists ----

    /**
     * ?reviewId= or ?photoId=: who liked it, newest first: {_id, type, reviewId, photoId, restaurantId, city,
     * cOn, user{_id, name, img?, totalCount}, follower{id} when the caller follows that person}.
     */
    static JSONObject likers(Request r) throws JSONException {
        JSONObject me = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject like : Store.newestFirst(on("like", about(r)))) {
            JSONObject row = act(like);
            FeedsApi.putMine(row, "follower", me == null ? null : PeopleApi.followOf(me.getString("_id"), like.optString("userId")));
            rows.add(row);
        }
        return Reply.page(rows, r);
    }

    /** ?reviewId= or ?photoId=: the comments, newest first, with description as it was sent. */
    static JSONObject comments(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(on("comment", about(r)))) {
            rows.add(act(c).put("description", c.optString("description")));
        }
        return Reply.page(rows, r);
    }

    private static String about(Request r) {
        return r.q("photoId").isEmpty() ? r.q("reviewId") : r.q("photoId");
    }

    private static JSONObject act(JSONObject a) throws JSONException {
        JSONObject row = new JSONObject().put("_id", a.getString("_id")).put("type", a.getString("type"))
                .put("userId", a.optString("userId")).put("reviewId", a.optString("reviewId"))
                .put("photoId", a.optString("photoId")).put("restaurantId", a.optString("restaurantId"))
                .put("city", a.optString("city")).put("cOn", a.getString("cOn"));
        JSONObject u = Store.get("users", a.optString("userId"));
        if (u != null) {
            row.put("user", PeopleApi.person(u));
        }
        return row;
    }
}
