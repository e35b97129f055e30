package com.altevo.navigator.billing;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.utils.Flavors;
import com.altevo.utils.billing.PurchaseResult;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeferredTask;

/**
 * What the screens ask about purchases: what is owned, what is sold at which price, and buying.
 * It answers from the BillingManager, so only purchases the store reported and the provider
 * verified count; without a store nothing is owned.
 */
public class BillingHelper
{
    /**
     * Looks up the store details (price, title) of a product.
     */
    public class Catalog
    {
        public PurchasableItem getItem(String sku)
        {
            return billingManager.getPurchasableItem(sku);
        }
    }

    /**
     * Versions of the TT map data: the newest one the purchases cover (-1 = none) and the newest
     * one available.
     */
    public static class PurchaseInfo
    {
        public int purchasedVersion = -1;
        public int latestVersion = -1;
    }

    public final Context context;
    public final BillingManager billingManager;
    /** The same object as billingManager. */
    public final BillingManager manager;
    public final Catalog allInOneCatalog = new Catalog();
    public final PurchaseInfo purchaseInfo = new PurchaseInfo();

    public BillingHelper(Context context)
    {
        this.context = context;
        billingManager = new BillingManager(context);
        manager = billingManager;
        billingManager.helper = this;
        updatePurchaseInfo();
    }

    /**
     * Recomputes purchaseInfo from the owned map purchases and the latest data version.
     */
    public void updatePurchaseInfo()
    {
        int version = -1;
        for (PurchasedItem item : billingManager.purchasedItems)
        {
            PurchaseSKUs.PurchasedMapInfo info = PurchaseSKUs.getMapInfo(context, item);
            if (info != null && info.version > version)
                version = info.version;
        }
        purchaseInfo.purchasedVersion = version;
        purchaseInfo.latestVersion = TtData.getTtDataVersion(context);
    }

    //---------------------------------------------------------------------------------------------
    // availability

    /** Whether the flavor sells anything through a store. */
    public boolean isEnabled()
    {
        return Flavors.getBillingProvider(context) != Flavors.BillingProviders.NONE;
    }

    /** Whether the store answered: the owned purchases are known. */
    public boolean isAvailable()
    {
        BillingManager.BillingStatus status = billingManager.getStatus();
        return status == BillingManager.BillingStatus.INITIALIZED
                || status == BillingManager.BillingStatus.INITIALIZED_WITHOUT_DETAILS;
    }

    public boolean isBillingAvailable()
    {
        return isAvailable();
    }

    /** Whether buying can work here: billing is enabled and the store did not refuse. */
    public boolean isSupported()
    {
        return isEnabled() && billingManager.getStatus() != BillingManager.BillingStatus.NO_BILLING;
    }

    //---------------------------------------------------------------------------------------------
    // ownership

    public boolean isPurchased(String sku)
    {
        return billingManager.isOwned(sku);
    }

    public boolean isPurchased(Context context, String sku)
    {
        return isPurchased(sku);
    }

    /** Whether any map of the data set was bought (region, pack or map subscription). */
    public boolean isPurchased()
    {
        return isAnyMapPurchased();
    }

    public boolean isAnyMapPurchased()
    {
        for (PurchasedItem item : billingManager.purchasedItems)
        {
            String sku = item.getSku();
            if (PurchaseSKUs.isMapSku(sku) || PurchaseSKUs.isMapPackSku(sku) || PurchaseSKUs.isMapSubscriptionSku(sku))
                return true;
        }
        return false;
    }

    /** Owned products; with includeSubscriptions also the subscriptions. */
    public boolean hasPurchases(boolean includeSubscriptions)
    {
        return !billingManager.purchases.isEmpty() || (includeSubscriptions && !billingManager.subscriptions.isEmpty());
    }

    public ArrayList<PurchasedItem> getPurchases()
    {
        return billingManager.purchasedItems;
    }

    public boolean hasTtSubscriptionPurchased()
    {
        for (PurchasedItem item : billingManager.subscriptions)
        {
            if (PurchaseSKUs.isMapSubscriptionSku(item.getSku()))
                return true;
        }
        return false;
    }

    /** Whether TT map data was bought; with includeSubscriptions also by a map subscription. */
    public boolean hasTtData(boolean includeSubscriptions)
    {
        for (PurchasedItem item : billingManager.purchases)
        {
            if (PurchaseSKUs.isMapSku(item.getSku()) || PurchaseSKUs.isMapPackSku(item.getSku()))
                return true;
        }
        return includeSubscriptions && hasTtSubscriptionPurchased();
    }

    public boolean hasSubscription(Context context, String sku)
    {
        for (PurchasedItem item : billingManager.subscriptions)
        {
            if (item.getSku().equals(sku))
                return true;
        }
        return false;
    }

    /** An owned subscription; with mapsOnly only a map subscription counts. */
    public boolean hasActiveSubscription(boolean mapsOnly)
    {
        return mapsOnly ? hasTtSubscriptionPurchased() : !billingManager.subscriptions.isEmpty();
    }

    private boolean isPremiumFeaturePurchased(String feature)
    {
        return isPurchased("subscription_premium_" + feature) || isPurchased("navigator_premium_" + feature)
                || isPurchased("subscription_premium_allin1") || isPurchased("navigator_premium_allin1");
    }

