/*
 * Handles the answer to the storage path confirmation. A positive answer finishes SettingsActivity
 * with a result Bundle that holds the path under the extra_changesd key; a negative answer or a
 * plain result does nothing.
 */
package com.altevo.navigator.preferences;

import android.os.Bundle;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class StoragePathConfirmListener
        implements CommonDlgs.onQuestionButton {

    public final MapManagerPreferenceFragment fragment;

    public final String path;

    public StoragePathConfirmListener(MapManagerPreferenceFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void onPositive() {
        Bundle result = new Bundle();
        result.putString(fragment.getString(R.string.extra_changesd), path);
        // settingsActivity is null once the fragment detaches, so this only works while the
        // fragment is attached.
        fragment.settingsActivity.finishWithResult(result);
    }

    @Override
    public final void onNegative() {
    }

    @Override
    public final void onResult(boolean result) {
    }
}
