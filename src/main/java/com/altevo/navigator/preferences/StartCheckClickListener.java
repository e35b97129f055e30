/*
 * Starts a map check from the dialog's button. It refuses unless the dialog still shows its
 * initial info and no check is running. It then switches the state, locks the dialog, resets
 * progress to 0 of 100 and runs McaCheckTask on a new thread.
 */
package com.altevo.navigator.preferences;

import android.view.View;

import com.altevo.navigator_pro_truck.R;

/**
 * The map check dialog's button: starts the check; while it runs the dialog cannot be closed.
 */
class StartCheckClickListener implements View.OnClickListener
{
    public final CheckMcasDialogFragment dialog;

    public StartCheckClickListener(CheckMcasDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Stops a second tap from starting a second worker while the first still runs.
        if (dialog.status != CheckMcasDialogFragment.Status.INITIAL_INFO || dialog.checkRunning)
            return;
        dialog.status = CheckMcasDialogFragment.Status.CHECKING_MCAS;
        dialog.checkRunning = true;
        dialog.checkStopped = false;
        // Keeps back and outside taps from closing the dialog while the worker still writes to it.
        dialog.setCancelable(false);
        dialog.infoText.setText(R.string.mca_checking_info);
        dialog.progressBar.setMax(100);
        dialog.progressBar.setProgress(0);
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.waitingProgressBar.setVisibility(View.VISIBLE);
        dialog.startButton.setEnabled(false);
        new Thread(new McaCheckTask(dialog), "MF CheckMcasDialogFragment").start();
    }
}
