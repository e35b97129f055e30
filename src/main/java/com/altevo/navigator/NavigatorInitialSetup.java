/*
 * Activity for the first-run setup: it opens with InitialFragment in R.id.container and swaps in
 * whatever fragment a tapped preference names, keeping each step on the back stack. Back pops one
 * step at a time and, on the first page, records a cancel event and quits the app.
 */
package com.altevo.navigator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.preferences.InitialFragment;
import com.altevo.navigator_pro_truck.R;

public class NavigatorInitialSetup extends MpfcActivity
    implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
    @Override
    public boolean onPreferenceStartFragment( PreferenceFragmentCompat caller, Preference pref )
    {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // The fragment class comes from the preference's fragment attribute, so a preference
        // screen can chain to the next one without code here; its extras become the new fragment's
        // arguments and the caller becomes its target.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment() );
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.container, fragment, null);
        // Adding to the back stack is what lets onBackPressed pop back to the previous page.
        t.addToBackStack(null);
        // fragment open transition
        t.setTransition(4097);
        t.commit();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        if ( getSupportFragmentManager().getBackStackEntryCount() == 0 )
        {
            super.onBackPressed();

            if ( NavigatorApplication.instance != null )
            {
                Headquarters.sendEvent( "mpfc_initial_setup", "canceled_on_first_page" );
                NavigatorApplication.instance.quitApp( true );
            }
        }
        else
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme( MpfcActivity.getThemeStyle( this ) );
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_initial_setup);
        // After recreation the fragment manager restores the shown fragment itself, so adding
        // InitialFragment again would stack a duplicate.
        if ( savedInstanceState == null )
        {
            // Display the fragment as the main content.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.container, new InitialFragment(), null);
            t.commit();
        }
    }
}
