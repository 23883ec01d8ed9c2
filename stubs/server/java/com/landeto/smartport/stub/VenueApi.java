/*
 * Part of the stand-in backend. Stands in for the Foursquare venues API: explore
 * (/venues/explore?client_id=&client_secret=&ll=lat,lng[&categoryId=a,b][&radius=][&limit=]
 * [&sortByDistance=1][&venuePhotos=1]) and a venue's tips (/venues/<id>/tips?client_id=...),
 * answered from the seed venues (stub-data/venues.json), their distance from ll and the time of
 * day (opening status).
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VenueApi {

    private static final String[] PRICES = {"Cheap", "Moderate", "Expensive", "Very Expensive"};
    private static final ZoneId ZONE = ZoneId.of("Europe/Madrid");

    private VenueApi() {
    }

    static void register() {
        StubServer.route("/venues/explore", VenueApi::explore);
        StubServer.route("/venues/", VenueApi::tips);
    }

    private static void explore(HttpExchange ex) {
        Map<String, String> p = StubServer.query(ex);
        if (!authorized(ex, p)) {
            return;
        }
        double lat;
        double lng;
        try {
            String[] ll = p.get("ll").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            error(ex, "param_error", "Must provide parameter ll");
            return;
        }
        // A missing or unreadable radius becomes 5000 m here, while Foursquare's explore chooses a
        // radius from the density of venues around ll when none is given.
        double radius = number(p.get("radius"), 5000);
        int limit = (int) Math.min(50, number(p.get("limit"), 30));
        String categoryId = p.get("categoryId");
        List<String> categories = categoryId == null || categoryId.isEmpty() ? null : Arrays.asList(categoryId.split(","));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StubServer.data("venues.json").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (distance(v, lat, lng) <= radius
                    && (categories == null || categories.contains(v.get("category").getAsString()))) {
                found.add(v);
            }
        }
        if ("1".equals(p.get("sortByDistance"))) {
            found.sort(Comparator.comparingDouble(v -> distance(v, lat, lng)));
        } else {
            // Without sortByDistance, venues are ordered by their seed rating, highest first, with
            // unrated ones counted as 0; Foursquare ranks explore results by its own
            // recommendation.
            found.sort(Comparator.comparingDouble(v -> v.has("rating") ? -v.get("rating").getAsDouble() : 0));
        }

        boolean photos = "1".equals(p.get("venuePhotos"));
        JsonArray items = new JsonArray();
        for (JsonObject v : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject item = new JsonObject();
            item.add("venue", venue(v, lat, lng, photos));
            items.add(item);
        }
        JsonObject group = new JsonObject();
        group.addProperty("type", "Recommended Places");
        group.addProperty("name", "recommended");
        group.add("items", items);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject response = new JsonObject();
        response.addProperty("totalResults", found.size());
        response.add("groups", groups);
        ok(ex, response);
    }

    private static void tips(HttpExchange ex) {
        Map<String, String> p = StubServer.query(ex);
        String[] parts = ex.getRequestURI().getPath().split("/");
        // /venues/<id>/tips
        if (parts.length != 4 || !"tips".equals(parts[3])) {
            StubServer.json(ex, 404, "{\"meta\":{\"code\":404,\"errorType\":\"not_found\",\"errorDetail\":\"Endpoint not found\"},\"response\":{}}");
            return;
        }
        if (!authorized(ex, p)) {
            return;
        }
        JsonObject venue = null;
        for (JsonElement e : StubServer.data("venues.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(parts[2])) {
                venue = e.getAsJsonObject();
            }
        }
        if (venue == null) {
            error(ex, "param_error", "Value " + parts[2] + " is invalid for venue id");
            return;
        }
        List<JsonObject> seed = new ArrayList<>();
        if (venue.has("tips")) {
            for (JsonElement e : venue.getAsJsonArray("tips")) {
                seed.add(e.getAsJsonObject());
            }
        }
        // newest first
        seed.sort(Comparator.comparingLong(t -> -t.get("createdAt").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject t : seed) {
            JsonObject photo = new JsonObject();
            photo.addProperty("prefix", "http://localhost:" + StubServer.PORT + "/img/users/");
            photo.addProperty("suffix", "/" + t.get("userId").getAsString() + ".jpg");
            JsonObject user = new JsonObject();
            user.add("id", t.get("userId"));
            user.add("firstName", t.get("firstName"));
            user.add("lastName", t.get("lastName"));
            user.add("photo", photo);
            JsonObject tip = new JsonObject();
            tip.add("id", t.get("id"));
            tip.add("createdAt", t.get("createdAt"));
            tip.add("text", t.get("text"));
            if (t.has("url")) {
                tip.add("url", t.get("url"));
            }
            tip.add("user", user);
            items.add(tip);
        }
        JsonObject list = new JsonObject();
        list.addProperty("count", items.size());
        list.add("items", items);
        JsonObject response = new JsonObject();
        response.add("tips", list);
        ok(ex, response);
    }

    /** A seed venue in Foursquare's shape; optional parts only when the seed has them. */
    private static JsonObject venue(JsonObject v, double lat, double lng, boolean withPhotos) {
        JsonObject out = new JsonObject();
        out.add("id", v.get("id"));
        out.add("name", v.get("name"));

        JsonObject contact = new JsonObject();
        if (v.has("phone")) {
            contact.add("phone", v.get("phone"));
        }
        out.add("contact", contact);

        JsonObject location = new JsonObject();
        for (String k : new String[]{"address", "postalCode", "city", "state"}) {
            if (v.has(k)) {
                location.add(k, v.get(k));
            }
        }
        location.add("lat", v.get("lat"));
        location.add("lng", v.get("lng"));
        location.addProperty("distance", Math.round(distance(v, lat, lng)));
        // Every venue gets cc ES and country Spain, whatever its coordinates, whereas Foursquare
        // reports each venue's own country.
        location.addProperty("cc", "ES");
        location.addProperty("country", "Spain");
        out.add("location", location);

        String category = v.get("category").getAsString();
        JsonObject cat = new JsonObject();
        // The seed category string serves as both id and name, and no icon is sent, unlike
        // Foursquare, whose categories carry an opaque id, a display name and an icon.
        cat.addProperty("id", category);
        cat.addProperty("name", category);
        cat.addProperty("primary", true);
        JsonArray categories = new JsonArray();
        categories.add(cat);
        out.add("categories", categories);

        if (v.has("url")) {
            out.add("url", v.get("url"));
        }
        if (v.has("rating")) {
            out.add("rating", v.get("rating"));
        }
        if (v.has("price")) {
            int tier = v.get("price").getAsInt();
            JsonObject price = new JsonObject();
            price.addProperty("tier", tier);
            price.addProperty("message", PRICES[tier - 1]);
            // The currency is always the euro sign here, whereas Foursquare gives the local
            // currency of the venue.
            price.addProperty("currency", "\u20ac");
            out.add("price", price);
        }
        if (v.has("hours")) {
            int open = v.getAsJsonArray("hours").get(0).getAsInt();
            int close = v.getAsJsonArray("hours").get(1).getAsInt();
            int now = LocalTime.now(ZONE).getHour();
            boolean isOpen = now >= open && now < close;
            JsonObject hours = new JsonObject();
            hours.addProperty("status", isOpen ? "Open until " + clock(close) : "Closed until " + clock(open));
            out.add("hours", hours);
        }

        // Foursquare always sends "photos"; its groups are filled only when venuePhotos=1.
        JsonArray groups = new JsonArray();
        if (withPhotos) {
            JsonObject photo = new JsonObject();
            photo.addProperty("prefix", "http://localhost:" + StubServer.PORT + "/img/venues/");
            photo.addProperty("suffix", "/" + v.get("id").getAsString() + ".jpg");
            photo.addProperty("width", 300);
            photo.addProperty("height", 200);
            JsonArray photoItems = new JsonArray();
            photoItems.add(photo);
            JsonObject group = new JsonObject();
            group.addProperty("type", "venue");
            group.addProperty("name", "Venue photos");
            group.addProperty("count", 1);
            group.add("items", photoItems);
            groups.add(group);
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("count", groups.size());
        photos.add("groups", groups);
        out.add("photos", photos);
        return out;
    }

    private static boolean authorized(HttpExchange ex, Map<String, String> p) {
        String id = p.get("client_id");
        String secret = p.get("client_secret");
        // Only the presence of client_id and client_secret is checked, so any non-empty pair is
        // accepted, while Foursquare answers invalid_auth to credentials it does not know.
        if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
            error(ex, "invalid_auth", "Missing access credentials.");
            return false;
        }
        return true;
    }

    private static void ok(HttpExchange ex, JsonObject response) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject root = new JsonObject();
        root.add("meta", meta);
        root.add("response", response);
        StubServer.json(ex, 200, root.toString());
    }

    private static void error(HttpExchange ex, String type, String detail) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 400);
        meta.addProperty("errorType", type);
        meta.addProperty("errorDetail", detail);
        JsonObject root = new JsonObject();
        root.add("meta", meta);
        root.add("response", new JsonObject());
        StubServer.json(ex, 400, root.toString());
    }

    private static double distance(JsonObject v, double lat, double lng) {
        return PoiApi.meters(lat, lng, v.get("lat").getAsDouble(), v.get("lng").getAsDouble());
    }

    private static double number(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String clock(int hour) {
        return LocalTime.of(hour % 24, 0).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
    }
}
