package com.altevo.navigator.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Functions for getting different values of flavor-specific constants, defined in R.xml.flavor_config
 */
public class Flavors
{
    public enum Company {
        MPFC,
        DIRECTIONS,
        NAVRUT,
        NAVION
    }

    public enum AppType {
        FREE,
        PAID_SUBSCRIPTION,
        PAID_APP,
        PAID // appType(): any paid type
    }

    /**
     * A list of app premium features lock statuses
     */
    public enum PremiumFeaturesStatus {
        WHEN_PURCHASED,
        WHEN_DEMO,
        ENABLED,
        DISABLED
    }

    public enum DefaultSearchEngine {
        MPFC_MULTISTEP,
        MPFC_ONELINE,
        HERE,
        HERE_AUTOCOMPLETE,
        GOOGLE,
        GOOGLE_AUTOCOMPLETE
    }

    public enum DataProviders {
        OSM,
        TT
    }

    public enum BillingProviders {
        GOOGLE,
        HUAWEI,
        AMAZON,
        NONE
    }

    public enum SearchEngineStatus {
        ENABLED_ALWAYS,
        ENABLED_WHEN_PURCHASED,
        DISABLED
    }

    /**
     * A flag whether an activated product key is required
     * @param context Context
     */
    public static boolean requiresActivatedProductKey(Context context)
    {
    	// False when the property is absent or empty.
    	boolean defaultVal = false;
      	return getBooleanConfig(context, "require_activated_product_key", defaultVal);
    }
    /**
     * Defaults to true when show_osm_info is absent or empty.
     */
    public static boolean showOsmInfo(Context context)
    {
    	boolean defaultVal = true;
        return getBooleanConfig(context, "show_osm_info", defaultVal);
    }

    /**
     * Whether the app is a paid app or a paid subscription
     * @param context Context
     * @return true for AppType.PAID_SUBSCRIPTION and AppType.PAID_APP
     */
    public static boolean isPaidApp(Context context)
    {
        // FREE, the default, is the only type that is not paid.
        AppType appType = getAppType(context);
        return appType == AppType.PAID_SUBSCRIPTION || appType == AppType.PAID_APP;
    }

    /**
     * Demo OSM value
     * @param context Context
     * @return configured value, -1 when not set
     */
    public static int getDemoOsm(Context context)
    {
        // Returns -1 when demo_osm is absent or empty; non-numeric text throws
        // NumberFormatException.
        return getIntConfig(context,"demo_osm");
    }

    /**
     * Default vehicle type of the app
     * @param context Context
     * @return VehicleType value, car when not set
     */
    public static Vehicles.VehicleType getDefaultVehicleType(Context context)
    {
    	String defaultVal = "";  // if vehicle type is not set, use car
        String vtype = getConfigValue(context, "default_vehicle_type", defaultVal);
        // An empty or absent value means car. Unknown names also map to car in
        // stringToVehicleType.
        if (vtype != null && !vtype.isEmpty())
            return stringToVehicleType(vtype);

    	return Vehicles.VehicleType.EVtCar;
    }

    /**
     * Whether the vehicle type is allowed in the app
     * @param context Context
     * @return Skipped and assume enabled when values not found
     */
    public static boolean isVehicleTypeEnabled(Context context, Vehicles.VehicleType vtype)
    {
        String[] types = getStringArrayConfig(context, "vehicle_types");
        // No list, or an empty first entry such as in ",TRUCK", means every vehicle type is
        // allowed.
        if (types == null || types.length == 0 || types[0].isEmpty())
            return true;

        String vtypeStr = vehicleTypeToString(vtype);

        // Matching is exact and case-sensitive. "CAR, TRUCK" yields " TRUCK", which does not match
        // TRUCK. Types mapped to UNDEFINED never match.
        for (String s : types)
            if (vtypeStr.equals(s))
                return true;

        return false;
    }

    /**
     * Data Providers enabled in the app
     * @param context Context
     * @return Skipped and assume enabled when values not found
     */
    public static boolean isDataProviderEnabled(Context context, DataProviders dataProvider)
    {
        String[] providers = getStringArrayConfig(context, "data_providers");
        if (providers == null || providers.length == 0 || providers[0].isEmpty())
            return true;

        String dataProviderStr = "";
        switch (dataProvider) {
            case OSM:
                dataProviderStr = "OSM";
                break;
            case TT:
                dataProviderStr = "TT";
                break;
        }

        // Exact match against "OSM" or "TT"; entries are not trimmed.
        for (String s : providers)
            if (s.equals(dataProviderStr))
                return true;

        return false;
    }

