/*
 * Binds zones into rows that show the zone name and its picture. The picture is loaded from the
 * zone's URL and fades in when not served from cache; a zone without an image URL gets a default
 * port picture.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.List;

public class ZoneHomeAdapterCache extends ArrayAdapter<Zone> {
	private static final String TAG = "ZoneHomeAdapter";
	
	private Context context;
	private LayoutInflater inflater;
	private int textViewResourceId;
	private Zone zone;
	private List<Zone> services;
	private String url_image;

	public ZoneHomeAdapterCache(Context context, int textViewResourceId,
			List<Zone> services) {
		super(context, textViewResourceId, services);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.services = services;		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {		
		// Each call inflates a fresh row and a fresh holder, ignoring the view passed in.
		v = inflater.inflate(textViewResourceId, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) v.findViewById(R.id.textViewZone);
		viewHolder.image = (NetworkedCacheableImageView) v.findViewById(R.id.imageViewZone);

		this.zone = services.get(position);
		viewHolder.name.setText(zone.getName());
		
		if(zone.getImageIphone640()!=null)
		{
			// If the image view already holds a bitmap drawable, its bitmap is recycled and no
			// image is loaded; otherwise the zone's URL is loaded.
			if(((BitmapDrawable)viewHolder.image.getDrawable())!=null)
			{
				Bitmap bmap = ((BitmapDrawable)viewHolder.image.getDrawable()).getBitmap();
				bmap.recycle();
			}
			else
			{
				url_image= zone.getImageIphone640();	             
				if (url_image != null)
				{
					// A false result from loadImage starts a 1300 ms fade from 20% to full opacity
					// that stays at full after it ends.
					boolean fromCache = viewHolder.image.loadImage(url_image, false);
					if(!fromCache)
					{
						AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
						animation1.setDuration(1300);
						animation1.setFillAfter(true);
						viewHolder.image.startAnimation(animation1);
					}
				}
				else
					viewHolder.image.setImageResource(R.drawable.puertos_default);	         
			}
		    	
			// The holder is attached to the row only when the zone has an image URL.
			v.setTag(viewHolder);
		}
		else
			viewHolder.image.setImageResource(R.drawable.puertos_default);
		return v;
	}
	
	static class ViewHolder {
		public TextView name;
		public NetworkedCacheableImageView image;
	
	}

}
