package com.altevo.navigator.mapmanager;

import com.altevo.navigator.mapmanager.region.RegionAction;

/**
 * What NavigatorUsbDataImport.copyStream reports progress to: the import screen and the region
 * being copied.
 */
public class CopyContext
{
    public final NavigatorUsbDataImport activity;
    public final RegionAction regionAction;

    public CopyContext(NavigatorUsbDataImport activity, RegionAction regionAction)
    {
        this.activity = activity;
        this.regionAction = regionAction;
    }
}
