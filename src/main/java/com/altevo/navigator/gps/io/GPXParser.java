/*
 * Turns a GPX stream into a GPXParsedData in one pass of a pull parser. Start tags open the
 * current point, route, track or segment, and text is gathered between tags. End tags attach each
 * finished object to its parent, or write a leaf value such as name, ele or time into the
 * innermost open object. The Uri overload opens the stream and records the file path, while the
 * stream overload does the parsing. Points are not range-checked here; sanitize on the result
 * drops them.
 */
package com.altevo.navigator.gps.io;

import android.net.Uri;

import com.altevo.navigator.NavigatorApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads GPX 1.0 and 1.1 files: wpt, rte/rtept, trk/trkseg/trkpt with name, desc, ele and time, and
 * the gpx element's creator. A file cut short gives what was read up to the break.
 */
public class GPXParser {

    /**
     * isPath: uri.getPath() is a file path; otherwise uri is opened through the content resolver.
     * Returns null when the file cannot be opened or holds no gpx element.
     */
    public static GPXParsedData parse(boolean isPath, Uri uri) {
        if (uri == null) return null;
        // For a file Uri, getPath gives a path FileInputStream can open; for other Uris the whole
        // Uri string becomes filePath and the last path segment serves as the name.
        String path = isPath ? uri.getPath() : uri.toString();
        String name = isPath ? new File(path).getName() : uri.getLastPathSegment();
        // The stream is closed on every exit, and any exception from opening or parsing is printed
        // and turned into a null result.
        try (InputStream in = isPath ? new FileInputStream(path)
                : NavigatorApplication.instance.getContentResolver().openInputStream(uri)) {
            // A null stream means there is nothing to read, so there is no data.
            if (in == null) return null;
            GPXParsedData data = parse(in, name);
            if (data != null) data.filePath = path;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static GPXParsedData parse(InputStream in, String name) throws Exception {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        // With namespace processing off, getName returns prefixed names such as gpx:trkpt, which
        // localName strips so that prefixed and plain files reach the same cases.
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser determine it from the XML declaration as the XML
        // specification describes.
        p.setInput(in, null);
        GPXParsedData data = null;
        GPXWaypointData point = null;
        GPXRouteData route = null;
        GPXTrackData track = null;
        ArrayList<GPXWaypointData> segment = null;
        // Cleared at every start and end tag, so at an end tag it holds only the text since the
        // last tag, which for leaf elements such as ele or time is their whole content.
        StringBuilder text = new StringBuilder();
        try {
            for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = localName(p.getName());
                    text.setLength(0);
                    switch (tag) {
                        case "gpx":
                            // The result exists only from the gpx element on; end tags before it
                            // are ignored, so content outside a gpx element is dropped.
                            data = new GPXParsedData(name);
                            data.creator = p.getAttributeValue(null, "creator");
                            break;
                        case "wpt":
                        case "rtept":
                        case "trkpt":
                            point = new GPXWaypointData();
                            // A missing or unreadable lat or lon becomes 0.0 through parseDouble.
                            point.latitude = parseDouble(p.getAttributeValue(null, "lat"));
                            point.longitude = parseDouble(p.getAttributeValue(null, "lon"));
                            break;
                        case "rte":
                            route = new GPXRouteData();
                            break;
                        case "trk":
                            track = new GPXTrackData();
                            break;
                        case "trkseg":
                            segment = new ArrayList<>();
                            break;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(p.getText());
                } else if (event == XmlPullParser.END_TAG && data != null) {
                    String tag = localName(p.getName());
                    String value = text.toString().trim();
                    switch (tag) {
                        case "wpt":
                            if (point != null) data.waypoints.add(point);
                            point = null;
                            break;
                        case "rtept":
                            if (point != null && route != null) route.points.add(point);
                            point = null;
                            break;
                        case "trkpt":
                            if (point != null) {
                                // A trkpt outside any trkseg starts a segment of its own, which
                                // the trk end tag then adds to the track.
                                if (segment == null) segment = new ArrayList<>();
                                segment.add(point);
                            }
                            point = null;
                            break;
                        case "rte":
                            if (route != null) data.routes.add(route);
                            route = null;
                            break;
                        case "trkseg":
                            if (track != null && segment != null) track.segments.add(segment);
                            segment = null;
                            break;
                        case "trk":
                            if (track != null) {
                                // Adds the segment left open by trkpt elements outside a trkseg;
                                // after a closed trkseg, segment is already null here.
                                if (segment != null) track.segments.add(segment);
                                data.tracks.add(track);
                            }
                            track = null;
                            segment = null;
                            break;
                        case "ele":
                            if (point != null) point.elevation = parseDouble(value);
                            break;
                        case "time":
                            if (point != null) point.time = parseTime(value);
                            break;
                        // The name goes to the innermost open object: a point inside a route or
                        // track takes it first, and a route or track gets only a name given
                        // outside its points; with nothing open it is ignored.
                        case "name":
                            if (point != null) point.name = value;
                            else if (route != null) route.name = value;
                            else if (track != null) track.name = value;
                            break;
                        case "desc":
                            // A point's desc is not kept, as GPXWaypointData has no field for it.
                            if (point != null) break;
                            if (route != null) route.description = value;
                            else if (track != null) track.description = value;
                            break;
                    }
                    text.setLength(0);
                }
            }
        } catch (Exception e) {
            // An error after the gpx element keeps what was built so far; only a stream that broke
            // before any gpx element rethrows.
            if (data == null) throw e;
        }
        // a file cut short (e.g. a recording still being written) keeps what was read
        if (data != null && track != null) {
            // Only a break inside a trk leaves track set, since a closed trk resets it; the open
            // segment and track are added when they hold points.
            if (segment != null && !segment.isEmpty()) track.segments.add(segment);
            if (!track.segments.isEmpty()) data.tracks.add(track);
        }
        // Null when the stream ended without any gpx element.
        return data;
    }

    private static String localName(String tag) {
        int colon = tag.indexOf(':');
        // For example gpx:trkpt gives trkpt, and trkpt stays as it is.
        return colon >= 0 ? tag.substring(colon + 1) : tag;
    }

    private static double parseDouble(String s) {
        try {
            // A missing or malformed number gives 0.0 instead of failing the file, so a bad ele
            // leaves the elevation at 0.
            return s == null ? 0.0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** ISO 8601 times ("2024-05-01T12:00:00Z", with optional fraction and offset) in ms; 0 if unreadable. */
    public static long parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        String t = s.trim();
        // drop a fraction of a second
        t = t.replaceFirst("\\.\\d+", "");
        // The Z pattern letter takes offsets like +0000, so Z becomes +0000 and +02:00 becomes
        // +0200; 2024-05-01T12:00:00.5Z becomes 2024-05-01T12:00:00+0000 and gives 1714564800000.
        if (t.endsWith("Z")) t = t.substring(0, t.length() - 1) + "+0000";
        else t = t.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // A time without an offset fails the first pattern and is read as UTC by the second.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            // Locale.US keeps the parsing of the fixed pattern independent of the device locale.
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return df.parse(t).getTime();
            } catch (ParseException ignored) {
            }
        }
        // 0 doubles as no time, the same value GPXWaypointData holds when a file gives none.
        return 0;
    }
}
