/*
 * Shows the current route step's instruction on an InfoTextPanel, with a take-exit phrase in front
 * when the step is an exit. It sets the panel's textShown, which lets setStreetText write during
 * navigation. It also records the segment and step, so the text is rebuilt only when they change
 * or the line is empty.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

class RouteStepTextRunnable implements Runnable {

    public final int segmentIndex;
    public final int stepIndex;
    public final InfoTextPanel panel;

    public RouteStepTextRunnable(InfoTextPanel panel, int segmentIndex, int stepIndex) {
        this.panel = panel;
        this.segmentIndex = segmentIndex;
        this.stepIndex = stepIndex;
    }


    @Override
    public final void run() {
        panel.textShown = true;
        boolean active = NavigationStatus.isActive(false);
        // When navigation is inactive, this branch only records the indices and writes no text.
        if (!active || panel.lastSegment != this.segmentIndex || panel.lastStep != this.stepIndex || panel.streetText.getText().length() <= 0) {
            panel.lastSegment = this.segmentIndex;
            panel.lastStep = this.stepIndex;
            if (active) {
                // The text always comes from step 0 of RtgNav; the stored indices are used only to
                // detect a change.
                boolean exit = RtgNav.getInstance().getStep(0).exit;
                String text = RtgNav.getInstance().getStep(0).text;
                if (exit) {
                    text = panel.getContext().getString(R.string.text_take_exit) + " " + text;
                }
                String text2 = MapFragment.fullscreen ? "" : text;	// don't display in full screen mode
                if (text2.compareTo(panel.streetText.getText().toString()) != 0) {
                    if (active || panel.textShown) panel.streetText.setText(text2);
                }
            }
        }
    }
}
