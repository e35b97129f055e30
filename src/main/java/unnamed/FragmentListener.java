/*
 * Resets the settings toolbar title whenever the fragment back stack changes: type 1 casts the
 * target to the settings activity, and any other type does nothing, so the target must match the
 * type.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator_pro_truck.R;

public final class FragmentListener implements FragmentManager.OnBackStackChangedListener {
	public final Object target;
	public final int type;

	public FragmentListener(Object target, int type) {
		this.target = target;
		this.type = type;
	}

	@Override
	public final void onBackStackChanged() {
		switch (this.type) {
			case 1: {
				// Back on the headers: the toolbar shows the settings title again.
				SettingsActivity activity = (SettingsActivity) this.target;
				// An empty back stack means every pushed page was popped; with one or more entries
				// left, the title is left as it is.
				if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
					activity.titleView.setText(R.string.menu_settings);
				return;
			}
			default:
				return;
		}
	}
}
