package com.altevo.navigator.auto;

import androidx.car.app.model.OnClickListener;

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
                screen.navigatorSession.execute("ACTION_NAVIGATE_IMMEDIATELY");
                return;
            default:
                return;
        }
    }
}
