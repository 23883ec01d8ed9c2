// Part of the stand-in backend (test code). Stands in for the app's user/account web service
// (base url_base_api_omatech): login, register, forgot, user_info, get_user_info, book_mooring.
// Users and their boats come from stub-data/users.json; passwords are kept as the MD5 hex the app
// sends. Tokens, new users, saved boats and bookings live in memory.
//
// Saving a boat (for the boat screen): POST /api/user_info, multipart, with deviceId, deviceType,
// user_id, user_token and the boat fields name, type, vessel_registration, beam, length, draught
// (boat_image optional). A boat of the user with the same vessel_registration is replaced (keeping
// its boat_image when none is sent), otherwise the boat is added. The answer is {"user_info":{...},"boats":[...]}.
package com.landeto.smartport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserApi {

    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();
    private static final String[] BOAT_FIELDS = {"name", "type", "vessel_registration", "beam",
            "length", "draught", "boat_image"};
    private static final String[] BOOKING_FIELDS = {"deviceId", "deviceType", "user_id", "mailto",
            "date_from", "date_to", "name", "vessel_registration", "beam", "length", "draught",
            "first_name", "email", "phone"};

    static void register() {
        synchronized (UserApi.class) {
            for (JsonElement u : users()) {
                JsonObject o = u.getAsJsonObject();
                if (o.has("login_token")) {
                    tokens.put(o.get("login_token").getAsString(), o.get("id").getAsString());
                }
            }
        }
        StubServer.route("/api/login", UserApi::login);
        StubServer.route("/api/register", UserApi::registerUser);
        StubServer.route("/api/forgot", UserApi::forgot);
        StubServer.route("/api/user_info", UserApi::userInfo);
        StubServer.route("/api/get_user_info", UserApi::getUserInfo);
        StubServer.route("/api/book_mooring", UserApi::bookMooring);
    }

    /** The user id a login token belongs to, or null when the token is unknown. */
    public static synchronized String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The bookings received so far (copies), oldest first. */
    public static synchronized List<Map<String, String>> bookings() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : bookings) {
            copy.add(new HashMap<String, String>(b));
        }
        return copy;
    }

    private static JsonArray users() {
        return StubServer.data("users.json").getAsJsonObject().getAsJsonArray("users");
    }

    private static JsonObject userBy(String field, String value) {
        for (JsonElement u : users()) {
            JsonElement v = u.getAsJsonObject().get(field);
            if (value != null && v != null && !v.isJsonNull() && value.equalsIgnoreCase(v.getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject info = new JsonObject();
        for (String f : new String[]{"id", "first_name", "last_name", "email"}) {
            info.add(f, u.get(f));
        }
        return info;
    }

    private static void error(HttpExchange ex, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        StubServer.json(ex, 403, e.toString());
    }

    private static String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.get("id").getAsString());
        return token;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user of user_id when user_token belongs to it, otherwise null. */
    private static JsonObject tokenUser(Map<String, String> f) {
        String id = f.get("user_id");
        if (id == null || !id.equals(tokens.get(f.get("user_token")))) {
            return null;
        }
        return userBy("id", id);
    }

    private static synchronized void login(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        JsonObject u = userBy("email", f.get("email"));
        if (u == null || !u.get("password").getAsString().equalsIgnoreCase(String.valueOf(f.get("password")))) {
            error(ex, "105", "Wrong e-mail or password");
            return;
        }
        JsonObject r = new JsonObject();
        r.add("user_info", userInfo(u));
        r.addProperty("login_token", newToken(u));
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void registerUser(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        if (empty(f.get("email")) || empty(f.get("password"))) {
            error(ex, "105", "E-mail and password are required");
            return;
        }
        if (empty(f.get("first_name"))) {
            error(ex, "102", "A name is required");
            return;
        }
        if (userBy("email", f.get("email")) != null) {
            error(ex, "108", "E-mail already registered");
            return;
        }
        int max = 0;
        for (JsonElement e : users()) {
            max = Math.max(max, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(max + 1));
        u.addProperty("first_name", f.get("first_name"));
        u.addProperty("last_name", f.get("last_name") == null ? "" : f.get("last_name"));
        u.addProperty("email", f.get("email"));
        u.addProperty("password", f.get("password").toLowerCase());
        u.add("boats", new JsonArray());
        users().add(u);
        JsonObject r = new JsonObject();
        r.add("user_info", userInfo(u));
        r.addProperty("login_token", newToken(u));
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void forgot(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        if (userBy("email", f.get("email")) == null) {
            error(ex, "105", "Unknown e-mail");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", "200");
        r.addProperty("message", "A new password was sent to " + f.get("email"));
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void userInfo(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        JsonObject u = tokenUser(f);
        if (u == null) {
            error(ex, "150", "Invalid user or token");
            return;
        }
        if (!empty(f.get("password"))) {
            u.addProperty("password", f.get("password").toLowerCase());
        }
        if (!empty(f.get("name"))) {
            JsonObject boat = new JsonObject();
            for (String k : BOAT_FIELDS) {
                boat.addProperty(k, f.get(k));
            }
            JsonArray boats = u.getAsJsonArray("boats");
            int at = -1;
            for (int i = 0; i < boats.size(); i++) {
                JsonElement reg = boats.get(i).getAsJsonObject().get("vessel_registration");
                if (!reg.isJsonNull() && reg.getAsString().equals(f.get("vessel_registration"))) {
                    at = i;
                }
            }
            if (at >= 0) {
                if (empty(f.get("boat_image"))) {
                    // an edit without a new picture keeps the boat's picture
                    boat.add("boat_image", boats.get(at).getAsJsonObject().get("boat_image"));
                }
                boats.set(at, boat);
            } else {
                boats.add(boat);
            }
        }
        JsonObject r = new JsonObject();
        r.add("user_info", userInfo(u));
        r.add("boats", u.get("boats"));
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void getUserInfo(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        JsonObject u = tokenUser(f);
        if (u == null) {
            // The boat screens compare the raw 403 body with "150".
            StubServer.json(ex, 403, "150");
            return;
        }
        JsonObject r = new JsonObject();
        r.add("user_info", userInfo(u));
        if ("1".equals(f.get("boats"))) {
            r.add("boats", u.get("boats"));
        }
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void bookMooring(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        if (userBy("id", f.get("user_id")) == null) {
            error(ex, "150", "Unknown user");
            return;
        }
        SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy");
        d.setLenient(false);
        try {
            if (d.parse(f.get("date_from")).after(d.parse(f.get("date_to")))) {
                error(ex, "102", "Arrival after departure");
                return;
            }
        } catch (ParseException | NullPointerException e) {
            error(ex, "102", "Dates must be dd/MM/yyyy");
            return;
        }
        if (empty(f.get("name")) || empty(f.get("phone"))) {
            error(ex, "102", "Boat and phone are required");
            return;
        }
        Map<String, String> b = new HashMap<String, String>();
        for (String k : BOOKING_FIELDS) {
            b.put(k, f.get(k));
        }
        bookings.add(b);
        JsonObject r = new JsonObject();
        r.addProperty("code", "200");
        r.addProperty("message", "Booking sent to " + f.get("mailto"));
        StubServer.json(ex, 200, r.toString());
    }
}
