package backend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): feedback about the app from a signed-in user
 * (SendFeedback: POST /api/v1/user/feedback {userId, description}), kept in the "feedback" collection.
 */
final class FeedbackApi {
    private FeedbackApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/user/feedback", FeedbackApi::feedback);
    }

    static JSONObject feedback(Request r) throws JSONException {
        JSONObject me = r.user();
        if (me == null) {
            return Reply.noSession();
        }
        String text = r.json().optString("description").trim();
        if (text.isEmpty()) {
            return Reply.of(400, "Enter your feedback");
        }
        Store.insert("feedback", new JSONObject().put("userId", me.getString("_id")).put("description", text));
        return Reply.of(200, "Thank you for your feedback");
    }
}
