/*
 * Sets up the recorded-track folders under the installation root, one Player shared under five
 * field names, and a Recorder. It then keeps an automatic recording in step with the saving-type
 * preference, both at start-up and on later changes. readPositions turns a GPX or NMEA file into
 * PositionData fixes, choosing the reader by the .gpx suffix, and listFiles lists the files of a
 * folder by extension. Without an installation the folders are null, and without an application
 * context no automatic recording is set up.
 */
package com.altevo.navigator.gps.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Owns the track player and recorder and the folders of recorded tracks (<root>/gpx and
 * <root>/nmea). The player is reachable under several names that callers use.
 */
public class IOManager
{
    public final Context context;
    /**
     * Null when there is no installation root; listFiles then returns an empty list for it.
     */
    public final File gpxDirectory;
    public final File nmeaDirectory;

    /**
     * Created once with the GPS; the four fields after it hold the same object, so all of them
     * reach the same playback state.
     */
    public final Player player;
    public final Player nmeaPlayer;
    public final Player nmeaReplay;
    public final Player replayer;
    public final Player positionSource;

    public final Recorder recorder;

    public IOManager(Installation installation, GPS2 gps)
    {
        context = NavigatorApplication.instance;
        File root = installation != null ? installation.rootDir : null;
        gpxDirectory = root != null ? new File(root, "gpx") : null;
        nmeaDirectory = root != null ? new File(root, "nmea") : null;
        // mkdirs also creates a missing root and does nothing when the folder already exists.
        if (gpxDirectory != null)
            gpxDirectory.mkdirs();
        if (nmeaDirectory != null)
            nmeaDirectory.mkdirs();

        player = new Player(gps);
        nmeaPlayer = player;
        nmeaReplay = player;
        replayer = player;
        positionSource = player;

        // Constructed after the folders and player are assigned, so they are set when Recorder
        // receives this.
        recorder = new Recorder(this);

        // auto-save: "1" records NMEA, "2" GPX from the start, and from when the setting is
        // switched on; switching it off ends the recording it started
        if (context != null)
        {
            // autoSaveListener is already set here, because instance field initializers run before
            // the constructor body even though the field is declared further down.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Applies the stored setting once at start-up; the listener covers changes made later.
            autoSave(prefs);
            prefs.registerOnSharedPreferenceChangeListener(autoSaveListener);
        }
    }

    /** Held here: the preferences keep only a weak reference to their listeners. */
    public final SharedPreferences.OnSharedPreferenceChangeListener autoSaveListener = (prefs, key) -> onPreferenceChanged(prefs, key);

