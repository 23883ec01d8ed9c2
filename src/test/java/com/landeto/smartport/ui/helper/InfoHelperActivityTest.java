/*
 * Checks the intro tour. MainActivity's first start is expected to start InfoHelperActivity and
 * finish. The tour shows four pages with as many indicator dots, and each way out (close, log in,
 * register) is expected to start MainActivity and finish the tour. A second MainActivity start in
 * the same test is expected not to redirect, so leaving the tour keeps it from showing again.
 */
package com.landeto.smartport.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.register.RegisterActivity;
import com.landeto.smartport.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The intro tour: shown on the first start, it leads to log in, register or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoHelperActivityTest {

    private static void assertStarts(Activity from, Class<?> to) {
        // Fails with a null pointer if nothing was started.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheTourOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tourIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoHelperActivity.class.getName(), tourIntent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        InfoHelperActivity tour = Robolectric.buildActivity(InfoHelperActivity.class, tourIntent).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) tour.findViewById(R.id.page_indicator)).getChildCount());
        // The fourth page is expected to use helper_fifth.
        int[] texts = {R.string.helper_first, R.string.helper_second, R.string.helper_third, R.string.helper_fifth};
        for (int i = 0; i < 4; i++) {
            // Moving the pager makes it create that page's fragment. The check assumes the
            // fragment list follows page order.
            pager.setCurrentItem(i);
            Fragment page = tour.getSupportFragmentManager().getFragments().get(i);
            assertEquals(tour.getString(texts[i]),
                    ((TextView) page.getView().findViewById(R.id.textViewHelper)).getText().toString());
        }

        tour.findViewById(R.id.imageViewCloseHelper).performClick();
        assertStarts(tour, MainActivity.class);
        assertTrue(tour.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No started intent and no finishing mean the tour was skipped this time.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginAndRegisterReturnToTheMainScreen() {
        int[] buttons = {R.id.buttonLoginHelper, R.id.buttonRegisterHelper};
        Class<?>[] screens = {LoginActivity.class, RegisterActivity.class};
        // The expected request codes are 7 for login and 9 for register, paired by index with the
        // buttons and screens.
        int[] codes = {7, 9};
        for (int k = 0; k < 2; k++) {
            InfoHelperActivity tour = Robolectric.buildActivity(InfoHelperActivity.class).setup().get();
            tour.findViewById(buttons[k]).performClick();
            ShadowActivity.IntentForResult r = shadowOf(tour).getNextStartedActivityForResult();
            assertEquals(screens[k].getName(), r.intent.getComponent().getClassName());
            assertEquals(codes[k], r.requestCode);
            // A cancelled result with no data is expected to lead on to MainActivity just the
            // same.
            shadowOf(tour).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
            assertStarts(tour, MainActivity.class);
            assertTrue(tour.isFinishing());
        }
    }
}
