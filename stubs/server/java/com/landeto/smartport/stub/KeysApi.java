// Part of the stand-in backend (test code). Stands in for the remote-keys web service (base
// url_iomando_home): register (sends an SMS code), login (code -> hash), parkings (rentings with
// their doors), set, user.logout, delete. Accounts and rentings come from stub-data/keys.json;
// SMS codes, hashes and changes live in memory. Bodies are multipart; most calls carry a JSON
// string in the part "request".
package com.landeto.smartport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class KeysApi {

    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Random random = new Random();

    static void register() {
        StubServer.route("/keys/register", KeysApi::registerPhone);
        StubServer.route("/keys/login", KeysApi::login);
        StubServer.route("/keys/parkings", KeysApi::parkings);
        StubServer.route("/keys/set", KeysApi::set);
        StubServer.route("/keys/user.logout", KeysApi::logout);
        StubServer.route("/keys/delete", KeysApi::delete);
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Back to the seed accounts of keys.json: forgets SMS codes, new accounts, hashes and changes. */
    public static synchronized void reset() {
        JsonArray users = accounts();
        while (users.size() > 0) {
            users.remove(0);
        }
        try (Reader r = new InputStreamReader(KeysApi.class.getClassLoader()
                .getResourceAsStream("stub-data/keys.json"), StandardCharsets.UTF_8)) {
            users.addAll(JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("users"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        smsCodes.clear();
    }

    /** The account of this phone as stored now (a copy), or null. */
    public static synchronized JsonObject account(String phone) {
        JsonObject a = accountBy("phone", phone);
        return a == null ? null : a.deepCopy();
    }

    private static JsonArray accounts() {
        return StubServer.data("keys.json").getAsJsonObject().getAsJsonArray("users");
    }

    private static JsonObject accountBy(String field, String value) {
        for (JsonElement a : accounts()) {
            JsonElement v = a.getAsJsonObject().get(field);
            if (value != null && v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject request(Map<String, String> f) {
        try {
            return JsonParser.parseString(f.get("request")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject errorBody(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return r;
    }

    /** The account of the form field "hash", or null after answering 403. */
    private static JsonObject hashAccount(HttpExchange ex, Map<String, String> f) {
        JsonObject a = f.get("hash") == null ? null : accountBy("hash", f.get("hash"));
        if (a == null) {
            StubServer.json(ex, 403, errorBody("102", "Unknown hash").toString());
        }
        return a;
    }

    /** The KeysResponse shape: hash, user_id, has_push (0/1), open_Code, rentings. */
    private static JsonObject keysResponse(JsonObject a) {
        JsonObject r = new JsonObject();
        r.add("hash", a.get("hash"));
        r.add("user_id", a.get("id"));
        r.add("has_push", a.get("has_push"));
        r.add("open_Code", a.get("open_code"));
        r.add("rentings", a.get("rentings"));
        return r;
    }

    private static synchronized void registerPhone(HttpExchange ex) {
        JsonObject req = request(StubServer.form(ex));
        String phone = str(req, "phone");
        if (phone == null || phone.trim().isEmpty()) {
            StubServer.json(ex, 400, errorBody("100", "A phone number is required").toString());
            return;
        }
        if (accountBy("phone", phone) == null) {
            int max = 0;
            for (JsonElement e : accounts()) {
                max = Math.max(max, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()));
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", String.valueOf(max + 1));
            a.addProperty("phone", phone);
            a.addProperty("prefix", str(req, "prefix") == null ? "0034" : str(req, "prefix"));
            a.add("email", null);
            a.addProperty("hash", (String) null);
            a.addProperty("open_code", (String) null);
            a.addProperty("has_push", 0);
            a.add("rentings", new JsonArray());
            accounts().add(a);
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        JsonObject r = new JsonObject();
        r.addProperty("phone", phone);
        r.addProperty("sms_sent", true);
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void login(HttpExchange ex) {
        JsonObject req = request(StubServer.form(ex));
        String phone = str(req, "phone");
        String code = str(req, "sms_code");
        JsonObject a = accountBy("phone", phone);
        if (a == null || code == null || !code.equals(smsCodes.get(phone))) {
            // The app reads an "error" object in a 200 answer; a 4xx would be taken as success.
            StubServer.json(ex, 200, errorBody("101", "Invalid SMS code").toString());
            return;
        }
        a.addProperty("hash", UUID.randomUUID().toString().replace("-", ""));
        StubServer.json(ex, 200, keysResponse(a).toString());
    }

    private static synchronized void parkings(HttpExchange ex) {
        JsonObject a = hashAccount(ex, StubServer.form(ex));
        if (a != null) {
            StubServer.json(ex, 200, a.get("rentings").toString());
        }
    }

    private static synchronized void set(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        JsonObject a = hashAccount(ex, f);
        if (a == null) {
            return;
        }
        JsonObject req = request(f);
        if (!a.get("id").getAsString().equals(str(req, "id"))) {
            StubServer.json(ex, 403, errorBody("103", "The user does not match the hash").toString());
            return;
        }
        a.add("open_code", req.get("open_code"));
        if (req.has("has_push")) {
            a.addProperty("has_push", req.get("has_push").getAsBoolean() ? 1 : 0);
        }
        if (req.has("email")) {
            a.add("email", req.get("email"));
        }
        if (req.has("name")) {
            a.add("name", req.get("name"));
        }
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "email", "has_push", "open_code", "hash", "phone"}) {
            r.add(k, a.get(k));
        }
        StubServer.json(ex, 200, r.toString());
    }

    private static synchronized void logout(HttpExchange ex) {
        Map<String, String> f = StubServer.form(ex);
        JsonObject a = f.get("hash") == null ? null : accountBy("hash", f.get("hash"));
        if (a != null) {
            a.addProperty("hash", (String) null);
        }
        StubServer.json(ex, 200, String.valueOf(a != null));
    }

    private static synchronized void delete(HttpExchange ex) {
        JsonObject a = hashAccount(ex, StubServer.form(ex));
        if (a != null) {
            accounts().remove(a);
            smsCodes.remove(a.get("phone").getAsString());
            StubServer.json(ex, 200, keysResponse(a).toString());
        }
    }
}
