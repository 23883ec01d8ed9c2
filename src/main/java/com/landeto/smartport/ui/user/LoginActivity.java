/*
 * Shows a login screen that checks the email and password fields, posts them with the device id to
 * a login service in a background task, and acts on the outcome. Control runs from onClick to
 * login(), which starts a LoginTask. Its doInBackground sends a multipart form POST with an
 * MD5-converted password and turns either the HTTP status or a parsed error body into
 * responseError, and onPostExecute switches on that object's numeric code. A 200 code stores the
 * returned user and token in the app preferences, reports analytics, sets RESULT_OK and finishes,
 * while other codes show an alert or a toast.
 */
package com.landeto.smartport.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.register.RegisterActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.MD5Converter;
import com.landeto.smartport.utils.MemoryHandler;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.HashMap;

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
 * This Activity shows the login mask
 */
public class LoginActivity extends ActionBarActivity implements
        View.OnClickListener, faceFragment.OnFragmentInteractionListener {
    private static final String TAG = "LoginActivity";
    private static final String EXTRA_USER = "user";
    // Codes to change activities.
    private static final int REGISTER_ACTIVITY_RESULT_IOMANDO = 2;
    /**
     * Request code for ForgotActivity; onActivityResult has no case for it, so whatever that
     * screen returns is ignored here.
     */
    private static final int FORGOT_LOGIN = 3;
    private faceFragment FBFragment;
    private faceFragment fbFragment;
    private RelativeLayout relativeLayoutForgotPassword;
    private RelativeLayout relativeLayoutRegister;
    private EditText editTextUser;
    private EditText editTextPassword;
    private Button clearEmail;
    private Button clearPsw;
    private Button buttonLogin;
    private ImageView buttonBackLogin;
    /**
     * Holds the most recently started LoginTask so onKeyDown can tell whether a login is running
     * and cancel it; null until the first valid login attempt.
     */
    AsyncTask login;
    /**
     * Created anew in each LoginTask.onPreExecute and closed either in onPostExecute or when Back
     * cancels a running task.
     */
    private CustomLoader loader;
    private LinearLayout layoutLoader;
    private ImageView imageLoader;
    /**
     * Cancelled in onPostExecute whenever it is non-null.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // super.onCreate and setContentView; the bar is then hidden right after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        editTextUser = (EditText) findViewById(R.id.editTextUser);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        this.buttonLogin = (Button) this.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);
        this.relativeLayoutRegister = (RelativeLayout) this
                .findViewById(R.id.relativeLayoutRegisterLlogin);
        relativeLayoutRegister.setOnClickListener(this);
        this.relativeLayoutForgotPassword = (RelativeLayout) this
                .findViewById(R.id.relativeLayoutForgotPassword);
        relativeLayoutForgotPassword.setOnClickListener(this);
        this.buttonBackLogin = (ImageView) this
                .findViewById(R.id.imageViewBackLogin);
        buttonBackLogin.setOnClickListener(this);

        this.clearEmail = (Button) this.findViewById(R.id.calc_clear_txt_email_login);
        this.clearEmail.setOnClickListener(this);

        this.clearPsw = (Button) this.findViewById(R.id.calc_clear_txt_password);
        this.clearPsw.setOnClickListener(this);

        layoutLoader = (LinearLayout) findViewById(R.id.loader_login);
        // The animated image lives inside the loader layout and is the view each LoginTask hands
        // to CustomLoader.
        imageLoader = (ImageView) layoutLoader.findViewById(R.id.animation);
        RelativeLayout activity = (RelativeLayout) this
                .findViewById(R.id.LoginActivity);
        activity.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.register_background));

        generateAnalytics();
    }

    /**
     * Sends one screen view named LOGIN through the application's shared app tracker, once for
     * every time the activity is created.
     */
    private void generateAnalytics() {
        // Obtain the shared Tracker instance.
        Smartport application = (Smartport) getApplication();
        Tracker t = application.getTracker(Smartport.TrackerName.APP_TRACKER);
        // Set the screen name to "LOGIN".
        t.setScreenName("LOGIN");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; Smartport.activityResumed here and Smartport.activityPaused in
        // onPause are called as a pair around each time the screen is in the foreground.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    public void onStart() {
        // Flurry sessions open here and close in onStop under the same MainActivity.flurry check,
        // so a started session is ended as long as the flag does not change in between.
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
    public void onClick(View view) {

        // A single listener serves every clickable view registered in onCreate and dispatches on
        // the view id.
        int id = view.getId();

        switch (id) {

            case R.id.calc_clear_txt_email_login:
                editTextUser.setText("");
                break;
            case R.id.calc_clear_txt_password:
                editTextPassword.setText("");
                break;
            case R.id.buttonLogin: {

                // Field checks happen inside login(), so a click with an empty field starts no
                // network work.
                login();
            }
            break;
            case R.id.relativeLayoutRegisterLlogin: {
                Intent intent = new Intent(this, RegisterActivity.class);
                // The registration outcome comes back to onActivityResult under this request code.
                startActivityForResult(intent,
                        REGISTER_ACTIVITY_RESULT_IOMANDO);
            }

            break;

            case R.id.relativeLayoutForgotPassword: {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ForgotActivity.class);
                // The current email text, which may be empty, goes to ForgotActivity under the key
                // EMAIL.
                intent.putExtra("EMAIL", editTextUser.getText().toString());
                startActivityForResult(intent, FORGOT_LOGIN);

            }
            break;

            case R.id.imageViewBackLogin:

                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                this.finish();

                break;
            default:
                break;

        }

    }

    /**
     * Checks the entered credentials and starts the login task
     */

    @SuppressWarnings("deprecation")
    private void login() {

        String username = this.editTextUser.getText().toString();


        //check username
        if (!username.equals("")) {

            String password = this.editTextPassword.getText().toString();

            //check password
            if (!password.equals("")) {

                // The device id becomes the third task parameter.
                String id = Settings.Secure.getString(getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // An AsyncTask instance can execute only once, so each valid click builds a new
                // LoginTask; execute returns that task, which is kept for onKeyDown.
                login = new LoginTask().execute(username, password, id);
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.message_register_password_missing),
                        Toast.LENGTH_LONG).show();
                editTextPassword.requestFocus();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_register_name_missing),
                    Toast.LENGTH_LONG).show();
            editTextUser.requestFocus();

        }

    }

    /**
     * Empty implementation required by the fragment listener interface.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the registration request is handled. On RESULT_OK this activity passes
            // RESULT_OK to its own caller and closes, so the caller sees the same result as after
            // a successful login.
            case REGISTER_ACTIVITY_RESULT_IOMANDO:
                switch (resultCode) {
                    case RESULT_OK:
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                    default:
                        break;
                }

                break;

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The drawables of the view tree rooted at the LoginActivity layout go to MemoryHandler
        // before the shared cache is trimmed.
        MemoryHandler.unbindDrawables(findViewById(R.id.LoginActivity));
        Smartport.mCache.trimMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, since result stays true. While a login task is running,
        // Back cancels it and closes the loader instead of leaving the screen. A cancelled
        // AsyncTask does not get onPostExecute, which is why the loader has to be closed here.
        // Otherwise the activity finishes.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (login != null
                        && login.getStatus() == AsyncTask.Status.RUNNING) {
                    login.cancel(true);
                    if (loader != null)
                        loader.closeLoader();
                } else
                    finish();
                break;
            default:
                // Every other key gets the default handling and its return value.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Takes username, password and device id as parameters and returns the parsed response body or
     * null. The outcome is carried mainly by responseError: onPostExecute checks that field, not
     * the returned body, to decide what happened.
     */
    private class LoginTask extends AsyncTask<String, Void, UserResponse> {
        private String username;
        private String password;
        private RotateAnimation anim;
        private String errorId;
        String id;
        public ResponseError responseError;

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the request: hides the soft keyboard, shows the loader
            // layout and starts the animation.
            InputMethodManager imm = (InputMethodManager)LoginActivity.this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(buttonLogin.getWindowToken(), 0);
            layoutLoader.setVisibility(View.VISIBLE);

            loader = new CustomLoader(imageLoader);
            loader.startLoader();

        }

        public void onDismiss(DialogInterface dialog) {
            loader.closeLoader();
            this.cancel(true);

        }

        @Override
        protected UserResponse doInBackground(String... params) {
            // With no active network no request is made. OfflineActivity is started, null is
            // returned and responseError stays null, which leads onPostExecute to the
            // service-not-available alert.
            ConnectivityManager cm = (ConnectivityManager) LoginActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            username = params[0];

            password = params[1];
            id = Settings.Secure.getString(LoginActivity.this.getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UserResponse user = null;
            if (cm.getActiveNetworkInfo() != null) {
                final HttpHeaders requestHeaders = new HttpHeaders();
                // Together with the MultiValueMap body, this content type lets
                // FormHttpMessageConverter write each entry as a separate form part.
                requestHeaders.setContentType(new MediaType("multipart",
                        "form-data"));

                final RestTemplate restTemplate = new RestTemplate();
                String url = getString(R.string.url_base_api_omatech)
                        + getString(R.string.service_login);
                HttpEntity<?> httpEntity = null;

                final MultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();

                body.add("email", username);

                // Only the converted password goes into the request body, never the typed text.
                String mdPassword = MD5Converter.md5(password);

                body.add("device_id", id);
                body.add("password", mdPassword);
                body.add("device_type", getString(R.string.value_deviceType));

                httpEntity = new HttpEntity<Object>(body, requestHeaders);

                // Add the message converters
                restTemplate.getMessageConverters().add(
                        new FormHttpMessageConverter());
                // These converters are appended after RestTemplate's defaults. The Jackson
                // converter is the one able to read a JSON reply into UserResponse.
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJacksonHttpMessageConverter());

                try {

                    // A 4xx reply makes exchange throw HttpClientErrorException. Any other
                    // failure, such as an I/O error or an unparseable body, lands in the generic
                    // Exception handler.
                    ResponseEntity<UserResponse> responseEntity = restTemplate
                            .exchange(url, HttpMethod.POST, httpEntity,
                                    UserResponse.class);
                    user = responseEntity.getBody();
                    // On success the HTTP status becomes the error object. For example, 200 OK
                    // gives code "200" and message "OK", which onPostExecute treats as a
                    // successful login.
                    responseError = new ResponseError();
                    HttpStatus status = responseEntity.getStatusCode();
                  
                    responseError.setMessage(status.getReasonPhrase());
                    responseError.setCode(String.valueOf(status.value()));

                } catch (HttpClientErrorException hce) {
                    String json = null;
                    // A 403 body is parsed as JSON into ResponseError, and its code field then
                    // drives onPostExecute. For example, a code of 105 shows the forbidden-login
                    // alert. When the body is null, responseError stays as it was.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
                        json = hce.getResponseBodyAsString();
                        if (json != null) {
                            Gson gson = new Gson();
                            responseError = gson.fromJson(json, ResponseError.class);
                            Log.w(TAG, responseError.getCode() + ". "
                                    + responseError.getMessage());
                           }

                    } else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR
                            || hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {

                        Gson gson = new Gson();
                        responseError = gson.fromJson(json, ResponseError.class);
                        Log.w(TAG,
                                getString(R.string.message_internal_server)
                                        + responseError.getCode() + ". " + responseError.getMessage());

                    } else {

                        // Other client errors keep the HTTP status. HttpStatus.toString gives the
                        // numeric value, so a 404 becomes code "404", which onPostExecute parses
                        // and sends to its default toast.
                        if (responseError == null) {
                            responseError = new ResponseError();
                        }
                        responseError.setMessage(hce.getMessage());
                        responseError.setCode(hce.getStatusCode().toString());

                        Log.e(TAG, "Ocurrio un error recordando contraseña. Error:" + hce.getMessage());
                        hce.printStackTrace();

                    }

                } catch (Exception e) {

                    // Without an error object the user gets the "service not available" alert
                    if (responseError != null) {
                        responseError.setMessage(e.getMessage());
                    }

                    Log.e(TAG, "Ocurrio un  error recordando contraseña. Error:" + e.getMessage());
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(LoginActivity.this,
                        OfflineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Null unless exchange returned a body.
            return user;
        }

        @Override
        protected void onPostExecute(UserResponse response) {

            // Runs on the UI thread after a task that was not cancelled. The loader and any dialog
            // are closed before the outcome is shown.
            if (loader != null)
                loader.closeLoader();
            if (dialog != null)
                dialog.cancel();

            // Reached when no response object was ever built, as after the offline branch or an
            // exception thrown before any status was recorded.
            if (responseError == null) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(
                        LoginActivity.this,
                        getString(R.string.service_not_available_alert),
                        getString(R.string.message_mobile_conect));

                alertDialog.setCancelable(true);

                alertDialog.show();

            } else {
                // The code string is parsed to an int, so server codes and HTTP statuses share one
                // switch, and the string must be numeric.
                int code = Integer.valueOf(responseError.getCode());
                switch (code) {

                    case 200:
                       //set usuario logueado
                        Smartport.getPreferencesManager().setCurrentUser(response.getUser_info());

                        // The saved user is read back from preferences so the device id can be
                        // attached and saved again; the login token is stored separately.
                        User currentUser = Smartport.getPreferencesManager().getCurrentUser();
                        currentUser.setAndroid_id(id);
                        //set android id
                        Smartport.getPreferencesManager().setCurrentUser(currentUser);

                        // set preference token_id login
                        Smartport.getPreferencesManager().setUserTokenId(response.getLogin_token());
                        // RESULT_OK tells the caller that the login succeeded; finish follows once
                        // analytics are sent.
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);

                        if (MainActivity.flurry) {
                            // The Flurry event carries the user's id, full name and email, and the
                            // final true argument starts timed logging for it.
                            HashMap<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("Id", currentUser.getId());
                            articleParams.put("Nombre", currentUser.getFirstName() + " " + currentUser.getLastName());
                            articleParams.put("Email", currentUser.getEmail());

                            // trigger the event and enables timed logging for the event
                            FlurryAgent
                                    .logEvent(
                                            "Usuario logueado",
                                            articleParams, true);
                        }

                        // Logged user into analytics
                        Smartport application = (Smartport) getApplication();
                        Tracker tracker = application
                                .getTracker(Smartport.TrackerName.APP_TRACKER);
                        // The analytics event is labelled with the logged-in user's email.
                        tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(
                                                getString(R.string.ga_category_user))
                                        .setAction(
                                                getString(R.string.ga_action_user))
                                        .setLabel(currentUser.getEmail())
                                        .build()
                        );

                        finish();
                        break;
                    // Codes 105, 114 and 115 each show a cancelable alert: 105 with the
                    // forbidden-login message, 114 and 115 with the internal-server message.
                    case 105:
                        CustomAlertDialog alertDialog = new CustomAlertDialog(
                                LoginActivity.this,
                                getString(R.string.label_login),
                                getString(R.string.message_forbidden_login));

                        alertDialog.setCancelable(true);

                        alertDialog.show();
                        break;
                    case 114:
                        // The alertDialog variable declared under case 105 is reused here, since
                        // all cases of a Java switch share one scope.
                        alertDialog = new CustomAlertDialog(
                                LoginActivity.this,
                                getString(R.string.label_login),
                                getString(R.string.message_internal_server));

                        alertDialog.setCancelable(true);

                        alertDialog.show();
                        break;
                    case 115:

                        alertDialog = new CustomAlertDialog(
                                LoginActivity.this,
                                getString(R.string.label_login),
                                getString(R.string.message_internal_server));

                        alertDialog.setCancelable(true);

                        alertDialog.show();
                        break;

                    default:
                        // Any other code, including HTTP statuses such as 404, shows only a toast.
                        Toast.makeText(getApplicationContext(), getString(R.string.message_internal_server), Toast.LENGTH_LONG).show();
                        break;
                }
            }

        }

    }

}
