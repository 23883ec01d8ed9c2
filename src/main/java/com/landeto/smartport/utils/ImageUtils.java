package com.landeto.smartport.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures used to size headers and parallax effects.
 */
public class ImageUtils {

    /** Height of the display in pixels. */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
