/*
 * Fills the form from the passed boat and lets the user pick a type on ModifyPersonalInfoActivity.
 * On Save it checks the name and type before SaveBoatTask posts the form. The type is kept as a
 * string holding an index into R.array.boat_types, and getTypeName turns it into the shown name.
 * SaveBoatTask reads the fields on its background thread and sets error when the request fails;
 * onPostExecute then either closes the screen or shows a dialog.
 */
package com.landeto.smartport.ui.boats;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.entities.Options;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.UserResponse;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.user.ModifyPersonalInfoActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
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

/**
 * Adds a boat (no extras) or edits the boat sent under R.string.extra_boat, and saves it with the
 * user_info service. Started with "MOORING"="1" from the mooring booking, it answers RESULT_OK so
 * the booking reloads the boats; the boats list reloads by itself when it comes back.
 */
public class BoatInfoActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Log tag for the 403 messages of the save.
     */
    private String TAG = "BoatInfoActivity";

    /**
     * The value "1" makes a successful save answer RESULT_OK.
     */
    public static final String EXTRA_MOORING = "MOORING";

    /**
     * Null when adding a boat; the registration then stays editable and the type starts unset.
     */
    private Boat boat;
    private String mooring;
    /**
     * An index into R.array.boat_types kept as text, such as "2"; null until a boat or the picker
     * sets it.
     */
    private String type;
    private EditText editTextName, editTextRegistration, editTextLength, editTextBeam, editTextDraught;
    private TextView textViewType;
    private Button buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boat_info);

        getSupportActionBar().setTitle(getString(R.string.title_boat_info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextName = (EditText) findViewById(R.id.editTextBoatName);
        editTextRegistration = (EditText) findViewById(R.id.editTextBoatRegistration);
        editTextLength = (EditText) findViewById(R.id.editTextBoatLength);
        editTextBeam = (EditText) findViewById(R.id.editTextBoatBeam);
        editTextDraught = (EditText) findViewById(R.id.editTextBoatDraught);
        textViewType = (TextView) findViewById(R.id.textViewBoatType);
        textViewType.setOnClickListener(this);
        buttonSave = (Button) findViewById(R.id.buttonSaveBoat);
        buttonSave.setOnClickListener(this);

        // Read once here; onPostExecute compares it with "1" after a successful save.
        mooring = getIntent().getStringExtra(EXTRA_MOORING);
        boat = getIntent().getParcelableExtra(getString(R.string.extra_boat));
        if (boat != null) {
            editTextName.setText(boat.getName());
            // The registration names the boat on the server, so it is not edited.
            editTextRegistration.setText(boat.getVesselRegistration());
            editTextRegistration.setEnabled(false);
            editTextLength.setText(boat.getLength());
            editTextBeam.setText(boat.getBeam());
            editTextDraught.setText(boat.getDraught());
            // The boat's type code is kept as is; only getTypeName turns it into a label.
            type = boat.getType();
        }
        // Shows "" when no type is set, which Save then rejects.
        textViewType.setText(getTypeName());
    }

    @Override
    public void onStart() {
        // A session opens only while MainActivity.flurry is true; onStop ends it under the same
        // flag.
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
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's Back closes the screen without saving, sliding it out to the
                // right.
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewBoatType:
                changeType();
                break;
            case R.id.buttonSaveBoat:
                // Both the trimmed name and the type name must be non-empty. A name of three
                // spaces or an unset type shows the required message, and nothing is sent.
                if (editTextName.getText().toString().trim().length() == 0 || getTypeName().length() == 0) {
                    Toast.makeText(this, getString(R.string.message_boat_name_required), Toast.LENGTH_SHORT).show();
                } else {
                    new SaveBoatTask().execute();
                }
                break;
        }
    }

    /** The name of the type code in R.array.boat_types, or "" when there is none. */
    private String getTypeName() {
        try {
            // Any failure falls back to "": a null or non-numeric type throws
            // NumberFormatException, and an index past the array throws
            // ArrayIndexOutOfBoundsException. For example, type "1" gives the second entry of the
            // array.
            return getResources().getStringArray(R.array.boat_types)[Integer.valueOf(type)];
        } catch (Exception e) {
            return "";
        }
    }

    private void changeType() {
        String[] types = getResources().getStringArray(R.array.boat_types);
        // Stays 0 when no entry matches the current name, such as before any type is chosen, so
        // index 0 is sent as the selection.
        int selected = 0;
        ArrayList<Options> options = new ArrayList<Options>();
        for (int i = 0; i < types.length; i++) {
            // Entries are matched by label, so an option is checked only where it equals the
            // current type's name.
            boolean check = types[i].equals(getTypeName());
            if (check)
                selected = i;
            options.add(new Options(types[i], check));
        }

        Intent i = new Intent(this, ModifyPersonalInfoActivity.class);
        i.putExtra(ModifyPersonalInfoActivity.EXTRA_MODIFY, ModifyPersonalInfoActivity.CODE_BOAT_TYPE);
        i.putParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS, options);
        i.putExtra(ModifyPersonalInfoActivity.EXTRA_SELECTED, selected);
        // The request code equals the extra's value, so onActivityResult can tell the picker
        // answered.
        startActivityForResult(i, ModifyPersonalInfoActivity.CODE_BOAT_TYPE);
        overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the old type in place.
        if (requestCode == ModifyPersonalInfoActivity.CODE_BOAT_TYPE && resultCode == RESULT_OK && data != null) {
            // The returned string becomes the new type and is shown through getTypeName.
            type = data.getStringExtra(ModifyPersonalInfoActivity.EXTRA_RESULT);
            textViewType.setText(getTypeName());
        }
    }

    /**
     * Sends the boat with the user's id and token; the server adds it, or replaces the user's boat
     * with the same registration.
     */
    private class SaveBoatTask extends AsyncTask<String, Void, UserResponse> {

        /**
         * Set on the background thread and read in onPostExecute; stays null when there was no
         * network.
         */
        public String error;

        @Override
        protected UserResponse doInBackground(String... strings) {
            // With no stored user, the id and token are sent empty.
            User u = Smartport.getPreferencesManager().getCurrentUser();
            String id = "";
            String token = "";
            if (u != null) {
                id = u.getId();
                token = Smartport.getPreferencesManager().getUserTokenId();
            }
            // The device's ANDROID_ID, sent along with the device type.
            String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UserResponse response = null;

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, no request is made: the offline screen is started and null
            // is returned, so onPostExecute also shows the service-not-available dialog.
            if (cm.getActiveNetworkInfo() != null) {
                HttpHeaders requestHeaders = new HttpHeaders();
                // Set to multipart/form-data, so the FormHttpMessageConverter added below writes
                // the body map as form parts.
                requestHeaders.setContentType(new MediaType("multipart", "form-data"));
                requestHeaders.add("Accept", "application/json");

                RestTemplate restTemplate = new RestTemplate();
                // The user_info service endpoint, built from two string resources.
                String url = getString(R.string.url_base_api_omatech) + getString(R.string.url_web_service_user_info);

                MultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
                body.add(getString(R.string.parameter_deviceId), device_id);
                body.add(getString(R.string.parameter_deviceType), getString(R.string.value_deviceType));
                body.add(getString(R.string.parameter_user_id), id);
                body.add(getString(R.string.parameter_user_token), token);
                // Fields are read from the views on this background thread and trimmed; type is
                // sent as its index string.
                body.add("name", editTextName.getText().toString().trim());
                body.add("type", type);
                body.add(getString(R.string.parameter_vessel_registration), editTextRegistration.getText().toString().trim());
                body.add(getString(R.string.parameter_beam), editTextBeam.getText().toString().trim());
                body.add(getString(R.string.parameter_length), editTextLength.getText().toString().trim());
                body.add(getString(R.string.parameter_draught), editTextDraught.getText().toString().trim());

                HttpEntity<?> httpEntity = new HttpEntity<Object>(body, requestHeaders);

                // These are appended to the template's default converters: the form one writes the
                // request, and the Jackson one reads UserResponse.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

                try {
                    ResponseEntity<UserResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, UserResponse.class);
                    response = responseEntity.getBody();
                } catch (HttpClientErrorException hce) {
                    // A 403 carries a JSON ResponseError, whose message is shown to the user;
                    // other 4xx statuses keep the exception's message.
                    if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
                        ResponseError responseError = new Gson().fromJson(hce.getResponseBodyAsString(), ResponseError.class);
                        error = responseError.getMessage();
                        Log.w(TAG, responseError.getCode() + ". " + responseError.getMessage());
                    } else {
                        error = hce.getMessage();
                        hce.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other failure, such as a server or network error, keeps its message too.
                    error = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(BoatInfoActivity.this, OfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            return response;
        }

        @Override
        protected void onPostExecute(UserResponse response) {
            // Any non-null body counts as a saved boat.
            if (response != null) {
                // RESULT_OK is set only for the mooring booking; otherwise no result is set.
                if ("1".equals(mooring))
                    setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            } else {
                // With an error message, its text is shown under the boats title; with none, as
                // when offline, the generic service-not-available text is shown.
                CustomAlertDialog alertDialog = error != null
                        ? new CustomAlertDialog(BoatInfoActivity.this, getString(R.string.title_activity_boats), error)
                        : new CustomAlertDialog(BoatInfoActivity.this, getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
                // Cancelable, so the user can dismiss it and try Save again; the screen stays open
                // with its fields.
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
    }
}
