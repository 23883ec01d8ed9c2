package com.landeto.smartport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Small helpers shared by the screen tests. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper until the condition holds (background tasks finish), at most ~10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the screen", done.getAsBoolean());
    }
}
