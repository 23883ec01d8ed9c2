/*
 * Shows ports on a Google map and lets the user search them or open one port's details. When the
 * activity is created, onActivityCreated sets up the child map fragment and the lists. The first
 * onResume that obtains a map centres it on the known location and starts PortsGetTask, whose
 * result fills ports and portsFilter and is drawn by addMapPoints, which records each port's
 * marker in mapPoints. A search submitted in the action bar narrows portsFilter by port name and
 * redraws only those markers, and clearing the text restores them all. Tapping a port's info
 * window finds its Port through mapPoints and starts PortsDetailGetTask, which opens the detail
 * screen; both tasks are kept in fields so onStop and onDetach can cancel them.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.landeto.smartport.utils.MemoryHandler;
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
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Implements the info-window listener so that updateLocation can register the fragment itself with
 * the map.
 */
public class MapPortsFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener {

    private static final String TAG = "MapPortsFragment";

    private boolean mDualPane;
    private int mCurCheckPosition;

    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    /**
     * Coordinates read from the arguments; they stay null when no arguments were set.
     */
    private Double mParamLatitude;
    private Double mParamLongitude;

    private OnFragmentInteractionListener mListener;

    /**
     * ports holds every port from the last successful load; portsFilter holds the current search
     * matches, or a full copy of ports when nothing is filtered.
     */
    private List<Port> ports, portsFilter;
    private AbsListView mListView;
    private String language;
    private Locale country;
    /**
     * Both tasks are kept so lifecycle methods can cancel them: task is the detail request,
     * taskPort the port-list request.
     */
    private AsyncTask<String, Void, Port> task;
    private AsyncTask<String, Void, List<Port>> taskPort;
    /**
     * Position used for the you-are-here marker, the camera and the list screen. onAttach sets it
     * from MainActivity, and onCreate replaces it when arguments exist, because onAttach runs
     * first.
     */
    private Location location;
    /**
     * Maps each drawn port to its marker so an info-window tap can be traced back to its Port; it
     * is cleared before each redraw by the search listener.
     */
    private HashMap<Port, Marker> mapPoints;
    private GoogleMap map;
    /**
     * Bounds of the port markers drawn by the last addMapPoints call; the user's own marker is not
     * included.
     */
    private LatLngBounds bounds;
    private ClusterManager<Port> mClusterManager;
    private SupportMapFragment fragment;
    private SearchView mSearchView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitud  Parameter 1.
     * @param longitud Parameter 2.
     * @return A new instance of fragment MapPortsFragment.
     */
    public static MapPortsFragment newInstance(Double latitud, Double longitud) {
        // Both values go in through putDouble, which takes primitives, so neither argument may be
        // null.
        MapPortsFragment fragment = new MapPortsFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        fragment.setArguments(args);
        return fragment;
    }

