/*
 * Picks what the itinerary page shows when it resumes. If the routing object holds a route, the
 * fragment's reload command 2 takes over. Otherwise a UI-thread update hides progress, shows the
 * empty status and the calculate button, and refreshes the summary.
 */
package com.altevo.navigator.routeinfo;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

/**
 * On resume: a calculated route is loaded into the list, otherwise the calculate button shows.
 */
class ItineraryResumeRunnable
  implements Runnable
{
  public final ItineraryFragment fragment;

  public ItineraryResumeRunnable(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run()
  {
    RtgNav nav = this.fragment.app.routing;
    // A null routing object counts as having no route.
    if (nav != null && nav.hasRoute())
    {
      this.fragment.handleCommand(2);
      return;
    }
    // getActivity is null once the fragment is detached, and then no view is touched.
    FragmentActivity activity = this.fragment.getActivity();
    if (activity == null)
      return;
    // runOnUiThread makes these view changes happen on the UI thread, whichever thread calls run.
    activity.runOnUiThread(() -> {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.statusText.setText(R.string.rtginfo_it_empty);
      this.fragment.calculateButton.setVisibility(View.VISIBLE);
      this.fragment.updateSummary();
    });
  }
}
