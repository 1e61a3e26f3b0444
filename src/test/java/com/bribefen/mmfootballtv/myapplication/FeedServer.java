/*
 * Serves files from stubs/server over HTTP on a free loopback port and points the remoteconfig.url
 * system property at this server's config.json, so the config fetch and every feed it names come
 * here. Each request's path and query is logged in requests. overrides maps a path to a
 * replacement body and is checked before the files. JSON bodies, whether from an override or a
 * file, have the fixed FILES_BASE rewritten to this server's real base so their links point back
 * here.
 */
package com.bribefen.mmfootballtv.myapplication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's feed server: serves the remote config, the feeds and the images in
 * stubs/server on 127.0.0.1 with the JDK's HttpServer, and points remoteconfig.url at it. The
 * files' links name http://127.0.0.1:8765; they go out with this server's own address.
 */
final class FeedServer {
    static final String FILES_BASE = "http://127.0.0.1:8765";

    final Map<String, String> overrides = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String base;

    FeedServer() throws IOException {
        // Port 0 lets the OS pick a free port; the actual port is then read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.start();
        // The property is set after start, so any fetch that reads it finds a server already
        // listening.
        System.setProperty("remoteconfig.url", base + "/config.json");
    }

    static String file(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server", name)), StandardCharsets.UTF_8);
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Path file = Paths.get("stubs/server", path);
        byte[] body;
        if (overrides.containsKey(path)) {
            body = overrides.get(path).replace(FILES_BASE, base).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".json") && Files.isRegularFile(file)) {
            body = file(path).replace(FILES_BASE, base).getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
