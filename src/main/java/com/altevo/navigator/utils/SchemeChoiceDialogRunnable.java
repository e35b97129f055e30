/*
 * Asks which colour scheme slot an imported scheme should fill, offering day, night and none. The
 * choice goes to a SchemeChoiceListener that reads the scheme and parser from this runnable.
 */
package com.altevo.navigator.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

class SchemeChoiceDialogRunnable implements Runnable {
    public final FileIntentParser parser;
    public final String scheme;

    public SchemeChoiceDialogRunnable(FileIntentParser parser, String scheme) {
        this.parser = parser;
        this.scheme = scheme;
    }

    @Override
    public final void run() {
        final Context context = this.parser.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.scheme_import);
        // Item order fixes the indices handled in SchemeChoiceListener (day, night, none).
        // Reordering changes which preference is written.
        builder.setItems(new String[]{context.getString(R.string.scheme_import_day), context.getString(R.string.scheme_import_night), context.getString(R.string.scheme_import_none)}, new SchemeChoiceListener(this));
        // Cancel, or dismissing the dialog, never calls the item listener, so no preference is
        // written and SchemeChoiceListener does not run.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }
}
