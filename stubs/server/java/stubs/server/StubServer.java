package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls. stubs/hosts maps their hosts to 127.0.0.1, so this one
 * server on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS) receives every call and hands it to the handler registered for its
 * Host header (port stripped) and path, e.g. "transit-site.example/ro/"; others get a 404.
 * Every request is logged as "METHOD host/path" plus "?" and its query or form body.
 *
 * Robolectric loads this class once per sandbox, so the handler table and the log live in the
 * system properties: one server serves every sandbox, with the handlers registered last.
 */
public final class StubServer {

    static final Gson GSON = new Gson();

    private static final String HANDLERS = "stubs.server.handlers";
    private static final String LOG = "stubs.server.log";

    /** Starts the server once per JVM and (re)registers the endpoints. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(HANDLERS) == null) {
                Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();
                List<String> log = new CopyOnWriteArrayList<String>();
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                    for (HttpServer each : new HttpServer[] {server, tls}) {
                        each.createContext("/", exchange -> dispatch(handlers, log, exchange));
                        each.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread thread = new Thread(r, "stub-server");
                            thread.setDaemon(true);
                            return thread;
                        }));
                        each.start();
                    }
                } catch (IOException | GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                System.getProperties().put(HANDLERS, handlers);
                System.getProperties().put(LOG, log);
            }
        }
        OldAppEndpoints.register();
        TransitEndpoints.register();
        StationEndpoints.register();
        LinesEndpoints.register();
        RouteEndpoints.register();
        TaxiEndpoints.register();
    }

    /**
     * stubs/server/tls.p12: a self-signed certificate for every host in stubs/hosts, which the
     * tests' JVM also takes as its trust store (see pom.xml).
     */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "stubs-tls".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File("stubs/server/tls.p12").toPath())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static JsonObject data;

    /** stubs/server/data.json, read once; the tests run in the project's base directory. */
    static synchronized JsonObject data() throws IOException {
        if (data == null) {
            try (Reader in = new InputStreamReader(Files.newInputStream(new File("stubs/server/data.json").toPath()),
                    StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            }
        }
        return data;
    }

    /** Serves host + path (e.g. "transit-site.example/ro/") with the handler. */
    @SuppressWarnings("unchecked")
    public static void register(String hostAndPath, HttpHandler handler) {
        ((Map<String, HttpHandler>) System.getProperties().get(HANDLERS)).put(hostAndPath, handler);
    }

    /** The decoded query or form fields of the last request to host + path, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> lastRequest(String hostAndPath) {
        List<String> log = (List<String>) System.getProperties().get(LOG);
        for (int i = log.size() - 1; i >= 0; i--) {
            String entry = log.get(i);
            String target = entry.substring(entry.indexOf(' ') + 1);
            int query = target.indexOf('?');
            if ((query < 0 ? target : target.substring(0, query)).equals(hostAndPath)) {
                return fields(query < 0 ? null : target.substring(query + 1));
            }
        }
        return null;
    }

    private static void dispatch(Map<String, HttpHandler> handlers, List<String> log, HttpExchange exchange)
            throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = body(exchange);
            exchange.setStreams(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)), null);
        }
        log.add(exchange.getRequestMethod() + " " + key + (query == null ? "" : "?" + query));
        HttpHandler handler = handlers.get(key);
        try {
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + key);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The request's decoded fields: its form body for a POST, else its query. */
    public static Map<String, String> fields(HttpExchange exchange) throws IOException {
        return fields("POST".equals(exchange.getRequestMethod()) ? body(exchange) : exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** {"status":"ok","data":data}. */
    static void ok(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data);
        reply(exchange, 200, "application/json", reply.toString());
    }

    /** A place's "lat" and "lng". */
    static double[] at(JsonObject place) {
        return new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Google's encoded polyline format: each coordinate as the difference from the last, in 1e-5 degrees. */
    static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
