/*
 * Reports the result of a key check on the About screen, which means it updates views on the UI
 * thread. On success it compares the current key with the key captured when the screen was built.
 * A different key is written into the key view, if there is one, and reported as new; otherwise
 * the status says there is no new key. The progress bar is hidden in every case.
 */
package com.altevo.navigator.preferences;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.Core;
import com.altevo.navigator_pro_truck.R;

class KeyCheckSuccessRunnable implements Runnable
{
    public final NewKeyCheckHandler parent;
    public final boolean            success;

    public KeyCheckSuccessRunnable(NewKeyCheckHandler parent, boolean success)
    {
        this.parent = parent;
        this.success = success;
    }

    public void run()
    {
        TextView new_key = parent.statusView;
        Fragment fragment = parent.fragment;

        if (success) {  // key check succeeded
            String newKey = Core.getKey();
            // For example, an original key "A" and a new key "B" set the key view to "<public key
            // label>: B" and the status to the got-new-key text. Equal keys give the no-new-key
            // text.
            if (newKey.equals(parent.originalKey) == false) {
                // keyView is null when the About layout had no key view, so only the status text
                // changes in that case.
                if (parent.keyView != null)
                    parent.keyView.setText("" + parent.fragment.getResources().getString(R.string.about_public_key) + ": " + newKey);
                new_key.setText(fragment.getResources().getString(R.string.about_got_new_key));
            }
            else
                new_key.setText(fragment.getResources().getString(R.string.about_no_new_key));
        }
        else
            new_key.setText(fragment.getResources().getString(R.string.about_no_new_key));

        // Runs after every branch, so the spinner stops whether or not a new key arrived.
        parent.progressBar.setVisibility( View.GONE );
    }
}
