/*
 * Drives the settings screens under Robolectric: each test starts the app through FirstStart,
 * opens SettingsActivity from the map, and works one header's preferences, dialogs or lists as a
 * user would. The helpers open a header and return the fragment it shows, open a dialog from a row
 * of that screen, hand the finished settings' result back to MapActivity, and wait for the map
 * manager the map starts. Assertions then read shared preferences, Core properties,
 * NavigatorApplication state, the map's state or the result intent's extras. The FirstStart field
 * is shared by the helpers' callers and is closed after each test.
 */
package com.altevo.navigator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.vehiclesmanager.RouteEngineParametersFragment;
import com.altevo.navigator.vehiclesmanager.VehicleSetupFragment;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** What the settings headers do: their results that return to the map, and the settings that reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class SettingsResultsTest
{
    /**
     * JUnit builds a new instance for each test method, so every test gets its own FirstStart,
     * whose firstStart() yields the MapActivity the settings are opened from.
     */
    private final FirstStart start = new FirstStart();

    /**
     * Runs after each test: the start is closed first, then its server is stopped with the
     * argument 0.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /**
     * Clicks the header row and idles the looper so the fragment transaction commits. Any
     * DialogFragment among the manager's fragments wins, since some headers (Voice, for one) open
     * as dialogs. If there is none, the fragment now in the R.id.settings container is returned.
     * The first DialogFragment in the list is taken, so a dialog still attached from an earlier
     * step would be returned in place of the new screen.
     */
    private static Fragment open(SettingsActivity settings, String header)
    {
        SettingsTest.header(settings, header).performClick();
        FirstStart.idle();
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment)
                return f;
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The dialog of the given class, opened from its row on the settings screen under header. */
    private static <T extends Fragment> T openDialog(SettingsActivity settings, String header, Class<T> type)
    {
        // The header must lead to a PreferenceFragmentCompat, or the cast throws. Only the
        // screen's direct children are scanned, so a row nested inside a category is not found.
        // Every row whose fragment class name equals type's is clicked, not just the first. If no
        // fragment of the type is attached after idling, null comes back and the caller fails on
        // its first use of it.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) open(settings, header);
        for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++)
            if (type.getName().equals(screen.getPreferenceScreen().getPreference(i).getFragment()))
                screen.getPreferenceScreen().getPreference(i).performClick();
        FirstStart.idle();
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** The settings finished: their result goes back to the map, as Android hands it to MapActivity (request 6). */
    private static void returnToMap(MapActivity map, SettingsActivity settings)
    {
        // The settings must already be finishing with RESULT_OK. receiveResult finds the pending
        // request by the requesting intent, so this intent names SettingsActivity, the activity
        // the map started for result. The settings' result intent is passed on unchanged, and
        // idling lets the map act on it.
        assertTrue(settings.isFinishing());
        ShadowActivity shadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(map).receiveResult(new Intent(map, SettingsActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        FirstStart.idle();
    }

    /** The map manager the map started (request 8), in its mode. */
    private static Intent startedMapManager(MapActivity map, String mode)
    {
        // Polls for up to ten seconds of wall time, idling each turn, because the map may start
        // the manager only after work queued on the looper. If time runs out, started stays null
        // and the next line fails with a NullPointerException rather than an assertion message.
        // The mode is read through the extra_mode key.
        long end = System.currentTimeMillis() + 10_000;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(map).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertEquals(MapManagerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8, started.requestCode);
        assertEquals(mode, started.intent.getStringExtra(map.getString(R.string.extra_mode)));
        return started.intent;
    }

    @Test
    public void theMapsHeaderOpensTheMapManagerToDownloadAndTheShopToBuy()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        // The download row needs no returnToMap: the manager appears among the map's started
        // activities straight after the click.
        PreferenceFragmentCompat maps = (PreferenceFragmentCompat) open(settings, "Maps");
        maps.findPreference(settings.getString(R.string.cfg_map_download)).performClick();
        FirstStart.idle();
        startedMapManager(map, "DOWNLOAD");

        // the free data set: buying switches to the commercial data and opens the shop
        assertTrue(NavigatorApplication.instance.isOsmDataSet());
        // The buy row is clicked on the same screen; afterwards isOsmDataSet must read false where
        // it read true before.
        maps.findPreference(settings.getString(R.string.cfg_map_buy)).performClick();
        FirstStart.idle();
        startedMapManager(map, "BUY");
        assertFalse(NavigatorApplication.instance.isOsmDataSet());
    }

    @Test
    public void theSpeedCameraDownloadReturnsToTheMapWhichOpensTheDownload()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        // Speed cameras shows a ScoutPreferencesFragment, not a dialog. Its rows are SpItem
        // entries, and the loop stops at the first ACTION row keyed DOWNLOAD.
        ScoutPreferencesFragment cameras = (ScoutPreferencesFragment) open(settings, "Speed cameras");
        ListAdapter rows = cameras.listView.getAdapter();
        Button download = null;
        for (int i = 0; i < rows.getCount() && download == null; i++)
            if (((SpItem) rows.getItem(i)).type == SpItem.ItemType.ACTION && "DOWNLOAD".equals(((SpItem) rows.getItem(i)).key))
                download = rows.getView(i, null, cameras.listView).findViewById(R.id.button);
        download.performClick();
        FirstStart.idle();
        // Unlike the maps header, this download finishes the settings with a result, and the map
        // starts the manager only once it receives it, with the speed-camera extra set true.
        returnToMap(map, settings);
        assertTrue(startedMapManager(map, "DOWNLOAD").getBooleanExtra(map.getString(R.string.extra_download_speedcameras), false));
    }

    @Test
    public void mapScalesChosenInMapAppearanceReachTheMap()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        MapScaleDialogFragment dialog = openDialog(settings, "Map appearance", MapScaleDialogFragment.class);
        // Both bars are set before OK is pressed. The positive button is looked up on a framework
        // android.app.AlertDialog, not the appcompat one used by the theme and data set dialogs
        // below, so the cast depends on which class this dialog builds.
        dialog.textSeekBar.setProgress(180);
        dialog.iconSeekBar.setProgress(4);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // Map.getInstance() is read directly, so the scale must reach the map without the settings
        // finishing.
        assertEquals(180, Map.getInstance().getScale(16));
        assertEquals(10, Map.getInstance().getScale(1)); // the smallest scale allowed
    }

    @Test
    public void advancedSendsTheLogsByMailAndARendererChangeAsksTheMapToRestart() throws Exception
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        // A known log file is written into the installation's log directory so the mail intent has
        // a file name the test can look for among the attachments.
        File log = new File(NavigatorApplication.instance.getInstallation().getLogDir(), "navigator_test.log");
        Files.write(log.toPath(), "a line of log".getBytes(StandardCharsets.UTF_8));
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) open(settings, "Advanced");

        advanced.findPreference(settings.getString(R.string.cfg_send_logs)).performClick();
        FirstStart.idle();
        // The send may come wrapped in a chooser; in that case the real intent is unwrapped from
        // EXTRA_INTENT before its action is checked.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(mail.getAction()))
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment list is the failure message, so a miss shows what was attached; a null
        // list fails the assertion instead of throwing.
        assertTrue(String.valueOf(attached), attached != null && attached.toString().contains("navigator_test.log"));

        ListPreference renderer = advanced.findPreference(settings.getString(R.string.cfg_renderer_type));
        // Picks the renderer type that is not current: with type 1 it is "2", with anything else
        // it is "1", so the value always changes.
        String other = NavigatorApplication.getRendererType() == 1 ? "2" : "1";
        // callChangeListener only runs the preference's listener, as a user change would, and must
        // accept; setValue then stores the value, which callChangeListener alone does not do.
        assertTrue(renderer.callChangeListener(other));
        renderer.setValue(other);
        FirstStart.idle();
        returnToMap(map, settings);
        // viewTree flattens the dialog's views into one string, which is also the failure message;
        // the restart question appears only after the map has received the result.
        String shown = FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(shown, shown.contains(map.getString(R.string.map_renderer_restart)));
    }

    @Test
    public void aboutShowsTheKeyCheckAndSevenTapsOnTheNameOpenThePublicTestingFeatures()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        AboutFragment about = (AboutFragment) open(settings, "About");
        // The key check answers asynchronously, so the status view is polled for up to ten seconds
        // until it holds any text.
        TextView status = about.getView().findViewById(R.id.new_key);
        long end = System.currentTimeMillis() + 10_000;
        while (status.getText().length() == 0 && System.currentTimeMillis() < end)
            FirstStart.idle();
        // the key server (its stand-in) refuses: the check reports an error
        assertEquals(settings.getString(R.string.about_error_new_key), status.getText().toString());

        View name = about.getView().findViewById(R.id.name);
        // Seven taps on the name raise the testing level to PUBLIC, which is checked right after.
        for (int i = 0; i < 7; i++)
            name.performClick();
        assertEquals(NavigatorApplication.AppTestingLevel.PUBLIC, NavigatorApplication.instance.testingLevel);
        // Navigating up must be handled, returning to the header list, where the Testing header
        // stays hidden at the PUBLIC level.
        assertTrue(settings.onSupportNavigateUp());
        FirstStart.idle();
        // the testing header is for the internal level only
        assertFalse(SettingsTest.header(settings, "Testing").isVisible());

        // the vehicles get the routing engine's page
        VehicleSetupFragment vehicles = (VehicleSetupFragment) open(settings, "Vehicles");
        // The vehicle setup has three tabs; the third, at index 2, holds the engine's parameters
        // page.
        assertEquals(3, vehicles.tabs.getTabCount());
        vehicles.tabs.getTabAt(2).select();
        FirstStart.idle();
        RouteEngineParametersFragment engine = null;
        for (Fragment page : vehicles.getChildFragmentManager().getFragments())
            if (page instanceof RouteEngineParametersFragment)
                engine = (RouteEngineParametersFragment) page;
        // The page's second list item, at index 1, must start with "optimization = ".
        assertTrue(String.valueOf(engine.getListAdapter().getItem(1)).startsWith("optimization = "));
    }

    @Test
    public void withoutACompassItsSettingIsOffAndCalibrationSaysSoThenShowsTheSensorsAccuracy()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        // The compass switch is stored as true before the screen opens, so the screen itself must
        // turn it off.
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(settings);
        prefs.edit().putBoolean(settings.getString(R.string.cfg_map_compass_sensor), true).commit();
        PreferenceFragmentCompat orientation = (PreferenceFragmentCompat) open(settings, "Orientation");
        // With no compass, opening the screen both disables the row and overwrites the stored
        // value; the default of true in getBoolean makes the check fail if the key were removed
        // rather than set to false.
        assertFalse(orientation.findPreference(settings.getString(R.string.cfg_map_compass_sensor)).isEnabled());
        assertFalse(prefs.getBoolean(settings.getString(R.string.cfg_map_compass_sensor), true));

        // The calibration row starts CompassActivity through the settings; the test builds that
        // activity from the very intent, and setup() runs it through create, start and resume.
        orientation.findPreference(settings.getString(R.string.cfg_compass_calibration)).performClick();
        FirstStart.idle();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<CompassActivity> controller = org.robolectric.Robolectric.buildActivity(CompassActivity.class, started).setup();
        CompassActivity calibration = controller.get();
        FirstStart.idle();
        // The not-detected message must be in the latest dialog; dismissing it clears the screen
        // before the accuracy is driven.
        String shown = FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(shown, shown.contains(settings.getString(R.string.compass_not_detected)));
        ShadowDialog.getLatestDialog().dismiss();

        // the magnetic sensor reports a high accuracy: the status says calibrated
        android.hardware.Sensor magnetic = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        // A HIGH accuracy is reported straight to the activity's compass listener, and
        // Compass.update() pushes it on.
        calibration.compass.onAccuracyChanged(magnetic, android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        com.altevo.navigator.gps.Compass.update();
        // The expected text is the status label, a space and the platform's OK string; waitFor
        // polls until the calibration view shows exactly that.
        String calibrated = settings.getString(R.string.compass_calibration_status) + " " + settings.getString(android.R.string.ok);
        com.altevo.navigator.map.MapUser.waitFor("the calibrated status", () -> calibrated.equals(calibration.calibrationText.getText().toString()));
        controller.pause(); // its polling stops
    }

    @Test
    public void theMapLanguageReachesTheEngineAndAnAppLanguageIsAppliedByTheMap()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        PreferenceFragmentCompat localisation = (PreferenceFragmentCompat) open(settings, "Language and units");
        String mapKey = settings.getString(R.string.cfg_map_language);
        ListPreference mapLanguage = localisation.findPreference(mapKey);
        // Takes the second entry value, index 1, so the choice comes from the list itself rather
        // than a fixed code.
        String local = mapLanguage.getEntryValues()[1].toString();
        assertTrue(mapLanguage.callChangeListener(local));
        mapLanguage.setValue(local);
        FirstStart.idle();
        // The value reaches Core as an integer under the same key as the preference. The settings
        // must stay open, so a map language change needs no result for the map.
        assertEquals(Integer.parseInt(local), com.altevo.navigator.Core.getIntProperty(mapKey, -1));
        assertFalse(settings.isFinishing());

        String appKey = settings.getString(R.string.cfg_app_lang);
        ListPreference appLanguage = localisation.findPreference(appKey);
        // The app language, unlike the map language, finishes the settings with extra_lang set
        // true in the result.
        assertTrue(appLanguage.callChangeListener("en-rGB"));
        appLanguage.setValue("en-rGB");
        FirstStart.idle();
        returnToMap(map, settings);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(settings.getString(R.string.extra_lang), false));
        // comeBack brings the map back after it has applied the language; the stored string is
        // then read from Core, and the map must show its MENU screen.
        com.altevo.navigator.map.MapUser.comeBack(start);
        assertEquals("en-rGB", com.altevo.navigator.Core.getStringProperty(appKey, null));
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
    }

    /** Checks the row of a theme in the theme dialog's list, as the user taps its radio button. */
    private static void chooseTheme(ColorThemePreference dialog, String id)
    {
        // Theme ids are matched against the adapter's themeIds, which hold only the list currently
        // shown (light or dark), so an id from the other list ends in the AssertionError below.
        for (int i = 0; i < dialog.adapter.getCount(); i++)
            if (dialog.adapter.themeIds[i].equals(id))
            {
                // getView with a null convert view builds a new row whose tag holds the
                // ViewHolder; clicking its radio button runs the adapter's own listener.
                View row = dialog.adapter.getView(i, null, dialog.themesList);
                ((ColorThemeAdapter.ViewHolder) row.getTag()).radioButton.performClick();
                return;
            }
        throw new AssertionError("no theme " + id);
    }

    @Test
    public void aFreeDarkThemeIsUsedAfterTheMapRestartsAndAPremiumThemeAsksForThePurchase()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        ColorThemePreference dialog = openDialog(settings, "App appearance", ColorThemePreference.class);
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(settings);
        Button ok = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);

        // the dark themes: blue is a premium one, not bought
        ((android.widget.RadioButton) dialog.getDialog().findViewById(R.id.dark_themes_radiobutton)).performClick();
        FirstStart.idle();
        chooseTheme(dialog, "NavigatorMaterialThemeDay_blue");
        ok.performClick();
        FirstStart.idle();
        String shown = FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        // A premium theme not bought shows the not-purchased message, keeps the settings open and
        // leaves day_color_theme_id at its default, so the read falls back to the same default
        // value it would find.
        assertTrue(shown, shown.contains(settings.getString(R.string.google_market_not_purchased)));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(settings.isFinishing());
        assertEquals("NavigatorMaterialThemeDay_default", prefs.getString("day_color_theme_id", "NavigatorMaterialThemeDay_default"));

        // black is free
        chooseTheme(dialog, "NavigatorMaterialThemeDay_black");
        ok.performClick();
        FirstStart.idle();
        assertEquals("NavigatorMaterialThemeDay_black", prefs.getString("day_color_theme_id", null));
        returnToMap(map, settings);
        com.altevo.navigator.map.MapUser.comeBack(start);
        android.util.TypedValue primary = new android.util.TypedValue();
        // After comeBack the theme is read from MapActivity.instance rather than the local map,
        // and compared by resolved colorPrimary data against a fresh theme built from the style
        // named NavigatorMaterialThemeDay_black; getIdentifier returns 0 when no such style
        // exists.
        MapActivity.instance.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        android.util.TypedValue black = new android.util.TypedValue();
        android.content.res.Resources.Theme expected = MapActivity.instance.getResources().newTheme();
        expected.applyStyle(MapActivity.instance.getResources().getIdentifier("NavigatorMaterialThemeDay_black", "style", MapActivity.instance.getPackageName()), true);
        expected.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, black, true);
        assertEquals(black.data, primary.data);
    }

    @Test
    public void checkingAnotherThemeInTheListUnchecksTheRowThatWasChecked()
    {
        ColorThemePreference dialog = openDialog(SettingsTest.openSettings(start.firstStart()), "App appearance", ColorThemePreference.class);
        // the stored default theme's row is the first one shown, checked; the second shown row is tapped
        assertTrue(radio(dialog, 0).isChecked());
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at (5, 5), 50 ms apart, go through the touch path rather than
        // performClick, so the tap is handled as the view system would deliver it.
        radio(dialog, 1).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        radio(dialog, 1).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        FirstStart.idle();
        ArrayList<Integer> checked = new ArrayList<>();
        // Every shown child is checked after the tap, and only row 1 may remain checked; a list
        // such as [0, 1] would mean the earlier row was not cleared.
        for (int i = 0; i < dialog.themesList.getChildCount(); i++)
            if (radio(dialog, i).isChecked())
                checked.add(i);
        assertEquals(java.util.List.of(1), checked);
    }

    /** The radio button of the i-th row the theme list shows. */
    private static android.widget.RadioButton radio(ColorThemePreference dialog, int i)
    {
        // getChildAt indexes the rows the list has laid out, not adapter positions, so i only
        // works for rows on screen after layout.
        return ((ColorThemeAdapter.ViewHolder) dialog.themesList.getChildAt(i).getTag()).radioButton;
    }

    @Test
    public void aSilentVoiceChosenInTheVoiceDialogReachesTheSoundsAndTheMapIsTold()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        LanguagesDialogFragment voice = (LanguagesDialogFragment) open(settings, "Voice");
        // When the spinner is not yet built, a speech engine is present and the dialog waits on
        // the engine's data check; it is answered with RESULT_OK and an empty intent so the
        // spinner appears.
        if (voice.engineSpinner == null)
        {
            // a speech engine is there: its data check answers first
            ShadowActivity.IntentForResult check = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.intent.getAction());
            shadowOf(settings).receiveResult(check.intent, Activity.RESULT_OK, new Intent());
            FirstStart.idle();
        }
        // The silent engine is the spinner's first item, and selecting it then pressing OK stores
        // "none" both in the preferences and in the sounds player.
        assertEquals(settings.getString(R.string.text_sound_engine_silent), voice.engineSpinner.getAdapter().getItem(0));
        voice.engineSpinner.setSelection(0);
        FirstStart.idle();
        voice.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals("none", androidx.preference.PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.cfg_app_navigation_voice), null));
        assertEquals("none", NavigatorApplication.instance.getSoundsPlayer().voice);
        // The voice change also finishes the settings with extra_lang set true.
        returnToMap(map, settings);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(settings.getString(R.string.extra_lang), false));
    }

    @Test
    public void theSerialPortSettingOpensAndClosesTheReaderAndUnsubscribeIsHiddenWithoutASubscription()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) open(settings, "Advanced");
        // this app is no paid subscription: nothing to unsubscribe from
        assertFalse(advanced.findPreference(settings.getString(R.string.cfg_unsubscribe)).isVisible());

        androidx.preference.CheckBoxPreference serial = advanced.findPreference(settings.getString(R.string.cfg_serial_port_opened));
        NavigatorApplication app = NavigatorApplication.instance;
        // The reader is cleared first, so a non-null reader afterwards must come from this click.
        app.serialReader = null;
        serial.performClick();
        FirstStart.idle();
        // One click checks the box and stores true; the new reader must use the application's
        // command handler.
        assertTrue(serial.isChecked());
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.cfg_serial_port_opened), false));
        com.altevo.navigator.commands.serial.SerialReader reader = app.serialReader;
        assertTrue(reader != null && reader.handler == app.cmdHandler);

        // A second click unchecks the box and leaves no serial port open, and the settings stay
        // open throughout.
        serial.performClick();
        FirstStart.idle();
        assertFalse(serial.isChecked());
        assertTrue(app.serialPort == null);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theGuidanceVolumeRunsToTheTracksMaximumAndIsStored()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        PreferenceFragmentCompat volume = (PreferenceFragmentCompat) open(settings, "Guidance volume");
        androidx.preference.SeekBarPreference bar = volume.findPreference(settings.getString(R.string.cfg_app_custom_guidance_volume));
        // The int cast applies to getMaxVolume() before the multiply: its 1.0f gives a maximum of
        // 100, and the bar starts at 0.
        assertEquals((int) android.media.AudioTrack.getMaxVolume() * 100, bar.getMax());
        assertEquals(0, bar.getMin());
        // Setting 40 on a 0 to 100 bar reaches the speech engine as a volume of 0.4.
        bar.setValue(40);
        // the spoken guidance uses it
        com.altevo.navigator.SoundsPlayer sounds = NavigatorApplication.instance.getSoundsPlayer();
        // onInit is called directly with SUCCESS so speak finds the engine ready; the shadow then
        // records the text and the last parameters.
        sounds.initTts(settings, "sound_en-tts");
        sounds.onInit(android.speech.tts.TextToSpeech.SUCCESS);
        sounds.speak("Turn left");
        assertEquals("Turn left", shadowOf(sounds.tts).getLastSpokenText());
        assertEquals(0.4f, org.robolectric.shadows.ShadowTextToSpeech.getLastParams()
                .getFloat(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
    }

    @Test
    public void theCommercialDataChosenInTheDataSetDialogIsSetAndTheMapRestarts()
    {
        MapActivity map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        PreferenceFragmentCompat maps = (PreferenceFragmentCompat) open(settings, "Maps");
        // The app starts on the free data set, and the dialog opens with the free radio button
        // checked.
        assertTrue(NavigatorApplication.instance.isOsmDataSet());
        maps.findPreference(settings.getString(R.string.cfg_dataset)).performClick();
        FirstStart.idle();
        DataSetDialogFragment dialog = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof DataSetDialogFragment)
                dialog = (DataSetDialogFragment) f;
        assertEquals(R.id.free, dialog.radioGroup.getCheckedRadioButtonId());
        ((android.widget.RadioButton) dialog.getDialog().findViewById(R.id.commercial)).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(NavigatorApplication.instance.isOsmDataSet());
        assertEquals("earth_ta", NavigatorApplication.instance.getDataSet());
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(settings.getString(R.string.extra_restart), false));
    }

    @Test
    public void aRouteColourPickedInOtherColoursIsTheColourRoutesAreDrawnWith()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        PreferenceFragmentCompat appearance = (PreferenceFragmentCompat) open(settings, "Map appearance");
        // Clicks the row that opens OtherMapColorsPreferenceFragment; that screen replaces the
        // settings container, so it is found by id rather than as a dialog.
        for (int i = 0; i < appearance.getPreferenceScreen().getPreferenceCount(); i++)
            if (OtherMapColorsPreferenceFragment.class.getName().equals(appearance.getPreferenceScreen().getPreference(i).getFragment()))
                appearance.getPreferenceScreen().getPreference(i).performClick();
        FirstStart.idle();
        PreferenceFragmentCompat colours = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(colours instanceof OtherMapColorsPreferenceFragment);
        ColorPreference route = colours.findPreference(settings.getString(R.string.cfg_map_route_alt0_color));
        // The route colour row shows its default before any change.
        assertEquals(0xFF3949AB, route.selectedColor); // the row shows the default
        route.performClick();
        FirstStart.idle();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // the red, green and blue bars to 0x20, 0x40, 0x60
        java.util.List<android.widget.SeekBar> seekBars = new ArrayList<>();
        collectSeekBars(picker.getWindow().getDecorView(), seekBars);
        // The picker must hold four bars in view tree order; bar 0 is left untouched, and bars 1
        // to 3 get 0x20, 0x40 and 0x60.
        assertEquals(4, seekBars.size());
        seekBars.get(1).setProgress(0x20);
        seekBars.get(2).setProgress(0x40);
        seekBars.get(3).setProgress(0x60);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // With bar 0 untouched the top byte stays 0xFF, so the stored colour read back through
        // RouteColors is 0xFF204060.
        assertEquals(0xFF204060, com.altevo.navigator.navigation.RouteColors.getColor(settings, 0));
    }

    @Test
    public void aPoiTypeSwitchedOffInMapAppearanceIsHiddenByTheMap()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        DisabledPOIsDialogFragment pois = openDialog(settings, "Map appearance", DisabledPOIsDialogFragment.class);
        android.widget.ListView list = pois.listView;
        int fuel = -1;
        // The fuel row is found by name; the last matching row wins, and -1 means none.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("fuel".equals(((PoiType) list.getAdapter().getItem(i)).name))
                fuel = i;
        assertTrue("no fuel row", fuel >= 0);
        // the row's "all" switches its places off, OK saves
        list.getAdapter().getView(fuel, null, list).findViewById(R.id.all).performClick();
        ((android.app.AlertDialog) pois.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // The row's item id is the type's code: it is stored as a single number string under the
        // disabled POI key, and the map's array must hold just that code.
        int code = (int) list.getAdapter().getItemId(fuel);
        assertEquals(String.valueOf(code), android.preference.PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.cfg_disabled_pois), ""));
        assertEquals(1, Map.getInstance().disabledPoiTypes.length);
        assertEquals(code, Map.getInstance().disabledPoiTypes[0]);
    }

    private static void collectSeekBars(View view, java.util.List<android.widget.SeekBar> found)
    {
        // Depth first, in child order, so the list follows the order of the views in the tree; a
        // SeekBar's own children are not searched.
        if (view instanceof android.widget.SeekBar)
            found.add((android.widget.SeekBar) view);
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectSeekBars(((android.view.ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void theMapCheckFindsABrokenMapFileAndDeletesItWhenTheUserAgrees() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        // A file named broken.mca with these contents is written into the maps directory before
        // the dialog opens, so the check finds it.
        File broken = new File(NavigatorApplication.instance.getInstallation().getMapsDir(), "broken.mca");
        Files.write(broken.toPath(), "sheet_id=9\nplace\t1\tInn\t95.0\t14.0\n".getBytes(StandardCharsets.UTF_8));
        CheckMcasDialogFragment check = openDialog(settings, "Maps", CheckMcasDialogFragment.class);
        assertEquals(settings.getString(R.string.mca_check_info), check.infoText.getText().toString());
        // The check runs in the background; waitFor polls until the dialog's status is FINISHED.
        // The lambda reads a separate local variable rather than check itself.
        check.startButton.performClick();
        CheckMcasDialogFragment running = check;
        com.altevo.navigator.map.MapUser.waitFor("the check's result", () -> running.status == CheckMcasDialogFragment.Status.FINISHED);
        android.app.Dialog question = ShadowDialog.getLatestDialog();
        String shown = FirstStart.viewTree(question.getWindow().getDecorView(), "");
        // The question must name both the failure and broken.mca; its positive button, button1,
        // deletes the file, and a second dialog then confirms that every listed file was deleted.
        assertTrue(shown, shown.contains(settings.getString(R.string.mca_check_failed)) && shown.contains("broken.mca"));
        question.findViewById(android.R.id.button1).performClick();
        FirstStart.idle();
        assertFalse(broken.exists());
        shown = FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(shown, shown.contains(settings.getString(R.string.mca_all_files_deleted)));
    }

    @Test
    public void aMapFilePickedForImportIsCopiedToTheDataAndTheMapRestarts() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        // A temporary .mca file with one line stands in as the user's pick; deleteOnExit removes
        // it when the JVM ends.
        File picked = File.createTempFile("picked", ".mca");
        picked.deleteOnExit();
        Files.write(picked.toPath(), "sheet_id=9\n".getBytes(StandardCharsets.UTF_8));
        PreferenceFragmentCompat maps = (PreferenceFragmentCompat) open(settings, "Maps");
        maps.findPreference(settings.getString(R.string.cfg_map_import)).performClick();
        FirstStart.idle();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The import asks for documents through ACTION_OPEN_DOCUMENT with multiple selection
        // allowed; the answer carries a file URI as its data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The copy keeps the picked file's name inside the data directory.
        File copied = new File(NavigatorApplication.instance.getInstallation().getDataDir(), picked.getName());
        // The copy runs in the background, so waitFor polls until a showing dialog reports
        // success; only then are the copied bytes compared with the original.
        com.altevo.navigator.map.MapUser.waitFor("the import's question", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && FirstStart.viewTree(d.getWindow().getDecorView(), "")
                    .contains(settings.getString(R.string.map_data_import_succeeded));
        });
        assertEquals("sheet_id=9\n", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
        // Agreeing to the question finishes the settings with extra_restart set true.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        FirstStart.idle();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(settings.getString(R.string.extra_restart), false));
    }

    @Test
    public void withAMemoryCardTheMapsCanBeMovedToItAndTheMapIsToldTheNewPath()
    {
        // A card directory is added and the default storage state is set to mounted; each volume
        // also has a state of its own, so the host's external files dir is marked mounted as well.
        File card = org.robolectric.shadows.ShadowEnvironment.addExternalDir("card");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // each volume has a state of its own: the host's one external files dir is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), android.os.Environment.MEDIA_MOUNTED);
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        // The storage list is read the same way the settings read it; the external entry must
        // exist and not be first.
        java.util.ArrayList<?> dirs = com.altevo.navigator.utils.Storage.getStorageDirectories();
        int external = -1;
        for (int i = 0; i < dirs.size(); i++)
            if (((com.altevo.navigator.utils.Storage.Directory) dirs.get(i)).type == com.altevo.navigator.utils.Storage.Type.EXTERNAL)
                external = i;
        assertTrue(String.valueOf(card), external > 0);
        PreferenceFragmentCompat maps = (PreferenceFragmentCompat) open(settings, "Maps");
        assertFalse(settings.isFinishing());
        androidx.preference.Preference storage = maps.findPreference(settings.getString(R.string.cfg_sdcard));
        assertTrue(storage.isVisible());
        // The storage row shows internal storage before any move, and its dialog lists one entry
        // per storage directory.
        assertEquals(settings.getString(R.string.internal_storage), String.valueOf(storage.getSummary()));
        storage.performClick();
        FirstStart.idle();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dirs.size(), choice.getListView().getAdapter().getCount());
        // performItemClick with the external position selects that row before OK; the settings
        // then finish with that directory's path under extra_changesd.
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(external, null, choice.getListView()), external, external);
        choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertTrue(settings.isFinishing());
        assertEquals(((com.altevo.navigator.utils.Storage.Directory) dirs.get(external)).file.getPath(),
                shadowOf(settings).getResultIntent().getStringExtra(settings.getString(R.string.extra_changesd)));
    }

    @Test
    public void aMountedMemoryCardIsOfferedWhileTheSharedStorageIsUnmounted()
    {
        MapActivity map = start.firstStart();
        // the primary storage is shared over USB, the card (the host's one external files dir) stays mounted
        File card = map.getExternalFilesDir(null);
        // The shared state applies to the primary storage only; the card's own state stays
        // mounted, so the storage row must still be shown.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_SHARED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(card, android.os.Environment.MEDIA_MOUNTED);
        SettingsActivity settings = SettingsTest.openSettings(map);
        PreferenceFragmentCompat maps = (PreferenceFragmentCompat) open(settings, "Maps");
        androidx.preference.Preference storage = maps.findPreference(settings.getString(R.string.cfg_sdcard));
        assertTrue(storage.isVisible());
        storage.performClick();
        FirstStart.idle();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The choice must list exactly two entries.
        assertEquals(2, choice.getListView().getAdapter().getCount());
    }
}
