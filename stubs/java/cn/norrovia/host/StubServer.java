// Stands in for the SDK's servers, on loopback: the HTTP server that the *Routes classes answer on.
package cn.norrovia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDK's servers (cop parameters, checks, statistics, downloads, white list), on
 * loopback at the port that cConfig.json's server settings name. Each route class registers its
 * paths in {@link #start()}; {@link #fail} and {@link #stall} let a test or the runner make a path
 * answer 500 or not answer at all, {@link #drop} lets a test cut an answer off halfway.
 */
public final class StubServer {
    public static final int PORT = 18760;
    private static HttpServer server;
    private static final Set<String> failing = new HashSet<>();
    private static final Set<String> stalling = new HashSet<>();
    private static final Set<String> dropping = new HashSet<>();
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    /** What a route answers. */
    public interface Route {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String address;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String address, String path, Map<String, String> query, byte[] body) {
            this.address = address;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The fields of a form body (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return parse(bodyText());
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        CheckRoutes.register();
        CopRoutes.register();
        WhiteListRoutes.register();
        StatisticsRoutes.register();
        FileRoutes.register();
        server.start();
    }

    /** Serves path (and, when it ends with '/', every path below it) with route. */
    public static void route(final String path, final Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, route);
            }
        });
    }

    /** Makes path answer 500 (on) or as its route does (off). */
    public static synchronized void fail(String path, boolean on) {
        if (on) failing.add(path); else failing.remove(path);
    }

    /** Makes path hold each request without an answer until its client gives up (on). */
    public static synchronized void stall(String path, boolean on) {
        if (on) stalling.add(path); else stalling.remove(path);
    }

    /** Makes path send the first half of its answer and then close the connection (on). */
    public static synchronized void drop(String path, boolean on) {
        if (on) dropping.add(path); else dropping.remove(path);
    }

    public static synchronized void reset() {
        failing.clear();
        stalling.clear();
        dropping.clear();
    }

    /** Requests being answered now (a stalled one is not counted). */
    public static int inFlight() {
        return inFlight.get();
    }

    private static synchronized boolean isIn(Set<String> set, String path) {
        return set.contains(path);
    }

    private static void serve(HttpExchange exchange, Route route) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        inFlight.incrementAndGet();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (isIn(stalling, path)) {
                inFlight.decrementAndGet();
                // bounded: the SDK's own timeouts are shorter
                Thread.sleep(20000);
                exchange.close();
                return;
            }
            reply = isIn(failing, path) ? Reply.text(500, "failing")
                    : route.handle(new Request(exchange.getRemoteAddress().getAddress().getHostAddress(), path,
                    parse(exchange.getRequestURI().getRawQuery()), body));
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (isIn(dropping, path)) {
            inFlight.decrementAndGet();
            // chunked, so that the client sees the connection close before the answer's end
            exchange.sendResponseHeaders(reply.status, 0);
            exchange.getResponseBody().write(reply.body, 0, reply.body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("dropped halfway");
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
        inFlight.decrementAndGet();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
