/*
 * Shows a message dialog titled with the app name and the given message, and passes the success
 * flag on to ResultMessageListener, which handles the dialog's button.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

//=================================================================================================
public final class MessageDialogRunnable implements Runnable {

	public final FileSelectionOkListener owner;
	/**
	 * String resource id of the message body.
	 */
	public final int messageId;
	public final boolean success;

	public MessageDialogRunnable(FileSelectionOkListener owner, int messageId, boolean success) {
		this.owner = owner;
		this.messageId = messageId;
		this.success = success;
	}

	@Override
	public void run() {
		CommonDlgs.createMessageDialogByRes(owner.owner, R.string.app_name, messageId, 0,
				new ResultMessageListener(owner, success)).show();
	}
}
