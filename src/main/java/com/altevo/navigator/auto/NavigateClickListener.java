package com.altevo.navigator.auto;

import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.utils.ActionCheckerAuto;
import com.altevo.navigator.utils.ActionCheckerBase;

/**
 * Route preview's "Navigate" (code 7): the guidance starts on the route selected.
 */
final class NavigateClickListener implements OnClickListener
{
    public final RoutePreviewScreen screen;
    public final int code;

    NavigateClickListener(RoutePreviewScreen screen, int code)
    {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick()
    {
        switch (code)
        {
            case 7:
                // the car's checks before guidance (GPS on, a destination) tell the driver in a toast what is missing
                new ActionCheckerAuto(screen.getCarContext(), ActionCheckerBase.CheckType.NAVIGATION,
                        () -> screen.navigatorSession.execute("ACTION_NAVIGATE_IMMEDIATELY")).start();
                return;
            default:
                return;
        }
    }
}
