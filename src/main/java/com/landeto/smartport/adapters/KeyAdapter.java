/*
 * Shows the name of each Renting in a list row. A ViewHolder stored as the row's tag keeps the
 * name TextView, so findViewById runs only when a row is first inflated, and recycled rows just
 * rebind the text.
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

import java.util.List;

public class KeyAdapter extends ArrayAdapter {

	/** Context */
	private Context context;

	/** Current renting */
	private Renting service;

	/** List of rentings */
	private List<Renting> services;

	/** Row resource to associate it to our screen */
	private int textViewResourceId;

	/** Services name */
	private TextView keyName;

	/** Inflater */
	private LayoutInflater inflater;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param services
	 */
	public KeyAdapter(Context context, int textViewResourceId, List<Renting> services) {
		// The superclass holds the same list, so the row count follows services and any changes
		// made to it through the adapter.
		super(context, textViewResourceId, services);

		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.services = services;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View vi = v;
		ViewHolder viewHolder;

		if (v == null) {

			vi = inflater.inflate(textViewResourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) vi.findViewById(R.id.textViewRentingName);

			vi.setTag(viewHolder);
		} else {
			// A recycled view is assumed to come from this adapter and to carry a ViewHolder tag;
			// any other view would fail the cast.
			viewHolder = (ViewHolder) vi.getTag();
		}

		// Overwritten on each call, so the field only ever holds the most recently bound renting.
		service = services.get(position);
		viewHolder.name.setText(service.getName());

		return vi;
	}

	static class ViewHolder {
		public TextView name;
	}

}
