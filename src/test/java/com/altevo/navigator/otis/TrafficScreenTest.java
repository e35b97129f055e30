/*
 * Checks the traffic screen of a user holding a traffic subscription while the stub traffic server
 * refuses the licence. Both tests start through TrafficLicenceTest.startWithTrafficOn and add a
 * purchased subscription to the billing manager's in-memory list. Unlike in TrafficLicenceTest,
 * the tools' traffic button then starts OtisActivity for a result rather than asking to buy. The
 * screen is rebuilt from that intent, and its situations and licences tabs are read through their
 * list adapters. The second test recreates the screen from its saved state and expects the same
 * first row.
 */
package com.altevo.navigator.otis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The traffic screen of a user who bought traffic while the traffic server refuses the licence. */
@RunWith(RobolectricTestRunner.class)
public class TrafficScreenTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // Stops Otis before the app is closed, as in TrafficLicenceTest.
        Otis.getInstance().stop(true); // the loader thread outlives the test's application
        start.close();
        start.server.stop(0);
    }

    /**
     * Builds the view for position 0 straight from the adapter, so the check does not depend on
     * the ListView having laid out any rows. Assumes the adapter has at least one item.
     */
    static String firstRow(ListView list)
    {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void boughtTrafficOpensTheTrafficScreenWhichSaysWhatTheServerLicensed()
    {
        // The purchase is added after start-up, straight into the billing manager's list of
        // purchased items.
        MapActivity activity = TrafficLicenceTest.startWithTrafficOn(start);
        // a traffic subscription bought in the store (test only)
        NavigatorApplication.instance.getBillingHelper().billingManager.purchasedItems.add(
                new PurchasedItem(PurchasableItem.Type.SUBSCRIPTION, "traffic.region_europe.12", true, "order", "{}", "", "token", "", true));

        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        tools.findViewById(R.id.tools_otis).performClick();
        FirstStart.idle();
        // The traffic button starts the traffic screen for a result, and that recorded intent is
        // used to build it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OtisActivity.class.getName(), started.getComponent().getClassName());

        OtisActivity screen = Robolectric.buildActivity(OtisActivity.class, started).setup().get();
        FirstStart.idle();
        // With no licence from the server, the first row of the situations list is the
        // otis_no_licenses text.
        ListView situations = screen.container.findViewById(android.R.id.list);
        assertEquals(screen.getString(R.string.otis_no_licenses), firstRow(situations));

        // The tab strip is the first child of the container's parent. Tab 1 shows the licences.
        TabLayout tabs = (TabLayout) ((ViewGroup) screen.container.getParent()).getChildAt(0);
        tabs.getTabAt(1).select();
        FirstStart.idle();
        ListView licences = screen.container.findViewById(R.id.licenses_listview);
        // every traffic region is listed; the server licensed none of them, the bought one included
        for (int i = 0; i < licences.getAdapter().getCount(); i++)
        {
            // Each region's second line must be the otis_not_licensed text. The failure message
            // names the region from the first line.
            View row = licences.getAdapter().getView(i, null, licences);
            assertEquals(((TextView) row.findViewById(android.R.id.text1)).getText().toString(), screen.getString(R.string.otis_not_licensed),
                    ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
        // Requires more than one region, so the loop above cannot pass on an empty or one-row
        // list.
        assertTrue(licences.getAdapter().getCount() > 1);
        // isShown also needs every ancestor to be visible, so the whole tab must be on screen.
        assertTrue(screen.container.findViewById(R.id.buy_license_button).isShown());
    }

    @Test
    public void theTrafficScreenIsShownAgainAfterARotation()
    {
        MapActivity activity = TrafficLicenceTest.startWithTrafficOn(start);
        NavigatorApplication.instance.getBillingHelper().billingManager.purchasedItems.add(
                new PurchasedItem(PurchasableItem.Type.SUBSCRIPTION, "traffic.region_europe.12", true, "order", "{}", "", "token", "", true));
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog().findViewById(R.id.tools_otis).performClick();
        FirstStart.idle();
        // Built from the recorded intent as in the first test, and the controller is kept so the
        // activity can be recreated.
        ActivityController<OtisActivity> controller = Robolectric.buildActivity(OtisActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        FirstStart.idle();

        // the screen is made anew with its saved state, as on a rotation
        OtisActivity screen = controller.recreate().get();
        // recreate destroys the activity and builds a new one, handing it the saved instance state
        // as a rotation does. The new screen must reach the same first row.
        FirstStart.idle();
        ListView situations = screen.container.findViewById(android.R.id.list);
        assertEquals(screen.getString(R.string.otis_no_licenses), firstRow(situations));
    }
}
