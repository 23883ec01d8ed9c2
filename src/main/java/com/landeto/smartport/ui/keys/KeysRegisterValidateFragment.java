/*
 * Runs the screen where a user types a 4-digit SMS code to link their phone with the key service,
 * or asks for the code to be sent again. The validate button starts IomandoLoginTask, which posts
 * the phone and code and, on a clean answer, stores the returned hash and a UserIOMando in the
 * preferences manager before telling the host activity "OK". The resend link starts
 * IomandoRegisterTask, which posts the phone to the register endpoint and then opens
 * KeysRegisterValidate with the same location and phone. Both tasks show and cancel the shared
 * progress dialog field and read the fragment's phone.
 */
package com.landeto.smartport.ui.keys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.KeysResponse;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.entities.keys.UserIOMando;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class KeysRegisterValidateFragment extends Fragment  implements View.OnClickListener{
	private static final String TAG = "KeysRegisterValidateFragment";
	

	private static final String ARG_LATITUDE = "latitude";
	private static final String ARG_LONGITUDE = "longitude";
	private final static String ARG_PHONE = "phone";
	public final static String EXTRA_KEY_RESPONSE = "User_keys";

	private Double mParamLatitude;
	private Double mParamLongitude;
	private String phone;
	private OnFragmentInteractionListener mListener;
	private CustomProgressDialog dialog;

	private Button cleanCode,buttonIoMandoValidateCode;
	private EditText editTextCode;
	private AsyncTask<String, Void, KeysResponse> task;
	private TextView textViewResendCode;
	private AsyncTask<String, Void, String> taskRegister;
	private ImageView imageViewCancel, imageLoader;
	private LinearLayout layoutLoader;

	/**
	 * Location and phone travel through the arguments Bundle so they survive the fragment being
	 * recreated; a null latitude or longitude throws NullPointerException when unboxed for
	 * putDouble.
	 */
	public static KeysRegisterValidateFragment newInstance(Double latitud, Double longitud,String phone) {
		KeysRegisterValidateFragment fragment = new KeysRegisterValidateFragment();
		Bundle args = new Bundle();
		args.putDouble(ARG_LATITUDE, latitud);
		args.putDouble(ARG_LONGITUDE, longitud);
		args.putString(ARG_PHONE, phone);
		fragment.setArguments(args);
		return fragment;
	}


	public KeysRegisterValidateFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the slide-in animation to the transition that brought the host activity on
		// screen.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		
		if (getArguments() != null) {
			// Bundle.getDouble yields 0.0 for a missing key, so without newInstance both
			// coordinates become 0.0 rather than null.
			mParamLatitude = getArguments().getDouble(ARG_LATITUDE);
			mParamLongitude = getArguments().getDouble(ARG_LONGITUDE);
			phone = getArguments().getString(ARG_PHONE);
			
		}
        Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: " + mParamLongitude);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(
				R.layout.fragment_keys_validate_code, container, false);

		
		editTextCode = (EditText) view.findViewById(R.id.editTextCodeIOMando);
		

		cleanCode = (Button) view.findViewById(R.id.calc_clear_txt_code_iomando);
		cleanCode.setOnClickListener(this);
		
		buttonIoMandoValidateCode  = (Button) view.findViewById(R.id.buttonIomandoCodeValidate);
		buttonIoMandoValidateCode.setOnClickListener(this);
		
		textViewResendCode = (TextView) view.findViewById(R.id.textViewLabelCodeResend);
		textViewResendCode.setOnClickListener(this);
		

		imageViewCancel = (ImageView) view.findViewById(R.id.imageViewCloseIOMando);
   		imageViewCancel.setOnClickListener(this);
   		
   		imageViewCancel = (ImageView) view.findViewById(R.id.imageViewBackIOMando);
   		imageViewCancel.setOnClickListener(this);
   		

		return view;
	}

	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener; any other host fails
			// here when attached.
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
		// A login or resend still running must not report to a detached fragment.
		if (task != null) {
			task.cancel(true);
		}
		if (taskRegister != null) {
			taskRegister.cancel(true);
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String action, KeysResponse response);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.calc_clear_txt_code_iomando: {
            	editTextCode.setText("");
            	break;
            }
            case R.id.imageViewBackIOMando:{
        		// Closing the host activity is how the user goes back; the transition is set after
        		// finish so it applies to that exit.
        		getActivity().finish();
        		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            	break;
            }
            case R.id.buttonIomandoCodeValidate:{
				String code = editTextCode.getText().toString();
            	// Only codes shorter than four characters are rejected; a longer entry such as
            	// "12345" is still sent to the server as typed.
            	if(code.length()==0 || code.length() < 4) {
            		Toast.makeText(getActivity(), "Debes introducir el código de 4 digitos", Toast.LENGTH_SHORT).show();
            	}else {
					// The task is kept in a field so onDetach can cancel it.
					task = new IomandoLoginTask().execute(code);	            		
            	}
            	
            	break;            	
            }
            case R.id.textViewLabelCodeResend:{
				// Sends the phone from the arguments again, which asks the server to issue a new
				// code.
				taskRegister = new IomandoRegisterTask().execute(phone);
            	break;            	
            	            	
            }
            
            case R.id.imageViewCloseIOMando:{
    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			builder.setCancelable(false);
    			builder.setMessage(getActivity().getString(R.string.dialog_close_register_keys));

    			builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        		
    		        	    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task
    		        	    // is brought forward and the activities above it, this one included,
    		        	    // are finished.
    		        	    Intent i = new Intent(getActivity(),MainActivity.class);
    		    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    			startActivity(i);
    		           }
    		       });
    			
    			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {          
                        dialog.cancel();
    		           }
    		       });

    			AlertDialog alert = builder.create();
                alert.show();            	

            	break;
            }
        default:break;
		}
	}
	
	/**
	 * Verifies the SMS code against the login endpoint on a background thread, then updates stored
	 * credentials on the UI thread.
	 */
	private class IomandoLoginTask extends AsyncTask<String, Void, KeysResponse>{
		private LinkedMultiValueMap<String, String> loginServiceParam;
		public String error;
		private ResponseError response;
		// Taken in onPreExecute: doInBackground may run on after the fragment is detached.
		private Activity activity;

		

	    @Override
	    protected void onPreExecute() {
	        activity = getActivity();
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(buttonIoMandoValidateCode.getWindowToken(), 0);

			// The dialog goes into the fragment's field, the same one IomandoRegisterTask writes,
			// so whichever task finishes cancels the dialog that field holds at that moment.
			dialog = (CustomProgressDialog) CustomProgressDialog.ctor(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			if (dialog != null) {
				dialog.show();
			}
	    }
		@Override
		protected KeysResponse doInBackground(String... params) {
			

			// The endpoint is built by joining the base URL resource with the login path resource.
			String url = activity.getString(R.string.url_iomando_home) +  activity.getString(R.string.url_iomando_login);
			RestTemplate restTemplate = new RestTemplate();
			// Stays null if the request throws; the failure is recorded in error.
			KeysResponse keys = null;
			String code = params[0];
			
			
			loginServiceParam = new LinkedMultiValueMap<String, String>();
			// The form carries two parts: the ssid from resources, and "request", a JSON string
			// holding phone, imei, sms_code and prefix.
			loginServiceParam.add("ssid", activity.getString(R.string.iomando_ssid)); 

			JsonObject json = new JsonObject();
			// Reads the fragment's phone, which IomandoRegisterTask may have overwritten with the
			// number it resent to.
			json.addProperty("phone", phone); 

			json.addProperty("imei", ""); 
			json.addProperty("sms_code", code); 
			// The country prefix is fixed, so the phone is expected without it.
			json.addProperty("prefix", "0034"); 
			String json_string = json.toString();
			loginServiceParam.add("request", json_string); 

			HttpHeaders requestHeaders = new HttpHeaders();
			// The multipart content type makes FormHttpMessageConverter write each map entry as
			// its own form part instead of a URL-encoded body.
			requestHeaders.setContentType(new MediaType("multipart", "form-data"));
			requestHeaders.set("Connection", "Close");
			restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(loginServiceParam, requestHeaders);
			// These converters are appended after the RestTemplate defaults, which are tried
			// first.
			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				
		    response = null;
		    try {
				// The body is taken as a plain String and parsed with Gson, so the Jackson
				// converters do not shape the KeysResponse.
				ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
				responseEntity.getBody().toString();
				responseEntity.getStatusCode();
				keys = new Gson().fromJson(responseEntity.getBody(), KeysResponse.class);
			} catch (Exception e) {
				// Any failure, whether network, non-2xx status or malformed JSON, lands here; keys
				// stays null and onPostExecute reads error to choose its message.
				error = e.getMessage();
		        Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:" + error);
				e.printStackTrace();
			}
			return keys;
		}
		
		@Override
		protected void onPostExecute(KeysResponse response) {
			
			if(dialog != null){
				dialog.cancel();
			}
		
			// A non-null response with an error object means the server rejected the request; only
			// code "101" (invalid code) shows a message, and other error codes close the dialog
			// silently.
			if(response != null){
				if(response.getError() != null){
					if(response.getError().getCode().equals("101")){
						Toast.makeText(getActivity(), "El código que has introducido es inválido. Intenta de nuevo" , Toast.LENGTH_LONG).show();
					}
		
				}else{
					// The hash is saved on its own and again inside the UserIOMando. The current
					// user must already be stored, since its email becomes the idSmartport.
					Smartport.getPreferencesManager().setIOMandoHash(response.getHash());
					User u = Smartport.getPreferencesManager().getCurrentUser();
					
					UserIOMando user = new UserIOMando();
					user.setHash(response.getHash());
					user.setId(response.getUserId());
					user.setIdSmartport(u.getEmail());
					user.setOpenCode(response.getOpenCode());
					user.setPush(response.isPush());
					
					Smartport.getPreferencesManager().setPrefIOMandoUser(user);
					// Reaching this line means the fragment is still attached, because onDetach
					// cancels the task and a cancelled AsyncTask skips onPostExecute.
					mListener.onFragmentInteraction("OK", response);

				}
			}else if(error!=null){
				Toast.makeText(getActivity(), "Error calling the service for Iomando Registration", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	
	/**
	 * Asks the register endpoint to send a new SMS code to a phone, then reopens the validation
	 * screen.
	 */
	private class IomandoRegisterTask extends AsyncTask<String, Void, String>{
		private LinkedMultiValueMap<String, String> loginServiceParam;
		private String response;
		public String error;
		private AsyncTask<String, Void, String> taskLogin;
		CustomLoader loader;
		// Taken in onPreExecute: doInBackground may run on after the fragment is detached.
		private Activity activity;

	    @Override
	    protected void onPreExecute() {
	    	activity = getActivity();
			dialog = (CustomProgressDialog) CustomProgressDialog.ctor(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			// The message is set before show so it is visible from the first frame of the dialog.
			dialog.setMessage("Vinculando dispositivo, por favor espere...");
			if (dialog != null) {
				dialog.show();
			}

	    }
	    public void onDismiss(DialogInterface dialog) {
	        cancel(true);
	    }

		@Override
		protected String doInBackground(String... params) {
			// Writes the fragment's phone field from the background thread; later login requests
			// and the restart extras use this value.
			phone = params[0];
			String url = activity.getString(R.string.url_iomando_home) +  activity.getString(R.string.url_iomando_register);
			RestTemplate restTemplate = new RestTemplate();
			
			
			loginServiceParam = new LinkedMultiValueMap<String, String>();
			// Uses the same ssid and "request" layout as the login call, but the JSON has only
			// phone and an empty imei.
			loginServiceParam.add("ssid", activity.getString(R.string.iomando_ssid)); 

			JsonObject json = new JsonObject();
			json.addProperty("phone", phone); 
			json.addProperty("imei", ""); 
			String json_string = json.toString();
			loginServiceParam.add("request", json_string); 
			
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("multipart", "form-data"));
			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(loginServiceParam, requestHeaders);
			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
				
		    response = null;
		    try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
				// The body is kept as raw text; onPostExecute decides from error alone and does
				// not look at it.
				response = responseEntity.getBody();
			} catch (Exception e) {
				error = e.getMessage();
		        Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:" + error);
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
		
			if(dialog != null){
				dialog.cancel();
			}

            // Success is judged only by the absence of an exception, so any 2xx reply, even one
            // reporting an error in its body, opens the validation screen again.
            if(error == null){
            	Intent intent = new Intent(getActivity().getApplicationContext(), KeysRegisterValidate.class);

				// The extra keys match the values of ARG_LATITUDE, ARG_LONGITUDE and ARG_PHONE.
				intent.putExtra("latitude", mParamLatitude);
				intent.putExtra("longitude", mParamLongitude);
				intent.putExtra("phone", phone);
				KeysRegisterValidateFragment.this.startActivity(intent);
            }
			
		}
		
	}
    
	    

}
