package com.altevo.navigator.utils;

/**
 * Identifiers of this device shown on the testing screen, looked up once per process
 * ("N/A" when unavailable).
 */
public class HwInfo
{
    /** A screen that receives the identifiers */
    public interface HwInfoListener
    {
    }

    public static String advertisingId = null;
    public static String firebaseInstallationId = null;
}
