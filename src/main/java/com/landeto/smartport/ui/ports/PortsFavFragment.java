/*
 * Shows the signed-in user's favourite ports in a list fetched from a web service on a background
 * task. The factory stores a latitude and longitude in the arguments, and onCreate turns them into
 * a Location for the adapter. onActivityCreated builds the adapter over the shared ports list and
 * starts PortsGetTask. That task starts a loader animation, performs the GET, then hides the
 * loader and does one of three things: shows an alert, pulses the heart icon for an empty result,
 * or copies the results into ports and attaches the adapter. Tapping a row opens
 * PortDetailActivityNew for that port, and detaching cancels the pending task.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortsAdapterCache;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortFav;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PortsFavFragment extends ListFragment {

    //TAG
    private static final String TAG = "PortsFragment";

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    /**
     * Holds the last instance built by newInstance; each call overwrites it.
     */
    private static PortsFavFragment fragment;

    /**
     * Backing list shared with mAdapter; onPostExecute refills it in place, so rows change only
     * after notifyDataSetChanged.
     */
    private List<Port> ports;
    private ImageView heart;

    private Location location;
    private Double mParamLatitude;
    private Double mParamLongitude;


    private PortsAdapterCache mAdapter;

    private int mCurCheckPosition;
    private boolean mDualPane;
    private AbsListView mListView;

    private SearchView mSearchView;

    private User user;

    private LinearLayout layout;

    private ImageView imageLoader;

    /**
     * Kept so onDetach can cancel the request if the fragment goes away before it returns.
     */
    private AsyncTask<String, Void, List<Port>> taskPort;

    private OnFragmentInteractionListener mListener;
    private View view;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitud the user's actual latitude.
     * @param longitud the user's actual longitude.
     * @return A new instance of fragment PortsFavFragment.
     */
    public static PortsFavFragment newInstance(Double latitud, Double longitud) {
        fragment = new PortsFavFragment();
        Bundle args = new Bundle();

        // Bundle.putDouble takes a primitive, so a null latitude or longitude is unboxed here and
        // throws NullPointerException; callers must pass real values.
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public PortsFavFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Bundle.getDouble returns 0.0 when the key is missing, so a bundle without
            // coordinates yields a location at 0,0.
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);

            // The empty provider name is fine because this Location only carries coordinates to
            // the adapter.
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }
        // Without arguments both fields stay null, and the log prints "null" for each.
        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by the host activity or other fragments, so this screen
        // shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Detach the previous view from its parent before inflating again
        if (view != null) {

            ViewGroup parent = (ViewGroup) view.getParent();

            if ( parent != null ) {

                parent.removeView(view);

            }

        }
        try {

            view = inflater.inflate(R.layout.fragment_fav_ports, container, false);



            imageLoader = (ImageView) inflater.inflate(R.layout.custom_loader_smartport_black, null, false).findViewById(R.id.animationB);

            // ListFragment looks up android.R.id.list itself; the empty view is shown whenever the
            // attached adapter has no rows.
            mListView = (AbsListView) view.findViewById(android.R.id.list);
            mListView.setEmptyView(view.findViewById(android.R.id.empty));

            // This loader container is hidden by onPostExecute, and the image inside it drives the
            // CustomLoader animation started in onPreExecute.
            layout = (LinearLayout) view.findViewById(R.id.loader_ports_all);
            imageLoader = (ImageView) layout.findViewById(R.id.animation);
            heart = (ImageView) view.findViewById(R.id.imageViewFavs);

        } catch (InflateException inflateException) { }

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Smartport.getPreferencesManager().getCurrentUser();

        // A fresh list each time the activity is created, so the new adapter and task never see
        // rows from an earlier run.
        ports = new ArrayList<Port>();

        setHasOptionsMenu(true);
        setActionBarConfig(R.layout.abs_layout_ports_fav);

        // The adapter is built now but attached to the list only once PortsGetTask returns at
        // least one port.
        mAdapter = new PortsAdapterCache(getActivity(), R.layout.port_row_cache, ports, location, true);
        // Runs with no parameters; doInBackground ignores its varargs and builds the URL itself.
        taskPort = new PortsGetTask().execute();

        generateAnalytics();

    }

    private void generateAnalytics() {
        //we're generating the necessary analytic data
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Screen name under which this app-view hit is counted.
        t.setScreenName("USER FAV PORT");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void setActionBarConfig(int layout){
        // The leading space separates the title text from the up arrow enabled below.
        getActionBar().setTitle(" " + getString(R.string.ns_menu_ms_snippet3));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    private void showDetails (int position){

        // Records the tapped row; in dual-pane mode it becomes the checked item.
        mCurCheckPosition = position;

        if (mDualPane) {
            // We can display everything in-place with fragments, so update
            // the list to highlight the selected item and show the data.
            getListView().setItemChecked(position, true);

        } else {
            // Otherwise we need to launch a new activity to display
            // the details of the selected port.
            Intent intent = new Intent();
            intent.setClass(getActivity(), PortDetailActivityNew.class);
            // The adapter was built over ports, so a row position indexes the same element in its
            // list.
            Port port = mAdapter.ports.get(position);
            intent.putExtra(getString(R.string.extra_port), port);
            startActivity(intent);

            // Must run right after startActivity so the new activity opens with the slide-up
            // animation.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        }

    }

    // get the action bar
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Activity.invalidateOptionsMenu exists from API 11; it rebuilds the menu so
        // onCreateOptionsMenu clears it for this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // cancel(true) interrupts the worker thread, and a task cancelled before finishing skips
        // onPostExecute, so it no longer touches this fragment's views.
        if(taskPort != null) {
            if (!taskPort.isCancelled()) {
                taskPort.cancel(true);
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String name, String newDate);
    }

    /**
     * Loads favourites off the main thread: the loader runs from onPreExecute until onPostExecute,
     * which decides between an error dialog, the empty-state pulse, or filling the list.
     */
    private class PortsGetTask extends AsyncTask<String, Void, List<Port>> {

        /**
         * Set only when the request throws; onPostExecute checks it first, so a failure wins over
         * any partial result.
         */
        public String error;
        CustomLoader l;


        @Override
        protected void onPreExecute() {
            l = new CustomLoader(imageLoader);
            l.startLoader();
        }


        @Override
        protected List<Port> doInBackground(String... strings) {

            // Starts empty, so an offline device or a failed request returns an empty list rather
            // than null.
            List<Port> portsResult = new ArrayList<Port>();
            String url = getString(R.string.url_web_service_home) + getString(R.string.url_web_service_ports_fav_list);

            // Create a new RestTemplate instance
            RestTemplate restTemplate = new RestTemplate();

            //Check connection
            final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null active network means no connection; the branch below opens OfflineActivity
            // and the empty list is still returned, so the heart pulses as well.
            if (cm.getActiveNetworkInfo() != null) {

                // Check if is logged in and get user's token.
                if (Smartport.getPreferencesManager().getUserTokenId() != null && !Smartport.getPreferencesManager().getUserTokenId().equals("")) {

                    // The platform ANDROID_ID is sent as the device id; the result has the form
                    // base?token=…&deviceType=…&deviceId=…&userId=….
                    String id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    url = url + "?" + getString(R.string.parameter_user_token) + "=" + Smartport.getPreferencesManager().getUserTokenId() + "&" +
                            getString(R.string.parameter_deviceType) + "=" + getString(R.string.value_deviceType) + "&" +
                            getString(R.string.parameter_deviceId) + "=" + id + "&" +
                            getString(R.string.parameter_user_id) + "=" + Smartport.getPreferencesManager().getCurrentUser().getId();
                }

                try {

                    // Add the JSON converter
                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    // Lets getForObject map the JSON response body onto PortFav.
                    restTemplate.getMessageConverters().add(jacksonConverter);

                    // Execute GET operation and deserialize the result (JSON in this case) into a PortFav entity.
                    PortFav portList = restTemplate.getForObject(url, PortFav.class);
                    // If the service answers with no port list this is null, and onPostExecute
                    // then shows the service-unavailable alert.
                    portsResult = portList.getPortlist();

                } catch (Exception e) {

                    error = e.getMessage();
                    e.printStackTrace();

                }

            } else {

                Intent i = new Intent(getActivity(), OfflineActivity.class);
                // NEW_TASK is set because the activity is started from the worker thread rather
                // than through the fragment.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);

            }

            return portsResult;

        }

        @Override
        protected void onPostExecute(List<Port> portResult) {

            // The loader is hidden and stopped before any outcome is shown, whichever branch
            // follows.
            if (layout != null) {

                layout.setVisibility(View.GONE);

            }
            if (l != null) {

                l.closeLoader();

            }

            // Checked in this order: a recorded error, then a list (empty or not), then a null
            // list.
            if (error != null) {

                CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.title_activity_boats), getString(R.string.message_failed_loading_ports));
                alertDialog.setCancelable(true);
                alertDialog.show();

            } else if (portResult != null) {


                // An empty list leaves the adapter unattached and pulses the heart icon; with a
                // repeat count of 2 the 300 ms scale plays three times, about 900 ms.
                if (portResult.size() == 0) {

                    Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    pulse.setRepeatMode(Animation.INFINITE);
                    pulse.setRepeatCount(2);
                    pulse.setDuration(300);
                    heart.startAnimation(pulse);

                } else {


                    // The adapter is attached, emptied and refilled through the shared ports list,
                    // then notified so the rows redraw from the new contents.
                    setListAdapter(mAdapter);
                    mAdapter.clear();
                    ports.clear();
                    ports.addAll(portResult);
                    mAdapter.notifyDataSetChanged();


                }
            } else {

                // Reached only when the response carried no port list and no exception was
                // recorded.
                CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                alertDialog.setCancelable(true);
                alertDialog.show();

            }

        }

    }

}
