package com.altevo.navigator.billing;

import android.app.Activity;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;

/**
 * Runs on the UI thread when the subscription purchase of BuyProVersionMapsActivity has ended: a
 * bought (or already owned) subscription closes the screen, anything else goes back to the
 * billing-period stage with a warning (nothing on cancel).
 */
public class BuyProVersionUpdateTask implements Runnable
{
    public final BuyProVersionMapsActivity activity;

    public BuyProVersionUpdateTask(BuyProVersionMapsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        PurchaseResult result = activity.purchaseResult;
        if (result == PurchaseResult.SUCCESS || result == PurchaseResult.ALREADY_PURCHASED)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finishAndOpenMap();
            return;
        }
        activity.state = BuyProVersionMapsActivity.ActivityState.STATE_CHOOSING_BILLING_PERIOD;
        activity.updateViewState();
        if (result != PurchaseResult.CANCELED)
            CommonDlgs.createWarningDialogByRes(activity, R.string.google_market_purchase_failed).show();
    }
}
