/*
 * Passes action button clicks to the fragment as user steps, so the wizard can change its status.
 */
package com.altevo.navigator.mapmanager;

import android.view.View;

class WizardActionClickListener implements View.OnClickListener {
    public final DeleteFragment fragment;

    public WizardActionClickListener(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.advanceWizard(true);
    }
}
