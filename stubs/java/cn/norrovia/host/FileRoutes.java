// Stands in for the SDK's download and web page server, not served here.
package cn.norrovia.host;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for the download and web page server: /files/NAME serves stubs/data/files/NAME (from the
 * working directory, the project root), 404 when there is no such file.
 */
final class FileRoutes {
    static final String ROOT = "stubs/data/files";

    static void register() {
        StubServer.route("/files/", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) throws IOException {
                File root = new File(ROOT).getCanonicalFile();
                File file = new File(root, request.path.substring("/files/".length())).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    return StubServer.Reply.text(404, "not found: " + request.path);
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                return new StubServer.Reply(200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(file.toPath()));
            }
        });
    }
}
