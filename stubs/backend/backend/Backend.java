// Stand-in for the rental backend that the app calls: an in-memory HTTP server (JDK HttpServer + Gson).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes each path (without the leading slash, e.g. "api/User/Login") to a handler. Paths that
 * end in an id ("api/Order/12") are routed to the prefix with a trailing slash ("api/Order/").
 * Each module (Accounts, Listings, Deals) registers its routes in its constructor, and keeps its
 * rows in the shared {@link #db}: one JsonArray per table, loaded from the seed files.
 */
public class Backend {

    /** Same key as MyConfig.EASHTECH_API_SIGN_PRIVATE_KEY: sign = md5(timestamp + key). */
    static final String SIGN_KEY = "YOUR_API_SIGN_PRIVATE_KEY";

    public interface Route {
        /** Returns the Data of a successful reply; throws {@link Fail} for an unsuccessful one. */
        Object handle(Req req) throws Exception;
    }

    /** An unsuccessful reply: Success false, with its Message and Error. */
    public static class Fail extends RuntimeException {
        final String error;

        public Fail(String message) {
            this(message, message);
        }

        public Fail(String message, String error) {
            super(message);
            this.error = error;
        }
    }

    /** A raw reply (files, pages) that is not put in the envelope. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final JsonObject db = new JsonObject();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    public Backend() {
        new Accounts(this);
        new Listings(this);
        new Deals(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The rows of a table, created empty when the seed has none. */
    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** Loads a seed file from the class path (beside this class) into the tables. */
    public void seed(String resource) {
        InputStream in = Backend.class.getResourceAsStream(resource);
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            table(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
    }

    public JsonObject find(String table, String field, long value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsLong() == value) {
                return row;
            }
        }
        return null;
    }

    /** The next free Id of a table. */
    public int nextId(String table) {
        int max = 0;
        for (JsonElement e : table(table)) {
            max = Math.max(max, e.getAsJsonObject().get("Id").getAsInt());
        }
        return max + 1;
    }

    /** Page pageIndex (from 1) of pageSize rows. */
    public static JsonArray page(JsonArray rows, int pageIndex, int pageSize) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** One request: its path, query, body and the user that its headers or form name. */
    public class Req {
        public final String method;
        public final String path;
        /** The id at the end of the path, for routes that end in a slash. */
        public final String tail;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] bytes;
        public final HttpExchange exchange;
        private final Map<String, String> form;

        Req(HttpExchange ex, String path, String tail) throws IOException {
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.tail = tail;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    query.put(k.toLowerCase(), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("multipart/") ? Multipart.fields(bytes, type) : new LinkedHashMap<String, String>();
        }

        /** A query parameter (case-insensitive name), or def when absent or empty. */
        public String q(String name, String def) {
            String v = query.get(name.toLowerCase());
            return v == null || v.isEmpty() ? def : v;
        }

        public int qi(String name, int def) {
            String v = q(name, null);
            return v == null ? def : (int) Double.parseDouble(v);
        }

        /** The JSON body (an object or an array). */
        public JsonElement json() {
            String s = new String(bytes, StandardCharsets.UTF_8);
            return s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s);
        }

        public JsonObject body() {
            return json().getAsJsonObject();
        }

        /** A header, or for multipart uploads the form field of that name. */
        public String auth(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v != null ? v : form.get(name);
        }

        /** The multipart parts' file contents by field name (see Multipart). */
        public Map<String, Multipart.Part> files() {
            return Multipart.files(bytes, exchange.getRequestHeaders().getFirst("Content-Type"));
        }

        /** The signed-in user, or Fail with Error "Token_Invalid". */
        public JsonObject user() {
            String id = auth("userid");
            String token = auth("token");
            String time = auth("timestamp");
            String sign = auth("sign");
            if (id != null && !id.isEmpty() && token != null && time != null
                    && md5(time + SIGN_KEY).equals(sign)) {
                JsonObject user = find("users", "Id", Long.parseLong(id));
                if (user != null && token.equals(str(user, "Token"))) {
                    return user;
                }
            }
            throw new Fail("登录已失效，请重新登录", "Token_Invalid");
        }
    }

    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (int) e.getAsDouble();
    }

    public static double dbl(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    /** Starts on 127.0.0.1 at port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String tail = null;
        Route route = routes.get(path);
        if (route == null && path.lastIndexOf('/') > 0) {
            String prefix = path.substring(0, path.lastIndexOf('/') + 1);
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().endsWith("/")
                        && (e.getKey().equals(prefix) || e.getKey().startsWith("upload/") || e.getKey().startsWith("app/"))) {
                    route = e.getValue();
                    tail = path.substring(e.getKey().length());
                }
            }
        }
        JsonObject envelope = new JsonObject();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (route == null) {
                status = 404;
                throw new Fail("Not found: " + path);
            }
            Object data;
            synchronized (this) {
                data = route.handle(new Req(ex, path, tail));
            }
            if (data instanceof Raw) {
                type = ((Raw) data).type;
                body = ((Raw) data).body;
                send(ex, status, type, body);
                return;
            }
            envelope.addProperty("Success", true);
            envelope.addProperty("Message", "操作成功");
            envelope.add("Error", JsonNull.INSTANCE);
            envelope.add("Data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Fail f) {
            envelope.addProperty("Success", false);
            envelope.addProperty("Message", f.getMessage());
            envelope.addProperty("Error", f.error);
            envelope.add("Data", JsonNull.INSTANCE);
        } catch (Exception e) {
            e.printStackTrace();
            envelope.addProperty("Success", false);
            envelope.addProperty("Message", "请求有误: " + e);
            envelope.addProperty("Error", e.toString());
            envelope.add("Data", JsonNull.INSTANCE);
        }
        send(ex, status, type, GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the backend alone: java backend.Backend [port]. */
    public static void main(String[] args) throws IOException {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend on http://127.0.0.1:" + port + "/");
    }
}
