/*
 * Robolectric tests for a port's detail card. open builds the card from a PortServicesTest fixture
 * passed as a parcelable extra. row2 finds the list child that holds contacts and buttons, and
 * click performs a click and returns the next intent the activity started. Providers and resources
 * load asynchronously, so tests wait until the rows and their "all" buttons are visible before
 * asserting. The tests cover the text shown for a premium and a basic port, which fragments fill
 * the frames, the intent each row or button sends, SIM-state gating of the phone, the one-time
 * hint, and the login step before the mooring wizard. open and row2 are public static and can be
 * called from other test classes.
 */
package com.landeto.smartport.ui.ports;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.NauticalService;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortResource;
import com.landeto.smartport.ui.mooring.MooringActivityCopy;
import com.landeto.smartport.ui.services.NauticalServicesActivity;
import com.landeto.smartport.ui.services.PortResourcesActivity;
import com.landeto.smartport.ui.services.PortServicesFragment;
import com.landeto.smartport.ui.services.PortServicesTest;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.ui.weather.LocalWeatherFragment;
import com.landeto.smartport.ui.weather.WeatherAllDayFragment;
import com.landeto.smartport.ui.weather.WeatherPortActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A port's card, its rows and the screens its rows and buttons open. */
@RunWith(RobolectricTestRunner.class)
public class PortDetailActivityNewTest {

