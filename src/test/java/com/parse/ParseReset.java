package com.parse;

/** Test helper: Robolectric keeps static state between tests, so Parse is reset before each app start. */
public final class ParseReset {
    private ParseReset() { }

    public static void reset() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}
