package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapFragment;
import com.altevo.navigator.map.MapFragmentsManager;
import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator.map.NearestPOIAlongRouteView;
import com.altevo.navigator.search.NearestActivity;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator_pro_truck.R;

/**
 * The type selects the branch, and target must have the class that branch casts to.
 * 16: a HorizontalCarouselRecyclerView recolours its items after a scroll;
 * 19: the POI category for the panel along the route is chosen in the nearest screen (its result
 * comes back as "show_nearest_poi_panel"); 20: the map activity's screens are refreshed (the data
 * selection screen while start-up waits for a data set, then the offer start-up chose), and a
 * requested route calculation or route display runs; 26: the POI panel is switched off.
 */
public final class RefreshRunnable implements Runnable {
    public final Object target;
    public final int type;

    public RefreshRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 28: {
                // the Drive restore of the backup screen has ended: the progress is taken down, and the data in memory
                // and the engines read the restored files again, as after the local restore
                com.altevo.navigator.preferences.ResetToDefaultActivity activity = (com.altevo.navigator.preferences.ResetToDefaultActivity) this.target;
                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();
                activity.reloadUserData();
                return;
            }
            case 16:
                // a carousel scrolled: the item at its centre is highlighted
                ((com.altevo.navigator.utils.HorizontalCarouselRecyclerView) this.target).colorItems();
                return;
            case 19: {
                MapFragment fragment = (MapFragment) this.target;
                Activity activity = fragment.getActivity();
                if (activity == null)
                    return;
                Intent intent = new Intent(activity, NearestActivity.class);
                // Along the route, and only the chosen category is returned.
                intent.putExtra(activity.getString(R.string.extra_find_where), 4);
                intent.putExtra(activity.getString(R.string.extra_results_raw_data), true);
                activity.startActivityForResult(intent, 4);
                return;
            }
            case 20: {
                MapFragmentsManager manager = (MapFragmentsManager) this.target;
                MapActivity activity = manager.map_activity;
                if (activity == null || activity.isFinishing())
                    return;
                MapFragment map = (MapFragment) manager.findFragment("MAP");
                if (map != null && map.isVisible()) {
                    map.updateControlPanels();
                    if (map.map != null)
                        map.map.invalidateMap();
                }
                MenuFragment menu = (MenuFragment) manager.findFragment("MENU");
                if (menu != null && menu.isVisible())
                    menu.refreshNavigationState();

                // Start-up waits for the choice of the data set (DATA_SELECTOR): the data
                // selection screen asks for it.
                NavigatorApplication app = NavigatorApplication.instance;
                if (app != null && app.initializing && app.dataSet == null) {
                    manager.showScreen("SELECT");
                    return;
                }

                // The offer start-up chose (from the 10th start, or while a discount runs) is
                // shown once the screens are up.
                if (app != null && app.initAction != NavigatorApplication.InitAction.NONE) {
                    NavigatorApplication.InitAction offer = app.initAction;
                    app.initAction = NavigatorApplication.InitAction.NONE;
                    activity.showDialog(offer == NavigatorApplication.InitAction.OFFER_TT ? 42
                            : offer == NavigatorApplication.InitAction.OFFER_PREMIUM ? 53 : 72);
                }

                // A result that another screen sent back (ResultCreator) is acted on once the map shows.
                if (map != null && map.isVisible())
                    activity.handlePostActivityResult(false);

                RtgNav nav = RtgNav.getInstance();
                if (nav.calculateRouteRequested) {
                    // The alternatives are computed and shown on the map for the choice.
                    nav.calculateRouteRequested = false;
                    RouteCalculator.calculate(activity);
                } else if (nav.showRouteRequested) {
                    nav.showRouteRequested = false;
                    nav.showWholeRoute();
                }
                return;
            }
            case 26: {
                NearestPOIAlongRouteView view = (NearestPOIAlongRouteView) this.target;
                view.setVisibility(View.GONE);
                return;
            }
            case 9:
            case 12:
            case 18:
                // car screens (download, favourites, main): the host asks for the template again
                ((androidx.car.app.Screen) this.target).invalidate();
                return;
            default:
                return;
        }
    }
}
