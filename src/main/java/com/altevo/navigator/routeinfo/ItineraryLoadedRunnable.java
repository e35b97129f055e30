/*
 * Applies a freshly loaded itinerary on the UI thread: it replaces the list contents and refreshes
 * the summary and the map button. In sharing mode it also writes the routing points and each list
 * entry as plain text and offers that text through the system share chooser.
 */
package com.altevo.navigator.routeinfo;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import java.util.Arrays;
import java.util.Vector;

import unnamed.StringUtils;

class ItineraryLoadedRunnable
  implements Runnable
{
  public final ItineraryFragment fragment;
  public final ItineraryData[] routes;
  public final FragmentActivity activity;

  public ItineraryLoadedRunnable(ItineraryFragment fragment, ItineraryData[] routes, FragmentActivity activity) {
    this.fragment = fragment;
    this.routes = routes;
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // The adapter contents are replaced rather than appended to, so this serves a full reload
    // starting from the first item.
    ItineraryAdapter adapter = this.fragment.adapter;
    Vector items = adapter.items;
    items.clear();
    items.addAll(Arrays.asList(this.routes).subList(0, this.routes.length));
    adapter.notifyDataSetChanged();
    this.fragment.updateSummary();
    
    RouteInfoActivity routeActivity = this.fragment.routeActivity;
    boolean visible = NavigationStatus.calculatedRoute > 0;
    FloatingActionButton button = routeActivity.showOnMapButton;
    if (visible) {
      button.show();
    } else {
      button.hide();
    }
    
    synchronized (this.fragment) { }
    // Sharing is set before a reload, and loadItinerary then fetches every itinerary item, so the
    // adapter holds the whole route rather than just the first 15 entries.
    if (this.fragment.sharing)
    {
      String text = "";
      for (RoutingPoint rp : this.fragment.app.routing.getRoutingPoints())
      {
        StringBuilder sb = new StringBuilder(text);
        String type = "";
        // Types 0, 1 and 2 get a departure, destination or waypoint label; any other type gets an
        // empty label before the name.
        if (rp.type == 0) {
          type = this.fragment.getContext().getString(R.string.search_coordinates_departure);
        } else if (rp.type == 1) {
          type = this.fragment.getContext().getString(R.string.search_coordinates_destination);
        } else if (rp.type == 2) {
          type = this.fragment.getContext().getString(R.string.search_coordinates_waypoint);
        }
        text = StringUtils.appendToString(sb.append(type).append(" - "), rp.name, "\n");
      }
      text = text + "---\n\n";
      
      Vector<ItineraryData> v = this.fragment.adapter.getItems();
      // Each manoeuvre adds its description, its continuation text for index i and a blank line.
      for (int i = 0; i < this.fragment.adapter.getCount(); i++)
      {
        text = new StringBuilder(text).append(v.get(i).getDescription(this.activity, false)).append("\n").toString();
        text = new StringBuilder(text).append(v.get(i).getContinueText(this.activity, i)).append("\n").toString();
        text = text + "\n";
      }
      Intent sendIntent = new Intent();
      sendIntent.setAction("android.intent.action.SEND");
      sendIntent.setType("text/plain");
      sendIntent.putExtra("android.intent.extra.TEXT", text);
      this.fragment.startActivity(Intent.createChooser(sendIntent, this.fragment.app.getApplicationContext().getString(R.string.share_via)));
    }
    // This is cleared after every run, so a later reload does not share again.
    this.fragment.sharing = false;
  }
}
