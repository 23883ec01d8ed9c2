// Stand-in for com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase (FadingActionBar library);
// not the real library. A builder that puts a header layout above a content layout in one
// scrolling view and fades the action bar background in as the header scrolls away.
package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class FadingActionBarHelperBase {

    private int actionBarBackgroundResId;
    private int headerLayoutResId;
    private int contentLayoutResId;
    private Drawable actionBarBackground;
    private View header;

    public FadingActionBarHelperBase actionBarBackground(int drawableResId) {
        actionBarBackgroundResId = drawableResId;
        return this;
    }

    public FadingActionBarHelperBase headerLayout(int layoutResId) {
        headerLayoutResId = layoutResId;
        return this;
    }

    public FadingActionBarHelperBase contentLayout(int layoutResId) {
        contentLayoutResId = layoutResId;
        return this;
    }

    /** The header and the content, one under the other, in a ScrollView that reports its scroll. */
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                updateActionBarAlpha(t);
            }
        };
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        header = inflater.inflate(headerLayoutResId, column, false);
        column.addView(header);
        column.addView(inflater.inflate(contentLayoutResId, column, false));
        scrollView.addView(column);
        return scrollView;
    }

    /** Puts the background on the activity's action bar, fully transparent while the header shows. */
    public void initActionBar(Activity activity) {
        actionBarBackground = activity.getResources().getDrawable(actionBarBackgroundResId).mutate();
        setActionBarBackgroundDrawable(activity, actionBarBackground);
        updateActionBarAlpha(0);
    }

    /** Alpha goes from 0 (header at the top) to 255 (header scrolled out of sight). */
    private void updateActionBarAlpha(int scrollY) {
        if (actionBarBackground == null || header == null) {
            return;
        }
        int headerHeight = header.getHeight();
        float ratio = headerHeight > 0 ? Math.min(Math.max(scrollY, 0), headerHeight) / (float) headerHeight : 0f;
        actionBarBackground.setAlpha((int) (ratio * 255));
    }

    protected abstract void setActionBarBackgroundDrawable(Activity activity, Drawable drawable);
}
