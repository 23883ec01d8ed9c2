/*
 * Lets a signed-in user change their password in two network steps. When the save action passes
 * the local checks (all three fields filled, new and repeated password equal), LoginTask logs in
 * again with the stored email, the device id and the MD5 hash of the old password. Only a code of
 * 200 stores the returned user and login token and starts UpdateUserInfoTask. That task posts the
 * MD5 hash of the new password with the device and user ids and the token, and closes the screen
 * on HTTP 200. Both tasks share the progress dialog field and the password strings captured when
 * save is tapped.
 */
package com.landeto.smartport.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Options;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.landeto.smartport.utils.CustomTextWatcher;
import com.landeto.smartport.utils.MD5Converter;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;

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

public class ModifyPasswordActivity extends ActionBarActivity {

    /**
     * Tag for the warnings both tasks log when a 403 body is parsed.
     */
    private String TAG = "ModifyPasswordActivity";

    public static final String EXTRA_MODIFY = "modify";
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_RESULT = "result";

    public static final int CODE_PASSWORD = 5;

    private User user;
    private ListView mListView;
    private LinearLayout layoutLoader;
    private ImageView imageLoader;
    private CustomLoader l;
    /**
     * Created by LoginTask.onPreExecute and shared with UpdateUserInfoTask. It stays null until
     * the first save, so every cancel checks it first.
     */
    private CustomProgressDialog dialog;
    private int code;
    private ArrayList<Options> options;
    private ImageView checkOld, checkNew, checkRep;
    private EditText passwordOld, passwordNew, passwordRepeat;
    /**
     * Captured when save is tapped. The tasks read pswOld and pswdNew from these fields, so
     * editing the inputs while a request runs does not change what is sent.
     */
    private String pswOld, pswdNew, pswRep;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        configureActionBar();

        // Defaults to 0 when the starting intent has no modify extra. options is null when no list
        // was passed.
        code = getIntent().getIntExtra(ModifyPasswordActivity.EXTRA_MODIFY, 0);
        options = getIntent().getParcelableArrayListExtra(ModifyPasswordActivity.EXTRA_OPTIONS);

