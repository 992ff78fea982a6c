/*
 * Stand-in for the maps directions web service, which can't be had here: a small HTTP server on
 * the loopback answering GET <base>/directions/json?origin&destination&mode&key. An origin and a
 * destination given as "lat,lng" give status OK and one route of one leg from the one point to the
 * other, with an overview polyline that encodes the two points; anything else gives NOT_FOUND.
 */
package directionsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DirectionsStandIn {
    private final HttpServer server;

    /** Starts on a free loopback port. */
    public DirectionsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", this::answer);
        server.start();
    }

    /** The base URL that the app's "maps.base.url" setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        String body;
        if (from == null || to == null) {
            body = "{\"routes\":[],\"status\":\"NOT_FOUND\"}";
        } else {
            body = String.format(Locale.ROOT, "{\"routes\":[{\"legs\":[{"
                    + "\"start_location\":{\"lat\":%s,\"lng\":%s},\"end_location\":{\"lat\":%s,\"lng\":%s},"
                    + "\"start_address\":\"%s\",\"end_address\":\"%s\"}],\"overview_polyline\":{\"points\":\"%s\"}}],"
                    + "\"status\":\"OK\"}", from[0], from[1], to[0], to[1],
                    query.get("origin"), query.get("destination"), encode(from, to).replace("\\", "\\\\"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The encoded-polyline format: each coordinate's difference from the last, in 1e-5 degrees. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
