/*
 * Handler for the route calculate button: it runs the CALCULATE action checks for the fragment's
 * activity, with CalculateRouteListener as the result callback that clears the list and starts the
 * calculation.
 */
package com.altevo.navigator.routeinfo;

import android.view.View;

import com.altevo.navigator.utils.ActionChecker;
import com.altevo.navigator.utils.ActionCheckerBase;

/**
 * The "Calculate Route" button: after the checks the route is calculated.
 */
class CalculateButtonListener
  implements View.OnClickListener
{
  public final ItineraryFragment fragment;

  public CalculateButtonListener(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v)
  {
    new ActionChecker(this.fragment.getActivity(), ActionCheckerBase.CheckType.CALCULATE, new CalculateRouteListener(this.fragment)).start();
  }
}
