/*
 * Shows an in-app shop that lists map regions and other products as an expandable, multi-level
 * list, and returns what was bought to the calling activity. onCreateView shows a progress bar and
 * starts reading the "purchase" DCF with this fragment as listener. A successful load reaches
 * onLocationsLoaded, which calls showPurchaseItems to build the category tree and attach the
 * adapter. Errors go to onError, which either reads the content on a worker thread or re-reads the
 * DCF once. Purchase callbacks set flags that handleBackPressed later turns into result extras,
 * while the static wizardStatus is reset by initFragment and closed out by onWebClientFinished.
 */
package com.altevo.navigator.mapmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.altevo.navigator.Installation;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator.billing.MapPriceInfo;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.billing.TtData;
import com.altevo.navigator.mapmanager.region.RegionStatus;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.DcfContentReader;
import unnamed.ShopListItemComparator;
import unnamed.DialogClickHandler;

/**
 * Three callback roles meet here: map-manager navigation (back press, init), DCF download results
 * (locations loaded, errors) and purchase events, all sharing the fields below.
 */
public class BuyFragmentGP extends Fragment implements MapManagerFragmentInterface, DownloaderDcf.DcfListener, NewPurchaseListener {

    /**
     * Of these states, the shown code only tests for STATUS_BUYING, writes STATUS_NOT_STARTED in
     * initFragment and writes STATUS_FINISHED in onWebClientFinished.
     */
    public enum WizardStatus {
        STATUS_NOT_STARTED,
        STATUS_BUYING,
        STATUS_CANCELED,
        STATUS_FINISHED
    };

    /**
     * Static, so the value is shared by every instance of this fragment and outlives a single
     * view; initFragment must run to reset it before a new session.
     */
    public static WizardStatus wizardStatus = WizardStatus.STATUS_NOT_STARTED;

    public MultiLevelRecyclerView recyclerView;

    /**
     * Holds the raw location list from the last non-empty DCF load, assigned just before the list
     * is built.
     */
    public ArrayList purchaseList;
    /**
     * Limits the empty-error path in onError to a single re-read of the DCF; a second empty error
     * shows the warning dialog instead.
     */
    public boolean retried = false;

    public ProgressBar progressBar;

    /**
     * Set by onPurchaseStarted and read only in handleBackPressed, where a map purchase outranks a
     * traffic purchase.
     */
    public boolean mapPurchased = false;
    public boolean trafficPurchased = false;

    /**
     * Chooses the activity result from the launch intent and the purchase flags, then always
     * finishes the activity; returns false in every case, and only skips finishing when the
     * fragment has no activity. Example: with both mapPurchased and trafficPurchased true, only
     * the map-purchase and restart extras are sent.
     */
    @Override
    public boolean handleBackPressed() {
        Activity act = getActivity();
        if (act == null)
            return false;

        // A launch flagged as "no data" always reports the cancelled flag, with purchase extras
        // added on top.
        if (act.getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false)) {
            Intent data_back = new Intent();
            data_back.putExtra(getString(R.string.extra_downloader_nodata_cancelled), true);

            if (mapPurchased) {
                data_back.putExtra(getString(R.string.extra_map_purchase), true); //also set restart flag
                data_back.putExtra(getString(R.string.extra_restart), true);
            }
            else if (trafficPurchased)
                data_back.putExtra(getString(R.string.extra_traffic_purchase), true);

            act.setResult(Activity.RESULT_OK, data_back);
        }
        else if (mapPurchased) {
            Intent data_back = new Intent();
            data_back.putExtra(getString(R.string.extra_map_purchase), true); //also set restart flag
            data_back.putExtra(getString(R.string.extra_restart), true);
            act.setResult(Activity.RESULT_OK, data_back);
        }
        else if (trafficPurchased) {
            Intent data_back = new Intent();
            data_back.putExtra(getString(R.string.extra_traffic_purchase), true);
            act.setResult(Activity.RESULT_OK, data_back);
        }
        else if (act.getIntent().getBooleanExtra(getString(R.string.extra_downloader_from_download_to_ashop), false)) {
            Intent data_back = new Intent();
            data_back.putExtra(getString(R.string.extra_downloader_from_download_to_ashop), true);
            act.setResult(Activity.RESULT_OK, data_back);
        }

