package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import java.util.Locale;

/**
 * Class for displaying distances on Map view.
 */
public class DistanceMeasuring extends View {

	/**
	 * One Paint is shared by the measuring arrow and the scale bar, so each drawing step sets the
	 * style, colour and stroke it needs.
	 */
	public Paint paint;

	/**
	 * Screen pixel ends of the measuring line; the label is drawn at their integer midpoint.
	 */
	public int startX = 0, startY = 0, endX = 0, endY = 0;
	public Integer bottomInset;
	public boolean measuring = false;	// true when measuring is in progress

	/**
	 * Captured at construction and at each press on the map; canMeasure rejects measuring once the current scale drifts more
	 * than 5% from it.
	 */
	public int lastScale = 0;

	public int moveDistance = 0;
	public int moveCount = 0;
	public boolean metricUnits = true;
	
	public DistanceMeasuring(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}

		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
		// Metric only when the stored unit system is "1"; an unset preference also counts as
		// metric.
		metricUnits = config.getString(context.getString(R.string.cfg_app_unitsystem), "1").equals("1");

		// A later zoom is compared against this value, not against the previous frame.
		lastScale = MapViewCache.scale;
 
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * Draws the line plus two heads at each end, 22.5° off the line and pointing inward. For
	 * example, with density 2 each head is 30 px long.
	 */
	public final void drawArrow(Canvas canvas, int x1, int y1, int x2, int y2, Paint paint) {
		canvas.drawLine(x1, y1, x2, y2, paint);	// draw the line
		
		float scale = getResources().getDisplayMetrics().density;
		
		// compute the direction of the line and the length of the arrow heads
		double phi = Math.atan2(x1 - x2, y1 - y2);
		float l = 15 * scale;

		// draw arrow heads at both ends
		canvas.drawLine(x1, y1, x1 + (int)(l * Math.sin(phi + Math.PI * 1.125)), y1 + (int)(l * Math.cos(phi + Math.PI * 1.125)), paint);
		canvas.drawLine(x1, y1, x1 + (int)(l * Math.sin(phi - Math.PI * 1.125)), y1 + (int)(l * Math.cos(phi - Math.PI * 1.125)), paint);

		canvas.drawLine(x2, y2, x2 + (int)(l * Math.sin(phi + Math.PI / 8)), y2 + (int)(l * Math.cos(phi + Math.PI / 8)), paint);
		canvas.drawLine(x2, y2, x2 + (int)(l * Math.sin(phi - Math.PI / 8)), y2 + (int)(l * Math.cos(phi - Math.PI / 8)), paint);
	}

	public final int[] startCoords = new int[2], endCoords = new int[2];
	public final Location startLocation = new Location(""), endLocation = new Location("");
	
