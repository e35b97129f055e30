/*
 * Keeps the app's view of the store: which products are owned, what the store sells and how each
 * purchase ended. The constructor picks a provider from the flavor and connects. A successful
 * connect reads the one-time and subscription purchases; each answer is verified, and once both
 * are in, the owned lists are published together and product details may be requested. Status
 * moves from CHECKING to INITIALIZED_WITHOUT_DETAILS after purchases, and to INITIALIZED after
 * both detail answers, or to NO_BILLING on failure. A purchase starts in purchase and ends in
 * onNewPurchaseFinished, while screens poll getPurchaseResult. The lists are replaced by new ones
 * rather than edited in place.
 */
package com.altevo.navigator.billing;

import android.app.Activity;
import android.content.Context;

import com.altevo.navigator.billing.providers.BillingProviderGoogle;
import com.altevo.navigator.billing.providers.BillingProviderInterface;
import com.altevo.navigator.billing.providers.BillingProviderListener;
import com.altevo.navigator.billing.providers.BillingProviderNone;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.otis.TrafficContinents;
import com.altevo.navigator.utils.Flavors;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the billing provider of the flavor (Google Play, or none): connects, reads the owned
 * purchases and the details of the products sold, and runs purchases. Only purchases whose
 * signature the provider verifies are counted as owned. Without a store the status ends as
 * NO_BILLING and nothing is owned.
 */
public class BillingManager implements BillingProviderListener
{
    /**
     * CHECKING until the first owned-purchases answer, INITIALIZED_WITHOUT_DETAILS once purchases
     * are known, INITIALIZED once both detail answers came, NO_BILLING when connecting fails or
     * the first purchases read fails.
     */
    public enum BillingStatus
    {
        CHECKING,
        INITIALIZED_WITHOUT_DETAILS,
        INITIALIZED,
        NO_BILLING
    }

    public enum ServiceStatus
    {
        CHECKING,
        AVAILABLE,
        NOT_AVAILABLE
    }

    /**
     * Result of launching a provider's purchase flow (not of the purchase itself).
     */
    public enum PurchaseResult
    {
        SUCCESS,
        ALREADY_PURCHASED,
        FAILED,
        NOT_CONNECTED
    }

    /**
     * Asked from the store as one-time products in catalogSkus.
     */
    public static final String[] DONATION_SKUS = {
            "donation_1", "donation_2", "donation_5", "donation_10", "donation_20"
    };

    /**
     * Each name yields a one-time id "navigator_premium_<name>" and a subscription id
     * "subscription_premium_<name>" in catalogSkus.
     */
    public static final String[] PREMIUM_FEATURES = {
            "allin1", "alternative_routes", "color_themes", "hud", "no_ads"
    };

    /** Owned one-time products (verified). */
    public ArrayList<PurchasedItem> purchases = new ArrayList<>();
    /** Owned subscriptions (verified). */
    public ArrayList<PurchasedItem> subscriptions = new ArrayList<>();
    /** purchases and subscriptions together. */
    public ArrayList<PurchasedItem> purchasedItems = new ArrayList<>();
    /** Details (prices, titles) of the products the store sells. */
    public ArrayList<PurchasableItem> purchasableItems = new ArrayList<>();

    /**
     * Set by onConnectFinished: AVAILABLE after a successful connect, NOT_AVAILABLE otherwise.
     * previousServiceStatus keeps the value from before the last connect answer.
     */
    public ServiceStatus serviceStatus = ServiceStatus.CHECKING;
    public ServiceStatus previousServiceStatus = ServiceStatus.CHECKING;
    public int activeMapSetId = 0;
    public int previousMapSetId = 0;
    public boolean activeMapSetExpired = false;
    public boolean previousMapSetExpired = false;
    public int activeTrafficId = 0;
    public int previousTrafficId = 0;

    /** Told when the owned products change. */
    public BillingHelper helper = null;

    private final Context context;
    private final BillingProviderInterface provider;
    /**
     * volatile, so a status written on one thread is seen by getStatus on another without locking.
     */
    private volatile BillingStatus status = BillingStatus.CHECKING;

    /** Purchase results by SKU; a SKU with a running purchase has no entry. */
    private final Map<String, com.altevo.utils.billing.PurchaseResult> purchaseResults = new ConcurrentHashMap<>();
    /**
     * The SKU whose purchase flow is open. onNewPurchaseFinished reads the SKU from here to know
     * which result to store.
     */
    private volatile String pendingSku = null;

