package com.altevo.navigator.routeinfo;

/**
 * The route changed: the list is loaded again.
 */
class RouteChangedRunnable
  implements Runnable
{
  public final ItineraryFragment fragment;

  public RouteChangedRunnable(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run()
  {
    new Thread(() -> this.fragment.handleCommand(2), "MF ItineraryFragment::onRouteChanged").start();
  }
}
