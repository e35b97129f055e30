/*
 * Dispatches an opened file by the ending of its name: parse finds the name through getFilePath,
 * reads GPX and routing point files on their own threads and posts the result to a runnable on the
 * activity's UI thread, shows the NMEA dialog directly and starts the scheme copy on a thread.
 * activity and app must be set before parse, since the name lookup, dialogs and toasts use
 * activity and the file reads use app's content resolver. readRoutingPoints produces the data that
 * importRoutingPoints later turns into the active route, while saveToMyRoutes stores point lists
 * as named sets.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.io.GPXParsedData;
import com.altevo.navigator.gps.io.GPXParser;
import com.altevo.navigator.gps.io.GPXWaypointData;
import com.altevo.navigator.gps.io.ImportInfoDialogFragment;
import com.altevo.navigator.gps.io.RoutingParsedData;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Opens files handed to the app: GPX files (GPX import dialog, GpxImportDialogRunnable/GpxImportListener), NMEA tracks
 * (ImportInfoDialogFragment with its import button), routing
 * point sets ".rtp" (the format of RtgNav's saved routes; routing points import dialog,
 * RoutingPointsImportDialogRunnable) and colour schemes ".mtheme" (copied to the data folder, then applied as
 * the day or night scheme, ColorSchemeImportRunnable/SchemeChoiceDialogRunnable).
 */
public class FileIntentParser
{
    public MapActivity activity = null;
    public NavigatorApplication app = null;

