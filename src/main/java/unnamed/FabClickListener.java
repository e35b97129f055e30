package unnamed;

import android.app.Activity;
import android.view.View;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.preferences.AboutFragment;
import com.altevo.navigator.preferences.InitialFragment;
import com.altevo.navigator.preferences.LanguagesDialogFragment;

/**
 * The type selects the action, and target must have the class that branch casts to.
 */
public final class FabClickListener implements View.OnClickListener {
	public final int type;
	public final Object target;

	public FabClickListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (this.type) {
			case 0: {
				// Seven taps on the app name in About turn on the public testing features.
				AboutFragment fragment = (AboutFragment) this.target;
				fragment.nameTapCount++;
				if (fragment.nameTapCount >= 7)
					NavigatorApplication.instance.enableTesting(NavigatorApplication.AppTestingLevel.PUBLIC);
				return;
			}
			case 4: {
				// Continue: the first-run settings are stored, the setup ends.
				Activity activity = ((InitialFragment) this.target).getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
				return;
			}
			case 5: {
				LanguagesDialogFragment fragment = (LanguagesDialogFragment) this.target;
				fragment.dismiss();
				if (fragment.settingsActivity != null)
					fragment.settingsActivity.handleAction("ACTION_EXTRA_DOWNLOAD_SOUNDS");
				return;
			}
			case 7:
				// Permissions screen: the foreground location permissions are asked first (112).
				((com.altevo.navigator.NavigatorPermissions) this.target).requestPermissions(
						com.altevo.navigator.NavigatorPermissions.getRequiredPermissions((com.altevo.navigator.NavigatorPermissions) this.target,
								com.altevo.navigator.NavigatorPermissions.PermissionTypes.FOREGROUND_LOCATION), 112);
				return;
			case 2: {
				// Premium features dialog: the radio buttons sit in nested layouts, so only the one
				// tapped stays checked.
				com.altevo.navigator.billing.BuyPremiumFeatureDlg dialog = (com.altevo.navigator.billing.BuyPremiumFeatureDlg) this.target;
				for (Object button : dialog.radioButtonsByTag.values())
					((android.widget.RadioButton) button).setChecked(button == view);
				return;
			}
			case 8:
				// USB import: the user picks the stick's folder (answer: request 1001).
				((Activity) this.target).startActivityForResult(new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE), 1001);
				return;
			case 10:
				// A row of the POI panel goes to the panel's listener.
				((com.altevo.navigator.map.NearestPoiAlongRouteOnMapAdapter) this.target).listener.onClick(view);
				return;
			case 9: {
				// Nearest places: the checked results are shown on the map.
				com.altevo.navigator.search.NearestFragment fragment = (com.altevo.navigator.search.NearestFragment) this.target;
				if (!(fragment.getListAdapter() instanceof com.altevo.navigator.search.NearestResAdapter))
					return;
				int[] positions = ((com.altevo.navigator.search.NearestResAdapter) fragment.getListAdapter()).getSelectedPositions();
				if (positions == null || positions.length == 0)
					return;
				String action = fragment.getString(com.altevo.navigator_pro_truck.R.string.app_action_id_show_on_map);
				com.altevo.navigator.search.Search.ViewInfo info = fragment.search.getViewInfo(positions[0]);
				if (info != null)
					new com.altevo.navigator.map.MapActivity.ResultCreator(fragment.getActivity(), action, info.x, info.y, info.id, 0.0d, "", null, false);
				fragment.search.applyAction(action, positions);
				return;
			}
			default:
				return;
		}
	}
}
