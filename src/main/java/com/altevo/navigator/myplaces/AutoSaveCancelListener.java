package com.altevo.navigator.myplaces;

import android.content.DialogInterface;

/**
 * Cancelling the auto-save format dialog turns the switch off again.
 */
class AutoSaveCancelListener implements DialogInterface.OnCancelListener
{
    public final AutoSaveSwitchListener listener;

    public AutoSaveCancelListener(AutoSaveSwitchListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        listener.activity.autoRecordSwitch.setChecked(false);
    }
}
