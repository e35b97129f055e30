package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One row of the speed camera settings list. key is the stored key of a setting, the path of a
 * source, the distance of a warning level or the name of an action.
 */
public class SpItem
{
    public enum ItemType { DIVIDER, SETTING, SOURCE, LEVEL, ACTION }

    public ItemType type;
    public String caption;
    public String key;
    public boolean checked;

    public static SpItem create(String caption, String key, boolean checked, ItemType type)
    {
        SpItem item = new SpItem();
        item.caption = caption;
        item.key = key;
        item.checked = checked;
        item.type = type;
        return item;
    }

    /** A switch stored under the key string keyRes, with its current value. */
    public static SpItem createSetting(SharedPreferences prefs, Context context, int captionRes, int keyRes, boolean defaultValue)
    {
        String key = context.getString(keyRes);
        return create(context.getString(captionRes), key, prefs.getBoolean(key, defaultValue), ItemType.SETTING);
    }
}
