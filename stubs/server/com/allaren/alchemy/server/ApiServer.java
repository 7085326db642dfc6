// The stand-in API server (stubs/server, test code): the HTTP side, in-process on 127.0.0.1.
package com.allaren.alchemy.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's API host. Answers the form POSTs of ApiService and the multipart POSTs of
 * UploadService in the envelope network.model.Response parses: {code, msg, data, apiLose}, code 200
 * for success. Endpoints are a map of path to {@link Endpoint}; each endpoint class registers its own (see
 * {@link AccountEndpoints}, {@link AppEndpoints}). GET serves stored uploads (files/NAME), generated
 * placeholder PNGs (placeholder/WIDTHxHEIGHT[.png][?color=RRGGBB]) and the HTML pages that the seed's
 * links name (news/N.html, ...), each made from its item ({@link #page}).
 *
 * <pre>
 * ApiServer server = new ApiServer().start();
 * System.setProperty("alchemy.api.baseUrl", server.baseUrl());
 * </pre>
 * or {@link #shared()}, which does both once.
 */
public class ApiServer {

    /** One endpoint: returns the data object of a successful answer (null for none) or throws ApiError. */
    public interface Endpoint {
        Object handle(ApiRequest request) throws IOException;
    }

    /** Default seed, relative to the project directory (where Maven runs the tests). */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Pattern PLACEHOLDER = Pattern.compile("placeholder/(\\d{1,4})x(\\d{1,4})(?:\\.png)?");

    private static ApiServer shared;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Path such as "news/1.html" to the HTML page served there. */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final ServerState state;
    private HttpServer server;
    private String baseUrl;

    public ApiServer() throws IOException {
        this(new File(DEFAULT_SEED));
    }

    public ApiServer(File seed) throws IOException {
        state = ServerState.load(seed);
        AccountEndpoints.register(this);
        AppEndpoints.register(this);
        NewsEndpoints.register(this, seed);
        ForumEndpoints.register(this, seed);
        UserEndpoints.register(this, seed);
        MarketEndpoints.register(this, seed);
    }

    /** Adds or replaces the endpoint for a path such as "user/login" (no leading slash). */
    public ApiServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    /** Serves a plain HTML page with this title and text at a seed link (a relative path); other links are not ours. */
    void page(String link, String title, String text) {
        if (link != null && !link.startsWith("http")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                    + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
            pages.put(link, html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The endpoint registered for a path so far, or null. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public ApiServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // a seed avatar is a path on this server, as the seed's pictures are
        for (ServerState.Account account : state.accountsByUid.values()) {
            if (account.imgUrl != null && !account.imgUrl.startsWith("http")) {
                account.imgUrl = baseUrl + account.imgUrl;
            }
        }
        return this;
    }

    /**
     * The one server of this class loader (a Robolectric sandbox, like the app's ApiClient singleton
     * that reads the base URL once), started on first use and set as alchemy.api.baseUrl.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = new ApiServer().start();
            System.setProperty("alchemy.api.baseUrl", shared.baseUrl());
        }
        return shared;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the app's alchemy.api.baseUrl property. */
    public String baseUrl() {
        return baseUrl;
    }

    public ServerState state() {
        return state;
    }

    /** The code sms/sendAuthCode last sent to this phone (null if none is pending). */
    public String authCode(String areaCode, String phone) {
        synchronized (state) {
            return state.lastAuthCode(areaCode, phone);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("GET".equals(exchange.getRequestMethod())) {
                serveGet(exchange, path);
            } else {
                serveApi(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = ApiRequest.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        Map<String, ApiRequest.Part> parts = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (m.find()) {
                parts = ApiRequest.parseMultipart(body, m.group(1));
            }
        } else {
            form = ApiRequest.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }

        JSONObject envelope = new JSONObject();
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            envelope.put("code", 404);
            envelope.put("msg", "无此接口: " + path);
        } else {
            ApiRequest request = new ApiRequest(path, query, form, parts, state, baseUrl);
            try {
                Object data;
                synchronized (state) {
                    data = endpoint.handle(request);
                }
                envelope.put("code", 200);
                envelope.put("msg", "ok");
                envelope.put("data", data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
            }
        }
        envelope.put("apiLose", isOutdated(query.get("version")));
        send(exchange, 200, "application/json; charset=UTF-8",
                envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** An app version below the seed's minVersion is no longer served: apiLose (forced update). */
    private boolean isOutdated(String version) {
        if (version == null || version.isEmpty() || state.minVersion == null) {
            return false;
        }
        return compareVersions(version, state.minVersion) < 0;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    private void serveGet(HttpExchange exchange, String path) throws IOException {
        byte[] page = pages.get(path);
        if (page != null) {
            send(exchange, 200, "text/html; charset=UTF-8", page);
            return;
        }
        if (path.startsWith("files/")) {
            ServerState.StoredFile stored;
            synchronized (state) {
                stored = state.files.get(path.substring("files/".length()));
            }
            if (stored != null) {
                send(exchange, 200, stored.contentType != null ? stored.contentType : "application/octet-stream",
                        Files.readAllBytes(stored.file.toPath()));
                return;
            }
        }
        Matcher m = PLACEHOLDER.matcher(path);
        if (m.matches()) {
            int width = Math.max(1, Integer.parseInt(m.group(1)));
            int height = Math.max(1, Integer.parseInt(m.group(2)));
            String color = ApiRequest.parseUrlEncoded(exchange.getRequestURI().getRawQuery()).get("color");
            int rgb = color != null && color.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(color, 16) : 0xB0BEC5;
            send(exchange, 200, "image/png", PlaceholderPng.solid(width, height, rgb));
            return;
        }
        send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
