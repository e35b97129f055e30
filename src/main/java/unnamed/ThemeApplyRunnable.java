package unnamed;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;

/**
 * Applies a day/night change on the UI thread: marks the theme as changed and recreates the map
 * activity so that it takes the new style. The first apply (at start) only marks it, the
 * activity being created with the right style already.
 */
public final class ThemeApplyRunnable implements Runnable {
    public final boolean firstApply;

    public ThemeApplyRunnable(boolean firstApply) {
        this.firstApply = firstApply;
    }

    @Override
    public void run() {
        MpfcActivity.themeChanged = true;
        MapActivity activity = MapActivity.instance;
        if (activity != null && !this.firstApply) {
            activity.recreate();
        }
    }
}
