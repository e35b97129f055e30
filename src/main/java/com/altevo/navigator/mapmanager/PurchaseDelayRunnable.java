package com.altevo.navigator.mapmanager;

import android.content.Context;

/**
 * After a purchase in the shop: the shop list is built again from the purchase list, so that the
 * products now owned move to the purchased part.
 */
public class PurchaseDelayRunnable implements Runnable
{
    public final BuyFragmentGP fragment;
    public final int type;

    public PurchaseDelayRunnable(BuyFragmentGP fragment, int type)
    {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run()
    {
        Context context = fragment.getContext();
        if (context == null || fragment.purchaseList == null)
            return;
        fragment.showPurchaseItems(context, fragment.purchaseList);
    }
}
