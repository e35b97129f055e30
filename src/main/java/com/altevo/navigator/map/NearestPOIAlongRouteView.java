package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.search.NearestPOIAlongRoute;
import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.ItemSelectListener;

/**
 * Row view listing the nearest POIs along the active route, with a debug list below it. Its
 * settings are read from the default shared preferences when the view is built.
 */
public class NearestPOIAlongRouteView extends ConstraintLayout implements NearestPOIAlongRoute.ForceUpdateListener {
    // Volatile Boolean variable for when the view requires an update.
    // Preferences variables
    public  Boolean nearestPoiEnabled = false;
    /**
     * Set by saveNearestPoiSettings while it holds this view's lock. Volatile so that a thread
     * reading it without the lock still sees the new value.
     */
    public  volatile Boolean pendingUpdate = false;
    /**
     * Raised only by onForceUpdate. Volatile for the same reason as pendingUpdate.
     */
    public  volatile Boolean forceUpdate = false;
    public  String category, subcategory;
    public  String subcategoryName = null;
    /** Search distance in metres along the route, as text. */
    public  String distance = null;
    /** Position of the last fix the search was checked at. */
    public  int lastX = Integer.MAX_VALUE, lastY = Integer.MAX_VALUE;
    /** Set while a search runs, cleared when its results arrive. */
    public  volatile boolean searchRunning = false;
    public  String iconPath = null;
    public  BitmapDrawable iconDrawable = null;
    public  final SharedPreferences prefs;
    public static final int      DEFAULT_INDEX = 0;
    // Adapters provide a binding from an app-specific data set to views that are displayed
    public final NearestPoiAdapterDebug debugAdapter;
    public final NearestPoiAlongRouteOnMapAdapter onMapAdapter;
    // A RecyclerView is a flexible view for providing a limited window into a large data set
    // Lists
    public final RecyclerView nearestPoiList;
    public final RecyclerView poisList;
    // Containers layout
    public final ConstraintLayout progressLayout;
    public final ConstraintLayout noResultLayout;
    public final ConstraintLayout poisHeaderLayout;
    // Elements UI
    public final ImageView progressIcon;
    public final ImageView noResultIcon;
    // ArrayList for debugging
    public ArrayList<RealtimeNearestResult> debugResults = new ArrayList<>();
    // ArrayList list of the nearest results.
    public ArrayList<RealtimeNearestResult> nearestResults = new ArrayList<>();
    // Index of the current nearest result.
    public Integer currentIndex = null;
    // Distance between departure and destination.
    public Double distanceDepartureDestination = null;
    public int                   updateCount;
    public int                   routeStep = 0;
    // Handler to post tasks to the main thread.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Current route distance.
    public double               routeDistance = 0.0;
    // Flag indicating if the route is valid.
    public boolean               hasRoute          =  false;
    // List of route waypoints
    public final ArrayList<RealtimeNearestResult> waypoints =  new ArrayList<>();
    /**
     * Reads the stored POI settings first, then inflates the layout and wires both lists to their
     * adapters.
     */
    public NearestPOIAlongRouteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Instantializing preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to enabled when the preference has never been written.
        nearestPoiEnabled = prefs.getBoolean(context.getString(R.string.cfg_nearest_poi), true);
        // The default icon path is used only when no icon preference is stored.
        iconPath = prefs.getString(context.getString(R.string.cfg_nearest_poi_icon), getDefaultPathToIcon());
        // Left null when the map or its icon cache does not exist yet at inflation time, so
        // iconDrawable may be null until new settings are saved.
        iconDrawable = ((Map.getInstance() == null) || (Map.getInstance().iconCache == null)) ? null :  Map.getInstance().iconCache.getIcon(iconPath);
        // Category, subcategory and subcategory name stay null until settings are saved.
        category = prefs.getString(context.getString(R.string.cfg_nearest_poi_category), null);
        subcategory = prefs.getString(context.getString(R.string.cfg_nearest_poi_subcategory), null);
        subcategoryName = prefs.getString(context.getString(R.string.cfg_nearest_poi_subcategory_name), null);
        // Setup list and adapter