    /**
     * Default search engine set in the app
     * @param context Context
     * @return DefaultSearchEngine enum value
     */
    public static DefaultSearchEngine getDefaultSearchEngine(Context context)
    {
    	String defaultVal = "MPFC_MULTISTEP";
        String searcEngine = getConfigValue(context, "default_search_engine", defaultVal);
        if (searcEngine != null && !searcEngine.isEmpty()) {
            // Names are case-sensitive. Anything unrecognised, including "MPFC_MULTISTEP" itself,
            // falls through to MPFC_MULTISTEP.
            switch (searcEngine) {
                case "MPFC_ONELINE":
                    return DefaultSearchEngine.MPFC_ONELINE;
                case "HERE":
                    return DefaultSearchEngine.HERE;
                case "HERE_AUTOCOMPLETE":
                    return DefaultSearchEngine.HERE_AUTOCOMPLETE;
                case "GOOGLE":
                    return DefaultSearchEngine.GOOGLE;
                case "GOOGLE_AUTOCOMPLETE":
                    return DefaultSearchEngine.GOOGLE_AUTOCOMPLETE;
            }
        }
        return DefaultSearchEngine.MPFC_MULTISTEP;
    }

    /**
     * URL of the app store
     * @param context Context
     * @return URL of the app store
     */
    public static String getAppStoreUrl (Context context)
    {
    	String defaultVal = "http://play.google.com/store/apps/details?id=APP_ID";
        String URL = getConfigValue(context, "app_store_url", "");
        if (URL == null || URL.isEmpty())
            URL = defaultVal;

        // The APP_ID placeholder is replaced with the running package name, so id=APP_ID becomes
        // id=a.b.c for package a.b.c.
        if (URL.contains("APP_ID"))
            URL = URL.replace("APP_ID", NavigatorApplication.instance.getPackageName());

        return URL;
    }

    /**
     * URL of the demo e-shop
     * @param context Context
     * @return URL of the demo e-shop, null when not set
     */
    public static String getDemoEshopUrl(Context context)
    {
        return getConfigValue(context, "demo_eshop_url", null);
    }

    /**
     * Billing provider used in the app
     * @param context Context
     * @return BillingProviders enum value
     */
    public static BillingProviders getBillingProvider(Context context)
    {
        String provider = getConfigValue(context, "billing_provider", "");
        if (provider != null && !provider.isEmpty()) {
            // Unset or unknown providers fall back to GOOGLE, so NONE must be configured
            // explicitly.
            switch (provider) {
                case "GOOGLE":
                    return BillingProviders.GOOGLE;
                case "HUAWEI":
                    return BillingProviders.HUAWEI;
                case "AMAZON":
                    return BillingProviders.AMAZON;
                case "NONE":
                    return BillingProviders.NONE;
            }
        }
         return BillingProviders.GOOGLE;
    }

    /**
     * Status of google search engine
     * @param context Context
     * @return SearchEngineStatus.ENABLED_ALWAYS or SearchEngineStatus.DISABLED
     */
    public static SearchEngineStatus getGoogleSearchEngineStatus(Context context)
    {
        String status = getConfigValue(context, "google_search_engine","HIDDEN");
        
        if (status != null && !status.isEmpty()) {
            // Only the exact text ENABLED turns it on. The default HIDDEN and any other value give
            // DISABLED.
            if (status.equals("ENABLED"))
                return SearchEngineStatus.ENABLED_ALWAYS;
        }
        return SearchEngineStatus.DISABLED;
    }

    /**
     * Status of here search engine
     * @param context Context
     * @return SearchEngineStatus.ENABLED_ALWAYS, SearchEngineStatus.ENABLED_WHEN_PURCHASED, SearchEngineStatus.DISABLED
     */
    public static SearchEngineStatus getHereSearchEngineStatus(Context context)
    {
    	String defaultVal = "WHEN_PURCHASED";
        String status = getConfigValue(context, "here_search_engine",defaultVal);
        // Anything other than ENABLED or DISABLED, including an absent value, gives
        // ENABLED_WHEN_PURCHASED.
        if (status != null && !status.isEmpty()) {
            if (status.equals("ENABLED"))
                return SearchEngineStatus.ENABLED_ALWAYS;
            else if (status.equals("DISABLED"))
                return SearchEngineStatus.DISABLED;
        }
        return SearchEngineStatus.ENABLED_WHEN_PURCHASED;
    }