    /**
     * Answers of the current read of owned purchases. Null means that kind has not answered yet,
     * and the owned lists are replaced only when both are non-null.
     */
    private ArrayList<PurchasedItem> inappLoaded = null;
    private ArrayList<PurchasedItem> subsLoaded = null;
    /**
     * Details from one loadDetails round, keyed by SKU so an id that is answered twice is kept
     * once. It is guarded by its own lock.
     */
    private final HashMap<String, PurchasableItem> detailsLoaded = new HashMap<>();
    /**
     * Counts the detail answers of the round. The catalog is published at 2, one answer for INAPP
     * and one for SUBSCRIPTION.
     */
    private int detailsAnswers = 0;
    /**
     * Whether product details are read after owned purchases arrive. It starts true, so the first
     * connect loads both.
     */
    private boolean reloadDetails = true;

    public BillingManager(Context context)
    {
        this.context = context;
        // Only GOOGLE gets a store provider. Any other type, or a Google provider whose
        // constructor throws, falls back to BillingProviderNone.
        Flavors.BillingProviders providerType = Flavors.getBillingProvider(context);
        BillingProviderInterface chosen = null;
        if (providerType == Flavors.BillingProviders.GOOGLE)
        {
            try
            {
                chosen = new BillingProviderGoogle(context, this);
            }
            catch (RuntimeException e)
            {
                log("store library unavailable: " + e);
            }
        }
        provider = chosen != null ? chosen : new BillingProviderNone(this);
        // connect runs last, after provider is set, because a failure calls back into
        // onConnectFinished, which touches the fields above.
        connect(context, false);
    }

    /**
     * Connects the provider. A store library that cannot start here (for example one the platform
     * refuses to register a receiver for) counts as no store.
     */
    private void connect(Context context, boolean reload)
    {
        try
        {
            provider.connect(context, reload);
        }
        catch (RuntimeException e)
        {
            log("connect failed: " + e);
            // A throwing connect is handled like a failed one: status becomes NO_BILLING and
            // serviceStatus NOT_AVAILABLE.
            onConnectFinished(context, ConnectResult.FAILED, -1);
        }
    }

    private static void log(String msg)
    {
        LogCore log = LogCore.instance;
        if (log != null)
            log.info("BillingManager: " + msg);
    }

    private void purchasesChanged()
    {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        BillingHelper owner = helper;
        if (owner != null)
            owner.updatePurchaseInfo();
    }

    public BillingStatus getStatus()
    {
        return status;
    }

    public BillingStatus getBillingStatus()
    {
        return status;
    }

    public boolean isProviderNone()
    {
        return provider instanceof BillingProviderNone;
    }

    /**
     * Every product id whose details are asked from the store.
     */
    public static List<String> catalogSkus(Context context, boolean subscriptionsWanted)
    {
        // Worked count: with subscriptionsWanted, the 8 continents give 24 ids, plus 5 premium ids
        // plus 2 more, 31 in all. Without it, there are 5 donations, 5 premium ids, one more id, 6
        // per region and 3 per traffic continent.
        ArrayList<String> skus = new ArrayList<>();
        if (subscriptionsWanted)
        {
            for (String continent : new String[]{"africa", "europe", "latin_america", "middle_east", "america", "north_east_asia", "oceania", "south_asia"})
            {
                skus.add("subscription_" + continent + ".discount");
                skus.add("subscription_" + continent + "_without_trial");
                skus.add("subscription_" + continent + "_monthly");
            }
            for (String feature : PREMIUM_FEATURES)
                skus.add("subscription_premium_" + feature);
            skus.add("subscription_here");
            skus.add("subscription_remote_commands.12");
            return skus;
        }
        for (String donation : DONATION_SKUS)
            skus.add(donation);
        for (String feature : PREMIUM_FEATURES)
            skus.add("navigator_premium_" + feature);
        skus.add("navigator_here");
        int version = TtData.getTtDataVersion(context);
        // For each region, the regular and the truck variant each add a plain id, its discounted
        // id and the id for the current data version, so 6 ids per region.
        for (Object region : TtData.getCountryTrialMap().keySet())
        {
            for (boolean truck : new boolean[]{false, true})
            {
                String sku = PurchaseSKUs.regionSku((String) region, truck);
                skus.add(sku);
                skus.add(sku + PurchaseSKUs.DISCOUNT_SUFFIX);
                skus.add(PurchaseSKUs.versionedRegionSku(version, (String) region, truck));
            }
        }
        for (TrafficContinents.ContinentInfo info : TrafficContinents.getInstance().continents)
        {
            skus.add(PurchaseSKUs.trafficSku(1, info.key));
            skus.add(PurchaseSKUs.trafficSku(3, info.key));
            skus.add(PurchaseSKUs.trafficSku(12, info.key));
        }
        return skus;
    }

