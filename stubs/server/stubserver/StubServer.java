package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had: every call the app makes is answered from one
 * in-memory {@link Store}, built from the seed JSON in -Dstub.data (stubs/data) and changed by what
 * the app posts. Started by {@link #ensureStarted()}: HTTP on -Dstub.ip (default 127.0.0.1) port 80
 * and HTTPS on port 443 with the PKCS12 keystore -Dstub.keystore (password "changeit"). Requests are
 * routed by method and path only; the hosts file maps every host name the app uses to stub.ip. Each
 * area registers its routes in its own class (see the constructor); a GET of any .png/.jpg/.jpeg path
 * answers a small one-colour PNG whose colour comes from the path.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Answers one request; the returned JSON is sent with status 200. */
    interface Handler {
        JsonElement handle(Req q) throws Exception;
    }

    /** Thrown by a handler to answer with another HTTP status. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path parameters ({name} in the route), query, body (JSON or form, as JSON) and user. */
    static final class Req {
        final String method, rawPath;
        final Map<String, String> params = new HashMap<>(), query;
        final JsonObject body;
        final HttpExchange exchange;
        private final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            exchange = ex;
            this.store = store;
            method = ex.getRequestMethod();
            rawPath = ex.getRequestURI().getRawPath();
            query = form(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            } else {
                body = new JsonObject();
                form(text).forEach(body::addProperty);
            }
        }

        /** The path parameter {name}, decoded. */
        String param(String name) {
            return params.get(name);
        }

        /** The query parameter, brackets as sent (filter[date]); null when absent. */
        String query(String name) {
            return query.get(name);
        }

        /** A body field as a string (JSON or form body); null when absent or JSON null. */
        String arg(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The user of the "Authorization: Bearer <token>" header, or null. */
        JsonObject user() {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            return auth == null || !auth.startsWith("Bearer ") ? null : store.userByToken(auth.substring(7).trim());
        }

        private static Map<String, String> form(String s) {
            Map<String, String> map = new HashMap<>();
            if (s == null || s.isEmpty()) return map;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) map.put(decode(pair), "");
                else map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return map;
        }
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();
    final Store store;

    private StubServer(Store store) {
        this.store = store;
        StartApi.routes(this, store);
        MatchApi.routes(this, store);
        CompetitionApi.routes(this, store);
        NewsApi.routes(this, store);
        QuizApi.routes(this, store);
        ProfileApi.routes(this, store);
    }

    /**
     * Starts the stand-in once per JVM. The guard is a System property because Robolectric may load
     * this class again in another class loader: a second call, from any loader, just returns.
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty("stub.started") != null) return;
            try {
                new StubServer(new Store(System.getProperty("stub.data", "stubs/data"))).start();
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("stub.started", "true");
        }
    }

    void get(String pattern, Handler h) { on("GET", pattern, h); }

    void post(String pattern, Handler h) { on("POST", pattern, h); }

    void put(String pattern, Handler h) { on("PUT", pattern, h); }

    /** A pattern is a path with {name} for one path segment, e.g. "/matches/{id}/lineups". */
    void on(String method, String pattern, Handler h) {
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        StringBuilder re = new StringBuilder();
        List<String> names = new ArrayList<>();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]*)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(pattern.substring(last)));
        routes.add(new Route(method, Pattern.compile(re.toString()), names, h));
    }

    /** {"status":"ok","data":data}, the envelope most calls answer with. */
    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.add("data", data);
        return o;
    }

    private void start() throws Exception {
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // one daemon worker for both servers: requests run one at a time, so the Store needs no locks
        ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(worker);
        }
        // the servers' dispatcher threads inherit the daemon flag of the thread that starts them
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getRawPath();
        try {
            if (ex.getRequestMethod().equals("GET") && path.toLowerCase().matches(".*\\.(png|jpe?g)")) {
                type = "image/png";
                out = png(path);
            } else {
                out = GSON.toJson(route(new Req(ex, store))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = error(String.valueOf(e));
        }
        if (code != 200) System.err.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(Req q) throws Exception {
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(q.rawPath);
            if (!r.method.equals(q.method) || !m.matches()) continue;
            for (int i = 0; i < r.names.size(); i++) q.params.put(r.names.get(i), decode(m.group(i + 1)));
            return r.handler.handle(q);
        }
        throw new Fail(404, "no route for " + q.method + " " + q.rawPath);
    }

    private static byte[] error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A 64x64 PNG of one colour taken from the path's digest (channels 40..215, so logos differ). */
    static byte[] png(String path) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
        int size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // no filter
                for (int x = 0; x < size; x++) for (int c = 0; c < 3; c++) z.write(40 + (d[c] & 0xff) * 176 / 256);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(head);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
