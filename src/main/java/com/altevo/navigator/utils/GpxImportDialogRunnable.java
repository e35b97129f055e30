/*
 * Shows the result of parsing an imported GPX file. When data was found, it opens a GPX import
 * dialog with the parsed arguments and a listener that performs the import. Otherwise it shows a
 * long toast saying the import is empty.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.altevo.navigator.gps.io.GPXImportDialogFragment;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

/**
 * Opens the GPX import dialog for the parsed data, or shows an empty-import toast when isEmpty is
 * true. Imports are handled by GpxImportListener.
 */
class GpxImportDialogRunnable implements Runnable {
    public final Bundle arguments;
    public final boolean isEmpty;
    public final FileIntentParser parser;

    public GpxImportDialogRunnable(FileIntentParser parser, boolean isEmpty, Bundle arguments) {
        this.parser = parser;
        this.isEmpty = isEmpty;
        this.arguments = arguments;
    }

    @Override
    public final void run() {
        FileIntentParser fileIntentParser = this.parser;
        MapActivity activity = fileIntentParser.activity;
        if (!this.isEmpty) {
            GPXImportDialogFragment newDialog = new GPXImportDialogFragment();
            newDialog.setArguments(this.arguments);
            // The listener gets the same parser, so the import uses that parser's activity and
            // app.
            newDialog.importListener = new GpxImportListener(fileIntentParser);
            // If the activity is already finishing, the dialog is never shown and no import takes
            // place.
            if (!activity.isFinishing()) {
                newDialog.show(activity.getSupportFragmentManager(), "GPX Import Dialog");
                return;
            }
            return;
        }
        Context context = activity;
        Toast.makeText(context, context.getString(R.string.gpx_empty_import), Toast.LENGTH_LONG).show();
    }
}
