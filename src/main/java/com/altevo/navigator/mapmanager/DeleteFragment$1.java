package com.altevo.navigator.mapmanager;

import android.view.View;

/**
 * Action button listener: each click advances the wizard one user step.
 */
class DeleteFragment$1 implements View.OnClickListener {
    public final DeleteFragment fragment;

    public DeleteFragment$1(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.advanceWizard(true);
    }
}
