/*
 * Runs when an action check reports its result. It launches MapManagerActivity with the stored
 * mode string and, if one was given, a boolean extra under extraKey.
 */
package com.altevo.navigator.map;

import android.content.Intent;

import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.utils.ActionCheckerBase;
import com.altevo.navigator_pro_truck.R;

class MapManagerOpenListener implements ActionCheckerBase.OnResultListener
{
    private final MapActivity activity;
    private final String mode;
    private final String extraKey;

    public MapManagerOpenListener(MapActivity activity, String mode, String extraKey)
    {
        this.activity = activity;
        this.mode = mode;
        this.extraKey = extraKey;
    }

    @Override
    public void onResult()
    {
        Intent mapManagerActivity = new Intent(activity, MapManagerActivity.class);
        mapManagerActivity.putExtra(activity.getString(R.string.extra_mode), mode);
        // A null or empty extraKey adds no flag; otherwise that key is set to true.
        if (extraKey != null && !extraKey.isEmpty())
            mapManagerActivity.putExtra(extraKey, true);
        // Request code 8 tags the result returned to the activity.
        activity.startActivityForResult(mapManagerActivity, 8);
    }
};
