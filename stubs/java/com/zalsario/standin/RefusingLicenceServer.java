/*
 * Stand-in for the eye module maker's licence server, which can't be had here: a local HTTP server on 127.0.0.1
 * that answers every request with a refusal. start() points the setting hu200.license.server (read by
 * LicenseImpl) at it. It never grants a licence.
 */
package com.zalsario.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RefusingLicenceServer {
    private static HttpServer server;

    /**
     * Starts the server once and returns its address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = "{\"code\":\"403\",\"msg\":\"no licence for this device\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            System.setProperty("hu200.license.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("hu200.license.server");
    }
}