    public MapPortsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getDouble returns 0.0 for a missing key, so a bundle lacking a coordinate yields 0.0
            // rather than null.
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);

            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }

        country = Locale.getDefault();
        // Three-letter code such as "spa" or "eng"; PortsDetailGetTask recomputes it before each
        // request.
        language = country.getISO3Language();

        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: "
                + mParamLongitude);

        MemoryHandler.checkCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_ports, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = this.getChildFragmentManager();
        // The child fragment manager keeps the map fragment across re-creation, so a new one is
        // made and committed only when none is found under the map container.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_ports);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_ports, fragment).commit();
        }

        // Without this, onCreateOptionsMenu is not called and the search view is never hooked up.
        setHasOptionsMenu(true);

        setActionBarConfig(R.layout.abs_layout_ports);

        // The lists and marker map are created afresh each time the activity is created;
        // PortsGetTask adds into these same instances, so they must exist before onResume starts
        // it.
        ports = new ArrayList<Port>();
        portsFilter = new ArrayList<Port>();
        mapPoints = new HashMap<Port, Marker>();

        generateAnalytics();
    }

    private void generateAnalytics() {
        // Casts the application to Smartport and reports one screen view each time the activity is
        // created.
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MAPS PORTS");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map is fetched and ports are loaded only the first time; later resumes keep the
        // existing markers and request the list again only when onStop cancelled it.
        if (map == null) {
            // getMap can return null while the map is not ready; map then stays null and the next
            // onResume tries again.
            map = fragment.getMap();
            if (map != null) {

                if (location != null) {
                    // Runs before the ports load so the camera starts on the user and this
                    // fragment is registered for info-window taps.
                    updateLocation();
                }

                taskPort = new PortsGetTask().execute();
            }
        } else if (taskPort != null && taskPort.isCancelled()) {
            // A ports request cancelled by onStop is sent again.
            taskPort = new PortsGetTask().execute();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Taps on the user's own marker are ignored; it is matched by title, so a port whose name
        // equals that label is ignored too.
        if (!marker.getTitle().equals(getActivity().getString(R.string.label_you_are_here))) {
            Marker m = null;
            Port p = null;

            // The loop walks the ports drawn on the map (the keys of mapPoints; after a search
            // that found nothing portsFilter no longer matches them). Setting i to the bound ends
            // the loop once the matching marker is found.
            List<Port> shown = new ArrayList<>(mapPoints.keySet());
            for (int i = 0; (i < mapPoints.size()) && !marker.equals(m); i++) {
                m = mapPoints.get(shown.get(i));
                if (marker.equals(m)) {

                    p = shown.get(i);
                    i = mapPoints.size();
                }
            }

            // If no marker in mapPoints matches, p stays null here. The task is kept so onDetach
            // can cancel it.
            task = new PortsDetailGetTask().execute(p.getId());

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; any other activity fails here, and the
            // ClassCastException is rethrown below with a clearer message.
            mListener = (OnFragmentInteractionListener) activity;

            if (activity instanceof MainActivity) {
                // Only MainActivity supplies a last known location here; onCreate overwrites it
                // when coordinates were passed as arguments.
                this.location = MainActivity.mLastLocation;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // cancel(true) also interrupts the background thread if it is running, and AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }

        if (taskPort != null) {
            taskPort.cancel(true);
        }

        // Turns off the activity's title-bar spinner that PortsGetTask switched on.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onStop() {
        // Only the running ports request is cancelled here, and onResume sends it again; a port's
        // detail request is left to finish, and onDetach cancels any task that was started.
        if (taskPort != null && taskPort.getStatus() == AsyncTask.Status.RUNNING) {
            taskPort.cancel(true);
        }

        getActivity().setProgressBarIndeterminateVisibility(false);

        super.onStop();
    }

    private void setActionBarConfig(int layout) {
        // Get the action bar
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title is prefixed with a single space before the string resource.
        getActionBar().setTitle(
                " " + getString(R.string.ns_menu_snippet2));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    private ActionBar getActionBar() {
        // The host must be an ActionBarActivity, or this cast throws.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu is cleared just before, so the action bar shows only this fragment's items
        // rather than the activity's as well.
        inflater.inflate(R.menu.ports_map, menu);

        // Hook the search view up to the query listener
        MenuItem searchItem = menu.findItem(R.id.action_searchM);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Search works only after the menu has been created, since the listener is attached here.
        mSearchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With empty text, this redraws every port each time the menu is prepared, but only once
        // ports have loaded; before that, portsFilter is empty and nothing happens.
        queryListener.onQueryTextChange("");
    }

    // This listener is triggered when the text in the search box in the action bar changes
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Restore all ports once the search text has been cleared

            if (portsFilter != null && newText.isEmpty() && portsFilter.size() != 0) {
                // Order matters: mapPoints is cleared, addMapPoints refills it with all ports,
                // then portsFilter becomes a full copy, so a later empty-text call redraws again.
                mapPoints.clear();
                addMapPoints(ports);
                portsFilter.clear();
                portsFilter = new ArrayList<Port>(ports);

            }

            // Returning false leaves SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Filter the ports and zoom the map onto the matching ones
            searchMapPoints(query);
            // Example: with ports named Valencia and Vigo, the query "VA" leaves only Valencia in
            // portsFilter, so the map shows it plus the user's marker.
            if (portsFilter.size() != 0) {
                mapPoints.clear();
                addMapPoints(portsFilter);

                // The camera first fits the matching markers' bounds with 50 pixels of padding,
                // then animates to zoom level 5 over 2000 ms, so even a single match ends at a
                // regional zoom.
                final int padding = 50;
                map.moveCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, padding));
                map.animateCamera(CameraUpdateFactory.zoomTo(5), 2000, null);

            } else {
                Toast.makeText(getActivity(),
                        "No se obtuvo resultados para la búsqueda:" + query,
                        Toast.LENGTH_LONG).show();
                // With no match, portsFilter becomes a full copy again and the markers already on
                // the map stay as they were.
                portsFilter = new ArrayList<Port>(ports);
            }
            // Returning true marks the submit as handled, so SearchView takes no action of its
            // own.
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = false;

        // The list item swaps in PortsFragment; any other item goes to the default handling.
        switch (item.getItemId()) {

            case R.id.action_list:
                showFragmentPorts();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Replaces this fragment, in whichever container holds it, with the list screen centred on the
     * same location, and adds it to the back stack so Back returns to the map; location must not
     * be null.
     */
    private void showFragmentPorts() {
        getActivity().setProgressBarIndeterminateVisibility(false);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();

        // Instancia el objecto para sustituir al otro layout
        PortsFragment fragment = PortsFragment.newInstance(
                location.getLatitude(), location.getLongitude(), null, null);

        // Ejecutar las transacciones (en el contenedor de este mapa: el de MainActivity o el de PortActivity)
        fragmentManager.beginTransaction()
                .replace(getId(), fragment).addToBackStack(null)
                .commit();
    }

    /**
     * Jumps to zoom 15 on location, animates out to zoom 10 over 2000 ms, drops the you-are-here
     * marker and registers this fragment for info-window taps.
     */
    public void updateLocation() {
        if (map != null) {

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), 15));
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            map.addMarker(new MarkerOptions().position(
                    new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(getActivity().getString(R.string.label_you_are_here)));
            map.setOnInfoWindowClickListener(this);

        }
    }

    /**
     * Rebuilds portsFilter from ports: an empty query copies every port; otherwise it keeps the
     * ports whose general name contains the query, comparing both lower-cased under the default
     * locale.
     */
    private void searchMapPoints(String query) {
        // Cleared before matching, so results from an earlier search never mix in.
        portsFilter.clear();
        if (query.isEmpty()) {

            portsFilter = new ArrayList<Port>(ports);

        } else {
            for (int i = 0; i < ports.size(); i++) {
                Port port = ports.get(i);
                // check if the entered search text matches as sub sequence in
                // the port name
                if (port.getGeneralname().toLowerCase().contains(query.toLowerCase())) {
                    portsFilter.add(port);
                }
            }
        }
    }

    /**
     * Clears the map, then redraws the user's marker and one marker per port, recording each in
     * mapPoints and widening bounds. It does not clear mapPoints itself, so the search listener
     * clears it first.
     */
    public void addMapPoints(List<Port> ports) {
        Marker m = null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (map != null) {
            // map.clear removes every marker, including the user's, which is why that marker is
            // added again right after.
            map.clear();
        }
        // This call needs both map and location to be non-null.
        map.addMarker(new MarkerOptions().position(
                new LatLng(location.getLatitude(), location.getLongitude()))
                .title(getActivity().getString(R.string.label_you_are_here)));

        for (Port port : ports) {

            int resourceByTipe;

            // Only the exact service type "premium" gets the premium icon; any other value gets
            // the standard one.
            if (port.getServiceType().equals("premium")) {
                resourceByTipe = R.drawable.marker_premiun;
            } else {
                resourceByTipe = R.drawable.marker_no_premium;
            }

            if (map != null) {
                // Latitude and longitude arrive as strings and are parsed here; a value that is
                // not a number makes parseDouble throw.
                m = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(port.getLat()),
                                Double.parseDouble(port.getLongitude())))
                        .title(port.getGeneralname())
                        .icon(BitmapDescriptorFactory
                                .fromResource(resourceByTipe)));
                // Ports are hash keys, so Port's equals and hashCode decide which marker an
                // info-window tap resolves to.
                mapPoints.put(port, m);

                builder.include(m.getPosition());
            }

            // Rebuilt after every port, so after the loop it spans all port markers; with an empty
            // list it keeps its earlier value.
            bounds = builder.build();

        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity with a port id and city; in this class, only onAttach
         * checks that the host implements it.
         */
        public void onFragmentInteraction(String id, String city);
    }


    /**
     * Loads the full port list on a background thread; the String parameters are not used.
     */
    private class PortsGetTask extends AsyncTask<String, Void, List<Port>> {

        /**
         * Holds the exception message when the request fails; onPostExecute reads it to choose the
         * failure toast.
         */
        public String error;

        @Override
        protected void onPreExecute() {
            // Turns on the title-bar spinner; onPostExecute turns it off only when ports are
            // drawn, and onStop and onDetach also turn it off.
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected List<Port> doInBackground(String... strings) {

            List<Port> portsResult = new ArrayList<>();
            String uri = "http://maps.example/mobileapi/maplist?country=ES";

            // get the connectivity service
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            RestTemplate restTemplate = new RestTemplate();

            // getActiveNetworkInfo is null when there is no active connection; then the offline
            // screen opens instead of sending the request.
            if (cm.getActiveNetworkInfo() != null) {
                try {
                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    // Adds a Jackson converter to RestTemplate's list so the JSON body can be read
                    // as a Port array.
                    restTemplate.getMessageConverters().add(jacksonConverter);
                    final Port[] portsResponse = restTemplate.getForObject(uri,
                            Port[].class);

                    if (portsResponse != null) {
                        // A null body keeps the empty list, which onPostExecute reports as the
                        // service being unavailable.
                        portsResult = Arrays.asList(portsResponse);
                    }

                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(getActivity(), OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
                // Returning null makes onPostExecute skip all handling, since the offline screen
                // is already open.
                portsResult = null;
            }
            return portsResult;
        }

        @Override
        protected void onPostExecute(List<Port> portResult) {

            // Outcomes: an error shows a toast; null (offline) does nothing; an empty list shows
            // the service alert; otherwise the ports are stored and drawn.
            if (error != null) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.message_failed_loading_ports),
                        Toast.LENGTH_LONG).show();
            } else {
                if (portResult != null) {

                    if (portResult.size() == 0) {
                        CustomAlertDialog alertDialog = new CustomAlertDialog(
                                getActivity(),
                                getString(R.string.service_not_available_alert),
                                getString(R.string.message_mobile_conect));
                        alertDialog.setCancelable(true);
                        alertDialog.show();

                    } else {
                        ports.clear();
                        ports.addAll(portResult);
                        // portsFilter receives the full list so that clearing the search text can
                        // restore it.
                        portsFilter.addAll(portResult);

                        addMapPoints(ports);

                        getActivity()
                                .setProgressBarIndeterminateVisibility(false);
                    }
                }
            }
        }
    }

    /**
     * Fetches one port's details by id while a cancelable progress dialog is shown, then opens
     * PortDetailActivityNew.
     */
    private class PortsDetailGetTask extends AsyncTask<String, Void, Port> {
        private CustomProgressDialog dialog;
        public String error;

        @Override
        protected void onPreExecute() {
            dialog = (CustomProgressDialog) CustomProgressDialog
                    .ctor(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            dialog.setCancelable(true);

            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected Port doInBackground(String... strings) {

            Port details = null;

            dialog.setMessage(getActivity()
                    .getString(R.string.label_dialog_get_portinfo));

            // Example: on a French device getISO3Language gives "fra", so lang becomes "en";
            // "spa", "deu" or any other code keeps "es".
            language = Locale.getDefault().getISO3Language();

            // English and French both get the English port information
            String lang = "es";
            if (language.equals("eng") || language.equals("fra")) {
                lang = "en";
            }

            String id = strings[0];

            // The base address comes from a string resource, and the id is appended exactly as
            // passed.
            String uri = getString(R.string.url_service_home_dev) + "port?id=" + id
                    + "&lang=" + lang;

            // get the connectivity service
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            RestTemplate restTemplate = new RestTemplate();
            if (cm.getActiveNetworkInfo() != null) {
                try {
                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    restTemplate.getMessageConverters().add(jacksonConverter);

                    details = restTemplate.getForObject(uri, Port.class);

                    if (details != null) {
                        // The requested id is copied onto the result, and its services are cleared
                        // before it is passed on.
                        details.setId(id);
                        details.setPortServices(null);
                    }

                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(getActivity(), OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            }
            // details stays null when offline or when the request fails.
            return details;
        }

        @Override
        protected void onPostExecute(Port details) {

            // The dialog closes before any outcome is shown.
            if (dialog != null) {
                dialog.cancel();
            }

            if (error != null) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getString(
                                R.string.message_failed_loading_ports),
                        Toast.LENGTH_LONG).show();
            } else {

                // A null result with no error covers both the offline case and a null body; both
                // show the service alert.
                if (details != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PortDetailActivityNew.class);
                    // The Port travels as an intent extra, which requires Port to be Serializable
                    // or Parcelable.
                    intent.putExtra(getString(R.string.extra_port), details);
                    startActivity(intent);
                    // Called right after startActivity so the slide-up animation applies to that
                    // transition.
                    getActivity()
                            .overridePendingTransition(R.anim.slide_in_up,
                                    R.anim.slide_out_up);
                } else {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(
                            getActivity(),
                            getString(R.string.service_not_available_alert),
                            getString(R.string.message_mobile_conect));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the application-wide cache held by Smartport.
        Smartport.mCache.trimMemory();
    }
}
