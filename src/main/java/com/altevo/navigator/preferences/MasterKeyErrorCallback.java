package com.altevo.navigator.preferences;

import android.app.Activity;

import com.altevo.navigator.NavigatorApplication;

/**
 * Called when the key server could not be reached or gave no readable answer.
 */
class MasterKeyErrorCallback implements NavigatorApplication.HandleMasterKeyErrorListener {

    public final KeyInsertDialogFragment fragment;

    public MasterKeyErrorCallback(KeyInsertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyError() {
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new MasterKeyErrorRunnable(this));
    }
}
