/*
 * Shows the new-key error text in the handler's status view and hides its progress bar. It updates
 * views, so it must run on the UI thread.
 */
package com.altevo.navigator.preferences;

import android.view.View;

import com.altevo.navigator_pro_truck.R;

class KeyCheckFailureRunnable implements Runnable
{
    public final NewKeyCheckHandler parent;

    public KeyCheckFailureRunnable(NewKeyCheckHandler parent)
    {
        // parent supplies the status view, the progress bar, and the fragment whose resources
        // provide the text.
        this.parent = parent;
    }

    public void run() {
        parent.statusView.setText(parent.fragment.getResources().getString(R.string.about_error_new_key));
        parent.progressBar.setVisibility(View.GONE);
    }
}
