/*
 * Loads two forecasts for the latitude and longitude passed in through newInstance and shows them
 * together in one list. onResume starts GetMarineWeather, and its onPostExecute hands the marine
 * days to GetLocalWeather, which fetches the land forecast and calls inicializarItems with both
 * results. inicializarItems turns each result into section and entry rows and gives both row lists
 * to a new EntryWeatherAdapter. The two tasks share the loader, layoutLoader and imageLoader views
 * set up in onCreateView, and they keep their handles in marineWeather and localWeather so onStop
 * and onDetach can cancel them. A failed request shows a toast, and no connection opens
 * OfflineActivity.
 */
package com.landeto.smartport.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.EntryWeatherAdapter;
import com.landeto.smartport.entities.weather.EntryItemWeather;
import com.landeto.smartport.entities.weather.ItemWeather;
import com.landeto.smartport.entities.weather.SectionItemWeather;
import com.landeto.smartport.entities.weather.WeatherData;
import com.landeto.smartport.entities.weather.WeatherDetail;
import com.landeto.smartport.entities.weather.WeatherWWO;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.weather.dummy.DummyContent;
import com.landeto.smartport.utils.CustomLoaderWeather;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class WeatherTreeHoursFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Keys of the argument bundle: newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    /**
     * items holds the marine rows and itemsWeather holds the land rows; inicializarItems refills
     * both and passes them together to the adapter.
     */
    ArrayList<ItemWeather> items = new ArrayList<ItemWeather>();
    ArrayList<ItemWeather> itemsWeather = new ArrayList<ItemWeather>();
    /**
     * Handle to the running marine request, kept so onStop and onDetach can cancel it.
     */
    private AsyncTask marineWeather;
    private static final String TAG = "DayFragment";
    private OnFragmentInteractionListener mListener;
    private String mLatitude;
    private String mLongitude;
    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;
    /**
     * Replaced by a new EntryWeatherAdapter on each call to inicializarItems.
     */
    private ArrayAdapter<ItemWeather> mAdapter;
    private ImageView imageLoader;
    private LinearLayout layoutLoader;
    /**
     * Shared by both tasks: each onPreExecute creates a new loader over imageLoader, and each
     * onPostExecute closes whichever loader was created last.
     */
    private CustomLoaderWeather loader;
    /**
     * Set only in GetMarineWeather.onPostExecute, so it stays null until the marine request has
     * returned a list without error.
     */
    private AsyncTask localWeather;

    /**
     * The latitude and the longitude are later read as strings and joined into the query.
     */
    public static WeatherTreeHoursFragment newInstance(String latitude, String longitude) {
        // The values go into the arguments bundle rather than into fields because the framework
        // keeps arguments when it recreates the fragment.
        WeatherTreeHoursFragment fragment = new WeatherTreeHoursFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LATITUDE, latitude);
        args.putString(ARG_LONGITUDE, longitude);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments need an empty public constructor so the framework can recreate them; newInstance
     * is the way to supply coordinates.
     */
    public WeatherTreeHoursFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tasks call toString on the coordinates, so the fragment must be created with
        // arguments from newInstance.
        if (getArguments() != null) {
            mLatitude = getArguments().getString(ARG_LATITUDE);
            mLongitude = getArguments().getString(ARG_LONGITUDE);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onCreateView, so the loader views used in onPreExecute already
        // exist; every resume starts the whole two-request chain again.
        marineWeather = new GetMarineWeather().execute();

    }
    @Override
    public void onStop(){
        super.onStop();

        // Only a task that is still running is cancelled. AsyncTask skips onPostExecute for a
        // cancelled task, so the chained land request is never started.
        if(marineWeather != null && marineWeather.getStatus() == AsyncTask.Status.RUNNING){

            marineWeather.cancel(true);
        }

        // Cancelling the land request here keeps inicializarItems from touching the list after the
        // fragment has stopped.
        if(localWeather != null && localWeather.getStatus() == AsyncTask.Status.RUNNING){

            localWeather.cancel(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain android.R.id.list and R.id.loader_weather_day, with
        // R.id.animationW inside the loader layout.
        View view = inflater.inflate(R.layout.fragment_day_list, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);

        layoutLoader = (LinearLayout) view.findViewById(R.id.loader_weather_day);
        // Looked up inside layoutLoader, which is the view that each task's onPreExecute makes
        // visible.
        imageLoader  = (ImageView) layoutLoader.findViewById(R.id.animationW);


        // Sends one screen-view hit each time the view is created.
        generateAnalytics();
        return view;
    }
    private void generateAnalytics() {

        // The cast requires the app's Application class to be Smartport.
        Smartport application = (Smartport) getActivity().getApplication();
        Tracker mTracker = application.getTracker(Smartport.TrackerName.APP_TRACKER);
        mTracker.setScreenName("WEATHER 3 HOURS");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


    /**
     * Builds two flat row lists, with marine days in items and land days in itemsWeather. Each
     * WeatherDetail becomes one section row followed by one entry row per WeatherWWO. For example,
     * two days with eight entries each give 2 + 16 = 18 rows.
     */
    private void inicializarItems(List<WeatherDetail> response, List<WeatherDetail> marine) {

        // The task runs again on every resume, so start from empty lists
        items.clear();
        itemsWeather.clear();
        // If either list is null, both row lists stay empty, but an adapter is still set, so the
        // list shows no rows.
        if(response != null & marine != null){
            for (WeatherDetail wd: marine) {

                items.add(new SectionItemWeather(wd));

                List<WeatherWWO> weatherWWOs = wd.getDetailWeather();

                // getDetailWeather must return a list; a null value makes this loop throw.
                for(WeatherWWO ww: weatherWWOs){

                    items.add(new EntryItemWeather(ww));
                }
            }

            for (WeatherDetail wd: response) {

                itemsWeather.add(new SectionItemWeather(wd));

                List<WeatherWWO> weatherWWOs = wd.getDetailWeather();

                for(WeatherWWO ww: weatherWWOs){
                    itemsWeather.add(new EntryItemWeather(ww));
                }
            }
        }





        // Uses the fragment's activity as the adapter context, so this must run while the fragment
        // is attached. GetLocalWeather calls it from onPostExecute on the UI thread.
        mAdapter = new EntryWeatherAdapter(getActivity(),items,itemsWeather);

        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the listener contract when the fragment attaches, with a message that names the
        // activity.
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
        // AsyncTask.cancel returns false and has no effect on a task that has already finished, so
        // these calls need no status check.
        if(marineWeather != null){
            if(!marineWeather.isCancelled()){
                marineWeather.cancel(true);
            }

        }
        if(localWeather != null){
            localWeather.cancel(true);
        }
        // Cleared so that onItemClick stops forwarding clicks once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(DummyContent.ITEMS.get(position).id);
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mListView is set in onCreateView, so this must be called after the view exists. An empty
        // view that is not a TextView is left unchanged.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the id string that onItemClick looks up in DummyContent.ITEMS at the clicked
         * position.
         */
        public void onFragmentInteraction(String id);
    }



    /**
     * First stage of the chain: fetches the marine forecast off the UI thread and, on success,
     * passes its day list on to GetLocalWeather.
     */
    private class GetMarineWeather extends AsyncTask<String, Void, List<WeatherDetail>>{

        // Taken while attached: the fragment may be detached while the request runs.
        Context context = getActivity();
        public WeatherData response;
        private LinkedMultiValueMap<String, String> loginServiceParam;
        private List<WeatherDetail> weather;

        /**
         * Set only when the request throws. onPostExecute checks it before it looks at the result.
         */
        public String error;




        @Override
        protected void onPreExecute(){

            // onPreExecute runs on the UI thread before doInBackground, so views can be changed
            // here.
            layoutLoader.setVisibility(View.VISIBLE);
            loader = new CustomLoaderWeather(imageLoader);
            loader.startLoader();

        }

        @Override
        protected List<WeatherDetail> doInBackground(String... strings) {

            String staticParam="";
            // The location is sent as the two strings joined with a comma, for example "10.5" and
            // "-66.9" give "10.5,-66.9".
            String q = mLatitude.toString()+","+mLongitude.toString();
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network, no request is sent and weather stays null. onPostExecute
            // then shows no toast and starts no second task; OfflineActivity is opened instead.
            if (activeNetwork != null) { // connected to the internet

                // The GET URL is the marine base address from resources followed by name=value
                // pairs joined with &, in the order format, fx, key, tp and q.
                staticParam=context.getString(R.string.url_wwo_marine)+context.getString(R.string.parameter_wwo_format)+"="+context.getString(R.string.value_wwo_format)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_fx)+"="+context.getString(R.string.value_wwo_fx)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_key)+"="+context.getString(R.string.value_wwo_key)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_tp)+"="+context.getString(R.string.value_wwo_tp_3)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_q)+"="+q;

                RestTemplate restTemplate = new RestTemplate();

                loginServiceParam = new LinkedMultiValueMap<String, String>();

                JsonObject json = new JsonObject();
                json.addProperty(context.getString(R.string.parameter_wwo_format), context.getString(R.string.value_wwo_format));
                json.addProperty(context.getString(R.string.parameter_wwo_fx), context.getString(R.string.value_wwo_fx));
                json.addProperty(context.getString(R.string.parameter_wwo_key), context.getString(R.string.value_wwo_key));
                json.addProperty(context.getString(R.string.parameter_wwo_tp), context.getString(R.string.value_wwo_tp_24));
                json.addProperty(context.getString(R.string.parameter_wwo_q), q);
                String json_string = json.toString();
                loginServiceParam.add("request", json_string);

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(new MediaType("application-context", "form-data"));
                HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String,String>>(loginServiceParam, requestHeaders);

                // These converters are appended to the RestTemplate defaults. The Jackson
                // converters let getForObject map a JSON body onto WeatherData.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try{

                    // Any failure, including a null response or null data, throws inside this try
                    // block. It is caught below and recorded in error instead of crashing the
                    // task.
                    response = restTemplate.getForObject(staticParam,WeatherData.class);
                    weather = response.getData().getWeather();
                }

                catch(Exception e){
                    error = e.getMessage();
                    e.printStackTrace();
                }

            }
            else{

                Intent intent = new Intent(context , OfflineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity is started from the background thread through the context captured
                // at construction.
                context.startActivity(intent);
            }


            return weather;
        }

        @Override
        protected void onPostExecute(List<WeatherDetail> response){
            // loader is normally non-null here because onPreExecute created it.
            if(loader!=null) loader.closeLoader();
            if (error != null) {

                Toast.makeText(getActivity(), getActivity().getString(R.string.weather_service_unavailable), Toast.LENGTH_LONG).show();
            }
            else{

                if (response != null) {
                    // The marine list becomes marineWeatherFinal in the next task. The handle is
                    // stored so lifecycle callbacks can cancel the land request.
                    localWeather = new GetLocalWeather().execute(response);
                }
            }
        }
    }


    /**
     * Second stage: takes the marine day list, fetches the land forecast, and builds the rows from
     * both lists on the UI thread.
     */
    private class GetLocalWeather extends AsyncTask<List<WeatherDetail>, Void, List<WeatherDetail>>{

        // Taken while attached: the fragment may be detached while the request runs.
        Context context = getActivity();
        public WeatherData response;
        private LinkedMultiValueMap<String, String> loginServiceParam;
        private List<WeatherDetail> weather;
        private List<WeatherDetail> marineWeather;
        /**
         * Holds the marine list passed to execute, so onPostExecute can pair it with the land
         * result.
         */
        private List<WeatherDetail> marineWeatherFinal;

        public String error;




        @Override
        protected void onPreExecute(){

            // Replaces the loader from the marine task, which that task's onPostExecute has
            // already closed.
            layoutLoader.setVisibility(View.VISIBLE);
            loader = new CustomLoaderWeather(imageLoader);
            loader.startLoader();

        }

        @Override
        protected List<WeatherDetail> doInBackground(List<WeatherDetail>... lists) {

            // execute is called with exactly one list, so only the first vararg is read.
            marineWeatherFinal = lists[0];
            String staticParam="";
            String q = mLatitude.toString()+","+mLongitude.toString();

                // Builds the same query as the marine request, but against the land base URL and
                // with num_of_days added before q. No connectivity check is made here, so a lost
                // connection surfaces as an error.
                staticParam=context.getString(R.string.url_wwo_weather)+context.getString(R.string.parameter_wwo_format)+"="+context.getString(R.string.value_wwo_format)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_fx)+"="+context.getString(R.string.value_wwo_fx)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_key)+"="+context.getString(R.string.value_wwo_key)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_tp)+"="+context.getString(R.string.value_wwo_tp_3)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_num_of_days)+"="+context.getString(R.string.value_wwo_num_of_days)+"&";
                staticParam+=context.getString(R.string.parameter_wwo_q)+"="+q;

                RestTemplate restTemplate = new RestTemplate();

                loginServiceParam = new LinkedMultiValueMap<String, String>();

                JsonObject json = new JsonObject();
                json.addProperty(context.getString(R.string.parameter_wwo_format), context.getString(R.string.value_wwo_format));
                json.addProperty(context.getString(R.string.parameter_wwo_fx), context.getString(R.string.value_wwo_fx));
                json.addProperty(context.getString(R.string.parameter_wwo_key), context.getString(R.string.value_wwo_key));
                json.addProperty(context.getString(R.string.parameter_wwo_tp), context.getString(R.string.value_wwo_tp_24));
                json.addProperty(context.getString(R.string.parameter_wwo_q), q);
                String json_string = json.toString();
                loginServiceParam.add("request", json_string);

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(new MediaType("application-context", "form-data"));
                HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String,String>>(loginServiceParam, requestHeaders);

                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try{

                    // Any failure, including a null response or null data, is caught below and
                    // recorded in error.
                    response = restTemplate.getForObject(staticParam,WeatherData.class);
                    weather = response.getData().getWeather();
                }

                catch(Exception e){
                    error = e.getMessage();
                    // Logged under TAG in addition to the stack trace.
                    Log.e(TAG, "Ocurrio un error pidiendo los eventos. Error:" + error);
                    e.printStackTrace();
                }
            return weather;
        }

        @Override
        protected void onPostExecute(List<WeatherDetail> response){
            if(loader!=null) loader.closeLoader();
            if (error != null) {

                Toast.makeText(getActivity(), getActivity().getString(R.string.weather_service_unavailable), Toast.LENGTH_LONG).show();
            }
            else{

                // Rows are built only when both lists are present. A land request that returns no
                // weather list without throwing still ends in the unavailable toast.
                if (response != null && marineWeatherFinal !=null) {

                    inicializarItems(response, marineWeatherFinal);
                    mListView.setAdapter(mAdapter);

                }
                else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.weather_service_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
