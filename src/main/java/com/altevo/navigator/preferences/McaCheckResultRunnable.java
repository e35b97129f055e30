/*
 * Posts the outcome of a map-file check. It marks the dialog FINISHED, then either shows a passed
 * message and closes the check dialog, or shows a yes/no dialog listing the failed files, which
 * McaCheckFailedCallback handles.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class McaCheckResultRunnable implements Runnable
{
    public final McaCheckTask task;

    public McaCheckResultRunnable(McaCheckTask task)
    {
        this.task = task;
    }

    public void run()
    {
        CheckMcasDialogFragment dialog = task.dialog;
        dialog.status = CheckMcasDialogFragment.Status.FINISHED;

        if( dialog.badMcaFiles.isEmpty() ) {
            CommonDlgs.createMessageDialogByRes(dialog.getContext(), 0, R.string.mca_check_passed, 0, new McaCheckPassedListener(this)).show();
            // The passed message is a separate dialog, so dismissing the check dialog right after
            // showing it leaves the message visible.
            dialog.dismiss();
        }
        else
        {
            String msg = dialog.getContext().getString(R.string.mca_check_failed) + " (";

            // At most three names are listed. For example, five bad files give "<failed text>
            // (a,b,c,...)", and two give "(a,b)".
            for( int i = 0; i < Math.min( dialog.badMcaFiles.size(), 3 ); ++i )
            {
                if( i > 0 )
                    msg += ",";
                msg += dialog.badMcaFiles.get( i ).getName();
            }

            if( dialog.badMcaFiles.size() > 3 )
                msg += ",...";
            msg += ")";

            // The check dialog stays open here, because the callback either deletes the files or
            // dismisses it.
            CommonDlgs.createYesNoDialog(dialog.getContext(), dialog.getContext().getString(R.string.app_name), msg, new McaCheckFailedCallback(this)).show();
        }
    }
}
