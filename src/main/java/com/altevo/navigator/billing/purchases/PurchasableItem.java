package com.altevo.navigator.billing.purchases;

/**
 * class holds information about item which can be purchased
 */
public class PurchasableItem {

    /**
     * Distinguishes one-time in-app items from subscriptions.
     */
    public enum Type {
        INAPP,
        SUBSCRIPTION
    }

    /**
     * Not final, unlike the SKU, because setType can change the type after construction.
     */
    private Type     mType;
    private final String mSku;

    private String mOriginalJson;
    private long mOriginalPriceAmountMicros;
    private String mOriginalPrice;
    private String mPrice;
    private String mFreeTrialPeriod;
    private String mCurrency;

    private boolean mConsumable;

    /**
     * Every item starts as non-consumable. setConsumable can only switch the flag on, never back
     * off.
     */
    public PurchasableItem(Type type, final String sku) {
        mType           = type;
        mSku            = sku;
        mConsumable     = false;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    public boolean isConsumable() {
        return mConsumable;
    }

    public void setConsumable() {
        mConsumable = true;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    /**
     * These setters return this so a freshly built item can be filled in one chained expression.
     */
    public PurchasableItem setOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
        return this;
    }

    public long getOriginalPriceAmountMicros() {
        return mOriginalPriceAmountMicros;
    }

    /**
     * The amount is stored as given, with no conversion or rounding.
     */
    public PurchasableItem setOriginalPriceAmountMicros(long mmOriginalPriceAmountMicros) {
        this.mOriginalPriceAmountMicros = mmOriginalPriceAmountMicros;
        return this;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public PurchasableItem setOriginalPrice(String originalPrice) {
        this.mOriginalPrice = originalPrice;
        return this;
    }

    public String getPrice() {
        return mPrice;
    }

    public PurchasableItem setPrice(String price) {
        this.mPrice = price;
        return this;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public PurchasableItem setCurrency(String currency) {
        this.mCurrency = currency;
        return this;
    }

    public String getFreeTrialPeriod() {
        return mFreeTrialPeriod;
    }

    public PurchasableItem setFreeTrialPeriod(String freeTrialPeriod) {
        this.mFreeTrialPeriod = freeTrialPeriod;
        return this;
    }
}
