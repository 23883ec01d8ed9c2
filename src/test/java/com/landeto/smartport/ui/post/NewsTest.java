/*
 * Checks the news flow: the drawer's News list is scrolled to its full twelve posts, a post is
 * opened from a row, and its detail screen is inspected for title, body, author, date, video link,
 * photo gallery and share text. openPost does the list-to-detail walk and returns a built
 * PostDetailActivity once its detail list has an adapter; body reads the second detail row, which
 * holds the text and the video and photo buttons. The video and photos buttons are checked both
 * for the Intents they start and for when they are shown at all.
 */
package com.landeto.smartport.ui.post;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.openDrawerRow;
import static com.landeto.smartport.TestUtil.scrollToEnd;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Post;
import com.landeto.smartport.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The News list (all pages of the Parse posts) and a post: its text, video, photos, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {


    /** The News list scrolled to its end, then the post of a row opened from it. */
    private static PostDetailActivity openPost(int position) throws InterruptedException {
        MainActivity main = openDrawerRow(MainActivity.POS_NEWS);
        assertEquals(" " + main.getString(R.string.ns_menu_snippet3), main.getSupportActionBar().getTitle());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Scrolling to the end pulls in the later pages; the count of 12 is only checked after
        // that.
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        // The row's Post is read before the tap so its ID can be matched against the ID extra of
        // the started Intent.
        Post post = (Post) list.getAdapter().getItem(position);
        list.performItemClick(null, position, position);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post.getID(), open.getStringExtra("ID"));
        // The shadow only records started Intents and does not launch them, so the detail screen
        // is built here from the captured one.
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        ListView detail = (ListView) a.findViewById(R.id.list);
        // The detail rows are set after the screen opens, so callers get the activity only once
        // its adapter exists.
        waitUntil(() -> detail.getAdapter() != null);
        return a;
    }

    private static View body(PostDetailActivity a) {
        ListView detail = (ListView) a.findViewById(R.id.list);
        // Row 0 of the detail list is the title; row 1 is the body, inflated fresh with no
        // recycled view.
        return detail.getAdapter().getView(1, null, detail);
    }

    @Test
    public void newsListThenAPostItsVideoPhotosAndShare() throws Exception {
        PostDetailActivity a = openPost(0);
        ListView detail = (ListView) a.findViewById(R.id.list);
        assertEquals("Summer opening hours", text(detail.getAdapter().getView(0, null, detail), R.id.textViewPostTitle));
        View body = body(a);
        assertEquals("Summer opening hours. More about it at Port Esportiu de Roses.", text(body, R.id.textViewPostText));
        assertEquals("Port de Roses", text(body, R.id.textViewPostAuthorD));
        // The expected date is today in dd/MM/yyyy, so the test data is dated at run time;
        // Locale.US keeps the formatting fixed.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), text(body, R.id.textViewDatePostDetail));

        body.findViewById(R.id.imageViewVideo).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        // The video button passes the post's video URL as the video extra; YoutubeActivity then
        // loads that same URL into the WebView it shows as content.
        assertEquals("https://www.youtube.com/watch?v=post0", video.getStringExtra("video"));
        YoutubeActivity y = Robolectric.buildActivity(YoutubeActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/watch?v=post0", shadowOf((WebView) content(y)).getLastLoadedUrl());

        body.findViewById(R.id.imageViewPhotos).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(3, photos.getStringArrayListExtra("images").size());
        // Three image URLs go to the gallery, and the pager built from them has one page per
        // image.
        assertTrue(photos.getStringArrayListExtra("images").get(2).endsWith("_post-00897b.png"));
        PhotosActivity p = Robolectric.buildActivity(PhotosActivity.class, photos).setup().get();
        assertEquals(3, ((ViewPager) content(p)).getAdapter().getCount());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // Share starts a chooser; the Intent it wraps under EXTRA_INTENT carries the text built
        // from the share base URL, post/, the post ID and /read.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.smartport_url_share_prod) + "post/" + a.getIntent().getStringExtra("ID") + "/read",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoOnlyForYoutubeAndPhotosOnlyForMoreThanOneImage() throws Exception {
        // post 3 has a vimeo video and three images; post 5 no video and one image
        View body = body(openPost(3));
        // A video that is not from YouTube leaves the video button INVISIBLE, while three images
        // still show the photos button.
        assertEquals(View.INVISIBLE, body.findViewById(R.id.imageViewVideo).getVisibility());
        assertEquals(View.VISIBLE, body.findViewById(R.id.imageViewPhotos).getVisibility());
        // openPost is called again, so post 5 is also reached through a fresh drawer and a full
        // scroll of the list.
        body = body(openPost(5));
        assertEquals(View.INVISIBLE, body.findViewById(R.id.imageViewVideo).getVisibility());
        // With a single image the photos button is GONE rather than INVISIBLE, so the two buttons
        // are hidden in different ways.
        assertEquals(View.GONE, body.findViewById(R.id.imageViewPhotos).getVisibility());
    }

    /** The view a screen shows in its content frame. */
    private static View content(Activity a) {
        // Returns the first child of the android.R.id.content frame, the root view the activity
        // set as its content.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }
}
