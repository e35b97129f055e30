/*
 * Holds static lookups for regional billing. getSubscriptionItem asks the billing manager for the
 * subscription matching the app's current continent, with or without trial. getPurchaseStatus
 * turns a continent-to-flag purchase map into a status. getRegionNameRes maps a continent to its
 * display-name string. Ordinals 0 to 7 follow one order across this class and RegionAdapter.
 */
package com.altevo.navigator.billing;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import java.util.HashMap;

public class RegionHelper
{
  /**
   * The SKU is chosen from app.continent's ordinal and the flag. For example, ordinal 1 with
   * withoutTrial true requests the Europe without-trial item. Ordinals outside 0 to 7 leave the
   * result null; otherwise the result is whatever getPurchasableItem returns.
   */
  public static PurchasableItem getSubscriptionItem(boolean withoutTrial)
  {
    NavigatorApplication app = NavigatorApplication.instance;
    BillingManager billingManager = app.getBillingHelper().billingManager;

    PurchasableItem subscriptionItem = null;

    switch (app.continent.ordinal())
    {
      case 0:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_africa_without_trial" : "subscription_africa_monthly");
        break;

      case 1:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_europe_without_trial" : "subscription_europe_monthly");
        break;

      case 2:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_latin_america_without_trial" : "subscription_latin_america_monthly");
        break;

      case 3:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_middle_east_without_trial" : "subscription_middle_east_monthly");
        break;

      case 4:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_america_without_trial" : "subscription_america_monthly");
        break;

      case 5:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_north_east_asia_without_trial" : "subscription_north_east_asia_monthly");
        break;

      case 6:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_oceania_without_trial" : "subscription_oceania_monthly");
        break;

      case 7:
        subscriptionItem = billingManager.getPurchasableItem(withoutTrial ?
            "subscription_south_asia_without_trial" : "subscription_south_asia_monthly");
        break;
    }

    return subscriptionItem;
  }

  /**
   * getPurchaseStatus only ever yields PURCHASED or NOT_PURCHASED; DEMO is not produced here.
   */
  public enum PurchaseStatus
  {
    PURCHASED,
    NOT_PURCHASED,
    DEMO
  }

  /**
   * A missing key always gives NOT_PURCHASED. With the entry continent→false, checkIfPositive
   * false gives PURCHASED because the key alone is enough, while true gives NOT_PURCHASED.
   */
  public static PurchaseStatus getPurchaseStatus(HashMap<ProVersion.Continent, Boolean> purchases, ProVersion.Continent continent, boolean checkIfPositive)
  {
    return
        purchases.containsKey(continent)
        &&
        (!checkIfPositive || purchases.get(continent))
            ? PurchaseStatus.PURCHASED
            : PurchaseStatus.NOT_PURCHASED
    ;
  }

  /**
   * Any ordinal beyond 7 gets the no-name string.
   */
  public static int getRegionNameRes(ProVersion.Continent continent)
  {
    switch (continent.ordinal())
    {
      case 0:
        return R.string.ashop_africa;

      case 1:
        return R.string.ashop_europe;

      case 2:
        return R.string.ashop_lat_america;

      case 3:
        return R.string.ashop_middle_east;

      case 4:
        return R.string.ashop_n_america_mex;

      case 5:
        return R.string.ashop_ne_asia;

      case 6:
        return R.string.ashop_oceania;

      case 7:
        return R.string.ashop_s_asia;

      default:
        return R.string.no_name;
    }
  }
}
