/*
 * Takes the result of reading the USB stick's region list and applies it inside runOnUiThread,
 * since it changes views. A null result sets the failure status text and leaves the list as it
 * was.
 */
package com.altevo.navigator.mapmanager;

import com.altevo.navigator.mapmanager.region.RegionAction;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Receives the regions of the USB stick's region list (null when it could not be read): they
 * become the import screen's list, which then shows them.
 */
public class DcfRegionsConsumer implements Consumer<Object>
{
    public final NavigatorUsbDataImport importer;

    public DcfRegionsConsumer(NavigatorUsbDataImport importer)
    {
        this.importer = importer;
    }

    @Override
    public void accept(Object result)
    {
        importer.runOnUiThread(() -> {
            if (result == null)
            {
                NavigatorUsbDataImport.log.error("Failed to read DCF content");
                importer.statusText.setText(com.altevo.navigator_pro_truck.R.string.usb_wizard_load_failed);
                return;
            }
            // clear, addAll and setRegions happen under copyLock as one step, so another holder of
            // the lock sees either the old list or the new one.
            synchronized (NavigatorUsbDataImport.copyLock)
            {
                importer.regionItems.clear();
                // A non-null result is cast to the ArrayList of RegionAction that DcfReader.read
                // returns.
                importer.regionItems.addAll((ArrayList<RegionAction>) result);
                importer.adapter.setRegions(importer, importer.regionItems);
            }
            NavigatorUsbDataImport.log.info("Reading DCF content finished: " + importer.regionItems.size() + " regions");
            // The state changes only after the list is in place, so updateUiForState shows the
            // filled list.
            importer.uiState = NavigatorUsbDataImport.UiState.COUNTRY_LIST_DISPLAYED;
            importer.updateUiForState();
        });
    }
}
