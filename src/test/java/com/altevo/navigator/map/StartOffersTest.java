package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BuyPremiumFeatureDlg;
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

/** The offers that start-up shows a free user from the 10th start on: the commercial (TT) data, the premium features. */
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
        return restartUntil(starts, () -> NavigatorApplication.instance.initialized);
    }

    private MapActivity restartUntil(int starts, java.util.function.BooleanSupplier done)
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
        while (!done.getAsBoolean())
        {
            assertTrue("start-up did not complete", System.currentTimeMillis() < end);
            FirstStart.idle();
        }
        FirstStart.idle();
        return again.get();
    }

    /** The offer shown (another start-up dialog may have come later), null when none is. */
    private static <T extends Dialog> T offer(Class<T> type)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing())
                return type.cast(dialog);
        return null;
    }

    @Test
    public void theFirstStartWarnsOfTheFreeDataUntilTheUserTicksNotToBeWarnedAgain()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        OSMWarningDlg warning = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof OSMWarningDlg)
                warning = (OSMWarningDlg) dialog;
        assertTrue("no warning of the free data", warning != null);
        assertFalse(warning.isShowing()); // its OK let start-up go on with the free data
        assertEquals("earth_osm", app.getDataSet());

        // the next start warns again; ticked "do not show", the start after it does not
        app.osmWarningShown = false; // a new process
        restartUntil(1, () -> shownWarning() != null);
        warning = shownWarning();
        ((android.widget.CheckBox) warning.findViewById(R.id.checkBox)).setChecked(true);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MapUser.waitFor("the start", () -> app.initialized);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.cfg_show_osm_warning), true));
        app.osmWarningShown = false;
        restartAfter(2);
        assertNull(shownWarning());
    }

    private static OSMWarningDlg shownWarning()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof OSMWarningDlg && dialog.isShowing())
                return (OSMWarningDlg) dialog;
        return null;
    }

    @Test
    public void aStartWhoseMapDownloadIsCancelledOffersTheDataChoiceWithItsHelp() throws Exception
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        // the maps of the free data gone (the voice stays)
        java.io.File kept = new java.io.File(app.getCacheDir(), "maps-kept");
        kept.mkdirs();
        for (java.io.File f : app.getInstallation().getMapsDir().listFiles())
        {
            java.util.HashMap<String, String> header = com.altevo.navigator.engine.EngineCore.readHeader(f);
            if (header != null && !"sound".equals(header.get("purpose"))
                    && "earth_osm".equals(com.altevo.navigator.engine.EngineCore.sheetDataSet(new com.altevo.navigator.engine.EngineCore.Sheet(f, header))))
                assertTrue(f.renameTo(new java.io.File(kept, f.getName())));
        }

        // start-up asks the map manager for maps; the user cancels the download: the data choice shows
        MapActivity map = restartUntil(1, () -> again != null && shadowOf(again.get()).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult manager = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MapManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        shadowOf(map).receiveResult(manager.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(map.getString(R.string.extra_downloader_nodata_cancelled), true));
        FirstStart.idle();
        assertEquals("SELECT", MapActivity.fragmentsManager.getCurrentScreen());
        MapDataSelectionFragment select = (MapDataSelectionFragment) MapActivity.fragmentsManager.findFragment("SELECT");

        // each "i" explains its data
        for (String[] help : new String[][] {{"HELP_OSM", ""}, {"HELP_TT", ""}})
        {
            select.getView().findViewById(help[0].equals("HELP_OSM") ? R.id.info_OSM : R.id.info_TT).performClick();
            FirstStart.idle();
            androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) map.getSupportFragmentManager().findFragmentByTag(help[0]);
            assertTrue(help[0], shown.getDialog().isShowing());
            shown.dismiss();
            FirstStart.idle();
        }

        // the free data chosen: start-up goes on with it and asks for its maps again
        select.free.performClick();
        FirstStart.idle();
        assertEquals("earth_osm", app.getDataSet());
        assertNull(MapActivity.fragmentsManager.findFragment("SELECT"));
        MapUser.waitFor("the map manager again", () -> shadowOf(map).peekNextStartedActivityForResult() != null);
        manager = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MapManagerActivity.class.getName(), manager.intent.getComponent().getClassName());

        // the maps back, the map manager done: start-up completes
        for (java.io.File f : kept.listFiles())
            assertTrue(f.renameTo(new java.io.File(app.getInstallation().getMapsDir(), f.getName())));
        shadowOf(map).receiveResult(manager.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(map.getString(R.string.extra_downloader_nodata), true));
        MapUser.waitFor("the start", () -> app.initialized);
    }

    @Test
    public void tenthStartOffersTheCommercialDataAndItsPurchaseGoesThroughTheMapManager()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        assertEquals("earth_osm", app.getDataSet());

        // the 11th start (10 before it): the offer; the user goes on with the free data
        MapActivity map = restartAfter(10);
        TaAdDlg ad = offer(TaAdDlg.class);
        assertNotNull("no offer of the commercial data", ad);
        assertEquals(map.getString(R.string.continue_as_free), ad.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        assertFalse(ad.isShowing());
        assertEquals("earth_osm", app.getDataSet());
        assertNull(shadowOf(map).getNextStartedActivityForResult());

        // the 21st start: the offer again; 'switch to commercial' opens the purchase of the TT data
        map = restartAfter(20);
        ad = offer(TaAdDlg.class);
        assertEquals(map.getString(R.string.switch_to_commercial), ad.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(ad.isShowing());
        Intent buy = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MapManagerActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("BUY", buy.getStringExtra(map.getString(R.string.extra_mode)));
        assertEquals("earth_ta", app.getDataSet());
        // the store sells nothing: the TT data stay locked
        assertFalse(app.getBillingHelper().hasTtData(false));
    }

    @Test
    public void sixteenthStartOffersThePremiumFeaturesUntilTheUserDeclinesThemForGood()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;

        // the 16th start (15 before it): the offer; the user looks at the features, sold at the store's prices
        MapActivity map = restartAfter(15);
        OfferPremiumDlg offer = offer(OfferPremiumDlg.class);
        assertNotNull("no offer of the premium features", offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(offer.isShowing());
        BuyPremiumFeatureDlg features = (BuyPremiumFeatureDlg) map.getSupportFragmentManager().findFragmentByTag("premium_features");
        assertNotNull("no premium features", features);
        assertTrue(features.getView().findViewById(R.id.buttonBPFBuy).isEnabled());
        assertFalse(app.getBillingHelper().isPremium(map));

        // the 26th start: the offer again; the user ticks 'do not show' and closes it; the 36th start offers nothing
        restartAfter(25);
        offer = offer(OfferPremiumDlg.class);
        assertNotNull("no second offer", offer);
        ((CheckBox) offer.findViewById(R.id.checkBox)).setChecked(true);
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        assertFalse(offer.isShowing());
        restartAfter(35);
        assertNull(offer(OfferPremiumDlg.class));
    }
}