    /**
     * Reads the owned purchases again (and the product details when details is true). With
     * purchases false only the details are read.
     */
    public void refreshPurchases(Activity activity, boolean purchases, boolean details)
    {
        // When the provider is not connected, only the details wish is kept and a reconnect
        // starts. The purchases flag is not consulted then, because a successful reconnect always
        // reads purchases and then details if reloadDetails is set.
        if (provider.getProviderStatus() != BillingProviderInterface.BillingStatus.AVAILABLE)
        {
            reloadDetails = details;
            connect(activity != null ? activity : context, true);
            return;
        }
        reloadDetails = details;
        // With both flags false nothing is read; only reloadDetails is cleared.
        if (purchases)
            loadPurchases();
        else if (details)
            loadDetails();
    }

    private void loadPurchases()
    {
        // Cleared so the owned lists are replaced only after both answers of this read have
        // arrived.
        inappLoaded = null;
        subsLoaded = null;
        provider.getPurchasedItems(context, PurchasableItem.Type.INAPP);
        provider.getPurchasedItems(context, PurchasableItem.Type.SUBSCRIPTION);
    }

    private void loadDetails()
    {
        synchronized (detailsLoaded)
        {
            // The count is reset because the round is finished by counting answers; without the
            // reset a new round would publish after its first answer.
            detailsLoaded.clear();
            detailsAnswers = 0;
        }
        provider.getAllPurchasableItemsDetails(context, catalogSkus(context, false), PurchasableItem.Type.INAPP);
        provider.getAllPurchasableItemsDetails(context, catalogSkus(context, true), PurchasableItem.Type.SUBSCRIPTION);
    }

    public PurchasableItem getPurchasableItem(String sku)
    {
        if (sku == null)
            return null;
        // Read into a local because the details callback may replace the field while this loop
        // runs.
        ArrayList<PurchasableItem> items = purchasableItems;
        for (PurchasableItem item : items)
        {
            // Exact-id linear search. The result is null while details are unknown, for example
            // before status reaches INITIALIZED.
            if (sku.equals(item.getSku()))
                return item;
        }
        return null;
    }

    public PurchasableItem findItem(String sku)
    {
        return getPurchasableItem(sku);
    }

    public boolean isOwned(String sku)
    {
        if (sku == null)
            return false;
        // Searches purchasedItems, so one-time products and subscriptions both count, and only
        // verified items are in it.
        for (PurchasedItem item : purchasedItems)
        {
            if (sku.equals(item.getSku()))
                return true;
        }
        return false;
    }

    //---------------------------------------------------------------------------------------------
    // purchasing

    public com.altevo.utils.billing.PurchaseResult getPurchaseResult(String sku)
    {
        // ConcurrentHashMap does not accept null keys, so a null sku returns null here instead of
        // throwing.
        return sku == null ? null : purchaseResults.get(sku);
    }

    public void setPurchaseResult(String sku, com.altevo.utils.billing.PurchaseResult result)
    {
        if (sku == null)
            return;
        // pendingSku is cleared only when the result is for the open purchase, so a result stored
        // for another SKU leaves it in place.
        if (sku.equals(pendingSku))
            pendingSku = null;
        purchaseResults.put(sku, result);
    }

