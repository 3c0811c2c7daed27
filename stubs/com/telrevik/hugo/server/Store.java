// Part of the stand-in for the app's own backend: its data.
package com.telrevik.hugo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend's state: seed content (seed.json) and what the app stores. Records are JsonObjects; times are
 * epoch millis under "created_at"; "user_id" names the owner. All access holds the store's lock.
 */
public class Store {
    public final List<JsonObject> users = new ArrayList<>(), comments = new ArrayList<>(), likes = new ArrayList<>(),
            favorites = new ArrayList<>(), follows = new ArrayList<>(), feedbacks = new ArrayList<>(),
            readRecords = new ArrayList<>(), reportSubscriptions = new ArrayList<>(), subscriptions = new ArrayList<>(),
            highlights = new ArrayList<>(), deviceTokens = new ArrayList<>(), resetEmails = new ArrayList<>(),
            shields = new ArrayList<>(), invitationBindings = new ArrayList<>(), pdfViews = new ArrayList<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Auth token to user id. */
    public final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, JsonObject> articles = new LinkedHashMap<>(), paragraphs = new LinkedHashMap<>(),
            topics = new LinkedHashMap<>(), tags = new LinkedHashMap<>();
    final Map<String, String> paragraphArticle = new HashMap<>();
    final List<JsonObject> newest = new ArrayList<>(), banners = new ArrayList<>();
    final JsonObject seed;
    private final long started = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[20];
    private long lastTick;
    private final Map<String, Integer> ids = new HashMap<>();