	/**
	 * Movement is summed as |dx|+|dy|, so a 30,40 px drag adds 70, not 50.
	 */
	public final void addMovement(int dx, int dy) {
		moveDistance += Math.abs(dx) + Math.abs(dy);
	}
	public final boolean canMeasure(boolean checkmoving) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// The threshold scales with screen density: 100 px at 160 dpi, 200 px at 320 dpi.
		float density = 100 * (metrics.densityDpi / 160f);	// 100 px at MDPI
		// Three rules apply: movement is within the threshold (only when checkmoving is set), the
		// scale changed by at most 5%, and the scale is no more than 2500000. For example,
		// lastScale 1000 against scale 1060 gives 0.057, which blocks measuring.
		return (!checkmoving || moveDistance <= density)
				&& !(Math.abs(1 - ((float)lastScale / MapViewCache.scale)) > 0.05f)
				&& MapViewCache.scale <= 2500000;
	}
	
	/**
	 * Draws the measuring arrow with its distance label, then the scale bar along the bottom.
	 * Nothing is drawn above scale 2500000 or while the HUD is shown.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		
		if (MapViewCache.scale <= 2500000 && !HUD.hudShown) {
			float densityf = getResources().getDisplayMetrics().density;
			if (MapModeManager.getInstance().mode != MapModeManager.Mode.MODE_NAV_DRIVER_VIEW) {	// no distance measuring in 3D view
				if (measuring && canMeasure(false) && moveCount < 2) {
					paint.setShadowLayer(5, 0, 0, Color.GRAY);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					
					paint.setStrokeWidth(1 * densityf);
					paint.setTextSize(20 * densityf);
					
					paint.setColor(Color.GRAY);
					// Four grey copies, shifted ±1 px on both axes, form an outline under the
					// green arrow.
					for (int i = -1; i <= 1; i += 2) {
						for (int j = -1; j <= 1; j += 2) {
							drawArrow(canvas, startX + i, startY + j, endX + i, endY + j, paint);
						}
					}
					
					paint.setColor(Color.GREEN);
					drawArrow(canvas, startX, startY, endX, endY, paint);
					
					Map.getInstance().toCoords(startCoords, startX, startY);
					Map.getInstance().toCoords(endCoords, endX, endY);

					// Dividing the map integers by 3,600,000 gives degrees, so 180000000 becomes
					// 50°.
					startLocation.setLongitude(startCoords[0] / 3600000f);
					startLocation.setLatitude(startCoords[1] / 3600000f);
					endLocation.setLongitude(endCoords[0] / 3600000f);
					endLocation.setLatitude(endCoords[1] / 3600000f);
					
					String dist = Core.formatDistance(startLocation.distanceTo(endLocation), 0, metricUnits, false);
					if (metricUnits) {
						dist += "km";
					} else {
						dist += "mls";
					}
					
					// The label is drawn twice on the same spot: a grey stroke as the outline,
					// then a green fill.
					paint.setStyle(Paint.Style.STROKE);
					
					paint.setColor(Color.GRAY);
					canvas.drawText(dist, (startX + endX) / 2, (startY + endY) / 2, paint);
					
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.GREEN);
					canvas.drawText(dist, (startX + endX) / 2, (startY + endY) / 2, paint);
				}
			
				// The scale bar is skipped during navigation, during route computation, or while
				// the route is busy. The measuring arrow above is still drawn.
				if (NavigationStatus.isActive(true) || NavigationStatus.status == NavigationStatus.Status.EComputingRoute) {
					return;
				}
				
				RtgNav nav = RtgNav.getInstance();
				// routeBusy is read under routeLock.
				synchronized (nav.routeLock) {
					if (nav.routeBusy) {
						return;
					}
				}
				
				int shadow = 5;
				int textHMargin;
				
				int x1, x2;
				
				// Landscape keeps 5/32 of the width free on each side, so the bar spans 22/32.
				// Portrait keeps 8/32 per side, so the bar spans half the width.
				if (getWidth() > getHeight()) {
					textHMargin = 5;	// 5/32 from left
				} else {
					textHMargin = 8;	// 1/4 from left
				}

				// set baseline to bottom of map view as default in full screen
				int stuffYOffset = Math.min(getWidth(), getHeight()) / 128;
				// On a 1080x1920 view, stuffYOffset is 8 px.
				x1 = textHMargin * getWidth() / 32;
				x2 = getWidth() * (32 - textHMargin) / 32;
				int baseLine = getHeight() - stuffYOffset;

				// Outside full screen, the bar moves up by the bottom inset plus the info panel
				// height. This happens only once both are known.
				if (!MapFragment.fullscreen) {
					MapFragment fragment = (MapFragment) MapActivity.fragmentsManager.findFragment("MAP");
					InfoTextPanel infoPanel = null;
					if (fragment != null) infoPanel = fragment.infoPanel;
					if (bottomInset != null && infoPanel != null) {
						baseLine -= bottomInset + infoPanel.getLastHeight();
					}
				}

				Map.getInstance().toCoords(startCoords, x1, baseLine);
				Map.getInstance().toCoords(endCoords, x2, baseLine);

				// convert to degrees
				bottomStartLocation.setLongitude(startCoords[0] / 3600000f);
				bottomStartLocation.setLatitude(startCoords[1] / 3600000f);
				bottomEndLocation.setLongitude(endCoords[0] / 3600000f);
				bottomEndLocation.setLatitude(endCoords[1] / 3600000f);
				
				// distance between the two points in metres
				int divStep = MapViewCache.scale > 1000 ? 3 : 2;	// number of distance segments on the scale
				float distMetres = bottomStartLocation.distanceTo(bottomEndLocation);
				// Dividing by 1.609 makes the unit a thousandth of a mile. For example, 1609 m
				// becomes 1000, which the tick labels later show as "1".
				if (!metricUnits) distMetres = distMetres / 1.609f;	// convert to miles
				
				float step = distMetres / divStep;	// segment length in distance units

				// round the segment length down to its leading digit times a power of ten
				String s = "" + step;
				// Example: step 3456.7 has log10 3.54, so the loop runs for k = 1..3 and gives mul
				// = 3000. A step of 45 gives 40.
				int mul  = s.charAt(0) - '0';
				for (int k = 1; k < Math.log10(step); k++) {
					mul *= 10;
				}

				// A step below 1 prints as "0.x", so mul is 0 and the whole bar is skipped.
				if (mul != 0) {
					// Pass 0 draws a thick, shadowed outline in the background colour. Pass 1
					// changes only the colour, so the style and shadow carry over from pass 0.
					for (int pass = 0; pass < 2; pass++) {
						if (pass == 0) {	// outline with shadow at first
							paint.setStyle(Paint.Style.FILL_AND_STROKE);
							paint.setColor(MpfcActivity.isNightUiMode() ? Color.BLACK : Color.WHITE);
							paint.setShadowLayer(shadow, 0, 0, MpfcActivity.isNightUiMode() ? Color.BLACK : Color.WHITE);
						} else {
							paint.setColor(MpfcActivity.isNightUiMode() ? Color.WHITE : Color.BLACK);
						}
						int nx = x1;

						float prevnx = nx;	// position of the last drawn tick
						// Ticks sit at 0, mul, 2·mul and so on, up to 2·divStep ticks, and stop at
						// 85% of the bar.
						for (int i = 0; i < divStep * 2; i++) {
							float dist = i * mul;	// distance of the tick in distance units
							// Labels are in thousands of the distance unit. Locale.US guarantees a
							// '.' separator.
							float kmf = 0.001f * dist;
							s = String.format(Locale.US, "%.3f", kmf);
							int digits = 0;
							int length = 0;
							// Trailing decimal zeros and a bare point are dropped: "3.000" becomes
							// "3" and "0.500" becomes "0.5".
							for (int k = 0; k < s.length(); k++) {
								if (s.charAt(k) == ',' || s.charAt(k) == '.') {
									digits = 1;
								} else {
									if (digits == 0 || s.charAt(k) != '0') {	// drop trailing zeros of the decimal part
										length = k;
									}
								}
							}
							s = s.substring(0, length + 1);

							nx = (int)(x1 + (x2 - x1) * dist / distMetres);

							float sw = (nx - x1) / (float)(x2 - x1);
							if (sw > 0.85) break;	// cut the scale at 85% to display the different dist label without caption overlap
							
							paint.setStrokeWidth(0);
							paint.setTextSize(17.5f * densityf);
							// The text is drawn five times in pass 0 to build up a denser shadow,
							// and once in pass 1.
							for (int l = 0; l < (1 - pass) * 4 + 1; l++) {
								canvas.drawText(s, nx, baseLine - stuffYOffset - stuffYOffset, paint);
							}

							paint.setStrokeWidth((pass == 0) ? 3f * densityf : 2 * densityf);
							canvas.drawLine(nx, baseLine, nx, baseLine - stuffYOffset, paint);

							// The main line ends at the last tick drawn, not at x2.
							prevnx = nx;
						}
						// main line
						paint.setStrokeWidth((pass == 0) ? 3f * densityf : 2 * densityf);
						canvas.drawLine(x1, baseLine, prevnx, baseLine, paint);
						// "km" or "miles" text
						paint.setStrokeWidth(0);
						for (int l = 0; l < (1 - pass) * 4 + 1; l++) {
							// The unit label sits at x2, in the space left free by the 85% cut.
							canvas.drawText( metricUnits ? "km" : "mls", x2, baseLine - stuffYOffset - stuffYOffset, paint);
						}
					}
				}
			}
		}
	}

	/**
	 * These are separate from the measuring Locations, so both drawings can run in one frame.
	 */
	public final Location bottomStartLocation = new Location(""), bottomEndLocation = new Location("");

	/**
	 * Until this is called, bottomInset is null and the baseline is not raised for the info panel.
	 */
	public void setBottomInset(int bottomPx) {
		bottomInset = bottomPx;
		invalidate();
	}

}
