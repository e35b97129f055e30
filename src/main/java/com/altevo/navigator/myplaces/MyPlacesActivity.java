/*
 * Hosts a tabbed pager for favourites, planned routes and recorded GPS files, and reconfigures one
 * shared toolbar, search field, fab and auto-record switch per tab through updateUiForTab. The
 * fab, switch and search listeners reach back into its public view fields. On creation it can
 * append a favourite passed in by launchAddFavourite, and onActivityResult copies exported GPS
 * files to places picked through the Storage Access Framework or passes OK results from other
 * screens on to its own caller.
 */
package com.altevo.navigator.myplaces;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.io.GPXExport;
import com.altevo.navigator.preferences.UserDataManager;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows favourites, planned routes and recorded GPS tracks in tabs.
 */

public class MyPlacesActivity extends MpfcActivity
{
    /**
     * These views are public so the listener classes can change them; all are assigned in
     * onCreate.
     */
    public TabLayout tabLayout = null;
    public ViewPager2 viewPager = null;
    public MyPlacesFragmentPagerAdapter pagerAdapter = null;
    public FloatingActionButton fab = null;
    public SwitchCompat autoRecordSwitch = null;
    public TextView autoRecordSwitchText = null;
    public ConstraintLayout searchLayout = null;
    public EditText searchInput;
    public ConstraintLayout titleLayout;
    public TextView titleView;
    /**
     * Theme accent colour, resolved once in onCreate and used as the fab tint on the favourites
     * and planned tabs.
     */
    public int accentColor;

    /**
     * Opens this activity in add-favourite mode; onCreate reads these extras and appends a new
     * favourite. The launching activity receives the outcome in its own onActivityResult under
     * request code 10.
     */
    public static void launchAddFavourite(FragmentActivity activity, String name, int longitude, int latitude, double elevation)
    {
        Intent intent = new Intent(activity, MyPlacesActivity.class);
        intent.putExtra(activity.getString(R.string.extra_lon), longitude);
        intent.putExtra(activity.getString(R.string.extra_lat), latitude);
        intent.putExtra(activity.getString(R.string.extra_name), name);
        intent.putExtra(activity.getString(R.string.extra_elevation), elevation);
        intent.putExtra(activity.getString(R.string.extra_add_favourite), true);

        // this is returning useful results via setResult()
        activity.startActivityForResult(intent, 10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick up its attributes.
        setTheme(getThemeStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myplaces);
        setSupportActionBar((Toolbar)findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().show();
        }
        fab = (FloatingActionButton)findViewById(R.id.floatingActionButton);
        applyToolbarPadding(findViewById(R.id.my_toolbar),findViewById(R.id.viewpager), false, fab, getResources());

        Intent intent = getIntent();

        final NavigatorApplication app = NavigatorApplication.instance;
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        accentColor = resolveThemeAttribute(R.attr.colorAccent);
        searchLayout = findViewById(R.id.llh_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchInput = findViewById(R.id.inputEdit);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        titleLayout = findViewById(R.id.titleLayout);
        titleView = findViewById(R.id.toolbar_title);
        fab.setOnClickListener(new MyPlacesFabClickListener(this));

        // The stored type is a numeric string, "0" off, "1" NMEA and "2" GPX as written by
        // AutoSaveTypeListener; a missing key gives 0, and Integer.parseInt throws on a
        // non-numeric value.
        int recorderType = Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.cfg_gpssaving_type), "0"));
        autoRecordSwitch = findViewById(R.id.autoRecordSwitch);
        autoRecordSwitchText = findViewById(R.id.autoRecordSwitchText);
        // The switch is on for any non-zero type, and it is disabled while a recording runs or
        // when there is no IO manager, so the type cannot change mid-recording.
        autoRecordSwitch.setChecked((recorderType != 0));
        if (app.ioManager != null) autoRecordSwitch.setEnabled(!app.ioManager.recorder.isRecording());
        else autoRecordSwitch.setEnabled(false);

