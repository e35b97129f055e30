/*
 * Inflates the main menu, sends every menu button's click to one listener that forwards the view
 * ID to the host activity, and hosts three search fragments in a child container, showing only the
 * current one. The navigate button is hidden or updated from the simulation, replay, navigation
 * and route state; this refresh runs on view creation, on resume and when the core finishes
 * initializing. In portrait a guideline sizes the search panel, following the large-buttons
 * preference. The preference and init listeners registered in onCreateView are removed again in
 * onDestroyView.
 */
package com.altevo.navigator.map;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.search.SearchCenterAddressFragment;
import com.altevo.navigator.search.SearchCenterCoordinatesFragment;
import com.altevo.navigator.search.SearchCenterPoiActionFragment;
import com.altevo.navigator.utils.IconButton;
import com.altevo.navigator.utils.NavigateButton;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import unnamed.ItemSelectListener;
import unnamed.NavigationStateUpdater;

/** The main menu fragment with the menu buttons and the search panels.
 */
public class MenuFragment extends Fragment implements Core.InitListener, SharedPreferences.OnSharedPreferenceChangeListener
{

/** Listener for main menu actions. */
public interface MainMenuActionListener
{
}

public MapActivity.MenuActionListener mapHost = null;
public View rootView = null;
public Guideline guideline;

public ConstraintLayout searchContainer = null;

public SearchCenterAddressFragment addressFragment;
public SearchCenterPoiActionFragment poiFragment;
public SearchCenterCoordinatesFragment coordinatesFragment;
public Fragment currentFragment;
public FragmentManager childFragments = null;
public Integer initialMenuId = null;

public NavigateButton navigateButton = null;
public IconButton selectVehicleButton = null;

public class MenuButtonClickListener implements View.OnClickListener
{
    /** Constructor */
    public MenuButtonClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // With no host set, clicks are dropped.
        if (mapHost != null) {
            int id = view.getId();

            // the "Navigate" button stops whatever is currently running
            if (id == R.id.menu_navigate) {
                NavigatorApplication app = NavigatorApplication.instance;
                if (SimulateRoute.getInstance().isRunning()) {
                    id = R.id.menu_stop_simulation;
                } else if (app.ioManager != null && app.ioManager.replayer.isReplaying()) {
                    id = R.id.menu_stop_replaying;
                } else if (NavigationStatus.isNavigating(true)) {
                    id = R.id.menu_stop_navigation;
                }
            }

            // The activity gets the ID after the remapping above. Every other button passes its
            // own view ID through unchanged.
            mapHost.activity.onMenuItemAction(id);
        }
    }
}

/** Hides the navigate button when nothing is running, otherwise updates it.
 */
public final void refreshNavigationState()
{
    // Before the view exists or the core is initialized, nothing is done. onCreateView and
    // onInitialized call this again later, so the state is refreshed once both are ready.
    if(rootView == null || !Core.isInitialized())
        return;

    NavigatorApplication app = NavigatorApplication.instance;

    boolean simulationMode = SimulateRoute.getInstance().isRunning();
    boolean realNavigationMode = NavigationStatus.isNavigating(true);
    boolean routeComputeMode = RtgNav.getInstance().hasRoute();
    IOManager manager = app.ioManager;
    boolean demoMode = manager != null && manager.replayer.isReplaying();

    // If none of the four states is active, the button is hidden right away and no update is
    // posted.
    if(!simulationMode && !realNavigationMode && !routeComputeMode && !demoMode)
    {
        navigateButton.setVisibility(View.GONE);
        return;
    }

    // Otherwise the four flags are handed to an updater that runs on the view's message queue.
    rootView.post(new NavigationStateUpdater(this, simulationMode, realNavigationMode, demoMode, routeComputeMode));
}

/** Adds the given fragment to our search fragment container if not already added.
 * @param fragment The fragment to add.
 * @param tag The fragment tag to be used
 */
public final void addSearchFragment(Fragment fragment, String tag)
{
    // The isAdded check keeps a retained instance from adding the same fragment twice. commitNow
    // applies the add at once, so getFragments in onCreateView already sees it.
    if (!fragment.isAdded()) {
        FragmentTransaction transaction = childFragments.beginTransaction();
        transaction.add(R.id.search_fragment_container, fragment, tag);
        transaction.commitNow();
    }
}

