/*
 * Stand-in server for the remote servers that the app's SDK parts talk to (the game's server, the
 * ad and config servers, the event collectors). It listens on 127.0.0.1 only, records every
 * request, and answers each route from the request and from the state that a test or run sets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Each request is recorded before its route runs, so 404 and 500 answers also show up in
 * requests(). Routes answer from the shared state map, where set() with a null value removes the
 * key. start() makes at most one server per process, on the fixed port.
 */
public class StandInServer {
    /** The port that the app's settings (res/values/settings.xml) point at. */
    public static final int PORT = 18765;

    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> state = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public interface Route {
        Response answer(Request request, StandInServer server) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.length == 0 ? "" : " " + bodyText());
        }
    }

    public static class Response {
        final int code;
        final byte[] body;

        public Response(int code, String body) {
            this(code, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Starts the server once, on {@link #PORT}, and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        EmbedRoutes.register(this);
        RoxRoutes.register(this);
        TorneRelRoutes.register(this);
        TradPlusRoutes.register(this);
        server.start();
    }

    /** Adds a route for every path that starts with the prefix; the longest prefix wins. */
    public void route(String prefix, Route route) {
        synchronized (routes) {
            routes.put(prefix, route);
        }
    }

    public void set(String key, String value) {
        if (value == null) {
            state.remove(key);
        } else {
            state.put(key, value);
        }
    }

    public String get(String key) {
        return state.get(key);
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Forgets the requests received so far. */
    public void clearRequests() {
        requests.clear();
    }

    /** The requests received so far on paths that start with the prefix. */
    public List<Request> requests(String prefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.startsWith(prefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, readAll(exchange.getRequestBody()));
        requests.add(request);
        Response response;
        try {
            Route route = find(request.path);
            response = route == null ? new Response(404, "{\"code\":404,\"msg\":\"no route\"}") : route.answer(request, this);
        } catch (Exception e) {
            response = new Response(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A zero-length body is sent with length -1, which HttpServer takes as a response with no
        // body at all.
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * Picks the longest registered prefix that the path starts with, whatever the order the routes
     * were added in. A path that no prefix matches gives null, which handle answers with 404.
     */
    private Route find(String path) {
        synchronized (routes) {
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            return best == null ? null : routes.get(best);
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start();
        System.out.println("stand-in server listening on " + server.url("/"));
    }
}
