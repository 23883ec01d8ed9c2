package com.landeto.smartport.ui.services.foursquare;

import android.support.v4.app.Fragment;

/**
 * A venue's tips. The detail screen lists the tips itself and only keeps a field of this type
 * and implements its listener.
 */
public class TipsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }
}
