/*
 * Pages zones from a REST web service into a list by wrapping a ZoneHomeAdapterCache in an
 * EndlessAdapter. cacheInBackground builds the page URL from the device language, the current page
 * and, for a signed-in user, token and device parameters. It fetches one page with RestTemplate
 * and Jackson and records the server's next and last page numbers, and appendCachedData then adds
 * that page to the wrapped adapter. getPendingView shows a full-size loader while the first page
 * loads and a spinner row after that. Without a network connection, OfflineActivity is opened
 * instead of fetching.
 */
package com.landeto.smartport.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.landeto.smartport.entities.Port.PaginationZoneResponse;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * EndlessAdapter for paging the zone list.
 *
 */

public class ZonePaginatorAdapter extends EndlessAdapter
{
    private static final String TAG = "DemoAdapter";
    /**
     * Static, so every instance shares it; it holds the page from the latest cacheInBackground
     * until appendCachedData adds it.
     */
    private static ArrayList<Zone> zonesResult;
    private RotateAnimation rotate = null;

    private static Context context = null;

    private View pendingView = null;
    /**
     * Number of the next page to request: it starts at 1 and becomes the server's current page
     * plus one after each non-empty page.
     */
    private int currentPage;

    /**
     * Last page number reported by the server; it stays null until a response arrives, and a null
     * value stops the loading.
     */
    private Integer maxPage;

    private LinearLayout layout;
    private String error;
    private ImageView imageLoader;
    Locale country ;
	String language;
    
    public ZonePaginatorAdapter(Context ctxt, ArrayList<Zone> list)
    {
        super(ctxt, new ZoneHomeAdapterCache(ctxt, R.layout.zone_row_cache, list), R.layout.fragment_all_zones);
        context = ctxt; 
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        currentPage = 1;
        country = Locale.getDefault();    
	    // The three-letter ISO 639 code, such as eng or fra, picks the lang query parameter.
	    language = country.getISO3Language();
        
    }

