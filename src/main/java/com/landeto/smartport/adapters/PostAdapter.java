/*
 * Lists Post objects in rows, each with a title, an optional network image and a dd/MM/yyyy
 * creation date, recycling row views through a ViewHolder stored in each view's tag. The list
 * passed in is the one ArrayAdapter keeps and mutates, so clear and addAll change resources as
 * well. resourcesAll is a separate copy taken at construction, which showAll puts back into the
 * adapter.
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
import com.landeto.smartport.entities.Post;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *	Adapter to list Post
 */
public class PostAdapter extends ArrayAdapter {

	private static final String TAG = "PortProximityResourceAdapter";

	public List<Post> resources;
	private List<Post> resourcesAll;
	private Post resource;

	private int textViewResourceId;
	private String url_image;

	private Context context;
	private LayoutInflater inflater;

	public PostAdapter(Context context, int textViewResourceId, List<Post> resources) {
		super(context, textViewResourceId, resources);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.resources = resources;
		// Snapshot of the items at construction; posts added later through the adapter are not in
		// it.
		resourcesAll = new ArrayList<Post>();
		resourcesAll.addAll(resources);
		inflater =   (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v == null) {
			v = inflater.inflate(textViewResourceId, null);

			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.postTitle);
			holder.img = (NetworkedCacheableImageView) v.findViewById(R.id.imageViewPost);
			holder.date = (TextView) v.findViewById(R.id.textViewDatePost);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// resource is overwritten on each bind and only refers to the current row's post while
		// getView runs.
		resource = resources.get(position);

		if(resource.getName() != null) {
			holder.name.setText(resource.getName());
		}
		url_image = resource.getImage();
		// A null image URL hides the image with GONE, so it takes no space. Otherwise the view is
		// made visible again in case the recycled row had hidden it.
		if(url_image!=null) {
			holder.img.setVisibility(View.VISIBLE);

			// loadImage returns true when the image came from the cache. Only a fresh load fades
			// in, from 20% to full opacity over 1300 ms, and setFillAfter keeps the final opacity.
			boolean fromCache = holder.img.loadImage(url_image,true);
			if(!fromCache) {
				AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
				animation1.setDuration(1300);
				animation1.setFillAfter(true);
				holder.img.startAnimation(animation1);
			}
		}
		else{
			holder.img.setVisibility(View.GONE);
		}

		if(resource.getCreatedAt() != null) {
			Date date = resource.getCreatedAt();
			// Locale.US fixes the digits and the day/month/year order regardless of the device
			// locale.
			SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
			holder.date.setText(spf.format(date));
		}
		return v;
	}

	static class ViewHolder {
		public TextView name;
		public NetworkedCacheableImageView img;
		public TextView date;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showAll(){
		clear();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addAll(resourcesAll);
		}

		notifyDataSetChanged();
	}

	public void filterByCategory(String category){
		clear();
		notifyDataSetChanged();
	}
}
