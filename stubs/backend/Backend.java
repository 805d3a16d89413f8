/*
 * Stands in for the app's own backend (the Delivro HTTP API under /api/...), which is not part of
 * the repository. A small in-memory server on the JDK's com.sun.net.httpserver: it keeps real state
 * (see State) and computes every answer from the requests. Refusals answer a non-2xx status with a
 * JSON body {"detail": ..., "code"?: ...}, the shape the app's ServerRefusal / LdError decode.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    /** Password that POST /api/admin/login accepts (State.adminPassword starts from it). */
    public static final String ADMIN_PASSWORD = "delivro-admin-2025";
    /** Header the app's DeviceAuthInterceptor puts on non-admin /api/ calls. */
    public static final String DEVICE_HEADER = "X-Delivro-Device";

    /** One endpoint's work; returns a JSONObject/JSONArray (200) or a Resp. */
    public interface Handler { Object handle(Req r); }

    /** An answer with another status, or raw bytes. */
    public static final class Resp {
        final int status; final Object body; final String type;
        public Resp(int status, Object body) { this(status, body, "application/json; charset=utf-8"); }
        public Resp(int status, Object body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    /** A refusal: becomes {"detail": ..., "code": ..., extra...} with the given status. */
    public static final class Refusal extends RuntimeException {
        final int status; final JSONObject body = new JSONObject();
        public Refusal(int status, String detail) { this(status, null, detail); }
        public Refusal(int status, String code, String detail) {
            super(detail);
            this.status = status;
            put("detail", detail);
            put("code", code);
        }
        public Refusal put(String k, Object v) {
            try { body.put(k, v); } catch (Exception ignored) { }
            return this;
        }
    }

    /** One request as the handlers see it. */
    public static final class Req {
        public final Backend backend; public final State s; public final String method, path;
        public final Map<String, String> query; public final JSONObject body; public final String device;
        final List<String> params = new ArrayList<>(); final String auth;

        Req(Backend backend, HttpExchange ex, byte[] raw) {
            this.backend = backend;
            this.s = backend.state;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject b;
            try { b = text.startsWith("{") ? new JSONObject(text) : new JSONObject(); }
            catch (Exception e) { throw new Refusal(400, "Invalid JSON body"); }
            this.body = b;
            this.auth = ex.getRequestHeaders().getFirst("Authorization");
            String dev = ex.getRequestHeaders().getFirst(DEVICE_HEADER);
            this.device = dev != null ? dev : b.has("device_id") ? b.optString("device_id") : null;
        }

        /** Path parameter i (the i-th {..} of the route). */
        public String param(int i) { return params.get(i); }
        public long id(int i) {
            try { return Long.parseLong(params.get(i)); }
            catch (NumberFormatException e) { throw new Refusal(404, "Not Found"); }
        }
        /** Text from the body, else the query; null when absent or blank. */
        public String str(String k) {
            String v = body.has(k) && !body.isNull(k) ? String.valueOf(body.opt(k)) : query.get(k);
            return v == null || v.isBlank() || v.equals("null") ? null : v.trim();
        }
        public String str(String k, String def) { String v = str(k); return v == null ? def : v; }
        public String need(String k) {
            String v = str(k);
            if (v == null) throw new Refusal(422, "Missing field: " + k);
            return v;
        }
        public Double num(String k) {
            String v = str(k);
            if (v == null) return null;
            try { return Double.parseDouble(v); } catch (NumberFormatException e) { throw new Refusal(422, "Bad number: " + k); }
        }
        public double num(String k, double def) { Double v = num(k); return v == null ? def : v; }
        /** A time given as epoch ms (or s), ISO instant or local ISO date-time (Algiers). */
        public Long time(String k) {
            String v = str(k);
            if (v == null) return null;
            try { double n = Double.parseDouble(v); return (long) (n < 1e11 ? n * 1000 : n); } catch (NumberFormatException ignored) { }
            try { return java.time.Instant.parse(v).toEpochMilli(); } catch (RuntimeException ignored) { }
            try { return java.time.LocalDateTime.parse(v).atZone(State.ZONE).toInstant().toEpochMilli(); }
            catch (RuntimeException e) { throw new Refusal(422, "Bad time: " + k); }
        }
        public Boolean bool(String k) { String v = str(k); return v == null ? null : v.equals("true") || v.equals("1"); }
        /** Normalized phone from "phone" (or the given key); 422 when missing. */
        public String phone() { return phone("phone"); }
        /** Normalized phone from the first of the keys present; 422 naming the first when none is. */
        public String phone(String... keys) {
            for (String k : keys) if (str(k) != null) return State.normPhone(str(k));
            return State.normPhone(need(keys[0]));
        }
        /** The admin bearer token must be one the login handed out. */
        public void admin() {
            String t = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            if (t == null || !s.adminTokens.contains(t)) throw new Refusal(401, "Not authenticated");
        }
    }

    private record Route(String method, Pattern pattern, Handler handler) { }

    public final State state = new State(this);
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    private Backend() {
        AdminHandlers.routes(this);
        DeliveryHandlers.routes(this);
        CourierHandlers.routes(this);
        LongDistanceHandlers.routes(this);
        FoodHandlers.routes(this);
        DeviceHandlers.routes(this);
    }

    /** Registers a handler; "{x}" in the path matches one path segment. */
    void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{[a-z]+}", "([^/]+)")), h));
    }

    /** Starts on a free loopback port of 127.0.0.1. */
    public static Backend start() { return start(0); }

    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.server.createContext("/", b::serve);
        b.server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        b.server.start();
        return b;
    }

    /** Origin of the running server, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Req r = new Req(this, ex, raw);
            out = dispatch(r);
        } catch (Refusal f) {
            out = new Resp(f.status, f.body);
        } catch (RuntimeException e) {
            out = new Resp(500, new JSONObject(Map.of("detail", "Internal error: " + e)));
        }
        byte[] bytes = out.body instanceof byte[] ? (byte[]) out.body : String.valueOf(out.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Resp dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
            Object res;
            synchronized (state) {
                if (r.device != null) state.noteDevice(r.device, r.str("phone"));
                res = route.handler.handle(r);
            }
            if (res instanceof Resp) return (Resp) res;
            return new Resp(200, res == null ? new JSONObject() : res);
        }
        if (pathKnown) throw new Refusal(405, "Method Not Allowed");
        throw new Refusal(404, "Not Found");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A JSON array of the given renderings. */
    static JSONArray arr(java.util.Collection<?> items) { return new JSONArray(items); }
}
