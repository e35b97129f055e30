package unnamed;

import android.content.DialogInterface;

/**
 * Checking a file in a backup file selection: the dialog's list keeps the checked rows, which the
 * OK handler reads, so nothing else is to be done.
 */
public final class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}
}
