package com.altevo.navigator.auto.support;

/**
 * What the car screens ask of the session: a named action ("ACTION_...") and the navigation
 * screen's buttons.
 */
public interface ScreenExecutable
{
    void execute(String action);

    void onNavigationEnded();

    void onRoutingCancelled();

    void onChangeNavigationMode();

    /** -1 zooms out, +1 zooms in. */
    void onZoomChange(int step);
}
