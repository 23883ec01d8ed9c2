/*
 * Shows a map of premium ports as markers and opens WeatherPortActivity with the coordinates of a
 * tapped port, or of a point the user marks on the map. onCreate turns the latitude and longitude
 * arguments into a location. Once getMap is ready, onResume centres the map on that location and
 * starts PortsGetTask. The task's result fills ports and portsFilter and is drawn by addMapPoints.
 * The search view filters ports by name into portsFilter and redraws only those markers, while
 * clearing the text redraws all of them. map_points ties each drawn port to its marker so
 * info-window taps can find the port again.
 */
package com.landeto.smartport.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MapWeatherPortsFragment extends Fragment implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    private static final String TAG = "MapPortsFragment";
    /**
     * The single marker the user drops by tapping the map, and its position; only one exists at a
     * time, and this position is what onInfoWindowClick sends as coordinates.
     */
    private Marker markerMeteo;
    private LatLng latLngMeteo;

    public static final String ARG_PARAM_LATITUDE = "param_latitude";
    public static final String ARG_PARAM_LONGITUDE = "param_longitude";
    public static final String ARG_PARAM_PORT_NAME = "param_port_name";

    /**
     * Both values are unboxed by putDouble, so neither may be null.
     */
    public static MapWeatherPortsFragment newInstance(Double latitud, Double longitud) {
        MapWeatherPortsFragment fragment = new MapWeatherPortsFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        fragment.setArguments(args);
        return fragment;
    }

    private Double mParamLatitude;
    private Double mParamLongitude;

    /**
     * Child map fragment found or created in onActivityCreated; onResume reads the GoogleMap from
     * it, so it must be set before the first resume.
     */
    private SupportMapFragment fragment;
    private GoogleMap map;
    private AsyncTask<String, Void, Port> task;
    private AsyncTask<String, Void, List<Port>> taskPort;

    private boolean mDualPane;
    private int mCurCheckPosition;
    private Location location;
    /**
     * Covers the markers drawn by the latest addMapPoints call that drew at least one port; the
     * search uses it to fit the camera.
     */
    private LatLngBounds bounds;
    /**
     * ports holds every premium port from the last load; portsFilter holds the current search
     * result, either a subset of ports or a copy of all of them.
     */
    private List<Port> ports;
    private List<Port> portsFilter;
    /**
     * Maps each port drawn by addMapPoints to its marker; onInfoWindowClick reads it to turn a
     * tapped marker back into its port.
     */
    private HashMap<Port, Marker> map_points;

    private SearchView mSearchView;
    private OnFragmentInteractionListener mListener;

    private AbsListView mListView;
    private static View view;

    public MapWeatherPortsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get arguments from position of port
        if (getArguments() != null) {
            // getDouble returns 0.0 for a missing key. onAttach runs before onCreate, so a
            // location it took from MainActivity is replaced here whenever arguments are present.
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }
        Log.d("SmartPort","Latitud: "+mParamLatitude+" Longitud: "+mParamLongitude);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_ports_weather, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //get the fragment from XML
        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager restores the earlier map fragment, so a new
        // one is made only when none is found.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_w);
        //if we don't have one, do one
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            //using the XML id relations
            fm.beginTransaction().replace(R.id.map_w, fragment).commit();
        }
        // The lists are created before the first resume, so PortsGetTask and the search listener
        // can add to them and clear them without null checks.
        ports = new ArrayList<>();
        portsFilter = new ArrayList<>();
        map_points = new HashMap<>();
        // Without this, onCreateOptionsMenu is never called and the search view is never wired up.
        setHasOptionsMenu(true);
        setActionBarConfig(R.layout.abs_layout_weather_ports);
        generateAnalytics();
    }

    /**
     * Sends one screen view named WEATHER MAP to the app tracker, once per call from
     * onActivityCreated.
     */
    private void generateAnalytics() {
        // Get tracker.
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("WEATHER MAP");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is fetched lazily on the first resume where getMap returns non-null, and the
        // ports task starts then; a load that onStop cancelled starts again on a later resume.
        if (map == null) {
            map = fragment.getMap(); //Get the map if we don't have it yet
            if (map != null) {//Map ready: center it, set listeners and load the ports
                if (location != null) {
                    updateLocation();
                }
                map.setOnMapClickListener(this); //Callback map click
                map.setOnMapLongClickListener(this); //Callback map long click
                taskPort = new PortsGetTask().execute();
            }
        } else if (taskPort != null && taskPort.isCancelled()) {
            taskPort = new PortsGetTask().execute();
        }
    }

    /**
     * Click de la vista del Marker
     *
     * @param marker
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent;
        // Markers are compared by id. The weather marker sends its coordinates as strings built by
        // concatenation, for example 36.5 becomes "36.5", and sends no port name.
        if (markerMeteo != null && markerMeteo.getId().equals(marker.getId())) {
            intent = new Intent();
            intent.setClass(getActivity(), WeatherPortActivity.class);
            intent.putExtra(ARG_PARAM_LATITUDE, ""+latLngMeteo.latitude);
            intent.putExtra(ARG_PARAM_LONGITUDE, ""+latLngMeteo.longitude);
            startActivity(intent);
            // Applies the slide animation to the activity change just started.
            getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
        } else {
            // The you-are-here marker is recognised only by its title, and tapping its window
            // opens nothing.
            if (!marker.getTitle().equals(getActivity().getString(R.string.label_you_are_here))) {
                Marker m = null;
                Port p = null;
                // This walks the ports drawn on the map (the keys of map_points) and stops at the
                // first port whose marker equals the tapped one. If no entry matches, p stays null
                // and the extras below throw.
                List<Port> shown = new ArrayList<>(map_points.keySet());
                for (int i = 0; i < map_points.size() && !marker.equals(m); i++) {
                    m = map_points.get(shown.get(i));
                    if (marker.equals(m)) {
                        p = shown.get(i);
                        i = map_points.size();
                    }
                }
                // A port sends its latitude, longitude and general name under the same keys the
                // weather marker uses.
                intent = new Intent();
                intent.setClass(getActivity(), WeatherPortActivity.class);
                intent.putExtra(ARG_PARAM_LATITUDE, p.getLat());
                intent.putExtra(ARG_PARAM_LONGITUDE, p.getLongitude());
                intent.putExtra(ARG_PARAM_PORT_NAME, p.getGeneralname());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
            if (activity instanceof MainActivity) {
                //Access to the last location kept by MainActivity
                location = MainActivity.mLastLocation;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // invalidateOptionsMenu exists on Activity only from Honeycomb on, hence the version
        // check; it makes the host rebuild its options menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any load still pending when the fragment leaves its activity, and hides the
        // progress indicator that PortsGetTask shows.
        if(task!=null && !task.isCancelled())
            task.cancel(true);
        if(taskPort!=null)
            taskPort.cancel(true);
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onStop() {
        // Only a task in RUNNING state is cancelled. A finished ports load is left alone, so
        // onResume does not fetch its markers again.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
        if (taskPort != null && taskPort.getStatus() == AsyncTask.Status.RUNNING)
            taskPort.cancel(true);
        getActivity().setProgressBarIndeterminateVisibility(false);
        super.onStop();
    }

    private void setActionBarConfig(int layout) {
        // The title gets a leading space. The host must be an ActionBarActivity, because
        // getActionBar casts it.
        getActionBar().setTitle(" " + getString(R.string.ns_menu_snippet5));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Listener usado por el SearchView buscador
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.v(TAG, "MATWEATHER OnQueryTextListener:" + newText);
            // Clearing the search text restores all ports as markers, also after a search that
            // found nothing. The check on the loaded ports skips this before they have loaded.
            if ((portsFilter != null) && (newText.isEmpty()) && ports.size() != 0 ) {
                // map_points is emptied so that it holds only the markers about to be drawn.
                map_points.clear();
                addMapPoints(ports);
                portsFilter.clear();
                // portsFilter becomes a new copy of ports rather than the same list, so later
                // filtering never changes ports.
                portsFilter = new ArrayList<>(ports);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.v(TAG, "MATWEATHER onQueryTextSubmit:" + query);
            // The filter replaces portsFilter. When nothing matches, the map keeps what it showed
            // before and only a toast appears.
            searchMapPoints(query);
            if (portsFilter.size() != 0) {
                map_points.clear();
                addMapPoints(portsFilter);
                // The camera first fits the bounds of the markers just drawn, 50 px inside the map
                // edges, then animates to zoom level 5 over 2000 ms, so the final zoom is 5
                // whatever the fit chose.
                int padding = 50; // offset from edges of the map in pixels
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                map.animateCamera(CameraUpdateFactory.zoomTo(5), 2000, null);

            } else {
                Toast.makeText(getActivity(), "No se obtuvo resultados para la búsqueda:" + query,
                        Toast.LENGTH_LONG).show();

            }

            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.port_weather_detail, menu);

        MenuItem searchItem = menu.findItem(R.id.action_searchM);

        // SearchView del menú de búsqueda
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every menu preparation runs the empty-query path. Once ports have loaded, this redraws
        // all of them and resets the filter, replacing any search result on the map.
        queryListener.onQueryTextChange("");
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The previous weather marker is removed before the new one is added at the tapped point.
        // Its info window opens at once, so the user can tap it to see the forecast.
        if (markerMeteo != null) {
            markerMeteo.remove();
        }
        markerMeteo = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getActivity().getString(R.string.label_map_weather))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_weather_port)));
        latLngMeteo = latLng;
        markerMeteo.showInfoWindow();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press does exactly what a tap does.
        if (markerMeteo != null) {
            markerMeteo.remove();
        }
        markerMeteo = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getActivity().getString(R.string.label_map_weather))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_weather_port)));
        latLngMeteo = latLng;
        markerMeteo.showInfoWindow();
    }


    private class PortsGetTask extends AsyncTask<String, Void, List<Port>> {

        // Taken while attached: the fragment may be detached while the request runs.
        Context context = getActivity();
        /**
         * Set only when the request throws; onPostExecute shows an error toast when it is
         * non-null.
         */
        public String error;

        @Override
        protected void onPreExecute() {
            // Shows the host's indeterminate progress indicator; onPostExecute, onStop and
            // onDetach hide it.
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected List<Port> doInBackground(String... strings) {
            // Starts empty, so no network or a failed request yields an empty list, never null.
            List<Port> portsResult = new ArrayList<>();
            String url = "http://ports-api.example/mobileapi/maplist?country=ES";
            RestTemplate restTemplate = new RestTemplate();
            // Without an active network the request is skipped, OfflineActivity is started from
            // the captured context with NEW_TASK set, and the empty list is returned.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                try {
                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    // The Jackson converter lets getForObject parse the JSON array response into
                    // Port[].
                    restTemplate.getMessageConverters().add(jacksonConverter);
                    Port[] portsResponse = restTemplate.getForObject(url, Port[].class);
                    if(portsResponse != null)
                        portsResult = Arrays.asList(portsResponse);
                } catch (Exception e) {
                    error = e.getMessage();
                    Log.e(TAG, "Ocurrio un error pidiendo los eventos. Error:" + error);
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(context, OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            return portsResult;
        }

        @Override
        protected void onPostExecute(List<Port> portResult) {
            // On error the toast is shown but the empty result is still applied, so ports ends up
            // empty and the map shows only the you-are-here marker.
            if (error != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_port_services), Toast.LENGTH_LONG).show();
            }
            // ports is emptied before refilling, so a reload replaces the loaded ports instead of
            // adding to them.
            ports.clear();
            //Para quedarse solo con los premium
            addOnlyPremium(portResult);
            addMapPoints(ports);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Keeps only ports whose isPremium is true, appending each to both ports and portsFilter in
     * the order received.
     */
    private void addOnlyPremium(List<Port> portResult) {
        for (Port port : portResult) {
            if (port.isPremium()) {
                ports.add(port);
                portsFilter.add(port);
            }
        }
    }

    /**
     * method to center the map on the current location and mark it
     */
    public void updateLocation() {

        // The camera jumps to zoom 15 on the location, then animates out to zoom 10 over 2000 ms.
        if (map != null) {
            // Showing the current location in Google Map
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
                    .getLongitude()), 15.0f));
            // Zoom in the Google Map
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            // onInfoWindowClick identifies this marker by its title and ignores it.
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(getActivity().getString(R.string.label_you_are_here)));
            // The info-window listener is registered only here, so onInfoWindowClick is reached
            // only after a location has been shown.
            map.setOnInfoWindowClickListener(this);
        }
    }


    /**
     * Interface to be implemented by the activity holding this fragment
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(String idProfile, String idStartup);
    }

    /*
    * Search algorithm: keeps the ports whose general name contains the query,
    * ignoring case; an empty query keeps all of them
    */
    private void searchMapPoints(String query) {
        // Example: the query "MAR" against the names "Marbella" and "Almería" keeps only Marbella,
        // since both sides are lowercased and matched as a substring.
        portsFilter.clear();
        if (query.isEmpty()) {
            portsFilter = new ArrayList<>(ports);
        } else {
            for (int i = 0; i < ports.size(); i++) {
                Port port = ports.get(i);
                if (port.getGeneralname().toLowerCase().contains(query.toLowerCase()))
                    portsFilter.add(port);
            }
        }
    }

    /**
     * Use this method to add given points to the map, just pass the list
     * @param ports
     */
    public void addMapPoints(List<Port> ports) {
        // Every call clears the whole map, which also removes the weather marker, and redraws "you
        // are here" from location when there is one.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (map != null) {
            map.clear();
        }
        if (location != null) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(getActivity().getString(R.string.label_you_are_here)));
        }
        // Port coordinates are strings parsed with Double.parseDouble, so each must be numeric.
        // Each drawn port is recorded in map_points and widens bounds, and map_points is not
        // cleared here.
        for (Port port : ports) {
            int resourceByTipe = R.drawable.ic_marker_weather_port;
            if (map != null) {
                Marker m = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(port.getLat()), Double.parseDouble(port.getLongitude())))
                        .title(port.getGeneralname())
                        .icon(BitmapDescriptorFactory.fromResource(resourceByTipe)));
                map_points.put(port, m);
                builder.include(m.getPosition());
            }
            // bounds is rebuilt after every port, so after the loop it covers all drawn markers;
            // with an empty list it keeps its earlier value.
            bounds = builder.build();
        }

    }
}
