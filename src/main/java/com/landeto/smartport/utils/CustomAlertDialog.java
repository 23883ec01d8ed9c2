package com.landeto.smartport.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert with a title, a message and one OK button that closes it.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
    }
}
