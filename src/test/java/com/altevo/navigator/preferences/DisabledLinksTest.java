package com.altevo.navigator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Menu → tools → disabled links: one link enabled from its row, the rest by "enable all". */
@RunWith(RobolectricTestRunner.class)
public class DisabledLinksTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void oneLinkIsEnabledFromItsRowAndTheOthersAllAtOnce()
    {
        MapActivity activity = start.firstStart();
        RtgNav nav = RtgNav.getInstance();
        Link first = RtgNav.createLink(new int[] {0, 3, 0}, 0);
        Link second = RtgNav.createLink(new int[] {0, 7, 0}, 0);
        Link third = RtgNav.createLink(new int[] {0, 9, 1}, 0);
        nav.disableLink(first);
        nav.disableLink(second);
        nav.disableLink(third);

        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        DialogFragment tools = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS");
        tools.getDialog().findViewById(R.id.tools_disabled_links).performClick();
        FirstStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DisabledLinksActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9, started.requestCode);
        DisabledLinksActivity screen = Robolectric.buildActivity(DisabledLinksActivity.class, started.intent).setup().get();
        FirstStart.idle();
        assertEquals(3, screen.getListView().getAdapter().getCount());

        int row = java.util.Arrays.asList(screen.links).indexOf(second);
        screen.getListView().performItemClick(screen.getListView().getAdapter().getView(row, null, screen.getListView()), row, row);
        FirstStart.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) menu).getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        assertEquals(2, screen.getListView().getAdapter().getCount());
        assertTrue(!nav.isLinkDisabled(second) && nav.isLinkDisabled(first) && nav.isLinkDisabled(third));

        shadowOf(screen).clickMenuItem(DisabledLinksActivity.MENU_DELETE_ALL);
        FirstStart.idle();
        assertEquals(0, nav.getDisabledLinks().length);
        assertTrue(screen.isFinishing());
    }
}
