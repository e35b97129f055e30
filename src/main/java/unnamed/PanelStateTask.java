package unnamed;

import android.view.View;

import com.altevo.navigator.map.ManouvreVectorPanel;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;

/**
 * Type 0: navigation stopped, the manoeuvre panel is cleared and hidden unless a simulation
 * runs. Type 1: the app is ready, the panel shows only while navigating or simulating.
 */
public final class PanelStateTask implements Runnable {
    public final ManouvreVectorPanel panel;
    public final int type;

    public PanelStateTask(ManouvreVectorPanel panel, int type) {
        this.panel = panel;
        this.type = type;
    }

    @Override
    public final void run() {
        boolean simulating = SimulateRoute.getInstance().isRunning();
        boolean visible;
        switch (type) {
            case 0:
                visible = simulating;
                if (!visible) {
                    panel.manoeuvreType = -1;
                    panel.nextManoeuvreType = -1;
                    panel.distanceText = null;
                    panel.exitText = null;
                }
                break;
            default:
                visible = simulating || NavigationStatus.isNavigating(false);
                break;
        }
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
