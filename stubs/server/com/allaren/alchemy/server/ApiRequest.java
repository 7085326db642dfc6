// The stand-in API server (stubs/server, test code): one parsed request.
package com.allaren.alchemy.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The query parameters (version, appKey, token added by the app's interceptor), the form fields of a
 * url-encoded POST and the parts of a multipart POST, plus the server state the endpoints work on.
 */
public class ApiRequest {

    /** A part of a multipart body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] body;

        Part(String name, String fileName, String contentType, byte[] body) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final Map<String, Part> parts;
    public final ServerState state;
    final String baseUrl;

    ApiRequest(String path, Map<String, String> query, Map<String, String> form, Map<String, Part> parts,
               ServerState state, String baseUrl) {
        this.path = path;
        this.query = query;
        this.form = form;
        this.parts = parts;
        this.state = state;
        this.baseUrl = baseUrl;
    }

    public String param(String name) {
        String value = form.get(name);
        if (value == null && parts.containsKey(name)) {
            value = parts.get(name).text();
        }
        return value;
    }

    public String require(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数 " + name);
        }
        return value;
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误 " + name);
        }
    }

    /**
     * The token of the call: a form field or part named token (raw, or a JSON object {"token": ..}
     * as FileUploadApi.uploadFileWithToken sends it), else the token query parameter.
     */
    public String token() {
        Part part = parts.get("token");
        if (part != null) {
            String text = part.text().trim();
            if (text.startsWith("{")) {
                JSONObject json = JSON.parseObject(text);
                return json.getString("token");
            }
            return text;
        }
        String token = form.get("token");
        return token != null && !token.isEmpty() ? token : query.get("token");
    }

    /** The user the token belongs to; a missing or stale token answers 1100. */
    public ServerState.Account user() {
        String token = token();
        if (token == null || token.isEmpty()) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "请先登录");
        }
        ServerState.Account account = state.accountByToken(token);
        if (account == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "登录已过期，请重新登录");
        }
        return account;
    }

    /** The user of a valid token, or null for a call without one (or with a stale one). */
    public ServerState.Account optionalUser() {
        String token = token();
        return token == null || token.isEmpty() ? null : state.accountByToken(token);
    }

    /** An absolute URL on this server for a path such as "files/3-a.png". */
    public String url(String path) {
        return baseUrl + path;
    }

    /** A seed's path as an absolute URL on this server; an absolute URL or null stays as it is. */
    String absolute(String url) {
        return url == null || url.startsWith("http") ? url : url(url);
    }

    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before it
            String name = null;
            String fileName = null;
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerValue(line, "name");
                    fileName = headerValue(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, fileName, contentType, content));
            }
            pos = next;
        }
        return parts;
    }

    private static String headerValue(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
