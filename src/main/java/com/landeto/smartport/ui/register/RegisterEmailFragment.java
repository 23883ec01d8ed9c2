/*
 * Collects the e-mail for the first register step. newInstance stores the starting value in the
 * arguments, and onCreateView puts it in the field. Tapping Next sends the current text, untrimmed
 * and possibly empty, to the host activity, which onAttach casts to OnFragmentInteractionListener.
 */
package com.landeto.smartport.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landeto.smartport.R;

/**
 * First register step: the e-mail. "Next" hands it to the host, which checks it is not empty.
 */
public class RegisterEmailFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_EMAIL = "email";

    private OnFragmentInteractionListener mListener;
    private EditText editTextRegisterEmail;

    public static RegisterEmailFragment newInstance(String email) {
        RegisterEmailFragment fragment = new RegisterEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        editTextRegisterEmail = (EditText) view.findViewById(R.id.editTextRegisterEmail);
        // Requires the arguments set by newInstance; a null e-mail leaves the field empty.
        editTextRegisterEmail.setText(getArguments().getString(ARG_EMAIL));
        view.findViewById(R.id.buttonNextEmail).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast has no check, so a host that does not implement the listener fails here with a
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Only the Next button has this listener, so the view id is not checked; the text is sent
        // exactly as typed.
        mListener.onFragmentInteraction(editTextRegisterEmail.getText().toString());
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String email);
    }
}
