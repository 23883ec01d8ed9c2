/*
 * Supplies a Spinner with boat names. The closed spinner shows the selected boat's name in
 * spinner_item, and each drop-down entry is inflated from spinner_item_list and filled with the
 * name of the boat at that position.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Boat;

import java.util.List;

public class BoatsMooringAdapter extends ArrayAdapter {

	private static final String TAG = "BoatAdapter";

	private Context context;
	private int textViewResourceId;
	public List<Boat> boats;
	private Boat boat;
	private LayoutInflater inflater;

	private String url_image;

	public BoatsMooringAdapter(Context context, List<Boat> boats) {
		// R.id.text1 tells ArrayAdapter which TextView inside spinner_item holds the text.
		super(context, R.layout.spinner_item, R.id.text1, boats);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.boats = boats;

		Log.v("SIZE BOATS", "" + this.boats.size());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View vi = v;
		ViewHolder holder = new ViewHolder();

		if (v == null) {

			vi = inflater.inflate(R.layout.spinner_item, null);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		setDropDownViewResource(R.layout.spinner_item);
		// The name view is looked up again on every call rather than once per inflated row.
		holder.name = (TextView) vi.findViewById(R.id.text1);

		boat = boats.get(position);
		if (boats.size() > 0) {
			holder.name.setText(boat.getName());
		} else {
			holder.name.setText("No tienes barco!");
		}

		return vi;
	}

	@Override
	public View getDropDownView(final int position,View convertView, ViewGroup parent){

		View row = convertView;

		if (row == null) {
			if (boats.size() == 0) {
				Toast.makeText(context, "Hola", Toast.LENGTH_SHORT).show();
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.spinner_item_list, parent,
						false);
			}
		}

		TextView label = (TextView) row.findViewById(R.id.text1);
		boat = boats.get(position);
		label.setText(boat.getName().toString());

		return label;
	}

	static class ViewHolder {
		public TextView name;
	}

}
