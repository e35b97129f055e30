package com.altevo.navigator.auto;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.support.DcfDataComponent;
import com.altevo.navigator.auto.support.MapDataMap;
import com.altevo.navigator.auto.support.ScreenExecutable;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.DownloaderData;
import com.altevo.navigator.mapmanager.DownloaderDcf;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator.utils.StringComparator;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.RefreshRunnable;
import unnamed.RowClickListener;

/**
 * Data download screen to list and start downloads of various datasets.
 */
public class DataDownloadScreen extends Screen implements DcfDataComponent.OnDcfResultListener, DownloaderData.DownloaderListener {

	/**
	 * Receives "ACTION_DATA_DOWNLOADED" after a successful download.
	 */
	public final ScreenExecutable executable;

	public ItemList itemList;
	public ItemList searchItemList;
	/**
	 * Searched by name in addRows; it must be set before addRows runs, because it is iterated
	 * without a null check.
	 */
	public ArrayList regionActions;
	public ArrayList downloadActions;

	/**
	 * When true the header shows BACK, otherwise the app icon.
	 */
	public final boolean isRoot;
	public MapDataMap regionTree;
	public MapDataMap filteredTree;
	public String searchText = null;   // input string
	public boolean loading = false;    // app loading state
	public boolean downloadActive;     // download in progress

// all icons for menu
	public final IconCompat mapIcon;
	public final IconCompat voiceIcon;
	public final IconCompat folderIcon;
	public final IconCompat folderRequiredIcon;
	public final IconCompat chevronIcon;
	public final IconCompat downloadIcon;
	public final IconCompat checkIcon;

/**
 * Data download screen constructor.
 * @param carContext android auto context
 * @param executable screen executable instance
 * @param isRoot root screen flag
 */
	public DataDownloadScreen(CarContext carContext, ScreenExecutable executable, boolean isRoot) {

		super(carContext);

		this.executable = executable;
		this.isRoot = isRoot;

// create icons
		mapIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_map_white_48dp);
		voiceIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_record_voice_over_48);
		folderIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_folder_48dp);
		folderRequiredIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_folder_required_48dp);
		chevronIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_chevron_left_36dp);
		downloadIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_file_download_white_24dp);
		checkIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_check_24);

// read DCF file
		NavigatorApplication app = NavigatorApplication.instance;
		// DCF reading starts as soon as the screen is built; results arrive through this screen's
		// listener callbacks.
		DcfDataComponent dataComponent = new DcfDataComponent();
		dataComponent.requested = false;
		dataComponent.downloader = new DownloaderDcf(dataComponent);
		dataComponent.carContext = carContext;
		dataComponent.application = app;
		dataComponent.dataDownloadScreen = this;
		String activationCode = MapManagerActivity.loadActivationCode(app, false);
		dataComponent.downloader.readDcf(carContext,
				activationCode,
				NavigatorApplication.getAppVersion(app),
				app.isOsmDataSet() ? "osm" : "ta",
				DcfReader.DataVersionType.Purchased,
				false);

		// Keeps the screen in its loading state until stopDownloading clears the flag.
		downloadActive = true;
	}

/**
 * Filter region tree according to input string recursively.
 * @param filter the string created by user
 * @param tree region tree
 * @param filtered filtered region tree
 */
	public static void filterTree(String filter, MapDataMap tree, MapDataMap filtered) {

		// A key matches when every space-separated token of filter is contained in the normalized
		// key. The filter itself is not normalized here, so callers must pass it in the same form.
		// Matches and their subtrees go into one flat map, each key at most once. Recursion
		// continues below a match, so matching descendants are added too. Example: if a key
		// normalizes to "czech republic", the filter "cz rep" matches it.
		for (String key: tree.keySet()) {

			String k = StringComparator.normalize(key);

			String[] splittedFilter = filter.split(" ");
			boolean property = true;

			for (String f: splittedFilter)
				if (k.contains(f) == false) {
					property = false;
					break;
				}

			if (property == true) {
				if (filtered.containsKey(key) == false)
					filtered.put(key, tree.get(key));
			}

			// A null subtree is a leaf, so there is nothing to recurse into.
			if (tree.get(key) == null) continue;

			filterTree(filter, tree.get(key), filtered);
		}
	}

