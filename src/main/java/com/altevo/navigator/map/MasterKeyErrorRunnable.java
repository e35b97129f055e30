/*
 * Shows a long toast on the UI thread for a failed master key check, then wakes threads waiting on
 * the application.
 */
package com.altevo.navigator.map;

import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

class MasterKeyErrorRunnable implements Runnable
{
    private final MasterKeyCheckHandler handler;
    private final int errorCode;

    MasterKeyErrorRunnable(MasterKeyCheckHandler handler, int errorCode)
    {
        this.handler = handler;
        this.errorCode = errorCode;
    }

    @Override
    public void run()
    {
        // upozorni uzivatele
        if (errorCode == 7)
            Toast.makeText(handler.activity.getNavigatorApp(), handler.activity.getNavigatorApp().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(handler.activity.getNavigatorApp(), handler.activity.getNavigatorApp().getString(R.string.master_key_error) +
                " (" + String.valueOf(errorCode) + ")", Toast.LENGTH_LONG
                ).show();

        // Waiters are woken after the toast is queued, whichever message was shown.
        handler.activity.getNavigatorApp().wakeWaiters();
    }
}
