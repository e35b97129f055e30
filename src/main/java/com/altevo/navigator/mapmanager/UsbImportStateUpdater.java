/*
 * Runs on the handler that the copy task posts to and records the import's final state: mode 0
 * marks success, and any other mode marks failure.
 */
package com.altevo.navigator.mapmanager;

import com.altevo.navigator_pro_truck.R;

public final class UsbImportStateUpdater implements Runnable {
  public final int mode;
  public final NavigatorUsbDataImport importer;

  public UsbImportStateUpdater(NavigatorUsbDataImport importer, int mode) {
    this.mode = mode;
    this.importer = importer;
  }

  @Override
  public final void run() {
    switch (mode) {
        // The copy task posts mode 1 to reach this branch, which also shows the failure text in
        // the status view.
        default:
            importer.statusText.setText(R.string.usb_wizard_copying_files_failed);
            importer.uiState = NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_FAILED;
            break;
        case 0:
            importer.uiState = NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_SUCCESSFUL;
            break;
    }
  }
}
