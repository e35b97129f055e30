package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.SoundsPlayer;

/**
 * A tap on the no-sound icon turns the sound on again.
 */
class NoSoundClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    public NoSoundClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SoundsPlayer.adjustVolume(false);
        fragment.noSoundImage.setVisibility(View.GONE);
    }
}
