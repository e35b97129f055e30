/*
 * Runs the map-download wizard as a fragment with four pages: fetching the DCF region catalogue,
 * choosing regions, showing download progress and showing a results summary. A static WizardStatus
 * value drives everything. processWizardStatus reads it, updates the pages, starts work and moves
 * it on. Button presses, back presses, dialog answers and downloader callbacks all re-enter that
 * method. The catalogue arrives through DownloaderDcf callbacks and is pruned to what the user
 * owns. It is then stored in the static regionActions list under regionsLock, and DownloaderData
 * later receives that list to fetch the data. Static fields keep the status and both downloaders
 * alive across fragment recreation, and finishWithResult resets them and reports an outcome to the
 * hosting activity.
 */
package com.altevo.navigator.mapmanager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.Base;
import com.altevo.navigator.Core;
import com.altevo.navigator.Installation;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator.preferences.KeyInsertDialogFragment;
import com.altevo.navigator.utils.CircularProgressBar;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.DcfContentReader;
import unnamed.DcfReaderTask;
import unnamed.StringUtils;

/**
 * Acts as listener for both DownloaderDcf and DownloaderData, so the work they do comes back
 * through the callback methods below. onDownloadStatus and onDownloadInfo post to handler before
 * touching any view.
 */
public class DownloadFragment extends Fragment implements MapManagerFragmentInterface, DownloaderDcf.DcfListener, DownloaderData.DownloaderListener {
    // types:
    public enum WizardStatus {
        /**
         * Set by processWizardStatus, by callbacks and by dialog buttons. Because the field
         * holding it is static, it outlives the fragment, and onCreateView resumes from whatever
         * value is left.
         */
        STATUS_NOT_STARTED,
        STATUS_START_DCF_DOWNLOAD,
        STATUS_DOWNLOADING_DCF,
        STATUS_DCF_DOWNLOADED,
        STATUS_REGIONS_SELECTED,
        /**
         * Set as soon as the confirm dialog is shown, before it is answered. On recreation
         * onCreateView turns it back into STATUS_REGIONS_SELECTED, so the dialog is built again.
         */
        STATUS_WAITING_FOR_DOWNLOAD_DATA_PERMISSION,
        STATUS_DOWNLOAD_DATA_PERMITTED,
        /**
         * In this state a user-invoked processWizardStatus asks whether to cancel. On recreation
         * it becomes STATUS_DOWNLOAD_DATA_PERMITTED, so the surviving downloader gets this
         * fragment as its listener again.
         */
        STATUS_DOWNLOADING_DATA,
        /**
         * Entered from showDownloadResults when a download ends incomplete while the activity
         * reports no network.
         */
        STATUS_DOWNLOADING_DATA_NO_CONNECTION,
        STATUS_WAITING_FOR_RECONNECT,
        /**
         * Set by the cancel confirmation and by a back press during the DCF stage.
         * processWizardStatus has no branch for it and falls to default, so further calls do
         * nothing.
         */
        STATUS_CANCELED,
        /**
         * In this state the results page's action button reaches finishWithResult(true).
         */
        STATUS_FINISHED,
    }

    /**
     * onCreateView maps a stored preference string back to a constant by ordinal, so reordering or
     * inserting constants changes which type a saved value selects.
     */
    public enum DataDownloadType {
        DOWNLOAD_TORRENTS,
        DOWNLOAD_DIRECT,
    }

    // static members:
    public static WizardStatus wizardStatus = WizardStatus.STATUS_NOT_STARTED;
    /**
     * Catalogue entries (RegionAction). onLocationsLoaded replaces the list with a synchronized
     * wrapper, and every pass over it in this class runs inside regionsLock, because
     * DownloaderData is handed the same list.
     */
    public static List regionActions = new ArrayList();
    /**
     * Second list delivered with the catalogue and passed unchanged to DownloaderData. It is null
     * when onLocationsLoaded receives none.
     */
    public static List extraRegionList = null;
    /**
     * Guards the reassignment of regionActions and extraRegionList and every iteration over them
     * in this class.
     */
    public static final Object regionsLock = new Object();
    /**
     * Static, so it survives fragment recreation. onError stops with a log line when it is null.
     * It is cleared once locations arrive and in finishWithResult.
     */
    public static DownloaderDcf dcfDownloader = null;
    /**
     * Static, so a running download survives recreation and can be reconnected through its
     * listener field. It is set to null when final results are shown and in finishWithResult.
     */
    public static DownloaderData dataDownloader = null;
    /**
     * Makes the upgrade question in onCreate appear at most once per process.
     */
    public static boolean adsChecked = false;

    // members:
    public Handler handler;
    /**
     * Counts null catalogue results. onLocationsLoaded retries while the count stays below 5, so
     * at most five attempts are made before the failure dialog. Only initFragment resets it.
     */
    public int dcfRetryCount;
    /**
     * Number of results with DOWNLOAD_SUCCESS, counted in showDownloadResults. It is compared with
     * the size of the summary list to pick the icon, and saved across recreation once the wizard
     * has finished.
     */
    public int downloadedRegionsCount;
    /**
     * Restored from saved state and applied to the circular bar by showProgressPage.
     */
    public float downloadProgress;
    public ArrayList regionList;
    /**
     * A non-empty code skips manual selection. The entry whose code matches is marked for
     * download, and the wizard jumps straight to the download step without the confirm dialog.
     */
    public String pendingRegionCode = null;
    /**
     * Set in onCreateView. When true, the region page does not preselect the current continent.
     */
    public boolean hasSavedState;
    /**
     * Constant true: checkDataSpace always reserves space for new data, and every DownloaderData
     * start receives true.
     */
    public final boolean includeBaseData = true;
    /**
     * Whether updates of already installed regions are downloaded. It comes from the checkbox in
     * the confirm dialog, and checkDataSpace forces it to false when there is nothing to update.
     */
    public boolean updatedDataSelected = true;
    /**
     * Per instance. It allows exactly one repeated DCF request in onError before the wizard gives
     * up.
     */
    public boolean dcfFailedOnce = false;

    // UI members:
    public TextView statusText = null;
    public ProgressBar dcfProgressBar = null;
    public ProgressBar unknownTimeProgressBar = null;
    public TextView partProgressText = null;
    public Button actionButton = null;
    public Button usbImportButton = null;
    public ExpandableListView regionsListView = null;
    /**
     * Created the first time the region page is built. The search box filters it through
     * buildFilteredRegions.
     */
    public RegionsExpandableListAdapter regionsAdapter = null;
    /**
     * Results page list, filled with a ResultsListAdapter by showDownloadResults.
     */
    public ListView resultsListView = null;
    public CircularProgressBar circularProgressBar = null;
    public TextView downloadedSizeText = null;
    public TextView dataToDownloadText = null;
    public ConstraintLayout searchLayout = null;
    public TextView toolbarTitle = null;
    public EditText searchEdit = null;
    public Toolbar toolbar = null;

    /**
     * Page 1 shows the DCF download status, page 2 the region list, page 3 progress and the
     * optional web view, and page 4 the results. Each routine that switches pages leaves exactly
     * one of them visible.
     */
    public View page1 = null;
    public View page2 = null;
    public View page3 = null;
    public View page4 = null;

    /**
     * Read from preferences in onCreateView and passed to every readDcf call.
     */
    public boolean earlyMapsEnabled = false;
    /**
     * Default only; onCreateView overwrites it from preferences before any download starts.
     */
    public DataDownloadType downloadType = DataDownloadType.DOWNLOAD_TORRENTS;
    /**
     * Decided in onCreate. onCreateView then shows or hides the web view on page 3 accordingly.
     */
    public boolean showAds = true;

