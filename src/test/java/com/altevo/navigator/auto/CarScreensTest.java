/*
 * Robolectric tests that drive the car app as a user would, through the start-up branches, the
 * map, the favourites and region lists, route previews, guidance and the purchase offer. Each test
 * first calls startInTheCar, directly or through guideToTheFirstDemoResult, which builds the test
 * car context and the session and moves both to RESUMED. The tests then act only through the top
 * screen's template, by sending clicks and search text to its delegates. The main looper is
 * paused, so nothing runs until idle or waitFor steps it. A FirstStart fixture is made before each
 * test and closed after it, and its server is stopped so that downloads can fail.
 */
package com.altevo.navigator.auto;

import static com.altevo.navigator.auto.CarAppTest.click;
import static com.altevo.navigator.auto.CarAppTest.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.car.app.HandshakeInfo;
import androidx.car.app.IOnRequestPermissionsListener;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.Lane;
import androidx.car.app.navigation.model.LaneDirection;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.car.app.testing.navigation.TestNavigationManager;
import androidx.car.app.versioning.CarAppApiLevels;
import androidx.lifecycle.Lifecycle;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapModeButton;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.myplaces.FavouritesManager;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.search.Search;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The car screens a new user reaches besides the main path of CarAppTest: start-up branches, map, lists, guidance. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CarScreensTest
{
    /**
     * Delegates require an OnDoneCallback; the one shared with CarAppTest is reused and its
     * results are never checked here.
     */
    private static final OnDoneCallback DONE = CarAppTest.DONE;

    /**
     * Made fresh for each test in servers() and closed in stop(); the settings test also stops its
     * server partway through to make a download fail.
     */
    private FirstStart start;
    private Application app;
    /**
     * car, screens and session are set only by startInTheCar, so every helper that reads them
     * needs that call first.
     */
    private TestCarContext car;
    private TestScreenManager screens;
    private NavigatorSession session;

    /**
     * Runs before each test; app is Robolectric's application object, and its preferences and
     * permissions are shared with the session created later.
     */
    @Before
    public void servers()
    {
        start = new FirstStart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Closes the fixture first, then stops its server with no delay.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** The car starts the app; a user who has done the set-up on the phone and allowed the location. */
    private void startInTheCar(boolean setUpAndAllowed)
    {
        // Only true grants permissions and marks the phone set-up as passed; the first test passes
        // false so it can watch the set-up message and the permission request appear.
        if (setUpAndAllowed)
        {
            // Grants fine and coarse location and phone state, the same permissions the permission
            // screen would otherwise ask for.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE);
            // commit() writes synchronously, so the flag is stored before the service below starts
            // and reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(app.getString(R.string.cfg_app_first_run_setup_passed), true).commit();
        }
        // each test's app is a new process: the GPS receiver of an earlier test's app is not its own
        GPS2.instance = null;
        // The context is built for this test's application; the handshake below claims a host at
        // car API level 7.
        car = TestCarContext.createCarContext(app);
        car.updateHandshakeInfo(new HandshakeInfo("test.host", CarAppApiLevels.LEVEL_7));
        // The car context's lifecycle is resumed before the session exists, so the session starts
        // under a resumed host.
        car.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);
        // setupService creates the service and runs its onCreate before onCreateSession is called
        // on it.
        NavigatorCarAppService service = Robolectric.setupService(NavigatorCarAppService.class);
        session = (NavigatorSession) service.onCreateSession();
        // The session is driven to RESUMED with an empty intent, which starts its screens; the
        // screen manager is read only after that.
        new SessionController(session, car, new Intent()).moveToState(Lifecycle.State.RESUMED);
        screens = car.getCarService(TestScreenManager.class);
    }

    @Test
    public void startShowsTheSetupMessageThenAsksForTheLocationThenGoesOnToTheMapData() throws Exception
    {
        startInTheCar(false);
        // Start-up runs asynchronously on the looper, so the test waits for the screen instead of
        // checking at once.
        waitFor(() -> screens.getTop() instanceof InitialScreen, "no set-up message");
        assertEquals(app.getString(R.string.initial_setup_not_completed_warning), String.valueOf(((MessageTemplate) top()).getMessage()));

        // the user finishes the set-up on the phone (what the phone's map screen does with the set-up's result)
        Installation installation = NavigatorApplication.instance.getInstallation();
        // The phone's set-up is imitated in three steps: the stored flag, the in-memory status,
        // and then wakeWaiters so that waiting start-up code sees both changes.
        installation.preferences.edit().putBoolean(app.getString(R.string.cfg_app_first_run_setup_passed), true).apply();
        installation.firstRunSetupStatus = Installation.FirstRunSetupStatus.COMPLETED;
        NavigatorApplication.instance.wakeWaiters();

        // the permissions: the car asks its host, the user refuses; the car says so and start-up goes on
        waitFor(() -> screens.getTop() instanceof RequestPermissionScreen, "no permission screen");
        ((MessageTemplate) top()).getActions().get(0).getOnClickDelegate().sendClick(DONE);
        // The first action of the permission message starts the host's permission request, which
        // Robolectric records as the next started activity rather than launching it.
        idle(300);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("androidx.car.app.action.REQUEST_PERMISSIONS", request.getAction());
        // The permissions asked for travel in the intent's extras; fine location must be among
        // them.
        String[] asked = request.getExtras().getStringArray("androidx.car.app.action.EXTRA_PERMISSIONS_KEY");
        assertTrue(List.of(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The refusal calls the listener binder from the extras with no granted permissions and
        // every asked permission rejected.
        IOnRequestPermissionsListener.Stub.asInterface(request.getExtras().getBinder(
                "androidx.car.app.action.EXTRA_ON_REQUEST_PERMISSIONS_RESULT_LISTENER_KEY")).onRequestPermissionsResult(new String[0], asked);
        idle(300);
        // The first toast shown by the app must be the permission-denied warning, so no earlier
        // toast may precede it.
        assertEquals(app.getString(R.string.warning_location_permission_denied), String.valueOf(toasts().get(0)));
        // the store sells the commercial data: the user chooses it, whose region list the server refuses: the car says so
        waitFor(() -> screens.getTop() instanceof DataSelectionScreen, "no data-set choice");
        ((MessageTemplate) top()).getActions().get(1).getOnClickDelegate().sendClick(DONE);
        // The second action of the data-set choice, the commercial data, moves start-up on to the
        // download screen.
        waitFor(() -> screens.getTop() instanceof DataDownloadScreen, "start-up did not go on to the map data");
        // The region-list failure arrives as a toast at some point while waiting, not necessarily
        // the last one.
        waitFor(() -> toasts().contains(app.getString(R.string.message_dcf_failed_to_download)), "the refused region list is not told");
        // Every screen in the stack is checked, so the start-up screens must have been removed and
        // not merely covered by the download screen.
        for (Screen s : screens.getScreenStack())
            assertFalse("screens left: " + screens.getScreenStack(), s instanceof InitialScreen || s instanceof RequestPermissionScreen
                    || s instanceof DataSelectionScreen);
    }

    @Test
    public void theMapSwitchesItsModeAndSearchesAndTheMainScreenOffersTheDestinationAndTheRoutingPoints() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();

        // no destination yet: no row to go there, and the routing points have no route
        assertEquals(-1, rowIndex(mainList(), app.getString(R.string.navigate_to)));
        // With no route, tapping the routing points only toasts and stays on the main screen,
        // which the last toast and the top screen show.
        click(mainList(), rowIndex(mainList(), app.getString(R.string.routing_points)));
        assertEquals(app.getString(R.string.no_route), String.valueOf(toasts().get(toasts().size() - 1)));
        assertTrue(screens.getTop() instanceof MainScreen);

        // the map: its mode button switches the map mode (and its icon), its search button opens the search
        ((PlaceListNavigationTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        // The first action of the main screen's strip opens the map, whose top template is a
        // NavigationTemplate.
        idle(300);
        // The mode is captured before the click so that waitFor can detect any change, whichever
        // mode it switches to.
        MapModeManager.Mode before = MapModeManager.getInstance().mode;
        ((NavigationTemplate) top()).getMapActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        waitFor(() -> MapModeManager.getInstance().mode != before, "the map mode stays " + before);
        idle(300);
        // The template is fetched again after the change, so the icon check proves that the button
        // was rebuilt with the new mode's icon.
        Action mode = ((NavigationTemplate) top()).getMapActionStrip().getActions().get(1);
        assertEquals(MapModeButton.getModeIcon(MapModeManager.getInstance().mode), mode.getIcon().getIcon().getResId());
        ((NavigationTemplate) top()).getActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        // Index 1 of the map's action strip opens the search screen.
        idle(300);
        assertTrue(screens.getTop() instanceof SearchScreen);

        // a destination searched from the map; back on the main screen it is offered first
        previewTheFirstDemoResult();
        backToMain();
        // After the search, the destination row is the first item in the main list, and its first
        // text is the found place.
        Row destination = (Row) mainList().getItems().get(0);
        assertEquals(app.getString(R.string.navigate_to), String.valueOf(destination.getTitle()));
        assertEquals("Demoland", String.valueOf(destination.getTexts().get(0)));

        // going there: the preview shows loading while the route is calculated, then the route
        synchronized (RtgNav.getInstance().routeLock)
        {
            // The click and the loading check run while the test holds RtgNav's routeLock, so a
            // calculation taking that same lock cannot finish before isLoading is read; the lock
            // is released before the wait below.
            click(mainList(), 0);
            assertTrue(screens.getTop() instanceof RoutePreviewScreen);
            assertTrue(((RoutePreviewNavigationTemplate) top()).isLoading());
        }
        // Once the lock is free, the calculation can complete and the preview replaces loading
        // with the route.
        waitFor(() -> !((RoutePreviewNavigationTemplate) top()).isLoading(), "the route preview stays loading");
        assertEquals("Demoland", String.valueOf(((RoutePreviewNavigationTemplate) top()).getTitle()));
        // The preview lists exactly one route.
        assertEquals(1, ((RoutePreviewNavigationTemplate) top()).getItemList().getItems().size());
        backToMain();

        // the routing points row: the route through them in the preview
        click(mainList(), rowIndex(mainList(), app.getString(R.string.routing_points)));
        // This time both the screen switch and the end of loading are awaited together, because
        // the preview for the routing points is not held by the lock.
        waitFor(() -> screens.getTop() instanceof RoutePreviewScreen && !((RoutePreviewNavigationTemplate) top()).isLoading(), "no route preview");
        // A finished preview must offer the navigate action that starts guidance.
        assertNotNull(((RoutePreviewNavigationTemplate) top()).getNavigateAction());
        assertEquals(1, ((RoutePreviewNavigationTemplate) top()).getItemList().getItems().size());
    }

    @Test
    public void favouritesDrillIntoGroupsAndUpAndAreFilteredAcrossGroups() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();
        // The XML is read into the live favourites root: Work holds the Clients group (with Acme
        // Office) and Office, and Home sits at the top level.
        FavouritesManager.read(new ByteArrayInputStream(("<favourites><group name=\"Work\"><group name=\"Clients\">"
                + "<place name=\"Acme Office\" lat=\"180400000\" lon=\"51900000\"/></group>"
                + "<place name=\"Office\" lat=\"180360000\" lon=\"51840000\"/></group>"
                + "<place name=\"Home\" lat=\"180300000\" lon=\"51800000\"/></favourites>").getBytes()),
                NavigatorApplication.instance.favs.getRoot());
        click(mainList(), rowIndex(mainList(), app.getString(R.string.myplaces_favourites)));
        // The top level lists its group and its place, with no up row.
        assertEquals(List.of("Work", "Home"), titles(favourites()));

        click(favourites(), 0);
        // Inside a group, row 0 leads up and is titled ".." when the parent is the top level.
        assertEquals(List.of("..", "Clients", "Office"), titles(favourites()));
        click(favourites(), 1);
        // Inside Clients, the up row is titled with the parent group's name, Work, and not "..".
        assertEquals(List.of("Work", "Acme Office"), titles(favourites()));
        // Row 0 is the up row, so this returns to Work.
        click(favourites(), 0);
        assertEquals(List.of("..", "Clients", "Office"), titles(favourites()));

        // the filter finds the places of all groups; an empty filter shows the group again
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchTextChanged("office", DONE);
        // The text changes are processed on the looper, hence the idle; "office" in lower case
        // matches "Office" and "Acme Office" in two different groups.
        idle(300);
        List<String> found = titles(favourites());
        assertTrue(found.toString(), found.contains("Office") && found.contains("Acme Office") && !found.contains("Home"));
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchTextChanged("", DONE);
        idle(300);
        // Clearing the filter restores the group that was open before filtering, Work with its up
        // row.
        assertEquals(List.of("..", "Clients", "Office"), titles(favourites()));
    }

    @Test
    public void guidanceSendsTheTripAndItsMapModeZoomLanesAndCancelWork() throws Exception
    {
        guideToTheFirstDemoResult();
        // Guidance counts as ready only when the top is the routing screen and its RoutingInfo is
        // no longer loading.
        waitFor(() -> screens.getTop() instanceof RoutingScreen && ((NavigationTemplate) top()).getNavigationInfo() instanceof RoutingInfo
                && !((RoutingInfo) ((NavigationTemplate) top()).getNavigationInfo()).isLoading(), "no guidance");

        idle(300);

        // distance and time: on the screen and in the trip the host shows on its cluster
        NavigationTemplate guidance = (NavigationTemplate) top();
        // The remaining time and the displayed distance both have to be positive, so a zero
        // estimate fails.
        TravelEstimate estimate = guidance.getDestinationTravelEstimate();
        assertTrue(estimate.getRemainingTimeSeconds() > 0 && estimate.getRemainingDistance().getDisplayDistance() > 0);
        // The test navigation manager records each navigationStarted call and every trip the app
        // sends to the host.
        TestNavigationManager host = car.getCarService(TestNavigationManager.class);
        // Guidance must have been started on the host exactly once.
        assertEquals(1, host.getNavigationStartedCount());
        // The last trip sent is the current one; its first destination and estimate are checked.
        Trip trip = host.getTripsSent().get(host.getTripsSent().size() - 1);
        assertEquals("Demoland", String.valueOf(trip.getDestinations().get(0).getName()));
        assertTrue(trip.getDestinationTravelEstimates().get(0).getRemainingTimeSeconds() > 0);

        // map mode (driver view -> local map) and zoom out
        MapModeManager.Mode before = MapModeManager.getInstance().mode;
        // Index 1 of the guidance map strip switches the mode; any change satisfies the wait.
        guidance.getMapActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        waitFor(() -> MapModeManager.getInstance().mode != before, "the map mode stays " + before);
        // Index 2 zooms out, which doubles MapViewCache.zoom: for example, 4 before the click must
        // become 8.
        int zoom = MapViewCache.zoom;
        guidance.getMapActionStrip().getActions().get(2).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertEquals(zoom * 2, MapViewCache.zoom);

        // lanes of the engine (2 lanes: straight; straight not taken + slight right taken) go to the step
        RoutingScreen routing = (RoutingScreen) screens.getTop();
        // The lane picture and the engine's lane data are placed directly on the screen's fields,
        // and the template is rebuilt from them on the next top() call.
        routing.lanesImage = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        routing.lanesData = new int[] {0x00010000, 0x00020001};
        // The lanes come from the current step of a freshly built template, one Lane for each int
        // of lanesData.
        List<Lane> lanes = ((RoutingInfo) ((NavigationTemplate) top()).getNavigationInfo()).getCurrentStep().getLanes();
        assertEquals(2, lanes.size());
        assertEquals(List.of(LaneDirection.create(LaneDirection.SHAPE_STRAIGHT, true)), lanes.get(0).getDirections());
        assertEquals(List.of(LaneDirection.create(LaneDirection.SHAPE_STRAIGHT, false), LaneDirection.create(LaneDirection.SHAPE_SLIGHT_RIGHT, true)),
                lanes.get(1).getDirections());

        // cancel: guidance ends on the host, the main screen returns
        ((NavigationTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        // Index 0 of the guidance action strip cancels, popping back to the main screen and ending
        // navigation on the host exactly once.
        idle(300);
        assertTrue(screens.getTop() instanceof MainScreen);
        assertEquals(1, host.getNavigationEndedCount());
        assertFalse(NavigationStatus.isNavigating(false));
    }

    @Test
    public void guidanceOnFootFasterThanAPedestrianGoesToastsAWarning() throws Exception
    {
        // the pedestrian chosen in the set-up on the phone
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_vehicle_profiles_header), "PEDESTRIAN").commit();
        // The profile preference is written with commit() before the car starts, so the guidance
        // reads the pedestrian profile.
        guideToTheFirstDemoResult();
        waitFor(() -> screens.getTop() instanceof RoutingScreen, "no guidance");

        // a fix on the route at 36 km/h
        int[] p = RtgNav.getInstance().route.positionAt(0);
        // positionAt(0) gives the route's first point as two ints, which are divided by 3600000.0
        // to get the coordinates of the fix.
        Fixes.fix(p[0] / 3600000.0, p[1] / 3600000.0, 0, System.currentTimeMillis());
        idle(300);
        // The warning must be the last toast, shown after the fix has been processed on the
        // looper.
        assertEquals(app.getString(R.string.pedestrian_too_quick), String.valueOf(toasts().get(toasts().size() - 1)));
    }

    @Test
    public void aRouteThatCannotBeCalculatedSaysSoAndGoesBack() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();
        // the destination is removed (on the phone's routing points) while the car asks for the route
        RtgNav.getInstance().deleteAllRoutingPoints();
        // Both session commands run in this order, first the calculate action and then the route
        // calculation, as the car would send them.
        session.execute("ACTION_CALCULATE");
        session.execute("ACTION_CALCULATE_ROUTES");
        waitFor(() -> !((RoutePreviewNavigationTemplate) top()).isLoading(), "the route preview stays loading");
        RoutePreviewNavigationTemplate preview = (RoutePreviewNavigationTemplate) top();
        // A failed calculation leaves the list empty and puts the no-route text in its no-items
        // message.
        assertEquals(app.getString(R.string.no_route), String.valueOf(preview.getItemList().getNoItemsMessage()));
        // On the failed preview, the navigate action leads back to the main screen instead of
        // starting guidance.
        preview.getNavigateAction().getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertTrue(screens.getTop() instanceof MainScreen);
    }

    @Test
    public void settingsDownloadARegionPickedInTheTreeOrByTheFilterWhoseStreetsAGeoIntentThenLists() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();
        click(mainList(), rowIndex(mainList(), app.getString(R.string.settings_activity_name)));
        // The first item of the first settings section opens the region list, which loads
        // asynchronously.
        click(((ListTemplate) top()).getSectionedLists().get(0).getItemList(), 0);
        waitFor(() -> !((SearchTemplate) top()).isLoading(), "no region list");
        // The region list's header offers only a back action.
        assertEquals(Action.BACK, ((SearchTemplate) top()).getHeaderAction());

        // nothing chosen: the download button says what to do
        ((SearchTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        // Index 0 of the strip is the download button; with nothing marked, it only toasts what to
        // do.
        idle(300);
        assertEquals(app.getString(R.string.text_choose_regions_to_download), String.valueOf(toasts().get(toasts().size() - 1)));

        // continent -> country -> its regions, and up again
        click(regions(), rowIndex(regions(), "Europe"));
        assertEquals(List.of("up", "Demoland"), titles(regions()));
        click(regions(), 1);
        List<String> inCountry = titles(regions());
        assertEquals("up", inCountry.get(0));
        // Every region row after "up" is titled with the country path, so each begins with
        // "Demoland/".
        assertTrue(inCountry.toString(), inCountry.size() > 2 && inCountry.stream().skip(1).allMatch(t -> t.startsWith("Demoland/")));
        click(regions(), 0);
        assertEquals(List.of("up", "Demoland"), titles(regions()));

        // the filter finds the region, a tap marks it, the download button fetches it
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchTextChanged("demo city", DONE);
        idle(300);
        // The matching region is expected in the last row of the filtered list.
        int row = titles(regions()).size() - 1;
        assertTrue(titles(regions()).get(row), titles(regions()).get(row).startsWith("Demoland/Demo City"));
        // A tap marks the region; only the download button fetches it.
        click(regions(), row);
        ((SearchTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        idle(300);
        // The list shows loading during the download, so the end of loading marks the end of the
        // download.
        waitFor(() -> !((SearchTemplate) top()).isLoading(), "the download does not end");
        // The download must leave the region's file in the maps directory of the installation.
        assertTrue(new java.io.File(NavigatorApplication.instance.getInstallation().getMapsDir(), "demo_city_osm.mca").exists());
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchTextChanged("demo city", DONE);
        idle(300);
        // Filtering again rebuilds the rows, and the downloaded region's first text begins with
        // the saved-data-version label.
        Row downloaded = (Row) regions().getItems().get(regions().getItems().size() - 1);
        assertTrue(String.valueOf(downloaded.getTexts().get(0)), String.valueOf(downloaded.getTexts().get(0))
                .startsWith(app.getString(R.string.text_region_saved_data_version)));
        assertTrue(screens.getTop() instanceof DataDownloadScreen);

        // a further region while the map-data server is down: the download's error is shown
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchTextChanged("countryside", DONE);
        idle(300);
        click(regions(), regions().getItems().size() - 1);
        // The server is stopped after the region is marked and before the download starts, so only
        // the download itself fails.
        start.server.stop(0);
        ((SearchTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        // The error arrives as toasts; both the failure and the refused connection must have been
        // shown.
        waitFor(() -> toasts().contains("Download failed"), "the download does not end");
        assertTrue(toasts().toString(), toasts().contains("Connection refused"));

        // a geo intent naming a street of the city: several results, listed for the user to pick
        backToMain();
        // lineSearch is polled until the newly downloaded city map is open and returns streets.
        waitFor(() -> !Search.getInstance().lineSearch("Main Street", false).items.isEmpty(), "the city's map is not opened");
        // The geo intent reaches the running session through onNewIntent, with the street as the
        // query after "q=".
        session.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Main%20Street")));
        waitFor(() -> screens.getTop() instanceof SearchScreen && ((SearchTemplate) top()).getItemList() != null, "no result list");
        assertEquals("Main Street", ((SearchTemplate) top()).getInitialSearchText());
        List<String> names = titles(((SearchTemplate) top()).getItemList());
        // The list holds between two and six results, and its first result begins with the
        // street's name.
        assertTrue(names.toString(), names.size() > 1 && names.size() <= 6 && names.get(0).startsWith("Main Street"));
        click(((SearchTemplate) top()).getItemList(), 1);
        // Picking the second result opens its route preview, titled with that result's name.
        waitFor(() -> screens.getTop() instanceof RoutePreviewScreen && !((RoutePreviewNavigationTemplate) top()).isLoading(), "no route preview");
        assertEquals(names.get(1), String.valueOf(((RoutePreviewNavigationTemplate) top()).getTitle()));
    }

    @Test
    public void theDataSetIsChosenAndAMapSubscriptionIsOfferedAtTheStoresPricesAndStaysUnpaid() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();
        // start-up asks for these where the store offers TomTom data (answered with the free data while starting)
        // and where the app is sold by subscription (not this free flavour): the messages come as start-up sends them
        session.onInitMessage(NavigatorApplication.InitMsg.DATA_SELECTOR);
        // The init message is processed on the looper, after which the data-set choice is the top
        // screen.
        idle(300);
        MessageTemplate choice = (MessageTemplate) top();
        // Action 0 is the free data set; action 1 stores "earth_ta" as the saved data set and
        // returns to the main screen.
        assertEquals(app.getString(R.string.dataset_osm), String.valueOf(choice.getActions().get(0).getTitle()));
        choice.getActions().get(1).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertEquals("earth_ta", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.cfg_saved_dataset), null));
        assertTrue(screens.getTop() instanceof MainScreen);

        session.onInitMessage(NavigatorApplication.InitMsg.BUY_PRO_VERSION_MAPS);
        // The grid shows loading until the continents are ready, so both conditions are awaited.
        waitFor(() -> screens.getTop() instanceof BuyProVersionMapsScreen && !((GridTemplate) top()).isLoading(), "no continents");
        ItemList continents = ((GridTemplate) top()).getSingleList();
        // Eight continents are listed, each with an empty text, which is present and empty rather
        // than missing (a missing text would give "null").
        assertEquals(8, continents.getItems().size());
        for (Item item : continents.getItems())
            assertEquals("", String.valueOf(((GridItem) item).getText()));
        // the purchase runs on the phone: the user has the app open there too
        ActivityController<MapActivity> phone = Robolectric.buildActivity(MapActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle(300);
        ((GridItem) continents.getItems().get(1)).getOnClickDelegate().sendClick(DONE);
        // Continent 1 opens the detail screen for Europe, whose actions are the store's two
        // periods.
        idle(300);
        // Europe, monthly or yearly at the prices of the store's catalogue (stubs/.../billing_catalogue.txt)
        assertTrue(screens.getTop() instanceof ContinentDetailScreen);
        List<Action> periods = ((LongMessageTemplate) top()).getActions();
        // Each period's title is the store price followed by the localised period name.
        assertEquals("\u20ac9.99 " + app.getString(R.string.text_period_monthly), String.valueOf(periods.get(0).getTitle()));
        assertEquals("\u20ac59.99 " + app.getString(R.string.text_period_yearly), String.valueOf(periods.get(1).getTitle()));
        periods.get(1).getOnClickDelegate().sendClick(DONE);
        // Buying the yearly period ends in a "Purchase failed" toast, and the detail screen stays
        // on top.
        waitFor(() -> toasts().contains("Purchase failed"), "no answer from the store: " + toasts());
        // the store sells nothing: no continent becomes paid, the offer stays
        assertTrue(screens.getTop() instanceof ContinentDetailScreen);
        // No continent is recorded as paid and no subscription is active, so the offer remains.
        assertTrue(ProVersion.getContinents(app).isEmpty());
        assertFalse(NavigatorApplication.instance.getBillingHelper().hasActiveSubscription(true));
        // The phone activity is taken down in lifecycle order, pause then stop then destroy.
        phone.pause().stop().destroy();
    }

    /**
     * Each of these three getters reads the current top template, so after a click it returns the
     * list of the screen now on top.
     */
    private ItemList mainList()
    {
        return ((PlaceListNavigationTemplate) top()).getItemList();
    }

    private ItemList regions()
    {
        return ((SearchTemplate) top()).getItemList();
    }

    private ItemList favourites()
    {
        return ((SearchTemplate) top()).getItemList();
    }

    /**
     * Every item is cast to Row, so this works only on row lists and not on grid lists such as the
     * continents.
     */
    private static List<String> titles(ItemList list)
    {
        List<String> titles = new ArrayList<>();
        for (Item item : list.getItems())
            titles.add(String.valueOf(((Row) item).getTitle()));
        return titles;
    }

    /**
     * Returns the first row whose title matches, or -1 when none does.
     */
    private static int rowIndex(ItemList list, String title)
    {
        return titles(list).indexOf(title);
    }

    /** "demo" searched on the search screen, and its first result's route preview. */
    private void previewTheFirstDemoResult() throws Exception
    {
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchSubmitted("demo", DONE);
        // The template has no item list until results arrive, so the wait checks for null.
        waitFor(() -> ((SearchTemplate) top()).getItemList() != null, "no search results");
        click(((SearchTemplate) top()).getItemList(), 0);
        waitFor(() -> screens.getTop() instanceof RoutePreviewScreen && !((RoutePreviewNavigationTemplate) top()).isLoading(), "no route preview");
    }

    /** From the car's start: "demo" searched from the main screen, its first result's route previewed and navigated to. */
    private void guideToTheFirstDemoResult() throws Exception
    {
        startInTheCar(true);
        untilMainScreen();
        ((PlaceListNavigationTemplate) top()).getActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        idle(300);
        previewTheFirstDemoResult();
        ((RoutePreviewNavigationTemplate) top()).getNavigateAction().getOnClickDelegate().sendClick(DONE);
    }

    /**
     * Presses back one screen at a time and runs the looper after each press, so every pop is
     * processed before the top is checked again.
     */
    private void backToMain() throws Exception
    {
        while (!(screens.getTop() instanceof MainScreen))
        {
            car.getOnBackPressedDispatcher().onBackPressed();
            idle(300);
        }
    }

    /**
     * Returns the toasts in the order they were shown, which is why tests use index 0 for the
     * first and the last index for the latest.
     */
    private List<CharSequence> toasts()
    {
        return car.getCarService(TestAppManager.class).getToastsShown();
    }

    /**
     * onGetTemplate builds a new template on each call, so values read after an action reflect the
     * screen's current state.
     */
    private Template top()
    {
        return screens.getTop().onGetTemplate();
    }

    /**
     * Polls the condition and runs the looper for 100 ms between checks, giving up after 60
     * seconds with an AssertionError carrying the message; a condition already true returns
     * without running the looper.
     */
    private static void waitFor(BooleanSupplier done, String what) throws Exception
    {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(what);
            idle(100);
        }
    }

    /**
     * Delegates to CarAppTest's wait for the main screen, using this test's screen manager.
     */
    private void untilMainScreen() throws Exception
    {
        CarAppTest.untilMainScreen(screens);
    }
}
