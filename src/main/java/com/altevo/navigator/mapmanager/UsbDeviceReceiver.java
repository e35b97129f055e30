/*
 * Maps USB attach and detach broadcasts onto the import activity's uiState and redraws it.
 * Attaching a mass-storage device always advances to USB_CONNECTED, while other devices only
 * update the text on the first step. Detaching a mass-storage device cancels any running copy,
 * marks the transfer as failed, and returns to the first step unless a transfer already finished.
 */
package com.altevo.navigator.mapmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.util.concurrent.Future;

class UsbDeviceReceiver extends BroadcastReceiver {
    public final NavigatorUsbDataImport activity;

    public UsbDeviceReceiver(NavigatorUsbDataImport importVar) {
        super();
        this.activity = importVar;
    }

    @Override 
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // "device" is the key of UsbManager.EXTRA_DEVICE; the value may be null, which
        // hasMassStorageInterface treats as not storage.
        UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            boolean hasMassStorageInterface = NavigatorUsbDataImport.hasMassStorageInterface(usbDevice);
            TextView textView = this.activity.statusText;
            if (hasMassStorageInterface) {
                textView.setText(R.string.usb_wizard_stick_attached);
                this.activity.uiState = NavigatorUsbDataImport.UiState.USB_CONNECTED;
                this.activity.updateUiForState();
                return;
            }
            // A non-storage device shows the unsupported message only while no stick is connected,
            // so it cannot interrupt a later step.
            if (this.activity.uiState != NavigatorUsbDataImport.UiState.USB_NOT_CONNECTED) {
                return;
            }
            textView.setText(R.string.usb_wizard_unsupported_device);
            this.activity.uiState = NavigatorUsbDataImport.UiState.USB_NOT_CONNECTED;
            this.activity.updateUiForState();
            return;
        }
        if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            // Detaching devices that are not storage is ignored.
            if (!NavigatorUsbDataImport.hasMassStorageInterface(usbDevice)) {
                return;
            }
            if (this.activity.uiState == NavigatorUsbDataImport.UiState.DATA_TRANSFER_IN_PROGRESS) {
                Future future = NavigatorUsbDataImport.CopyManager.copyTask;
                if (future != null) {
                    // Cancelling with interruption ends copyStream's loop at its next check.
                    future.cancel(true);
                }
                this.activity.uiState = NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_FAILED;
                this.activity.updateUiForState();
            }
            NavigatorUsbDataImport.UiState uiState = this.activity.uiState;
            NavigatorUsbDataImport.UiState uiState2 = NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_SUCCESSFUL;
            // Finished results stay visible; every other state falls back to waiting for a stick.
            if (uiState != uiState2 && uiState != NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_FAILED) {
                this.activity.uiState = NavigatorUsbDataImport.UiState.USB_NOT_CONNECTED;
            }
            if (this.activity.alertDialog != null && this.activity.alertDialog.isShowing()) {
                this.activity.alertDialog.dismiss();
            }
            this.activity.statusText.setText(R.string.usb_wizard_stick_detached);
            this.activity.updateUiForState();
        }
    }
}
