package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of the local backup / reset result message; after a reset the data in memory and the engines read their files again.
 */
class ResultMessageListener implements DialogInterface.OnClickListener {

    public final FileSelectionOkListener owner;
    public final boolean success;

    public ResultMessageListener(FileSelectionOkListener owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (success)
            owner.owner.reloadUserData();
    }
}