public final void updateGuideline() {
    if (guideline == null) {
        return;
    }

    // Only portrait moves the guideline; in landscape the layout's own position is kept.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        boolean useLargerButtons =
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean(getString(R.string.cfg_app_large_menu_buttons), false);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();

        // The guideline sits at 60% of the parent with large buttons and at 75% without.
        lp.guidePercent = useLargerButtons ? 0.6f : 0.75f;
        guideline.setLayoutParams(lp);
    }
}

@Override
public final void onCreate(Bundle savedInstanceState) {
    addressFragment = new SearchCenterAddressFragment();
    poiFragment = new SearchCenterPoiActionFragment();
    coordinatesFragment = new SearchCenterCoordinatesFragment();
    currentFragment = addressFragment;
    // This makes the address search the tab selected the first time the view is built.
    initialMenuId = R.id.menu_fragment_search_address;

    // The instance and its fields survive configuration changes. onCreateView can then run again
    // with fragments that are already added, which is why addSearchFragment checks isAdded.
    setRetainInstance(true);

    super.onCreate(savedInstanceState);
}

@Override
public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_menu, container, false);

    childFragments = getChildFragmentManager();
    
    MenuButtonClickListener clickListener = new MenuButtonClickListener();
  
    navigateButton = rootView.findViewById(R.id.menu_navigate);
    navigateButton.setOnClickListener(clickListener);
  
    selectVehicleButton = rootView.findViewById(R.id.menu_select_vehicle);
    selectVehicleButton.setOnClickListener(clickListener);
  
    rootView.findViewById(R.id.menu_select_vehicle).setOnClickListener(clickListener);
    rootView.findViewById(R.id.menu_routeinfo).setOnClickListener(clickListener);
    rootView.findViewById(R.id.menu_myplaces).setOnClickListener(clickListener);
    rootView.findViewById(R.id.menu_tools).setOnClickListener(clickListener);
    rootView.findViewById(R.id.menu_map).setOnClickListener(clickListener);
    rootView.findViewById(R.id.menu_settings).setOnClickListener(clickListener);

    // This must run after navigateButton is assigned, because refreshNavigationState may hide it.
    refreshNavigationState();

    searchContainer = rootView.findViewById(R.id.search_fragment_container);

    BottomNavigationView nv = rootView.findViewById(R.id.bottom_navigation);

    nv.setOnNavigationItemSelectedListener(new ItemSelectListener(this, 16));

    addSearchFragment(coordinatesFragment, "COORDS");
    addSearchFragment(poiFragment, "POI");
    addSearchFragment(addressFragment, "ADDRESS");

    // Fragments may have been restored from a previous instance.

    for (Fragment fragment : childFragments.getFragments()) {
        // Every child except currentFragment is hidden, each in its own immediately committed
        // transaction. This covers fragments restored by the system as well as those just added.
        if (fragment != currentFragment) {
            FragmentTransaction transaction = childFragments.beginTransaction();
            transaction.hide(fragment);
            transaction.commitNow();
        }
    }

    // Selects the starting tab through the BottomNavigationView, which goes through the item
    // listener set above.
    nv.setSelectedItemId(initialMenuId);

    // Update search window size.

    guideline = rootView.findViewById(R.id.guideline11);

    updateGuideline();

    // Paired with the unregister in onDestroyView, so preference callbacks only arrive while the
    // view exists.
    PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

    Core.addInitListener(this);

    MpfcActivity.applyPaddingInsets(rootView.findViewById(R.id.rootroot), true, true, null, getResources(), true);

    return rootView;
}

@Override
public final void onDestroyView() {
    Core.removeInitListener(this);

    PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);

    super.onDestroyView();
}

@Override
public final void onResume() {
    super.onResume();

    // Coming back to the menu clears the HUD flag, and the deactivation is logged only if it was
    // set.
    if(HUD.hudShown)
    {
        HUD.hudShown = false;
        LogCore.instance.log("HUD deactivated");
    }
  
    refreshNavigationState();
}

@Override
public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // getString needs an attached context, so changes arriving while detached are ignored. Only
    // the large-buttons key triggers any work.
    if (getContext() == null || key == null) {
        return;
    }

    if (key.equals(getString(R.string.cfg_app_large_menu_buttons))) {
        updateGuideline();
    }
}

@Override
public final void onInitialized()
{
    // By now Core.isInitialized passes, so the deferred navigate-button refresh can run.
    refreshNavigationState();
}
}
