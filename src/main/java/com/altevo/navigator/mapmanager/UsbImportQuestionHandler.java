package com.altevo.navigator.mapmanager;

import android.os.Handler;
import android.os.Looper;

/**
 * Answer to the USB import question: yes starts copying the selected regions on the copy executor
 * (UsbImportTask), no leaves the region list as it is.
 */
class UsbImportQuestionHandler
{
    public final NavigatorUsbDataImport importer;

    public UsbImportQuestionHandler(NavigatorUsbDataImport importer)
    {
        this.importer = importer;
    }

    public final void onYes()
    {
        synchronized (NavigatorUsbDataImport.copyLock)
        {
            importer.importRunning = true;
            importer.uiState = NavigatorUsbDataImport.UiState.DATA_TRANSFER_IN_PROGRESS;
            importer.updateUiForState();
            NavigatorUsbDataImport.CopyManager.copyTask = NavigatorUsbDataImport.CopyManager.executor.submit(
                    new UsbImportTask(importer, new Handler(Looper.getMainLooper()), importer.regionItems, 1));
        }
    }

    public final void onNo()
    {
        importer.importRunning = false;
    }
}
