package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): the route table. Area files add their calls with
 * register(method, pattern, handler). A pattern is a path with {name} segments for path parameters,
 * optionally followed by ?key=value&... constraints; a constraint holds when the query parameter, or else the
 * JSON body field, of that name has that value. That lets several files share one path that the app
 * multiplexes on a "type", e.g. "GET /api/v1/user/{id}/activity?type=viewed" and "...?type=feed", or
 * "POST /api/v1/user/activity/restaurant?type=bookmark" (type in the body). Among the routes that match, the
 * one with more literal segments wins, then the one with more constraints. Registering the same method,
 * pattern and constraints twice throws, so clashes between area files show at start.
 */
public final class Router {

    /** A call's answer: always a JSON object (http_code, message, data as the app reads them). */
    public interface Handler {
        JSONObject handle(Request r) throws Exception;
    }

    /** A call by the user about the restaurant that the body's restaurantId names. */
    public interface AtRestaurant {
        JSONObject handle(JSONObject me, JSONObject body, JSONObject restaurant) throws Exception;
    }

    /** The handler of such a call: noSession when the lookup finds no user, 404 without the restaurant. */
    static Handler atRestaurant(Function<Request, JSONObject> user, AtRestaurant call) {
        return r -> {
            JSONObject me = user.apply(r);
            if (me == null) {
                return Reply.noSession();
            }
            JSONObject x = Store.get("restaurants", r.json().optString("restaurantId"));
            return x == null ? Reply.of(404, "Restaurant not found") : call.handle(me, r.json(), x);
        };
    }

    /** A call whose answer is not JSON (images). */
    public interface RawHandler {
        Raw handle(Request r) throws Exception;
    }

    /** Bytes with their content type and HTTP status. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Map<String, String> constraints = new LinkedHashMap<>();
        final Object handler;
        final int literals;

        Route(String method, String pattern, Object handler) {
            this.method = method;
            this.handler = handler;
            int q = pattern.indexOf('?');
            String path = q < 0 ? pattern : pattern.substring(0, q);
            if (q >= 0) {
                for (String kv : pattern.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    constraints.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            segments = split(path);
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            literals = n;
        }

        String key() {
            StringBuilder b = new StringBuilder(method);
            for (String s : segments) {
                b.append('/').append(s.startsWith("{") ? "{}" : s);
            }
            return b.append('?').append(constraints).toString();
        }

        /** Path parameters if the path matches, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }

        boolean holds(Request r) {
            for (Map.Entry<String, String> c : constraints.entrySet()) {
                String v = r.query.containsKey(c.getKey()) ? r.query.get(c.getKey()) : r.json().optString(c.getKey(), null);
                if (!c.getValue().equals(v)) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void register(String method, String pattern, Handler h) {
        add(new Route(method, pattern, h));
    }

    public void registerRaw(String method, String pattern, RawHandler h) {
        add(new Route(method, pattern, h));
    }

    private void add(Route route) {
        for (Route other : routes) {
            if (other.key().equals(route.key())) {
                throw new IllegalStateException("route registered twice: " + route.key());
            }
        }
        routes.add(route);
    }

    /** The best route for the request (its path parameters are filled in), or null. */
    Route find(Request r) {
        String[] path = split(r.path);
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            if (!route.method.equals(r.method)) {
                continue;
            }
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            r.params = params;
            if (!route.holds(r)) {
                continue;
            }
            if (best == null || route.literals > best.literals
                    || (route.literals == best.literals && route.constraints.size() > best.constraints.size())) {
                best = route;
                bestParams = params;
            }
        }
        r.params = bestParams == null ? new LinkedHashMap<String, String>() : bestParams;
        return best;
    }

    /** The segments of a path; an empty one stays (the app's "/api/v1/user//activity" when signed out). */
    static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.split("/", -1);
    }
}
