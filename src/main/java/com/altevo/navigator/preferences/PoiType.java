package com.altevo.navigator.preferences;

import android.graphics.drawable.Drawable;

import com.altevo.navigator.map.poi.PoiInfo;

import java.util.Vector;

/**
 * A POI category of the disabled-POI lists: the part of the engine's "type\subtype" name before
 * the backslash, with its subtypes.
 */
public class PoiType
{
    public final int id;
    public final String name;
    /** Empty when the category has no icon. */
    public final String iconName;
    public final PoiInfo info;
    /** PoiSubType elements. */
    public final Vector subTypes = new Vector();

    public PoiType(PoiInfo info)
    {
        this.info = info;
        this.id = info.code;
        this.name = info.getName().split("\\\\")[0];
        this.iconName = info.bitmap != null && info.imageData != null ? info.imageData : "";
    }

    public Drawable getIcon()
    {
        return info.toDrawable();
    }

    /** Number of enabled subtypes. */
    public int getEnabledCount()
    {
        int n = 0;
        for (Object o : subTypes)
            if (((PoiSubType) o).enabled)
                n++;
        return n;
    }
}
