package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.utils.OtherMpfcApps;

/**
 * Buttons of the data set choice: type 0 the free data, type 1 the commercial data (the check
 * box state is stored with the choice), type 2 shows the other products.
 */
class DataSelectionClickListener implements View.OnClickListener {
    public final MapDataSelectionFragment fragment;
    public final int type;

    public DataSelectionClickListener(MapDataSelectionFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
            case 1:
                // Clicks after the fragment left the activity are dropped.
                if (fragment.listener != null)
                    fragment.listener.selectDataset(type == 0 ? "earth_osm" : "earth_ta", fragment.checkBox.isChecked());
                return;
            default:
                OtherMpfcApps.openApp(fragment.requireContext());
                return;
        }
    }
}
