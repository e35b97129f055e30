/*
 * Starts a manual GPS recording in the format picked from the recorder type dialog that the fab
 * listener shows, then reloads the recorded-file list so the new file appears. It turns the fab
 * into a stop button and disables the auto-record switch, which the fab listener enables again
 * when the recording is stopped.
 */
package com.altevo.navigator.myplaces;

import android.content.DialogInterface;

import com.altevo.navigator.gps.io.GpsDataFragment;
import com.altevo.navigator.gps.io.GpsDataListAdapter;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.gps.io.Recorder;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

class ManualRecorderTypeListener implements DialogInterface.OnClickListener
{
    public final MyPlacesFabClickListener listener;
    public final GpsDataFragment fragment;

    public ManualRecorderTypeListener(MyPlacesFabClickListener listener, GpsDataFragment fragment)
    {
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        MyPlacesActivity activity = listener.activity;
        // Without an IO manager nothing can be recorded, so the choice is ignored and the fab is
        // left untouched.
        if (fragment.app.ioManager == null) return;
        // refresh fab icon
        activity.fab.hide();
        activity.fab.setImageResource(R.drawable.ic_stop_black_48dp);
        Recorder.RecorderType type = Recorder.RecorderType.Nmea;
        // Item 0 gives NMEA; any other item gives GPX.
        if (which != 0) type = Recorder.RecorderType.Gpx;

        if (!fragment.app.ioManager.recorder.isRecording())
        {
            fragment.app.ioManager.recorder.start(type);
            // show new recorded records
            fragment.files = new ArrayList<>();
            // The list is rebuilt from both the GPX and NMEA directories and sorted, replacing the
            // fragment's previous list.
            fragment.files.addAll(IOManager.listFiles(fragment.app.ioManager.gpxDirectory, ".gpx"));
            fragment.files.addAll(IOManager.listFiles(fragment.app.ioManager.nmeaDirectory, ".nmea"));
            fragment.sortFiles();
            fragment.adapter.setItems(fragment.files);
            // If the adapter has no newestItem, the list scrolls to the top instead.
            GpsDataListAdapter adapter = fragment.adapter;
            // scroll to the newest record
            fragment.listView.smoothScrollToPosition(adapter.newestItem != null ? adapter.items.indexOf(adapter.newestItem) : 0);
        }
        // disable Record Switch while recording
        activity.autoRecordSwitch.setEnabled(false);
        // refresh fab icon
        activity.fab.show();
    }
}
