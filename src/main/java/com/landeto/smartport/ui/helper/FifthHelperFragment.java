/*
 * Supplies one page of the intro tour as a fragment whose view is the shared helper layout with
 * its text set to the fifth tour string.
 */
package com.landeto.smartport.ui.helper;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.smartport.R;

/**
 * A page of the intro tour shown by InfoHelperActivity.
 */
public class FifthHelperFragment extends Fragment {

	public static FifthHelperFragment newInstance() {
		return new FifthHelperFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself; every tour
		// page inflates this same layout and only the string differs.
		View view = inflater.inflate(R.layout.fragment_helper, container, false);
		((TextView) view.findViewById(R.id.textViewHelper)).setText(R.string.helper_fifth);
		return view;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
