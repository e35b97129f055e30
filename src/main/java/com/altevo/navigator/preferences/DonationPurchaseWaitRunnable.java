/*
 * Polls the billing helper every 500 ms for the purchase result of sku on the running thread. Once
 * a result exists, it posts a DonationResultRunnable with that result to handler, which shows the
 * outcome on the handler's thread.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.utils.billing.PurchaseResult;

/**
 * Waits on a worker thread for the outcome of the donation purchase and hands it to the main
 * thread.
 */
class DonationPurchaseWaitRunnable implements Runnable {

    public final HeaderFragment fragment;
    public final String sku;
    public final Handler handler;

    public DonationPurchaseWaitRunnable(HeaderFragment fragment, String sku, Handler handler) {
        this.fragment = fragment;
        this.sku = sku;
        this.handler = handler;
    }

    @Override
    public final void run() {
        PurchaseResult result = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(sku);
        while (result == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the wait without posting, so no dialog
                // appears; otherwise the loop has no time limit.
                return;
            }
            result = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(sku);
        }
        handler.post(new DonationResultRunnable(this, result));
    }
}
