/*
 * Forwards a dialog button click to UsbImportQuestionHandler.onNo, which clears the importer's
 * importRunning flag. The button index is ignored.
 */
package com.altevo.navigator.mapmanager;

import android.content.DialogInterface;

/**
 * "No" of the USB import question.
 */
class UsbImportNoListener implements DialogInterface.OnClickListener
{
    public final UsbImportQuestionHandler handler;

    public UsbImportNoListener(UsbImportQuestionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        handler.onNo();
    }
}
