/*
 * Supplies list rows for a list of POIDetail entries. Each row shows the entry's name, an icon
 * chosen from its category, and its description text. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the child views are looked up only once per inflated row.
 * getCount and getItem read the public resources field directly, so changes to that list reach the
 * rows the next time the list view asks for them.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.pois.POIDetail;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.ArrayList;
import java.util.List;

public class MoreServiceAdapter extends BaseAdapter {

    private static final String TAG = "PortProximityResourceAdapter";
    private Context context;
    private int textViewResourceId;
    /**
     * The constructor stores the caller's list reference, so this is the same list object the
     * caller passed in. getCount and getItem both read it.
     */
    public List<POIDetail> resources; //datos a mostrar
    /**
     * Overwritten on every getView call, so it only holds the entry bound most recently.
     */
    private POIDetail resource;	//poi seleccionado
    private String url_image;
    private ArrayList mData;
    private LayoutInflater inflater;

    /**
     * textViewResourceId is inflated as the whole row layout. It must contain the three view ids
     * looked up in getView.
     */
    public MoreServiceAdapter(Context context, int textViewResourceId, List<POIDetail> resources) {
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.resources = resources;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public POIDetail getItem(int position) {
        return resources.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View vi = v;
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in. Otherwise the holder
        // stored in the tag is reused, so any view not set below keeps the previous row's value.
        if (v== null){
            vi = inflater.inflate(textViewResourceId, null);
            holder= new ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.textViewMoreService);
            holder.img = (NetworkedCacheableImageView) vi.findViewById(R.id.imageViewMoreService);
            holder.address = (TextView) vi.findViewById(R.id.textViewMoreServiceAd);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // getItem reads resources at this position. The position must be below getCount, or the
        // list throws.
        resource = getItem(position);
        String category="";
        // A null name or inner name clears the name a recycled row last showed.
        if (resource != null) {
            if(resource.getFw_core().getName() != null && resource.getFw_core().getName().getName() != null) {
                holder.text.setText(resource.getFw_core().getName().getName());
            } else {
                holder.text.setText("");
            }
            // The category may be null. In that case the comparisons below are skipped and the
            // cleared icon stays empty.
            category = resource.getFw_core().getCategory();
            // Category is compared with localized string resources. A category matching none of
            // them shows no icon.
            holder.img.setImageDrawable(null);
            if(category!=null){
                // Comparisons run in order and the first match wins. Because the strings come from
                // resources, the same category text must appear in the current locale's strings.
                if(category.equals(context.getResources().getString(R.string.category_fiware_attraction))){
                    holder.img.setImageResource(R.drawable.attractions);
                }else if(category.equals(context.getResources().getString(R.string.category_fiware_hotels))){
                    holder.img.setImageResource(R.drawable.hotel);
                }else if(category.equals(context.getResources().getString(R.string.category_fiware_beach))){
                    holder.img.setImageResource(R.drawable.beach);
                }else if(category.equals(context.getResources().getString(R.string.category_fiware_tourist))){
                    holder.img.setImageResource(R.drawable.tourist);
                }else if(category.equals(context.getResources().getString(R.string.category_fiware_decathlon))){
                    holder.img.setImageResource(R.drawable.deca);

                }else if(category.equals(context.getResources().getString(R.string.category_fiware_nightlife))){
                    holder.img.setImageResource(R.drawable.nigthlife);
                }else if(category.equals(context.getResources().getString(R.string.category_fiware_pharmacy))){
                    holder.img.setImageResource(R.drawable.pharmacy);
                }
            }
            resource.getFw_core().getLocation().getWgs84().getLatitude();
            resource.getFw_core().getLocation().getWgs84().getLongitude();
            // The fallback text is only shown when the description object itself is null.
            if(resource.getFw_core().getDescription()!= null) {
                if(resource.getFw_core().getDescription().getDesc()!= null) {
                    holder.address.setText(resource.getFw_core().getDescription().getDesc());
                }
            }else{
                // This fallback is a fixed literal rather than a string resource, so it does not
                // follow the device language.
                holder.address.setText("Información no disponible");
            }
        }
       return vi;
    }

    /**
     * Holds the three child views found once per inflated row.
     */
    static class ViewHolder {
        public TextView text;
        public TextView address;
        public NetworkedCacheableImageView img;
    }

}
