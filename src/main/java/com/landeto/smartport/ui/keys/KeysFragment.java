/*
 * Shows the user's iOmando rentings as a list and opens a detail screen for the tapped one.
 * Rentings come either from a KeysResponse passed in the arguments or, when none was given, from a
 * POST made by IomandoGetAccessTask once the activity exists. Both routes end in inicializarItems,
 * which wraps each Renting in an EntryItem and sets the adapter. The loader layout is shown while
 * fetching and hidden when the result arrives or when keys were supplied. A list click indexes the
 * shared items list by position and passes that Renting to the detail activity, and the host must
 * implement OnFragmentInteractionListener and provide a support action bar.
 */
package com.landeto.smartport.ui.keys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.EntryAdapter;
import com.landeto.smartport.entities.KeysResponse;
import com.landeto.smartport.entities.keys.Renting;
import com.landeto.smartport.entities.weather.EntryItem;
import com.landeto.smartport.entities.weather.Item;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class KeysFragment extends ListFragment {
	private static final String ARG_KEYS = "param1";
	private static final String ARG_PARAM2 = "param2";

	private KeysResponse mKeys;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	private AbsListView mListView;
	private LinearLayout layout;
	private ImageView imageLoader;

	private ListView mListKeys;

	private CustomProgressDialog dialog;
	private AsyncTask task;

	/**
	 * Written on the background thread by doInBackground and read again in onPostExecute; each
	 * fetch starts it as a new empty list, so a failed request still leaves a list rather than
	 * null.
	 */
	List<Renting> keysRenting;

	/**
	 * keys is stored as a Parcelable and read back in onCreate; null keys leave mKeys null,
	 * which later triggers the network fetch.
	 */
	public static KeysFragment newInstance(KeysResponse keys, String param2) {
		KeysFragment fragment = new KeysFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_KEYS, keys);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public KeysFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mKeys = getArguments().getParcelable(ARG_KEYS);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		setHasOptionsMenu(true);
		setActionBarConfig(R.layout.abs_layout_keys);
	}

	/**
	 * Backing list of the adapter and of showDetails; it lives as long as the fragment instance,
	 * and each inicializarItems call appends to it.
	 */
	ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * Null or empty input adds nothing but still builds and sets an adapter, so the list's empty
	 * view shows. Example: two rentings append two EntryItems at the end of items, and the adapter
	 * is then created over the whole list.
	 */
	private void inicializarItems(List<Renting> rentings) {

		if (rentings != null && rentings.size() > 0) {
			int nroBtn = rentings.size();
			for (int i = 0; i < nroBtn; i++) {
				Renting local = rentings.get(i);

				items.add(new EntryItem(local));
			}
		} 
		
		mAdapter = new EntryAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private EntryAdapter mAdapter;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// true marks the config item as handled; any other item returns whatever the superclass
		// decides.
		boolean result = true;

		// action bar
		if (item.getItemId() == R.id.action_keys_config) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), KeysConfigActivity.class);
			startActivity(intent);
			// Applied right after startActivity so the config screen slides in from below.
			getActivity().overridePendingTransition(R.anim.slide_in_up,
					R.anim.slide_out_up);
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Must run only while the fragment is attached to an ActionBarActivity, since getActionBar
	 * casts the activity; calling it from onCreate satisfies this.
	 */
	private void setActionBarConfig(int id_layout_actionbar) {

		// Set tittle
		getActionBar().setTitle(" " + getString(R.string.ns_menu_ms_snippet1));

		// Do not show the logo
		getActionBar().setDisplayUseLogoEnabled(false);

		// Show caret up
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only the tittle no spinner
		getActionBar().setDisplayShowTitleEnabled(true);

		// Allow a custom view
		getActionBar().setDisplayShowCustomEnabled(true);
	}

	private ActionBar getActionBar() {
		// Throws ClassCastException if the host is not an ActionBarActivity, and
		// NullPointerException if the fragment is not attached.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_keysfragment_list, container,
				false);

		mListView = (AbsListView) view.findViewById(android.R.id.list);
		// android.R.id.list and android.R.id.empty are the ids ListFragment works with; the empty
		// view appears whenever the adapter holds no items.
		mListView.setEmptyView(view.findViewById(android.R.id.empty));
		layout = (LinearLayout) view.findViewById((R.id.loader_keys_all));
		imageLoader = (ImageView) layout.findViewById((R.id.animation));
		// The loader image starts visible; whether its container shows is decided in
		// onActivityCreated.
		imageLoader.setVisibility(View.VISIBLE);

		// Passed-in keys fill the list immediately, before onActivityCreated runs.
		if (mKeys != null) {
			inicializarItems(mKeys.getRentings());
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.keys, menu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a missing KeysResponse triggers the network fetch; the task is kept so onDetach can
		// cancel it.
		if (mKeys == null) {
			layout.setVisibility(View.VISIBLE);
			task = new IomandoGetAccessTask().execute();
		} else
			layout.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity.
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
		// The rentings fetch must not fill the list or toast once the fragment is detached.
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		showDetails(position);
	}

	private void showDetails(int position) {
		Intent intent = new Intent();

		intent.setClass(getActivity(), KeysDetailActivityCopy.class);

		// position indexes items directly, so the adapter must show items in the same order as
		// this list.
		Renting r = items.get(position).getItem();

		intent.putExtra("Renting", r);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.transition_in_left,
				R.anim.transition_out_left);

	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
	}

	// ------------------------
	// iOmando
	// ------------------------

	private class IomandoGetAccessTask extends
			AsyncTask<String, Void, List<Renting>> {

		private LinkedMultiValueMap<String, String> loginServiceParam;
		public String error;
		CustomLoader l;
		// Taken in onPreExecute: doInBackground may run on after the fragment is detached.
		Activity activity;

		private KeysResponse response;

		@Override
		protected void onPreExecute() {
			activity = getActivity();
			// Start loader
			l = new CustomLoader(imageLoader);
			l.startLoader();
		}

		@Override
		protected List<Renting> doInBackground(String... entity) {

			String url = activity.getString(R.string.url_iomando_home)
					+ activity.getString(R.string.url_iomando_parkings);

			RestTemplate restTemplate = new RestTemplate();
			keysRenting = new ArrayList<Renting>();

			loginServiceParam = new LinkedMultiValueMap<String, String>();
			loginServiceParam.add("ssid", activity.getString(R.string.iomando_ssid));
			// This runs outside the try block, so a null stored user ends the task with an
			// exception instead of setting error.
			loginServiceParam.add("hash", Smartport.getPreferencesManager()
					.getPrefIOMandoUser().getHash());

			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("multipart",
					"form-data"));

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
					loginServiceParam, requestHeaders);

			// These converters are appended to the template's list; the form converter writes the
			// MultiValueMap as multipart form data, and the body comes back as a String that is
			// parsed with Gson below.
			restTemplate.getMessageConverters().add(
					new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJacksonHttpMessageConverter());

			restTemplate.getMessageConverters().add(
					new MappingJackson2HttpMessageConverter());

			response = null;
			try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(
						url, HttpMethod.POST, requestEntity, String.class);

				Gson gson = new Gson();

				// The body is expected to be a JSON array of Renting objects; a null or empty body
				// makes Gson return null, leaving keysRenting as the empty list.
				Renting[] keys = gson.fromJson(responseEntity.getBody(),
						Renting[].class);

				if (keys != null) {
					// Arrays.asList gives a fixed-size list backed by the array.
					keysRenting = Arrays.asList(keys);
				}

			} catch (Exception e) {
				// Any failure, including a malformed body, is recorded in error and leaves
				// keysRenting as the empty list, so onPostExecute still receives a list.
				error = e.getMessage();
				Log.e("SmartPort", "Ocurrio un error pidiendo los eventos. Error:"
						+ error);
				e.printStackTrace();
			}

			return keysRenting;
		}

		@Override
		protected void onPostExecute(List<Renting> result) {

			if (layout != null)
				layout.setVisibility(View.GONE);

			if (l != null)
				l.closeLoader();

			// The field, not result, is passed on; both refer to the same list.
			if (keysRenting != null)
				inicializarItems(keysRenting);

			// The toast text is fixed; the exception message only goes to the log.
			if (error != null) {
				Toast.makeText(
						getActivity(),
						"Error calling the service for Iomando Registration",
						Toast.LENGTH_LONG).show();
			}

		}
	}

}
