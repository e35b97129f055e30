package com.altevo.navigator.utils;

import android.preference.PreferenceManager;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;

/**
 * After a scheme was chosen as day or night scheme: the map takes the scheme now in use.
 */
class ApplyColorSchemeRunnable implements Runnable {
    public final SchemeChoiceListener owner;

    public ApplyColorSchemeRunnable(SchemeChoiceListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NavigatorApplication app = this.owner.owner.parser.app;
        if (app.settings != null) {
            app.settings.applyColorScheme(PreferenceManager.getDefaultSharedPreferences(app), MpfcActivity.isNightUiMode());
        }
    }
}
