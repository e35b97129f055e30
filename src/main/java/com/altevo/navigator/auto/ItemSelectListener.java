package com.altevo.navigator.auto;

import androidx.car.app.model.ItemList;

import com.altevo.navigator.RtgNav;

/**
 * Route preview's route list: the route selected is the one the guidance starts on, and the map
 * shows it.
 */
final class ItemSelectListener implements ItemList.OnSelectedListener
{
    public final RoutePreviewScreen screen;

    ItemSelectListener(RoutePreviewScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onSelected(int index)
    {
        screen.selectedIndex = index;
        RtgNav nav = RtgNav.getInstance();
        var routes = nav.alternatives;
        if (routes != null && index >= 0 && index < routes.length)
        {
            synchronized (nav.routeLock)
            {
                nav.route = routes[index];
            }
            nav.fireRouteChanged();
        }
    }
}
