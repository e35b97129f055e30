/*
 * Shows a successful activation on the key insert dialog, refreshes the installation data and
 * shows a Toast; the dialog's confirm button then finishes the flow.
 */
package com.altevo.navigator.preferences;

import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 * Runnable executed on Activation success.
 */
class ActivationSuccessRunnable implements Runnable {
    public final MasterKeyResponseHandler handler;

    public ActivationSuccessRunnable(MasterKeyResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        final MasterKeyResponseCallback  outerThis2 = this.handler.callback;
        // success=true hides the key fields and the activate and cancel buttons and shows only the
        // confirm button, so the activate button is not re-enabled here.
        outerThis2.fragment.showStatus(false,
                 outerThis2.fragment.getString(R.string.insertkey_status) +" " +  outerThis2.fragment.getString(R.string.insertkey_activation_succesfull),
                    KeyInsertDialogFragment.MessageType.MESSAGE_TYPE_SUCCESS, true);
        LogCore.instance.info("Activation completed successfully");

        outerThis2.app.getInstallation().update(outerThis2.fragment.getActivity());

        Toast.makeText(outerThis2.fragment.getActivity(),  outerThis2.fragment.getString(R.string.insertkey_activation_succesfull), Toast.LENGTH_LONG).show();
    }
}
