/*
 * Renders each port Category as a row with its name and an image fetched from getImageIphone640's
 * URL, and falls back to the puertos_default drawable when that URL is null. Rows are recycled,
 * but their child views are looked up afresh on every call.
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
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.List;

public class CategoryHomeAdapterCache extends ArrayAdapter {

	private Context context;
	private int textViewResourceId;
	private List<Category> services;
	private Category category;
	private LayoutInflater inflater;

	private String url_image;

	public CategoryHomeAdapterCache(Context context, int textViewResourceId,
			List<Category> services) {
		super(context, textViewResourceId, services);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.services = services;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View vi = v;

		if (v == null) {
			vi = inflater.inflate(textViewResourceId, null);
		}

		// A fresh holder is built on every call and stored as the tag only for rows that have an
		// image, and nothing here reads the tag back.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) vi.findViewById(R.id.textViewZone);
		viewHolder.image = (NetworkedCacheableImageView) vi
				.findViewById(R.id.imageViewZone);

		category = services.get(position);
		viewHolder.name.setText(category.getName());

		if (category.getImageIphone640() != null) {
			url_image = category.getImageIphone640();
			if (url_image != null) {
				// Passes false as the second argument, unlike the alert and boat adapters, and
				// treats the returned flag as a cache hit, so only network loads fade in.
				boolean fromCache = viewHolder.image.loadImage(url_image, false);
				if (!fromCache) {
					// The image come from network. We will fade in it.
					AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
					animation1.setDuration(1300);
					animation1.setFillAfter(true);
					viewHolder.image.startAnimation(animation1);
				}
			} else {
				viewHolder.image.setImageResource(R.drawable.puertos_default);
			}
			vi.setTag(viewHolder);
		} else {
			// Resetting to the default image keeps a recycled row from showing a previous
			// category's picture.
			viewHolder.image.setImageResource(R.drawable.puertos_default);
		}
		return vi;
	}

	static class ViewHolder {
		public TextView name;
		public NetworkedCacheableImageView image;
	}

}
