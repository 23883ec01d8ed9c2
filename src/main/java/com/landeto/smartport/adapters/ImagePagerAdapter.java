/*
 * Feeds a ViewPager with one image view per URL in the list. instantiateItem builds each view on
 * demand and destroyItem removes it. The view itself is the page key, which isViewFromObject
 * compares by identity.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.List;

/**
 * One page per image URL, each the image loaded from the network (or the cache).
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Stored by reference, and getCount reads its size on every call, so any change to this list
     * needs notifyDataSetChanged on the adapter.
     */
    private final List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for each page with no recycling, and loadImage starts fetching the
        // URL at this position.
        NetworkedCacheableImageView image = new NetworkedCacheableImageView(context, null);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.loadImage(images.get(position), true);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
