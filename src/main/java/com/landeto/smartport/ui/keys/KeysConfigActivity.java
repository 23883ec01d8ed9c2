/*
 * Screen for editing a door-key account's settings (its open PIN code and push-notification
 * choice), and for logging the account out or deleting it. On creation it fills the PIN field and
 * push label from the stored keys user. The push row opens a picker activity for a result, and the
 * returned label text becomes the push state that a save later reads. Three AsyncTasks make the
 * network calls off the UI thread and share the activity's progress dialog field, which only
 * SetConfigUser creates. A successful save copies the server's values into the stored user and
 * closes the screen; a successful logout or delete clears the stored user and hash and opens
 * MainActivity.
 */
package com.landeto.smartport.ui.keys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.KeysResponse;
import com.landeto.smartport.entities.Options;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.keys.UserIOMando;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.user.ModifyPersonalInfoActivity;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Acts as its own click listener for the two buttons and the push row; onClick dispatches by view
 * id.
 */
public class KeysConfigActivity extends ActionBarActivity implements View.OnClickListener {

	private final static String TAG = "KeysConfigActivity";
	
	private EditText codePin;
	private Button deleteAccount;
	private Button detachPhone;
	private TextView textViewPush;
	
	/**
	 * Set from the PIN field only when save is pressed with non-empty text; otherwise it keeps its
	 * prior value, null at first, and SetConfigUser sends that as open_code.
	 */
	private String textCodePin;
	
	/**
	 * Recomputed in SetConfigUser from the push label just before sending; no other code here
	 * reads it.
	 */
	private boolean push;
	
	/**
	 * Shared by all three tasks but created only in SetConfigUser.onPreExecute, so LogoutTask and
	 * DeleteAccount show it only if a save has already run in this activity instance.
	 */
	private CustomProgressDialog dialog;
	