    public void parse(Intent intent)
    {
        final Uri uri = intent.getData();
        if (uri == null)
            return;
        // Display names usually hold no '/', so lastIndexOf gives -1 and the whole name is kept;
        // with no name it is "" and the file ends at the unsupported-type toast.
        String path = getFilePath(activity, uri);
        final String name = path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
        // Locale.US keeps the comparison independent of the device locale, e.g. a Turkish locale
        // would not lower "GPX" to "gpx".
        String lower = name.toLowerCase(Locale.US);
        LogCore.instance.info("FileIntentParser::parse - " + uri);

        if (lower.endsWith(".gpx"))
        {
            new Thread(() -> {
                GPXParsedData data = GPXParser.parse("file".equals(uri.getScheme()), uri);
                Bundle arguments = new Bundle();
                arguments.putSerializable("gpx_struct", data);
                // A failed parse (null) and a file without data both set the empty flag, which
                // makes the runnable show a toast instead of the dialog.
                activity.runOnUiThread(new GpxImportDialogRunnable(this, data == null || !data.hasData(), arguments));
            }, "MF FileIntentParser::gpx").start();
        }
        else if (lower.endsWith(".rtp"))
        {
            new Thread(() -> {
                // Drops the four characters of ".rtp", so "Home.rtp" names the set "Home".
                RoutingParsedData data = readRoutingPoints(uri, name.substring(0, name.length() - 4));
                activity.runOnUiThread(new RoutingPointsImportDialogRunnable(this, data));
            }, "MF FileIntentParser::routing points").start();
        }
        else if (lower.endsWith(".nmea"))
        {
            // the NMEA track's info with its import button (ImportInfoDialogFragment parses the file)
            Bundle arguments = new Bundle();
            // The NMEA file is not read here; the dialog gets only the Uri and runs on the calling
            // thread.
            arguments.putParcelable("data_path", uri);
            arguments.putBoolean("import_enabled", true);
            ImportInfoDialogFragment dialog = new ImportInfoDialogFragment();
            dialog.setArguments(arguments);
            dialog.show(activity.getSupportFragmentManager(), "ImportInfoDialogFragment");
        }
        else if (lower.endsWith(".mtheme"))
        {
            new Thread(new ColorSchemeImportRunnable(this, uri, name), "MF FileIntentParser::scheme").start();
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.unsupported_file_type), Toast.LENGTH_LONG).show();
        }
    }

    /** Reads a routing point set, "type;lat;lon;disabled;name" a line (lat/lon in 1/3,600,000 degree). Null when it holds none. */
    public final RoutingParsedData readRoutingPoints(Uri uri, String name)
    {
        RoutingParsedData data = new RoutingParsedData();
        data.name = name;
        try (InputStream in = app.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // The limit of 5 keeps any ';' inside the name, e.g. "2;180000000;50400000;0;A;B"
                // gives the name "A;B"; the first field is not used.
                String[] s = line.split(";", 5);
                // Lines with fewer than five fields are skipped without error.
                if (s.length < 5)
                    continue;
                // 180000000 / 3.6e6 is 50.0 degrees; a field that is not an integer throws and
                // makes the whole file null.
                GPXWaypointData point = new GPXWaypointData(Integer.parseInt(s[1]) / 3.6e6, Integer.parseInt(s[2]) / 3.6e6, s[4], 0);
                // Only the exact value "1" marks a point disabled.
                point.disabled = s[3].equals("1");
                data.points.add(point);
            }
        }
        catch (Exception e)
        {
            LogCore.instance.logException(e);
            return null;
        }
        return data.points.isEmpty() ? null : data;
    }

    /** The imported points become the route: the first the departure, the last the destination, the others waypoints; disabled ones stay disabled. */
    public final void importRoutingPoints(RoutingParsedData data)
    {
        // Checked before anything is deleted, so an empty or failed read leaves the current route
        // untouched.
        if (data == null || data.points.isEmpty())
            return;
        RtgNav rtgNav = RtgNav.getInstance();
        rtgNav.deleteAllRoutingPoints();
        int count = data.points.size();
        for (int i = 0; i < count; i++)
        {
            GPXWaypointData p = data.points.get(i);
            // The last index is tested first, so a single point becomes the destination (1); three
            // points get 2, 3, 1.
            int type = i == count - 1 ? 1 : (i == 0 ? 2 : 3);
            // An unnamed point is labelled by its coordinates, e.g. "50.00000, 14.00000".
            String name = p.name != null && !p.name.isEmpty() ? p.name : String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
            // Rounded back to 1/3,600,000 degree, so 50.0 returns to 180000000; the latitude comes
            // before the name and the longitude after it.
            int id = rtgNav.addRoutePoint(type, (int) Math.round(p.latitude * 3.6e6), name, false, (int) Math.round(p.longitude * 3.6e6), -1);
            if (p.disabled)
                rtgNav.disablePoint(id);
        }
    }

    /** Saves points (GPXWaypointData) as a route of My Routes: the first the departure, the last the destination. */
    public static void saveToMyRoutes(String name, ArrayList points)
    {
        if (name == null || name.isEmpty() || points == null || points.isEmpty())
            return;
        RtgNav rtgNav = RtgNav.getInstance();
        // Read before writing, so the saved order list is rewritten only when the name is new.
        boolean existed = rtgNav.routeExists(name);
        List<RoutingPoint> list = new ArrayList<>();
        int count = points.size();
        for (int i = 0; i < count; i++)
        {
            GPXWaypointData p = (GPXWaypointData) points.get(i);
            int type = i == count - 1 ? 1 : (i == 0 ? 2 : 3);
            String pointName = p.name != null ? p.name : "";
            // Ids start at 1; the cast truncates toward zero, whereas importRoutingPoints rounds.
            list.add(new RoutingPoint(i + 1, type, pointName, false, (int) (p.latitude * 3.6e6), (int) (p.longitude * 3.6e6)));
        }
        // The order list is rebuilt from every stored set only after a successful write.
        if (rtgNav.writeSet(name, list) && !existed)
            rtgNav.writeOrder(new ArrayList<>(Arrays.asList(rtgNav.allRoutingPointsSets())));
    }

    /** The file's path (file: links) or its display name (content: links), null when unknown. */
    public static String getFilePath(Context context, Uri uri)
    {
        if (uri == null)
            return null;
        // file: links carry their path directly.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        // content: links ask the provider for the display name; the cursor is closed by the try
        // block.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                String name = cursor.getString(0);
                if (name != null)
                    return name;
            }
        }
        catch (Exception e)
        {
            LogCore.instance.logException(e);
        }
        // Used when the query fails, returns no row or a null name; this can itself be null.
        return uri.getLastPathSegment();
    }
}
