/*
 * Binds a list of Alert records to rows of a caller-supplied layout, reusing recycled rows through
 * a ViewHolder kept as the row tag so each child view is looked up once per inflated row. getView
 * fills the title, author, text and date, blanking any field that is null, and loads the icon
 * through NetworkedCacheableImageView, fading it in when the load is not a cache hit. showAll and
 * filterByCategory both start by clearing the adapter's list, and showAll then refills it from a
 * copy taken at construction.
 */
package com.landeto.smartport.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Alert;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlertAdapter extends ArrayAdapter {

	private static final String TAG = "PortProximityResourceAdapter";

	private Context context;
	private int textViewResourceId;
	public List<Alert> resources;
	/**
	 * A separate copy of the initial items, needed because ArrayAdapter.clear empties the same
	 * list object that resources points to.
	 */
	private List<Alert> resourcesAll;
	private Alert resource;
	private LayoutInflater inflater;

	private String url_image;

	public AlertAdapter(Context context, int textViewResourceId,
			List<Alert> services) {
		super(context, textViewResourceId, services);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.resources = services;
		this.resourcesAll = new ArrayList<Alert>();
		resourcesAll.addAll(services);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View vi = v;
		ViewHolder holder;

		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder stored as the tag; otherwise the tag already holds them.
		if (v == null) {
			vi = inflater.inflate(textViewResourceId, null);

			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.textPost);
			holder.name = (TextView) vi.findViewById(R.id.postTitle);
			holder.img = (NetworkedCacheableImageView) vi
					.findViewById(R.id.imageViewPost);
			holder.author = (TextView) vi.findViewById(R.id.textViewAuthor);
			holder.date = (TextView) vi.findViewById(R.id.textViewDatePost);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		resource = resources.get(position);
		// Null fields clear the recycled row's earlier text.
		if (resource.getTitle() != null) {
			holder.name.setText(resource.getTitle());
		} else {
			holder.name.setText("");
		}

		url_image = resource.getIcon();
		// Rows without an icon hide the image entirely (GONE) so the text takes its space, and a
		// recycled row is made VISIBLE again when the next item has one.
		if (url_image != null) {
			holder.img.setVisibility(View.VISIBLE);
			boolean fromCache = holder.img.loadImage(url_image, true);
			if (!fromCache) {
				// The image come from network. We will fade in it.
				AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
				// Fades from 20% to full opacity over 1.3 seconds, and fillAfter keeps the final
				// opaque state once the animation ends.
				animation1.setDuration(1300);
				animation1.setFillAfter(true);
				holder.img.startAnimation(animation1);
			}
		} else {
			holder.img.setVisibility(View.GONE);
		}

		if (resource.getAuthor() != null) {
			holder.author.setText(resource.getAuthor());
		} else {
			holder.author.setText("");
		}

		if (resource.getText() != null) {
			
			holder.text.setText(resource.getText());
		} else {
			holder.text.setText("");
		}

		if (resource.getCreatedAt() != null) {
			Date d = resource.getCreatedAt();
			// Formats as a two-digit day, a two-digit month and a four-digit year separated by
			// slashes, and Locale.US keeps the digits ASCII whatever the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.US);
			holder.date.setText(sdf.format(d));
		} else {
			holder.date.setText("");
		}

		return vi;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showAll() {
		clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addAll(resourcesAll);
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the displayed list and signals the change to the attached view.
	 */
	public void filterByCategory(String filter) {
		clear();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		public TextView text;
		public TextView name;
		public NetworkedCacheableImageView img;
		public TextView author;
		public TextView date;
		
	}

}
