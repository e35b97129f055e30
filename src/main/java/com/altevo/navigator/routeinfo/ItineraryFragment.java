package com.altevo.navigator.routeinfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

import unnamed.StringUtils;

/** Fragment displaying the full itinerary. */
public class ItineraryFragment extends Fragment implements AbsListView.OnScrollListener, RtgNav.GPSUpdateListener, RtgNav.NavigationListener, AdapterView.OnItemClickListener
{
    public ListView listView;
    public ItineraryAdapter adapter = null;

    public NavigatorApplication app = null;

    public long lastUpdateTime = 0;

    public boolean busy = false;           ///< don't load more items while the list is scrolled, wait until it's stopped scrolling
    public boolean exhausted = false;      ///< there are no more items to load
    public boolean sharing = false;        ///< itinerary calculated and list updated -> should share
    public boolean autoRefresh = true;     ///< request to refresh the list when possible
    public Button calculateButton = null;  ///< "Calculate Route" button
    public ProgressBar progressBar = null; ///< Progress shown when the route is being calculated
    public TextView  statusText = null;    ///< "Calculating route" / "Route not calculated"

    public RouteInfoActivity routeActivity = null; ///< parent activity

    public TextView summaryView;
    public Handler handler = null;

    /** Handles list commands: 1 = update, 2 = reload, 3 = load more items. */
    public final void handleCommand(int command) {

        if (command == 1) { // update
            boolean busy;
            synchronized (this) {
                busy = this.busy;
            }
            if (busy)
                return;

            synchronized (this) { }
            int count = app.routing.getItineraryCount();
            // An empty itinerary posts nothing to the UI thread.
            if (count != 0) {
                getActivity().runOnUiThread(new RemovePassedItemsRunnable(this, count));
            } else
                synchronized (this) { }
        }

        if (command == 2) { // reload
            boolean busy;
            synchronized (this) {
                busy = this.busy;
            }
            if (busy)
                autoRefresh = true;
            else {
                autoRefresh = false;
                loadItinerary();
            }
        }

        if (command == 3) { // load some items at the end of the list
            // Stays a no-op until loadItinerary clears exhausted.
            if (exhausted) {
                return;
            }

            synchronized (this) { }
            RtgNav nav = app.routing;
            if (nav != null) {
                int from = nav.getItineraryCount(); // how many instructions we have so far?
                // Asks for 10 more; if the count does not grow, the list is marked exhausted so
                // later scroll events stop asking.
                int to = from + 10; // we need at least 10 items more
                nav.prepareItinerary(to);
                final int newTo = nav.getItineraryCount();
                if (newTo > from) {
                    final ItineraryData[] items = nav.getItinerary(from, newTo);
                    getActivity().runOnUiThread(new AppendItemsRunnable(this, items));
                } else {
                    synchronized (this) { }
                    exhausted = true;
                }
            }
        }
    }

    /** Tells the adapter to discard previous content and reloads the itinerary. */
    public final void loadItinerary() {
        exhausted = false;
        synchronized (this) { } // TODO - why mutex here? should be in nav obj?
        int count = app.routing.getItineraryCount();
        // Sharing needs every item because the share text is built only from adapter contents.
        if (sharing)
            app.routing.prepareItinerary(Integer.MAX_VALUE); // retrieve all items
        else if (count < 15)
            app.routing.prepareItinerary(15); // retrieve up to 15 items
        final int to = app.routing.getItineraryCount();
        // With no items the adapter keeps what it already shows.
        if (to > 0) {
            final ItineraryData[] items = app.routing.getItinerary(0, to);
            FragmentActivity a = getActivity();
            // The activity is null once detached; then nothing is posted to the UI.
            if (a != null)
                getActivity().runOnUiThread(new ItineraryLoadedRunnable(this, items, a));
        } else {
            synchronized (this) { // TODO not sure why mutex here
            }
        }
    }

    /** Sets 'busy' field. */
    public final synchronized void setBusy(boolean busy) {
        this.busy = busy;
        if (autoRefresh && !busy) {
            loadItinerary();
            autoRefresh = false;
        }
    }

    /**
     * Called when the fragment's activity has been created.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the adapter, flags and handler across configuration changes
        // instead of rebuilding them.
        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (NavigatorApplication)getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.fragment_itinerary, container, false);

        listView = (ListView)rootView.findViewById(android.R.id.list);

        summaryView = rootView.findViewById(R.id.dst);
        summaryView.setVisibility(View.INVISIBLE);

        ViewStub emptyView = rootView.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        progressBar = rootView.findViewById(R.id.progressBar);
        statusText = rootView.findViewById(R.id.text);

        calculateButton = rootView.findViewById(R.id.btn_calculate);
        calculateButton.setOnClickListener(new CalculateButtonListener(this));

        FragmentActivity activity = getActivity();
        adapter = new ItineraryAdapter();
        adapter.activity = null;
        adapter.items = new Vector<>();
        adapter.activity = activity;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        return rootView;
    }

    public interface OnFloatingActionButtonVisibilityListener {
    }

    /** Calculates the route after the checks passed (the calculate item of the menu). */
    public final void calculateRoute() {
        new CalculateRouteListener(this).onResult();
    }

