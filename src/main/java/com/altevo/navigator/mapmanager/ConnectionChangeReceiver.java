package com.altevo.navigator.mapmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the map manager when the network connection changes, so that it can go on (for example
 * resume a download that waits for the connection).
 */
public class ConnectionChangeReceiver extends BroadcastReceiver
{
    public MapManagerActivity activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MapManagerActivity a = activity;
        if (a != null && !a.isFinishing())
            a.advanceState(false);
    }
}
