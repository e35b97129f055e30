package com.altevo.navigator.map;

import android.app.Activity;

import com.altevo.navigator.utils.CommonDlgs;

/**
 * The name of the new favourite was entered: My Places opens to add it.
 */
class FavouriteNameListener implements CommonDlgs.onInputButton {
    public final ToolbarItemClickListener parent;
    /// lon at index 0 and lat at index 1
    public final int[] coords;

    public FavouriteNameListener(ToolbarItemClickListener parent, int[] coords) {
        this.parent = parent;
        this.coords = coords;
    }

    @Override
    public final void onInput(String input) {
        Activity activity = parent.fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new FavouriteAddRunnable(this, input));
    }
}
