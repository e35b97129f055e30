/*
 * Handles taps on the shared fab by finding the fragment of the current page. On the
 * recorded-files page it either stops a running recording, restoring the record icon, enabling the
 * auto-record switch again and clearing the list's recording marker, or offers a recorder type
 * dialog whose choice goes to ManualRecorderTypeListener. On any other page the tap is passed to
 * that fragment's onFabClick.
 */
package com.altevo.navigator.myplaces;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.io.GpsDataFragment;
import com.altevo.navigator_pro_truck.R;

class MyPlacesFabClickListener implements View.OnClickListener
{
    public final MyPlacesActivity activity;

    public MyPlacesFabClickListener(MyPlacesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Finds the page by the "f" plus current position tag, the same lookup that
        // MyPlacesActivity.onCreate uses.
        Fragment selectedFragment = activity.getSupportFragmentManager().findFragmentByTag("f" + activity.viewPager.getCurrentItem());
        if (selectedFragment instanceof GpsDataFragment)
        {
            NavigatorApplication app = NavigatorApplication.instance;
            // A missing IO manager also leads to the dialog, where ManualRecorderTypeListener then
            // ignores the choice.
            if ((app.ioManager != null) && (app.ioManager.recorder.isRecording()))
            {
                // stop recording
                app.ioManager.recorder.stop();
                // refresh fab icon
                activity.fab.hide();
                activity.fab.setImageResource(R.drawable.ic_record);
                activity.fab.show();
                // enable Record Switch again
                activity.autoRecordSwitch.setEnabled(true);
                GpsDataFragment fragment = (GpsDataFragment)selectedFragment;
                // stop the recording animation in the list
                if (fragment.adapter.animatedIcon != null) fragment.adapter.animatedIcon.stop();
                // Clearing newestItem and notifying the adapter redraws the list without the
                // recording state.
                fragment.adapter.newestItem = null;
                fragment.adapter.notifyDataSetChanged();
            }
            else
            {
                // show dialog with Recorder type
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.pref_gpssaving));
                GpsDataFragment fragment = (GpsDataFragment)selectedFragment;

                // The chosen item decides NMEA or GPX in ManualRecorderTypeListener.
                builder.setItems(R.array.gpssaving_manual_types_names, new ManualRecorderTypeListener(this, fragment));

                builder.create();
                builder.show();
            }
        }
        else
        {
            ((MyPlacesFragmentPagerAdapter.MultiSelectFragment)selectedFragment).onFabClick();
        }
    }
}
