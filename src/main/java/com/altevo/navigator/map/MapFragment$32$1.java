package com.altevo.navigator.map;

import android.view.View;

/**
 * The tablet menu button opens the menu screen.
 */
class MapFragment$32$1 implements View.OnClickListener {
    public final MapFragment$32 parent;

    public MapFragment$32$1(MapFragment$32 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        MapActivity.fragmentsManager.showScreen("MENU");
    }
}
