/*
 * Builds ModifyPersonalInfoActivity from an intent carrying a mode code and a list of Options,
 * then taps a row. The screen must finish with RESULT_OK and return the chosen value's label, its
 * index and the options list with the check moved to the tapped row.
 */
package com.landeto.smartport.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Pick one value from a list (here the push switch, as the keys settings send it). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPersonalInfoActivityTest {

    @Test
    public void pickingARowReturnsItsValueAndMovesTheCheck() {
        // The first option starts checked and the second unchecked, so moving the check can be
        // observed.
        ArrayList<Options> options = new ArrayList<Options>();
        options.add(new Options("On", true));
        options.add(new Options("Off", false));
        // CODE_PUSH under EXTRA_MODIFY selects the push mode, and the returned label depends on
        // that mode.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyPersonalInfoActivity.class)
                .putExtra(ModifyPersonalInfoActivity.EXTRA_MODIFY, ModifyPersonalInfoActivity.CODE_PUSH)
                .putParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS, options);
        ModifyPersonalInfoActivity a = Robolectric.buildActivity(ModifyPersonalInfoActivity.class, i).setup().get();

        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View off = list.getAdapter().getView(1, null, list);
        assertEquals("Off", ((TextView) off.findViewById(R.id.TextViewOptionRow)).getText().toString());
        // The unchecked row hides its check with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, off.findViewById(R.id.imageButtonOptionCheck).getVisibility());

        // Tapping position 1, the unchecked "Off" row, should end the screen at once.
        list.performItemClick(off, 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The result text is the push-off label from resources, not the option's own "Off" text.
        assertEquals(a.getString(R.string.label_push_off), r.getStringExtra(ModifyPersonalInfoActivity.EXTRA_RESULT));
        // A default of -1 makes a missing index extra fail the check.
        assertEquals(1, r.getIntExtra(ModifyPersonalInfoActivity.EXTRA_SELECTED, -1));
        ArrayList<Options> back = r.getParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS);
        // Exactly one option comes back checked: the first lost its check and the tapped one
        // gained it.
        assertFalse(back.get(0).isCheck());
        assertTrue(back.get(1).isCheck());
    }
}
