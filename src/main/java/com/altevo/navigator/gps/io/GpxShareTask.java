package com.altevo.navigator.gps.io;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares a planned route as a GPX file: reads the route's routing points, writes them as a GPX
 * route named name, and opens the share chooser on the UI thread.
 */
public class GpxShareTask implements Runnable {
    public final String routePath;
    public final FragmentActivity activity;
    public final String name;

    public GpxShareTask(String routePath, FragmentActivity activity, String name) {
        this.routePath = routePath;
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        // read from the stored set: the current route stays as it is
        ArrayList<RoutingPoint> points = RtgNav.getInstance().readSet(routePath);
        if (points == null || points.isEmpty()) return;
        GPXParsedData data = new GPXParsedData(name);
        GPXRouteData route = new GPXRouteData();
        route.name = name;
        for (RoutingPoint rp : points) {
            route.points.add(new GPXWaypointData(rp.lat / 3600000.0, rp.lon / 3600000.0, rp.name, 0.0));
        }
        data.routes.add(route);
        Uri uri = GPXExportWriter.write(activity, data, false, false);
        if (uri == null) return;
        // shareGpxFile copies the file into the files folder: it is handed over from the cache folder
        File written = new File(activity.getCacheDir(), new File(uri.getPath()).getName());
        if (!new File(uri.getPath()).renameTo(written)) return;
        activity.runOnUiThread(() -> GPXExport.shareGpxFile(activity, written.getPath()));
    }
}
