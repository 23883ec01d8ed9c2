/*
 * Runs a two-step mooring flow in the containerMooring area: first DateMooringFragment, then
 * BoatMooringFragment. It implements both fragments' listeners. A valid date pair replaces the
 * date step with the boat step, and a RESULT_OK from the add-boat screen puts in a fresh boat
 * fragment so the boat list reloads.
 */
package com.landeto.smartport.ui.mooring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Boat;

public class MooringActivity extends ActionBarActivity implements DateMooringFragment.OnFragmentInteractionListener, BoatMooringFragment.OnFragmentInteractionListener{

    private static final int REGISTER_IOMANDO_VALIDATE = 5;
    Double lat;
    Double longitude;

    /**
     * Reassigned in onResume and before each transaction, because onCreate sets it only on first
     * creation.
     */
    public FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView; the action
        // bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mooring);

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding one here would stack a duplicate.
        if (savedInstanceState == null) {

            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.fragment_slide_in,
                    R.anim.fragment_slide_out);
            DateMooringFragment fragment = DateMooringFragment.newInstance();
            ft.add(R.id.containerMooring, fragment).commit();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.keys_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        fragmentManager =  getSupportFragmentManager();

    }

    @Override
    public void onFragmentInteraction(String code, String value1, String value2) {
        // Only CODE_DATE advances the flow; any other code does nothing.
        if(code.equals(DateMooringFragment.CODE_DATE)) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.fragment_slide_in,
                    R.anim.fragment_slide_out);

            BoatMooringFragment fragment = BoatMooringFragment.newInstance();

            // replace removes the date fragment. Without addToBackStack, the back button leaves
            // the activity instead of returning to the dates.
            ft.replace(R.id.containerMooring, fragment).commit();

        }
    }

    @Override
    public void onFragmentInteraction(Boat b) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {

            // This request code arrives here because BoatMooringFragment starts BoatInfoActivity
            // through this activity.
            case BoatMooringFragment.BOAT_ADD:

                switch(resultCode) {
                    case Activity.RESULT_OK:
                        fragmentManager = getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // A new instance runs GetBoatsTask again in onCreateView, so a newly added
                        // boat appears. Other result codes leave the current fragment in place.
                        BoatMooringFragment fragment = BoatMooringFragment.newInstance();
                        ft.replace(R.id.containerMooring, fragment).commit();
                        break;
                }
                break;
        }
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_keys_register, container, false);
        }
    }
}
