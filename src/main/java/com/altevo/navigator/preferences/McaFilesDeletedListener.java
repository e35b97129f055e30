package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK after the bad map files were deleted: the check dialog closes; when files went away the app
 * restarts so the engine reads the remaining maps.
 */
class McaFilesDeletedListener implements DialogInterface.OnClickListener
{
    public final McaCheckFailedCallback parent;
    public final boolean anyDeleted;

    public McaFilesDeletedListener(McaCheckFailedCallback parent, boolean anyDeleted)
    {
        this.parent = parent;
        this.anyDeleted = anyDeleted;
    }

    @Override
    public void onClick(DialogInterface d, int which)
    {
        CheckMcasDialogFragment dialog = parent.parent.task.dialog;
        SettingsActivity activity = dialog.getActivity() instanceof SettingsActivity ? (SettingsActivity) dialog.getActivity() : null;
        dialog.dismiss();
        if (anyDeleted && activity != null)
            activity.handleAction("ACTION_RESTART");
    }
}
