package com.landeto.smartport.utils;

import android.content.Context;

/**
 * Title, message and OK button; the caller reacts to its dismissal (OnDismissListener).
 */
public class CustomAlertDialogOK extends CustomAlertDialog {

    public CustomAlertDialogOK(Context context, String title, String message) {
        super(context, title, message);
    }
}
