/*
 * Forwards each route preview callback unchanged to the session method of the same name; execute
 * goes to handleAction. The preview screen therefore needs no reference to the session itself.
 */
package com.altevo.navigator.auto;

/**
 * The route preview's listener: hands the preview's actions to the session.
 */
final class RoutePreviewListener implements RoutePreviewScreen.Listener
{
    public final NavigatorSession session;

    RoutePreviewListener(NavigatorSession session)
    {
        this.session = session;
    }

    @Override
    public final void execute(String action)
    {
        // The action string passes through as given, and the session interprets it.
        session.handleAction(action);
    }

    @Override
    public final void onNavigationEnded()
    {
        session.onNavigationEnded();
    }

    @Override
    public final void onRoutingCancelled()
    {
        session.onRoutingCancelled();
    }

    @Override
    public final void onChangeNavigationMode()
    {
        session.onChangeNavigationMode();
    }

    @Override
    public final void onZoomChange(int step)
    {
        session.onZoomChange(step);
    }
}
