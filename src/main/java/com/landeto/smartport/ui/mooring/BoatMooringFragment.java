/*
 * Shows the current user's boats in a spinner and hands the chosen boat to the hosting activity.
 * The boats are fetched by GetBoatsTask, which sends a multipart form POST in the background and
 * fills the spinner through BoatsMooringAdapter on the main thread. The user can also open
 * BoatInfoActivity to add a boat. The host must implement OnFragmentInteractionListener: onAttach
 * casts the activity to it and onDetach clears it.
 */
package com.landeto.smartport.ui.mooring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.BoatsMooringAdapter;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.boats.BoatInfoActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BoatMooringFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BoatMooringFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class BoatMooringFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the add-boat screen. It is passed to getActivity().startActivityForResult,
     * so the result goes to the host activity's onActivityResult, not to this fragment;
     * MooringActivity matches on this constant.
     */
    public static final int BOAT_ADD = 200;

    private static final String ARG_PARAM_PHONE = "param_phone";
    private static final String ARG_PARAM_LATITUDE = "param_latitude";
    private static final String ARG_PARAM_LONGITUDE = "param_longitude";

    private Button buttonBoat;
    private Spinner spinnerBoat;
    private TextView textViewAddBoat;
    private ImageView imageLoader;
    /**
     * Holds the GetBoatsTask started by obtenerBarcos, which is its only assignment here.
     */
    private AsyncTask<String, Void, List<Boat>> task;

    /**
     * Set in onAttach and null after onDetach; the mooring button's click handler dereferences it.
     */
    private OnFragmentInteractionListener mListener;
    private String [] phonecode = {"0049", "0034", "0001", "0033", "0039"};
    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BoatMooringFragment.
     */
    public static BoatMooringFragment newInstance() {
        // No arguments bundle is set, because all data is loaded when the view is created.
        return new BoatMooringFragment();
    }

    public BoatMooringFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boat_mooring, container, false);

        Locale.getAvailableLocales();
        // Must be looked up before obtenerBarcos. execute() runs onPreExecute at once on this
        // thread, and that method shows and animates this view.
        imageLoader = (ImageView) view.findViewById(R.id.loader_boats);

        // Every view creation starts a new request. onPostExecute is posted to the main thread
        // after onCreateView returns, so spinnerBoat below is assigned by the time the result
        // arrives.
        obtenerBarcos();

        spinnerBoat = (Spinner) view.findViewById(R.id.spinnerBoats);
        textViewAddBoat = (TextView)view.findViewById(R.id.textViewLabelBoatAdd);
        textViewAddBoat.setOnClickListener(this);

        buttonBoat = (Button)view.findViewById(R.id.buttonBoatMooring);
        buttonBoat.setOnClickListener(this);

        return view;
    }

    /**
     * Starts GetBoatsTask with no parameters; doInBackground ignores its varargs.
     */
    private void obtenerBarcos() {

        task = new GetBoatsTask().execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message that names
            // the activity.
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
        // The boats must not reach a detached fragment: onPostExecute is then not called.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.textViewLabelBoatAdd:
                // The extra "MOORING" with value "1" goes to BoatInfoActivity. The activity starts
                // it for result code BOAT_ADD.
                Intent i = new Intent(getActivity(), BoatInfoActivity.class);
                i.putExtra("MOORING", "1");
                getActivity().startActivityForResult(i, BOAT_ADD);
                break;
            case R.id.buttonBoatMooring:
                // The adapter is built from Boat objects, so the selected item is a Boat. Before
                // the task has set an adapter, or after it failed, no item is selected and null is
                // passed to the listener.
                Boat b = ((Boat)spinnerBoat.getSelectedItem());
                mListener.onFragmentInteraction(b);
                break;
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Boat boat);
    }

    private class GetBoatsTask extends AsyncTask<String, Void, List<Boat>> {

        /**
         * Written in doInBackground and read in onPostExecute. When it is non-null, the boat list
         * is ignored and only the error path runs.
         */
        public String error;
        /**
         * Created in onPreExecute around the loader image; closed in onPostExecute.
         */
        CustomLoader l;
        /**
         * Taken in onPreExecute, so doInBackground needs no getActivity() once the fragment is
         * detached.
         */
        Activity activity;

        @Override
        protected void onPreExecute() {
            activity = getActivity();
            if (imageLoader != null){
                imageLoader.setVisibility(View.VISIBLE);
            }


            l = new CustomLoader(imageLoader);
            l.startLoader();
        }

        @Override
        protected List<Boat> doInBackground(String... strings) {

            // With no current user, the id and token stay empty strings and the request is still
            // sent with them.
            String id = "";
            String token = "";

            if (Smartport.getPreferencesManager().getCurrentUser() != null){
                id = Smartport.getPreferencesManager().getCurrentUser().getId();
                token = Smartport.getPreferencesManager().getUserTokenId();
            }

            // The Settings.Secure ANDROID_ID value is sent as the device id parameter.
            String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<Boat> boatsResponse = null;

            // Check if exist internet conection
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the request is skipped. boatsResponse stays null and error
            // stays null, so onPostExecute shows the service-not-available alert.
            if (cm.getActiveNetworkInfo() != null) {
                HttpHeaders requestHeaders = new HttpHeaders();

                // A multipart form-data content type makes FormHttpMessageConverter write the
                // MultiValueMap as a multipart body.
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));

                RestTemplate restTemplate = new RestTemplate();


                // The endpoint is the concatenation of two string resources.
                String url = activity.getString(R.string.url_base_api_omatech) + activity.getString(R.string.url_web_service_get_user_info);

                MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();


                parameters.add(activity.getString(R.string.parameter_deviceType), activity.getString(R.string.value_deviceType));
                parameters.add(activity.getString(R.string.parameter_deviceId), device_id);
                parameters.add(activity.getString(R.string.parameter_user_id), id);
                parameters.add(activity.getString(R.string.parameter_user_token), token);
                // These flags are sent as strings, with only "boats" set to "1"; of the reply,
                // only getBoats is read.
                parameters.add("documents", "0");
                parameters.add("alarms", "0");
                parameters.add("boats", "1");

                HttpEntity<?> httpEntity = new HttpEntity<Object>(parameters, requestHeaders);

                // The converters are appended to the defaults. The form converter writes the
                // request, and the Jackson converter maps the JSON reply onto UserResponse.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                try {
                    // Do a http request
                    ResponseEntity<UserResponse> responseEntity = restTemplate.exchange(url,
                            HttpMethod.POST,
                            httpEntity,
                            UserResponse.class);
                    // A null body leaves boatsResponse null, which later leads to the
                    // service-not-available alert.
                    UserResponse response = responseEntity.getBody();
                    if (response != null) {

                        // Return the list of boats
                        boatsResponse = response.getBoats();
                    }
                } catch (HttpClientErrorException hce) {
                    // On a 403 response the body text becomes the error, and onPostExecute
                    // compares it against "150" and "500". Any other client error keeps the
                    // exception message instead.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
                        error = hce.getResponseBodyAsString();

                    } else {
                        error = hce.getMessage();
                        hce.printStackTrace();
                    }
                } catch (Exception e) {
                    // Covers server errors, I/O and parse failures. If getMessage() returns null,
                    // error stays null, and onPostExecute treats the result as a null list with no
                    // error, showing the service-not-available alert.
                    error = e.getMessage();
                    e.printStackTrace();
                }
            }

            return boatsResponse;
        }

        @Override
        protected void onPostExecute(List<Boat> boatsResponse) {
            // Hides the loader view whether or not the request succeeded.
            if (imageLoader != null){
                imageLoader.setVisibility(View.INVISIBLE);
            }
            if (l != null){l.closeLoader();}

            // Only the text "500" shows a dialog. "150" and any other error text show nothing, and
            // the spinner is left without an adapter.
            if (error != null) {

                if (error.equals("150")) {
                    //mensaje de barco no creado
                } else if (error.equals("500")) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.title_activity_boats), getString(R.string.message_internal_server));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            } else {
                // A null list with no error means there was no network, a null body, or an
                // exception with a null message.
                if (boatsResponse != null) {

                    ArrayList<String> boats = new ArrayList<String>();
                    // For an empty list a dialog is shown and the spinner is made non-clickable.
                    // The adapter is still set, with zero boats.
                    if (boatsResponse.size() == 0){
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getResources().getString(R.string.title_boat_booking), getResources().getString(R.string.message_boat_booking));
                        alertDialog.setCancelable(true);
                        alertDialog.show();

                        boats.add(0, "No tienes barcos asociados");
                        spinnerBoat.setClickable(false);
                    }else{

                        String b = "";
                        // A non-empty list makes the spinner clickable again, undoing the
                        // empty-list case from an earlier load.
                        spinnerBoat.setClickable(true);
                        boats.add(0, "Selecciona un barco");

                        for (int i = 0; i < boatsResponse.size(); i++) {

                            b = boatsResponse.get(i).getName();

                            boats.add(i + 1, b);
                        }


                    }

                    // The spinner is backed by the Boat objects themselves, which is what lets
                    // onClick cast the selected item to Boat.
                    BoatsMooringAdapter adapterBoats = new BoatsMooringAdapter(getActivity(), boatsResponse);
                    spinnerBoat.setAdapter(adapterBoats);

                    adapterBoats.notifyDataSetChanged();

                } else {
                    // Reached only when the list is null and no error text was recorded.
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        }
    }
}
