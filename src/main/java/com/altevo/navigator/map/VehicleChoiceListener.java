/*
 * Applies a vehicle chosen in the icon dialog. It saves the profile list, selects the chosen
 * profile by its text, and refreshes the icon of the menu fragment's vehicle button.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

class VehicleChoiceListener implements SingleChoiceIcoDlg.onButtonPressed
{
    /**
     * Index that was selected when the dialog opened; choosing it again does nothing.
     */
    private final int selectedIndex;
    /**
     * Entries are SingleChoiceIcoDlg.TextAndIcon in dialog order, so the chosen index maps
     * straight to its profile name.
     */
    private final Vector items;

    public VehicleChoiceListener(MapActivity activity, int selectedIndex, Vector items)
    {
        this.selectedIndex = selectedIndex;
        this.items = items;
    }

    @Override
    public void onItemChosen(int i)
    {
        if (i != selectedIndex)
        {
            String curVehicle = ((SingleChoiceIcoDlg.TextAndIcon) items.get(i)).text;

            // load selected profile
            VehiclesProfile.getInstance().saveProfiles();
            VehiclesProfile.getInstance().selectProfile(curVehicle, true);

            //  update button in menu fragment
            MenuFragment fragment = (MenuFragment) MapActivity.fragmentsManager.findFragment("MENU");
            try {
                // Any exception while setting the profile icon falls back to the default
                // navigation icon.
                fragment.selectVehicleButton.setIcon(Vehicles.getProfileIconRes());
            } catch (Exception e) {
                fragment.selectVehicleButton.setIcon(R.drawable.ic_navigation_white_24dp);
            }
        }
    }

}
