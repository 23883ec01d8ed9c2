/*
 * Binds tips into rows that show the author's name, the author's photo and the tip text, reusing
 * row views through a ViewHolder. Photos are loaded over the network and fade in when they are not
 * already cached. The constructor keeps a separate copy of the starting list in resourcesAll, so
 * showAll can put the items back after the shown list has been cleared.
 */
package com.landeto.smartport.adapters;

import android.annotation.SuppressLint;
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
import com.landeto.smartport.entities.foursquare.ItemTip;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.ArrayList;
import java.util.List;

public class TipAdapterCache extends ArrayAdapter  {
    private static final String TAG = "PortProximityResourceAdapter";
    
    private Context context;
    private LayoutInflater inflater;
    private int textViewResourceId;
    private ItemTip resource;
    public List<ItemTip> resources;
    /**
     * ArrayAdapter works on the passed list itself, so clear() also empties resources; this copy
     * keeps the starting items for showAll.
     */
    private List<ItemTip> resourcesAll;

    private String url_image;
    
    public TipAdapterCache(Context context, int resource, List<ItemTip> resources) {
        super(context, resource, resources);
        this.context = context;
        this.textViewResourceId = resource;
        this.resources = resources;
        this.resourcesAll = new ArrayList<ItemTip>();
        this.resourcesAll.addAll (resources);
        this.inflater = (LayoutInflater) context.getSystemService(Context.
            LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;

        // The three child views are looked up only for a newly inflated row; a recycled row gets
        // its holder back from its tag.
        if (v == null)
        {
        	v = inflater.inflate(textViewResourceId, null);
            holder = new ViewHolder();
           
            holder.image = (NetworkedCacheableImageView) v.findViewById(
                    R.id.imageViewPost);
            holder.text = (TextView) v.findViewById(R.id.textViewTipUser);
            holder.name = (TextView) v.findViewById(R.id.postTitle);
            
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        this.resource = resources.get(position);        
        
        if (resource.getUser() != null)
        {
        	// The name starts with a space, so first name F and last name L give " F L", and a
        	// lone last name L gives "  L".
        	String name=" ";
        	
        	if(resource.getUser().getFirstName()!=null)
        		name=name.concat(resource.getUser().getFirstName());
        	if(resource.getUser().getLastName()!=null)
        		name=name.concat(" "+resource.getUser().getLastName());
        		
        	holder.name.setText(name);
        	
        	url_image = null;
        	// The photo URL is the photo's prefix, then the size 120x120, then its suffix.
        	if(resource.getUser().getPhoto()!=null)
        		url_image= resource.getUser().getPhoto().getPrefix()+"120x120"+resource.getUser().getPhoto().getSuffix();
             
             
             // Without a photo, the image is set to the black_b colour resource instead.
             if (url_image != null)
             {
                 boolean fromCache = holder.image.loadImage(url_image, false);
                 // When loadImage returns false, the image fades from 20% to full opacity over
                 // 1300 ms, and setFillAfter keeps the final opacity.
                 if(!fromCache)
                 {
                     AlphaAnimation animation1 = new AlphaAnimation(0.2f, 1.0f);
                     animation1.setDuration(1300);
                     animation1.setFillAfter(true);
                     holder.image.startAnimation(animation1);
                 }
             }
             else
            	 holder.image.setImageResource(R.color.black_b);
            holder.text.setText(resource.getText());
            
        }
        
        return v;
    }
    
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showAll() {
        this.clear();
        
        // The snapshot is re-added only on API 11 and later, where addAll exists; the clear and
        // the notify run on every version.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            this.addAll(resourcesAll);
        notifyDataSetChanged();
    }
    
    public void filterByCategory(String category) {
        this.clear();
        notifyDataSetChanged();
    }
    
    static class ViewHolder
    {
        public TextView text;
        public NetworkedCacheableImageView image;
        public TextView name;
        
    }


}
