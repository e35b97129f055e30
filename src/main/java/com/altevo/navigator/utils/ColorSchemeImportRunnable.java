/*
 * Runs on a worker thread started by FileIntentParser: it copies the file behind the Uri byte by
 * byte into the installation's data folder, counting the bytes, and then posts one of three
 * runnables to the activity's UI thread, for a read error, an empty scheme or the day/night
 * choice.
 */
package com.altevo.navigator.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an opened colour scheme (".mtheme") into the data folder, then asks whether it becomes
 * the day or the night scheme (SchemeChoiceDialogRunnable). Read errors and empty files give the scheme
 * import error.
 */
class ColorSchemeImportRunnable implements Runnable {
    public final FileIntentParser parser;
    public final Uri uri;
    public final String fileName;

    public ColorSchemeImportRunnable(FileIntentParser parser, Uri uri, String fileName) {
        this.parser = parser;
        this.uri = uri;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        // parse only hands over names ending in ".mtheme" in any case, so cutting seven characters
        // is safe; "Dusk.mtheme" gives the scheme "Dusk".
        String scheme = this.fileName.substring(0, this.fileName.length() - ".mtheme".length());
        File target = new File(this.parser.app.getInstallation().dataDir, this.fileName);
        long size = 0;
        try (InputStream in = this.parser.app.getContentResolver().openInputStream(this.uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                size += n;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.parser.activity.runOnUiThread(new SchemeReadErrorRunnable(this));
            return;
        }
        // A file of zero bytes or a name that is only the extension is removed again so no
        // unusable scheme stays in the data folder.
        if (size == 0 || scheme.isEmpty()) {
            target.delete();
            this.parser.activity.runOnUiThread(new SchemeEmptyErrorRunnable(this));
            return;
        }
        // Dialogs must be shown on the main thread, hence runOnUiThread from this worker.
        this.parser.activity.runOnUiThread(new SchemeChoiceDialogRunnable(this.parser, scheme));
    }
}
