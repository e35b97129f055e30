/*
 * Keeps the car's guidance in step with the navigation engine. As an RtgNav listener it turns
 * position, route and arrival events into session actions or screen flags on the main thread.
 * update copies the engine's current and next manoeuvre, distance, lanes and estimate into the
 * RoutingScreen held since start. While active it also builds a Trip from those values and posts
 * it for the host. The host's stop request goes back through the session, and updateRoutePreview
 * sets the preview's loading state from the route calculation.
 */
package com.altevo.navigator.auto.support;

import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.car.app.CarContext;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DateTimeWithZone;
import androidx.car.app.model.Distance;
import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.navigation.NavigationManagerCallback;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator.Manoeuvres;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.auto.RoutePreviewScreen;
import com.altevo.navigator.auto.RoutingScreen;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator_pro_truck.R;

import java.util.TimeZone;

import unnamed.DeferredTask;
import unnamed.NavigatorSessionActionRunnable;
import unnamed.ScreenUpdateRunnable;

/**
 * Fills the car's guidance (RoutingScreen's fields) and the trip sent to the host from the
 * engine's navigation state, and the route preview from the calculated routes.
 */
public class NavigationService extends ContextWrapper implements RtgNav.NavigationListener, NavigationManagerCallback
{
    public final NavigatorSession session;
    public final NavigationManager navigationManager;
    /** True between navigationStarted and navigationEnded. */
    public boolean active;
    public RoutingScreen routingScreen;

    public NavigationService(CarContext carContext, NavigatorSession session)
    {
        super(carContext);
        this.session = session;
        // Registration with both the host's NavigationManager and RtgNav happens here, so events
        // can arrive as soon as the object exists.
        navigationManager = carContext.getCarService(NavigationManager.class);
        navigationManager.setNavigationManagerCallback(this);
        RtgNav.getInstance().addNavigationListener(this);
    }

    /** Tells the host that guidance runs on the screen. */
    public final void start(RoutingScreen screen)
    {
        routingScreen = screen;
        // navigationStarted is sent once per start/stop pair; a repeated start only swaps the
        // screen and refreshes it.
        if (!active)
        {
            active = true;
            navigationManager.navigationStarted();
        }
        update();
    }

    public final void stop()
    {
        // The screen is dropped even when not active, so later update calls return early.
        routingScreen = null;
        if (active)
        {
            active = false;
            navigationManager.navigationEnded();
        }
    }

    /** The host stops the navigation (e.g. another app starts one). */
    @Override
    public final void onStopNavigation()
    {
        // Passed to the session's scheduler with delay 0 instead of stopping the navigation here.
        session.schedule(0, session::stopNavigation);
    }

    @Override
    public final void onPositionChanged()
    {
        post(14);
    }

    @Override
    public final void onRouteChanged()
    {
        // Both codes are session actions carried by NavigatorSessionActionRunnable; a route change
        // posts 14, then 9, in that order.
        post(14);
        post(9);
    }

    /** Runs the session's action of the code on the main thread. */
    public final void post(int action)
    {
        new Handler(getMainLooper()).post(new NavigatorSessionActionRunnable(session, action));
    }

    @Override
    public final void onArrived(boolean arrived)
    {
        RoutingScreen screen = routingScreen;
        // Only a true arrival marks the screen; a false one leaves an earlier arrived flag
        // untouched.
        if (screen != null && arrived)
        {
            screen.arrived = true;
            screen.refreshOnMainThread();
        }
    }

    /** The Maneuver type of the engine's manoeuvre data; unknown where the data gives none that the host takes. */
    public static int maneuverType(int[] data)
    {
        int type = Manoeuvres.toManoeuvreCode(data);
        // A negative code from toManoeuvreCode maps to TYPE_UNKNOWN, as does a roundabout whose
        // exit in data[3] is below 1; exit 0 gives unknown, exit 2 keeps the roundabout type.
        if (type < 0)
            return Maneuver.TYPE_UNKNOWN;
        // roundabouts need their exit number
        if ((type == Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW || type == Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW) && data[3] < 1)
            return Maneuver.TYPE_UNKNOWN;
        return type;
    }

    public static int maneuverIcon(int[] data)
    {
        // A data[0] of 0, or a lookup returning -1, falls back to the ahead icon.
        int icon = data[0] == 0 ? -1 : Manoeuvres.getManoeuvreIcon(data);
        return icon == -1 ? R.drawable.ic_lv_manoeuvre_ahead : icon;
    }

