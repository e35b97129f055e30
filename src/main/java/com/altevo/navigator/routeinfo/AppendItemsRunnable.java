package com.altevo.navigator.routeinfo;

import java.util.Arrays;

/**
 * More instructions were loaded: they are added at the end of the list.
 */
class AppendItemsRunnable
  implements Runnable
{
  public final ItineraryFragment fragment;
  public final ItineraryData[] items;

  public AppendItemsRunnable(ItineraryFragment fragment, ItineraryData[] items) {
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public final void run()
  {
    ItineraryAdapter adapter = this.fragment.adapter;
    synchronized (adapter)
    {
      adapter.getItems().addAll(Arrays.asList(this.items));
    }
    adapter.notifyDataSetChanged();
  }
}
