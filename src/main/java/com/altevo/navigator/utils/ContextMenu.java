/*
 * Builds an unshown list dialog. Tapping an item calls listener with the item's index. An icon is
 * set from dialog_style unless it is -1. dismiss_listener, when non-null, is attached to the
 * created dialog.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ContextMenu {

    public static AlertDialog createContextMenu(
        Context context,
        String caption,
        String[] items,
        DialogInterface.OnClickListener listener,
        DialogInterface.OnDismissListener dismiss_listener,
        int dialog_style
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(caption);
        builder.setItems(items, listener);
        if (dialog_style != -1)
            builder.setIcon(dialog_style);

        AlertDialog dialog = builder.create();
        if (dismiss_listener != null)
            dialog.setOnDismissListener(dismiss_listener);

        return dialog;
    }

}
