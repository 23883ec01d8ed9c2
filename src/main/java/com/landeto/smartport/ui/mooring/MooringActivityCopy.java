/*
 * Books a mooring at a port through a three-step flow: dates, then a boat, then a phone number.
 * Each step is a fragment swapped into one container, and its callback stores its values in
 * activity fields. currentFragment records the step, so the back image can return one step at a
 * time. The phone callback starts MooringTask, which posts all the collected fields as a multipart
 * form and reads the JSON reply. The task then shows a confirmation dialog whose dismissal
 * finishes the activity, or shows a toast if there is no reply.
 */
package com.landeto.smartport.ui.mooring;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.CustomAlertDialogOK;
import com.landeto.smartport.utils.CustomLoader;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MooringActivityCopy  extends ActionBarActivity implements View.OnClickListener, BoatMooringFragment.OnFragmentInteractionListener,
        DateMooringFragment.OnFragmentInteractionListener, PhoneMooringFragment.OnFragmentInteractionListener {


    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    private static final String TAG = "RegisterActivity";

    /**
     * Intent extra key read in onCreate into the static portName, which later labels the analytics
     * event and fills the confirmation text.
     */
    public static final String ARG_PORTNAME = "portName";

    /**
     * Intent extra key for the port's email address, which the booking request sends as the
     * "mailto" field.
     */
    public static String ARG_PORTEMAIL = "portMail";

    //--------------------------------------------------------
    // Attributes
    //--------------------------------------------------------

    private EditText editTextRegisterVerifyPassword;

    private EditText editTextRegisterUserName;

    private EditText editTextRegisterPassword;

    private RadioGroup radioButtonGroup;

    private RadioButton radioButtonGen;

    private EditText editTextRegisterUserLastName;

    private ImageView buttonBack;

    /**
     * Overlay shown while the booking request runs and hidden again only when no reply comes back.
     */
    private LinearLayout layoutLoader;

    /**
     * Image inside layoutLoader that CustomLoader animates during the request.
     */
    private ImageView imageLoader;

    private FragmentManager fragmentManager;

    /**
     * Holds a layout id (frameLayoutDateMooring, frameLayoutBoatMooring or
     * frameLayoutPhoneMooring) as the step marker; onClick reads it to choose the previous step,
     * so each forward transition must update it.
     */
    private int currentFragment;

    /**
     * Step title shown in place of the hidden action bar; each transition changes its text and
     * animates it.
     */
    private TextView labelTitle;

    /**
     * Set from value1 of the "OK_DATE" callback and sent unchanged as date_from; dateTo comes from
     * value2 and is sent as date_to.
     */
    private String dateFrom;

    private String dateTo;

    /**
     * Boat chosen in the boat step; its name, registration, beam, length and draught become
     * request fields.
     */
    private Boat boat_info;

    private String portEmail;

    /**
     * Phone number from the last step, sent as "phone".
     */
    private String phone_info;



    /**
     * Current user, read only when the phone step completes, just before the task starts; supplies
     * the user id, first name and email.
     */
    private User u;

    /**
     * Kept so onDestroy can cancel a booking still in flight.
     */
    private AsyncTask<String, Void, ResponseError> task;

    public MooringActivityCopy() {

    }

    //--------------------------------------------------------
    // LifeCycle Activity
    //--------------------------------------------------------

    public static String portName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // requestFeature must run before content is set, so it comes before super.onCreate and
        // setContentView.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }

        super.onCreate(savedInstanceState);


        // The action bar is hidden; the layout's own title label and back image take its place.
        getSupportActionBar().hide();


        setContentView(R.layout.activity_mooring);


        // portName is static, so each launch overwrites it for every reader of
        // MooringActivityCopy.portName.
        portName = getIntent().getStringExtra(ARG_PORTNAME);
        portEmail = getIntent().getStringExtra(ARG_PORTEMAIL);

        fragmentManager = getSupportFragmentManager();
        DateMooringFragment f = DateMooringFragment.newInstance();
        // The date step is always the first screen, and marking it as current makes the back image
        // close the activity from here.
        fragmentManager.beginTransaction()
                .replace(R.id.containerMooring, f).commit();
        currentFragment = R.id.frameLayoutDateMooring;

        labelTitle = (TextView) findViewById(R.id.textViewLabelData);

        buttonBack = (ImageView) findViewById(R.id.imageViewBack);
        buttonBack.setOnClickListener(this);

        layoutLoader = (LinearLayout) findViewById(R.id.loader_register);
        imageLoader = (ImageView) layoutLoader.findViewById(R.id.animation);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Logs app activation to Facebook on each resume with the app id from resources.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        // Paired with Smartport.activityPaused in onPause.
        Smartport.activityResumed();
    }

    private void setActionBarConfig() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStart() {

        // A Flurry session starts only when MainActivity.flurry is set; onStop ends it under the
        // same flag.
        if(MainActivity.flurry)
            FlurryAgent.onStartSession(this,getString(R.string.flurry_key));
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MainActivity.flurry)
            FlurryAgent.onEndSession(this);
    }

    //-------------------------------------------------------
    // Overrides
    //-------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed and nothing else happens.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.imageViewBack: {

                // Back from the first step leaves the activity; from later steps it replaces the
                // fragment with the previous one.
                if (currentFragment == R.id.frameLayoutDateMooring){
                    finish();
                } else if (currentFragment == R.id.frameLayoutBoatMooring) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    DateMooringFragment fragment = DateMooringFragment.newInstance();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The "rigth" animations mark backward moves, while forward moves in
                    // onFragmentInteraction use the "left" ones.
                    ft.setCustomAnimations(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                    ft.replace(R.id.containerMooring, fragment).commit();
                    labelTitle.setText(getString(R.string.label_date_mooring_title));
                    labelTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_rigth));
                    currentFragment = R.id.frameLayoutDateMooring;
                } else if (currentFragment == R.id.frameLayoutPhoneMooring){
                    // Going back from the phone step creates a fresh boat fragment; boat_info
                    // keeps the earlier choice until another boat is picked.
                    BoatMooringFragment fragment = BoatMooringFragment.newInstance();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                    ft.replace(R.id.containerMooring, fragment).commit();
                    labelTitle.setText(getString(R.string.label_boat_mooring_title));
                    labelTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_rigth));
                    currentFragment = R.id.frameLayoutBoatMooring;
                }

                break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(String code, String value1, String value2) {
        // Only the "OK_DATE" code acts and any other code is ignored; code must be non-null or
        // equals throws.
        if (code.equals("OK_DATE")){
            dateFrom = value1;
            dateTo = value2;
            FragmentManager fragmentManager = getSupportFragmentManager();
            BoatMooringFragment fragment = BoatMooringFragment.newInstance();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.transition_in_left, R.anim.transition_out_left);
            ft.replace(R.id.containerMooring, fragment);
            ft.commit();
            labelTitle.setText(getString(R.string.label_boat_mooring_title));
            labelTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_left));
            currentFragment = R.id.frameLayoutBoatMooring;
        }
    }

    @Override
    public void onFragmentInteraction(Boat b) {
        // Stores the boat, then moves forward to the phone step.
        boat_info = b;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.transition_in_left, R.anim.transition_out_left);
        PhoneMooringFragment fragment = PhoneMooringFragment.newInstance("", "");
        ft.replace(R.id.containerMooring, fragment).commit();
        labelTitle.setText(getString(R.string.label_phone_mooring_title));
        labelTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_left));
        currentFragment = R.id.frameLayoutPhoneMooring;
    }

    @Override
    public void onFragmentInteraction(String phone) {
        phone_info = phone;
        // The user is read here rather than in onCreate, so the request uses whoever is current
        // when the booking is sent.
        u = Smartport.getPreferencesManager().getCurrentUser();
        //hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Any view attached to this window gives a usable token for hiding the keyboard; the
        // loader layout is used.
        inputManager.hideSoftInputFromWindow(layoutLoader.getWindowToken(), 0);

        // The string argument is not read by doInBackground, which takes every input from the
        // activity's fields.
        task = new MooringTask().execute("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // BOAT_ADD with RESULT_OK returns to the boat step, but currentFragment and
            // the title are left unchanged.
            case BoatMooringFragment.BOAT_ADD: {
                switch (resultCode) {
                    case RESULT_OK: {
                        // Go back to BoatMooring Fragment

                        fragmentManager = getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // The slide animations differ from the left/right pair used by the step
                        // buttons.
                        ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out);
                        BoatMooringFragment fragment = BoatMooringFragment.newInstance();
                        ft.replace(R.id.containerMooring, fragment).commit();

                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs the booking request off the UI thread; onPreExecute and onPostExecute touch views on
     * the UI thread.
     */
    private class MooringTask extends AsyncTask<String, Void, ResponseError> {

        private CustomLoader l;

        private LinkedMultiValueMap<String, String> loginServiceParam;

        /**
         * Device id from Settings.Secure.ANDROID_ID, sent under the parameter_deviceId name.
         */
        private String id;

        private String errorId;

        /**
         * Null until doInBackground sets it to the reply body, or to null on a failed exchange.
         */
        public ResponseError responseError;

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts so the overlay covers the screen while the
            // request runs.
            layoutLoader.setVisibility(View.VISIBLE);
            l = new CustomLoader(imageLoader);
            l.startLoader();
        }

        @Override
        protected ResponseError doInBackground(String... strings) {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only the presence of an active network is tested here, not whether it can reach the
            // server.
            boolean isConnected = activeNetwork != null;

            if (isConnected) {

                id = Settings.Secure.getString(getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The endpoint is the API base from resources with "book_mooring" appended.
                String url = getString(R.string.url_base_api_omatech) +
                        "book_mooring";

                responseError = new ResponseError();

                HttpHeaders requestHeaders = new HttpHeaders();
                // With a multipart content type, FormHttpMessageConverter writes each map entry as
                // its own form part.
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));
                requestHeaders.add("Accept", "application/json");

                RestTemplate restTemplate = new RestTemplate();
                LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
                // Some field names come from string resources and others are literals; both kinds
                // are sent in the same form body.
                body.add(getString(R.string.parameter_deviceId), id);
                body.add(getString(R.string.parameter_deviceType), getString(R.string.value_deviceType));
                // u, boat_info, dateFrom and the other fields were all set by the step callbacks
                // before execute, so none is read before its step has run.
                body.add(getString(R.string.parameter_user_id), u.getId());
                body.add("mailto", portEmail);
                body.add("date_from", dateFrom);
                body.add("date_to", dateTo);
                body.add("name", boat_info.getName());
                body.add(getResources().getString(R.string.parameter_vessel_registration), boat_info.getVesselRegistration());
                body.add(getResources().getString(R.string.parameter_beam), boat_info.getBeam());
                body.add(getResources().getString(R.string.parameter_length), boat_info.getLength());
                body.add(getResources().getString(R.string.parameter_draught), boat_info.getDraught());
                body.add("first_name", u.getFirstName());
                body.add("email", u.getEmail());
                body.add("phone", phone_info);

                HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body, requestHeaders);

                // These converters are appended after RestTemplate's defaults; the form converter
                // writes the body and the Jackson converter maps the JSON reply onto
                // ResponseError.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                // Any failure, network or parsing, leaves no reply: responseError is null.
                try {
                    // POST with the multipart entity; the reply body becomes the ResponseError
                    // returned to onPostExecute.
                    ResponseEntity<ResponseError> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, ResponseError.class);
                    responseError = responseEntity.getBody();
                } catch(Exception e){
                    responseError = null;
                }
            }
            // When the device has no active network the request is never built and this returns
            // null, as it does when the exchange throws.
            return responseError;
        }


        /**
         * The loader closes; a null r (no network, or the request failed) is told in a toast and
         * the phone step is given back. Otherwise the booking event is sent and the confirmation shows.
         */
        @Override
        protected void onPostExecute(final ResponseError r) {
            //remove Loader
            if (l != null)
                l.closeLoader();

            // Any non-null reply, whatever its contents, goes on to the analytics event and the
            // booking confirmation below.
            if (r == null) {
                layoutLoader.setVisibility(View.GONE);
                Toast.makeText(MooringActivityCopy.this, getString(R.string.service_not_available_alert), Toast.LENGTH_LONG).show();
                return;
            }

            // [Google Analytics] Booking event
            Tracker t = ((Smartport)getApplication()).getTracker(
                    Smartport.TrackerName.APP_TRACKER);

            // The booking event is labelled with the current static portName.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.category_port))
                    .setAction(getString(R.string.ga_action_booking_e))
                    .setLabel(portName)
                    .build());
            // The message is message_1_booking, then portName, then message_2_booking joined
            // directly; with a port named "Marina", it reads message_1_booking + "Marina" +
            // message_2_booking.
            CustomAlertDialogOK alertDialog = new CustomAlertDialogOK(
                MooringActivityCopy.this,
                getString(R.string.title_booking_mooring),
                getString(R.string.message_1_booking) +
                    portName + getString(R.string.message_2_booking)
            );
            // Cancelable means back or an outside tap also dismisses it, and every dismissal
            // closes the activity.
            alertDialog.setCancelable(true);
            alertDialog.show();
            // The listener is attached after show(), which still catches the later dismissal.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MooringActivityCopy.this.finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the application class, matching activityResumed in onResume.
        Smartport.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A booking still running must not show its dialog on the destroyed window.
        if (task != null) {
            task.cancel(true);
        }
    }
}
