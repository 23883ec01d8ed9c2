/*
 * Lets the user pick an arrival date and a departure date with DatePickerDialogs, and shows each
 * as dd/MM/yyyy in its label. The button then validates the pair and passes both label strings,
 * tagged with CODE_DATE, to the host. The two Calendars are created in onCreate and updated by the
 * picker listeners that onCreateView wires up. Validation compares them with the time of day
 * removed.
 */
package com.landeto.smartport.ui.mooring;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DateMooringFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DateMooringFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DateMooringFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent as the first listener argument. MooringActivity compares it with equals to move on to
     * the boat step.
     */
    public static final String CODE_DATE = "OK_DATE";


    private OnFragmentInteractionListener mListener;

    private Button buttonDate;
    private TextView textViewDateIn;
    private TextView textViewDateOut;
    /**
     * Both start at the moment onCreate runs, and the pickers change only year, month and day. The
     * leftover time of day is dropped by getZeroTimeDate during validation.
     */
    private Calendar myCalendarIn;
    private Calendar myCalendarOut;
    private AsyncTask<String, Void, String> task;

    public DateMooringFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DateMooringFragment.
     */
    public static DateMooringFragment newInstance() {
        DateMooringFragment fragment = new DateMooringFragment();
        // An empty arguments bundle is attached, so getArguments() is non-null but holds nothing.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, because the picker listeners and dialogs read these
        // Calendars.
        myCalendarIn = Calendar.getInstance();
        myCalendarOut = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_date_mooring, container, false);


        buttonDate = (Button)view.findViewById(R.id.buttonMooringDate);
        buttonDate.setOnClickListener(this);

        textViewDateIn = (TextView) view.findViewById(R.id.textViewInfoDateIn);
        textViewDateOut = (TextView) view.findViewById(R.id.textViewInfoDateOut);
        // Must run after the text views are found, since both methods attach click listeners to
        // them.
        setPickerDateIn();
        setPickerDateOut();

        return view;
    }

    private void setPickerDateIn() {

        // Writes the picked date into myCalendarIn, then refreshes the label. The month is
        // zero-based as DatePicker delivers it, so March arrives as 2.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarIn.set(Calendar.YEAR, year);
                myCalendarIn.set(Calendar.MONTH, monthOfYear);
                myCalendarIn.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(myCalendarIn, textViewDateIn);
            }

        };

        textViewDateIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the Calendar's current value, which is today at first and
                // the last picked date afterwards.
                new DatePickerDialog(getActivity(), date, myCalendarIn
                        .get(Calendar.YEAR), myCalendarIn.get(Calendar.MONTH),
                        myCalendarIn.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void setPickerDateOut() {

        // The departure counterpart: it updates myCalendarOut and textViewDateOut in the same way.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarOut.set(Calendar.YEAR, year);
                myCalendarOut.set(Calendar.MONTH, monthOfYear);
                myCalendarOut.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(myCalendarOut, textViewDateOut);
            }

        };

        textViewDateOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), date, myCalendarOut
                        .get(Calendar.YEAR), myCalendarOut.get(Calendar.MONTH),
                        myCalendarOut.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. For example, day 5 of
     * zero-based month 2 prints as 05/03 followed by the four-digit year.
     */
    private void updateLabel(Calendar c, TextView t) {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        t.setText(sdf.format(c.getTime()));
        Log.v("DATEIN", "updateLAbel= "+sdf.format(c.getTime()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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
            case R.id.buttonMooringDate:
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);


                    // A zero-length label in either field stops the step with a toast.
                    if ((textViewDateIn.getText().toString().length() == 0) || (textViewDateOut.getText().toString().length() == 0)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.message_forbidden_update), Toast.LENGTH_SHORT).show();
                    }else{
                        // The dates are compared at day level. Because after() is strict, an
                        // arrival equal to the departure passes, and an arrival of today passes.
                        Date in = getZeroTimeDate(myCalendarIn.getTime());
                        Date out = getZeroTimeDate(myCalendarOut.getTime());
                        Date current = getZeroTimeDate(Calendar.getInstance().getTime());
                        // For example, an arrival on day 10 and a departure on day 9 shows the
                        // first booking message. An arrival before today shows the second.
                        if (in.after(out)){
                            Toast.makeText(getActivity(), getResources().getString(R.string.message_date_booking_1), Toast.LENGTH_SHORT).show();
                        }else if (current.after(in)){
                            Toast.makeText(getActivity(), getResources().getString(R.string.message_date_booking_2), Toast.LENGTH_SHORT).show();
                        }else{

                            // The host receives the label texts in dd/MM/yyyy form, not Date
                            // objects.
                            mListener.onFragmentInteraction(CODE_DATE, textViewDateIn.getText().toString(), textViewDateOut.getText().toString());
                        }
                    }
        }
    }
    /**
     * Copies the date into a fresh Calendar in the default time zone and zeroes hour, minute,
     * second and millisecond, leaving the input Date unchanged. For example, 14:30:15.250 becomes
     * 00:00:00.000 on the same day.
     */
    public static Date getZeroTimeDate(Date fecha) {
        Date res = fecha;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fecha);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        res = calendar.getTime();

        return res;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String code, String value1, String value2);
    }

}
