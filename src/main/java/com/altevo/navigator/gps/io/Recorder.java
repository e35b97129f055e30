/*
 * Recording is on while writer is non-null, and every method checks that under this object's lock.
 * start opens a timestamped file, writes the GPX header if needed and then asks the GPS provider
 * for updates. Each fix reaches onLocation, which writes one trkpt or a GGA and RMC pair and
 * flushes. stop writes the GPX closing tags, closes the file and removes the updates. Listener
 * callbacks and location requests run after the lock is released.
 */
package com.altevo.navigator.gps.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Records the GPS fixes into a new file of the NMEA or GPX folder (named by the start time,
 * yyyyMMdd_HHmmss). NMEA files get a GGA and an RMC sentence per fix, GPX files one trkpt per fix
 * (creator "com.altevo.navigator"). Fixes come from the platform GPS provider, or from
 * onLocation.
 */
public class Recorder implements LocationListener
{
    public enum RecorderType
    {
        Nmea,
        Gpx
    }

    public interface RecorderListener
    {
        void onRecordingStarted();
        void onRecordingFinished();
        void onRecorderPaused(boolean paused);
    }

    /**
     * Holds RecorderListener objects. Each loop walks a toArray snapshot, so a listener that adds
     * or removes listeners during a callback does not disturb the loop.
     */
    public final Vector listeners = new Vector();
    public final IOManager manager;
    public RecorderType type;
    public File file;
    /**
     * Non-null exactly while a recording is open; file and type describe that recording and are
     * only meaningful then.
     */
    public Writer writer;
    public boolean paused;
    /**
     * Counts fixes written since start; start resets it and stop leaves it as is.
     */
    public int pointCount;

    public Recorder(IOManager manager)
    {
        this.manager = manager;
    }

    public synchronized boolean isRecording()
    {
        return writer != null;
    }

    /** Whether path is the file being recorded. */
    public synchronized boolean isRecording(String path)
    {
        // Checking writer first guarantees file is set; absolute paths let a relative and an
        // absolute path to the same file match.
        return writer != null && path != null && new File(path).getAbsolutePath().equals(file.getAbsolutePath());
    }

    public synchronized boolean isPaused()
    {
        return paused;
    }

    /** Starts a new file; does nothing while recording. Returns whether recording runs. */
    public boolean start(RecorderType type)
    {
        synchronized (this)
        {
            // Already recording: the open file is kept and the requested type is ignored.
            if (writer != null)
                return true;
            File dir = type == RecorderType.Gpx ? manager.gpxDirectory : manager.nmeaDirectory;
            if (dir == null)
                return false;
            dir.mkdirs();
            // The name uses the device's local time, and Locale.US keeps its digits ASCII.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            file = new File(dir, df.format(new Date()) + (type == RecorderType.Gpx ? ".gpx" : ".nmea"));
            try
            {
                writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                if (type == RecorderType.Gpx)
                {
                    // The trkseg stays open: onLocation appends trkpt lines and stop writes the
                    // closing tags, and the flush puts the header on disk at once.
                    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                            + "<gpx version=\"1.1\" creator=\"" + GPXExportWriter.CREATOR + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                            + "<trk><name>" + GPXExportWriter.escape(file.getName()) + "</name><trkseg>\n");
                    writer.flush();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Releases a half-opened stream; writer set to null keeps isRecording false after
                // a failed start.
                try { if (writer != null) writer.close(); } catch (IOException ignored) { }
                writer = null;
                return false;
            }
            this.type = type;
            paused = false;
            pointCount = 0;
        }
        // Fixes are requested only once the file is ready, and outside the lock so listener code
        // never runs while this recorder's monitor is held.
        requestUpdates(true);
        for (Object l : listeners.toArray())
            ((RecorderListener) l).onRecordingStarted();
        return true;
    }

    /** Closes the file. */
    public void stop()
    {
        synchronized (this)
        {
            if (writer == null)
                return;
            try
            {
                // Only GPX needs closing tags; an NMEA file is complete after its last sentence.
                if (type == RecorderType.Gpx)
                    writer.write("</trkseg></trk>\n</gpx>\n");
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // On a failed footer write the stream is still closed, and writer becomes null
                // either way, so recording ends even on error.
                try { writer.close(); } catch (IOException ignored) { }
            }
            writer = null;
            paused = false;
        }
        requestUpdates(false);
        for (Object l : listeners.toArray())
            ((RecorderListener) l).onRecordingFinished();
    }

    public void stopRecording()
    {
        stop();
    }

    /** While paused, fixes are not written. */
    public void pause(boolean pause)
    {
        synchronized (this)
        {
            if (writer == null)
                return;
            // Location updates keep arriving while paused; onLocation drops them. Listeners are
            // told even when the flag does not change.
            paused = pause;
        }
        for (Object l : listeners.toArray())
            ((RecorderListener) l).onRecorderPaused(pause);
    }

