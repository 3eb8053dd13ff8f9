// Stands in for the app's promo/web server (promoted-app list, exit-ad list, privacy and terms pages):
// a static file server on 127.0.0.1 serving the files in stubs/server-files/.
package com.dalladex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PromoServer {

    private static HttpServer server;

    // Resolved against the working directory, which is the project root when Maven runs.
    private static final Path ROOT = Paths.get("stubs", "server-files").toAbsolutePath().normalize();

    /**
     * Starts serving on 127.0.0.1:port. A second call in the same JVM does nothing, and so does a call while
     * another run of this stand-in already serves that port.
     */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", PromoServer::handle);
            s.start();
            server = s;
        } catch (java.net.BindException e) {
            System.out.println("PromoServer: port " + port + " is already served");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Path file = ROOT.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                byte[] body = "Not found\n".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".xml")) {
            return "application/xml; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".php")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Serving " + ROOT + " on http://127.0.0.1:" + port + "/");
    }
}
