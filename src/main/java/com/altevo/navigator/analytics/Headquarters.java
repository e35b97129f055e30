package com.altevo.navigator.analytics;

import android.os.Bundle;

import com.altevo.utils.log.LogCore;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Usage events of the app: each goes to the log and, while enabled, to Firebase Analytics.
 */
public class Headquarters
{
    public static FirebaseAnalytics analytics = null;
    public static boolean enabled = true;
    /** The uncaught-exception handler that was installed before the app's own */
    public static Thread.UncaughtExceptionHandler defaultHandler = null;

    public static Headquarters instance = null;

    public Headquarters()
    {
        instance = this;
    }

    /** An event without parameters, e.g. "mpfc_starting_osm" */
    public static void logEvent(String name)
    {
        send(name, null);
    }

    public static void logEvent(String name, String value)
    {
        send(name, value);
    }

    /** An event with one value, e.g. ("mpfc_initial_setup", "started") */
    public static void logValue(String name, String value)
    {
        send(name, value);
    }

    public static void sendEvent(String name, String value)
    {
        send(name, value);
    }

    private static void send(String name, String value)
    {
        LogCore.instance.info("EVENT " + name + (value != null ? ": " + value : ""));
        FirebaseAnalytics a = analytics;
        if (!enabled || a == null)
            return;
        Bundle params = null;
        if (value != null)
        {
            params = new Bundle();
            params.putString("value", value);
        }
        a.logEvent(name, params);
    }
}
