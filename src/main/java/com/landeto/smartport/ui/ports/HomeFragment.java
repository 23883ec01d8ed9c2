/*
 * Builds the home list: a weather header for the fragment's coordinates, followed by zone,
 * category and premium port rows. Taps on those rows open the weather map, a zone or category
 * screen, or a port detail screen. onCreate turns the latitude and longitude arguments into a
 * Location, and onCreateView inflates the list and the header. onActivityCreated creates the
 * shared lists and adapters and, only when a Location exists, starts GetHomeInfo and
 * GetLocalWeather. GetHomeInfo refills the lists and attaches the merged adapter, while
 * GetLocalWeather fills the header through inicializarItems and calculateIconWeather. onStop
 * cancels running tasks and onStart restarts the ones it cancelled.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.CategoryHomeAdapterCache;
import com.landeto.smartport.adapters.MergeAdapter;
import com.landeto.smartport.adapters.PortsAdapterCache;
import com.landeto.smartport.adapters.ZoneHomeAdapterCache;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.HomeResponse;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.entities.weather.Weather;
import com.landeto.smartport.entities.weather.WeatherCurrentData;
import com.landeto.smartport.entities.weather.WeatherCurrentResponse;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.weather.MapWeatherPortsFragment;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.CustomLoaderWeather;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * A simple ListFragment subclass. Activities that contain this fragment
 * must implement the {@link HomeFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link HomeFragment#newInstance} factory method to create an instance of
 * this fragment.
 * (VISTA PREMIUM)
 */
public class HomeFragment extends ListFragment implements ComponentCallbacks{

    // the fragment initialization parameters.
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both must match for the
     * coordinates to reach the fragment.
     */
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    static final String[] directions = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private ListView mListView;

    /**
     * Row data shared between the adapters created in onActivityCreated and
     * GetHomeInfo.onPostExecute, which clears and refills these lists and then notifies the
     * adapters.
     */
    private ArrayList<Port> ports;
    private ArrayList<Zone> zones;
    private ArrayList<Category> categories;
    /**
     * Built in onCreate only when arguments exist; while it is null no request is started and
     * PortsAdapterCache receives null.
     */
    private Location location;
    private View rootView;
    private MergeAdapter mAdapter;
    private PortsAdapterCache mPortAdapter;
    private ZoneHomeAdapterCache mZoneAdapter;
    private CategoryHomeAdapterCache mCategoryAdapter;
    private LinearLayout layout;
    private LinearLayout layoutW;
    private RelativeLayout relativeWeather;
    private RelativeLayout relativeWeatherInfo;
    private ImageView imageLoader;
    private ImageView imageLoaderW;
    /**
     * Boxed coordinates read by GetLocalWeather and by the navigation calls; GetLocalWeather only
     * starts when location was built, so they are set whenever that task runs.
     */
    private Double mParamLatitude;
    private Double mParamLongitude;
    private ImageView favoriteButton;
    private AsyncTask<String, Void, Weather> task;
    /**
     * Default locale captured in onCreate; its country picks metric or imperial units in
     * inicializarItems, and its three-letter language code is kept in language for GetHomeInfo.
     */
    Locale country;
    private TextView textViewTemperature;
    private TextView textViewWind;
    private TextView textViewOrientation;
    private TextView textViewHumidity;
    private TextView textViewLocation;
    private ImageView imageViewWeather;
    private ImageView relativeheaderWeather;
    /**
     * Kept so onStop can cancel a running task and onStart can recognise a cancelled one and start
     * a replacement; both stay null when no location was given.
     */
    private AsyncTask<String, Void, HomeResponse> taskPort;
    private AsyncTask localWeather;
    String language;
    private int mCurCheckPosition;


    private boolean mDualPane;
    private OnFragmentInteractionListener mListener;

    /**
     * Packs both coordinates into the arguments bundle; putDouble takes a primitive, so a null
     * latitude or longitude throws NullPointerException while unboxing here.
     */
    public static HomeFragment newInstance(Double latitud, Double longitud) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation, so a locale change takes effect only when the fragment is
        // created again.
        country = Locale.getDefault();
        language = country.getISO3Language();

