/*
 * Shows a summary dialog for a GPX or NMEA file before it is imported. onCreate reads the fragment
 * arguments and loads either parsed GPX data or an array of NMEA positions into public fields.
 * onCreateDialog, which the DialogFragment lifecycle runs after onCreate, builds the view from
 * those fields. If only positions exist, it first wraps them into a one-track GPX structure. It
 * then lists waypoints, routes and tracks, and walks every track segment to fill a GPXSummary with
 * distance, elevation, speed and time figures. The import button hands the same fields to
 * MapActivity.instance.importGPX.
 */
package com.altevo.navigator.gps.io;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.FileIntentParser;
import com.altevo.navigator_pro_truck.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;

import unnamed.ImportSummaryHolder;

public class ImportInfoDialogFragment extends DialogFragment {

    /**
     * Formats distances and elevation differences in the summary by passing the value to
     * Core.formatValue with the fixed arguments 1, 0, 3; other rows call formatValue directly with
     * other arguments.
     */
    public static String formatDouble(double arg) {
        return Core.formatValue(arg, 1, 0, 3);
    }

    /**
     * Positions read from an NMEA file, set by onCreate. onCreateDialog turns them into gpxData
     * when no GPX was parsed, and the import button passes them on unchanged.
     */
    public PositionData[] positions;
    public ImportSummaryHolder importHelper;
    /**
     * Content Uri from the "data_path" argument; when present it takes priority over "real_path"
     * for locating and reading the file.
     */
    public Uri dataUri;
    /**
     * Path used both to pick the parser by extension and to build the dialog title; when dataUri
     * is set, it is replaced by the path resolved from that Uri.
     */
    public String filePath;
    /**
     * Parsed GPX content, or the structure built from positions in onCreateDialog; it stays null
     * when nothing could be loaded.
     */
    public GPXParsedData gpxData;
    /**
     * These views and the summary layout are looked up in onCreateDialog and written only by the
     * statistics code later in that method.
     */
    public TextView totalDistanceView;
    public TextView totalTimeView;
    public TextView trackDateView;
    public LinearLayout summaryLayout;
    /**
     * Boxed flag taken from the "import_enabled" argument; Bundle.getBoolean yields false when the
     * key is absent.
     */
    public Boolean importEnabled = false;