        View myInflate = LayoutInflater.from(context)
                .inflate(R.layout.nearest_poi_distance_widget, this, true);
        // With attachToRoot true, inflate returns this view, so the lookups search this view's own
        // children.
        nearestPoiList = myInflate.findViewById(R.id.nearestPoiRecyclerView);
        nearestPoiList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The on-map adapter holds this same list instance, not a copy. It sees later changes only
        // while the field still refers to that list.
        ArrayList<RealtimeNearestResult> nearestResults = this.nearestResults;

        // The listener is given this view as its owner.
        ItemSelectListener itemSelectListener = new ItemSelectListener(this, 20);
        NearestPoiAlongRouteOnMapAdapter mapAdapter = new NearestPoiAlongRouteOnMapAdapter();
        mapAdapter.results = nearestResults;
        mapAdapter.listener = itemSelectListener;
        onMapAdapter = mapAdapter;
        nearestPoiList.setAdapter(onMapAdapter);
        nearestPoiList.setClickable(true);
        // Initializating UI elements
        progressLayout = myInflate.findViewById(R.id.progress);
        progressIcon = progressLayout.findViewById(R.id.poiIconProgress);
        noResultLayout = myInflate.findViewById(R.id.no_result);
        noResultIcon = noResultLayout.findViewById(R.id.poiIconNoResult);
        // Setup list and adapter
        poisList = myInflate.findViewById(R.id.poisRecyclerView);
        poisList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The debug adapter is bound to the debugResults instance. resetRoute clears that list in
        // place, so the adapter keeps the same list.
        ArrayList<RealtimeNearestResult> results = this.debugResults;
        NearestPoiAdapterDebug adapterDebug = new NearestPoiAdapterDebug();
        adapterDebug.results = results;
        debugAdapter = adapterDebug;
        poisList.setAdapter(debugAdapter);
        poisHeaderLayout = myInflate.findViewById(R.id.poisRecyclerViewHeader);

    }

    private String getDefaultPathToIcon()
    {
        // Fallback icon inside the installation data directory, used only when no icon preference
        // exists.
        return NavigatorApplication.instance.getInstallation().dataDirectory.getAbsolutePath() + "/images/poi.mca/petrol-station-olp.png";
    }

    /**
     * Static entry point for callers that hold only the view. The state change is posted, so it
     * may be called from any thread.
     */
    public static void setState(NearestPOIAlongRouteView view, UiState state)
    {
        view.setStateForViews(state);
    }

    /**
     * Never touches views directly. The task runs later on the main looper, so the state is not
     * applied when this returns.
     */
    private void setStateForViews(UiState state)
    {
        StateUpdateTask updateTask = new StateUpdateTask(this, state, 1);
        mainHandler.post(updateTask);
    }

    /**
     * Only raises the flag. Its effect depends on whoever reads forceUpdate.
     */
    @Override
    public final synchronized void onForceUpdate() {
        forceUpdate = true;
    }

    public ArrayList<RealtimeNearestResult> getCurrentNearestResults()
    {
        return nearestResults;
    }

    public String getIconPath() { return iconPath; }

    public ArrayList<RealtimeNearestResult> getWaypoints() { return waypoints; }

    @Override
    public final boolean isEnabled()
    {
        // True only if the feature is switched on and either real navigation or route simulation
        // is running.
        return nearestPoiEnabled && (NavigationStatus.isActive(false) || SimulateRoute.getInstance().isActive());
    }

    /**
     * Unwraps the Bundle written by onSaveInstanceState. Any other state type goes to the
     * superclass unchanged.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Keys that were never saved read back as 0.0 and 0, so a null distance or index comes
            // back as zero, not null.
            this.distanceDepartureDestination = bundle.getDouble("DISTANCE_DEPARTURE_DESTINATION");
            this.currentIndex = bundle.getInt("CURRENT_INDEX");
            // The superclass must get back its own saved state, not the outer Bundle, so this
            // unwrap has to happen before the super call.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "superState" so that onRestoreInstanceState can
        // hand it back to the superclass.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        Double d = this.distanceDepartureDestination;
        // A null field is left out of the bundle instead of being stored.
        if (d != null) {
            bundle.putDouble("DISTANCE_DEPARTURE_DESTINATION", d.doubleValue());
        }
        Integer num = this.currentIndex;
        if (num != null) {
            bundle.putInt("CURRENT_INDEX", num.intValue());
        }
        return bundle;
    }

    /**
     * The private constructor means only code inside NearestPOIAlongRouteView can create this
     * exception.
     */
    public static class RunningOutOfPOIsException extends Exception {
        private RunningOutOfPOIsException() {}
    }

    /**
     * Resets the current route information.
     * <p>
     * This function clears out any information related to the current route, such as distances,
     * nearest results, and waypoints. It also resets the flag indicating whether a route is present
     * and clears the path held by the given search.
     *
     * @param updateTask The nearest-POI search whose path is cleared if it has one.
     */
    public final void resetRoute(NearestPOIAlongRoute updateTask) {

        // Reset the current index to null to indicate no active index.
        currentIndex = null;
        // Clear the distance from departure to destination.
        distanceDepartureDestination = null;
        // Clear the list of debug results.
        debugResults.clear();
        // Reset the route distance to zero.
        routeDistance = 0.0;
        // Clear the list of nearest results.
        nearestResults.clear();
        // Clear the list of waypoints.
        waypoints.clear();
        // Indicate that the current route information is no longer valid.
        hasRoute = false;
        // If the search still holds a path, clear it.
        if (updateTask.path != null) {
            // The path index is reset together with the path, so it can never point into a path
            // that is gone.
            updateTask.path = null;
            updateTask.pathIndex = 0;
        }
    }

    /**
     * Saves the POI (Point of Interest) settings.
     * <p>
     * This function is responsible for saving the category, subcategory, icon path and subcategory name
     * of a POI into the application's shared preferences. Additionally, it updates the
     * icon drawable, sets a pending update flag and switches the views to the loading state.
     *
     * @param category        The category of the POI.
     * @param subcategory     The subcategory of the POI.
     * @param iconPath        The path to the POI's icon.
     * @param subcategoryName The name of the POI's subcategory.
     */
    public final void saveNearestPoiSettings(String category, String subcategory, String iconPath, String subcategoryName) {
        // Save the POI category to preferences.
        prefs.edit().putString(
                getContext().getString(R.string.cfg_nearest_poi_category), category).apply();

        // Save the POI subcategory to preferences.
        prefs.edit().putString(
                getContext().getString(R.string.cfg_nearest_poi_subcategory), subcategory).apply();

        // Save the POI icon path to preferences.
        prefs.edit().putString(
                getContext().getString(R.string.cfg_nearest_poi_icon), iconPath).apply();

        // Save the POI subcategory name to preferences.
        prefs.edit().putString(
                getContext().getString(R.string.cfg_nearest_poi_subcategory_name), subcategoryName).apply();

        // Synchronize on current object to ensure thread-safe access to shared state.
        synchronized (this) {
            // Update internal state with new POI settings.
            this.category = category;
            // Category, subcategory, icon and pendingUpdate are all changed inside one lock. A
            // reader that also locks this view sees them as one consistent set.
            this.subcategory = subcategory;
            this.iconPath = iconPath;

            // Retrieve and set the corresponding icon drawable.
            iconDrawable = Map.getInstance().iconCache.getIcon(iconPath);

            // Update the POI subcategory name in internal state.
            this.subcategoryName = subcategoryName;

            // Indicate that there's a pending settings update.
            pendingUpdate = true;

            // Set the UI state to 'LOADING' to reflect that an update is in progress.
            setStateForViews(UiState.LOADING);
        }
    }

    /**
     * States passed to setState. They are applied on the main thread.
     */
    public enum UiState
    {
        LOADING,
        NO_RESULTS,
        ACTIVE_RESULTS
    }
}
