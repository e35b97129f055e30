/*
 * Adds the data of a completed purchase to a purchasable item: order id and details, signature,
 * token, extra info and the auto-renew flag. All of these are fixed at construction. Only the
 * acknowledged flag can change later, through setAcknowledged.
 */
package com.altevo.navigator.billing.purchases;

/**
 * class holds information about purchased item
 */
public class PurchasedItem extends PurchasableItem {

    // information about purchase
    private final String  mOrderId;

    private final String  mOrderDetails;
    private final String  mPurchaseSignature;
    private final String  mPurchaseToken;
    private final String  mAdditionalInfo;
    private final boolean mAutoRenewing;
    /**
     * The only purchase field that is not final.
     */
    private boolean mIsAcknowledged;

    public PurchasedItem(Type         type,
                         final String sku,
                         boolean      isAcknowledged,
                         final String orderId,
                         final String orderDetails,
                         final String sigature,
                         final String token,
                         final String additionalInfo,
                         boolean      autoRenewing) {
        // Only type and SKU reach the base class, so its price, currency and JSON fields stay
        // unset until their setters are called on this object.
        super(type, sku);
        mIsAcknowledged  = isAcknowledged;
        mOrderId         = orderId;
        mOrderDetails    = orderDetails;
        mPurchaseSignature = sigature;
        mPurchaseToken     = token;
        mAdditionalInfo    = additionalInfo;
        mAutoRenewing      = autoRenewing;
    }

    public boolean isAcknowledged() {
        return mIsAcknowledged;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOrderDetails() {
        return mOrderDetails;
    }

    public String getPurchaseSignature() {
        return mPurchaseSignature;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public void setAcknowledged(boolean acknowledged) {
        mIsAcknowledged = acknowledged;
    }
}
