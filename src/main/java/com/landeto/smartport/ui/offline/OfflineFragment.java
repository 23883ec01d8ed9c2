/*
 * Lists the ports stored offline in Realm as PortOffline records. onActivityCreated reads every
 * record and hands them, with the main screen's last location, to the adapter. A tap tells the
 * host activity the port id, then parses the record's stored JSON back into a Port with Gson and
 * opens the offline detail screen with it. The host must implement OnFragmentInteractionListener,
 * which onAttach checks.
 */
package com.landeto.smartport.ui.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.PortsAdapterOffline;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.model.PortOffline;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.ports.PortDetailOfflineActivity;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.List;

/**
 * Lists the ports kept offline in Realm by the port services screen; a tap opens the offline
 * detail of that port.
 */
public class OfflineFragment extends ListFragment {

	/**
	 * The records behind the adapter; onListItemClick indexes this same list by the tapped row's
	 * position.
	 */
	private List<PortOffline> ports;
	private PortsAdapterOffline mAdapter;

	private OnFragmentInteractionListener mListener;

	public static OfflineFragment newInstance() {
		return new OfflineFragment();
	}

	public OfflineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offline, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Realm realm = Realm.getInstance(getActivity());
		ports = realm.allObjects(PortOffline.class);
		realm.close();

		// Distances are shown only when the main screen already has a location
		mAdapter = new PortsAdapterOffline(getActivity(), R.layout.port_row_cache, ports, MainActivity.mLastLocation);
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position maps straight into ports because the adapter was built over this list in the
		// same order.
		PortOffline portOffline = ports.get(position);
		mListener.onFragmentInteraction(portOffline.getId());
		Intent intent = new Intent(getActivity(), PortDetailOfflineActivity.class);
		// The record's value holds the port as JSON; it is parsed into a Port and passed under the
		// key from R.string.extra_port.
		intent.putExtra(getString(R.string.extra_port), new Gson().fromJson(portOffline.getValue(), Port.class));
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a clearer message, since onListItemClick calls the listener without a
			// null check.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity once detached.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
	}
}
