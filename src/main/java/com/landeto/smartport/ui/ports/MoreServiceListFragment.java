/*
 * Fetches points of interest around a port's coordinates, lists them nearest first, and opens
 * driving directions to whichever entry is tapped. newInstance packs latitude, longitude and port
 * name into the arguments, and onCreate reads them back. onCreateView inflates the list and loader
 * views, then starts ServicePOIMapTask: it shows the loader, issues an HTTP GET in the background,
 * parses the JSON with Gson, sorts the entries by distance and installs a MoreServiceAdapter. The
 * fetched map is also kept so the map action can pass it to MoreServicesMapFragment. The host
 * activity must implement OnFragmentInteractionListener, and onDetach cancels a running fetch.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.MoreServiceAdapter;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.pois.POIDetail;
import com.landeto.smartport.entities.pois.POIResult;
import com.landeto.smartport.utils.CustomLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class MoreServiceListFragment extends ListFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String PORT_NAME = "PORT_NAME";
    private static final String LATITUDE = "param1";
    private static final String LONGITUDE = "param2";

    private Double mLatitude;
    private Double mLongitude;
    private String portName;

    /**
     * Map of the last successful response, as returned by the server; it stays null until the task
     * finishes and is handed unchanged to the map fragment.
     */
    private Map<String, POIDetail> poiDetail;
    private Map<String, POIDetail> pois;
    /**
     * Created in onPostExecute; before then the list has no rows, so showDetails cannot be reached
     * with a null adapter.
     */
    private MoreServiceAdapter adapter;

    private ListView mListView;

    /**
     * Kept so onDetach can cancel the fetch.
     */
    private AsyncTask<String, Void, POIResult> poisTask;

    private View layout;
    private ImageView loader;

    private OnFragmentInteractionListener mListener;

    /**
     * putDouble takes a primitive, so a null latitude or longitude is unboxed here and throws
     * NullPointerException.
     */
    public static MoreServiceListFragment newInstance(Double latitude, Double longitude, String portName) {
        MoreServiceListFragment fragment = new MoreServiceListFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        args.putString(PORT_NAME, portName);
        fragment.setArguments(args);
        return fragment;
    }

    public MoreServiceListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the coordinate and name fields stay null.
        if (getArguments() != null) {
            mLatitude = getArguments().getDouble(LATITUDE);
            mLongitude = getArguments().getDouble(LONGITUDE);
            portName = getArguments().getString(PORT_NAME);
        }
        // Without this call onCreateOptionsMenu is never invoked, and the map action never
        // appears.
        setHasOptionsMenu(true);
    }

    private ActionBar getActionBar() {
        // The cast assumes the host is an ActionBarActivity and throws ClassCastException
        // otherwise.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    private void setActionBarConfig() {
        getActionBar().setTitle(R.string.label_pois_fiware);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more_service_list, container, false);

        // ListFragment finds its list by android.R.id.list, so the layout must use that id.
        mListView = (ListView) v.findViewById(android.R.id.list);

        layout = v.findViewById(R.id.loader_more_services_all);
        loader = (ImageView) layout.findViewById(R.id.animation);

        // A new fetch starts each time the view is created; it takes no parameters because the URL
        // is built from the fields.
        poisTask = new ServicePOIMapTask().execute();

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    /**
     * The coordinates are stored as strings and parsed with Double.valueOf, so a malformed value
     * throws NumberFormatException; the position indexes the sorted adapter list, not the server
     * order.
     */
    private void showDetails(int position) {
        // Create an intent
        Intent intent = new Intent();
        intent.setClass(getActivity(), PortDetailActivityNew.class);

        // Get service to show details from adapter
        POIDetail service = adapter.getItem(position);

        // Get coordinates to open map
        Double lat = Double.valueOf(service.getFw_core().getLocation().getWgs84().getLatitude());
        Double lon = Double.valueOf(service.getFw_core().getLocation().getWgs84().getLongitude());
        openLocation(lat, lon);
    }

    private void openLocation(Double lat, Double lon) {
        // Locale.ENGLISH forces a decimal point, so 41.5 becomes "41.500000" rather than
        // "41,500000" under a locale that uses a comma; %f always prints six decimals.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f", lat, lon);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The first attempt targets the maps app explicitly; if it is absent, any ACTION_VIEW
        // handler for the URL is tried, and only when neither exists is the toast shown.
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        }
        catch(ActivityNotFoundException ex) {
            try
            {
                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(unrestrictedIntent);
            }
            catch(ActivityNotFoundException innerEx) {
                Toast.makeText(getActivity(), getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
            }
        }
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
            // Enforces the listener contract when the fragment attaches, not later at first use.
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

        if (poisTask != null) {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so the views of a detached fragment are not
            // touched.
            poisTask.cancel(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's menu items are inflated first, so clearing leaves only this fragment's
        // items.
        menu.clear();
        inflater.inflate(R.menu.menu_more_services_list, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Configured here rather than in onCreate because the host activity has finished its own
        // onCreate by this point.
        setActionBarConfig();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_map_services) {
            showMap();
        }

        // Returns super's result even after showMap, so the selection is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void showMap() {
        // If tapped before the fetch completes, poiDetail is still null when passed on.
        MoreServicesMapFragment fragment = MoreServicesMapFragment.newInstance(mLatitude, mLongitude, poiDetail, portName);
        // The transaction is not added to the back stack, so Back leaves the activity rather than
        // returning to the list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_services, fragment).commit();
    }

    private void callDetail(String category, int resource) {
        // The extras use MoreServicesDetailActivity's own key constants so that activity can read
        // them back.
        Intent i = new Intent(getActivity(), MoreServicesDetailActivity.class);
        i.putExtra(MoreServicesDetailActivity.LATITUDE, mLatitude);
        i.putExtra(MoreServicesDetailActivity.LONGITUDE, mLongitude);
        i.putExtra(MoreServicesDetailActivity.MARKER, resource);
        i.putExtra(MoreServicesDetailActivity.EXTRA_CATEGORY, category);
        startActivity(i);
    }

    /**
     * Background fetch whose callbacks run on the UI thread and write the outer fragment's
     * adapter, list and poiDetail fields.
     */
    private class ServicePOIMapTask extends AsyncTask<String, Void, POIResult> {

        private CustomLoader customLoader;
        public ResponseError responseError;
        private Context context;

        @Override
        protected void onPreExecute() {
            // getActivity() must be non-null here, so the task is only started while the fragment
            // is attached.
            context = getActivity().getApplicationContext();
            customLoader = new CustomLoader(loader);

            layout.setVisibility(View.VISIBLE);
            customLoader.startLoader();
        }

        @Override
        protected POIResult doInBackground(String... strings) {
            // Uses the application context taken in onPreExecute: the fragment may have been
            // detached by now.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the task returns null without setting responseError, and
            // onPostExecute only hides the loader.
            if (cm.getActiveNetworkInfo() != null) {

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.add("Content-Type", "application/json");
                RestTemplate restTemplate = new RestTemplate();

                StringBuilder builder = new StringBuilder();
                // The query is appended directly to the url_fiware string; with mLatitude 43.36
                // and mLongitude -8.41 the suffix is "lat=43.36&lon=-8.41&radius=2000".
                builder.append(context.getString(R.string.url_fiware));
                builder.append("lat=");
                builder.append(String.valueOf(mLatitude));
                builder.append("&lon=");
                builder.append(String.valueOf(mLongitude));

                String radius = "2000";
                builder.append("&radius=");
                builder.append(radius);

                String url = builder.toString();

                MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();

                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(jsonConverter);

                String responseString;

                try {

                    // The body is read as a raw String and parsed by Gson below, so the Jackson
                    // converter does not build the POIResult.
                    responseString = restTemplate.getForObject(url, String.class);
                    Gson gson = new GsonBuilder()
                            .create();
                    // Gson returns null for an empty body, which onPostExecute treats like a
                    // failed fetch.
                    return gson.fromJson(responseString, POIResult.class);

                } catch (HttpClientErrorException hce) {

                    String body = null;

                    // A 403 body is parsed as a ResponseError if present; other client errors not
                    // matched by the next branch get a ResponseError built from the exception
                    // message and status.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
                        body = hce.getResponseBodyAsString();
                        if (body != null) {
                            responseError = new Gson().fromJson(body, ResponseError.class);
                        }
                    } else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR || hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {
                        responseError = new Gson().fromJson(body, ResponseError.class);
                    } else {
                        responseError = new ResponseError();
                        responseError.setMessage(hce.getMessage());
                        responseError.setCode(hce.getStatusCode().toString());
                        hce.printStackTrace();
                    }
                } catch (Exception e) {
                    // Network and parse failures keep only a message, with no code.
                    responseError = new ResponseError();
                    responseError.setMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(POIResult response) {
            // customLoader is set in onPreExecute, so this check only skips the hide step when
            // that callback did not run.
            if (customLoader != null) {
                customLoader.closeLoader();
                layout.setVisibility(View.GONE);
            }

            if (response != null) {
                ArrayList<POIDetail> poiList = new ArrayList<POIDetail>();
                // Copied into a list because the map's values have no order to sort; getPois()
                // must be non-null.
                poiList.addAll(response.getPois().values());

                // Sorting happens before the adapter is built, so row positions follow distance
                // order.
                sortNearby(mLatitude, mLongitude, poiList);

                adapter = new MoreServiceAdapter(getActivity(), R.layout.more_service_item, poiList);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                poiDetail = response.getPois();
                // Logs the received response
                Log.v("RESPONSE", response.toString());
            }
            if (responseError == null) {

            }

        }

        /**
         * Each comparison parses both entries' coordinates and computes two distances afresh, so
         * the cost grows with the O(n log n) number of comparisons.
         */
        public void sortNearby (Double lat, Double longitude, ArrayList<POIDetail> poiList) {

            // Sort by distance from the given point, nearest first
            Collections.sort(poiList, new Comparator<POIDetail>() {

                @Override
                public int compare(POIDetail lhs, POIDetail rhs) {

                    double lat1 = Double.valueOf(lhs.getFw_core().getLocation().getWgs84().getLatitude());
                    double lng1 = Double.valueOf(lhs.getFw_core().getLocation().getWgs84().getLongitude());
                    double lat2 = Double.valueOf(rhs.getFw_core().getLocation().getWgs84().getLatitude());
                    double lng2 = Double.valueOf(rhs.getFw_core().getLocation().getWgs84().getLongitude());

                    double lhsDistance = countDistance(lat, longitude, lat1, lng1);
                    double rhsDistance = countDistance(lat, longitude, lat2, lng2);

                    // A three-way comparison rather than a cast of the difference to int, which
                    // would turn distances less than one metre apart into ties; real ties return
                    // 0, and Collections.sort is stable, so they keep server order.
                    return lhsDistance < rhsDistance ? -1 : (lhsDistance > rhsDistance ) ? 1 : 0 ;
                }
            });
        }

        public double countDistance(double lat1, double lng1, double lat2, double lng2) {
            // The provider strings are only labels; distanceTo returns metres as a float, widened
            // to double.
            Location locationUser = new Location("point A");
            Location locationPlace = new Location("point B");

            locationUser.setLatitude(lat1);
            locationUser.setLongitude(lng1);

            locationPlace.setLatitude(lat2);
            locationPlace.setLongitude(lng2);

            return locationUser.distanceTo(locationPlace);
        }
    }

    /**
     * Callback the host must implement; onButtonPressed forwards through it while the fragment is
     * attached.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
