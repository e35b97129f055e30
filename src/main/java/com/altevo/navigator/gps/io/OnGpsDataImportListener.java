package com.altevo.navigator.gps.io;

/**
 * Receives the data chosen in the GPX import dialog.
 */
public interface OnGpsDataImportListener {
    void onGpsDataImport(GPXParsedData gpxData);
}
