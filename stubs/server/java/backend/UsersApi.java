package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): accounts. Sign-up by e-mail and social sign-up/log-in
 * (SignUpActivity, LaunchActivity: POST /api/v1/create), e-mail log-in (POST /api/v1/login {email,
 * password}, for the sign-in screen; same answer as /create), profile read (ProfileFragment,
 * ProfileActivity), profile update (NotificationPreference, the profile editor) and password change
 * (ChangePassword). A successful sign-up or log-in answers {http_code:200, message, token, expires,
 * user:{_id, email, name, socialToken?}}, which the app stores as log_in_token / user_id; later calls carry
 * them in the user-id and session_id headers.
 */
final class UsersApi {
    private UsersApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/create", UsersApi::create);
        r.register("POST", "/api/v1/login", UsersApi::login);
        r.register("GET", "/api/v1/user/{id}", UsersApi::profile);
        r.register("PUT", "/api/v1/user/update", UsersApi::update);
        r.register("PUT", "/api/v1/user/password", UsersApi::password);
    }

    /** E-mail sign-up {name, email, password, ...}, or social create/log-in when loginChannels is given. */
    static JSONObject create(Request r) throws JSONException {
        JSONObject b = r.json();
        if (b.has("loginChannels")) {
            return social(b);
        }
        String name = b.optString("name").trim(), email = b.optString("email").trim(), password = b.optString("password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return Reply.of(400, "Name, email and password are required");
        }
        if (Store.userByEmail(email) != null) {
            return Reply.of(400, "This email is already registered");
        }
        JSONObject u = new JSONObject().put("name", name).put("email", email).put("password", Store.hash(password));
        copyProfile(b, u);
        Store.insert("users", u);
        return signedIn(u, "Registered successfully");
    }

    private static JSONObject social(JSONObject b) throws JSONException {
        String socialId = b.optString("socialId"), email = b.optString("email").trim();
        int channel = b.optInt("loginChannels");
        if (socialId.isEmpty() && email.isEmpty()) {
            return Reply.of(400, "socialId or email is required");
        }
        JSONObject u = null;
        for (JSONObject x : Store.all("users")) {
            if (!socialId.isEmpty() && socialId.equals(x.optString("socialId")) && x.optInt("loginChannels") == channel) {
                u = x;
            }
        }
        if (u == null) {
            u = Store.userByEmail(email);
        }
        if (u == null) {
            u = Store.insert("users", new JSONObject().put("email", email).put("name", b.optString("name")));
        }
        u.put("socialId", socialId).put("loginChannels", channel).put("socialToken", b.optString("token"));
        if (u.optString("name").isEmpty()) {
            u.put("name", b.optString("name"));
        }
        if (!b.optString("img").isEmpty() && !u.has("img")) {
            u.put("img", Store.imageAt(b.getString("img")));
        }
        copyProfile(b, u);
        return signedIn(u, "Login successful");
    }

    /** gender, city, latlng and the device of a sign-up body. */
    private static void copyProfile(JSONObject b, JSONObject u) throws JSONException {
        for (String k : new String[]{"gender", "city", "latlng"}) {
            if (b.has(k) && !u.has(k)) {
                u.put(k, b.get(k));
            }
        }
        JSONObject device = b.optJSONObject("devices");
        if (device != null) {
            JSONArray devices = u.optJSONArray("devices");
            if (devices == null) {
                devices = new JSONArray();
                u.put("devices", devices);
            }
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).optString("id").equals(device.optString("id"))) {
                    devices.remove(i);
                    break;
                }
            }
            devices.put(device);
        }
    }

    static JSONObject login(Request r) throws JSONException {
        JSONObject b = r.json();
        JSONObject u = Store.userByEmail(b.optString("email").trim());
        if (u == null || !u.has("password") || !u.getString("password").equals(Store.hash(b.optString("password")))) {
            return Reply.of(401, "Invalid email or password");
        }
        return signedIn(u, "Login successful");
    }

    private static JSONObject signedIn(JSONObject u, String message) throws JSONException {
        JSONObject session = Store.newSession(u);
        JSONObject user = new JSONObject().put("_id", u.getString("_id")).put("email", u.optString("email"))
                .put("name", u.optString("name"));
        if (u.has("socialToken")) {
            user.put("socialToken", u.getString("socialToken"));
        }
        return Reply.of(200, message).put("token", session.getString("token")).put("expires", session.getString("expires"))
                .put("user", user);
    }

    /**
     * {http_code, message, data: view, isFriend, followData?}: isFriend tells whether the signed-in caller
     * follows this user, followData._id is that follow (what an unfollow sends back as id).
     */
    static JSONObject profile(Request r) throws JSONException {
        JSONObject u = Store.get("users", r.param("id"));
        if (u == null) {
            return Reply.of(404, "User not found");
        }
        JSONObject out = Reply.ok("Success", view(u));
        JSONObject me = r.user();
        JSONObject follow = me == null ? null : PeopleApi.followOf(me.getString("_id"), u.getString("_id"));
        out.put("isFriend", follow != null ? "true" : "false");
        if (follow != null) {
            out.put("followData", new JSONObject().put("_id", follow.getString("_id")));
        }
        return out;
    }

    /** A user as other people see it: no password, no devices, with counts of what the user did. */
    static JSONObject view(JSONObject u) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"_id", "name", "email", "img", "about", "gender", "phone", "dob", "city", "cOn"}) {
            if (u.has(k)) {
                v.put(k, u.get(k));
            }
        }
        String id = u.getString("_id");
        int reviews = 0, photos = 0, beenThere = 0, checkIn = 0, bookmarks = 0, followers = 0, following = 0;
        for (JSONObject a : Store.all("activities")) {
            String type = a.optString("type");
            if (type.equals("follower")) {
                followers += a.optString("followingId").equals(id) ? 1 : 0;
                following += a.optString("userId").equals(id) ? 1 : 0;
                continue;
            }
            if (!a.optString("userId").equals(id)) {
                continue;
            }
            reviews += type.equals("reviews") ? 1 : 0;
            beenThere += type.equals("beenthere") ? 1 : 0;
            checkIn += type.equals("checkin") ? 1 : 0;
            bookmarks += type.equals("bookmark") ? 1 : 0;
            JSONArray imgs = a.optJSONArray("imgs");
            photos += imgs == null ? 0 : imgs.length();
        }
        v.put("totalCount", new JSONObject().put("review", reviews).put("photos", photos).put("beenThere", beenThere)
                .put("checkIn", checkIn).put("bookmark", bookmarks).put("follower", followers).put("following", following)
                .put("points", 10 * reviews + 5 * photos + 2 * (beenThere + checkIn)));
        return v;
    }

    /** The signed-in user's profile fields and notification settings; answers the updated view. */
    static JSONObject update(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        JSONObject b = r.json();
        String email = b.optString("email").trim();
        if (!email.isEmpty()) {
            JSONObject other = Store.userByEmail(email);
            if (other != null && other != me) {
                return Reply.of(400, "This email is already registered");
            }
        }
        Iterator<String> keys = b.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = b.get(k);
            if (k.equals("img") && v instanceof String) {
                v = Store.imageAt((String) v);
            }
            if (k.equals("email") && email.isEmpty()) {
                continue;
            }
            if (k.matches("name|about|gender|phone|dob|city|img|email|notifications")) {
                me.put(k, v);
            }
        }
        return Reply.ok("Profile updated successfully", view(me));
    }

    /** {oldPassword, password, email}: ChangePassword sends no session, so the user is found by e-mail. */
    static JSONObject password(Request r) throws JSONException {
        JSONObject b = r.json();
        JSONObject u = r.user();
        if (u == null) {
            u = Store.userByEmail(b.optString("email").trim());
        }
        if (u == null) {
            return Reply.of(404, "User not found");
        }
        if (b.optString("password").isEmpty()) {
            return Reply.of(400, "Enter the new password");
        }
        if (!u.optString("password").equals(Store.hash(b.optString("oldPassword")))) {
            return Reply.of(400, "Current password is incorrect");
        }
        u.put("password", Store.hash(b.getString("password")));
        return Reply.of(200, "Password changed successfully");
    }
}
