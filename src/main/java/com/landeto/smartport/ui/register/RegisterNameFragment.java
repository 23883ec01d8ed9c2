/*
 * Collects first and last name for the last register step. The starting values come from the
 * arguments set by newInstance. Tapping Register sends both current texts, untrimmed and possibly
 * empty, to the host with type 2. The host is cast to OnFragmentInteractionListener in onAttach
 * and released in onDetach.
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
 * Last register step: first and last name. "Register" hands them to the host (type 2), which
 * sends the registration; the server answers a missing name with its own code.
 */
public class RegisterNameFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_LASTNAME = "lastname";

    private OnFragmentInteractionListener mListener;
    private EditText editTextRegisterUserName;
    private EditText editTextRegisterUserLastName;

    public static RegisterNameFragment newInstance(String name, String lastname) {
        RegisterNameFragment fragment = new RegisterNameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_LASTNAME, lastname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_name, container, false);
        editTextRegisterUserName = (EditText) view.findViewById(R.id.editTextRegisterUserName);
        // Requires the arguments from newInstance; a null name or last name leaves that field
        // empty.
        editTextRegisterUserName.setText(getArguments().getString(ARG_NAME));
        editTextRegisterUserLastName = (EditText) view.findViewById(R.id.editTextRegisterUserLastName);
        editTextRegisterUserLastName.setText(getArguments().getString(ARG_LASTNAME));
        view.findViewById(R.id.buttonRegister).setOnClickListener(this);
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
        // Always sends type 2, with value1 as the first name and value2 as the last name; the
        // Register button is the only view with this listener.
        mListener.onFragmentInteraction(2, editTextRegisterUserName.getText().toString(),
                editTextRegisterUserLastName.getText().toString());
    }

    public interface OnFragmentInteractionListener {
        /**
         * The type argument lets the host tell what value1 and value2 hold; this fragment sends
         * only type 2.
         */
        public void onFragmentInteraction(int type, String value1, String value2);
    }
}
