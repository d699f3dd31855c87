/*
 * Stand-in for the media server that the player's playlist points at: a small HTTP server on this
 * machine's loopback address that serves the track files of one folder. It is not part of the app;
 * the start command runs it so that the app has tracks to download and play.
 */
package mediaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class MediaServer {

    private final HttpServer server;

    /** Serves the files of {@code folder} on the loopback address at {@code port} (0: any free). */
    public MediaServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            final File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
    }

    /** The address that the app is to take its tracks from, such as {@code http://localhost:8642}. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
