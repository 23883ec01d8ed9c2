/*
 * Collects a password and its confirmation in two fields that are prefilled from the arguments
 * given to newInstance, so the step shows what was typed before when it is rebuilt. The host
 * activity must implement OnFragmentInteractionListener: onAttach keeps it and onDetach drops it.
 * The next button calls onClick, which checks the pair and either shows a toast or passes both
 * strings to the host.
 */
package com.landeto.smartport.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.landeto.smartport.R;

/**
 * Second register step: the password, typed twice. Only a filled-in pair that matches goes on to
 * the host (type 1).
 */
public class RegisterPasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreateView reads back.
     */
    private static final String ARG_PSW = "psw";
    private static final String ARG_PSW_REPEAT = "pswRepeat";

    private OnFragmentInteractionListener mListener;
    private EditText editTextRegisterPassword;
    private EditText editTextRegisterVerifyPassword;

    /**
     * The values go into the argument Bundle rather than into fields, so the framework can restore
     * them when it recreates the fragment.
     */
    public static RegisterPasswordFragment newInstance(String psw, String pswRepeat) {
        RegisterPasswordFragment fragment = new RegisterPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PSW, psw);
        args.putString(ARG_PSW_REPEAT, pswRepeat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_password, container, false);
        editTextRegisterPassword = (EditText) view.findViewById(R.id.editTextRegisterPassword);
        // getArguments() is only set when the fragment was built through newInstance.
        editTextRegisterPassword.setText(getArguments().getString(ARG_PSW));
        editTextRegisterVerifyPassword = (EditText) view.findViewById(R.id.editTextRegisterVerifyPassword);
        editTextRegisterVerifyPassword.setText(getArguments().getString(ARG_PSW_REPEAT));
        view.findViewById(R.id.buttonNextPassword).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the listener.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        String psw = editTextRegisterPassword.getText().toString();
        String pswRepeat = editTextRegisterVerifyPassword.getText().toString();
        // The empty check runs first: with both fields empty, the missing-password toast shows.
        // The comparison is exact, with no trimming, so "abc" against "abc " gives the mismatch
        // toast.
        if (psw.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.message_register_password_missing),
                    Toast.LENGTH_LONG).show();
        } else if (!psw.equals(pswRepeat)) {
            Toast.makeText(getActivity(), getString(R.string.message_error_matching_psw),
                    Toast.LENGTH_LONG).show();
        } else {
            // Type 1 marks this step to the host, and both strings are passed.
            mListener.onFragmentInteraction(1, psw, pswRepeat);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int type, String value1, String value2);
    }
}
