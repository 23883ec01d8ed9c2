/*
 * Shows each Boat in a row of a caller-supplied layout, caching the child views in a ViewHolder
 * kept as the row tag. Each row shows the boat's name, a type label looked up from a string array,
 * its beam, length and draught, and an image loaded from the boat's image URL when it has one or a
 * local drawable when it has none.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.List;

public class BoatsAdapterCache extends ArrayAdapter {

	private static final String TAG = "BoatAdapter";

	private Context context;
	private int textViewResourceId;
	public List<Boat> boats;
	private Boat boat;
	private LayoutInflater inflater;

	private String url_image;

	public BoatsAdapterCache(Context context, int textViewResourceId,
			List<Boat> boats) {
		super(context, textViewResourceId, boats);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.boats = boats;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View vi = v;
		ViewHolder holder;
		String type = "";

		if (v == null) {
			vi = inflater.inflate(textViewResourceId, null);

			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.textViewBoatName);
			holder.beam = (TextView) vi.findViewById(R.id.textViewBeam);
			holder.image = (NetworkedCacheableImageView) vi
					.findViewById(R.id.imageViewBoat);
			holder.type = (TextView) vi.findViewById(R.id.textViewType);
			holder.length = (TextView) vi.findViewById(R.id.TextViewLength);
			holder.draught = (TextView) vi.findViewById(R.id.textViewDraught);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		boat = boats.get(position);

		// Sets a local placeholder first, so a recycled row does not keep the previous boat's
		// picture while the new one loads.
		if (boat.getBoatImage() != null) {
			holder.image.setImageResource(R.drawable.img_default_port_list);
		} else {
			holder.image.setImageResource(R.drawable.imag_barco_lista);
		}
		holder.name.setText(boat.getName());
		String[] boatTypesArray = getContext().getResources().getStringArray(
				R.array.boat_types);
		// The stored type is an index into R.array.boat_types: "2" picks the third label, while a
		// non-numeric, null or out-of-range value throws and leaves the label blank.
		try {
			 type = boatTypesArray[Integer.valueOf(boat.getType())];
		} catch (Exception e) {
			type = "";
			e.printStackTrace();
		}
		holder.type.setText(type);

		holder.beam.setText(boat.getBeam());
		holder.length.setText(boat.getLength());
		holder.draught.setText(boat.getDraught());
		
		url_image = boat.getBoatImage();
		if (url_image != null) {
			// The returned flag is taken as a cache hit, and only network loads get the fade-in.
			boolean fromCache = holder.image.loadImage(url_image, true);
			if (!fromCache) {
				// The image come from network. We will fade in it.
				AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
				animation1.setDuration(1300);
				animation1.setFillAfter(true);
				holder.image.startAnimation(animation1);
			}
		} else {
			holder.image.setImageResource(R.drawable.imag_barco_lista);
		}

		return vi;
	}

	static class ViewHolder {
		public TextView name;
		public TextView description;
		public TextView draught;
		public TextView beam;
		public TextView length;
		public TextView type;
		public NetworkedCacheableImageView image;

	}
	

}
