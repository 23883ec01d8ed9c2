/*
 * Supplies list rows for NauticalService entries. Each row shows a name, an address and an image
 * that is either loaded from a URL or a default drawable. Tapping the address opens driving
 * directions to the service's coordinates in Google Maps. If that fails it tries any app that
 * handles the URL, and finally shows a toast. The constructor copies the list into servicesAll.
 * ArrayAdapter keeps the list passed to super as its backing store, so clear and add in showAll
 * and filterByCategory change the same list that getView reads through services. The copy is what
 * survives the clear.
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
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.NauticalService;
import com.landeto.smartport.utils.NetworkedCacheableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NauticalServiceAdapterCache extends ArrayAdapter<NauticalService> {

    private static final String TAG = "PortsAdapter";
    private Context context;
    private int textViewResourceId;
    private List<NauticalService> services;
    /**
     * A snapshot taken at construction and never changed afterwards. It is the source that showAll
     * and filterByCategory rebuild the rows from.
     */
    private List<NauticalService> servicesAll;
    /**
     * Overwritten on every getView call, so it holds only the service bound most recently.
     */
    private NauticalService service;
    private String url_image;
    private LayoutInflater inflater;

    /**
     * The caller's list becomes the adapter's backing store and is cleared and refilled by showAll
     * and filterByCategory. It must therefore support clear and add.
     */
    public NauticalServiceAdapterCache(Context context, int textViewResourceId, List<NauticalService> services) {
        super(context, textViewResourceId, services);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.services = services;
        this.servicesAll = new ArrayList<NauticalService>();
        this.servicesAll.addAll(services);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            holder.name = (TextView) vi.findViewById(R.id.textViewNauticalServiceName);
            holder.image = (NetworkedCacheableImageView) vi.findViewById(R.id.imageViewNauticalService);
            holder.location = (TextView) vi.findViewById(R.id.textViewNauticalServiceLocation);
            vi.setTag(holder);
        } else
            holder = (ViewHolder)  vi.getTag();

        service = services.get(position);
        // The click handler must use this row's service, not the last one bound
        final NauticalService clickedService = service;
        holder.name.setText(service.getName());
        holder.location.setText(service.getAddress());
        // A fresh listener is set on each bind. It replaces the one left from the recycled row's
        // earlier service.
        holder.location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.v("Latitud NR", "" + Float.valueOf(clickedService.getLat()));
                Log.v("Latitud NR", "" + Float.valueOf(clickedService.getLongitude()));

                // Locale.ENGLISH keeps the decimal separator a period whatever the device locale,
                // so the coordinates stay readable in the URL. Each coordinate is written with ten
                // decimals.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%.10f,%.10f",
                        Double.valueOf(clickedService.getLat()), Double.valueOf(clickedService.getLongitude()));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // This names the Maps app activity explicitly. If that app or activity is absent,
                // startActivity throws ActivityNotFoundException and the catch retries with an
                // implicit intent that any handler of the URL may take.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        context.startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException e2) {
                        // Reached only when no installed app can view the URL.
                        Toast.makeText(context, context.getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        url_image = service.getImg_med();
        // A null URL shows the default drawable. When loadImage returns false, the image fades in
        // from 0.2 to full opacity over 1.3 seconds, and setFillAfter keeps the final opacity.
        if (url_image != null){
            boolean isImageLoaded = holder.image.loadImage(url_image, false);
            if (!isImageLoaded) {
                Animation anim = new AlphaAnimation(0.2f, 1.0f);
                anim.setDuration(1300);
                anim.setFillAfter(true);
                holder.image.startAnimation(anim);
            }
        }else
            holder.image.setImageResource(R.drawable.img_default_port_list);
        return vi;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAll (){
        // The rows are rebuilt from the snapshot. API 11 and above add them in one call, and older
        // versions add them one at a time.
        clear();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            addAll(servicesAll);
        }else {
            for (NauticalService service : servicesAll)
                add(service);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps only services whose category equals the argument, using exact, case-sensitive
     * matching. If none match, the list ends up empty. showAll restores every row.
     */
    public void filterByCategory (String category){
        clear();
        for (NauticalService service: servicesAll) {
            if (service.getCategory().equals(category))
                add(service);
        }
        notifyDataSetChanged();
    }


    static class ViewHolder {
        public TextView name;
        public NetworkedCacheableImageView image;
        public TextView description;
        public TextView location;
    }
}