    /** The card as a port list opens it: the port (as the ports API sends it) under extra_port. */
    public static PortDetailActivityNew open(String portId) {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, PortDetailActivityNew.class)
                .putExtra(app.getString(R.string.extra_port), PortServicesTest.port(portId));
        // setup drives the activity through create, start and resume, so its initial fragments and
        // list are in place when it returns.
        return Robolectric.buildActivity(PortDetailActivityNew.class, i).setup().get();
    }

    /** Row 2 (contacts, buttons); the list lays it out below the weather row. */
    public static View row2(PortDetailActivityNew a) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // getChildAt counts laid-out children, not adapter positions. It is null until the list
        // has laid out at least two rows, which is why callers wait for a non-null row2.
        return list.getChildAt(1);
    }


    private static int shown(View root, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE. It throws if the id is not inside root.
        return root.findViewById(id).getVisibility();
    }

    private static Intent click(PortDetailActivityNew a, View v) {
        v.performClick();
        // Returns null when the click started nothing; the SIM test relies on this.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void premiumPortCardShowsContactsWeatherServicesAndLoadsItsProviders() throws Exception {
        PortDetailActivityNew a = open("1");
        // The name is read from the whole window, since it sits outside the list rows.
        assertEquals("Port Esportiu de Roses", text(a.getWindow().getDecorView(), R.id.textViewPortDetailName));
        // Both "all" buttons become visible only after their loads finish, so waiting for them
        // makes the category buttons below reliable.
        waitUntil(() -> row2(a) != null
                && shown(row2(a), R.id.buttonPDNauticalServicesAll) == View.VISIBLE
                && shown(row2(a), R.id.buttonPDPortResourcesAll) == View.VISIBLE);
        View r = row2(a);
        assertEquals("+34 900 000 001", text(r, R.id.textViewPortResourceDetailPhone));
        assertEquals("+34 900 001 001", text(r, R.id.textViewPortResourceDetailPhone2));
        assertEquals("port1@ports.example", text(r, R.id.textViewPortResourceDetailEmail));
        // The channel line joins two string resources around the number and ends with a space.
        assertEquals(a.getString(R.string.str_channel) + " 9 (" + a.getString(R.string.str_VHF) + ") ",
                text(r, R.id.textViewPortResourceDetailChannel));
        // 42.2566 N, 3.1778 E in degrees, minutes and seconds
        assertEquals("42º 15' 23.8\" N " + a.getString(R.string.str_latitude), text(r, R.id.textViewPortResourceDetailLat));
        // 3.1778 gives 3º, then 0.1778 × 60 = 10.668 gives 10', then 0.668 × 60 = 40.08 gives
        // 40.1".
        assertEquals("3º 10' 40.1\" E " + a.getString(R.string.str_longitude), text(r, R.id.textViewPortResourceDetailLon));

        FragmentManager fm = a.getSupportFragmentManager();
        // A premium port fills all three frames: local weather, the day's weather and port
        // services.
        assertTrue(fm.findFragmentById(R.id.frame_local_weather) instanceof LocalWeatherFragment);
        assertTrue(fm.findFragmentById(R.id.frame_weather) instanceof WeatherAllDayFragment);
        assertTrue(fm.findFragmentById(R.id.frame_port_services) instanceof PortServicesFragment);
        assertEquals(View.VISIBLE, shown(r, R.id.buttonWeather));
        assertEquals(View.VISIBLE, shown(r, R.id.buttonMooring));
        assertEquals(View.VISIBLE, shown(r, R.id.buttonMoreServices));
        // Providers near Roses: activities and maintenance; Roses' resources: no transport
        assertEquals(View.VISIBLE, shown(r, R.id.buttonPDNauticalServicesActivities));
        assertEquals(View.GONE, shown(r, R.id.buttonPDNauticalServicesShop));
        assertEquals(View.VISIBLE, shown(r, R.id.buttonPDPortResourcesBar));
        assertEquals(View.GONE, shown(r, R.id.buttonPDPortResourcesTransport));
    }

    @Test
    public void eachRowAndButtonOpensItsScreenWithTheExtrasItReads() throws Exception {
        PortDetailActivityNew a = open("1");
        // With a ready SIM the phone row dials; the SIM test below uses an absent SIM for the
        // opposite case.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        waitUntil(() -> row2(a) != null && shown(row2(a), R.id.buttonPDPortResourcesAll) == View.VISIBLE
                && shown(row2(a), R.id.buttonPDNauticalServicesAll) == View.VISIBLE);
        View r = row2(a);

        Intent dial = click(a, r.findViewById(R.id.textViewPortResourceDetailPhone2));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel URI keeps the number exactly as displayed, spaces included.
        assertEquals("tel:+34 900 001 001", dial.getData().toString());
        Intent mail = click(a, r.findViewById(R.id.textViewPortResourceDetailEmail));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 with EXTRA_EMAIL, so the chooser offers mail apps addressed to the port.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("port1@ports.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The longitude row opens directions to both coordinates.
        Intent directions = click(a, r.findViewById(R.id.relativeLayoutPortResourcesDetailLon));
        assertEquals("http://maps.google.com/maps?&daddr=42.256600,3.177800", directions.getData().toString());
        // Directions name the Maps package explicitly instead of leaving the choice to the system.
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

        Intent more = click(a, r.findViewById(R.id.relativeLayoutPortResourcesDetailMoreInfo));
        assertEquals(PortMoreInfoActivity.class.getName(), more.getComponent().getClassName());
        // The port travels to the more-info screen as a parcelable, and its id is checked on the
        // copy read back.
        assertEquals("1", ((Port) more.getParcelableExtra(PortMoreInfoActivity.EXTRA_PORT)).getId());

        Intent weather = click(a, r.findViewById(R.id.buttonWeather));
        assertEquals(WeatherPortActivity.class.getName(), weather.getComponent().getClassName());
        // The weather screen gets the coordinates as strings, under keys of its own.
        assertEquals("42.2566", weather.getStringExtra("param_latitude"));
        assertEquals("3.1778", weather.getStringExtra("param_longitude"));
        // This name differs from the card's title, so it does not come from the title text.
        assertEquals("Port de Roses", weather.getStringExtra("param_port_name"));

        Intent pois = click(a, r.findViewById(R.id.buttonMoreServices));
        assertEquals(MoreServicesActivity.class.getName(), pois.getComponent().getClassName());
        // A delta of 0 demands the exact double that was put in.
        assertEquals(42.2566, pois.getExtras().getDouble(MoreServicesActivity.PORT_LATITUDE), 0);
        assertEquals(3.1778, pois.getExtras().getDouble(MoreServicesActivity.PORT_LONGITUDE), 0);
        assertEquals("Port Esportiu de Roses", pois.getExtras().getString(MoreServicesActivity.PORT_NAME));

        Intent providers = click(a, r.findViewById(R.id.buttonPDNauticalServicesActivities));
        assertEquals(NauticalServicesActivity.class.getName(), providers.getComponent().getClassName());
        assertEquals("1", ((Port) providers.getParcelableExtra("port")).getId());
        ArrayList<NauticalService> activities = providers.getParcelableArrayListExtra("nauticalservice");
        // The activities button sends only the providers of that category, 1 of the port's 2. The
        // "all" button below sends both.
        assertEquals(1, activities.size());
        assertEquals("actividades", activities.get(0).getCategory());
        providers = click(a, r.findViewById(R.id.buttonPDNauticalServicesAll));
        assertEquals(2, providers.<NauticalService>getParcelableArrayListExtra("nauticalservice").size());

        Intent bars = click(a, r.findViewById(R.id.buttonPDPortResourcesBar));
        assertEquals(PortResourcesActivity.class.getName(), bars.getComponent().getClassName());
        assertEquals("1", ((Port) bars.getParcelableExtra("port")).getId());
        // The Category extra is the localized label from resources, not the raw category value.
        assertEquals(a.getString(R.string.port_resources_bar), bars.getStringExtra("Category"));
        ArrayList<PortResource> barList = bars.getParcelableArrayListExtra("portresources");
        assertEquals(1, barList.size());
        // The bar button filters the port's resources to those whose category is "bars".
        assertEquals("bars", barList.get(0).getCategory());
    }

    @Test
    public void basicPortCardHasContactsOnly() throws Exception {
        // Altea: basic, west of Greenwich
        PortDetailActivityNew a = open("11");
        waitUntil(() -> row2(a) != null);
        View r = row2(a);
        // A negative longitude is shown as its absolute value with W: 2' 45.6" is 2.76' or 0.046º.
        assertEquals("0º 2' 45.6\" W " + a.getString(R.string.str_longitude), text(r, R.id.textViewPortResourceDetailLon));
        assertEquals("+34 900 000 011", text(r, R.id.textViewPortResourceDetailPhone));
        // A basic port still gets local weather, but the day's weather and services frames stay
        // empty.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_local_weather) instanceof LocalWeatherFragment);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frame_weather));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frame_port_services));
        for (int id : new int[] {R.id.frame_weather, R.id.frame_port_services, R.id.textViewPortServicesTittle,
                R.id.buttonWeather, R.id.buttonMooring, R.id.buttonMoreServices,
                R.id.horizontalScrollViewNauticalServices, R.id.buttonPDPortResourcesAll}) {
            // The resource entry name is the failure message, so a failing loop step names the
            // view it checked.
            assertEquals(a.getResources().getResourceEntryName(id), View.GONE, shown(r, id));
        }
    }

    /**
     * Under a Spanish locale decimals would normally use a comma, yet the directions URL must
     * still use a point.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void coordinateRowsOpenDirectionsWithADecimalPointAndHideWhenMissing() throws Exception {
        PortDetailActivityNew a = open("1");
        waitUntil(() -> row2(a) != null);
        // The latitude row sends the same directions as the longitude row.
        Intent directions = click(a, row2(a).findViewById(R.id.relativeLayoutPortResourcesDetailLatitude));
        assertEquals("http://maps.google.com/maps?&daddr=42.256600,3.177800", directions.getData().toString());

        // a port the service sends without coordinates
        Context app = RuntimeEnvironment.getApplication();
        Port port = PortServicesTest.port("11");
        // An empty latitude and a null longitude both count as missing.
        port.setLat("");
        port.setLongitude(null);
        PortDetailActivityNew b = Robolectric.buildActivity(PortDetailActivityNew.class,
                new Intent(app, PortDetailActivityNew.class).putExtra(app.getString(R.string.extra_port), port)).setup().get();
        waitUntil(() -> row2(b) != null);
        // With no coordinates both coordinate rows are hidden, so there is nothing to tap.
        assertEquals(View.GONE, shown(row2(b), R.id.relativeLayoutPortResourcesDetailLatitude));
        assertEquals(View.GONE, shown(row2(b), R.id.relativeLayoutPortResourcesDetailLon));
    }

    @Test
    public void withoutAReadySimThePhoneDoesNotDial() throws Exception {
        PortDetailActivityNew a = open("1");
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        waitUntil(() -> row2(a) != null);
        // No SIM: the phone tap starts no activity, so click returns null.
        assertNull(click(a, row2(a).findViewById(R.id.textViewPortResourceDetailPhone)));
    }

    @Test
    public void theHintShowsOnTheFirstCardOnlyUntilTapped() throws Exception {
        PortDetailActivityNew a = open("2");
        View hint = a.findViewById(R.id.layoutHelperDetail);
        // The hint is shown on this card and hidden by a tap.
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // A card opened after the tap starts without the hint, so the tap's effect outlives the
        // activity that received it.
        assertEquals(View.GONE, open("3").findViewById(R.id.layoutHelperDetail).getVisibility());
    }

    @Test
    public void mooringLogsInFirstWhenLoggedOutThenOpensTheWizard() throws Exception {
        PortDetailActivityNew a = open("5");
        waitUntil(() -> row2(a) != null);
        // logged out: log in first
        row2(a).findViewById(R.id.buttonMooring).performClick();
        // Logged out, the mooring button starts login for a result instead of the wizard.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(PortDetailActivityNew.LOGIN_MOORING, login.requestCode);
        // The login screen is built from the exact intent the card sent, then filled in and
        // submitted.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) l.findViewById(R.id.editTextUser)).setText("ana@example.com");
        ((EditText) l.findViewById(R.id.editTextPassword)).setText("secret1");
        l.findViewById(R.id.buttonLogin).performClick();
        // Login finishes asynchronously, so the test waits for the activity to finish before
        // reading its result.
        waitUntil(l::isFinishing);
        // Passes login's result code and data back to the card, as the system would on return.
        shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertWizard(shadowOf(a).getNextStartedActivity());

        // logged in: straight to the wizard
        row2(a).findViewById(R.id.buttonMooring).performClick();
        // After login, a second press goes straight to the wizard with no login step.
        assertWizard(shadowOf(a).getNextStartedActivity());
    }

    private static void assertWizard(Intent i) {
        // The wizard gets the port's name and e-mail as string extras.
        assertEquals(MooringActivityCopy.class.getName(), i.getComponent().getClassName());
        assertEquals("Port Olímpic de Barcelona", i.getStringExtra(MooringActivityCopy.ARG_PORTNAME));
        assertEquals("port5@ports.example", i.getStringExtra(MooringActivityCopy.ARG_PORTEMAIL));
    }
}
