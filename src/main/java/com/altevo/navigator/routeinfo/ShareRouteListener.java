package com.altevo.navigator.routeinfo;

import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.ActionCheckerBase;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class ShareRouteListener
  implements ActionCheckerBase.OnResultListener
{
  public final ItineraryFragment fragment;

  public ShareRouteListener(ItineraryFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onResult()
  {
    this.fragment.adapter.getItems().clear();
    this.fragment.adapter.notifyDataSetChanged();
    this.fragment.app.routing.clearItinerary();
    // Calculation runs on its own thread; the result is handled on the UI thread through the
    // fragment's handler, and a positive result is the route value stored as calculatedRoute.
    new Thread(() -> {
      int err = this.fragment.app.routing.calculateRoute(NavigationStatus.Status.Source.ENone, true, true);
      this.fragment.handler.post(() -> {
        if (err > 0)
        {
          NavigationStatus.calculatedRoute = err;
          // Sharing is set before the reload so the reload fetches all items and opens the share
          // chooser.
          this.fragment.sharing = true;
          this.fragment.handleCommand(2);
        }
        else
        {
          // A zero or negative result clears the route and warns.
          NavigationStatus.clearRoute();
          CommonDlgs.createWarningDialogByRes(this.fragment.getActivity(), R.string.no_route).show();
        }
      });
    }, "MF ItineraryFragment::shareRoute").start();
  }
}
