/*
 * Lists Options rows, each showing a name and a check image that is visible only when the option's
 * isCheck is true. Recycled views are reused, but the child views are looked up again and a new
 * ViewHolder is made on every call. The holder is set as the row tag and is not read back anywhere
 * in this adapter.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Options;

import java.util.ArrayList;

public class ModifyItemsAdapter extends ArrayAdapter {

	/** Context */
	private Context context;

	/** Current option */
	private Options options;

	/** List of options */
	private ArrayList<Options> services;

	/** Row resource to associate it to our screen */
	private int layout;

	/** Services name */
	private TextView keyName;

	/** Inflater */
	private LayoutInflater inflater;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param layout
	 * @param services
	 */
	public ModifyItemsAdapter(Context context, int layout, ArrayList<Options> services) {
		super(context, layout, services);

		this.context = context;
		this.layout = layout;
		this.services = services;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View vi = v;

		if (v == null) {

			vi = inflater.inflate(layout, null);
		}

		// A new holder is built on every bind, so findViewById runs for recycled rows too.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) vi.findViewById(R.id.TextViewOptionRow);
		viewHolder.check = (ImageView) vi.findViewById(R.id.imageButtonOptionCheck);

		// Overwritten on each call, so the field only ever holds the most recently bound option.
		options = services.get(position);
		
		viewHolder.name.setText(options.getName());
		if (options.isCheck()) {
			viewHolder.check.setVisibility(ImageView.VISIBLE);
		} else {
			// INVISIBLE keeps the check image's space, so the name stays in place whether or not
			// the option is checked.
			viewHolder.check.setVisibility(ImageView.INVISIBLE);
		}
		
		vi.setTag(viewHolder);

		return vi;
	}

	static class ViewHolder {
		public TextView name;
		public ImageView check;
	}

}
