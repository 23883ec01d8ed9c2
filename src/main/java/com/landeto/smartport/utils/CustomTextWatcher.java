/*
 * A TextWatcher that hides a given error icon after each edit of the field it watches; the other
 * two callbacks do nothing.
 */
package com.landeto.smartport.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * Hides a field's error icon as soon as the user edits the field.
 */
public class CustomTextWatcher implements TextWatcher {

    private final ImageView alertIcon;

    public CustomTextWatcher(ImageView alertIcon) {
        this.alertIcon = alertIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not move when the
        // icon goes.
        alertIcon.setVisibility(View.INVISIBLE);
    }
}
