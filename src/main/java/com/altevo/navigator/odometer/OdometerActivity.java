/*
 * Shows the odometer totals and the recorded journey history on pager tabs, and passes the
 * fragments' requests on to the application's Odometer. The Odometer pushes live values back
 * through the static instance, which is set in onCreate and cleared in onDestroy. Type changes are
 * not applied directly. They are written to shared preferences, and the Odometer's preference
 * listener then switches the type.
 */
package com.altevo.navigator.odometer;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Activity showing the odometers and the history of the recorded journeys.
 */
public class OdometerActivity  extends MpfcActivity implements OdometersFragment.OnFragmentInteractionListener, HistoryFragment.OnFragmentInteractionListener
{
    @Override
    public ArrayList<Journey> getJourneys(int journey_count, int offset)
    {
        // The odometer comes from the application and may be null. Every method here checks for
        // that, and this one returns null in that case.
        if( odometer != null )
        {
            return odometer.data.getJourneys(journey_count,offset);
        }
        return null;
    }

    /**
     * Updates current values of odometers to the GUI
     */
    public void updateOdometerDisplay(String location, float journeyDistance, long journeyTime)
    {
        // The fragment is found only after the pager has created that page; until then the update
        // is dropped. The view update is posted to the UI thread, so callers on other threads can
        // use this method.
        OdometersFragment tab0 = (OdometersFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:2131428931:0");
        if (tab0 != null)
            tab0.getActivity().runOnUiThread(tab0.updateViewRunner(journeyTime,location,journeyDistance));
    }

    /**
     * Static access to the class instance.
     */
    public static OdometerActivity instance = null;

    @Override
    public Odometer.OdometerType getOdometerType()
    {
        if( odometer != null )
            return odometer.type;
        else
            return Odometer.OdometerType.ODOMETER_OFF;
    }
    
    @Override
    public void setOdometerType( Odometer.OdometerType odometer_type )
    {
        if( odometer != null )
        {
            // The value is stored as the ordinal in string form, for example ODOMETER_PRIVATE as
            // "1". The Odometer parses it back and indexes OdometerType.values(), finishes the
            // running journey under the old type and starts a new one.
            if( odometer_type != odometer.type )
            {
                SharedPreferences.Editor sp_editor = odometer.preferences.edit();
                sp_editor.putString(this.getString(R.string.cfg_odo_type), Integer.toString(odometer_type.ordinal()));
                sp_editor.apply();
            }
        }
    }

    @Override
    public void onJourneyRestart()
    {
        if( odometer != null )
        {
            // Stores the running journey if it is long enough, then starts a new one at the latest
            // known position.
            odometer.resetJourney(this);
        }
    }

    @Override
    public void onOdometerValuesChanged(float business, float provate )
    {
        if( odometer != null )
        {
            // The totals are static on Odometer, so they take effect at once. They are saved under
            // the same keys the Odometer rewrites after each fix.
            Odometer.businessDistance = business;
            Odometer.privateDistance = provate;
            SharedPreferences.Editor sp_editor = odometer.preferences.edit();
            sp_editor.putFloat(this.getString(R.string.cfg_odo_business), Odometer.businessDistance);
            sp_editor.putFloat(this.getString(R.string.cfg_odo_private), Odometer.privateDistance);
            sp_editor.apply();
        }
    }

    public Odometer odometer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme( MpfcActivity.getThemeStyle(this) );

        super.onCreate(savedInstanceState);

        instance = this;
        odometer = ((NavigatorApplication) getApplication()).odometer;

        setContentView(R.layout.activity_odometer);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        // the adapter returns a fragment for each of the tabs
        OdometerFragmentPagerAdapter sectionsPagerAdapter = new OdometerFragmentPagerAdapter(getSupportFragmentManager(), 0);
        // The pager shows as many pages as the layout declares tabs.
        sectionsPagerAdapter.tabCount = tabLayout.getTabCount();
        viewPager.setAdapter(sectionsPagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Together with the page change listener above, this keeps the selected tab and the pager
        // page in step in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        MpfcActivity.setupToolbar( findViewById(R.id.my_toolbar), findViewById(R.id.viewpager), false, null, getResources() );
    }

    @Override
    public void onDestroy()
    {
        // Clearing the reference stops the Odometer from updating a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the selected page
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(savedInstanceState.getInt("current_tab"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Save the state of the tab component
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        savedInstanceState.putInt("current_tab",tabLayout.getSelectedTabPosition());
    }
}