        act.finish();
        return false;
    }

    /**
     * Ignores the event unless it signals completion while a purchase is in progress; setting
     * FINISHED before finishing makes any repeated callback a no-op.
     */
    @Override
    public void onWebClientFinished(boolean finished)
    {
        if (!finished || wizardStatus != WizardStatus.STATUS_BUYING)
            return;
        // continue based on "status" state variable
        MapManagerActivity.log.write("e-shop web client finished - continueBasedOnCurrentStatus");
        wizardStatus = WizardStatus.STATUS_FINISHED;

        // close this page and return to map manager
        final Activity act = getActivity();
        if (act != null)
            act.finish();
    }

    /**
     * Builds the shop tree from the DCF items: an "offer" title with car maps, truck maps and the
     * OTIS category, and a "purchased" title with whole-continent map items and purchased OTIS
     * items. A title or category is added only when it has children, so empty sections disappear
     * from the list.
     */
    public void showPurchaseItems(Context context, ArrayList content_items) {
        //combine existing items to shop items
        BuyContent buyContent = new BuyContent(content_items);

        //combine all existing map regions into shop list
        final HashMap<Pair<String,String>,List<BuyContentHelpers.SinglePurchaseItem>> availableStandardRegion2SinglePurchaseItem = new HashMap<>();
        final HashMap<Pair<String,String>,List<BuyContentHelpers.SinglePurchaseItem>> availableTruckRegion2SinglePurchaseItem = new HashMap<>();

        // Standard offers come from activeRegions; a region is skipped when either its standard or
        // its truck SKU is already owned, and is offered only when a standard price exists.
        for (Pair<String, String> regionPair : buyContent.activeRegions) {
            String regionId = regionPair.first;
            String regionName = regionPair.second;
            if (buyContent.billingHelper.isPurchased(PurchaseSKUs.regionSku(regionId, false))) continue; //standard
            if (buyContent.billingHelper.isPurchased(PurchaseSKUs.regionSku(regionId, true))) continue; //truck
            MapPriceInfo priceInfo = buyContent.billingHelper.getMapPriceInfo(regionId);
            // The SKU gets a ".discount" suffix when the price is discounted, so a discounted
            // region with id R is listed as regionSku(R, false) + ".discount".
            if (priceInfo.standardPrice != null) {
                //this is a currently available standard region
                BuyContentHelpers.SinglePurchaseItem new_item = new BuyContentHelpers.SinglePurchaseItem(
                        PurchaseSKUs.regionSku(regionId, false) + (priceInfo.standardDiscounted ? ".discount" : ""),
                        context.getString(R.string.ashop_all_countries),
                        null,
                        false,
                        priceInfo.standardPrice,
                        3,
                        true);

                // One item per region, keyed by the (id, name) pair; the list element is later
                // given its title and summary when the categories are built.
                List<BuyContentHelpers.SinglePurchaseItem> nil = Collections.singletonList(new_item);
                availableStandardRegion2SinglePurchaseItem.put(Pair.create(regionId, regionName), nil);
            }
        }

        // Truck offers scan allRegionPairs rather than activeRegions and skip only an owned truck
        // SKU, so a region with a standard purchase can still be offered as a truck map.
        for (Pair<String, String> regionPair : buyContent.allRegionPairs) {
            //go through all possible truck maps
            String regionId = regionPair.first;
            String regionName = regionPair.second;

            if (buyContent.billingHelper.isPurchased(PurchaseSKUs.regionSku(regionId, true))) continue;

            MapPriceInfo priceInfo = buyContent.billingHelper.getMapPriceInfo(regionId);
            if (priceInfo.truckPrice != null) {
                //this is a currently available truck region
                BuyContentHelpers.SinglePurchaseItem new_item = new BuyContentHelpers.SinglePurchaseItem(
                        PurchaseSKUs.regionSku(regionId, true) + (priceInfo.truckDiscounted ? ".discount" : ""),
                        context.getString(R.string.ashop_all_countries),
                        null,
                        false,
                        priceInfo.truckPrice,
                        3,
                        true);

                List<BuyContentHelpers.SinglePurchaseItem> nil = Collections.singletonList(new_item);
                availableTruckRegion2SinglePurchaseItem.put(Pair.create(regionId, regionName), nil);
            }
        }

        // The category is flagged when any discount is active, regardless of whether its own items
        // are discounted.
        BuyContentHelpers.CategoryItem new_category = new BuyContentHelpers.CategoryItem(context.getString(R.string.ashop_tt_car_maps), context.getString(R.string.ashop_tt_car_maps_description), Discounts.getActiveDiscounts() > 0);
        List<BuyContentHelpers.SinglePurchaseItem> regions = new ArrayList<>();
        // HashMap iteration order is unspecified, which is why the collected items are sorted
        // before they are shown.
        for (HashMap.Entry<Pair<String,String>,List<BuyContentHelpers.SinglePurchaseItem>> regItem : availableStandardRegion2SinglePurchaseItem.entrySet()) {
            // The summary joins the region's continent names with ", "; for entries A and B it
            // becomes "A, B", and a region with no continent list gets an empty summary.
            List<BuyContent.ContinentCountry> countries = buyContent.continentCountries.get(regItem.getKey().first);
            String continentCountry = "";
            if (countries != null) {
                for (BuyContent.ContinentCountry continentCountry_ : countries) {
                    if (!continentCountry.isEmpty()) continentCountry += ", ";
                    continentCountry += continentCountry_.continent;
                }
            }
            // Each map value is a singleton list, so get(0) is the only item.
            BuyContentHelpers.SinglePurchaseItem new_item = regItem.getValue().get(0);
            new_item.title = regItem.getKey().second;
            new_item.summary = continentCountry;
            new_item.upgradeAvailable = false; //no upgrade when buying standard maps
            regions.add(new_item);
        }

        if (!regions.isEmpty()) {
            // The second argument selects the comparator mode: 0 for the standard list, 1 for
            // truck and purchased lists.
            Collections.sort(regions, new ShopListItemComparator(buyContent, 0));
            new_category.children = new ArrayList<>(regions);
        }

        BuyContentHelpers.CategoryItem new_category2 = new BuyContentHelpers.CategoryItem(context.getString(R.string.ashop_tt_truck_maps), context.getString(R.string.ashop_tt_truck_maps_description), Discounts.getActiveDiscounts() > 0);
        List<BuyContentHelpers.SinglePurchaseItem> regionsTruck = new ArrayList<>();
        for (HashMap.Entry<Pair<String,String>,List<BuyContentHelpers.SinglePurchaseItem>> regItem : availableTruckRegion2SinglePurchaseItem.entrySet()) {
            List<BuyContent.ContinentCountry> countries = buyContent.continentCountries.get(regItem.getKey().first);
            String continentCountry = "";
            if (countries != null) {
                for (BuyContent.ContinentCountry continentCountry_ : countries) {
                    if (!continentCountry.isEmpty()) continentCountry += ", ";
                    // Truck summaries mark available continents bold and the rest italic with HTML
                    // tags; A available and B not gives "<b>A</b>, <i>B</i>".
                    if (continentCountry_.available)
                        continentCountry += "<b>" + continentCountry_.continent + "</b>";
                    else
                        continentCountry += "<i>" + continentCountry_.continent + "</i>";
                }
            }
            BuyContentHelpers.SinglePurchaseItem new_item = regItem.getValue().get(0);
            new_item.title = regItem.getKey().second;
            new_item.summary = continentCountry;
            new_item.upgradeAvailable = false;
            regionsTruck.add(new_item);
        }

        if (!regionsTruck.isEmpty()) {
            Collections.sort(regionsTruck, new ShopListItemComparator(buyContent, 1));
            new_category2.children = new ArrayList<>(regionsTruck);
        }

        // Car and truck categories are kept in that order and only when non-empty.
        ArrayList<RecyclerViewItem> tt_cat = new ArrayList<>();
        if (new_category.hasChildren()) {
            tt_cat.add(new_category);
        }
        if (new_category2.hasChildren()) {
            tt_cat.add(new_category2);
        }

        ArrayList<RecyclerViewItem> offer_cat = new ArrayList<>();
        // The false argument asks for the offer variant of the OTIS category; the purchased
        // variant is built below with true.
        RecyclerViewItem cat_otis = buyContent.buildOtisCategory(context, false);
        if (!tt_cat.isEmpty()) {
            offer_cat.addAll(tt_cat);
        }
        if (cat_otis != null && cat_otis.hasChildren()) {
            offer_cat.add(cat_otis);
        }

        // Appended to the titles of purchased truck items so they can be told apart from standard
        // ones with the same region name.
        String truckSuffix = " " + context.getString(R.string.truck);

        //fill purchased maps items
        ArrayList<RecyclerViewItem> purchased_categories = new ArrayList<>();

        HashMap<String, BuyContent.PurchasedContinentInfo> purchasedStandardMaps = new HashMap<>();
        HashMap<String, BuyContent.PurchasedContinentInfo> purchasedTruckMaps = new HashMap<>();

        //read info about purchased maps
        for (Pair<String, String> regionPair : buyContent.activeRegions) {
            //for every continent check now what is purchased
            RegionStatus.PurchaseStatus continentPurchased = RegionStatus.PurchaseStatus.NOT_PURCHASED;
            String regionId = regionPair.first;
            int versionMax = -1;
            if (buyContent.billingHelper.isPurchased(PurchaseSKUs.regionSku(regionId, true))) {
                continentPurchased = RegionStatus.PurchaseStatus.PURCHASED_TRUCK;
                versionMax = TtData.getDataVersion(context);
            }
            else if (buyContent.billingHelper.isPurchased(PurchaseSKUs.regionSku(regionId, false))) {
                continentPurchased = RegionStatus.PurchaseStatus.PURCHASED_STANDARD;
                versionMax = TtData.getDataVersion(context);
            }
            BuyContent.MapPurchaseInfo mapPurchaseInfo = new BuyContent.MapPurchaseInfo(continentPurchased, versionMax);

            // Only a truck purchase counts as a whole continent; a version of 0 or below keeps the
            // region out of both maps. Example: standard owned with data version 5 goes into
            // purchasedStandardMaps under the region id.
            int maxDateOfContinent = mapPurchaseInfo.version;
            boolean purchasedWholeContinent = mapPurchaseInfo.status == RegionStatus.PurchaseStatus.PURCHASED_TRUCK;
            if (mapPurchaseInfo.status == RegionStatus.PurchaseStatus.NOT_PURCHASED) {
                purchasedWholeContinent = false;
                maxDateOfContinent = -1;
            }
            if (maxDateOfContinent > 0 && !purchasedWholeContinent) {
                purchasedStandardMaps.put(regionPair.first, new BuyContent.PurchasedContinentInfo(regionPair.second, maxDateOfContinent));
            }
            if (maxDateOfContinent > 0 && purchasedWholeContinent) {
                purchasedTruckMaps.put(regionPair.first, new BuyContent.PurchasedContinentInfo(regionPair.second, maxDateOfContinent));
            }
        }

        List<BuyContentHelpers.SinglePurchaseItem> whole_continents_items = new ArrayList<>();

        // Owned truck regions become items with a versioned truck SKU, listed only when a truck
        // upgrade price exists and built with a null price.
        for (HashMap.Entry<String, BuyContent.PurchasedContinentInfo> item : purchasedTruckMaps.entrySet()) {
            //create shop items for purchased truck maps - these have TRUCK SKU
            String item_id_adjusted = PurchaseSKUs.versionedRegionSku(item.getValue().version, item.getKey(), true);
            MapPriceInfo priceInfo = buyContent.billingHelper.getMapPriceInfo(item.getKey());
            if (priceInfo.truckUpgradePrice != null) {
                BuyContentHelpers.SinglePurchaseItem new_item = new BuyContentHelpers.SinglePurchaseItem(
                        item_id_adjusted,
                        item.getValue().name + truckSuffix,
                        context.getString(R.string.ashop_whole_continent),
                        true,
                        null,
                        2,
                        false);
                whole_continents_items.add(new_item);
            }
        }

        // Same as the truck loop, using the standard versioned SKU and the standard upgrade price,
        // with the plain region name as title.
        for (HashMap.Entry<String, BuyContent.PurchasedContinentInfo> item : purchasedStandardMaps.entrySet()) {
            //create shop items for purchased standard maps - these have standard SKU
            String item_id_adjusted = PurchaseSKUs.versionedRegionSku(item.getValue().version, item.getKey(), false);
            MapPriceInfo priceInfo = buyContent.billingHelper.getMapPriceInfo(item.getKey());
            if (priceInfo.standardUpgradePrice != null) {
                BuyContentHelpers.SinglePurchaseItem new_item = new BuyContentHelpers.SinglePurchaseItem(
                        item_id_adjusted,
                        item.getValue().name,
                        context.getString(R.string.ashop_whole_continent),
                        true,
                        null,
                        2,
                        false);
                whole_continents_items.add(new_item);
            }
        }

        // Truck and standard purchased items are sorted together, so the final order comes only
        // from the comparator.
        if (!whole_continents_items.isEmpty()) {
            Collections.sort(whole_continents_items, new ShopListItemComparator(buyContent, 1));
        }

        List<BuyContentHelpers.SinglePurchaseItem> purchases = new ArrayList<>(whole_continents_items);

        // Purchased maps are never flagged as discounted.
        BuyContentHelpers.CategoryItem cat_purchased_maps = new BuyContentHelpers.CategoryItem(context.getString(R.string.ashop_maps), context.getString(R.string.ashop_maps_description), false);
        if (!purchases.isEmpty()) {
            cat_purchased_maps.children = new ArrayList<>(purchases);
        }

        RecyclerViewItem cat_purchased_otis = buyContent.buildOtisCategory(context, true);

        if (cat_purchased_maps.hasChildren()) {
            purchased_categories.add(cat_purchased_maps);
        }
        if (cat_purchased_otis != null && cat_purchased_otis.hasChildren()) purchased_categories.add(cat_purchased_otis);

        ArrayList<RecyclerViewItem> categories = new ArrayList<>();

        BuyContentHelpers.TitleItem upgrade_title = new BuyContentHelpers.TitleItem(context.getString(R.string.ashop_products_upgrades));
        BuyContentHelpers.TitleItem offer_title = new BuyContentHelpers.TitleItem(context.getString(R.string.ashop_products_offer));
        BuyContentHelpers.TitleItem purchased_title = new BuyContentHelpers.TitleItem(context.getString(R.string.ashop_purchased_products));

        if (!offer_cat.isEmpty()) offer_title.children = new ArrayList<>(offer_cat);
        if (!purchased_categories.isEmpty()) purchased_title.children = new ArrayList<>(purchased_categories);

        // Top-level order is upgrades, offer, purchased; expandItem below relies on these
        // positions.
        if (upgrade_title.hasChildren()) categories.add(upgrade_title);
        if (offer_title.hasChildren()) categories.add(offer_title);
        if (purchased_title.hasChildren()) categories.add(purchased_title);

        // With nothing to show, a message dialog is displayed and the progress bar stays visible
        // with the list hidden.
        if (categories.isEmpty()) {
            //no purchase items at all received
            CommonDlgs.createMessageDialog(getContext(), R.string.message_dcf_no_purchases, new DialogClickHandler(this, 1)).show();
            return;
        }

        //now set adapter
        ShopItemRecyclerViewAdapter adapter = new ShopItemRecyclerViewAdapter(categories, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.expandItem(2);
        recyclerView.expandItem(1);
        recyclerView.expandItem(0); //expand by default

        //remove progress bar, show items
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The flag is written before the dialog is shown, so the subscription info appears at most
        // once per install, even if the dialog is dismissed early.
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        if (!p.getBoolean(context.getString(R.string.cfg_subscription_info_displayed), false)) {
            //show info about subscriptions only once
            p.edit().putBoolean(context.getString(R.string.cfg_subscription_info_displayed), true).apply();
            CommonDlgs.createDialog(context,
                    0,
                    R.string.message_info_subscription,
                    0,
                    null).show();
        }
    }

    /**
     * Ignored when the fragment is detached; a null or empty location list is treated as a failed
     * download and shows the warning dialog instead of building the list.
     */
    @Override
    public void onLocationsLoaded(ArrayList locations, ArrayList countries) {
        Context ctx = getContext();
        if (ctx != null) {
            if (locations == null || locations.isEmpty()) {
                //failed to read purchases info
                FragmentActivity act = getActivity();
                if (act != null) {
                    CommonDlgs.createCaptionDialog(act,
                            R.string.warning_caption,
                            R.string.message_dcf_failed_to_download,
                            0,
                            new DialogClickHandler(act, 0)).show();
                }
            } else {
                purchaseList = locations;

                //go through all purchase items and build our list of purchasing options
                //it has following segments:
                //- "upgrades"
                //- "offer" in general list map items (standard, truck) and OTIS (RA)
                //- "purchased" separately show "whole continents" and OTIS (RA)
                showPurchaseItems(ctx, locations);
            }
        }
    }

    /**
     * Records which kind of purchase began, swaps the list for the progress bar, and posts a
     * PurchaseDelayRunnable one millisecond later on a Handler bound to the calling thread's
     * looper.
     */
    @Override
    public void onPurchaseStarted(PurchaseType type) {
        if (type == PurchaseType.MAP)
            mapPurchased = true;
        else if (type == PurchaseType.TRAFFIC)
            trafficPurchased = true;
        else if (type == PurchaseType.PRO) {
            trafficPurchased = true; //Pro purchase is reported as traffic purchase when returning from this dialog
        }
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        handler.postDelayed(new PurchaseDelayRunnable(this, 0), 1);
    }

    /**
     * Must run before a new session because wizardStatus is static and would otherwise keep the
     * previous state.
     */
    @Override
    public void initFragment() {
        //also reset static vars
        wizardStatus = WizardStatus.STATUS_NOT_STARTED;
    }

    /**
     * Inflates the layout with the list hidden behind a progress bar until showPurchaseItems
     * finishes; the activity is cast to MapManagerActivity, so hosting it elsewhere fails here.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        MapManagerActivity act = (MapManagerActivity)getActivity();

        View view = inflater.inflate(R.layout.fragment_buy_list_gp, container, false);

        progressBar = view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE); //initially show progressbar, later hide it when all is loaded

        //hide recyclerview (will be shown when shop items are loaded)
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setVisibility(View.GONE);

        //set the recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // remove the item click listener
        if (recyclerView.itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(recyclerView.itemTouchListener);
        }

        recyclerView.setToggleItemOnClick(true);
        // allow adjusting recycler view (accordion or expandable)
        recyclerView.setAccordion(false);

        // read purchase DCF
        DownloaderDcf dcfDownloader = new DownloaderDcf(this);
        // Starts reading the latest "purchase" DCF using the stored activation code and app
        // version; the outcome arrives through onLocationsLoaded or onError.
        dcfDownloader.readDcf(act, MapManagerActivity.loadActivationCode(NavigatorApplication.instance, false), NavigatorApplication.getAppVersion(NavigatorApplication.instance), "purchase", DcfReader.DataVersionType.Latest, true);

        // Configures the toolbar together with the list view it belongs to.
        MpfcActivity.setupToolbar(
                view.findViewById(R.id.toolbar_activity),
                view.findViewById(R.id.rv_list),
                false,
                null,
                getResources());

        return view;
    }

    //DownloaderDcf stuff
    @Override
    public void onActionButton() {
    }

    /**
     * A non-empty message is handed to a DcfContentReader on a new named thread, together with the
     * central and personal DCF directories and a fresh DownloaderDcf reporting back to this
     * fragment. An empty or null message triggers one re-read of the DCF; the retried flag is set
     * before the read so a second empty error falls through to the warning dialog.
     */
    @Override
    public void onError(String err) {
        if (err != null && !err.isEmpty()) {
            Installation installation = NavigatorApplication.instance.getInstallation();
            DownloaderDcf downloader = new DownloaderDcf(this);
            new Thread(new DcfContentReader(downloader, getContext(), installation.centralDcfDir.getAbsolutePath(), err, false, true, true, installation.getPersonalDcfDir().getAbsolutePath()), "MF DownloaderDcf::readDcfContent").start();
        } else {
            if (!retried) {
                NavigatorApplication app = NavigatorApplication.instance;
                DownloaderDcf downloader = new DownloaderDcf(this);
                retried = true;
                FragmentActivity act = getActivity();
                downloader.readDcf(act, MapManagerActivity.loadActivationCode(app, false), NavigatorApplication.getAppVersion(app), "purchase", DcfReader.DataVersionType.Latest, true);
            } else {
                //show warning dialog
                FragmentActivity act = getActivity();
                if (act != null) {
                    CommonDlgs.createCaptionDialog(act,
                            R.string.warning_caption,
                            R.string.message_dcf_failed_to_download,
                            0,
                            new DialogClickHandler(act, 0)).show();
                }
            }
        }
    }
}
