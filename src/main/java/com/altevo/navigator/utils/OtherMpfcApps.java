package com.altevo.navigator.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

import java.util.Locale;

/**
 * The maker's other apps: a place is handed on as a geo: link, the other app is opened from its
 * store page (flavour setting other_app_url, else this app's store page).
 */
public class OtherMpfcApps
{
    /** Sends a place (lat, lon in 1/3,600,000 degree) to another map app. */
    public static void sendToWmt(Context context, int lat, int lon, String name)
    {
        String coords = String.format(Locale.ROOT, "%.6f,%.6f", lat / 3.6e6, lon / 3.6e6);
        Uri uri = Uri.parse("geo:" + coords + "?q=" + coords + (name != null && !name.isEmpty() ? "(" + Uri.encode(name) + ")" : ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, Intent.createChooser(intent, null));
    }

    /** Opens the store page of the other app. */
    public static void openApp(Context context)
    {
        String url = Flavors.getConfigValue(context, "other_app_url", "");
        if (url == null || url.isEmpty())
            url = Flavors.getAppStoreUrl(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static void start(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, R.string.no_share_app, Toast.LENGTH_LONG).show();
        }
    }
}
