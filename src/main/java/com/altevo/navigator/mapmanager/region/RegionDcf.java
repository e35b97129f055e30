package com.altevo.navigator.mapmanager.region;

/**
 * One entry of a region list (DCF): the continent (group) it is listed under and its region path
 * ("Country" or "Country/Part").
 */
public class RegionDcf
{
    public enum RegionType
    {
        REGION_INVALID,
        REGION_GROUP,
        REGION_REGULAR,
        REGION_SOUND,
        REGION_REQUIRED
    }

    public String continent;
    public String region;
}