        // Without arguments the coordinates and location stay null, and the log line below prints
        // null for both.
        if (getArguments() != null) {
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
            // The Location carries only the coordinates, with an empty provider name; it feeds the
            // home request query, the port adapter and the locality lookup.
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }
        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);
    }

    /**
     * Inflates the list layout and the weather header and keeps references to the header's views,
     * so GetLocalWeather can fill them later; no adapter is set here, that happens when
     * GetHomeInfo finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_last_ports_new, null);

        layout = (LinearLayout) rootView.findViewById(R.id.loader_ports);
        imageLoader = (ImageView) rootView.findViewById(R.id.animation);
        mListView = (ListView) rootView.findViewById(android.R.id.list);


        View header = inflater.inflate(R.layout.header_weather, null);
        textViewTemperature = (TextView) header.findViewById(R.id.textViewTemperature);
        textViewHumidity = (TextView) header.findViewById(R.id.textViewHumidity);
        textViewOrientation = (TextView) header.findViewById(R.id.textViewOrientation);
        textViewWind= (TextView) header.findViewById(R.id.textViewWind);
        textViewLocation= (TextView) header.findViewById(R.id.textViewLocation);
        imageViewWeather = (ImageView) header.findViewById(R.id.imageViewWeather);
        relativeheaderWeather= (ImageView) header.findViewById(R.id.imageViewWeatherFondo);
        relativeWeather = (RelativeLayout) header.findViewById(R.id.relativeLayoutWeather);
        relativeWeatherInfo = (RelativeLayout) header.findViewById(R.id.relativeLayoutInfoWeather);
        layoutW = (LinearLayout) header.findViewById(R.id.loaderWeatherHome);
        imageLoaderW= (ImageView) header.findViewById(R.id.imageViewWeatherLoader);

        // The header takes list position 0, so every adapter row sits one position lower;
        // showDetails subtracts this offset and treats position 0 as the weather header.
        mListView.addHeaderView(header);
        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
        mListView.setDivider(null);
        // A zero cache colour hint is transparent, so the black window background set in
        // onActivityCreated shows through while scrolling.
        mListView.setCacheColorHint(0);

        return rootView;
    }

    /**
     * Runs after onCreateView, so mListView and the header views exist before any task can touch
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets onCreateOptionsMenu and onOptionsItemSelected below be called for this fragment.
        setHasOptionsMenu(true);

        setActionBarConfig(R.layout.abs_layout_main);

        // Listas a usar
        ports = new ArrayList<>();
        zones = new ArrayList<>();
        categories = new ArrayList<>();
        mAdapter = new MergeAdapter();
        // The port adapter receives the fragment's location, which is null when no coordinates
        // were passed.
        mPortAdapter = new PortsAdapterCache(getActivity(), R.layout.port_row_cache, ports, location,true);
        mZoneAdapter = new ZoneHomeAdapterCache(getActivity(), R.layout.zone_row_cache, zones);
        mCategoryAdapter = new CategoryHomeAdapterCache(getActivity(), R.layout.category_row_cache, categories);

        // Colours the whole window behind the activity, not only this list.
        getActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black_b));

        // Both requests and the locality lookup need coordinates; without them the list stays
        // empty and the header keeps its inflated state.
        if (location != null) {
            taskPort = new GetHomeInfo().execute();
            localWeather =new GetLocalWeather().execute();

            // getCityAndCountry runs the Geocoder lookup on the calling thread; it returns the
            // locality, an empty string on IOException, or a single space on any other failure.
            String address=getCityAndCountry(location);
            textViewLocation.setText(address);
        }

        generateAnalytics();
    }

    /**
     * Sets the screen name on the shared application tracker before sending the screen view, so
     * the hit is recorded under HOME; the logger is switched to verbose and the dry-run flag is
     * only logged.
     */
    private void generateAnalytics() {
        // Get tracker.
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);

        // Enviamos nombre de pantalla
        t.setScreenName("HOME");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //campaña
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        boolean b = GoogleAnalytics.getInstance(getActivity()).isDryRunEnabled();
        Log.v("CAMPAÑA", b + "");
    }

    /**
     * Every call goes through getActionBar, which needs the host to be an ActionBarActivity; any
     * other host throws ClassCastException here.
     */
    private void setActionBarConfig(int layout) {
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setTitle("SmartPort");
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * A task that finished before onStop is not cancelled there, so it is not run again; a
     * cancelled task gets a new instance because an AsyncTask can execute only once.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Requests cancelled by onStop are sent again when the screen comes back.
        if (taskPort != null && taskPort.isCancelled()) {
            taskPort = new GetHomeInfo().execute();
        }
        if (localWeather != null && localWeather.isCancelled()) {
            localWeather = new GetLocalWeather().execute();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the home menu's items remain after inflation.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Obtiene actionBar pero de compatibilidad (NO CONFUNDIR).
     *
     * @return .
     */
    private ActionBar getActionBar() {
        // get the action bar
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Sobreescritura para detectar los clicks de la lista.
     *
     * @param l        .
     * @param v        .
     * @param position .
     * @param id       .
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position counts the header row at 0; showDetails converts it to an adapter index.
        showDetails(position);

    }

    /**
     * Controla las acciones realizadas en base al menu presentado en la activity.
     *
     * @param item .
     * @return .
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search action opens PortsFragment for the same coordinates in the main content
        // frame, adds it to the back stack so Back returns here, and marks the ports entry in
        // MainActivity.
        if (item.getItemId() == R.id.action_searchP) {

            PortsFragment fragment = PortsFragment.newInstance(mParamLatitude, mParamLongitude, null,null);
            MainActivity.fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content_frame_main, fragment)
                    .addToBackStack(null).commit();
            MainActivity.setItem(MainActivity.POS_PORTS);
        }


        // The selection is never consumed here; the superclass result is returned for every item,
        // including the search action.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Obtiene el id del puerto y abre la nueva activity con los datos correspondientes.
     *
     * @param position posición del item.
     */

    private void showDetails(int position) {
        // Position 0 is the weather header and opens the weather map; any other position is
        // shifted by one and looked up in the merged adapter, whose item type decides whether a
        // zone, category or port screen opens.
        mCurCheckPosition = position;
        if (mDualPane) {
            // We can display everything in-place with fragments.
            // Have the list highlight this item and show the data.
            getListView().setItemChecked(position, true);

        } else {

            // Tapping the header replaces the content with the weather map for these coordinates
            // and checks the weather-map entry in the drawer.
            if (position == 0) {
                MapWeatherPortsFragment mapWeatherFragment = MapWeatherPortsFragment.newInstance(mParamLatitude, mParamLongitude);
                MainActivity.fragmentManager.beginTransaction()
                        .replace(R.id.content_frame_main, mapWeatherFragment)
                        .addToBackStack(null)
                        .commit();
                MainActivity.mDrawerList.setItemChecked(MainActivity.POS_WEATHER_MAP, true);
            } else if (position != 0) {

                // The merged adapter knows nothing of the header, so its index is the list
                // position minus one.
                Object o = mAdapter.getItem(position - 1);
                int newposition = 0;
                if (o instanceof Zone) {
                    // Zones come first in the merged adapter, so the merged index is also the zone
                    // index; list position 2 opens zone 1.
                    newposition = position - 1;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PortActivity.class);
                    Zone zone = mZoneAdapter.getItem(newposition);
                    intent.putExtra("zone", zone);
                    intent.putExtra("lat", mParamLatitude);
                    intent.putExtra("lon", mParamLongitude);
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);

                    // Flurry events are logged only when MainActivity enables Flurry; the final
                    // true starts a timed event.
                    if (MainActivity.flurry) {
                        HashMap<String, String> articleParams = new HashMap<>();
                        articleParams.put("id", String.valueOf(zone.getId()));
                        articleParams.put("Nombre", zone.getName());
                        articleParams.put("Tipo", "Zona");
                        FlurryAgent.logEvent("Promocionado Visualizado", articleParams, true);
                    }

                    // Zone and category taps also send a Google Analytics event labelled with the
                    // item name; port taps send only the Flurry event.
                    Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_zone))
                            .setAction(getString(R.string.ga_action_detail))
                            .setLabel(zone.getName())
                            .build());

                } else if (o instanceof Category) {

                    // Category index = list position minus 1 for the header minus the zone
                    // rows (none or more); with 3 zones, list position 5 is category 1.
                    newposition = position - zones.size() - 1;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PortActivity.class);
                    Category category = (Category) mCategoryAdapter.getItem(newposition);
                    intent.putExtra("category", category);
                    intent.putExtra("lat", mParamLatitude);
                    intent.putExtra("lon", mParamLongitude);
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);

                    if (MainActivity.flurry) {
                        HashMap<String, String> articleParams = new HashMap<>();
                        articleParams.put("id", String.valueOf(category.getId()));
                        articleParams.put("Nombre", category.getName());
                        articleParams.put("Tipo", "Categoría");
                        FlurryAgent.logEvent("Promocionado Visualizado", articleParams, true);
                    }

                    Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_cat))
                            .setAction(getString(R.string.ga_action_detail))
                            .setLabel(category.getName())
                            .build());

                } else if (o instanceof Port) {

                    // Port index is the list position minus the header, the zone rows and the
                    // category rows; with 3 zones and 2 categories, list position 7 gives 7 - 1 -
                    // 3 - 2 = 1.
                    newposition = position - zones.size() - 1;

                    if (categories.size() > 0) {
                        newposition = newposition - categories.size();
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PortDetailActivityNew.class);
                    // The port is read from the adapter's own ports list rather than from this
                    // fragment's ports field.
                    Port port = mPortAdapter.ports.get(newposition);
                    intent.putExtra(getString(R.string.extra_port), port);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                    if (MainActivity.flurry) {
                        HashMap<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("id", String.valueOf(port.getId()));
                        articleParams.put("Nombre", port.getName());
                        articleParams.put("Tipo", "Puerto");
                        FlurryAgent.logEvent("Promocionado Visualizado", articleParams, true);
                    }

                }

            }
        }
    }
    private void generateEvent() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The host activity must implement OnFragmentInteractionListener; any other host fails
            // at attach time with this message.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // invalidateOptionsMenu exists from Honeycomb on; calling it makes the host rebuild its
        // menu so this fragment's onCreateOptionsMenu takes part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Releases the host reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */

    public interface OnFragmentInteractionListener {
        /**
         * Receives a title and a description from the fragment; the listener is held from onAttach
         * until onDetach.
         */
        public void onFragmentInteraction(String title, String description);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only tasks still RUNNING are cancelled; a cancelled task skips onPostExecute, so the
        // views are left unchanged until onStart sends the request again.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        if (taskPort != null && taskPort.getStatus() == AsyncTask.Status.RUNNING) {
            taskPort.cancel(true);
        }

        if (localWeather != null && localWeather.getStatus() == AsyncTask.Status.RUNNING) {
            localWeather.cancel(true);
        }
    }

    /**
     * onPreExecute starts the loader animation, doInBackground builds the query and fetches a
     * HomeResponse, and onPostExecute hides the loader and then either fills the lists or reports
     * the failure.
     */
    private class GetHomeInfo extends AsyncTask<String, Void, HomeResponse> {
        /**
         * Holds the exception message when the request fails; onPostExecute shows a toast when it
         * is set.
         */
        public String error;
        private LinkedMultiValueMap<String, String> loginServiceParam;
        CustomLoader l;

        @Override
        protected void onPreExecute() {
            l = new CustomLoader(imageLoader);
            l.startLoader();
        }

        @Override
        protected HomeResponse doInBackground(String... strings) {
            ArrayList<Port> ports = new ArrayList<>();
            String lang = "es";
            // The device identifier is sent only with the user parameters below.
            String id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            HomeResponse response= null;

            // Without an active network nothing is requested and OfflineActivity is started
            // instead; response stays null.
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                // Only English and French locales get lang=en; every other three-letter code, for
                // example deu or spa, keeps the default es.
                if(language.equals("eng") || language.equals("fra")){
                    lang = "en";
                }

                // Parameters follow in a fixed order: lang, then lat, lng and a radius of 130000
                // when a location exists, then user id, device id, device type and token when a
                // user is logged in; with no user the tail reads
                // home?lang=en&lat=40.4&lng=-3.7&radius=130000.
                String url = getString(R.string.url_web_service_home) + "home?lang=" + lang;

                if (location != null) {
                    url = url + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude() + "&radius=130000";
                }
                if (!(Smartport.getPreferencesManager().getCurrentUser() == null)) {
                    url = url + "&" + getString(R.string.parameter_user_id) + "=" + Smartport.getPreferencesManager().getCurrentUser().getId() + "&"
                            + getString(R.string.parameter_deviceId) + "=" + id + "&"
                            + getString(R.string.parameter_deviceType) + "=android&"
                            + getString(R.string.parameter_user_token) + "=" + Smartport.getPreferencesManager().getUserTokenId();
                }

                RestTemplate restTemplate = new RestTemplate();
                loginServiceParam = new LinkedMultiValueMap<String, String>();

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));

                HttpEntity<?> requestEntity = new HttpEntity<Object>(loginServiceParam, requestHeaders);

                try {
                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    restTemplate.getMessageConverters().add(jacksonConverter);
                    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    // Issues a GET and converts the body to HomeResponse with the registered
                    // converters.
                    response = restTemplate.getForObject(url, HomeResponse.class);
                } catch (Exception e) {
                    // A failure is only recorded; an exception whose message is null leaves error
                    // null, so onPostExecute takes the dialog branch instead of the toast.
                    error = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                // if there is no connection an intent to offline activity is created
                Intent i = new Intent(getActivity(), OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            }
            // Null both when offline and when the request failed; onPostExecute tells these apart
            // only through error.
            return response;
        }

        @Override
        protected void onPostExecute(HomeResponse result) {
            // The loader is hidden and stopped on every outcome before the result is examined.
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            if (l != null) {
                l.closeLoader();
            }
            if (error != null) {
                Toast.makeText(getActivity(), getActivity().
                                getString(R.string.message_failed_loading_ports),
                        Toast.LENGTH_LONG).show();
            } else {
                // A null result with no error comes from an offline device or from a failure
                // without a message, and is reported with an alert dialog.
                if (result != null) {
                    // if everything is ok, fill the ports list and add to the adapter
                    mPortAdapter.clear();
                    ports.clear();
                    // Promoted ports are added before nearest ports, both filtered to premium
                    // ones, so the port rows keep that order; a port present in both lists appears
                    // twice.
                    addOnlyPremium(result.getPromotedPorts());
                    addOnlyPremium(result.getNearestPorts());
                    mPortAdapter.notifyDataSetChanged();
                    zones.clear();
                    zones.addAll(result.getZones());

                    categories.clear();
                    categories.addAll(result.getCategories());
                    mZoneAdapter.notifyDataSetChanged();
                    // The merged adapter lists zones, then categories, then ports; showDetails
                    // relies on this order for its index arithmetic.
                    mAdapter.addAdapter(mZoneAdapter);
                    mAdapter.addAdapter(mCategoryAdapter);
                    mAdapter.addAdapter(mPortAdapter);
                    // The adapter is attached only now, after the header added in onCreateView, so
                    // the header appears above the rows.
                    mListView.setAdapter(mAdapter);
                } else {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(),
                            getString(R.string.service_not_available_alert),
                            getString(R.string.message_mobile_conect));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Writes the text only when the list's empty view is a TextView; mListView must already have
     * been set by onCreateView.
     */
    @Override
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }
    
    // Obtiene el tiempo actual en la posición recibida.
    private class GetLocalWeather extends AsyncTask<String, Void, WeatherCurrentResponse> {
        /**
         * Holds the exception message when the weather request fails; onPostExecute shows a toast
         * when it is set.
         */
        public String error;
        private LinkedMultiValueMap<String, String> loginServiceParam;
        CustomLoaderWeather l;
        /**
         * Stays null when offline or when the request fails, and that null is what doInBackground
         * returns.
         */
        private WeatherCurrentResponse weather;
        @Override
        protected void onPreExecute() {
            l = new CustomLoaderWeather(imageLoaderW,2000);
            l.startLoader();
        }
        /**
         * Builds the weather query from string resources and the fragment's coordinates, asking
         * for one day, and reads the current conditions from the response body.
         */
        @Override
        protected WeatherCurrentResponse doInBackground(String... strings) {

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                // Coordinates are joined as latitude,longitude, for example 40.4,-3.7.
                String location = mParamLatitude.toString() + "," + mParamLongitude.toString();
                String url = getString(R.string.url_wwo_weather) +
                        getString(R.string.parameter_wwo_format) + "=" + getString(R.string.value_wwo_format) + "&" +
                        getString(R.string.parameter_wwo_fx) + "=" + getString(R.string.value_wwo_fx) + "&" +
                        getString(R.string.parameter_wwo_key) + "=" + getString(R.string.value_wwo_key) + "&" +
                        getString(R.string.parameter_wwo_tp) + "=" +getString(R.string.value_wwo_tp_24)+"&"+
                        getString(R.string.parameter_wwo_num_of_days) + "=1&" +
                        getString(R.string.parameter_wwo_q) + "=" + location+"&includelocation=yes";


                final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
                // A read waiting longer than 10000 ms fails with a timeout, which lands in the
                // catch below.
                requestFactory.setReadTimeout(10000);
                final RestTemplate restTemplate = new RestTemplate(requestFactory);

                HttpHeaders requestHeaders = new HttpHeaders();
                // Requesting identity encoding asks the server for an uncompressed body.
                requestHeaders.setAcceptEncoding(ContentCodingType.IDENTITY);
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    ResponseEntity<WeatherCurrentData> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WeatherCurrentData.class);
                    // The conditions sit inside a data wrapper in the response body, which is
                    // unwrapped here.
                    weather = responseEntity.getBody().getData();

                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();
                    if (e.getCause() instanceof SocketTimeoutException) {
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }
                        if (l != null) {
                            l.closeLoader();
                        }
                    }
                }
            }

            // Offline means no request, a null result and error unset, so onPostExecute leaves the
            // header untouched.
            return weather;
        }
        @Override
        protected void onPostExecute(WeatherCurrentResponse response) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            if (l != null) {
                l.closeLoader();
            }
            // An error shows a toast, a null response without an error changes nothing, and only a
            // non-null response reaches inicializarItems.
            if (error != null) {
                Toast.makeText(getActivity(), getActivity().
                                getString(R.string.weather_service_unavailable),
                        Toast.LENGTH_LONG).show();
            } else {
                if (response != null) {
                    inicializarItems(response);
                }
            }
        }

    }

    /**
     * Returns the locality of the first address found for the location, asking the Geocoder for at
     * most one result.
     */
    public String getCityAndCountry(Location location){
        // obtener la localidad por location
        try {
            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
                // A geocoder I/O failure yields an empty string.
                return "";
            }
            // An empty result list does not return early: get(0) below throws and the outer catch
            // returns a single space.
            if (addresses.size() > 0){
                Log.v("SmartPort",addresses.get(0).getLocality());
            }
            return addresses.get(0).getLocality();
        }
        catch (Exception e){
            e.printStackTrace();
            try{
                return  " ";
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        return " ";
    }

    /**
     * Appends the ports whose isPremium is true to the fragment's ports list, keeping their order;
     * it does not clear the list, so the caller clears it beforehand.
     */
    private void addOnlyPremium(List<Port> portResult) {
        for (Port port : portResult) {
            if (port.isPremium()) {
                ports.add(port);
            }
        }
    }

    /**
     * Fills the header from the first current-condition entry; nothing changes when that list is
     * null.
     */
    private void inicializarItems(WeatherCurrentResponse response ) {
        if (response.getCurrentCondition() != null) {
            // Metric values are the default, each with its unit appended, for example 18ºC and 12
            // kph.
            String temp=response.getCurrentCondition().get(0).getTempC()+"ºC";
            String speed=  response.getCurrentCondition().get(0).getWindSpeedKm()+" kph";

            // When the locale's country is GB or US, both values switch to Fahrenheit and miles
            // per hour, so en_US shows for example 64ºF and 7 mph.
            if (country.getCountry().equals("GB") ||  country.getCountry().equals("US"))
            {
                temp=response.getCurrentCondition().get(0).getTempF()+"ºF";
                speed=response.getCurrentCondition().get(0).getWindSpeedMiles()+" mph";
            }
            // The weather panels, the location text and the icon are made visible here, once data
            // has arrived.
            relativeWeather.setVisibility(View.VISIBLE);
            relativeWeatherInfo.setVisibility(View.VISIBLE);
            textViewLocation.setVisibility(View.VISIBLE);
            textViewTemperature.setText(temp);
            textViewWind.setText(speed);
            imageViewWeather.setVisibility(View.VISIBLE);
            textViewOrientation.setText(response.getCurrentCondition().get(0).getWindDir16Point());
            textViewHumidity.setText(response.getCurrentCondition().get(0).getPressure()+" mb");
            // The weather code arrives as text and is parsed to an int before the icon is chosen.
            int code=Integer.valueOf(response.getCurrentCondition().get(0).getWeatherCode());
            calculateIconWeather(code,imageViewWeather);
        }

    }

    /**
     * Tests the code against single values and code lists in a fixed order, and the first match
     * sets the drawable; for example, 116 selects ic_home_nube_sol and 302 matches the rain-cloud
     * list.
     */
    private void calculateIconWeather(int weatherCode,ImageView image){

        // Each list groups codes that share one drawable; no code appears in two groups or among
        // the single values, so the order of the tests does not change the result.
        List<Integer> valuesSnowCloud = Arrays.asList(338,332,329,320,227);
        List<Integer> valuesRainCloudSun = Arrays.asList(356,353,305,299,293,263,176);
        List<Integer> valuesRainCloud = Arrays.asList(359,308,302,296,266);
        List<Integer> valuesCloudRainSnow = Arrays.asList(377,350,317,314,311,284,281,185,182);
        List<Integer> valuesSnowCloudSun = Arrays.asList(395,371,368,335,326,323);

        Log.v("SMARTPORT","weatherCode= "+weatherCode);
        if (weatherCode==113){
            image.setImageResource(R.drawable.ic_home_sol); // sol

        }else if (weatherCode==116){
            image.setImageResource(R.drawable.ic_home_nube_sol);  // nube / sol

        }else if ((weatherCode==119) || (weatherCode==122)){
            image.setImageResource(R.drawable.ic_home_nube); //  nube

        }else if (weatherCode==230){
             image.setImageResource(R.drawable.ic_home_nube_viento); //  nube / viento

        }else if ((weatherCode==260) || (weatherCode==248) || (weatherCode==143)){
            image.setImageResource(R.drawable.ic_home_nube_niebla); //  nube / niebla

        }else if (valuesSnowCloud.contains(weatherCode)){
            image.setImageResource(R.drawable.ic_home_nube_nieve); // nube / nieve

        }else if (valuesRainCloudSun.contains(weatherCode)){
            image.setImageResource(R.drawable.ic_home_nube_sol_lluvia); //nube / sol / lluvia

        }else if (valuesRainCloud.contains(weatherCode)){
            image.setImageResource(R.drawable.ic_home_nube_lluvia); //  nube / lluvia

        }else if (weatherCode==362){
            image.setImageResource(R.drawable.ic_home_nube_sol_lluvia_nieve); // nube / sol / lluvia / nieve

        }else if ((weatherCode==374) || (weatherCode==365) ||(weatherCode==179)){
            image.setImageResource(R.drawable.ic_home_trueno_nube_nieve_sol);//nube / sol / nieve / trueno

        }else if (valuesCloudRainSnow.contains(weatherCode)){
            image.setImageResource(R.drawable.ic_home_nube_lluvia_nieve); // nube / nieve / lluvia

        }else if (weatherCode==389){
            image.setImageResource(R.drawable.ic_home_nube_trueno);  // nube / trueno

        }else if ((weatherCode==392) || (weatherCode==386) || (weatherCode==200)){
            image.setImageResource(R.drawable.ic_home_trueno_nube_sol);  // nube / sol / trueno

        }else if (valuesSnowCloudSun.contains(weatherCode)){
            image.setImageResource(R.drawable.ic_home_nieve_sol);
        }
        else{
            // An unmatched code is only logged, and the ImageView keeps whatever drawable it
            // already had.
            Log.v("SMARTPORT","Codigo de weather no encontrado= "+weatherCode);
        }
    }


    /**
     * The shared cache is trimmed on every pause, not only under memory pressure.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clear the cache
        Smartport.mCache.trimMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Called when the system detects that this Application should generally trim its memory usage.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the same shared cache that onPause trims.
        Smartport.mCache.trimMemory();
    }
}
