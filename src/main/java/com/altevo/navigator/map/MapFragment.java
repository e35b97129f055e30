/*
 * Hosts the navigation map screen. It inflates the layout, picks the OpenGL or the standard map
 * view and wires the on-screen panels and controls to listeners. Those listeners keep the panels
 * in step with routing, GPS, NMEA replay and recording, route simulation and map-mode events.
 * Registrations are made in onResume and removed in onStop. The HUD flag decides whether the HUD
 * panels or the normal panels receive route events, so updateHUD and unregisterRouteListeners must
 * be given matching flags. Callbacks from other threads pass UI work to runOnUiThread or a view's
 * post, while lookups and routing calls run on separate named threads.
 */
package com.altevo.navigator.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.direction_element.LanePanel;
import com.altevo.navigator.direction_element.SignpostPanel;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.gps.io.Player;
import com.altevo.navigator.gps.io.Recorder;
import com.altevo.navigator.map.gles.GLESSurfaceView;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.routeinfo.NavigationCompleteInfo;
import com.altevo.navigator.search.NearestPOIAlongRoute;
import com.altevo.navigator.search.NearestResults;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;

import unnamed.HideZoomBarTask;
import unnamed.RefreshRunnable;
import unnamed.SignpostsVisibilityTask;

/**
 * Map fragment.
 */
