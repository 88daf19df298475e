/*
 * HTTP server for the tests that serves the files under stubs/server by request path and records
 * each path, so a test can check what the app asked for. Unknown paths get a 404 with no body. It
 * starts in the constructor on a fixed port, so a test must call stop before another instance can
 * bind.
 */
package com.ralvirix.dalealanota;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Serves stubs/server on 127.0.0.1:8000, as the README's http.server does, and notes each path asked for. */
public class ContentServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer mServer;

    public ContentServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            File file = new File("stubs/server", path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
