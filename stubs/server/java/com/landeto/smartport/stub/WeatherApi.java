/*
 * Part of the stand-in backend. Stands in for the WorldWeatherOnline local weather API
 * (/wwo/weather.ashx) and marine weather API (/wwo/marine.ashx), JSON format. The forecast for the
 * point q=lat,lon is computed from the climate of the nearest seed area (stub-data/weather.json),
 * the date, the hour and the point itself, so the same request on the same day gives the same
 * answer.
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

public final class WeatherApi {

    private static final String[] POINTS16 = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private WeatherApi() {
    }

    static void register() {
        StubServer.route("/wwo/weather.ashx", ex -> answer(ex, false));
        StubServer.route("/wwo/marine.ashx", ex -> answer(ex, true));
    }

    private static void answer(HttpExchange ex, boolean marine) {
        Map<String, String> p = StubServer.query(ex);
        String key = p.get("key");
        // Any non-empty key is accepted here. The WorldWeatherOnline service also rejects keys it
        // does not know, and this stub does no such check.
        if (key == null || key.isEmpty()) {
            error(ex, 403, "Parameter key is missing from the request URL.");
            return;
        }
        double lat;
        double lon;
        int tp;
        int days;
        try {
            // Only a "lat,lon" pair is understood here. A city name, postcode or IP address, which
            // the WorldWeatherOnline service resolves to a location, gets the 400 "no matching
            // location" error from this stub.
            String[] q = p.get("q").split(",");
            lat = Double.parseDouble(q[0].trim());
            lon = Double.parseDouble(q[1].trim());
        } catch (RuntimeException e) {
            error(ex, 400, "Unable to find any matching weather location to the query submitted!");
            return;
        }
        try {
            // Without num_of_days both APIs give 3 days here, so a marine list and a local list
            // asked with the default day count line up.
            tp = Integer.parseInt(p.getOrDefault("tp", "3"));
            days = Integer.parseInt(p.getOrDefault("num_of_days", "3"));
        } catch (NumberFormatException e) {
            tp = 0;
            days = 0;
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || tp < 1 || 24 % tp != 0 || days < 1 || days > 14) {
            error(ex, 400, "There is a problem with the request parameters.");
            return;
        }

        JsonObject area = nearest(lat, lon);
        ZoneId zone = ZoneId.of(area.get("zone").getAsString());
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonObject data = new JsonObject();
        data.add("request", array(obj("type", "LatLon", "query", "Lat " + lat + " and Lon " + lon)));
        if (!marine && !"no".equals(p.get("cc"))) {
            data.add("current_condition", array(current(area, lat, lon, now)));
        }
        if (!"no".equals(p.get("fx"))) {
            JsonArray weather = new JsonArray();
            for (int d = 0; d < days; d++) {
                weather.add(day(area, lat, lon, now.toLocalDate().plusDays(d), zone, tp, marine));
            }
            data.add("weather", weather);
        }
        if ("yes".equals(p.get("includelocation"))) {
            JsonObject a = new JsonObject();
            a.add("areaName", array(obj("value", str(area, "areaName"))));
            a.add("country", array(obj("value", str(area, "country"))));
            a.add("region", array(obj("value", str(area, "region"))));
            a.addProperty("latitude", str(area, "latitude"));
            a.addProperty("longitude", str(area, "longitude"));
            data.add("nearest_area", array(a));
        }
        JsonObject root = new JsonObject();
        root.add("data", data);
        StubServer.json(ex, 200, root.toString());
    }

    /** WWO's error shape: {"data":{"error":[{"msg":"..."}]}}. */
    private static void error(HttpExchange ex, int status, String msg) {
        JsonObject data = new JsonObject();
        data.add("error", array(obj("msg", msg)));
        JsonObject root = new JsonObject();
        root.add("data", data);
        StubServer.json(ex, status, root.toString());
    }

    private static JsonObject current(JsonObject area, double lat, double lon, ZonedDateTime now) {
        Slot s = new Slot(area, lat, lon, now.toLocalDate(), now.getHour() + now.getMinute() / 60.0);
        JsonObject c = new JsonObject();
        c.addProperty("observation_time", now.withZoneSameInstant(ZoneOffset.UTC).format(CLOCK));
        c.addProperty("temp_C", String.valueOf(Math.round(s.tempC)));
        c.addProperty("temp_F", String.valueOf(Math.round(s.tempC * 9 / 5 + 32)));
        land(c, s);
        return c;
    }

    private static JsonObject day(JsonObject area, double lat, double lon, LocalDate date, ZoneId zone,
                                  int tp, boolean marine) {
        double max = -100;
        double min = 100;
        for (int h = 0; h < 24; h++) {
            double t = new Slot(area, lat, lon, date, h).tempC;
            max = Math.max(max, t);
            min = Math.min(min, t);
        }
        JsonObject d = new JsonObject();
        d.addProperty("date", date.toString());
        d.add("astronomy", array(sun(lat, lon, date, zone)));
        d.addProperty("maxtempC", String.valueOf(Math.round(max)));
        d.addProperty("maxtempF", String.valueOf(Math.round(max * 9 / 5 + 32)));
        d.addProperty("mintempC", String.valueOf(Math.round(min)));
        d.addProperty("mintempF", String.valueOf(Math.round(min * 9 / 5 + 32)));
        JsonArray hourly = new JsonArray();
        for (int h = 0; h < 24; h += tp) {
            // A slot of tp hours takes the values of its middle (tp=24: the day's midday values).
            Slot s = new Slot(area, lat, lon, date, h + (tp - 1) / 2.0);
            JsonObject o = new JsonObject();
            o.addProperty("time", String.valueOf(h * 100));
            o.addProperty("tempC", String.valueOf(Math.round(s.tempC)));
            o.addProperty("tempF", String.valueOf(Math.round(s.tempC * 9 / 5 + 32)));
            land(o, s);
            o.addProperty("WindGustKmph", String.valueOf(Math.round(s.windKmph * 1.4 + 4)));
            o.addProperty("WindGustMiles", String.valueOf(Math.round((s.windKmph * 1.4 + 4) / 1.609)));
            if (marine) {
                o.addProperty("sigHeight_m", one(s.swellM * 1.2));
                o.addProperty("swellHeight_m", one(s.swellM));
                o.addProperty("swellHeight_ft", one(s.swellM * 3.281));
                o.addProperty("swellDir", String.valueOf(Math.round(s.swellDir)));
                o.addProperty("swellDir16Point", point16(s.swellDir));
                o.addProperty("swellPeriod_secs", one(s.period));
                o.addProperty("waterTemp_C", String.valueOf(Math.round(s.waterC)));
                o.addProperty("waterTemp_F", String.valueOf(Math.round(s.waterC * 9 / 5 + 32)));
            }
            hourly.add(o);
        }
        d.add("hourly", hourly);
        return d;
    }

    /** Wind, sky and air fields shared by the current condition and the forecast slots. */
    private static void land(JsonObject o, Slot s) {
        o.addProperty("windspeedMiles", String.valueOf(Math.round(s.windKmph / 1.609)));
        o.addProperty("windspeedKmph", String.valueOf(Math.round(s.windKmph)));
        o.addProperty("winddirDegree", String.valueOf(Math.round(s.windDir)));
        o.addProperty("winddir16Point", point16(s.windDir));
        o.addProperty("weatherCode", String.valueOf(s.code));
        o.add("weatherDesc", array(obj("value", s.description())));
        o.addProperty("precipMM", one(s.precipMM));
        o.addProperty("humidity", String.valueOf(Math.round(s.humidity)));
        o.addProperty("pressure", String.valueOf(Math.round(s.pressure)));
        o.addProperty("cloudcover", String.valueOf(Math.round(s.cloud * 100)));
    }

    /** Sunrise and sunset in local time ("07:12 AM"), from the solar declination and hour angle. */
    private static JsonObject sun(double lat, double lon, LocalDate date, ZoneId zone) {
        int doy = date.getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double b = 2 * Math.PI * (doy - 81) / 364.0;
        double equationOfTime = (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 60;
        double noonUtc = 12 - lon / 15 - equationOfTime;
        ZonedDateTime midnight = date.atStartOfDay(ZoneOffset.UTC);
        return obj("sunrise", midnight.plusSeconds(Math.round((noonUtc - halfDay) * 3600))
                        .withZoneSameInstant(zone).format(CLOCK),
                "sunset", midnight.plusSeconds(Math.round((noonUtc + halfDay) * 3600))
                        .withZoneSameInstant(zone).format(CLOCK));
    }

    private static JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : StubServer.data("weather.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            double dLat = a.get("latitude").getAsDouble() - lat;
            double dLon = (a.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < bestD) {
                bestD = d;
                best = a;
            }
        }
        return best;
    }

    /** The weather of one point at one (possibly fractional) local hour of one day. */
    private static final class Slot {
        final double tempC;
        final double windKmph;
        final double windDir;
        final double cloud;
        final int code;
        final double precipMM;
        final double humidity;
        final double pressure;
        final double swellM;
        final double swellDir;
        final double period;
        final double waterC;

        Slot(JsonObject a, double lat, double lon, LocalDate date, double hour) {
            // Unlike the WorldWeatherOnline service, which returns forecasts for the place, this
            // stub builds every field of a slot from the seed area's climate numbers, shifted by
            // season, hour and hashed noise of point and day. None of the values follows observed
            // or forecast weather.
            long day = date.toEpochDay();
            double n = noise(lat, lon, day, 0);
            double nb = noise(lat, lon, day, 1 + (int) (hour / 6));
            // -1 in mid January, +1 in mid July
            double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 20) / 365.0);
            tempC = num(a, "tempC") + num(a, "tempRange") * season - (lat - num(a, "latitude")) * 0.6
                    + (n - 0.5) * 4 + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
            windKmph = Math.max(0, num(a, "windKmph") * (0.5 + n) + 5 * Math.sin(2 * Math.PI * (hour - 10) / 24)
                    + (nb - 0.5) * 6);
            windDir = (num(a, "windDir") + (n - 0.5) * 120 + hour * 3 + 360) % 360;
            cloud = 0.8 * n + 0.2 * nb;
            code = cloud < 0.35 ? 113 : cloud < 0.55 ? 116 : cloud < 0.7 ? 119 : cloud < 0.8 ? 176
                    : cloud < 0.9 ? 296 : 353;
            precipMM = cloud < 0.7 ? 0 : (cloud - 0.7) * 10;
            humidity = 55 + cloud * 35;
            pressure = 1022 - cloud * 16;
            swellM = Math.max(0.1, num(a, "swellM") * (0.4 + 1.2 * n) + 0.15 * Math.sin(2 * Math.PI * hour / 24));
            swellDir = (num(a, "swellDir") + (n - 0.5) * 60 + 360) % 360;
            period = 3 + swellM * 3 + nb;
            waterC = num(a, "waterC") + num(a, "tempRange") * 0.6 * season;
        }

        String description() {
            switch (code) {
                case 113: return "Sunny";
                case 116: return "Partly cloudy";
                case 119: return "Cloudy";
                case 176: return "Patchy rain possible";
                case 296: return "Light rain";
                default: return "Light rain shower";
            }
        }
    }

    /** A value in [0,1) fixed by the point (to 0.1 degree), the day and a block of the day. */
    private static double noise(double lat, double lon, long day, int block) {
        long h = Math.round(lat * 10) * 73856093L ^ Math.round(lon * 10) * 19349663L
                ^ day * 83492791L ^ block * 2654435761L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static String point16(double degrees) {
        return POINTS16[(int) Math.round(degrees / 22.5) % 16];
    }

    private static String one(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    private static double num(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    private static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
