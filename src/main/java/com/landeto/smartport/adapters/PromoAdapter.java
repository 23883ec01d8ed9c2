/*
 * Lists Promo objects in rows showing a title, an optional network image and a dd/MM/yyyy creation
 * date. Row views are recycled through a ViewHolder kept in each view's tag. ArrayAdapter keeps
 * the passed list itself, so resources is the live data that clear and addAll change. resourcesAll
 * is an independent copy made in the constructor, which showAll loads back into the adapter.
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
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *	Adapter to list Promo
 */
public class PromoAdapter extends ArrayAdapter {

    private static final String TAG = "PortProximityResourceAdapter";

    public List<Promo> resources;
    private List<Promo> resourcesAll;
    private Promo resource;

    private int textViewResourceId;
    private String url_image;

    private Context context;
    private LayoutInflater inflater;

    public PromoAdapter(Context context, int textViewResourceId, List<Promo> resources) {
        super(context, textViewResourceId, resources);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.resources = resources;
        // Copy of the promos present at construction; anything added to the adapter afterwards is
        // not in it.
        resourcesAll = new ArrayList<Promo>();
        resourcesAll.addAll(resources);
        inflater =   (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // Only a missing view triggers inflation and the three findViewById lookups. A reused view
        // gets its cached holder back from the tag.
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

        // resource holds the current row's promo only while getView runs; the next bind replaces
        // it.
        resource = resources.get(position);

        if(resource.getName() != null) {
            holder.name.setText(resource.getName());
        }
        url_image = resource.getImage();
        // When there is no image URL, the image view is set to GONE and leaves no gap. When there
        // is one, visibility is restored, since the recycled row may have hidden it.
        if(url_image!=null) {
            holder.img.setVisibility(View.VISIBLE);

            // A true result from loadImage means the bitmap came from the cache and is shown at
            // once. Otherwise the image fades from 0.2 to 1.0 opacity over 1300 ms and stays
            // opaque through setFillAfter.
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
            // Using Locale.US keeps the day/month/year digits the same on every device locale.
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
