package com.altevo.utils.billing;

/**
 * Outcome of a purchase as the screens see it. BillingHelper.getPurchaseResult returns null while
 * the purchase is still running.
 */
public enum PurchaseResult
{
    SUCCESS,
    ALREADY_PURCHASED,
    FAILED,
    CANCELED,
    NOT_CONNECTED
}
