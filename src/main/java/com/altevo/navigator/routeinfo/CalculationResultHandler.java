/*
 * Receives the outcome of a route calculation as a message code and updates the itinerary screen
 * from it on the thread the handler is bound to.
 */
package com.altevo.navigator.routeinfo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class CalculationResultHandler
  extends Handler
{
  public final ItineraryFragment fragment;

  public CalculationResultHandler(ItineraryFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    
    // The progress bar is hidden for every code; codes other than 0 and 2 change nothing else.
    this.fragment.progressBar.setVisibility(View.GONE);
    
    int result = msg.what;
    if (result == 0)
    {
      NavigationStatus.clearRoute();
      CommonDlgs.createWarningDialogByRes(this.fragment.getActivity(), R.string.no_route).show();
      
      this.fragment.calculateButton.setVisibility(View.VISIBLE);
      this.fragment.statusText.setText(R.string.rtginfo_it_empty);
    }
    else if (result == 2)
    {
      // Code 2 carries the route value in arg1; it is stored before command 2 reloads the list, so
      // the reload sees it.
      NavigationStatus.calculatedRoute = msg.arg1;
      
      this.fragment.handleCommand(2);
    }
  }
}