    /**
     * Builds the whole dialog view in one pass, in this order: title, buttons, cleared list
     * containers, optional conversion of positions, the three lists, then the statistics. It reads
     * only the fields filled in onCreate, so calling it on an instance that onCreate has not
     * prepared shows empty sections.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity dialogActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, and the inflated layout root itself is
        // returned and later given to the builder.
        View myView = layoutInflater.inflate(R.layout.dialog_gpx_nmea_info, null, true);

        // Lets the back button or a tap outside the dialog dismiss it, with the same effect as the
        // cancel button.
        setCancelable(true);
        if (filePath != null) {
            String title;
            // Only the part after the last slash is shown, so "/sdcard/tracks/run.gpx" gives the
            // title "run.gpx". A slash at index 0 alone fails the > 0 test, so "/run.gpx" keeps
            // the leading slash. When filePath is null, the dialog gets no title at all.
            int charPos = filePath.lastIndexOf('/');
            if (charPos > 0) {
                title = filePath.substring(charPos + 1);
            } else {
                title = filePath;
            }
            builder.setTitle(this.getContext().getString(R.string.gpx_nmea_info_tittle) + " " + title);
        }
        ViewGroup gpxMain = (ViewGroup) myView.findViewById(R.id.llgpx_main);
        summaryLayout = (LinearLayout) myView.findViewById(R.id.llgpx_summary);

        Button cancelButton = (Button) myView.findViewById(R.id.buttonGPXCancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog; nothing loaded in onCreate is handed on.
                        ImportInfoDialogFragment.this.dismiss();
                    }
                });

        Button importButton = (Button) myView.findViewById(R.id.buttonImport);
        // When import is not enabled, the button gets no listener and stays hidden, as the layout
        // gives it.
        if (importEnabled) {
            importButton.setVisibility(View.VISIBLE);
            importButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads the fields when it is clicked, not when it is
                            // created, so it sees the gpxData that is built from positions further
                            // down this method. It depends on MapActivity.instance being set at
                            // that moment.
                            MapActivity.instance.importGPX(gpxData, positions, true);
                            ImportInfoDialogFragment.this.dismiss();
                        }
                    });
        }

        // The three list containers are emptied so that only the rows added below for waypoints
        // (ws), routes (rs) and tracks (ts) appear in them.
        LinearLayout ws = (LinearLayout) myView.findViewById(R.id.llgpx_ws);
        ws.removeAllViews();
        RelativeLayout relativeLayout;
        LinearLayout rs = (LinearLayout) myView.findViewById(R.id.llgpx_rs);
        rs.removeAllViews();
        LinearLayout ts = (LinearLayout) myView.findViewById(R.id.llgpx_ts);
        ts.removeAllViews();

        totalDistanceView = (TextView) myView.findViewById(R.id.tv_gpx_total_distance_import);
        totalTimeView = (TextView) myView.findViewById(R.id.tv_gpx_total_time_import);
        trackDateView = (TextView) myView.findViewById(R.id.tv_gpx_track_date_summary);
        // Lets NMEA data reuse the GPX display and statistics code: the positions become one track
        // with one segment, in file order. With no positions, or an empty array, gpxData stays
        // null and no list or statistic is filled.
        if (gpxData == null) {
            if (positions != null && positions.length > 0) {
                gpxData = new GPXParsedData("test");
                GPXTrackData gpxTrackData = new GPXTrackData();
                ArrayList<GPXWaypointData> waypoints = new ArrayList<>();
                for (PositionData positionData : positions) {
                    GPXWaypointData waypoint = new GPXWaypointData();
                    // Position coordinates are integers that become degrees when divided by
                    // 3,600,000; for example 180,000,000 gives 50.0. The 0.0d + forces double
                    // arithmetic before the division.
                    waypoint.longitude = (0.0d + ((double) positionData.longitude)) / 3600000.0d;
                    waypoint.latitude = (0.0d + ((double) positionData.latitude)) / 3600000.0d;
                    // Waypoint times are kept in milliseconds; the statistics loop below treats a
                    // time of 0 as "no previous point".
                    waypoint.time = positionData.time.getTimeInMillis();
                    waypoint.elevation = positionData.altitude;
                    waypoints.add(waypoint);
                }
                gpxTrackData.segments.add(waypoints);
                gpxData.tracks.add(gpxTrackData);
            }
        }

        if (gpxData != null) {
            // Waypoint rows are display-only: the checkbox is hidden and unclickable, and the row
            // has no click listener. The data object is stored as the row tag.
            if (!gpxData.waypoints.isEmpty()) {
                for (GPXWaypointData waypointData : gpxData.waypoints) {
                    relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.lv_gpx_waypoint, null, true);
                    TextView waypointText = (TextView) relativeLayout.findViewById(R.id.textViewWName);
                    waypointText.setText(waypointData.name);
                    waypointText = (TextView) relativeLayout.findViewById(R.id.textViewWPos);
                    // String.format without a Locale uses the device's default locale, so the
                    // decimal separator may be a comma. Latitude 50.12345 and longitude 8.5 show
                    // as "50.123, 8.500" in an English locale.
                    String latLongString = String.format("%.3f", waypointData.latitude);
                    StringBuilder stringBuilder = new StringBuilder(latLongString).append(", ");
                    latLongString = String.format("%.3f", waypointData.longitude);
                    waypointText.setText(stringBuilder.append(latLongString).toString());
                    CheckBox waypointCheckBox = (CheckBox) relativeLayout.findViewById(R.id.checkBoxGpxImport);
                    relativeLayout.setTag(waypointData);
                    waypointCheckBox.setClickable(false);
                    waypointCheckBox.setVisibility(View.GONE);
                    ws.addView(relativeLayout);
                }
            } else {
                // With no waypoints, the whole waypoint section is hidden, not just its empty
                // list; routes and tracks use the same pattern with their own section ids.
                myView.findViewById(R.id.llgpx_w).setVisibility(View.GONE);
            }

            // Route rows are the only selectable entries: a tap on the row flips the route's
            // selected flag. The checkbox itself is set unclickable, so the row listener is its
            // only way to change.
            if (!gpxData.routes.isEmpty()) {
                for (GPXRouteData gpxRouteData : gpxData.routes) {
                    // Declared final so the click listener can read the row's tag, the route it
                    // was built for.
                    final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.lv_gpx_route, null, true);
                    TextView routeText = (TextView) layout.findViewById(R.id.textViewRName);

                    routeText.setText(gpxRouteData.name);
                    routeText = (TextView) layout.findViewById(R.id.textViewRRTPoints);
                    routeText.setText(": " + gpxRouteData.points.size());
                    routeText = (TextView) layout.findViewById(R.id.textViewRDesc);

                    routeText.setText(": " + gpxRouteData.description);
                    layout.setTag(gpxRouteData);
                    CheckBox routeCheckBox = (CheckBox) layout.findViewById(R.id.checkBoxGpxImport);
                    routeCheckBox.setClickable(false);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This local gpxData shadows the field and holds the route from the
                            // row tag. Flipping selected on that route object changes the entry
                            // inside the field's routes list, which importGPX later receives.
                            GPXRouteData gpxData = (GPXRouteData) layout.getTag();
                            gpxData.selected = !gpxData.selected;
                            // Selected routes use the theme's foreground colour and unselected
                            // ones its disabled colour, resolved through MapActivity.instance on
                            // every tap.
                            int newColor = gpxData.selected ? MapActivity.instance.resolveThemeAttribute(R.attr.foreground) : MapActivity.instance.resolveThemeAttribute(R.attr.disabled);

                            // Only direct children are recoloured; a TextView nested inside
                            // another group keeps its colour. Because CheckBox is a TextView
                            // subclass, a checkbox that is a direct child is recoloured too.
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                View child = layout.getChildAt(i);
                                if (child instanceof TextView)
                                    ((TextView) child).setTextColor(newColor);
                            }
                            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBoxGpxImport);
                            // Keeps the checkbox in step with the flag, since the row tap is the
                            // only thing that changes it.
                            checkBox.setChecked(gpxData.selected);
                        }
                    });
                    rs.addView(layout);
                }
            } else {
                myView.findViewById(R.id.llgpx_r).setVisibility(View.GONE);
            }

            TextView textView;
            if (!gpxData.tracks.isEmpty()) {
                for (GPXTrackData gpxTrackData : gpxData.tracks) {
                    // Track rows show name, point count, segment count and description, and are
                    // not selectable: the checkbox is hidden and unclickable, and the row has no
                    // listener.
                    relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.lv_gpx_track, null, true);
                    // x holds the number of points, y the number of segments
                    Point size = gpxTrackData.getPointCounts();

                    textView = (TextView) relativeLayout.findViewById(R.id.textViewRName);
                    textView.setText(gpxTrackData.name);
                    textView = (TextView) relativeLayout.findViewById(R.id.textViewRRTPoints);

                    textView.setText(": " + size.x);
                    textView = (TextView) relativeLayout.findViewById(R.id.textViewTSeq);

                    textView.setText(": " + size.y);
                    textView = (TextView) relativeLayout.findViewById(R.id.textViewRDesc);

                    textView.setText(": " + gpxTrackData.description);
                    relativeLayout.setTag(gpxTrackData);
                    CheckBox trackCheckBox = (CheckBox) relativeLayout.findViewById(R.id.checkBoxGpxImport);
                    trackCheckBox.setClickable(false);
                    trackCheckBox.setVisibility(View.GONE);
                    ts.addView(relativeLayout);
                }
            } else {
                myView.findViewById(R.id.llgpx_t).setVisibility(View.GONE);
            }

            // This local names the same object as the field; the statistics below only read it,
            // plus the GPXSummary they fill.
            GPXParsedData gpxData = this.gpxData;
            if (!gpxData.tracks.isEmpty()) {
                String trackName = gpxData.name;
                // One GPXSummary collects every segment of every track, so a file with several
                // tracks gets a single combined total.
                GPXSummary values = new GPXSummary();
                for (GPXTrackData gpxTrackData : gpxData.tracks) {
                    if (gpxTrackData.segments != null && !gpxTrackData.segments.isEmpty()) {
                        GPXWaypointData lastWaypoint;
                        // Each segment starts fresh: a latitude of 0.0 marks "no previous point"
                        // and lastTime 0 marks "no previous time". As a result, the first point of
                        // a segment adds no distance and no time, and the gap between two segments
                        // is never counted.
                        for (ArrayList<GPXWaypointData> array : gpxTrackData.segments) {
                            lastWaypoint = new GPXWaypointData();
                            lastWaypoint.latitude = 0.0d;
                            int elevationTrend = 0;
                            long lastTime = 0L;
                            for (GPXWaypointData waypointData : array) {
                                double distance = lastWaypoint.latitude;
                                // Any stored previous latitude of exactly 0.0 is taken as no
                                // previous point, and the step distance is then 0.
                                if (distance != 0.0) {
                                    distance = GPXSummary.distance(waypointData.latitude, waypointData.longitude, distance, lastWaypoint.longitude);
                                } else {
                                    distance = 0;
                                }
                                double elevation = waypointData.elevation;
                                // An elevation of exactly 0.0 is treated as missing: it is not
                                // passed to addElevation, and the trend is reset to 0. The step's
                                // distance is then added to neither the climbing nor the descent
                                // distance.
                                if (elevation != 0.0) {
                                    elevationTrend = values.addElevation(elevation);
                                } else {
                                    elevationTrend = 0;
                                }

                                // The full step distance always counts toward the total, whatever
                                // its time or trend. Its sign from addElevation decides whether it
                                // also counts as climbing (positive) or descent (negative)
                                // distance.
                                values.totalDistance += distance;
                                if (elevationTrend > 0) {
                                    values.climbingDistance += distance;
                                } else if (elevationTrend < 0) {
                                    values.descentDistance += distance;
                                }
                                long time = waypointData.time;
                                double latitude = waypointData.latitude;
                                // The first point with a time, or any point after one whose time
                                // is 0, only records its position. startTime is set once, from the
                                // first such point across the whole file.
                                if (lastTime == 0L) {
                                    lastWaypoint.latitude = latitude;
                                    lastWaypoint.longitude = waypointData.longitude;
                                    if (values.startTime == 0) {
                                        values.startTime = time;
                                    }
                                } else {
                                    // For later points, addSegment gets the step distance and the
                                    // elapsed milliseconds, and endTime moves forward. Points at
                                    // 1000 and 4000 ms that are 50 units apart give addSegment(50,
                                    // 3000). If every time is 0, this branch never runs and
                                    // startTime stays 0.
                                    lastWaypoint.latitude = latitude;
                                    lastWaypoint.longitude = waypointData.longitude;
                                    values.addSegment(distance, time - lastTime);
                                    values.endTime = waypointData.time;
                                }
                                lastTime = time;
                            }
                        }
                    }
                }
                // Statistics are written only when the summary layout was found in the inflated
                // view; the total distance and date views are set here without their own null
                // checks.
                if (summaryLayout != null) {
                    totalDistanceView.setText(formatDouble(values.totalDistance));
                    trackDateView.setText(values.getDateString());
                    // Fixed index order used by every line below: 0 to 3 are minimum, maximum,
                    // average elevation and final balance; 4 to 7 are climbing, descent, climbing
                    // distance and descent distance; 8 to 11 are minimum, maximum, overall average
                    // and moving average speed; 12 to 15 are start time, end time, moving duration
                    // and track date.
                    TextView[] textViewArray = new TextView[]{(TextView) summaryLayout.findViewById(R.id.tv_gpx_min_ele), (TextView) summaryLayout.findViewById(R.id.tv_gpx_max_ele), (TextView) summaryLayout.findViewById(R.id.tv_gpx_average_ele), (TextView) summaryLayout.findViewById(R.id.tv_gpx_final_balance), (TextView) summaryLayout.findViewById(R.id.tv_gpx_climbing), (TextView) summaryLayout.findViewById(R.id.tv_gpx_descent), (TextView) summaryLayout.findViewById(R.id.tv_gpx_climbing_dist), (TextView) summaryLayout.findViewById(R.id.tv_gpx_descent_dist), (TextView) summaryLayout.findViewById(R.id.tv_gpx_min_speed), (TextView) summaryLayout.findViewById(R.id.tv_gpx_max_speed), (TextView) summaryLayout.findViewById(R.id.tv_gpx_average_speed_all), (TextView) summaryLayout.findViewById(R.id.tv_gpx_average_speed_movement), (TextView) summaryLayout.findViewById(R.id.tv_gpx_start_time), (TextView) summaryLayout.findViewById(R.id.tv_gpx_end_time), (TextView) summaryLayout.findViewById(R.id.tv_gpx_total_time_movement), (TextView) summaryLayout.findViewById(R.id.tv_gpx_track_date)};
                    TextView minElevationView = textViewArray[0];
                    // Double.MAX_VALUE as the minimum means no elevation was ever recorded, so 0.0
                    // is shown in its place; the average is guarded the same way by a zero
                    // elevationCount.
                    String checkFormatDoubleValue = Core.formatValue(values.minElevation == Double.MAX_VALUE ? 0.0 : values.minElevation, 8, 0, 3);
                    minElevationView.setText(checkFormatDoubleValue);
                    textView = textViewArray[1];

                    textView.setText(Core.formatValue(values.maxElevation, 8, 0, 3));
                    textView = textViewArray[2];

                    textView.setText(Core.formatValue(values.elevationCount == 0 ? 0.0 : values.elevationSum / values.elevationCount, 8, 0, 3));
                    textView = textViewArray[3];

                    // The balance is the end elevation minus the start elevation, so a track from
                    // 200 to 150 shows -50.
                    textView.setText(formatDouble(values.endElevation - values.startElevation));
                    textView = textViewArray[4];

                    textView.setText(formatDouble(values.climbing));
                    textView = textViewArray[5];

                    textView.setText(formatDouble(values.descent));
                    textView = textViewArray[6];

                    textView.setText(formatDouble(values.climbingDistance));
                    textView = textViewArray[7];

                    textView.setText(formatDouble(values.descentDistance));
                    double averageSpeed = 0.0;
                    // Speeds are shown only when some moving time was accumulated; otherwise all
                    // four speed fields show "-". The factor 3.6 is the ratio between km/h and
                    // metres per second.
                    if (values.movingTime != 0) {
                        textView = textViewArray[8];
                        checkFormatDoubleValue = Core.formatValue(values.minSpeed * 3.6, 3, 0, 3);
                        textView.setText(checkFormatDoubleValue);
                        textView = textViewArray[9];

                        textView.setText(Core.formatValue(values.maxSpeed * 3.6, 3, 0, 3));
                        textView = textViewArray[10];
                        if (values.movingTime != 0) {
                            // The overall average divides the total distance by the total time,
                            // while the moving average two statements below uses only the distance
                            // and time summed as movement.
                            averageSpeed = values.totalDistance * 1000.0 / (double) values.totalTime * 3.6;
                        }

                        textView.setText(Core.formatValue(averageSpeed, 3, 0, 3));
                        textView = textViewArray[11];

                        averageSpeed = values.movingTime != 0 ? values.movingDistance * 1000.0 / (double) values.movingTime * 3.6 : 0.0;
                        textView.setText(Core.formatValue(averageSpeed, 3, 0, 3));
                    } else {
                        textViewArray[8].setText("-");
                        textViewArray[9].setText("-");
                        textViewArray[10].setText("-");
                        textViewArray[11].setText("-");
                    }

                    // A start time of 0 means no point carried a usable time, so the date, time
                    // and duration fields show "-". Otherwise start and end use the default
                    // locale's time-only format, and the date row repeats getDateString.
                    if (values.startTime != 0) {
                        textViewArray[15].setText(values.getDateString());
                        textViewArray[12].setText(values.startTime != 0 ? DateFormat.getTimeInstance().format(values.startTime) : "-");
                        textViewArray[13].setText(values.startTime != 0 ? DateFormat.getTimeInstance().format(values.endTime) : "-");
                        textViewArray[14].setText(GPXSummary.formatDuration(values.movingTime));
                        totalTimeView.setText(values.getTotalTimeString());
                    } else {
                        textView = textViewArray[15];
                        checkFormatDoubleValue = "-";

                        textView.setText(checkFormatDoubleValue);
                        textViewArray[12].setText("-");
                        textViewArray[13].setText("-");
                        textViewArray[14].setText("-");
                        totalTimeView.setText("-");
                    }
                }
            }
        }

        // The dialog has no builder buttons of its own; the cancel and import buttons live inside
        // the inflated view.
        builder.setView(myView);
        return builder.create();
    }

    /**
     * Loads the file before the dialog is built. It requires fragment arguments to be present,
     * since the Bundle is used without a null check. A Uri argument takes priority over
     * "real_path". The file type is chosen only from a case-sensitive ".gpx" or ".nmea" ending, so
     * other endings leave both gpxData and positions null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();

        dataUri = bundle.getParcelable("data_path");
        importEnabled = bundle.getBoolean("import_enabled");
        filePath = bundle.getString("real_path");
        // Both are cleared, so data from a previous onCreate on the same instance can never mix
        // with the newly selected file.
        gpxData = null;
        positions = null;

        if (dataUri != null) {
            // If the Uri cannot be resolved to a path, nothing is loaded and the dialog appears
            // without a title.
            filePath = FileIntentParser.getFilePath(this.getContext(), dataUri);
            if (filePath != null) {
                if (filePath.endsWith(".gpx"))
                    gpxData = GPXParser.parse(false, dataUri);
                else if (filePath.endsWith(".nmea")) {
                    Context context = this.getContext();
                    PositionData[] nmeaPositions = null;
                    InputStream stream = null;
                    boolean streamOpened = false;
                    // A missing file is only logged; streamOpened stays false, and positions ends
                    // up null.
                    try {
                        stream = context.getContentResolver().openInputStream(dataUri);
                        streamOpened = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (streamOpened) {
                        ArrayList<PositionData> list = new ArrayList<>();
                        // InputStreamReader without a charset uses the platform default; the
                        // reader is closed in the finally block below, which also closes the
                        // wrapped stream.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        // GGA and RMC sentences are paired up before a position is stored
                        PositionDataHelper pending = null;
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // nextField and the latitude and longitude helpers advance this
                                // shared static cursor through the comma-separated fields. It must
                                // be reset before the first read of every line.
                                NMEAParserKt.fieldIndex = 1;
                                String sentenceId = NMEAParserKt.nextField(line);
                                PositionDataHelper current = null;
                                int[] date = null;
                                if (sentenceId != null) {
                                    if (NMEAParserKt.isSentence(sentenceId, "GPGGA")) {
                                        String time = NMEAParserKt.nextField(line);
                                        // A time shorter than six characters, or missing, drops
                                        // the whole sentence; the first six characters are read
                                        // later as hhmmss.
                                        if (time == null || time.length() == 0 || time.length() < 6) {
                                            time = null;
                                        }
                                        Integer latitude;
                                        Integer longitude;
                                        if (time != null && (latitude = NMEAParserKt.parseLatitude(line)) != null
                                                && (longitude = NMEAParserKt.parseLongitude(line)) != null) {
                                            String field = NMEAParserKt.nextField(line);
                                            // Empty numeric fields become null. A non-empty,
                                            // non-numeric one makes parseInt or parseDouble throw
                                            // NumberFormatException, which this loop does not
                                            // catch.
                                            Integer fixQuality = field == null || field.length() <= 0 ? null : Integer.valueOf(Integer.parseInt(field));
                                            field = NMEAParserKt.nextField(line);
                                            Integer satellites = field == null || field.length() <= 0 ? null : Integer.valueOf(Integer.parseInt(field));
                                            field = NMEAParserKt.nextField(line);
                                            Double hdop = field == null || field.length() <= 0 ? null : Double.valueOf(Double.parseDouble(field));
                                            String altitudeField = NMEAParserKt.nextField(line);
                                            Float altitude = null;
                                            if (altitudeField != null) {
                                                // consumes the field following the altitude
                                                NMEAParserKt.nextField(line);
                                                if (altitudeField.length() > 0) {
                                                    altitude = Float.parseFloat(altitudeField);
                                                }
                                            }
                                            current = new PositionDataHelper(time, latitude, longitude, altitude, null, null,
                                                    null, null, null, fixQuality, satellites, hdop, 4080);
                                        }
                                    } else if (NMEAParserKt.isSentence(sentenceId, "GPRMC")) {
                                        String time = NMEAParserKt.nextField(line);
                                        if (time == null || time.length() == 0 || time.length() < 6) {
                                            time = null;
                                        }
                                        if (time != null) {
                                            // Any non-empty status is accepted, so both valid and
                                            // invalid RMC fixes can produce a position.
                                            String status = NMEAParserKt.nextField(line);
                                            if (status != null && status.length() > 0) {
                                                Integer latitude = NMEAParserKt.parseLatitude(line);
                                                if (latitude != null) {
                                                    Integer longitude = NMEAParserKt.parseLongitude(line);
                                                    if (longitude != null) {
                                                        String field = NMEAParserKt.nextField(line);
                                                        Float speed = field == null || field.length() <= 0 ? null : Float.valueOf(Float.parseFloat(field));
                                                        field = NMEAParserKt.nextField(line);
                                                        Float course = field == null || field.length() <= 0 ? null : Float.valueOf(Float.parseFloat(field));
                                                        String dateField = NMEAParserKt.nextField(line);
                                                        // The date field must be exactly six characters in
                                                        // ddmmyy order. Two-digit years below 50 get 2000
                                                        // added and the rest 1900, so 49 becomes 2049 and 50
                                                        // becomes 1950.
                                                        if (dateField != null && dateField.length() == 6) {
                                                            int day = Integer.parseInt(dateField.substring(0, 2));
                                                            int month = Integer.parseInt(dateField.substring(2, 4));
                                                            int year = Integer.parseInt(dateField.substring(4, 6));
                                                            date = new int[]{day, month, year + (year < 50 ? 2000 : 1900)};
                                                        }
                                                        // An RMC sentence without a usable date yields no
                                                        // position, unlike GGA, which never carries one.
                                                        if (date != null) {
                                                            current = new PositionDataHelper(time, latitude, longitude, null, speed, course,
                                                                    date[2], date[1], date[0], null, null, null, 32264);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The first valid sentence waits in pending; the next valid one of
                                // either type is merged into it, and the pair becomes one
                                // position. Lines that parse to nothing leave pending untouched.
                                if (pending == null && current != null) {
                                    pending = current;
                                } else if (pending != null && current != null) {
                                    // Times are compared as numbers of the form hhmmss.ss. When
                                    // the current one is equal or later, its time and coordinates
                                    // replace pending's. For example, a GGA at 120000.00 followed
                                    // by an RMC at 120001.00 takes the RMC time and position.
                                    boolean newer = Float.parseFloat(pending.time) <= Float.parseFloat(current.time);
                                    if (newer) {
                                        pending.time = current.time;
                                    }
                                    // Hour, minute and second come from the first six characters
                                    // of whichever time won the comparison.
                                    pending.hour = Integer.parseInt(pending.time.substring(0, 2));
                                    pending.minute = Integer.parseInt(pending.time.substring(2, 4));
                                    pending.second = Integer.parseInt(pending.time.substring(4, 6));
                                    if (newer) {
                                        pending.latitude = current.latitude;
                                        pending.longitude = current.longitude;
                                    }
                                    // For each optional field, a value present in both sentences
                                    // is taken from current only when it is newer; a value present
                                    // only in current is always taken. This way a GGA altitude
                                    // survives merging with an RMC that has none.
                                    if (pending.year != null && current.year != null) {
                                        if (newer) {
                                            pending.year = current.year;
                                        }
                                    } else if (current.year != null) {
                                        pending.year = current.year;
                                    }
                                    if (pending.month != null && current.month != null) {
                                        if (newer) {
                                            pending.month = current.month;
                                        }
                                    } else if (current.month != null) {
                                        pending.month = current.month;
                                    }
                                    if (pending.day != null && current.day != null) {
                                        if (newer) {
                                            pending.day = current.day;
                                        }
                                    } else if (current.day != null) {
                                        pending.day = current.day;
                                    }
                                    if (pending.altitude != null && current.altitude != null) {
                                        if (newer) {
                                            pending.altitude = current.altitude;
                                        }
                                    } else if (current.altitude != null) {
                                        pending.altitude = current.altitude;
                                    }
                                    if (pending.course != null && current.course != null) {
                                        if (newer) {
                                            pending.course = current.course;
                                        }
                                    } else if (current.course != null) {
                                        pending.course = current.course;
                                    }
                                    if (pending.speed != null && current.speed != null) {
                                        if (newer) {
                                            pending.speed = current.speed;
                                        }
                                    } else if (current.speed != null) {
                                        pending.speed = current.speed;
                                    }
                                    if (pending.hour != null && pending.minute != null) {
                                        // Values missing from both sentences fall back to 0 for
                                        // altitude, speed and course, and to the fixed year, month
                                        // and day defaults given on the next lines.
                                        float altitude = pending.altitude != null ? pending.altitude : 0.0F;
                                        float speed = pending.speed != null ? pending.speed : 0.0F;
                                        float course = pending.course != null ? pending.course : 0.0F;
                                        int year = pending.year != null ? pending.year : 1980;
                                        int month = pending.month != null ? pending.month : 1;
                                        int day = pending.day != null ? pending.day : 1;
                                        int hour = pending.hour;
                                        int minute = pending.minute;
                                        int second = pending.second;
                                        list.add(new PositionData(pending.latitude, pending.longitude, altitude, speed, course,
                                                year, month, day, hour, minute, second));
                                        // Clearing pending makes each stored position combine
                                        // exactly two sentences. A trailing unpaired sentence at
                                        // the end of the file is never stored.
                                        pending = null;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // The checked IOException leaves this method unchanged but undeclared,
                            // which onCreate's signature would not otherwise allow.
                            throw sneakyThrow(e);
                        } finally {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty result array, not null, is produced when the file opens but
                        // yields no pairs.
                        nmeaPositions = list.toArray(new PositionData[0]);
                    }
                    positions = nmeaPositions;
                }
            }
        } else if (filePath != null) {
            // Without a Uri, the "real_path" string is used directly, both as the path for the
            // NMEA reader and, after Uri.parse, for the GPX parser.
            if (filePath.endsWith(".gpx")) {
                gpxData = GPXParser.parse(true, Uri.parse(filePath));
            } else if (filePath.endsWith(".nmea")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
                // The stored replay colour is used, falling back to the resource default parsed by
                // Color.parseColor when no preference exists.
                int color = prefs.getInt(this.getContext().getString(R.string.cfg_map_replay_color), Color.parseColor(this.getContext().getString(R.string.prefs_def_MAP_replay_color)));
                positions = RtgNav.getInstance().readNmeaFile(filePath, 10, color, false);
            }
        }


        // The data is loaded before the superclass call, so it is all in place before
        // onCreateDialog runs later in the lifecycle.
        super.onCreate(savedInstanceState);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown with
        // its own type. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(e) and the compiler sees that path end.
        throw (T) thrown;
    }
}
