/*
 * Handles the map manager menu dialog. Download and delete open the map manager in that mode. Buy
 * opens it in BUY mode unless the OSM data set is active, in which case the application's buy
 * screen opens instead.
 */
package com.altevo.navigator.map;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

class MapManagerMenuClickListener implements View.OnClickListener
{
    private final MapActivity activity;
    private final AlertDialog dialog;

    public MapManagerMenuClickListener(MapActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.menu_map_manager_download)
        {
            activity.startMapManager("DOWNLOAD", null);
        }
        else if (id == R.id.menu_map_manager_delete)
        {
            activity.startMapManager("DELETE", null);
        }
        else if (id == R.id.menu_map_manager_buy)
        {
            if (!activity.getNavigatorApp().isOsmDataSet())
            {
                activity.startMapManager("BUY", null);
            }
            else
            {
                activity.getNavigatorApp().openBuyScreen();
            }
        }
        // The dialog is dismissed after any click, including on a view with none of the three ids.
        dialog.dismiss();
    }
}
