package com.altevo.navigator.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Works out the subscription discount offered to this install. Results are kept in static fields,
 * so they hold for the whole process.
 */
public class Discounts
{
    /**
     * Cached discount value. -1 == no discount.
     */
    public static int cachedDiscount = -1;

    /**
     * Whether discount info was already determined.
     */
    public static boolean resolved = false;

    /**
     * Filled lazily by isPromoActive and kept afterwards; null until that method is first called.
     */
    public static Calendar promoEndDate = null;

    /**
     * Checks whether the promo offer end date (28 February 2025, local time) is still in the future.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isPromoActive()
    {
        // Our special offers won't be available anymore after February's end.
        Calendar today = Calendar.getInstance();

        if (promoEndDate == null)
        {
            // Only year, month and day are set, so the end instant keeps the time of day of the
            // first call.
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, 2025);
            endDate.set(Calendar.MONTH, Calendar.FEBRUARY);
            endDate.set(Calendar.DAY_OF_MONTH, 28);

            promoEndDate = endDate; // caching result
        }

        // The comparison is strictly later, so at the end instant itself the promo counts as
        // inactive.
        return promoEndDate.getTimeInMillis() > today.getTimeInMillis();
    }

    /**
     * Checks whether the promo offer preference is set and billing is initialized.
     */
    public static boolean hasPromoOffer()
    {
        Context ctx = NavigatorApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();

        // Both conditions must hold. A missing preference reads as false.
        return
            prefs.getBoolean(
                ctx.getString(R.string.promo_offer),
                false
            )
            &&
            billingHelper.billingManager.getStatus() == BillingManager.BillingStatus.INITIALIZED;
    }

