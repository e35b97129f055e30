/*
 * Shows the business, private and total odometers plus the running journey, and wires their
 * controls. onAttach stores the host as listener when it implements OnFragmentInteractionListener.
 * onCreateView reads the odometer type from the listener to preset the spinner, and the spinner
 * and restart button send user choices back through it. The clear and calculate buttons are handed
 * to OdometerButtonListener, which calls updateOdometers after changing Odometer's static
 * distances. The navigation-only checkbox and the unit labels come from the default shared
 * preferences each time the view is created.
 */
package com.altevo.navigator.odometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

public class OdometersFragment extends Fragment implements Spinner.OnItemSelectedListener {

    /**
     * Callbacks the host activity implements; getOdometerType is queried during onCreateView and
     * setOdometerType after each spinner choice.
     */
    public interface OnFragmentInteractionListener {
        void onOdometerValuesChanged(float business_odo, float private_odo);
        void setOdometerType(Odometer.OdometerType type);
        Odometer.OdometerType getOdometerType();
        void onJourneyRestart();
    }

    /**
     * Stays null until onAttach finds a matching context, and is reset to null by onDetach.
     */
    public OnFragmentInteractionListener listener;

    public OdometersFragment() {

    }

    /**
     * These view references are bound in onCreateView and are null before it runs.
     */
    public OdometerWidget businessOdometer;
    public OdometerWidget privateOdometer;
    public OdometerWidget totalOdometer;
    public OdometerWidget journeyOdometer;

    public CheckBox navigationOnlyCheckBox;

    public TextView businessUnit;
    public TextView privateUnit;
    public TextView totalUnit;
    public TextView journeyStartValue;
    public TextView journeyTimeValue;
    public TextView currentJourneyUnit;

    public Spinner activeOdometerSpinner;

