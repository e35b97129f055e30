/*
 * Turns routing data parsed from a file into the import dialog on the parser's activity. With
 * data, it puts the data into the dialog's arguments only when there is at least one point, gives
 * the dialog an ItemSelectListener bound to the parser, and shows it unless the activity is
 * finishing. With null data it shows only the empty-import toast.
 */
package com.altevo.navigator.utils;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.gps.io.RoutingParsedData;
import com.altevo.navigator.gps.io.RoutingPointsImportDialogFragment;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.ItemSelectListener;

/**
 * Opens the routing points import dialog. A null parsedData shows the empty-routes toast instead.
 */
class RoutingPointsImportDialogRunnable implements Runnable {
    public final RoutingParsedData parsedData;
    public final FileIntentParser parser;

    public RoutingPointsImportDialogRunnable(FileIntentParser parser, RoutingParsedData parsedData) {
        this.parser = parser;
        this.parsedData = parsedData;
    }

    @Override
    public final void run() {
        // Stays false for a null or empty points list, so such data still opens the dialog.
        boolean containsPoints = false;
        FileIntentParser fileIntentParser = this.parser;
        final MapActivity activity = fileIntentParser.activity;
        if (this.parsedData != null) {
            Bundle arguments = null;
            try {
                arguments = new Bundle();
                ArrayList<?> points = this.parsedData.points;
                if (points != null && !points.isEmpty()) {
                    containsPoints = true;
                }
                // The dialog gets gpx_struct only when there is at least one point; otherwise it
                // receives an empty Bundle.
                if (containsPoints) {
                    arguments.putSerializable("gpx_struct", this.parsedData);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RoutingPointsImportDialogFragment rpid = new RoutingPointsImportDialogFragment();
            rpid.setArguments(arguments);
            rpid.importListener = new ItemSelectListener(fileIntentParser, 12);
            // Not shown on a finishing activity.
            if (!activity.isFinishing()) {
                FragmentManager fm = activity.getSupportFragmentManager();
                rpid.show(fm, "Routing Points Import Dialog");
                return;
            }
            // Both branches return, so the toast below is reached only when parsedData is null; on
            // a finishing activity nothing is shown.
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.routes_empty_import), Toast.LENGTH_LONG).show();
    }
}
