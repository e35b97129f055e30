package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The offer of the commercial (TT) data that start-up shows a free user from the 10th start on. */
@RunWith(RobolectricTestRunner.class)
public class StartOffersTest
{
    private final FirstStart start = new FirstStart();
    private ActivityController<MapActivity> again;

    @After
    public void stop()
    {
        if (again != null)
            again.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    /**
     * The app started again by a user who has started it {@code starts} times before; unlike FirstStart.restart()
     * no dialog is answered while start-up runs (the offer is the user's to answer).
     */
    private MapActivity restartAfter(int starts)
    {
        if (again != null)
            again.pause().stop().destroy();
        start.close();
        NavigatorApplication app = NavigatorApplication.instance;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.cfg_start_counter), starts).commit();
        app.appRunning = false;
        app.initialized = false;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        again = Robolectric.buildActivity(MapActivity.class, launch).setup();
        long end = System.currentTimeMillis() + 60_000;
        while (!app.initialized)
        {
            assertTrue("start-up did not complete", System.currentTimeMillis() < end);
            FirstStart.idle();
        }
        FirstStart.idle();
        return again.get();
    }

    /** The offer shown (another start-up dialog may have come later). */
    private static TaAdDlg offer()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof TaAdDlg && dialog.isShowing())
                return (TaAdDlg) dialog;
        throw new AssertionError("no offer of the commercial data: " + ShadowDialog.getShownDialogs());
    }

    @Test
    public void tenthStartOffersTheCommercialDataAndItsPurchaseGoesThroughTheMapManager()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        assertEquals("earth_osm", app.getDataSet());

        // the 11th start (10 before it): the offer; the user goes on with the free data
        MapActivity map = restartAfter(10);
        TaAdDlg ad = offer();
        assertEquals(map.getString(R.string.continue_as_free), ad.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        assertFalse(ad.isShowing());
        assertEquals("earth_osm", app.getDataSet());
        assertNull(shadowOf(map).getNextStartedActivityForResult());

        // the 21st start: the offer again; 'switch to commercial' opens the purchase of the TT data
        map = restartAfter(20);
        ad = offer();
        assertEquals(map.getString(R.string.switch_to_commercial), ad.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(ad.isShowing());
        Intent buy = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MapManagerActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("BUY", buy.getStringExtra(map.getString(R.string.extra_mode)));
        assertEquals("earth_ta", app.getDataSet());
        // without a store nothing is bought: the TT data stay locked
        assertFalse(app.getBillingHelper().hasTtData(false));
    }
}
