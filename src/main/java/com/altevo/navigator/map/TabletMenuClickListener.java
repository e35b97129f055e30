/*
 * A click on the tablet menu button asks the shared fragments manager to show the menu screen.
 */
package com.altevo.navigator.map;

import android.view.View;

/**
 * The tablet menu button opens the menu screen.
 */
class TabletMenuClickListener implements View.OnClickListener {
    public final ControlPanelsUpdateRunnable parent;

    public TabletMenuClickListener(ControlPanelsUpdateRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // The screen is chosen by its string key in the static MapActivity.fragmentsManager.
        MapActivity.fragmentsManager.showScreen("MENU");
    }
}
