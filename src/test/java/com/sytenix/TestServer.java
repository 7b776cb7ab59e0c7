/*
 * Runs the program once for every page test and sends requests to it through one shared client.
 * port() starts the server lazily, and get, post and multipart build their URLs from it. The
 * client keeps cookies, so successive requests share one server session, which lets a page show a
 * message set by the step before. Redirects are not followed, so tests read the 302 status and
 * Location themselves.
 */
package com.sytenix;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * The program started once on a free port for all page tests, and a browser-like client that keeps
 * its session cookie and does not follow redirects.
 */
public class TestServer {
    /**
     * Null until port() first runs; port 0 lets a free port be picked, which getPort then reports.
     */
    private static PlatformServer server;
    private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();

    /**
     * Synchronized so that tests calling at the same time start only one server.
     */
    public static synchronized int port() throws Exception {
        if (server == null) {
            server = new PlatformServer();
            server.start(0);
        }
        return server.getPort();
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Posts a form of field and value pairs. */
    public static HttpResponse<String> post(String path, String... pairs) throws Exception {
        // Pairs alternate field and value and must be even in number: ("a","1","b","x y") gives
        // a=1&b=x+y, because URLEncoder writes a space as +.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts a multipart form of field and value pairs, with a file in the field file1 when file is not null. */
    public static HttpResponse<String> multipart(String path, String fileName, byte[] file, String... pairs)
            throws Exception {
        // The nanosecond time makes the boundary differ from call to call; each part starts with
        // -- and this boundary.
        String boundary = "----TestBoundary" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2)
            body.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", boundary,
                    pairs[i], pairs[i + 1]).getBytes(StandardCharsets.UTF_8));
        // Without a file no file1 part is written, and fileName goes unused.
        if (file != null) {
            body.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"%s\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n", boundary, fileName).getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends with -- so the server knows no part follows.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
