/*
 * Shows a Google map centred on a port, with a marker for the port and one for each nearby point
 * of interest, and offers a menu action that swaps in a list view of the same services. The
 * factory puts the coordinates, the port name and an optional POI map into the arguments, and
 * onCreate copies them into fields and into a Location. onActivityCreated attaches the child
 * SupportMapFragment. The first onResume that gets a GoogleMap centres the camera and then either
 * draws the POIs it was given or starts ServicePOIMapTask. That task fetches POIs within radius
 * 2000 in the background and draws them through addPoints on the UI thread.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.pois.POIDetail;
import com.landeto.smartport.entities.pois.POIResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MoreServicesMapFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MoreServicesMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MoreServicesMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM_LATITUDE = "param1";
    /**
     * Bundle keys for the newInstance arguments; the POI map is stored under the literal key "Map"
     * instead.
     */
    private static final String ARG_PARAM_LONGITUDE = "param2";
    private static final String PORT_NAME = "param3";

    /**
     * Boxed so onResume can test for null; getDouble in onCreate yields 0.0 when a key is absent.
     */
    private Double mLatitude;
    private Double mLongitude;
    private OnFragmentInteractionListener mListener;
    /**
     * Child map fragment, either found or created in onActivityCreated, and read by onResume.
     */
    private SupportMapFragment fragment;
    /**
     * Set once in onResume; while it is non-null, later resumes neither redraw nor refetch.
     */
    private GoogleMap map;
    /**
     * Marker drawn for each POI, filled by addPoints; lookups depend on POIDetail's equals and
     * hashCode.
     */
    private HashMap<POIDetail, Marker> mapPoints;
    /**
     * Kept so onDetach can cancel a fetch still in flight.
     */
    private AsyncTask<String, Void, POIResult> poiTask;
    /**
     * Port coordinates as a Location, built in onCreate and read by updateLocation.
     */
    private Location location;
    /**
     * POIs passed in through the arguments; null makes onResume fetch them instead.
     */
    private Map<String, POIDetail> mapPoi;

    String portName;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitude Latitude of the port.
     * @param longitude Longitude of the port.
     * @param poiDetail Points of interest to show, or null to load them.
     * @param portName Name of the port.
     * @return A new instance of fragment MoreServicesMapFragment.
     */
    public static MoreServicesMapFragment newInstance(Double latitude, Double longitude, Map<String, POIDetail> poiDetail, String portName) {
        // latitude and longitude must be non-null, because putDouble unboxes them.
        MoreServicesMapFragment fragment = new MoreServicesMapFragment();
        Bundle args = new Bundle();

        args.putDouble(ARG_PARAM_LATITUDE, latitude);
        args.putDouble(ARG_PARAM_LONGITUDE, longitude);
        args.putString(PORT_NAME, portName);
        // The cast requires the map implementation to be Serializable (HashMap is, for example),
        // otherwise a ClassCastException is thrown.
        args.putSerializable("Map", (Serializable) poiDetail);

        fragment.setArguments(args);

        return fragment;
    }
    public MoreServicesMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
            // Unchecked cast back to the map type stored by newInstance.
            mapPoi = (Map<String, POIDetail>) getArguments().getSerializable("Map");
            portName = getArguments().getString(PORT_NAME);
        }
        // The provider name is empty; the Location serves only to hold the two coordinates.
        location = new Location("");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        // Without this the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.fragment_more_services_map, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; on failure the exception is rethrown with the
            // activity's name.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(poiTask != null){
            // Passing true interrupts the running request; a cancelled AsyncTask runs onCancelled
            // instead of onPostExecute, so addPoints is not reached after detach.
            poiTask.cancel(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the host's menu items, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_more_services, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list_services) {
            showList();
        }
        // Falls through to super even when the list action was handled.
        return super.onOptionsItemSelected(item);
    }
    private void showList() {
        // Only the coordinates and port name are handed over, not the POI map, and the fragment
        // occupying container_services is replaced.
        Fragment fragment = MoreServiceListFragment.newInstance(mLatitude, mLongitude, portName);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container_services, fragment)
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // Looked up first, so a recreated fragment reuses the restored child map instead of adding
        // a second one.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_ports_services);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction()
                    .replace(R.id.map_ports_services, fragment)
                    .commit();
        }
        setHasOptionsMenu(true);
        // addPoints writes to this map, so POIs can only be drawn after this point; onResume
        // always follows onActivityCreated.
        mapPoints = new HashMap<POIDetail,Marker>() ;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map == null) {
            // getMap can return null while the map is not ready; map then stays null and the next
            // onResume tries again.
            map = fragment.getMap();
            if (map != null) {
                if(mLatitude != null & mLongitude != null){
                    updateLocation();
                }
                if(mapPoi != null){
                    // This runs after updateLocation, and addPoints clears the map, which removes
                    // the port marker; addPoints draws it again.
                    addPoints(mapPoi);
                }else {
                    poiTask = new ServicePOIMapTask().execute();
                }
            }
        }
    }

    public void updateLocation() {
        if (map != null) {
            // Jumps to zoom 25 on the port, then animates out to zoom 15 over 2000 ms with no
            // completion callback.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 25));
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title(portName));
            // Routes info-window taps to this fragment's onInfoWindowClick.
            map.setOnInfoWindowClickListener(this);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private void addPoints(Map<String, POIDetail> response) {
        // Clear the map before adding the points
        if(map != null){
            // Removes every marker, including the one updateLocation placed, so repeated calls do
            // not stack duplicates.
            map.clear();
        }
        // Add a marker for the port
        map.addMarker(new MarkerOptions().position(new LatLng(mLatitude, mLongitude)).title(portName));
        // Raw iterator; each entry is cast back to the typed Map.Entry below.
        Iterator it = response.entrySet().iterator();
        // Reset for each point, so a point whose category matches none of the branches gets
        // marker_premiun, not the icon of the previous point.
        int resourceByTipe = R.drawable.marker_premiun;
        while (it.hasNext()) {
            resourceByTipe = R.drawable.marker_premiun;
            Map.Entry<String, POIDetail> thisEntry = (Map.Entry) it.next();
            POIDetail value = thisEntry.getValue();
            Double latitude = Double.valueOf(value.getFw_core().getLocation().getWgs84().getLatitude());
            Double longitude = Double.valueOf(value.getFw_core().getLocation().getWgs84().getLongitude());
            String category = value.getFw_core().getCategory();

            // The category must be non-null; it is compared against string resources in order, and
            // the first match picks the icon.
            if(category.equals(getResources().getString(R.string.category_fiware_attraction))){
                resourceByTipe = R.drawable.attraction_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_hotels))){
                resourceByTipe = R.drawable.hotels_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_nightlife))){
                resourceByTipe = R.drawable.nigthlife_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_decathlon))){
                resourceByTipe = R.drawable.deca_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_pharmacy))){
                resourceByTipe = R.drawable.pharma_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_tourist))){
                resourceByTipe = R.drawable.tourist_small;
            }
            else if(category.equals(getResources().getString(R.string.category_fiware_beach))){
                resourceByTipe = R.drawable.beach_small;
            }
            if(map != null){
                // For name "Museum" and description "Open daily" the title becomes "Museum-Open
                // daily"; without a description it is just the name.
                String title = value.getFw_core().getName().getName();
                if(value.getFw_core().getDescription() != null && value.getFw_core().getDescription().getDesc() != null){
                    title= title +"-"+value.getFw_core().getDescription().getDesc();
                }
                Marker m = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).icon(BitmapDescriptorFactory.fromResource(resourceByTipe)));
                // The POI object itself is the key, so an equal POI met later overwrites the
                // earlier entry.
                mapPoints.put(value, m);
            }
        }
    }
    // ASYNCTASK

    private class ServicePOIMapTask extends AsyncTask<String, Void, POIResult> {

        /**
         * Filled only on failure paths inside doInBackground.
         */
        public ResponseError responseError;
        private Context context;

        @Override
        protected void onPreExecute() {
            // Taken on the UI thread while the fragment is still attached, for later use by the
            // worker thread.
            context = getActivity().getApplicationContext();
        }

        @Override
        protected POIResult doInBackground(String... strings) {

            // Runs on a worker thread, so it uses the application context taken in onPreExecute:
            // the fragment may have been detached by now.
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the task skips the request and returns null without recording
            // an error.
            if ( connectivityManager.getActiveNetworkInfo() != null ){
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.add("Content-Type", "application/json");
                RestTemplate restTemplate = new RestTemplate();
                // The query is appended directly to the url_fiware resource, so for port 36.5,
                // -6.3 the request ends in "lat=36.5&lon=-6.3&radius=2000".
                final String url = context.getString(R.string.url_fiware) +"lat="+
                        String.valueOf(mLatitude)+"&lon="+
                        String.valueOf(mLongitude)+"&radius=2000";

                // These converters are appended after RestTemplate's defaults; the body is read as
                // a String and parsed with Gson.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                try {
                    String result = restTemplate.getForObject(url, String.class);
                    // serializeNulls affects only writing JSON, not this fromJson call.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    return gson.fromJson(result, POIResult.class);

                } catch (HttpClientErrorException hce){
                    String message = null;
                    // A 403 response body is parsed as JSON into a ResponseError.
                    if(hce.getStatusCode() == HttpStatus.FORBIDDEN){
                        message = hce.getResponseBodyAsString();
                        if(message != null){
                            Gson gson = new Gson();
                            responseError = gson.fromJson(message, ResponseError.class);
                        }
                    }
                    else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR || hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {
                        Gson gson = new Gson();
                        responseError = gson.fromJson(message, ResponseError.class);
                    }
                    else{
                        // Other client errors keep the exception message plus the status code as
                        // text, for example "404".
                        if(responseError == null){
                            responseError = new ResponseError();
                        }
                        responseError.setMessage(hce.getMessage());
                        // This error must have code
                        responseError.setCode(hce.getStatusCode().toString());
                        hce.printStackTrace();
                    }

                } catch (Exception e){
                    // Any other failure records only the message, with no code.
                    if(responseError == null){
                        responseError = new ResponseError();
                    }
                    responseError.setMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
            // Reached when there is no network and after every caught failure; onPostExecute then
            // draws nothing.
            return null;
        }

        @Override
        protected void onPostExecute(POIResult response) {

            // Runs on the UI thread; a null result leaves the map with only the port marker.
            if(response != null){
                addPoints(response.getPois());
            }
            if(responseError == null){

            }
        }
    }

    /**
     * Hosts must implement this; onButtonPressed forwards a Uri to it while attached.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
