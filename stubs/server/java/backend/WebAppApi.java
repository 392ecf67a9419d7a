package backend;

import java.nio.file.Files;

/**
 * Stand-in for the app's web app (see Server): TermsOfService loads http://webapp.example/#/mobile/terms and
 * .../#/mobile/privacy (port 80); GET / answers stubs/server/webapp.html, which shows either text by the fragment.
 */
final class WebAppApi {
    private WebAppApi() {
    }

    static void register(Router r) {
        r.registerRaw("GET", "/", q -> new Router.Raw(200, "text/html; charset=utf-8",
                Files.readAllBytes(Server.dir().resolve("webapp.html"))));
    }
}
