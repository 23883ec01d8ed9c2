/*
 * Spins a given ImageView about its centre as a loading indicator. startLoader shows the image and
 * starts an endless rotation at constant speed, and closeLoader stops it and hides the image.
 * Subclasses choose the time of one turn through the protected constructor.
 */
package com.landeto.smartport.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading indicator: spins the given image while a task runs.
 */
public class CustomLoader {

    private final ImageView image;
    private final int duration;

    public CustomLoader(ImageView image) {
        // Default of one full turn per second.
        this(image, 1000);
    }

    /** duration: the time of one turn, in ms. */
    protected CustomLoader(ImageView image, int duration) {
        this.image = image;
        this.duration = duration;
    }

    public void startLoader() {
        // The pivot is 0.5 of the view's own width and height, so the image turns about its
        // centre.
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(duration);
        spin.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed constant, so each 360° repeat joins the next with
        // no easing pause.
        spin.setInterpolator(new LinearInterpolator());
        image.setVisibility(View.VISIBLE);
        image.startAnimation(spin);
    }

    public void closeLoader() {
        image.clearAnimation();
        // INVISIBLE keeps the layout space, so the views around it do not shift.
        image.setVisibility(View.INVISIBLE);
    }
}
