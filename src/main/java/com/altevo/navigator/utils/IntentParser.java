package com.altevo.navigator.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.IntentParseTask;

/**
 * Parses navigation links (geo:, altevo.navigator:, OpenStreetMap and other map links) into
 * destinations. Coordinates are in 1/3,600,000 degree units. The parsing itself runs in
 * {@link IntentParseTask} on a worker thread and the result goes to the listener on the main
 * thread.
 */
public class IntentParser
{
    public interface IntentParserListener
    {
        void onIntentDataPack(IntentDataPack pack);

        /** The parse result (the same as onIntentDataPack). */
        default void onIntentParsed(IntentDataPack pack)
        {
            onIntentDataPack(pack);
        }
    }

    /** One location of a link */
    public static class IntentData
    {
        public enum Type
        {
            START,
            WAYPOINT,
            DESTINATION
        }

        public int lat;
        public int lon;
        public int latitude;
        public int longitude;
        /** x = latitude, y = longitude, in the order RtgNav.setRoutePoint(type, lat, name, via, lon, poi) takes them */
        public int x;
        public int y;
        public int zoom;
        public String name;
        public Type type = Type.DESTINATION;
        /** The coordinates are known (found by a search, or given) */
        public boolean resolved;
        /** The link itself says what this point is (start, waypoint or destination of a list) */
        public boolean designated = false;
        public IntentDataPack.NavigateAction navigateAction;

        public IntentData(int lon, int lat, int zoom, String name, boolean resolved, IntentDataPack.NavigateAction navigateAction)
        {
            this.lon = this.longitude = this.y = lon;
            this.lat = this.latitude = this.x = lat;
            this.zoom = zoom;
            this.name = name;
            this.resolved = resolved;
            this.navigateAction = navigateAction;
        }
    }

    /** The result of parsing one link */
    public static class IntentDataPack
    {
        /** FORCE: use the points at once; OPTIONAL: use them and start navigating; ASK: let the user choose */
        public enum Action
        {
            FORCE,
            OPTIONAL,
            ASK
        }

        public enum NavigateAction
        {
            NONE,
            START_NAVIGATION,
            STOP_NAVIGATION
        }

        public final List<IntentData> destinations = new ArrayList<>();
        /** The same list as destinations */
        public final List<IntentData> items = destinations;
        public Action action = Action.FORCE;
        public NavigateAction navigateAction = NavigateAction.NONE;
        public boolean alternativeRoutes = true;
        public int tooltipOffset = 0;
        public String destinationName = "";
        /** Arrival distance at waypoints in metres, null = the default */
        public Integer waypointTolerance = null;
        /** Add the points to the current route instead of replacing it */
        public boolean appendToRoute = false;

        public void addDestinations(List<IntentData> list)
        {
            if (list != null)
                destinations.addAll(list);
        }
    }

    /** Parses the intent's link on a worker thread; the result goes to the listener on the main thread. */
    public static void parse(Intent intent, boolean online, boolean limitResults, IntentParserListener listener)
    {
        Thread thread = new Thread(new IntentParseTask(intent, online, limitResults, listener), "MF IntentParser");
        thread.start();
    }

    public static void parseIntent(Intent intent, boolean online, boolean limitResults, IntentParserListener listener)
    {
        parse(intent, online, limitResults, listener);
    }

    /**
     * The list of the "l" parameter: points separated by ';' or '|', each "lat,lon[,name]" in
     * degrees. The last one is the destination, the others are waypoints in their order.
     */
    public static List<IntentData> parseLocations(String text)
    {
        List<IntentData> result = new ArrayList<>();
        if (text == null)
            return result;
        for (String item : text.split("[;|]"))
        {
            String[] parts = item.trim().split(",", 3);
            if (parts.length < 2)
                continue;
            try
            {
                int lat = (int) (Double.parseDouble(parts[0].trim()) * 3.6e6);
                int lon = (int) (Double.parseDouble(parts[1].trim()) * 3.6e6);
                String name = parts.length == 3 ? parts[2].trim() : null;
                IntentData data = new IntentData(lon, lat, 500, name, true, IntentDataPack.NavigateAction.NONE);
                data.type = IntentData.Type.WAYPOINT;
                data.designated = true;
                result.add(data);
            }
            catch (NumberFormatException e)
            {
                // not a point
            }
        }
        if (!result.isEmpty())
            result.get(result.size() - 1).type = IntentData.Type.DESTINATION;
        return result;
    }