	private RelativeLayout layoutPush;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keys_config);
		setActionBarConfig(R.layout.abs_layout_config_keys);
		
		inicializarVariables();
	}
	
	private void inicializarVariables(){
		
		layoutPush = (RelativeLayout) findViewById(R.id.RelativeLayoutKeysPush);
		
		textViewPush = (TextView) findViewById(R.id.textViewPush);
		
		codePin = (EditText) findViewById(R.id.EditTextCodeKeys);
		deleteAccount = (Button) findViewById(R.id.buttonDeleteKeys);
		detachPhone = (Button) findViewById(R.id.buttonDetachKeys);
		
		deleteAccount.setOnClickListener(this);
		detachPhone.setOnClickListener(this);
		layoutPush.setOnClickListener(this);
		

		// Push is stored as an int where 1 means on; any other value shows the off label.
		UserIOMando user = Smartport.getPreferencesManager().getPrefIOMandoUser();
		if(user.getPush() == 1){
			textViewPush.setText(getString(R.string.label_push_on));
		} else {
			textViewPush.setText(getString(R.string.label_push_off));
		}
		
		if (user.getOpenCode() != null) {
			codePin.setText(user.getOpenCode());
		}
		// Places the cursor after any existing code so typing appends to it.
		codePin.setSelection(codePin.getText().length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.keys_config, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			
			finish();	// Cancel

			// Leaving through Up sends nothing, so unsaved edits are dropped; the slide-right
			// transition matches the one used after a successful save.
			overridePendingTransition(R.anim.transition_in_rigth,R.anim.transition_out_rigth);

			break;

		case R.id.action_save_keys_set:

			// An empty field leaves textCodePin unchanged rather than setting it to an empty
			// string.
			if (codePin.getText().length() != 0) {
				textCodePin = codePin.getText().toString();
			}
			// The task takes no arguments; it reads the PIN and the push label from the activity.
			new SetConfigUser().execute();
			
			break;

		default:

			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	private void setActionBarConfig(int layoutResId) {

		getSupportActionBar().setCustomView(layoutResId);
		// DISPLAY_HOME_AS_UP makes the home icon deliver android.R.id.home to
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.buttonDetachKeys:
			
			new LogoutTask().execute();
			
			break;

		case R.id.buttonDeleteKeys:

			// Passes the stored hash as params[0]; the request form itself takes the hash from
			// preferences again.
			new DeleteAccount().execute(Smartport.getPreferencesManager().getIomandoHash());

			break;
			
		case R.id.RelativeLayoutKeysPush:
			
			changePush();
			
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Builds a two-entry on/off option list with the entry matching the current label pre-checked,
	 * then opens the picker for a result; onActivityResult writes the chosen label back. For
	 * example, a label reading the on text gives optionOn checked and optionOff unchecked.
	 */
	private void changePush(){
		
		ArrayList<Options> options = new ArrayList<Options>();
			
			Options optionOn = new Options(getString(R.string.label_push_on), false);
			Options optionOff = new Options(getString(R.string.label_push_off), false);
			
				// Compares the displayed text with each localized label; if it matches neither,
				// both options stay unchecked.
				if (textViewPush.getText().equals(getString(R.string.label_push_on))) {
					optionOn.setCheck(true);
				} else if(textViewPush.getText().equals(getString(R.string.label_push_off))){
					optionOff.setCheck(true);
				}

			// On then off is the order in which the picker receives the options.
			options.add(optionOn);
			options.add(optionOff);
		
		Intent i = new Intent(this, ModifyPersonalInfoActivity.class);
		// CODE_PUSH selects the push-toggle mode of ModifyPersonalInfoActivity and is also
		// reused as the request code.
		i.putExtra("modify", ModifyPersonalInfoActivity.CODE_PUSH);
		i.putParcelableArrayListExtra("options", options);
		startActivityForResult(i, ModifyPersonalInfoActivity.CODE_PUSH);

		overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code must match the one passed to startActivityForResult in changePush. A null
		// intent, such as when the picker is dismissed without a choice, leaves the label
		// unchanged.
		if(requestCode == ModifyPersonalInfoActivity.CODE_PUSH && data != null){
			
			// The returned label text itself becomes the push state that SetConfigUser reads on
			// save.
			String result = data.getStringExtra("result");
			textViewPush.setText(result);
		}
		
	}
	
	
	/**
	 * Posts the name, PIN and push choice, then stores the user the server returns. No execute
	 * arguments are used; the result is the parsed user, or null after any failure.
	 */
	private class SetConfigUser extends AsyncTask<String, Void, UserIOMando> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		private UserIOMando response;
		public String error;

		protected void onPreExecute() {
			// Created here and kept in the activity field so the logout and delete tasks can reuse
			// it.
			dialog = (CustomProgressDialog) CustomProgressDialog.ctor(KeysConfigActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			if (dialog != null)
				dialog.show();
		}

		@Override
		protected UserIOMando doInBackground(String... params) {

			dialog.setMessage("Guardando información de usuario...");

			String url = getString(R.string.url_iomando_home)
					+ getString(R.string.url_iomando_set);

			RestTemplate restTemplate = new RestTemplate();

			// The name sent is the current user's first and last name joined by a single space.
			String name = Smartport.getPreferencesManager().getCurrentUser()
					.getFirstName()
					+ " "
					+ Smartport.getPreferencesManager().getCurrentUser()
							.getLastName();

			// Crear el objeto de parametros. Se usa un LinkedMultiValueMap del
			// paquete org.springframework
			loginServiceParam = new LinkedMultiValueMap<String, String>();

			// ssid and hash go as plain form fields beside the JSON payload.
			loginServiceParam.add("ssid",
					getString(R.string.iomando_ssid));
			loginServiceParam.add("hash", Smartport.getPreferencesManager()
					.getPrefIOMandoUser().getHash());

			{
				// The user settings travel as one JSON string in the "request" form field, with
				// keys id, name, open_code, has_push and email.
				JsonObject json = new JsonObject();
				json.addProperty("id", Smartport.getPreferencesManager()
						.getPrefIOMandoUser().getId());
				json.addProperty("name", name);
				json.addProperty("open_code", textCodePin);
				// Push is true only when the label exactly equals the localized on text.
				if (textViewPush.getText().equals(
						getString(R.string.label_push_on))) {
					push = true;
				} else {
					push = false;
				}
				json.addProperty("has_push", push);
				json.addProperty("email", Smartport.getPreferencesManager()
						.getCurrentUser().getEmail());

				String json_string = json.toString();

				loginServiceParam.add("request", json_string);
			}

			// multipart/form-data makes FormHttpMessageConverter write the MultiValueMap as form
			// parts.
			MediaType mediaType = new MediaType("multipart", "form-data");
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(mediaType);

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
					loginServiceParam, requestHeaders);

			// These converters are appended after the RestTemplate's default list.
			restTemplate.getMessageConverters().add(
					new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJacksonHttpMessageConverter());

			// send request and parse result
			response = null;

			try {
				// The body is read as a raw String and parsed with Gson instead of going through
				// the Jackson converter.
				ResponseEntity<String> responseEntity = restTemplate.exchange(
						url, HttpMethod.POST, requestEntity, String.class);

				responseEntity.getStatusCode();

				// Crear un objeto Gson para parsear el JSON
				Gson gson = new Gson();
				// Sacar el resultado del servicio.
				String res = responseEntity.getBody().toString();

				// Gson maps the JSON fields onto UserIOMando; a null body makes toString above
				// throw, which the catch handles.
				response = gson.fromJson(res, UserIOMando.class);

			} catch (Exception e) {

				// Any failure, including the exception RestTemplate's default handler raises for
				// 4xx and 5xx statuses, leaves response null and records the message for
				// onPostExecute.
				error = e.getMessage();
				Log.e("SmartPort",
						"Ocurrio un error pidiendo los eventos. Error:" + error);
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserIOMando response) {

			if (dialog != null)
				dialog.dismiss();

			if (response != null) {

				// Guardamos el objeto en la variable global
				UserIOMando user = Smartport.getPreferencesManager().getPrefIOMandoUser();
				// Only these four fields are copied from the reply; the stored user's other fields
				// keep their stored values.
				user.setOpenCode(response.getOpenCode());
				user.setPush(response.getPush());
				user.setPhone(response.getPhone());
				user.setIdSmartport(response.getIdSmartport());
				// Writing the user back persists the update before the screen closes.
				Smartport.getPreferencesManager().setPrefIOMandoUser(user);
				
				Toast.makeText(getApplicationContext(),
						"Cambios realizados con éxito!", Toast.LENGTH_LONG)
						.show();

				finish();
				overridePendingTransition(R.anim.transition_in_rigth,
						R.anim.transition_out_rigth);

			}

			// error is set only in the catch, where response stays null, so this toast and the
			// success path never both run; an empty body, which Gson parses to null, shows
			// neither.
			if (error != null)
				Toast.makeText(getApplicationContext(),
						"Error calling the service for Iomando Registration",
						Toast.LENGTH_LONG).show();

		}// off onPostExecute

	}
	

	/**
	 * Posts ssid and the stored hash to the logout endpoint and expects a JSON boolean body.
	 */
	private class LogoutTask extends AsyncTask<String, Void, Boolean> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		private Boolean response;
		public String error;

		protected void onPreExecute() {
			if (dialog != null)
				dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String url = getString(R.string.url_iomando_home) + "user.logout";

			RestTemplate restTemplate = new RestTemplate();
			
			// Crear el objeto de parametros. Se usa un LinkedMultiValueMap del paquete org.springframework 
			loginServiceParam = new LinkedMultiValueMap<String, String>();
			
			loginServiceParam.add("ssid", getString(R.string.iomando_ssid));

			loginServiceParam.add("hash", Smartport.getPreferencesManager().getIomandoHash());

			
			MediaType mediaType = new MediaType("multipart", "form-data");
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(mediaType);

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(loginServiceParam,requestHeaders);

			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			// RestTemplate reads the Boolean with the first registered converter that supports the
			// response's content type.
			restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

			// send request and parse result
			
	        try {
	            // A non-2xx status or an unreadable body throws, leaving response null.
	            ResponseEntity<Boolean> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Boolean.class);
	            
	            response = responseEntity.getBody();
	            
	            responseEntity.getStatusCode();

	        }
	        catch (Exception e){
	 
	        	 error = e.getMessage();
	        	 Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:" + error);
	        	 e.printStackTrace();
	        }
			    
			return response;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			
			if (dialog != null)
				dialog.cancel();
			
			// Only an explicit true clears the session; false or null leaves everything stored and
			// the screen open, with no message shown.
			if (response != null && response) {

				// Borramos de Shared Preferences el usuario y el hash de
				// Iomando para cerrar la sesión
				new UserIOMando();
				// Clearing both the stored keys user and its hash ends the session locally before
				// MainActivity opens.
				Smartport.getPreferencesManager().setPrefIOMandoUser(null);
				Smartport.getPreferencesManager().setIOMandoHash(null);

				// CREANDO UN INTENT PARA EJECUTAR LA NUEVA ACTIVITY
				Intent intent = new Intent();

				// PASANDO EL NOMBRE DE LA CLASE Y EL CONTEXTO EN EL INTENT
				intent.setClass(KeysConfigActivity.this,
						MainActivity.class);

				// STARTING THE ACTIVITY
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				
			}
		}
	}
	

	/**
	 * Posts ssid and the stored hash to the delete endpoint and parses the reply as KeysResponse.
	 */
	private class DeleteAccount extends AsyncTask<String, Void, KeysResponse> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		private ResponseError response;
		public String error;

		protected void onPreExecute() {
			if (dialog != null)
				dialog.show();
		}

		@Override
		protected KeysResponse doInBackground(String... params) {

			String url = getString(R.string.url_iomando_home) + getString(R.string.url_iomando_delete);

			RestTemplate restTemplate = new RestTemplate();

			// Starts from an empty KeysResponse, so a failed request still returns a non-null
			// object and onPostExecute logs its hash.
			KeysResponse  keysResponse = new KeysResponse();
			
			String param = params[0];

			// Crear el objeto de parametros. Se usa un LinkedMultiValueMap del paquete org.springframework 
			loginServiceParam = new LinkedMultiValueMap<String, String>();
			
			loginServiceParam.add("ssid",getString(R.string.iomando_ssid));

			loginServiceParam.add("hash", Smartport.getPreferencesManager().getIomandoHash());
	
			MediaType mediaType = new MediaType("multipart", "form-data");
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(mediaType);

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
					loginServiceParam, requestHeaders);

			restTemplate.getMessageConverters().add(
					new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJacksonHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJackson2HttpMessageConverter());

			// send request and parse result
			response = null;

			try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(
						url, HttpMethod.POST, requestEntity, String.class);

				String body = responseEntity.getBody().toString();

				responseEntity.getStatusCode();

				// Crear un objeto Gson para parsear el JSON
				Gson gson = new Gson();
				
				// Replaces the empty default with the parsed reply; Gson returns null for an empty
				// body.
				keysResponse = gson.fromJson(body, KeysResponse.class);

			} catch (Exception e) {
                // onPostExecute uses this message, not the parsed response, to decide whether the
                // account was deleted.
                error = e.getMessage();
	        	 Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:" + error);
	        	 e.printStackTrace();
			}

			return keysResponse;
		}

		@Override
		protected void onPostExecute(KeysResponse response) {

			if (dialog != null)
				dialog.cancel();

			// The hash is logged; when the server deleted the account (no error), the stored keys
			// user and hash are cleared and MainActivity opens, as after an unlink.
			if (response != null) {

				Log.d(TAG, "Este es el hash de IOMANDO:"
						+ response.getHash());

			}
			if (error == null) {
				Smartport.getPreferencesManager().setPrefIOMandoUser(null);
				Smartport.getPreferencesManager().setIOMandoHash(null);
				startActivity(new Intent(KeysConfigActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}

		}
	}

}
