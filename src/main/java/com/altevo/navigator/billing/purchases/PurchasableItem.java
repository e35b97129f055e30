/*
 * Describes one store product by SKU and type, with its prices, currency, trial period and the raw
 * JSON it came from. Each fluent setter stores its value in a private field and, in the same call,
 * copies it into the matching public fields. The two views therefore only stay equal while values
 * change through these setters. SKUs ending in ".discount" also get their price and micros written
 * to the discount fields.
 */
package com.altevo.navigator.billing.purchases;

/**
 * class holds information about item which can be purchased
 */
public class PurchasableItem {

    public enum Type {
        INAPP,
        SUBSCRIPTION
    }

    /**
     * Not final, unlike the SKU, because setType may change it after construction.
     */
    private Type     mType;
    private final String mSku;

    private String mOriginalJson;
    private long mOriginalPriceAmountMicros;
    private String mOriginalPrice;
    private String mPrice;
    private String mFreeTrialPeriod;
    private String mCurrency;

    /**
     * Starts false and can only be switched on, through setConsumable.
     */
    private boolean mConsumable;

    // The same values as public fields, kept up to date by the constructor and the setters, for
    // the screens that read them directly.
    public final String sku;
    public final String productId;
    public String title;
    public String price;
    public String priceText;
    public long priceMicros;
    public String discountPriceText;
    public long discountPriceMicros;
    public String oldPriceText;
    public String currencySymbol;

    /**
     * Both public identifiers take the SKU here, while the other public fields stay null or zero
     * until the setters run.
     */
    public PurchasableItem(Type type, final String sku) {
        mType           = type;
        mSku            = sku;
        mConsumable     = false;
        this.sku        = sku;
        this.productId  = sku;
    }

    private boolean isDiscountSku() {
        return mSku != null && mSku.endsWith(".discount");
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

    public PurchasableItem setOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
        try {
            // A null or unparseable JSON, or one without a "title" key, leaves title null; for
            // example {"title":"Pro"} gives "Pro".
            this.title = mOriginalJson != null ? new org.json.JSONObject(mOriginalJson).optString("title", null) : null;
        } catch (org.json.JSONException e) {
            this.title = null;
        }
        return this;
    }

    public long getOriginalPriceAmountMicros() {
        return mOriginalPriceAmountMicros;
    }

    public PurchasableItem setOriginalPriceAmountMicros(long mmOriginalPriceAmountMicros) {
        this.mOriginalPriceAmountMicros = mmOriginalPriceAmountMicros;
        // priceMicros always follows, but discountPriceMicros only does for discount SKUs, so for
        // other SKUs it keeps its old value.
        this.priceMicros = mmOriginalPriceAmountMicros;
        if (isDiscountSku())
            this.discountPriceMicros = mmOriginalPriceAmountMicros;
        return this;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public PurchasableItem setOriginalPrice(String originalPrice) {
        this.mOriginalPrice = originalPrice;
        // The original price is what the public oldPriceText shows.
        this.oldPriceText = originalPrice;
        return this;
    }

    public String getPrice() {
        return mPrice;
    }

    public PurchasableItem setPrice(String price) {
        this.mPrice = price;
        this.price = price;
        this.priceText = price;
        if (isDiscountSku())
            this.discountPriceText = price;
        return this;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public PurchasableItem setCurrency(String currency) {
        this.mCurrency = currency;
        try {
            // Known ISO 4217 codes such as "EUR" map to their symbol for the default locale. An
            // unknown code makes getInstance throw, and the raw code is kept as the symbol
            // instead.
            this.currencySymbol = currency != null ? java.util.Currency.getInstance(currency).getSymbol() : null;
        } catch (IllegalArgumentException e) {
            this.currencySymbol = currency;
        }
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
