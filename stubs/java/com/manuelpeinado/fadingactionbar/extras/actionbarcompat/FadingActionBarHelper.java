// Stand-in for com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper
// (FadingActionBar library, AppCompat flavour); not the real library. Fades the support action bar
// of an ActionBarActivity.
package com.manuelpeinado.fadingactionbar.extras.actionbarcompat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;

public class FadingActionBarHelper extends FadingActionBarHelperBase {

    @Override
    protected void setActionBarBackgroundDrawable(Activity activity, Drawable drawable) {
        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(drawable);
    }
}
