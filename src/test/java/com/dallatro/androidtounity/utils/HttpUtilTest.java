/*
 * Checks how HttpUtil signs parameters for URLs and JSON bodies, and its GET and JSON POST
 * requests against a local JDK HttpServer. The signatures are fixed hex strings, so any change in
 * the joined text, its order or the key breaks them. Parameters go into a LinkedHashMap so that
 * insertion order is the order in which they are joined and signed.
 */
package com.dallatro.androidtounity.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void urlsAndBodiesAreSignedWithTheValuesAndTheKey() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("a", "x y");
        params.put("n", 2);
        // md5 of the values joined by '&', then '&' and the key: "x y&2&K"
        String sign = "1b3b88fb6ccc0da4e830c403278e6382";
        // Parameters follow the existing query with '&', values are form-encoded so the space
        // becomes '+', and the signature comes last as sign.
        assertEquals("http://h/p?q=1&a=x+y&n=2&sign=" + sign, HttpUtil.genURLByParams("http://h/p?q=1", "K", params));
        // The JSON form keeps the raw values, with n still a number, and carries the same sign as
        // the URL form.
        assertEquals("{\"a\":\"x y\",\"n\":2,\"sign\":\"" + sign + "\"}", HttpUtil.genURLByParamsJson("K", params));

        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("a", "x y");
        // the value goes into the URL encoded but is signed as given, with the class key: "x y&YOUR_MD5_KEY"
        assertEquals("http://h/p?a=x+y&sign=0ceaeb37fb7b296e18087b1824051355",
                HttpUtil.genURLByParams("http://h/p", query));

        // base64 of {"a":"x y","n":2}, signed as base64 + key
        assertEquals("{\"data\":\"eyJhIjoieCB5IiwibiI6Mn0=\",\"sign\":\"2a7137b73600c926939545dfa0f88c99\"}",
                HttpUtil.genURLByParamsJsonBase64("K", params));
    }

    @Test
    public void requestsReturnTheServersJson() throws Exception {
        final String[] seen = new String[2];
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // seen holds the last request's method with its User-agent header, and its body, for
            // the asserts after each call.
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-agent");
            seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            // The second argument must arrive as the User-agent header, as seen[0] shows.
            JSONObject got = HttpUtil.httpRequest(url, "unity", HttpUtil.HTTP_REQUEST_TYPE_GET, 2000);
            assertEquals(0, got.getInt("code"));
            assertEquals("GET unity", seen[0]);

            // doJsonPost sends the JSON text unchanged as the request body.
            got = new HttpUtil().doJsonPost(url, "unity", "{\"k\":1}", 2000);
            assertEquals(0, got.getInt("code"));
            assertEquals("POST unity", seen[0]);
            assertEquals("{\"k\":1}", seen[1]);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
