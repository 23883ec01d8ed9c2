/*
 * Rotates an ImageView about its own centre through a timed chain of four rotations played
 * together as one AnimationSet. Each step gets a start offset so they run mostly in sequence,
 * ending back at 0 degrees.
 */
package com.landeto.smartport.utils;

import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class TimonAnim {

    // image that gets rotated
    private ImageView img;
    private RotateAnimation rAnim1;
    private RotateAnimation rAnim2;
    private RotateAnimation rAnim3;
    private RotateAnimation rAnim4;
    private RotateAnimation rAnim5;

    public TimonAnim(ImageView image){
        this.img = image;
    }

    /**
     * Builds a new set on each call and starts it on the image right away.
     */
    public void startAnimation(){
        // x and y coordinates are the image width and height divided by 2
        int x = this.img.getWidth() / 2;
        int y = this.img.getHeight() / 2;
        // center x and y cordinates on image position
        int pivotX = img.getLeft() + x;
        int pivotY = img.getTop() + y;

        // each step rotates around the image centre, offset so they play one after another
        rAnim1 = new RotateAnimation(
                0, 60,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Timeline in milliseconds: 0 to 60 degrees over 0–900.
        rAnim1.setDuration(900);

        rAnim2 = new RotateAnimation(
                60, 30,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rAnim2.setDuration(1200);
        // Starts when rAnim1 ends: 60 back to 30 degrees over 900–2100.
        rAnim2.setStartOffset(900);

        rAnim3 = new RotateAnimation(
                30, 80,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rAnim3.setDuration(800);
        // Offset 1700, so 30 to 80 degrees runs over 1700–2500, starting while rAnim2 is still
        // running; fillAfter keeps its end angle.
        rAnim3.setStartOffset(2100-400);
        rAnim3.setInterpolator(new LinearInterpolator());
        rAnim3.setFillAfter(true);

        rAnim4 = new RotateAnimation(
                80, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rAnim4.setDuration(1000);
        // Offset 2700: 80 back to 0 degrees over 2700–3700.
        rAnim4.setStartOffset(3100-400);

        // Passing true makes the children share the set's interpolator, so the linear one set next
        // applies to every step.
        AnimationSet aSet = new AnimationSet(true);
        aSet.setInterpolator(new LinearInterpolator());
        aSet.addAnimation(rAnim1);
        aSet.addAnimation(rAnim2);
        aSet.addAnimation(rAnim3);
        aSet.addAnimation(rAnim4);

        img.startAnimation(aSet);

    }

}
