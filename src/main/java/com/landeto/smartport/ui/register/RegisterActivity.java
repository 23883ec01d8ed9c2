/*
 * Runs a three-step sign-up flow (email, then password, then first and last name) inside one
 * activity by swapping fragments into a single container and animating a step label. Each fragment
 * reports back through an onFragmentInteraction callback, and the activity keeps the entered
 * values in fields so the back arrow can rebuild the previous step with them. Once the name step
 * reports, RegisterTask posts the collected data as a multipart form to the register service off
 * the UI thread. It then maps the server's result code to either an error dialog or a stored login
 * and a RESULT_OK finish.
 */
package com.landeto.smartport.ui.register;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.MD5Converter;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener, RegisterPasswordFragment.OnFragmentInteractionListener, RegisterEmailFragment.OnFragmentInteractionListener,RegisterNameFragment.OnFragmentInteractionListener {

    /**
     * Log tag; the catch branch in RegisterTask logs with the same literal string rather than this
     * constant.
     */
    private static final String TAG ="RegisterActivity" ;
    /**
     * Records which step is showing, using the ids FrameLayoutNextEmail, FrameLayoutNextPsw and
     * FrameLayoutNextName as tags, while every fragment is actually placed into FrameLayoutNext;
     * onClick reads this to decide where back leads.
     */
    private int currentFragment;
    private TextView labelRegister;
    private ImageView buttonBackRegister;
    private EditText editTextRegisterPassword;
    private EditText editTextRegisterVerifyPassword;
    private LinearLayout layoutLoader;
    private ImageView imageLoader;
    private RadioButton radioButtonGen;
    private RadioGroup radioButtonGroup;
    private EditText editTextRegisterUserName;
    private EditText editTextRegisterUserLastName;

    //Fragment transaction variables
    private String email;
    /**
     * Password and its repeat, kept after the password step so going back from the name step, or
     * forward again from email, refills the password fragment.
     */
    private String psw;
    private String pswRepeat;
    /**
     * Name values set only when the name step submits, just before the request starts.
     */
    private String name;
    private String lastname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action-bar window feature has to be requested before super.onCreate and
        // setContentView add content, or the platform rejects the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        super.onCreate(savedInstanceState);
        // The bar is set up only to be hidden; the layout supplies its own label and back arrow
        // instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_register_new);

        //create new instance of first fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first step starts with no prefilled email, and currentFragment is set to match so
        // back from here closes the activity.
        RegisterEmailFragment f = RegisterEmailFragment.newInstance(null);
        fragmentManager.beginTransaction().replace(R.id.FrameLayoutNext, f).commit();
        currentFragment = R.id.FrameLayoutNextEmail;

        labelRegister = (TextView) findViewById(R.id.textViewLabelRegister);
        buttonBackRegister = (ImageView)findViewById(R.id.imageViewBackRegister);

        buttonBackRegister.setOnClickListener(this);

        // The loader layout is hidden until RegisterTask.onPreExecute shows it; its inner image is
        // what CustomLoader animates.
        layoutLoader = (LinearLayout)findViewById(R.id.loader_register);
        imageLoader = (ImageView) layoutLoader.findViewById(R.id.animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event activation and Smartport.activityResumed run on every resume, paired
        // with Smartport.activityPaused in onPause.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    /**
     * Puts the abs_layout_home custom view and up navigation in the action bar; onCreate hides the
     * bar and does not call this.
     */
    private void setActionBarConfig() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStart() {
        // The Flurry session opens before super.onStart and closes after super.onStop, and only
        // while MainActivity.flurry is true, so the two calls stay balanced.
        if (MainActivity.flurry) {
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainActivity.flurry) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imageViewBackRegister:
                // Back from the email step leaves the activity without any result being set.
                if (currentFragment==R.id.FrameLayoutNextEmail) {
                    finish();
                }
                else if  (currentFragment==R.id.FrameLayoutNextPsw) {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // Rebuilds the email step with the stored address and slides it in from the
                    // right, the reverse of the forward transition.
                    RegisterEmailFragment fragment = RegisterEmailFragment.newInstance(email);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Set custom animations for enter and exit.
                    ft.setCustomAnimations(R.anim.transition_in_rigth,R.anim.transition_out_rigth);
                    ft.replace(R.id.FrameLayoutNext, fragment).commit();

                    labelRegister.setText(getString(R.string.register_label_email));
                    labelRegister.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_rigth));
                    currentFragment = R.id.FrameLayoutNextEmail;
                }
                else if  (currentFragment==R.id.FrameLayoutNextName) {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // Rebuilds the password step with both stored entries; the name step's own
                    // values are not passed anywhere here, and the name fragment is always created
                    // empty.
                    RegisterPasswordFragment fragment = RegisterPasswordFragment.newInstance(psw,pswRepeat);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Set custom animations for enter and exit.
                    ft.setCustomAnimations(R.anim.transition_in_rigth,R.anim.transition_out_rigth);
                    ft.replace(R.id.FrameLayoutNext, fragment).commit();

                    currentFragment = R.id.FrameLayoutNextPsw;
                    labelRegister.setText(getString(R.string.register_label_password));
                    labelRegister.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_rigth));
                }
                break;
        }
    }

    @Override
    public void onFragmentInteraction(int type,String value1, String value2) {
        // A type of 1 comes from the password step and only advances; any other type is treated as
        // the name step and starts registration.
        if (type==1) {
            psw = value1;
            pswRepeat = value2;

            //Load with animation a new fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The name step always opens empty, even if names were typed before going back.
            RegisterNameFragment fragment = RegisterNameFragment.newInstance(null,null);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Set custom animations for enter and exit.
            ft.setCustomAnimations(R.anim.transition_in_left,R.anim.transition_out_left);
            ft.replace(R.id.FrameLayoutNext, fragment).commit();
            labelRegister.setText(getString(R.string.register_label_name));
            currentFragment = R.id.FrameLayoutNextName;
        }
        else {
            name = value1;
            lastname = value2;

            // Closes the soft keyboard before the loader shows so it does not cover it; any view
            // in the window serves as the token source.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(layoutLoader.getWindowToken(), 0);

            RegisterTask registerTask=new RegisterTask();
            // Argument order must match the indexes read in doInBackground: email, password, first
            // name, last name.
            registerTask.execute(email,psw,name,lastname);
        }
    }

    /* *************** PRIVATE CLASS TO EXECUTE REGISTER TASK **************** */
    private class RegisterTask extends AsyncTask<String, Void, UserResponse> {
        /**
         * Rebuilt in each doInBackground call and holds the form fields sent to the server.
         */
        private LinkedMultiValueMap<String, String> loginServiceParam;
        private CustomLoader l;
        private UserResponse response;
        /**
         * Stays null when there is no network, which onPostExecute turns into the
         * mobile-connection message; otherwise it carries a code string that drives the result
         * switch.
         */
        public ResponseError responseError;
        /**
         * Device id kept so onPostExecute can stamp it onto the stored user on success.
         */
        private String id;
        private String errorId;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, showing the overlay and starting its
            // animation.
            layoutLoader.setVisibility(View.VISIBLE);
            l = new CustomLoader(imageLoader);
            l.startLoader();
        }

        @Override
        protected UserResponse doInBackground(String... strings) {

            String email = strings[0];
            String password = strings[1];
            String name = strings[2];
            String lastname = strings[3];

            String url;
            //Verify is there network connection
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the request is skipped entirely and null is returned with
            // responseError untouched.
            if (cm.getActiveNetworkInfo() != null) {
                id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // The endpoint is the base API string resource with the register service path
                // appended.
                url = getString(R.string.url_base_api_omatech) + getString(R.string.service_register);
                String id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                RestTemplate restTemplate = new RestTemplate();

                User user = new User();
                user.setName(name);
                user.setLastName(lastname);
                user.setPassword(password);
                user.setEmail(email);
                user.setDeviceType("Android");
                user.setAndroid_id(id);

                loginServiceParam = new LinkedMultiValueMap<String, String>();
                loginServiceParam.add("first_name",name);
                loginServiceParam.add("last_name", lastname);
                loginServiceParam.add("email", email);
                loginServiceParam.add("device_type", "Android");
                loginServiceParam.add("device_id", id);
                // The password goes into the form only as the value returned by MD5Converter.md5,
                // never as entered.
                String passwordMD5 = MD5Converter.md5(password);
                loginServiceParam.add("password", passwordMD5);

                HttpHeaders requestHeaders = new HttpHeaders();
                // A multipart/form-data content type makes the form converter write each map entry
                // as its own part instead of URL-encoding them.
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));
                // Plain text in UTF-8 is the only media type the part converter will accept, so
                // each field is written as a UTF-8 text part.
                final MediaType mediaType = new MediaType("text", "plain", Charset.forName("UTF-8"));
                HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(loginServiceParam, requestHeaders);
                FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
               formConverter.setCharset(Charset.forName("UTF-8"));
                StringHttpMessageConverter sConverter = new StringHttpMessageConverter();
                sConverter.setWriteAcceptCharset(true);

                List<MediaType> listas = new ArrayList<MediaType>();

                listas.add(mediaType);

                sConverter.setSupportedMediaTypes(listas);
                // The UTF-8 part converter alone writes the parts, and formConverter goes before the
                // default form converters, so names keep every letter.
                formConverter.setPartConverters(Collections.<HttpMessageConverter<?>>singletonList(sConverter));
                restTemplate.getMessageConverters().add(0, formConverter);
                // Jackson converters are added at the end so the JSON reply can be read into
                // UserResponse.
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // A fresh error object is created per attempt; on success it carries the HTTP
                // status, so a 200 reply yields the code "200" that the success branch in
                // onPostExecute matches.
                responseError =new ResponseError();
                response = null;

                try {
                    final ResponseEntity<UserResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, UserResponse.class);
                    // Reads the body once before storing it; if the server returns an empty body,
                    // this throws and the generic catch below handles it.
                    responseEntity.getBody().toString();
                    response = responseEntity.getBody();
                    responseError.setCode(responseEntity.getStatusCode().toString());
                }catch (HttpClientErrorException hce){
                    String message = null;
                    // On 403 the server's JSON body is parsed into ResponseError, replacing the
                    // fresh one, so its own code such as 108 or 102 reaches onPostExecute.
                    if (hce.getStatusCode()== HttpStatus.FORBIDDEN){
                        message = hce.getResponseBodyAsString();
                        if (message != null){
                            responseError = new Gson().fromJson(message,ResponseError.class);
                            Log.w("RegisterActivity", responseError.getCode() + ". " + responseError.getMessage());
                        }
                    }else if(hce.getStatusCode()== HttpStatus.INTERNAL_SERVER_ERROR || hce.getStatusCode()== HttpStatus.GATEWAY_TIMEOUT ){

                        // Parses whatever message holds at this point; because message was not set
                        // in this branch, Gson returns null, responseError becomes null, and
                        // onPostExecute shows the mobile-connection message.
                        responseError = new Gson().fromJson(message,ResponseError.class);


                    }else{
                        // Other client errors keep the HTTP status as the code, for example "404",
                        // which falls to the default dialog.
                        responseError.setMessage(hce.getMessage());
                        responseError.setCode(hce.getStatusCode().toString());
                        hce.printStackTrace();
                    }
                }catch (Exception e){
                    // Other failures only print a trace; responseError keeps whatever state it
                    // had, so the outcome depends on how far the request got.
                    if (e!=null) {
                        e.printStackTrace();
                    }
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(UserResponse response) {
            // Runs on the UI thread with doInBackground's return value; the loader is stopped
            // first, whatever the outcome.
            if (l != null) {
                l.closeLoader();
            }
            if(responseError!=null){
                if(responseError.getCode()!=null){
                    // The code must be a numeric string; server codes from a 403 body and HTTP
                    // status strings share this one switch.
                    switch (Integer.valueOf(responseError.getCode())) {
                        // 108 means the email is already registered.
                        case 108:
                            CustomAlertDialog alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.label_register), getString(R.string.message_register_email_already_registered));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                        case 102:
                            alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.label_register), getString(R.string.message_error_name_register));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                        case 105:
                            alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_forbidden_login));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                        case 200:

                            // Stores the returned user, reads it back, adds this device's
                            // ANDROID_ID and stores it again, then saves the login token.
                            Smartport.getPreferencesManager().setCurrentUser(response.getUser_info());

                            User u = Smartport.getPreferencesManager().getCurrentUser();
                            u.setAndroid_id(id);

                            Smartport.getPreferencesManager().setCurrentUser(u);
                            Smartport.getPreferencesManager().setUserTokenId(response.getLogin_token());

                            Intent returnIntent = new Intent();
                            // Tells the calling activity registration succeeded; finish only
                            // schedules closing, so the analytics calls below still run.
                            setResult(RESULT_OK, returnIntent);
                            finish();

                    /* ********************* FLURRY ********************* */
                            if (MainActivity.flurry) {
                                HashMap<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("Id", u.getId());
                                articleParams.put("Email", u.getEmail());
                                // Flurry records the new user's id and email as a timed event.
                                FlurryAgent.logEvent("Usuario Registrado", articleParams, true);
                            }
                    /* ********************* GOOGLE ANALYTICS ********************* */

                            Tracker t = ((Smartport) getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);

                            // Google Analytics gets a user-register event labelled with the email.
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_user))
                                    .setAction(getString(R.string.ga_action_user_register))
                                    .setLabel(u.getEmail())
                                    .build());
                            break;
                        // 114, 115 and any unlisted code all show the same internal-server
                        // message.
                        case 114:
                            alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                        case 115:
                            alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                        default:
                            alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            break;
                    }
                }else{
                    // A present error object with no code means no step set one, which is reported
                    // as a failed registration.
                    CustomAlertDialog alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.label_register), getString(R.string.messager_register_failed));
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }else{
                CustomAlertDialog alertDialog = new CustomAlertDialog(RegisterActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
    }

    @Override
    public void onFragmentInteraction(String email) {
        // An empty address shows a toast and stays on this step; otherwise the email is stored and
        // the flow moves forward.
        if (!email.equals("")) {
            this.email=email;
            //Load with animation a new fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Passes any stored password entries so returning to this step after going back keeps
            // them.
            RegisterPasswordFragment fragment = RegisterPasswordFragment.newInstance(psw,pswRepeat);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Set custom animations for enter and exit.
            ft.setCustomAnimations(R.anim.transition_in_left,R.anim.transition_out_left);
            ft.replace(R.id.FrameLayoutNext, fragment).commit();
            currentFragment = R.id.FrameLayoutNextPsw;
            labelRegister.setText(getString(R.string.register_label_password));
            // Slides in from the left, the opposite of the back transition in onClick.
            labelRegister.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in_left));
        }
        else {
            Toast.makeText(getApplicationContext(),getString(R.string.message_forbidden_forgot),Toast.LENGTH_LONG).show();
        }
    }


}
