/*
 * Answers the question dialog about cancelling a map removal in DeleteFragment. Only the positive
 * answer acts, and the negative and result callbacks do nothing.
 */
package com.altevo.navigator.mapmanager;

import android.app.Activity;

import com.altevo.navigator.utils.CommonDlgs;

class CancelRemoveConfirmListener implements CommonDlgs.onQuestionButton {
    public final DeleteFragment fragment;

    public CancelRemoveConfirmListener(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        // Confirming the cancel closes the host activity. Declining leaves the removal running.
        Activity a = this.fragment.getActivity();

        // getActivity() returns null once the fragment is detached, and the finish is then
        // skipped.
        if (a != null) {
            a.finish();
        }
    }

    /**
     * The answer is handled through onPositive and onNegative, not here.
     */
    @Override
    public void onResult(boolean a) {
    }
}
