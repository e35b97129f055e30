/*
 * Hides the info panel and the toolbar while the scale dialog's seek bar is being dragged, then
 * shows the panel again and redraws the map. Each callback reaches the fragment through
 * parent.parent.owner.fragment, so that chain must still lead to a live fragment.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.preferences.MapScaleDialogFragment;

/**
 * While the map scale is set, the panels over the map are hidden so the change shows.
 */
class MapScaleChangeListener implements MapScaleDialogFragment.OnSeekbarChangeListener {
    public final NavigationActionChoiceListener parent;

    public MapScaleChangeListener(NavigationActionChoiceListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onScaleStart() {
        MapFragment fragment = parent.parent.owner.fragment;
        fragment.infoPanel.setVisibility(View.INVISIBLE);
        fragment.toolbar.hide(false);
    }

    @Override
    public final void onScaleEnd() {
        MapFragment fragment = parent.parent.owner.fragment;
        // In fullscreen mode the info panel is left invisible.
        if (!MapFragment.fullscreen)
            fragment.infoPanel.setVisibility(View.VISIBLE);
        // Registers the view with Map again and redraws it so the new scale shows.
        fragment.map.onResume();
        fragment.map.invalidateMap();
    }
}
