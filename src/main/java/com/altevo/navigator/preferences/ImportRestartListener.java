package com.altevo.navigator.preferences;

import android.os.Bundle;

import com.altevo.navigator.utils.CommonDlgs;

import java.util.List;

/**
 * Answer to "map data imported, restart now?": yes closes the settings with the restart extra.
 */
class ImportRestartListener implements CommonDlgs.onQuestionButton {

    public final SettingsActivity owner;
    public final List importedFiles;
    public final Bundle extras;

    public ImportRestartListener(SettingsActivity owner, List importedFiles, Bundle extras) {
        this.owner = owner;
        this.importedFiles = importedFiles;
        this.extras = extras;
    }

    @Override
    public final void onPositive() {
        owner.finishWithResult(extras);
    }

    @Override
    public final void onNegative() {
    }
}
