/*
 * Drives the Favourites tab of My Places through Robolectric the way a user would, then checks the
 * application's shared favourites manager, the list adapter and what is saved. Each test opens the
 * map and sends or skips GPS fixes, or writes a favourites file and loads it. It then opens My
 * Places with favouritesTab, which builds the activity from the intent the map started, and acts
 * through topDialog, typeAndConfirm, confirm, row and chooseAction. Each of those helpers ends
 * with FirstStart.idle(), so the next assertion sees the finished state. After each test, stop
 * destroys any open My Places and closes the first-start fixture and its server.
 */
package com.altevo.navigator.myplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.altevo.navigator.gps.io.GPXParsedData;
import com.altevo.navigator.gps.io.GPXParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/** The Favourites tab of My Places: places from the current position, groups, filter, moving, renaming, deleting, and the place actions. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest
{
    /**
     * Time given to the first GPS fix; the second fix in the first test is sent at T0 + 60_000.
     */
    private static final long T0 = 1_797_000_000_000L;

    /**
     * Fixture shared with the other tests of the app; its server is stopped after each test.
     */
    private final FirstStart start = new FirstStart();
    /**
     * Set by favouritesTab and destroyed in stop; a test that destroys the activity itself sets it
     * to null so it is not destroyed twice.
     */
    private ActivityController<MyPlacesActivity> places;

    /**
     * Runs after every test, including failed ones, so the next test does not inherit an open
     * activity or a running server.
     */
    @After
    public void stop()
    {
        if (places != null)
            places.pause().stop().destroy();
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /**
     * Opens My Places from the map and returns its first tab. Robolectric records the started
     * intent instead of launching it, so the activity is built from that recorded intent and keeps
     * whatever the map put in it.
     */
    private FavouritesFragment favouritesTab(MapActivity map)
    {
        // Request code 10 is the one the map uses, so the result later handed back with
        // receiveResult matches this request.
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        places = Robolectric.buildActivity(MyPlacesActivity.class, shadowOf(map).getNextStartedActivityForResult().intent).setup();
        FirstStart.idle();
        // Tag f0 is the first page of the pager; MyPlacesTest finds the planned routes tab under
        // f1.
        return (FavouritesFragment) places.get().getSupportFragmentManager().findFragmentByTag("f0");
    }

    /**
     * Returns the dialog shown last; fails, printing the dialog, when it is not an AlertDialog or
     * is no longer showing.
     */
    static AlertDialog topDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Depth-first search of a view tree for its first EditText; returns null when there is none,
     * which is how a plain warning is told apart from a name prompt.
     */
    private static EditText field(View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Types a name into the input dialog on top (or keeps the one offered) and confirms it. */
    static String typeAndConfirm(String text)
    {
        // The input is searched for in the window's decor view because the prompt's own layout is
        // not reachable from the AlertDialog API.
        AlertDialog dialog = topDialog();
        EditText input = field(dialog.getWindow().getDecorView());
        // With null the name the dialog offers is kept as it is.
        if (text != null)
            input.setText(text);
        // The text is read before the click so the caller learns the name that was actually
        // confirmed.
        String name = input.getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        return name;
    }

    /**
     * Presses the positive button of the dialog on top, for questions and messages that need no
     * input.
     */
    static void confirm()
    {
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    /**
     * Row of the tab's own list; see the overload below.
     */
    private static View row(FavouritesFragment tab, String name)
    {
        return row(tab.recyclerView, tab.adapter, name);
    }

    /** The row of the list that shows the item of this name. */
    static View row(RecyclerView list, SearchableDraggableAdapter adapter, String name)
    {
        // A RecyclerView in a test creates no view holders until it is measured and laid out, so
        // it is given an exact 1080 by 1920 size first. Only items that fit in that area get a
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
            SearchableDraggableItem item = adapter.getItem(i);
            // Adapter positions that hold no item return null and are skipped.
            if (item != null && name.equals(item.name))
                return list.findViewHolderForAdapterPosition(i).itemView;
        }
        // The failure message carries the list's view tree so the missing row can be found in the
        // log.
        throw new AssertionError("no row " + name + FirstStart.viewTree(list, ""));
    }

    /** Chooses the action of the given id in the menu a tapped place opens. */
    static void chooseAction(String[] ids, String action)
    {
        // The position in the menu is the position of the action in the ids array, so this relies
        // on that array listing the actions in menu order. For example, "rename" at index 1 clicks
        // the second menu row.
        int index = Arrays.asList(ids).indexOf(action);
        topDialog().getListView().performItemClick(null, index, index);
        FirstStart.idle();
    }

    /**
     * Full life of favourites made from the current position, from adding them to checking what is
     * saved.
     */
    @Test
    public void placesFromTheCurrentPositionAreGroupedFilteredMovedRenamedAndDeleted()
    {
        MapActivity map = Fixes.startWithGps(start);
        // 50.0875 and 14.4214 at 200 m; the first place should store these as integer coordinates.
        Fixes.fix(50.0875, 14.4214, 200, T0);
        FavouritesFragment tab = favouritesTab(map);
        MyPlacesActivity activity = places.get();
        FavouritesManager favourites = NavigatorApplication.instance.favourites;

        // the fab adds the current position under the name the user types
        activity.fab.performClick();
        FirstStart.idle();
        typeAndConfirm("Home");
        // A second fix a minute later at another spot, so Harbour gets different coordinates from
        // Home.
        Fixes.fix(50.2100, 14.8300, 250, T0 + 60_000);
        activity.fab.performClick();
        FirstStart.idle();
        typeAndConfirm("Harbour");
        assertEquals(2, favourites.getItems().size());
        // Items are kept in the order they were added, so Home is first until the list is sorted.
        SearchableDraggableItem.FavouritePlace home = (SearchableDraggableItem.FavouritePlace) favourites.getItems().get(0);
        assertEquals("Home", home.name);
        // Coordinates are stored as degrees times 3 600 000, rounded: 50.0875 gives 180 315 000
        // and 14.4214 gives 51 917 040.
        assertEquals(Math.round(50.0875 * 3_600_000), home.latitude);
        assertEquals(Math.round(14.4214 * 3_600_000), home.longitude);
        assertEquals(200, home.elevation, 0.5);

        // a new group from the menu; a second one of the same name is refused
        shadowOf(activity).clickMenuItem(R.id.action_add_group_favorites);
        typeAndConfirm("Trips");
        // The second group with the same name gets an answer dialog with a message view instead of
        // a new group; confirming it closes the dialog, and the item count stays three.
        shadowOf(activity).clickMenuItem(R.id.action_add_group_favorites);
        typeAndConfirm("Trips");
        assertTrue(topDialog().findViewById(android.R.id.message) != null);
        confirm();
        assertEquals(3, favourites.getItems().size());
        // Held as an object, so the later moves, renames and deletes are checked on this same
        // group wherever it ends up in the list.
        SearchableDraggableItem.Group trips = (SearchableDraggableItem.Group) favourites.getItems().get(2);

        // sorted alphabetically: Harbour, Home, Trips
        shadowOf(activity).clickMenuItem(R.id.action_sort_alphabetically_favorites);
        assertEquals("Harbour", favourites.getItems().get(0).name);

        // multi-select: a long press, Harbour ticked, moved into Trips by the group's move button
        row(tab, "Home").performLongClick();
        FirstStart.idle();
        assertTrue(tab.adapter.showMoveButtons);
        row(tab, "Harbour").performClick();
        assertEquals(1, tab.adapter.selectedItems.size());
        // The move button of the target group's row moves the selected items there after the
        // confirmation.
        row(tab, "Trips").findViewById(R.id.move).performClick();
        FirstStart.idle();
        confirm();
        // Leaving multi-select is needed before the group's children are counted.
        tab.finishActionMode();
        FirstStart.idle();
        // The moved place also points back to the group it now belongs to.
        assertEquals(1, trips.children.size());
        assertEquals("Harbour", trips.children.get(0).name);
        assertEquals(trips, trips.children.get(0).parent);

        // the filter finds the place inside the group
        activity.searchInput.setText("harb");
        FirstStart.idle();
        assertEquals(1, tab.adapter.getItemCount());
        assertEquals("Harbour", tab.adapter.getItem(0).name);
        // Clearing the filter brings back the tree, so the group row can be tapped.
        activity.searchInput.setText("");
        FirstStart.idle();

        // into the group: rename it, then rename and delete the place from its menu
        row(tab, "Trips").performClick();
        FirstStart.idle();
        assertTrue(tab.adapter.hasBackEntry());
        shadowOf(activity).clickMenuItem(R.id.action_rename_group_favorites);
        typeAndConfirm("Holidays");
        assertEquals("Holidays", trips.name);
        // Places inside a group open a menu whose action ids come from this array; places at the
        // top level use favorites_actions_ids.
        String[] ids = activity.getResources().getStringArray(R.array.favorites_group_actions_ids);
        row(tab, "Harbour").performClick();
        FirstStart.idle();
        chooseAction(ids, "rename");
        typeAndConfirm("Port");
        assertEquals("Port", trips.children.get(0).name);

        // the whole group is deleted from the menu, after the question
        shadowOf(activity).clickMenuItem(R.id.action_delete_group_favorites);
        FirstStart.idle();
        confirm();
        assertEquals(1, favourites.getItems().size());
        assertEquals("Home", favourites.getItems().get(0).name);

        // what is saved is what is shown
        favourites.load();
        assertEquals(1, favourites.getItems().size());
        assertEquals("Home", favourites.getItems().get(0).name);
    }

    @Test
    public void withoutAPositionNoPlaceIsAdded()
    {
        // No fix has been sent, so there is no current position to save.
        FavouritesFragment tab = favouritesTab(Fixes.startWithGps(start));
        places.get().fab.performClick();
        FirstStart.idle();
        AlertDialog warning = topDialog();
        // The fab shows a warning with no input field instead of the name prompt, and no place is
        // added.
        assertNull(field(warning.getWindow().getDecorView()));
        assertTrue(NavigatorApplication.instance.favourites.getItems().isEmpty());
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
    }

    /** Favourites made by the test: Home at the top, Harbour and Castle in the group Trips. */
    private static FavouritesManager someFavourites() throws Exception
    {
        // Coordinates use the same degrees times 3 600 000 as the manager: Harbour is 50.21 by
        // 14.718889, Castle 50.111111 by 14.444444.
        return favourites("<favourites><place name=\"Home\" lat=\"180315000\" lon=\"51917040\" ele=\"241.5\"/>"
                + "<group name=\"Trips\"><place name=\"Harbour\" lat=\"180756000\" lon=\"52988000\" ele=\"250\"/>"
                + "<place name=\"Castle\" lat=\"180400000\" lon=\"52000000\" ele=\"300\"/></group></favourites>");
    }

    /** The favourites file written with xml and read in. */
    private static FavouritesManager favourites(String xml) throws Exception
    {
        // The application's single manager is used so the activity opened afterwards shows the
        // same items.
        FavouritesManager favourites = NavigatorApplication.instance.favourites;
        // Overwrites the favourites file; the writer is closed before load reads it.
        try (FileWriter out = new FileWriter(favourites.getFile()))
        {
            out.write(xml);
        }
        favourites.load();
        return favourites;
    }

    /**
     * A place whose elevation cannot be parsed must not make the save lose the items after it.
     */
    @Test
    public void aPlaceWithAMalformedValueCostsNoOtherFavouriteWhenSaved() throws Exception
    {
        MapActivity map = start.firstStart();
        // Shop's elevation is written with a decimal comma, 241,5, so it is not a valid number.
        FavouritesManager favourites = favourites("<favourites><place name=\"Home\" lat=\"180315000\" lon=\"51917040\" ele=\"241.5\"/>"
                + "<place name=\"Shop\" lat=\"180316000\" lon=\"51918040\" ele=\"241,5\"/>"
                + "<group name=\"Trips\"><place name=\"Harbour\" lat=\"180756000\" lon=\"52988000\" ele=\"250\"/></group></favourites>");
        FavouritesFragment tab = favouritesTab(map);
        // Fails unless the group after the bad place was loaded and listed.
        row(tab, "Trips");

        // leaving My Places saves the favourites
        places.pause().stop().destroy();
        // Already destroyed here, so stop must not destroy it again.
        places = null;
        favourites.load();
        // The group is still the last item after the save and the reload, and still holds Harbour.
        assertEquals("Trips", favourites.getItems().get(favourites.getItems().size() - 1).name);
        assertEquals("Harbour", ((SearchableDraggableItem.Group) favourites.getItems().get(favourites.getItems().size() - 1)).children.get(0).name);
    }

    @Test
    public void placeActionsShareExportShowAllAndNavigate() throws Exception
    {
        MapActivity map = start.firstStart();
        // Home at the top, Harbour and Castle in Trips.
        someFavourites();
        FavouritesFragment tab = favouritesTab(map);
        MyPlacesActivity activity = places.get();
        String[] groupActions = activity.getResources().getStringArray(R.array.favorites_group_actions_ids);
        // Opens Trips so its places get the group actions.
        row(tab, "Trips").performClick();
        FirstStart.idle();

        // share: a geo link of the place
        row(tab, "Harbour").performClick();
        FirstStart.idle();
        chooseAction(groupActions, "share_via");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser;
        // The chooser may wrap another chooser, so EXTRA_INTENT is followed until the real send
        // intent is reached.
        while (Intent.ACTION_CHOOSER.equals(shared.getAction()))
            shared = shared.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Harbour's stored 180 756 000 and 52 988 000 become 50.210000 and 14.718889 with six
        // decimals.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("geo:50.210000,14.718889"));

        // export all as GPX: the group's places as waypoints, saved where the user chooses
        row(tab, "Harbour").performClick();
        FirstStart.idle();
        // Exports every place of Harbour's group; Home is outside it and is not written.
        chooseAction(groupActions, "export_all_gpx");
        ShadowActivity.IntentForResult saveAs = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.intent.getAction());
        // The file name offered is the group name with .gpx.
        assertEquals("Trips.gpx", saveAs.intent.getStringExtra(Intent.EXTRA_TITLE));
        File target = new File(activity.getCacheDir(), "chosen.gpx");
        // Answers the save-as request with a file in the cache directory, as a document picker
        // would.
        shadowOf(activity).receiveResult(saveAs.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        FirstStart.idle();
        GPXParsedData gpx = GPXParser.parse(new FileInputStream(target), target.getName());
        // Waypoints keep the group's order, Harbour before Castle.
        assertEquals(2, gpx.waypoints.size());
        assertEquals("Harbour", gpx.waypoints.get(0).name);
        assertEquals(50.21, gpx.waypoints.get(0).latitude, 1e-6);
        assertEquals("Castle", gpx.waypoints.get(1).name);

        // show all on the map: the place and the others of its group are marked
        row(tab, "Harbour").performClick();
        FirstStart.idle();
        chooseAction(groupActions, "show_all_on_map");
        assertTrue(activity.isFinishing());
        // My Places finishes and passes its result to the map; Robolectric does not deliver it, so
        // it is handed over with receiveResult.
        Intent result = shadowOf(activity).getResultIntent();
        shadowOf(map).receiveResult(new Intent(map, MyPlacesActivity.class), shadowOf(activity).getResultCode(), result);
        MapUser.comeBack(start);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        // One marker each for Harbour and Castle.
        assertEquals(2, NavigatorApplication.instance.map.markers.size());

        // navigate to a place: the map navigates to it
        places.pause().stop().destroy();
        tab = favouritesTab(map);
        activity = places.get();
        row(tab, "Home").performClick();
        FirstStart.idle();
        // Top-level places use favorites_actions_ids, not the group array.
        chooseAction(activity.getResources().getStringArray(R.array.favorites_actions_ids), "navigate");
        assertTrue(activity.isFinishing());
        shadowOf(map).receiveResult(new Intent(map, MyPlacesActivity.class), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        MapUser.comeBack(start);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
        RtgNav nav = RtgNav.getInstance();
        assertTrue(nav.hasDestination());
        // The chosen place becomes the last routing point, the destination.
        assertEquals("Home", nav.getRoutingPoints()[nav.getRoutingPoints().length - 1].name);
    }
}
