/*
 * Runs the action of a car screen button, chosen by code. Code 0 collects the download screen's
 * region actions that need data, marks them for download and starts a DownloaderData into the maps
 * directory with a temp directory under the resources; the listener handed to it sends the
 * download's end, errors and messages back to the same screen. Code 2 closes the route preview;
 * any other code does nothing.
 */
package unnamed;

import androidx.car.app.CarToast;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.DataDownloadScreen;
import com.altevo.navigator.auto.RoutePreviewScreen;
import com.altevo.navigator.mapmanager.DownloadFragment;
import com.altevo.navigator.mapmanager.DownloaderData;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Car action buttons. 0: the download screen downloads the regions marked (and the required data
 * not on the device yet); 2: the route preview's "Back" when no route was found.
 */
public final class ActionClickListener implements OnClickListener {
    /**
     * The screen that owns the button; onClick casts it to the class that belongs to the code, so
     * the two must match.
     */
    public final Object screen;
    public final int code;

    public ActionClickListener(Object screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        switch (code) {
            case 0: {
                DataDownloadScreen s = (DataDownloadScreen) screen;
                // A press before the list exists, or while a download is running (a static flag of
                // DownloaderData), is ignored.
                if (s.regionActions == null || DownloaderData.downloading)
                    return;
                ArrayList regions = new ArrayList();
                for (Object o : s.regionActions) {
                    RegionAction action = (RegionAction) o;
                    // chosen (installed data stays chosen) or required, and not yet current
                    if ((action.actionType == RegionAction.ActionType.ACTION_DOWNLOAD
                            || action.regionType == RegionDcf.RegionType.REGION_REQUIRED) && action.savedBuild < action.availableBuild) {
                        // Required regions are marked for download here too, even when the user
                        // did not choose them.
                        action.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
                        regions.add(action);
                    }
                }
                // Empty when nothing is chosen or every region is already current; the user only
                // gets a toast and no download starts.
                if (regions.isEmpty()) {
                    CarToast.makeText(s.getCarContext(), R.string.text_choose_regions_to_download, CarToast.LENGTH_SHORT).show();
                    return;
                }
                NavigatorApplication app = NavigatorApplication.instance;
                // The screen hears of the download; at its end the list shows again.
                DownloaderData downloader = new DownloaderData(new DownloaderData.DownloaderListener() {
                    @Override
                    public void onDownloadFinished(boolean success) {
                        // The region rows are rebuilt from the tree before the screen leaves its
                        // download state.
                        if (s.regionTree != null)
                            s.addRows(s.regionTree, new ItemList.Builder());
                        s.stopDownloading();
                        if (!success)
                            CarToast.makeText(s.getCarContext(), "Download failed", CarToast.LENGTH_LONG).show();
                        s.onDownloadFinished(success);
                    }

                    @Override
                    public void onDirectoryError() {
                        s.onDirectoryError();
                    }

                    @Override
                    public void onError(Throwable t) {
                        s.onError(t);
                    }

                    @Override
                    public void onMessage(String message) {
                        s.onMessage(message);
                    }
                });
                // Set and shown before start, so the screen is already in its download state when
                // the first callback comes.
                s.downloadActive = true;
                s.refresh();
                // The list built above is the regions to fetch; whether the app uses the OSM data
                // set is passed along.
                downloader.start(null, DownloadFragment.DataDownloadType.DOWNLOAD_DIRECT, true, true,
                        app.getInstallation().getMapsDir().getAbsolutePath(),
                        new File(app.getInstallation().resourcesDir, "temp").getAbsolutePath(),
                        regions, null, app.isOsmDataSet());
                return;
            }
            case 2:
                ((RoutePreviewScreen) screen).finish();
                return;
            default:
                return;
        }
    }
}
