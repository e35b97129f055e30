/*
 * Declares the contract each billing backend implements. Most operations return nothing and report
 * their outcome later through a BillingProviderListener callback named beside each method.
 * purchaseProduct and verifyPurchase answer directly, and getProviderStatus reports whether the
 * backend can be used. onResponseFromBillingProvider exists for backends that get results through
 * activity results.
 */
package com.altevo.navigator.billing.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface BillingProviderInterface {
    /**
     * AVAILABLE means calls can go to the store. NOT_AVAILABLE is what a backend-less provider
     * reports. NOT_CONNECTED means a backend exists but has not finished setup or has dropped its
     * connection.
     */
    enum BillingStatus {
        /**
         * Returned by the Google provider only after setup has answered OK.
         */
        AVAILABLE,
        NOT_AVAILABLE,
        NOT_CONNECTED
    }

    //-----------------------------------------------------------------------------------------
    // not blocking
    BillingStatus getProviderStatus();

    //-----------------------------------------------------------------------------------------
    // not blocking
    void connect(Context context, boolean updateReloadPreferences);  // will trigger onConnectFinished()

    //-----------------------------------------------------------------------------------------
    // not blocking
    void getPurchasedItems(Context context, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType);  // will trigger onGetPurchasedProductsFinished()

    //-----------------------------------------------------------------------------------------
    // not blocking
    void getAllPurchasableItemsDetails(Context context, List<String> productIds, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType);  // will trigger onGetPurchasableProductsDetailsFinished()

    //-----------------------------------------------------------------------------------------
    // returns immediately!
    com.altevo.navigator.billing.BillingManager.PurchaseResult purchaseProduct(Activity activity,
                                                                                  String userName,
                                                                                  com.altevo.navigator.billing.purchases.PurchasableItem item,
                                                                                  int sendUserId, String userId);

    //-----------------------------------------------------------------------------------------
    // not blocking
    void acknowledgePurchase(com.altevo.navigator.billing.purchases.PurchasedItem purchase);

    //-----------------------------------------------------------------------------------------
    // not blocking
    void consumeInAppPurchase(Context context, String productId, List<com.altevo.navigator.billing.purchases.PurchasedItem> products, boolean consumeOne);

    //-----------------------------------------------------------------------------------------
    // does nothing when the platform doesn't need this
    void onResponseFromBillingProvider(Context context, int requestCode, int resultCode, Intent data);

    //-----------------------------------------------------------------------------------------
    // verifies the purchase
    boolean verifyPurchase(Context context, com.altevo.navigator.billing.purchases.PurchasedItem purchase);
}
