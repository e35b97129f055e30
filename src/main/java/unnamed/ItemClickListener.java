/*
 * Routes a click on a car list item to one of three actions, chosen by the code fixed at
 * construction. The screen and item are held untyped and cast inside onClick for that code. Codes
 * 0 and 1 act on a FavouriteScreen: 0 redraws it for another group, and 1 hands a place to the
 * session's route actions. Code 2 looks up the continent's text through textKey and pushes a
 * detail screen on the BuyProVersionMapsScreen's screen manager.
 */
package unnamed;

import androidx.car.app.CarToast;
import androidx.car.app.model.OnClickListener;
import androidx.core.util.Pair;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.BuyProVersionMapsScreen;
import com.altevo.navigator.auto.ContinentDetailScreen;
import com.altevo.navigator.auto.FavouriteScreen;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.billing.RegionHelper;
import com.altevo.navigator.myplaces.SearchableDraggableItem;

import java.util.HashMap;

/**
 * Clicks on car list items. 0: a favourites group (or ".." to its parent) opens; 1: a favourite
 * place becomes the destination and the route preview opens; 2: a continent of the subscription
 * grid opens its details.
 */
public final class ItemClickListener implements OnClickListener {
    /**
     * The runtime types must match the code: a FavouriteScreen with a Group for 0 or with a
     * FavouritePlace for 1, and a BuyProVersionMapsScreen with a Pair whose first is a Continent
     * for 2. Any other pairing throws ClassCastException in onClick.
     */
    public final Object screen;
    public final Object item;
    public final int code;

    public ItemClickListener(Object screen, Object item, int code) {
        this.screen = screen;
        this.item = item;
        this.code = code;
    }

    @Override
    public final void onClick() {
        switch (code) {
            case 0: {
                FavouriteScreen s = (FavouriteScreen) screen;
                SearchableDraggableItem.Group group = (SearchableDraggableItem.Group) item;
                // All three list fields are reset before buildList, and clearing searchText drops
                // any filter left from the previous group. invalidate then makes the host ask the
                // screen for its template again.
                s.currentGroup = group;
                s.items = group.children;
                s.searchText = null;
                s.buildList(group.children);
                s.invalidate();
                return;
            }
            case 1: {
                FavouriteScreen s = (FavouriteScreen) screen;
                SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) item;
                NavigatorSession session = s.session;
                RtgNav.getInstance().setRoutePoint(1, place.latitude, place.name, false, place.longitude, -1);
                // The place's name is put on the preview screen after ACTION_CALCULATE and before
                // ACTION_CALCULATE_ROUTES, so it is already set when the second action runs.
                session.handleAction("ACTION_CALCULATE");
                session.routePreviewScreen.title = place.name;
                session.handleAction("ACTION_CALCULATE_ROUTES");
                return;
            }
            case 2: {
                BuyProVersionMapsScreen s = (BuyProVersionMapsScreen) screen;
                ProVersion.Continent continent = (ProVersion.Continent) ((Pair) item).first;
                HashMap texts = s.purchases;
                // A null purchases map, a missing key or a blank value all end in the region-name
                // fallback below; for EUROPE the lookup key is europe_ta.
                String text = texts != null ? (String) texts.get(textKey(continent)) : null;
                // the detail's message may not be empty: without the country list it names the continent
                if (text == null || text.trim().isEmpty())
                    text = s.getCarContext().getString(RegionHelper.getRegionNameRes(continent));
                // without the store's offer (no billing on the device) there is nothing to buy
                NavigatorApplication.instance.continent = continent;
                // The continent is stored before this check, so it stays on the application even
                // when the toast ends the click.
                if (RegionHelper.getSubscriptionItem(false) == null || RegionHelper.getSubscriptionItem(true) == null) {
                    CarToast.makeText(s.getCarContext(), "Billing not available", CarToast.LENGTH_LONG).show();
                    return;
                }
                s.getScreenManager().push(new ContinentDetailScreen(s.getCarContext(),
                        new BuyProVersionMapsScreen.ContinentBundle(s.getCarContext(), continent, text)));
                return;
            }
            default:
                return;
        }
    }

    /** The key of a continent's country list in the texts read from atlas_ids.xml. */
    public static String textKey(ProVersion.Continent continent) {
        switch (continent) {
            case AFRICA:
                return "africa_ta";
            case EUROPE:
                return "europe_ta";
            case LATIN_AMERICA:
                return "latin_america_ta";
            case MIDDLE_EAST:
                return "middle_east_ta";
            case NORTH_AMERICA:
                return "north_america_mexico_ta";
            case NORTH_EAST_ASIA:
                return "north_and_east_asia_ta";
            case OCEANIA:
                return "oceania_ta";
            case SOUTH_ASIA:
                return "south_asia_ta";
            default:
                return "";
        }
    }
}