    Store() {
        random.nextBytes(secret);
        seed = new JsonParser().parse(new InputStreamReader(Store.class.getResourceAsStream("/com/telrevik/hugo/server/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("tags")) tags.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("topics")) topics.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("banners")) banners.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            articles.put(s(a, "id"), a);
            for (JsonObject p : paragraphsOf(a)) {
                paragraphs.put(s(p, "id"), p);
                paragraphArticle.put(s(p, "id"), s(a, "id"));
            }
        }
        newest.addAll(articles.values());
        newest.sort(Comparator.comparingLong(this::pub).reversed());
    }

    /** The SMS code last issued for the telephone and event, or null. */
    public synchronized String smsCode(String telephone, String event) {
        return sms.get(telephone + "|" + event);
    }

    /** A fresh upload token in the format the Qiniu SDK checks, signed by this server. */
    public synchronized String uploadToken() {
        String policy = b64(o("scope", "hugo", "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        // The token keeps Qiniu's accessKey:signature:policy layout, an HMAC-SHA1 over the
        // URL-safe Base64 policy, but its key name is fixed and its secret is random bytes drawn
        // for each Store. Qiniu's own upload service checks tokens against an account's secret
        // key, so it would refuse these, while tokenValid in this class accepts them until the
        // deadline passes.
        return "standin:" + sign(policy) + ":" + policy;
    }

    boolean tokenValid(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !sign(t[2]).equals(t[1])) return false;
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** A time later than any given before, so cursors never tie. */
    long tick() {
        return lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
    }

    String newId(String prefix) {
        return prefix + ids.merge(prefix, 1, Integer::sum);
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return b64(b);
    }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        if (v instanceof JsonElement) j.add(k, (JsonElement) v);
        else if (v instanceof String) j.addProperty(k, (String) v);
        else if (v instanceof Number) j.addProperty(k, (Number) v);
        else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean b(JsonObject j, String k) {
        return j.has(k) && j.get(k).getAsBoolean();
    }

    static long t(JsonObject j) {
        return j.get("created_at").getAsLong();
    }

    /** Epoch millis as the wire's epoch seconds. */
    static BigDecimal sec(long ms) {
        return BigDecimal.valueOf(ms, 3);
    }

    static JsonArray arr(List<? extends Object> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : o("v", i).get("v"));
        return a;
    }

    static List<String> strings(JsonObject j, String k) {
        List<String> l = new ArrayList<>();
        if (j.has(k)) for (JsonElement e : j.getAsJsonArray(k)) l.add(e.getAsString());
        return l;
    }

    static List<JsonObject> paragraphsOf(JsonObject a) {
        List<JsonObject> l = new ArrayList<>();
        if (a.has("paragraphs")) for (JsonElement e : a.getAsJsonArray("paragraphs")) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    static boolean is(JsonObject j, String k, String v) {
        return v != null && v.equals(s(j, k));
    }

    static long cursor(String v) {
        if (v == null || v.isEmpty()) return -1;
        try {
            long ms = Math.round(Double.parseDouble(v) * 1000);
            return ms < 0 ? -1 : ms;
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad cursor " + v);
        }
    }

    /** Newest-first items between the request's from (inclusive) and upto (exclusive), at most max. */
    static JsonObject page(List<JsonObject> items, ToLongFunction<JsonObject> time, Req r, int max, Function<JsonObject, JsonElement> view) {
        long from = cursor(r.q("from")), upto = cursor(r.q("upto"));
        JsonArray data = new JsonArray();
        JsonObject ret = o("count", items.size(), "data", data);
        for (JsonObject it : items) {
            long t = time.applyAsLong(it);
            if (t < from || upto >= 0 && t >= upto) continue;
            if (data.size() == max) break;
            data.add(view.apply(it));
            if (data.size() == 1) put(ret, "latest", sec(t));
            put(ret, "earliest", sec(t));
        }
        return ret;
    }

    static JsonObject pages(List<JsonObject> items, int page, int per, Function<JsonObject, JsonElement> view) {
        page = Math.max(page, 1);
        int from = Math.min((page - 1) * per, items.size());
        return o("current_page", page, "total_pages", (items.size() + per - 1) / per,
                "data", arr(items.subList(from, Math.min(from + per, items.size())).stream().map(view).collect(Collectors.toList())));
    }

    // ---- seed views

    long pub(JsonObject a) {
        return started - Math.round(a.get("age_h").getAsDouble() * 3600_000);
    }

    static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static int[] size(String url) {
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.png").matcher(url == null ? "" : url);
        return m.find() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[]{300, 200};
    }

    JsonObject topicOf(JsonObject a) {
        return topics.get(s(a, "topic"));
    }

    List<JsonObject> topicArticles(String topicId) {
        return where(newest, a -> is(a, "topic", topicId));
    }

    String articleUrl(JsonObject a) {
        String type = s(a, "type");
        return "pdf".equals(type) ? "{base}/reports/" + s(a, "id") + ".pdf" : "external".equals(type) ? s(a, "url") : "{base}/pages/" + s(a, "id");
    }

    int visits(JsonObject a) {
        return a.get("visit").getAsInt() + where(readRecords, r -> is(r, "information_id", s(a, "id"))).size();
    }

    boolean has(List<JsonObject> l, JsonObject u, String k, String v) {
        return u != null && l.stream().anyMatch(x -> is(x, "user_id", s(u, "id")) && is(x, k, v));
    }

    JsonObject info(JsonObject a, JsonObject u, boolean detail) {
        long pub = pub(a);
        String id = s(a, "id");
        JsonObject t = topicOf(a), j = o("id", id, "created_at", sec(pub - 3600_000), "publish_at", sec(pub),
                "updated_at", sec(pub), "display_time", sec(pub), "url", articleUrl(a),
                "type", "paragraphed".equals(s(a, "type")) ? "Card" : "Plain", "information_type", s(a, "type"),
                detail ? "is_editors_choice" : "is_editor_choice", b(a, "pick"), "show_banner", b(a, "show_banner"),
                "visit", visits(a), "paragraph_size", paragraphsOf(a).size(),
                "topic_title", s(t, "title"), "topic_icon_url", s(t, "icon"),
                "tags", arr(strings(a, "tags").stream().map(x -> s(tags.get(x), "name")).collect(Collectors.toList())),
                "is_favorited", has(favorites, u, "information_id", id), "is_followed", has(follows, u, "information_id", id));
        for (String k : new String[]{"title", "author", "summary", "editor_id", "editor_name", "origin_url", "origin_website",
                "origin_website_url", "thumbnail", "app_thumbnail", "category", "keyword", detail ? "content" : "label"})
            put(j, k, s(a, k));
        JsonObject sizes = new JsonObject();
        for (String k : new String[]{"thumbnail", "app_thumbnail"}) {
            if (s(a, k) != null && !s(a, k).isEmpty()) put(sizes, s(a, k), arr(List.of(size(s(a, k))[0], size(s(a, k))[1])));
        }
        put(j, "image_sizes", sizes);
        if (detail) {
            Set<String> shielded = shieldedBy(u);
            put(j, "paragraphs", arr(paragraphsOf(a).stream().filter(p -> !shielded.contains(s(p, "id")))
                    .map(p -> paragraph(p, u)).collect(Collectors.toList())));
        }
        return j;
    }

    Set<String> shieldedBy(JsonObject u) {
        Set<String> set = new HashSet<>();
        for (JsonObject x : shields) if (u != null && is(x, "user_id", s(u, "id"))) set.add(s(x, "paragraph_id"));
        return set;
    }

    List<JsonObject> related(JsonObject p, JsonObject u) {
        List<String> kw = strings(p, "keywords");
        Set<String> shielded = shieldedBy(u);
        ToLongFunction<JsonObject> shared = q -> strings(q, "keywords").stream().filter(kw::contains).count();
        return paragraphs.values().stream().filter(q -> q != p && !shielded.contains(s(q, "id")) && shared.applyAsLong(q) > 0)
                .sorted(Comparator.comparingLong(shared).reversed().thenComparing(q -> -pub(articles.get(paragraphArticle.get(s(q, "id"))))))
                .limit(10).collect(Collectors.toList());
    }

    JsonObject paragraph(JsonObject p, JsonObject u) {
        String id = s(p, "id");
        JsonObject a = articles.get(paragraphArticle.get(id));
        JsonObject j = o("id", id, "url", "{base}/pages/" + s(a, "id") + "?paragraph=" + id,
                "created_at", sec(pub(a) + paragraphsOf(a).indexOf(p) * 1000L), "is_fold", b(p, "is_fold"),
                "is_favorited", has(favorites, u, "paragraph_id", id),
                "comments_count", where(comments, c -> is(c, "paragraph_id", id)).size(),
                "related_paragraphs", arr(related(p, u).stream().map(q -> s(q, "id")).collect(Collectors.toList())));
        for (String k : new String[]{"type", "title", "title_in_list", "content", "keywords", "contents", "origins"})
            if (p.has(k)) j.add(k, p.get(k));
        return j;
    }

    JsonObject user(String id) {
        return users.stream().filter(u -> is(u, "id", id)).findFirst().orElse(null);
    }

    static String avatarUrl(String avatar) {
        return avatar == null || avatar.isEmpty() || avatar.contains("://") || avatar.startsWith("{base}") ? avatar : "{base}/files/" + avatar;
    }

    static JsonObject userJson(JsonObject u, String token) {
        JsonObject j = o("auth_token", token, "gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        for (String k : new String[]{"id", "name", "email", "telephone", "avatar", "description", "register_type"}) put(j, k, s(u, k));
        return j;
    }

    JsonObject comment(JsonObject c, JsonObject u) {
        JsonObject author = user(s(c, "user_id")), j = o("id", s(c, "id"), "content", s(c, "content"), "created_at", sec(t(c)),
                "likes", where(likes, l -> is(l, "comment_id", s(c, "id"))).size(),
                "liked", has(likes, u, "comment_id", s(c, "id")),
                "user_id", s(c, "user_id"), "user_name", s(author, "name"), "user_avatar", s(author, "avatar"));
        String aid = s(c, "information_id"), pid = s(c, "paragraph_id");
        if (aid != null) put(j, "information_id", aid);
        put(j, "is_of_paragraph_article", "paragraphed".equals(s(articles.get(aid != null ? aid : paragraphArticle.get(pid)), "type")));
        if (pid != null) {
            JsonObject p = paragraphs.get(pid);
            put(j, "paragraph_id", pid);
            put(j, "paragraph_title", s(p, "title"));
            put(j, "paragraph_content", s(p, "content"));
        }
        return j;
    }

    JsonObject favorite(JsonObject f) {
        JsonObject j = o("id", s(f, "id"), "created_at", sec(t(f)));
        JsonObject a = articles.get(s(f, "information_id")), p = paragraphs.get(s(f, "paragraph_id"));
        if (a != null) {
            long pub = pub(a);
            JsonObject x = o("type", "Information", "information_id", s(a, "id"), "information_created_at", sec(pub - 3600_000),
                    "information_publish_at", sec(pub), "information_author", s(a, "author"),
                    "information_origin_website", s(a, "origin_website"), "information_thumbnail", s(a, "thumbnail"),
                    "information_title", s(a, "title"), "information_summary", s(a, "summary"),
                    "is_editor_choice", "paragraphed".equals(s(a, "type")), "keyword_to_display", s(a, "keyword"));
            x.entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        } else {
            JsonObject x = o("type", "Paragraph", "paragraph_id", s(p, "id"), "paragraph_title", s(p, "title"), "paragraph_content", s(p, "content"),
                    "paragraph_created_at", paragraph(p, null).get("created_at"));
            x.entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        }
        return j;
    }

    JsonObject topic(JsonObject t) {
        List<JsonObject> list = topicArticles(s(t, "id"));
        JsonObject j = o("id", s(t, "id"), "topic_name", s(t, "topic_name"), "title", s(t, "title"), "description", s(t, "description"),
                "image_url", s(t, "image"), "icon_url", s(t, "icon"), "information_count", list.size());
        if (!list.isEmpty()) {
            JsonObject a = list.get(0);
            for (String k : new String[]{"id", "title", "summary", "thumbnail", "app_thumbnail", "keyword"}) put(j, "information_" + k, s(a, k));
            put(j, "information_publish_at", sec(pub(a)));
            put(j, "information_url", articleUrl(a));
        }
        return j;
    }

    JsonObject highlight(JsonObject h) {
        JsonObject a = articles.get(s(h, "information_id"));
        return o("data", o("id", s(h, "id"), "created_at", sec(t(h)), "started_at", h.get("started_at").getAsInt(),
                "length", h.get("length").getAsInt(), "content_summary", s(h, "content"),
                "information", o("id", s(a, "id"), "title", s(a, "title"), "publish_at", sec(pub(a)))));
    }

    /** Searchable text of an article: title, summary, content, keyword, tag names, paragraphs. */
    String text(JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"title", "summary", "content", "keyword"}) sb.append(s(a, k)).append('\n');
        for (String t : strings(a, "tags")) sb.append(s(tags.get(t), "name")).append('\n');
        for (JsonObject p : paragraphsOf(a)) sb.append(s(p, "title")).append('\n').append(s(p, "content")).append('\n');
        return sb.toString().toLowerCase();
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");
}
