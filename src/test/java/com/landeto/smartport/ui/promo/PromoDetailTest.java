/*
 * Walks the promotions flow the same way as the news one: open the drawer's promotions row, scroll
 * the list to its twelve promos, check the first and last titles, then open one. Two rows are
 * tapped: row 4 only shows that the promo's ID reaches the Intent, and row 0 is built into a
 * PromoDetailActivity. Its detail list is then checked for text, author, date, video, photos and
 * share.
 */
package com.landeto.smartport.ui.promo;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.openDrawerRow;
import static com.landeto.smartport.TestUtil.scrollToEnd;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.post.PhotosActivity;
import com.landeto.smartport.ui.post.YoutubeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The promotions list (all pages of the Parse promos), a promotion from it by objectId: video, photos, share. */
@RunWith(RobolectricTestRunner.class)
public class PromoDetailTest {


    @Test
    public void promotionsListThenAPromotionItsVideoPhotosAndShare() throws Exception {
        MainActivity main = openDrawerRow(MainActivity.POS_PROMOS);
        assertEquals(" " + main.getString(R.string.ns_menu_snippet7), main.getSupportActionBar().getTitle());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Titles are read only after scrolling; the row 11 title shows that the last page has
        // arrived.
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("10% off mooring in June", text(list.getAdapter().getView(0, null, list), R.id.postTitle));
        assertEquals("Spring antifouling offer", text(list.getAdapter().getView(11, null, list), R.id.postTitle));
        // getNextStartedActivity consumes the recorded Intent, so the row 0 tap that follows is
        // read on its own.
        list.performItemClick(null, 4, 4);
        assertEquals(((Promo) list.getAdapter().getItem(4)).getID(), shadowOf(main).getNextStartedActivity().getStringExtra("ID"));
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PromoDetailActivity.class.getName(), open.getComponent().getClassName());
        PromoDetailActivity a = Robolectric.buildActivity(PromoDetailActivity.class, open).setup().get();
        ListView detail = (ListView) a.findViewById(R.id.list);
        // Detail rows are set after the screen opens; wait for the adapter before calling getView
        // on it.
        waitUntil(() -> detail.getAdapter() != null);

        assertEquals("10% off mooring in June", text(detail.getAdapter().getView(0, null, detail), R.id.textViewPostTitle));
        View body = detail.getAdapter().getView(1, null, detail);
        assertEquals("10% off mooring in June at Marina Deportiva de Alicante, while places last.", text(body, R.id.textViewPostText));
        assertEquals("Marina de Alicante", text(body, R.id.textViewPostAuthorD));
        // As with news, the date shown is today's in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), text(body, R.id.textViewDatePostDetail));

        body.findViewById(R.id.imageViewVideo).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        // The promo detail hands video and photos to the post screens, so the Intents must name
        // YoutubeActivity and PhotosActivity.
        assertEquals(YoutubeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=promo0", video.getStringExtra("video"));
        body.findViewById(R.id.imageViewPhotos).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
        // This promo sends four images to the gallery.
        assertEquals(4, photos.getStringArrayListExtra("images").size());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share URL uses promo/ in place of post/ and is built from the ID extra the detail
        // was opened with.
        assertEquals(a.getString(R.string.smartport_url_share_prod) + "promo/" + open.getStringExtra("ID") + "/read",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
