/*
 * Exercises the boats list shown in MainActivity and the BoatInfoActivity form used to add or edit
 * a boat, against a stubbed backend, for users logged in with a good or a wrong token. boats()
 * starts MainActivity on the boats drawer row. The at and row helpers find boats by name through
 * the list adapter, so tests do not depend on row order, and loaded waits for the loader to hide.
 * After the form saves and finishes, MainActivity is paused and resumed, which is expected to
 * reload the list with the change.
 */
package com.landeto.smartport.ui.boats;

import static com.landeto.smartport.TestUtil.logIn;
import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.entities.Options;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.user.ModifyPersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** My boats (drawer row Boats) and adding or editing a boat from that list. */
@RunWith(RobolectricTestRunner.class)
public class BoatsTest {

    private ActivityController<MainActivity> boats() {
        // The "POS" extra selects the drawer row at start, and setup drives the activity through
        // create, start and resume.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("POS", MainActivity.POS_BOATS);
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    private static void loaded(Activity a) throws InterruptedException {
        // The loader turning invisible marks the end of loading whether or not boats came back, so
        // it is used where no particular row is awaited.
        waitUntil(() -> a.findViewById(R.id.loader_boats_all).getVisibility() == View.INVISIBLE);
    }

    /** The list position of the boat with that name, or -1. */
    private static int at(Activity a, String name) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first match, scanning the rows the adapter currently holds.
            if (name.equals(((Boat) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The row shown for the boat with that name, or null. */
    private static View row(Activity a, String name) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        int i = at(a, name);
        // A null convertView makes the adapter build a fresh row from the current data.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }


    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    @Test
    public void myBoatsListsTheUsersBoatsWithTheirTypeAndSizes() throws Exception {
        logIn("1", "Ana", "Marin", "token-ana-1");
        Activity a = boats().get();
        // The list fills asynchronously, so the test waits until the named row exists.
        waitUntil(() -> row(a, "Tramontana") != null);
        View tramontana = row(a, "Tramontana");
        assertEquals("Sailboat", text(tramontana, R.id.textViewType));
        // The sizes are expected as plain decimals: beam 2.4, length 6.8, draught 0.9.
        assertEquals("2.4", text(tramontana, R.id.textViewBeam));
        assertEquals("6.8", text(tramontana, R.id.TextViewLength));
        assertEquals("0.9", text(tramontana, R.id.textViewDraught));
        assertNotNull(row(a, "Gaviota"));
        assertEquals(MainActivity.POS_BOATS, MainActivity.mDrawerList.getCheckedItemPosition());
    }

    @Test
    public void noBoatsTurnsTheHelm() throws Exception {
        // This user is expected to have no boats in the stub.
        logIn("2", "Jordi", "Puig", "token-jordi-2");
        Activity a = boats().get();
        loaded(a);
        assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        // An empty list is expected to show the empty view and animate the helm image.
        assertFalse(shadowOf((View) a.findViewById(R.id.imageViewTimon)).getAnimations().isEmpty());
    }

    @Test
    public void aWrongTokenIsRefusedAndNothingIsShown() throws Exception {
        // User 1's id with a token that does not match.
        logIn("1", "Ana", "Marin", "not-ana");
        Activity a = boats().get();
        loaded(a);
        assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
        // Unlike the empty-list case, the refusal is expected to show no helm animation and no
        // dialog.
        assertTrue(shadowOf((View) a.findViewById(R.id.imageViewTimon)).getAnimations().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void editingABoatChangesItsTypeAndLengthInTheList() throws Exception {
        logIn("1", "Ana", "Marin", "token-ana-1");
        ActivityController<MainActivity> main = boats();
        Activity a = main.get();
        waitUntil(() -> row(a, "Gaviota") != null);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        list.performItemClick(row(a, "Gaviota"), at(a, "Gaviota"), 0);

        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(BoatInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The boat travels as a Parcelable under the extra_boat key, and its registration
        // identifies it.
        Boat sent = edit.getParcelableExtra(a.getString(R.string.extra_boat));
        assertEquals("7-BA-1-123-05", sent.getVesselRegistration());

        BoatInfoActivity info = Robolectric.buildActivity(BoatInfoActivity.class, edit).setup().get();
        assertEquals("Gaviota", ((TextView) info.findViewById(R.id.editTextBoatName)).getText().toString());
        // When editing, the registration field is disabled. In the add test it is typed in.
        assertFalse(info.findViewById(R.id.editTextBoatRegistration).isEnabled());
        assertEquals("Motorboat", ((TextView) info.findViewById(R.id.textViewBoatType)).getText().toString());

        // the type is picked in the pick-one list (code 7), the current one checked
        info.findViewById(R.id.textViewBoatType).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(ModifyPersonalInfoActivity.CODE_BOAT_TYPE, pick.getIntExtra(ModifyPersonalInfoActivity.EXTRA_MODIFY, 0));
        ArrayList<Options> options = pick.getParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS);
        // Six type options are expected, with index 1 checked because it is the current Motorboat.
        assertEquals(6, options.size());
        assertTrue(options.get(1).isCheck());
        ModifyPersonalInfoActivity picker = Robolectric.buildActivity(ModifyPersonalInfoActivity.class, pick).setup().get();
        ListView types = (ListView) picker.findViewById(R.id.listView);
        // Choosing index 2 is expected to give Catamaran, and the picker stores its choice as its
        // result.
        types.performItemClick(null, 2, 2);
        // Robolectric does not route results between separately built activities, so the picker's
        // result intent is handed to the form by hand.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Catamaran", ((TextView) info.findViewById(R.id.textViewBoatType)).getText().toString());

        type(info, R.id.editTextBoatLength, "10.2");
        info.findViewById(R.id.buttonSaveBoat).performClick();
        // The form finishes only after the save is accepted, so the test waits for isFinishing.
        waitUntil(info::isFinishing);

        // Pausing and resuming is what is expected to make the list reload.
        main.pause().resume();
        // The test waits for the new length as well as the row, since a row holding the old data
        // may appear first.
        waitUntil(() -> row(a, "Gaviota") != null && "10.2".equals(text(row(a, "Gaviota"), R.id.TextViewLength)));
        assertEquals("Catamaran", text(row(a, "Gaviota"), R.id.textViewType));
        // The unchanged beam of 3.2 shows that editing kept the fields that were not touched.
        assertEquals("3.2", text(row(a, "Gaviota"), R.id.textViewBeam));
    }

    @Test
    public void addingABoatFromTheMenuNeedsANameAndShowsItInTheList() throws Exception {
        logIn("1", "Ana", "Marin", "token-ana-1");
        ActivityController<MainActivity> main = boats();
        Activity a = main.get();
        loaded(a);
        shadowOf(a).clickMenuItem(R.id.action_add_boat);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(BoatInfoActivity.class.getName(), add.getComponent().getClassName());
        // No extras means the form opens empty, in add mode.
        assertNull(add.getExtras());

        BoatInfoActivity info = Robolectric.buildActivity(BoatInfoActivity.class, add).setup().get();
        info.findViewById(R.id.buttonSaveBoat).performClick();
        // Saving without a name is expected to toast and keep the form open.
        assertEquals(info.getString(R.string.message_boat_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        type(info, R.id.editTextBoatName, "Levante");
        type(info, R.id.editTextBoatRegistration, "7-VA-3-777-11");
        type(info, R.id.editTextBoatLength, "12");
        type(info, R.id.editTextBoatBeam, "3.9");
        type(info, R.id.editTextBoatDraught, "1.8");
        info.findViewById(R.id.textViewBoatType).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // The result "3" is passed straight back without building the picker, and is expected to
        // mean Yacht.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ModifyPersonalInfoActivity.EXTRA_RESULT, "3"));
        info.findViewById(R.id.buttonSaveBoat).performClick();
        waitUntil(info::isFinishing);

        main.pause().resume();
        waitUntil(() -> row(a, "Levante") != null);
        assertEquals("Yacht", text(row(a, "Levante"), R.id.textViewType));
        // The length is expected as typed, "12", without a decimal part.
        assertEquals("12", text(row(a, "Levante"), R.id.TextViewLength));
    }
}