    private static final Pattern DECIMAL = Pattern.compile("^\\s*([NS])?\\s*(-?\\d+(?:\\.\\d+)?)\\s*°?\\s*([NS])?\\s*[,;\\s]\\s*([EW])?\\s*(-?\\d+(?:\\.\\d+)?)\\s*°?\\s*([EW])?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DEGREES = Pattern.compile("([NSEW])?\\s*(\\d+(?:\\.\\d+)?)\\s*°\\s*(?:(\\d+(?:\\.\\d+)?)\\s*['′])?\\s*(?:(\\d+(?:\\.\\d+)?)\\s*(?:\"|″|''))?\\s*([NSEW])?", Pattern.CASE_INSENSITIVE);

    /**
     * Coordinates written as text: "50.08, 14.42", "N 50.08 E 14.42", "50°4.8' N 14°25.2' E" or
     * "50°4'48\" N, 14°25'12\" E". Returns {lon, lat} in 1/3,600,000 degree, or null.
     */
    public static int[] parseCoordinates(String text)
    {
        if (text == null)
            return null;
        Matcher m = DECIMAL.matcher(text);
        if (m.matches())
        {
            double lat = Double.parseDouble(m.group(2));
            double lon = Double.parseDouble(m.group(5));
            if ("S".equalsIgnoreCase(m.group(1)) || "S".equalsIgnoreCase(m.group(3)))
                lat = -lat;
            if ("W".equalsIgnoreCase(m.group(4)) || "W".equalsIgnoreCase(m.group(6)))
                lon = -lon;
            return toUnits(lat, lon);
        }
        m = DEGREES.matcher(text);
        Double lat = null, lon = null;
        int found = 0;
        while (m.find() && found < 2)
        {
            double value = Double.parseDouble(m.group(2));
            if (m.group(3) != null)
                value += Double.parseDouble(m.group(3)) / 60.0;
            if (m.group(4) != null)
                value += Double.parseDouble(m.group(4)) / 3600.0;
            String hemisphere = m.group(1) != null ? m.group(1) : m.group(5);
            hemisphere = hemisphere != null ? hemisphere.toUpperCase(Locale.ROOT) : (found == 0 ? "N" : "E");
            if (hemisphere.equals("S") || hemisphere.equals("W"))
                value = -value;
            if (hemisphere.equals("N") || hemisphere.equals("S"))
                lat = value;
            else
                lon = value;
            found++;
        }
        if (lat == null || lon == null)
            return null;
        return toUnits(lat, lon);
    }

    private static int[] toUnits(double lat, double lon)
    {
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
            return null;
        return new int[] {(int) (lon * 3.6e6), (int) (lat * 3.6e6)};
    }

    /**
     * Another map link (http/https): coordinates from the parameters q, ll, daddr, destination or
     * query, or from "@lat,lon" in the path. Returns null when the link holds none.
     */
    public static IntentData parseUri(Uri uri, String name)
    {
        if (uri == null)
            return null;
        for (String key : new String[] {"destination", "daddr", "q", "ll", "query"})
        {
            String value;
            try
            {
                value = uri.getQueryParameter(key);
            }
            catch (UnsupportedOperationException e)
            {
                return null;
            }
            if (value == null)
                continue;
            String coords = value.contains("(") ? value.substring(0, value.indexOf('(')) : value;
            int[] lonLat = parseCoordinates(coords);
            if (lonLat != null)
                return new IntentData(lonLat[0], lonLat[1], 500, name, true, IntentDataPack.NavigateAction.NONE);
        }
        String path = uri.getPath();
        if (path != null)
        {
            Matcher m = Pattern.compile("@(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)").matcher(path);
            if (m.find())
            {
                int[] lonLat = toUnits(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
                if (lonLat != null)
                    return new IntentData(lonLat[0], lonLat[1], 500, name, true, IntentDataPack.NavigateAction.NONE);
            }
        }
        return null;
    }

    /** An extra of the activity's intent, or def when it has none of that key */
    public static Object getExtra(Activity activity, String key, Object def)
    {
        Intent intent = activity.getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !extras.containsKey(key))
            return def;
        Object value = extras.get(key);
        return value != null ? value : def;
    }

    /** Shares a place as a geo: link (lat, lon in 1/3,600,000 degree) */
    public static Intent createShareIntent(int lat, int lon, String name)
    {
        String coords = String.format(Locale.ROOT, "%.6f,%.6f", lat / 3.6e6, lon / 3.6e6);
        String link = "geo:" + coords + "?q=" + coords + (name != null && !name.isEmpty() ? "(" + Uri.encode(name) + ")" : "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        if (name != null && !name.isEmpty())
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // the callers put it into their own chooser
        return intent;
    }
}
