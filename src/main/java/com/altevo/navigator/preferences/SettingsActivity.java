/*
 * Hosts the settings screens in a single activity. A HeaderFragment starts in the settings
 * container; a preference that names a fragment opens it as a dialog or as a back-stack
 * replacement, and the toolbar title follows the chosen preference. handleAction maps action
 * strings to work. Most actions end the activity with RESULT_OK and an intent whose extras tell
 * the caller what to do next, such as restart or download. The serial port and dataset actions
 * work on the NavigatorApplication instance. Activity results, and fragment results under key "2"
 * such as the scout download request, go to SettingsResultHandler.
 */
package com.altevo.navigator.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.commands.serial.SerialReader;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.scheme_editor.SchemeEditorActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import unnamed.FragmentListener;
import unnamed.SettingsResultHandler;

// Settings/Preferences
public class SettingsActivity extends MpfcActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, PreferenceFragmentExecutable, MapManagerPreferenceFragment.MapManagerPreferenceFragmentListener {

    /**
     * Toolbar title; it is set on each preference navigation and saved across recreation under
     * "settingsActivityTitle".
     */
    public TextView titleView;

    public ActivityResultLauncher<Intent> resultLauncher;

    public static final int[] preferenceXmlIds = {
            R.xml.pref_navigation,
            R.xml.pref_localisation,
            R.xml.pref_app_customisation,
            R.xml.pref_map_customisation,
            R.xml.pref_map_manager,
            R.xml.pref_orientation,
            R.xml.pref_advanced,
            R.xml.pref_app_testing,
    };

    /** Offers the premium features of a group (R.id.group_everything: all of them). */
    public static void showPurchaseDialog(androidx.fragment.app.FragmentActivity activity, int group)
    {
        com.altevo.navigator.utils.Flavors.showPremiumFeatures(activity, new String[0]);
    }

    @Override
    public boolean onPreferenceStartFragment( @NonNull PreferenceFragmentCompat caller, @NonNull Preference pref )
    {
        Bundle args = pref.getExtras();

        // The class comes from the preference's fragment attribute and is built through the
        // manager's factory; it then gets the preference extras as its arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(), pref.getFragment() );
        fragment.setArguments( args );
        fragment.setTargetFragment( caller, 0 );

        // The caller is cast to HeaderFragment, so an AboutFragment must be opened from the header
        // screen; any other caller throws ClassCastException.
        if (fragment instanceof AboutFragment)
        {
            ((AboutFragment)fragment).headerFragment = (HeaderFragment) caller;
        }


        if (fragment instanceof DialogFragment)
        {
            DialogFragment newFragment = (DialogFragment) fragment;
            // Dialog fragments show on top, tagged with the preference key, and never enter the
            // settings container.
            newFragment.show(getSupportFragmentManager(), pref.getKey() );
        }
        else
        {
            // Replace the existing Fragment with the new Fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace( R.id.settings, fragment, null );
            // Goes on the back stack so back or up returns to the calling screen.
            transaction.addToBackStack( null );
            transaction.commit();
        }
        // The title changes for dialogs too, not only for replaced screens.
        titleView.setText( pref.getTitle() );

        return true;
    }

    public void handleAction( String action )
    {
        Bundle b;
        // An action string with no matching case has no effect.
        switch (action)
        {
            case "ACTION_SHOW_PREMIUM_FEATURES":
                b = new Bundle();
                b.putString(getString(R.string.extra_show_premium_features_screen), "subscription_premium_alternative_routes");
                // The same extra key carries a string here (the screen to show) but a boolean in
                // the next case.
                finishWithResult(b);
                break;

            case "ACTION_SHOW_PREMIUM_FEATURES_SCREEN":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_show_premium_features_screen), true);
                finishWithResult(b);
                break;

