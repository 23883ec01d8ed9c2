/*
 * Lists ports for a zone and category a page at a time, with a toolbar search that swaps in a
 * search adapter. Arguments carry coordinates, zone and category; onCreate reads them and sets up
 * the action bar. onActivityCreated attaches a PortPaginatorAdapter over the shared ports list, or
 * reuses the existing one and restarts its progress animation. Submitting more than two characters
 * clears that list and attaches a PortSearchPaginatorAdapter over it; submitting empty text or
 * collapsing the search builds a fresh paginated adapter. Row taps open PortDetailActivityNew and
 * may log a Flurry event, and the map item shows MapPortsFragment on the back stack.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortPaginatorAdapter;
import com.landeto.smartport.adapters.PortSearchPaginatorAdapter;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.MainActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class PortsFragment extends ListFragment {

    //TAG
    private static final String TAG = "PortsFragment";

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM_ZONE = "param_zone";
    private static final String ARG_PARAM_CATEGORY = "param_category";
    private static final String ARG_PARAM_MENU = "param_menu";
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    private Location location;
    private Zone zone;
    private boolean menu;
    private Category category;
    private Double mParamLatitude;
    private Double mParamLongitude;


    /**
     * One list shared by whichever adapter is attached, so clearing it empties both the paginated
     * and the search view of the data.
     */
    private ArrayList<Port> ports;
    private ArrayList<Port> portsC;

    /**
     * Survives while the fragment instance does, which lets onActivityCreated reuse already loaded
     * pages when the view is rebuilt.
     */
    private PortPaginatorAdapter mAdapter;
    private PortSearchPaginatorAdapter mAdapterSearch;
    private int mCurCheckPosition;
    private boolean mDualPane;
    private AbsListView mListView;

    private SearchView mSearchView;

    private LinearLayout layout;

    private ImageView imageLoader;

    private OnFragmentInteractionListener mListener;
    private View view;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitud the user's actual latitude.
     * @param longitud the user's actual longitude.
     * @param zone zone of port.
     * @return A new instance of fragment PortsFragment.
     */


    public static PortsFragment newInstance(Double latitud, Double longitud, Zone zone, Category category) {
        // Unlike the favourites screen, every call creates an independent instance and keeps no
        // static reference.
        PortsFragment fragment = new PortsFragment();
        Bundle args = new Bundle();

        // A null latitude or longitude is unboxed by putDouble and throws NullPointerException.
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        args.putParcelable(ARG_PARAM_ZONE, zone);
        args.putParcelable(ARG_PARAM_CATEGORY, category);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public PortsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the action bar
        getActionBar().show();

        if (getArguments() != null) {
            zone = getArguments().getParcelable(ARG_PARAM_ZONE);
            // newInstance never stores this key, so fragments created through it read the
            // getBoolean default of false.
            menu = getArguments().getBoolean(ARG_PARAM_MENU);
            category = getArguments().getParcelable(ARG_PARAM_CATEGORY);

            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);

            // Built only when arguments exist; without them location stays null and the map action
            // below fails inside its try block.
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }
        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);

        setHasOptionsMenu(true);
        setActionBarConfig(R.layout.abs_layout_ports);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first creation builds the adapter over a new list; later creations keep the loaded
        // rows and only restart the adapter's progress animation.
        if(mAdapter == null){

            ports = new ArrayList<Port>();
            mAdapter = new PortPaginatorAdapter(getActivity(), ports, zone, location, category);

        } else {

            mAdapter.startProgressAnimation();

        }

        setListAdapter(mAdapter);
        // Colours the whole activity window, not just this list, so the black background persists
        // while this fragment's host is shown.
        getActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black_b));
        // Removes row separators from the list.
        getListView().setDivider(null);
        // An empty first page ends the paging; the list then shows the empty-results layout.
        View.inflate(getActivity(), R.layout.fragment_list_empty_zone_categories, (ViewGroup) getListView().getParent());
        getListView().setEmptyView(getView().findViewById(android.R.id.empty));
        generateAnalytics();

    }
    private void generateAnalytics() {
        //we're generating the necessary analytic data
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("PORTS");
        t.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        queryListener.onQueryTextChange("");
    }

    private void setActionBarConfig(int layout){

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setTitle(" " + getString(R.string.ns_menu_snippet2));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first leaves only the items from the global menu while this fragment is
        // visible.
        menu.clear();
        inflater.inflate(R.menu.global, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view must be a support SearchView, or this cast fails.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Listener that resets the list when the search view is collapsed.
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);

        mSearchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
       showDetails(position);
   }

    private void showDetails (int position){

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
            // Asks whichever adapter is the field's current value, which after a search may differ
            // from the adapter attached to the list.
            Port port = (Port) mAdapter.getItem(position);
            intent.putExtra(getString(R.string.extra_port), port);
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

            // Flurry logging is gated by a static flag on MainActivity; the third argument marks
            // the event as timed.
            if (MainActivity.flurry) {

                HashMap<String, String> articleParams = new HashMap<String,
                        String>();
                articleParams.put("id", String.valueOf(port.getId()));
                articleParams.put("Nombre", port.getName());
                articleParams.put("Tipo", "Puerto");

                FlurryAgent.logEvent("Puerto cercano Visualizado", articleParams, true);

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up button finishes the host activity with a right-hand slide transition.
            case android.R.id.home:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;

            case R.id.action_map:

                showFragmentMapPorts();

                break;

            default:
                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);

    }

    // get the action bar
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Trims the shared Smartport.mCache whenever this list leaves its activity.
        Smartport.mCache.trimMemory();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager shows this page, the action bar background is reset to the standard
        // drawable.
        if (isVisibleToUser){
            Activity activity = getActivity();
            ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();

            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }
    }

    private void showFragmentMapPorts() {
        try {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The map opens centred on this screen's coordinates; any exception, such as a null
            // location, is only logged and the list stays.
            MapPortsFragment fragment = MapPortsFragment.newInstance(location.getLatitude(), location.getLongitude());

            //Cargar el fragmento (en el contenedor de esta lista: el de MainActivity o el de PortActivity)
            fragmentManager.beginTransaction()
                    .replace(getId(), fragment)
                    .addToBackStack(null)
                    .commit();

        } catch (Exception e) {

            Log.d(TAG, e.getMessage());

        }

    }

    MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true; // Return true to expand action view
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Restore the paginated port list when the search collapses
            ports.clear();

            if (mAdapterSearch != null) mAdapterSearch.notifyDataSetChanged();

            mAdapter = new PortPaginatorAdapter(getActivity(), ports, zone, location, category);

            setListAdapter(mAdapter);

            return true; // Return true to collapse action view
        }
    };

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {

            // Only queries of three or more characters search: "Bar" triggers it, "Ba" does
            // nothing.
            if(newText.length()> 2){

                Log.v("SEARCH", newText+"-"+ports.size());
                Log.v("PORTS ONQUERYTEXTCHANGE", ports.toString());
                ports.clear();
                Log.v("PORTS AFTER CLEAR", ports.toString());

                // The old adapter is told the shared list was emptied before the search adapter
                // replaces it.
                mAdapter.notifyDataSetChanged();

                // Passes null for zone and category where the paginated adapter receives the
                // fragment's values, and adds the query text.
                mAdapterSearch= new PortSearchPaginatorAdapter(getActivity(), ports, null, location, null, newText);
                setListAdapter(mAdapterSearch);

            }else if (newText.length()==0 && ports.size()!=0) {
                Log.d("SEARCH",newText+"-"+ports.size());
                ports.clear();

                mAdapter.notifyDataSetChanged();

                mAdapter = new PortPaginatorAdapter(getActivity(), ports, zone, location, category);
                setListAdapter(mAdapter);

            }

            return true;

        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String name, String newDate);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the shared cache when the system reports low memory.
        Smartport.mCache.trimMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
