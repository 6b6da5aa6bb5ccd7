/*
 * Stand-in for the SolriNex API server, for tests and tries on this machine. It answers every
 * method of com.solrinex.api.Constants under /api/, keeps accounts, sessions and media in memory,
 * and reads its accounts (standing in for Twitter's and Facebook's sign-in), categories and first
 * published media from solrinex-data.json beside it. It is not the real service.
 */
package com.solrinex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;
import twitter4j.internal.org.json.XML;

public class SolrinexStandIn implements HttpHandler {

    public static final File DATA_FILE = new File("stubs/solrinex-data.json");
    private static final long TTL = 3600000L;
    private static final List<String> OAUTH_FIELDS = Arrays.asList("oauth_consumer_key", "oauth_nonce",
            "oauth_signature", "oauth_signature_method", "oauth_timestamp", "oauth_token", "oauth_version");
    private static final Pattern OAUTH_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final List<JSONObject> accounts = new ArrayList<JSONObject>();
    private final JSONArray categories;
    private final Map<String, Media> media = new LinkedHashMap<String, Media>();
    private final Map<String, SessionEntry> sessions = new HashMap<String, SessionEntry>();
    private boolean xml;

    private static class Media {
        final String id;
        JSONObject owner;
        boolean video;
        boolean published;
        String message;
        int views;
        String date;
        byte[] bytes = new byte[0];