        checkOld = (ImageView) findViewById(R.id.imageViewAlertOldPsw);
        checkOld.requestFocus();
        checkNew = (ImageView) findViewById(R.id.imageViewAlertNewPsw);
        checkRep = (ImageView) findViewById(R.id.imageViewAlertRepeatPsw);
        passwordOld = (EditText) findViewById(R.id.editTextInfoOldPassword);
        // Each watcher is given the alert icon that the save handler shows when its field is left
        // empty.
        passwordOld.addTextChangedListener(new CustomTextWatcher(checkOld));
        passwordNew = (EditText) findViewById(R.id.editTextNewPassword);
        passwordNew.addTextChangedListener(new CustomTextWatcher(checkNew));
        passwordRepeat = (EditText) findViewById(R.id.editTextRepeatPassword);
        passwordRepeat.addTextChangedListener(new CustomTextWatcher(checkRep));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.modify_password, menu);
        return true;
    }

    @Override
    public void onStart() {
        // The analytics session opens only when the global flurry flag is set. onStop ends it
        // under the same flag, so starts and ends stay paired.
        if (MainActivity.flurry)
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainActivity.flurry)
            FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports visibility to the application class; onPause makes the matching paused call.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
        // Closes any progress dialog of a running save when the screen leaves the foreground. The
        // dialog is null before the first save.
        if (dialog != null)
            dialog.cancel();
    }

    /**
     * Puts a custom title layout in the action bar showing the password title. It also shows the
     * up arrow that onOptionsItemSelected handles as android.R.id.home.
     */
    private void configureActionBar(){

        getSupportActionBar().setCustomView(R.layout.abs_layout_ports);
        TextView textViewTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_activity_ports);
        textViewTitle.setText(getString(R.string.title_password));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen with the right-slide animation pair, the same pair used
                // when the update succeeds.
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
            case R.id.action_save_psw:

                // Checks run in order: old, new, repeat. The first empty field gets a toast and
                // its alert icon, and nothing is sent. Example: old filled and new empty makes
                // only checkNew visible.
                pswdNew = passwordNew.getText().toString();
                pswOld = passwordOld.getText().toString();
                pswRep = passwordRepeat.getText().toString();
                if (!pswOld.equals("")){
                    if (!pswdNew.equals("")){
                        if (!pswRep.equals("")){
                            // The comparison is exact and case-sensitive. "abc" against "ABC"
                            // shows the mismatch dialog instead of starting LoginTask.
                            if (pswdNew.equals(pswRep))
                                new LoginTask().execute();
                            else{
                                CustomAlertDialog alertDialog = new CustomAlertDialog(this, getString(R.string.label_dialog_change_psw), getString(R.string.message_error_matching_psw));
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_empty_password), Toast.LENGTH_SHORT).show();
                            checkRep.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString(R.string.message_error_empty_new_psw), Toast.LENGTH_SHORT).show();
                        checkNew.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_actual_password), Toast.LENGTH_SHORT).show();
                    checkOld.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the old password by calling the login service. The outcome is decided by
     * responseError: it holds the HTTP status when the call succeeds, or the server's own error
     * code when a 403 body is parsed.
     */
    private class LoginTask extends AsyncTask<String, Void, UserResponse> {

        /**
         * Null when offline, when a 403 has no body, or when the exchange throws anything other
         * than HttpClientErrorException. onPostExecute treats null as a connection problem.
         */
        public ResponseError responseError;
        private String username;
        /**
         * Device id read in doInBackground and put back on the user object returned on success.
         */
        String  id;

        @Override
        protected void onPreExecute() {
         
            // Kept in the activity field so onPause and UpdateUserInfoTask.onPostExecute can
            // cancel this same dialog.
            dialog = (CustomProgressDialog) CustomProgressDialog.ctor(ModifyPasswordActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            dialog.setCancelable(true);
            if (dialog != null)
                dialog.show();

        }

        @Override
        protected UserResponse doInBackground(String... strings) {
            dialog.setMessage(getString(R.string.label_dialog_update_password));
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Email and device id come from the stored current user, not from the form.
            username =  Smartport.getPreferencesManager().getCurrentUser().getEmail();
            id =  Smartport.getPreferencesManager().getCurrentUser().getAndroid_id();
            UserResponse user = null;
            // With no active network nothing is sent and the offline screen starts. The task
            // returns null with responseError still null.
            if (cm.getActiveNetworkInfo() != null) {
                HttpHeaders requestHeaders = new HttpHeaders();
                // With multipart content type, FormHttpMessageConverter writes the map as form
                // parts.
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));
                RestTemplate restTemplate = new RestTemplate();

                String url = getString(R.string.url_base_api_omatech) + getString(R.string.service_login);
                MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                body.add("email", username);
                // The server receives the MD5 hash of the old password, not the typed text.
                // UpdateUserInfoTask hashes the new password the same way.
                String p = MD5Converter.md5(pswOld);
                body.add("device_id", id);
                body.add("password", p);
                body.add("device_type", getString(R.string.value_deviceType));

                HttpEntity<?> httpEntity = new HttpEntity<>(body, requestHeaders);
                // These converters are appended to the template's defaults. The form converter
                // writes the body; the string and Jackson converters read the reply into
                // UserResponse.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

                try {

                    ResponseEntity<UserResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, UserResponse.class);
                    user = responseEntity.getBody();
                    // On success the HTTP status fills the record. For example, 200 gives code
                    // "200", which onPostExecute parses to choose the success branch.
                    responseError = new ResponseError();
                    HttpStatus h = responseEntity.getStatusCode();
                    responseError.setMessage(h.getReasonPhrase());
                    responseError.setCode(String.valueOf(h.value()));


                } catch (HttpClientErrorException hce) {
                    String message = null;
                    // A 403 body is parsed as the server's own ResponseError, so its code (such as
                    // 105) reaches onPostExecute instead of 403.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {

                        message = hce.getResponseBodyAsString();
                        if (message != null) {

                            responseError = new Gson().fromJson(message, ResponseError.class);
                            Log.w(TAG, responseError.getCode() + ". " + responseError.getMessage());

                        }

                    } else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR ||
                            hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {

                        responseError = new Gson().fromJson(message, ResponseError.class);

                    } else {
                        // Other client statuses are recorded with the exception text. Spring's
                        // HttpStatus.toString gives the numeric value, e.g. "404", so the code
                        // still parses in onPostExecute.
                        responseError = new ResponseError();
                        responseError.setMessage(hce.getMessage());
                        responseError.setCode(hce.getStatusCode().toString());
                        hce.printStackTrace();
                    }

                } catch (Exception e) {
                    // Other failures only overwrite the message of an existing record. With no
                    // record, the post step shows the connection alert.
                    if (responseError != null)
                        responseError.setMessage(e.getMessage());
                    e.printStackTrace();
                }

            }else{
                Intent i = new Intent(ModifyPasswordActivity.this, OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            return user;
        }


        @Override
        protected void onPostExecute(UserResponse response) {
            if (responseError == null) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                alertDialog.setCancelable(true);
                alertDialog.show();
            } else {
                // The code string must be numeric. HTTP statuses and server codes share this one
                // switch, so 200 means the HTTP call succeeded.
                int r = Integer.valueOf(responseError.getCode());
                switch (r) {
                    case 200:

                        // The second write stores the returned user with the device id used in
                        // this request. The new login token is saved before UpdateUserInfoTask
                        // starts, because that task reads both from preferences.
                        Smartport.getPreferencesManager().setCurrentUser(response.getUser_info());
                        User u = response.getUser_info();
                        u.setAndroid_id(id);
                        Smartport.getPreferencesManager().setCurrentUser(u);
                        Smartport.getPreferencesManager().setUserTokenId(response.getLogin_token());
                        /* SAVE NEW PASSWORD */
                        new UpdateUserInfoTask().execute();

                        break;
                    // Server code 105 is shown as a wrong current password, after the progress
                    // dialog is closed.
                    case 105:
                        if (dialog != null)
                            dialog.cancel();
                        CustomAlertDialog alertDialog = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.label_alert_change_psw), getString(R.string.message_error_invalid_password));
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                        break;
                    // Codes 114, 115 and any code not listed all close the dialog and show the
                    // same internal-server alert.
                    case 114:
                        if (dialog != null)
                            dialog.cancel();
                        CustomAlertDialog ad = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                        ad.setCancelable(true);
                        ad.show();
                        break;
                    case 115:
                        if (dialog != null)
                            dialog.cancel();
                        CustomAlertDialog cad = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                        cad.setCancelable(true);
                        cad.show();
                        break;
                    default:
                        if (dialog != null)
                            dialog.cancel();
                        CustomAlertDialog dial = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));
                        dial.setCancelable(true);
                        dial.show();
                        break;
                }
            }
        }
    }

    /**
     * Sends the new password hash with the device id, device type, user id and token of the stored
     * current user. It returns the HTTP status, or null when offline, on a 403 with no body, or on
     * a failure that is not an HttpClientErrorException.
     */
    private class UpdateUserInfoTask extends AsyncTask<String, Void, HttpStatus> {

        /**
         * Failure message set in doInBackground. onPostExecute picks its texts by status alone.
         */
        public String error = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected HttpStatus doInBackground(String... strings) {

            // Reads the user and token that LoginTask just stored, so this task must only start
            // after those writes.
            User u = Smartport.getPreferencesManager().getCurrentUser();

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            HttpStatus err = null;

            if (cm.getActiveNetworkInfo() != null) {

                String url = getString(R.string.url_base_api_omatech) + getString(R.string.url_web_service_user_info);

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));
                requestHeaders.add("Accept", "application/json");

                RestTemplate restTemplate = new RestTemplate();

                LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();

                // Parameter names come from string resources, while the password key is a literal.
                body.add(getString(R.string.parameter_deviceId), u.getAndroid_id());
                body.add(getString(R.string.parameter_deviceType), getString(R.string.value_deviceType));
                body.add(getString(R.string.parameter_user_id), u.getId());
                body.add(getString(R.string.parameter_user_token), Smartport.getPreferencesManager().getUserTokenId());

                String p = MD5Converter.md5(pswdNew);
                body.add("password", p);

                HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body, requestHeaders);

                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

                try {
                    ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
                    err = responseEntity.getStatusCode();

                } catch (HttpClientErrorException hce) {
                    String message = null;
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {

                        message = hce.getResponseBodyAsString();
                        if (message != null) {

                            ResponseError responseError = new Gson().fromJson(message, ResponseError.class);
                            error = responseError.getMessage();
                            Log.w(TAG, responseError.getCode() + ". " + responseError.getMessage());

                            // err is set only when the 403 body exists. An empty body leaves it
                            // null, and the post step shows the connection alert.
                            err = hce.getStatusCode();
                        }

                    } else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR ||
                            hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {
                        ResponseError responseError = new Gson().fromJson(message, ResponseError.class);
                        error = responseError.getMessage();
                        err = hce.getStatusCode();

                    } else {

                        error = hce.getMessage();
                        hce.printStackTrace();
                        err = hce.getStatusCode();
                    }

                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();

                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(HttpStatus r) {
            // The progress dialog created by LoginTask is closed here on every outcome.
            if (dialog != null)
                dialog.cancel();
            if (r != null) {

                // 200 closes the screen, and 403 and 500 show toasts. Any other status, such as
                // 504 from the gateway branch, falls to the alert dialog.
                switch (r.value()) {
                    case 200:

                        finish();
                        overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                        break;
                    case 403:
                        Toast.makeText(getApplicationContext(),getString(R.string.message_forbidden_update), Toast.LENGTH_LONG).show();
                        break;

                    case 500:
                        Toast.makeText(getApplicationContext(),getString(R.string.message_internal_server), Toast.LENGTH_LONG).show();
                        break;

                    default:

                        CustomAlertDialog alertDialog = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_internal_server));

                        alertDialog.setCancelable(true);
                        alertDialog.show();

                        break;
                }

            } else {
                // Null status means no usable reply, so the connection alert is shown.
                CustomAlertDialog alertDialog = new CustomAlertDialog(ModifyPasswordActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));

                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
    }

}
