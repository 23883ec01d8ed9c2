/*
 * Fetches points of interest of one category around coordinates given in the launching intent.
 * onCreate reads the category, coordinates and marker resource id from the extras, whose keys are
 * public constants so callers can build matching intents, then starts ServicePOTTask. That task
 * checks for a network, sends an HTTP GET with a radius and the category, and parses the JSON body
 * into POIResult with Gson. It records failures in responseError, which onPostExecute reads,
 * turning its code into an int.
 */
package com.landeto.smartport.ui.ports;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.pois.POIResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class MoreServicesDetailActivity extends ActionBarActivity {

    /**
     * Intent extra keys that callers must use; MARKER carries a drawable resource id.
     */
    public static final String LATITUDE = "param1";
    public static final String LONGITUDE = "param2";
    public static final String RADIUS = "1000000";
    public static final String MARKER = "param3";
    public static final String EXTRA_CATEGORY = "category";

    private int resourceId;
    private String category;

    private Double latitude;
    private Double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_services_detail);

        category = getIntent().getExtras().getString(EXTRA_CATEGORY);
        latitude = getIntent().getExtras().getDouble(LATITUDE);
        longitude = getIntent().getExtras().getDouble(LONGITUDE);

        // getInt returns 0 when MARKER is absent.
        resourceId = getIntent().getExtras().getInt(MARKER);

        ServicePOTTask servicePOTTask = new ServicePOTTask();
        servicePOTTask.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more_services_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class ServicePOTTask extends AsyncTask<String, Void, POIResult> {

        public ResponseError responseError;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected POIResult doInBackground(String... strings) {
            // getSystemService is called on the activity itself, so this relies on the activity
            // still existing while the task runs.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.add("Content-Type", "application/json");
                RestTemplate restTemplate = new RestTemplate();

                // With latitude 43.36, longitude -8.41 and category "food", the suffix is
                // "lat=43.36&lon=-8.41&radius=10000&category=food", appended directly to
                // url_fiware.
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.url_fiware));
                builder.append("lat=");
                builder.append(String.valueOf(latitude));
                builder.append("&lon=");
                builder.append(String.valueOf(longitude));
                builder.append("&radius=10000");
                builder.append("&category=");
                builder.append(category);
                String url = builder.toString();

                MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();

                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(jsonConverter);

                String responseString;

                try {

                    responseString = restTemplate.getForObject(url, String.class);
                    // serializeNulls affects only writing JSON, so parsing here behaves like a
                    // default Gson.
                    Gson gson = new GsonBuilder().serializeNulls()
                            .create();
                    return gson.fromJson(responseString, POIResult.class);

                } catch (HttpClientErrorException hce) {

                    String body = null;

                    // Error mapping matches the list fragment: a 403 body is parsed as
                    // ResponseError, and other client errors get the exception message plus the
                    // status.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
                        body = hce.getResponseBodyAsString();
                        if (body != null) {
                            responseError = new Gson().fromJson(body, ResponseError.class);
                        }
                    } else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR || hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {
                        responseError = new Gson().fromJson(body, ResponseError.class);
                    } else {
                        responseError = new ResponseError();
                        responseError.setMessage(hce.getMessage());
                        // HttpStatus.toString gives the numeric code, such as "404", which
                        // onPostExecute parses back into 404.
                        responseError.setCode(hce.getStatusCode().toString());
                        hce.printStackTrace();
                    }
                } catch (Exception e) {
                    // Such a failure has no code for onPostExecute to read, so responseError stays
                    // null here.
                    if (responseError != null)
                        responseError.setMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(POIResult response) {
            // responseError stays null after a successful fetch and when there is no network.
            if (responseError != null) {

                // Integer.valueOf requires a decimal string; codes from a parsed 403 body are
                // whatever the server's JSON supplied.
                int errorCode = Integer.valueOf(responseError.getCode());

                switch (errorCode) {

                    default:
                        break;
                }
            }
        }
    }
}
