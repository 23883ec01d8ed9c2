/*
 * Tells tablets from phones by reading the screen-size bits of the configuration.
 */
package com.landeto.smartport.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells tablets (large and extra-large screens) from phones.
 */
public class TabletHelper {

    public static boolean isTablet(Context context) {
        // The mask isolates the size bits from the other screenLayout flags.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
