/*
 * Completes the USB import flow after a product key is entered in KeyInsertDialogFragment. A valid
 * key with no purchased continents shows a message and leaves the key dialog open. Otherwise the
 * dialog is dismissed and the USB import activity starts with request code 39, the same code
 * DownloadFragment uses. An invalid key does nothing here.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.ProVersion;
import com.altevo.navigator.preferences.KeyInsertDialogFragment;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.Map;

class UsbActivationListener implements KeyInsertDialogFragment.ActivationFinishedListener {
    public final KeyInsertDialogFragment dialog;

    public UsbActivationListener(Fragment fragment, Context context, KeyInsertDialogFragment dialog) {
        this.fragment = fragment;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onActivationFinished(boolean valid) {
        // Uses the context captured when the fragment built its region page, not the fragment's
        // current one.
        Context context = this.context;

        if (valid) {
            Map proVersions = ProVersion.getPurchasedContinents(context);
            if (proVersions.isEmpty()) {
                CommonDlgs.messageDialog(context,
                        R.string.text_product_key_without_pro
                ).show();
            } else {
                dialog.dismiss();

                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, NavigatorUsbDataImport.class);
                    activity.startActivityForResult(intent, 39);
                }
            }
        }
    }

    public final Fragment fragment;
    public final Context context;
}
