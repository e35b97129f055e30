/*
 * Tracks the latest TT data version and a region-to-country trial table. fetchLatestTtDataVersion,
 * also reached through load, asks a server for the version when online. It parses the JSON reply
 * and stores the version both in the static cachedDataVersion and in default shared preferences.
 * getTtDataVersion, also reached through getDataVersion, reads the version back: first from the
 * positive static cache, then from preferences, and finally from Core when neither holds a value.
 * Discounts compares this version with the one on the product key, so a fetch should run before
 * that check to give a current value. getCountryTrialMap lazily builds a static map whose values
 * are comma-separated country keys.
 */
package com.altevo.navigator.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TtData
{
    /**
     * Built on the first call and returned as-is afterwards; the map is raw, with region trial
     * keys mapping to comma-separated country trial keys.
     */
    public static HashMap getCountryTrialMap()
    {
        if (countryTrialMap == null) {

            countryTrialMap = new HashMap();
            countryTrialMap.put ("africa_ta", "algeria_ta,angola_ta,benin_ta,botswana_ta,burkina_faso_ta,burundi_ta,cameroon_ta,cape_verde_ta,central_african_republic_ta,chad_ta,congo_ta,djibouti_ta,egypt_ta,equatorial_guinea_ta,ethiopia_ta,gabon_ta,gambia_ta,ghana_ta,guinea_ta,guinea_bissau_ta,ivory_coast_ta,kenya_ta,lesotho_ta,liberia_ta,madagascar_ta,malawi_ta,mali_ta,mauritania_ta,mauritius_ta,mayotte_ta,morocco_ta,mozambique_ta,namibia_ta,niger_ta,nigeria_ta,reunion_ta,rwanda_ta,sao_tome_and_principe_ta,senegal_ta,seychelles_ta,sierra_leone_ta,southafrica_ta,swaziland_ta,tanzania_ta,togo_ta,tunisia_ta,uganda_ta,zambia_ta,zimbabwe_ta");
            countryTrialMap.put ("central_asia_ta", "kazakhstan_ta,kyrgyzstan_ta");
            countryTrialMap.put ("europe_ta", "albania_ta,andorra_ta,armenia_ta,austria_ta,azerbaijan_ta,belarus_ta,belgium_ta,bosniaherzegowina_ta,britain_ta,bulgaria_ta,cr_ta,croatia_ta,cyprus_ta,denmark_ta,estonia_ta,faroe_islands_ta,finland_ta,france_ta,georgia_ta,germany_ta,greece_ta,hungary_ta,iceland_ta,ireland_ta,italy_ta,kosovo_ta,latvia_ta,lithuania_ta,luxembourg_ta,macedonia_ta,malta_ta,moldova_ta,montenegro_ta,netherlands_ta,norway_ta,poland_ta,portugal_ta,romania_ta,russia_ta,sanmarino_ta,serbia_ta,slovakia_ta,slovenia_ta,spain_ta,sweden_ta,switzerland_ta,turkey_ta,ukraine_ta");
            countryTrialMap.put ("latin_america_ta", "anguilla_ta,antigua_barbuda_ta,argentina_ta,aruba_ta,bahamas_ta,barbados_ta,belize_ta,bermuda_ta,bolivia_ta,brazil_ta,british_virgin_islands_ta,cayman_islands_ta,chile_ta,colombia_ta,costa_rica_ta,cuba_ta,curacao_ta,dominica_ta,dominican_republic_ta,ecuador_ta,el_salvador_ta,french_guiana_ta,grenada_ta,guadeloupe_ta,guatemala_ta,guyana_ta,haiti_ta,honduras_ta,jamaica_ta,martinique_ta,montserrat_ta,nicaragua_ta,panama_ta,paraguay_ta,peru_ta,saint_barth_ta,saint_kitts_nevis_ta,saint_lucia_ta,saint_martin_ta,saint_vincent_grenadines_ta,suriname_ta,trinidad_tobago_ta,turks_caicos_islands_ta,uruguay_ta,venezuela_ta");
            countryTrialMap.put ("middle_east_ta", "bahrain_ta,iraq_ta,israel_ta,jordan_ta,kuwait_ta,lebanon_ta,oman_ta,qatar_ta,saudi_arabia_ta,uae_ta,yemen_ta");
            countryTrialMap.put ("north_america_mexico_ta", "canada_ta,mexico_ta,saint_pierre_and_miquelon_ta,us_minor_outlying_islands_ta,usa_ta");
            countryTrialMap.put ("north_and_east_asia_ta", "hongkong_ta,macau_ta,mongolia_ta,taiwan_ta");
            countryTrialMap.put ("oceania_ta", "australia_ta,bouvet_island_ta,cocos_keeling_islands_ta,cook_islands_ta,federated_states_of_micronesia_ta,fiji_ta,french_southern_territories_ta,french_polynesia_ta,heard_island_and_mcdonald_islands_ta,independent_state_of_samoa_ta,kiribati_ta,marshall_islands_ta,nauru_ta,new_caledonia_ta,new_zealand_ta,niue_ta,norfolk_island_ta,palau_ta,papua_new_guinea_ta,pitcairn_islands_ta,solomon_islands_ta,tokelau_ta,tonga_ta,tuvalu_ta,vanuatu_ta,wallis_and_futuna_ta");
            countryTrialMap.put ("south_asia_ta", "brunei_ta,cambodia_ta,india_ta,indonesia_ta,laos_ta,malaysia_ta,myanmar_ta,philippines_ta,singapore_ta,thailand_ta,vietnam_ta");
        }

        return countryTrialMap;
    }
    /**
     * Stays null until the first getCountryTrialMap call.
     */
    public static HashMap countryTrialMap = null;

    /**
     * -1 until a successful fetch in this process; only fetchLatestTtDataVersion assigns it.
     */
    static public int cachedDataVersion = -1;

    public static int getTtDataVersion(Context ctx)
    {
        // Only a positive cache is served, so a fetched version of 0 would still fall through to
        // preferences. A null ctx returns the cache as it is, which is -1 before any fetch.
        if (cachedDataVersion > 0 || ctx == null)
            return cachedDataVersion;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // The empty default lets a missing preference fall through to Core.
        String v = prefs.getString(ctx.getString(R.string.cfg_latest_tt_data_version), "");

        if (v == null || v.isEmpty())
        {
            // The Core value is neither stored nor cached, so every call before a fetch logs this
            // warning again.
            int coreReportedDataVersion = Core.ttDataVersion();
            String msg = "Unknown latest TT data version - using version from core: " + coreReportedDataVersion;

            LogCore.instance.warning(msg);

            return coreReportedDataVersion;
        }

        // Parsed on every call and not copied into cachedDataVersion; fetch writes it with
        // Integer.toString, so it parses back.
        return Integer.parseInt(v);
    }

    public static int getDataVersion(Context ctx)
    {
        return getTtDataVersion(ctx);
    }

    /**
     * Fetches the latest TT data version (see fetchLatestTtDataVersion).
     */
    public static void load(Context ctx)
    {
        fetchLatestTtDataVersion(ctx);
    }

    /**
     * Retrieves latest TT data version from backend and stores it in preferences.
     */
    public static void fetchLatestTtDataVersion(Context ctx)
    {
      // When offline, it only logs, and the cache and preferences keep their old values.
      if (!NavigatorApplication.instance.hasInternet())
      {
        String msg = "Failed to retrieve latest TT data version - no internet connection";

        LogCore.instance.info(msg);

        return;
      }

      URL url;
      URLConnection urlConnection;
      InputStream in;

      try
      {
        // Create a URL for the desired page
        url = new URL(com.altevo.navigator.mapmanager.DcfReader.serverUrl(ctx, "https://www.navigation-vendor.example/android_keys?action=ttdataversion"));

        // Open a connection on the URL
        urlConnection = url.openConnection();

        // Set the timeouts
        urlConnection.setConnectTimeout(5000);
        // Connect and read each wait at most 5000 ms; a timeout arrives as an IOException and is
        // caught below.
        urlConnection.setReadTimeout(5000);
        {
          // Open an input stream for reading data
          in = new BufferedInputStream(urlConnection.getInputStream());

          // Read some data from the stream
          byte[] contents = new byte[1024];
          // Reads in chunks of at most 1024 bytes until the end of the stream.
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          try
          {
            int bytesRead;
            // Reads in chunks until read returns -1, so replies longer than 1024 bytes are
            // gathered whole.
            while ((bytesRead = in.read(contents)) != -1)
              out.write(contents, 0, bytesRead);
          }
          finally
          {
            // Runs even if a read fails, so the stream is closed before the exception reaches the
            // catch.
            in.close();
          }
          // Only the bytes actually read are decoded.
          String strFileContents = out.toString();

          // Check the result
          boolean success = false;
          JSONObject rootObject = (JSONObject) new JSONTokener(strFileContents).nextValue();
          // The reply must be a JSON object whose "result" is "ok"; a missing "result" key throws
          // a JSONException instead.
          if (rootObject.getString("result").equals("ok"))
          {
            // getString coerces a numeric value to text, so both "57" and 57 are accepted.
            String latestTtDataVersion = rootObject.getString("data_version");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

            // The cache is set before the preference write, so getTtDataVersion returns the new
            // value at once without reading preferences.
            cachedDataVersion = Integer.parseInt(latestTtDataVersion);

            // Stored reformatted from the int, so a reply of "057" is saved as "57"; apply writes
            // asynchronously.
            preferences.edit().putString(ctx.getString(R.string.cfg_latest_tt_data_version), Integer.toString(cachedDataVersion)).apply();
            success = true;
          }

          // Reached for any result other than "ok", for example "error".
          if (!success){
            String msg = "Error while requesting latest available TT data version";

            LogCore.instance.info(msg);
          }
        }
      } catch (IOException | JSONException e)
      {
        // Network and JSON failures are only logged; the cache and preferences stay unchanged.
        LogCore.instance.exception(e);
      }
    }
}
