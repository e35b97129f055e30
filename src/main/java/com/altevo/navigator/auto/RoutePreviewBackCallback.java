package com.altevo.navigator.auto;

import androidx.activity.OnBackPressedCallback;
import androidx.car.app.ScreenManager;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.RouteCalculator;

/**
 * Back on the car while the route preview is up: the routes offered are dropped and the preview
 * goes. Any other screen goes back as the host does it without this callback.
 */
final class RoutePreviewBackCallback extends OnBackPressedCallback
{
    public final RoutePreviewScreen screen;

    RoutePreviewBackCallback(RoutePreviewScreen screen)
    {
        super(true);
        this.screen = screen;
    }

    @Override
    public final void handleOnBackPressed()
    {
        ScreenManager screenManager = screen.getCarContext().getCarService(ScreenManager.class);
        if (screenManager.getTop() == screen)
        {
            RouteCalculator.routes = null;
            if (NavigationStatus.status == NavigationStatus.Status.EChoosingRoute)
                RtgNav.getInstance().cancelRouteChoice();
        }
        screenManager.pop();
    }
}
