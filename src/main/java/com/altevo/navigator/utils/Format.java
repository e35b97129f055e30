package com.altevo.navigator.utils;

import java.util.Locale;

/**
 * Formatting of sizes for display, and the coordinate format chosen in the settings.
 */
public class Format
{
    /** Coordinate formats: degrees, degrees and minutes, degrees minutes and seconds */
    public enum CoordType
    {
        D,
        DM,
        DMS
    }

    public static CoordType coordType = CoordType.D;

    /**
     * A byte count for display: "512 B", "1.5 kB", "12.3 MB", "2.0 GB". si counts in units of
     * 1000, otherwise of 1024.
     */
    public static String formatSize(boolean si, long bytes)
    {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        String[] units = {"kB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int i = -1;
        while (value >= unit && i < units.length - 1)
        {
            value /= unit;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[i]);
    }

    public static String fileSize(boolean si, long bytes)
    {
        return formatSize(si, bytes);
    }
}
