package com.landeto.smartport.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Indeterminate progress dialog. Tasks set its message from doInBackground, so a message set off
 * the UI thread is posted to it.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public static ProgressDialog ctor(Context context) {
        return new CustomProgressDialog(context);
    }

    @Override
    public void setMessage(final CharSequence message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setMessage(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CustomProgressDialog.super.setMessage(message);
                }
            });
        }
    }
}
