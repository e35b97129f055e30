/*
 * Handles the cancel button of the key dialog. It dismisses the fragment and wakes the
 * application's waiters when the fragment has restartOnActivation set. When an activation listener
 * is set, it reports an unsuccessful activation (false) to it.
 */
package com.altevo.navigator.preferences;

import android.view.View;

import com.altevo.navigator.NavigatorApplication;

/**
 * Cancel of the key dialog: closes it without activation.
 */
class KeyInsertCancelListener implements View.OnClickListener {

    public final KeyInsertDialogFragment fragment;
    public final NavigatorApplication app;

    public KeyInsertCancelListener(KeyInsertDialogFragment fragment, NavigatorApplication app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        if (fragment.restartOnActivation)
            app.wakeWaiters();
        if (fragment.activationListener != null)
            fragment.activationListener.onActivationFinished(false);
    }
}
