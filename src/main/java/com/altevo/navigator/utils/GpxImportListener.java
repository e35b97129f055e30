/*
 * Performs a GPX import once the import dialog returns parsed data. Null data is ignored. The data
 * is sanitized, and if nothing remains a long toast reports an empty import. Otherwise one branch
 * runs, in this priority: tracks are exported and copied into the installation's gpx folder,
 * selected waypoints are saved as one My Routes entry, selected routes are saved as separate
 * entries, or else the map screen is shown and refreshed. Each saving branch reports its success
 * or failure in a dialog.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.altevo.navigator.gps.io.GPXExportWriter;
import com.altevo.navigator.gps.io.GPXParsedData;
import com.altevo.navigator.gps.io.GPXWaypointData;
import com.altevo.navigator.gps.io.OnGpsDataImportListener;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

class GpxImportListener implements OnGpsDataImportListener {
    public final FileIntentParser parser;

    public GpxImportListener(FileIntentParser parser) {
        this.parser = parser;
    }

    @Override
    public final void onGpsDataImport(GPXParsedData gpxData) {
        Context context = this.parser.activity;
        if (gpxData != null) {
            ArrayList waypoints = gpxData.waypoints;
            gpxData.sanitize();
            if (!gpxData.hasData()) {
                // Toast duration 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText(MapActivity.instance, context.getString(R.string.gpx_empty_import), 1).show();
                return;
            }
            File gpxDir;
            Uri exported;
            if (gpxData.tracks.size() > 0) {
                // Tracks take priority: when any track exists, only this export-and-copy path
                // runs.
                gpxDir = new File(this.parser.app.getInstallation().rootPath, "gpx");
                exported = GPXExportWriter.export(MapActivity.instance, gpxData, true, true);
                if (exported != null) {
                    try {
                        File source = new File(exported.getPath());
                        // The name from the GPX data becomes the file name. For a gpx folder
                        // /root/gpx and the name trip.gpx, the target is /root/gpx//trip.gpx,
                        // whose canonical form /root/gpx/trip.gpx passes the check below. The name
                        // ../trip.gpx resolves to /root/trip.gpx and is rejected with an
                        // IOException, which shows the failure dialog.
                        File target = new File((gpxDir.getAbsolutePath() + "//") + gpxData.name);
                        if (!target.getCanonicalPath().startsWith(gpxDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid GPX file name: " + gpxData.name);
                        }
                        FileChannel inChannel = new FileInputStream(source).getChannel();
                        FileChannel outChannel;
                        try {
                            // If the target cannot be opened, the already open input channel is
                            // closed before the exception leaves.
                            outChannel = new FileOutputStream(target).getChannel();
                        } catch (IOException e) {
                            inChannel.close();
                            throw e;
                        }
                        try {
                            // Copies the whole exported file with one transferTo call. On any
                            // failure, both channels are closed and the error is rethrown, so only
                            // an IOException reaches the failure dialog below.
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                        } catch (Throwable th) {
                            if (inChannel != null) {
                                inChannel.close();
                            }
                            if (outChannel != null) {
                                outChannel.close();
                            }
                            throw th;
                        }
                        inChannel.close();
                        if (outChannel != null) {
                            outChannel.close();
                        }
                        CommonDlgs.infoDialog(MapActivity.instance, R.string.gpx_import, R.string.gpx_import_gps_recording, android.R.string.ok, null).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CommonDlgs.errorDialog(MapActivity.instance, R.string.gpx_import, R.string.gpx_import_gps_recording_failed, android.R.string.ok, null).show();
                    }
                } else {
                    // A null export result is reported as a failed import.
                    CommonDlgs.errorDialog(MapActivity.instance, R.string.gpx_import, R.string.gpx_import_gps_recording_failed, android.R.string.ok, null).show();
                }
            } else if (waypoints.size() > 0) {
                // Only waypoints still marked selected are saved, together as one entry named
                // after the GPX data. The list passed on may be empty.
                ArrayList selected = new ArrayList();
                for (int i = 0; i < waypoints.size(); i++) {
                    if (((GPXWaypointData) waypoints.get(i)).selected) {
                        selected.add((GPXWaypointData) waypoints.get(i));
                    }
                }
                FileIntentParser.saveToMyRoutes(gpxData.name, selected);
                CommonDlgs.infoDialog(MapActivity.instance, R.string.gpx_import, R.string.gpx_import_myroutes, android.R.string.ok, null).show();
            } else if (gpxData.routes.size() > 0 || gpxData.tracks.size() > 0) {
                for (int i = 0; i < gpxData.routes.size(); i++) {
                    // Each selected route is saved separately under its own name with its points.
                    // The info dialog appears even when no route was selected.
                    if (gpxData.routes.get(i).selected) {
                        ArrayList points = gpxData.routes.get(i).points;
                        FileIntentParser.saveToMyRoutes(gpxData.routes.get(i).name, points);
                    }
                }
                CommonDlgs.infoDialog(MapActivity.instance, R.string.gpx_import, R.string.gpx_import_myroutes, android.R.string.ok, null).show();
            } else {
                MapActivity.fragmentsManager.showScreen("MAP");
                MapActivity.fragmentsManager.postRefresh();
            }
            // After the branch runs, the data is sanitized and checked again, and the empty-import
            // toast appears if nothing remains.
            gpxData.sanitize();
            if (!gpxData.hasData()) {
                Toast.makeText(MapActivity.instance, context.getString(R.string.gpx_empty_import), 1).show();
            }
        }
    }
}
