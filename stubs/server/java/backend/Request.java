package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): one call as a handler sees it. The path is routed on
 * and the Host header is ignored. The app sends user-id and session_id headers; user() gives the signed-in
 * user only when they name a live session. JSON bodies come in the app's default charset (ISO-8859-1 from
 * StringEntity), or UTF-8 from other clients.
 */
public final class Request {
    public final String method;
    public final String path;
    /** Query parameters, decoded; a name without value maps to "". */
    public final Map<String, String> query;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    /** The raw body. */
    public final byte[] body;
    /** Path parameters of the matched route, by the names in its pattern. */
    public Map<String, String> params = new LinkedHashMap<>();
    private JSONObject json;
    private Map<String, Part> parts;

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    public String param(String name) {
        return params.containsKey(name) ? params.get(name) : "";
    }

    /** A query parameter, or "" when absent. */
    public String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    /** A query parameter as an int, or the default when absent or not a number. */
    public int qi(String name, int def) {
        try {
            return Integer.parseInt(q(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    public String userIdHeader() {
        return header("user-id");
    }

    public String sessionHeader() {
        return header("session_id");
    }

    /** The user whose live session the user-id and session_id headers name, or null. */
    public JSONObject user() {
        return Store.sessionUser(userIdHeader(), sessionHeader());
    }

    public String text() {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /** The JSON body; an empty object when there is none or it does not parse. */
    public JSONObject json() {
        if (json == null) {
            try {
                String t = text().trim();
                json = t.startsWith("{") ? new JSONObject(t) : new JSONObject();
            } catch (Exception e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    /** The parts of a multipart/form-data body by name (empty for other bodies). */
    public Map<String, Part> parts() {
        if (parts == null) {
            parts = parseMultipart(header("content-type"), body);
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> out = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (!contentType.toLowerCase().startsWith("multipart/") || b < 0) {
            return out;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String name = null, filename = null;
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headerEnd + 4, Math.max(0, next - 2 - (headerEnd + 4)));
            if (name != null) {
                out.put(name, new Part(filename, data.toByteArray()));
            }
            pos = next;
        }
        return out;
    }

    private static String attr(String head, String key) {
        for (String piece : head.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
