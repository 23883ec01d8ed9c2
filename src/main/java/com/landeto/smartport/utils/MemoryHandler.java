package com.landeto.smartport.utils;

import android.view.View;
import android.view.ViewGroup;

import com.landeto.smartport.Smartport;

/**
 * Memory helpers for screens being destroyed or short of memory.
 */
public class MemoryHandler {

    /** Detaches the background drawables of a view tree so they do not hold the views. */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    /** Empties the image cache when more than three quarters of the heap is in use. */
    public static void checkCache() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        if (used > runtime.maxMemory() / 4 * 3) {
            Smartport.mCache.trimMemory();
        }
    }
}
