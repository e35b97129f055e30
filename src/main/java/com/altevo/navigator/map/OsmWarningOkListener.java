/*
 * Forwards the dialog's OK click, with the same dialog interface and button id, to the
 * onOkListener stored on the OSMWarningDlg it was built for.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

class OsmWarningOkListener implements DialogInterface.OnClickListener
{
    private final OSMWarningDlg dialog;
    public OsmWarningOkListener(OSMWarningDlg dialog)
    {
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialog, int which) {
        DialogInterface.OnClickListener listener = this.dialog.onOkListener;
        listener.onClick(dialog, which);   // this.dialog.onOkListener callback will be invoked
    }
}