        Media(String id, JSONObject owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private static class SessionEntry {
        JSONObject account;
        long expires;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public SolrinexStandIn(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray accountList = data.getJSONArray("accounts");
        for (int i = 0; i < accountList.length(); i++) {
            accounts.add(accountList.getJSONObject(i));
        }
        categories = data.getJSONArray("categories");
        JSONArray mediaList = data.getJSONArray("media");
        for (int i = 0; i < mediaList.length(); i++) {
            JSONObject entry = mediaList.getJSONObject(i);
            Media m = new Media(entry.getString("media_id"), findAccount("id", entry.getString("owner")));
            m.video = entry.getBoolean("video");
            m.published = true;
            m.message = entry.getString("message");
            m.views = entry.getInt("views");
            m.date = entry.getString("date");
            media.put(m.id, m);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new SolrinexStandIn(DATA_FILE));
        server.start();
        System.out.println("SolriNex stand-in listening on http://localhost:" + server.getAddress().getPort() + "/api/");
    }

    /**
     * The bytes stored so far for a media id, or null for an id it doesn't know.
     */
    public synchronized byte[] getStoredBytes(String mediaId) {
        Media m = media.get(mediaId);
        return m == null ? null : m.bytes;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange);
        Map<String, String> params = new HashMap<String, String>();
        byte[] part = readParameters(exchange.getRequestHeaders().getFirst("Content-Type"), body, params);
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        xml = "xml".equals(params.get("format"));
        String text;
        try {
            JSONObject rsp;
            try {
                rsp = answer(method, params, part).put("stat", "ok");
            } catch (Failure f) {
                rsp = new JSONObject().put("stat", "fail")
                        .put("err", new JSONObject().put("code", f.code).put("msg", f.getMessage()));
            }
            text = xml ? XML.toString(rsp, "rsp")
                    : new JSONObject().put("rsp", rsp).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(out);
            gzip.close();
            out = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", xml ? "text/xml" : "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream responseBody = exchange.getResponseBody();
        responseBody.write(out);
        responseBody.close();
    }

    private JSONObject answer(String method, Map<String, String> p, byte[] part) throws Failure, JSONException {
        JSONObject rsp = new JSONObject();
        if (method.equals("authenticate")) {
            return authenticate(p);
        } else if (method.equals("getTopContent") || method.equals("getTopVideos")) {
            List<Media> found = new ArrayList<Media>();
            for (Media m : media.values()) {
                if (m.published && (m.video || method.equals("getTopContent"))) found.add(m);
            }
            return listing(rsp, "video", sort(found, "views"), p);
        } else if (method.equals("getContent") || method.equals("getVideos")) {
            String username = required(p, "username");
            List<Media> found = new ArrayList<Media>();
            for (Media m : media.values()) {
                if (m.published && (m.video || method.equals("getContent"))
                        && (username.equals(m.owner.optString("twitter_screenname")) || username.equals(m.owner.optString("facebook_id")))) {
                    found.add(m);
                }
            }
            return listing(rsp, "video", sort(found, p.get("order_by")), p);
        } else if (method.equals("search")) {
            long start = System.nanoTime();
            String query = required(p, "q");
            List<Media> found = new ArrayList<Media>();
            for (Media m : media.values()) {
                if (m.published && m.message.toLowerCase().contains(query.toLowerCase())) found.add(m);
            }
            listing(rsp, "results", sort(found, "date"), p).put("query", query).put("matches", found.size());
            return rsp.put("search_time", String.valueOf((System.nanoTime() - start) / 1e9f));
        }

        JSONObject account = sessionAccount(p);
        if (method.equals("connectaccounts")) {
            JSONObject other = findAccount("fb_auth_token", required(p, "connection_auth_token"));
            if (other == null || !required(p, "connection_user_id").equals(other.optString("facebook_id"))) {
                throw new Failure(103, "Unable to connect the account");
            }
            if (other != account) {
                for (String key : Arrays.asList("fb_auth_token", "facebook_id", "facebook_name")) {
                    account.put(key, other.get(key));
                }
                accounts.remove(other);
                for (Media m : media.values()) {
                    if (m.owner == other) m.owner = account;
                }
                for (SessionEntry s : sessions.values()) {
                    if (s.account == other) s.account = account;
                }
            }
            return rsp.put("user_info", userInfo(account));
        } else if (method.equals("getId")) {
            return rsp.put("media_id", newMedia(account).id);
        } else if (method.equals("upload") || method.equals("uploadPic")) {
            boolean video = method.equals("upload");
            String id = video ? required(p, "media_id") : p.get("media_id");
            Media m = id == null ? newMedia(account) : ownMedia(account, id);
            if (m == null) throw new Failure(104, "Media not found: " + id);
            if (part == null) throw new Failure(100, "Missing media");
            int bytepos = video ? Integer.parseInt(required(p, "bytepos")) : 0;
            if (bytepos > m.bytes.length) throw new Failure(105, "Invalid bytepos: " + bytepos);
            byte[] stored = Arrays.copyOf(m.bytes, bytepos + part.length);
            System.arraycopy(part, 0, stored, bytepos, part.length);
            m.bytes = stored;
            if (!m.published && (!video || stored.length >= Long.parseLong(required(p, "totalSize")))) {
                publish(m, video, p);
            }
            return rsp.put("media_id", m.id).put("last_byte", stored.length);
        } else if (method.equals("getLastByte")) {
            Media m = media.get(required(p, "media_id"));
            return rsp.put("last_byte", m == null ? -1 : m.bytes.length);
        } else if (method.equals("delete")) {
            String id = required(p, "media_id");
            if (ownMedia(account, id) == null) throw new Failure(104, "Media not found: " + id);
            media.remove(id);
            return rsp.put("media_id", id);
        } else if (method.equals("getEmail")) {
            return rsp.put("email", account.getString("email"));
        } else if (method.equals("getCategories")) {
            return rsp.put("categories", indexed(categories));
        }
        throw new Failure(404, "Unknown method: " + method);
    }

    private JSONObject authenticate(Map<String, String> p) throws Failure, JSONException {
        JSONObject account;
        boolean facebook = p.containsKey("fb_auth_token");
        if (facebook) {
            account = findAccount("fb_auth_token", p.get("fb_auth_token"));
        } else {
            required(p, "x_auth_service_provider");
            Map<String, String> fields = new HashMap<String, String>();
            Matcher matcher = OAUTH_FIELD.matcher(required(p, "x_verify_credentials_authorization"));
            while (matcher.find()) {
                fields.put(matcher.group(1), matcher.group(2));
            }
            if (!fields.keySet().containsAll(OAUTH_FIELDS)) throw new Failure(100, "Incomplete OAuth Echo");
            account = findAccount("oauth_token", fields.get("oauth_token"));
        }
        if (account == null) throw new Failure(101, "Authentication failed");

        SessionEntry entry = new SessionEntry();
        entry.account = account;
        entry.expires = System.currentTimeMillis() + TTL;
        String token = UUID.randomUUID().toString();
        sessions.put(token, entry);
        return new JSONObject().put("token", token).put("ttl", TTL)
                .put("user_id", account.getString(facebook ? "facebook_id" : "twitter_id"))
                .put("solrinex_user_id", account.getString("id"))
                .put("profilepic", facebook ? "/pictures/facebook/" + account.getString("facebook_id") + ".jpg"
                        : "/pictures/twitter/" + account.getString("twitter_screenname") + ".jpg")
                .put("user_info", userInfo(account));
    }

    private void publish(Media m, boolean video, Map<String, String> p) {
        m.video = video;
        m.published = true;
        m.message = p.containsKey("message") ? p.get("message") : "";
        m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if ("1".equals(p.get("sendToTwitter"))) {
            System.out.println("stand-in: would post \"" + m.message + "\" to Twitter as " + m.owner.optString("twitter_screenname"));
        }
        if ("1".equals(p.get("sendtofacebook"))) {
            System.out.println("stand-in: would post \"" + m.message + "\" to Facebook as " + m.owner.optString("facebook_id"));
        }
    }

    private JSONObject sessionAccount(Map<String, String> p) throws Failure {
        SessionEntry entry = sessions.get(p.get("token"));
        if (entry == null || entry.expires < System.currentTimeMillis()) {
            throw new Failure(102, "Invalid session");
        }
        return entry.account;
    }

    private Media newMedia(JSONObject account) {
        Media m = new Media(UUID.randomUUID().toString(), account);
        media.put(m.id, m);
        return m;
    }

    private Media ownMedia(JSONObject account, String id) {
        Media m = media.get(id);
        return m != null && m.owner == account ? m : null;
    }

    private JSONObject findAccount(String key, String value) {
        for (JSONObject account : accounts) {
            if (account.has(key) && account.optString(key).equals(value)) return account;
        }
        return null;
    }

    private static String completeUserId(JSONObject account) {
        return account.has("twitter_screenname") ? account.optString("twitter_screenname") : account.optString("facebook_id");
    }

    private static JSONObject userInfo(JSONObject account) throws JSONException {
        JSONObject info = new JSONObject();
        for (Iterator<?> keys = account.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            if (key.startsWith("twitter_") || key.startsWith("facebook_")) info.put(key, account.get(key));
        }
        return info;
    }

    /**
     * Newest first for "date", most viewed first otherwise; among equals, the latest added first.
     */
    private static List<Media> sort(List<Media> found, final String orderBy) {
        Collections.reverse(found);
        Collections.sort(found, new Comparator<Media>() {
            public int compare(Media a, Media b) {
                return "views".equals(orderBy) ? b.views - a.views : b.date.compareTo(a.date);
            }
        });
        return found;
    }

    private JSONObject listing(JSONObject rsp, String key, List<Media> found, Map<String, String> p) throws JSONException {
        int page = Math.max(1, Integer.parseInt(p.containsKey("page") ? p.get("page") : "1"));
        int pageSize = Math.max(1, Integer.parseInt(p.containsKey("page_size") ? p.get("page_size") : "20"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            Media m = found.get(i);
            items.put(new JSONObject().put("media_id", m.id).put("message", m.message)
                    .put("username", completeUserId(m.owner)).put("views", m.views).put("date", m.date));
        }
        return rsp.put("status_id", 1111).put(key, indexed(items));
    }

    /**
     * A list as the JSON answers hold it, an object keyed "0", "1", ...; in XML answers the array
     * itself, which twitter4j's XML writes as one element under the list's name for each item.
     */
    private Object indexed(JSONArray array) throws JSONException {
        if (xml) return array;
        JSONObject result = new JSONObject();
        for (int i = 0; i < array.length(); i++) {
            result.put(String.valueOf(i), array.get(i));
        }
        return result;
    }

    private static String required(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null) throw new Failure(100, "Missing parameter: " + key);
        return value;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Fills params from a form-urlencoded or multipart body, and returns the multipart "media"
     * part, or null.
     */
    private static byte[] readParameters(String contentType, byte[] body, Map<String, String> params) throws IOException {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] media = null;
        int start = text.indexOf(delimiter);
        while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) break;
            String part = text.substring(start + delimiter.length() + 2, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part.substring(0, headersEnd));
            byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            start = next + 2;
            if (!name.find()) continue;
            if (name.group(1).equals("media")) {
                media = content;
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return media;
    }
}
