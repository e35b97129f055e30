/*
 * Dialog click handler for one itinerary item. It closes the dialog, then builds a
 * MapActivity.ResultCreator with the "show_manoeuvre" action and the item's road name, positions
 * and length.
 */
package com.altevo.navigator.routeinfo;

import android.content.DialogInterface;

import com.altevo.navigator.map.MapActivity;

/**
 * "Show on map" of an itinerary item: the map shows the manoeuvre.
 */
class ShowManoeuvreListener
  implements DialogInterface.OnClickListener
{
  public final ItineraryFragment fragment;
  public final ItineraryData item;

  public ShowManoeuvreListener(ItineraryFragment fragment, ItineraryData item) {
    this.fragment = fragment;
    this.item = item;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // The item's fromPos, toPos and lengthM go together in one int array, in that order.
    new MapActivity.ResultCreator(this.fragment.getActivity(), "show_manoeuvre", -1, -1, -1, 0.0,
        this.item.roadName, new int[] { this.item.fromPos, this.item.toPos, this.item.lengthM }, false);
  }
}
