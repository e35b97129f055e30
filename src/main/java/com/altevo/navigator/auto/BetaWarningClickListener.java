package com.altevo.navigator.auto;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

/**
 * The BETA notice's button: the notice (the top screen of the car session) goes.
 */
final class BetaWarningClickListener implements OnClickListener
{
    @Override
    public final void onClick()
    {
        NavigatorSession session = NavigatorSession.instance;
        if (session != null)
            session.getCarContext().getCarService(ScreenManager.class).pop();
    }
}