    public void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Only the saving-type key matters; other preference changes leave the recording alone.
        if (context != null && context.getString(R.string.cfg_gpssaving_type).equals(key))
            autoSave(prefs);
    }

    /**
     * Set from the result of recorder.start when autoSave starts a recording, and cleared when it
     * stops one; a setting other than 1 or 2 stops the recorder only while this is true.
     */
    public boolean autoRecording;

    public void autoSave(SharedPreferences prefs)
    {
        // 0 is the default when the setting was never stored, and any value other than 1 or 2
        // counts as off.
        String type = prefs.getString(context.getString(R.string.cfg_gpssaving_type), "0");
        if ("1".equals(type) || "2".equals(type))
        {
            // A recording that is already running is left as it is, and autoRecording keeps its
            // value.
            if (!recorder.isRecording())
                autoRecording = recorder.start("1".equals(type) ? Recorder.RecorderType.Nmea : Recorder.RecorderType.Gpx);
        }
        else if (autoRecording)
        {
            autoRecording = false;
            recorder.stop();
        }
    }

    /**
     * The positions recorded in a GPX file (track points, else route points, else waypoints) or an
     * NMEA file (an RMC sentence with the altitude of the GGA sentence of the same time; GGA alone
     * gives the date 1980-01-01). Null when the file cannot be read.
     */
    public static PositionData[] readPositions(String path)
    {
        if (path == null)
            return null;
        ArrayList<PositionData> list = new ArrayList<>();
        // The format is chosen by a .gpx suffix in any letter case; every other path is read as
        // NMEA text.
        if (path.toLowerCase(Locale.US).endsWith(".gpx"))
        {
            // Uri.fromFile with isPath true hands the same path back to a FileInputStream inside
            // the parser.
            GPXParsedData data = GPXParser.parse(true, android.net.Uri.fromFile(new File(path)));
            if (data == null)
                return null;
            ArrayList<GPXWaypointData> points = new ArrayList<>();
            // Segments of all tracks are joined in file order; route points are used only when
            // there are no track points, and waypoints only when there are neither.
            for (GPXTrackData track : data.tracks)
                for (ArrayList<GPXWaypointData> segment : track.segments)
                    points.addAll(segment);
            if (points.isEmpty())
                for (GPXRouteData route : data.routes)
                    points.addAll(route.points);
            if (points.isEmpty())
                points.addAll(data.waypoints);
            // The UTC calendar splits each point's time into fields, so a point without a time (0)
            // becomes 1970-01-01 00:00:00.
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            for (GPXWaypointData p : points)
            {
                c.setTimeInMillis(p.time);
                // Degrees are stored as integers in units of 1/3,600,000 degree, so 48.5 gives
                // 174600000. Speed and course are 0, as GPX points carry neither, and MONTH counts
                // from 0, hence the +1.
                list.add(new PositionData((int) Math.round(p.latitude * 3600000.0), (int) Math.round(p.longitude * 3600000.0),
                        (float) p.elevation, 0f, 0f, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                        c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE),
                        c.get(java.util.Calendar.SECOND)));
            }
            return list.toArray(new PositionData[0]);
        }
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(path)))
        {
            // Altitude of each GGA keyed by its exact time text and looked up by later RMC
            // sentences; an RMC read before its GGA, or with differently written time text, gets
            // altitude 0.
            java.util.HashMap<String, Float> altitudes = new java.util.HashMap<>();
            // GGA fixes are kept only as a fallback for a file with no usable RMC.
            ArrayList<PositionDataHelper> gga = new ArrayList<>();
            boolean anyRmc = false;
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Resets the shared field position for the new line; nextField and the parse calls
                // then take the line's fields in turn, starting with the sentence id.
                NMEAParserKt.fieldIndex = 1;
                String id = NMEAParserKt.nextField(line);
                if (id == null)
                    continue;
                if (NMEAParserKt.isSentence(id, "GPGGA"))
                {
                    String time = NMEAParserKt.nextField(line);
                    Integer lat = NMEAParserKt.parseLatitude(line);
                    // Longitude is read only after a latitude, because the fields are consumed in
                    // order.
                    Integer lon = lat != null ? NMEAParserKt.parseLongitude(line) : null;
                    if (time == null || time.length() < 6 || lon == null)
                        continue;
                    // Skips the three fields between the longitude and the altitude.
                    NMEAParserKt.nextField(line);
                    NMEAParserKt.nextField(line);
                    NMEAParserKt.nextField(line);
                    String alt = NMEAParserKt.nextField(line);
                    // A malformed altitude throws NumberFormatException, which ends the whole read
                    // with null.
                    Float altitude = alt != null && !alt.isEmpty() ? Float.valueOf(alt) : null;
                    if (altitude != null)
                        altitudes.put(time, altitude);
                    gga.add(new PositionDataHelper(time, lat, lon, altitude, null, null, null, null, null, null, null, null, 0));
                }
                else if (NMEAParserKt.isSentence(id, "GPRMC"))
                {
                    String time = NMEAParserKt.nextField(line);
                    String status = NMEAParserKt.nextField(line);
                    Integer lat = NMEAParserKt.parseLatitude(line);
                    Integer lon = lat != null ? NMEAParserKt.parseLongitude(line) : null;
                    // Only fixes with status A and a time text of at least hhmmss are kept.
                    if (time == null || time.length() < 6 || status == null || !status.equals("A") || lon == null)
                        continue;
                    // Speed and course are passed on as written in the sentence, without
                    // conversion.
                    String speed = NMEAParserKt.nextField(line);
                    String course = NMEAParserKt.nextField(line);
                    String date = NMEAParserKt.nextField(line);
                    if (date == null || date.length() != 6)
                        continue;
                    anyRmc = true;
                    // The date is ddmmyy, and years under 50 become 20xx, the rest 19xx; so date
                    // 010524 with time 123456.00 gives 2024-05-01 12:34:56.
                    int year = Integer.parseInt(date.substring(4, 6));
                    Float altitude = altitudes.get(time);
                    list.add(new PositionData(lat, lon, altitude != null ? altitude : 0f,
                            speed != null && !speed.isEmpty() ? Float.parseFloat(speed) : 0f,
                            course != null && !course.isEmpty() ? Float.parseFloat(course) : 0f,
                            year + (year < 50 ? 2000 : 1900), Integer.parseInt(date.substring(2, 4)), Integer.parseInt(date.substring(0, 2)),
                            Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(4, 6))));
                }
            }
            // GGA fixes are used only when no RMC passed the checks; they carry no date, hence
            // 1980-01-01, and once any RMC is found all GGA fixes are dropped.
            if (!anyRmc)
            {
                for (PositionDataHelper h : gga)
                    list.add(new PositionData(h.latitude, h.longitude, h.altitude != null ? h.altitude : 0f, 0f, 0f, 1980, 1, 1,
                            Integer.parseInt(h.time.substring(0, 2)), Integer.parseInt(h.time.substring(2, 4)), Integer.parseInt(h.time.substring(4, 6))));
            }
        }
        catch (java.io.IOException | NumberFormatException e)
        {
            // A read error or a malformed number on any line drops the whole file, not just that
            // line.
            return null;
        }
        return list.toArray(new PositionData[0]);
    }

    /** The names of the files in dir that end in ext (ignoring case); empty when dir is missing. */
    public static ArrayList<String> listFiles(File dir, String ext)
    {
        ArrayList<String> names = new ArrayList<>();
        if (dir == null)
            return names;
        // list() gives null when dir is not a folder or cannot be read.
        String[] list = dir.list();
        if (list == null)
            return names;
        String lowerExt = ext.toLowerCase(Locale.US);
        for (String name : list)
        {
            // The suffix match ignores letter case, so ext .gpx matches TRACK.GPX; folders with a
            // matching name are skipped.
            if (name.toLowerCase(Locale.US).endsWith(lowerExt) && new File(dir, name).isFile())
                names.add(name);
        }
        return names;
    }
}
