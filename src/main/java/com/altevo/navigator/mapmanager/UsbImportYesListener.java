/*
 * Forwards a dialog button click to UsbImportQuestionHandler.onYes, which marks the import running
 * and submits the copy task. The button index is ignored.
 */
package com.altevo.navigator.mapmanager;

import android.content.DialogInterface;

/**
 * "Yes" of the USB import question.
 */
class UsbImportYesListener implements DialogInterface.OnClickListener
{
    public final UsbImportQuestionHandler handler;

    public UsbImportYesListener(UsbImportQuestionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        handler.onYes();
    }
}
