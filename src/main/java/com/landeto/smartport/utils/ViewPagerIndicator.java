/*
 * Draws one dot per page of a ViewPager and marks the current page's dot as selected. setViewPager
 * must be called first: it registers this view as the page listener and builds the dots. When the
 * adapter's page count changes, the caller must call notifyDataSetChanged again.
 */
package com.landeto.smartport.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeto.smartport.R;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot selected.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the dots from the pager adapter's page count. */
    public void notifyDataSetChanged() {
        removeAllViews();
        // A pager with no adapter yields no dots.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // 8 dp in pixels: at density 2.0 each dot is 16 px, with 8 px margins on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.utils_indicator_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // The new dots start unselected, so the pager's current page is marked right away.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // At most one dot is selected, and a position past the last dot selects none.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
