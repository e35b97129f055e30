package com.altevo.navigator.mapmanager;

/**
 * What a shop purchase was: a map, traffic, or a Pro feature.
 */
public enum PurchaseType
{
    MAP,
    TRAFFIC,
    PRO
}
