/*
 * Loads ports page by page from a REST endpoint and feeds them to a wrapped PortsAdapterCache as
 * the list scrolls. The endless adapter calls cacheInBackground off the main thread to fetch the
 * page numbered currentPage into portsResult. It then calls appendCachedData on the main thread to
 * add those ports to the wrapped adapter. currentPage, maxPage and error carry state between
 * calls, and the boolean from cacheInBackground tells the endless adapter whether to keep asking
 * for pages. getPendingView shows a full-size loader for the first page and a spinning throbber
 * row for later ones.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.PaginationPortResponse;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PortPaginatorAdapter extends EndlessAdapter {

    /**
     * Sent as the radius parameter whenever a location is set.
     */
    private static final String RADIUS_MAX = "2500000";
    private static final String TAG = "PortPaginatorAdapter";
    /**
     * Static, so every instance shares it and the most recently constructed adapter's context is
     * the one used.
     */
    private static Context context = null;
    private RotateAnimation rotate = null;
    private View pendingView = null;
    private LinearLayout layout;
    /**
     * The page to request next. It starts at 1, becomes the server's current page plus one after a
     * non-empty page, and is set to 0 after an empty one.
     */
    private int currentPage;
    /**
     * Stays null until the first successful non-empty response arrives.
     */
    private Integer maxPage;
    private Zone zone;
    private Category category;
    private Location location;
    /**
     * Only assigned on an exception and never reset. Once any request fails, cacheInBackground
     * returns false from then on.
     */
    private String error;
    /**
     * Written on the background thread and read by appendCachedData afterwards.
     */
    private ArrayList<Port> portsResult;
    /**
     * The default locale's three-letter language code, fixed when the adapter is constructed.
     */
    private final String language;
    private final Locale country;

    public PortPaginatorAdapter(Context ctxt, ArrayList<Port> list, Zone zone, Location location, Category category) {
        // The wrapped adapter shows the rows, and R.layout.pending is the endless adapter's
        // pending layout, although getPendingView below supplies its own views.
        super(ctxt, new PortsAdapterCache(ctxt, R.layout.port_row_cache, list, location, true), R.layout.pending);
        context = ctxt;
        // One full turn around the view's centre every 600 ms, repeated without end.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        currentPage=1;
        this.zone = zone;
        this.category = category;
        this.location = location;
        this.country = Locale.getDefault();
        this.language= country.getISO3Language();
    }

    /**
     * Page 1 shows a full-size loader and later pages show a small throbber row. An empty page
     * ends the paging, so the page-0 branch is not reached: the list shows its empty view.
     */
    @Override
    protected View getPendingView(ViewGroup parent) {
        View row;
        if (currentPage == 1 ) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View zonesView = inflater.inflate(R.layout.fragment_all_zones, null);
            // Sizing the loader to the list's full width and height makes it fill the list while
            // the first page loads.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
            layout = (LinearLayout) zonesView.findViewById(R.id.loader_zones_all);
            layout.setVisibility(View.VISIBLE);
            // Stored so startProgressAnimation has a view to spin.
            pendingView = ((ImageView) layout.findViewById(R.id.animation));
            layout.setLayoutParams(lp);
            row = layout;
            startProgressAnimation();
        } else  if (currentPage == 0 ) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.fragment_list_empty_zone_categories, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
            row.setLayoutParams(lp);
            row.setVisibility(View.VISIBLE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.row, null);
            pendingView = row.findViewById(R.id.throbber);
            pendingView.setVisibility(View.VISIBLE);
            startProgressAnimation();

        }
        return(row);
    }

    @Override
    protected boolean cacheInBackground() {
        portsResult = new ArrayList<Port>();
        // Without an active network, no request is made, portsResult stays empty and the offline
        // screen is opened. The return value then depends only on pages loaded earlier.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null) {
            // For example, "eng" or "fra" gives "en", and "spa" or "deu" gives "es".
            String lang = "es";
            if(language.equals("eng") || language.equals("fra")){
                lang = "en";
            }

            String url = context.getString(R.string.url_base_api_omatech) + context.getString(R.string.url_web_service_ports_v2)
                    + "?" + context.getString(R.string.parameter_page) + "=" + currentPage + "&lang=" + lang ;
            // With neither zone nor category, the search centres on the location, which must then
            // be non-null.
            if(zone == null && category == null) {
                url = url + "&" + context.getString(R.string.parameter_lat) + "=" + location.getLatitude();
                url = url + "&" + context.getString(R.string.parameter_lng) + "=" + location.getLongitude();
            }
            if(zone != null) {
                url = url + "&" + context.getString(R.string.parameter_zone) + "=" + zone.getId();
            }
            if(category != null) {
                url = url + "&" + context.getString(R.string.parameter_category_ports) + "=" + category.getId();
            }
            // The radius is added whenever a location exists, including when a zone or category is
            // also set.
            if(location !=null){
                url = url + "&" + context.getString(R.string.parameter_radius) + "=" + RADIUS_MAX;
            }
            RestTemplate restTemplate = new RestTemplate();
            // With a non-empty token, the user token, device type, ANDROID_ID and user id are
            // appended. A current user must then exist.
            if(Smartport.getPreferencesManager().getUserTokenId() != null && !Smartport.getPreferencesManager().getUserTokenId().equals("")){
                String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                url = url + "&" + context.getString(R.string.parameter_user_token) + "=" + Smartport.getPreferencesManager().getUserTokenId() + "&"
                        + context.getString(R.string.parameter_deviceType) + "=" + context.getString(R.string.value_deviceType) + "&"
                        + context.getString(R.string.parameter_deviceId) + "=" +id + "&"
                        + context.getString(R.string.parameter_user_id) + "=" + Smartport.getPreferencesManager().getCurrentUser().getId();
            }
            try {
                // Adds a Jackson converter so the JSON body can be mapped onto
                // PaginationPortResponse.
                MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                restTemplate.getMessageConverters().add(jacksonConverter);
                PaginationPortResponse wrapperResponse = restTemplate.getForObject(url, PaginationPortResponse.class);
                if(wrapperResponse!=null) {
                    portsResult = wrapperResponse.getPortlist();
                    if(portsResult.size() > 0) {
                        // For example, current 2 and maxPage 5 give currentPage 3, and 3 ≤ 5
                        // returns true. Current 5 gives currentPage 6, which is above 5, so paging
                        // stops.
                        currentPage = Integer.valueOf(wrapperResponse.getPaginator().getCurrent()) + 1;
                        maxPage = Integer.valueOf(wrapperResponse.getPaginator().getMaxPage());
                        Log.v(TAG, "currentPage = " + currentPage + " maxPage =" + maxPage);
                    } else {
                        // An empty page ends the paging (currentPage 0 is above maxPage -1),
                        // and the list then shows its empty-results view.
                        currentPage = 0;
                        maxPage = -1;
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
                e.printStackTrace();
            }
        }else{
            Intent intent = new Intent(context, OfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // maxPage stays null until a page has been loaded
        return error==null && maxPage != null && currentPage <= maxPage;
    }

    @Override
    protected void appendCachedData() {

        // Ports are only appended while the wrapped adapter holds fewer than maxPage × 10 rows.
        // For example, maxPage 3 caps the list at 30 rows. After an empty page maxPage is -1, so
        // nothing is appended.
        if (maxPage != null && getWrappedAdapter().getCount() < maxPage*10){
            @SuppressWarnings("unchecked")
            ArrayAdapter<Port> a = (ArrayAdapter<Port>)getWrappedAdapter();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                a.addAll(portsResult);
            }else {
                for (Port port : portsResult)
                    a.add(port);
            }
        }
    }

    /**
     * Does nothing when no pending view has been set, as in the page-0 empty view.
     */
    public void startProgressAnimation() {
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }


}
