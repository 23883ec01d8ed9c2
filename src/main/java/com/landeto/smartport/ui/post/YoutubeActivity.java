package com.landeto.smartport.ui.post;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Plays the video of a post or promo (extra "video"): its page in a YoutubeFragment.
 */
public class YoutubeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, YoutubeFragment.newInstance(getIntent().getStringExtra("video")))
                    .commit();
        }
    }
}
