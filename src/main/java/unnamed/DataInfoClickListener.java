/*
 * Opens the help dialog of one data set choice on the fragment's parent fragment manager; type 0
 * shows the free-data help, any other type the commercial-data help, each under its own tag.
 */
package unnamed;

import android.view.View;

import com.altevo.navigator.map.MapDataSelectionFragment;
import com.altevo.navigator.map.MapDataSelectionHelpOSM;
import com.altevo.navigator.map.MapDataSelectionHelpTT;

/**
 * The "i" images of the data set choice: type 0 explains the free data, type 1 the commercial
 * data.
 */
public final class DataInfoClickListener implements View.OnClickListener {
    public final MapDataSelectionFragment fragment;
    public final int type;

    public DataInfoClickListener(MapDataSelectionFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                new MapDataSelectionHelpOSM().show(fragment.getParentFragmentManager(), "HELP_OSM");
                return;
            // Every type other than 0 lands here.
            default:
                new MapDataSelectionHelpTT().show(fragment.getParentFragmentManager(), "HELP_TT");
                return;
        }
    }
}
