/*
 * OK handler for the message that a map check found no bad files; it dismisses only the message
 * dialog passed to onClick.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of the "all maps passed" message.
 */
class McaCheckPassedListener implements DialogInterface.OnClickListener
{
    public final McaCheckResultRunnable parent;

    public McaCheckPassedListener(McaCheckResultRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
