/*
 * Part of the stand-in backend (test code, not the app): it stands in for the app's remote
 * servers (ports/user API, keys API, weather, POIs, venues) on http://localhost:8089.
 * This is its core: the HTTP server, routing by path, seed data and request helpers.
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int PORT = 8089;

    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts once per JVM (later calls do nothing); sets http.proxyHost=localhost and
     *  http.proxyPort=8089 so the code's two hard-coded .example hosts reach it; brings up the
     *  Parse backend too (ParseBackend). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        ParseBackend.start();
        PortsApi.register();
        UserApi.register();
        KeysApi.register();
        WeatherApi.register();
        PoiApi.register();
        VenueApi.register();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend cannot listen on port " + PORT, e);
        }
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The server's own dispatcher thread inherits the daemon flag of the thread that starts
        // it, so it is started from a daemon thread: the JVM can still exit when the run ends.
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Registers a route. An exact path ("/api/login"), or a prefix when it ends with "/"
     *  ("/venues/"); the exact match wins, then the longest prefix. */
    public static void route(String path, HttpHandler h) {
        routes.put(path, h);
    }

    /** Seed file stub-data/<name> parsed with Gson once and kept (mutable, in memory). */
    public static JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stub-data/" + n);
            if (in == null) {
                throw new IllegalArgumentException("no seed file stub-data/" + n);
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Query-string parameters of the request (URL-decoded). */
    public static Map<String, String> query(HttpExchange ex) {
        return decodePairs(ex.getRequestURI().getRawQuery());
    }

    /** Body fields of a multipart/form-data or application/x-www-form-urlencoded POST. */
    public static Map<String, String> form(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 keeps every byte as one char, so each part can be re-decoded in its charset.
        String body = new String(readAll(ex), StandardCharsets.ISO_8859_1);
        if (type == null || !type.toLowerCase().startsWith("multipart/")) {
            return decodePairs(body);
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        Map<String, String> fields = new LinkedHashMap<>();
        if (!b.find()) {
            return fields;
        }
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher cs = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(head);
            Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
            fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), charset));
        }
        return fields;
    }

    /** Sends body (JSON text) with Content-Type application/json;charset=UTF-8 and the status. */
    public static void json(HttpExchange ex, int status, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        try {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        HttpHandler h = routes.get(path);
        if (h == null) {
            String best = null;
            for (String p : routes.keySet()) {
                if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            h = best == null ? null : routes.get(best);
        }
        try {
            if (h == null) {
                json(ex, 404, "{\"code\":\"404\",\"message\":\"no route " + path + "\"}");
            } else {
                h.handle(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "{\"code\":\"500\",\"message\":\"" + String.valueOf(e).replace('"', '\'') + "\"}");
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> decodePairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