    /**
     * App type used in the app
     * @param context Context
     * @return AppType.FREE, AppType.PAID_SUBSCRIPTION, AppType.PAID_APP
     */
    public static AppType getAppType(Context context)
    {
    	String defaultVal = "free";
        String type = getConfigValue(context, "app_type",defaultVal );
        // Values are lower case. An empty tag gives "", which results in FREE.
        if (type.equals("paid_subscription"))
            return AppType.PAID_SUBSCRIPTION;
        else if (type.equals("paid_app"))
            return AppType.PAID_APP;

        return AppType.FREE;
    }

    /**
     * Whether buying premium features is offered in the app
     * @param context Context
     * @return true if buying is offered in the app, false otherwise
     */
    public static boolean offersBuyPremiumFeatures(Context context)
    {
    	
    	// Defaults to true, so buying is offered unless the flavor sets false.
    	boolean defaultVal = true;
        return getBooleanConfig(context, "offer_buy_premium_features",defaultVal);
    }

    /**
     * Days required to be registered for TT data in demo
     * @param context Context
     * @return Number of days, -1 when not set
     */
    public static int getDemoTtDaysRequiredRegistration(Context context)
    {
    	return getIntConfig(context, "demo_tt_days_required_registration");
    }

    /**
     * Whether buying TT data is offered in the app
     * @param context Context
     * @return true if buying is offered in the app, false otherwise
     */
    public static boolean offersBuyTtData(Context context)
    {
    	boolean defaultVal = true;
       	return getBooleanConfig(context, "offer_buy_tt_data", defaultVal);
    }


    /**
     * Get String value of VehicleType
     * @param vtype VehicleType
     * @return String representation of VehicleType
     */
    public static String vehicleTypeToString(Vehicles.VehicleType vtype)
    {
        // These strings must stay in step with stringToVehicleType and with the entries in
        // vehicle_types.
        switch (vtype)
        {
            case EVtBicycle:
                return "BICYCLE";
            case EVtBus:
                return "BUS";
            case EVtMotorhome:
                return "MOTORHOME";
            case EVtCar:
                return "CAR";
            case EVtMotorcycle:
                return "MOTORCYCLE";
            case EVtPedestrian:
                return "PEDESTRIAN";
            case EVtTruck:
                return "TRUCK";
        }

        return "UNDEFINED";
    }

    @NonNull
    public static Vehicles.VehicleType stringToVehicleType(@NonNull String vtype)
    {
        // Inverse of vehicleTypeToString. Unknown strings, including UNDEFINED, map to car.
        switch (vtype)
        {
            case "BICYCLE":
                return Vehicles.VehicleType.EVtBicycle;
            case "BUS":
                return Vehicles.VehicleType.EVtBus;
            case "MOTORHOME":
                return Vehicles.VehicleType.EVtMotorhome;
            case "CAR":
                return Vehicles.VehicleType.EVtCar;
            case "MOTORCYCLE":
                return Vehicles.VehicleType.EVtMotorcycle;
            case "PEDESTRIAN":
                return Vehicles.VehicleType.EVtPedestrian;
            case "TRUCK":
                return Vehicles.VehicleType.EVtTruck;
        }

        return Vehicles.VehicleType.EVtCar;
    }

    /**
     * An absent or empty property gives def. Otherwise only a case-insensitive "true" is true, so
     * "yes" or "1" read as false.
     */
    public static boolean getBooleanConfig(Context context, String property, boolean def)
    {
        String value = getConfigValue(context, property,Boolean.toString(def));
        if (value == null || value.isEmpty())
            return def;

        return Boolean.parseBoolean(value);
    }

    /**
     * Returns -1 when the property is absent or empty. For example, "30" gives 30, while "30 " or
     * "abc" throws NumberFormatException.
     */
    public static int getIntConfig(Context context, String property)
    {
        String value = getConfigValue(context, property,Integer.toString(-1));
        if (value == null || value.isEmpty())
            return -1;
        return Integer.parseInt(value);
    }

    @Nullable
    public static String[] getStringArrayConfig(Context context, String property)
    {
        // Splits on commas without trimming, so "OSM,TT" gives ["OSM", "TT"]. Returns null when
        // the value is absent or empty.
        String value = getConfigValue(context, property,null);
        if (value == null || value.isEmpty())
            return null;
        return value.split(",");
    }

    /**
     * Returns the text of the first element named property in R.xml.flavor_config, scanning in
     * document order. Returns def when no such element exists or parsing fails.
     */
    public static String getConfigValue(Context context, String property, String def)
    {
        XmlResourceParser parser = context.getResources().getXml(R.xml.flavor_config);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Found the config property
                if((eventType == XmlPullParser.START_TAG) && (parser.getName().equals(property))) {
                    // An element that exists but is empty yields "" rather than def, which is why
                    // callers test isEmpty().
                    return parser.nextText();
                }
                // Try next element
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        finally {
            parser.close();
        }

        return def;
    }

