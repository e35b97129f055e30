package com.altevo.navigator.mapmanager;

import android.content.DialogInterface;

/**
 * "No" of the USB import question.
 */
class NavigatorUsbDataImport$4 implements DialogInterface.OnClickListener
{
    public final NavigatorUsbDataImport$3 handler;

    public NavigatorUsbDataImport$4(NavigatorUsbDataImport$3 handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        handler.onNo();
    }
}
