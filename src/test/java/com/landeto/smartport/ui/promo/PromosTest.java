package com.landeto.smartport.ui.promo;

import static com.landeto.smartport.TestUtil.openDrawerRow;
import static com.landeto.smartport.TestUtil.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40 the promotions list (all pages of the Parse promos); a row opens its promotion by objectId. */
@RunWith(RobolectricTestRunner.class)
public class PromosTest {

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.postTitle)).getText().toString();
    }

    @Test
    public void promotionsListThenARowOpensItsPromotion() throws Exception {
        MainActivity main = openDrawerRow(MainActivity.POS_PROMOS);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("10% off mooring in June", title(list, 0));
        assertEquals("Spring antifouling offer", title(list, 11));

        list.performItemClick(null, 4, 4);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.landeto.smartport.ui.promo.PromoDetailActivity", open.getComponent().getClassName());
        assertEquals(((Promo) list.getAdapter().getItem(4)).getID(), open.getStringExtra("ID"));
    }
}
