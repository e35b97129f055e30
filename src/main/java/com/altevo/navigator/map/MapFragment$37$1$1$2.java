package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.preferences.MapScaleDialogFragment;

/**
 * While the map scale is set, the panels over the map are hidden so the change shows.
 */
class MapFragment$37$1$1$2 implements MapScaleDialogFragment.OnSeekbarChangeListener {
    public final MapFragment$37$1$1 parent;

    public MapFragment$37$1$1$2(MapFragment$37$1$1 parent) {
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
        if (!MapFragment.fullscreen)
            fragment.infoPanel.setVisibility(View.VISIBLE);
        fragment.map.onResume();
        fragment.map.invalidateMap();
    }
}
