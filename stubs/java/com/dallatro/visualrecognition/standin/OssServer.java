/*
 * Stand-in for the OSS object storage service that UnitySDK.putFile uploads to, which can't be had here: a local
 * HTTP server on 127.0.0.1 that takes PutObject requests (path style, /bucket/key) signed with the access key id it
 * was started with, keeps each object as a file under a folder (folder/bucket/key) and answers as OSS does. Other
 * key ids get OSS's 403 error. The caller passes endpoint() to UnitySDK.initOss, as Unity would.
 */
package com.dallatro.visualrecognition.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;

public class OssServer {
    private final HttpServer server;

    private OssServer(File folder, String accessKeyId) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            if (auth == null || !auth.startsWith("OSS " + accessKeyId + ":")) {
                error(exchange, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            } else if (!"PUT".equals(exchange.getRequestMethod()) || slash < 0) {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            } else {
                File object = new File(folder, path.substring(1));
                object.getParentFile().mkdirs();
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                Files.write(object.toPath(), body);
                exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the uploaded objects under the folder until stop().
     */
    public static OssServer start(File folder, String accessKeyId) throws IOException {
        return new OssServer(folder, accessKeyId);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
