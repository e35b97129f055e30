/*
 * Handles the answer to the failed-check yes/no dialog. Yes tries to delete every file in
 * badMcaFiles, tracking whether all deletions and whether any deletion succeeded. It then shows
 * either an all-deleted message or a delete-failed warning, and each follow-up listener receives
 * the any-deleted flag. No, or a plain result, dismisses the check dialog and sets checkStopped.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class McaCheckFailedCallback implements CommonDlgs.onQuestionButton
{
    public final McaCheckResultRunnable parent;

    public McaCheckFailedCallback(McaCheckResultRunnable parent) { this.parent = parent; }

    public void onPositive()
    {
        boolean all_deleted = true;
        boolean any_deleted = false;

        McaCheckTask task = parent.task;
        final CheckMcasDialogFragment dialog = task.dialog;
        for( int i = 0; i < dialog.badMcaFiles.size(); ++i )
        {
            boolean deleted = dialog.badMcaFiles.get( i ).delete();
            // Using &= and |= instead of short-circuit operators means a delete is attempted on
            // every file, even after one fails.
            all_deleted &= deleted;
            any_deleted |= deleted;
        }

        // For example, with three files of which two are deleted, all_deleted is false and
        // any_deleted is true, so the warning dialog is shown. An empty list leaves all_deleted
        // true, so the message dialog is shown.
        if( all_deleted )
        {
            CommonDlgs.createMessageDialogByRes(dialog.getContext(), 0, R.string.mca_all_files_deleted, 0, new McaFilesDeletedListener(this, any_deleted)).show();
        }
        else
        {
            CommonDlgs.createWarningDialogWithListener(dialog.getContext(), R.string.mca_files_delete_failed, new McaFilesDeleteFailedListener(this, any_deleted)).show();
        }
    }

    public void onNegative()
    {
        McaCheckTask task = parent.task;
        task.dialog.dismiss();
        // checkStopped is set only after dismiss, and onResult below does the same.
        task.dialog.checkStopped = true;
    }

    public void onResult( boolean result )
    {
        McaCheckTask task = parent.task;
        task.dialog.dismiss();
        task.dialog.checkStopped = true;
    }
}