    /** Fills the guidance screen from the engine's state and sends the trip to the host. */
    public final void update()
    {
        RoutingScreen screen = routingScreen;
        if (screen == null)
            return;
        RtgNav nav = RtgNav.getInstance();
        NavigationStatus.Status status = NavigationStatus.status;
        screen.searchPending = status == NavigationStatus.Status.EComputingRoute || status == NavigationStatus.Status.EChoosingRoute;
        // No-route is shown only when idle without a route and not arrived, so an arrival is not
        // shown as a missing route.
        screen.noRoute = !nav.hasRoute() && status == NavigationStatus.Status.EIdle && !screen.arrived;

        int[] m = nav.getManoeuvre(0).dataArray;
        screen.maneuverType = maneuverType(m);
        screen.maneuverIconRes = maneuverIcon(m);
        // An exit number is taken from m[3] only when m[0] is 5; otherwise it is 0.
        screen.exitNumber = m[0] == 5 ? m[3] : 0;
        int text = m[0] == 0 ? -1 : Manoeuvres.getManoeuvreText(m);
        String road = nav.getStep(0).text;
        screen.roadName = road != null ? road : "";
        // Without a text resource the instruction falls back to the road name, or to empty without
        // a route. With a route, an empty result becomes "-", so a Trip can still be sent below.
        screen.instruction = text != -1 ? getString(text) : (nav.hasRoute() ? screen.roadName : "");
        if (screen.instruction.isEmpty() && nav.hasRoute())
            screen.instruction = "-";

        // Number and unit are split at "&un"; "1,2&unkm" gives distanceText "1.2" and unit "km",
        // and without a separator the unit is "m".
        String[] distance = nav.getNavigationInfo(11, RtgNav.NavigationInfoFormat.CURRENT_UNITS_STRING).split("&un");
        screen.distanceText = number(distance[0]);
        screen.distanceUnit = distance.length > 1 ? distance[1] : "m";

        int[] next = nav.getManoeuvre(1).dataArray;
        // The next fields are set only when next[0] is nonzero; otherwise only nextIconRes is
        // cleared to -1, and the other next fields keep earlier values.
        if (next[0] != 0)
        {
            screen.nextManeuverType = maneuverType(next);
            screen.nextIconRes = maneuverIcon(next);
            screen.nextExitNumber = next[0] == 5 ? next[3] : 0;
            String nextRoad = nav.getStep(1).text;
            screen.nextRoadName = nextRoad != null ? nextRoad : "";
        }
        else
        {
            screen.nextIconRes = -1;
        }
        // the lanes ahead: the engine's lane data and their picture
        byte[] lanes = nav.lanesPicture;
        // Decoded on each update; without picture bytes the image is null.
        screen.lanesImage = lanes != null ? BitmapFactory.decodeByteArray(lanes, 0, lanes.length) : null;
        screen.lanesData = nav.lanes;

        TravelEstimate estimate = destinationEstimate(nav);
        // A null estimate keeps the screen's previous destinationEstimate.
        if (estimate != null)
            screen.destinationEstimate = estimate;
        screen.refreshOnMainThread();

        // A Trip is sent only with an estimate, while active, and with a non-empty instruction.
        if (estimate != null && active && !screen.instruction.isEmpty())
        {
            Step step = new Step.Builder(screen.instruction)
                    .setRoad(screen.roadName)
                    .setManeuver(new Maneuver.Builder(screen.maneuverType)
                            .setIcon(new CarIcon.Builder(IconCompat.createWithResource(this, screen.maneuverIconRes)).build())
                            .build())
                    .build();
            Trip.Builder trip = new Trip.Builder()
                    .addStep(step, estimate)
                    .addDestination(new Destination.Builder().setName(destinationName(nav)).build(), estimate)
                    .setCurrentRoad(screen.roadName);
            // The trip is posted to the main looper as task code 26, together with this service.
            new Handler(getMainLooper()).post(new DeferredTask(26, this, trip));
        }
    }

    /** The destination's name; the host takes no destination without one. */
    public final String destinationName(RtgNav nav)
    {
        String name = nav.getDestinationName();
        // An empty or null name falls back to the finish label.
        return name != null && !name.isEmpty() ? name : getString(R.string.map_toolbar_short_finish);
    }

    /** The remaining distance and time to the destination; null without a route. */
    public static TravelEstimate destinationEstimate(RtgNav nav)
    {
        String metres = nav.getNavigationInfo(12, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE);
        String seconds = nav.getNavigationInfo(9, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE);
        // If either value is "--", null is returned before any parsing.
        if ("--".equals(metres) || "--".equals(seconds))
            return null;
        String[] text = nav.getNavigationInfo(12, RtgNav.NavigationInfoFormat.CURRENT_UNITS_STRING).split("&un");
        // The displayed distance uses the current-units string: "15&unmi" gives 15.0 miles.
        Distance distance = Distance.create(Double.parseDouble(number(text[0])),
                AutoNavigationValuesHelper.toDistanceUnit(text.length > 1 ? text[1] : "m"));
        // The arrival time is now plus remaining × 1000 ms; 600 s gives ten minutes from now, in
        // the default time zone.
        long remaining = Long.parseLong(seconds);
        return new TravelEstimate.Builder(distance,
                DateTimeWithZone.create(System.currentTimeMillis() + remaining * 1000L, TimeZone.getDefault()))
                .setRemainingTimeSeconds(remaining)
                .build();
    }

    /** A formatted number in the form Double.parseDouble reads ("1,5" -> "1.5", "--" -> "0"). */
    public static String number(String text)
    {
        // Commas become dots, then everything but digits and dots is dropped: " 1,5 " gives "1.5",
        // and "--" empties to "" and returns "0".
        String s = text.trim().replace(',', '.').replaceAll("[^0-9.]", "");
        return s.isEmpty() ? "0" : s;
    }

    /** Shows the calculated routes on the route preview: loading while calculating, the routes, or no route. */
    public final void updateRoutePreview()
    {
        RoutePreviewScreen screen = session.routePreviewScreen;
        // null means loading while the engine computes; otherwise the value is true only for a
        // non-empty routes array.
        if (NavigationStatus.status == NavigationStatus.Status.EComputingRoute)
            screen.routesLoaded = null;
        else
            screen.routesLoaded = RouteCalculator.routes != null && RouteCalculator.routes.length > 0;
        // The preview redraw is posted as code 29 to the main looper.
        new Handler(getMainLooper()).post(new ScreenUpdateRunnable(screen, 29));
    }
}
