/*
 * Checks the two list screens reached from the port card, nautical service providers and port
 * resources, and the card each row opens. load fetches an array for a port from the local API and
 * wraps it in an ArrayList so it can go into an Intent as the card sends it, while
 * PortServicesTest.port supplies the port itself. Each test builds the list activity from that
 * Intent, checks title and rows, taps row 0, builds the detail activity from the captured Intent,
 * and checks its fields and the web, mail and directions Intents.
 */
package com.landeto.smartport.ui.services;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.NauticalService;
import com.landeto.smartport.entities.Port.PortResource;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/** Nautical service providers and port resources: the list the port card sends, then one card. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListsTest {

    /** What the port card loads (GET <list>?id=) before its category buttons send it. */
    private static <T> ArrayList<T> load(String list, String portId, Class<T[]> type) {
        RestTemplate rest = new RestTemplate();
        rest.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // The fetched array is wrapped in a java.util.ArrayList, the type the putExtra calls below
        // take.
        return new ArrayList<T>(Arrays.asList(rest.getForObject("http://localhost:8089/api/" + list + "?id=" + portId, type)));
    }


    @Test
    public void nauticalServicesListAndOneProvidersCard() throws Exception {
        // The card's "all" button sends every provider near port 1 (Roses)
        ArrayList<NauticalService> all = load("nautical_services", "1", NauticalService[].class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NauticalServicesActivity.class)
                .putExtra("port", PortServicesTest.port("1")).putExtra("nauticalservice", all);
        NauticalServicesActivity a = Robolectric.buildActivity(NauticalServicesActivity.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals("Port Esportiu de Roses", a.getSupportActionBar().getTitle());
        // The list shows every provider sent, one row each.
        assertEquals(all.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Escuela de Vela Roses", text(row, R.id.textViewNauticalServiceName));
        assertEquals("Calle del Mar 1", text(row, R.id.textViewNauticalServiceLocation));

        // The checked row view is passed to the click, so the listener gets the same view the
        // assertions read.
        list.performItemClick(row, 0, 0);
        Intent card = shadowOf(a).getNextStartedActivity();

        NauticalServicesDetailActivity d = Robolectric.buildActivity(NauticalServicesDetailActivity.class, card).setup().get();
        View root = d.getWindow().getDecorView();
        // The description is trimmed before comparing, so whitespace around it is ignored.
        assertEquals("Escuela de Vela Roses: servicios para la náutica.", text(root, R.id.textViewNauticalServiceDetailDescription).trim());
        assertEquals("http://nautical1.example", text(root, R.id.textViewNauticalServiceDetailWeb));
        assertEquals("info1@nautical.example", text(root, R.id.textViewNauticalServiceDetailEmail));

        d.findViewById(R.id.textViewNauticalServiceDetailWeb).performClick();
        assertEquals("http://nautical1.example", shadowOf(d).getNextStartedActivity().getData().toString());
        d.findViewById(R.id.textViewNauticalServiceDetailLocation).performClick();
        // The directions URI is built from six-decimal coordinates followed by the address in
        // brackets, so 42.26 shows as 42.260000.
        assertEquals("http://maps.google.com/maps?&daddr=42.260000,3.175000 (Calle del Mar 1)",
                shadowOf(d).getNextStartedActivity().getData().toString());
    }

    @Test
    public void portResourcesOfOneCategoryTheirAddressAndOneCard() throws Exception {
        // The card's bars button sends the bars of port 6 with its label
        ArrayList<PortResource> bars = new ArrayList<PortResource>();
        // Only resources of category bars are kept, as the card's bars button does; port 6 has
        // one.
        for (PortResource r : load("port_resources", "6", PortResource[].class)) {
            if (r.getCategory().equals("bars")) {
                bars.add(r);
            }
        }
        // The label is the resource string the screen must show as its filter.
        String label = RuntimeEnvironment.getApplication().getString(R.string.port_resources_bar);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PortResourcesActivity.class)
                .putExtra("port", PortServicesTest.port("6")).putExtra("Category", label).putExtra("portresources", bars);
        PortResourcesActivity a = Robolectric.buildActivity(PortResourcesActivity.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(label, text(a.getWindow().getDecorView(), R.id.textViewPortResourceFilter));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bar La Bocana Barcelona", text(row, R.id.textViewPortResourceName));

        // The row's address opens directions (String coordinates)
        row.findViewById(R.id.textViewPortResourceLocation).performClick();
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Here the coordinates are joined as the resource gives them, with no six-decimal
        // formatting as on the provider card.
        assertEquals("http://maps.google.com/maps?&daddr=" + bars.get(0).getLat() + "," + bars.get(0).getLongitude(),
                directions.getData().toString());

        list.performItemClick(row, 0, 0);
        PortResourcesDetailActivity d = Robolectric.buildActivity(PortResourcesDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        View root = d.getWindow().getDecorView();
        assertEquals(bars.get(0).getPhone(), text(root, R.id.textViewPortResourceDetailPhone));
        assertEquals(bars.get(0).getAddress(), text(root, R.id.textViewPortResourceDetailLocation));
        d.findViewById(R.id.textViewPortResourceDetailEmail).performClick();
        Intent mail = shadowOf(d).getNextStartedActivity();
        // The e-mail field starts ACTION_SEND with the resource's address as the first EXTRA_EMAIL
        // entry.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(bars.get(0).getEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
