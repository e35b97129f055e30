/*
 * When run, sets the no-sound icon to the stored visibility.
 */
package com.altevo.navigator.map;

/**
 * Shows or hides the no-sound icon.
 */
class NoSoundVisibilityRunnable implements Runnable {
    public final MapFragment fragment;
    /**
     * A View visibility constant such as View.VISIBLE or View.GONE, passed as it is to
     * setVisibility.
     */
    public final int visible;

    public NoSoundVisibilityRunnable(MapFragment fragment, int visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void run() {
        fragment.noSoundImage.setVisibility(visible);
    }
}
