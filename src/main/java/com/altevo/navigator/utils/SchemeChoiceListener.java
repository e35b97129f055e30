/*
 * Stores the imported scheme name under the day or night colour scheme preference chosen in the
 * dialog. It then dismisses the dialog and starts an ApplyColorSchemeRunnable on a new named
 * thread.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

class SchemeChoiceListener implements DialogInterface.OnClickListener {
    public final SchemeChoiceDialogRunnable owner;

    public SchemeChoiceListener(SchemeChoiceDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SchemeChoiceDialogRunnable outer = this.owner;
        final String scheme = outer.scheme;
        final FileIntentParser parser = outer.parser;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parser.activity);
        // Indices follow the item order in SchemeChoiceDialogRunnable: 0 is day, 1 is night, and 2 (none)
        // stores nothing.
        if (which == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            Context context = parser.activity;
            editor.putString(context.getString(R.string.cfg_mpv_day_color_scheme), scheme);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so the value is already set when the thread below starts.
            editor.apply();
        } else if (which == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            Context context = parser.activity;
            editor.putString(context.getString(R.string.cfg_mpv_night_color_scheme), scheme);
            editor.apply();
        }
        dialog.dismiss();
        // The thread starts for every item, including none, where no preference was changed.
        new Thread(new ApplyColorSchemeRunnable(this), "MF FileIntentParser::showColorSchemeImportDialog").start();
    }
}
