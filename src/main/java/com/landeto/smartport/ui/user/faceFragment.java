package com.landeto.smartport.ui.user;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The Facebook login fragment: LoginActivity keeps fields of this type and implements its
 * listener. The fragment has no view and is never added.
 */
public class faceFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
