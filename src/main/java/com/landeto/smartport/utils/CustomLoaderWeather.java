package com.landeto.smartport.utils;

import android.widget.ImageView;

/**
 * Loading indicator of the weather screens: turns the given image more slowly, one turn per
 * {@code duration} ms (1.5 s unless given).
 */
public class CustomLoaderWeather extends CustomLoader {

    public CustomLoaderWeather(ImageView image) {
        super(image, 1500);
    }

    public CustomLoaderWeather(ImageView image, int duration) {
        super(image, duration);
    }
}
