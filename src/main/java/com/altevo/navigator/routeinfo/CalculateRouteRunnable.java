package com.altevo.navigator.routeinfo;

import android.os.Handler;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Calculates the route on its own thread and reports to the fragment's handler: what 2 with the
 * number of routes in arg1, or 0 when there is no route.
 */
class CalculateRouteRunnable
  implements Runnable
{
  public final CalculateRouteListener parent;
  public final RtgNav nav;

  public CalculateRouteRunnable(CalculateRouteListener parent, RtgNav nav) {
    this.parent = parent;
    this.nav = nav;
  }

  @Override
  public final void run()
  {
    int routes = this.nav.calculateRoute(NavigationStatus.Status.Source.ENone, true, true);
    Handler handler = this.parent.fragment.handler;
    if (handler == null)
      return;
    if (routes > 0)
      handler.obtainMessage(2, routes, 0).sendToTarget();
    else
      handler.obtainMessage(0).sendToTarget();
  }
}
