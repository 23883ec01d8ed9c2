package com.landeto.smartport.adapters;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.PortResource;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 *         Port resources adapter
 */

public class PortResourceAdapterCache extends ArrayAdapter
	{
	private static final String TAG       = "PortResourceAdapter";

	private List<PortResource>  services;
	private List<PortResource>  servicesAll;
	private int                 textViewResourceId;
	private Context             context;
	/**
	 * Inflater used to create port resource item views.
	 */
	private LayoutInflater      inflater;
	private PortResource        service;
	private String              url_image;

	/**
	 * The list passed in backs the adapter directly, while servicesAll keeps a separate copy of
	 * its starting contents so that filtering and showAll can rebuild the list after clear() has
	 * emptied it.
	 */
	public PortResourceAdapterCache(Context context, int textViewResourceId, List<PortResource> services)
		{
		super(context, textViewResourceId, services);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.services = services;
		this.servicesAll = new ArrayList<PortResource>();
		this.servicesAll.addAll(services);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null)
			{
			convertView = this.inflater.inflate(this.textViewResourceId, null);
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textViewPortResourceName);
			holder.image = (NetworkedCacheableImageView) convertView.findViewById(R.id.imageViewPortResource);
			holder.location = (TextView) convertView.findViewById(R.id.textViewPortResourceLocation);
			convertView.setTag(holder);
			}
		else
			{
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
			}

		// Bind the data efficiently with the holder.
		this.service = this.services.get(position);

		boolean fromCache;

		// Clears any image left over from a recycled row, so the previous resource's picture does
		// not show while the new one loads.
		holder.image.setImageResource(0);

		holder.name.setText(service.getName());

		holder.location.setText(service.getAddress());

		// Keep this row's resource for the click handler
		final PortResource rowService = this.service;

		holder.location.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
					{
						// The coordinates are the strings the server sent, with their decimal dot.
						String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s,%s", rowService.getLat(), rowService.getLongitude());
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						// First tries the Maps app directly; if it is not installed, any handler
						// for the URI is tried, and a toast is shown when none exists.
						intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						try
							{
								// Needed because the context may not be an Activity, and starting
								// an activity from another context requires a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PortResourceAdapterCache.this.context.startActivity(intent);
							}
						catch (android.content.ActivityNotFoundException ex)
							{
								try
									{
										Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
										PortResourceAdapterCache.this.context.startActivity(unrestrictedIntent);
									}
								catch (ActivityNotFoundException innerEx)
									{
										Toast.makeText(PortResourceAdapterCache.this.context, PortResourceAdapterCache.this.context.getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
									}
							}
					}
			});

		this.url_image = service.getImg_med();

		if (this.url_image != null)
			{
			fromCache = holder.image.loadImage(this.url_image, false);

			// The fade-in only plays for images that did not come from the cache, so rows that are
			// already cached appear without flicker.
			if (!fromCache)
				{
				AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
				animation1.setDuration(1300);
				animation1.setFillAfter(true);
				holder.image.startAnimation(animation1);
				}
			}
		else
			{
				holder.image.setImageDrawable(new ColorDrawable(this.context.getResources().getColor(com.landeto.smartport.R.color.black_b)));

			}

		return convertView;
		}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showAll()
		{
			this.clear();

			// ArrayAdapter.addAll exists only from API 11; older devices add items one at a time.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					this.addAll(this.servicesAll);
				}
			else
				{
					for (PortResource service : this.servicesAll)
						{
							this.add(service);
						}
				}

			this.notifyDataSetChanged();
		}

	/**
	 * Exact, case-sensitive match on category; a resource whose category is null throws here.
	 */
	public void filterByCategory(String category)
		{
			this.clear();
			for (PortResource service : this.servicesAll)
				{
				if (service.getCategory().equals(category))
					{
					this.add(service);
					}
				}
			this.notifyDataSetChanged();
		}

	static class ViewHolder
		{
			public NetworkedCacheableImageView image;
			public TextView                    name;
			public TextView                    description;
			public TextView                    location;
		}
	}
