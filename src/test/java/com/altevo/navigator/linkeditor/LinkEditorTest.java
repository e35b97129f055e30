/*
 * Drives the map through Robolectric, with the AndroidDialogs shadow so that a shown dialog is
 * created before it is prepared. The single test plans a route and calculates it from the tools
 * dialog. It then taps the route to open LinkParamsEditor, sets gross weight 7.5 through a number
 * row's input dialog, and reads the value back from the engine. Next it reopens the editor on the
 * same link to disable it, and finally sets a waypoint at the same tap point, expecting the
 * restricted-area toast. The start fixture is shared by the test and stop().
 */
package com.altevo.navigator.linkeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapFragment;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.map.ToolsDlg;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tap on the route, the toolbar's edit-link action: the link's restrictions are edited and reach the engine, which tells of a waypoint set on a disabled link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidDialogs.class)
public class LinkEditorTest
{
    /**
     * The test opens the map with this fixture, and stop() closes it and stops its server.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // The route is left before start is closed, while the map the route belongs to is still
        // open.
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /** Taps the route halfway between the points MapUser.planRoute set, and presses edit link (3). */
    private static LinkParamsEditor editLinkAt(MapFragment fragment)
    {
        // The test taps the same point 160, 210 again later for the waypoint, so the editor and
        // the waypoint both fall on the same link.
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 210), 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks both that the latest dialog is the editor and that it is on screen, not only
        // created.
        assertTrue(dialog instanceof LinkParamsEditor && dialog.isShowing());
        LinkParamsEditor editor = (LinkParamsEditor) dialog;
        // Waits because the rows arrive after the dialog shows; without this the caller's cast of
        // getAdapter() would get null.
        MapUser.waitFor("the link's rows", () -> editor.listView.getAdapter() != null);
        return editor;
    }

    /**
     * Depth-first search that returns the first EditText under view, or null if there is none. It
     * finds the number dialog's input field without knowing its id.
     */
    private static EditText editText(android.view.View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void tapRow(ListView list, int position)
    {
        // The row view is built through the adapter with no convertView, so performItemClick gets
        // a real view; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        FirstStart.idle();
    }

    @Test
    public void aWeightLimitSetOnATappedLinkReachesTheEngineAndAWaypointOnTheDisabledLinkIsRestricted()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();
        MapUser.planRoute(fragment);
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        ((ToolsDlg) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog().findViewById(R.id.tools_calculate_route).performClick();
        MapUser.waitFor("the route", () -> nav.route != null);

        LinkParamsEditor editor = editLinkAt(fragment);
        Link link = LinkParamsEditor.selectedLink;
        assertEquals(0, link.mapId);
        LinkParamsAdapter adapter = (LinkParamsAdapter) editor.listView.getAdapter();
        // The scan keeps the last row that is both a NUMBER item and the GROSS_WEIGHT parameter.
        int weight = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (((LinkParamsAdapter.LinkItem) adapter.getItem(i)).type == LinkParamsAdapter.ItemType.NUMBER
                    && ((LinkParamsAdapter.LinkItem) adapter.getItem(i)).paramType == com.altevo.navigator.vehiclesmanager.VehiclesProfile.TruckParameterType.GROSS_WEIGHT)
                weight = i;
        tapRow(editor.listView, weight);
        // The latest dialog here is the number input that the tap on the weight row opened.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("7.5");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // Reads the link's parameters back from the engine by its map, link and sub ids; a delta
        // of 0 demands exactly 7.5.
        assertEquals(7.5, nav.jniGetLinkParamsRtgIds(link.mapId, link.linkId, link.subId, 0, 0).grossWeight, 0);
        // A weight limit alone does not disable the link.
        assertFalse(nav.isLinkDisabled(link));

        // the same link again: its first row disables it
        editor = editLinkAt(fragment);
        // The same tap point yields an equal link.
        assertEquals(link, LinkParamsEditor.selectedLink);
        tapRow(editor.listView, 0);
        // The positive button applies the toggled row to the engine.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertTrue(nav.isLinkDisabled(link));

        // a waypoint set on the disabled link: the engine says it lies where the vehicle may not go
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 210), 2);
        // Waits until the engine holds three routing points, the new waypoint among them.
        MapUser.waitFor("the waypoint", () -> nav.getRoutingPoints().length == 3);
        assertEquals(activity.getString(R.string.rtg_point_in_restricted_ares), ShadowToast.getTextOfLatestToast());
    }
}
