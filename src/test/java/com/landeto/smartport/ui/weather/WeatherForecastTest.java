/*
 * Tests the weather screens against the local weather service the app queries. Host implements
 * both fragments' listener interfaces, so LocalWeatherFragment and WeatherAllDayFragment can be
 * attached to it on their own. slot fetches the service's own hourly entry so the tests can
 * compare it with what a row shows, and loadedList waits until the list fills. The cases cover the
 * port weather screen's three days in three-hour rows, a point the service cannot answer, the
 * port-card forecast in six-hour rows and across a stop and restart, current conditions in two
 * locales, and the raw marine answer shown as a toast.
 */
package com.landeto.smartport.ui.weather;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeto.smartport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** The weather of a point, now and forecast, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    /** Hosts the port card's two weather fragments. */
    public static class Host extends ActionBarActivity implements
            LocalWeatherFragment.OnFragmentInteractionListener, WeatherAllDayFragment.OnFragmentInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in effect when the
            // activity's window is set up.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        /**
         * Both listener callbacks are empty because the tests never react to fragment interaction;
         * the two overloads differ only in parameter type.
         */
        public void onFragmentInteraction(Uri uri) {
        }

        public void onFragmentInteraction(String id) {
        }
    }

    private static Host host(Fragment f) {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when host returns.
        h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return h;
    }

    /** Slot i of the first day as the stand-in service answers it. */
    private static JsonObject slot(String api, String query, int i) throws Exception {
        // Builds the request from the API name and query so the test reads the same service answer
        // the screen was built from.
        URL url = new URL("http://localhost:8089/wwo/" + api + ".ashx?format=json&key=k&" + query);
        try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Walks data, then weather[0], then hourly[i]; a missing key throws and fails the
            // test.
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("weather")
                    .get(0).getAsJsonObject().getAsJsonArray("hourly").get(i).getAsJsonObject();
        }
    }


    private static ListAdapter loadedList(View root) throws InterruptedException {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // The adapter is null until the data arrives, so both the null check and the count are
        // polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    private static View row(View root, int position) {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // Each call inflates a fresh row for the position, without a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void portWeatherScreenShowsThreeDaysInThreeHourSteps() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeatherPortActivity.class)
                .putExtra("param_latitude", "42.2566").putExtra("param_longitude", "3.1778")
                .putExtra("param_port_name", "Port de Roses");
        WeatherPortActivity a = Robolectric.buildActivity(WeatherPortActivity.class, i).setup().get();
        assertEquals("Port de Roses", a.getSupportActionBar().getTitle());
        View root = a.findViewById(R.id.container_weather_port);
        // Three days, each with one header row plus eight three-hour rows (24 / 3 = 8), gives 3 *
        // 9 = 27 rows.
        assertEquals(3 * (1 + 8), loadedList(root).getCount());

        View day = row(root, 0);
        // Row 0 is the first day's header, dated today in the Europe/Madrid zone as dd/MM.
        assertEquals(LocalDate.now(ZoneId.of("Europe/Madrid")).format(DateTimeFormatter.ofPattern("dd/MM")),
                text(day, R.id.textViewWeatherDate));
        // Sunrise must be a two-digit hour starting with 0, a colon and two digits.
        assertTrue(text(day, R.id.textViewWeatherSunrise).matches("0\\d:\\d\\d"));

        String q = "tp=3&q=42.2566,3.1778";
        JsonObject land = slot("weather", q, 0);
        JsonObject sea = slot("marine", q, 0);
        View first = row(root, 1);
        // Row 1 is the first hourly slot, 00h; row 8 is the eighth slot, 7 * 3 = 21h.
        assertEquals("00h", text(first, R.id.textViewWeatherHour));
        assertEquals(land.get("tempF").getAsString() + "F\u00ba", text(first, R.id.textViewWeatherTemperature));
        // The service's miles value is multiplied by 0.86898 and cut to an int; for example 10
        // gives 8.6898, shown as 8.
        assertEquals((int) (land.get("windspeedMiles").getAsDouble() * 0.86898) + "",
                text(first, R.id.textViewWeatherWindMax));
        // The swell is the service's double with " m" appended, so 1.2 shows as "1.2 m".
        assertEquals(sea.get("swellHeight_m").getAsDouble() + " m", text(first, R.id.textViewWeatherSwellMax));
        assertEquals("21h", text(row(root, 8), R.id.textViewWeatherHour));
    }

    @Test
    public void aPointTheServiceCannotAnswerShowsItIsUnavailable() throws Exception {
        // A latitude of 95 lies outside the valid -90 to 90 range, so the service cannot answer
        // for this point.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeatherPortActivity.class)
                .putExtra("param_latitude", "95").putExtra("param_longitude", "3");
        WeatherPortActivity a = Robolectric.buildActivity(WeatherPortActivity.class, i).setup().get();
        // Without a port name extra, the title falls back to the activity's own title.
        assertEquals(a.getString(R.string.title_activity_weather_port), a.getSupportActionBar().getTitle());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.weather_service_unavailable), ShadowToast.getTextOfLatestToast());
        // On failure no adapter is ever set, so the list stays empty.
        assertNull(((ListView) a.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void portCardForecastShowsTodayInSixHourStepsInCelsius() throws Exception {
        // The card's forecast must show one header row plus four six-hour rows (24 / 6 = 4).
        Host h = host(WeatherAllDayFragment.newInstance("41.3755", "2.1840", "1", "6"));
        View root = h.findViewById(R.id.framelayoutWeather);
        assertEquals(1 + 4, loadedList(root).getCount());
        JsonObject land = slot("weather", "tp=6&num_of_days=1&q=41.3755,2.1840", 3);
        // Slot 3 sits at row 4 because the header takes row 0, and its hour is 3 * 6 = 18h.
        View last = row(root, 4);
        assertEquals("18h", text(last, R.id.textViewWeatherHour));
        // Under the Spanish locale the temperature is shown in Celsius.
        assertEquals(land.get("tempC").getAsString() + "C\u00ba", text(last, R.id.textViewWeatherTemperature));
    }

    @Test
    public void leavingWhileThePortCardForecastLoadsLoadsItOnReturn() throws Exception {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WeatherAllDayFragment.newInstance("41.3755", "2.1840", "1", "6")).commitNow();
        // The activity is cycled right after the fragment is attached, so the load started on
        // creation must still end in a full list.
        c.pause().stop().restart().resume();
        View root = c.get().findViewById(R.id.framelayoutWeather);
        assertEquals(1 + 4, loadedList(root).getCount());
    }

    @Test
    public void currentWeatherShowsFahrenheitAndMphForUs() throws Exception {
        Host h = host(LocalWeatherFragment.newInstance("41.3755", "2.1840", 0));
        TextView temperature = (TextView) h.findViewById(R.id.textViewTemperature);
        // The temperature view becomes visible only once the data is shown, so the wait keys on
        // its visibility.
        waitUntil(() -> temperature.getVisibility() == View.VISIBLE);
        // Under the default test locale the temperature is in Fahrenheit, and the pattern allows a
        // minus sign.
        assertTrue(temperature.getText().toString().matches("-?\\d+ºF"));
        // Wind carries an mph unit, the direction is one to three compass letters, and humidity
        // must have three or four digits.
        assertTrue(text(h.getWindow().getDecorView(), R.id.textViewWind).matches("\\d+ mph"));
        assertTrue(text(h.getWindow().getDecorView(), R.id.textViewOrientation).matches("[NESW]{1,3}"));
        assertTrue(text(h.getWindow().getDecorView(), R.id.textViewHumidity).matches("\\d{3,4}"));
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void currentWeatherShowsCelsiusAndKmhElsewhere() throws Exception {
        Host h = host(LocalWeatherFragment.newInstance("41.3755", "2.1840", 0));
        TextView temperature = (TextView) h.findViewById(R.id.textViewTemperature);
        waitUntil(() -> temperature.getVisibility() == View.VISIBLE);
        assertTrue(temperature.getText().toString().matches("-?\\d+ºC"));
        // Outside the US, the wind is a bare number with no unit.
        assertTrue(text(h.getWindow().getDecorView(), R.id.textViewWind).matches("\\d+"));
    }

    @Test
    public void rawMarineForecastIsToasted() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PortWeatherDetailActivity.class)
                .putExtra("Latitude", "38.842").putExtra("Longitude", "0.112");
        Robolectric.buildActivity(PortWeatherDetailActivity.class, i).setup();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // Exactly one toast is shown, and it carries the summary of the marine answer.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Respuesta: 3 forecast days", ShadowToast.getTextOfLatestToast());
    }
}
