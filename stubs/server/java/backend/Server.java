package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's back-end server (the app calls it as http://NAME.example:3001/api/v1/..., with
 * about 30 host names that stubs/hosts maps to 127.0.0.1) and for Google's reverse geocoder
 * (https://maps.googleapis.com/maps/api/geocode/json, served on 127.0.0.1:443 with the self-signed
 * certificate in stubs/server/geocode.p12, which the JVM trusts through stubs/server/truststore.p12), and for
 * the app's web app (http://webapp.example/, on 127.0.0.1:80: the terms and privacy page, see WebAppApi).
 * Routing is on the path only; the Host header is ignored. Answers are JSON objects built from the data in
 * Store; calls with no route answer {"http_code":404,...} and are logged to stderr.
 *
 * Each area of the API lives in its own file, a class named *Api with a static register(Router r) in which
 * it adds its routes; register() below finds and calls them all.
 * Files are found from the working directory: stubs/server (or -Dbackend.dir), uploads go to target/uploads.
 */
public final class Server {
    public static final int PORT = 3001;
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static boolean started, serving;
    private static final Router ROUTER = new Router();

    private Server() {
    }

    /**
     * Calls the static register(Router) of every class of this package whose name ends in "Api" (UsersApi,
     * PlacesApi, RestaurantsApi, ImagesApi, and whatever area files are added), in name order; so a new area
     * file needs no change here.
     */
    static void register(Router r) throws Exception {
        Path classes = Paths.get(Server.class.getResource("Server.class").toURI()).getParent();
        List<String> areas = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(classes, "*Api.class")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                if (!name.contains("$")) {
                    areas.add(name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        Collections.sort(areas);
        for (String area : areas) {
            Method m = Class.forName("backend." + area, true, Server.class.getClassLoader())
                    .getDeclaredMethod("register", Router.class);
            m.setAccessible(true);
            m.invoke(null, r);
        }
    }

    /** Starts the server once per JVM; returns quietly if port 3001 is taken (a running instance). */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("backend: 127.0.0.1:" + PORT + " is taken, using the server running there");
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            Store.load(dir());
            register(ROUTER);
        } catch (Exception e) {
            http.stop(0);
            throw new IllegalStateException("backend: cannot start (seed files in " + dir() + ", area files)", e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", Server::exchange);
        http.setExecutor(pool);
        http.start();
        serving = true;
        startGeocoder(pool);
        startWebApp(pool);
    }

    /** Starts the server and blocks; exits with 1 if another instance has the port. */
    public static void main(String[] args) throws InterruptedException {
        start();
        if (!serving) {
            System.exit(1);
        }
        System.err.println("backend: serving on 127.0.0.1:" + PORT);
        new CountDownLatch(1).await();
    }

    /** stubs/server, from the working directory (the project) unless -Dbackend.dir says otherwise. */
    static Path dir() {
        return Paths.get(System.getProperty("backend.dir", "stubs/server")).toAbsolutePath();
    }

    static Path uploads() {
        return dir().getParent().getParent().resolve("target").resolve("uploads");
    }

    private static void startGeocoder(ExecutorService pool) {
        try (InputStream in = Files.newInputStream(dir().resolve("geocode.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Server::exchange);
            https.setExecutor(pool);
            https.start();
        } catch (Exception e) {
            System.err.println("backend: no geocoder on 127.0.0.1:443: " + e);
        }
    }

    private static void startWebApp(ExecutorService pool) {
        try {
            HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            web.createContext("/", Server::exchange);
            web.setExecutor(pool);
            web.start();
        } catch (Exception e) {
            System.err.println("backend: no web app on 127.0.0.1:80: " + e);
        }
    }

    private static void exchange(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            Request r = new Request(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(), headers, read(ex.getRequestBody()));
            Router.Raw out;
            synchronized (Store.class) {
                out = dispatch(r);
            }
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.bytes.length == 0 ? -1 : out.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Router.Raw dispatch(Request r) {
        Router.Route route = ROUTER.find(r);
        if (route == null) {
            System.err.println("backend: no route for " + r.method + " " + r.path);
            return json(404, Reply.of(404, "No route for " + r.method + " " + r.path));
        }
        try {
            if (route.handler instanceof Router.RawHandler) {
                return ((Router.RawHandler) route.handler).handle(r);
            }
            return json(200, ((Router.Handler) route.handler).handle(r));
        } catch (Exception e) {
            System.err.println("backend: " + r.method + " " + r.path + " failed");
            e.printStackTrace();
            return json(200, Reply.of(500, "Server error: " + e));
        }
    }

    private static Router.Raw json(int status, JSONObject body) {
        return new Router.Raw(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
