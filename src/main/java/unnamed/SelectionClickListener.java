package unnamed;

import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.DataSelectionScreen;

/**
 * The data set choice at the first start: 0 OSM, 1 TomTom. The start-up goes on with it.
 */
public final class SelectionClickListener implements OnClickListener {
    public final DataSelectionScreen screen;
    public final int code;

    public SelectionClickListener(DataSelectionScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        NavigatorApplication.instance.setDataSet(code == 0 ? "earth_osm" : "earth_ta");
        screen.finish();
        NavigatorApplication.instance.wakeWaiters();
    }
}
