/*
 * Replacement for the beer-crawl server, which can't be had. It serves the app's own endpoints
 * (/beercrawler/*.php) on 127.0.0.1 over plain HTTP and keeps every crawl, progress record and
 * chat message in memory. The contract is the app's: what BeerServer and ServerRequestCallback send
 * and what the activities read from the replies.
 *
 * Every reply is HTTP 200, text/plain UTF-8, and is either a status line ("0\n", "101\n", "200\n",
 * ...) or a data reply with no number in front (JSON document, or "BeerCrawler,<latest>").
 */
package beerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeerCrawlServer {

    private static final String PREFIX = "/beercrawler/";
    private static final int MAX_DETAILS = 64 * 1024;   // decoded bytes of `details`
    private static final int MAX_BODY = 512 * 1024;     // raw form body, percent-encoded

    // Status codes, as ServerRequestCallback and the activities read them
    private static final String OK = "0";
    private static final String ERROR = "101";
    private static final String UNKNOWN_KEY = "200";
    private static final String NOT_USER = "202";
    private static final String KEY_TAKEN = "203";
    private static final String USER_KNOWN = "204";
    private static final String CREATED = "205";
    private static final String NOT_MODIFIED = "206";

    /** One crawl under a beer key, with its participants' progress and its chat. */
    private static final class Crawl {
        final int id;
        final String owner;
        int version;
        boolean isPublic;
        JSONObject doc;
        final Map<String, JSONObject> progress = new LinkedHashMap<>();  // username, join order
        final List<JSONObject> chat = new ArrayList<>();                 // oldest first

        Crawl(int id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final Map<String, Crawl> crawls = new HashMap<>();   // guarded by `this`
    private int nextCrawlId = 1;
    private volatile int latestVersion = 3;
    private final HttpServer server;
    private final ExecutorService executor;

    private BeerCrawlServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BeerCrawlServer start(int port) {
        try {
            BeerCrawlServer s = new BeerCrawlServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/beercrawler";
    }

    public void setLatestVersion(int v) {
        latestVersion = v;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BeerCrawlServer s = start(port);
        System.out.println(s.baseUrl());
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = ERROR;
        }
        byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        boolean post = "POST".equals(method);
        URI uri = ex.getRequestURI();
        if ((!post && !"GET".equals(method)) || !uri.getPath().startsWith(PREFIX)) {
            return ERROR;
        }
        Map<String, byte[]> p;
        if (post) {
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) {
                return ERROR;
            }
            p = parseForm(body);
        } else {
            String query = uri.getRawQuery();
            p = parseForm(query == null ? new byte[0] : query.getBytes(StandardCharsets.ISO_8859_1));
        }
        switch (uri.getPath().substring(PREFIX.length())) {
            case "checkversion.php":
                return post ? ERROR : "BeerCrawler," + latestVersion;
            case "checkcrawllogin.php":
                return post ? ERROR : checkCrawlLogin(text(p, "beerkey"), text(p, "username"));
            case "checkprogresslogin.php":
                return post ? ERROR : checkProgressLogin(text(p, "beerkey"), text(p, "username"));
            case "crawldata.php":
                return post
                        ? postCrawl(text(p, "beerkey"), text(p, "username"), details(p),
                                "1".equals(text(p, "public")))
                        : getCrawl(text(p, "beerkey"), number(text(p, "version")));
            case "progressdata.php":
                return post
                        ? postProgress(text(p, "beerkey"), text(p, "username"), details(p))
                        : getProgress(text(p, "beerkey"));
            case "chatdata.php":
                return post ? postChat(text(p, "beerkey"), details(p)) : getChat(text(p, "beerkey"));
            default:
                return ERROR;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** checkcrawllogin.php: can this key be created (no username) or edited (username = owner)? */
    private synchronized String checkCrawlLogin(String key, String user) {
        Crawl c = validKey(key) ? crawls.get(key) : null;
        if (c == null) {
            return UNKNOWN_KEY;
        }
        if (user == null) {
            return KEY_TAKEN;
        }
        if (!validUser(user)) {
            return ERROR;
        }
        return user.equals(c.owner) ? USER_KNOWN : NOT_USER;
    }

    /** checkprogresslogin.php: join or rejoin check, no side effects. */
    private synchronized String checkProgressLogin(String key, String user) {
        Crawl c = validKey(key) ? crawls.get(key) : null;
        if (c == null) {
            return UNKNOWN_KEY;
        }
        if (!validUser(user)) {
            return ERROR;
        }
        return c.progress.containsKey(user) ? USER_KNOWN : NOT_USER;
    }

    /** crawldata.php GET: the stored document, or 206 when the caller already has this version. */
    private synchronized String getCrawl(String key, int version) {
        Crawl c = validKey(key) ? crawls.get(key) : null;
        if (c == null) {
            return UNKNOWN_KEY;
        }
        if (version >= 1 && version == c.version) {
            return NOT_MODIFIED;
        }
        return c.doc.toString();
    }

    /** crawldata.php POST: create (205), owner update (0), someone else's crawl (202). */
    private synchronized String postCrawl(String key, String user, String details, boolean isPublic)
            throws JSONException {
        JSONObject doc = object(details);
        if (!validKey(key) || !validUser(user) || doc == null) {
            return ERROR;
        }
        Crawl c = crawls.get(key);
        String reply = OK;
        if (c == null) {
            c = new Crawl(nextCrawlId++, user);
            crawls.put(key, c);
            reply = CREATED;
        } else if (!user.equals(c.owner)) {
            return NOT_USER;
        }
        c.version++;
        doc.put("crawl_id", c.id);
        doc.put("crawl_version", c.version);
        c.doc = doc;
        c.isPublic = isPublic;
        return reply;
    }

    /** progressdata.php GET: every participant's latest object that the client can use, in join order. */
    private synchronized String getProgress(String key) throws JSONException {
        Crawl c = validKey(key) ? crawls.get(key) : null;
        if (c == null) {
            return UNKNOWN_KEY;
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : c.progress.values()) {
            if (hasText(u, "user_nickname") && hasText(u, "user_id")) {
                users.put(u);
            }
        }
        return new JSONObject().put("users", users).toString();
    }

    /** progressdata.php POST: upsert (key, username); a {} placeholder never wipes an existing record. */
    private synchronized String postProgress(String key, String user, String details) {
        if (!validKey(key)) {
            return ERROR;
        }
        Crawl c = crawls.get(key);
        if (c == null) {
            return UNKNOWN_KEY;
        }
        JSONObject record = object(details);
        if (!validUser(user) || record == null) {
            return ERROR;
        }
        if (record.length() > 0 || !c.progress.containsKey(user)) {
            c.progress.put(user, record);
        }
        return OK;
    }

    /** chatdata.php GET: the whole history, oldest first; {"chat":[]} when empty. */
    private synchronized String getChat(String key) throws JSONException {
        Crawl c = validKey(key) ? crawls.get(key) : null;
        if (c == null) {
            return UNKNOWN_KEY;
        }
        return new JSONObject().put("chat", new JSONArray(c.chat)).toString();
    }

    /** chatdata.php POST: append one message; the reply is exactly 0 on success. */
    private synchronized String postChat(String key, String details) {
        if (!validKey(key)) {
            return ERROR;
        }
        Crawl c = crawls.get(key);
        if (c == null) {
            return UNKNOWN_KEY;
        }
        JSONObject msg = object(details);
        if (msg == null || !hasText(msg, "chat_msg")) {
            return ERROR;
        }
        c.chat.add(msg);
        return OK;
    }

    // ---------------------------------------------------------------- validation

    /** 1-20 chars, no whitespace, no / \ . (the key is a folder name on the phone). */
    private static boolean validKey(String key) {
        if (key == null || key.isEmpty() || key.length() > 20) {
            return false;
        }
        for (char ch : key.toCharArray()) {
            if (Character.isWhitespace(ch) || Character.isSpaceChar(ch) || "/\\.".indexOf(ch) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** 1-20 chars, no spaces. */
    private static boolean validUser(String user) {
        return user != null && !user.isEmpty() && user.length() <= 20 && !user.contains(" ");
    }

    private static boolean hasText(JSONObject o, String name) {
        Object v = o.opt(name);
        return v != null && v != JSONObject.NULL && !v.toString().isEmpty();
    }

    /** The JSON object in `details`, or null when it is missing or not a JSON object. */
    private static JSONObject object(String details) {
        if (details == null) {
            return null;
        }
        try {
            return new JSONObject(details);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- parameter decoding

    /** Splits a form (name=value&...) into percent-decoded raw bytes; the first value wins. */
    private static Map<String, byte[]> parseForm(byte[] form) {
        Map<String, byte[]> params = new HashMap<>();
        int start = 0;
        while (start <= form.length) {
            int end = indexOf(form, (byte) '&', start, form.length);
            int eq = indexOf(form, (byte) '=', start, end);
            if (end > start) {
                String name = new String(percentDecode(form, start, eq), StandardCharsets.UTF_8);
                byte[] value = eq < end ? percentDecode(form, eq + 1, end) : new byte[0];
                params.putIfAbsent(name, value);
            }
            start = end + 1;
        }
        return params;
    }

    private static int indexOf(byte[] b, byte what, int from, int to) {
        for (int i = from; i < to; i++) {
            if (b[i] == what) {
                return i;
            }
        }
        return to;
    }

    /** URL form decoding to bytes: + is a space, %XX is a byte, a broken escape stays as is. */
    private static byte[] percentDecode(byte[] b, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(to - from);
        for (int i = from; i < to; i++) {
            boolean escape = b[i] == '%' && i + 2 < to;
            int hi = escape ? Character.digit(b[i + 1], 16) : -1;
            int lo = escape ? Character.digit(b[i + 2], 16) : -1;
            if (hi >= 0 && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(b[i] == '+' ? ' ' : b[i]);
            }
        }
        return out.toByteArray();
    }

    /** beerkey, username, ...: null when absent. */
    private static String text(Map<String, byte[]> p, String name) {
        byte[] b = p.get(name);
        return b == null ? null : decode(b);
    }

    /** details: drop the client's trailing NUL padding first; null when absent or over 64 KiB. */
    private static String details(Map<String, byte[]> p) {
        byte[] b = p.get("details");
        if (b == null) {
            return null;
        }
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) {
            n--;
        }
        return n > MAX_DETAILS ? null : decode(Arrays.copyOf(b, n));
    }

    /** UTF-8 (GET query, doubly encoded details), else ISO-8859-1 (POST form bytes of names). */
    private static String decode(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static int number(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
