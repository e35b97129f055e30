/*
 * On the UI side, this shows or hides the no-sound icon from the current sound setting and
 * guidance state.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.navigation.NavigationStatus;

/**
 * The sound was muted or unmuted: the no-sound icon follows it while navigating.
 */
class SoundMutedRunnable implements Runnable {
    public final MapFragment fragment;

    public SoundMutedRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Nothing is touched while the fragment has no root view.
        if (fragment.rootView == null)
            return;
        // Visible only when sound is off and either navigation runs or a route simulation exists
        // and is running. For example, muted sound with no guidance hides it.
        boolean visible = !fragment.app.routing.isSoundEnabled() && (NavigationStatus.isNavigating(false)
                || (fragment.app.simulateRoute != null && fragment.app.simulateRoute.isRunning()));
        fragment.noSoundImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
