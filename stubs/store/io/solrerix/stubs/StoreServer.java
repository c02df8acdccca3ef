// Stand-in for the online mod store (which can't be had here): a plain HTTP server on 127.0.0.1
// that serves the files of a folder (manifest.json, mods/*.jar, hosts.json) by path.
// Run: java stubs/store/io/solrerix/stubs/StoreServer.java 8080 target/stubs/store
package io.solrerix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StoreServer {
    /**
     * Starts serving dir on 127.0.0.1:port (0 picks a free port); stop it with stop(0).
     */
    public static HttpServer start(int port, File dir) throws IOException {
        final Path root = dir.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only\n".getBytes("UTF-8"));
            return;
        }
        Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".jar") ? "application/java-archive" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean chunked; -1 means no body.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : ".");
        HttpServer server = start(port, dir);
        System.out.println("StoreServer: serving " + dir.getAbsolutePath()
                + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
