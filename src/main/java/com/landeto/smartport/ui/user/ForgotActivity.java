/*
 * Lets a user ask for a password reset by email. The screen fills the address from the launching
 * intent and checks that it is not empty. It then runs ResetPswTask, which posts a multipart form
 * with device type, device id and email to a URL built from string resources. The background step
 * returns an HTTP status or null, and onPostExecute maps that value to one alert. The field forgot
 * holds the running task so the back key can cancel it, and the field dialog carries the progress
 * dialog from onPreExecute to onPostExecute. The lifecycle methods report resume and pause to
 * Smartport, bracket a Flurry session and release memory on stop and destroy.
 */
package com.landeto.smartport.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.landeto.smartport.utils.MemoryHandler;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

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
 * This activity manages to retrieve the password
 *
 */
public class ForgotActivity extends ActionBarActivity implements
		View.OnClickListener {

	private static final String TAG = "ForgotActivity";

	private EditText emailUser;
	private Button forgotButton;
    private ImageView forgotBack;
	/**
	 * Set only in onPreExecute and cancelled in onPostExecute; the local named dialog in the 200
	 * case hides this field inside that case.
	 */
	private AlertDialog dialog;
	/**
	 * Null until the first request; each tap on the button replaces it, so onKeyDown only sees the
	 * latest task.
	 */
	AsyncTask forgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		this.getSupportActionBar().hide();

        this.setContentView(R.layout.activity_forgot_new);

		// If the intent has no EMAIL extra this is null, and setText then leaves the field empty.
		String email = this.getIntent().getStringExtra("EMAIL");

        this.emailUser = (EditText) findViewById(R.id.editTextEmailF);
		this.emailUser.setText(email);

		this.forgotButton = (Button) findViewById(R.id.buttonForgot);
		this.forgotButton.setOnClickListener(this);

        this.forgotBack = (ImageView) findViewById(R.id.imageViewBackForgot);
        this.forgotBack.setOnClickListener(this);

	}// END onCreate

	// ////////////////////////////Lifecycle/////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this,
				getString(R.string.facebook_app_id));
		Smartport.activityResumed();
	}// END onResume

	@Override
	protected void onPause() {
		super.onPause();
		Smartport.activityPaused();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
        case R.id.imageViewBackForgot:
            this.finish();
            break;

		case R.id.buttonForgot:

			// Only the exact empty string is rejected; input such as " " is sent to the server as
			// it is.
			if (this.emailUser.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.message_error_empty_email),
						Toast.LENGTH_LONG).show();
			} else {
				forgot = new ResetPswTask().execute(emailUser.getText().toString());
			}
			

			break;

		}

	}// END onClick

	/**
	 * Key Handling
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, while other keys return the superclass result.
		boolean intercept = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a request is running, back cancels it and the screen stays open; otherwise
			// back closes the activity.
			if (forgot != null
					&& forgot.getStatus() == AsyncTask.Status.RUNNING) {
				forgot.cancel(true);
			} else {
				finish();
			}
			break;

		default:
			intercept = super.onKeyDown(keyCode, event);
		}

		return intercept;
	}// END onKeyDown

	/**
	 * Launch the Flurry session
	 */
	@Override
	public void onStart() {

		// The session opens before super.onStart and closes after super.onStop, and both use the
		// same MainActivity.flurry flag.
		if (MainActivity.flurry) {
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		}

		super.onStart();
	}// END onStart

	@Override
	protected void onStop() {
		super.onStop();

		if (MainActivity.flurry) {
			FlurryAgent.onEndSession(this);
		}

        // Trims the shared cache every time this screen stops.
        Smartport.mCache.trimMemory();

	}// END onStop

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the drawables under the layout root, found by its forgotActivity id.
		MemoryHandler.unbindDrawables(findViewById(R.id.forgotActivity));

	}// END onDestroy

	//////////////CLIENT FOR REQUEST AND RESPONSE  //////////////

	/**
	 * This async task implements the call to the server to reset the password
	 *
     *
	 */

	private class ResetPswTask extends
			AsyncTask<String, Void, HttpStatus> {
		
		/**
		 * Saved in doInBackground so that onPostExecute can put the address in the confirmation
		 * text.
		 */
		private String email;
		/**
		 * Holds the server or exception message on failure; onPostExecute picks its alert from the
		 * status alone.
		 */
		public String error;


		@Override
		protected void onPreExecute() {
			
			// Init dialog
			dialog = (CustomProgressDialog) CustomProgressDialog.ctor(ForgotActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			dialog.setCancelable(true);
			// Show the dialog
			if (dialog != null) {
				dialog.show();
			}
		}

		public void onDismiss(DialogInterface dialog) {
			cancel(true);
		}

		@Override
		protected HttpStatus doInBackground(String... strings) {
			
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
			// Stays null when there is no network or when a failure yields no status, and
			// onPostExecute turns null into the connectivity alert.
			HttpStatus err = null;

			// onClick passes exactly one argument, the text of the email field.
			this.email = strings[0];

			//// DEVICE ID ////
			final String device_id = Settings.Secure.getString(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// With no active network, OfflineActivity is started as a new task and null is
			// returned, so the connectivity alert also appears.
			if (cm.getActiveNetworkInfo() != null) {
				// The request is built and posted
				final HttpHeaders requestHeaders = new HttpHeaders();
				// The multipart form-data type makes FormHttpMessageConverter write each map entry
				// as a form part.
				requestHeaders.setContentType(new MediaType("multipart", "form-data"));

				RestTemplate restTemplate = new RestTemplate();
				// the url of the service is obtained from strings
                final String url = getString(R.string.url_base_api_omatech) + getString(R.string.url_web_service_forgot);

				// body elements
				MultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
				// Both the parameter names and the device type value come from string resources.
				body.add(getString(R.string.parameter_deviceType),
						getString(R.string.value_deviceType));
				body.add(getString(R.string.parameter_deviceId), device_id);
				body.add(getString(R.string.parameter_email), this.email);

				// Configure the HttpEntity with the headers and the body
				HttpEntity<?> httpEntity = new HttpEntity<Object>(body,
						requestHeaders);

				// Register the converters for the form body and the response
				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());

				ResponseEntity<String> responseEntity;
				
				try {

					// exchange throws on error statuses, so reaching the next line means a
					// non-error status such as 200.
					responseEntity = restTemplate.exchange(url, HttpMethod.POST,
							httpEntity, String.class);
					
					// Any status is kept, but only 200 gets the confirmation; for example 204
					// falls through to the default alert.
					err = responseEntity.getStatusCode();
					
				} catch (HttpClientErrorException hce) {
					String err_msg = null;
					// A 403 carries a JSON body mapped to ResponseError; its message is kept in
					// error and its code is logged. An empty or non-JSON body keeps the body as
					// error. If the body is null, err stays null and the user sees the
					// connectivity alert rather than the forbidden one.
					if (hce.getStatusCode() == HttpStatus.FORBIDDEN) {
						err_msg = hce.getResponseBodyAsString();
						if (err_msg != null) {

							err = hce.getStatusCode();

							try {
								ResponseError resperr = new Gson().fromJson(
										err_msg, ResponseError.class);

								this.error = resperr.getMessage();

								Log.w(TAG, resperr.getCode() + ". "
										+ resperr.getMessage());
							} catch (RuntimeException e) {
								// fromJson gives null for an empty body and throws for other text
								this.error = err_msg;
							}

						}
					} else if (hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR
							|| hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {

						ResponseError resperr = new Gson().fromJson(err_msg,
								ResponseError.class);

						this.error = resperr.getMessage();

						Log.w(TAG, getString(R.string.message_internal_server)
								+ resperr.getCode() + ". "
								+ resperr.getMessage());
						
						err = hce.getStatusCode();

					} else {
						// Any other client status, such as 404, is kept and leads to the default
						// alert.
						this.error = hce.getMessage();
						hce.printStackTrace();
						err = hce.getStatusCode();
					}
				} catch (Exception e) {
					// Exceptions of any other type leave err null, so the user sees the
					// connectivity alert.
					this.error = e.getMessage();
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(ForgotActivity.this,
						OfflineActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
			return err;

		}

		@Override
		protected void onPostExecute(HttpStatus err) {

			if (dialog != null) {
				dialog.cancel();
			}

			// Null means no status was obtained: no network, a 403 with a null body, or an
			// exception that is not HttpClientErrorException.
			if (err != null) {
				switch (err.value()) {
				case 200:
					
					// The text is message_confirm_psw_1, a space, the submitted email, then
					// message_confirm_psw_2 with no space added before it.
					CustomAlertDialog dialog = new CustomAlertDialog(ForgotActivity.this, 
							getString(R.string.label_dialog_forgot_psw),
							
							getString(R.string.message_confirm_psw_1)
									+ " "
									+ this.email
									+ getString(R.string.message_confirm_psw_2));
					dialog.setCancelable(true);
					dialog.show();

					break;

				case 403:
					
					CustomAlertDialog dialog2 = new CustomAlertDialog(ForgotActivity.this, 
							getString(R.string.label_alert_psw_forgot),
							getString(R.string.message_forbidden_forgot));
					dialog2.setCancelable(true);
					dialog2.show();

					break;
				// A 500 and every unlisted status show the same server message under the
				// forgot-password label.
				case 500:
					
					CustomAlertDialog dialog3 = new CustomAlertDialog(ForgotActivity.this, 
							getString(R.string.label_alert_psw_forgot),
							getString(R.string.message_internal_server));
					dialog3.setCancelable(true);
					dialog3.show();

					break;
				default:
					
					CustomAlertDialog dialog4 = new CustomAlertDialog(ForgotActivity.this, 
							getString(R.string.label_alert_psw_forgot),
							getString(R.string.message_internal_server));
					dialog4.setCancelable(true);
					dialog4.show();


					break;
				}

			} else {
				

				// Reached when err is null, so the user is told the service is not available.
				CustomAlertDialog dialog5 = new CustomAlertDialog(ForgotActivity.this, 

						getString(R.string.service_not_available_alert),
						getString(R.string.message_mobile_conect));
				dialog5.setCancelable(true);
				dialog5.show();
				
			}

		}// END onPostExecute

	}

}// END ForgotActivity
