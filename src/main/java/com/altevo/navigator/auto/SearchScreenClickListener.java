/*
 * Handles the search screen's clicks, choosing by the code given at construction. Code 1 pushes
 * the engine choice screen with the engine key currently stored. Code 2 makes its IntentData route
 * point 1 and drives the session through route calculation into the preview.
 */
package com.altevo.navigator.auto;

import android.preference.PreferenceManager;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator_pro_truck.R;

/**
 * The search screen's clicks. 1: the search engine choice; 2: a result (an IntentData) becomes the
 * destination and the route preview opens on it.
 */
public class SearchScreenClickListener implements OnClickListener
{
    public final SearchScreen screen;
    public final Object data;
    public final int code;

    public SearchScreenClickListener(SearchScreen screen, Object data, int code)
    {
        this.screen = screen;
        // This is null for code 1 and must be an IntentData for code 2.
        this.data = data;
        this.code = code;
    }

    @Override
    public final void onClick()
    {
        switch (code)
        {
            case 1:
            {
                // The same preference key and default as the search itself, so the choice screen
                // opens on the engine actually in use.
                String engine = PreferenceManager.getDefaultSharedPreferences(screen.getCarContext())
                        .getString(screen.getCarContext().getString(R.string.cfg_current_search_engine), "search_engine_mpfc");
                screen.getCarContext().getCarService(ScreenManager.class)
                        .push(new SearchEngineSwitchScreen(screen.getCarContext(), engine));
                return;
            }
            case 2:
            {
                IntentParser.IntentData result = (IntentParser.IntentData) data;
                NavigatorSession session = screen.session;
                // Route point 1 is set from the result's x, name and y, with the remaining
                // arguments false and -1.
                RtgNav.getInstance().setRoutePoint(1, result.x, result.name, false, result.y, -1);
                session.handleAction("ACTION_CALCULATE");
                // The preview's title takes the result's name between the two actions, before
                // ACTION_CALCULATE_ROUTES reaches the session.
                session.routePreviewScreen.title = result.name;
                session.handleAction("ACTION_CALCULATE_ROUTES");
                return;
            }
            // Any other code does nothing.
            default:
                return;
        }
    }
}
