package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of a dialog; the type tells the caller (0 seek-bar value, 3 colour theme,
 * 5 voice): each closes the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
	public final int type;

	public CancelClickListener(int type) {
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.type) {
			default:
				dialog.dismiss();
				return;
		}
	}
}
