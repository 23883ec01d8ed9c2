/*
 * Shows the current user's boats in a list and reloads them from a web service each time the
 * fragment resumes. onCreate builds an empty list and an adapter around it. onCreateView binds
 * that adapter to the list view and finds the loader and empty-state views. onResume clears the
 * adapter and starts a GetUserTask, which shows the loader, posts the user's id, token and device
 * id as a multipart form in the background, and then fills the list, plays an animation, or shows
 * an alert on the UI thread. onStop and onDetach cancel a task that is still running.
 */
package com.landeto.smartport.ui.boats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.BoatsAdapterCache;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.TimonAnim;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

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

public class BoatsFragment extends Fragment implements AbsListView.OnItemClickListener {

    private String TAG = "BoatsFragment";

    private OnFragmentInteractionListener mListener;
    private AbsListView mListView;
    /**
     * Backing list handed to the adapter in onCreate; onPostExecute replaces its contents and then
     * notifies the adapter.
     */
    private List<Boat> boats;
    private BoatsAdapterCache mAdapter;
    private boolean mDualPane;
    private int mCurCheckPosition;
    private ImageView timon;
    private LinearLayout layout;
    private ImageView imageLoader;
    /**
     * Holds the most recent GetUserTask so that onStop and onDetach can cancel it while it is
     * still running.
     */
    private AsyncTask<String, Void, List<Boat>> task;

    /**
     * Creates the fragment with an empty arguments bundle; this class reads nothing from it.
     */
    public static BoatsFragment newInstance() {
        BoatsFragment fragment = new BoatsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BoatsFragment() {
    }

    //CICLO DE VIDA DEL FRAGMENT
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must exist before the adapter is built from it; it starts empty and only the
        // task fills it.
        boats = new ArrayList<Boat>();

        mAdapter = new BoatsAdapterCache(getActivity().getApplicationContext(), R.layout.boat_row, boats);

        setHasOptionsMenu(true);
        setActionBarConfig(R.layout.abs_layout_boat);
    }

