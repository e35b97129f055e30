/*
 * Shows a failed activation on the key insert dialog. It picks the text to show, switches the
 * dialog to its error state, logs the raw message, shows a Toast and re-enables the activate
 * button so the user can retry.
 */
package com.altevo.navigator.preferences;

import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 * Runnable executed on Activation failure.
 */
class ActivationFailureRunnable implements Runnable {
    public final MasterKeyResponseHandler handler;
    public final String message;
    public final int code;

    public ActivationFailureRunnable(MasterKeyResponseHandler handler, String message, int code) {
        this.handler = handler;
        this.message = message;
        this.code = code;
    }

    @Override
    public final void run() {
        final MasterKeyResponseCallback outerThis2 = this.handler.callback;
        final String finalMessage;
        // Server text is used only if it is non-null, non-empty and free of "Traceback"; otherwise
        // the generic server error string is used. Example: "Key expired" with code 403 ends in
        // "Key expired (403)".
        if (message != null && !message.isEmpty() && !message.contains("Traceback"))
            finalMessage = message;
        else
            finalMessage = outerThis2.fragment.getString(R.string.master_key_server_error);

        outerThis2.fragment.showStatus(false, outerThis2.fragment.getString(R.string.insertkey_status) + " " + finalMessage + " (" + code + ")", KeyInsertDialogFragment.MessageType.MESSAGE_TYPE_ERROR, false);
        LogCore.instance.error("Activation failed: " + message);
        Toast.makeText(outerThis2.fragment.getActivity(), finalMessage + " (" + code + ")", Toast.LENGTH_LONG).show();
        outerThis2.fragment.activateButton.setEnabled(true);
    }
}
