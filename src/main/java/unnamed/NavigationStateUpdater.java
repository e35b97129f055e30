package unnamed;

import android.view.View;

import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator_pro_truck.R;

/**
 * Shows the navigate button of the menu: a stop button while a simulation, a replay or a
 * navigation runs, a navigate button when only a route is computed.
 */
public final class NavigationStateUpdater implements Runnable {
    public final MenuFragment fragment;
    public final boolean simulationMode;
    public final boolean realNavigationMode;
    public final boolean demoMode;
    public final boolean routeComputeMode;

    public NavigationStateUpdater(MenuFragment fragment, boolean simulationMode, boolean realNavigationMode, boolean demoMode, boolean routeComputeMode) {
        this.fragment = fragment;
        this.simulationMode = simulationMode;
        this.realNavigationMode = realNavigationMode;
        this.demoMode = demoMode;
        this.routeComputeMode = routeComputeMode;
    }

    @Override
    public final void run() {
        if (fragment.navigateButton == null)
            return;
        boolean running = simulationMode || realNavigationMode || demoMode;
        fragment.navigateButton.setIcon(running ? R.drawable.ic_stop_black_48dp : R.drawable.ic_navigate_36dp);
        fragment.navigateButton.setText(running ? R.string.stop_navigation : R.string.navigate);
        fragment.navigateButton.setVisibility(running || routeComputeMode ? View.VISIBLE : View.GONE);
    }
}
