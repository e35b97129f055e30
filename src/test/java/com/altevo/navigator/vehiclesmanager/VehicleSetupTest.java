/*
 * Tests the Vehicles screen of SettingsActivity by acting as the user: it opens the header, finds
 * VehicleSetupFragment and its child pages, then uses menu items, dialogs and list rows. Every UI
 * step ends with FirstStart.idle so main-thread work has run before the asserts. Results are read
 * from the carousel adapter, from the VehiclesProfile singleton (active vehicle, type,
 * parameters), from the routing speed in RtgNav and from the saved profile file. Tests that read
 * the file first leave the screen with onBackPressed.
 */
package com.altevo.navigator.vehiclesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator.preferences.SettingsTest;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Settings → Vehicles: a vehicle added, chosen and renamed is the one routing uses; truck limits need the licence. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSetupTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    private static AlertDialog topDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be an AlertDialog and must be showing; otherwise the test fails
        // here instead of with a cast error.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static EditText editText(View view)
    {
        // A depth-first search returns the first EditText in child order, or null when the tree
        // holds none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void type(String text)
    {
        // The text goes into the first field of the top dialog, then the positive button confirms
        // it.
        AlertDialog input = topDialog();
        EditText edit = editText(input.getWindow().getDecorView());
        edit.setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    private static VehicleSetupFragment openVehicles(SettingsActivity settings)
    {
        SettingsTest.header(settings, "Vehicles").performClick();
        FirstStart.idle();
        // The Vehicles header replaces the fragment in the R.id.settings container, which is then
        // cast to VehicleSetupFragment.
        return (VehicleSetupFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static VehicleParametersFragment parameters(VehicleSetupFragment setup)
    {
        // The pages of the setup screen are its child fragments; the first parameters page found
        // is returned.
        for (Fragment page : setup.getChildFragmentManager().getFragments())
            if (page instanceof VehicleParametersFragment)
                return (VehicleParametersFragment) page;
        throw new AssertionError("no parameters page");
    }

    /** Taps the first row of the parameters page that passes. */
    private static void tapRow(VehicleParametersFragment page, java.util.function.Predicate<VpItem> which)
    {
        ListView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (which.test((VpItem) list.getAdapter().getItem(i)))
            {
                // A freshly built row view is passed to the click, so listeners that read the view
                // receive one; the position is also used as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                FirstStart.idle();
                return;
            }
        throw new AssertionError("no such row");
    }

    /** The user turns the carousel to a vehicle; the screen shows its values. */
    private static void turnTo(VehicleSetupFragment setup, String title)
    {
        int position = setup.adapter.indexOfVehicle(title);
        // A smooth scroll is animated, so the loop below advances the main looper in 20 steps of
        // 100 ms (2 s in all) to let it settle.
        setup.itemList.smoothScrollToPosition(position);
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            FirstStart.idle();
        }
        // Stopping on a vehicle must both select it and make it the active profile.
        assertEquals(position, setup.selectedVehicleIndex);
        assertEquals(title, VehiclesProfile.getInstance().getActiveProfileName());
    }

    @Test
    public void anAddedVehicleChosenAndRenamedIsTheOneRoutingUses() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        // The count is taken before the add so the add can be checked as exactly one more.
        int vehicles = setup.adapter.vehicles.getVehicleCount();

        addBicycle(settings);
        // addBicycle leaves the name dialog open, and this call names the new vehicle.
        type("My bike");
        assertEquals(vehicles + 1, setup.adapter.vehicles.getVehicleCount());

        turnTo(setup, "My bike");

        tapRow(parameters(setup), item -> item.type == VpItem.ItemType.NAME);
        type("Bike two");
        // Leaving the screen is what the test relies on to store the renamed profile, so the file
        // is read after it.
        settings.onBackPressed();
        FirstStart.idle();

        assertEquals("Bike two", VehiclesProfile.getInstance().getActiveProfileName());
        assertEquals(Vehicles.VehicleType.EVtBicycle, VehiclesProfile.getInstance().getVehicleType());
        // The routing speed follows the active bicycle profile, here 25.
        assertEquals(25, RtgNav.getInstance().vehicleSpeed());
        assertTrue(new String(Files.readAllBytes(VehiclesProfile.getFile().toPath()), StandardCharsets.UTF_8).contains("Bike two"));
    }

    /** "Add vehicle" from the menu and the bicycle type chosen: the name dialog is shown. */
    private static void addBicycle(SettingsActivity settings)
    {
        shadowOf(settings).clickMenuItem(R.id.action_add_vehicle);
        FirstStart.idle();
        AlertDialog types = topDialog();
        int bicycle = -1;
        // The loop keeps the last row whose text is "Bicycle"; -1 remains if there is none, and
        // the assert below catches that.
        for (int i = 0; i < types.getListView().getCount(); i++)
            if ("Bicycle".equals(types.getListView().getAdapter().getItem(i)))
                bicycle = i;
        assertTrue(bicycle >= 0);
        types.getListView().performItemClick(null, bicycle, bicycle);
        FirstStart.idle();
    }

    @Test
    public void aVehicleAddedUnderTheSuggestedTypeNameIsAdded()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        // A vehicle named "Bicycle" is present after the first start; it is deleted first so its
        // name is free.
        turnTo(setup, "Bicycle");
        shadowOf(settings).clickMenuItem(R.id.action_delete_vehicle);
        FirstStart.idle();
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(VehiclesProfile.getInstance().hasVehicle("Bicycle"));

        addBicycle(settings);
        AlertDialog input = topDialog();
        // The name dialog proposes the type name, and confirming it unchanged must still add the
        // vehicle.
        assertEquals("Bicycle", editText(input.getWindow().getDecorView()).getText().toString());
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();

        assertTrue(setup.adapter.indexOfVehicle("Bicycle") >= 0);
        assertTrue(VehiclesProfile.getInstance().hasVehicle("Bicycle"));
    }

    @Test
    public void truckLimitsAskForTheLicenceButTheSpeedCanBeSet()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        turnTo(setup, "Truck");
        assertEquals(Vehicles.VehicleType.EVtTruck, VehiclesProfile.getInstance().getVehicleType());
        // The weight is kept so the test can show that the refused edit left it unchanged.
        double weight = VehiclesProfile.getInstance().getTruckParameter(VehiclesProfile.TruckParameterType.GROSS_WEIGHT);

        tapRow(parameters(setup), item -> item.type == VpItem.ItemType.NUMBER && item.parameter == VehiclesProfile.TruckParameterType.GROSS_WEIGHT);
        // The dialog's view tree is dumped as text: the licence warning must appear and no
        // EditText, so the weight cannot be typed.
        String shown = FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(shown, shown.contains(settings.getString(R.string.vehicleproperties_truck_warning)));
        assertFalse(shown, shown.contains("EditText"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(weight, VehiclesProfile.getInstance().getTruckParameter(VehiclesProfile.TruckParameterType.GROSS_WEIGHT), 0);

        tapRow(parameters(setup), item -> item.type == VpItem.ItemType.NUMBER && item.parameter == VehiclesProfile.TruckParameterType.SPEED);
        // The speed row stays editable for a truck, and the new speed reaches routing at once,
        // with no need to leave the screen.
        type("70");
        assertEquals(70, VehiclesProfile.getInstance().getMaxSpeed());
        assertEquals(70, RtgNav.getInstance().vehicleSpeed());
    }

    @Test
    public void theChosenVehicleIsDeletedAndRoutingFallsBackToAnother() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        // The count is taken before the deletion so the deletion can be checked as exactly one
        // less.
        int vehicles = setup.adapter.vehicles.getVehicleCount();
        turnTo(setup, "Truck");

        shadowOf(settings).clickMenuItem(R.id.action_delete_vehicle);
        FirstStart.idle();
        AlertDialog question = topDialog();
        // The confirmation question must name the vehicle it is about to delete.
        assertTrue(FirstStart.viewTree(question.getWindow().getDecorView(), "").contains("Truck"));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals(vehicles - 1, setup.adapter.vehicles.getVehicleCount());
        // indexOfVehicle returns -1 for a title no longer in the carousel.
        assertEquals(-1, setup.adapter.indexOfVehicle("Truck"));
        settings.onBackPressed();
        FirstStart.idle();

        assertFalse(VehiclesProfile.getInstance().hasVehicle("Truck"));
        // The active vehicle has moved to one that is not a truck.
        assertFalse(VehiclesProfile.getInstance().getVehicleType() == Vehicles.VehicleType.EVtTruck);
        String stored = new String(Files.readAllBytes(VehiclesProfile.getFile().toPath()), StandardCharsets.UTF_8);
        // The stored profile must no longer hold a title attribute for Truck.
        assertFalse(stored, stored.contains("title=\"Truck\""));
    }

    @Test
    public void theLastVehicleOfTheCarouselIsDeletedAndTheScreenLeft()
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        int vehicles = setup.adapter.vehicles.getVehicleCount();
        // Index vehicles - 1 is the last vehicle of the carousel.
        String last = setup.adapter.vehicles.getVehicleParams(vehicles - 1).title;
        turnTo(setup, last);

        shadowOf(settings).clickMenuItem(R.id.action_delete_vehicle);
        FirstStart.idle();
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        settings.onBackPressed();
        FirstStart.idle();

        assertFalse(VehiclesProfile.getInstance().hasVehicle(last));
        // After deleting the last vehicle, the one before it becomes active; with 4 vehicles,
        // index 3 is deleted and index 2 is the new active profile.
        assertEquals(setup.adapter.vehicles.getVehicleParams(vehicles - 2).title, VehiclesProfile.getInstance().getActiveProfileName());
    }

    @Test
    public void tollRoadsAvoidedAndTheOptimisationChosenAreKeptForTheVehicle() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        VehicleSetupFragment setup = openVehicles(settings);
        VehiclesProfile profile = VehiclesProfile.getInstance();

        // the optimisation row of the parameters page
        tapRow(parameters(setup), item -> item.type == VpItem.ItemType.OPTIMIZATION);
        AlertDialog picker = topDialog();
        // Row 1 of the picker is labelled Fastest and maps to OptimizationMode.SPEED.
        assertEquals("Fastest", picker.getListView().getAdapter().getItem(1).toString());
        picker.getListView().performItemClick(null, 1, 1);
        FirstStart.idle();
        // Picking a row closes the picker by itself, with no button press.
        assertFalse(picker.isShowing());
        assertEquals(VehiclesProfile.OptimizationMode.SPEED, profile.getOptimizationMode());

        // the road restrictions page: the switch of its toll road row
        setup.tabs.getTabAt(1).select();
        FirstStart.idle();
        // Tab 1 is the road restrictions page, which is found among the child fragments like the
        // parameters page.
        RoadRestrictionsFragment restrictions = null;
        for (Fragment page : setup.getChildFragmentManager().getFragments())
            if (page instanceof RoadRestrictionsFragment)
                restrictions = (RoadRestrictionsFragment) page;
        ListView list = restrictions.getListView();
        int toll = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((RrItem) list.getAdapter().getItem(i)).type == RrItem.ItemType.TOLL)
                toll = i;
        assertFalse(profile.avoidTollRoads());
        // The row's view holder is stored under the tag R.id.rra_checked, and its check view is
        // clicked the way the user flips the switch.
        View row = list.getAdapter().getView(toll, null, list);
        ((RoadRestrictionsAdapter.CheckedItemViewHolder) row.getTag(R.id.rra_checked)).check.performClick();
        FirstStart.idle();
        assertTrue(profile.avoidTollRoads());
        settings.onBackPressed();
        FirstStart.idle();

        String stored = new String(Files.readAllBytes(VehiclesProfile.getFile().toPath()), StandardCharsets.UTF_8);
        // The optimisation is stored by its enum ordinal, so changing the order of
        // OptimizationMode would change the saved value.
        assertTrue(stored, stored.contains("optimization=\"" + VehiclesProfile.OptimizationMode.SPEED.ordinal() + "\""));
        assertTrue(stored, stored.contains("avoid_toll=\"true\""));
    }
}
