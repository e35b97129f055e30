/*
 * Checks the odometers of the map's tools screen against GPS fixes fed in by Fixes. Each test
 * starts with GPS through Fixes.startWithGps and opens OdometerActivity with openOdometers, which
 * keeps the controller in the screen field for stop to tear down. It then picks an odometer with
 * the spinner and calls drive, which feeds three fixes whose legs add up to DRIVEN. Distances are
 * compared with a tolerance of 5 against DRIVEN and of 0.01 where two stored copies must agree.
 * The journey tests then read the history page through journeysOfTheMonth, which needs the year
 * and month of the first fix.
 */
package com.altevo.navigator.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The odometer of the map's tools: the chosen odometer counts the distance of the GPS fixes, the other stays. */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest
{
    private final FirstStart start = new FirstStart();
    /**
     * Null until openOdometers runs. A test that tears the screen down itself sets it back to
     * null, so stop does not destroy it twice.
     */
    private ActivityController<OdometerActivity> screen;

    @After
    public void stop()
    {
        if (screen != null)
            screen.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    /**
     * Location.distanceBetween writes the distance in metres between the two points into the first
     * slot of the result array.
     */
    private static float distance(double lat1, double lon1, double lat2, double lon2)
    {
        float[] d = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, d);
        return d[0];
    }

    /**
     * Computed once at class load from the same three points that drive feeds in: the first to the
     * second plus the second to the third. Only the two straight legs between fixes are counted.
     */
    private static final float DRIVEN = distance(50.0875, 14.4214, 50.0900, 14.4300) + distance(50.0900, 14.4300, 50.0950, 14.4400);

    /** Opens the odometer screen from the map; gives its odometers page. */
    private OdometersFragment openOdometers(MapActivity map)
    {
        // setup takes the activity through create, start and resume, and the controller is kept
        // for the later pause, stop and destroy.
        screen = Robolectric.buildActivity(OdometerActivity.class, new Intent(map, OdometerActivity.class)).setup();
        FirstStart.idle();
        OdometersFragment odometers = null;
        // Takes the last OdometersFragment among those attached. The assertion below fails if the
        // page was never added.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof OdometersFragment)
                odometers = (OdometersFragment) f;
        assertNotNull(odometers);
        return odometers;
    }

    /** Three GPS fixes a minute long, DRIVEN metres in all; gives the time of the first. */
    private static long drive()
    {
        // Rounds the current time down to a whole second. For example, 123456 ms becomes 123000.
        long t = System.currentTimeMillis() / 1000 * 1000;
        // The fixes are 30 seconds apart, so the drive spans one minute from t.
        Fixes.fix(50.0875, 14.4214, 200, t);
        Fixes.fix(50.0900, 14.4300, 200, t + 30_000);
        Fixes.fix(50.0950, 14.4400, 200, t + 60_000);
        return t;
    }

    /** The history page with the year and month of time t picked by the user (Robolectric's clock is not today's). */
    private static android.widget.ListAdapter journeysOfTheMonth(OdometerActivity activity, long t)
    {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The history page is looked up by the pager's own fragment tag for position 1, which
        // exists only after the pager has been idled onto that page.
        FirstStart.idle();
        HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131428931:1");
        // The year spinner position is the year minus 2000, and the month uses Calendar's 0-based
        // month, read in UTC from t.
        java.util.Calendar today = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        today.setTimeInMillis(t);
        pick(history.yearSpinner, today.get(java.util.Calendar.YEAR) - 2000);
        pick(history.monthSpinner, today.get(java.util.Calendar.MONTH));
        return history.journeysListView.getAdapter();
    }

    @Test
    public void businessOdometerChosenOnTheScreenCountsTheDistanceOfTheFixes()
    {
        MapActivity map = Fixes.startWithGps(start);
        OdometersFragment odometers = openOdometers(map);
        // Position 0 of the spinner is the business odometer, and the static Odometer instance
        // must follow the choice.
        odometers.activeOdometerSpinner.setSelection(0); // business
        FirstStart.idle();
        assertEquals(Odometer.OdometerType.ODOMETER_BUSINESS, Odometer.instance.type);
        // Both totals are noted before driving, so only the change caused by the fixes is checked.
        float business = Odometer.businessDistance;
        float privateKm = Odometer.privateDistance;

        drive();
        // Only the business total grows, by DRIVEN within 5, while the private total stays within
        // 0.01.
        assertEquals(business + DRIVEN, Odometer.businessDistance, 5);
        assertEquals(privateKm, Odometer.privateDistance, 0.01);
        // The stored preference must match the in-memory total. A missing key would read -1 and
        // fail.
        assertEquals(Odometer.businessDistance, PreferenceManager.getDefaultSharedPreferences(map)
                .getFloat(map.getString(R.string.cfg_odo_business), -1), 0.01);
        assertEquals(Odometer.businessDistance, odometers.businessOdometer.value, 0.01);
    }

    /**
     * Presses the positive button of the newest AlertDialog and idles, which accepts the question
     * a button has just raised.
     */
    private static void confirm()
    {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    @Test
    public void aPrivateJourneyGoesToTheHistoryAndTheOdometerIsClearedAndRecalculatedFromIt()
    {
        OdometersFragment odometers = openOdometers(Fixes.startWithGps(start));
        OdometerActivity activity = screen.get();
        // Position 1 is the private odometer.
        odometers.activeOdometerSpinner.setSelection(1); // private
        FirstStart.idle();
        assertEquals(Odometer.OdometerType.ODOMETER_PRIVATE, Odometer.instance.type);

        // The time of the first fix is kept so the history page can be set to that fix's month.
        long t = drive();

        // a new journey: the one driven goes to the history of this month
        activity.findViewById(R.id.startNewJourneyButton).performClick();
        // Starting a new journey asks first. Only the confirmed answer moves the driven distance
        // into the history.
        FirstStart.idle();
        confirm();
        // The month must hold exactly the one journey just ended, typed private, with the driven
        // distance and a non-empty start place.
        android.widget.ListAdapter journeys = journeysOfTheMonth(activity, t);
        assertNotNull(journeys);
        assertEquals(1, journeys.getCount());
        Journey journey = (Journey) journeys.getItem(0);
        assertEquals(Journey.JourneyType.E_JOURNEY_PRIVATE, journey.type);
        assertEquals(DRIVEN, journey.distance, 5);
        assertTrue(journey.startPlace, journey.startPlace != null && !journey.startPlace.isEmpty());

        // the private odometer cleared, then recalculated from the stored journeys
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        // Returns to the odometers page, where the private clear and calculate buttons are. Each
        // asks for confirmation before acting.
        FirstStart.idle();
        activity.findViewById(R.id.privateOdometerClearButton).performClick();
        FirstStart.idle();
        confirm();
        // The clear sets the private total to 0, and the calculation rebuilds it from the stored
        // journeys alone, giving DRIVEN again within 5.
        assertEquals(0, Odometer.privateDistance, 0.01);
        activity.findViewById(R.id.privateOdometerCalculateButton).performClick();
        FirstStart.idle();
        confirm();
        assertEquals(DRIVEN, Odometer.privateDistance, 5);
        assertEquals(Odometer.privateDistance, odometers.privateOdometer.value, 0.01);
    }
    @Test
    public void aPrivateJourneyStaysPrivateWhenTheBusinessOdometerIsChosen()
    {
        OdometersFragment odometers = openOdometers(Fixes.startWithGps(start));
        OdometerActivity activity = screen.get();
        odometers.activeOdometerSpinner.setSelection(1); // private
        FirstStart.idle();

        // The fixes are driven while the private odometer is active.
        long t = drive();
        // the user switches to business: the journey driven goes to the history
        odometers.activeOdometerSpinner.setSelection(0);
        // Switching to business ends the running journey without the new-journey button. That
        // journey is stored with the type that was active while it was driven.
        FirstStart.idle();
        assertEquals(Odometer.OdometerType.ODOMETER_BUSINESS, Odometer.instance.type);

        android.widget.ListAdapter journeys = journeysOfTheMonth(activity, t);
        assertEquals(1, journeys.getCount());
        assertEquals(Journey.JourneyType.E_JOURNEY_PRIVATE, ((Journey) journeys.getItem(0)).type);
    }

    /**
     * The selection listener is also called directly, passing the position as the id too, so the
     * fragment loads the picked period before the looper is idled.
     */
    private static void pick(android.widget.Spinner spinner, int position)
    {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        FirstStart.idle();
    }

    @Test
    public void theOdometerCellOfTheInfoPanelShowsTheJourneyDistance()
    {
        // The odometer screen is opened only to switch on the business odometer. It is then
        // destroyed and the field cleared, so stop does not destroy it again.
        MapActivity map = Fixes.startWithGps(start);
        // the business odometer switched on in its screen
        openOdometers(map).activeOdometerSpinner.setSelection(0);
        FirstStart.idle();
        screen.pause().stop().destroy();
        screen = null;
        // Opens the map menu, which shows the info panel whose cells are tested.
        map.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        com.altevo.navigator.map.MapFragment fragment = com.altevo.navigator.map.MapUser.mapFragment();
        com.altevo.navigator.map.InfoPanel cells = fragment.infoPanel.buttonsPanel;
        // the first cell set up as the odometer's journey distance (type 16) from its menu
        long down = android.os.SystemClock.uptimeMillis();
        // A down then an up event at the same time and at point 2,2 of the panel makes a tap on
        // its first cell, which opens the cell's menu.
        for (int a : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
        {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, a, 2, 2, 0);
            cells.dispatchTouchEvent(event);
            event.recycle();
        }
        FirstStart.idle();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        int setup = -1;
        // Finds the menu row whose text is the panel_setup string.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(map.getString(R.string.panel_setup)))
                setup = i;
        menu.getListView().performItemClick(null, setup, setup);
        FirstStart.idle();
        // The list of cell types is the first AdapterView found in the newest dialog's view tree.
        android.widget.AdapterView<?> types = adapterView(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        types.performItemClick(null, 16, 16);
        FirstStart.idle();
        // The first cell must now have the chosen type.
        assertEquals(16, cells.panels.get(0).type);

        drive();
        // The journey distance must grow by the driven fixes.
        float journey = Odometer.instance.journeyDistance;
        assertEquals(DRIVEN, journey, 5);
        // The value the cell should show is formatted by Core from the journey distance. waitFor
        // polls until the cell shows it, since the panel updates on its own schedule.
        String shown = com.altevo.navigator.Core.formatDistanceNumber(journey, 0, true, false);
        com.altevo.navigator.map.MapUser.waitFor("the cell", () -> shown.equals(cells.panels.get(0).value));
        assertEquals("km", cells.panels.get(0).unit);
    }

    /**
     * Searches depth first in child order and returns the first AdapterView found, or null if the
     * tree holds none.
     */
    private static android.widget.AdapterView<?> adapterView(android.view.View view)
    {
        if (view instanceof android.widget.AdapterView)
            return (android.widget.AdapterView<?>) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                android.widget.AdapterView<?> found = adapterView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
