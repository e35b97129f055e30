/*
 * Receives master key check callbacks from NavigatorApplication. A checked key pair is saved to
 * preferences and logged by length only. Errors are logged and handed to MasterKeyErrorRunnable on
 * the UI thread, which shows a toast and wakes the app's waiters. Exceptions clear the map frame
 * background on the UI thread and wake waiters from the calling thread. Finishing clears the same
 * background.
 */
package com.altevo.navigator.map;

import android.graphics.Color;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

class MasterKeyCheckHandler implements NavigatorApplication.CheckKeyHandler
{
    /**
     * Package-private so that MasterKeyErrorRunnable can reach the activity through the handler.
     */
    final MapActivity activity;

    public MasterKeyCheckHandler(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public boolean onKeyChecked(String key, String jkey)
    {
        // uloz si klic do konfigurace
        activity.getNavigatorApp().preferences.edit().putString(activity.getNavigatorApp().getString(R.string.cfg_app_master_key_activation_key), key).apply();
        // Each value is written with its own editor and apply; a null key or jkey removes that
        // entry, as putString with null does in SharedPreferences.
        activity.getNavigatorApp().preferences.edit().putString(activity.getNavigatorApp().getString(R.string.cfg_app_master_key_activation_jkey), jkey).apply();

        if (key != null)
        {
            // the key itself is not written to the log
            LogCore.instance.log("MasterKey::onWriteKey(key: " + key.length() + " chars)");
        } else
        {
            LogCore.instance.log("MasterKey::onWriteKey(key:  null )");
        }
        // Returns true whatever the values are.
        return true;
    }

    @Override
    public void onError(final int errorCode)
    {
        LogCore.instance.log("MasterKey::onWriteKey(error: " + String.valueOf(errorCode) + ")");

        //  need to invoke only from thread with message loop
        final MasterKeyErrorRunnable o = new MasterKeyErrorRunnable(this, errorCode);
        // The toast and the wake both happen inside the posted runnable, so waiters wake only once
        // the UI thread runs it.
        activity.runOnUiThread(o);
    }

    @Override
    public void onException(Exception exception)
    {
        LogCore.instance.log("MasterKey::onWriteKey(exception: " + exception.getMessage() + ")");

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Views can be changed only on the UI thread. The wake below does not wait for
                // this runnable.
                activity.findViewById(R.id.frame_layout_map)
                        .setBackgroundColor(Color.TRANSPARENT);
            }
        });

        //  wakeup app waiters
        activity.getNavigatorApp().wakeWaiters();

    }

    @Override
    public void onFinished(boolean bIsKeyValid)
    {
        //  update screen background
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The same background is cleared whether the key was valid or not, and no waiters
                // are woken here.
                activity.findViewById(R.id.frame_layout_map)
                        .setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }
}
