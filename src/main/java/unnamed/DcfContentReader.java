package unnamed;

import android.content.Context;

import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.DownloaderDcf;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the region list (DCF) at a URL on its own thread and hands the regions (null when it
 * cannot be read) to the DownloaderDcf, which passes them to its listener on the main thread.
 */
public final class DcfContentReader implements Runnable {
    public final DownloaderDcf downloader;
    public final Context context;
    public final String appDir;
    public final String location;
    public final boolean osm;
    public final boolean ta;
    public final boolean purchaseList;
    public final String dataDir;

    public DcfContentReader(DownloaderDcf downloader, Context context, String appDir, String location, boolean osm, boolean ta, boolean purchaseList, String dataDir) {
        this.downloader = downloader;
        this.context = context;
        this.appDir = appDir;
        this.location = location;
        this.osm = osm;
        this.ta = ta;
        this.purchaseList = purchaseList;
        this.dataDir = dataDir;
    }

    @Override
    public final void run() {
        Locale locale = this.context.getResources().getConfiguration().getLocales().get(0);
        ArrayList<RegionAction> regions = DcfReader.read(this.appDir, this.location, null, this.osm, this.ta, this.purchaseList, this.dataDir,
                locale.getLanguage(), this.context.getString(R.string.text_region_sounds), this.context.getString(R.string.text_region_required),
                true, true, this.context.getContentResolver());
        this.downloader.notifyListener(regions, null);
    }
}