    /*
        the names the callers use
    */

    /** FREE, or PAID for a paid app or paid subscription flavour */
    public static AppType appType(Context context)
    {
        return isPaidApp(context) ? AppType.PAID : AppType.FREE;
    }

    /** Company of the flavour (property company), MPFC when not set */
    public static Company company()
    {
        String value = getConfigValue(NavigatorApplication.instance, "company", "");
        for (Company c : Company.values())
            if (c.name().equals(value))
                return c;
        return Company.MPFC;
    }

    /** A pro version licenses its TT regions by product key (require_activated_product_key) */
    public static boolean isProVersion(Context context)
    {
        return requiresActivatedProductKey(context);
    }

    public static boolean requiresProductKey(Context context)
    {
        return requiresActivatedProductKey(context);
    }

    public static boolean hasDataProvider(Context context, DataProviders dataProvider)
    {
        return isDataProviderEnabled(context, dataProvider);
    }

    public static boolean isVehicleTypeAvailable(Context context, Vehicles.VehicleType vtype)
    {
        return isVehicleTypeEnabled(context, vtype);
    }

    /** Status of the Google search engines (and of Google Places) */
    public static SearchEngineStatus getSearchEngineStatus(Context context)
    {
        return getGoogleSearchEngineStatus(context);
    }

    public static SearchEngineStatus googleSearchEnginesEnabled(Context context)
    {
        return getGoogleSearchEngineStatus(context);
    }

    public static SearchEngineStatus hereSearchEngineEnabled(Context context)
    {
        return getHereSearchEngineStatus(context);
    }

    public static DefaultSearchEngine defaultSearchEngine(Context context)
    {
        return getDefaultSearchEngine(context);
    }

    public static int getIntValue(Context context, String property)
    {
        return getIntConfig(context, property);
    }

    public static boolean getBoolean(Context context, String property, boolean def)
    {
        return getBooleanConfig(context, property, def);
    }

    public static boolean isEnabled(Context context, String property, boolean def)
    {
        return getBooleanConfig(context, property, def);
    }

    /** Demo days of OSM data, -1 when not set */
    public static int getOsmDemoDays(Context context)
    {
        return getDemoOsm(context);
    }

    /** Demo days of TT data given after registration, -1 when not set */
    public static int getProDemoDays(Context context)
    {
        return getDemoTtDaysRequiredRegistration(context);
    }

    public static String getEshopUrl(Context context)
    {
        return getDemoEshopUrl(context);
    }

    public static boolean showsOsmWarning(Context context)
    {
        return showOsmInfo(context);
    }

    public static boolean canOfferTtData(Context context)
    {
        return offersBuyTtData(context);
    }

    public static boolean canOfferPremium(Context context)
    {
        return offersBuyPremiumFeatures(context);
    }

    /** Unlimited HD traffic (property hd_traffic_unlimited), false when not set */
    public static boolean hasUnlimitedTraffic(Context context)
    {
        return getBooleanConfig(context, "hd_traffic_unlimited", false);
    }

    /** A restricted flavour asks for no optional permissions (property restricted_flavor) */
    public static boolean isRestrictedFlavor(Context context)
    {
        return getBooleanConfig(context, "restricted_flavor", false);
    }

    public static Vehicles.VehicleType toVehicleType(String vtype)
    {
        return stringToVehicleType(vtype);
    }

    public static String vehicleTypeName(Vehicles.VehicleType vtype)
    {
        return vehicleTypeToString(vtype);
    }

    /** Drops the company name from a label of a flavour of another company: "MPFC search" gives "search" */
    public static String removeCompanyName(Context context, String text)
    {
        if (text == null || company() == Company.MPFC)
            return text;
        return text.replace(Company.MPFC.name(), "").replaceAll("\\s+", " ").trim();
    }

    /** Shows the premium features purchase dialog, preselecting the first of the given features */
    public static void showPremiumFeatures(androidx.fragment.app.FragmentActivity activity, String[] premiumFeatureIds)
    {
        com.altevo.navigator.billing.BuyPremiumFeatureDlg dlg = new com.altevo.navigator.billing.BuyPremiumFeatureDlg();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("arg_skus", android.text.TextUtils.join(";", premiumFeatureIds));
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), "premium_features");
    }

    /** Shows the help of the search screen */
    public static void showHelpDialog(android.app.Activity activity)
    {
        if (activity != null)
            CommonDlgs.createMessageDialogByRes(activity, 0, R.string.search_help, 0, null).show();
    }

}
