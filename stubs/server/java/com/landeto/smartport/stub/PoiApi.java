/*
 * Part of the stand-in backend. Stands in for the FIWARE POI data provider's radial search
 * (/pois/search?lat=&lon=&radius=[&category=a,b]): the seed points of interest
 * (stub-data/pois.json) within radius metres of the point, nearest first, in the
 * {"pois":{"<id>":{"fw_core":{...}}}} shape.
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class PoiApi {

    private static volatile Map<String, String> lastSearch;

    private PoiApi() {
    }

    /** The query parameters of the last search asked (null before any). */
    public static Map<String, String> lastSearch() {
        return lastSearch;
    }

    static void register() {
        StubServer.route("/pois/search", PoiApi::search);
    }

    private static void search(HttpExchange ex) {
        Map<String, String> p = StubServer.query(ex);
        lastSearch = p;
        double lat;
        double lon;
        double radius;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
            radius = Double.parseDouble(p.get("radius"));
        } catch (RuntimeException e) {
            StubServer.json(ex, 400, "{\"code\":\"400\",\"message\":\"lat, lon and radius must be numbers\"}");
            return;
        }
        String category = p.get("category");
        List<String> categories = category == null || category.isEmpty() ? null : Arrays.asList(category.split(","));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StubServer.data("pois.json").getAsJsonArray()) {
            JsonObject poi = e.getAsJsonObject();
            if (meters(lat, lon, poi.get("lat").getAsDouble(), poi.get("lon").getAsDouble()) <= radius
                    && (categories == null || categories.contains(poi.get("category").getAsString()))) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(
                poi -> meters(lat, lon, poi.get("lat").getAsDouble(), poi.get("lon").getAsDouble())));

        JsonObject pois = new JsonObject();
        for (JsonObject poi : found) {
            JsonObject wgs84 = new JsonObject();
            wgs84.add("latitude", poi.get("lat"));
            wgs84.add("longitude", poi.get("lon"));
            JsonObject location = new JsonObject();
            location.add("wgs84", wgs84);
            JsonObject name = new JsonObject();
            name.add("name", poi.get("name"));
            JsonObject description = new JsonObject();
            description.add("desc", poi.get("desc"));
            JsonObject core = new JsonObject();
            core.add("category", poi.get("category"));
            core.add("location", location);
            core.add("name", name);
            core.add("description", description);
            JsonObject entry = new JsonObject();
            entry.add("fw_core", core);
            pois.add(poi.get("id").getAsString(), entry);
        }
        JsonObject root = new JsonObject();
        root.add("pois", pois);
        StubServer.json(ex, 200, root.toString());
    }

    /** Great-circle distance in metres (haversine). */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
