package com.altevo.navigator.mapmanager;

import androidx.fragment.app.Fragment;

/**
 * Tells the shop fragment (a NewPurchaseListener) that a purchase of the given type was made.
 */
public class PurchaseCallbackRunnable implements Runnable
{
    public final Fragment fragment;
    public final PurchaseType type;

    public PurchaseCallbackRunnable(Fragment fragment, PurchaseType type)
    {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run()
    {
        if (fragment instanceof NewPurchaseListener && fragment.isAdded())
            ((NewPurchaseListener) fragment).onPurchaseStarted(type);
    }
}
