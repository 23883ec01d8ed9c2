package com.landeto.smartport.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the drawer's icon glyphs (string resources). No icon font is shipped with the
 * app, so the glyph strings are drawn with the view's own typeface.
 */
public class TextAwesome extends TextView {

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
