package unnamed;

import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.auto.DataDownloadScreen;
import com.altevo.navigator.auto.support.MapDataMap;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;

/**
 * Rows of the car's download screen. A folder row (a MapDataMap) lists its level; a region row (a
 * RegionAction) marks the region for download or unmarks it, and its level is listed again.
 */
public final class RowClickListener implements OnClickListener {
    public final DataDownloadScreen screen;
    public final Object item;
    public final Object level;

    public RowClickListener(DataDownloadScreen screen, Object item, Object level) {
        this.screen = screen;
        this.item = item;
        this.level = level;
    }

    @Override
    public final void onClick() {
        if (item instanceof MapDataMap) {
            screen.addRows((MapDataMap) item, new ItemList.Builder());
        } else {
            RegionAction action = (RegionAction) item;
            // required data is always downloaded
            if (action.regionType != RegionDcf.RegionType.REGION_REQUIRED) {
                if (action.actionType == RegionAction.ActionType.ACTION_DOWNLOAD)
                    action.setAction(RegionAction.ActionType.ACTION_NONE, false);
                else
                    action.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
            }
            screen.addRows((MapDataMap) level, new ItemList.Builder());
        }
        screen.refresh();
    }
}
