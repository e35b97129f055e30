/*
 * Keeps the fixed list of eight traffic-licensing regions behind a lazily built singleton; each
 * region has a key, a localized name and an editable list of three-letter country codes. Building
 * the singleton also sets the static dateFormat and today, so code that reads them must call
 * getInstance first. setLicenses forwards the licence records from the server to Otis. Purchase
 * details for a region come from scanning the billing manager's purchased items for a SKU that
 * PurchaseSKUs maps to that region's key.
 */
package com.altevo.navigator.otis;

import android.content.Context;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator_pro_truck.R;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficContinents
{
    /**
     * Default member codes for each region; ContinentInfo copies each array, so edits to a
     * region's list leave these untouched.
     */
    public static final String[] europeCountries = {
            "AND",
            "AUT",
            "BEL",
            "BGR",
            "BIH",
            "BLR",
            "CHE",
            "CZE",
            "DEU",
            "DNK",
            "ESP",
            "EST",
            "FIN",
            "FRA",
            "GBR",
            "GIB",
            "GRC",
            "HRV",
            "HUN",
            "IRL",
            "ISL",
            "ITA",
            "LIE",
            "LTU",
            "LUX",
            "LVA",
            "MCO",
            "MLT",
            "NLD",
            "NOR",
            "POL",
            "PRT",
            "ROU",
            "RUS",
            "SMR",
            "SRB",
            "SVK",
            "SVN",
            "SWE",
            "TUR",
            "UKR"
    };

    public static final String[] northAmericaCountries = {
            "CAN",
            "MEX",
            "USA"
    };

    public static final String[] latinAmericaCountries = {
            "ARG",
            "BRA",
            "CHL",
            "COL",
            "PER",
            "URY"
    };

    public static final String[] southAsiaCountries = {
            "BRN",
            "IND",
            "IDN",
            "MYS",
            "PHL",
            "SGP",
            "THA",
            "VNM"
    };

    public static final String[] northAndEastAsiaCountries = {
            "HKG",
            "MAC",
            "TWN"
    };

    public static final String[] oceaniaCountries = {
            "AUS",
            "NZL"
    };

    public static final String[] africaCountries = {
            "EGY",
            "KEN",
            "LSO",
            "MAR",
            "MOZ",
            "NGA",
            "ZAF"
    };

    public static final String[] middleEastCountries = {
            "ARE",
            "BHR",
            "KWT",
            "OMN",
            "QAT",
            "SAU"
    };

    /**
     * Filled in constructor order; OtisLicensesFragment sorts the rows by name for display.
     */
    public final ArrayList<ContinentInfo> continents = new ArrayList<>();

    public TrafficContinents(NavigatorApplication app)
    {
        // Each key is compared with PurchaseSKUs.getTrafficSku results and passed to Otis, so its
        // spelling must match theirs exactly.
        continents.add(new ContinentInfo(app, "region_europe", R.string.ashop_otis_europe, europeCountries));
        continents.add(new ContinentInfo(app, "region_america", R.string.ashop_otis_america, northAmericaCountries));
        continents.add(new ContinentInfo(app, "region_latin_america", R.string.ashop_otis_latin_america, latinAmericaCountries));
        continents.add(new ContinentInfo(app, "region_south_asia", R.string.ashop_otis_south_asia, southAsiaCountries));
        continents.add(new ContinentInfo(app, "region_north_and_east_asia", R.string.ashop_otis_north_and_east_asia, northAndEastAsiaCountries));
        continents.add(new ContinentInfo(app, "region_oceania", R.string.ashop_otis_oceania, oceaniaCountries));
        continents.add(new ContinentInfo(app, "region_africa", R.string.ashop_otis_africa, africaCountries));
        continents.add(new ContinentInfo(app, "region_middle_east", R.string.ashop_otis_middle_east, middleEastCountries));

        // Parses licence expiry strings in the setLicenses format, read as UTC.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Captured once when the singleton is built, with its time fields zeroed.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }


    public static TrafficContinents instance;

    public static TrafficContinents getInstance()
    {
        // Reads the field once into a local; the first call builds the instance from
        // NavigatorApplication.instance, which must already be set.
        TrafficContinents tmpInstance = instance;

        if(tmpInstance == null) {
            tmpInstance = new TrafficContinents(NavigatorApplication.instance);
            instance = tmpInstance;
        }

        return tmpInstance;
    }


    public static SimpleDateFormat dateFormat;
    public static Calendar today;

    public ArrayList<ContinentInfo> getAllContinents()
    {
        // Returns the live list, so changes made by callers happen in place.
        return continents;
    }

    /** Whether a traffic product (any region, any period) was bought. */
    public boolean anyTrafficPurchased()
    {
        // True as soon as any purchased SKU maps to a traffic SKU; an empty purchase list yields
        // false.
        for (PurchasedItem item : NavigatorApplication.instance.getBillingHelper().billingManager.purchasedItems)
        {
            if (PurchaseSKUs.getTrafficSku(item.getSku()) != null)
                return true;
        }
        return false;
    }

    /**
     * Stores the licences the traffic server reported: [{"name":key, "expires":"yyyy-MM-dd hh:mm:ss"
     * (UTC), "countries":"AUT,DEU,..." (optional)}, ...].
     */
    public void setLicenses(JSONArray licences) throws JSONException
    {
        // getString throws JSONException when name or expires is missing, which ends the loop with
        // the earlier licences already stored; a missing countries field is passed as null.
        for (int i = 0; i < licences.length(); i++)
        {
            JSONObject licence = licences.getJSONObject(i);
            Otis.setLicense(licence.getString("name"), licence.getString("expires"), licence.optString("countries", null));
        }
    }


    public static class ContinentInfo
    {
        public final String key;
        public final String name;
        public final ArrayList<String> countries;

        public String licenseInfo;
        public String licenseNote;
        public String licenseText;
        public String licenseExpiry;
        /**
         * -1 until OtisLicensesFragment parses an expiry and overwrites it.
         */
        public long   daysLeft;

        public ContinentInfo(Context context, String key, int nameResId, String[] countryArray)
        {
            this.key = key;
            this.name = context.getString(nameResId);
            // Copied into a new ArrayList because Arrays.asList is fixed-size, while this list
            // gets cleared and refilled.
            this.countries = new ArrayList<>(Arrays.asList(countryArray));

            this.licenseText   = "";
            this.licenseNote   = "";
            this.licenseInfo   = "";
            this.licenseExpiry = "";
            this.daysLeft      = -1;
        }

        /** The bought traffic product of this region, or null. */
        private PurchasedItem purchase()
        {
            for (PurchasedItem item : NavigatorApplication.instance.getBillingHelper().billingManager.purchasedItems)
            {
                // key.equals(null) is false, so purchases without a traffic mapping are skipped;
                // the first match wins.
                if (key.equals(PurchaseSKUs.getTrafficSku(item.getSku())))
                    return item;
            }
            return null;
        }

        public String getOrderId()
        {
            PurchasedItem item = purchase();
            // Returns an empty string, never null, when nothing was bought or the order id is
            // missing.
            return item != null && item.getOrderId() != null ? item.getOrderId() : "";
        }

        public String getPurchaseToken()
        {
            PurchasedItem item = purchase();
            return item != null && item.getPurchaseToken() != null ? item.getPurchaseToken() : "";
        }

        public String getPurchaseSku()
        {
            PurchasedItem item = purchase();
            return item != null ? item.getSku() : "";
        }
    }
}
