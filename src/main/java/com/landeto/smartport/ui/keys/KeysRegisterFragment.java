/*
 * Collects a phone prefix and number for iOmando registration and posts them to the register
 * service. A spinner of five countries fills the prefix box from phonecode at the same index, and
 * the send button checks that both fields are filled before starting IomandoRegisterTask. That
 * task shows a progress dialog, checks connectivity, sends ssid and a JSON request as multipart
 * form data, and on success reports "OK" with the phone to the host through
 * OnFragmentInteractionListener; any failure becomes a toast. The back image finishes the host
 * activity, and onDetach cancels a running task.
 */
package com.landeto.smartport.ui.keys;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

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

public class KeysRegisterFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_PARAM_LATITUDE = "param_latitude";
	private static final String ARG_PARAM_LONGITUDE = "param_longitude";
	private static final String ARG_PARAM_PHONE = "param_phone";

	/**
	 * Read from the arguments in onCreate and written to the debug log.
	 */
	private Double mParamLatitude;
	private Double mParamLongitude;

	private OnFragmentInteractionListener mListener;

	private AbsListView mListView;

	// keys register
	private Button cleanPhone;

	private ImageView imageViewBack;

	private Button buttonIoMandoCode;
	private Spinner spinnerCountry;

	private String code;
	private String phone;

	private CustomProgressDialog dialog;
	private AsyncTask<String, Void, String> task;

	private HashMap prueba;

	/**
	 * Positions match listCountries in onCreateView: entry k is the prefix placed in the box when
	 * country k is selected.
	 */
	private String[] phonecode = { "0049", "0034", "0001", "0033", "0039" };
	private EditText textViewPhoneCode;
	private EditText editTextPhone;

	// Register state iomando
	private final static int REGISTER_IOMANDO_VALIDATE = 5;

	/**
	 * putDouble takes a primitive, so a null latitude or longitude throws NullPointerException
	 * when unboxed.
	 */
	public static KeysRegisterFragment newInstance(Double latitud,
			Double longitud) {
		KeysRegisterFragment fragment = new KeysRegisterFragment();
		Bundle args = new Bundle();
		args.putDouble(ARG_PARAM_LATITUDE, latitud);
		args.putDouble(ARG_PARAM_LONGITUDE, longitud);
		fragment.setArguments(args);
		return fragment;
	}

	public KeysRegisterFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getDouble yields 0.0 for a missing key, so the fields are non-null once arguments
			// exist; without arguments they stay null and the log prints null.
			mParamLatitude = getArguments().getDouble(ARG_PARAM_LATITUDE);
			mParamLongitude = getArguments().getDouble(ARG_PARAM_LONGITUDE);
		}

		Log.d("SmartPort", "Latitud: " + mParamLatitude + " Longitud: "
				+ mParamLongitude);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_keys_register,
				container, false);

		// inizializate values

		prueba = new HashMap<String, String>();

		Locale.getAvailableLocales();

		// inicializate spinner countries

		final ArrayList<String> listCountries = new ArrayList<String>();

		listCountries.add("Alemania");
		listCountries.add("España");
		listCountries.add("Estados Unidos");
		listCountries.add("Francia");
		listCountries.add("Italia");

		// Set spinner
		spinnerCountry = (Spinner) view.findViewById(R.id.spinnerBoats);
		ArrayAdapter<String> adapterCountries = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listCountries);
		spinnerCountry.setAdapter(adapterCountries);

		// España is selected by default; its position is looked up in the adapter instead of being
		// hard-coded.
		int positionCountryDefault = adapterCountries.getPosition("España");
		spinnerCountry.setSelection(positionCountryDefault);

		// The listener writes textViewPhoneCode, which is assigned further down in this method.
		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String country = spinnerCountry.getSelectedItem().toString()
						.trim();
				// Example: selecting "España" matches k = 1, so phonecode[1], "0034", goes into
				// the prefix box.
				for (int k = 0; k < listCountries.size(); k++) {
					if (listCountries.get(k).equals(country)) {
						textViewPhoneCode.setText(phonecode[k]);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Prefix code
		textViewPhoneCode = (EditText) view
				.findViewById((R.id.textViewCodeNumber));

		// Keys register
		editTextPhone = (EditText) view
				.findViewById(R.id.editTextPhoneIoMando);

		// All three clickable views share this fragment's onClick, which tells them apart by view
		// id.
		cleanPhone = (Button) view.findViewById(R.id.calc_clear_txt_phone_iomando);
		cleanPhone.setOnClickListener(this);

		buttonIoMandoCode = (Button) view.findViewById(R.id.buttonIomandoCode);
		buttonIoMandoCode.setOnClickListener(this);
		textViewPhoneCode = (EditText) view
				.findViewById((R.id.textViewCodeNumber));

		imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(this);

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

		// A cancelled AsyncTask skips onPostExecute, so the listener nulled just above is never
		// called by a task that outlives the attachment.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imageViewBack:
			// finish comes before overridePendingTransition so the exit uses the slide-left
			// animations.
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		case R.id.calc_clear_txt_phone_iomando:
			editTextPhone.setText("");
			break;

		case R.id.buttonIomandoCode:

			// Stored in fields because the background task reads them when building the request.
			code = textViewPhoneCode.getText().toString();
			phone = editTextPhone.getText().toString();

			// Both fields must be non-empty; whitespace counts as content since nothing is
			// trimmed.
			if (code.length() == 0 || phone.length() == 0) {
				Toast.makeText(getActivity(), "Debe rellenar todos los campos",
						Toast.LENGTH_SHORT).show();
			} else {
				// Each click creates a new task, so error and response start null for every
				// attempt; the latest task is the one onDetach cancels.
				task = new IomandoRegisterTask().execute();
			}

			break;
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String state, String phone);
	}

	// -------------------------
	// WEB SERVICES
	// -------------------------

	private class IomandoRegisterTask extends AsyncTask<String, Void, String> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		private AsyncTask<String, Void, String> taskLogin;

		public String error;

		private String response;
		// Taken in onPreExecute: doInBackground may run on after the fragment is detached.
		private Activity activity;

		@Override
		protected void onPreExecute() {
			activity = getActivity();
			// Close keyboard
			((InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					buttonIoMandoCode.getWindowToken(), 0);

			// Dialog
			dialog = (CustomProgressDialog) CustomProgressDialog
					.ctor(getActivity());
			// The progress dialog is built and shown before the request starts, kept in the
			// fragment field, and cancelled in onPostExecute whatever the outcome.
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			dialog.setMessage(activity.getString(
					R.string.label_dialog_send_code_keys));
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... entity) {

			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without an active network no request is made and error says so.
			if (cm.getActiveNetworkInfo() != null) {

				// The URL is the home resource followed by the register path resource.
				String url = activity.getString(R.string.url_iomando_home)
						+ activity.getString(R.string.url_iomando_register);
				RestTemplate restTemplate = new RestTemplate();

				loginServiceParam = new LinkedMultiValueMap<String, String>();
				loginServiceParam.add("ssid",
						activity.getString(R.string.iomando_ssid));
				// The request field carries a JSON string; with prefix "0034" and phone "123" it
				// is {"phone":"123","imei":"","prefix":"0034"}, and imei is always sent empty.
				JsonObject json = new JsonObject();
				json.addProperty("phone", phone);
				json.addProperty("imei", "");
				json.addProperty("prefix", code);
				String json_string = json.toString();
				loginServiceParam.add("request", json_string);

				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(new MediaType("multipart",
						"form-data"));

				HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
						loginServiceParam, requestHeaders);

				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());

				response = null;
				try {
					ResponseEntity<String> responseEntity = restTemplate
							.exchange(url, HttpMethod.POST, requestEntity,
									String.class);

					// Any body, even an empty one, counts as success; only an exception or a
					// missing network sets error.
					response = responseEntity.getBody();

				} catch (Exception e) {
					error = e.getMessage();
					Log.e("SmartPort",
							"Ocurrio un error pidiendo los eventos. Error:"
									+ error);
					e.printStackTrace();
				}

			} else {
				// This connectivity message becomes the toast text in onPostExecute.
				error = activity.getString(R.string.message_mobile_conect);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.cancel();
			}

			// error decides the outcome, not result: a null body with no exception still reports
			// OK.
			if (error != null) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

			} else {
				// mListener is non-null here because onDetach cancels the task before clearing it,
				// and a cancelled task never reaches onPostExecute.
				mListener.onFragmentInteraction("OK", phone);
			}
		}
	}

	// login iomando
	private class IomandoGetAccessTask extends AsyncTask<String, Void, String> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		public String error;

		private String response;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... entity) {

			// Uses the fragment's getString on the background thread, so the fragment must still
			// be attached while this runs.
			String url = getString(R.string.url_iomando_home)
					+ getString(R.string.url_iomando_parkings);

			RestTemplate restTemplate = new RestTemplate();

			loginServiceParam = new LinkedMultiValueMap<String, String>();
			loginServiceParam.add("ssid", getString(R.string.iomando_ssid));
			JsonObject json = new JsonObject();
			// The request JSON here carries only an empty hash, giving {"hash":""}.
			json.addProperty("hash", "");
			String json_string = json.toString();
			loginServiceParam.add("request", json_string);

			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("multipart",
					"form-data"));

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
					loginServiceParam, requestHeaders);

			restTemplate.getMessageConverters().add(
					new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJacksonHttpMessageConverter());

			response = null;
			try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(
						url, HttpMethod.POST, requestEntity, String.class);

				response = responseEntity.getBody();

			} catch (Exception e) {
				error = e.getMessage();
				Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:"
						+ error);
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// On failure both toasts show, the second with result null, which string concatenation
			// prints as "null".
			if (error != null) {
				Toast.makeText(
						getActivity(),
						"Error calling the service for Iomando Registration",
						Toast.LENGTH_LONG).show();
			}

			Toast.makeText(getActivity(), "El resultado del servicio fue:" +
					result, Toast.LENGTH_LONG).show();

		}
	}

}
