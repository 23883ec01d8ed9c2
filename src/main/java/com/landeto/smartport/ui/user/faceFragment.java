package com.landeto.smartport.ui.user;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The Facebook login fragment as LoginActivity names it: a field type and the listener the
 * activity implements. The Facebook login itself is not part of this build, so the fragment has
 * no view and is never added.
 */
public class faceFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
