/*
 * Fetches a marine weather forecast for the latitude and longitude passed in the launching intent
 * and shows the parsed result in a toast. onCreate reads the coordinates and starts
 * getMarineWeather. That task builds the request URL from string resources, issues a GET on a
 * background thread and deserializes the response into WeatherData. onPostExecute then reports
 * either the error or the result.
 */
package com.landeto.smartport.ui.weather;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.weather.WeatherData;
import com.google.gson.JsonObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PortWeatherDetailActivity extends ActionBarActivity {

    private static final String TAG = "PortWeatherDetailActivity";
    private String latitude;
    private String longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port_weather_detail);
        // Both extras are read as strings under the keys "Latitude" and "Longitude". The intent
        // must carry extras, since getExtras is dereferenced directly.
        this.latitude = getIntent().getExtras().getString("Latitude");
        this.longitude = getIntent().getExtras().getString("Longitude");
        new getMarineWeather().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so the application class hears of each resume and
        // pause of this activity.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.port_weather_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * AsyncTask to get the marine weather
     *
     */
    private class getMarineWeather extends AsyncTask<String, Void, WeatherData> {

        private LinkedMultiValueMap<String, String> loginServiceParam;
        /**
         * Stays null when the request fails; doInBackground returns it either way.
         */
        public WeatherData response;
        public String error;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected WeatherData doInBackground(String... strings) {

            // Coordinates are joined as "lat,lon", for example "36.5,-4.9", and used as the q
            // value.
            String location = latitude.toString() + ','  + longitude.toString();
            // The URL is the base from url_wwo_marine followed by name=value pairs for format, fx,
            // key, tp and q joined with "&", each name and value taken from string resources
            // except the location.
            String url = getString(R.string.url_wwo_marine)
                    + getString(R.string.parameter_wwo_format)
                    +"=" + getString(R.string.value_wwo_format) + "&"
                    + getString(R.string.parameter_wwo_fx)
                    +"=" + getString(R.string.value_wwo_fx) + "&"
                    + getString(R.string.parameter_wwo_key)
                    +"=" + getString(R.string.value_wwo_key) + "&"
                    + getString(R.string.parameter_wwo_tp)
                    +"=" + getString(R.string.value_wwo_tp_3) + "&"
                    + getString(R.string.parameter_wwo_q)
                    +"=" + location;
            RestTemplate restTemplate = new RestTemplate();

            loginServiceParam = new LinkedMultiValueMap<String, String>();
            // Creo el json request
            JsonObject json = new JsonObject();
            json.addProperty(getString(R.string.parameter_wwo_format), getString(R.string.value_wwo_format));
            json.addProperty(getString(R.string.parameter_wwo_fx), getString(R.string.value_wwo_fx));
            json.addProperty(getString(R.string.parameter_wwo_key), getString(R.string.value_wwo_key));
            json.addProperty(getString(R.string.parameter_wwo_tp), getString(R.string.value_wwo_tp_24));
            json.addProperty(getString(R.string.parameter_wwo_q), location);
            String json_string = json.toString();
            loginServiceParam.add("request", json_string);

            HttpHeaders requestHeaders = new HttpHeaders();
            MediaType mediaType = new MediaType("application-context","form-data");
            requestHeaders.setContentType(mediaType);
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(loginServiceParam, requestHeaders);

            // These converters are appended after RestTemplate's defaults, and getForObject uses
            // the first one that can read the response's content type into WeatherData.
            restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            // Any failure is caught, so the task still completes and onPostExecute runs with a
            // null response and error set.
            try {
                response = restTemplate.getForObject(url, WeatherData.class);
            } catch (Exception e) {
                error = e.getMessage();
                Log.e(TAG, "Ocurrio un error pidiendo los eventos. Error:" + error);
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(WeatherData response) {
            // The result is shown only through WeatherData's toString in a long toast.
            if(error != null){
                Toast.makeText(getApplicationContext(), "Error calling ports services", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Respuesta: " + response, Toast.LENGTH_LONG).show();
            }

        }
    }
}
