/*
 * Shows a dialog listing the waypoints, routes and tracks of an already parsed GPX file as
 * checkable rows, plus a summary page with track statistics, and hands the user's choice to a
 * listener. onCreate must run first, because it reads the parsed data from the fragment arguments,
 * which onCreateView then uses to build one row per item. Each row is tagged with its data object.
 * A row click flips that object's checked flag and repaints the row through setItemChecked, and
 * setAllItemsChecked walks the same tags. On import, the checked items are converted, their
 * checked flags are copied to selected, and importListener receives the whole parsed data.
 */
package com.altevo.navigator.gps.io;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GPXImportDialogFragment extends DialogFragment {
	
	/**
	 * Stays null until onCreateView has run, and setAllItemsChecked relies on that to skip
	 * repainting when there are no views yet.
	 */
	public ViewGroup mainGroup = null;
	public LinearLayout mainLayout;
	public LinearLayout summaryLayout;
	public LinearLayout mainSummaryLayout;
	public GPXParsedData parsedData;
	/**
	 * Set from outside the fragment; if it is null, pressing import only dismisses the dialog.
	 */
	public OnGpsDataImportListener importListener;

	public TextView totalDistanceView;
	public TextView totalTimeView;
	public TextView trackDateView;
	
	/**
	 * Formats with no fraction digits; formatDistance only passes it whole kilometres that the
	 * long cast has already truncated.
	 */
	public static final DecimalFormat integerFormat = new DecimalFormat("#");
	/**
	 * Keeps at most one fraction digit, so 1234.56 becomes "1234.6" and 12.0 becomes "12".
	 */
	public static final DecimalFormat decimalFormat = new DecimalFormat("#.#");


	public enum PAGE { MAIN_PAGE, SUMMARY };

	/**
	 * Values of 2 km or more are split into whole kilometres plus a metre remainder: 2500.0 gives
	 * km = 2 and appendix = 500, so "2 km 500 m" with the resource suffixes, while 2000.0 gives
	 * just "2 km". The long cast truncates toward zero, so -2500.0 gives km = -2 and appendix =
	 * -500, printed as "-2 km 500 m" because of Math.abs. Values between -2000 and 2000 stay in
	 * metres, so 1500.0 gives "1500 m". The method also formats elevation values on the summary
	 * page.
	 */
	public final String formatDistance(double distance)
	{
		boolean showKm = distance >= 2000.0 || distance <= -2000.0; // show distance in kilometers if it is more than 2 kilometers
		if (showKm) {
			StringBuilder sb = new StringBuilder();
			double km = (long)(distance / 1000.0);
			sb.append(integerFormat.format(km));
			sb.append(" ");
			sb.append(getString(R.string.gpx_distance_km_suffix));
			double appendix = distance - km * 1000.0;
			if (appendix != 0.0)
			{
				sb.append(" ");
				sb.append(decimalFormat.format(Math.abs(appendix)));
				sb.append(" ");
				sb.append(getString(R.string.gpx_distance_m_suffix));
			}
			return sb.toString();
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append(decimalFormat.format(distance));
			sb.append(" ");
			sb.append(getString(R.string.gpx_distance_m_suffix));
			return sb.toString();
		}
	}

	/**
	 * Recolours only the direct TextView children of the row, using the foreground or disabled
	 * theme colour from MapActivity.instance, which must therefore exist. A CheckBox is a TextView
	 * subclass, so it is recoloured as well if it is a direct child. It then sets the checkbox
	 * state to match, because the row click handlers read the next state from that box.
	 */
	public final void setItemChecked(RelativeLayout item, boolean checked) {
		int color;
		int count = item.getChildCount();
		if (checked)
			color = MapActivity.instance.resolveThemeAttribute(R.attr.foreground);
		else
			color = MapActivity.instance.resolveThemeAttribute(R.attr.disabled);
		
		for (int i = 0; i < count; i++) {
			View cv = item.getChildAt(i);
			if (cv instanceof TextView)
				((TextView)cv).setTextColor(color); 			
		}		

		CheckBox cb = (CheckBox)item.findViewById(R.id.checkBoxGpxImport);
		cb.setChecked(checked);
		return;
	}
	
	/**
	 * Sets the flags on the data objects first, so they change even when no views exist yet. Only
	 * then does it repaint each row from its tag's flag, which keeps the screen in step with the
	 * data.
	 */
	public final void setAllItemsChecked(boolean bSet) {
		// first update structural data
        for (int i = 0; i < parsedData.waypoints.size(); i++) {
        	GPXWaypointData wd = parsedData.waypoints.get(i);
    		wd.checked = bSet;
        }
        for (int i = 0; i < parsedData.routes.size(); i++) {
        	GPXRouteData rd = parsedData.routes.get(i);
    		rd.checked = bSet;
        }
        for (int i = 0; i < parsedData.tracks.size(); i++) {
        	GPXTrackData rd = parsedData.tracks.get(i);
    		rd.checked = bSet;
        }

        // then update GUI
        if (mainGroup != null) {
        	// for all waypoints
        	ViewGroup llgpx_ws = mainGroup.findViewById(R.id.llgpx_ws);
        	for (int i = 0; i < llgpx_ws.getChildCount(); i++) {
        		View v = llgpx_ws.getChildAt(i);
        		// Only RelativeLayout rows whose tag is a waypoint are touched; any other child
        		// views in the container are skipped.
        		if (v instanceof RelativeLayout) {
        			Object tag = v.getTag();
        			if (tag != null && tag instanceof GPXWaypointData) {
        				GPXWaypointData wd = (GPXWaypointData)tag; 
        				setItemChecked((RelativeLayout)v, wd.checked);
        			}
        		}
        	}
        	// for all routes
        	llgpx_ws = mainGroup.findViewById(R.id.llgpx_rs);
        	for (int i = 0; i < llgpx_ws.getChildCount(); i++) {
        		View v = llgpx_ws.getChildAt(i);
        		if (v instanceof RelativeLayout) {
        			Object tag = v.getTag();
        			if (tag != null && tag instanceof GPXRouteData) {
        				GPXRouteData rd = (GPXRouteData)tag; 
        				setItemChecked((RelativeLayout)v, rd.checked);
        			}
        		}
        	}
        	// for all tracks
        	llgpx_ws = mainGroup.findViewById(R.id.llgpx_ts);
        	for (int i = 0; i < llgpx_ws.getChildCount(); i++) {
        		View v = llgpx_ws.getChildAt(i);
        		if (v instanceof RelativeLayout) {
        			Object tag = v.getTag();
        			if (tag != null && tag instanceof GPXTrackData) {
        				GPXTrackData td = (GPXTrackData)tag; 
        				setItemChecked((RelativeLayout)v, td.checked);
        			}
        		}
        	}

        }
		
	}
	
	/**
	 * Exactly one of the two pages is visible after each call; the hidden one uses GONE so it
	 * takes up no space.
	 */
	public final void showPage(PAGE toShow) {
		mainLayout.setVisibility(toShow == PAGE.MAIN_PAGE ? View.VISIBLE : View.GONE);
		summaryLayout.setVisibility(toShow == PAGE.SUMMARY ? View.VISIBLE : View.GONE);
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments holding a GPXParsedData under the key "gpx_struct"; without
		// arguments, getArguments() returns null and this line throws.
		parsedData = (GPXParsedData)getArguments().get("gpx_struct");
	}

	
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	// build the layout and add it to the dialog
		View root = inflater.inflate(R.layout.dialog_gpx_import, container, true);

		String filename = parsedData.filePath;
        File f = new File(filename);
        // The title shows only the last path component of the parsed file's path after the
        // localised prefix.
        getDialog().setTitle(getString(R.string.gpx_import_title) + " " + f.getName());	// set dialog title 
        setCancelable(true);
		mainGroup = root.findViewById(R.id.llgpx_main);
    	// The cast requires the llgpx_main view in the dialog layout to be a LinearLayout.
    	mainLayout = (LinearLayout)mainGroup;
    	summaryLayout = root.findViewById(R.id.llgpx_summary);
    	mainSummaryLayout = (LinearLayout)root.findViewById(R.id.llgpx_main_summary);

    	// Select All GPX items
		Button buttonGPXSelectAll = (Button)root.findViewById(R.id.buttonGPXSelectAll);
		buttonGPXSelectAll.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	setAllItemsChecked(true);
		    }
		});
    	
    	// Clear All GPX items
		Button buttonGPXClearAll = (Button)root.findViewById(R.id.buttonGPXClearAll);
		buttonGPXClearAll.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	setAllItemsChecked(false);
		    }
		});

    	// Starts Summary view
		Button buttonGPXShowSummary = (Button)root.findViewById(R.id.buttonGPXShowSummary);
		buttonGPXShowSummary.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	showPage(PAGE.SUMMARY);
		    }
		});

    	// Ends Summary view, starts main GPX view
		Button buttonGPXHideSummary = (Button)root.findViewById(R.id.buttonGPXHideSummary);
		buttonGPXHideSummary.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	showPage(PAGE.MAIN_PAGE);
		    }
		});

		// Clicking Cancel finished GPX Import
		Button buttonGPXCancel = (Button)root.findViewById(R.id.buttonGPXCancel);
		buttonGPXCancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				GPXImportDialogFragment.this.dismiss();
		    }
		});
		
		// Clicking OK finishes GPX Import
		Button buttonGPXImport = (Button)root.findViewById(R.id.buttonGPXImport);
		buttonGPXImport.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// import selected GPS data
		    	GPXData gData = new GPXData();
		    	// Tracks whether anything was chosen, so the listener is not called when every
		    	// item is unchecked.
		    	boolean bAnyChecked = false;
		    	for (int i = 0; i < parsedData.waypoints.size(); i++) {
		        	GPXWaypointData wd = parsedData.waypoints.get(i);
		        	if (wd.checked) {
		        		bAnyChecked = true;
		        		parsedData.convertWaypointData(wd);
		        		gData.m_waypoints.add(wd);
		        	}
		        }
		        for (int i = 0; i < parsedData.routes.size(); i++) {
		        	GPXRouteData rd = parsedData.routes.get(i);
		        	if (rd.checked) {
		        		bAnyChecked = true;
		        		parsedData.convertRouteData(rd);
		        		gData.m_routes.add(rd);
		        	}
		        }
		        for (int i = 0; i < parsedData.tracks.size(); i++) {
		        	GPXTrackData td = parsedData.tracks.get(i);
		        	if (td.checked) {
		        		bAnyChecked = true;
		        		parsedData.convertTrackData(td);
		        		gData.m_tracks.add(td);
		        	}
		        }
		        // The listener receives the full parsed data rather than only the checked items,
		        // so the selected flags copied here are how it tells the chosen items apart.
		        if (bAnyChecked && importListener != null) {
		        	// the listener imports what is marked selected
		        	for (GPXWaypointData wd : parsedData.waypoints) wd.selected = wd.checked;
		        	for (GPXRouteData rd : parsedData.routes) rd.selected = rd.checked;
		        	for (GPXTrackData td : parsedData.tracks) td.selected = td.checked;
		        	importListener.onGpsDataImport(parsedData);
		        }
		    	
	        	// The dialog closes whether or not anything was imported.
	        	dismiss();
		    }
		});
		
    	// fill main scrollable area
    	ViewGroup llgpx_ws = root.findViewById(R.id.llgpx_ws);
    	// The containers are emptied first so each row below is added exactly once to a fresh
    	// container.
    	llgpx_ws.removeAllViews();
    	ViewGroup llgpx_rs = root.findViewById(R.id.llgpx_rs);
    	llgpx_rs.removeAllViews();
    	ViewGroup llgpx_ts = root.findViewById(R.id.llgpx_ts);
    	llgpx_ts.removeAllViews();
    	if (parsedData != null) {
    		// for all waypoints
    		if (!parsedData.waypoints.isEmpty()) {
	    		for (GPXWaypointData it : parsedData.waypoints) {
					// With no parent given, attachToRoot has no effect and the inflated row is
					// returned unattached until addView.
					RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.lv_gpx_waypoint, null, true);
					TextView tv = rl.findViewById(R.id.textViewWName);
					tv.setText(it.name);
					TextView tvPos = rl.findViewById(R.id.textViewWPos);
					Object[] values = { null, null };
					// Latitude and longitude are shown to three decimals using the default locale,
					// so 48.14837 appears as "48.148" or "48,148".
					values[0] = String.format("%.3f", it.latitude);
					values[1] = String.format("%.3f", it.longitude);
					String txt = values[0] + ", " + values[1];
					tvPos.setText(txt);
					CheckBox cb = (CheckBox)rl.findViewById(R.id.checkBoxGpxImport);
					rl.setTag(it);
					// The checkbox is made non-clickable so taps reach the row listener, which
					// keeps the data flag and the box in step.
					cb.setClickable(false);
					final RelativeLayout r_item = rl;
					rl.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    	CheckBox cb = (CheckBox)r_item.findViewById(R.id.checkBoxGpxImport);
					    	GPXWaypointData wd = (GPXWaypointData)r_item.getTag(); 
					    	// The new state is read from the box rather than the data flag, which
					    	// is safe only because every path that changes one also changes the
					    	// other.
					    	boolean newValue = !cb.isChecked(); 
							wd.checked = newValue;	// toggle actual checked state
					    	setItemChecked(r_item, newValue);	// update painting 
					    }
					});
					llgpx_ws.addView(rl);
	    		}
    		}
    		else {
    			// Hides the whole waypoint section, header included, when the file has no
    			// waypoints.
    			View v = root.findViewById(R.id.llgpx_w);
    			v.setVisibility(View.GONE);
    		}

    		// for all routes
    		if (!parsedData.routes.isEmpty()) {
	    		for (GPXRouteData it : parsedData.routes) {
					RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.lv_gpx_route, null, true);
					TextView tvName = rl.findViewById(R.id.textViewRName);
					tvName.setText(it.name);
					TextView tvRTPs = rl.findViewById(R.id.textViewRRTPoints);
					tvRTPs.setText(": " + it.points.size());
					TextView tvDesc = rl.findViewById(R.id.textViewRDesc);
					tvDesc.setText(": " + it.description);
					rl.setTag(it);
					CheckBox cb = (CheckBox)rl.findViewById(R.id.checkBoxGpxImport);
					cb.setClickable(false);
					final RelativeLayout r_item = rl;
					rl.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    	CheckBox cb = (CheckBox)r_item.findViewById(R.id.checkBoxGpxImport);
					    	GPXRouteData rd = (GPXRouteData)r_item.getTag(); 
					    	boolean newValue = !cb.isChecked(); 
							rd.checked = newValue;	// toggle actual checked state
					    	setItemChecked(r_item, newValue);	// update painting 
					    }
					});
					llgpx_rs.addView(rl);
	    		}
    		}
    		else {
    			View v = root.findViewById(R.id.llgpx_r);
    			v.setVisibility(View.GONE);
    		}

    		// for all tracks
    		if (!parsedData.tracks.isEmpty()) {
	    		for (GPXTrackData it : parsedData.tracks) {
					RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.lv_gpx_track, null, true);
					// Its x value is shown in the points field and its y value in the segment
					// field of the track row.
					Point counts = it.getPointAndSegmentCounts();
					TextView tvName = rl.findViewById(R.id.textViewRName);
					tvName.setText(it.name);
					TextView tvRTPs = rl.findViewById(R.id.textViewRRTPoints);
					tvRTPs.setText(": " + counts.x);
					TextView tvTSeg = rl.findViewById(R.id.textViewTSeq);
					tvTSeg.setText(": " + counts.y);
					TextView tvDesc = rl.findViewById(R.id.textViewRDesc);
					tvDesc.setText(": " + it.description);
					rl.setTag(it);
					CheckBox cb = (CheckBox)rl.findViewById(R.id.checkBoxGpxImport);
					cb.setClickable(false);
					final RelativeLayout r_item = rl;
					rl.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    	CheckBox cb = (CheckBox)r_item.findViewById(R.id.checkBoxGpxImport);
					    	GPXTrackData td = (GPXTrackData)r_item.getTag(); 
					    	boolean newValue = !cb.isChecked(); 
							td.checked = newValue;	// toggle actual checked state
					    	setItemChecked(r_item, newValue);	// update painting 
					    }
					});
					llgpx_ts.addView(rl);
	    		}

	    		// make visible buttons and information Summary and Details
	    		buttonGPXShowSummary.setVisibility(View.VISIBLE);
	    		mainSummaryLayout.setVisibility(View.VISIBLE);
    		}
    		else {
    			View v = root.findViewById(R.id.llgpx_t);
    			v.setVisibility(View.GONE);

    			// hide buttons and information Summary and Details
    			mainSummaryLayout.setVisibility(View.GONE);
	    		buttonGPXShowSummary.setVisibility(View.GONE);
    		}
    		
    	}

		TextView gpxWarning = (TextView) root.findViewById(R.id.textViewGPXWarning);
		// The warning is hidden only when the file's creator equals the fixed creator string in
		// the code; a missing creator counts as a mismatch.
		gpxWarning.setVisibility((parsedData.creator != null && parsedData.creator.equals("com.altevo.navigator")) ? View.GONE:View.VISIBLE);
		
		// show summary info
		totalDistanceView = (TextView)root.findViewById(R.id.tv_gpx_total_distance_import);
		totalTimeView = (TextView)root.findViewById(R.id.tv_gpx_total_time_import);
		trackDateView = (TextView)root.findViewById(R.id.tv_gpx_track_date_summary);
		if (!parsedData.tracks.isEmpty())
		{
			GPXSummary gpxSummary = new GPXSummary();
			// accumulate statistics over all track segments
			for (GPXTrackData track : parsedData.tracks) {
				// Each segment is walked on its own, so lastPosition and lastTime reset per
				// segment and no distance is counted across the gap between segments.
				if (track.segments != null && !track.segments.isEmpty()) {
					for (Object segmentObject : track.segments) {
						ArrayList segment = (ArrayList)segmentObject;
						LatLng lastPosition = null;
						long lastTime = 0L;
						for (Object pointObject : segment) {
							GPXWaypointData point = (GPXWaypointData)pointObject;
							double distance;
							if (lastPosition != null)
								distance = GPXSummary.distance(point.latitude, point.longitude, lastPosition.latitude, lastPosition.longitude);
							else
								distance = 0.0;
							// An elevation of exactly 0.0 is treated as missing: it is not added
							// to the elevation statistics and gives trend 0, so that step counts
							// toward neither climbing nor descent distance.
							int elevationTrend = point.elevation != 0.0 ? gpxSummary.addElevation(point.elevation) : 0;
							long time = point.time;
							// A lastTime of zero marks the first point of a segment. If a point's
							// own time is 0, lastTime stays 0 and the next point is again treated
							// as the first.
							if (lastTime == 0L) {
								lastPosition = new LatLng(point.latitude, point.longitude);
								// Only the first timed start across all tracks sets startTime, so
								// later tracks do not move it.
								if (gpxSummary.startTime == 0L)
									gpxSummary.startTime = time;
								lastTime = time;
							}
							else {
								long duration = time - lastTime;
								// only points more than 10 seconds apart are counted
								if (duration > 10000L) {
									gpxSummary.totalDistance += distance;
									if (elevationTrend > 0)
										gpxSummary.climbingDistance += distance;
									else if (elevationTrend < 0)
										gpxSummary.descentDistance += distance;
									lastPosition = new LatLng(point.latitude, point.longitude);
									gpxSummary.addSegment(distance, duration);
									lastTime = time;
								}
								// endTime follows every non-first point, including ones skipped by
								// the 10-second rule, so the end time is the last point's time.
								gpxSummary.endTime = point.time;
							}
						}
					}
				}
			}
			// With no tracks, this block never runs and the summary views keep their layout
			// defaults.
			if (summaryLayout != null) {
				totalDistanceView.setText(formatDistance(gpxSummary.totalDistance));
				trackDateView.setText(gpxSummary.formatDate());
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_min_ele)).setText(decimalFormat.format(gpxSummary.minElevation) + " " + getString(R.string.gpx_elevaton_suffix));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_max_ele)).setText(decimalFormat.format(gpxSummary.maxElevation) + " " + getString(R.string.gpx_elevaton_suffix));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_average_ele)).setText(decimalFormat.format(gpxSummary.elevationCount == 0 ? 0.0 : gpxSummary.elevationSum / gpxSummary.elevationCount) + " " + getString(R.string.gpx_elevaton_suffix));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_final_balance)).setText(formatDistance(gpxSummary.lastElevation - gpxSummary.firstElevation));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_climbing)).setText(formatDistance(gpxSummary.climbing));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_descent)).setText(formatDistance(gpxSummary.descent));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_climbing_dist)).setText(formatDistance(gpxSummary.climbingDistance));
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_descent_dist)).setText(formatDistance(gpxSummary.descentDistance));
				// Speeds are shown only when some moving time was recorded; otherwise all four
				// fields show "-". The 3.6 factor turns metres per second into kilometres per
				// hour. Given metres and milliseconds, 10000 m over 3600000 ms gives 10000 * 1000
				// / 3600000 * 3.6 = 10.
				if (gpxSummary.movingTime != 0)
				{
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_min_speed)).setText(decimalFormat.format(gpxSummary.minSpeed * 3.6) + " " + getString(R.string.gpx_speed_suffix));
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_max_speed)).setText(decimalFormat.format(gpxSummary.maxSpeed * 3.6) + " " + getString(R.string.gpx_speed_suffix));
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_average_speed_all)).setText(decimalFormat.format(gpxSummary.movingTime == 0 ? 0 : gpxSummary.totalDistance * 1000.0 / (double)gpxSummary.totalTime * 3.6) + " " + getString(R.string.gpx_speed_suffix));
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_average_speed_movement)).setText(decimalFormat.format(gpxSummary.movingTime ==0 ? 0 : gpxSummary.movingDistance * 1000.0 / (double)gpxSummary.movingTime * 3.6) + " " + getString(R.string.gpx_speed_suffix));
				}
				else
				{
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_min_speed)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_max_speed)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_average_speed_all)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_average_speed_movement)).setText("-");
				}
				// A zero startTime means no usable timestamps, so every time field, including the
				// one on the main page, shows "-".
				if (gpxSummary.startTime != 0)
				{
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_track_date)).setText(gpxSummary.formatDate());
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_start_time)).setText(gpxSummary.startTime == 0 ? "-" : DateFormat.getTimeInstance().format(gpxSummary.startTime));
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_end_time)).setText(gpxSummary.startTime == 0 ? "-" : DateFormat.getTimeInstance().format(gpxSummary.endTime));
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_total_time)).setText(gpxSummary.formatTotalTime());
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_total_time_movement)).setText(GPXSummary.formatDuration(gpxSummary.movingTime));
					totalTimeView.setText(gpxSummary.formatTotalTime());
				}
				else {
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_track_date)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_start_time)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_end_time)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_total_time)).setText("-");
					((TextView)summaryLayout.findViewById(R.id.tv_gpx_total_time_movement)).setText("-");
					totalTimeView.setText("-");
				}
				((TextView)summaryLayout.findViewById(R.id.tv_gpx_total_distance)).setText(formatDistance(gpxSummary.totalDistance));
			}
		}

		// The dialog always opens on the item list, even though the summary views have already
		// been filled.
		showPage(PAGE.MAIN_PAGE);

		return root;
	}

    @Override
	public final void onResume()
	{
		super.onResume();
	    // Stretches the dialog window to full width with height wrapping its content; this is done
	    // here because the dialog window exists by onResume.
	    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
