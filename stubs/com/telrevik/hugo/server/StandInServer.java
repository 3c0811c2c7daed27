package com.telrevik.hugo.server;

/*
 * Stands in for the app's own backend (HugoService.SERVER_URL), the Qiniu form upload and the file host, on 127.0.0.1.
 * Run: java -cp <classes with stubs>:<gson jar> com.telrevik.hugo.server.StandInServer PORT (prints url()); API base is url()+"/api".
 * Wire formats of the app's models and services, as their TypeAdapters read and write them:
 * Date (net.gson.DateTypeAdapter): a JSON number, epoch seconds with the milliseconds as fraction (1449037200.5);
 *   write date.getTime()/1000.0 (null -> null); read null -> null, else nextDouble()*1000 rounded.
 * RealmString lists (tags, keywords, related_paragraphs): a JSON array of strings ["a","b"].
 * User: {"id","name","email","telephone","avatar"(absolute URL),"gender"(int),"description","register_type","auth_token"};
 *   absent values are left out; User.TypeAdapter reads the whole body {"data":<user>}, skipping unknown keys.
 * Comment (Comment.TypeAdapter reads the bare object, ListTypeAdapter the bare array, as values of "data"):
 *   {"id","content","created_at"(Date),"likes"(int),"liked"(bool),"user_id","user_name","user_avatar",
 *   "information_id","is_of_paragraph_article"(bool),"paragraph_id","paragraph_title","paragraph_content"};
 *   a comment on an article has information_id; one on a card has paragraph_id (and no information_id).
 * Tag: List<Tag> body {"data":[{"id","name"},...]}.
 * Topic: the value of "data" in GetTopicsParams, a bare array of {"id","topic_name","title","description","image_url",
 *   "icon_url","information_count"(int),"information_id","information_title","information_summary",
 *   "information_publish_at"(Date),"information_thumbnail","information_app_thumbnail","information_keyword",
 *   "information_url"} (information_* describe the topic's newest article; information_url is its PDF for DT_data).
 * QiniuToken: body {"data":{"token":"<ak>:<sign>:<urlsafe base64 {"scope","deadline"}>"}}.
 * SubscriptionParameters: {"id"(tag id),"query","module_id"}. InformationSnapshot: {"id","title","publish_at"(Date)}.
 * Service net.retrofit.User (bodies flat, written by the Params TypeAdapters; token in header Http-Authorization):
 *   register               POST   /users.json                {"telephone","password","code"}        -> {"data":<user>}
 *                          (an email address as "telephone" signs up an email account, with no code)
 *   logIn                  POST   /sessions.json             {"account"(telephone or email),"password"} -> {"data":<user>}
 *   thirdPartyLogIn        POST   /sessions/third_party.json {"register_type","uid","name","avatar"} -> {"data":<user>}
 *   updateAuthToken        POST   /sessions/refresh.json     no body                                -> {"data":<user>} (new token)
 *   logOut                 DELETE /sessions.json             no body                                -> Response
 *   uploadDeviceToken      POST   /device_tokens.json        {"device_token","alias_type","alias"}   -> Response
 *   updateProfile          PUT    /users/me.json             {"name","gender","description","avatar"} -> {"data":<user>}
 *                          (ProfileParams.TypeAdapter reads name, gender, description, avatar from "data", skips the rest;
 *                          an avatar that is not a URL is an upload key and is answered as this server's URL of it)
 *   updatePassword         PUT    /users/me/password.json    {"password"}                           -> Response
 *   updateTelephone        PUT    /users/me/telephone.json   {"telephone","code"}                   -> Response
 *   resetPassword          PUT    /users/password.json       {"telephone","password","code"}        -> Response
 *   sendResetPasswordEmail POST   /users/password/emails.json {"email"}                             -> Response
 *   AvatarParams (no caller) {"avatar"}.
 * SMS events: register (422 if the telephone has an account), forget_password (404 if none), update_telephone;
 *   codes are 4 digits, checked by register (register), resetPassword (forget_password), updateTelephone
 *   (update_telephone or register). Errors: 400 bad body, 401 no/unknown token, 403 wrong password or code,
 *   404 unknown account or item, 422 account or telephone taken; error body {"message":str}.
 * Outside /api: GET|HEAD /images/<name>[_WxH].png (solid PNG), /reports/<id>.pdf (Range), /pages/<id> (HTML),
 *   /files/<key> (uploads). Qiniu form upload: POST / at uploadUrl() (multipart token, key, file) -> {"key","hash"} + X-Reqid,
 *   on a plain socket: the SDK wants the header name "X-Reqid" as written, and HttpServer lower-cases it to "X-reqid".
 */

