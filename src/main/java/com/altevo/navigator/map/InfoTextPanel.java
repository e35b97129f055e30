/*
 * A panel under the map that holds a street text line above a buttons panel and resets that line
 * on navigation events. Its height is taken from the buttons panel, and DistanceMeasuring reads it
 * through getLastHeight to lift the scale bar. All text changes go through setStreetText, which
 * posts them to the text view so they run on the UI thread in order. During active navigation, a
 * change applies only after a route step update has set textShown.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.MirroredTextView;
import com.altevo.navigator_pro_truck.R;

public class InfoTextPanel extends RelativeLayout implements RtgNav.NavigationListener {
	
	public final MirroredTextView streetText;
	public final InfoPanel buttonsPanel;
	
	/**
	 * RouteStepTextRunnable sets this. Once set, setStreetText also updates during active navigation.
	 */
	public boolean textShown = false;

	
	public InfoTextPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.info_text_panel, this, true);
		streetText = (MirroredTextView) view.findViewById(R.id.infopanel_street);
		buttonsPanel = (InfoPanel) view.findViewById(R.id.infopanel_buttons);
	}
	
	public InfoPanel getInfoPanel() {
		return buttonsPanel;
	}
	
	public int getLastHeight() {
		return buttonsPanel.getLastHeight();
	}
	
	public TextView getStreetTextView() {
		return streetText;
	}
	
	/**
	 * Children are measured first so that the buttons panel's measured height is current, and that
	 * height then becomes this panel's height.
	 */
	@Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, buttonsPanel.getMeasuredHeight());
	}
	
	@Override
	public final void onRouteChanged() {
		// A route change clears the street line and asks the buttons panel to redraw.
		setStreetText("");
		buttonsPanel.requestRedraw(true);
	}
	
	@Override
	public final void onRouteProgress(int reserved) {
	}
	
	@Override
	public final void onNavigationPaused() {
	}
	
	@Override
	public final void onNavigationResumed() {
	}
	
	@Override
	public final void onNavigationStatusChanged(boolean status, NavigationStatus.Status error) {
		// Only a change to false clears the text; a change to true leaves it as it is.
		if (!status) setStreetText("");
	}
	
	@Override
	public final void onNavigationStopped() {
		setStreetText(MapActivity.instance.getString(R.string.no_route));
	}
	
	/**
	 * The checks inside run when the posted action executes, not at call time, so the mode and
	 * navigation state seen are those current on the UI thread. The CHOOSE_ROUTE and
	 * WAITING_FOR_POSIION modes replace the given text with fixed messages.
	 */
	public void setStreetText(String text) {
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				// While navigation is active, the update is skipped until a route step has shown
				// text, which keeps street names from replacing route step instructions.
				if (!NavigationStatus.isActive(false) || textShown) {
					if (Map.getInstance().mode == Map.Mode.CHOOSE_ROUTE) {
						streetText.setTextColor(Color.BLACK);
						streetText.setText(getContext().getString(R.string.rtg_choose_route));
					} else if (Map.getInstance().mode == Map.Mode.WAITING_FOR_POSIION) {	// tell the "Waiting for GPS fix" text in full screen mode too
						streetText.setTextColor(Color.WHITE);
						streetText.setText(getContext().getString(R.string.info_panel_nogps));
					} else {
						String text2 = MapFragment.fullscreen ? "" : text;	// don't display in full screen mode
						// The view is touched only when the text differs, so repeating the same
						// text changes nothing.
						if (text2.compareTo(streetText.getText().toString()) != 0) {
							streetText.setBackgroundColor(Color.TRANSPARENT);
							streetText.setText(text2);
							streetText.setTextColor(Color.WHITE);
						}
					}
				}
			}

		};

        streetText.post(action);
	}
	
	/**
	 * These hold the segment and step last shown by RouteStepTextRunnable, and MAX_VALUE stands
	 * for none yet, so the first real indices compare as a change.
	 */
	public int lastSegment = Integer.MAX_VALUE;
	public int lastStep = Integer.MAX_VALUE;
}
