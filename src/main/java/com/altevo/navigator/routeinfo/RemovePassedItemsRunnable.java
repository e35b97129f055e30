package com.altevo.navigator.routeinfo;

import java.util.Vector;

/**
 * Navigation went on: the instructions already passed leave the top of the list.
 */
class RemovePassedItemsRunnable
  implements Runnable
{
  public final ItineraryFragment fragment;
  public final int count;

  public RemovePassedItemsRunnable(ItineraryFragment fragment, int count) {
    this.fragment = fragment;
    this.count = count;
  }

  @Override
  public final void run()
  {
    ItineraryAdapter adapter = this.fragment.adapter;
    Vector items = adapter.getItems();
    synchronized (adapter)
    {
      // The itinerary holds count instructions from the current position on.
      while (items.size() > this.count)
        items.remove(0);
    }
    adapter.notifyDataSetChanged();
    this.fragment.updateSummary();
  }
}
