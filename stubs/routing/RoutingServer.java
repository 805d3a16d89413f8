/*
 * Stands in for the public OSRM routing server (router.project-osrm.org) that
 * com.example.ui.util.fetchRoadRoute asks. It answers the same request form,
 * GET /route/v1/driving/{lng},{lat};{lng},{lat}?overview=full&geometries=geojson...,
 * with a route it computes itself: a grid path (along the start's latitude, then
 * along the end's longitude, cut every ~200 m), its haversine length in metres and
 * a duration in seconds at 30 km/h. Bad coordinates give OSRM's 400 InvalidQuery.
 *
 * Tests: RoutingServer.start() on a free loopback port, then point routingBase at
 * baseUrl(). Runs: java stubs/routing/RoutingServer.java [port], then start the app
 * with -Ddelivro.routing.base=<printed url>.
 */
package routing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RoutingServer implements AutoCloseable {
    private static final String PREFIX = "/route/v1/driving/";
    private static final double EARTH_KM = 6371.0;
    private static final double SPEED_KMH = 30.0;
    private static final double STEP_KM = 0.2;

    private final HttpServer server;

    private RoutingServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the loopback interface; port 0 picks a free one. */
    public static RoutingServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext(PREFIX, RoutingServer::handle);
        s.start();
        return new RoutingServer(s);
    }

    public static RoutingServer start() throws IOException {
        return start(0);
    }

    /** Origin to give the app, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body;
        int status;
        try {
            double[][] pts = parse(ex.getRequestURI().getPath().substring(PREFIX.length()));
            body = route(pts[0], pts[1]);
            status = 200;
        } catch (IllegalArgumentException e) {
            body = "{\"code\":\"InvalidQuery\",\"message\":\"" + e.getMessage() + "\"}";
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "lng,lat;lng,lat" to two {lat, lng} pairs. */
    private static double[][] parse(String coords) {
        String[] ends = coords.split(";");
        if (ends.length != 2) throw new IllegalArgumentException("Query string malformed close to position 0");
        double[][] out = new double[2][];
        for (int i = 0; i < 2; i++) {
            String[] ll = ends[i].split(",");
            if (ll.length != 2) throw new IllegalArgumentException("Query string malformed close to position " + i);
            double lng;
            double lat;
            try {
                lng = Double.parseDouble(ll[0]);
                lat = Double.parseDouble(ll[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Query string malformed close to position " + i);
            }
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                throw new IllegalArgumentException("Coordinate is invalid at position " + i);
            }
            out[i] = new double[] {lat, lng};
        }
        return out;
    }

    private static String route(double[] from, double[] to) {
        double[] corner = {from[0], to[1]};
        List<double[]> path = new ArrayList<>();
        path.add(from);
        leg(path, from, corner);
        leg(path, corner, to);
        if (path.size() < 2) path.add(to);
        double km = 0;
        StringBuilder coords = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            double[] p = path.get(i);
            if (i > 0) {
                km += haversineKm(path.get(i - 1), p);
                coords.append(',');
            }
            coords.append(String.format(Locale.US, "[%.6f,%.6f]", p[1], p[0]));
        }
        double metres = km * 1000.0;
        double seconds = km / SPEED_KMH * 3600.0;
        return String.format(Locale.US,
            "{\"code\":\"Ok\",\"routes\":[{\"geometry\":{\"type\":\"LineString\",\"coordinates\":[%s]},"
                + "\"distance\":%.1f,\"duration\":%.1f,\"weight\":%.1f,\"weight_name\":\"routability\"}],"
                + "\"waypoints\":[{\"location\":[%.6f,%.6f]},{\"location\":[%.6f,%.6f]}]}",
            coords, metres, seconds, seconds, from[1], from[0], to[1], to[0]);
    }

    /** Appends the points after a up to b, one every STEP_KM or so; a straight leg in lat/lng. */
    private static void leg(List<double[]> path, double[] a, double[] b) {
        if (a[0] == b[0] && a[1] == b[1]) return;
        int n = Math.max(1, (int) Math.ceil(haversineKm(a, b) / STEP_KM));
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            path.add(new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
        }
    }

    private static double haversineKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static void main(String[] args) throws Exception {
        RoutingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
