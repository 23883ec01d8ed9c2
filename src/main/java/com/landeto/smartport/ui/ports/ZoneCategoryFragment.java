/*
 * Shows a paged list of ports filtered by the zone and category passed in its arguments, and
 * starts a port detail screen when a row is tapped. The factory stores the coordinates, zone and
 * category in a Bundle, and onCreate reads them back into fields and builds a Location.
 * onActivityCreated then builds the paging adapter from those fields. The two listeners share the
 * same ports list with the adapters: a query of three or more characters swaps in a search
 * adapter, and collapsing the search item restores a fresh paging adapter. The hosting activity
 * must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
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
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortPaginatorAdapter;
import com.landeto.smartport.adapters.PortSearchPaginatorAdapter;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.entities.User;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class ZoneCategoryFragment extends ListFragment {
    private static final String TAG = "PortsFragment";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_MENU = "param_menu";
    private AbsListView mListView;
    /**
     * Read by showDetails to choose between checking the row in place and opening a new activity;
     * nothing shown here assigns it, so it keeps its default of false.
     */
    private boolean mDualPane;
    /**
     * Last tapped row, stored by showDetails.
     */
    private int mCurCheckPosition;

    private ImageView imageLoader;

    //Parametros
    private Double mParamLongitude;
    private Double mParamLatitude;
    private static final String ARG_PARAM_ZONE = "param_zone";
    private static final String ARG_PARAM_CATEGORY = "param_category";

    /**
     * Zone, category and location come from the arguments in onCreate and filter the paging
     * adapter; the search adapter uses only location.
     */
    private Zone zone;
    private Category category;
    private Location location;

    private SearchView mSearchView;

    private OnFragmentInteractionListener mListener;

    private View view;
    private LinearLayout layout;

    private boolean menu;
    private PortPaginatorAdapter mAdapter;
    /**
     * One list instance is handed to both the paging and the search adapter, so clearing it
     * empties whichever adapter is currently shown.
     */
    private ArrayList<Port> ports;

    //Adapter de busqueda
    private PortSearchPaginatorAdapter mAdapterSearch;

    private User user;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitud  Parameter 1.
     * @param longitud Parameter 2.
     * @return A new instance of fragment ZoneCategoryFragment.
     */

    public static ZoneCategoryFragment newInstance(Double latitud, Double longitud, Zone zone, Category category) {
        // latitud and longitud are unboxed by putDouble, so passing a null Double throws
        // NullPointerException here.
        ZoneCategoryFragment fragment = new ZoneCategoryFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        args.putParcelable(ARG_PARAM_ZONE, zone);
        args.putParcelable(ARG_PARAM_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public ZoneCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, zone, category and location stay null and the latitude and longitude
        // are logged as null; the map action then fails inside its try block and only logs the
        // error.
        if (getArguments() != null) {
            zone = getArguments().getParcelable(ARG_PARAM_ZONE);
            category = getArguments().getParcelable(ARG_PARAM_CATEGORY);
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }

        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds, then adds the search and map items and
        // hooks the search view to the listeners below.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
        mSearchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Smartport.getPreferencesManager().getCurrentUser();

        ports = new ArrayList<>();

        setHasOptionsMenu(true);
        setActionBarConfig(R.layout.abs_layout_zones);

        // On a new instance the paging adapter is built with an empty list. If the instance
        // already has an adapter, only its progress animation is restarted and the existing
        // adapter is attached again.
        if (mAdapter == null) {
            ports = new ArrayList<>();
            mAdapter = new PortPaginatorAdapter(getActivity(), ports, zone, location, category);
        } else {
            mAdapter.startProgressAnimation();
        }
        setListAdapter(mAdapter);
        mListView = getListView();
        // Removing the divider means rows are drawn without separators between them.
        getListView().setDivider(null);
        // An empty first page ends the paging; the list then shows the empty-results layout.
        View.inflate(getActivity(), R.layout.fragment_list_empty_zone_categories, (ViewGroup) getListView().getParent());
        getListView().setEmptyView(getView().findViewById(android.R.id.empty));

        generateAnalytics();
    }

    private void generateAnalytics() {
        // Records a screen view under this screen name with the application's shared tracker.
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("PORT BY ZONE/CATEGORY");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Passing an empty string fails the length check in the query listener, so this call
        // leaves the current adapter unchanged.
        queryListener.onQueryTextChange("");
    }

    /**
     * Establece el layout personalizado en el actionBar
     *
     * @param layout
     */
    private void setActionBarConfig(int layout) {
        // The custom view passed in is set, but this method does not turn on showing the custom
        // view.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setCustomView(layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    private void showDetails(int position) {
        mCurCheckPosition = position;
        // In single-pane mode the Port at the tapped position is sent as a Parcelable extra to the
        // detail activity, which then slides in upward.
        if (mDualPane) {
            getListView().setItemChecked(position, true);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PortDetailActivityNew.class);
            Port port = (Port) mAdapter.getItem(position);
            intent.putExtra(getString(R.string.extra_port), port);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home button finishes the host activity with a right-side transition instead
                // of going back through the fragment stack.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
            }
            case R.id.action_map: {
                showFragmentMapPorts();
                break;
            }
        }

        // The super result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Retorna el ActionBar de soporte de la actividad
     *
     * @return ActionBar
     */
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast at attach time if the activity does not implement the listener,
            // and the rethrown exception names that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        // Only a TextView empty view can show the text; any other kind of empty view is left
        // unchanged.
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Listener que atrapa eventos mediante las interaciones con el searchview
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Searches start at three characters: "ab" is ignored, while "abc" builds a new search
            // adapter.
            if (newText.length() > 2) {
                // Clearing the shared list first and notifying the paging adapter keeps the paging
                // list from showing stale rows.
                if (ports.size() > 0) {
                    ports.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // A new search adapter is built on every qualifying keystroke. It gets null zone
                // and category, so the search is limited only by location and the query text.
                mAdapterSearch = new PortSearchPaginatorAdapter(getActivity(), ports, null, location, null, newText);
                setListAdapter(mAdapterSearch);
            }

            // Returning false leaves the SearchView's default handling of the text change in
            // place.
            return false;


        }
    };

    /**
     * Listener que atrapa eventos mediante expand y collapse del option item search
     */
    MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            // On collapse the shared list is emptied and a fresh paging adapter is built with the
            // original zone, category and location, so paging starts again from empty.
            ports.clear();
            if (mAdapterSearch != null) mAdapterSearch.notifyDataSetChanged();
            mAdapter = new PortPaginatorAdapter(getActivity(), ports, zone, location, category);
            setListAdapter(mAdapter);
            return true;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it resets the action bar background, because
        // other screens may have replaced it.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id, String type);
    }

    private void showFragmentMapPorts() {
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The map is centred on the location built in onCreate and takes PortActivity's
            // container. The transaction is not added to the back stack, so Back does not return
            // to this list.
            MapPortsFragment fragment = MapPortsFragment.newInstance(location.getLatitude(), location.getLongitude());
            fragmentManager.beginTransaction().replace(R.id.container_port_activity, fragment).commit();
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
        }
    }

    /**
     * Limpia la cache cuando el sistema avisa de poca memoria
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the application-wide cache that other screens share.
        Smartport.mCache.trimMemory();
    }
}
