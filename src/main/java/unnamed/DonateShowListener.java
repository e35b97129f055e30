package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.preferences.LanguagesDialogFragment;

/**
 * The type selects the action when a dialog is shown, and target must have the class that branch
 * casts to.
 */
public final class DonateShowListener implements DialogInterface.OnShowListener {
	public final Object target;
	public final int type;

	public DonateShowListener(Object target, int type) {
		this.target = target;
		this.type = type;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		switch (this.type) {
			case 0:
			case 1: {
				// Donate dialogs: without store items (no connection) there is nothing to donate.
				android.widget.RadioGroup group = this.type == 0
						? ((com.altevo.navigator.billing.DonateDialogFragment) this.target).radioGroup
						: ((com.altevo.navigator.billing.DonateDlg) dialog).radioGroup;
				boolean items = group != null && group.getChildCount() > 0;
				if (dialog instanceof android.app.AlertDialog)
					((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(items);
				else
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(items);
				return;
			}
			case 2: {
				// OK stays off until the engine list is filled (setupEngineSpinner turns it on).
				LanguagesDialogFragment fragment = (LanguagesDialogFragment) this.target;
				if (!fragment.enginePopulated)
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				return;
			}
			default:
				return;
		}
	}
}
