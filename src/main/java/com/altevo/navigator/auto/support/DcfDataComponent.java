/*
 * Handles the DCF downloader's callbacks for the car map-download screen. On success it groups the
 * returned regions into a continent, country and region tree, stores it and the action lists on
 * DataDownloadScreen, and refreshes that screen. On error it either reads DCF content on a
 * background thread or issues a second readDcf request. The requested flag lets that second
 * request happen only once per instance; a later error stops the screen with a failure message.
 * The fields must be set before the downloader calls back.
 */
package com.altevo.navigator.auto.support;

import android.content.Context;

import androidx.car.app.CarContext;
import androidx.car.app.model.ItemList;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.DataDownloadScreen;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.DownloaderDcf;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.DcfContentReader;

/**
 * Receives DCF download results and turns them into the region tree shown by DataDownloadScreen.
 * On failure it retries once before stopping, and the screen tells why.
 */
public class DcfDataComponent implements DownloaderDcf.DcfListener
{
    /**
     * Car context used for downloading.
     */
    public CarContext carContext;

    /**
     * Supplies the installation paths, activation code, app version and data-source choice used by
     * onError.
     */
    public NavigatorApplication application;

    /**
     * Downloader both re-requested and handed to the content reader thread in onError.
     */
    public DownloaderDcf downloader;

    /**
     * UI screen receiving the results.
     */
    public DataDownloadScreen dataDownloadScreen;

    /**
     * Whether the DCF was already requested.
     */
    public boolean requested;

    /**
     * Runs when the region list arrives; it returns early on nothing and only mutates the screen's
     * public fields before calling refresh.
     */
    @Override
    public final void onLocationsLoaded(ArrayList regionActions, ArrayList downloadActions)
    {
        DataDownloadScreen screen = dataDownloadScreen;
        // A null or empty result stops the download screen, saying why, instead of building an empty tree.
        if (regionActions != null && !regionActions.isEmpty())
        {
            DataDownloadScreen NDS = screen;
            ItemList.Builder listBuilder = new ItemList.Builder();
            NDS.regionActions = regionActions;
            NDS.downloadActions = downloadActions;

            Context context = NDS.getCarContext();
            // Each key maps to a child map, making a three-level tree. For example, continent
            // "Europe" with region "Germany/Bavaria" ends as
            // source["Europe"]["Germany"]["Germany/Bavaria"], and region "France" ends as
            // source["Europe"]["France"]["France"].
            MapDataMap source = new MapDataMap();
            Iterator<RegionAction> it = regionActions.iterator();
            while (it.hasNext())
            {
                RegionDcf dcf = it.next();
                String continent = dcf.continent;
                String country = dcf.region;

                // group sub-regions under the part before the first '/'
                if (country.contains("/"))
                {
                    String[] e = country.split("/");
                    country = e[0];
                }

                // Get-or-create: regions sharing a continent or a country prefix reuse one child
                // map instead of replacing it.
                MapDataMap continentMap = null;
                if (source.containsKey(continent))
                {
                    continentMap = source.get(continent);
                }
                else
                {
                    continentMap = new MapDataMap();
                    source.put(continent, continentMap);
                }

                MapDataMap countryMap = null;
                if (continentMap.containsKey(country))
                {
                    countryMap = continentMap.get(country);
                }
                else
                {
                    countryMap = new MapDataMap();
                    continentMap.put(country, countryMap);
                }

                // Leaves are the full region string with a null value; a repeated region only
                // overwrites the same key.
                countryMap.put(dcf.region, null);
            }

            // The continent whose name equals the localized required-region text is flagged
            // REQUIRED so the screen can treat it apart from the rest.
            MapDataMap requiredMap = source.get(context.getString(R.string.text_region_required));
            requiredMap.type = MapDataMap.TYPE.REQUIRED;
            NDS.regionTree = source;
            // A null parent marks this map as the tree root.
            NDS.regionTree.parent = null;

            // addRows fills the screen's itemList; copying it to searchItemList makes the
            // unfiltered list the search baseline before refresh redraws.
            NDS.addRows(NDS.regionTree, listBuilder);
            NDS.searchItemList = NDS.itemList;
            NDS.downloadActive = false;
            NDS.refresh();
        }
        else
        {
            // A null list means the download failed and an empty list means there are no maps, and
            // each case gets its own message.
            screen.onMessage(screen.getCarContext().getString(regionActions == null ? R.string.message_dcf_failed_to_download : R.string.message_dcf_no_maps));
            screen.stopDownloading();
        }
    }

    /**
     * A non-empty version string takes the content-read path; otherwise the outcome depends on
     * whether the DCF request was already retried.
     */
    @Override
    public final void onError(String appVersionNumber)
    {
        NavigatorApplication application = this.application;
        if (appVersionNumber != null && !appVersionNumber.isEmpty())
        {
            DownloaderDcf dcfDownloader = this.downloader;
            CarContext context = this.carContext;
            String dataPath = application.getInstallation().dataDirectory.getAbsolutePath();
            String workPath = application.getInstallation().getMapsDir().getAbsolutePath();
            // The read runs on a new named thread so it stays off the caller's thread; the
            // trailing flags are passed as fixed values.
            new Thread(new DcfContentReader(dcfDownloader, context, dataPath, appVersionNumber, true, false, false, workPath),
                    "MF DownloaderDcf::readDcfContent").start();
        }
        else
        {
            if (!this.requested)
            {
                // Set before calling readDcf, so any later error, including one from this retry,
                // falls through to the stop branch.
                requested = true;
                DownloaderDcf dcfDownloader = this.downloader;
                CarContext context = this.carContext;
                String activationCode = MapManagerActivity.loadActivationCode(application, false);
                String appVersion = NavigatorApplication.getAppVersion(application);
                // The data source is "osm" or "ta" according to isOsmDataSet, and it always asks
                // for the Purchased data version.
                dcfDownloader.readDcf(context, activationCode, appVersion,application.isOsmDataSet() ? "osm" : "ta", DcfReader.DataVersionType.Purchased, false);
            }
            else
            {
                dataDownloadScreen.onMessage(carContext.getString(R.string.message_dcf_failed_to_download));
                dataDownloadScreen.stopDownloading();
            }

        }

    }

    public interface OnDcfResultListener {}
}
