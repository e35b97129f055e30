package com.altevo.navigator.auto;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.model.Header;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.support.NavigationService;
import com.altevo.navigator.auto.support.ScreenExecutable;
import com.altevo.navigator.auto.support.SurfaceRenderer;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;

import unnamed.ActionRunner;
import unnamed.DeferredTask;
import unnamed.NavigatorSessionActionRunnable;

/**
 * The car session. It first shows a loading screen, registers with the app's start-up and turns
 * each start-up message into a car screen (NavigatorSessionActionRunnable); when start-up is
 * complete the main screen replaces the loading screen. It also runs the actions the car screens
 * ask for ("ACTION_...") and the navigation on the car.
 */
public class NavigatorSession extends Session implements ScreenExecutable, NavigatorApplication.InitHandler,
        IntentParser.IntentParserListener
{
    /** Told once the car's main screen is up after start-up. */
    public interface InitCallback
    {
        void onInitCompleted();
    }

    public static NavigatorSession instance;
    public static final LogCore log = LogCore.instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public MainScreen mainScreen;
    public Screen loadingScreen;
    public RoutePreviewScreen routePreviewScreen;
    public SearchScreen searchScreen;
    public RoutingScreen routingScreen;
    public SurfaceRenderer surfaceRenderer;
    public NavigationService navigationService;
    public InitCallback initCallback;
    /** The intent the car started or resumed the session with, until it is parsed. */
    public Intent intent;
    public ArrayList intentResults;

    @NonNull
    @Override
    public Screen onCreateScreen(@NonNull Intent startIntent)
    {
        instance = this;
        NavigatorApplication app = NavigatorApplication.instance;
        app.androidAutoRunning = true;
        intent = startIntent.getData() != null ? startIntent : null;

        mainScreen = new MainScreen(getCarContext(), this);
        newRoutePreviewScreen();
        searchScreen = new SearchScreen(getCarContext(), this);
        navigationService = new NavigationService(getCarContext(), this);
        initCallback = () -> NavigatorApplication.instance.autoSessionReady = true;
        loadingScreen = new Screen(getCarContext())
        {
            @NonNull
            @Override
            public Template onGetTemplate()
            {
                return new MessageTemplate.Builder(getCarContext().getString(R.string.wait))
                        .setHeader(new Header.Builder().setTitle(getCarContext().getString(R.string.app_label)).build())
                        .setLoading(true)
                        .build();
            }
        };

        app.addInitHandler(this);
        if (app.initialized)
        {
            handler.post(this::startGps);
            handler.post(new NavigatorSessionActionRunnable(this, 3));
        }
        else
            app.startInitIfReady();
        return loadingScreen;
    }

    @Override
    public void onNewIntent(@NonNull Intent newIntent)
    {
        if (newIntent.getData() == null || mainScreen == null)
            return;
        mainScreen.setLoading2(true);
        new DeferredTask(27, this, newIntent).run();
    }

    /**
     * Start-up messages, on the start-up thread. Screens are pushed on the main thread; a message
     * that the start-up waits on and that needs no screen is answered with wakeWaiters a little
     * later, once the start-up thread waits.
     */
    @Override
    public void onInitMessage(NavigatorApplication.InitMsg msg)
    {
        log.debug("ANDROID AUTO - init message " + msg);
        // the set-up message goes once start-up goes on (the set-up was finished on the phone)
        if (msg != NavigatorApplication.InitMsg.INITIAL_SETUP)
            handler.post(this::removeInitialScreen);
        switch (msg)
        {
            case INIT_COMPLETE:
                handler.post(this::startGps);
                handler.post(new NavigatorSessionActionRunnable(this, 0));
                return;
            case NO_DATA:
            case NO_SOUND:
                // map data or a voice is missing: the download screen
                handler.post(new NavigatorSessionActionRunnable(this, 1));
                return;
            case PERMISSIONS:
                handler.post(new NavigatorSessionActionRunnable(this, 2));
                return;
            case ACQUIRE_CONTACT_INFO:
                schedule(100, new NavigatorSessionActionRunnable(this, 4));
                return;
            case BUY_PRO_VERSION_MAPS:
                handler.post(new NavigatorSessionActionRunnable(this, 5));
                return;
            case DATA_SELECTOR:
                handler.post(new NavigatorSessionActionRunnable(this, 6));
                return;
            case INITIAL_SETUP:
                handler.post(new NavigatorSessionActionRunnable(this, 12));
                return;
            case APP_ROOT:
                schedule(0, new ActionRunner(8));
                schedule(100, new ActionRunner(9));
                return;
            case BAD_LICENSE:
            case OSM_WARNING:
            case CHECK_MCAS:
            case GET_DEMO_DAYS_LEFT:
            case GET_SUBSCRIPTION_DEMO_DAYS_LEFT:
            case WHATS_NEW:
            case MASTER_KEY_FOUND:
            case ENTER_PRODUCT_KEY:
            case REQUIRE_CONTACT_INFO:
                schedule(100, new ActionRunner(9));
                return;
            default:
                // progress messages: nothing waits on them
                return;
        }
    }

    /** The position for the car's guidance, as the phone's map starts it when start-up is complete. */
    public final void startGps()
    {
        if (!NavigatorApplication.instance.gpsInitialized)
            NavigatorApplication.instance.initGps();
    }

    public final void removeInitialScreen()
    {
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
        for (Screen screen : new ArrayList<>(screenManager.getScreenStack()))
            if (screen instanceof InitialScreen)
                screenManager.remove(screen);
    }

    /** The parsed intent: one result is routed to, several are listed, none gives a toast. */
    @Override
    public void onIntentDataPack(IntentParser.IntentDataPack pack)
    {
        intentResults = pack == null ? null : new ArrayList(pack.items);
        schedule(0, new NavigatorSessionActionRunnable(this, 15));
    }

    /** A screen that was popped is destroyed and cannot be shown again: a new one takes its place. */
    public static boolean isDestroyed(Screen screen)
    {
        return screen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    public final void newRoutePreviewScreen()
    {
        routePreviewScreen = new RoutePreviewScreen(getCarContext());
        routePreviewScreen.getLifecycle().addObserver(routePreviewScreen);
        routePreviewScreen.navigatorSession = new RoutePreviewListener(this);
    }

    /** Runs the task on the main thread after the delay (ms). */
    public final void schedule(int delay, Runnable task)
    {
        handler.postDelayed(task, delay);
    }

    public final Screen getTopScreen()
    {
        return getCarContext().getCarService(ScreenManager.class).getTop();
    }

    public final void performAction(String action)
    {
        schedule(0, () -> handleAction(action));
    }

    @Override
    public final void execute(String action)
    {
        handleAction(action);
    }

    /** Runs one of the car's actions, on the main thread. */
    public final void handleAction(String action)
    {
        log.debug("ANDROID AUTO - " + action);
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
        RtgNav nav = RtgNav.getInstance();
        switch (action)
        {
            case "ACTION_PARSE_INTENT":
                schedule(0, new NavigatorSessionActionRunnable(this, 10));
                return;
            case "ACTION_SET_POSITION_FOR_SEARCHING":
            {
                Search search = Search.getInstance();
                search.clearSearchCenters();
                if (nav.hasPosition)
                    search.addSearchCenter(nav.posLon, nav.posLat);
                else
                    search.addSearchCenter(MapViewCache.lon, MapViewCache.lat);
                return;
            }
            case "ACTION_SHOW_LOCAL_MAP":
                if (nav.hasPosition && !NavigationStatus.isNavigating(false))
                    Map.getInstance().centerOn(nav.posLat, nav.posLon, -1);
                if (surfaceRenderer != null)
                    surfaceRenderer.render();
                return;
            case "ACTION_UPDATE_MAP":
                if (surfaceRenderer != null)
                    surfaceRenderer.render();
                return;
            case "ACTION_SEARCH":
                if (isDestroyed(searchScreen))
                    searchScreen = new SearchScreen(getCarContext(), this);
                if (getTopScreen() != searchScreen)
                    screenManager.push(searchScreen);
                return;
            case "ACTION_CALCULATE":
                // the preview shows loading until the routes are there
                RouteCalculator.routes = null;
                if (isDestroyed(routePreviewScreen))
                    newRoutePreviewScreen();
                routePreviewScreen.routesLoaded = null;
                if (getTopScreen() != routePreviewScreen)
                    screenManager.push(routePreviewScreen);
                return;
            case "ACTION_CALCULATE_ROUTES":
                new Thread(() -> {
                    RtgNav rtgNav = RtgNav.getInstance();
                    // the routes of an earlier calculation do not count: no routes stay null
                    synchronized (rtgNav.routeLock)
                    {
                        rtgNav.alternatives = null;
                    }
                    rtgNav.calculateAlternatives();
                    var routes = rtgNav.alternatives;
                    if (routes == null)
                    {
                        RouteCalculator.routes = new RouteCalculator.RouteInfo[0];
                    }
                    else
                    {
                        RouteCalculator.RouteInfo[] list = new RouteCalculator.RouteInfo[routes.length];
                        for (int i = 0; i < routes.length; i++)
                            list[i] = new RouteCalculator.RouteInfo(routes[i].length, routes[i].duration, RouteCalculator.colorOf(i));
                        RouteCalculator.routes = list;
                    }
                    schedule(0, new NavigatorSessionActionRunnable(this, 9));
                }, "MF Auto calculate routes").start();
                return;
            case "ACTION_NAVIGATE_IMMEDIATELY":
                startNavigation();
                return;
            case "ACTION_STOP_NAVIGATION":
                nav.stopNavigation();
                navigationService.stop();
                routingScreen = null;
                return;
            case "ACTION_DATA_DOWNLOADED":
                // the start-up waits for map data; the download screen it asked for goes
                if (getTopScreen() instanceof DataDownloadScreen && !((DataDownloadScreen) getTopScreen()).isRoot)
                    screenManager.pop();
                NavigatorApplication.instance.wakeWaiters();
                // data downloaded from the settings is opened, as the phone restarts after its map manager
                NavigatorApplication app = NavigatorApplication.instance;
                if (app.initialized)
                    new Thread(() -> app.initCore(app.language), "MF Auto open data").start();
                return;
            default:
                log.warning("ANDROID AUTO - unknown action " + action);
                return;
        }
    }

    /**
     * Starts the guidance: on the route chosen in the route preview, or on a new route to the
     * routing points.
     */
    public final void startNavigation()
    {
        RtgNav nav = RtgNav.getInstance();
        int index = routePreviewScreen.selectedIndex;
        boolean chosen = getTopScreen() == routePreviewScreen && nav.alternatives != null
                && index >= 0 && index < nav.alternatives.length && Boolean.TRUE.equals(routePreviewScreen.routesLoaded);
        routingScreen = new RoutingScreen(getCarContext(), this);
        routingScreen.searchPending = !chosen;
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
        screenManager.popToRoot();
        screenManager.push(routingScreen);
        navigationService.start(routingScreen);
        if (chosen)
        {
            // the guidance follows the car's position, as startNavigation(true) does
            nav.source = NavigationStatus.Status.Source.EGps;
            nav.navigateAfterChoice = true;
            nav.selectRoute(index);
            navigationService.update();
        }
        else
        {
            new Thread(() -> {
                RtgNav.getInstance().startNavigation(true);
                schedule(0, new NavigatorSessionActionRunnable(this, 14));
            }, "MF Auto start navigation").start();
        }
    }

    /** Stops the guidance and goes back to the main screen. */
    public final void stopNavigation()
    {
        new NavigatorSessionActionRunnable(this, 7).run();
    }

    @Override
    public final void onNavigationEnded()
    {
        stopNavigation();
    }

    @Override
    public final void onRoutingCancelled()
    {
        stopNavigation();
    }

    @Override
    public final void onChangeNavigationMode()
    {
        new Thread(() -> {
            MapModeManager.getInstance().refreshMode();
            schedule(0, () -> {
                Screen top = getTopScreen();
                if (top != null)
                    top.invalidate();
            });
        }, "MF Auto map mode").start();
    }

    @Override
    public final void onZoomChange(int step)
    {
        if (surfaceRenderer != null)
            surfaceRenderer.zoom(step);
    }

    public final void showError(String message)
    {
        schedule(0, () -> CarToast.makeText(getCarContext(), message != null ? message : "", CarToast.LENGTH_LONG).show());
    }

    public final void showMessage(String message)
    {
        schedule(0, () -> CarToast.makeText(getCarContext(), message != null ? message : "", CarToast.LENGTH_SHORT).show());
    }
}
