package com.altevo.navigator.preferences;

import android.graphics.drawable.Drawable;

import com.altevo.navigator.map.poi.PoiInfo;

/**
 * A POI subtype of the disabled-POI lists: the part of the engine's "type\subtype" name after the
 * backslash; disabled subtypes are not drawn.
 */
public class PoiSubType
{
    public final int id;
    public boolean enabled = true;
    /** Empty when the subtype has no icon. */
    public final String iconName;
    public final PoiInfo info;

    public PoiSubType(PoiInfo info)
    {
        this.info = info;
        this.id = info.code;
        this.iconName = info.bitmap != null && info.imageData != null ? info.imageData : "";
    }

    public Drawable getIcon()
    {
        return info.toDrawable();
    }

    public String getName()
    {
        String[] parts = info.getName().split("\\\\");
        return parts.length > 1 ? parts[1] : parts[0];
    }
}