    /**
     * Starts the store's purchase screen for sku. The result is read later with getPurchaseResult.
     */
    public void purchase(Activity activity, String sku, int sendUserId, String userId)
    {
        // Removing the old result makes getPurchaseResult return null, meaning running, until a
        // new result is stored.
        purchaseResults.remove(sku);
        PurchasableItem item = getPurchasableItem(sku);
        // Without store details no flow starts. The result is FAILED when the provider is
        // connected and NOT_CONNECTED otherwise.
        if (item == null)
        {
            log("no details for '" + sku + "', purchase not started");
            setPurchaseResult(sku, provider.getProviderStatus() == BillingProviderInterface.BillingStatus.AVAILABLE
                    ? com.altevo.utils.billing.PurchaseResult.FAILED : com.altevo.utils.billing.PurchaseResult.NOT_CONNECTED);
            return;
        }
        // Set before launching, so onNewPurchaseFinished knows which SKU its answer belongs to.
        pendingSku = sku;
        PurchaseResult launch = provider.purchaseProduct(activity, sku, item, sendUserId, userId);
        // Only SUCCESS leaves the result empty. Every other launch outcome is stored at once,
        // which also clears pendingSku.
        switch (launch)
        {
            case SUCCESS:
                // the answer comes to onNewPurchaseFinished
                break;
            case ALREADY_PURCHASED:
                setPurchaseResult(sku, com.altevo.utils.billing.PurchaseResult.ALREADY_PURCHASED);
                break;
            case NOT_CONNECTED:
                setPurchaseResult(sku, com.altevo.utils.billing.PurchaseResult.NOT_CONNECTED);
                break;
            default:
                setPurchaseResult(sku, com.altevo.utils.billing.PurchaseResult.FAILED);
        }
    }

    //---------------------------------------------------------------------------------------------
    // provider answers

    @Override
    public void onConnectFinished(Context context, ConnectResult result, int resultCode)
    {
        log("connect finished " + result + " (" + resultCode + ")");
        previousServiceStatus = serviceStatus;
        if (result == ConnectResult.SUCCESS)
        {
            serviceStatus = ServiceStatus.AVAILABLE;
            // After a successful connect, owned purchases are always read;
            // onGetPurchasedProductsFinished then requests details if reloadDetails is set.
            loadPurchases();
        }
        else
        {
            serviceStatus = ServiceStatus.NOT_AVAILABLE;
            // Any connect failure marks billing as absent, even when it was initialized before.
            status = BillingStatus.NO_BILLING;
        }
    }

    /**
     * Keeps only items the provider verifies, gives an item without a type the kind that was asked
     * for, and asks the provider to acknowledge any item not yet acknowledged. Null input gives an
     * empty list.
     */
    private ArrayList<PurchasedItem> verified(List<PurchasedItem> products, PurchasableItem.Type type)
    {
        ArrayList<PurchasedItem> result = new ArrayList<>();
        if (products == null)
            return result;
        for (PurchasedItem item : products)
        {
            if (!provider.verifyPurchase(context, item))
            {
                log("purchase '" + item.getSku() + "' failed verification");
                continue;
            }
            if (item.getType() == null)
                item.setType(type);
            result.add(item);
            if (!item.isAcknowledged())
                provider.acknowledgePurchase(item);
        }
        return result;
    }

    @Override
    public void onGetPurchasedProductsFinished(Context context, PurchasableItem.Type billingType, List<PurchasedItem> products, PurchasedProductsResult result, int resultCode)
    {
        log("purchases " + billingType + " " + result + " (" + resultCode + ")");
        if (result != PurchasedProductsResult.SUCCESS)
        {
            // the owned products cannot be known: nothing counts as owned
            if (status == BillingStatus.CHECKING)
                status = BillingStatus.NO_BILLING;
            return;
        }
        // Verification runs outside the lock; only the swap of the lists below is synchronized.
        ArrayList<PurchasedItem> items = verified(products, billingType);
        synchronized (this)
        {
            if (billingType == PurchasableItem.Type.SUBSCRIPTION)
                subsLoaded = items;
            else
                inappLoaded = items;
            // Example: if INAPP answers first, inappLoaded is set while subsLoaded is still null,
            // so it returns. The SUBSCRIPTION answer then publishes both lists at once.
            if (inappLoaded == null || subsLoaded == null)
                return;
            purchases = inappLoaded;
            subscriptions = subsLoaded;
            ArrayList<PurchasedItem> all = new ArrayList<>(purchases);
            all.addAll(subscriptions);
            purchasedItems = all;
        }
        // Only the first completed read moves status out of CHECKING; a later read leaves
        // INITIALIZED or NO_BILLING as it is.
        if (status == BillingStatus.CHECKING)
            status = BillingStatus.INITIALIZED_WITHOUT_DETAILS;
        // Lets the helper recompute the purchased map versions from the new lists.
        purchasesChanged();
        if (reloadDetails)
            loadDetails();
    }

