/*
 * Deferred view update whose int value is a counter number, an image resource id or a list
 * position, depending on type. Type 0 sets the demo screen's days-left text, type 1 sets a
 * MapModeButton image, and any other type scrolls the vehicle setup list.
 */
package unnamed;

import android.widget.TextSwitcher;


import com.altevo.navigator.map.MapModeButton;
import com.altevo.navigator.utils.DemoVersionActivity;
import com.altevo.navigator.vehiclesmanager.VehicleSetupFragment;

public final class ViewUpdateRunnable implements Runnable {
	public final int type;
	public final Object target;
	public final int value;

	public ViewUpdateRunnable(int value, int type, Object target) {
		this.type = type;
		this.target = target;
		this.value = value;
	}

	@Override
	public final void run() {
		switch (this.type) {
			case 0:
				DemoVersionActivity demoVersionActivity = (DemoVersionActivity) this.target;
				// A delayed countdown step can fire after the activity has closed; it is skipped
				// then, and also when the switcher is null.
				if (!demoVersionActivity.isFinishing() && !demoVersionActivity.isDestroyed()) {
					TextSwitcher switcher = demoVersionActivity.daysCountSwitch;
					if (switcher != null) {
						switcher.setText(Integer.toString(this.value));
					}
				}
				return;
			case 1:
				((MapModeButton) this.target).setImageResource(this.value);
				return;
			default:
				VehicleSetupFragment vehicleSetupFragment = (VehicleSetupFragment) this.target;
				vehicleSetupFragment.itemList.getLayoutManager().scrollToPosition(this.value);
				return;
		}
	}
}
