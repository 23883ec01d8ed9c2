/*
 * Shows one key renting, received as a Parcelable extra, on a single screen. The action bar title
 * is the renting name, the text views show parking, address, space and hours, and one row per door
 * is added under the doors layout. The up button closes the screen with a slide animation.
 */
package com.landeto.smartport.ui.keys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.keys.Renting;

/**
 * Card of one key renting (extra "Renting" from KeysFragment): its parking, space, hours and the
 * doors the key opens.
 */
public class KeysDetailActivityCopy extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keys_detail);

		// The screen requires this extra: it is read without a null check, and every line below
		// dereferences it.
		Renting renting = getIntent().getParcelableExtra("Renting");

		getSupportActionBar().setTitle(renting.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Hours show the whole-time label when isWholeTime is true, otherwise "start - end", e.g.
		// start 8 and end 18 give "8 - 18".
		Renting.Parking parking = renting.getParking();
		((TextView) findViewById(R.id.textViewKeysDetailParking)).setText(parking.getName());
		((TextView) findViewById(R.id.textViewKeysDetailAddress)).setText(parking.getAddress() + ", " + parking.getCity());
		((TextView) findViewById(R.id.textViewKeysDetailSpace)).setText(renting.getParkingSpace().getName());
		((TextView) findViewById(R.id.textViewKeysDetailHours)).setText(renting.isWholeTime()
				? getString(R.string.label_keys_whole_time)
				: renting.getStartHour() + " - " + renting.getEndHour());

		LinearLayout doors = (LinearLayout) findViewById(R.id.linearLayoutKeysDetailDoors);
		// Rows are built in code, one TextView per door in list order; setPadding takes pixels, so
		// each row has 8 px above and below.
		for (Renting.Door door : parking.getDoors()) {
			TextView row = new TextView(this);
			row.setText(door.getName());
			row.setPadding(0, 8, 0, 8);
			doors.addView(row);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Called right after finish so the close uses these right-side animations instead of
			// the default transition.
			overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
