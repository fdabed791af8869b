/*
 * Stand-in for the app's update download server, which can't be had here: a local HTTP server on 127.0.0.1 that
 * serves the files of one folder (the APKs) by name, with their length, for UnitySDK.installApkByNet. The caller
 * passes the URL it gives to the code, as Unity would.
 */
package com.dallatro.visualrecognition.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer server;

    private UpdateServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
    }

    /**
     * Serves the files of the folder until stop().
     */
    public static UpdateServer start(File folder) throws IOException {
        return new UpdateServer(folder);
    }

    /**
     * @return the download URL of a file of the folder
     */
    public String url(String fileName) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName;
    }

    public void stop() {
        server.stop(0);
    }
}