    /** Calculates the route and shares the itinerary as text (the share item of the menu). */
    public final void shareRoute() {
        new ShareRouteListener(this).onResult();
    }

    /** A list item was tapped. */
    @Override
    public final void onItemClick(AdapterView parent, View view, int item, long id) {
        // Marks the list busy so GPS updates and reloads do not rebuild it while the context menu
        // is open.
        setBusy(true);

        final ItineraryData inf = (ItineraryData)adapter.getItem(item);

        ContextMenu.createContextMenu(getActivity(), inf.roadName, new String[] { getString(R.string.show_on_map) },
                new ShowManoeuvreListener(this, inf), new ItemMenuDismissListener(this), R.drawable.ic_alert_question).show();
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        setBusy(scrollState != SCROLL_STATE_IDLE);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more items when the list is within 3 rows of its end, e.g. first 20, visible 8,
        // count 30 gives 31 >= 30.
        if (firstVisibleItem + visibleItemCount + 3 >= adapter.getCount())
            handleCommand(3);
    }

    @Override
    public final void onGPSUpdate(int x, int y, long pos) {
        // Updates run only while navigating and not while the list is scrolling or otherwise busy.
        if (!NavigationStatus.isNavigating(false))
            return;
        synchronized (this) {
            if (busy)
                return;
        }

        // update up to once per 5 seconds
        long now = System.currentTimeMillis();
        // Throttles list updates to one per 5 seconds, e.g. last update at 1000 and now 6001
        // triggers one; 0 means never updated.
        if ((lastUpdateTime == 0) || ((now - lastUpdateTime) > 5000)) {
            lastUpdateTime = now;
            handleCommand(1);
        }
    }

    @Override public final void onNavigationStopped() {}
    @Override public final void onNavigationStarted() {}
    @Override public final void onArrived(boolean arrived) {}
    @Override public final void onNavigationStatusChanged(boolean active, NavigationStatus.Status status) {}
    @Override public final void onCategoryChanged(int category) {}
    @Override public final void onRouteChanged() {
        getActivity().runOnUiThread(new RouteChangedRunnable(this));
    }
    @Override public final void onRouteCleared() {}

    /** Unregisters from GPS and navigation notifications. */
    @Override
    public final void onPause() {
        super.onPause();
        // Paired with the registrations in onResume so a paused fragment gets no GPS or navigation
        // callbacks.
        app.routing.removeGPSUpdateListener(this);
        app.routing.removeNavigationListener(this);
    }

    /** Registers for GPS and navigation notifications. */
    @Override
    public final void onResume() {
        super.onResume();

        app.routing.addGPSUpdateListener(this);
        app.routing.addNavigationListener(this);

        new Thread(new ItineraryResumeRunnable(this), "MF ItineraryFragment::onResume").start();

        RouteInfoActivity activity = routeActivity;
        // The show-on-map button is shown only when a route has been calculated.
        boolean visible = NavigationStatus.calculatedRoute > 0;
        FloatingActionButton button = activity.showOnMapButton;
        if (visible)
            button.show();
        else
            button.hide();

        // Created on the UI thread in onResume, so calculation results are delivered on the main
        // looper.
        handler = new CalculationResultHandler(this);
    }

    /** Set up the options menu. */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.group_routing_points, false);
        super.onPrepareOptionsMenu(menu);
    }

    public final void updateSummary() {
        // update summary
        summaryView.setVisibility(View.VISIBLE);
        if (adapter.getCount() != 0) {
            // "&un" is turned into a space; an ETA of "--" is dropped, so "12&unkm" with "--"
            // gives "12 km".
            String dist = app.routing.getNavigationInfo(12, RtgNav.NavigationInfoFormat.CURRENT_UNITS_STRING).replace("&un", " ");
            String eta = app.routing.getNavigationInfo(9, RtgNav.NavigationInfoFormat.CURRENT_UNITS_STRING);
            dist = StringUtils.builderOf(dist).append(eta.equals("--") ? "" : (", " + eta)).toString();
            summaryView.setText(dist);
        } else
            summaryView.setText(R.string.rtginfo_no_route);
    }

}
