/*
 * Turns the answer to the delete confirmation dialog into a new value of the shared static wizard
 * status in DeleteFragment.
 */
package com.altevo.navigator.mapmanager;

import com.altevo.navigator.utils.CommonDlgs;

class RemoveConfirmListener implements CommonDlgs.onQuestionButton {
    public final DeleteFragment fragment;

    public RemoveConfirmListener(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegative() {
        // Declining does not redraw anything; the next button press asks again.
        DeleteFragment.wizardStatus = DeleteFragment.WizardStatus.STATUS_SELECTING_DATA_TO_REMOVE;
    }

    @Override
    public void onPositive() {
        // The status must be set first so that advanceWizard(false) starts the removal.
        DeleteFragment.wizardStatus = DeleteFragment.WizardStatus.STATUS_REMOVE_DATA_PERMITED;
        this.fragment.advanceWizard(false);
    }

    @Override
    public void onResult(boolean a) {
    }
}
