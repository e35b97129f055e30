/*
 * Callback that is handed parsed GPX data through onGPXImport.
 */
package com.altevo.navigator.gps.io;

public interface OnGPXImportListener {
    void onGPXImport(GPXParsedData trackData);
}
