package com.landeto.smartport.ui.keys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.landeto.smartport.entities.KeysResponse;

/**
 * Hosts the SMS code step of the keys registration (extras "latitude", "longitude", "phone");
 * once the code is accepted it shows the keys list with the rentings of the answer.
 */
public class KeysRegisterValidate extends ActionBarActivity implements
		KeysRegisterValidateFragment.OnFragmentInteractionListener, KeysFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					KeysRegisterValidateFragment.newInstance(getIntent().getDoubleExtra("latitude", 0),
							getIntent().getDoubleExtra("longitude", 0), getIntent().getStringExtra("phone")))
					.commit();
		}
	}

	@Override
	public void onFragmentInteraction(String action, KeysResponse response) {
		if ("OK".equals(action)) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, KeysFragment.newInstance(response, null)).commit();
		}
	}

	@Override
	public void onFragmentInteraction(String id) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