    @Override
    public void onGetPurchasableProductsDetailsFinished(Context context, PurchasableItem.Type billingType, List<PurchasableItem> products, PurchasableProductsDetailsResult result, int resultCode)
    {
        log("details " + billingType + " " + result + " (" + resultCode + ")");
        boolean done;
        synchronized (detailsLoaded)
        {
            // A null list still counts as an answer, so a failed kind does not hold the round
            // open.
            if (products != null)
            {
                for (PurchasableItem item : products)
                    detailsLoaded.put(item.getSku(), item);
            }
            detailsAnswers++;
            // Once both kinds have answered, the catalog is replaced in one assignment, in map
            // order rather than the order of the requested ids.
            done = detailsAnswers >= 2;
            if (done)
                purchasableItems = new ArrayList<>(detailsLoaded.values());
        }
        // without details the purchases are still known: the screens show no prices
        if (done && status != BillingStatus.NO_BILLING)
            status = BillingStatus.INITIALIZED;
    }

    @Override
    public void onNewPurchaseFinished(List<PurchasedItem> products, NewPurchaseResult result, int resultCode)
    {
        // The SKU is read once, because a stored result clears pendingSku.
        String sku = pendingSku;
        log("new purchase of '" + sku + "' " + result + " (" + resultCode + ")");
        com.altevo.utils.billing.PurchaseResult uiResult;
        switch (result)
        {
            case SUCCESS:
            case ALREADY_PURCHASED:
            {
                boolean owned = false;
                if (products != null)
                {
                    for (PurchasedItem item : products)
                    {
                        PurchasableItem details = getPurchasableItem(item.getSku());
                        // The type comes from the store details when they are known; otherwise it
                        // is derived from the SKU with PurchaseSKUs.isSubscription.
                        PurchasableItem.Type type = details != null && details.getType() != null ? details.getType()
                                : (PurchaseSKUs.isSubscription(item.getSku()) ? PurchasableItem.Type.SUBSCRIPTION : PurchasableItem.Type.INAPP);
                        ArrayList<PurchasedItem> ok = verified(java.util.Collections.singletonList(item), type);
                        if (ok.isEmpty())
                            continue;
                        synchronized (this)
                        {
                            // The list is copied, extended and reassigned, and purchasedItems is
                            // rebuilt from both lists, so isOwned sees the new item at once.
                            ArrayList<PurchasedItem> target = new ArrayList<>(type == PurchasableItem.Type.SUBSCRIPTION ? subscriptions : purchases);
                            target.add(item);
                            if (type == PurchasableItem.Type.SUBSCRIPTION)
                                subscriptions = target;
                            else
                                purchases = target;
                            ArrayList<PurchasedItem> all = new ArrayList<>(purchases);
                            all.addAll(subscriptions);
                            purchasedItems = all;
                        }
                        // The result counts as owned only if the verified items include the
                        // pending SKU. Other verified products are still added to the lists.
                        if (item.getSku().equals(sku))
                            owned = true;
                    }
                }
                // Example: a store SUCCESS whose only product fails verification ends as FAILED
                // for the pending SKU.
                if (!owned)
                    uiResult = com.altevo.utils.billing.PurchaseResult.FAILED;
                else
                    uiResult = result == NewPurchaseResult.SUCCESS ? com.altevo.utils.billing.PurchaseResult.SUCCESS
                            : com.altevo.utils.billing.PurchaseResult.ALREADY_PURCHASED;
                // Called even when nothing new was owned; the helper only recomputes from the
                // current lists.
                purchasesChanged();
                break;
            }
            case CANCELED_BY_USER:
                uiResult = com.altevo.utils.billing.PurchaseResult.CANCELED;
                break;
            default:
                uiResult = com.altevo.utils.billing.PurchaseResult.FAILED;
        }
        // With no pending SKU the owned lists are still updated, but no result is stored.
        if (sku != null)
            setPurchaseResult(sku, uiResult);
    }

    @Override
    public void onAcknowledgePurchaseFinished(PurchasedItem purchasedItem, AcknowledgePurchaseResult result, int resultCode)
    {
        // Only a successful answer marks the item. A failed one stays unacknowledged, so verified
        // asks for it again on the next read.
        if (result == AcknowledgePurchaseResult.SUCCESS)
            purchasedItem.setAcknowledged(true);
        log("acknowledge '" + purchasedItem.getSku() + "' " + result + " (" + resultCode + ")");
    }

    @Override
    public void onConsumePurchaseFinished(String sku, ConsumePurchaseResult result, int resultCode)
    {
        // Only logged; the owned lists do not change here.
        log("consume '" + sku + "' " + result + " (" + resultCode + ")");
    }
}