import static com.telrevik.hugo.server.Store.arr;
import static com.telrevik.hugo.server.Store.is;
import static com.telrevik.hugo.server.Store.o;
import static com.telrevik.hugo.server.Store.put;
import static com.telrevik.hugo.server.Store.s;
import static com.telrevik.hugo.server.Store.t;
import static com.telrevik.hugo.server.Store.where;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {
    public final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, byte[]> images = new HashMap<>();
    private final byte[] pdf;
    private final ServerSocket qiniu;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/com/telrevik/hugo/server/report.pdf")) {
            pdf = in.readAllBytes();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        qiniu = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        Thread uploads = new Thread(s::serveUploads, "stand-in-qiniu");
        uploads.setDaemon(true);
        uploads.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT; the app's API base is url() + "/api". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The Qiniu upload host. */
    public String uploadUrl() {
        return "http://127.0.0.1:" + qiniu.getLocalPort();
    }

    public void stop() {
        try {
            qiniu.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last issued for (telephone, event), or null. */
    public String smsCode(String telephone, String event) {
        return store.smsCode(telephone, event);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req(x);
            String p = r.path;
            synchronized (store) {
                dispatch(x, r, p);
            }
        } catch (Fail f) {
            send(x, f.status, "application/json; charset=UTF-8", o("message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "application/json; charset=UTF-8", o("message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dispatch(HttpExchange x, Req r, String p) throws IOException {
        if (p.startsWith("/api/")) {
            r.path = p.substring(4);
            r.user = store.user(store.tokens.get(r.token));
            JsonElement ret = api(r);
            if (ret == null) throw new Fail(404, "no route " + r.method + " " + p);
            send(x, 200, "application/json; charset=UTF-8", ret.toString().replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
        } else if (!r.method.equals("GET") && !r.method.equals("HEAD")) throw new Fail(405, "method");
        else if (p.startsWith("/images/") && p.replaceAll("&.*", "").endsWith(".png")) image(x, p.substring(8));
        else if (r.is(r.method, "/reports/{}.pdf") && "pdf".equals(s(store.articles.get(r.g(1)), "type"))) pdf(x);
        else if (r.is(r.method, "/pages/{}")) page(x, r);
        else if (p.startsWith("/files/") && store.uploads.containsKey(p.substring(7))) file(x, store.uploads.get(p.substring(7)));
        else throw new Fail(404, "not found " + p);
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = x.getRequestMethod().equals("HEAD");
        if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        x.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    // ---- files

    private void image(HttpExchange x, String name) throws IOException {
        name = name.replaceAll("&.*", "");
        byte[] png = images.get(name);
        if (png == null) {
            int[] size = Store.size(name);
            // Instead of a real picture, this draws a PNG of one solid colour at the size
            // Store.size reads from the name, caps each side at 2000 and caches the result by
            // name. The colour comes from the hash of the name up to its first '-', '_' or '.', so
            // cover_64x64.png and cover_640x360.png get the same colour.
            images.put(name, png = png(Math.min(size[0], 2000), Math.min(size[1], 2000), COLORS[(name.replaceAll("[-_.].*", "").hashCode() & 0x7fffffff) % COLORS.length]));
        }
        send(x, 200, "image/png", png);
    }

    private static final int[] COLORS = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8, 0x4db6ac, 0xf06292, 0x90a4ae};

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int i = 0; i < w; i++) {
                row[1 + i * 3] = (byte) (rgb >> 16);
                row[2 + i * 3] = (byte) (rgb >> 8);
                row[3 + i * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Every PDF article gets the same bundled report.pdf rather than its own file. A single byte
     * range is honoured: for 1000 bytes, bytes=200- gives 206 with 200-999/1000, bytes=-300 gives
     * 700-999, and bytes=0-5000 is clipped to 0-999. A Range that is not one range, such as
     * bytes=0-1,5-6, gets the whole file with 200, and a start past the end gets 416.
     */
    private void pdf(HttpExchange x) throws IOException {
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(x, 200, "application/pdf", pdf);
            return;
        }
        int n = pdf.length, from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
        int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
        if (from >= n || from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + n);
            throw new Fail(416, "range");
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        send(x, 206, "application/pdf", java.util.Arrays.copyOfRange(pdf, from, to + 1));
    }

    private void page(HttpExchange x, Req r) throws IOException {
        // Builds the page from the article's stored title, summary, content and paragraphs rather
        // than serving a published page. For an id that is not an article, it lists the articles
        // whose JSON contains "/pages/<id>" followed by a quote, and answers 404 if there are
        // none.
        JsonObject a = store.articles.get(r.g(1));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (a != null) {
            html.append("<h1>").append(s(a, "title")).append("</h1><p>").append(s(a, "summary")).append("</p>");
            html.append(a.has("content") ? s(a, "content") : "");
            for (JsonObject p : Store.paragraphsOf(a)) html.append("<h2>").append(s(p, "title")).append("</h2><p>").append(s(p, "content")).append("</p>");
        } else {
            List<JsonObject> citing = where(new ArrayList<>(store.articles.values()), b -> b.toString().contains("/pages/" + r.g(1) + "\""));
            if (citing.isEmpty()) throw new Fail(404, "no page");
            html.append("<h1>").append(r.g(1)).append("</h1><ul>");
            for (JsonObject b : citing) html.append("<li>").append(s(b, "title")).append("</li>");
            html.append("</ul>");
        }
        send(x, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange x, byte[] b) throws IOException {
        // Guesses the type from the first bytes because nothing else is kept with an upload, while
        // Qiniu keeps the type sent with the file. Bytes 1 and 2 being 'P' and 'N' give PNG, FF D8
        // gives JPEG, and anything else is served as octet-stream.
        boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N', jpg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        send(x, 200, png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream", b);
    }

    /** Serves the Qiniu form upload, one request per connection. */
    private void serveUploads() {
        while (!qiniu.isClosed()) {
            try (Socket c = qiniu.accept()) {
                InputStream in = new BufferedInputStream(c.getInputStream());
                StringBuilder head = new StringBuilder();
                for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.append((char) b);
                Matcher len = Pattern.compile("(?i)\ncontent-length: *(\\d+)").matcher(head), type = Pattern.compile("(?i)\ncontent-type: *([^\r]*)").matcher(head);
                byte[] body = in.readNBytes(len.find() ? Integer.parseInt(len.group(1)) : 0);
                int status = 200;
                JsonObject ret;
                synchronized (store) {
                    try {
                        ret = upload(body, type.find() ? type.group(1) : "");
                    } catch (Fail f) {
                        ret = o("error", f.getMessage());
                        status = f.status;
                    }
                }
                byte[] out = ret.toString().getBytes(StandardCharsets.UTF_8);
                c.getOutputStream().write(("HTTP/1.1 " + status + " -\r\nX-Reqid: " + store.newToken() + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                c.getOutputStream().write(out);
            } catch (IOException | RuntimeException e) {
                if (!qiniu.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Qiniu form upload: multipart fields token, key, file. */
    private JsonObject upload(byte[] raw, String contentType) {
        Map<String, byte[]> form = multipart(raw, contentType);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
        if (!store.tokenValid(token)) throw new Fail(401, "bad token");
        // A missing key is refused with 400 here, while Qiniu accepts a form upload without one
        // and names the file itself.
        if (key == null || key.isEmpty() || form.get("file") == null) throw new Fail(400, "key and file needed");
        // Uploads live only in this map, so they are gone once the process ends, and a later
        // upload under the same key replaces the earlier bytes.
        store.uploads.put(key, form.get("file"));
        return o("key", key, "hash", hashOf(form.get("file")));
    }

    private static String hashOf(byte[] b) {
        try {
            return Store.b64(MessageDigest.getInstance("SHA-1").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) throw new Fail(400, "not multipart");
        byte[] sep = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, java.util.Arrays.copyOfRange(sep, 2, sep.length), 0) + sep.length - 2;
        while (pos >= sep.length - 2 && pos + 2 <= body.length && body[pos] != '-') {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = head < 0 ? -1 : indexOf(body, sep, head + 4);
            if (end < 0) throw new Fail(400, "bad multipart");
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, pos, head - pos, StandardCharsets.UTF_8));
            if (nm.find()) parts.put(nm.group(1), java.util.Arrays.copyOfRange(body, head + 4, end));
            pos = end + sep.length;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- the REST API (paths below /api)

    private JsonElement api(Req r) {
        Store st = store;
        JsonObject u = r.user, b = r.body;
        Function<JsonObject, JsonElement> info = a -> st.info(a, u, false);
        if (r.is("GET", "/bonjour.json")) {
            int h = LocalTime.now().getHour();
            return o("data", o("text", s(st.seed.getAsJsonObject("bonjour"), h < 12 ? "morning" : h < 18 ? "afternoon" : "evening")));
        }
        if (r.is("POST", "/sms.json")) return sms(r.need("telephone"), r.need("event"));
        if (r.is("POST", "/games/pdf_view.json")) {
            if (!"pdf".equals(s(article(r.need("id")), "type"))) throw new Fail(404, "no report");
            st.pdfViews.add(o("information_id", r.need("id"), "uuid", r.uuid, "created_at", st.tick()));
            return ok();
        }
        if (r.is("POST", "/games/preview_next_report.json")) {
            if (!r.need("email").contains("@")) throw new Fail(400, "email");
            st.reportSubscriptions.add(o("email", r.need("email"), "uuid", r.uuid, "created_at", st.tick()));
            return ok();
        }
        if (r.is("POST", "/invitations/bindings.json")) {
            String code = r.need("code"), uuid = r.need("uuid");
            if (!Store.strings(st.seed, "invitations").contains(code)) throw new Fail(404, "no such code");
            JsonObject bound = st.invitationBindings.stream().filter(i -> is(i, "code", code)).findFirst().orElse(null);
            if (bound != null && !is(bound, "uuid", uuid)) throw new Fail(422, "code used");
            if (bound == null) st.invitationBindings.add(o("code", code, "uuid", uuid, "created_at", st.tick()));
            return ok();
        }
        if (r.is("POST", "/feedbacks.json")) {
            JsonObject f = b.has("feedback") ? b.getAsJsonObject("feedback") : new JsonObject();
            if (s(f, "content") == null || s(f, "content").trim().isEmpty()) throw new Fail(400, "content");
            JsonObject rec = o("user_id", s(u, "id"), "device_uuid", r.uuid, "created_at", st.tick());
            f.entrySet().forEach(e -> rec.add(e.getKey(), e.getValue()));
            st.feedbacks.add(rec);
            return ok();
        }
        if (r.is("POST", "/uptokens.json")) {
            r.auth();
            return o("data", o("token", st.uploadToken()));
        }
        JsonElement ret = users(r);
        if (ret == null) ret = information(r, info);
        if (ret == null) ret = comments(r);
        if (ret == null) ret = personal(r, info);
        return ret;
    }

    private JsonObject ok() {
        return new JsonObject();
    }

    private JsonObject article(String id) {
        JsonObject a = store.articles.get(id);
        if (a == null) throw new Fail(404, "no information " + id);
        return a;
    }

    private JsonObject paragraph(String id) {
        JsonObject p = store.paragraphs.get(id);
        if (p == null) throw new Fail(404, "no paragraph " + id);
        return p;
    }

    private JsonObject userBy(String k, String v) {
        return store.users.stream().filter(x -> is(x, k, v)).findFirst().orElse(null);
    }

    private JsonObject sms(String tel, String event) {
        boolean taken = userBy("telephone", tel) != null;
        if (!Set.of("register", "forget_password", "update_telephone").contains(event)) throw new Fail(400, "event");
        if (taken && !event.equals("forget_password")) throw new Fail(422, "telephone registered");
        if (!taken && event.equals("forget_password")) throw new Fail(404, "no account");
        String code = String.format("%04d", new java.util.Random().nextInt(10000));
        store.sms.put(tel + "|" + event, code);
        // Prints the code to standard output instead of sending a text message, so a tester reads
        // it there or through smsCode. It is stored under the key "telephone|event", for example
        // "13800000000|register", which checkCode later looks up and removes.
        System.out.println("[stand-in SMS] to " + tel + " (" + event + "): " + code);
        return ok();
    }

    private void checkCode(String tel, String code, String... events) {
        for (String e : events) {
            if (code.equals(store.sms.get(tel + "|" + e))) {
                store.sms.remove(tel + "|" + e);
                return;
            }
        }
        throw new Fail(403, "wrong code");
    }

    private JsonObject issue(JsonObject u) {
        String token = store.newToken();
        store.tokens.put(token, s(u, "id"));
        return o("data", Store.userJson(u, token));
    }

    private JsonElement users(Req r) {
        Store st = store;
        JsonObject b = r.body;
        if (r.is("POST", "/users.json")) {
            String tel = r.need("telephone"), pw = r.need("password");
            // The older sign-up screens send an email address here, with no code; its name is the part before "@".
            boolean email = tel.contains("@");
            if (userBy(email ? "email" : "telephone", tel) != null) throw new Fail(422, email ? "email registered" : "telephone registered");
            if (!email) checkCode(tel, r.need("code"), "register");
            JsonObject u = o("id", st.newId("u"), email ? "email" : "telephone", tel, "password", Store.hash(pw), "gender", 0,
                    "name", email ? tel.split("@")[0] : "用户" + tel.substring(Math.max(0, tel.length() - 4)), "created_at", st.tick());
            st.users.add(u);
            return issue(u);
        }
        if (r.is("POST", "/sessions.json")) {
            String account = r.need("account");
            JsonObject u = st.users.stream().filter(x -> is(x, "telephone", account) || is(x, "email", account)).findFirst().orElse(null);
            if (u == null) throw new Fail(404, "no account");
            if (!Store.hash(r.need("password")).equals(s(u, "password"))) throw new Fail(403, "wrong password");
            return issue(u);
        }
        if (r.is("POST", "/sessions/third_party.json")) {
            String type = r.need("register_type"), uid = r.need("uid");
            JsonObject u = st.users.stream().filter(x -> is(x, "register_type", type) && is(x, "uid", uid)).findFirst().orElse(null);
            if (u == null) {
                st.users.add(u = o("id", st.newId("u"), "register_type", type, "uid", uid, "gender", 0, "created_at", st.tick(),
                        "name", s(b, "name") != null ? s(b, "name") : type + "用户", "avatar", s(b, "avatar")));
            }
            return issue(u);
        }
        if (r.is("POST", "/sessions/refresh.json")) return issue(r.auth());
        if (r.is("DELETE", "/sessions.json")) {
            r.auth();
            st.tokens.remove(r.token);
            return ok();
        }
        if (r.is("POST", "/device_tokens.json")) {
            st.deviceTokens.add(o("user_id", s(r.auth(), "id"), "device_token", s(b, "device_token"), "alias_type", s(b, "alias_type"),
                    "alias", s(b, "alias"), "created_at", st.tick()));
            return ok();
        }
        if (r.is("PUT", "/users/me.json")) {
            JsonObject u = r.auth();
            for (String k : new String[]{"name", "description", "gender"}) if (b.has(k)) u.add(k, b.get(k));
            if (s(b, "avatar") != null) put(u, "avatar", Store.avatarUrl(s(b, "avatar")));
            return o("data", Store.userJson(u, null));
        }
        if (r.is("PUT", "/users/me/password.json")) {
            put(r.auth(), "password", Store.hash(r.need("password")));
            return ok();
        }
        if (r.is("PUT", "/users/me/telephone.json")) {
            JsonObject u = r.auth();
            String tel = r.need("telephone");
            JsonObject other = userBy("telephone", tel);
            if (other != null && other != u) throw new Fail(422, "telephone registered");
            checkCode(tel, r.need("code"), "update_telephone", "register");
            put(u, "telephone", tel);
            return ok();
        }
        if (r.is("PUT", "/users/password.json")) {
            JsonObject u = userBy("telephone", r.need("telephone"));
            if (u == null) throw new Fail(404, "no account");
            checkCode(r.need("telephone"), r.need("code"), "forget_password");
            put(u, "password", Store.hash(r.need("password")));
            return ok();
        }
        if (r.is("POST", "/users/password/emails.json")) {
            JsonObject u = userBy("email", r.need("email"));
            if (u == null) throw new Fail(404, "no account");
            st.resetEmails.add(o("email", r.need("email"), "user_id", s(u, "id"), "created_at", st.tick()));
            // No mail is sent and no reset link or token is made here. The request is only
            // recorded in resetEmails and announced on standard output.
            System.out.println("[stand-in mail] password reset link to " + r.need("email"));
            return ok();
        }
        return null;
    }

    private List<JsonObject> channel(String id) {
        return where(store.newest, a -> "all".equals(id) ? Store.strings(a, "channels").size() > 0 : Store.strings(a, "channels").contains(id));
    }

    private JsonElement information(Req r, Function<JsonObject, JsonElement> info) {
        Store st = store;
        JsonObject u = r.user;
        if (r.is("GET", "/information.json")) return Store.page(channel(r.q("channel_id")), st::pub, r, 20, info);
        if (r.is("GET", "/information/hotest.json")) {
            List<JsonObject> hot = where(st.newest, a -> !"pdf".equals(s(a, "type")));
            hot.sort(Comparator.comparingInt(st::visits).reversed());
            return Store.page(hot, st::pub, r, 10, info);
        }
        if (r.is("GET", "/blocks.json")) {
            List<JsonObject> picks = where(channel("app"), a -> Store.b(a, "pick"));
            LocalDate last = picks.isEmpty() ? null : Store.day(st.pub(picks.get(0)));
            return Store.page(where(picks, a -> Store.day(st.pub(a)).equals(last)), st::pub, r, 100, info);
        }
        if (r.is("GET", "/information/history.json")) { // one pick a day (its newest), three days a page
            Set<LocalDate> days = new HashSet<>();
            return Store.page(where(channel(r.q("channel_id")), a -> Store.b(a, "pick") && days.add(Store.day(st.pub(a)))), st::pub, r, 3, info);
        }
        if (r.is("GET", "/information/daily.json")) {
            LocalDate day;
            try {
                day = LocalDate.parse(String.valueOf(r.q("date")), Store.DAY);
            } catch (Exception e) {
                throw new Fail(400, "date");
            }
            return Store.page(where(channel(r.q("channel_id")), a -> Store.b(a, "pick") && Store.day(st.pub(a)).equals(day)), st::pub, r, 100, info);
        }
        if (r.is("GET", "/information/recommendations.json")) {
            String uuid = r.q("uuid") != null ? r.q("uuid") : r.uuid;
            Set<String> read = new HashSet<>(), liked = new HashSet<>();
            for (JsonObject rr : st.readRecords) {
                if (is(rr, "uuid", uuid) || u != null && is(rr, "user_id", s(u, "id"))) read.add(s(rr, "information_id"));
            }
            for (String id : read) if (st.articles.containsKey(id)) liked.addAll(Store.strings(st.articles.get(id), "tags"));
            List<JsonObject> list = where(channel("all"), a -> !read.contains(s(a, "id")));
            list.sort(Comparator.comparingLong((JsonObject a) -> -Store.strings(a, "tags").stream().filter(liked::contains).count()));
            return Store.page(list, st::pub, r, 10, info);
        }
        if (r.is("POST", "/information/searches.json")) {
            String q = r.need("query").toLowerCase();
            List<JsonObject> hits = where(st.newest, a -> !"pdf".equals(s(a, "type")) && st.text(a).contains(q));
            return Store.pages(hits, r.body.has("page") ? r.body.get("page").getAsInt() : 1, 10, info);
        }
        if (r.is("GET", "/information/{}/recommendations.json")) {
            JsonObject a = article(r.g(1));
            List<String> tags = Store.strings(a, "tags");
            List<JsonObject> list = where(st.newest, x -> x != a && "normal".equals(s(x, "type")));
            list.sort(Comparator.comparingLong((JsonObject x) -> -Store.strings(x, "tags").stream().filter(tags::contains).count()));
            return Store.pages(list, r.qi("page", 1), r.qi("per", 6), info);
        }
        if (r.is("GET", "/information/{}/structured.json") || r.is("GET", "/information/{}.json")) return o("data", st.info(article(r.g(1)), u, true));
        if (r.is("GET", "/topics.json")) {
            return o("data", arr(st.topics.values().stream().filter(t -> is(t, "topic_name", r.q("topic_name"))).map(st::topic).collect(Collectors.toList())));
        }
        if (r.is("GET", "/topics/{}.json")) {
            if (!st.topics.containsKey(r.g(1))) throw new Fail(404, "no topic");
            return Store.page(st.topicArticles(r.g(1)), st::pub, r, 100, info);
        }
        if (r.is("GET", "/banners.json")) {
            return o("data", arr(st.banners.stream().map(bn -> {
                JsonObject a = article(s(bn, "article"));
                return o("id", s(bn, "id"), "title", s(bn, "title"), "keyword", s(bn, "keyword"), "image_url", s(bn, "image"),
                        "url", "{base}/pages/" + s(a, "id") + "?type=" + s(a, "type"));
            }).collect(Collectors.toList())));
        }
        if (r.is("GET", "/paragraphs/{}.json")) return o("data", st.paragraph(paragraph(r.g(1)), u));
        if (r.is("GET", "/paragraphs/{}/related_paragraphs.json")) {
            return o("data", arr(st.related(paragraph(r.g(1)), u).stream().map(p -> st.paragraph(p, u)).collect(Collectors.toList())));
        }
        if (r.is("POST", "/paragraphs/{}/shield")) {
            paragraph(r.g(1));
            if (!st.has(st.shields, r.auth(), "paragraph_id", r.g(1))) st.shields.add(o("user_id", s(u, "id"), "paragraph_id", r.g(1), "created_at", st.tick()));
            return ok();
        }
        if (r.is("GET", "/tags.json")) return o("data", tagPage(new ArrayList<>(st.tags.values()), r.qi("page", 1)));
        if (r.is("POST", "/tags/searches.json")) {
            String q = r.need("query").toLowerCase();
            return o("data", tagPage(where(new ArrayList<>(st.tags.values()), t -> s(t, "name").toLowerCase().contains(q)),
                    r.body.has("page") ? r.body.get("page").getAsInt() : 1));
        }
        if (r.is("GET", "/tags/{}/information.json")) {
            if (!st.tags.containsKey(r.g(1))) throw new Fail(404, "no tag");
            return arr(where(st.newest, a -> Store.strings(a, "tags").contains(r.g(1))).stream().map(info).collect(Collectors.toList()));
        }
        return null;
    }

    private JsonElement tagPage(List<JsonObject> list, int page) {
        Comparator<JsonObject> byUse = Comparator.comparingLong(t -> store.newest.stream().filter(a -> Store.strings(a, "tags").contains(s(t, "id"))).count());
        list.sort(byUse.reversed());
        return Store.pages(list, page, 20, t -> o("id", s(t, "id"), "name", s(t, "name"))).get("data");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort(Comparator.comparingLong(Store::t).reversed());
        return c;
    }

    private JsonElement comments(Req r) {
        Store st = store;
        JsonObject u = r.user;
        Function<JsonObject, JsonElement> view = c -> st.comment(c, u);
        int max = r.qi("max", 20);
        boolean card = r.is("POST", "/paragraphs/{}/comments.json");
        if (card || r.is("POST", "/information/{}/comments.json")) {
            String id = card ? s(paragraph(r.g(1)), "id") : s(article(r.g(1)), "id");
            JsonObject c = r.body.has("comment") ? r.body.getAsJsonObject("comment") : new JsonObject();
            if (s(c, "content") == null || s(c, "content").trim().isEmpty()) throw new Fail(400, "content");
            JsonObject rec = o("id", st.newId("c"), "user_id", s(r.auth(), "id"), card ? "paragraph_id" : "information_id", id,
                    "content", s(c, "content"), "created_at", st.tick());
            st.comments.add(rec);
            return o("data", st.comment(rec, u));
        }
        if (r.is("GET", "/paragraphs/{}/comments.json")) {
            String id = s(paragraph(r.g(1)), "id");
            return Store.page(newestFirst(where(st.comments, c -> is(c, "paragraph_id", id))), Store::t, r, max, view);
        }
        if (r.is("GET", "/information/{}/comments/deep.json")) {
            List<JsonObject> hot = where(onArticle(s(article(r.g(1)), "id"), "All"), c -> st.comment(c, u).get("likes").getAsInt() > 0);
            hot.sort(Comparator.comparingInt((JsonObject c) -> -st.comment(c, u).get("likes").getAsInt()));
            return Store.page(hot, Store::t, r, 10, view);
        }
        if (r.is("GET", "/information/{}/comments/me.json")) {
            String me = s(r.auth(), "id");
            return Store.page(where(onArticle(s(article(r.g(1)), "id"), "All"), c -> is(c, "user_id", me)), Store::t, r, max, view);
        }
        if (r.is("GET", "/information/{}/comments.json")) return Store.page(onArticle(s(article(r.g(1)), "id"), r.q("type")), Store::t, r, max, view);
        if (r.is("GET", "/comments.json")) {
            String me = s(r.auth(), "id");
            return Store.page(where(ofType(newestFirst(st.comments), r.q("type")), c -> is(c, "user_id", me)), Store::t, r, max, view);
        }
        boolean like = r.is("POST", "/comments/{}/like.json");
        if (like || r.is("POST", "/comments/{}/unlike.json")) {
            JsonObject c = st.comments.stream().filter(x -> is(x, "id", r.g(1))).findFirst().orElseThrow(() -> new Fail(404, "no comment"));
            String me = s(r.auth(), "id");
            st.likes.removeIf(l -> is(l, "user_id", me) && is(l, "comment_id", s(c, "id")));
            if (like) st.likes.add(o("user_id", me, "comment_id", s(c, "id"), "created_at", st.tick()));
            return o("data", st.comment(c, u));
        }
        return null;
    }

    private List<JsonObject> ofType(List<JsonObject> l, String type) {
        if ("Information".equals(type)) return where(l, c -> c.has("information_id"));
        if ("Paragraph".equals(type)) return where(l, c -> c.has("paragraph_id"));
        if ("All".equals(type)) return l;
        throw new Fail(400, "type " + type);
    }

    private List<JsonObject> onArticle(String id, String type) {
        return where(ofType(newestFirst(store.comments), type), c -> is(c, "information_id", id) || id.equals(store.paragraphArticle.get(s(c, "paragraph_id"))));
    }

    /** Favorites, followings, read records, subscriptions, highlights. */
    private JsonElement personal(Req r, Function<JsonObject, JsonElement> info) {
        Store st = store;
        JsonObject b = r.body;
        if (r.is("POST", "/favorites.json")) {
            String me = s(r.auth(), "id"), k = b.has("information_id") ? "information_id" : "paragraph_id", id = r.need(k);
            if (k.equals("information_id")) article(id);
            else paragraph(id);
            JsonObject f = st.favorites.stream().filter(x -> is(x, "user_id", me) && is(x, k, id)).findFirst().orElse(null);
            if (f == null) st.favorites.add(f = o("id", st.newId("f"), "user_id", me, k, id, "created_at", st.tick()));
            return o("data", st.favorite(f));
        }
        if (r.is("DELETE", "/favorites.json")) {
            String me = s(r.auth(), "id");
            List<String> ids = Store.strings(b, "ids");
            st.favorites.removeIf(f -> is(f, "user_id", me) && (ids.contains(s(f, "id")) || ids.contains(s(f, "information_id")) || ids.contains(s(f, "paragraph_id"))));
            return ok();
        }
        if (r.is("GET", "/favorites.json")) {
            String me = s(r.auth(), "id");
            return Store.page(where(ofType(newestFirst(st.favorites), r.q("type")), f -> is(f, "user_id", me)), Store::t, r, 20, st::favorite);
        }
        if (r.is("POST", "/information/{}/followings")) {
            String me = s(r.auth(), "id"), id = s(article(r.g(1)), "id");
            if (!st.has(st.follows, r.user, "information_id", id)) st.follows.add(o("user_id", me, "information_id", id, "created_at", st.tick()));
            return ok();
        }
        if (r.is("DELETE", "/followings.json")) {
            String me = s(r.auth(), "id");
            List<String> ids = Store.strings(b, "ids");
            st.follows.removeIf(f -> is(f, "user_id", me) && ids.contains(s(f, "information_id")));
            return ok();
        }
        if (r.is("GET", "/followings.json")) {
            JsonObject me = r.auth();
            return Store.page(where(st.newest, a -> st.has(st.follows, me, "information_id", s(a, "id"))), st::pub, r, 20, info);
        }
        boolean one = r.is("POST", "/information/{}/read_records.json");
        if (one || r.is("POST", "/read_records.json")) {
            List<JsonObject> batch = new ArrayList<>();
            if (one) batch.add(b);
            else for (JsonElement e : b.has("batch") ? b.getAsJsonArray("batch") : new com.google.gson.JsonArray()) batch.add(e.getAsJsonObject());
            for (JsonObject rec : batch) {
                String id = one ? r.g(1) : s(rec, "information_id");
                article(id);
                JsonObject x = o("information_id", id, "uuid", s(b, "uuid") != null ? s(b, "uuid") : r.uuid, "user_id", s(r.user, "id"), "created_at", st.tick());
                if (rec.has("read_record")) rec.getAsJsonObject("read_record").entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
                st.readRecords.add(x);
            }
            return ok();
        }
        if (r.is("GET", "/subcriptions.json")) return o("data", arr(mySubscriptions(r).stream().map(StandInServer::subscription).collect(Collectors.toList())));
        if (r.is("POST", "/subcriptions.json")) {
            JsonObject sub = b.has("subscription") ? b.getAsJsonObject("subscription") : null;
            if (s(sub, "name") == null || s(sub, "type") == null) throw new Fail(400, "name and type");
            JsonObject rec = o("id", st.newId("s"), "user_id", s(r.auth(), "id"), "name", s(sub, "name"), "type", s(sub, "type"),
                    "parameters", sub.has("parameters") ? sub.get("parameters") : new JsonObject(), "order", mySubscriptions(r).size(), "created_at", st.tick());
            st.subscriptions.add(rec);
            return subscription(rec);
        }
        if (r.is("DELETE", "/subcriptions/{}.json")) {
            String me = s(r.auth(), "id");
            if (!st.subscriptions.removeIf(x -> is(x, "user_id", me) && is(x, "id", r.g(1)))) throw new Fail(404, "no subscription");
            return ok();
        }
        if (r.is("PUT", "/subcriptions.json")) {
            List<String> order = Store.strings(b, "subcription_ids");
            List<JsonObject> mine = mySubscriptions(r);
            mine.sort(Comparator.comparingInt(x -> order.contains(s(x, "id")) ? order.indexOf(s(x, "id")) : order.size() + x.get("order").getAsInt()));
            for (int i = 0; i < mine.size(); i++) put(mine.get(i), "order", i);
            return o("data", arr(mySubscriptions(r).stream().map(StandInServer::subscription).collect(Collectors.toList())));
        }
        boolean all = r.is("GET", "/highlights.json");
        if (all || r.is("GET", "/information/{}/highlights.json")) {
            String me = s(r.auth(), "id"), id = all ? null : s(article(r.g(1)), "id");
            JsonObject ret = Store.page(where(newestFirst(st.highlights), h -> is(h, "user_id", me) && (all || is(h, "information_id", id))),
                    Store::t, r, 20, st::highlight);
            ret.add("highlight_list", o("data", ret.remove("data")));
            return ret;
        }
        if (r.is("POST", "/information/{}/highlights.json")) {
            JsonObject a = article(r.g(1)), h = b.has("highlight") ? b.getAsJsonObject("highlight") : new JsonObject();
            if (!h.has("started_at") || !h.has("length") || s(h, "content") == null) throw new Fail(400, "started_at, length and content");
            JsonObject rec = o("id", st.newId("h"), "user_id", s(r.auth(), "id"), "information_id", s(a, "id"), "started_at", h.get("started_at"),
                    "length", h.get("length"), "content", s(h, "content"), "created_at", st.tick());
            st.highlights.add(rec);
            return st.highlight(rec);
        }
        boolean del = r.is("DELETE", "/highlights/{}.json");
        if (del || r.is("GET", "/highlights/{}.json")) {
            String me = s(r.auth(), "id");
            JsonObject h = st.highlights.stream().filter(x -> is(x, "id", r.g(1)) && is(x, "user_id", me)).findFirst().orElseThrow(() -> new Fail(404, "no highlight"));
            if (del) st.highlights.remove(h);
            return del ? ok() : st.highlight(h);
        }
        return null;
    }

    private List<JsonObject> mySubscriptions(Req r) {
        String me = s(r.auth(), "id");
        List<JsonObject> l = where(store.subscriptions, x -> is(x, "user_id", me));
        l.sort(Comparator.comparingInt(x -> x.get("order").getAsInt()));
        return l;
    }

    private static JsonObject subscription(JsonObject x) {
        return o("id", s(x, "id"), "name", s(x, "name"), "type", s(x, "type"), "parameters", x.get("parameters"));
    }
}
