/*
 * Dialog button handler whose type picks both the action and the class that target is cast to. The
 * actions close activities or dialogs, quit the app, track a data-path choice, open another app,
 * save a seek-bar value or write the speed-warning settings. The target must match the cast of the
 * chosen case, or a ClassCastException is thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapDataSelectionHelpOSM;
import com.altevo.navigator.map.MapDataSelectionHelpTT;
import com.altevo.navigator.mapmanager.BuyFragmentGP;
import com.altevo.navigator.preferences.ColorThemePreference;
import com.altevo.navigator.preferences.SeekBarPreference;
import com.altevo.navigator.preferences.SeekBarValueDlg;
import com.altevo.navigator.preferences.SpeedWarningDlg;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.OtherMpfcApps;
import com.altevo.navigator_pro_truck.R;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
	public final int type;
	public final Object target;

	public DialogClickHandler(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.type) {
			case 0:
				((FragmentActivity) this.target).finish();
				return;
			case 1:
				// getActivity returns null for a detached fragment, and then nothing is finished.
				Activity activity = ((BuyFragmentGP) this.target).getActivity();
				if (activity != null) {
					activity.finish();
					return;
				}
				return;
			case 2:
				((NavigatorApplication) this.target).quitApp(true);
				return;
			case 3:
				((ColorThemePreference) this.target).dismiss();
				return;
			case 4:
				DataPathSelector dataPathSelector = (DataPathSelector) this.target;
				// The tapped entry is recorded first. The positive button can only be reached
				// through an AlertDialog, so for other dialogs only the index is kept.
				dataPathSelector.defaultIndex = which;
				if (dialog instanceof AlertDialog) {
					View view = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
					// Example: with selectedIndex 2, tapping entry 2 disables the button and
					// tapping 1 enables it. A negative selectedIndex keeps it enabled.
					int selectedIndex = dataPathSelector.selectedIndex;
					// disabled while the already selected entry is picked
					view.setEnabled(selectedIndex < 0 || dataPathSelector.defaultIndex != selectedIndex);
					return;
				}
				return;
			case 5:
				// Type 5 closes whichever dialog was clicked and never reads target.
				dialog.dismiss();
				return;
			case 6:
				((MapDataSelectionHelpOSM) this.target).dismiss();
				return;
			case 7:
				((MapDataSelectionHelpTT) this.target).dismiss();
				return;
			case 8:
				OtherMpfcApps.openApp((Context) this.target);
				return;
			case 9:
				SeekBarValueDlg seekBarValueDlg = (SeekBarValueDlg) this.target;
				SeekBarPreference seekBarPreference = (SeekBarPreference) seekBarValueDlg.listener;
				// Nothing is saved when the dialog has no listener, and an unchanged progress is
				// not written again.
				if (seekBarPreference != null) {
					int progress = seekBarValueDlg.seekBar.getProgress();
					if (progress != seekBarPreference.progress) {
						seekBarPreference.updateValueLabel(progress);
						seekBarPreference.persistValue(progress);
						return;
					}
					return;
				}
				return;
			default:
				SpeedWarningDlg speedWarningDlg = (SpeedWarningDlg) this.target;
				SharedPreferences.Editor editor = speedWarningDlg.prefs.edit();
				long selectedItemId = ((Spinner) speedWarningDlg.findViewById(R.id.speed_threshold_type_spinner)).getSelectedItemId();
				// Spinner item 0 stores threshold "0" with type "exact" and ignores the radio
				// buttons.
				if (selectedItemId == 0) {
					editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold), "0");
					editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold_type), "exact");
				} else {
					int checkedRadioButtonId = ((RadioGroup) speedWarningDlg.findViewById(R.id.speed_threshold_values_group)).getCheckedRadioButtonId();
					int threshold;
					// When no button is checked (id -1), or any other id is checked, the value
					// falls to 10.
					if (checkedRadioButtonId == R.id.speed_treshold_5_radiobutton) {
						threshold = 5;
					} else {
						threshold = checkedRadioButtonId == R.id.speed_treshold_20_radiobutton ? 20 : 10;
					}
					// Items 2 and 4 store absolute types, with 4 meaning "below". Every other
					// nonzero item, including 1 and 3, stores a percentual type without scaling.
					if (selectedItemId == 2 || selectedItemId == 4) {
						if (!speedWarningDlg.kmph) {
							// When kmph is false the value is scaled and truncated: 5 becomes 8,
							// 10 becomes (int) 16.093 = 16, and 20 becomes 32.
							threshold = (int) (((double) threshold) * 1.6093d);
						}
						editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold), Integer.toString(threshold));
						editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold_type), selectedItemId == 4 ? "absolute_below" : "absolute");
					} else {
						editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold), Integer.toString(threshold));
						editor.putString(speedWarningDlg.getContext().getString(R.string.cfg_scout_threshold_type), selectedItemId == 3 ? "percentual_below" : "percentual");
					}
				}
				// apply commits the edits in memory at once and writes them to disk in the
				// background.
				editor.apply();
				return;
		}
	}
}
