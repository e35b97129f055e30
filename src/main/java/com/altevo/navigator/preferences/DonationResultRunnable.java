/*
 * Shows the outcome of a donation purchase as a dialog, built on the context of the fragment held
 * by the purchase-wait task: a post-donation message on success, a warning for other results.
 */
package com.altevo.navigator.preferences;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;

class DonationResultRunnable implements Runnable {

    public final DonationPurchaseWaitRunnable purchaseTask;
    public final PurchaseResult result;

    public DonationResultRunnable(DonationPurchaseWaitRunnable purchaseTask, PurchaseResult result) {
        super();
        this.purchaseTask = purchaseTask;
        this.result = result;
    }

    @Override
    public final void run() {
        final Fragment fragment = this.purchaseTask.fragment;
        if (this.result == PurchaseResult.SUCCESS) {
            // display the post-donation message.
            CommonDlgs.createMessageDialogByRes(fragment.getContext(), 0, R.string.donate_post, 0, null).show();
        } else if (this.result != PurchaseResult.CANCELED) {
            // Any result other than SUCCESS or CANCELED counts as a failure, while a canceled
            // purchase shows no dialog at all.
            CommonDlgs.createWarningDialogByRes(fragment.getContext(), R.string.google_market_purchase_failed).show();
        }
    }
}
