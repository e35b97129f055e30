package com.altevo.navigator.billing;

import android.content.Context;

import com.altevo.navigator.billing.purchases.PurchasedItem;

/**
 * Builds and reads the store product ids (SKUs).
 * <ul>
 * <li>map of a region: {@code map.<region>} (car) or {@code map.<region>.truck}, an upgrade from
 * data version N: {@code map.<region>[.truck].vN}; a discounted offer adds {@code .discount};</li>
 * <li>map pack: {@code mappack.<name>};</li>
 * <li>map subscription of a continent: {@code subscription_<continent>[.discount|_without_trial|_monthly]};</li>
 * <li>traffic: {@code traffic.<region_key>.<months>} with months 1, 3 or 12;</li>
 * <li>premium features: {@code navigator_premium_<feature>} or {@code subscription_premium_<feature>}.</li>
 * </ul>
 */
public class PurchaseSKUs
{
    public static final String MAP_PREFIX = "map.";
    public static final String MAP_PACK_PREFIX = "mappack.";
    public static final String TRAFFIC_PREFIX = "traffic.";
    public static final String DISCOUNT_SUFFIX = ".discount";

    /** Map subscription continents and the data-set region each one unlocks. */
    private static final String[][] SUBSCRIPTION_REGIONS = {
            {"subscription_africa", "africa_ta"},
            {"subscription_europe", "europe_ta"},
            {"subscription_latin_america", "latin_america_ta"},
            {"subscription_middle_east", "middle_east_ta"},
            {"subscription_america", "north_america_mexico_ta"},
            {"subscription_north_east_asia", "north_and_east_asia_ta"},
            {"subscription_oceania", "oceania_ta"},
            {"subscription_south_asia", "south_asia_ta"}
    };

    public static class PurchasedMapInfo
    {
        public final int version;
        public final boolean tilesAllowed;
        public final String region;

        public PurchasedMapInfo(int version, boolean tilesAllowed, String region)
        {
            this.version = version;
            this.tilesAllowed = tilesAllowed;
            this.region = region;
        }
    }

    public static String regionSku(String regionId, boolean truck)
    {
        return MAP_PREFIX + regionId + (truck ? ".truck" : "");
    }

    public static String versionedRegionSku(int version, String regionId, boolean truck)
    {
        return regionSku(regionId, truck) + ".v" + version;
    }

    public static String trafficSku(int months, String regionKey)
    {
        return TRAFFIC_PREFIX + regionKey + "." + months;
    }

    private static String stripDiscount(String sku)
    {
        return sku.endsWith(DISCOUNT_SUFFIX) ? sku.substring(0, sku.length() - DISCOUNT_SUFFIX.length()) : sku;
    }

    public static boolean isSubscription(String sku)
    {
        return sku != null && sku.startsWith("subscription_");
    }

    public static boolean isMapSku(String sku)
    {
        return sku != null && sku.startsWith(MAP_PREFIX) && sku.length() > MAP_PREFIX.length();
    }

    public static boolean isMapPackSku(String sku)
    {
        return sku != null && sku.startsWith(MAP_PACK_PREFIX) && sku.length() > MAP_PACK_PREFIX.length();
    }

    /**
     * The data-set region of a continent map subscription, or null for any other SKU.
     */
    private static String subscriptionRegion(String sku)
    {
        if (sku == null)
            return null;
        String base = stripDiscount(sku);
        if (base.endsWith("_without_trial"))
            base = base.substring(0, base.length() - "_without_trial".length());
        else if (base.endsWith("_monthly"))
            base = base.substring(0, base.length() - "_monthly".length());
        for (String[] pair : SUBSCRIPTION_REGIONS)
        {
            if (pair[0].equals(base))
                return pair[1];
        }
        return null;
    }

    public static boolean isMapSubscriptionSku(String sku)
    {
        return subscriptionRegion(sku) != null;
    }

    /**
     * The premium feature a SKU unlocks ("allin1", "hud", "here", ...), or null when the SKU is
     * no premium feature.
     */
    public static String getProFeature(String sku)
    {
        if (sku == null)
            return null;
        String base = stripDiscount(sku);
        if (base.startsWith("navigator_premium_"))
            return base.substring("navigator_premium_".length());
        if (base.startsWith("subscription_premium_"))
            return base.substring("subscription_premium_".length());
        if (base.equals("subscription_here") || base.equals("navigator_here"))
            return "here";
        if (base.startsWith("subscription_remote_commands"))
            return "remote_commands";
        return null;
    }

    /**
     * The traffic region key of a traffic SKU ("region_europe" for "traffic.region_europe.12"), or
     * null when the SKU is no traffic SKU.
     */
    public static String getTrafficSku(String sku)
    {
        if (sku == null || !sku.startsWith(TRAFFIC_PREFIX))
            return null;
        String rest = sku.substring(TRAFFIC_PREFIX.length());
        int dot = rest.lastIndexOf('.');
        if (dot <= 0)
            return null;
        String months = rest.substring(dot + 1);
        if (!months.equals("1") && !months.equals("3") && !months.equals("12"))
            return null;
        return rest.substring(0, dot);
    }

    /**
     * What a map purchase or map subscription unlocks: the region, the newest data version and
     * whether online tiles may be used. Null for any other SKU.
     */
    public static PurchasedMapInfo getMapInfo(Context context, PurchasedItem item)
    {
        String sku = item.getSku();
        String subscriptionRegion = subscriptionRegion(sku);
        if (subscriptionRegion != null)
            return new PurchasedMapInfo(TtData.getDataVersion(context), true, subscriptionRegion);

        if (!isMapSku(sku))
            return null;

        String rest = stripDiscount(sku).substring(MAP_PREFIX.length());
        int version = -1;
        int dot = rest.lastIndexOf(".v");
        if (dot > 0)
        {
            try
            {
                version = Integer.parseInt(rest.substring(dot + 2));
                rest = rest.substring(0, dot);
            }
            catch (NumberFormatException e)
            {
                version = -1;
            }
        }
        boolean truck = rest.endsWith(".truck");
        if (truck)
            rest = rest.substring(0, rest.length() - ".truck".length());
        if (rest.isEmpty())
            return null;
        // A plain region purchase covers the current data version; a versioned one names it.
        if (version < 0)
            version = TtData.getDataVersion(context);
        return new PurchasedMapInfo(version, truck, rest);
    }
}