/**
 * Create section in list and assign clicking and other states of the section.
 * @param itemName section name to show
 * @param tree display tree
 * @return row section
 */
	public final Row createRow(String itemName, MapDataMap tree) {

		ItemList.Builder listBuilder = new ItemList.Builder();
		Row.Builder rowBuilder = new Row.Builder()
			.setTitle(itemName)
			.setOnClickListener(new RowClickListener(this, tree, listBuilder));	// action for clicking the section

		// Dispatches on the ordinal, so reordering MapDataMap.TYPE changes which icon and
		// browsable state each type gets.
		switch (tree.type.ordinal()) {	// type of the section
		case 1:	// required regions
			rowBuilder.setImage(new CarIcon.Builder(folderRequiredIcon).build(), Row.IMAGE_TYPE_ICON);
			rowBuilder.setBrowsable(true);
			break;
		case 2:	// back to the parent
			rowBuilder.setBrowsable(false);
			rowBuilder.setImage(new CarIcon.Builder(chevronIcon).build(), Row.IMAGE_TYPE_ICON);
			break;
		default:	// folder
			rowBuilder.setImage(new CarIcon.Builder(folderIcon).build(), Row.IMAGE_TYPE_ICON);
			rowBuilder.setBrowsable(true);
			break;
		}

		return rowBuilder.build();
	}

