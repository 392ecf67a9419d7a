package backend;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): images. Uploaded photos (WriteAreview and the photo
 * screens post multipart part "file" to /api/v1/upload/image) are kept under target/uploads; they and the
 * seed's images in stubs/server/images are served at /VELVONIA/images/NAME, the path the app recognises as
 * "already on the server".
 */
final class ImagesApi {
    private ImagesApi() {
    }

    static void register(Router r) {
        r.register("POST", "/api/v1/upload/image", ImagesApi::upload);
        r.registerRaw("GET", "/VELVONIA/images/{name}", ImagesApi::serve);
    }

    /** {http_code, message, image:{original, medium, small}}; WriteAreview keeps "image" as the photo. */
    static JSONObject upload(Request r) throws Exception {
        Request.Part file = r.parts().get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.of(400, "No file");
        }
        String ext = "jpg";
        if (file.filename != null && file.filename.lastIndexOf('.') > 0) {
            ext = file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        }
        String name = Store.newId() + "." + ext;
        Files.createDirectories(Server.uploads());
        Files.write(Server.uploads().resolve(name), file.bytes);
        return Reply.of(200, "Image uploaded").put("image", Store.image(name));
    }

    static Router.Raw serve(Request r) throws Exception {
        String name = r.param("name");
        for (Path dir : new Path[]{Server.uploads(), Server.dir().resolve("images")}) {
            Path p = dir.resolve(name).normalize();
            if (p.startsWith(dir) && Files.isRegularFile(p)) {
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
                return new Router.Raw(200, type, Files.readAllBytes(p));
            }
        }
        return new Router.Raw(404, "text/plain", "no such image".getBytes("UTF-8"));
    }
}
