/*
 * Last step of the mooring booking: the user writes a contact phone and the button hands it to
 * the host, which sends the booking.
 */
package com.landeto.smartport.ui.mooring;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landeto.smartport.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PhoneMooringFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PhoneMooringFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhoneMooringFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PHONE = "param1";

    private String mPhone;

    private EditText editTextPhone;

    private OnFragmentInteractionListener mListener;

    /** phone: the phone to start with; param2 is not used. */
    public static PhoneMooringFragment newInstance(String phone, String param2) {
        PhoneMooringFragment fragment = new PhoneMooringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneMooringFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_mooring, container, false);

        editTextPhone = (EditText) view.findViewById(R.id.editTextPhoneMooring);
        editTextPhone.setText(mPhone);

        Button buttonPhone = (Button) view.findViewById(R.id.buttonPhoneMooring);
        buttonPhone.setOnClickListener(this);

        return view;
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPhoneMooring:
                String phone = editTextPhone.getText().toString().trim();
                if (phone.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.message_phone_booking), Toast.LENGTH_SHORT).show();
                } else {
                    mListener.onFragmentInteraction(phone);
                }
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String phone);
    }

}
