/*
 * Part of the stand-in backend (test code, not the app): it stands in for the app's ports web
 * service (home, zones, categories, port lists and search, favourites, port detail, port resources,
 * nautical services), for the two hard-coded map hosts (/mobileapi/maplist, /mobileapi/port,
 * reached through the JVM proxy) and for the image URLs of its data (/img/..., a generated PNG).
 * Seed data: stub-data/ports.json, zones.json, categories.json, port_resources.json,
 * nautical_services.json. Favourites are kept in memory per user (none without a login token).
 * Home: promoted ports, the ports near the point and the zones of those ports, every category.
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class PortsApi {
    /** Rows per page; the app's paginator adapters assume 10. */
    static final int PAGE_SIZE = 10;

    private static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

    private PortsApi() {
    }

    static void register() {
        StubServer.route("/api/home", ex -> {
            Map<String, String> q = StubServer.query(ex);
            String lang = q.get("lang");
            String user = user(q.get("user_token"));
            JsonArray promoted = new JsonArray();
            for (JsonObject p : ports()) {
                if (p.get("promoted").getAsBoolean()) {
                    promoted.add(out(p, lang, user));
                }
            }
            JsonArray nearest = new JsonArray();
            // the zones with a port in the radius of the point (every zone when no point is given)
            Set<String> zoneIds = new LinkedHashSet<>();
            for (JsonObject p : q.containsKey("lat") && q.containsKey("lng") ? near(ports(), q) : ports()) {
                if (q.containsKey("lat") && q.containsKey("lng")) {
                    nearest.add(out(p, lang, user));
                }
                zoneIds.add(p.get("zone").getAsString());
            }
            JsonArray zones = new JsonArray();
            for (JsonElement z : all("zones.json", lang)) {
                if (zoneIds.contains(z.getAsJsonObject().get("id").getAsString())) {
                    zones.add(z);
                }
            }
            JsonObject home = new JsonObject();
            home.add("promoted_ports", promoted);
            home.add("nearest_ports", nearest);
            home.add("zones", zones);
            home.add("categories", all("categories.json", lang));
            StubServer.json(ex, 200, home.toString());
        });
        StubServer.route("/api/zones", ex -> {
            Map<String, String> q = StubServer.query(ex);
            StubServer.json(ex, 200, page("zones", list(all("zones.json", q.get("lang"))), q).toString());
        });
        StubServer.route("/api/categories", ex -> {
            Map<String, String> q = StubServer.query(ex);
            StubServer.json(ex, 200, page("categories", list(all("categories.json", q.get("lang"))), q).toString());
        });
        StubServer.route("/api/ports_v2", ex -> portPage(ex, false));
        StubServer.route("/api/ports_search", ex -> portPage(ex, true));
        StubServer.route("/api/ports_fav_list", ex -> {
            Map<String, String> q = StubServer.query(ex);
            String user = user(q.get("user_token"));
            // no token (logged out): no favourites; a token that is not the user's: refused
            if (q.containsKey("user_token") && (user == null || (q.containsKey("user_id") && !user.equals(q.get("user_id"))))) {
                forbidden(ex);
                return;
            }
            JsonArray list = new JsonArray();
            for (String id : user == null ? new LinkedHashSet<String>() : favourites(user)) {
                list.add(out(port(id), q.get("lang"), user));
            }
            JsonObject body = new JsonObject();
            body.add("portlist", list);
            StubServer.json(ex, 200, body.toString());
        });
        StubServer.route("/api/ports_fav", ex -> favourite(ex, true));
        StubServer.route("/api/ports_fav_delete", ex -> favourite(ex, false));
        StubServer.route("/api/port_by_id", PortsApi::portById);
        StubServer.route("/api/port", PortsApi::portById);
        StubServer.route("/mobileapi/port", PortsApi::portById);
        StubServer.route("/mobileapi/maplist", ex -> {
            Map<String, String> q = StubServer.query(ex);
            JsonArray list = new JsonArray();
            for (JsonObject p : ports()) {
                if (!q.containsKey("country") || p.get("country").getAsString().equalsIgnoreCase(q.get("country"))) {
                    list.add(out(p, q.get("lang"), null));
                }
            }
            StubServer.json(ex, 200, list.toString());
        });
        StubServer.route("/api/port_resources", ex -> {
            Map<String, String> q = StubServer.query(ex);
            if (port(q.get("id")) == null) {
                notFound(ex);
                return;
            }
            JsonElement res = StubServer.data("port_resources.json").getAsJsonObject().get(q.get("id"));
            JsonArray list = new JsonArray();
            for (JsonObject r : res == null ? new ArrayList<JsonObject>() : list(res.getAsJsonArray())) {
                list.add(localize(r, q.get("lang")));
            }
            StubServer.json(ex, 200, list.toString());
        });
        StubServer.route("/api/nautical_services", ex -> {
            // The businesses within 10 km of the port, nearest first.
            Map<String, String> q = StubServer.query(ex);
            JsonObject p = port(q.get("id"));
            if (p == null) {
                notFound(ex);
                return;
            }
            double lat = p.get("lat").getAsDouble();
            double lng = p.get("long").getAsDouble();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : list(StubServer.data("nautical_services.json").getAsJsonArray())) {
                if (distance(lat, lng, n) <= 10000) {
                    found.add(n);
                }
            }
            found.sort(Comparator.comparingDouble(n -> distance(lat, lng, n)));
            JsonArray list = new JsonArray();
            for (JsonObject n : found) {
                list.add(localize(n, q.get("lang")));
            }
            StubServer.json(ex, 200, list.toString());
        });
        StubServer.route("/img/", PortsApi::image);
    }

    /** The ids of the ports user userId has marked as favourite, in the order they were added. */
    public static Set<String> favourites(String userId) {
        return favourites.computeIfAbsent(userId, u -> new LinkedHashSet<>());
    }

    /** ports_v2 (filter by zone, category and distance) and ports_search (name substring). */
    private static void portPage(HttpExchange ex, boolean search) {
        Map<String, String> q = StubServer.query(ex);
        List<JsonObject> found = new ArrayList<>();
        String text = search ? plain(q.getOrDefault("search_str", "")) : "";
        for (JsonObject p : ports()) {
            if ((!q.containsKey("zone") || p.get("zone").getAsString().equals(q.get("zone")))
                    && (!q.containsKey("category_ports")
                        || p.getAsJsonArray("categories").contains(new JsonPrimitive(q.get("category_ports"))))
                    && (plain(p.get("generalname").getAsString()).contains(text)
                        || plain(p.get("name").getAsString()).contains(text))) {
                found.add(p);
            }
        }
        if (!search && q.containsKey("lat") && q.containsKey("lng")) {
            found = near(found, q);
        }
        String user = user(q.get("user_token"));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            list.add(out(p, q.get("lang"), user));
        }
        StubServer.json(ex, 200, page("portlist", list(list), q).toString());
    }

    /** Port detail by ?id= (port_by_id, the dev base's port and /mobileapi/port). */
    private static void portById(HttpExchange ex) {
        Map<String, String> q = StubServer.query(ex);
        JsonObject p = port(q.get("id"));
        if (p == null) {
            notFound(ex);
            return;
        }
        StubServer.json(ex, 200, out(p, q.get("lang"), user(q.get("user_token"))).toString());
    }

    /** ports_fav / ports_fav_delete: multipart user_token, user_id, port_id. */
    private static void favourite(HttpExchange ex, boolean add) {
        Map<String, String> f = StubServer.form(ex);
        String user = user(f.get("user_token"));
        if (user == null || (f.containsKey("user_id") && !user.equals(f.get("user_id")))) {
            forbidden(ex);
            return;
        }
        if (port(f.get("port_id")) == null) {
            notFound(ex);
            return;
        }
        if (add) {
            favourites(user).add(f.get("port_id"));
        } else {
            favourites(user).remove(f.get("port_id"));
        }
        StubServer.json(ex, 200, "{\"code\":\"200\",\"message\":\"OK\"}");
    }

    /**
     * One page of rows under key, with {"paginator":{"current","max_page"}}. Pages are 1-based;
     * a page outside 1..max_page (a filter that matches nothing, or the page 0 the app asks for
     * after an empty page) answers an empty list with the same paginator.
     */
    private static JsonObject page(String key, List<JsonObject> rows, Map<String, String> q) {
        int current = Integer.parseInt(q.getOrDefault("page", "1"));
        int max = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * PAGE_SIZE; current >= 1 && i < Math.min(rows.size(), current * PAGE_SIZE); i++) {
            list.add(rows.get(i));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("current", String.valueOf(current));
        paginator.addProperty("max_page", String.valueOf(max));
        JsonObject body = new JsonObject();
        body.add(key, list);
        body.add("paginator", paginator);
        return body;
    }

    /** The ports within ?radius= metres (all when absent) of ?lat=&lng=, nearest first. */
    private static List<JsonObject> near(List<JsonObject> ports, Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat"));
        double lng = Double.parseDouble(q.get("lng"));
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : Double.MAX_VALUE;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : ports) {
            if (distance(lat, lng, p) <= radius) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> distance(lat, lng, p)));
        return found;
    }

    /** Great-circle distance in metres from (lat, lng) to an object with "lat" and "long". */
    private static double distance(double lat, double lng, JsonObject o) {
        return PoiApi.meters(lat, lng, o.get("lat").getAsDouble(), o.get("long").getAsDouble());
    }

    /** A port as sent: localized copy with is_userfav for the asking user. */
    private static JsonObject out(JsonObject p, String lang, String user) {
        JsonObject o = localize(p, lang);
        o.addProperty("is_userfav", user != null && favourites(user).contains(p.get("id").getAsString()));
        return o;
    }

    /** A copy where every "x_en" value replaces "x" when lang is en; the "_en" keys are dropped. */
    private static JsonObject localize(JsonObject o, String lang) {
        JsonObject c = o.deepCopy();
        for (String k : o.keySet()) {
            if (k.endsWith("_en")) {
                if ("en".equals(lang)) {
                    c.add(k.substring(0, k.length() - 3), o.get(k));
                }
                c.remove(k);
            }
        }
        return c;
    }

    private static JsonArray all(String file, String lang) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(StubServer.data(file).getAsJsonArray())) {
            a.add(localize(o, lang));
        }
        return a;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static List<JsonObject> ports() {
        return list(StubServer.data("ports.json").getAsJsonArray());
    }

    private static JsonObject port(String id) {
        for (JsonObject p : ports()) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The user id of a login token (UserApi owns users and tokens), or null. */
    private static String user(String token) {
        return token == null || token.isEmpty() ? null : UserApi.userIdForToken(token);
    }

    /** Lower case without accents, for name search. */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static void forbidden(HttpExchange ex) {
        StubServer.json(ex, 403, "{\"code\":\"403\",\"message\":\"invalid user token\"}");
    }

    private static void notFound(HttpExchange ex) {
        StubServer.json(ex, 404, "{\"code\":\"404\",\"message\":\"port not found\"}");
    }

    /** /img/<name>.png: a small solid-colour PNG, the colour taken from the name. */
    private static void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
