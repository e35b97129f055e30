/*
 * Dialog button handler for two confirmations, told apart by mode: mode 0 clears the stored
 * subscribed email, any other mode resumes a Drive restore through its activity's
 * waitForTasks(true).
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

/**
 * In mode 0, owner is an UnsubscribeConfirmListener. In any other mode, owner is a
 * DriveRestoreRunnable.
 */
public final class ConfirmActionClickListener implements DialogInterface.OnClickListener
{
    public final int mode; public final Object owner;

    public ConfirmActionClickListener(Object owner, int mode)
    {
        this.mode = mode; this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Object owner = this.owner;
        switch (this.mode)
        {
            case 0:
                UnsubscribeConfirmListener outer = (UnsubscribeConfirmListener) owner;

                Context context = outer.fragment.getContext();
                // The fragment gives a null context once detached; the stored email is then left
                // in place.
                if(context != null)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove(context.getString(R.string.cfg_subscribed_email)).apply();
                break;

            default:
                // The runnable's own owner field is the activity that tracks the restore tasks.
                DriveRestoreRunnable callback = (DriveRestoreRunnable) owner;
                ResetToDefaultActivity activity = callback.owner;

                activity.waitForTasks(true);
        }
    }
}