	@Override
    protected View getPendingView(ViewGroup parent)
    {
        View row;
        
        // Page 1 gets the full-size loader, other pages a row spinner; an empty page ends the
        // paging, so page 0 is not reached here and the list shows its empty view instead.
        if(currentPage==1)
        {
            // The loader layout is given the parent's full width and height so it fills the list
            // while the first page loads.
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_all_zones, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
            layout = (LinearLayout) container.findViewById(R.id.loader_zones_all);
            layout.setVisibility(View.VISIBLE);
            
            pendingView = (ImageView)layout.findViewById(R.id.animation);
            layout.setLayoutParams(params);
            row = layout;
            
            startProgressAnimationL();
        }
        else
        {
            // currentPage 0 means the server returned no zones (not reached: paging has ended)
            if(currentPage==0)
            {                
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty_zone_categories, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
                row.setLayoutParams(params);
                row.setVisibility(View.VISIBLE);
            }
            else
            {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, null);
                pendingView = row.findViewById(R.id.throbber);
                pendingView.setVisibility(View.VISIBLE);
                startProgressAnimation();
            }
        }
        return row;
    }
    
    @Override
    protected boolean cacheInBackground()
    {
        boolean condition1 = false, condition2 = false;
        zonesResult = new ArrayList<Zone>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
        // getActiveNetworkInfo() returns null when no network is connected.
        if (cm.getActiveNetworkInfo() != null)
		{
	        String lang="es";
        	
        	// Only eng and fra map to en; every other language requests es.
        	if(language.equals("eng")||language.equals("fra"))
        		lang="en";
	        
            String url = context.getString(R.string.url_web_service_home)
                    + context.getString(R.string.url_web_service_zones)+"?lang="
                    +lang+"&"+context.getString(R.string.parameter_page)+"="+currentPage;
            
            RestTemplate restTemplate = new RestTemplate();
            
           
            // Signed-in users, those with a non-empty stored token, also send their token, the
            // device type, the Android device id and their user id.
            if(Smartport.getPreferencesManager().getUserTokenId()!=null && !Smartport.getPreferencesManager().getUserTokenId().equals(""))
            {
                String id= Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            	Log.v(TAG,"URL"+url);
            	url=url+"&"+
                        context.getString(R.string.parameter_user_token)+"="+
                        Smartport.getPreferencesManager().getUserTokenId()+"&"+
                        context.getString(R.string.parameter_deviceType)+"="+
                        context.getString(R.string.value_deviceType)+"&"+
                        context.getString(R.string.parameter_deviceId)+"="+id+"&"+
                        context.getString(R.string.parameter_user_id)+"="+
                        		Smartport.getPreferencesManager().getCurrentUser().getId();
            	Log.v(TAG,"URL+URL"+url.replace(Smartport.getPreferencesManager().getUserTokenId(), "***"));
            }
            try
            {              
            	MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
				
				// Adds a Jackson converter so the JSON reply can be mapped to
				// PaginationZoneResponse.
				restTemplate.getMessageConverters().add(jacksonConverter);
				PaginationZoneResponse wrapperResponse = restTemplate.getForObject(url, PaginationZoneResponse.class);

				if (wrapperResponse != null)
                {
                    zonesResult = wrapperResponse.getZones();               
       
                    if (zonesResult.size() > 0) {                    
                        // A reply with current 2 and maxPage 5 makes the next request page 3 and
                        // sets maxPage to 5.
                        currentPage = Integer.valueOf(wrapperResponse.getPaginator().getCurrent())
                                + 1;
                        maxPage = Integer.valueOf(wrapperResponse.getPaginator().getMaxPage());
                        
                        Log.v(TAG, "currentPage = " + currentPage + " maxPage =" + maxPage);
                      
                    }
                    else
                    {
                        // An empty page ends the paging: currentPage 0 is above maxPage -1.
                        currentPage = 0;
                        maxPage = -1;
                    }
                            
                    
                }
                
            }
            catch (Exception e)
            {
                // Any exception, from the network or from parsing, is kept in error, which makes
                // condition1 false and ends the paging.
                error = e.getMessage();
                Log.e("SmartPort", "Ocurrio un error pidiendo los zonas. Error:" + error);
                e.printStackTrace();
            }
        }
        else
        {
        	// FLAG_ACTIVITY_NEW_TASK is required when the stored context is not an Activity;
        	// zonesResult stays empty and maxPage keeps its value, so a still-null maxPage stops
        	// loading.
        	Intent intent = new Intent(context, OfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // For example, current 2 with maxPage 5 gives currentPage 3, and 3 <= 5 keeps loading;
        // current 5 gives 6, which is above 5, so the spinner row goes away.
        condition1 = error == null;
        // Loading continues while the next page is within maxPage; an empty page stops it.
        condition2 = maxPage != null && currentPage<=maxPage; 
      
        Log.v(TAG, "condition1:" + condition1 + " condition2:" + condition2);
        return condition1 && condition2;
    }

    @SuppressLint("NewApi")
	@Override
    protected void appendCachedData()
    {  	
    	// Pages are appended while the list holds fewer than maxPage * 10 items, which is 50 when
    	// maxPage is 5; the null check covers the case where no response has set maxPage yet.
    	if (maxPage != null && getWrappedAdapter().getCount() < maxPage * 10)
        {
    		ArrayAdapter<Zone> adapter = (ArrayAdapter<Zone>)getWrappedAdapter();
    		// addAll exists from API 11 on; older devices add the zones one at a time.
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            {
        		adapter.addAll(zonesResult);
            }
    		else
    			for(Zone zone:zonesResult)
    			adapter.add(zone);
        }
    }

    public void startProgressAnimation()
    {
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }
    
    /**
     * Starts the same rotation as startProgressAnimation and is used for the first-page loader.
     */
    public void startProgressAnimationL()
    {
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }
    
    @Override
    public boolean isEmpty() {
      return super.isEmpty();
    }
}
