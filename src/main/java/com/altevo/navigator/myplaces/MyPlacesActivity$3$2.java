package com.altevo.navigator.myplaces;

import android.content.DialogInterface;

/**
 * Cancelling the auto-save format dialog turns the switch off again.
 */
class MyPlacesActivity$3$2 implements DialogInterface.OnCancelListener
{
    public final MyPlacesActivity$3 listener;

    public MyPlacesActivity$3$2(MyPlacesActivity$3 listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        listener.activity.autoRecordSwitch.setChecked(false);
    }
}
