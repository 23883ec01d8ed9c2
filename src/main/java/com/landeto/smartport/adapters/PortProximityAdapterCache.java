/*
 * Supplies list rows for venue items near a port. Each row shows the venue's name, its distance in
 * km, its rating and an image. Tapping the distance opens directions in Google Maps, falling back
 * to any URL handler and then to a toast. The image is the venue's first photo URL when there is
 * one. Otherwise it is an icon chosen from the category string given at construction. The
 * constructor copies the list into resourcesAll, and showAll and filterByCategory clear the
 * adapter's backing list, which is also resources, and refill it from that copy.
 */
package com.landeto.smartport.adapters;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.foursquare.Item;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortProximityAdapterCache extends ArrayAdapter<Item> {

    private static final String TAG = "PortProximityResourceAdapter";
    /**
     * The same list that ArrayAdapter uses as its backing store, so clear and add in the filter
     * methods change it too.
     */
    private List<Item> resources; //datos a mostrar
    private Item resource;	//poi seleccionado
    private Context context;
    private int textViewResourceId;
    /**
     * A snapshot taken at construction. It is the only source for showAll and filterByCategory.
     */
    private List<Item> resourcesAll;
    private String url_image;
    private LayoutInflater inflater;
    /**
     * Set at construction and used only by setImage to pick the fallback icon. It must be non-null
     * because setImage calls equals on it.
     */
    private String category;
    private boolean isSet;

    public PortProximityAdapterCache(Context context, int textViewResourceId, List<Item> resources, String category) {
        super(context, textViewResourceId, resources);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.resources = resources;
        this.resourcesAll = new ArrayList<Item>();
        this.resourcesAll.addAll(resources);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.category = category;
        this.isSet = false;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View vi = v;
        ViewHolder holder;

        // A new row is inflated only when no recycled view is passed in. Otherwise the holder from
        // the tag is reused.
        if (v== null) {
            vi = inflater.inflate(textViewResourceId, null);
            holder= new ViewHolder();
            holder.name = (TextView) vi.findViewById(R.id.textNRName);
            holder.image = (NetworkedCacheableImageView) vi.findViewById(R.id.imageNearResource);
            holder.address = (TextView) vi.findViewById(R.id.textNRAddress);
            holder.rating = (TextView) vi.findViewById(R.id.textNRRate);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder)  vi.getTag();
        }
        // Read from the backing list, so after filtering, positions index the filtered rows.
        resource = resources.get(position);
        holder.name.setText(resource.getVenue().getName());

        // The distance string is divided by 1000 and labelled km, so it is read as metres.
        // Example: "1534" gives 1.534, shown as "1.53 km". DecimalFormat follows the default
        // locale, so the separator may be a comma. Without a distance the text and the click
        // listener are cleared.
        if (resource.getVenue().getLocation().getDistance() != null) {
            String d = resource.getVenue().getLocation().getDistance();
            // A distance that is not numeric makes Float.valueOf throw NumberFormatException.
            Float number = Float.valueOf(d);
            number=number/1000;
            DecimalFormat df = new DecimalFormat("#.##");
            holder.address.setText(context.getString(R.string.label_distance_from_port) + " " + df.format(number) + " km");

            // The click handler must use this row's venue, not the last one bound
            final Item clickedResource = resource;
            holder.address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.v("Latitud NR", "" + Float.valueOf(clickedResource.getVenue().getLocation().getLat()));
                    Log.v("Latitud NR", "" + Float.valueOf(clickedResource.getVenue().getLocation().getLng()));
                    Log.v("Latitud NR double", clickedResource.getVenue().getLocation().getLat());
                    Log.v("Latitud NR double", clickedResource.getVenue().getLocation().getLng());

                    // Locale.ENGLISH keeps the decimal separator a period in the URL. Each
                    // coordinate gets ten decimals.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%.10f,%.10f",
                            Double.valueOf(clickedResource.getVenue().getLocation().getLat()),
                            Double.valueOf(clickedResource.getVenue().getLocation().getLng()));
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // This targets the Maps app activity explicitly. If it is missing, the catch
                    // retries with an implicit intent.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            context.startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(context, context.getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            holder.address.setText("");
            holder.address.setOnClickListener(null);
        }

        // Reset on every bind so a recycled row does not reuse the previous venue's photo URL.
        url_image = null;
        // The URL is prefix + width + "x" + height + suffix, taken from the first item of the
        // first group. For example, prefix "P", width 300, height 200 and suffix "S" give
        // "P300x200S". Only a non-empty group list is checked, so that first group must hold at
        // least one item.
        if (resource.getVenue().getPhotos().getGroups().size() !=0) {	//De momento se recoge la primera imagen
            url_image = resource.getVenue().getPhotos().getGroups().get(0).getItems().get(0).getPrefix()
                    +resource.getVenue().getPhotos().getGroups().get(0).getItems().get(0).getWidth()
                    +"x"+resource.getVenue().getPhotos().getGroups().get(0).getItems().get(0).getHeight()
                    +resource.getVenue().getPhotos().getGroups().get(0).getItems().get(0).getSuffix();
        }
        // When the rating is null, the text view is left as it was.
        if (resource.getVenue().getRating()!=null)
            holder.rating.setText(resource.getVenue().getRating());
        Log.d(TAG, "IMAGEN:  " + url_image);
        if (url_image!= null) {
            boolean isImageLoaded = holder.image.loadImage(url_image, false);
            if (!isImageLoaded) {
                Animation anim = new AlphaAnimation(0.2f, 1.0f);
                anim.setDuration(1300);
                anim.setFillAfter(true);
                holder.image.startAnimation(anim);
            }
        } else{
            // Without a photo, the icon comes from the adapter's category rather than the venue's
            // own.
            setImage(holder.image);
        }
        return vi;
    }

    /**
     * Compares the category with localized strings in order, and the first match sets the icon.
     * With no match, the image view is left unchanged.
     */
    private void setImage(ImageView img) {

        if(category.equals(context.getString(R.string.proximity_services_all)))
            img.setImageResource(R.drawable.button_pr_all);
        else if(category.equals(context.getString(R.string.proximity_services_taxis)))
            img.setImageResource(R.drawable.btn_pr_taxi);
        else if(category.equals(context.getString(R.string.proximity_services_super)))
            img.setImageResource(R.drawable.btn_pr_super);
        else if(category.equals(context.getString(R.string.proximity_services_shop)))
            img.setImageResource(R.drawable.button_pr_shop);
        else if(category.equals(context.getString(R.string.proximity_services_rest)))
            img.setImageResource(R.drawable.btn_pr_restaurant);
        else if(category.equals(context.getString(R.string.proximity_services_art)))
            img.setImageResource(R.drawable.btn_pr_art);
        else if(category.equals(context.getString(R.string.proximity_services_beach)))
            img.setImageResource(R.drawable.btn_pr_beach);
        else if(category.equals(context.getString(R.string.proximity_services_bus)))
            img.setImageResource(R.drawable.btn_pr_transport);
        else if(category.equals(context.getString(R.string.proximity_services_hotels)))
            img.setImageResource(R.drawable.btn_pr_hotel);
        else if(category.equals(context.getString(R.string.proximity_services_bar)))
            img.setImageResource(R.drawable.btn_pr_bar);
        else if(category.equals(context.getString(R.string.proximity_services_clinic)))
            img.setImageResource(R.drawable.btn_pr_hosp);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAll (){
        // Rebuilds the rows from the snapshot, in one call on API 11 and above, or one at a time
        // otherwise.
        clear();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            addAll(resourcesAll);
        }else {
            for (Item item : resourcesAll)
                add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the category field, so fallback icons still follow the category given
     * at construction. Only venues whose filter category equals the argument exactly are kept.
     */
    public void filterByCategory (String category){
        clear();
        for (Item service: resourcesAll) {
            if (service.getVenue().getCategoryFilter().equals(category))
                add(service);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    static class ViewHolder {
        public TextView name;
        public TextView address;
        public TextView rating;
        public NetworkedCacheableImageView image;
    }
}
