/*
 * Starts a route calculation once the action checks succeed: it empties the list and the routing
 * engine's itinerary, swaps the calculate button for a progress indicator and status text, then
 * hands the work to a named background thread.
 */
package com.altevo.navigator.routeinfo;

import android.view.View;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.ActionCheckerBase;
import com.altevo.navigator_pro_truck.R;

class CalculateRouteListener
  implements ActionCheckerBase.OnResultListener
{
  public final ItineraryFragment fragment;

  public CalculateRouteListener(ItineraryFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onResult()
  {
    RtgNav rtg = this.fragment.app.routing;
    // Without a routing engine nothing is calculated, and the list and button stay as they are.
    if (rtg == null) {
      return;
    }
    this.fragment.adapter.getItems().clear();
    this.fragment.adapter.notifyDataSetChanged();
    rtg.clearItinerary();
    this.fragment.calculateButton.setVisibility(View.GONE);
    this.fragment.statusText.setText(R.string.calculating_route);
    this.fragment.progressBar.setVisibility(View.VISIBLE);
    
    Thread thread = new Thread(new CalculateRouteRunnable(this, rtg), "MF ItineraryFragment::calculateRoute");
    thread.start();
  }
}
