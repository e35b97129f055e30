package unnamed;

import android.content.DialogInterface;

/**
 * OK of the map import failure messages of the settings (0: nothing was chosen, 1: the copy
 * failed): closes the message, the settings stay open.
 */
public final class ImportErrorListener implements DialogInterface.OnClickListener {
	public final Object target;
	public final int type;

	public ImportErrorListener(Object target, int type) {
		this.target = target;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
