package com.altevo.navigator.mapmanager.region;

/**
 * Purchase state of a map region in the shop.
 */
public class RegionStatus
{
    public enum PurchaseStatus
    {
        NOT_PURCHASED,
        PURCHASED_STANDARD,
        PURCHASED_TRUCK
    }
}
