/*
 * Shows one news post fetched from Parse by the objectId in the "ID" extra. The query runs in the
 * background. On success the callback loads the post's image, if it has one, into the header view
 * and fills the list with a PostDetailAdapter for the post; on error nothing is filled. The share
 * item sends a text link built from the share URL and the same id. Resume and pause are reported
 * to Smartport.
 */
package com.landeto.smartport.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PostDetailAdapter;
import com.landeto.smartport.entities.Post;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * One news post, loaded from Parse by its objectId (extra "ID"): its image over the title, text,
 * author, date and the video and photos buttons (PostDetailAdapter); the share item sends its link.
 */
public class PostDetailActivity extends ActionBarActivity {

    /**
     * Kept as a field because the share link in onOptionsItemSelected reuses it after the query.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Final so the anonymous Parse callback can use both views.
        final NetworkedCacheableImageView img = (NetworkedCacheableImageView) findViewById(R.id.imageViewPost);
        final ListView listView = (ListView) findViewById(R.id.list);
        id = getIntent().getStringExtra("ID");
        ParseQuery.getQuery(Post.class).getInBackground(id, new GetCallback<Post>() {
            public void done(Post post, ParseException e) {
                if (e == null) {
                    // A post without an image leaves the header view as it is and still gets its
                    // list.
                    if (post.getImage() != null) {
                        img.loadImage(post.getImage(), true);
                    }
                    listView.setAdapter(new PostDetailAdapter(PostDetailActivity.this, post));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share_post));
            // Link form: share base URL + "post/" + id + "/read"; for id abc this gives the base
            // followed by post/abc/read.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.smartport_url_share_prod) + "post/" + id + "/read");
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        // Reached for every item, including after the share chooser has been started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is reported to Smartport; onPause reports the matching pause.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }
}
