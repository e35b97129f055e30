package com.altevo.navigator.gps.io;

/**
 * Reads the comma separated fields of an NMEA sentence. fieldIndex is a shared cursor (a character
 * index into the line): set it to 1 to skip the '$', then each call reads the next field in order.
 */
public final class NMEAParserKt {
    public static int fieldIndex = 1;

    private NMEAParserKt() {
    }

    /** The field at the cursor (up to ',' or the '*' of the checksum), or null past the end. */
    public static String nextField(String line) {
        if (line == null || fieldIndex > line.length()) return null;
        int end = fieldIndex;
        while (end < line.length() && line.charAt(end) != ',' && line.charAt(end) != '*') end++;
        String field = line.substring(fieldIndex, end);
        // past the end once the checksum or the line end is reached
        fieldIndex = (end < line.length() && line.charAt(end) == ',') ? end + 1 : line.length() + 1;
        return field.trim();
    }

    /** "GPGGA" matches "GPGGA" and the same sentence from another talker, such as "GNGGA". */
    public static boolean isSentence(String sentenceId, String expected) {
        if (sentenceId == null || sentenceId.length() != 5 || expected.length() != 5) return false;
        return sentenceId.substring(2).equals(expected.substring(2));
    }

    /** Reads "ddmm.mmmm" and "N"/"S": 1/3,600,000 of a degree, or null. */
    public static Integer parseLatitude(String line) {
        return parseCoordinate(line, 2, 'N', 'S', 90);
    }

    /** Reads "dddmm.mmmm" and "E"/"W": 1/3,600,000 of a degree, or null. */
    public static Integer parseLongitude(String line) {
        return parseCoordinate(line, 3, 'E', 'W', 180);
    }

    private static Integer parseCoordinate(String line, int degreeDigits, char positive, char negative, int max) {
        String value = nextField(line);
        String hemisphere = nextField(line);
        if (value == null || hemisphere == null || value.length() <= degreeDigits || hemisphere.length() != 1)
            return null;
        char h = Character.toUpperCase(hemisphere.charAt(0));
        if (h != positive && h != negative) return null;
        try {
            int degrees = Integer.parseInt(value.substring(0, degreeDigits));
            double minutes = Double.parseDouble(value.substring(degreeDigits));
            if (minutes < 0 || minutes >= 60) return null;
            double result = degrees + minutes / 60.0;
            if (result > max) return null;
            int units = (int) Math.round(result * 3600000.0);
            return h == negative ? -units : units;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
