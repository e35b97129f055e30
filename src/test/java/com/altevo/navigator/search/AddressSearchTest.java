/*
 * Drives the map activity through Robolectric to check that the one-line engine of the address
 * search finds a street in the map data that FirstStart sets up. The test selects the engine
 * through the popup of the engine switch and confirms that the choice is stored in the default
 * preferences. It then runs a search, polls the main looper until the search leaves its
 * in-progress state, and checks both the first Address and the rendered rows of the result list.
 */
package com.altevo.navigator.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.widget.PopupMenu;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator.search.engine.SearchEngineLoogle;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

/** The address search of the menu finds the places of the downloaded map data. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        // FirstStart is closed before its server is stopped.
        start.server.stop(0);
    }

    @Test
    public void oneLineSearchFindsAStreetOfTheDownloadedMap()
    {
        MapActivity map = start.firstStart();
        SearchCenterAddressFragment search = ((MenuFragment) MapActivity.fragmentsManager.findFragment("MENU")).addressFragment;
        // the engine switch: the one-line search of the map data
        search.switchEngineButton.performClick();
        PopupMenu engines = ShadowPopupMenu.getLatestPopupMenu();
        // The array position is passed to findItem as an item id, so this relies on each popup
        // entry having its index in search_engine_ids as its id. An id missing from the array
        // gives -1 and a null item.
        int loogle = Arrays.asList(map.getResources().getStringArray(R.array.search_engine_ids)).indexOf("search_engine_mpfc");
        shadowOf(engines).getOnMenuItemClickListener().onMenuItemClick(engines.getMenu().findItem(loogle));
        FirstStart.idle();
        // The empty default makes a missing preference fail as a mismatch with "" rather than with
        // null.
        assertEquals("search_engine_mpfc", PreferenceManager.getDefaultSharedPreferences(map).getString(map.getString(R.string.cfg_current_search_engine), ""));
        assertTrue(String.valueOf(search.searchEngine), search.searchEngine instanceof SearchEngineLoogle);

        search.inputEdit.setText("Station Road");
        search.searchButton.performClick();
        // Polls for at most 15 seconds. On timeout the loop simply ends, and the assertion below
        // fails with the recorded steps and results in its message.
        long end = System.currentTimeMillis() + 15_000;
        do
            FirstStart.idle();
        while (search.searchStatus == SearchCenterAddressFragment.SearchResultsStatus.SEARCH_IN_PROGRESS && System.currentTimeMillis() < end);

        List results = search.results;
        assertTrue(start.steps + " " + results, results != null && !results.isEmpty());
        Address first = (Address) results.get(0);
        assertEquals("Station Road", first.getAddressLine(0));
        assertEquals(50.0830, first.getLatitude(), 1e-4);
        assertEquals(14.4350, first.getLongitude(), 1e-4);
        // Checks the drawn list as text, so the adapter must actually have rendered the row, not
        // only filled search.results.
        String shown = FirstStart.viewTree(search.listView, "");
        assertTrue(shown, shown.contains("Station Road"));
    }
}
