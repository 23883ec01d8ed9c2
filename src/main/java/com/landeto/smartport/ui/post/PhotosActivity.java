package com.landeto.smartport.ui.post;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.landeto.smartport.adapters.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * The photos of a post or promo (extra "images", their URLs), one per page.
 */
public class PhotosActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter(this, images));
        setContentView(pager);
    }
}
