/*
 * Turns a tap on one of the car main screen's entries into a navigation step, chosen by the code
 * given with the MainScreen. Some entries push a new screen on the screen manager, and others hand
 * an action name to the screen's NavigatorSession. The session and screen manager are read from
 * the screen on each click.
 */
package unnamed;

import androidx.car.app.CarToast;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.FavouriteScreen;
import com.altevo.navigator.auto.MainScreen;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.auto.PanModeScreen;
import com.altevo.navigator.auto.settings.SettingsScreen;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator_pro_truck.R;

/**
 * The car main screen's clicks. 0: the map (pan mode); 1: search; 2: navigate to the destination;
 * 3: favourites; 4: the route through the routing points; 5: settings.
 */
public final class MainScreenClickListener implements OnClickListener {
    public final MainScreen screen;
    public final int code;

    public MainScreenClickListener(MainScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        NavigatorSession session = screen.session;
        ScreenManager screenManager = screen.getScreenManager();
        switch (code) {
            case 0:
                screenManager.push(new PanModeScreen(screen.getCarContext(), session));
                return;
            case 1:
                session.handleAction("ACTION_SEARCH");
                return;
            case 2:
                // Runs the runnable directly on the calling thread rather than posting it.
                new NavigatorSessionActionRunnable(session, 8).run();
                return;
            case 3: {
                // The screen is filled before it is pushed: the root is both rootGroup and
                // currentGroup, and buildList runs on the root's children, so the list exists
                // before the screen is shown.
                FavouriteScreen favourites = new FavouriteScreen(screen.getCarContext());
                SearchableDraggableItem.Group root = NavigatorApplication.instance.favourites.getRootGroup();
                favourites.session = session;
                favourites.groupIcon = IconCompat.createWithResource(screen.getCarContext(), R.drawable.ic_folder_48dp);
                favourites.placeIcon = IconCompat.createWithResource(screen.getCarContext(), R.drawable.ic_map_white_48dp);
                favourites.rootGroup = root;
                favourites.currentGroup = root;
                favourites.items = root.children;
                favourites.buildList(root.children);
                screenManager.push(favourites);
                return;
            }
            case 4:
                // the route through all routing points, shown in the route preview
                if (!RtgNav.getInstance().hasDestination()) {
                    CarToast.makeText(screen.getCarContext(), R.string.no_route, CarToast.LENGTH_SHORT).show();
                    return;
                }
                session.handleAction("ACTION_CALCULATE");
                // Same order as for a favourite place: the title is set between ACTION_CALCULATE
                // and ACTION_CALCULATE_ROUTES, here to the routing-points label.
                session.routePreviewScreen.title = screen.getCarContext().getString(R.string.routing_points);
                session.handleAction("ACTION_CALCULATE_ROUTES");
                return;
            case 5: {
                SettingsScreen settings = new SettingsScreen(screen.getCarContext());
                settings.session = session;
                // The settings screen is registered as an observer of its own lifecycle before it
                // is pushed, so it receives lifecycle events from the start.
                settings.getLifecycle().addObserver(settings);
                screenManager.push(settings);
                return;
            }
            // An unknown code does nothing.
            default:
                return;
        }
    }
}
