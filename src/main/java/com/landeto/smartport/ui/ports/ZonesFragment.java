/*
 * Lists all zones through a paging adapter and opens a port screen for the zone that is tapped.
 * The coordinates from the factory arguments are passed on both to that screen and to the
 * categories fragment reached from the menu. setRetainInstance keeps the same instance, and so the
 * same adapter, when the activity is recreated. Tapping a zone also logs an Analytics event and,
 * when MainActivity.flurry is set, a Flurry event.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.ZonePaginatorAdapter;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.MemoryHandler;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment que contiene todas las zonas, cada una con sus respectivos puertos
 */

public class ZonesFragment extends ListFragment {
    private static final String TAG = "ZonesFragment";
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    private AbsListView mListView;

    private ImageView imageLoader;

    /**
     * Built once with an empty list and kept, because the instance is retained.
     */
    ZonePaginatorAdapter adapter = null;

    //Parametros
    private Double mParamLatitude;
    private Double mParamLongitude;

    private Location location;

    private View view;
    private LinearLayout layout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ZonesFragment.
     */

    public static ZonesFragment newInstance(Double latitud, Double longitud) {
        ZonesFragment fragment = new ZonesFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_PARAM_LATITUDE, latitud);
        args.putDouble(ARG_PARAM_LONGITUDE, longitud);
        fragment.setArguments(args);
        return fragment;
    }

    public ZonesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
            mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
            // The Location is only built when arguments exist. getDouble returns 0.0 for a missing
            // key.
            location = new Location("");
            location.setLatitude(mParamLatitude);
            location.setLongitude(mParamLongitude);
        }

        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);

        MemoryHandler.checkCache();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the instance retained, the adapter field survives recreation, so on later calls the
        // else branch restarts its progress animation instead of building a new adapter.
        setRetainInstance(true);

        if (adapter == null) {
            ArrayList<Zone> items = new ArrayList<>();
            // The application context is used so the retained adapter does not hold on to an
            // activity that gets destroyed.
            adapter = new ZonePaginatorAdapter(getActivity().getApplicationContext(), items);
        } else {
            adapter.startProgressAnimation();
        }
        setListAdapter(adapter);

        setHasOptionsMenu(true);
        setActionBarConfig();
        getListView().setDivider(null);
        // An empty first page ends the paging; the list then shows the empty-results layout.
        View.inflate(getActivity(), R.layout.fragment_list_empty_zone_categories, (ViewGroup) getListView().getParent());
        getListView().setEmptyView(getView().findViewById(android.R.id.empty));

        generateAnalytics();

    }

    private void generateAnalytics() {
        ((Smartport)getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER).setScreenName("ZONES");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    private void showDetails(int position) {

        // The zone travels as an extra together with the raw latitude and longitude fields, so a
        // fragment made without arguments passes null coordinates.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PortActivity.class);
        Zone zone = (Zone) adapter.getItem(position);
        intent.putExtra("zone", zone);
        intent.putExtra("lat", mParamLatitude);
        intent.putExtra("lon", mParamLongitude);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);

        // The Flurry event uses the zone id and name as parameters and is logged only when
        // MainActivity.flurry is true.
        if(MainActivity.flurry){
            HashMap<String,String> articleParams = new HashMap<String,String>();
            articleParams.put("id",String.valueOf(zone.getId()));
            articleParams.put("Nombre", zone.getName());
            FlurryAgent.logEvent("Zona Visualizada", articleParams, true);
        }

        // Each tap sends two hits: a screen view, then an event whose label is the zone name.
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_zone))
                .setAction(getString(R.string.ga_action_detail))
                .setLabel(zone.getName())
                .build());
    }

    private void setActionBarConfig() {
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title is shown with a leading space, and both the title and a custom view are turned
        // on.
        getActionBar().setTitle(" " + getString(R.string.ns_menu_snippet4));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first removes items added earlier, so only the zones menu remains.
        menu.clear();
        inflater.inflate(R.menu.zones, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cat: {
                showCategories();
                break;
            }
        }

        return super.onOptionsItemSelected(item);

    }

    private void showCategories() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        CategoriesFragment fragment = CategoriesFragment.newInstance(mParamLatitude, mParamLongitude);

        // Unlike the map switch in ZoneCategoryFragment, this replacement is added to the back
        // stack, so Back returns to the zone list.
        fragmentManager.beginTransaction().replace(R.id.content_frame_main,
                fragment).addToBackStack(null).commit();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The API level check is needed because Activity.invalidateOptionsMenu only exists from
        // API 11 on; on older devices the menu is not rebuilt here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // The text passed in is ignored; the same fixed message is always shown.
        super.setEmptyText("No hay datos");
    }

    /**
     * Retorna el ActionBar de soporte de la actividad
     *
     * @return
     */
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Limpia la cache cuando el sistema avisa de poca memoria
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the shared application cache when the system reports low memory.
        Smartport.mCache.trimMemory();
    }

}
