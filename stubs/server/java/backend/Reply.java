package backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): the reply shapes the app reads. http_code is an
 * integer (the app reads it with getString and compares "200" / "400"), message a text, data the payload.
 */
public final class Reply {
    private Reply() {
    }

    /** {http_code, message}. */
    public static JSONObject of(int code, String message) {
        try {
            return new JSONObject().put("http_code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {http_code:200, message, data}; a null data leaves the key out. */
    public static JSONObject ok(String message, Object data) {
        try {
            return of(200, message).putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {http_code:401, message} for calls that need a signed-in user and got no live session. */
    public static JSONObject noSession() {
        return of(401, "Session expired, please log in again");
    }

    /**
     * One page of a list. The app sends skip as a page index (ui/EndlessScrollListener: 0, 1, 2...), so the
     * rows are skip*limit .. skip*limit+limit-1; a missing or 0 limit means all rows. An empty page answers
     * http_code 400, which the app reads as "no more data", with an empty data array.
     */
    public static JSONObject page(List<JSONObject> rows, Request r) {
        return page(rows, r.qi("skip", 0), r.qi("limit", 0));
    }

    public static JSONObject page(List<JSONObject> rows, int skip, int limit) {
        skip = Math.max(0, skip);
        int from = limit > 0 ? Math.min(rows.size(), skip * limit) : 0;
        int to = limit > 0 ? Math.min(rows.size(), from + limit) : rows.size();
        JSONArray data = new JSONArray();
        for (JSONObject row : rows.subList(from, to)) {
            data.put(row);
        }
        return list(data, "No data found");
    }

    /** {http_code:200, message:"Success", data}; an empty data answers http_code 400 with that message and data []. */
    public static JSONObject list(JSONArray data, String none) {
        try {
            return data.length() == 0 ? of(400, none).put("data", data) : ok("Success", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
