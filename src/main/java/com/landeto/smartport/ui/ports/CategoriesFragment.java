/*
 * Lists port categories for a given position and opens PortActivity for the tapped category. The
 * coordinates travel in the argument bundle, are read back in onCreate, and are forwarded both to
 * PortActivity and to ZonesFragment. Because the instance is retained across activity recreation,
 * the adapter is built only the first time onActivityCreated runs and is reused afterwards. Each
 * detail view is reported to Google Analytics, and also to Flurry when MainActivity.flurry is set.
 */
package com.landeto.smartport.ui.ports;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.CategoryPaginatorAdapter;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.ui.MainActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link android.support.v4.app.ListFragment} subclass.
 *
 */
public class CategoriesFragment extends ListFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";
    /**
     * Survives activity recreation through setRetainInstance, which is why onActivityCreated
     * checks it for null.
     */
    CategoryPaginatorAdapter adapter;
    private Location location;

    /**
     * Left null when no arguments were supplied, in which case the log line prints "null".
     */
    private Double mParamLatitude;
    private Double mParamLongitude;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latitud Parameter 1.
     * @param longitud Parameter 2.
     * @return A new instance of fragment CategoriesFragment.
     */
    public static CategoriesFragment newInstance(Double latitud, Double longitud) {
        // The framework recreates fragments through the empty constructor, so the coordinates go
        // into the arguments bundle rather than fields, where they survive recreation.
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getDouble returns 0.0 for a missing key, so a bundle without these keys yields the
            // coordinates 0, 0.
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);

            // The Location uses an empty provider name and serves only to carry the two
            // coordinates.
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }

        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items contributed by the activity or earlier fragments, so only
        // the R.menu.cat entries remain.
        menu.clear();
        inflater.inflate(R.menu.cat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_zone:
                showZones();
                break;
        }

        // Every item, including action_zone after showZones runs, still goes to super, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showZones() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // replace plus addToBackStack lets the back key return to this category list.
        ZonesFragment fragment = ZonesFragment.newInstance(mParamLatitude, mParamLongitude);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance and its adapter field alive when the activity is recreated.
        setRetainInstance(true);
        if (adapter == null) {
            // A first run starts the adapter with an empty list; on later runs the existing
            // adapter is kept and only its progress animation is restarted.
            ArrayList<Category> items = new ArrayList<Category>();
            adapter = new CategoryPaginatorAdapter(getActivity().getApplicationContext(), items);
        } else {
            adapter.startProgressAnimation();
        }


        setListAdapter(adapter);
        setHasOptionsMenu(true);
        setActionBarConfig();
        // A null divider removes the separators between rows.
        getListView().setDivider(null);
        // An empty first page ends the paging; the list then shows the empty-results layout.
        View.inflate(getActivity(), R.layout.fragment_list_empty_zone_categories, (ViewGroup) getListView().getParent());
        getListView().setEmptyView(getView().findViewById(android.R.id.empty));
        generateAnalytics();
    }

    private void generateAnalytics() {
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("EXPLORE");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void setActionBarConfig() {
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setTitle(" " + getString(R.string.ns_menu_snippet4));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity())
                .getSupportActionBar();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    private void showDetails(int position) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PortActivity.class);
        // The click position indexes the adapter directly; the item is cast to Category, and the
        // same object supplies the intent extra and both analytics labels.
        Category category = (Category) adapter.getItem(position);
        intent.putExtra("category", category);
        // PortActivity receives the coordinates as boxed Double extras under the keys "lat" and
        // "lon".
        intent.putExtra("lat", mParamLatitude);
        intent.putExtra("lon", mParamLongitude);


        startActivity(intent);
        // Must follow startActivity to apply the custom slide animation to this transition.
        getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);


        if (MainActivity.flurry) {
            HashMap<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("id", String.valueOf(category.getId()));
            articleParams.put("Nombre", category.getName());

            // The true argument logs a timed Flurry event keyed by the category id and name.
            FlurryAgent.logEvent("Categoría Visualizada", articleParams, true);
        }

        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Sends the category name as the label of a detail event in the category configured by
        // resources.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_cat))
                .setAction(getString(R.string.ga_action_detail))
                .setLabel(category.getName())
                .build());
    }

    /**
     * Invalidate the options on Honeycomb and later
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later, forces the options menu to be rebuilt so that
            // onCreateOptionsMenu runs for this fragment.
            activity.invalidateOptionsMenu();
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Releases memory held by the shared application cache when the system reports low memory.
        Smartport.mCache.trimMemory();
    }

}
