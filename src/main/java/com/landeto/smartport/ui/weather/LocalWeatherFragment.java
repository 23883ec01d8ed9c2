/*
 * Shows the current weather for one latitude/longitude pair inside a header view whose height is
 * given by the caller. newInstance stores the coordinates and height as arguments, onCreate reads
 * them back, onCreateView inflates the layout and caches its child views, and onActivityCreated
 * starts a background GetLocalWeather task. That task builds a query URL from string resources and
 * fetches and maps the JSON with Spring's RestTemplate. Back on the main thread it either fills
 * the cached views through inicializarItems and calculateIconWeather or reports the failure.
 * onStop cancels a running task and onStart restarts a cancelled one, so the localWeather field is
 * the state these lifecycle callbacks share.
 */
package com.landeto.smartport.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.weather.WeatherCurrentData;
import com.landeto.smartport.entities.weather.WeatherCurrentResponse;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoaderWeather;
import com.landeto.smartport.utils.MemoryHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class LocalWeatherFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParamLatitude;
    private String mParamLongitude;
    private int mParamScreenSize;
    private OnFragmentInteractionListener mListener;
    private ImageView imageViewOrientation;
    private TextView textViewTemperature;
    private TextView textViewOrientation;
    private TextView textViewWind;
    private TextView textViewHumidityMb;
    private TextView textViewHumidity;
    private ImageView imageViewWind;
    private ImageView imageViewWeather;
    private RelativeLayout weatherInfo;
    private LinearLayout layout;
    /**
     * Holds the current request so onStop can cancel it and onStart can tell whether to start
     * another; a new task is created each time because an AsyncTask can be executed only once.
     */
    public AsyncTask<String, Void, WeatherCurrentResponse> localWeather;
    private ImageView imageLoader;
    private View header;
    private RelativeLayout rel;


    /**
     * The latitude, longitude and header height go into the arguments bundle under param1 to
     * param3. Arguments survive recreation by the framework, which calls the empty constructor,
     * and onCreate then reads them back.
     */
    public static LocalWeatherFragment newInstance(String latitude, String longitude, int height) {
        LocalWeatherFragment fragment = new LocalWeatherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, latitude);
        args.putString(ARG_PARAM2, longitude);
        args.putInt(ARG_PARAM3, height);
        fragment.setArguments(args);
        return fragment;
    }

    public LocalWeatherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the coordinates stay null and the height stays 0. A 0 height keeps the
        // layout's own height, but the background request still needs both coordinates.
        if (getArguments() != null) {
            mParamLatitude = getArguments().getString(ARG_PARAM1);
            mParamLongitude = getArguments().getString(ARG_PARAM2);
            mParamScreenSize = getArguments().getInt(ARG_PARAM3);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        header = inflater.inflate(R.layout.fragment_local_weather, container, false);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // The header is made 100 pixels shorter than the passed height, so 1280 gives 1180. getInt
        // returns 0 when the key is absent, and that skips the resize.
        if (mParamScreenSize != 0) {
            params.height = mParamScreenSize - 100;
        }

        header.setLayoutParams(params);
        header.setId(R.id.id0);
        rel = (RelativeLayout) header.findViewById(R.id.relativeLayoutDetailWeather);
        textViewTemperature = (TextView) header.findViewById(R.id.textViewTemperature);
        textViewHumidity = (TextView) header.findViewById(R.id.textViewHumidity);
        textViewHumidityMb = (TextView) header.findViewById(R.id.textViewHumidityMb);
        textViewOrientation = (TextView) header.findViewById(R.id.textViewOrientation);
        textViewWind = (TextView) header.findViewById(R.id.textViewWind);
        imageViewWind = (ImageView) header.findViewById(R.id.imageViewWind);
        imageViewOrientation = (ImageView) header.findViewById(R.id.imageViewOrientation);
        imageViewWeather = (ImageView) header.findViewById(R.id.imageViewWeather);
        weatherInfo = (RelativeLayout) header.findViewById(R.id.relativeLayoutWeatherInfo);
        layout = (LinearLayout) header.findViewById(R.id.loaderWeatherDetail);
        imageLoader = (ImageView) header.findViewById(R.id.imageViewWeatherLoader);
        return header;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task starts here so that the activity exists when the task's context field is set.
        // onStart runs next, sees a task that is not cancelled, and does not start a second one.
        localWeather = new GetLocalWeather().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A request that onStop cancelled runs again; its loader takes over the image.
        if (localWeather != null && localWeather.isCancelled()) {
            localWeather = new GetLocalWeather().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling only interrupts the background thread; onPostExecute is then skipped and
        // onCancelled runs, so the loader started in onPreExecute is not closed by this task;
        // onStart runs the request again, and that task closes it.
        if (localWeather != null && localWeather.getStatus() == AsyncTask.Status.RUNNING) {
            localWeather.cancel(true);
        }

        MemoryHandler.checkCache();
    }

    /**
     * Forwards a URI to the attached activity. After onDetach the listener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching fail at once when the host does not implement the listener, and
        // the rethrown message names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Runs one weather request: onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread. It reads the fragment's coordinates and writes to the
     * fragment's cached views.
     */
    private class GetLocalWeather extends AsyncTask<String, Void, WeatherCurrentResponse> {
        /**
         * weather and error stay null unless the request is made. If both are still null after
         * doInBackground, onPostExecute shows the alert dialog rather than a toast.
         */
        private WeatherCurrentResponse weather;
        public String error;
        private LinkedMultiValueMap<String, String> loginServiceParam;
        CustomLoaderWeather loader;
        // Taken while attached: the fragment may be detached while the request runs.
        Context context = getActivity();


        @Override
        protected void onPreExecute() {

            // The loader drives imageLoader, a view cached in onCreateView, so the task has to
            // start after that view exists.
            loader = new CustomLoaderWeather(imageLoader);
            loader.startLoader();
        }

        @Override
        protected WeatherCurrentResponse doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Without an active network the request is skipped, null is returned and error stays
            // unset.
            if (cm.getActiveNetworkInfo() != null) {

                String q = "";
                // q is "latitude,longitude" as passed to newInstance, so 43.36 and -8.41 give
                // "43.36,-8.41". This line sits outside the try block, so a missing coordinate
                // throws from the background thread.
                q = mParamLatitude.toString() + "," + mParamLongitude.toString();

                // Set the url
                String url = context.getString(R.string.url_wwo_weather)
                        + context.getString(R.string.parameter_wwo_format) + "=" + context.getString(R.string.value_wwo_format) + "&"
                        + context.getString(R.string.parameter_wwo_fx) + "=" + context.getString(R.string.value_wwo_fx) + "&"
                        + context.getString(R.string.parameter_wwo_key) + "=" + context.getString(R.string.value_wwo_key) + "&"
                        + context.getString(R.string.parameter_wwo_tp) + "=" + context.getString(R.string.value_wwo_tp_3) + "&"
                        + context.getString(R.string.parameter_wwo_num_of_days) + "=" + 1 + "&"
                        + context.getString(R.string.parameter_wwo_q) + "=" + q + "&"
                        + "includelocation=yes";

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();

                // Accept-Encoding identity asks the server for an uncompressed body. The entity
                // carries only these headers because the GET sends no body.
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAcceptEncoding(ContentCodingType.IDENTITY);
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                // Add the message converters
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                // These converters are appended after the template's defaults. RestTemplate uses
                // the first converter in the list that can read WeatherCurrentData from the
                // response's content type.
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                try {
                    // Make the HTTP GET request to get Weather information
                    ResponseEntity<WeatherCurrentData> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                            requestEntity, WeatherCurrentData.class);
                    // Any failure in the exchange is caught, including a null body dereferenced
                    // here. Its message goes into error and weather stays null; on success only
                    // the data part of the body is kept.
                    weather = responseEntity.getBody().getData();
                } catch (Exception e) {
                    error = e.getMessage();
                    Log.e("LASTPORT", "Ocurrio un error pidiendo los eventos. Error:" + error);
                    e.printStackTrace();
                }
            }
            return weather;
        }

        @Override
        protected void onPostExecute(WeatherCurrentResponse weatherResponse) {
            // Cerramos el loader
            if (loader != null) {
                loader.closeLoader();
            }

            // A caught exception takes precedence. The toast appends the exception message to the
            // service-unavailable text, and the weather views are left as they were.
            if (error != null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.weather_service_unavailable) + error, Toast.LENGTH_LONG).show();
            } else {
                if (weatherResponse != null) {

                    // The views are filled before they are made visible, so they first appear
                    // already holding the fetched values.
                    inicializarItems(weatherResponse);
                    weatherInfo.setVisibility(View.VISIBLE);
                    imageViewWeather.setVisibility(View.VISIBLE);
                    textViewTemperature.setVisibility(View.VISIBLE);
                    textViewOrientation.setVisibility(View.VISIBLE);
                    textViewHumidity.setVisibility(View.VISIBLE);
                    textViewHumidityMb.setVisibility(View.VISIBLE);
                    imageViewOrientation.setVisibility(View.VISIBLE);
                    imageViewWind.setVisibility(View.VISIBLE);
                    textViewWind.setVisibility(View.VISIBLE);

                    int[] locationOfViewInWindow = new int[2];
                    header.getLocationInWindow(locationOfViewInWindow);
                    // yPosition is the header's top edge in window coordinates; a header 210
                    // pixels below the window top gives 210f.
                    Float yPosition = Float.valueOf(locationOfViewInWindow[1]).floatValue();


                    // Animate the view Up upwards
                    TranslateAnimation translate = new TranslateAnimation(0, 0, yPosition, -120);
                    // The first translation goes from yPosition to -120 pixels, running from 500
                    // ms to 1500 ms. The second goes from -120 back to yPosition, running from
                    // 1000 ms to 2400 ms, so the two overlap by 500 ms.
                    translate.setStartOffset(500);
                    translate.setDuration(1000);
                    translate.setFillAfter(true);

                    // Animate the view down
                    TranslateAnimation translate2 = new TranslateAnimation(0, 0, -120, yPosition);
                    translate2.setStartOffset(1000);
                    translate2.setDuration(1400);
                    translate2.setFillAfter(true);

                    // Passing false lets each translation keep its own interpolator inside the
                    // set. setFillEnabled, together with the fill-after flags, keeps the end
                    // position once the animations finish.
                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(translate);
                    set.addAnimation(translate2);
                    set.setFillEnabled(true);

                } else {
                    // This branch is reached when there was no active network. It is also reached
                    // when the caught exception's message was null, because error then stays null
                    // too.
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Returns the default display's width in pixels, read through the attached activity's window
     * manager.
     */
    private int getDisplayHeight() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    private void inicializarItems(WeatherCurrentResponse weatherResponse) {

        Locale locale = Locale.getDefault();
        locale.getISO3Language();

        // Only element 0 of getCurrentCondition() is read; an empty list throws
        // IndexOutOfBoundsException here, and the same element is re-read for every field below.
        String temperatura = weatherResponse.getCurrentCondition().get(0).getTempC() + "ºC";
        String viento = weatherResponse.getCurrentCondition().get(0).getWindSpeedKm();

        // Only the country of the default locale picks the units, and the language is ignored.
        // en_GB and es_US both give Fahrenheit and mph, while en_AU gives Celsius and the km speed
        // string unchanged.
        if (locale.getCountry().equals("GB") || locale.getCountry().equals("US")) {
            temperatura = weatherResponse.getCurrentCondition().get(0).getTempF() + "ºF";
            // For a US locale, tempF "75" becomes "75ºF" and windspeedMiles "9" becomes "9 mph".
            // Otherwise tempC "24" becomes "24ºC".
            viento = weatherResponse.getCurrentCondition().get(0).getWindSpeedMiles() + " mph";
        }

        textViewTemperature.setText(temperatura);
        textViewWind.setText(viento);
        // The wind direction and the pressure come from the same first condition, and the pressure
        // value is shown in textViewHumidity.
        textViewOrientation.setText(weatherResponse.getCurrentCondition().get(0).getWindDir16Point());
        textViewHumidity.setText(weatherResponse.getCurrentCondition().get(0).getPressure());

        // The weather code is converted to an int so calculateIconWeather can match it against its
        // case labels and lists.
        int weatherCode = Integer.valueOf(weatherResponse.getCurrentCondition().get(0).getWeatherCode());
        calculateIconWeather(weatherCode, imageViewWeather);
    }

    /**
     * Metod that calculates the icon of weather.
     *
     * @param weatherCode Weather code.
     * @param imageViewWeatherlIcon ImageView of the weather icon.
     */
    private void calculateIconWeather(int weatherCode, ImageView imageViewWeatherlIcon) {
        // The five lists cover codes that the switch does not handle. No code appears in two lists
        // or in a case label, so the order of the contains checks does not change the chosen icon.
        List<Integer> valuesSnowCloud = Arrays.asList(338, 332, 329, 320, 227);
        List<Integer> valuesRainCloudSun = Arrays.asList(356, 353, 305, 299, 293, 263, 176);
        List<Integer> valuesRainCloud = Arrays.asList(359, 308, 302, 296, 266);
        List<Integer> valuesCloudRainSnow = Arrays.asList(377, 350, 317, 314, 311, 284, 281, 185, 182);
        List<Integer> valuesSnowCloudSun = Arrays.asList(395, 371, 368, 335, 326, 323);

        Log.v("SMARTPORT", "weatherCode= " + weatherCode);

        // Exact codes are matched first. For example, 296 matches no case and is in neither of the
        // first two lists, then is found in valuesRainCloud, which gives the cloud-and-rain icon.
        switch (weatherCode) {
            case 113:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_sol);
                break;
            case 116:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_sol);
                break;
            case 119:
            case 122:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube);
                break;
            case 230:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_viento);
                break;
            case 260:
            case 248:
            case 143:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_niebla);
                break;
            case 362:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_sol_lluvia_nieve);
                break;
            case 374:
            case 365:
            case 179:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_trueno_nube_nieve_sol);
                break;
            case 389:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_trueno);
                break;
            case 392:
            case 386:
            case 200:
                imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_trueno_nube_sol);
                break;
            default:
                if (valuesSnowCloud.contains(weatherCode)) {
                    imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_nieve);
                } else if (valuesRainCloudSun.contains(weatherCode)) {
                    imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_sol_lluvia);
                } else if (valuesRainCloud.contains(weatherCode)) {
                    imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_lluvia);
                } else if (valuesCloudRainSnow.contains(weatherCode)) {
                    imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nube_lluvia_nieve);
                } else if (valuesSnowCloudSun.contains(weatherCode)) {
                    imageViewWeatherlIcon.setImageResource(R.drawable.ic_home_nieve_sol);
                } else {
                    // An unknown code leaves whatever image the view already had and is only
                    // logged.
                    Log.v("SMARTPORT", "Codigo de weather no encontrado= " + weatherCode);
                }
        }

        return;
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();

        // header is the root view inflated in onCreateView, and its drawables are handed to
        // MemoryHandler after super.onDestroy.
        MemoryHandler.unbindDrawables(header);
    }
}