    public boolean isPremium(Context context)
    {
        for (PurchasedItem item : billingManager.purchasedItems)
        {
            String feature = PurchaseSKUs.getProFeature(item.getSku());
            if (feature != null)
                return true;
        }
        return false;
    }

    public boolean isNoAdsOwned(Context context)
    {
        return isPremiumFeaturePurchased("no_ads");
    }

    public boolean isAdFree(Context context)
    {
        return Flavors.isPaidApp(context) || isNoAdsOwned(context);
    }

    public boolean isHudPurchased(Context context)
    {
        return isPremiumFeaturePurchased("hud");
    }

    /** The HUD is offered where premium features are sold, or where it was bought. */
    public boolean isHudAvailable(Context context)
    {
        return Flavors.offersBuyPremiumFeatures(context) || isHudPurchased(context);
    }

    public boolean isRemoteCommandsPurchased(Context context)
    {
        return isPurchased("subscription_remote_commands.12");
    }

    /** Whether the newest map data is covered by a purchase (or the app is paid). */
    public boolean isFullVersion()
    {
        return Flavors.isPaidApp(context)
                || (purchaseInfo.purchasedVersion > 0 && purchaseInfo.purchasedVersion >= purchaseInfo.latestVersion);
    }

    //---------------------------------------------------------------------------------------------
    // catalog

    /** The donation products the store sells, in DONATION_SKUS order. */
    public ArrayList<PurchasableItem> getPurchasableItems()
    {
        ArrayList<PurchasableItem> result = new ArrayList<>();
        for (String sku : BillingManager.DONATION_SKUS)
        {
            PurchasableItem item = billingManager.getPurchasableItem(sku);
            if (item != null)
                result.add(item);
        }
        return result;
    }

    /** Store details of a product, or null while they are not known. */
    public PurchasableItem findSku(String sku)
    {
        return billingManager.getPurchasableItem(sku);
    }

    /**
     * Prices of a region's map offers; a discounted product (".discount") replaces the regular
     * one while a discount is active. Never null.
     */
    public MapPriceInfo getMapPriceInfo(String regionId)
    {
        MapPriceInfo info = new MapPriceInfo();
        boolean discount = Discounts.getDiscount() > 0;

        PurchasableItem standard = billingManager.getPurchasableItem(PurchaseSKUs.regionSku(regionId, false));
        PurchasableItem standardDiscount = billingManager.getPurchasableItem(PurchaseSKUs.regionSku(regionId, false) + PurchaseSKUs.DISCOUNT_SUFFIX);
        if (discount && standardDiscount != null)
        {
            info.standardPrice = standardDiscount.priceText;
            info.standardDiscounted = true;
        }
        else if (standard != null)
            info.standardPrice = standard.priceText;

        PurchasableItem truck = billingManager.getPurchasableItem(PurchaseSKUs.regionSku(regionId, true));
        PurchasableItem truckDiscount = billingManager.getPurchasableItem(PurchaseSKUs.regionSku(regionId, true) + PurchaseSKUs.DISCOUNT_SUFFIX);
        if (discount && truckDiscount != null)
        {
            info.truckPrice = truckDiscount.priceText;
            info.truckDiscounted = true;
        }
        else if (truck != null)
            info.truckPrice = truck.priceText;

        int version = TtData.getDataVersion(context);
        PurchasableItem standardUpgrade = billingManager.getPurchasableItem(PurchaseSKUs.versionedRegionSku(version, regionId, false));
        if (standardUpgrade != null)
            info.standardUpgradePrice = standardUpgrade.priceText;
        PurchasableItem truckUpgrade = billingManager.getPurchasableItem(PurchaseSKUs.versionedRegionSku(version, regionId, true));
        if (truckUpgrade != null)
            info.truckUpgradePrice = truckUpgrade.priceText;
        return info;
    }

    //---------------------------------------------------------------------------------------------
    // purchasing

    public void purchase(Activity activity, String sku)
    {
        purchase(activity, sku, -1);
    }

    /**
     * Starts buying sku; dataVersion (-1 = none) is sent with the purchase together with the
     * device id. The result is polled with getPurchaseResult.
     */
    public void purchase(Activity activity, String sku, int dataVersion)
    {
        try
        {
            String userId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            billingManager.purchase(activity, sku, dataVersion, userId);
        }
        catch (RuntimeException e)
        {
            LogCore log = LogCore.instance;
            if (log != null)
                log.exception(e);
            activity.runOnUiThread(new DeferredTask(this, activity, sku));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int dataVersion)
    {
        purchase(activity, sku, dataVersion);
    }

    /** Null while the purchase of sku is still running. */
    public PurchaseResult getPurchaseResult(String sku)
    {
        return billingManager.getPurchaseResult(sku);
    }

    /**
     * Records the end of a purchase that failed outside the store ("EXCEPTION").
     */
    public static void reportPurchaseResult(Activity activity, String sku, String reason)
    {
        LogCore log = LogCore.instance;
        if (log != null)
            log.error("Purchase of '" + sku + "' ended: " + reason);
        NavigatorApplication.instance.getBillingHelper().billingManager.setPurchaseResult(sku, PurchaseResult.FAILED);
    }
}
