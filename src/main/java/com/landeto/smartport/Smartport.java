/*
 * Sets up app-wide state when the process starts. onCreate fills the static preferences manager
 * and image cache, registers the Parse subclasses, starts Parse with the ids and server URL from
 * string resources, and then starts the Facebook SDK. Screens reach the statics through the class
 * itself, and reach analytics trackers through getTracker, which builds each one the first time it
 * is asked for.
 */
package com.landeto.smartport;

import android.app.Application;

import com.facebook.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.landeto.smartport.entities.Alert;
import com.landeto.smartport.entities.Post;
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.entities.UserParse;
import com.landeto.smartport.utils.ImageCache;
import com.landeto.smartport.utils.PreferencesManager;
import com.parse.Parse;
import com.parse.ParseObject;

import java.util.HashMap;

/**
 * Application class: holds the preferences manager, the image cache, the analytics trackers and
 * the foreground flag shared by every screen, and starts Parse and the Facebook SDK.
 */
public class Smartport extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Null until onCreate runs, and replaced by a fresh, empty cache each time the process starts.
     */
    public static ImageCache mCache;
    private static PreferencesManager preferencesManager;
    // true while one of the app's activities is in the foreground
    private static boolean activityVisible;

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferencesManager = new PreferencesManager(this);
        mCache = new ImageCache();

        // The subclasses are registered before Parse.initialize, because the Parse SDK expects
        // registration first. Queries then return Alert, Post, Promo and UserParse instances.
        ParseObject.registerSubclass(Alert.class);
        ParseObject.registerSubclass(Post.class);
        ParseObject.registerSubclass(Promo.class);
        ParseObject.registerSubclass(UserParse.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        Settings.sdkInitialize(this);
    }

    public static PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Synchronized so two threads asking at once cannot each build a tracker. The first call for a
     * name creates the tracker from the tracking id resource, and later calls return that same
     * instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(getString(R.string.utils_ga_tracking_id)));
        }
        return mTrackers.get(trackerId);
    }
}
