/*
 * Reports a master key request error on the key insert dialog using the fixed master_key_error
 * text: it sets the error status, logs, shows a long Toast and re-enables the activate button so
 * the user can retry.
 */
package com.altevo.navigator.preferences;

import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 * Runnable executed on master key error.
 */
class MasterKeyErrorRunnable implements Runnable {
    public final MasterKeyErrorCallback callback;

    public MasterKeyErrorRunnable(MasterKeyErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        final KeyInsertDialogFragment outerThis1 = this.callback.fragment;
        // Unlike the activation failure path, no server text or code is shown.
        final String message = outerThis1.getString(R.string.master_key_error);
        outerThis1.showStatus(false, outerThis1.getString(R.string.insertkey_status) + " " + message, KeyInsertDialogFragment.MessageType.MESSAGE_TYPE_ERROR, false);
        LogCore.instance.error("Activation failed: " + message);
        Toast.makeText(outerThis1.getActivity(), message, Toast.LENGTH_LONG).show();
        outerThis1.activateButton.setEnabled(true);
    }
}
