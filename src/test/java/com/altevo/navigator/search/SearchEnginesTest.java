/*
 * Covers the search engines other than the one-line search, plus the coordinates search, the
 * nearest-places lists and the spoken search, each run through the real map activity under
 * Robolectric. Every test starts with FirstStart and reaches the search fragments through the
 * fragment tagged "MENU". It waits on the looper with FirstStart.idle or MapUser.waitFor, and acts
 * on popups and dialogs through their shadows. chooseEngine must run before a search so the
 * fragment holds that engine, and choose always acts on the latest dialog, so it must follow the
 * click that opens it. Activities started for a result are built by hand from the recorded intent,
 * and their results are read or delivered back explicitly.
 */
package com.altevo.navigator.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.search.engine.RetroSearch;
import com.altevo.navigator.search.engine.SearchEngineHere;
import com.altevo.navigator_pro_truck.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The search engines the menu offers besides the one-line search, the coordinates search and the nearest places. */
@RunWith(RobolectricTestRunner.class)
public class SearchEnginesTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // Clears any route a test has set, such as the destination of the step search, so it does
        // not carry over through the static navigator instance.
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    private static AlertDialog topDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with the dialog's string form when no AlertDialog is showing, including when no
        // dialog was ever opened.
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void choose(String[] ids, String action)
    {
        // Relies on the dialog's list rows following the order of the ids array. For example,
        // "navigate" at index 2 clicks row 2. An absent id gives -1.
        int index = Arrays.asList(ids).indexOf(action);
        // Clicks row index of the latest showing AlertDialog, then idles the main looper.
        topDialog().getListView().performItemClick(null, index, index);
        FirstStart.idle();
    }

    private static MenuFragment menu()
    {
        // The cast fails if the fragment tagged "MENU" is not a MenuFragment, and a missing
        // fragment surfaces later as a NullPointerException.
        return (MenuFragment) MapActivity.fragmentsManager.findFragment("MENU");
    }

    @Test
    public void typedCoordinatesAreAddedToFavourites()
    {
        MapActivity map = start.firstStart();
        MenuFragment menu = menu();
        ((BottomNavigationView) menu.getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_fragment_search_coordinates);
        FirstStart.idle();
        SearchCenterCoordinatesFragment coordinates = menu.coordinatesFragment;
        assertTrue(coordinates.isVisible());
        // a latitude beyond 90 degrees is no position: nothing is offered
        Dialog before = ShadowDialog.getLatestDialog();
        coordinates.input.setText("91.5, 14.42");
        coordinates.search();
        FirstStart.idle();
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(map.getString(R.string.search_result_no_coordinate), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // degrees and minutes with the hemispheres
        coordinates.input.setText("N50 5.25 E14 25.284");
        coordinates.search();
        FirstStart.idle();
        choose(map.getResources().getStringArray(R.array.result_coords_actions_ids), "add_to_myplaces");
        MapUser.comeBack(start);

        // Choosing "add_to_myplaces" only starts MyPlacesActivity. The favourite is read after
        // that activity has run its whole lifecycle below.
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(MyPlacesActivity.class.getName(), started.intent.getComponent().getClassName());
        Robolectric.buildActivity(MyPlacesActivity.class, started.intent).setup().pause().stop().destroy();
        FirstStart.idle();
        List<SearchableDraggableItem> favourites = NavigatorApplication.instance.favourites.getItems();
        assertEquals(1, favourites.size());
        SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) favourites.get(0);
        // Favourites keep integer positions at 3,600,000 units per degree: 50.0875 becomes
        // 180,315,000 and 14.4214 becomes 51,917,040.
        assertEquals(Math.round(50.0875 * 3_600_000), place.latitude);
        assertEquals(Math.round(14.4214 * 3_600_000), place.longitude);
    }

    /** Chooses an engine from the engine menu of the address search. */
    private static void chooseEngine(MapActivity map, SearchCenterAddressFragment search, String id)
    {
        search.switchEngineButton.performClick();
        PopupMenu engines = ShadowPopupMenu.getLatestPopupMenu();
        int item = Arrays.asList(map.getResources().getStringArray(R.array.search_engine_ids)).indexOf(id);
        // The id is the failure message when the engine is not offered in the popup.
        assertNotNull(id, engines.getMenu().findItem(item));
        shadowOf(engines).getOnMenuItemClickListener().onMenuItemClick(engines.getMenu().findItem(item));
        FirstStart.idle();
    }

    private static void searchFor(SearchCenterAddressFragment search, String text)
    {
        search.inputEdit.setText(text);
        search.searchButton.performClick();
        // Waits until the status leaves SEARCH_IN_PROGRESS, whether the search ended in results,
        // an error or a refusal.
        MapUser.waitFor("the search", () -> search.searchStatus != SearchCenterAddressFragment.SearchResultsStatus.SEARCH_IN_PROGRESS);
    }

    @Test
    public void hereSearchIsRefusedWithoutTheSubscriptionAndFindsPlacesWithIt()
    {
        MapActivity map = start.firstStart();
        SearchCenterAddressFragment search = menu().addressFragment;
        chooseEngine(map, search, "search_engine_here");
        assertTrue(String.valueOf(search.searchEngine), search.searchEngine instanceof SearchEngineHere);
        // Without a HERE subscription the engine is selected but marked unavailable.
        assertFalse(search.engineAvailable);

        searchFor(search, "Station Road");
        // A refused search leaves a showing dialog and no results. The dialog is dismissed so
        // later dialog lookups find the new one.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertTrue(refused.isShowing());
        assertTrue(search.results == null || search.results.isEmpty());
        refused.dismiss();

        // a test may make the store answer paid: the HERE subscription is owned
        NavigatorApplication.instance.billingHelper().billingManager.subscriptions.add(new PurchasedItem(PurchasableItem.Type.SUBSCRIPTION,
                "subscription_here", true, "order", "", "", "token", "", true));
        chooseEngine(map, search, "search_engine_here");
        assertTrue(search.engineAvailable);
        searchFor(search, "Station Road");
        List results = search.results;
        assertTrue(String.valueOf(results), results != null && !results.isEmpty());
        Address first = (Address) results.get(0);
        assertEquals("Station Road", first.getAddressLine(0));
        assertEquals(50.0830, first.getLatitude(), 1e-4);
    }

    @Test
    public void nearestPlacesFromTheMapListGroupsTypesAndResultsAndNavigateToOne()
    {
        // the nearest places of the map's toolbar are those around the GPS position
        MapActivity map = com.altevo.navigator.gps.Fixes.startWithGps(start);
        // Supplies a GPS fix at the same point the coordinates test uses.
        com.altevo.navigator.gps.Fixes.fix(50.0875, 14.4214, 200, 1_797_000_000_000L);
        map.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        // Opens the menu that a tap at 200, 200 on the map brings up and presses its entry at
        // position 4. The wait below expects that to start NearestActivity for a result.
        MapUser.pressItem(MapUser.tapMap(MapUser.mapFragment(), 200, 200), 4);
        MapUser.waitFor("the nearest places", () -> shadowOf(map).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(NearestActivity.class.getName(), started.intent.getComponent().getClassName());
        NearestActivity nearest = Robolectric.buildActivity(NearestActivity.class, started.intent).setup().get();
        NearestFragment fragment = nearest.fragment;
        ListView list = fragment.getListView();
        MapUser.waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(NearestFragment.Stage.GROUPS, fragment.stage);
        String groups = FirstStart.viewTree(list, "");

        // Keeps the last group whose id is not "any". For example, with groups any, A, B the loop
        // ends with 2. It stays -1 if only "any" exists.
        int fuel = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (!"any".equals(((NearestGroup) list.getAdapter().getItem(i)).id))
                fuel = i;
        assertTrue(groups, fuel >= 0);
        list.performItemClick(null, fuel, fuel);
        MapUser.waitFor("the types", () -> fragment.stage == NearestFragment.Stage.TYPES);
        // The first type of the chosen group is taken.
        list.performItemClick(null, 0, 0);
        MapUser.waitFor("the results", () -> fragment.stage == NearestFragment.Stage.RESULTS);
        // The rendered list is the message, so a failure shows which rows were there.
        assertTrue(FirstStart.viewTree(fragment.getListView(), ""), fragment.getListAdapter().getCount() > 0);
        NearestResult result = (NearestResult) fragment.getListAdapter().getItem(0);
        fragment.getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        choose(nearest.getResources().getStringArray(R.array.result_actions_ids), "navigate");
        assertTrue(nearest.isFinishing());
        Intent chosen = shadowOf(nearest).getResultIntent();
        assertEquals("navigate", chosen.getStringExtra(nearest.getString(R.string.extra_action)));
        // The name extra only has to begin with the result's title, so any further text after it
        // is accepted.
        assertTrue(chosen.getStringExtra(nearest.getString(R.string.extra_name)).startsWith(result.title));
        assertTrue(chosen.hasExtra(nearest.getString(R.string.extra_lat)));
    }

    /** Types into the step search and waits until its list answers. */
    private static void type(SearchActivity steps, String text)
    {
        steps.inputEdit.setText(text);
        // Advances the main looper clock by 600 ms so work posted with a delay after typing runs.
        // The wait then requires exactly one row, so the typed text must narrow the list to a
        // single match.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        MapUser.waitFor("the list of " + text, () -> steps.listView.getAdapter() != null && steps.listView.getAdapter().getCount() == 1);
    }

    private static String shown(SearchActivity steps)
    {
        return FirstStart.viewTree(steps.listView, "");
    }

    @Test
    public void stepSearchGoesFromTheCountryAndCityToItsStreetAndSetsItAsTheDestination() throws Exception
    {
        MapActivity map = start.firstStart();
        // map data of another country, and of a village near Demo City with a street of its own
        NavigatorApplication app = NavigatorApplication.instance;
        // Each place row holds a name, a kind, a latitude, a longitude and, for all but the
        // country, its parent. Brookside and its Mill Lane lie in Demoland but outside Demo City,
        // which lets the test check that streets are limited to the chosen city. initCore then
        // reloads the core so it reads the new file.
        Files.write(new File(app.getInstallation().getMapsDir(), "border_osm.mca").toPath(), ("sheet_id=border_osm\npurpose=map\ndata_set=earth_osm\n"
                + "place\tNorthland\tcountry\t51.5\t14.5\nplace\tFarhaven\tcity\t51.5\t14.6\tNorthland\n"
                + "place\tBrookside\tvillage\t50.12\t14.5\tDemoland\nplace\tMill Lane\tstreet\t50.119\t14.499\tBrookside\n").getBytes(StandardCharsets.UTF_8));
        app.initCore(app.language);
        SearchCenterAddressFragment search = menu().addressFragment;
        chooseEngine(map, search, "search_engine_mpfc_old");
        String rows = FirstStart.viewTree(search.listViewOld, "");
        assertTrue(rows, rows.contains("country"));
        // Row 1 of the old-style list is the country entry that opens the step search.
        search.listViewOld.performItemClick(null, 1, 1); // the country
        FirstStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        SearchActivity steps = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        MapUser.waitFor("the countries", () -> shown(steps).contains("Northland"));

        type(steps, "Demo");
        assertTrue(shown(steps), shown(steps).contains("Demoland"));
        steps.listView.performItemClick(null, 0, 0);
        MapUser.waitFor("the cities of Demoland", () -> shown(steps).contains("Hillford"));
        // Farhaven belongs to Northland, so it must not appear among Demoland's cities.
        assertFalse(shown(steps), shown(steps).contains("Farhaven"));
        type(steps, "Demo");
        assertTrue(shown(steps), shown(steps).contains("Demo City"));
        steps.listView.performItemClick(null, 0, 0);
        MapUser.waitFor("the streets of Demo City", () -> shown(steps).contains("Main Street"));
        // Mill Lane belongs to Brookside, so it must not appear among the streets of Demo City.
        assertFalse(shown(steps), shown(steps).contains("Mill Lane"));
        type(steps, "Station");
        steps.listView.performItemClick(null, 0, 0);
        MapUser.waitFor("the actions", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        choose(steps.getResources().getStringArray(R.array.result_actions_ids), "set_as_destination");
        assertTrue(steps.isFinishing());
        Intent result = shadowOf(steps).getResultIntent();
        assertEquals("set_as_destination", result.getStringExtra(steps.getString(R.string.extra_action)));
        // 50.0830 degrees is 180,298,800 units, and a difference of 2 units is allowed.
        assertEquals(Math.round(50.0830 * 3_600_000), result.getIntExtra(steps.getString(R.string.extra_lat), 0), 2);

        // The step activity was built by hand, so its result is handed back to MapActivity with
        // the intent that started it.
        shadowOf(map).receiveResult(started.intent, shadowOf(steps).getResultCode(), result);
        MapUser.comeBack(start);
        com.altevo.navigator.RtgNav nav = com.altevo.navigator.RtgNav.getInstance();
        MapUser.waitFor("the destination", nav::hasDestination);
        // The last routing point is the destination, and its name only needs to start with the
        // street.
        assertTrue(nav.getRoutingPoints()[nav.getRoutingPoints().length - 1].name.startsWith("Station Road"));
        // the last search shows its country by name
        chooseEngine(map, search, "search_engine_mpfc_old");
        // Positions 1 and 3 of the old adapter hold the country and the street of the last step
        // search.
        List<RetroSearch.CenterItem> items = ((RetroSearch.SearchCenterAdapter) search.listViewOld.getAdapter()).items;
        assertEquals("Demoland", items.get(1).text);
        assertEquals("Station Road", items.get(3).text);
    }

    @Test
    public void backInTheStepSearchGoesFromTheCitiesBackToTheCountries()
    {
        MapActivity map = start.firstStart();
        SearchCenterAddressFragment search = menu().addressFragment;
        chooseEngine(map, search, "search_engine_mpfc_old");
        search.listViewOld.performItemClick(null, 1, 1); // the country
        FirstStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        SearchActivity steps = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        MapUser.waitFor("the countries", () -> shown(steps).contains("Demoland"));
        type(steps, "Demo");
        steps.listView.performItemClick(null, 0, 0);
        MapUser.waitFor("the cities of Demoland", () -> shown(steps).contains("Hillford"));

        steps.onBackPressed();
        // Back runs on the search thread, so the assertions wait until that thread has ended.
        MapUser.waitFor("the step back", () -> !steps.searchThread.isAlive());
        FirstStart.idle();
        assertFalse(steps.isFinishing());
        // Back steps from the city stage to the country stage without finishing, and the chosen
        // country returns as the input text.
        assertEquals(Search.CONTEXT_COUNTRY, Search.getInstance().getSearchContext());
        assertEquals("Demoland", steps.inputEdit.getText().toString());
    }

    @Test
    public void aSpokenSearchIsShownOnTheMapAndKeptInTheHistory()
    {
        MapActivity map = start.firstStart();
        SearchCenterAddressFragment search = menu().addressFragment;
        chooseEngine(map, search, "search_engine_mpfc");
        search.speakButton.performClick();
        ShadowActivity.IntentForResult voice = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // The recognizer is answered with two candidates, and the first one becomes the input and
        // starts a search.
        Intent spoken = new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
                new java.util.ArrayList<>(Arrays.asList("Station Road", "Station Rod")));
        shadowOf(map).receiveResult(voice.intent, android.app.Activity.RESULT_OK, spoken);
        assertEquals("Station Road", search.inputEdit.getText().toString());
        MapUser.waitFor("the search", () -> search.searchStatus != SearchCenterAddressFragment.SearchResultsStatus.SEARCH_IN_PROGRESS);
        assertTrue(String.valueOf(search.results), search.results != null && !search.results.isEmpty());

        search.listView.performItemClick(null, 0, 0);
        FirstStart.idle();
        choose(map.getResources().getStringArray(R.array.result_actions_ids), "show_on_map");
        MapUser.comeBack(start);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        // "show_on_map" switches to the map screen with exactly one marker.
        assertEquals(1, NavigatorApplication.instance.map.markers.size());

        // with the field empty, the history lists the place, also after it is read again
        search.inputEdit.setText("");
        FirstStart.idle();
        // With the field emptied, the adapter is rebuilt so it switches to the search history.
        search.updateAdapter(true);
        FirstStart.idle();
        assertEquals(SearchCenterAddressFragment.AdapterType.ADAPTER_SEARCH_HISTORY, search.adapterType);
        android.widget.ListAdapter history = search.listView.getAdapter();
        assertEquals(1, history.getCount());
        assertEquals("Station Road", ((Address) history.getItem(0)).getAddressLine(0));
        // The history read back from storage holds the place once, matching the list shown.
        List saved = SearchHistory.loadHistory(map);
        assertEquals(1, saved.size());
        assertEquals("Station Road", ((Address) saved.get(0)).getAddressLine(0));
    }

    @Test
    public void hereAutocompleteOffersNothingUnpaidAndSuggestsPlacesWithTheSubscription()
    {
        MapActivity map = start.firstStart();
        SearchCenterAddressFragment search = menu().addressFragment;
        chooseEngine(map, search, "search_engine_here_autocomplete");
        assertFalse(search.engineAvailable);
        // For autocomplete, typing alone triggers the refusal while the engine is unpaid, and no
        // suggestions are produced.
        search.inputEdit.setText("Station");
        FirstStart.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused != null && refused.isShowing());
        assertTrue(search.predictionAdapter == null || search.predictionAdapter.suggestions == null || search.predictionAdapter.suggestions.isEmpty());
        refused.dismiss();

        // a test may make the store answer paid: the HERE subscription is owned
        NavigatorApplication.instance.billingHelper().billingManager.subscriptions.add(new PurchasedItem(PurchasableItem.Type.SUBSCRIPTION,
                "subscription_here", true, "order", "", "", "token", "", true));
        chooseEngine(map, search, "search_engine_here_autocomplete");
        search.inputEdit.setText("Station R");
        // Polls until the street is among the suggestions, since other suggestions may come before
        // it.
        MapUser.waitFor("the suggestions", () -> street(search) >= 0);
        AutocompleteItem road = (AutocompleteItem) search.predictionAdapter.suggestions.get(street(search));
        assertEquals("HERE", road.provider);
        assertEquals(50.0830, road.latitude, 1e-4);
        // Calls the prediction listener directly at the street's row, which should open the result
        // actions dialog with every entry of result_actions_names.
        search.onItemClickListenerPrediction.onItemClick(search.listView, null, street(search), 0);
        FirstStart.idle();
        assertEquals(map.getResources().getStringArray(R.array.result_actions_names).length, topDialog().getListView().getCount());
    }

    /** The row of the street Station Road among the suggestions shown, or -1. */
    private static int street(SearchCenterAddressFragment search)
    {
        List suggestions = search.predictionAdapter.suggestions;
        // The loop condition also covers a null suggestions list, which gives -1.
        for (int i = 0; suggestions != null && i < suggestions.size(); i++)
            if ("Station Road".equals(((AutocompleteItem) suggestions.get(i)).line1))
                return i;
        return -1;
    }
}