/**
 * Show sections in list.
 * @param tree region tree
 * @param listBuilder list builder
 */
	public final void addRows(MapDataMap tree, ItemList.Builder listBuilder) {

		// The up row counts toward the host's list limit, so the total rows never exceed it.
		int currentLimit = 0;

// row leading up to the parent
		if (tree.parent != null) {
			// The mark is written onto the shared parent node only while its row is built, then
			// its own type is put back.
			MapDataMap.TYPE parentType = tree.parent.type;
			tree.parent.type = MapDataMap.TYPE.UP_IN_HIERARCHY;
			listBuilder.addItem(createRow("up", tree.parent));
			tree.parent.type = parentType;
			currentLimit++;
		}

		for (String key: tree.keySet()) {

			int type = ConstraintManager.CONTENT_LIMIT_TYPE_LIST;
			if (currentLimit >= getCarContext().getCarService(ConstraintManager.class).getContentLimit(type))
				break;

// show data sections and categories
			// a level whose only entry has its own name (a country of one region) is that region
			if ((tree.get(key) == null) || (tree.get(key).size() == 1 && tree.get(key).containsKey(key))) {

// find region action
				RegionAction action = null;
				for (Object o: regionActions) {
					RegionAction tmp = (RegionAction) o;
					if (tmp.name.equals(key) == true) {
						action = tmp;
						break;
					}
				}
				// Keys without a matching region action are skipped and do not count toward the
				// limit.
				if (action == null) continue;

				Row.Builder rowBuilder = new Row.Builder();
				rowBuilder.setTitle(action.name + " (" + Format.formatSize(false, action.size) + ")");

				int currentVersion = -1;
				int storedBuild = -1;
				int availableVersion = -1;
				int newestBuild = -1;

				boolean dataReady = false;
				boolean updateAvailable = false;

				if (action.savedBuild > 0) {	// stored version
					dataReady = true;
					if (action.savedBuild < action.availableBuild) // new version available
						updateAvailable = true;

					if (action.savedBuild > -1) {
						currentVersion = action.savedVersion;
						storedBuild = action.savedBuild;
					}
				}

				if (action.availableBuild > -1) {	// newest version
					availableVersion = action.availableVersion;
					newestBuild = action.availableBuild;
				}

				String topInfo;
				String bottomInfo;
				// Unset versions stay -1 and print as "-1--1". Example: saved 3/120 with available
				// 4/130 gives "saved: 3-120" over "available: 4-130". When no update is available,
				// the saved line prints the available version and build.
				if (dataReady == false) {	// no data stored on device
					topInfo = getCarContext().getString(R.string.text_region_no_data_downloaded);
					bottomInfo = getCarContext().getString(R.string.text_region_available_data_version) + ": " + availableVersion + "-" + newestBuild;
				}
				else {
					if (updateAvailable == false) {	// no updates available
						topInfo = getCarContext().getString(R.string.text_region_saved_data_version) + ": " + availableVersion + "-" + newestBuild;
						bottomInfo = getCarContext().getString(R.string.text_region_no_update_available);
					}
					else {	// new updates available
						topInfo = getCarContext().getString(R.string.text_region_saved_data_version) + ": " + currentVersion + "-" + storedBuild;
						bottomInfo = getCarContext().getString(R.string.text_region_available_data_version) + ": " + availableVersion + "-" + newestBuild;
					}
				}
				Row.Builder b = rowBuilder.addText(topInfo + "\n" + bottomInfo);

				// Icon priority: required regions and regions marked for download get the check
				// icon, voice data the voice icon, everything else the map icon.
				if (action.regionType == RegionDcf.RegionType.REGION_REQUIRED) {	// maps required
					b.setImage(new CarIcon.Builder(checkIcon).build(), Row.IMAGE_TYPE_ICON);
				}
				else {
					if (action.actionType == RegionAction.ActionType.ACTION_DOWNLOAD) {	// region marked for download
						b.setImage(new CarIcon.Builder(checkIcon).build(), Row.IMAGE_TYPE_ICON);
					}
					else {
						if (action.regionType == RegionDcf.RegionType.REGION_SOUND)	// voice data
							b.setImage(new CarIcon.Builder(voiceIcon).build(), Row.IMAGE_TYPE_ICON);
						else	// any other data (e.g. maps)
							b.setImage(new CarIcon.Builder(mapIcon).build(), Row.IMAGE_TYPE_ICON);
					}
				}

				b.setOnClickListener(new RowClickListener(this, action, tree));	// add click action

				listBuilder.addItem(b.build());
			}
			else {
				// The parent link lets the child listing add its up row.
				MapDataMap treeM = tree.get(key);
				treeM.parent = tree;
				listBuilder.addItem(createRow(key, treeM));
			}

			currentLimit++;
		}

		// Replaces the list that onGetTemplate shows on the next build.
		itemList = listBuilder.build();
	}

	public final void refresh() {
		// Posted to the main looper, so the refresh runs on the UI thread whichever thread calls
		// this.
		new Handler(getCarContext().getMainLooper()).post(new RefreshRunnable(this, 9));
	}

	public final void stopDownloading() {
		// Cleared before refreshing. The template still stays loading while
		// DownloaderData.downloading is true.
		this.downloadActive = false;
		refresh();
	}

	@NonNull
	@Override
	public final Template onGetTemplate() {

		SearchTemplate.SearchCallback searchCallback = new RegionSearchCallback(this);

		SearchTemplate.Builder searchTemplateBuilder = new SearchTemplate.Builder(searchCallback)
			.setHeaderAction(isRoot ? Action.BACK : Action.APP_ICON)
			.setShowKeyboardByDefault(false)	// keyboard hidden by default
			.setSearchHint(getCarContext().getString(R.string.text_choose_regions_to_download));

		if (searchText != null)
			searchTemplateBuilder.setInitialSearchText(searchText);

// find out if download is active
		downloadActive = (downloadActive || DownloaderData.downloading);	// keep loading while any download is active

		if (loading || downloadActive) {	// loading or downloading

			searchTemplateBuilder.setLoading(true);
			searchTemplateBuilder.setSearchHint("Downloading in progress");

		} else {	// show menu

			searchTemplateBuilder.setLoading(false)
					.setItemList(itemList == null ? new ItemList.Builder().build() : itemList)
					.setActionStrip(new ActionStrip.Builder()
							.addAction(new Action.Builder()
									.setIcon(new CarIcon.Builder(downloadIcon).build())
									.setOnClickListener(new ActionClickListener(this, 0))
									.build())
							.build());
		}

		return searchTemplateBuilder.build();
	}

	@Override
	public final void onDownloadStatus(String status, String name, String progress, String total, String details, boolean visible) {
	}

/**
 * Download callback when download was finished (with or without error)
 * @param success download successful indicator
 */
	@Override
	public final void onDownloadFinished(boolean success) {

// notify the executable that data were downloaded
		if (success)
			executable.execute("ACTION_DATA_DOWNLOADED");
	}

	@Override
	public final void onDirectoryError() {
		CarToast.makeText(getCarContext(), getCarContext().getString(R.string.message_failed_to_create_target_directory), CarToast.LENGTH_SHORT).show();
	}

	/**
	 * Error callback for dcf error
	 * @param t error message
	 */
	@Override
	public final void onError(@NonNull Throwable t) {
		NavigatorSession.instance.showError(t.getMessage());
	}

	@Override
	public final void onMessage(@NonNull String message) {
		NavigatorSession.instance.showMessage(message);
	}

}