    /**
     * Updates both odometer quantities with new values.
     * @param business new business value
     * @param priv_ new private value
     */
    public void updateOdometers(float business, float priv_)
    {
        // Posts to the UI thread so callers need not already be on it; getActivity must be
        // non-null, so the fragment has to be attached. The total is recomputed from the two
        // inputs, e.g. 12.5 and 3.0 show 15.5.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set odometers
                businessOdometer.setValue(business);
                privateOdometer.setValue(priv_);
                totalOdometer.setValue(business + priv_);
            }
        });
    }

    /**
     * Shows the running journey: where it started, its time and its distance (metres).
     */
    public Runnable updateViewRunner(long journeyTime, String location, float journeyDistance)
    {
        // Returns a Runnable instead of updating at once, so the caller decides where it runs; the
        // null check skips the update while the views are not yet bound.
        return () -> {
            if (journeyStartValue == null)
                return;
            journeyStartValue.setText(location);
            // journeyTime is in milliseconds: 3725000 ms gives s = 3725, shown as 1:02:05. Hours
            // do not wrap, so 100 hours prints 100:00:00.
            long s = journeyTime / 1000;
            journeyTimeValue.setText(String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
            journeyOdometer.setValue(journeyDistance);
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface leave listener null.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_odometers, container, false);

        businessOdometer = view.findViewById(R.id.businessOdometerWidget);
        privateOdometer = view.findViewById(R.id.privateOdometerWidget);
        totalOdometer = view.findViewById(R.id.totalOdometerWidget);
        navigationOnlyCheckBox = view.findViewById(R.id.odometerOnlyNavigation);
        businessUnit = view.findViewById(R.id.unitBusiness);
        privateUnit = view.findViewById(R.id.unitPrivate);
        totalUnit = view.findViewById(R.id.unitTotal);
        journeyStartValue = view.findViewById(R.id.journeyStartValueTextView);
        journeyOdometer = view.findViewById(R.id.journeyOdometerWidget);
        journeyTimeValue = view.findViewById(R.id.journeyTimeValueTextView);
        currentJourneyUnit = view.findViewById(R.id.unitCurrentJrn);

        // Restarting asks for confirmation first and forwards to the host only on a positive
        // answer while a listener is attached.
        Button restartButton = view.findViewById(R.id.startNewJourneyButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show question dialog
                CommonDlgs.createQuestionDialog(getContext(), R.string.caption_odometer,
                        R.string.text_question_restart_journey, new CommonDlgs.onQuestionButton() {
                    @Override
                    public void onResult(boolean result) {

                    }

                    @Override
                    public void onPositive() {
                        if(listener != null)
                        {
                            listener.onJourneyRestart();
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }
        });

        //buttons
        ((ImageButton)view.findViewById(R.id.businessOdometerClearButton)).
                setOnClickListener(new OdometerButtonListener(this,
                                                    OdometerButtonListener.CLEAR_BUSINESS_ODOMETER));

        ((ImageButton)view.findViewById(R.id.privateOdometerClearButton)).
                setOnClickListener(new OdometerButtonListener(this,
                        OdometerButtonListener.CLEAR_PRIVATE_ODOMETER));
        ((ImageButton)view.findViewById(R.id.businessOdometerCalculateButton)).
                setOnClickListener(new OdometerButtonListener(this,
                        OdometerButtonListener.CALCULATE_BUSINESS_ODOMETER));
        ((ImageButton)view.findViewById(R.id.privateOdometerCalculateButton)).
                setOnClickListener(new OdometerButtonListener(this,
                        OdometerButtonListener.CALCULATE_PRIVATE_ODOMETER));
        //spinner
        activeOdometerSpinner = view.findViewById(R.id.activeOdometerSpinner);
        // Entry order in odometer_types_names must match the positions used here and in
        // onItemSelected: 0 business, 1 private, 2 off.
        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.odometer_types_names, R.layout.lv_spinner);

        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activeOdometerSpinner.setAdapter(spinner_adapter);

        // Requires listener to have been set by onAttach. Any type other than business or private,
        // including ODOMETER_OFF, selects position 2.
        if(listener.getOdometerType() == Odometer.OdometerType.ODOMETER_BUSINESS) {
            activeOdometerSpinner.setSelection(0);
        }else{
            if(listener.getOdometerType() == Odometer.OdometerType.ODOMETER_PRIVATE) {
                activeOdometerSpinner.setSelection(1);
            }else{
                activeOdometerSpinner.setSelection(2);
            }
        }

        // Registered after the initial selection has been set from the host's current type.
        activeOdometerSpinner.setOnItemSelectedListener(this);

        //shared preferences
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to unchecked when the key was never stored; each later toggle is written back
        // straight away with apply.
        navigationOnlyCheckBox.setChecked(pref.getBoolean(getString(R.string.cfg_odo_behaviour),
                false));
        navigationOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean(getString(R.string.cfg_odo_behaviour), checked);
                ed.apply();
            }
        });

        // Fills the widgets from the static values in Odometer, the same fields
        // OdometerButtonListener updates.
        updateOdometers(Odometer.businessDistance, Odometer.privateDistance);

        //units
        String systemUnits = pref.getString(getString(R.string.cfg_app_unitsystem), "1");

        // The unit setting defaults to "1", shown as km; any other stored value labels all four
        // units as miles. Only the labels change, and the values given to the widgets are not
        // converted here.
        if(systemUnits.equals("1"))//metric
        {
            businessUnit.setText(R.string.gpx_distance_km_suffix);
            privateUnit.setText(R.string.gpx_distance_km_suffix);
            totalUnit.setText(R.string.gpx_distance_km_suffix);
            currentJourneyUnit.setText(R.string.gpx_distance_km_suffix);
        }else{
            businessUnit.setText(R.string.units_miles);
            privateUnit.setText(R.string.units_miles);
            totalUnit.setText(R.string.units_miles);
            currentJourneyUnit.setText(R.string.units_miles);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps callbacks from reaching a detached activity; the
        // restart dialog checks for this null.
        listener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Maps the position back to a type, the inverse of the selection made in onCreateView; any
        // position other than 0 or 1 turns the odometer off.
        if(i == 0)//business
        {
            listener.setOdometerType(Odometer.OdometerType.ODOMETER_BUSINESS);
        }else {
            if (i == 1) {//private
                listener.setOdometerType(Odometer.OdometerType.ODOMETER_PRIVATE);
            }else{//none
                listener.setOdometerType(Odometer.OdometerType.ODOMETER_OFF);
            }
        }
    }

    /**
     * When nothing is selected, the current odometer type stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