public class MapFragment extends Fragment
        implements MapModeButton.ModeListener, RtgNav.NavigationListener, RtgNav.GPSUpdateListener, Player.PlayerListener, MapModeManager.ModeChangedListener, SimulateRoute.SimulationListener, Animator.AnimatorListener, Recorder.RecorderListener, RtgNav.RouteRecalculateListener, MapToolbar.OnHideListener {

    /**
     * Set in onCreateView from the application singleton. Most methods dereference it, so they
     * assume the view has already been created.
     */
    public NavigatorApplication app = null;

    /// view for this fragment
    public View rootView = null;

    /// view for mapview only
    public View mapView = null;

    /// map view instance
    public IMapView map = null;

    /**
     * Created in onCreateView as a MapGestureMediator bound to map. ToolbarItemClickListener reads
     * its lastX and lastY to find the touched point.
     */
    public MapMediator mediator = null;

    ///< Maneuver prediction panel showing directions to the destination.
    public ManouvreVectorPanel manouvrePanel = null;

    /**
     * Compact manoeuvre panel for picture-in-picture. onNewGPSPosition updates it instead of the
     * normal panel while MapActivity.inPictureInPicture is set, and onResume hides it again.
     */
    public ManouvreVectorPanelPIP manouvrePanelPip = null;

    /// Panel showing info about the destination
    public InfoTextPanel infoPanel = null;

    /**
     * Also registered as a map-mode listener in onResume. setHUDVisibility switches it between its
     * HUD look and its normal look.
     */
    public MapModeButton modeButton = null;
    /**
     * onResume publishes it as Compass.indicator and registers it for GPS updates. onStop removes
     * that registration.
     */
    public CompassIndicator compassIndicator = null;
    public ScoutView scoutView = null;

    /**
     * Context toolbar that showInfoRunnable places at the touched point. This fragment is its hide
     * listener, so onHide runs when the toolbar goes away.
     */
    public MapToolbar toolbar = null;
    public LanePanel lanePanel = null;

    /**
     * Container of the HUD panels: hudInfoPanel, hudManouvrePanel and hudScoutView are looked up
     * inside it, not in rootView.
     */
    public HUD hud = null;
    public SignpostPanel signpostPanel = null;

    // Vector of nearest points to the touch location
    public NearestResults nearestResults = null;
    /**
     * Guards nearestResults. Every access shown here, including the mode-change reset and the
     * places-nearby toolbar item, holds this lock.
     */
    public final Object resultsLock = new Object();

    /**
     * These are static so the images outlive the view. onSaveInstanceState fills them, and
     * onCreateView applies them and sets them back to null, but only when it receives a saved
     * state.
     */
    public static Bitmap signpostBitmap;
    public static Bitmap laneBitmap;

    /// Whether the map is shown in the fullscreen mode
    public static boolean fullscreen;

    /**
     * Replay, recording and simulation panels. ControlPanelsUpdateRunnable sets their visibility,
     * setFullscreen hides them, and changeIndicator takes the indicator image from whichever one
     * is visible.
     */
    public View nmeaPlayerView = null;
    public SeekBar nmeaSeek = null;
    public TextView nmeaTime = null;
    public ImageButton nmeaStop = null;

    public View nmeaRecorderView = null;
    public ImageButton nmeaRecorderStop = null;
    public ImageButton nmeaPause = null;

    public View simulateRouteView = null;
    public ImageView indicatorImage = null;
    public SeekBar simSeek = null;
    public ImageButton simStop = null;
    public TextView simSpeed = null;

    /**
     * Shown only while navigating with sound disabled. onResume and onNavigationStateChanged both
     * apply this rule.
     */
    public ImageView noSoundImage = null;
    /**
     * Route-calculation progress panel. setRouteInfoPanelsVisibility shows or collapses it by
     * changing its layout params, not its visibility.
     */
    public LinearLayout progressLayout = null;

    /**
     * showInfoRunnable centres it on the touch point, and onHide hides it again.
     */
    public ImageView crosshair = null;
    public DistanceMeasuring distanceMeasuring = null;

    /**
     * showInfoRunnable and longPressRunnable are removed from this handler in onStop, so neither can
     * run on a stopped fragment.
     */
    public final Handler handler = new Handler();
    /**
     * showInfoRunnable clears infoScheduled on every run. If infoPending was cleared after the run
     * was posted, it returns without showing anything.
     */
    public boolean infoPending = false;
    public boolean infoScheduled = false;
    public boolean routePending = false;
    public boolean poiDialogOpen = false;
    /**
     * Screen position of the last touch, which showInfoRunnable uses for both the crosshair and
     * the toolbar.
     */
    public int touchX = 0;
    public int touchY = 0;

    /**
     * Last fix handled by onNewGPSPosition, used to drop exact repeats. The start values make a
     * first fix count as new unless it carries exactly MAX_VALUE, MAX_VALUE and time 0.
     */
    public int positionX = Integer.MAX_VALUE;
    public int positionY = Integer.MAX_VALUE;
    public long positionTime = 0;

    public int pendingState = 0;

    /**
     * HUD counterparts of manouvrePanel, infoPanel and scoutView. Which set receives route events
     * depends on the flag passed to updateHUD.
     */
    public ManouvreVectorPanel hudManouvrePanel = null;
    public InfoTextPanel hudInfoPanel;
    public ScoutView hudScoutView;
    /**
     * Visible only while the HUD is shown. A click flips the stored mirror preference and
     * reapplies the HUD.
     */
    public Button mirrorSwitch;

    /// Zoom bar of the map
    public VerticalZoomBar zoomBar = null;

    /// View of nearest POI along route
    public NearestPOIAlongRouteView nearestPoiView = null;


    ///< Shows the map info and the toolbar for the touched point
    public final Runnable showInfoRunnable = () -> {
        {
            // Cleared before the early return, so the scheduled flag never outlives a run, even
            // one that does nothing.
            infoScheduled = false;

            // A touch that was cancelled after this runnable was posted leaves infoPending false,
            // so nothing is shown.
            if (!infoPending)
                return;

            infoPending = false;
            // Showing info about a point ends any distance measurement in progress.
            distanceMeasuring.measuring = false;

            // In navigation style there is no lookup and no crosshair; the crosshair is only
            // hidden.
            if (!MapModeManager.getInstance().navigationStyle) {
                final int x = touchX;
                final int y = touchY;

                // Find the map info of the touched point
                final boolean running = MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW;
                // The map-info lookup runs on its own thread and is skipped entirely in
                // driver-view mode. The crosshair is still placed in that mode.
                if (!running) {
                    Thread thread = new Thread(new MapInfoLookupRunnable(MapFragment.this, x, y), "MF MapFragment::showMapInfo");
                    thread.start();
                }

                // Place a crosshair to allow more precise touches
                crosshair.setX(touchX - crosshair.getWidth() / 2);
                // Subtracting half the view size centres the crosshair on the touch. Example: a
                // 48-pixel-wide crosshair at touchX 200 gets its left edge at 176.
                crosshair.setY(touchY - crosshair.getHeight() / 2);
                crosshair.setVisibility(View.VISIBLE);
                crosshair.postInvalidate();

                // Hiding the zoom bar is posted to the bar's own message queue rather than done
                // inline.
                zoomBar.post(new HideZoomBarTask(zoomBar, 1));

            } else {
                // Just hide the crosshair
                crosshair.setVisibility(View.INVISIBLE);
            }


            // The toolbar is not shown while a route simulation runs in navigation style. In every
            // other case it is rebuilt, repositioned and displayed.
            if (!(SimulateRoute.getInstance().isRunning() && MapModeManager.getInstance().navigationStyle)) {

                final boolean running = MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW;
                // Buttons are rebuilt with the driver-view state, because the set of offered items
                // can depend on it.
                toolbar.rebuildButtons(running);

                // Show the toolbar at the touched point
                toolbar.getParent().bringChildToFront(toolbar);
                // Each tagged child's tag is an index into toolbar.items. That item's id is looked
                // up again, and the button's enabled state is copied from the item found.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    Object tag = toolbar.getChildAt(i).getTag();
                    if (tag != null) {
                        MapToolbar.Item item = toolbar.findItem(toolbar.items.get((Integer) tag).itemId);
                        toolbar.getChildAt(i).setEnabled(item.enabled);
                    }
                }
                // The slide-in animation runs only when the toolbar was hidden, so a repeated
                // touch just moves a toolbar that is already visible.
                if (toolbar.getVisibility() == View.GONE) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.startAnimation(toolbar.slideInAnimation);
                }
                toolbar.posX = touchX;
                toolbar.posY = touchY;
                // Any pending auto-hide is cancelled, the display listener is given the new
                // position, and then the hide is posted again. The timeout therefore always counts
                // from this touch.
                toolbar.handler.removeCallbacks(toolbar.delayedRunnable);
                toolbar.aboutToDisplayListener.onAboutToDisplay(toolbar, toolbar.posX, toolbar.posY);
                toolbar.handler.postDelayed(toolbar.delayedRunnable,
                        toolbar.getResources().getInteger(R.integer.zoomtoolbar_hide_timeout));
                toolbar.postInvalidate();

                // The street text is ellipsized while the toolbar is shown; onHide switches it
                // back to marquee.
                infoPanel.getStreetTextView().setEllipsize(TextUtils.TruncateAt.END);

                map.invalidateMap();
            }
        }
    };

    /// Pending runnable, removed when the fragment stops
    public final Runnable longPressRunnable = new LongPressRunnable(this);

    /**
     * Builds the view hierarchy and attaches the listeners. Later callbacks dereference the fields
     * set here. If the map cannot be created, the process is killed and the bare root view is
     * returned, leaving most fields null.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // app is assigned before any lookup that depends on it, such as the renderer choice and
        // the IO manager.
        app = NavigatorApplication.instance;

        // Find the signpost panel to be used during the navigation
        signpostPanel = rootView.findViewById(R.id.signpanel);

        noSoundImage = rootView.findViewById(R.id.nosound);

        // Find views to handle nmea recorder and player
        nmeaPlayerView = rootView.findViewById(R.id.nmeaplayer);
        nmeaSeek = rootView.findViewById(R.id.nmeaseek);
        nmeaStop = rootView.findViewById(R.id.nmeastop);
        nmeaTime = rootView.findViewById(R.id.nmeatime);

        nmeaRecorderView = rootView.findViewById(R.id.nmearecorder);
        nmeaPause = rootView.findViewById(R.id.nmearpause);
        nmeaRecorderStop = rootView.findViewById(R.id.nmearstop);

        simulateRouteView = rootView.findViewById(R.id.simulateroute);
        simSeek = rootView.findViewById(R.id.simseek);
        simStop = rootView.findViewById(R.id.simstop);
        simSpeed = rootView.findViewById(R.id.simspeed);

        // Select proper map rendering view according to the settings
        if (NavigatorApplication.isOpenGlRenderer()) {
            // Both map views exist in the layout. Exactly one becomes visible and is stored in
            // mapView, and onDestroyView releases the GL surface under the same renderer setting.
            rootView.findViewById(R.id.mapview).setVisibility(View.GONE);
            rootView.findViewById(R.id.mapviewGL).setVisibility(View.VISIBLE);
            mapView = rootView.findViewById(R.id.mapviewGL);
        } else {
            rootView.findViewById(R.id.mapview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mapviewGL).setVisibility(View.GONE);
            mapView = rootView.findViewById(R.id.mapview);
        }

        // The chosen view must implement IMap. The map object it returns is used for all drawing,
        // attaching and invalidation below.
        map = ((IMap) mapView).getMap();
        // It is possible that automatically reestarted app does not manage to initiate properly
        // after crash and in this case getMap returns NULL - we will kill this process
        // automatically rather than to show to users application which closes after every touch
        if (map == null) {
            LogCore.instance.warning("Killing automatically restarted app after previous crash");
            NavigatorApplication.instance.killProcess();
            return rootView;
        }

        // Used to examine touched POIs
        crosshair = rootView.findViewById(R.id.crosshair);

        distanceMeasuring = rootView.findViewById(R.id.distanceMeasuring);
        manouvrePanel = rootView.findViewById(R.id.manVectorPanel);
        manouvrePanelPip = rootView.findViewById(R.id.manVectorPanelPip);

        // Used to present info about the currently touched map feature
        infoPanel = rootView.findViewById(R.id.infopanel);

        scoutView = rootView.findViewById(R.id.scout);

        modeButton = rootView.findViewById(R.id.zoomon);

        compassIndicator = rootView.findViewById(R.id.compass_indicator);

        // Interactive menu displayed on touching the map
        toolbar = rootView.findViewById(R.id.mapcmenu);

        // HUD
        hud = rootView.findViewById(R.id.map_hud);

        zoomBar = rootView.findViewById(R.id.zoomBar);

        // A lane display panel
        lanePanel = rootView.findViewById(R.id.lanepanel);

        mirrorSwitch = rootView.findViewById(R.id.mirrorSwitch);

        // HUD
        ViewGroup layout = rootView.findViewById(R.id.map_container);
        // These lookups go through hud because the HUD panels are its children. The HUD info panel
        // hides its buttons and lets the street text wrap over several lines.
        hudInfoPanel = hud.findViewById(R.id.infopanelHUD);
        hudInfoPanel.buttonsPanel.setVisibility(View.INVISIBLE);
        hudInfoPanel.streetText.setSingleLine(false);
        hudManouvrePanel = hud.findViewById(R.id.manpanelHUD);
        hudManouvrePanel.setActivity(getActivity());
        hudScoutView = hud.findViewById(R.id.scoutHUD);

        // map_container is optional; when it is present, both it and the HUD manoeuvre panel get a
        // black background.
        if (layout != null) {
            layout.setBackgroundColor(getResources().getColor(android.R.color.black));
            hudManouvrePanel.setBackgroundColor(getResources().getColor(android.R.color.black));
        }

        progressLayout = rootView.findViewById(R.id.progressBar);

        // Panel of nearest route POI
        nearestPoiView = rootView.findViewById(R.id.nearestPoi);

        MpfcActivity.applyPaddingInsets(rootView.findViewById(R.id.root_layout), true, true, null, this.getResources(), false);

        // Handle cancel button clicks
        Button button = (Button) rootView.findViewById(R.id.cancel_calculate_route);
        button.setOnClickListener(new RouteCalculationCancelListener(this));

        // The new state is the inverse of HUD.isMirrored. It is written under cfg_nav_hud_mirrored
        // with an asynchronous apply, and then setHUDVisibility(true) lays the HUD out again.
        mirrorSwitch.setOnClickListener((View v) -> {
            {
                Context context = getContext();
                boolean state = !HUD.isMirrored(getContext());

                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefs.putBoolean(context.getString(R.string.cfg_nav_hud_mirrored), state);
                prefs.apply();

                setHUDVisibility(true);
            }

        });

        // Create mediator so that the map could be accessible
        mediator = new MapGestureMediator(this, getActivity(), map);
        // The map is given the mediator, so touch handling on the map goes through the mediator
        // created for this fragment.
        map.setMediator(mediator);

        manouvrePanel.setActivity(getActivity());
        manouvrePanelPip.setActivity(getActivity());

        // This shows any replay, recording or simulation that is already running when the view is
        // created.
        updateControlPanels();

        infoPanel.getStreetTextView().setSelected(true);

        infoPanel.getStreetTextView().setOnTouchListener(new StreetTextTouchListener(this));

        // Animation duration
        Animator.getInstance().duration = 500;

        // Get the display area and attach it to the map view
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // getSize gives the display area without some system decorations; setFullscreen reattaches
        // with the real size when fullscreen.
        Point size = new Point();
        display.getSize(size);
        map.attach(app, size.x, size.y, distanceMeasuring);

        toolbar.rebuildButtons(false);

        toolbar.setOnItemClickListener(new ToolbarItemClickListener(this));

        toolbar.setOnAboutToDisplayListener(new ToolbarDisplayListener(this));

        zoomBar.setOnZoomListener(new ZoomBarListener(this));

        // Make sure this is notified about any changes
        toolbar.setOnHideListener(this);

        zoomBar.setVisibility(View.GONE);


        // Initialize the seek bar for the NMEA player
        IOManager manager = app.ioManager;
        // When a replay is already running, the seek bar's range is the player's node count, read
        // while holding the player's monitor.
        if (manager != null && manager.player.isPlaying()) {
            Player player = app.ioManager.player;
            int nodeCount;
            synchronized (player) {
                nodeCount = player.nodeCount;
            }
            nmeaSeek.setMax(nodeCount);
        }
        nmeaSeek.setOnSeekBarChangeListener(new NmeaReplaySeekListener(this));
        nmeaStop.setOnClickListener(new NmeaReplayStopListener(this));

        // Initialize the buttons for the NMEA recorder
        nmeaRecorderStop.setOnClickListener(new NmeaRecordingStopListener(this));

        nmeaPause.setOnClickListener(new NmeaRecordingPauseListener(this));

        // Simulation speed multiplier
        int simulationSpeed = 1;
        // The multiplier is 1000 divided by the simulation interval, using integer division.
        // Example: an interval of 250 shows x4 and puts the 0-to-10 bar at 4, and any interval
        // above 1000 gives 0.
        if (app.simulateRoute != null) {
            simulationSpeed = 1000 / app.simulateRoute.interval;
        } else {
            simulationSpeed = 1;
        }

        simSpeed.setText("x" + simulationSpeed);
        simSeek.setMax(10);
        simSeek.setProgress(simulationSpeed);

        simSeek.setOnSeekBarChangeListener(new SimulationSpeedListener(this));
        simStop.setOnClickListener(new SimulationStopListener(this));

        noSoundImage.setOnClickListener(new NoSoundClickListener(this));

        // Drawing is resumed here because a covering screen may have suspended it through
        // setMapActive.
        if (app.map != null)
            app.map.setSuspended(false);

        // Restore the saved direction bitmaps
        if (savedInstanceState != null) {
            // Saved images are applied only when recreating from saved state. They are then set to
            // null so a later start cannot reuse them, and a panel with no saved image is hidden.
            if (signpostBitmap != null) {
                signpostPanel.setElementBitmap(signpostBitmap);
                signpostBitmap = null;

                signpostPanel.setScout(scoutView);
                signpostPanel.refresh();

            } else
                signpostPanel.setVisibility(View.GONE);

            if (laneBitmap != null) {
                lanePanel.setElementBitmap(laneBitmap);
                laneBitmap = null;

            } else
                lanePanel.setVisibility(View.GONE);
        }

        ConstraintLayout layoutLocal = rootView.findViewById(R.id.root_layout);
        signpostPanel.setConstraintLayout(layoutLocal);

        nearestPoiView.setOnClickListener(new MapClickListener(this, 1));

        return rootView;
    }

    /**
     * Releases the native GL surface before the view hierarchy is destroyed. This happens only
     * with the OpenGL renderer, which is when mapviewGL was the active map view.
     */
    @Override
    public void onDestroyView() {
        // If necessary destroy the surface view
        if (NavigatorApplication.isOpenGlRenderer()) {
            GLESSurfaceView mapViewGL = rootView.findViewById(R.id.mapviewGL);
            if (mapViewGL != null) {
                Core.releaseSurface(mapViewGL);
            }
        }

        super.onDestroyView();
    }

    /**
     * Clears the static picture-in-picture flag and turns off the light-status-bar appearance. It
     * also cancels the toolbar's pending auto-hide so the hide does not fire while the fragment is
     * paused.
     */
    @Override
    public void onPause() {

        MapActivity.inPictureInPicture = false;
        Activity activity = requireActivity();

        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                activity.getWindow(), activity.getWindow().getDecorView()
        );

        windowInsetsController.setAppearanceLightStatusBars(false);

        // Cancel the pending hiding of the toolbar
        toolbar.handler.removeCallbacks(toolbar.delayedRunnable);

        super.onPause();
    }

    /**
     * Entering picture-in-picture hides the full-size controls and shows only the compact
     * manoeuvre panel. Leaving it changes no views here, since onResume hides the compact panel.
     * The static flag is set after the UI work is queued, and onNewGPSPosition reads it to pick a
     * panel.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {

        if (isInPipMode && rootView != null) {
            // view visibility management
            MapActivity.instance.runOnUiThread(() -> {
                {

                    // Every view is null-checked because onCreateView can return early and leave
                    // these fields unset.
                    if (toolbar != null) {
                        toolbar.setVisibility(View.GONE);
                    }
                    if (zoomBar != null) {
                        zoomBar.setVisibility(View.GONE);
                    }
                    if (scoutView != null) {
                        scoutView.setVisibility(View.GONE);
                    }
                    if (noSoundImage != null) {
                        noSoundImage.setVisibility(View.GONE);
                    }
                    if (infoPanel != null) {
                        infoPanel.setVisibility(View.GONE);
                    }
                    if (manouvrePanel != null) {
                        manouvrePanel.setVisibility(View.GONE);
                    }
                    if (modeButton != null) {
                        modeButton.setVisibility(View.GONE);
                    }
                    if (compassIndicator != null) {
                        compassIndicator.setVisibility(View.GONE);
                    }
                    if (distanceMeasuring != null) {
                        distanceMeasuring.setVisibility(View.GONE);
                    }
                    if (nearestPoiView != null) {
                        nearestPoiView.setVisibility(View.GONE);
                    }

                    if (manouvrePanelPip != null) {
                        manouvrePanelPip.setVisibility(View.VISIBLE);
                    }
                    Button myButton = rootView.findViewById(R.id.tablet_menu);
                    if (myButton != null) {
                        myButton.setVisibility(View.GONE);
                    }

                }
            });
        }

        MapActivity.inPictureInPicture = isInPipMode;
    }

    /**
     * Registers this fragment and its panels as listeners and matches every panel to the current
     * navigation, HUD, replay and simulation state. onStop removes each of these registrations.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Setup whether to show the navigation as in the HUD mode
        boolean hudEnabled = app.getBillingHelper().isHudPurchased(getContext()) && HUD.hudShown;
        // The HUD is used only when it is purchased and HUD.hudShown is set. updateHUD registers
        // the matching panel set for route events.
        updateHUD(hudEnabled);

        // An enabled HUD is shown only while navigating or simulating; otherwise the normal view
        // is used.
        boolean hudVisible = false;
        if (hudEnabled)
            hudVisible = NavigationStatus.isNavigating(false) || ((app.simulateRoute != null) && (app.simulateRoute.isRunning()));
        setHUDVisibility(hudVisible);

        manouvrePanelPip.setVisibility(View.GONE);
        distanceMeasuring.setVisibility(View.VISIBLE);

        // Start listening for any navigation events
        app.routing.addNavigationListener(this);

        // Listen for any map mode changes
        MapModeManager.getInstance().addListener(this);
        MapModeManager.getInstance().addListener(modeButton);
        modeButton.setNoProviderListener(this);

        Compass.indicator = compassIndicator;
        app.routing.addGPSUpdateListener(compassIndicator);
        app.routing.addGPSUpdateListener(this);

        app.routing.addRecalculateListener(this);

        // Listen to the NMEA player and recorder
        IOManager manager = app.ioManager;
        // Player and recorder listener lists are changed while holding each object's own monitor.
        // The player listener is added only when it is not already present.
        if (manager != null) {
            Player player = manager.player;
            synchronized (player) {
                if (!player.listeners.contains(this))
                    player.listeners.add(this);
            }
            Recorder recorder = app.ioManager.recorder;
            synchronized (recorder) {
                recorder.listeners.add(this);
            }
        }

        // If emulation of route is in progress register as a listener
        SimulateRoute route = app.simulateRoute;
        // The simulation listener is added under listenersLock, and only when it is not already
        // registered.
        if (route != null) {
            synchronized (route.listenersLock) {
                if (!route.listeners.contains(this))
                    route.listeners.add(this);
            }
        }

        // While a route is being computed, the requested orientation is saved in static fields and
        // locked. Afterwards it is restored, and orientationLocked ensures each save is matched by
        // exactly one restore.
        if (NavigationStatus.status == NavigationStatus.Status.EComputingRoute) {
            // Keep the orientation during the route computation
            Activity activity = MapActivity.instance;
            if (!MpfcActivity.orientationLocked) {
                MpfcActivity.orientationLocked = true;
                MpfcActivity.savedOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            setRouteInfoPanelsVisibility(true);
        } else {
            setRouteInfoPanelsVisibility(false);
            Activity activity = MapActivity.instance;
            if (MpfcActivity.orientationLocked) {
                MpfcActivity.orientationLocked = false;
                activity.setRequestedOrientation(MpfcActivity.savedOrientation);
            }
        }

        updateControlPanels();

        // Show or hide the no sound indicator
        noSoundImage.setVisibility(!app.routing.isSoundEnabled() && NavigationStatus.isNavigating(false) ? View.VISIBLE : View.GONE);
        Animator.getInstance().addListener(this);

        // onResume runs on the UI thread, where runOnUiThread runs its task at once. The panel
        // visibility set by updateControlPanels is therefore already in place when changeIndicator
        // reads it.
        changeIndicator();

        // Passing the flag as both arguments reapplies the immersive flags when fullscreen and
        // does nothing otherwise. Example: fullscreen false gives setFullscreen(false, false),
        // which fails both conditions.
        setFullscreen(MapFragment.fullscreen, MapFragment.fullscreen);

        // Actually draw the stuff
        map.onResume();
        map.invalidateMap();
        ((MapActivity) getActivity()).setMenuShown(false);

        distanceMeasuring.setBottomInset(MpfcActivity.uiModeOverride);
    }

    /**
     * Acts only when MpfcActivity.themeChanged is set. It reads the saved colour scheme id for the
     * current day or night mode and requests dark status-bar icons unless that id belongs to a
     * night scheme. "default_olp" and "dk_nite_olp" are the fallbacks when no id is stored.
     */
    @Override
    public void onStart() {
        super.onStart();

        Activity activity = requireActivity();

        if (!MpfcActivity.themeChanged) {
            return;
        }

        boolean nightMode = MpfcActivity.isNightMode();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        MapColorSchemes schemes = Map.getInstance().getColorSchemes();

        String defaultStr;
        if (!nightMode) {
            defaultStr = prefs.getString(activity.getString(R.string.cfg_mpv_day_color_scheme), "default_olp");
        } else {
            defaultStr = prefs.getString(activity.getString(R.string.cfg_mpv_night_color_scheme), "dk_nite_olp");
        }

        // The list is raw, so each id is cast to String. The first match sets light status-bar
        // icons and returns.
        ArrayList nightSchemes = schemes.getSchemes(MapColorScheme.Type.NIGHT).getIds();

        for (Object id : nightSchemes) {
            if (((String) id).equals(defaultStr)) {
                WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                        activity.getWindow(), activity.getWindow().getDecorView()
                );
                windowInsetsController.setAppearanceLightStatusBars(false);
                return;
            }
        }
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                activity.getWindow(), activity.getWindow().getDecorView()
        );
        windowInsetsController.setAppearanceLightStatusBars(true);

    }

    /**
     * Cancels pending handler tasks and removes the listeners added by onResume and updateHUD. It
     * then saves the map centre and zoom from MapViewCache into the default preferences.
     */
    @Override
    public void onStop() {

        if (handler != null) {
            // Make sure no pending task is scheduled
            handler.removeCallbacks(showInfoRunnable);
            handler.removeCallbacks(longPressRunnable);
        }

        // Mirrors the registrations made in onResume and updateHUD. HUD.hudShown selects which
        // panel set is removed, so it must still match the flag used when they were added.
        app.routing.removeGPSUpdateListener(this);
        app.routing.removeNavigationListener(this);
        MapModeManager modeManager = MapModeManager.getInstance();
        synchronized (modeManager.lock) {
            modeManager.listeners.remove(this);
        }
        unregisterRouteListeners(HUD.hudShown);
        MapModeManager modeManager1 = MapModeManager.getInstance();
        synchronized (modeManager1.lock) {
            modeManager1.listeners.remove(modeButton);
        }
        app.routing.removeGPSUpdateListener(compassIndicator);
        app.routing.removeRecalculateListener(this);
        modeButton.setNoProviderListener(null);

        // Stop listening to the NMEA player and recorder
        IOManager manager = app.ioManager;
        if (manager != null) {
            Player player = manager.player;
            synchronized (player) {
                player.listeners.remove(this);
            }
            Recorder recorder = app.ioManager.recorder;
            synchronized (recorder) {
                recorder.listeners.remove(this);
            }
        }

        // If emulation of route is in progress stop listening
        SimulateRoute route = app.simulateRoute;
        if (route != null) {
            synchronized (route.listenersLock) {
                route.listeners.remove(this);
            }
        }

        // Stop listening for any animated events
        Animator animator = Animator.getInstance();
        synchronized (animator.lock) {
            animator.listeners.remove(this);
        }

        // Store the shared preferences
        Context context = this.getContext();

        // The centre coordinates and zoom are stored as ints, and apply writes them
        // asynchronously.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

        prefs.putInt(context.getString(R.string.cfg_map_lon), MapViewCache.lon);
        prefs.putInt(context.getString(R.string.cfg_map_lat), MapViewCache.lat);
        prefs.putInt(context.getString(R.string.cfg_map_zoom), MapViewCache.zoom);
        prefs.apply();
        super.onStop();
    }

    /**
     * Copies the current signpost and lane images into the static fields instead of the Bundle.
     * onCreateView restores them when it receives saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        signpostBitmap = (signpostPanel != null) ? signpostPanel.getBitmapImage() : null;
        laneBitmap = (lanePanel != null) ? lanePanel.getBitmapImage() : null;
        super.onSaveInstanceState(outState);
    }

    /**
     * Show or hide the panels used for the dynamic route recalculation.  The
     * map view needs to be adjusted to show the progress panel.
     */
    public void setRouteInfoPanelsVisibility(final boolean visible) {
        // Visibility is controlled by size. Centred wrap-content params show the panel, and 0x0
        // params collapse it without changing its visibility flag.
        RelativeLayout.LayoutParams layoutParams;
        if (visible) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        } else {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }

        progressLayout.setLayoutParams(layoutParams);
    }

    /**
     * Register the panels of the HUD or of the normal view for the route events.
     */
    public void updateHUD(boolean enabled) {
        // Does nothing when app or its routing is missing. Signpost and lane listeners are added
        // only for the normal view, and the scout matching the flag is added to the Animator.
        final RtgNav nav = (app != null) ? app.routing : null;
        if (nav == null)
            return;

        nav.addNavigationListener(enabled ? hudManouvrePanel : manouvrePanel);
        nav.addNavigationListener(enabled ? hudInfoPanel : infoPanel);
        nav.addNavigationListener(enabled ? hudScoutView : scoutView);

        if (!enabled) {
            nav.addSignpostListener(signpostPanel);
            signpostPanel.setScout(scoutView);
            nav.addLaneListener(lanePanel);
        }

        // Register proper scout for animation
        Animator.getInstance().addListener(enabled ? hudScoutView : scoutView);
    }

    /**
     * Unregister the panels of the HUD or of the normal view from the route events.
     */
    public void unregisterRouteListeners(boolean hudEnabled) {
        // Must receive the same flag that updateHUD was given, or the other panel set stays
        // registered. The signpost listener is removed directly from the list while holding
        // signpostLock.
        app.routing.removeNavigationListener(hudEnabled ? hudManouvrePanel : manouvrePanel);
        app.routing.removeNavigationListener(hudEnabled ? hudInfoPanel : infoPanel);
        app.routing.removeNavigationListener(hudEnabled ? hudScoutView : scoutView);
        if (!hudEnabled) {
            RtgNav nav = app.routing;
            synchronized (nav.signpostLock) {
                nav.signpostListeners.remove(signpostPanel);
            }
            app.routing.removeLaneListener(lanePanel);
        }
        Animator animator = Animator.getInstance();
        synchronized (animator.lock) {
            animator.listeners.remove(hudEnabled ? hudScoutView : scoutView);
        }
    }

    /**
     * Set the HUD visibility.
     * @param visible
     */
    public void setHUDVisibility(boolean visible) {

        // The HUD manoeuvre panel needs both the HUD and active navigation or simulation. The
        // normal panel needs the normal view and the same activity, so both panels are hidden when
        // idle.
        boolean hudManVisible = false;
        if (visible)
            hudManVisible = NavigationStatus.isNavigating(false) || ((app.simulateRoute != null) && (app.simulateRoute.isRunning()));

        hudManouvrePanel.setVisibility(hudManVisible ? View.VISIBLE : View.GONE);

        boolean manVisible = false;
        if (!visible)
            manVisible = NavigationStatus.isNavigating(false) || ((app.simulateRoute != null) && (app.simulateRoute.isRunning()));

        manouvrePanel.setVisibility(manVisible ? View.VISIBLE : View.GONE);

        if (!visible) {
            final RtgNav nav = app.routing;
            if (nav != null) {
                synchronized (nav.laneLock) {
                }
            }
        }
        // Lane and signpost panels are always hidden here. The separate thread started below
        // receives !visible for the signposts.
        lanePanel.setVisibility(View.GONE);

        if (!visible) {
            final RtgNav nav = app.routing;
            if (nav != null) {
                synchronized (nav.signpostLock) {
                }
            }
        }
        signpostPanel.setVisibility(View.GONE);

        final RtgNav nav = app.routing;
        if (nav != null) {
            Thread thread = new Thread(new SignpostsVisibilityTask(nav, !visible, 1), "MF RtgNav::setSignpostsVisibility");
            thread.start();
        }

        // The information panel
        if (MapFragment.fullscreen) {
            // In fullscreen both info panels are INVISIBLE, keeping their layout space whatever
            // the HUD state.
            hudInfoPanel.setVisibility(View.INVISIBLE);
            infoPanel.setVisibility(View.INVISIBLE);
        } else {
            // Otherwise exactly one info panel is shown: the HUD one when visible, or the normal
            // one together with its street text.
            hudInfoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            infoPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
            infoPanel.getStreetTextView().setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        mirrorSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The map view is hidden under the HUD. The nearest-POI panel comes back in the normal
        // view only if it is enabled.
        mapView.setVisibility(visible ? View.GONE : View.VISIBLE);
        compassIndicator.setVisibility(visible ? View.GONE : View.VISIBLE);
        nearestPoiView.setVisibility(visible ? View.GONE : nearestPoiView.isEnabled() ? View.VISIBLE : View.GONE);

        if (visible) {
            scoutView.setVisibility(View.GONE);
            hudScoutView.setVisibility(View.VISIBLE);
            modeButton.setHudMode();
        } else {
            hudScoutView.setVisibility(View.GONE);
            scoutView.setVisibility(View.VISIBLE);
            modeButton.setNormalMode();
        }

        hud.setVisibility(visible ? View.VISIBLE : View.GONE);
        hudInfoPanel.getStreetTextView().postInvalidate();

        // The HUD manoeuvre update is posted to the panel's queue, so it runs after these
        // visibility changes.
        hudManouvrePanel.post(new ViewUpdateTask(hudManouvrePanel, 0));
        hudScoutView.postInvalidate();
    }

    /**
     * Update the player, recorder and simulation panels unless the menu is shown.
     */
    public void updateControlPanels() {
        // Skipped before the view exists and while the MENU screen is current. Otherwise the
        // update runs on the activity's UI thread, at once when already on it.
        if (rootView != null) {
            String currentFragment = MapActivity.fragmentsManager.getCurrentScreen();
            if (currentFragment.compareTo("MENU") != 0)
                MapActivity.instance.runOnUiThread(new ControlPanelsUpdateRunnable(this));
        }
    }

    /**
     * Show the menu of the detour lengths.
     *
     * @param detourStart the chosen start of the detour
     */
    public void showDetourLengthDialog(int detourStart) {
        // The labels depend on the distance unit code. Code 1 uses metres and kilometres, 2 yards
        // and miles, and 3 feet and miles; any other code throws Error. The label array and
        // detourStart are both passed to DetourLengthListener.
        String[] items = new String[4];
        switch (Core.getDistanceUnits()) {
            case 1:
                items[0] = "500m";
                items[1] = "1km";
                items[2] = "5km";
                items[3] = "10km";
                break;
            case 2:
                items[0] = "500yds";
                items[1] = "1mls";
                items[2] = "5mls";
                items[3] = "10mls";
                break;
            case 3:
                items[0] = "500ft";
                items[1] = "1mls";
                items[2] = "5mls";
                items[3] = "10mls";
                break;
            default:
                throw new Error();
        }
        ContextMenu.createContextMenu(getActivity(), getString(R.string.detour_length), items,
                new DetourLengthListener(this, detourStart, items), null, -1).show();
    }

    /**
     * Show the menu of the detour starts.
     */
    public void showDetourStartDialog() {
        // Item 0 is always the first-junction choice, followed by three distances in the current
        // unit. Unit codes other than 1 to 3 throw Error.
        String[] items = new String[4];
        items[0] = getString(R.string.detour_first_junction);
        switch (Core.getDistanceUnits()) {
            case 1:
                items[1] = "500m";
                items[2] = "1km";
                items[3] = "5km";
                break;
            case 2:
                items[1] = "500yds";
                items[2] = "1mls";
                items[3] = "5mls";
                break;
            case 3:
                items[1] = "500ft";
                items[2] = "1mls";
                items[3] = "5mls";
                break;
            default:
                throw new Error();
        }
        ContextMenu.createContextMenu(getActivity(), getString(R.string.detour_start), items,
                new DetourStartListener(this, items), null, -1).show();
    }

    /**
     * Switch the fullscreen mode.
     *
     * @param fs    Whether to show the map in the fullscreen mode
     * @param force Apply the fullscreen mode even if it is already set
     */
    public void setFullscreen(final boolean fs, final boolean force) {
        // Acts when the mode changes, or when fs and force are both true. Example: fullscreen
        // already true with (true, true) reapplies the immersive flags, while (false, true) with
        // fullscreen false does nothing.
        if ((MapFragment.fullscreen != fs) || (fs && force)) {

            if (fs) {
                // Entering fullscreen makes the replay, recording, simulation and info panels
                // INVISIBLE and requests immersive sticky system UI.
                nmeaPlayerView.setVisibility(View.INVISIBLE);
                nmeaRecorderView.setVisibility(View.INVISIBLE);
                simulateRouteView.setVisibility(View.INVISIBLE);
                infoPanel.setVisibility(View.INVISIBLE);
                infoPanel.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            } else {
                // Leaving fullscreen restores the stable layout flag only and recreates the
                // activity, which rebuilds the panels hidden above.
                infoPanel.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                getActivity().recreate();
            }

            // Stored in a static field, so fragment instances created later, and onResume's
            // setFullscreen call, see the current mode.
            MapFragment.fullscreen = fs;

            // Get the display area and attach it to the map view
            if (map instanceof MapView) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                // Only a MapView is reattached. In fullscreen it uses the real display size
                // including system bars; otherwise it uses the usable size.
                if (MapFragment.fullscreen)
                    display.getRealSize(size);
                else
                    display.getSize(size);

                map.attach(app, size.x, size.y, distanceMeasuring);
            }
        }
    }

    // Flag defining whether a new nav point is in process
    public volatile boolean navPointPending;

    /**
     * Locate (geocode) the specified navigation point, and then set it as navigation point.
     *
     * @param where Where the point should be used
     * @param wait  Whether to wait until the point is set
     */
    public void setNavPoint(final int where, final boolean wait) {
        // With wait true, the calling thread polls every 5 ms until FindLocationCallback clears
        // navPointPending after adding the point. With wait false the loop ends at once.
        // Interrupts are printed and polling continues; the volatile field makes the other
        // thread's write visible.
        navPointPending = wait;
        Thread findLocationThread = new Thread(new SetNavigationPointRunnable(this, where), "MF MapFragment::setNavPoint");
        findLocationThread.start();
        while (navPointPending) {
            try {
                // sleep some time to let the app update the UI
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onNewGPSPosition(final int X, final int Y, final long time) {
        // A fix with the same position and timestamp as the last one is ignored. A change in any
        // of the three values lets it through.
        if ((positionX == X) && (positionY == Y) && (positionTime == time))
            return;

        positionX = X;
        positionY = Y;
        positionTime = time;

        // update night/day mode
        String lastThemeName = MpfcActivity.lastThemeName;
        // The night-mode preference is reapplied on every new fix, and "off" is used when the
        // preference is not set.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.instance);
        String theme = myPrefs.getString( MapActivity.instance.getString(R.string.cfg_night_mode), "off");
        MpfcActivity.applyUiModeSetting(theme != null ? theme : "off");

        map.getView();
        map.invalidateMap();

        // In HUD mode only the HUD info panel is updated. The normal info panel and the
        // nearest-POI search run only outside the HUD.
        if ((HUD.hudShown) && (hudInfoPanel != null)) {
            hudInfoPanel.streetText.post(new RouteStepTextRunnable(hudInfoPanel, X, Y));
            hudInfoPanel.buttonsPanel.update();
        } else {
            infoPanel.streetText.post(new RouteStepTextRunnable(infoPanel, X, Y));
            infoPanel.buttonsPanel.update();

            // Update the nearest POI along the route
            NearestPOIAlongRouteView poiView = nearestPoiView;
            // The nearest-POI search runs only while navigating. When the preference disables it,
            // a refresh is posted to the view instead.
            if (NavigationStatus.isNavigating(false)) {
                boolean enabled = poiView.prefs.getBoolean(poiView.getContext().getString(R.string.cfg_nearest_poi), true);
                poiView.nearestPoiEnabled = enabled;
                if (!enabled) {
                    poiView.mainHandler.post(new RefreshRunnable(poiView, 26));
                } else {
                    // Missing search settings fall back to the fixed distance and category
                    // strings, and the subcategory name falls back to a string resource.
                    if (poiView.distance == null)
                        poiView.distance = "1000";
                    if (poiView.category == null)
                        poiView.category = "38";
                    if (poiView.subcategoryName == null)
                        poiView.subcategoryName = poiView.getResources().getString(R.string.poi_category_PetrolStation);

                    // && binds tighter than ||, so forceUpdate or pendingUpdate alone starts a
                    // search. Otherwise navigation info must exist, no search may be running, and
                    // both X and Y must differ from the last fix. Example: moving from (5,7) to
                    // (5,9) starts none.
                    if (NavigationCompleteInfo.getInstance() != null && NavigationStatus.isNavigating(false) && X != poiView.lastX
                            && poiView.lastY != Y && !poiView.searchRunning || poiView.forceUpdate || poiView.pendingUpdate) {
                        String distance = poiView.distance;
                        // The category key is category/subcategory when a subcategory is set. The
                        // search key puts the distance in front, so distance "1000", category "12"
                        // and subcategory "3" give "1000/12/3".
                        String categoryId = poiView.subcategory != null ? poiView.category + "/" + poiView.subcategory : poiView.category;
                        String categoryName = poiView.subcategoryName;
                        synchronized (poiView) {
                            NearestPOIAlongRoute search;
                            // The shared search is reused when its key matches and replaced
                            // otherwise, both while holding the view's lock. A new listener is set
                            // under the search's own lock before search() is called.
                            if ((distance + "/" + categoryId).equals(NearestPOIAlongRoute.currentKey)) {
                                search = NearestPOIAlongRoute.instance;
                            } else {
                                search = NearestPOIAlongRoute.instance = new NearestPOIAlongRoute(distance, categoryId, categoryName, poiView);
                            }
                            PoiAlongRouteSearchListener listener = new PoiAlongRouteSearchListener(poiView, search);
                            synchronized (search) {
                                search.listener = listener;
                            }
                            search.search();
                        }
                    }
                    // The last coordinates are updated on every fix while the feature is enabled,
                    // even when no search was started.
                    poiView.lastX = X;
                    poiView.lastY = Y;
                }
            }
        }

        // update the manoeuvre panel
        if (HUD.hudShown && hudManouvrePanel != null) {
            // Exactly one manoeuvre panel is updated. The HUD panel comes first, then the
            // picture-in-picture panel, then the normal one.
            hudManouvrePanel.updateManoeuvre(X, Y);
            return;
        }
        if (MapActivity.inPictureInPicture) {
            manouvrePanelPip.updateManoeuvre(X, Y);
            return;
        }
        manouvrePanel.updateManoeuvre(X, Y);
    }

    @Override
    public void onGpsStatusChanged(int status) {
        // The HUD flag is worked out on the calling thread and passed to the UI-thread runnable.
        // The map redraw is requested directly.
        final boolean hudEnabled = app.getBillingHelper().isHudPurchased(getContext()) && HUD.hudShown;
        getActivity().runOnUiThread(new GpsStatusRunnable(this, hudEnabled));
        map.invalidateMap();
    }

    @Override
    public void onPlayerStateChanged(boolean resumed) {
        MapActivity.instance.runOnUiThread(new PlayerStateRunnable(this, resumed));
    }

    /* ModeChangedListener interface states*/

    @Override
    public void onModeChanged(final MapModeManager.Mode newMode) {
        // Clear the info panel
        infoPanel.setStreetText("");
        // Cached results are dropped under resultsLock, so the places-nearby toolbar item returns
        // early until new results arrive.
        synchronized (resultsLock) {
            nearestResults = null;
        }

        // update current mode
        distanceMeasuring.measuring = false;
        // Every mode except rotate resets the map azimuth to 0.
        if (newMode != MapModeManager.Mode.MODE_ROTATE)
            map.setAzimuth(0);
        map.invalidateMap();
    }

    @Override
    public void onAnimationStarted() {
    }

    @Override
    public void onAnimationFinished() {
    }

    @Override
    public void onGpsDisabled() {
        getActivity().showDialog(20);
    }

    @Override
    public void onNoGpsPosition() {
        getActivity().showDialog(21);
    }

    /**
     * Suspends the map drawing while another screen covers the map, and resumes it when the map
     * is shown again.
     */
    public void setMapActive(boolean active, boolean refresh) {
        // Suspension always follows active. A redraw is requested only when activating with
        // refresh set and a map present.
        if (app != null && app.map != null)
            app.map.setSuspended(!active);
        if (active && refresh && map != null)
            map.invalidateMap();
    }

    @Override
    public void onRouteRecalculationFailed() {
        getActivity().showDialog(21);
    }

    @Override
    public void onRouteProgress(final int progress, int oldX, int oldY, int newX, int newY, int oldNode, int newNode, int oldDist, int newDist, int oldSign, int newSign, int oldLane) {
        // Only progress is forwarded to the UI thread; the position, node, distance, sign and lane
        // arguments are not used here.
        MapActivity.instance.runOnUiThread(new RouteProgressRunnable(this, progress));
    }

    @Override
    public void onRouteCalculationStarted() {
        getActivity().runOnUiThread(new RouteCalculationStartedRunnable(this));
    }

    @Override
    public void onRouteCalculationFinished() {
        getActivity().runOnUiThread(new RouteCalculationFinishedRunnable(this));
    }

    @Override
    public void onRouteCalculationFailed() {
        getActivity().showDialog(20);
    }

    /* SimulationListener interface states*/

    @Override
    public void onSimulationProgress() {
        MapActivity.instance.runOnUiThread(new SimulationProgressRunnable(this));
    }

    @Override
    public void onSoundMuted(boolean isMuted) {
        MapActivity.instance.runOnUiThread(new SoundMutedRunnable(this));
    }

    @Override
    public void onSimulationStarted() {
        MapActivity.instance.runOnUiThread(new SimulationStartedRunnable(this));
    }

    @Override
    public void onSimulationStopped() {
    }

    @Override
    public void onPlayerPositionChanged() {
        MapActivity.instance.runOnUiThread(new PlayerPositionRunnable(this));
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void onRecordingStarted() {
        MapActivity.instance.runOnUiThread(new RecordingStartedRunnable(this));
    }

    @Override
    public void onRecordingFinished() {
        MapActivity.instance.runOnUiThread(new RecordingFinishedRunnable(this));
    }

    @Override
    public void onNavigationStateChanged(boolean moving, NavigationStatus.Status status) {
        // The no-sound icon shows only when sound is off and the vehicle is moving. Visibility is
        // computed on the calling thread and applied on the UI thread.
        final int visible = !app.routing.isSoundEnabled() && moving ? View.VISIBLE : View.GONE;
        getActivity().runOnUiThread(new NoSoundVisibilityRunnable(this, visible));

        if (!moving) {
            getActivity().runOnUiThread(new NavigationNotMovingRunnable(this));
        }

        map.invalidateMap();
    }

    @Override
    public void onMovingChanged(boolean isMoving) {
        if (isMoving) {
            map.getView();
            map.invalidateMap();
        }

        infoPanel.textShown = false;

        // GPS status text is posted only while navigating, but the buttons panel is updated in
        // every case.
        if (NavigationStatus.isNavigating(false))
            infoPanel.streetText.post(new GpsStatusTextRunnable(infoPanel, isMoving));

        infoPanel.buttonsPanel.update();
    }

    /**
     * Handle change of the recorder pause state.
     */
    @Override
    public void onRecorderPaused(final boolean simulationPaused) {
        // While paused, the button shows the replaying image; otherwise it shows the pause image.
        MapActivity.instance.runOnUiThread(() -> {
            {
                nmeaPause.setImageResource(simulationPaused ? R.drawable.ic_btn_replaying_nmea : R.drawable.ic_btn_pause_nmea);
            }
        });
    }

    @Override
    public void onHide() {
        // Undoes what showInfoRunnable displayed. It hides the crosshair, restores marquee
        // scrolling of the street text and runs the follow-up on a separate named thread.
        crosshair.setVisibility(View.GONE);
        infoPanel.getStreetTextView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
        new Thread(new ToolbarHiddenRunnable(this), "MF MapFragment::onHide").start();
    }

    /**
     * Find the indicator of the currently visible player, recorder or simulation panel.
     */
    public void changeIndicator() {
        // When several panels are visible, the recorder comes first, then the simulation, then the
        // player. The result is null when none is visible.
        indicatorImage = null;
        if (nmeaRecorderView.getVisibility() == View.VISIBLE) {
            indicatorImage = nmeaRecorderView.findViewById(R.id.indicator);
        } else if (simulateRouteView.getVisibility() == View.VISIBLE) {
            indicatorImage = simulateRouteView.findViewById(R.id.indicator);
        } else if (nmeaPlayerView.getVisibility() == View.VISIBLE) {
            indicatorImage = nmeaPlayerView.findViewById(R.id.indicator);
        }
    }

}
