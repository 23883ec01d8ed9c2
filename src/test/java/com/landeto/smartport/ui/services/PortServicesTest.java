/*
 * Tests the port services map both inside the port card and on its full-screen screen. port
 * fetches a Port over HTTP with RestTemplate and Jackson, so these tests need the local API
 * running; the fragment is hosted in the minimal Host activity, and markers are read from the map
 * its SupportMapFragment returns. The card tests check which service buttons show, that a service
 * tap moves the single marker, that the port is stored in Realm as PortOffline, that the map
 * button opens PortServicesActivity with the selection, and that without a network a dialog
 * appears and nothing is stored. The screen test checks the preselected service, its phone and
 * mail details and how they toggle.
 */
package com.landeto.smartport.ui.services;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.model.PortOffline;

import io.realm.Realm;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/** A port's services on a map (the card's fragment and the full-screen map). */
@RunWith(RobolectricTestRunner.class)
public class PortServicesTest {

    /** Stands in for the port card, which hosts the fragment. */
    public static class Host extends ActionBarActivity implements PortServicesFragment.OnFragmentInteractionListener {
        /**
         * Nothing to do here; the listener is implemented only so the fragment can be added to
         * this host.
         */
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    /** The port as the app gets it from the ports API. */
    public static Port port(String id) {
        RestTemplate rest = new RestTemplate();
        // Jackson's converter is added so the JSON response maps to Port; the id goes into the
        // query string as given.
        rest.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return rest.getForObject("http://localhost:8089/api/port_by_id?id=" + id, Port.class);
    }

    private static PortServicesFragment showFragment(Port port) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PortServicesFragment f = PortServicesFragment.newInstance(port);
        // commitNow adds the fragment synchronously, so its view exists when this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static GoogleMap map(android.support.v4.app.FragmentManager fm) {
        // The map fragment is looked up by R.id.map in the manager given: the child manager for
        // the card's fragment, the activity's for the full-screen screen.
        return ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMap();
    }

    private static LatLng marker(GoogleMap map) {
        List<com.google.android.gms.maps.model.Marker> m = map.getMarkers();
        // The newest marker is the last in the list; with no markers, get(-1) throws
        // IndexOutOfBoundsException.
        return m.get(m.size() - 1).getPosition();
    }

    @Test
    public void fragmentShowsThePortsServicesMovesTheMarkerAndKeepsThePortOffline() throws Exception {
        Port port = port("1");
        PortServicesFragment f = showFragment(port);
        View v = f.getView();
        // The water button turning visible is the sign that the port's services have been applied
        // to the view.
        waitUntil(() -> v.findViewById(R.id.relativeButtonWater).getVisibility() == View.VISIBLE);

        // Port 1 has water, electricity, fuel, travel lift, wifi, showers, VHF and harbour master; no parking
        assertEquals(View.VISIBLE, v.findViewById(R.id.relativeButtonCaptaincy).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.relativeButtonWifi).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.relativeButtonParking).getVisibility());
        GoogleMap map = map(f.getChildFragmentManager());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // The card uses a hybrid map and first places its marker on the port itself.
        assertEquals(new LatLng(42.2570, 3.1780), marker(map));

        v.findViewById(R.id.relativeButtonStation).performClick();
        // Tapping the station button moves the marker to that service rather than adding one, so
        // the map still holds one marker.
        assertEquals(new LatLng(42.2563, 3.1782), marker(map));
        assertEquals(1, map.getMarkers().size());

        // The loaded port is kept for offline use
        List<PortOffline> kept = Realm.getInstance(f.getActivity()).allObjects(PortOffline.class);
        // Exactly one PortOffline row is kept, for port 1, and its stored value contains the
        // port's name.
        assertEquals(1, kept.size());
        assertEquals("1", kept.get(0).getId());
        assertTrue(kept.get(0).getValue().contains("Port Esportiu de Roses"));

        // The map button passes the port and the last service tapped, here the station button's
        // id, as SELECTED.
        v.findViewById(R.id.buttonMap).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PortServicesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((Port) next.getParcelableExtra("port")).getId());
        assertEquals(R.id.relativeButtonStation, next.getIntExtra("SELECTED", 0));
    }

    @Test
    public void fragmentWithoutNetworkTellsTheServiceIsNotAvailable() throws Exception {
        Port port = port("1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the fragment is shown, so its load fails from the
        // start.
        shadowOf(cm).setActiveNetworkInfo(null);
        PortServicesFragment f = showFragment(port);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(f.getString(R.string.message_mobile_conect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored for offline use when the load fails.
        assertEquals(0, Realm.getInstance(f.getActivity()).allObjects(PortOffline.class).size());
    }

    @Test
    public void mapScreenOpensTheSelectedServiceAndItsContacts() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state is set before the screen is built, so it is in place for the phone contact
        // checks.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PortServicesActivity.class)
                .putExtra("port", port("1")).putExtra("SELECTED", R.id.relativeButtonWater);
        PortServicesActivity a = Robolectric.buildActivity(PortServicesActivity.class, i).setup().get();
        // The info panel turns visible once the preselected water service has been shown.
        waitUntil(() -> a.findViewById(R.id.relativeLayoutPortServicesInfo).getVisibility() == View.VISIBLE);

        assertEquals("Port Esportiu de Roses", a.getSupportActionBar().getTitle());
        GoogleMap map = map(a.getSupportFragmentManager());
        // The full-screen map is satellite, unlike the card's hybrid map.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(new LatLng(42.2568, 3.1784), marker(map));

        TextView info = (TextView) a.findViewById(R.id.textViewInfoLabel);
        a.findViewById(R.id.imageViewPhoneInfo).performClick();
        // The phone icon puts the number into the shared info label; the action label then starts
        // ACTION_DIAL with a tel: URI of that number.
        assertEquals("+34 900 100 001", info.getText().toString());
        a.findViewById(R.id.textViewInfoActionLabel).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34 900 100 001", dial.getData().toString());

        a.findViewById(R.id.imageViewMailInfo).performClick();
        // The mail icon swaps the same label to the address, and the action label then starts
        // ACTION_SEND with it as the first EXTRA_EMAIL entry.
        assertEquals("servicios1@ports.example", info.getText().toString());
        a.findViewById(R.id.textViewInfoActionLabel).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("servicios1@ports.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A second tap closes the detail and a third opens it again; another service hides it, electricity too
        View detail = a.findViewById(R.id.relativeLayoutDetailInfo);
        a.findViewById(R.id.imageViewMailInfo).performClick();
        assertEquals(View.GONE, detail.getVisibility());
        a.findViewById(R.id.imageViewMailInfo).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        a.findViewById(R.id.relativeButtonElectricity).performClick();
        // Choosing another service leaves the detail INVISIBLE, not GONE as after the second tap.
        assertEquals(View.INVISIBLE, detail.getVisibility());
    }
}
