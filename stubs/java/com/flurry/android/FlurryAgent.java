// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK); not the real library.
// Sends nothing anywhere: it only keeps the names of the events logged in this process.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> loggedEvents = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        loggedEvents.add(eventId);
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void setVersionName(String versionName) {
    }

    /** Names of the events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(loggedEvents);
    }
}