    /**
     * Returns relevant discount for this app install and whether such discount is currently available.
     * @return 3, 2 or 1 if a discount (in months) available or -1 if not
     */
    public static int getDiscountMonths()
    {
        // Every branch below sets resolved, so the checks run once. Later calls return the cached
        // value until resolved is cleared.
        if (!resolved)
        {
            NavigatorApplication app = NavigatorApplication.instance;

            // Paid flavors never get a discount, and this check runs before billing is touched.
            if (Flavors.isPaidApp(app))
            {
                // Super early bail-out.
                cachedDiscount = -1;
                resolved = true;

                return cachedDiscount;
            }

            BillingHelper billingHelper = app.getBillingHelper();
            BillingManager billingManager = billingHelper.billingManager;
            ArrayList<PurchasableItem> purchasableItems = billingManager.purchasableItems;

            // A null item list gives no discount, the same as a list with no discount SKU.
            if (purchasableItems == null)
            {
                // Bail out of here...
                LogCore.instance.info("Discount: none (none available)");
                cachedDiscount = -1;
                resolved = true;

                return cachedDiscount;
            }

            // Look for an available discount item.
            boolean discountAvailable = false;
            // One subscription SKU ending in ".discount" is enough, so the loop stops at the first
            // match.
            for (PurchasableItem purchasableItem : purchasableItems)
            {
                if (PurchaseSKUs.isSubscription(purchasableItem.sku) && purchasableItem.sku.endsWith(".discount"))
                {
                    discountAvailable = true;

                    break;
                }
            }
            if (!discountAvailable)
            {
                LogCore.instance.info("Discount: none (none available)");
                cachedDiscount = -1;
                resolved = true;

                return cachedDiscount;
            }

            // No discount for holders of TT subscription licenses
            // and for years users
            if (billingHelper.hasTtSubscriptionPurchased())
            {
                LogCore.instance.info("Discount: none (TT subscription purchased)");
                cachedDiscount = -1;
                resolved = true;

                return cachedDiscount;
            }
            boolean isYearsUser = Core.hasProductKeyFeature("maps_3years");
            if (isYearsUser)
            {
                LogCore.instance.info("Discount: none (product key with 3-year upgrade)");
                cachedDiscount = -1;
                resolved = true;

                return cachedDiscount;
            }

            if (!Core.hasNoProductKey()) // Product key available
            {
                int pkLastTtDataVersion = Core.productKeyTtDataVersion(); // version present on SW product key

                int currentTtDataVersion = TtData.getTtDataVersion(app);

                String msg;

                // Example: a current version of 10 and a key version of 6 differ by 4, so there is
                // no discount. A key version of 5 differs by 5, and the checks go on.
                if (currentTtDataVersion - pkLastTtDataVersion <= 4) // TT data on the product key is recent enough
                {
                    msg = "Discount: none (product key with quite recent TT data version)";
                    LogCore.instance.info(msg);

                    cachedDiscount = -1;
                    resolved = true;
                    return cachedDiscount;
                }

                // If version difference was big enough then we're good to go.
            } // else no key - normal case

            // Also, no discount in first 2 months from initial app install
            long currentTime = System.currentTimeMillis();
            long initialInstallTime;
            try
            {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);

                initialInstallTime = info.firstInstallTime;
            }
            catch (Exception e)
            {
                // Falling back to now makes days_I equal 0 below, so no discount is offered.
                initialInstallTime = currentTime;
            }

            SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(app);

            long days_I = daysBetween(initialInstallTime, currentTime);
            // daysBetween counts started days, so 59 days and 1 hour after install gives 60 and
            // passes this check.
            if (days_I < 60)
            {
                LogCore.instance.info("Discount: none (" + days_I + " I)");

                cachedDiscount = -1;
                resolved = true;
                return cachedDiscount;
            }

            // A value of 0 means the time was never stored or was cleared in [B].
            long d1_initialOfferTime = preferences.getLong(app.getString(R.string.cfg_app_first_discount_offer_time), 0);
            long d2_lastOfferTime = preferences.getLong(app.getString(R.string.cfg_app_last_discount_offer_time), 0);

            // First offer, or at least 60 days passed since the last one
            if (d1_initialOfferTime == 0 && (d2_lastOfferTime == 0 || daysBetween(d2_lastOfferTime, currentTime) >= 60))
            {
                // Setting both times starts a new 3-day offer period. Later calls within it take
                // the [A.1] branch.
                preferences.edit().putLong(app.getString(R.string.cfg_app_first_discount_offer_time), currentTime).apply();
                preferences.edit().putLong(app.getString(R.string.cfg_app_last_discount_offer_time), currentTime).apply();
                LogCore.instance.info("Discount: yes (" + days_I + " I" + ", 0 F," + "3 L)");

                cachedDiscount = 3;
                resolved = true;
                return cachedDiscount;
            }

            // [A.1] first 3 days from the first discount offer
            if (d1_initialOfferTime > 0 && daysBetween(d1_initialOfferTime, currentTime) <= 3)
            {
                // Refreshing the last offer time makes the 60-day wait count from the last day the
                // offer was shown.
                preferences.edit().putLong(app.getString(R.string.cfg_app_last_discount_offer_time), currentTime).apply();
                // daysBetween from the first offer is 1 to 3 here, giving 3, 2 or 1 months. For
                // example, 30 hours after it gives 30/24 + 1 = 2, so the discount is 3 - (2 - 1) =
                // 2.
                LogCore.instance.info("Discount: yes (" + days_I + " I" + ", " + ((int)daysBetween(d1_initialOfferTime, currentTime) - 1) + " F, " + ((int)daysBetween(d2_lastOfferTime, currentTime) - 1) + " L)");

                // 3, 2 or 1 depending on the day of the offer period
                cachedDiscount = 3 - ((int)daysBetween(d1_initialOfferTime, currentTime) - 1);
                resolved = true;
                return cachedDiscount;
            }

            // [B] offer period is over: reset the first offer time, no discount
            preferences.edit().putLong(app.getString(R.string.cfg_app_first_discount_offer_time), 0).apply();
            // With the first offer time cleared, the first-offer branch fires again once 60 days
            // have passed since the last offer time.
            LogCore.instance.info("Discount: none (" + days_I + " I" + ", " + (int)daysBetween(d2_lastOfferTime, currentTime) + " L)");
            cachedDiscount = -1;
            resolved = true;
            return cachedDiscount;
        }

        return cachedDiscount;
    }

    /**
     * The discount (in months) offered now, or -1; the same as getDiscountMonths.
     */
    public static int getDiscount()
    {
        return getDiscountMonths();
    }

    public static int getActiveDiscounts()
    {
        return getDiscountMonths();
    }

    /**
     * Whether the sale (the promo offer) still runs; the same as isPromoActive.
     */
    public static boolean isSaleActive()
    {
        return isPromoActive();
    }

    public static boolean isActive()
    {
        return isPromoActive();
    }

    /**
     * Example: 25 hours apart gives 90,000,000 / 86,400,000 + 1 = 2. Equal times give 0.
     */
    public static long daysBetween(long dateTime1, long dateTime2)
    {
        // Counts started days: any positive difference below 24h gives 1 day, 0 if dateTime2 is not later
        if (dateTime2 > dateTime1)
            return (dateTime2 - dateTime1) / (3600000 * 24) + 1;
        else
            return 0;
    }
}
