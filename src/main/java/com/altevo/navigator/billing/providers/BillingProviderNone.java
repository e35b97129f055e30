/*
 * Provider with no billing backend. Every call answers at once on the caller's thread, with a
 * failure or unavailable result and code -1, so code waiting on listener callbacks still gets one.
 * Status is always NOT_AVAILABLE, purchases are never started, and no purchase ever verifies.
 */
package com.altevo.navigator.billing.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingProviderNone implements BillingProviderInterface {
    private final BillingProviderListener mListener;

    /**
     * The listener is only ever handed failure or unavailable results.
     */
    public BillingProviderNone(BillingProviderListener listener) {
        mListener = listener;
    }

    @Override
    public BillingStatus getProviderStatus() {
        return BillingStatus.NOT_AVAILABLE;
    }

    @Override
    public void connect(Context context, boolean updateReloadPreferences) {
        // Reports the permanent variant, so the connection result never suggests that billing
        // could later become available.
        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.PERMANENTLY_UNAVAILABLE, -1);
    }

    @Override
    public void getPurchasedItems(Context context, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType) {
        // Sends a null list with FAILED, matching how the Google provider reports failures.
        mListener.onGetPurchasedProductsFinished(context, billingType, null, BillingProviderListener.PurchasedProductsResult.FAILED, -1);
    }

    @Override
    public void getAllPurchasableItemsDetails(Context context, List<String> productIds, com.altevo.navigator.billing.purchases.PurchasableItem.Type billingType) {
        // Uses UNAVAILABLE, the same result the Google provider gives for an unsupported product
        // type.
        mListener.onGetPurchasableProductsDetailsFinished(context, billingType, null, BillingProviderListener.PurchasableProductsDetailsResult.UNAVAILABLE, -1);
    }

    @Override
    public com.altevo.navigator.billing.BillingManager.PurchaseResult purchaseProduct(Activity activity, String userName, com.altevo.navigator.billing.purchases.PurchasableItem item, int sendUserId, String userId) {
        // Returns NOT_CONNECTED straight away, without showing any purchase screen.
        return com.altevo.navigator.billing.BillingManager.PurchaseResult.NOT_CONNECTED;
    }

    @Override
    public void acknowledgePurchase(com.altevo.navigator.billing.purchases.PurchasedItem purchase) {
        mListener.onAcknowledgePurchaseFinished(purchase, BillingProviderListener.AcknowledgePurchaseResult.FAILED, -1);
    }

    @Override
    public void consumeInAppPurchase(Context context, String productId, List<com.altevo.navigator.billing.purchases.PurchasedItem> products, boolean consumeOne) {
        // Fails whatever consumeOne says, whereas the Google provider stays silent in some cases
        // when consumeOne is false.
        mListener.onConsumePurchaseFinished(productId, BillingProviderListener.ConsumePurchaseResult.FAILED, -1);
    }

    @Override
    public void onResponseFromBillingProvider(Context context, int requestCode, int resultCode, Intent data) {
        // Nothing to do here...
    }

    @Override
    public boolean verifyPurchase(Context context, com.altevo.navigator.billing.purchases.PurchasedItem item) {
        // Every purchase is rejected.
        return false;
    }
}
