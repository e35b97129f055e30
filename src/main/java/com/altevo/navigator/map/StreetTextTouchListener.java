package com.altevo.navigator.map;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the street text switches between the street name and the navigation text.
 */
class StreetTextTouchListener implements View.OnTouchListener {
    public final MapFragment fragment;

    public StreetTextTouchListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            InfoTextPanel panel = fragment.infoPanel;
            panel.textShown = !panel.textShown;
            panel.buttonsPanel.update();
            v.performClick();
        }
        return true;
    }
}
