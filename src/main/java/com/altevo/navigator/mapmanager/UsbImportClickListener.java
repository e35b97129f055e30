package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Mode 0 starts an import after checking the selection and the free space. Any other mode closes
 * the activity and reports whether the transfer succeeded.
 */
public final class UsbImportClickListener implements View.OnClickListener {
  public final int mode;
  public final NavigatorUsbDataImport importer;

  public UsbImportClickListener(NavigatorUsbDataImport importer, int mode) {
    this.mode = mode;
    this.importer = importer;
  }

  @Override
  public final void onClick(View view) {
    switch (mode) {
        case 0:
            // Nothing happens until a data directory has been chosen.
            if (importer.dataDirectory != null) {
                ArrayList<RegionAction> items = importer.regionItems;
                NavigatorApplication app = NavigatorApplication.instance;

                // importRunning is cleared here and set true below only when there is nothing to
                // import. In that case the click returns early.
                importer.importRunning = false;

                // Prepare the statistics
                long new_size = 0;
                long updated_size = 0;
                long partially_downloaded_size = 0;
                long largest_file = 0;
                boolean sufficient_space = true;
                synchronized (importer) {
                    for (RegionAction item : items) {
                        // Update only setup data that we have
                        if (!item.isSelected()) {
                            continue;
                        }
                        // We need to have setup to continue with update which is not yet downloaded so check it
                        if (item.serverVersion > item.localVersion) {
                            // Check if data has been already downloaded or not
                            if (item.localVersion < 0) {
                                // New maps
                                new_size += item.size;
                            } else {
                                // Partially downloaded maps
                                long local_file_size = item.localSize;
                                // A negative localSize means it has not been measured yet. It is
                                // read from the file on disk and cached on the item.
                                if (local_file_size < 0) {
                                    File fmap = new File(app.getInstallation().getMapsDirectory().getAbsolutePath(), item.fileName);
                                    local_file_size = fmap.length();
                                    item.localSize = local_file_size;
                                }

                                // Update all downloaded items
                                updated_size += item.size;

                                // Find the biggest file for update
                                if (item.size > largest_file) {
                                    largest_file = item.size;
                                }

                                // Check how much bigger we need to copy compare to the final size
                                if (item.size > local_file_size) {
                                    partially_downloaded_size += (item.size - local_file_size);
                                }
                            }
                        }
                    }
                }
                // Do we have something to update?
                if (new_size + updated_size == 0) {
                    // Nothing to update -> so there is space available for sure
                    importer.importRunning = true;
                } else {
                    // We need to check for space
                    File data_directory = app.getInstallation().getMapsDirectory();
                    if (!data_directory.exists()) {
                        data_directory.mkdirs();
                    }

                    // Get how much space we have on left on the disk
                    long free_space = Installation.freeSpace(app.getInstallation().getMapsDirectory());
                    // Compute needed space: add 1 largest file which might be needed to be downloaded to take in mind when movin partly downloaded files
                    long missing_space = largest_file + new_size + partially_downloaded_size;

                    if (free_space < missing_space) {
                        long missing_bytes = missing_space - free_space;

                        // dcfLocation holds the formatted missing size for the dialog text.
                        importer.dcfLocation = Format.formatSize(false, missing_bytes);
                        sufficient_space = false;
                        importer.lastDisplayTime = new_size;
                    } else {
                        // lastDisplayTime holds the new-data size of the current selection,
                        // which the dialog and copy task then use.
                        importer.lastDisplayTime = new_size;
                    }
                }

                UsbImportQuestionHandler importHandler = new UsbImportQuestionHandler(importer);
                // Stop when there is nothing to import
                if (importer.importRunning) {
                    return;
                }

                // Check that at least one map and one sound are selected
                boolean atLeaseOneToDownload = false;
                boolean anyMapToDownload = false;
                boolean anySoundToDownload = false;
                // The warnings are checked in order (no selection, no map, no sound). The first
                // failing check shows one dialog and stops.
                synchronized (NavigatorUsbDataImport.copyLock) {
                    // Check what has been chosen for import
                    for (RegionAction regionItem : importer.regionItems) {
                        if (!regionItem.isSelected()) {
                            continue;
                        }
                        if (regionItem.regionType == RegionDcf.RegionType.REGION_SOUND) {
                            anySoundToDownload = true;
                        } else if (regionItem.regionType == RegionDcf.RegionType.REGION_REQUIRED ||
                                regionItem.dirName.equals("speedcamera")) {
                            // The region has been chosen but it is the REQURED type or the speed camera map - ignore it and continue next
                            atLeaseOneToDownload = true;
                        } else {
                            atLeaseOneToDownload = true;
                            anyMapToDownload = true;
                        }
                    }
                }
                if (!atLeaseOneToDownload) {
                    CommonDlgs.createWarningDialogWithButtons(importer, R.string.warning_caption, R.string.text_no_data_selected_to_downlaod, 0, null).show();
                    NavigatorUsbDataImport.log.write("No data to download selected");
                    return;
                }
                if (!anyMapToDownload) {
                    CommonDlgs.createWarningDialogWithButtons(importer, R.string.warning_caption, R.string.text_no_map_data_selected_to_downlaod, 0, null).show();
                    NavigatorUsbDataImport.log.write("No map data to download selected");
                    return;
                }
                if (!anySoundToDownload) {
                    CommonDlgs.createWarningDialogWithButtons(importer, R.string.warning_caption, R.string.text_no_sound_selected, 0, null).show();
                    NavigatorUsbDataImport.log.write("No sound to download selected");
                    return;
                }

                // Prepare dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(importer);
                LayoutInflater inflater = (LayoutInflater)importer.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.downloader_data_type, null);
                TextView newText = layout.findViewById(R.id.newDataTextView);
                TextView updateText = layout.findViewById(R.id.checkBoxUpdatedData);
                TextView freeSpaceText = layout.findViewById(R.id.missingSpaceTextView);
                // Only the new-data size is shown; the updated-data line is hidden.
                updateText.setVisibility(View.GONE);

                // Set new size
                String size_new = Format.formatSize(false, importer.lastDisplayTime);
                newText.setText(importer.getResources().getString(R.string.text_new_data) + ": " + size_new);
                // Set import question text
                String question = importer.getResources().getString(R.string.text_question_download_import);
                builder.setMessage(question);
                // Some other properties
                if (!sufficient_space) {
                    freeSpaceText.setText(importer.getString(R.string.text_question_download_data_no_space) + " (" + importer.dcfLocation + " " + importer.getResources().getString(R.string.text_bytes_missing) + ")");
                } else {
                    freeSpaceText.setVisibility(View.GONE);
                }
                builder.setPositiveButton(android.R.string.yes, new UsbImportYesListener(importHandler));
                builder.setNegativeButton(android.R.string.no, new UsbImportNoListener(importHandler));
                builder.setView(layout);
                builder.setCancelable(false);
                (importer.importDialog = builder.create()).show();
            }
            break;
        default:
            // The activity returns RESULT_OK (-1) either way. The extra carries success only when
            // the state is DATA_TRANSFER_DONE_SUCCESSFUL.
            boolean stateSuccessful = importer.uiState == NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_SUCCESSFUL;

            Intent resultIntent = new Intent();
            resultIntent.putExtra(importer.getString(R.string.extra_usb_import_finished_successfully), stateSuccessful);
            importer.setResult(-1, resultIntent);

            importer.finish();
            break;
    }
  }
}
