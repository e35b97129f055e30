package com.altevo.navigator.mapmanager;

import android.content.DialogInterface;

/**
 * "Yes" of the USB import question.
 */
class NavigatorUsbDataImport$5 implements DialogInterface.OnClickListener
{
    public final NavigatorUsbDataImport$3 handler;

    public NavigatorUsbDataImport$5(NavigatorUsbDataImport$3 handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        handler.onYes();
    }
}