            case "ACTION_APP_KEY_DOWNLOAD":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_restart), true);
                b.putBoolean(getString(R.string.extra_download_key), true);
                finishWithResult(b);
                break;

            case "ACTION_APP_KEY_WRITE":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_restart), true);
                // Writes the app key through the installation object, then asks the caller to
                // restart.
                NavigatorApplication.instance.getInstallation().writeAppKey(new String[]{"RUFKPFQWDGHTP3QSVURTP3QWZ", null});
                finishWithResult(b);
                break;

            case "ACTION_EXTRA_LANG":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_lang), true);
                finishWithResult(b);
                break;

            case "ACTION_EXTRA_DOWNLOAD_SOUNDS":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_download_sounds), true);
                finishWithResult(b);
                break;

            case "ACTION_RESTART":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_restart), true);
                finishWithResult(b);
                break;

            case "ACTION_FINISH_EXIT":
                b = new Bundle();
                finishWithResult(b);
                break;

            case "ACTION_COLOR_THEME":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_color_theme), true);
                finishWithResult(b);
                break;

            case "ACTION_START_SCHEME_EDITOR":
                // The scheme editor is started with MapActivity.instance as its context; this
                // activity then ends with a restart request.
                Intent i = new Intent(MapActivity.instance, SchemeEditorActivity.class);
                startActivity(i);

                b = new Bundle();
                b.putBoolean(getString(R.string.extra_restart), true);
                finishWithResult(b);
                break;

            case "ACTION_RENDERER_CHANGED":
                b = new Bundle();
                b.putBoolean(getString(R.string.extra_renderer_changed), true);
                finishWithResult(b);
                break;

            case "ACTION_OPEN_SERIAL_PORT":
            {
                NavigatorApplication app = NavigatorApplication.instance;
                // Any previous reader is stopped, its port closed, and then replaced. The thread
                // starts only if the new reader reports ready.
                if (app.serialReader != null)
                {
                    app.serialReader.stop();
                    if (app.serialPort != null)
                    {
                        app.serialPort.jniClose();
                        app.serialPort = null;
                    }
                }
                app.serialReader = new SerialReader( app.cmdHandler );
                if (app.serialReader.ready)
                    app.serialReader.thread.start();
            }
            break;

            case "ACTION_CLOSE_SERIAL_PORT":
            {
                NavigatorApplication app = NavigatorApplication.instance;
                // The same shutdown as opening the port, but no new reader is started; the stopped
                // reader stays referenced.
                if (app.serialReader != null)
                {
                    app.serialReader.stop();
                    if (app.serialPort != null)
                    {
                        app.serialPort.jniClose();
                        app.serialPort = null;
                    }
                }
            }
            break;

            case "ACTION_FREE_DATA":
                switchDataset("earth_osm");
                break;

            case "ACTION_COMMERCIAL_DATA":
                switchDataset("earth_ta");
                break;
        }
    }

    public void switchDataset( String dataSet )
    {
        NavigatorApplication app = NavigatorApplication.instance;
        // Acts only when no dataset is set or the requested one differs; choosing the current
        // dataset does nothing. For example, with "earth_osm" active, ACTION_COMMERCIAL_DATA sets
        // "earth_ta" and finishes with a restart request.
        if (app.isDataSetUnset() || !app.getDataSet().equals(dataSet))
        {
            // Only these two names are accepted; any other name is logged and ignored, and the
            // activity stays open.
            if ( dataSet.equals("earth_ta")
                 ||
                 dataSet.equals("earth_osm") )
            {
                app.setDataSet(dataSet);

                Bundle b = new Bundle();
                b.putBoolean(getString(R.string.extra_restart), true);
                finishWithResult(b);
            }
            else
                LogCore.instance.error("Unknown dataset " + dataSet + "!!!");
        }
    }

    public void finishWithResult(Bundle b) {
        // The bundle becomes the extras of the result intent, which the activity that started
        // settings reads.
        setResult(RESULT_OK, new Intent().putExtras(b));
        finish();
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        super.setTheme(getThemeStyle(this));

        // Registered during onCreate because result launchers must be registered before the
        // activity starts.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SettingsResultHandler(this));

        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_activity );

        titleView = findViewById( R.id.toolbar_title );

        // On recreation the fragment manager restores the open screen itself, so only the title is
        // restored; a new HeaderFragment would replace the restored screen.
        if (savedInstanceState == null)
        {
            // Display the fragment as the main content.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace( R.id.settings, new HeaderFragment(), null );
            transaction.commit();
        }
        else
            titleView.setText( savedInstanceState.getCharSequence("settingsActivityTitle") );

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentListener(this, 1));

        Toolbar myToolbar = (Toolbar) findViewById( R.id.my_toolbar );
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled( false );
            actionBar.setDisplayHomeAsUpEnabled( true );
        }

        // Listens for request key "2", which ScoutPreferencesAdapter's download button posts; the
        // listener is tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener(Integer.toString(2), this, new SettingsResultHandler(this));
        
        applyToolbarLayout(findViewById( R.id.my_toolbar ), findViewById( R.id.settings ), true, null, getResources());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the title of the open sub-screen for the restore branch in onCreate.
        outState.putCharSequence( "settingsActivityTitle", titleView.getText() );
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops one sub-screen, and falls to the default up handling only when the back
        // stack is empty.
        if (getSupportFragmentManager().popBackStackImmediate())
            return true;
        return super.onSupportNavigateUp();
    }
}
