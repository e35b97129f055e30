/*
 * Sets the progress bar inside the fragment's progress layout to the stored value. The bar is
 * found by a depth-first search that RouteCalculationStartedRunnable also uses.
 */
package com.altevo.navigator.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Shows the progress of the route calculation.
 */
class RouteProgressRunnable implements Runnable {
    public final MapFragment fragment;
    public final int progress;

    public RouteProgressRunnable(MapFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ProgressBar bar = findProgressBar(fragment.progressLayout);
        // If the layout holds no ProgressBar, nothing happens.
        if (bar != null)
            bar.setProgress(progress);
    }

    /**
     * The progress bar inside the progress panel, or null.
     */
    static ProgressBar findProgressBar(View view) {
        // Checks the view itself first, then each child in index order, depth-first, and returns
        // the first match.
        if (view instanceof ProgressBar)
            return (ProgressBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar bar = findProgressBar(group.getChildAt(i));
                if (bar != null)
                    return bar;
            }
        }
        // Returns null for a null view, an empty group, or a view with no bar inside.
        return null;
    }
}
