package com.altevo.navigator.mapmanager;

/**
 * The shop fragment hears about a purchase started from its buy dialog, and when the e-shop web
 * client has finished.
 */
public interface NewPurchaseListener
{
    void onPurchaseStarted(PurchaseType type);

    void onWebClientFinished(boolean finished);
}