        // A value outside 0 to 2 matches no case and leaves the label as inflated.
        switch (recorderType)
        {
            case 0:
                autoRecordSwitchText.setText(R.string.auto_save_off);
                autoRecordSwitchText.setBackgroundColor(getColor(R.color.quantum_grey700));
                autoRecordSwitchText.setTextColor(getColor(R.color.white_90));
                break;
            case 1:
                autoRecordSwitchText.setText(R.string.auto_save_nmea);
                autoRecordSwitchText.setBackgroundColor(getColor(R.color.quantum_yellow500));
                autoRecordSwitchText.setTextColor(getColor(R.color.black_80));
                break;
            case 2:
                autoRecordSwitchText.setText(R.string.auto_save_gpx);
                autoRecordSwitchText.setBackgroundColor(getColor(R.color.quantum_yellow500));
                autoRecordSwitchText.setTextColor(getColor(R.color.black_80));
                break;
        }
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // it.
        autoRecordSwitch.setOnCheckedChangeListener(new AutoSaveSwitchListener(this));

        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager2)findViewById(R.id.viewpager);


        // One page is created for each tab defined in the layout.
        pagerAdapter = new MyPlacesFragmentPagerAdapter(this, tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        viewPager.registerOnPageChangeCallback(new PageSelectedCallback(this));

        // Reselects the tab saved in onSaveInstanceState and applies that tab's toolbar and fab
        // setup at once.
        if (savedInstanceState != null)
        {
            int activeIndex = savedInstanceState.getInt(getString(R.string.cfg_active_tab));
            viewPager.setCurrentItem(activeIndex);
            updateUiForTab(activeIndex);
        }

        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

        // add FAVOURITE
        if (intent.hasExtra(getString(R.string.extra_add_favourite)))
        {
            // Coordinates arrive as ints and default to 0 when absent.
            int longitude = intent.getIntExtra(getString(R.string.extra_lon), 0);
            int latitude = intent.getIntExtra(getString(R.string.extra_lat), 0);
            double elevation = intent.getDoubleExtra(getString(R.string.extra_elevation), 0);
            String sText = intent.getStringExtra(getString(R.string.extra_name));

            NavigatorApplication app2 = NavigatorApplication.instance;
            if (app2 != null)
            {
                if (app2.favourites != null)
                {
                    // add point into favourites
                    SearchableDraggableItem.FavouritePlace item = new SearchableDraggableItem.FavouritePlace(app2.favourites.getRoot());
                    item.latitude = latitude;
                    item.longitude = longitude;
                    item.name = sText;
                    item.elevation = elevation;
                    // The new favourite is appended to the end of the root folder and written to
                    // file straight away.
                    app2.favourites.getRoot().items.add(item);

                    // save this modification
                    app2.favourites.save();
                }
            }
            // Looks up the current page's fragment by the "f" plus position tag, expecting the
            // favourites page; if that fragment does not exist yet the lookup gives null and the
            // refresh is skipped.
            FavouritesFragment selectedFragment = (FavouritesFragment)getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            if (selectedFragment != null)
            {
                selectedFragment.refreshAdapter();
                // The last position is where the new favourite was appended, so the list scrolls
                // to show it.
                int position = selectedFragment.adapter.getItemCount() - 1;
                selectedFragment.recyclerView.smoothScrollToPosition(position);
            }
            // remove Add Favourite from intent
            intent.removeExtra(getString(R.string.extra_add_favourite));
        }
    }

    /**
     * Sets the toolbar for the page at position: 0 and 1 hide the auto-record controls, show the
     * search field with a tab-specific hint and an accent-tinted fab, and 2 shows the switch and a
     * title in place of search. Any other position changes nothing. The fab is hidden before its
     * tint and icon change and shown again after.
     */
    public void updateUiForTab(int position)
    {
        switch (position)
        {
            case 0: // Favourites
                autoRecordSwitch.setVisibility(View.GONE);
                autoRecordSwitchText.setVisibility(View.GONE);
                fab.hide();
                fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
                fab.setImageResource(R.drawable.ic_map_marker_plus);
                fab.show();
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                searchInput.setHint(getString(R.string.my_places_type_to_search_in_favorites));
                break;

            case 1: // Planned
                autoRecordSwitch.setVisibility(View.GONE);
                autoRecordSwitchText.setVisibility(View.GONE);
                fab.hide();
                fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
                fab.setImageResource(R.drawable.ic_add_route_48dp);
                fab.show();
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                searchInput.setHint(getString(R.string.my_places_type_to_search_in_routes));
                break;

            case 2: // Recorded
                final NavigatorApplication app = NavigatorApplication.instance;
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Re-reads the stored auto-save type on each call, since the switch may have
                // changed it.
                int recorderType = Integer.parseInt(defaultSharedPreferences.getString(getString(R.string.cfg_gpssaving_type), "0"));
                autoRecordSwitch.setVisibility(View.VISIBLE);
                autoRecordSwitchText.setVisibility(View.VISIBLE);
                fab.hide();
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.quantum_pink)));

                // The fab shows stop while a recording runs and record otherwise.
                if ((app.ioManager != null && app.ioManager.recorder.isRecording()))
                    fab.setImageResource(R.drawable.ic_stop_black_48dp);
                else
                    fab.setImageResource(R.drawable.ic_record);

                // With automatic saving on (type not 0) the fab stays hidden, so manual recording
                // is offered only while auto-save is off.
                if (recorderType == 0) fab.show();
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(R.string.replay_manage);

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt(getString(R.string.cfg_active_tab), tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // save favourites to file
        NavigatorApplication app = NavigatorApplication.instance;
        // Favourites are saved whenever the activity pauses; both the application instance and its
        // manager may be null, in which case nothing is written.
        FavouritesManager fm = null;
        if (app != null) fm = app.favourites;
        if (fm != null) fm.save();

        // refresh shortcuts
        if (app != null) app.updateShortcuts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 10 copies the single file at GPXExport.exportPath into the document the user
        // picked, 64 KiB at a time until read returns -1.
        if (requestCode == 10)
        {
            // GPS files - result of SAVE AS...
            if ((resultCode == Activity.RESULT_OK) && (data != null))
            {
                Uri destination = data.getData();
                boolean saved = false;
                if (destination != null)
                {
                    File fileSrc = new File(GPXExport.exportPath);
                    try (InputStream in = new FileInputStream(fileSrc);
                         OutputStream out = getContentResolver().openOutputStream(destination))
                    {
                        byte[] buffer = new byte[65536];
                        // A null stream from the resolver leaves saved false, so the warning
                        // dialog follows.
                        if (out == null)
                        {
                            in.close();
                        }
                        else
                        {
                            int read;
                            while ((read = in.read(buffer)) != -1)
                                out.write(buffer, 0, read);
                            in.close();
                            out.flush();
                            out.close();
                            saved = true;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any error during the copy is only logged; saved stays false and the
                        // warning dialog is shown.
                        LogCore.logger.error(e.getMessage());
                    }
                }

                // A dialog appears only for RESULT_OK with data; a cancelled picker shows nothing.
                if (!saved)
                    CommonDlgs.createMessageDialogByRes(this, R.string.warning_caption, R.string.gps_file_save_as_failed, 0, null).show();
                else
                    CommonDlgs.createInfoDialogByRes(this, 0, R.string.gps_file_save_as_succeeded, 0, null).show();
            }
        }
        else if (requestCode == 11)
        {
            // Export ALL GPS files (Storage Access Framework to select folder)
            if ((resultCode == Activity.RESULT_OK) && (data != null))
            {
                Uri directory = data.getData();
                if (directory == null)
                {
                    CommonDlgs.createMessageDialogByRes(this, R.string.warning_caption, R.string.gps_file_save_as_failed, 0, null).show();
                    return;
                }

                // Copies each exported file into the chosen folder and stops at the first failure,
                // leaving earlier copies in place; with an empty list the success dialog still
                // appears.
                for (String value: GPXExport.exportedFiles)
                {
                    File fileSrc = new File(value);
                    if (!UserDataManager.copyFileToDocument(this, fileSrc, DocumentFile.fromTreeUri(this, directory)))
                    {
                        CommonDlgs.createMessageDialogByRes(this, R.string.warning_caption, R.string.gps_file_save_as_failed, 0, null).show();
                        return;
                    }
                }

                CommonDlgs.createInfoDialogByRes(this, 0, R.string.gps_file_save_as_succeeded, 0, null).show();
            }
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            // pass the OK result on to the caller
            setResult(Activity.RESULT_OK, data);
            // Finishing right after setResult hands the child screen's data back to whoever
            // started this activity.
            finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

}
