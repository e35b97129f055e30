/*
 * Reports the outcome of an unsubscribe request: it logs the result and shows a success or failure
 * dialog on the confirming listener's fragment.
 */
package com.altevo.navigator.preferences;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

public final class UnsubscribeResultRunnable implements Runnable
{
    public final UnsubscribeConfirmListener outer;
    public final int responseCode; public final String email;

    public UnsubscribeResultRunnable(UnsubscribeConfirmListener outer, int responseCode, String email)
    {
        this.outer = outer; this.responseCode = responseCode; this.email = email;
    }

    @Override
    public final void run()
    {
        UnsubscribeConfirmListener outer = this.outer;
        Fragment fr = outer.fragment;

        int responseCode = this.responseCode;
        String email = this.email;

        // Only code 200 counts as success; any other code is logged and shown as a failure.
        if(responseCode == 200)
        {
            LogCore.instance.info("Unsubscribing email '" + email + "' succeeded");
            // Clicking the success dialog's button runs ConfirmActionClickListener mode 0, which
            // removes the stored subscribed email; the failure dialog leaves it.
            CommonDlgs.createMessageDialogByRes(fr.getContext(), R.string.pref_unsubscribe, R.string.email_unsubscribe_succeeded, 0, new ConfirmActionClickListener(outer, 0)).show();
        }
        else
        {
            LogCore.instance.error("Unsubscribing email '" + email + "' failed with code '" + responseCode + "'");
            CommonDlgs.createWarningDialogWithButtons(fr.getContext(), R.string.pref_unsubscribe, R.string.email_unsubscribe_failed, 0, null).show();
        }
    }
}