    // saved state members:
    public boolean orientationChanged = false;
    /**
     * This string and the next two are progress texts. onSaveInstanceState saves them while data
     * is downloading, onCreate restores them, and showProgressPage writes them back.
     */
    public String downloadedSizeString = null;
    public String dataToDownloadString = null;
    public String downloadedTextProgress = null;
    public String pendingDataKey = null;

    /**
     * Shows page 1 with the progress bar hidden. processWizardStatus makes the bar visible once a
     * DCF request is running.
     */
    public final void showDcfPage() {
        page1.setVisibility(View.VISIBLE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.GONE);
        page4.setVisibility(View.GONE);

        dcfProgressBar.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.menu_map_manager_download);

        Context context = getContext();
        if (context != null) {
            context.getResources();
        }
    }

    /**
     * Shows page 3 and fills it from the fields restored in onCreate, so after recreation the last
     * reported progress appears before the downloader reports again. On first use these fields
     * hold their defaults and the labels start empty.
     */
    public final void showProgressPage() {
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.VISIBLE);
        page4.setVisibility(View.GONE);

        searchLayout.setVisibility(View.GONE);

        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.text_download_progress);

        // Each page has its own action button, looked up when the page is shown. This one calls
        // processWizardStatus(true), which in STATUS_DOWNLOADING_DATA asks whether to cancel.
        actionButton = page3.findViewById(R.id.actionButton);
        if(actionButton != null)
            actionButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    processWizardStatus(true);
                }});

        partProgressText.setText(downloadedTextProgress);
        unknownTimeProgressBar.setVisibility(View.GONE);

        circularProgressBar.setProgress(downloadProgress);
        downloadedSizeText.setText(downloadedSizeString);
        dataToDownloadText.setText(dataToDownloadString);

        Context context = getContext();
        if (context != null) {
            context.getResources();
        }
    }

    /**
     * Returns true only for non-OSM data when the higher of the purchased and installed data
     * versions is above 44 and below the latest version. For example, purchased 46, installed 48
     * and latest 50 give max 48, so true; a latest of 48 gives false. It logs and returns false
     * when no data set is chosen.
     */
    public static boolean canDownloadMaps()
    {
        NavigatorApplication app = NavigatorApplication.instance;

        if(app.isDataSetUnset())
        {
            LogCore.global.error("No data set!!!");
            return false;
        }
        if(app.isOsmDataSet() == false) {
            int maxVersion = Math.max(NavigatorApplication.instance.getBillingHelper().purchaseInfo.purchasedVersion, Core.dataVersion());
            int latestVersion = NavigatorApplication.instance.getBillingHelper().purchaseInfo.latestVersion;
            if (maxVersion > 44
                    && maxVersion < latestVersion)
                return true;
        }
        return false;
    }

    /**
     * Receives the parsed catalogue; null means reading failed. A non-OSM catalogue is first
     * pruned to what the user owns, then stored, and the wizard moves to the region page. If the
     * catalogue is empty after pruning, a dialog ends the wizard instead.
     */
    @Override
    public final void onLocationsLoaded(ArrayList locations, ArrayList extraLocations) {
        FragmentActivity activity = getActivity();

        if (locations != null) {

            // The DCF stage is over. Clearing the static reference makes any later onError call
            // with a location log a failure instead of reading again.
            dcfDownloader = null;

            NavigatorApplication app = NavigatorApplication.instance;
            if (!app.isOsmDataSet()) {
                Context context = this.getContext();
                // paidContinents stays null outside the paid flavor, and it is only read inside
                // the paid branch below.
                boolean isPaidVersion = context != null && Flavors.isPaidApp(context);
                Map paidContinents = isPaidVersion ? ProVersion.getPurchasedContinents(context) : null;
                ProVersion.Continent currentContinent = app.continent;

                // These sets match a region either by its id or by the last segment of its path.
                // All of them are rebuilt on every call.
                final Set AFRICA = new HashSet<>(Arrays.asList(("algeria_ta,angola_ta,benin_ta,botswana_ta,burkina_faso_ta,burundi_ta,cameroon_ta,cape_verde_ta,central_african_republic_ta,chad_ta,congo_ta,djibouti_ta,egypt_ta,equatorial_guinea_ta,ethiopia_ta,gabon_ta,gambia_ta,ghana_ta,guinea_ta,guinea_bissau_ta,ivory_coast_ta,kenya_ta,lesotho_ta,liberia_ta,madagascar_ta,malawi_ta,mali_ta,mauritania_ta,mauritius_ta,mayotte_ta,morocco_ta,mozambique_ta,namibia_ta,niger_ta,nigeria_ta,reunion_ta,rwanda_ta,sao_tome_and_principe_ta,senegal_ta,seychelles_ta,sierra_leone_ta,southafrica_ta,swaziland_ta,tanzania_ta,togo_ta,tunisia_ta,uganda_ta,zambia_ta,zimbabwe_ta").split(",")));
                final Set LATIN_AMERICA = new HashSet<>(Arrays.asList(("anguilla_ta,antigua_barbuda_ta,argentina_ta,aruba_ta,bahamas_ta,barbados_ta,belize_ta,bermuda_ta,bolivia_ta,brazil_ta,british_virgin_islands_ta,cayman_islands_ta,chile_ta,colombia_ta,costa_rica_ta,cuba_ta,curacao_ta,dominica_ta,dominican_republic_ta,ecuador_ta,el_salvador_ta,french_guiana_ta,grenada_ta,guadeloupe_ta,guatemala_ta,guyana_ta,haiti_ta,honduras_ta,jamaica_ta,martinique_ta,montserrat_ta,nicaragua_ta,panama_ta,paraguay_ta,peru_ta,saint_barth_ta,saint_kitts_nevis_ta,saint_lucia_ta,saint_martin_ta,saint_vincent_grenadines_ta,suriname_ta,trinidad_tobago_ta,turks_caicos_islands_ta,uruguay_ta,venezuela_ta").split(",")));
                final Set MIDDLE_EAST = new HashSet<>(Arrays.asList(("bahrain_ta,iraq_ta,israel_ta,jordan_ta,kuwait_ta,lebanon_ta,oman_ta,qatar_ta,saudi_arabia_ta,uae_ta,yemen_ta").split(",")));
                final Set NORTH_AMERICA = new HashSet<>(Arrays.asList(("canada_ta,mexico_ta,saint_pierre_and_miquelon_ta,us_minor_outlying_islands_ta,usa_ta").split(",")));
                final Set NORTH_EAST_ASIA = new HashSet<>(Arrays.asList(("hongkong_ta,macau_ta,mongolia_ta,taiwan_ta").split(",")));
                final Set OCEANIA = new HashSet<>(Arrays.asList(("australia_ta,bouvet_island_ta,cocos_keeling_islands_ta,cook_islands_ta,federated_states_of_micronesia_ta,fiji_ta,french_southern_territories_ta,french_polynesia_ta,heard_island_and_mcdonald_islands_ta,independent_state_of_samoa_ta,kiribati_ta,marshall_islands_ta,nauru_ta,new_caledonia_ta,new_zealand_ta,niue_ta,norfolk_island_ta,palau_ta,papua_new_guinea_ta,pitcairn_islands_ta,solomon_islands_ta,tokelau_ta,tonga_ta,tuvalu_ta,vanuatu_ta,wallis_and_futuna_ta").split(",")));
                final Set SOUTH_ASIA = new HashSet<>(Arrays.asList(("brunei_ta,cambodia_ta,india_ta,indonesia_ta,laos_ta,malaysia_ta,myanmar_ta,philippines_ta,singapore_ta,thailand_ta,vietnam_ta").split(",")));
                final Set EUROPE = new HashSet<>(Arrays.asList(("albania_ta,andorra_ta,armenia_ta,austria_ta,azerbaijan_ta,belarus_ta,belgium_ta,bosniaherzegowina_ta,britain_ta,bulgaria_ta,cr_ta,croatia_ta,cyprus_ta,denmark_ta,estonia_ta,faroe_islands_ta,finland_ta,france_ta,georgia_ta,germany_ta,greece_ta,hungary_ta,iceland_ta,ireland_ta,italy_ta,kosovo_ta,latvia_ta,lithuania_ta,luxembourg_ta,macedonia_ta,malta_ta,moldova_ta,montenegro_ta,netherlands_ta,norway_ta,poland_ta,portugal_ta,romania_ta,russia_ta,sanmarino_ta,serbia_ta,slovakia_ta,slovenia_ta,spain_ta,sweden_ta,switzerland_ta,turkey_ta,ukraine_ta").split(",")));

                // Pruning happens only in the paid flavor or when store purchases exist; otherwise
                // every entry is kept.
                if (isPaidVersion || app.getBillingHelper().hasPurchases(true)) {
                    BillingHelper helper = app.getBillingHelper();

                    for (Iterator it = locations.iterator(); it.hasNext();) {
                        RegionAction action = (RegionAction) it.next();

                        RegionDcf.RegionType type = action.type;
                        if (type == RegionDcf.RegionType.REGION_GROUP || type == RegionDcf.RegionType.REGION_REGULAR) {
                            // Only group or regular entries that have an empty code and are not
                            // free regions are pruned. Sound entries, required data and entries
                            // with a code are always kept.
                            if (action.code.isEmpty() && !Core.isFreeRegion(action.id)) {
                                if (isPaidVersion) {
                                    // For example, a path "maps/europe/germany_ta" yields
                                    // "germany_ta", which is checked against the sets alongside
                                    // the id.
                                    String regionName = action.path;
                                    if (regionName.contains("/"))
                                        regionName = regionName.substring(regionName.lastIndexOf("/") + 1); // name is at the end

                                    // regions outside of all continent lists are removed as well
                                    boolean remove = false;
                                    // The first set that matches decides. The entry stays only if
                                    // that continent is the one the app runs for or is among the
                                    // purchased continents.
                                    if (AFRICA.contains(action.id) || AFRICA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.AFRICA && !paidContinents.containsKey(ProVersion.Continent.AFRICA)) {
                                            remove = true;
                                        }
                                    } else if (EUROPE.contains(action.id) || EUROPE.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.EUROPE && !paidContinents.containsKey(ProVersion.Continent.EUROPE)) {
                                            remove = true;
                                        }
                                    } else if (LATIN_AMERICA.contains(action.id) || LATIN_AMERICA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.LATIN_AMERICA && !paidContinents.containsKey(ProVersion.Continent.LATIN_AMERICA)) {
                                            remove = true;
                                        }
                                    } else if (MIDDLE_EAST.contains(action.id) || MIDDLE_EAST.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.MIDDLE_EAST && !paidContinents.containsKey(ProVersion.Continent.MIDDLE_EAST)) {
                                            remove = true;
                                        }
                                    } else if (NORTH_AMERICA.contains(action.id) || NORTH_AMERICA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.NORTH_AMERICA && !paidContinents.containsKey(ProVersion.Continent.NORTH_AMERICA)) {
                                            remove = true;
                                        }
                                    } else if (NORTH_EAST_ASIA.contains(action.id) || NORTH_EAST_ASIA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.NORTH_EAST_ASIA && !paidContinents.containsKey(ProVersion.Continent.NORTH_EAST_ASIA)) {
                                            remove = true;
                                        }
                                    } else if (OCEANIA.contains(action.id) || OCEANIA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.OCEANIA && !paidContinents.containsKey(ProVersion.Continent.OCEANIA)) {
                                            remove = true;
                                        }
                                    } else if (SOUTH_ASIA.contains(action.id) || SOUTH_ASIA.contains(regionName)) {
                                        if (currentContinent != ProVersion.Continent.SOUTH_ASIA && !paidContinents.containsKey(ProVersion.Continent.SOUTH_ASIA)) {
                                            remove = true;
                                        }
                                    } else {
                                        remove = true;
                                    }

                                    if (remove) {
                                        it.remove();
                                    }

                                } else {
                                    // Store-purchase path: an entry stays if its sku, its parent
                                    // sku or its id is purchased. Otherwise it stays if any path
                                    // segment, skipping empty ones and "unknown", is purchased or
                                    // free. For example, "/europe/germany" checks "europe", then
                                    // "germany", and stops at the first match.
                                    int existCount = 0;
                                    {
                                        if (helper.isPurchased(context, action.sku)
                                                || helper.isPurchased(context, action.parentSku)
                                                || helper.isPurchased(context, action.id)) {
                                            existCount++;
                                            // Moves on to the next entry, keeping this one in the
                                            // list.
                                            continue;
                                        }

                                        String[] parentRegion = action.path.split("/");
                                        for (String cur : parentRegion) {
                                            if (cur.isEmpty())
                                                continue;

                                            if (cur.equals("unknown")) {
                                                continue;
                                            }

                                            if (helper.isPurchased(context, cur)
                                                    || Core.isFreeRegion(cur)) {
                                                existCount++;
                                                break;
                                            }
                                        }

                                        // Nothing on the path is owned, so the iterator removes
                                        // the entry from locations itself.
                                        if (existCount == 0) // not purchased
                                        {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            boolean empty;
            // Both lists are swapped and checked inside one lock, so a reader holding regionsLock
            // never sees one new list paired with one old.
            synchronized (regionsLock) {
                regionActions = Collections.synchronizedList(locations);
                extraRegionList = extraLocations != null ? Collections.synchronizedList(extraLocations) : null;
                empty = regionActions.isEmpty();
            }

            // The status is left as it was here. Confirming the dialog finishes the activity with
            // a failure result.
            if (empty) {
                if (activity != null) {
                    CommonDlgs.titledOkDialog(activity,
                            R.string.warning_caption,
                            R.string.message_dcf_no_maps,
                            0,
                            new CommonDlgs.onOkListener() {
                                @Override
                                protected void WhenOk() {
                                    finishWithResult(false);
                                }
                            }).show();
                }

                MapManagerActivity.log.warning("Downloaded DCF file does not contain any map");
                return;
            }

            // Advancing to STATUS_DCF_DOWNLOADED makes processWizardStatus build the region page.
            wizardStatus = WizardStatus.STATUS_DCF_DOWNLOADED;
            processWizardStatus(false);

        } else {
            // Null locations: the request starts over with a fresh DownloaderDcf while fewer than
            // five failures have occurred. The fifth failure shows the dialog instead.
            dcfRetryCount++;

            if (dcfRetryCount < 5) {
                showDcfPage();
                wizardStatus = WizardStatus.STATUS_START_DCF_DOWNLOAD;
                processWizardStatus(false);
                return;
            }

            if (activity != null) {
                CommonDlgs.titledOkDialog(activity,
                        R.string.warning_caption,
                        R.string.message_dcf_failed_to_download,
                        0,
                        new CommonDlgs.onOkListener() {
                            @Override
                            protected void WhenOk() {
                                finishWithResult(false);
                            }
                        }).show();
            }

            MapManagerActivity.log.error("Failed to read DCF location");
        }
    }

    /**
     * A non-empty url is the normal path: it is the catalogue location, and DcfContentReader reads
     * its content on a new thread using the static dcfDownloader. An empty or null url leads to
     * one repeated request, and a second such call ends the wizard with a failure result.
     */
    @Override
    public final void onError(String url) {

        NavigatorApplication app = NavigatorApplication.instance;

        if (url != null && url.length() != 0) {
            try {
                LogCore log = MapManagerActivity.log;
                log.info("DCF location: " + url);
                // The reader receives the data set as two opposite flags, both derived from
                // isOsmDataSet.
                boolean updaterEnabled = app.isOsmDataSet();
                boolean targetTypeTA = !app.isOsmDataSet();
                String resDirPath = app.getInstallation().resourcesDir.getAbsolutePath();

                if (dcfDownloader != null) {
                    log.info("Reading DCF content started");
                    DownloaderDcf downloader = dcfDownloader;
                    Context context = this.getContext();
                    String mapsDirPath = app.getInstallation().getMapsDir().getAbsolutePath();
                    new Thread(new DcfContentReader(downloader, context, resDirPath, url, updaterEnabled, targetTypeTA, false, mapsDirPath),
                            "MF DownloaderDcf::readDcfContent").start();
                    return;
                }
                log.info("Reading DCF content failed - no DCF downloader");
                return;
            }
            catch(Exception e)
            {
                LogCore log = MapManagerActivity.log;
                log.exception(e);
                log.error("Failed to download DCF file");
                return;
            }
        }

        // The repeated request uses only "osm" or "ta" as the data source, while the first request
        // in processWizardStatus may also use "gp_purchases".
        if(!dcfFailedOnce) {
            dcfFailedOnce = true;

            if (dcfDownloader != null) {
                MapManagerActivity.log.info("Reading DCF location from http://android.navigator.example/pn_update/getAddr/hybrid_11_0.php started");
                dcfDownloader.readDcf(
                        getActivity(),
                        MapManagerActivity.loadActivationCode(app, false),
                        NavigatorApplication.getAppVersion(app),
                        app.isOsmDataSet() ? "osm" : "ta",
                        DcfReader.DataVersionType.Purchased,
                        earlyMapsEnabled);
                return;
            }
            MapManagerActivity.log.info("Reading DCF location from http://android.navigator.example/pn_update/getAddr/hybrid_11_0.php failed - no DCF downloader");
            return;
        }

        // Second failure: with a live activity the user confirms the dialog first. Without one,
        // finishWithResult only resets the static state.
        if (getActivity() != null) {
            CommonDlgs.okDialog(getActivity(),
                    R.string.message_dcf_failed_to_download,
                    new CommonDlgs.onOkListener() {
                        @Override
                        protected void WhenOk() {
                            finishWithResult(false);
                        }
                    }).show();
        }
        else {
            // fragment is dead, stop
            finishWithResult(false);
        }

        MapManagerActivity.log.warning("Failed to read DCF location");
    }

    @Override
    public final void initFragment() {
        // Resets the static status so the next onCreateView starts a fresh DCF download. It also
        // restores the full retry budget.
        wizardStatus = WizardStatus.STATUS_NOT_STARTED;
        dcfRetryCount = 0;
    }

    @Override
    public final void onLog(String logText) {
        MapManagerActivity.log.info(logText);
    }

    @Override
    public final void onException(Throwable e) {
        MapManagerActivity.log.exception(e);
    }

    @Override
    public final void onDownloadStatus(boolean completed) {
        // set status to finished on UI thread:
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDownloadResults(completed, completed);
            }
        });
    }

    /**
     * At debug level 3 or higher the raw byte count is shown. Otherwise the decimal string is
     * divided down to whole mebibytes, truncating: "5767168" gives "5 MB", and anything below
     * 1048576 gives "0 MB". A non-numeric string makes Long.parseLong throw.
     */
    public static String formatSize(String size) {
        if (Base.debugLevel >= 3) {
            return StringUtils.concat(size, " B");
        } else {
            long size1 = Long.parseLong(size) / 1024 / 1024;
            return size1 + " MB";
        }
    }

    @Override
    public final void onDownloadInfo(final String partProgress, final String total, final String downloadedSize, final String remainingSize, final String downloadedTextProgressCaptured, final boolean isPartProgress) {
        // All progress values go to a DcfReaderTask that runs on the main thread through handler.
        handler.post(new DcfReaderTask(this, total, downloadedSize, remainingSize, downloadedTextProgressCaptured, partProgress, isPartProgress));
    }

    /**
     * Resets the static status and drops both downloaders so the next launch starts over. It then
     * returns RESULT_OK with extras: on restart, the restart flag plus the nodata flag if the
     * launch intent carried it; on failure, one of two failure flags chosen by that same nodata
     * flag. With no activity, only the reset happens.
     */
    public final void finishWithResult(boolean restart) {
        wizardStatus = WizardStatus.STATUS_NOT_STARTED;
        dcfDownloader = null;
        dataDownloader = null;
        Activity activity = getActivity();
        if (activity != null) {
            if (restart) {
                Intent result = new Intent();
                result.putExtra(getString(R.string.extra_restart), true);
                if (activity.getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
                    result.putExtra(getString(R.string.extra_downloader_nodata), true);

                activity.setResult(Activity.RESULT_OK, result);
            } else {
                Intent result = new Intent();
                if (activity.getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
                    result.putExtra(getString(R.string.extra_downloader_nodata_failed), true);
                else
                    result.putExtra(getString(R.string.extra_downloader_failed), true);

                activity.setResult(Activity.RESULT_OK, result);
            }

            activity.finish();
        }
    }

    /**
     * Reveals the success or failure icon on page 4 and runs two animations together: alpha from 0
     * to 1 over 1500 ms and rotation from 180 to 0 degrees over 2000 ms, so the fade ends half a
     * second before the turn.
     */
    public final void showResultIcon(boolean success) {
        final float from = 0.0f, to = 1.0f;
        final long time = 1500;
        final float angleStart = 180f, angleEnd = 0f;

        ImageView icon = null;
        if (success) {
            icon = page4.findViewById(R.id.successIcon);
            icon.setVisibility(View.VISIBLE);

        } else {
            icon = page4.findViewById(R.id.unsuccessIcon);
            icon.setVisibility(View.VISIBLE);
        }

        AnimatorSet aset = new AnimatorSet();
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(icon, "alpha", from, to);
        animation1.setDuration(time);

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(icon, "rotation", angleStart, angleEnd);
        animation2.setDuration(2000);
        aset.play(animation1).with(animation2);
        aset.start();
    }

    /**
     * Either sends an interrupted download to the reconnect question or builds the summary page.
     * An incomplete result with no network keeps dataDownloader so it can be restarted. Any other
     * outcome drops it and lists the selected regions that had a download attempted.
     */
    public final void showDownloadResults(boolean completed, boolean showAddedLog) {
        MapManagerActivity activity = (MapManagerActivity) this.getActivity();

        if (activity == null)
            return;

        if(completed == false && !activity.isNetworkConnected())
        {
            wizardStatus = WizardStatus.STATUS_DOWNLOADING_DATA_NO_CONNECTION;
            processWizardStatus(false);
        }
        else {
            // With the static downloader cleared, a later STATUS_DOWNLOAD_DATA_PERMITTED would
            // create a new one instead of reconnecting to it.
            dataDownloader = null;

            if (completed == false)
                MapManagerActivity.log.error("Failed to download selected data");

            page1.setVisibility(View.GONE);
            page2.setVisibility(View.GONE);
            page3.setVisibility(View.GONE);
            page4.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            // The results page's action button leads to the STATUS_FINISHED branch of
            // processWizardStatus.
            actionButton = page4.findViewById(R.id.actionButton);
            if (actionButton != null)
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processWizardStatus(true);
                    }
                });

            Context context = getContext();
            if (context != null) {
                context.getResources();
            }

            toolbarTitle.setText(R.string.text_download_summary);
            resultsListView.setVisibility(View.GONE);

            // The list and the button stay hidden while the adapter is built and are shown again
            // afterwards.
            actionButton.setVisibility(View.GONE);

            // Regions that are not selected, are already up to date, or never started are left out
            // of the summary.
            List selectedRegions = new ArrayList<>();

            synchronized (regionsLock) {
                for (Iterator it = regionActions.iterator(); it.hasNext();) {
                    RegionAction action = (RegionAction) it.next();
                    if (!action.isSelected()
                            || action.result == RegionAction.DownloadResult.DOWNLOAD_UP_TO_DATE
                            || action.result == RegionAction.DownloadResult.DOWNLOAD_NOT_STARTED) {
                        continue;
                    }

                    selectedRegions.add(action);
                }
            }

            // Sorted by path with the default locale's collator, so the order follows locale rules
            // rather than raw character codes.
            final Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(selectedRegions, new Comparator<RegionAction>() {
                @Override
                public int compare(RegionAction a1, RegionAction a2) {
                    return collator.compare(a1.path, a2.path);
                }
            });

            ResultsListAdapter adapter = new ResultsListAdapter(getActivity(), ResultsListAdapter.ResultsType.RESULTS_DATA_DOWNLOAD, selectedRegions);
            resultsListView.setAdapter(adapter);

            // When false, as when a finished state is restored, the count restored in onCreate is
            // used instead. Counting again would double it.
            if (showAddedLog) {
                for (Iterator it = selectedRegions.iterator(); it.hasNext();) {
                    RegionAction action = (RegionAction) it.next();
                    MapManagerActivity.log.info(adapter.buildResultText(action, true));
                    if (action.result == RegionAction.DownloadResult.DOWNLOAD_SUCCESS) {
                        downloadedRegionsCount++;
                    }
                }
            }

            resultsListView.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.VISIBLE);

            wizardStatus = WizardStatus.STATUS_FINISHED;

            // The success icon appears only if every listed region succeeded: 3 of 3 gives
            // success, 2 of 3 gives failure. An empty list compares 0 with 0 and also shows
            // success.
            if (downloadedRegionsCount == selectedRegions.size())
                showResultIcon(true);
            else
                showResultIcon(false);
        }
    }

    @Override
    public final void onTargetDirectoryFailed() {
        // Callback for a target directory that could not be created. The wizard ends with a
        // failure result once the dialog is confirmed.
        CommonDlgs.okDialog(getActivity(),
                R.string.message_failed_to_create_target_directory,
                new CommonDlgs.onOkListener() {
                    @Override
                    protected void WhenOk() {
                        finishWithResult(false);
                    }
                }).show();
    }

    // Fragment overrides:
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys match onSaveInstanceState. Keys that were not saved fall back to false, null, 0 or
        // 0f.
        if (savedInstanceState != null) {
            orientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGED");
            dataToDownloadString = savedInstanceState.getString("DATA_TO_DOWNLOAD_SIZE");
            downloadedSizeString = savedInstanceState.getString("DOWNLOADED_DATA_SIZE");
            downloadedTextProgress = savedInstanceState.getString("DOWNLOADED_TEXT_PROGRESS");
            downloadedRegionsCount = savedInstanceState.getInt("DOWNLOADED_REGIONS_COUNT");
            downloadProgress = savedInstanceState.getFloat("DOWNLOADED_DATA_PROGRESS");
        }

        NavigatorApplication app = NavigatorApplication.instance;

        // Bound to the main looper, so work posted by the downloader callbacks runs where views
        // may be changed.
        handler = new Handler(Looper.getMainLooper());

        // Later checks override earlier ones. The config flag forces ads on; purchases or the
        // ad-free state can turn them off; a false mpfc_ads flag disables them; and the debug
        // preference forces them on again.
        if (Flavors.getBooleanConfig(this.getContext(), "force_ads", false))
            showAds = true;
        else if (app.getBillingHelper().hasPurchases(true))
            showAds = !app.getBillingHelper().isAdFree(getContext());
        else {
            app.getBillingHelper().isAdFree(getContext());
            showAds = !app.getBillingHelper().isAdFree(getContext());
        }

        Flavors.getBooleanConfig(this.getContext(), "external_ads", true);

        if (!Flavors.getBooleanConfig(this.getContext(), "mpfc_ads", true))
            showAds = false;

        // debugging option forcing the ads to be shown
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.cfg_force_show_ads), false))
            showAds = true;

        // Asked only for non-full versions, once per process through adsChecked, and only when
        // canDownloadMaps is true. Yes finishes the activity with the start-shop extra, and No
        // keeps the wizard running.
        if (!app.getBillingHelper().isFullVersion()) {
            if (adsChecked == false) {
                adsChecked = true;
                if (canDownloadMaps()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        CommonDlgs.customQuestionDialog(activity,
                                R.string.map_manager,
                                R.string.text_question_buy_upgrade,
                                0, 0, -1, new CommonDlgs.onQuestionButton() {
                                    @Override
                                    public void onNo() {
                                    }

                                    @Override
                                    public void onYes() {
                                        // start AShop (will finish this activity as well)
                                        Activity activity = DownloadFragment.this.getActivity();
                                        if (activity != null) {
                                            Intent startAShop = new Intent();
                                            startAShop.putExtra(DownloadFragment.this.getString(R.string.extra_start_ashop), true);
                                            activity.setResult(Activity.RESULT_OK, startAShop);
                                            activity.finish();
                                        }
                                    }

                                    @Override
                                    public void onCheckBoxChanged(boolean enabled) {
                                    }
                                }).show();
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved bundle only decides whether to preselect a continent. The wizard itself
        // resumes from the static status.
        this.hasSavedState = (savedInstanceState != null);

        // get download type from persistent storage
        String dataSource = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.cfg_download_type), Integer.toString(0));
        // The preference is stored as a string. Values outside 0..1 become DOWNLOAD_DIRECT, so "5"
        // maps to index 1, and a non-numeric value makes parseInt throw.
        int value = Integer.parseInt(dataSource);
        if(value < 0 || value > DataDownloadType.DOWNLOAD_DIRECT.ordinal())
        {
            value = DataDownloadType.DOWNLOAD_DIRECT.ordinal();
        }

        downloadType = DataDownloadType.values()[value];

        earlyMapsEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.cfg_app_early_maps), false);

        View root = inflater.inflate(R.layout.fragment_download, container, false);
        page1 = root.findViewById(R.id.downloader_page1);
        page2 = root.findViewById(R.id.downloader_page2);
        page3 = root.findViewById(R.id.downloader_page3);
        page4 = root.findViewById(R.id.downloader_page4);
        searchLayout = root.findViewById(R.id.llh_search);
        toolbarTitle = root.findViewById(R.id.toolbar_title);
        searchEdit = root.findViewById(R.id.inputEdit);
        toolbar = root.findViewById(R.id.my_toolbar);
        statusText = page1.findViewById(R.id.statusTextView);
        dcfProgressBar = page1.findViewById(R.id.downloadDCFProgressBar);
        regionsListView = page2.findViewById(R.id.regionsExpandableListView);
        unknownTimeProgressBar = page3.findViewById(R.id.unknownTimeProgressBar);
        partProgressText = page3.findViewById(R.id.partProgressTextView);
        circularProgressBar = page3.findViewById(R.id.custom_progressBar);
        downloadedSizeText = page3.findViewById(R.id.downloadedDataSize);
        dataToDownloadText = page3.findViewById(R.id.dataToDownloadSize);

        resultsListView = page4.findViewById(R.id.resultsListView);

        // check if the view can display ads
        ViewGroup rootLayout = page3.findViewById(R.id.progressLayout);
        // Creating and inserting the web view are both guarded. If creation fails, the ad area
        // stays empty. A failed addView still leaves adView set, so its visibility is configured
        // below.
        WebView adView = null;
        ViewGroup paddingView = rootLayout.findViewById(R.id.mpfcad);
        Context context = getContext();

        if (paddingView != null && context != null) {
            try {
                adView = new WebView(context);
            } catch (Exception e) { // did we create the ad correctly?
                adView = null;
            }
            if (adView != null) {
                try {
                    paddingView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } catch (Exception e) {
                    // the view is still used when it cannot be added
                }
            }
        }

        if (adView != null) {
            if (showAds) {
                try {
                    adView.setVisibility(View.VISIBLE);
                    adView.clearCache(true);

                    // One of two pages is loaded, depending on whether a promotion is active. The
                    // cache is cleared first so the current page is fetched again.
                    if (Discounts.isPromoActive()) {
                        adView.loadUrl("https://www.navigator.example/february-2025-ad.html");
                    } else {
                        adView.loadUrl("https://static.navigator.example/android-ads/");

                    }

                    adView.getSettings().setJavaScriptEnabled(true);
                    // Returning false lets every link load inside the web view itself rather than
                    // being handed to another app.
                    adView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                } catch (Exception e) { // did we use the view correctly?
                    e.printStackTrace();
                }
            } else
                adView.setVisibility(View.GONE);
        }

        // A first launch starts the DCF download. Otherwise the status left by the previous
        // instance is adjusted so processWizardStatus redoes the interrupted step.
        if (wizardStatus == WizardStatus.STATUS_NOT_STARTED) {
            showDcfPage();
            wizardStatus = WizardStatus.STATUS_START_DCF_DOWNLOAD;
            processWizardStatus(false);
        } else {
            switch (wizardStatus)
            {
            case STATUS_DOWNLOADING_DCF:
                showDcfPage();
                break;

            case STATUS_WAITING_FOR_DOWNLOAD_DATA_PERMISSION:
                wizardStatus = WizardStatus.STATUS_REGIONS_SELECTED;
                break;

            case STATUS_DOWNLOADING_DATA:
                wizardStatus = WizardStatus.STATUS_DOWNLOAD_DATA_PERMITTED;
                break;

            case STATUS_FINISHED:
                // Finished results are rebuilt without logging or counting, relying on the count
                // restored in onCreate.
                showDownloadResults(true, false);
                return root;

            default:
                break;
            }
            processWizardStatus(false);
        }

        MpfcActivity.setupToolbar(toolbar, root.findViewById(R.id.downloader_container), true, null, getResources());

        return root;
    }

    @Override
    public final void onDestroy() {
        // Only the listener is detached. The static downloader object stays, and a later instance
        // reconnects to it in the STATUS_DOWNLOAD_DATA_PERMITTED branch.
        DownloaderData localDataDownloader = dataDownloader;
        if (localDataDownloader != null)
            localDataDownloader.listener = null;

        super.onDestroy();
    }

    @Override
    public final void processWizardStatus(boolean userInvoked) {
        // One state-machine step: it reads the static status, updates the UI, starts work and
        // usually leaves a new status for the next call. userInvoked marks calls from the action
        // buttons, onProceed and the back press.
        Context context = getContext();
        NavigatorApplication app = NavigatorApplication.instance;

        // The region page's button arrives as a user call in STATUS_DCF_DOWNLOADED. Promoting the
        // status here makes the same call validate the selection.
        if(userInvoked && wizardStatus == WizardStatus.STATUS_DCF_DOWNLOADED)
        {
            wizardStatus = WizardStatus.STATUS_REGIONS_SELECTED;
        }

        switch (wizardStatus) {
        case STATUS_START_DCF_DOWNLOAD:
        {
            // Without a data set there is nothing to request, so the wizard ends at once with a
            // failure result.
            if(app.isDataSetUnset())
            {
                LogCore log = MapManagerActivity.log;
                if (log != null)
                    log.error("Error starting DCF download - MISSING data set");
                Toast.makeText(super.getContext(), getString(R.string.text_crash_on_init), Toast.LENGTH_LONG).show();
                finishWithResult(false);
                break;
            }

            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.text_downloading_dcf);
            // A new DownloaderDcf is made per attempt, so each retry from onLocationsLoaded begins
            // with a fresh one.
            dcfDownloader = new DownloaderDcf(this);

            wizardStatus = WizardStatus.STATUS_DOWNLOADING_DCF;
            MapManagerActivity.log.info("Reading DCF location from http://android.navigator.example/pn_update/getAddr/hybrid_11_0.php started");

            dcfProgressBar.setVisibility(View.VISIBLE);

            // Data source: "osm" for OSM data, "gp_purchases" when store purchases exist,
            // otherwise "ta".
            String dataSource = app.isOsmDataSet() ? "osm" : (NavigatorApplication.instance.getBillingHelper().hasPurchases(false) ? "gp_purchases" : "ta");
            dcfDownloader.readDcf(getActivity(), MapManagerActivity.loadActivationCode(app,false), NavigatorApplication.getAppVersion(app), dataSource, DcfReader.DataVersionType.Purchased, earlyMapsEnabled);
            break;
        }
        // Re-entered after recreation. Only the status views are restored; no new request is
        // started.
        case STATUS_DOWNLOADING_DCF:
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.text_downloading_dcf);
            dcfProgressBar.setVisibility(View.VISIBLE);
            break;
        case STATUS_DCF_DOWNLOADED:
        {
            page1.setVisibility(View.GONE);
            page2.setVisibility(View.VISIBLE);
            page3.setVisibility(View.GONE);
            page4.setVisibility(View.GONE);

            searchLayout.setVisibility(View.VISIBLE);

            toolbarTitle.setVisibility(View.GONE);

            // Each keystroke rebuilds the adapter's filtered list and redraws the visible rows.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    regionsAdapter.buildFilteredRegions(s.toString());
                    regionsListView.invalidateViews();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            actionButton = page2.findViewById(R.id.actionButton);
            if(actionButton != null)
                actionButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        processWizardStatus(true);
                    }});

            // USB import uses request code 39. Without an entered product key, a key dialog is
            // shown first, and UsbActivationListener starts the import after a valid activation.
            usbImportButton = page2.findViewById(R.id.usbStickImportButton);
            // Read once when the page is built. A key entered later changes the click behaviour
            // only after the page is built again.
            final boolean haveActivationKey = context != null
                    ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getString(R.string.cfg_app_product_key_entered), false)
                    : false;

            usbImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;

                    if (haveActivationKey) {
                        activity.startActivityForResult(new Intent(activity, NavigatorUsbDataImport.class), 39);
                    } else {
                        // the import is started once a product key is activated
                        KeyInsertDialogFragment dialog = new KeyInsertDialogFragment();
                        dialog.activationListener = new UsbActivationListener(DownloadFragment.this, context, dialog);
                        dialog.show(activity.getSupportFragmentManager(), null);
                    }
                }
            });

            // display correct title
            int title = app.isOsmDataSet() ? R.string.dataset_osm : R.string.dataset_ta;
            if (context != null) {
                searchEdit.setHint(context.getString(R.string.search) + " - " + context.getString(title));
            }

            if (context != null) {
                context.getResources();
            }

            // With a pending code, every entry is first reset: installed ones to ACTION_REMOVE and
            // others to ACTION_NONE, both with false. The entry whose code equals the pending code
            // then gets ACTION_DOWNLOAD with true, and the wizard skips both the region page and
            // the confirm dialog.
            if (pendingRegionCode != null && pendingRegionCode.isEmpty() == false) {
                synchronized (regionsLock) {
                    for (Iterator it = regionActions.iterator(); it.hasNext();) {
                        RegionAction action = (RegionAction) it.next();
                        if (action.isInstalled() == true)
                            action.setAction(RegionAction.ActionType.ACTION_REMOVE, false);
                        else
                            action.setAction(RegionAction.ActionType.ACTION_NONE, false);

                        if (pendingRegionCode != null && pendingRegionCode.isEmpty() == false
                                && action.code.isEmpty() == false && action.code.equals(pendingRegionCode))
                            action.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
                    }
                }

                wizardStatus = WizardStatus.STATUS_DOWNLOAD_DATA_PERMITTED;
                processWizardStatus(false);
            } else if(regionsAdapter == null) {
                regionsAdapter = new RegionsExpandableListAdapter((MapManagerActivity) getActivity());
                synchronized (regionsLock) {
                    regionsAdapter.setRegions(getActivity(), regionActions);
                }

                regionsListView.setAdapter(regionsAdapter);

                // The current continent is preselected only for non-OSM data on a fresh start, not
                // when a saved state exists.
                if (!app.isOsmDataSet() && hasSavedState == false)
                    regionsAdapter.selectContinent(app.continent);
            }
        }
            break;

            case STATUS_REGIONS_SELECTED:
            {
                // Sound entries set only the sound flag. Required data and the speed-camera entry
                // set only the something-selected flag. Any other selected entry sets both that
                // flag and the map flag. All three are needed: selecting only a sound shows the
                // no-data message, and maps without sound show the no-sound message. The status
                // stays unchanged, so the next button press checks again.
                boolean mapSelected = false;
                boolean soundSelected = false;
                boolean sthSelected = false;

                synchronized (regionsLock) {
                    for (Iterator it = regionActions.iterator(); it.hasNext();) {
                        RegionAction action = (RegionAction) it.next();
                        if (action.isSelected()) {
                            if (action.type == RegionDcf.RegionType.REGION_SOUND) {
                                soundSelected = true;
                                continue;
                            }

                            if (action.type == RegionDcf.RegionType.REGION_REQUIRED
                                || action.code.equals("speedcamera")) {
                                sthSelected = true;
                                continue;
                            }

                            sthSelected = true;
                            mapSelected = true;
                        }
                    }
                }

                if (sthSelected == false) {
                    CommonDlgs.messageDialog(getActivity(), R.string.text_no_data_selected_to_downlaod).show();
                    MapManagerActivity.log.info("No data to download selected");
                } else if (mapSelected == false) {
                    CommonDlgs.messageDialog(getActivity(), R.string.text_no_map_data_selected_to_downlaod).show();
                    MapManagerActivity.log.info("No map data to download selected");
                } else if (soundSelected == false) {
                    CommonDlgs.messageDialog(getActivity(), R.string.text_no_sound_selected).show();
                    MapManagerActivity.log.info("No sound to download selected");
                } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        LayoutInflater layoutInflater = (LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = layoutInflater.inflate(R.layout.downloader_data_type, null);
                        final TextView newData = v.findViewById(R.id.newDataTextView);
                        final CheckBox updatedData = v.findViewById(R.id.checkBoxUpdatedData);
                        final TextView missingSpace = v.findViewById(R.id.missingSpaceTextView);

                        // When checkDataSpace returns false because nothing is newer than what is
                        // installed, the status stays at STATUS_REGIONS_SELECTED and its own
                        // dialog offers to exit.
                        if(!checkDataSpace(true, newData, updatedData, missingSpace))
                        {
                            break;
                        }

                        String questionResource = getResources().getString(R.string.text_question_download_data);
                        builder.setMessage(questionResource);

                        // Toggling the updated-data box recomputes the space estimate without
                        // resetting the checkbox.
                        updatedData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                updatedDataSelected = isChecked;
                                checkDataSpace(false, newData, updatedData, missingSpace);
                            }
                        });
                        // Yes reads the checkbox once more and starts the download through the
                        // next step. No only sets the status back; the page is not redrawn.
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updatedDataSelected = updatedData.isChecked();
                                wizardStatus = WizardStatus.STATUS_DOWNLOAD_DATA_PERMITTED;
                                processWizardStatus(false);
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wizardStatus = WizardStatus.STATUS_DCF_DOWNLOADED;
                            }
                        });
                        builder.setView(v);
                        // The dialog cannot be dismissed without a choice, so one of the two
                        // buttons always decides the next status.
                        builder.setCancelable(false);

                        builder.create().show();

                    // Set right after show(), before the user answers, because show() does not
                    // block; the buttons then move the status on.
                    wizardStatus = WizardStatus.STATUS_WAITING_FOR_DOWNLOAD_DATA_PERMISSION;
                }
            }
            break;

        case STATUS_DOWNLOAD_DATA_PERMITTED:
        {
            // Starts a new DownloaderData with the shared region lists. If one survived a
            // recreation, this fragment only becomes its listener again. The action button is then
            // tinted with the theme's incorrect colour, because pressing it now asks whether to
            // cancel.
            showProgressPage();

            wizardStatus = WizardStatus.STATUS_DOWNLOADING_DATA;

            if (dataDownloader == null) {
                // start the downloader
                dataDownloader = new DownloaderData(this);

                // The lists are handed over inside regionsLock, so onLocationsLoaded cannot swap
                // them at the same moment.
                synchronized (regionsLock) {
                    dataDownloader.start((MapManagerActivity)getActivity(),
                            downloadType,
                            includeBaseData,
                            updatedDataSelected,
                            app.getInstallation().getMapsDir().getAbsolutePath(),
                            new File(app.getInstallation().resourcesDir, "temp").getAbsolutePath(),
                            regionActions,
                            extraRegionList,
                            app.isOsmDataSet());
                }
            } else {
                dataDownloader.listener = this;

                MapManagerActivity.log.info("Data download resumed");
            }

            // pause or cancel downloading
            actionButton.getBackground().setColorFilter(MapActivity.instance.resolveThemeAttribute(R.attr.incorrect), PorterDuff.Mode.MULTIPLY);
            actionButton.setVisibility(View.VISIBLE);
            break;
        }
        case STATUS_DOWNLOADING_DATA:
            // A button press asks whether to cancel, and Yes only sets STATUS_CANCELED. The first
            // call after a restore from saved state just clears orientationChanged, and a press
            // arriving then is absorbed.
            if(!orientationChanged && userInvoked) {
                CommonDlgs.questionDialog(getActivity(),
                        R.string.map_manager,
                        R.string.text_question_cancel_download,
                        new CommonDlgs.onQuestionButton() {
                            @Override
                            public void onNo() {
                            }

                            @Override
                            public void onYes() {
                                wizardStatus = WizardStatus.STATUS_CANCELED;
                            }

                            @Override
                            public void onCheckBoxChanged(boolean enabled) {
                            }
                        }).show();
                break;
            }
            orientationChanged = false;
            break;
        // Yes moves to STATUS_WAITING_FOR_RECONNECT and checks the network at once; No ends the
        // wizard with a failure result.
        case STATUS_DOWNLOADING_DATA_NO_CONNECTION:
        {
            // show message dialog
            CommonDlgs.questionDialog(getActivity(), R.string.map_manager, R.string.text_question_resume_download,
                    new CommonDlgs.onQuestionButton() {

                        @Override
                        public void onNo() {
                            finishWithResult(false);
                        }

                        @Override
                        public void onYes() {
                            wizardStatus = WizardStatus.STATUS_WAITING_FOR_RECONNECT;
                            processWizardStatus(false);
                        }

                        @Override
                        public void onCheckBoxChanged(boolean enabled) {
                        }
                    }).show();
            break;
        }
        // Once the activity reports a connection, the kept downloader is restarted with the same
        // arguments. Without a connection nothing happens and the status stays. Without a
        // downloader, the status becomes STATUS_DOWNLOAD_DATA_PERMITTED for the next call.
        case STATUS_WAITING_FOR_RECONNECT:
        {
            MapManagerActivity activity = (MapManagerActivity) getActivity();
            if (activity != null && activity.isNetworkConnected()) {
                if (dataDownloader != null) {
                    showProgressPage();

                    wizardStatus = WizardStatus.STATUS_DOWNLOADING_DATA;

                    MapManagerActivity.log.info("Data download restarting");

                    synchronized (regionsLock) {
                        dataDownloader.start((MapManagerActivity)getActivity(),
                                downloadType,
                                includeBaseData,
                                updatedDataSelected,
                                app.getInstallation().getMapsDir().getAbsolutePath(),
                                new File(app.getInstallation().resourcesDir, "temp").getAbsolutePath(),
                                regionActions,
                                extraRegionList,
                                app.isOsmDataSet());
                    }

                    actionButton.getBackground().setColorFilter(MapActivity.instance.resolveThemeAttribute(R.attr.incorrect), PorterDuff.Mode.MULTIPLY);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    wizardStatus = WizardStatus.STATUS_DOWNLOAD_DATA_PERMITTED;
                }
            }
            break;
        }
        case STATUS_FINISHED:
            // Reached from the results page button; it closes the activity, asking the caller to
            // restart.
            finishWithResult(true);
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Returns true only in STATUS_DOWNLOADING_DATA, where back is routed to the cancel
        // question. During the DCF stage, back cancels and closes the activity. In the other
        // unfinished states it closes the activity unless the SUBREGIONS picker is visible. Once
        // finished, it does nothing here. The nodata-cancelled extra is set only when the launch
        // intent carried the nodata flag.
        WizardStatus status = wizardStatus;
        if(status == WizardStatus.STATUS_DOWNLOADING_DCF) // cancel DCF downloading
        {
            wizardStatus = WizardStatus.STATUS_CANCELED;

            Activity activity = getActivity();
            if(activity != null)
            {
                if(activity.getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
                {
                    Intent result = new Intent();
                    result.putExtra(getString(R.string.extra_downloader_nodata_cancelled), true);
                    activity.setResult(Activity.RESULT_OK, result);
                }

                activity.finish();
            }
            return false;
        }

        if(status == WizardStatus.STATUS_DOWNLOADING_DATA) // cancel data downloading
        {
            processWizardStatus(true);
            return true;
        }

        if(status != WizardStatus.STATUS_FINISHED)
        {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = (SubRegionsPicker) fragmentManager.findFragmentByTag("SUBREGIONS");
                // A visible sub-region picker makes this return false without closing the
                // activity.
                if (fragment != null && fragment.isVisible())
                    return false;
            }

            Activity activity = getActivity();
            if(activity.getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
            {
                Intent result = new Intent();
                result.putExtra(getString(R.string.extra_downloader_nodata_cancelled), true);
                activity.setResult(Activity.RESULT_OK, result);
            }

            activity.finish();
        }
        return false;
    }

    @Override
    public final void onProceed() {
        // Same effect as pressing the current page's action button.
        processWizardStatus(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Progress texts and the bar value are saved only while data is downloading.
        // ORIENTATION_CHANGED is set with them, so the next processWizardStatus call clears that
        // flag and a button press arriving then does not ask to cancel. The region count is saved
        // only after finishing.
        if (wizardStatus == WizardStatus.STATUS_DOWNLOADING_DATA) {
            outState.putBoolean("ORIENTATION_CHANGED", true);

            outState.putString("DATA_TO_DOWNLOAD_SIZE", dataToDownloadText.getText().toString());
            outState.putString("DOWNLOADED_DATA_SIZE", downloadedSizeText.getText().toString());
            outState.putString("DOWNLOADED_TEXT_PROGRESS", partProgressText.getText().toString());
            outState.putFloat("DOWNLOADED_DATA_PROGRESS", circularProgressBar.getProgress());
        }

        if (wizardStatus == WizardStatus.STATUS_FINISHED) {
            outState.putInt("DOWNLOADED_REGIONS_COUNT", downloadedRegionsCount);
        }
    }

    /**
     * Sums the sizes of selected entries newer than the installed version, fills the dialog
     * labels, and shows a missing-space line when free space is short. It returns false only when
     * nothing needs downloading, after offering to exit. A space shortfall still returns true.
     */
    public final boolean checkDataSpace(boolean updateCheckBox, TextView dataToDownload, CheckBox updatedData, TextView missingSpace) {
        boolean useData = true;

        NavigatorApplication app = NavigatorApplication.instance;

        long spaceNeeded = 0;
        long updatedDataSpace = 0;
        long updatedSpaceNeeded = 0;
        long maxDataSpace = 0;

        synchronized (regionsLock) {
            for (Iterator it = regionActions.iterator(); it.hasNext();) {
                RegionAction action = (RegionAction) it.next();
                if (!action.isSelected()
                        || action.version <= action.installedVersion) {
                    continue;
                }

                // An entry with a negative installedVersion counts fully as new data. An installed
                // but outdated entry adds its full size to the update total, sets maxDataSpace if
                // it is the largest so far, and adds only its growth over the local file to
                // updatedSpaceNeeded.
                if (action.installedVersion < 0) {
                    spaceNeeded += action.size;
                } else if (action.version > action.installedVersion) {
                    // localSize is cached on the action. A negative value triggers one read of the
                    // file length, and File.length gives 0 for a missing file.
                    if(action.localSize < 0)
                        action.localSize = new File(app.getInstallation().getMapsDir().getAbsolutePath(), action.fileName).length();

                    updatedDataSpace += action.size;

                    if(action.size > maxDataSpace)
                        maxDataSpace = action.size;

                    if(action.size > action.localSize)
                        updatedSpaceNeeded += action.size - action.localSize;
                }
            }
        }

        if((spaceNeeded + updatedDataSpace) == 0) {
            CommonDlgs.customQuestionDialog(getActivity(),
                    R.string.map_manager,
                    R.string.text_all_selected_data_up_to_date,
                    android.R.string.cancel,
                    R.string.text_exit,
                    -1,
                    new CommonDlgs.onQuestionButton() {
                        @Override
                        public void onNo() {
                            finishWithResult(false);
                        }

                        @Override
                        public void onYes() {
                        }

                        @Override
                        public void onCheckBoxChanged(boolean enabled) {
                        }
                    }).show();

            return false;
        }

        String newDataSize = Format.fileSize(false, spaceNeeded);
        String updatedDataSize = Format.fileSize(false, updatedDataSpace);
        dataToDownload.setText(getResources().getString(R.string.text_new_data) + ": " + newDataSize);
        updatedData.setText(getResources().getString(R.string.text_updated_data) + ": " + updatedDataSize);

        // On the first call the checkbox is ticked when updates exist and hidden otherwise, which
        // also sets updatedDataSelected. Later calls only copy the field into an enabled checkbox.
        if(updateCheckBox)
        {
            if(updatedDataSpace > 0) {
                updatedData.setChecked(true);
                updatedDataSelected = true;
            }
            else {
                updatedData.setVisibility(View.GONE);
                updatedDataSelected = false;
            }
        }
        else if(updatedData.isEnabled())
        {
            updatedData.setChecked(updatedDataSelected);
        }

        // The maps directory is created first so free space is measured on it.
        File targetDir = app.getInstallation().getMapsDir();
        if(!targetDir.exists())
            targetDir.mkdirs();

        long availableSpace = Installation.freeSpace(app.getInstallation().getMapsDir());
        long maxSpaceNeeded = 0;

        // Example: 300 MB of new data plus one 250 MB update replacing a 200 MB file gives
        // spaceNeeded 300, maxDataSpace 250 and updatedSpaceNeeded 50. That requires 600 MB with
        // updates selected and 300 MB without, so 500 MB free shows 100 MB missing when updates
        // are included.
        if(includeBaseData)
            maxSpaceNeeded += spaceNeeded;

        if(updatedDataSelected)
            maxSpaceNeeded += maxDataSpace + updatedSpaceNeeded;

        if(availableSpace < maxSpaceNeeded)
        {
            String missingSpaceString = Format.fileSize(false, (maxSpaceNeeded - availableSpace));
            missingSpace.setText(getResources().getString(R.string.text_question_download_data_no_space) + " (" + missingSpaceString + " " + getResources().getString(R.string.text_bytes_missing) + ")");
            missingSpace.setVisibility(View.VISIBLE);
        } else {
            missingSpace.setVisibility(View.GONE);
        }

        return useData;
    }
}
