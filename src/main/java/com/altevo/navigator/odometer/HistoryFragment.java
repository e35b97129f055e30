/*
 * Shows the recorded journeys for one chosen year and month. The host context must implement
 * OnFragmentInteractionListener; onAttach captures it, and showJourneys asks it for that month's
 * journeys whenever either spinner's selection changes. Spinner positions map directly to values:
 * year position 0 is 2000 and month position 0 is month 1. onSaveInstanceState saves both
 * selections and whether a list was shown, and onCreateView restores them. On first creation it
 * selects the current year and month instead.
 */
package com.altevo.navigator.odometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

@SuppressWarnings( "unused" )
public class HistoryFragment extends Fragment
{
    /**
     * getJourneys receives a 1-based month; a null or empty result clears the list.
     */
    public interface OnFragmentInteractionListener
    {
        ArrayList<Journey> getJourneys( int year, int month );
    }

    public OnFragmentInteractionListener listener;
    public Spinner yearSpinner;
    public Spinner monthSpinner;
    public ListView journeysListView;


    public HistoryFragment()
    {
    }


    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Throwing here makes a host without the interface fail at attach time, not later inside
        // showJourneys.
        if ( context instanceof OnFragmentInteractionListener )
        {
            listener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.fragment_history, container, false );

        journeysListView = (ListView) v.findViewById( R.id.journeysHistoryListView );

        // year selector
        final ArrayAdapter<String> adapterYear = new ArrayAdapter<String>( getContext(), R.layout.lv_spinner );

        // Adds 51 entries, where position i is year 2000 + i; both the now.year - 2000 selection
        // and showJourneys depend on this mapping.
        for ( int i = 2000; i <= 2050; i++ )
        {
            adapterYear.add( Integer.toString( i ) );
        }

        yearSpinner = (Spinner) v.findViewById( R.id.yearSpinner );
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter( adapterYear );
        yearSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id )
            {
                showJourneys();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent )
            {
                showJourneys();
            }
        } );


        // month selector
        monthSpinner = (Spinner) v.findViewById( R.id.monthSpinner );
        // Month position 0 is the first name in months_names, which matches the 0-based Time.month
        // used below.
        final ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource( getContext(),
                R.array.months_names, R.layout.lv_spinner );
        adapterMonth.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        monthSpinner.setAdapter( adapterMonth );
        monthSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> adapterView, View view, int i, long l )
            {
                showJourneys();
            }


            @Override
            public void onNothingSelected( AdapterView<?> adapterView )
            {
                showJourneys();
            }
        } );


        // restore the state saved in onSaveInstanceState
        final String KEY_HISTORY_YEAR      = "current_history_year";
        final String KEY_HISTORY_MONTH     = "current_history_month";
        final String KEY_HISTORY_DISPLAYED = "current_history_displayed";

        if ( savedInstanceState != null )
        {
            // The saved values are item ids, which equal positions for an ArrayAdapter, so they
            // can be passed straight to setSelection.
            yearSpinner.setSelection( savedInstanceState.getInt( KEY_HISTORY_YEAR ) );
            monthSpinner.setSelection( savedInstanceState.getInt( KEY_HISTORY_MONTH ) );

            // The saved flag is true only if the last showJourneys found journeys, so the list is
            // reloaded only in that case.
            if ( savedInstanceState.getBoolean( KEY_HISTORY_DISPLAYED ) )
            {
                showJourneys();
            }
        }
        else
        {
            Time now = new Time();
            now.setToNow();
            // Time.month is 0-based like the month spinner; March 2024 gives year position 24 and
            // month position 2.
            yearSpinner.setSelection( now.year - 2000 );
            monthSpinner.setSelection( now.month );
        }

        return v;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener makes updateViewRunner skip reloading once the fragment is
        // detached.
        listener = null;
    }


    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        final String KEY_HISTORY_YEAR      = "current_history_year";
        final String KEY_HISTORY_MONTH     = "current_history_month";
        final String KEY_HISTORY_DISPLAYED = "current_history_displayed";

        outState.putInt( KEY_HISTORY_YEAR,      (int) yearSpinner.getSelectedItemId()  );
        outState.putInt( KEY_HISTORY_MONTH,     (int) monthSpinner.getSelectedItemId() );
        // A non-null adapter means the last showJourneys call displayed at least one journey.
        outState.putBoolean( KEY_HISTORY_DISPLAYED, journeysListView.getAdapter() != null );
    }


    /** Reloads the shown month (after a journey was recorded). */
    public Runnable updateViewRunner()
    {
        return () -> {
            // Skips the reload when the runner fires before onCreateView has set the list or after
            // onDetach has cleared the listener.
            if ( journeysListView != null && listener != null )
                showJourneys();
        };
    }


    public void showJourneys()
    {
        // Year position 24 and month position 2 give year 2024 and month 3.
        int year  = (int) ( yearSpinner.getSelectedItemId() + 2000 );
        int month = (int) (  1 + monthSpinner.getSelectedItemId() );

        ArrayList<Journey> journeys = listener.getJourneys( year, month );
        if ( journeys != null && !journeys.isEmpty() )
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( getContext() );
            // The unit setting defaults to "1", and only "1" selects metric display.
            String setting_unitsystem = sharedPref.getString(getString(R.string.cfg_app_unitsystem), "1");
            JourneysListAdapter ja = new JourneysListAdapter( OdometerActivity.instance, R.layout.odometer_journey, journeys );
            ja.metric = ( setting_unitsystem.equals( "1" ) );
            journeysListView.setAdapter( ja );
        }
        else
        {
            // A null adapter empties the list, and onSaveInstanceState then records that nothing
            // was displayed.
            journeysListView.setAdapter( null );
        }
    }
}