    /**
     * Sets the support action bar's title from a string resource with a leading space, and enables
     * the up arrow and the custom view; nothing happens when the activity has no action bar.
     */
    private void setActionBarConfig(int layout) {
        if(getActionBar()!=null){
            getActionBar().setTitle(" " + getString(R.string.ns_menu_ms_snippet2));
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Casts the host to ActionBarActivity, so any other kind of host throws ClassCastException
     * here.
     */
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_boats_list, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        // The list shows the empty view whenever the adapter has no rows, which includes the time
        // while a load is running.
        mListView.setEmptyView(view.findViewById(android.R.id.empty));

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        // Image that TimonAnim animates when the server returns an empty boat list.
        timon = (ImageView) view.findViewById(R.id.imageViewTimon);

        // Loader container and its animated image; onPreExecute shows them and onPostExecute hides
        // the container.
        layout = (LinearLayout) view.findViewById(R.id.loader_boats_all);
        imageLoader = (ImageView) layout.findViewById(R.id.animation);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        generateAnalytics();
    }

    /**
     * Sends a screen view named BOAT LIST through the app tracker, so the activity's application
     * must be a Smartport.
     */
    private void generateAnalytics(){
        Tracker t = ((Smartport) getActivity().getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("BOAT LIST");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are cleared before each reload, so returning to the screen fetches the whole list
        // again instead of appending to it.
        if(mAdapter!=null) {
            mAdapter.clear();
        }
        // A new task starts on every resume; a previous one was cancelled in onStop if it was
        // still running then.
        task = new GetUserTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener; a failed cast is rethrown
            // with a clearer message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // invalidateOptionsMenu exists only from API 11 on, hence the version check; calling it
        // makes the host rebuild its menu with this fragment's items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancelling with interrupt set to true stops a request that is still in progress, and a
        // cancelled AsyncTask skips onPostExecute, so the views of a detached fragment are not
        // touched.
        if(task!=null&&task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(task!=null&&task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host added first, so only the boats menu is shown.
        menu.clear();
        inflater.inflate(R.menu.boats, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()){
            case R.id.action_add_boat:
                Intent intent = new Intent();
                intent.setClass(getActivity(), BoatInfoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                handled = true;
                break;
        }
        // Any other item falls through to the superclass.
        return handled?handled:super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetails(position);
    }

    private void showDetails(int index) {
        mCurCheckPosition = index;

        // Only the single-pane case acts: the tapped boat is put in the intent under the key from
        // R.string.extra_boat.
        if (!mDualPane) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BoatInfoActivity.class);
            // Reads the boat from the adapter's boats list at the clicked list position.
            Boat boat = mAdapter.boats.get(index);
            intent.putExtra(getString(R.string.extra_boat), boat);
            startActivity(intent);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Fetches the user's boats; its String parameters are never read. When error is set, it holds
     * either a 403 response body or an exception message, and in onPostExecute it takes priority
     * over any list.
     */
    private class GetUserTask extends AsyncTask<String, Void, List<Boat>> {


        private UserResponse response;
        public String error;
        CustomLoader loader;
        Activity activity;

        @Override
        protected void onPreExecute() {
            activity = getActivity();
            if(layout!=null){
                layout.setVisibility(View.VISIBLE);
            }
            if(imageLoader!=null){
                imageLoader.setVisibility(View.VISIBLE);
            }
            loader = new CustomLoader(imageLoader);
            loader.startLoader();
        }

        @Override
        protected List<Boat> doInBackground(String... strings) {
            // With no logged-in user, id and token are sent as empty strings.
            String id = "";
            String token = "";
            if(Smartport.getPreferencesManager().getCurrentUser() != null){
                id = Smartport.getPreferencesManager().getCurrentUser().getId();
                token = Smartport.getPreferencesManager().getUserTokenId();
            }

            // Runs on the background thread, so it uses the activity taken in onPreExecute: the
            // fragment may have been detached since.
            String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<Boat> boatsResponse = null;
            //Preparando request
            //Revisando tenemos acceso a la red o no.
            ConnectivityManager cm =
                    (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);


            // With no active network, OfflineActivity is started and null is returned with error
            // unset, so onPostExecute shows the service-unavailable alert.
            if(cm.getActiveNetworkInfo() != null) {
                HttpHeaders requestHeaders = new HttpHeaders();
                // The body goes out as multipart/form-data, which FormHttpMessageConverter writes
                // from the MultiValueMap.
                requestHeaders.setContentType(new MediaType("multipart","form-data"));

                RestTemplate restTemplate = new RestTemplate();
                String url = activity.getString(R.string.url_base_api_omatech) + activity.getString(R.string.url_web_service_get_user_info);
                MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                body.add(activity.getString(R.string.parameter_deviceType),activity.getString(R.string.value_deviceType));
                body.add(activity.getString(R.string.parameter_deviceId), device_id);
                body.add(activity.getString(R.string.parameter_user_id),id);
                body.add(activity.getString(R.string.parameter_user_token),token);
                // Fixed flags are sent with boats set to 1 and documents and alarms set to 0; only
                // the boats of the reply are read below.
                body.add("documents","0");
                body.add("alarms","0");
                body.add("boats","1");


                HttpEntity<?> httpEntity = new HttpEntity<Object>(body, requestHeaders);

                // These converters write the form body and read the JSON reply into UserResponse
                // through Jackson.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

                try {
                    ResponseEntity<UserResponse> responseEntity = restTemplate
                            .exchange(url, HttpMethod.POST,
                                    httpEntity, UserResponse.class);

                    response = responseEntity.getBody();
                    if(response != null) {
                        boatsResponse = response.getBoats();
                    }
                } catch (HttpClientErrorException hce) {
                    // A 403 keeps the raw response body as the error text. Every other client
                    // error, and any other exception, keeps the exception message instead.
                    if(hce.getStatusCode() == HttpStatus.FORBIDDEN){
                        error = hce.getResponseBodyAsString();
                    }
                    else {
                        error = hce.getMessage();
                        hce.printStackTrace();
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(activity, OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
            return boatsResponse;
        }

        @Override
        protected void onPostExecute(List<Boat> boatsResponse) {
            if(layout!=null){
                layout.setVisibility(View.INVISIBLE);
            }

            if(loader!=null) {
                loader.closeLoader();
            }

            // Any error skips the list update. An alert appears only when error is exactly "500";
            // for example, a 403 body of "150" or any other text leaves the screen unchanged.
            if(error!= null){
                if(!error.equals("150")){
                    if(error.equals("500")){
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.title_activity_boats), getString(R.string.message_internal_server));
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }
                }
            } else {
                // Null without an error means no network, no body, or no boats in the reply. An
                // empty list plays the animation and adds no rows, since onResume already cleared
                // the adapter.
                if (boatsResponse != null) {
                    if(boatsResponse.size()==0){
                        TimonAnim t = new TimonAnim(timon);
                        t.startAnimation();
                    } else {
                        // The contents are replaced rather than appended, so a repeated load does
                        // not duplicate rows.
                        boats.clear();
                        boats.addAll(boatsResponse);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        }
    }

}
