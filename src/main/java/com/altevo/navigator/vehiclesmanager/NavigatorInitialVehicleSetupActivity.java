/*
 * Hosts the vehicle setup screen for the first-run flow by placing a VehicleSetupFragment in the
 * container. An argument flag marks the launch as coming from initial setup.
 */
package com.altevo.navigator.vehiclesmanager;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

public class NavigatorInitialVehicleSetupActivity extends MpfcActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be applied before super.onCreate and setContentView so that the inflated
		// views use it.
		setTheme(MpfcActivity.getThemeStyle(this));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vehicle_initial_setup);

		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a duplicate.
		if (savedInstanceState == null)
		{
			Bundle args = new Bundle();
			args.putBoolean("com.altevo.navigator.EXTRA_LAUNCHED_FROM_INITIAL_SETUP", true);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.setReorderingAllowed(true);
			fragmentTransaction.add(R.id.container, VehicleSetupFragment.class, args);
			fragmentTransaction.commit();
		}
	}
}
