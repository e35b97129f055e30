/*
 * Runs one of two background jobs chosen by mode, and target, argument and payload are cast to
 * different types in each. For any mode other than 0, it copies each selected .mca region file
 * from the chosen USB document tree into a .new file in a temp directory, checks its MD5 and
 * renames it into the maps directory. It then posts a success or failure state and a sorted list
 * of attempted items to the handler. Mode 0 runs after a purchase dialog: on a successful or
 * already-owned purchase, it classifies the SKU and, after a short delay, notifies the fragment
 * tagged BUY.
 */
package com.altevo.navigator.mapmanager;

import android.net.Uri;
import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.Format;
import com.altevo.utils.billing.PurchaseResult;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CollatorComparator;
import unnamed.DeferredTask;
import unnamed.MultiActionRunnable;

public final class UsbImportTask implements Runnable {
  public final int mode;
  public final Object target;
  public final Object argument;
  public final Serializable payload;

  public UsbImportTask(Object target, Object argument, Serializable payload, int mode) {
    this.mode = mode;
    this.target = target;
    this.argument = argument;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (mode) {
        default:
            // The payload list drives the copy loop, while the later refill reads
            // importer.regionItems instead.
            NavigatorUsbDataImport importer = (NavigatorUsbDataImport) target;
            Handler handler = (Handler) argument;
            ArrayList<RegionAction> regionItems = (ArrayList<RegionAction>) payload;

            int itemCount;
            String sourceDirectory;
            String destinationDirectory;
            File destinationFile;
            File destinationFile2;
            String destinationFilePath;
            String tempFilePath;
            RegionAction.DownloadResult downloadResult;

            // The click listener stores the total size of new data here. It is shown to the user
            // and passed to copyStream as the total for progress.
            long newDataSize = importer.lastDisplayTime;
            String string = Format.formatSize(false, newDataSize);
            handler.post(new DeferredTask(28, importer, string));

            // The array is created once before the loop, so whatever copyStream stores in it
            // carries over from one file to the next.
            long[] data_copied = new long[1];
            sourceDirectory = NavigatorApplication.instance.getInstallation().getMapsDirectory().getAbsolutePath();
            // Despite its name, sourceDirectory is the maps directory and the final target of each
            // rename, while destinationDirectory is the staging area for the .new files.
            destinationDirectory = new File(NavigatorApplication.instance.getInstallation().baseDirectory, "temp").getAbsolutePath();
            data_copied[0] = 0L;
            destinationFile = new File(sourceDirectory);
            // If the maps directory cannot be created, the task returns before posting any state
            // or list update.
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
                if (!destinationFile.exists()) {
                    return;
                }
            }
            destinationFile2 = new File(destinationDirectory);
            if (!destinationFile2.exists()) {
                destinationFile2.mkdirs();
                if (!destinationFile2.exists()) {
                    // When the temp directory cannot be created, the .new files are staged
                    // directly in the maps directory instead.
                    destinationDirectory = sourceDirectory;
                }
            }
            boolean error = false;
            boolean noSpace = false;
            // This is the result given to any item whose copied file fails the MD5 check.
            downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_MD5;
            itemCount = regionItems.size();

            for (int i = 0; i < itemCount; ++i) {
                RegionAction regionItem = regionItems.get(i);
                if (!regionItem.isSelected()) {
                    continue;
                }
                // Items that already succeeded are skipped, so running the task again does not
                // copy them a second time.
                if (regionItem.downloadResult != RegionAction.DownloadResult.DOWNLOAD_SUCCESS) {
                    // Items with a positive localVersion below serverVersion match neither branch
                    // and keep their current result.
                    if (regionItem.localVersion > 0 && regionItem.localVersion >= regionItem.serverVersion) {
                        regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_UP_TO_DATE;
                    } else if (regionItem.localVersion <= 0) {
                        // The item is marked failed before the copy starts, so any path that does
                        // not reach success leaves this result in place.
                        regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                        importer.rootLayout.post(new MultiActionRunnable(0 , importer, regionItem));
                        // After one copy has failed for lack of space, every later item is marked
                        // NOT_ENOUGH_SPACE without attempting a copy.
                        if (noSpace) {
                            regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_NOT_ENOUGH_SPACE;
                            continue;
                        }
                        // The stored sourceUri only has to be non-null here; it is replaced below
                        // by the URI of the USB file whose name matches.
                        if (regionItem.fileName.endsWith(".mca") && regionItem.sourceUri != null) {
                            boolean regionDownloadResult = false;
                            for (DocumentFile source : importer.dataDirectory.listFiles()) {
                                if (!source.getName().equals(regionItem.fileName)) {
                                    continue;
                                }
                                regionDownloadResult = true;
                                regionItem.sourceUri = String.valueOf(source.getUri());
                                // For example, a fileName of a.mca is copied to temp/a.mca.new and
                                // then renamed to a.mca in the maps directory.
                                String sourceFilePath = (new File(sourceDirectory, regionItem.fileName)).getAbsolutePath();
                                tempFilePath = (new File(destinationDirectory, regionItem.fileName)).getAbsolutePath();
                                destinationFilePath = tempFilePath + ".new";
                                destinationFile = new File(destinationFilePath);
                                InputStream inputStream = null;
                                FileOutputStream outputStream = null;
                                try {
                                    inputStream = importer.getContentResolver().openInputStream(Uri.parse(regionItem.sourceUri));
                                    outputStream = new FileOutputStream(destinationFile);
                                    CopyContext ctx = new CopyContext(importer, regionItem);
                                    NavigatorUsbDataImport.copyStream(inputStream, outputStream, ctx, data_copied, newDataSize);
                                } catch (IOException e) {
                                    LogCore.global.write("USB - Copy error: " + e.getMessage());
                                    regionItem.errorMessage = e.getMessage();
                                    // The no-space case is recognised only by the exception text:
                                    // a message containing ENOSPC or space sets noSpace, and any
                                    // other message sets error.
                                    if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC") || e.getMessage().contains("space"))) {
                                        regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_NOT_ENOUGH_SPACE;
                                        noSpace = true;
                                    } else {
                                        regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                                        error = true;
                                    }
                                    destinationFile.delete();
                                } catch (Exception e) {
                                    LogCore.global.write("USB - Copy error: " + e.getMessage());
                                    regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                                    error = true;
                                } finally {
                                    // A failure while closing either stream also marks the item
                                    // failed, even when the copy itself finished.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception ex) {
                                            error = true;
                                            regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                                        }
                                    }
                                    if (outputStream != null) {
                                        try {
                                            outputStream.flush();
                                            outputStream.close();
                                        } catch (Exception ex) {
                                            error = true;
                                            regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                                        }
                                    }
                                    // Keep the copied file only when its checksum matches
                                    String regionFileHash = MD5.md5OfFile(destinationFilePath);
                                    // This runs after every attempt, including failed ones. A
                                    // missing or different hash deletes the .new file and sets the
                                    // MD5 failure result, which replaces any result set in the
                                    // catch blocks.
                                    if ((regionFileHash == null) || (!regionFileHash.equals(regionItem.md5))) {
                                        destinationFile.delete();
                                        regionItem.downloadResult = downloadResult;
                                        error = true;
                                    } else {
                                        File destination = new File(sourceFilePath);
                                        // If the rename fails, error is set and the item keeps
                                        // whatever result it already holds.
                                        if (destinationFile.renameTo(destination)) {
                                            regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_SUCCESS;
                                        } else {
                                            error = true;
                                        }
                                    }
                                }
                                // Only the first USB file with a matching name is used.
                                break;
                            }
                            // No file in the selected USB directory had the item's name, so the
                            // item counts as a failure.
                            if (!regionDownloadResult) {
                                regionItem.downloadResult = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
                                error = true;
                            }
                        }
                    }
                }
            }
            // Any single item failure or shortage of space makes the whole import count as failed.
            if (!error && !noSpace) {
                handler.post(new UsbImportStateUpdater(importer, 0));
            } else {
                handler.post(new UsbImportStateUpdater(importer, 1));
            }

            // Refill downloaded list
            ArrayList<RegionAction> downloadedItems = new ArrayList<>();

            int index = 0;
            RegionAction regionItem;
            for (itemCount = importer.regionItems.size(); index < itemCount; ++index) {
                regionItem = importer.regionItems.get(index);
                // Items count as attempted when they are selected and their result is neither
                // UP_TO_DATE nor NOT_STARTED.
                if (regionItem.isSelected() && regionItem.downloadResult != RegionAction.DownloadResult.DOWNLOAD_UP_TO_DATE && regionItem.downloadResult != RegionAction.DownloadResult.DOWNLOAD_NOT_STARTED) {
                    downloadedItems.add(regionItem);
                }
            }

            // The list is sorted with a Collator for the device's default locale before it is
            // handed back on the handler.
            Collator col = Collator.getInstance(Locale.getDefault());
            downloadedItems.sort(new CollatorComparator(col, 2));
            handler.post(new DeferredTask(29, importer, downloadedItems));
            break;
        case 0:
            BuyDialogFragment dialogFragment = (BuyDialogFragment)target;
            FragmentManager fragmentManager = (FragmentManager)argument;
            String productSku = (String)payload;

            // Check result
            if (dialogFragment.purchaseResult != PurchaseResult.SUCCESS &&
                    dialogFragment.purchaseResult != PurchaseResult.ALREADY_PURCHASED) {
                break;
            }

            // Get listener
            if (fragmentManager == null) {
                break;
            }
            Fragment fragment = fragmentManager.findFragmentByTag("BUY");
            // The listener is the fragment tagged BUY, and it is notified only if it implements
            // NewPurchaseListener.
            if (!(fragment instanceof NewPurchaseListener)) {
                break;
            }

            PurchaseType purchaseType;

            // Find out what purchase it was
            if (PurchaseSKUs.isMapSku(productSku) || PurchaseSKUs.isMapPackSku(productSku)) {
                purchaseType = PurchaseType.MAP;
            }
            else if (productSku != null && productSku.startsWith("traffic.")) {
                purchaseType = PurchaseType.TRAFFIC;
            }
            else if (PurchaseSKUs.getProFeature(productSku) != null) {
                purchaseType = PurchaseType.PRO;
            }
            else {
                break;
            }

            // Notify listener after a short delay
            Handler h = new Handler();
            // With a 1 ms delay, the callback runs on a later pass of the looper rather than
            // inside this call.
            h.postDelayed(new PurchaseCallbackRunnable(fragment, purchaseType), 1);
            break;
    }
  }
}
