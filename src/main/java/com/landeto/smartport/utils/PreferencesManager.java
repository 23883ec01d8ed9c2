package com.landeto.smartport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.keys.UserIOMando;

/**
 * App settings kept in SharedPreferences: the signed-in user and login token, the keys user and
 * hash, the alerts (push) switch and the port-detail hint flag. Objects are stored as Gson JSON.
 */
public class PreferencesManager {

    private static final String PREFS_NAME = "smartport_prefs";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_USER_TOKEN = "user_token_id";
    private static final String KEY_IOMANDO_USER = "iomando_user";
    private static final String KEY_IOMANDO_HASH = "iomando_hash";
    private static final String KEY_PUSH = "push_enabled";
    private static final String KEY_HELPER_DETAIL = "helper_detail";
    private static final String KEY_HELPER_START = "helper_start";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public User getCurrentUser() {
        return gson.fromJson(prefs.getString(KEY_CURRENT_USER, null), User.class);
    }

    public void setCurrentUser(User user) {
        prefs.edit().putString(KEY_CURRENT_USER, gson.toJson(user)).apply();
    }

    public String getUserTokenId() {
        return prefs.getString(KEY_USER_TOKEN, null);
    }

    public void setUserTokenId(String token) {
        prefs.edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public UserIOMando getPrefIOMandoUser() {
        return gson.fromJson(prefs.getString(KEY_IOMANDO_USER, null), UserIOMando.class);
    }

    public void setPrefIOMandoUser(UserIOMando user) {
        prefs.edit().putString(KEY_IOMANDO_USER, gson.toJson(user)).apply();
    }

    public String getIomandoHash() {
        return prefs.getString(KEY_IOMANDO_HASH, null);
    }

    public void setIOMandoHash(String hash) {
        prefs.edit().putString(KEY_IOMANDO_HASH, hash).apply();
    }

    /** Alerts switch of AlertConfigActivity. */
    public boolean getPrefPushE() {
        return prefs.getBoolean(KEY_PUSH, false);
    }

    public void setPrefPushE(boolean enabled) {
        prefs.edit().putBoolean(KEY_PUSH, enabled).apply();
    }

    /** Read by the favourite star before it (un)subscribes a port channel: the same alerts switch. */
    public boolean getPrefPush() {
        return prefs.getBoolean(KEY_PUSH, false);
    }

    /** True until the port-detail hint has been dismissed once. */
    public boolean getPrefHelperDetail() {
        return prefs.getBoolean(KEY_HELPER_DETAIL, true);
    }

    public void setPrefHelperDetail() {
        prefs.edit().putBoolean(KEY_HELPER_DETAIL, false).apply();
    }

    /** True until the intro tour has been shown once (first run). */
    public boolean getPrefHelperStart() {
        return prefs.getBoolean(KEY_HELPER_START, true);
    }

    public void setPrefHelperStart() {
        prefs.edit().putBoolean(KEY_HELPER_START, false).apply();
    }
}
