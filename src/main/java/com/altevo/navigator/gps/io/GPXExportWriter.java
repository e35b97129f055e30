/*
 * Writes parsed GPX data as a UTF-8 GPX 1.1 file into the activity's private files directory.
 * write picks and cleans the file name, opens the stream and hands it to writeGpx. writeGpx emits
 * waypoints, routes and optionally tracks, writing each point through writePoint. Text goes
 * through escape, and times through formatTime.
 */
package com.altevo.navigator.gps.io;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes GPX 1.1 files (creator "com.altevo.navigator") into the app's private files folder.
 */
public class GPXExportWriter {
    public static final String CREATOR = "com.altevo.navigator";

    /**
     * Writes data's waypoints and routes, and with withTracks its tracks, to
     * <files>/<data.name>(.gpx). With selectedOnly only the items marked selected are written.
     * Returns the file's Uri, or null when it cannot be written.
     */
    public static Uri write(Activity activity, GPXParsedData data, boolean selectedOnly, boolean withTracks) {
        if (activity == null || data == null) return null;
        // Only the last path element of data.name is kept, and a null or empty name becomes
        // "export". Example: "/a/trip" gives "trip", then "trip.gpx".
        String name = data.name != null && !data.name.isEmpty() ? new File(data.name).getName() : "export";
        // The suffix check ignores case, so "Route.GPX" is not given a second extension.
        if (!name.toLowerCase(Locale.US).endsWith(".gpx")) name += ".gpx";
        // Characters not allowed in file names become underscores. An existing file of the same
        // name is overwritten.
        File file = new File(activity.getFilesDir(), name.replaceAll("[\\\\/:*?\"<>|]", "_"));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeGpx(w, data, selectedOnly, withTracks);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    public static Uri export(Activity activity, GPXParsedData data, boolean selectedOnly, boolean withTracks) {
        return write(activity, data, selectedOnly, withTracks);
    }

    public static void writeGpx(Writer w, GPXParsedData data, boolean selectedOnly, boolean withTracks) throws IOException {
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<gpx version=\"1.1\" creator=\"" + CREATOR + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        for (GPXWaypointData wpt : data.waypoints) {
            // selectedOnly filters only top-level waypoints, routes and tracks; every point inside
            // a chosen route or track is written.
            if (selectedOnly && !wpt.selected) continue;
            writePoint(w, "wpt", wpt);
        }
        for (GPXRouteData route : data.routes) {
            if (selectedOnly && !route.selected) continue;
            w.write("<rte>");
            writeNameAndDescription(w, route.name, route.description);
            w.write("\n");
            for (GPXWaypointData p : route.points) writePoint(w, "rtept", p);
            w.write("</rte>\n");
        }
        if (withTracks) {
            for (GPXTrackData track : data.tracks) {
                if (selectedOnly && !track.selected) continue;
                w.write("<trk>");
                writeNameAndDescription(w, track.name, track.description);
                w.write("\n");
                for (ArrayList<GPXWaypointData> segment : track.segments) {
                    w.write("<trkseg>\n");
                    for (GPXWaypointData p : segment) writePoint(w, "trkpt", p);
                    w.write("</trkseg>\n");
                }
                w.write("</trk>\n");
            }
        }
        w.write("</gpx>\n");
    }

    private static void writeNameAndDescription(Writer w, String name, String description) throws IOException {
        // A null name is skipped but an empty one is written as an empty element, while an empty
        // description is skipped.
        if (name != null) w.write("<name>" + escape(name) + "</name>");
        if (description != null && !description.isEmpty()) w.write("<desc>" + escape(description) + "</desc>");
    }

    private static void writePoint(Writer w, String tag, GPXWaypointData p) throws IOException {
        // Locale.US keeps a dot as the decimal separator, and seven decimals are always written.
        // Example: 48.1 becomes 48.1000000.
        w.write(String.format(Locale.US, "<%s lat=\"%.7f\" lon=\"%.7f\">", tag, p.latitude, p.longitude));
        // Zero elevation or time counts as absent, so a point at exactly 0 m or at epoch 0 gets no
        // such element.
        if (p.elevation != 0.0) w.write(String.format(Locale.US, "<ele>%.1f</ele>", p.elevation));
        if (p.time != 0) w.write("<time>" + formatTime(p.time) + "</time>");
        if (p.name != null && !p.name.isEmpty()) w.write("<name>" + escape(p.name) + "</name>");
        w.write("</" + tag + ">\n");
    }

    /** ISO 8601 in UTC, e.g. 2024-05-01T12:00:00Z. */
    public static String formatTime(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(ms));
    }

    public static String escape(String s) {
        // The ampersand is replaced first, so the entities added after it are not escaped again;
        // apostrophes stay as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
