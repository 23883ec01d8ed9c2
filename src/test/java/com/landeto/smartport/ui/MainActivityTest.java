/*
 * Launches MainActivity under Robolectric and checks its navigation drawer: the row count, the
 * titles at fixed positions, which rows are enabled, and that the first row starts checked.
 */
package com.landeto.smartport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.landeto.smartport.R;
import com.landeto.smartport.drawer.NsMenuItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Throws ClassCastException if the adapter holds an item that is not an NsMenuItemModel.
     */
    private static String title(ListAdapter a, int position) {
        return ((NsMenuItemModel) a.getItem(position)).title;
    }

    @Test
    public void launcherShowsTheDrawerWithItsFixedPositions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer list is read through MainActivity's static field.
        ListAdapter drawer = MainActivity.mDrawerList.getAdapter();
        assertEquals(13, drawer.getCount());
        assertEquals(activity.getString(R.string.ns_menu_snippet6), title(drawer, 3));
        assertEquals(activity.getString(R.string.ns_menu_snippet2), title(drawer, 4));
        assertEquals(activity.getString(R.string.ns_menu_snippet5), title(drawer, 6));
        // Row 7 must not be selectable, while the last row, 12, must be.
        assertFalse(drawer.isEnabled(7));
        assertTrue(drawer.isEnabled(12));
        assertEquals(0, MainActivity.mDrawerList.getCheckedItemPosition());
    }
}
