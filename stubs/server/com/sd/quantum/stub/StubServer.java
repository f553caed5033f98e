package com.sd.quantum.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which is not in the repo: a small HTTP server on 127.0.0.1 that
 * serves the endpoints the app calls and keeps accounts, tokens and the rest in memory. Each area's
 * endpoints live in their own class (AccountRoutes, ...), created here with this server.
 * Its address is the app's setting: the system property server.url (default http://127.0.0.1:7000).
 */
public class StubServer {

    private static final String[] AREAS = {"AccountRoutes", "MainRoutes", "DeviceRoutes", "UpgradeRoutes",
            "VoiceRoutes", "SeedRoutes", "AiRoutes", "MeetingRoutes", "FillRoutes"};
    private static StubServer running;

    public static final Gson GSON = new Gson();

    /** token -> account, shared by every area that checks the caller's token. */
    public final Map<String, String> tokenToAccount = new ConcurrentHashMap<>();
    /** What the server printed on its console (SMS codes, ...), newest last. */
    public final List<String> console = new CopyOnWriteArrayList<>();
    public final Map<String, Object> areas = new ConcurrentHashMap<>();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** Starts the server once per process, at the address of server.url. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            String url = System.getProperty("server.url");
            if (url == null) {
                // no setting given: a free port on this machine, handed to the app through the setting
                try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress())) {
                    url = "http://127.0.0.1:" + probe.getLocalPort();
                }
                System.setProperty("server.url", url);
            }
            running = new StubServer(URI.create(url).getPort());
        }
        return running;
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        for (String area : AREAS) {
            try {
                Object routes = Class.forName(StubServer.class.getPackage().getName() + "." + area)
                        .getConstructor(StubServer.class).newInstance(this);
                areas.put(area, routes);
            } catch (ClassNotFoundException ignored) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        http.start();
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public void print(String line) {
        console.add(line);
        System.out.println("[server] " + line);
    }

    /** The account of a token, or null when the token is unknown. */
    public String account(String token) {
        return token == null ? null : tokenToAccount.get(token);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        Handler handler = routes.get(req.method + " " + req.path);
        Reply reply;
        try {
            reply = handler == null ? Reply.status(404, "no such endpoint: " + req.path) : handler.handle(req);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.streamer != null) {
            exchange.sendResponseHeaders(reply.status, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                reply.streamer.write(out);
            }
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: method, path, query and form parameters, headers and body. */
    /** A member of a JSON object as text, or null. */
    public static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The object under "data", or an empty one. */
    public static JsonObject data(JsonObject body) {
        JsonElement data = body.get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
    }

    /** The token of an "Authorization: Bearer ..." header, or null. */
    public static String bearer(Req req) {
        String auth = req.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()).trim() : null;
    }

    /** The app's reply {snKey: sn, code, msg, data}; a null data is left out. */
    public static Reply envelope(String snKey, String sn, Object code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(snKey, sn);
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return Reply.json(body);
    }

    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(text());
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return JsonParser.parseString(text()).getAsJsonObject();
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** One reply: a status with a JSON, text or binary body, or a stream written as it goes. */
    public static final class Reply {
        public interface Streamer {
            void write(OutputStream out) throws IOException;
        }

        final int status;
        final String contentType;
        final byte[] body;
        final Streamer streamer;

        private Reply(int status, String contentType, byte[] body, Streamer streamer) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.streamer = streamer;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body, null);
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Reply stream(String contentType, Streamer streamer) {
            return new Reply(200, contentType, null, streamer);
        }
    }
}
