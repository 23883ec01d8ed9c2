/*
 * Binds each list element to a key_row view, showing the name of the renting the element holds and
 * the name of that renting's parking.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.keys.Renting;
import com.landeto.smartport.entities.weather.Item;

import java.util.ArrayList;

/**
 * Rows of the keys list: one per renting, with its name and its parking.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private LayoutInflater vi;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are rewritten, so both must be set on
		// every call. Each renting must have a parking, because getParking() is dereferenced
		// without a check.
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.key_row, parent, false);
		}

		Renting r = getItem(position).getItem();
		((TextView) v.findViewById(R.id.textViewRentingName)).setText(r.getName());
		((TextView) v.findViewById(R.id.textViewRentingParking)).setText(r.getParking().getName());

		return v;
	}
}
