/*
 * Stand-in for the app's backend web service, which can't be had here. A small HTTP server on
 * the loopback address that answers the endpoints the app's WS classes call (../shared/api.md),
 * doing the work on the data of api-data.json (towns, chains, shops, categories, products and
 * their offers, accounts, alarms, bookings). Errors go out as HTTP 200 with success:false, as the
 * client expects.
 *
 * Alone:  java -cp <test class path> apiserver.ApiServer [port]
 * Tests:  ApiServer.shared() starts one on a free port and points the app at it.
 */
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /* The system properties that EnvironmentConstants reads */
    public static final String PROPERTY_SCHEMA = "onair.ws.schema";
    public static final String PROPERTY_HOST = "onair.ws.host";

    private static final String PREFIX = "/ws/";

    private static ApiServer _shared;

    private final HttpServer _server;
    private final Backend _backend;

    private ApiServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _backend = new Backend(this);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /**
     * One server for the whole JVM, on a free port; the app's web-service host points at it.
     */
    public static synchronized ApiServer shared() {
        if (_shared == null) {
            try {
                _shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(PROPERTY_SCHEMA, "http");
            System.setProperty(PROPERTY_HOST, _shared.getHostAndPort());
        }
        return _shared;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at http://" + server.getHostAndPort() + PREFIX);
    }

    public String getHostAndPort() {
        return "127.0.0.1:" + _server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHostAndPort();
    }

    public Backend getBackend() {
        return _backend;
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/img/placeholder.png")) {
                send(exchange, 200, "image/png", readResource("placeholder.png"));
                return;
            }
            if (!path.startsWith(PREFIX)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String method = exchange.getRequestMethod();
            if (method.equals("POST") || method.equals("PUT")) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            List<String> segments = Arrays.asList(path.substring(PREFIX.length()).split("/"));
            JsonObject reply = _backend.handle(method, segments, params);
            if (reply == null) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readResource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
