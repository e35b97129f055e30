package com.altevo.navigator.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.car.app.HandshakeInfo;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.car.app.versioning.CarAppApiLevels;
import androidx.lifecycle.Lifecycle;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** The car app in the host stand-in: a new user starts it in the car, downloads the map data there, then uses it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CarAppTest
{
    /**
     * The delegates need a callback, but its answers are ignored: the tests check the templates
     * that result instead.
     */
    static final OnDoneCallback DONE = new OnDoneCallback()
    {
        @Override
        public void onSuccess(Bundleable response)
        {
        }

        @Override
        public void onFailure(Bundleable response)
        {
        }
    };

    private FirstStart start;
    private TestCarContext car;
    private TestScreenManager screens;
    private NavigatorSession session;

    @Before
    public void startInTheCar() throws Exception
    {
        // FirstStart is created before the car context, so the preferences already hold the local
        // server's address when the session starts.
        start = new FirstStart();
        Application app = RuntimeEnvironment.getApplication();
        // These are the runtime permissions that FirstStart's constructor does not grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // commit writes synchronously, so the flag is stored before the service and session below
        // are created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.cfg_app_first_run_setup_passed), true).commit();
        car = TestCarContext.createCarContext(app);
        // The handshake declares the host's car API level 7 and a host package name for the
        // session to read.
        car.updateHandshakeInfo(new HandshakeInfo("test.host", CarAppApiLevels.LEVEL_7));
        // The car context is resumed before the session is moved to its own resumed state.
        car.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);
        NavigatorCarAppService service = Robolectric.setupService(NavigatorCarAppService.class);
        session = (NavigatorSession) service.onCreateSession();
        // The controller takes the session through its lifecycle with an empty intent; afterwards
        // a first screen is on top, which the tests read.
        new SessionController(session, car, new Intent()).moveToState(Lifecycle.State.RESUMED);
        // TestScreenManager records every pushed screen, so later checks can ask what was shown on
        // the way.
        screens = car.getCarService(TestScreenManager.class);
    }

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void startDownloadsTheMapDataInTheCarThenSearchRoutePreviewGuidanceAndArrival() throws Exception
    {
        Template first = screens.getTop().onGetTemplate();
        // While start-up runs, the first screen shows a loading message.
        assertTrue(first instanceof androidx.car.app.model.MessageTemplate && ((androidx.car.app.model.MessageTemplate) first).isLoading());
        untilMainScreen();
        // A new user has no map data, so a download screen must have been pushed on the way to the
        // main screen.
        assertTrue(screens.getScreensPushed().toString(), screens.getScreensPushed().stream().anyMatch(s -> s instanceof DataDownloadScreen));

        // search "demo" from the main screen's action strip, pick the result
        ((PlaceListNavigationTemplate) top()).getActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        // Action 1 of the main strip opened the search screen; 300 ms lets it be pushed.
        idle(300);
        assertTrue(screens.getTop() instanceof SearchScreen);
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchSubmitted("demo", DONE);
        idle(2500);
        // Row 0 is the first result.
        click(((SearchTemplate) top()).getItemList(), 0);
        idle(2000);

        // route preview: one route, selected, then navigate
        assertTrue(screens.getTop() instanceof RoutePreviewScreen);
        RoutePreviewNavigationTemplate preview = (RoutePreviewNavigationTemplate) top();
        assertEquals("Demoland", String.valueOf(preview.getTitle()));
        assertFalse(preview.isLoading());
        // The single route comes preselected.
        assertEquals(0, preview.getItemList().getSelectedIndex());
        preview.getNavigateAction().getOnClickDelegate().sendClick(DONE);
        idle(1500);

        // guidance: the step to the destination with distance and travel estimate
        assertTrue(screens.getTop() instanceof RoutingScreen);
        NavigationTemplate guidance = (NavigationTemplate) top();
        RoutingInfo info = (RoutingInfo) guidance.getNavigationInfo();
        assertEquals("Demoland", String.valueOf(info.getCurrentStep().getCue()));
        assertTrue(info.getCurrentDistance().getDisplayDistance() > 0);
        assertNotNull(guidance.getDestinationTravelEstimate());

        // arrival shows a message; its action returns to the main screen, which offers the destination again
        RtgNav.getInstance().arrive();
        idle(500);
        guidance = (NavigationTemplate) top();
        // After arrival the navigation info is a message instead of routing info.
        assertTrue(guidance.getNavigationInfo() instanceof MessageInfo);
        guidance.getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        idle(500);
        assertTrue(screens.getTop() instanceof MainScreen);
        // The main list offers the destination just reached as its first row.
        Row destination = (Row) ((PlaceListNavigationTemplate) top()).getItemList().getItems().get(0);
        assertEquals("Demoland", String.valueOf(destination.getTexts().get(0)));
    }

    @Test
    public void settingsSetNightModeAndTheSearchGoesThroughTheChosenEngine() throws Exception
    {
        untilMainScreen();
        Application app = RuntimeEnvironment.getApplication();

        ItemList main = ((PlaceListNavigationTemplate) top()).getItemList();
        // The main list's last row opens the settings.
        click(main, main.getItems().size() - 1);
        ListTemplate settings = (ListTemplate) top();
        // Row 0 of the second section opens the night-mode screen.
        click(settings.getSectionedLists().get(1).getItemList(), 0);
        assertTrue(screens.getTop().getClass().getName(), screens.getTop() instanceof com.altevo.navigator.auto.settings.NightModeScreen);
        ListTemplate night = (ListTemplate) top();
        // Selecting index 1 stores the value "on".
        night.getSectionedLists().get(0).getItemList().getOnSelectedDelegate().sendSelected(1, DONE);
        idle(300);
        assertEquals("on", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.cfg_night_mode), null));
        // Two back presses are needed, night mode to settings and then settings to main.
        car.getOnBackPressedDispatcher().onBackPressed();
        car.getOnBackPressedDispatcher().onBackPressed();
        idle(300);

        ((PlaceListNavigationTemplate) top()).getActionStrip().getActions().get(1).getOnClickDelegate().sendClick(DONE);
        idle(300);
        ((SearchTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertTrue(screens.getTop() instanceof SearchEngineSwitchScreen);
        ItemList engines = ((ListTemplate) top()).getSingleList();
        // The HERE row is found by its title, not by position.
        for (Item row : engines.getItems())
            if (app.getString(R.string.search_engine_here).equals(String.valueOf(((Row) row).getTitle())))
                engines.getOnSelectedDelegate().sendSelected(engines.getItems().indexOf(row), DONE);
        idle(300);
        assertEquals("search_engine_here", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.cfg_current_search_engine), null));

        // the search goes through HERE, which is not paid: the car says so and finds nothing
        car.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        ((SearchTemplate) top()).getSearchCallbackDelegate().sendSearchSubmitted("demo", DONE);
        idle(2500);
        ItemList found = ((SearchTemplate) top()).getItemList();
        assertTrue(found.getItems().isEmpty());
        // The empty result carries the not-purchased text as its no-items message.
        assertEquals(app.getString(R.string.google_market_search_not_purchased), String.valueOf(found.getNoItemsMessage()));
    }

    @Test
    public void geoIntentsHandedToTheCarOpenTheRoutePreviewOrTellWhatFailed() throws Exception
    {
        untilMainScreen();

        // one result, by coordinates or by a search of the query: the route preview to it
        geoIntent("geo:50.1,14.4?q=Testplace");
        // A query with coordinates goes straight to the route preview, titled by the query.
        assertTrue(screens.getTop() instanceof RoutePreviewScreen);
        assertEquals("Testplace", String.valueOf(((RoutePreviewNavigationTemplate) top()).getTitle()));
        backToMain();
        geoIntent("geo:0,0?q=demo");
        assertEquals("Demoland, country", String.valueOf(((RoutePreviewNavigationTemplate) top()).getTitle()));
        // backToMain presses back until MainScreen is on top, so each intent starts from the same
        // screen.
        backToMain();

        // no result: the main screen loads until the search (its last step, the platform's geocoder) ends, then
        // stays with a warning toast; so does an intent that cannot be read
        String failed = RuntimeEnvironment.getApplication().getString(R.string.warning_geo_intent_failed);
        // This intent is sent directly instead of through geoIntent, so the loop can wait for
        // loading to end: at most 120 × 250 ms = 30 s.
        session.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=nowhere")));
        for (int i = 0; i < 120 && ((PlaceListNavigationTemplate) top()).isLoading(); i++)
            idle(250);
        assertFalse(((PlaceListNavigationTemplate) top()).isLoading());
        assertTrue(screens.getTop() instanceof MainScreen);
        // The first toast shown is the failure warning.
        assertEquals(failed, String.valueOf(toasts().get(0)));
        geoIntent("geo:abc");
        assertTrue(screens.getTop() instanceof MainScreen);
        // Exactly one more toast, the same warning, shows that the unreadable intent failed
        // without leaving the main screen.
        assertEquals(2, toasts().size());
        assertEquals(failed, String.valueOf(toasts().get(1)));
    }

    @Test
    public void panModeZoomsAndPansTheMapAndGoesBack() throws Exception
    {
        untilMainScreen();
        androidx.car.app.SurfaceCallback surface = car.getCarService(androidx.car.app.testing.TestAppManager.class).getSurfaceCallback();
        // The session gets an 800 × 480 surface at density 160 to draw the map on.
        surface.onSurfaceAvailable(new androidx.car.app.SurfaceContainer(null, 800, 480, 160));
        idle(300);
        ((PlaceListNavigationTemplate) top()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertTrue(screens.getTop() instanceof PanModeScreen);
        NavigationTemplate pan = (NavigationTemplate) top();

        // MapViewCache holds static fields, so zoom and longitude are read from it before and
        // after each action.
        int zoom = com.altevo.navigator.map.MapViewCache.zoom;
        pan.getMapActionStrip().getActions().get(3).getOnClickDelegate().sendClick(DONE);
        idle(300);
        // Action 3 leaves zoom at half its value by integer division, e.g. 2000 becomes 1000;
        // action 2 then restores the value read before.
        assertEquals(zoom / 2, com.altevo.navigator.map.MapViewCache.zoom);
        pan.getMapActionStrip().getActions().get(2).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertEquals(zoom, com.altevo.navigator.map.MapViewCache.zoom);
        int lon = com.altevo.navigator.map.MapViewCache.lon;
        // A horizontal scroll of 100 units must move the longitude; only the change is checked,
        // not its direction.
        surface.onScroll(100, 0);
        idle(300);
        assertTrue(lon != com.altevo.navigator.map.MapViewCache.lon);

        // Action 0 of the pan template's own strip goes back to the main screen.
        pan.getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
        idle(300);
        assertTrue(screens.getTop() instanceof MainScreen);
    }

    @Test
    public void aFavouritePickedInTheCarBecomesTheDestinationInTheRoutePreview() throws Exception
    {
        untilMainScreen();
        // The XML is read into the application's favourites root: one group, Work, holding one
        // place, Office. Its lat 180360000 is 50.1 × 3600000 and its lon 51840000 is 14.4 ×
        // 3600000.
        com.altevo.navigator.myplaces.FavouritesManager.read(new java.io.ByteArrayInputStream(
                "<favourites><group name=\"Work\"><place name=\"Office\" lat=\"180360000\" lon=\"51840000\"/></group></favourites>".getBytes()),
                com.altevo.navigator.NavigatorApplication.instance.favs.getRoot());
        ItemList main = ((PlaceListNavigationTemplate) top()).getItemList();
        String favouritesTitle = RuntimeEnvironment.getApplication().getString(R.string.myplaces_favourites);
        // The favourites row is found by its title.
        for (Item row : main.getItems())
            if (favouritesTitle.equals(String.valueOf(((Row) row).getTitle())))
                click(main, main.getItems().indexOf(row));
        assertTrue(screens.getTop() instanceof FavouriteScreen);
        ItemList groups = ((SearchTemplate) top()).getItemList();
        // The favourites screen lists the groups first.
        assertEquals("Work", String.valueOf(((Row) groups.getItems().get(0)).getTitle()));

        // into the group: up, then its place; picking the place opens the route preview to it
        click(groups, 0);
        ItemList places = ((SearchTemplate) top()).getItemList();
        assertEquals(2, places.getItems().size());
        // Index 1 skips the first row to reach Office.
        click(places, 1);
        // The wait gives the route time to be computed before the preview is checked.
        idle(2000);
        assertTrue(screens.getTop() instanceof RoutePreviewScreen);
        assertEquals("Office", String.valueOf(((RoutePreviewNavigationTemplate) top()).getTitle()));
    }

    private java.util.List<CharSequence> toasts()
    {
        // These are the toasts the test host recorded, in the order they were shown.
        return car.getCarService(androidx.car.app.testing.TestAppManager.class).getToastsShown();
    }

    private void geoIntent(String uri) throws Exception
    {
        session.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)));
        // The wait gives the intent's lookup and the route preview time to finish.
        idle(3000);
    }

    private void backToMain() throws Exception
    {
        // The loop has no limit: it presses back until MainScreen is on top.
        while (!(screens.getTop() instanceof MainScreen))
        {
            car.getOnBackPressedDispatcher().onBackPressed();
            idle(300);
        }
    }

    private Template top()
    {
        // Each call builds the template anew, so a check after an action must call top() again
        // rather than keep an earlier template.
        return screens.getTop().onGetTemplate();
    }

    /**
     * The method is static so other tests in the package can click rows; the 300 ms wait lets the
     * next screen be pushed.
     */
    static void click(ItemList list, int row) throws Exception
    {
        ((Row) list.getItems().get(row)).getOnClickDelegate().sendClick(DONE);
        idle(300);
    }

    /** Runs start-up, answering the map-data screens as a new user: the required base map first, then a voice. */
    private void untilMainScreen() throws Exception
    {
        untilMainScreen(screens);
    }

    /**
     * The method is static so it can drive any test's screen manager.
     */
    static void untilMainScreen(TestScreenManager screens) throws Exception
    {
        // downloads counts the rounds: round 0 downloads the required group, and later rounds
        // download the voices.
        int downloads = 0;
        // After 120 s the method gives up, listing the screens that were pushed.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end)
        {
            idle(250);
            Screen screen = screens.getTop();
            Template t = screen.onGetTemplate();
            // The main screen only counts once it has stopped loading, because it also appears
            // while start-up is still running.
            if (screen instanceof MainScreen && !((PlaceListNavigationTemplate) t).isLoading())
                return;
            if (screen instanceof DataSelectionScreen)
            {
                // the data-set choice, shown where the store sells the commercial data: the free data
                ((MessageTemplate) t).getActions().get(0).getOnClickDelegate().sendClick(DONE);
                idle(300);
                continue;
            }
            // A round acts only on a loaded, non-empty list; otherwise the loop waits for another
            // pass.
            if (screen instanceof DataDownloadScreen && !((SearchTemplate) t).isLoading()
                    && !((SearchTemplate) t).getItemList().getItems().isEmpty())
            {
                // the required group (row 2) or the voices (row 1): open it, select its entry, download
                click(((SearchTemplate) t).getItemList(), downloads == 0 ? 2 : 1);
                // Inside the opened group, row 0 is taken in round 0 and row 1 afterwards; the
                // strip's first action then starts the download.
                click(((SearchTemplate) screens.getTop().onGetTemplate()).getItemList(), downloads == 0 ? 0 : 1);
                ((SearchTemplate) screens.getTop().onGetTemplate()).getActionStrip().getActions().get(0).getOnClickDelegate().sendClick(DONE);
                downloads++;
                idle(3000);
            }
        }
        // The error lists every pushed screen, to show where start-up stopped.
        throw new AssertionError("no main screen; screens: " + screens.getScreensPushed());
    }

    static void idle(long ms) throws Exception
    {
        // With the looper paused, tasks run only as idleFor advances its clock. Each 50 ms step
        // runs the work due within it, then the thread sleeps 50 ms so other threads can post
        // their results. For ms = 300 that is about six rounds, and the final idle() runs whatever
        // is left.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
