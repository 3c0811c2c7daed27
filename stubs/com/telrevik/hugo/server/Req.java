// Part of the stand-in for the app's own backend: one request.
package com.telrevik.hugo.server;

import static com.telrevik.hugo.server.Store.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** One request to the stand-in backend: method, path, query, JSON body, caller. */
class Req {
    final String method, token, uuid, base;
    final Map<String, String> query = new HashMap<>();
    final byte[] raw;
    JsonObject body = new JsonObject(), user;
    String path;
    private Matcher m;
    private static final Map<String, Pattern> PATTERNS = new HashMap<>();

    Req(HttpExchange x) throws IOException {
        method = x.getRequestMethod();
        path = x.getRequestURI().getPath();
        token = x.getRequestHeaders().getFirst("Http-Authorization");
        uuid = x.getRequestHeaders().getFirst("UUID");
        String host = x.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        try (InputStream in = x.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (!type.startsWith("multipart") && !text.isEmpty() && !text.equals("\"\"")) {
            try {
                body = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "body is not a JSON object");
            }
        }
    }

    /** Whether this is method on pattern, where {} stands for one path segment (then g(1)...). */
    boolean is(String verb, String pattern) {
        Pattern p = PATTERNS.computeIfAbsent(pattern, k -> Pattern.compile(java.util.Arrays.stream(k.split("\\{\\}", -1))
                .map(sq -> sq.isEmpty() ? "" : Pattern.quote(sq)).collect(Collectors.joining("([^/]+?)"))));
        Matcher mm = p.matcher(path);
        if (!method.equals(verb) || !mm.matches()) return false;
        m = mm;
        return true;
    }

    String g(int i) {
        return m.group(i);
    }

    String q(String k) {
        return query.get(k);
    }

    int qi(String k, int dflt) {
        try {
            return q(k) == null ? dflt : Integer.parseInt(q(k));
        } catch (NumberFormatException e) {
            throw new Fail(400, k);
        }
    }

    /** A body string that must be there. */
    String need(String k) {
        String v = s(body, k);
        if (v == null || v.isEmpty()) throw new Fail(400, k + " needed");
        return v;
    }

    JsonObject auth() {
        if (user == null) throw new Fail(401, "sign in first");
        return user;
    }
}
