package com.altevo.navigator.routeinfo;

/**
 * The route changed: the list is loaded again.
 */
class ItineraryFragment$11
  implements Runnable
{
  public final ItineraryFragment fragment;

  public ItineraryFragment$11(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run()
  {
    new Thread(() -> this.fragment.handleCommand(2), "MF ItineraryFragment::onRouteChanged").start();
  }
}
