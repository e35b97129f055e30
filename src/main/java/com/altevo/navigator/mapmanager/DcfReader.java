package com.altevo.navigator.mapmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator_pro_truck.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a region list (DCF). The list is plain UTF-8 text, one region a line, '#' starts a
 * comment; the fields of a line are separated by TABs:
 * <pre>
 * region continent path id code type size release build md5 sourcePath sourceName sku parentSku purchasable available dataSet [hierarchy]
 * </pre>
 * <ul>
 * <li>continent: the group the region is listed under (in the purchase list: the id of the region
 * sold, e.g. europe_ta); path: "Country" or "Country/Part" (in the purchase list: its name);</li>
 * <li>id: the sheet id of the map file; code: e.g. "speedcamera" or a country code;</li>
 * <li>type: regular, group, sound or required (sound and required regions are listed under the
 * labels given to read);</li>
 * <li>size: bytes of the file; release: data version (e.g. 47); build: build number of the file
 * (the digits of its "version" header); md5: hex MD5 of the file;</li>
 * <li>sourcePath + sourceName: where the file is downloaded from (for a list on a USB stick,
 * sourceName is a file next to the list);</li>
 * <li>purchasable, available: 0 or 1; dataSet: osm, ta or empty for both;</li>
 * <li>hierarchy (optional): the ids from the continent down to the region, "/" separated (e.g.
 * europe_ta/demo_city_ta); the id alone when missing.</li>
 * </ul>
 */
public class DcfReader
{
    public enum DataVersionType
    {
        Purchased,
        Latest
    }

    public static final String FIELD_SEPARATOR = "\t";

    /**
     * The address of a server the code names with an .example host: when the setting
     * cfg_server_base_url holds "scheme://host[:port]", it replaces the scheme and host of url.
     */
    public static String serverUrl(Context context, String url)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String base = prefs.getString(context.getString(R.string.cfg_server_base_url), "");
        if (base == null || base.isEmpty())
            return url;
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + rest;
    }

    private static InputStream open(String location, ContentResolver resolver) throws IOException
    {
        if (location.startsWith("http://") || location.startsWith("https://"))
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + location);
            }
            return connection.getInputStream();
        }
        if (location.startsWith("content://") && resolver != null)
            return resolver.openInputStream(Uri.parse(location));
        return new FileInputStream(location);
    }

    private static int toInt(String text, int def)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    /** The build number of a map file: the digits of its "version" header, or -1. */
    public static int buildOf(String version)
    {
        if (version == null)
            return -1;
        String digits = version.replaceAll("[^0-9]", "");
        if (digits.isEmpty())
            return -1;
        return toInt(digits.length() > 9 ? digits.substring(0, 9) : digits, -1);
    }

    private static RegionDcf.RegionType typeOf(String text)
    {
        switch (text)
        {
            case "group":
                return RegionDcf.RegionType.REGION_GROUP;
            case "sound":
                return RegionDcf.RegionType.REGION_SOUND;
            case "required":
                return RegionDcf.RegionType.REGION_REQUIRED;
            case "regular":
                return RegionDcf.RegionType.REGION_REGULAR;
            default:
                return RegionDcf.RegionType.REGION_INVALID;
        }
    }

    /**
     * Reads the region list at dcfLocation (a file path, an http(s) URL or a content URI) and
     * returns its regions, or null when it cannot be read.
     *
     * @param appDir          the app directory (not used by the plain list format)
     * @param dcfLocation     where the list is
     * @param personalDcf     unused (null)
     * @param osm             list the regions of the OSM data set
     * @param ta              list the regions of the TT (ta) data set
     * @param purchaseList    the list is the purchase list: every purchasable region is listed
     * @param dataDir         directory of the installed map files, to fill the stored data
     * @param language        unused by the plain list format
     * @param soundsLabel     group name of sound packages
     * @param requiredLabel   group name of required packages
     * @param withSounds      list the sound packages
     * @param withRequired    list the required packages
     * @param resolver        to open content URIs
     */
    public static ArrayList<RegionAction> read(String appDir, String dcfLocation, String personalDcf, boolean osm, boolean ta,
                                              boolean purchaseList, String dataDir, String language, String soundsLabel,
                                              String requiredLabel, boolean withSounds, boolean withRequired, ContentResolver resolver)
    {
        if (dcfLocation == null || dcfLocation.isEmpty())
            return null;
        ArrayList<RegionAction> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(dcfLocation, resolver), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (!line.startsWith("region" + FIELD_SEPARATOR))
                    continue;
                String[] f = line.split(FIELD_SEPARATOR, -1);
                if (f.length < 17)
                    continue;
                String dataSet = f[16].trim();
                if (!dataSet.isEmpty() && !((osm && dataSet.equals("osm")) || (ta && dataSet.equals("ta"))))
                    continue;
                RegionDcf.RegionType type = typeOf(f[5].trim());
                if (type == RegionDcf.RegionType.REGION_INVALID)
                    continue;
                if ((type == RegionDcf.RegionType.REGION_SOUND && !withSounds) || (type == RegionDcf.RegionType.REGION_REQUIRED && !withRequired))
                    continue;
                boolean purchasable = f[14].trim().equals("1");
                if (purchaseList && !purchasable)
                    continue;

                RegionAction action = new RegionAction();
                String continent = f[1];
                if (type == RegionDcf.RegionType.REGION_SOUND)
                    continent = soundsLabel;
                else if (type == RegionDcf.RegionType.REGION_REQUIRED)
                    continent = requiredLabel;
                action.setName(continent, f[2]);
                // ini and hierarchyId name the region by ids, not by its shown path
                action.ini = action.hierarchyId = f.length > 17 && !f[17].trim().isEmpty() ? f[17].trim() : f[3];
                action.setType(type);
                action.id = f[3];
                action.code = f[4];
                action.country = f[2];
                action.dirName = f[4].isEmpty() ? f[3] : f[4];
                try
                {
                    action.size = Long.parseLong(f[6].trim());
                }
                catch (NumberFormatException ignored)
                {
                }
                action.serverDataSize = action.size;
                action.setServerData(toInt(f[7], -1), toInt(f[8], -1));
                action.md5 = f[9].trim().toLowerCase();
                action.dataSourcePath = f[10];
                action.dataSourceName = f[11];
                action.fileName = f[3] + ".mca";
                action.sku = f[12];
                action.parentSku = f[13];
                action.purchasable = purchasable;
                action.available = f[15].trim().equals("1");
                // a list on a USB stick names files next to it
                if (!(f[10].startsWith("http://") || f[10].startsWith("https://")))
                    action.sourceUri = dcfLocation;

                if (dataDir != null)
                {
                    File installed = new File(dataDir, action.fileName);
                    action.directory = dataDir;
                    action.targetPath = dataDir;
                    action.dataTargetPath = dataDir;
                    if (installed.isFile())
                    {
                        String path = installed.getAbsolutePath();
                        action.setStoredData(toInt(Core.readMapValue(path, "data_version"), 0),
                                Math.max(0, buildOf(Core.readMapValue(path, "version"))));
                        action.savedSize = installed.length();
                        action.localSize = installed.length();
                        // installed data stays chosen (the region lists show it ticked; up-to-date files are not downloaded again)
                        action.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
                    }
                }
                result.add(action);
            }
        }
        catch (IOException | RuntimeException e)
        {
            return null;
        }
        return result;
    }
}
