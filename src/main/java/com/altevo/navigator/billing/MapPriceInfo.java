package com.altevo.navigator.billing;

/**
 * Store prices of one region's map offers. A null price means that offer is not sold.
 */
public class MapPriceInfo
{
    public String standardPrice = null;
    public boolean standardDiscounted = false;
    public String truckPrice = null;
    public boolean truckDiscounted = false;
    public String standardUpgradePrice = null;
    public String truckUpgradePrice = null;
}
