package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of the map scale dialog: the three scales are stored (SettingsHandler applies them).
 */
class ScaleOkListener implements DialogInterface.OnClickListener {

    public final MapScaleDialogFragment fragment;

    public ScaleOkListener(MapScaleDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.saveScaleSettings();
    }
}