    /**
     * Asks for GPS fixes at most every 1000 ms with no minimum distance, delivered on the main
     * looper.
     */
    @SuppressLint("MissingPermission")
    private void requestUpdates(boolean on)
    {
        Context context = manager.context;
        if (context == null)
            return;
        try
        {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null)
                return;
            if (on)
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            else
                lm.removeUpdates(this);
        }
        catch (SecurityException | IllegalArgumentException e)
        {
            // no location permission or no GPS provider: fixes can still come through onLocation
        }
    }

    /** Writes one fix. */
    public synchronized void onLocation(Location location)
    {
        // A fix is dropped when nothing is open, while paused, or when the location is null.
        if (writer == null || paused || location == null)
            return;
        try
        {
            if (type == RecorderType.Gpx)
                writer.write(trackPoint(location));
            else
                writer.write(nmeaSentences(location));
            // Flushing each fix keeps the file on disk current; pointCount rises only when the
            // write succeeded.
            writer.flush();
            pointCount++;
        }
        catch (IOException e)
        {
            // A failed write is logged and recording goes on with the next fix.
            e.printStackTrace();
        }
    }

    public static String trackPoint(Location l)
    {
        StringBuilder sb = new StringBuilder();
        // Seven decimals of a degree with Locale.US so the decimal separator is always a dot, e.g.
        // lat="48.1234567".
        sb.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", l.getLatitude(), l.getLongitude()));
        if (l.hasAltitude())
            sb.append(String.format(Locale.US, "<ele>%.1f</ele>", l.getAltitude()));
        sb.append("<time>").append(GPXExportWriter.formatTime(l.getTime())).append("</time>");
        sb.append("</trkpt>\n");
        return sb.toString();
    }

    /** A GPGGA and a GPRMC sentence for the fix, each with its checksum. */
    public static String nmeaSentences(Location l)
    {
        SimpleDateFormat tf = new SimpleDateFormat("HHmmss", Locale.US);
        SimpleDateFormat df = new SimpleDateFormat("ddMMyy", Locale.US);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        tf.setTimeZone(utc);
        df.setTimeZone(utc);
        Date date = new Date(l.getTime());
        // Hundredths of a second come from the millisecond part: a time ending in 456 ms gives
        // ".45", so the field reads like "hhmmss.45".
        String time = tf.format(date) + String.format(Locale.US, ".%02d", (l.getTime() % 1000) / 10);
        // The sign moves into the hemisphere letter, so the coordinate is formatted from the
        // absolute value.
        String lat = nmeaCoordinate(Math.abs(l.getLatitude()), 2) + "," + (l.getLatitude() >= 0 ? "N" : "S");
        String lon = nmeaCoordinate(Math.abs(l.getLongitude()), 3) + "," + (l.getLongitude() >= 0 ? "E" : "W");
        // Fix quality 1, 08 satellites, HDOP 1.0 and geoid separation 0.0 are written as fixed
        // values; altitude is 0.0 when the fix has none.
        String gga = String.format(Locale.US, "GPGGA,%s,%s,%s,1,08,1.0,%.1f,M,0.0,M,,", time, lat, lon, l.hasAltitude() ? l.getAltitude() : 0.0);
        // Speed goes from m/s to knots by dividing by 0.514444, so 10 m/s becomes 19.4; course is
        // 0.0 without a bearing, and the date is ddMMyy in UTC.
        String rmc = String.format(Locale.US, "GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,,A", time, lat, lon,
                l.hasSpeed() ? l.getSpeed() / 0.514444 : 0.0, l.hasBearing() ? l.getBearing() : 0.0, df.format(date));
        return sentence(gga) + sentence(rmc);
    }

    private static String nmeaCoordinate(double degrees, int degreeDigits)
    {
        // Splits degrees into whole degrees and minutes: 48.5 with 2 digits gives "4830.0000";
        // 8.25 with 3 digits gives "00815.0000", and %07.4f pads 5.5 minutes to "05.5000".
        int d = (int) degrees;
        double minutes = (degrees - d) * 60.0;
        return String.format(Locale.US, "%0" + degreeDigits + "d%07.4f", d, minutes);
    }

    private static String sentence(String body)
    {
        // The checksum is the XOR of every character between '$' and '*', which is exactly the
        // body here. It is written as two uppercase hex digits and the sentence ends with CR LF.
        int sum = 0;
        for (int i = 0; i < body.length(); i++)
            sum ^= body.charAt(i);
        return "$" + body + String.format(Locale.US, "*%02X\r\n", sum);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Platform fixes take the same synchronized path as fixes passed in from outside.
        onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
