package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): its in-memory data store, loaded from
 * stubs/server/seed.json and seed-*.json. Every top-level array of objects in a seed file becomes (or adds
 * to) a collection of JSON documents; the
 * other top-level values are settings (timezone, cost bands). Documents have Mongo-style 24-hex
 * "_id"s, a "seq" from one global counter (higher = newer; lists sort on it for "newest first") and a
 * "cOn" creation time (ISO-8601 UTC, real time). Handlers change documents in place; Server runs every
 * handler under one lock, so nothing here needs its own locking.
 *
 * Collections the start path uses: cities (with their localities), cuisines, etypes, features, tags,
 * restaurants, menus, promotions, users, sessions, activities. "activities" holds what users do, one
 * document per act, told apart by "type" as the app names it ("reviews", "photos", "checkin", "beenthere",
 * "bookmark", "like", "comment", "viewed", "follower"); each has "userId" and, where it applies,
 * "restaurantId" (follows have "followingId"). Other areas may add collections of their own by inserting.
 *
 * Time: inside Robolectric's sandbox, System.currentTimeMillis() called from instrumented classes such as
 * this one returns a frozen fake clock, so real time comes from Instant.now() (JDK code) and ordering from
 * the seq counter.
 */
public final class Store {
    /** Where images are served: the names that seed.json gives are files under stubs/server/images. */
    public static final String IMAGE_BASE = "http://api.example:3001/VELVONIA/images/";

    private static final Map<String, List<JSONObject>> COLLECTIONS = new LinkedHashMap<>();
    private static final JSONObject SETTINGS = new JSONObject();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String MACHINE = String.format("%010x", RANDOM.nextLong() & 0xffffffffffL);
    private static long seq;
    private static int idCounter = RANDOM.nextInt(0xffffff);

    private Store() {
    }

    /** Loads seed.json, then any seed-*.json beside it (by name), so that areas can add data in files of their own. */
    static void load(Path dir) throws Exception {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> extra = Files.newDirectoryStream(dir, "seed-*.json")) {
            for (Path p : extra) {
                files.add(p);
            }
        }
        Collections.sort(files);
        files.add(0, dir.resolve("seed.json"));
        for (Path p : files) {
            loadFile(p);
        }
    }

    private static void loadFile(Path seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray docs = seed.optJSONArray(key);
            if (docs == null || (docs.length() > 0 && !(docs.get(0) instanceof JSONObject))) {
                SETTINGS.put(key, seed.get(key));
                continue;
            }
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                if (key.equals("users") && doc.has("password")) {
                    doc.put("password", hash(doc.getString("password")));
                }
                insert(key, expandImages(doc));
            }
        }
    }

    /**
     * In the seed, image fields (img, cimg, imgs, photos, menuImages, at any depth) name files under
     * stubs/server/images; in the store every image is an object {original, medium, small} of URLs, as an
     * upload answers.
     */
    private static JSONObject expandImages(JSONObject doc) throws JSONException {
        Iterator<String> keys = doc.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = doc.get(k);
            boolean images = k.matches("img|cimg|imgs|photos|menuImages");
            if (images && v instanceof String) {
                doc.put(k, image((String) v));
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    if (images && a.get(i) instanceof String) {
                        a.put(i, image(a.getString(i)));
                    } else if (a.get(i) instanceof JSONObject) {
                        expandImages(a.getJSONObject(i));
                    }
                }
            } else if (v instanceof JSONObject) {
                expandImages((JSONObject) v);
            }
        }
        return doc;
    }

    /** A top-level non-array value of the seed, or null. */
    public static Object setting(String key) {
        return SETTINGS.opt(key);
    }

    /** The live list of a collection (created empty on first use). */
    public static List<JSONObject> all(String collection) {
        List<JSONObject> docs = COLLECTIONS.get(collection);
        if (docs == null) {
            docs = new ArrayList<>();
            COLLECTIONS.put(collection, docs);
        }
        return docs;
    }

    public static JSONObject get(String collection, String id) {
        for (JSONObject doc : all(collection)) {
            if (doc.optString("_id").equals(id)) {
                return doc;
            }
        }
        return null;
    }

    /** The documents whose field equals the value (compared as text). */
    public static List<JSONObject> where(String collection, String field, String value) {
        return find(collection, d -> d.has(field) && d.optString(field).equals(value));
    }

    public static List<JSONObject> find(String collection, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject doc : all(collection)) {
            if (test.test(doc)) {
                out.add(doc);
            }
        }
        return out;
    }

    /** Adds the document, giving it an _id (unless it has one), the next seq and a cOn (unless it has one). */
    public static JSONObject insert(String collection, JSONObject doc) {
        try {
            if (!doc.has("_id")) {
                doc.put("_id", newId());
            }
            if (!doc.has("cOn")) {
                doc.put("cOn", now());
            }
            doc.put("seq", ++seq);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        all(collection).add(doc);
        return doc;
    }

    public static boolean remove(String collection, String id) {
        JSONObject doc = get(collection, id);
        return doc != null && all(collection).remove(doc);
    }

    /** A copy sorted newest first (highest seq first). */
    public static List<JSONObject> newestFirst(List<JSONObject> docs) {
        List<JSONObject> out = new ArrayList<>(docs);
        out.sort((a, b) -> Long.compare(b.optLong("seq"), a.optLong("seq")));
        return out;
    }

    /** A Mongo ObjectId-like id: 4 bytes of seconds, 5 random bytes fixed per run, a 3-byte counter. */
    public static synchronized String newId() {
        idCounter = (idCounter + 1) & 0xffffff;
        return String.format("%08x%s%06x", Instant.now().getEpochSecond(), MACHINE, idCounter);
    }

    /** Now, as ISO-8601 UTC with milliseconds, e.g. 2016-11-20T08:15:00.000Z. */
    public static String now() {
        return iso(Instant.now());
    }

    public static String iso(Instant t) {
        String s = t.truncatedTo(ChronoUnit.MILLIS).toString();
        return s.length() == 20 ? s.replace("Z", ".000Z") : s;
    }

    /** The URL of an image file name from the seed or an upload. */
    public static String imageUrl(String file) {
        return IMAGE_BASE + file;
    }

    /** {original, medium, small} for one image file (one size serves all three). */
    public static JSONObject image(String file) {
        return imageAt(imageUrl(file));
    }

    /** {original, medium, small} for an image at that URL (a social sign-in's or profile's picture). */
    public static JSONObject imageAt(String url) {
        try {
            return new JSONObject().put("original", url).put("medium", url).put("small", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and sessions ----

    public static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject userByEmail(String email) {
        for (JSONObject u : all("users")) {
            if (!email.isEmpty() && u.optString("email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** Opens a session of 30 days for the user: {token, userId, expires}. */
    public static JSONObject newSession(JSONObject user) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        try {
            return insert("sessions", new JSONObject().put("token", token.toString())
                    .put("userId", user.getString("_id")).put("expires", iso(Instant.now().plus(30, ChronoUnit.DAYS))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of a live session with this token and user id, or null. A session without expires lasts. */
    public static JSONObject sessionUser(String userId, String token) {
        if (userId == null || token == null || userId.isEmpty() || token.isEmpty()) {
            return null;
        }
        for (JSONObject s : all("sessions")) {
            if (s.optString("token").equals(token) && s.optString("userId").equals(userId)) {
                String expires = s.optString("expires");
                if (!expires.isEmpty() && Instant.parse(expires).isBefore(Instant.now())) {
                    return null;
                }
                return get("users", userId);
            }
        }
        return null;
    }
}
