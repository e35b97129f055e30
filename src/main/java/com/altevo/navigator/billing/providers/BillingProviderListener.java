/*
 * Callback contract through which a billing provider reports outcomes, with one method per
 * operation. Each method carries a provider-neutral result enum plus the backend's raw integer
 * code, so callers can branch on the enum and still log or inspect the original value. Providers
 * here pass -1 as that code in several places where no backend call happened.
 */
package com.altevo.navigator.billing.providers;

import android.content.Context;

import java.util.List;

public interface BillingProviderListener {

    enum ConnectResult {
        SUCCESS,
        TIMEOUT,
        CURRENTLY_UNAVAILABLE,
        /**
         * Reported when billing itself is unavailable, or always by the provider without a
         * backend.
         */
        PERMANENTLY_UNAVAILABLE,
        FAILED
    }

    void onConnectFinished(Context context, ConnectResult result, int resultCode);

    //================================================

    enum PurchasedProductsResult {
        SUCCESS,
        TIMEOUT,
        FAILED
    }

    /**
     * products is null for every result except SUCCESS. On SUCCESS it may be empty.
     */
    void onGetPurchasedProductsFinished(Context context, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType, List<com.altevo.navigator.billing.purchases.PurchasedItem> products, PurchasedProductsResult result, int resultCode);

    //================================================

    enum PurchasableProductsDetailsResult {
        SUCCESS,
        TIMEOUT,
        UNAVAILABLE,
        FAILED
    }

    /**
     * products is null unless result is SUCCESS, and each item keeps its store JSON for a later
     * purchase.
     */
    void onGetPurchasableProductsDetailsFinished(Context context, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType, List<com.altevo.navigator.billing.purchases.PurchasableItem> products, PurchasableProductsDetailsResult result, int resultCode);

    //================================================

    enum NewPurchaseResult {
        SUCCESS,
        ALREADY_PURCHASED,
        CANCELED_BY_USER,
        FAILED
    }

    /**
     * products may be empty on SUCCESS or ALREADY_PURCHASED, and is null for a cancel or failure.
     * Items from the Google provider have a null type.
     */
    void onNewPurchaseFinished(List<com.altevo.navigator.billing.purchases.PurchasedItem> products, NewPurchaseResult result, int resultCode);

    //================================================

    enum AcknowledgePurchaseResult {
        SUCCESS,
        FAILED
    }

    /**
     * Hands back the same item that was passed to acknowledgePurchase.
     */
    void onAcknowledgePurchaseFinished(com.altevo.navigator.billing.purchases.PurchasedItem purchasedItem, AcknowledgePurchaseResult result, int resultCode);

    //================================================

    enum ConsumePurchaseResult {
        SUCCESS,
        FAILED
    }

    /**
     * sku is the requested product id, reported even when no matching purchase was found.
     */
    void onConsumePurchaseFinished(String sku, ConsumePurchaseResult result, int resultCode);

}
