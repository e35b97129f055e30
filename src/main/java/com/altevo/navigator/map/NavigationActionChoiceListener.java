/*
 * Carries out the action picked in the navigation actions dialog. It compares the chosen label
 * with the same string resources that NavigationActionsRunnable used to build the list. Each
 * branch handles one action: highlights, the scale or POI-type dialog, sound, fullscreen, detours,
 * stopping navigation or the nearest-POI panel. A label that matches none of them does nothing.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.preferences.DisabledPoisDlg;
import com.altevo.navigator.preferences.MapScaleDialogFragment;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.RefreshRunnable;

/**
 * Handles the choice in the navigation actions dialog.
 */
class NavigationActionChoiceListener implements DialogInterface.OnClickListener {
    public final NavigationActionsRunnable parent;
    public final ArrayList options;
    public final DialogInterface.OnDismissListener dismissListener;

    public NavigationActionChoiceListener(NavigationActionsRunnable parent, ArrayList options) {
        this.parent = parent;
        this.options = options;
        // A single dismiss listener, used by the POI-types dialog. It resumes map drawing and
        // scrolls the map by (0, 5).
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MapFragment fragment = NavigationActionChoiceListener.this.parent.owner.fragment;
                fragment.map.onResume();
                fragment.map.scrollBy(0, 5);
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapFragment fragment = parent.owner.fragment;

        // Allow showing of the settings again
        fragment.poiDialogOpen = false;

        // which indexes options, which holds the labels in the order they were shown, so the
        // CharSequence cast works for the String items.
        final String selected = ((CharSequence) options.get(which)).toString();

        // Labels are matched by exact text through compareTo, and the first matching branch wins.
        if (fragment.getString(R.string.dehighlight).compareTo(selected) == 0) {
            // dehighlight point both on map and in MyPlaces, if exist
            if (NavigationStatus.highlightedPoint >= 0) {
                // A highlighted point value below 0 means there is none. After it is removed the
                // value is reset to -1, and then all highlights are cleared and refreshed.
                RtgNav.getInstance().removeHighlight(NavigationStatus.highlightedPoint, true);
                NavigationStatus.highlightedPoint = -1;
            }
            RtgNav.getInstance().clearHighlights();
            RtgNav.getInstance().refreshHighlights();
        } else if (fragment.getString(R.string.pref_scale).compareTo(selected) == 0) {
            MapScaleDialogFragment scaleDialog = new MapScaleDialogFragment();
            scaleDialog.listener = new MapScaleChangeListener(this);
            scaleDialog.show(fragment.getParentFragmentManager(), "MapScaleDialogFragment");
        } else if (fragment.getString(R.string.pref_poitypes).compareTo(selected) == 0) {
            Context context = fragment.getContext();
            // The dialog's context and preferences are assigned directly. It also gets the shared
            // dismiss listener, so closing it resumes the map.
            DisabledPoisDlg dlg = new DisabledPoisDlg(context, 0);
            dlg.context = context;
            dlg.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            dlg.setOnDismissListener(dismissListener);
            dlg.show();
        } else if (fragment.getString(R.string.sound_disable).compareTo(selected) == 0)
            SoundsPlayer.adjustVolume(true);
        else if (fragment.getString(R.string.sound_enable).compareTo(selected) == 0)
            SoundsPlayer.adjustVolume(false);
        else if (fragment.getString(R.string.fullscreen_on).compareTo(selected) == 0)
            fragment.setFullscreen(true, false);
        else if (fragment.getString(R.string.fullscreen_off).compareTo(selected) == 0)
            fragment.setFullscreen(false, false);
        else if (fragment.getString(R.string.detour_detour).compareTo(selected) == 0)
            fragment.showDetourStartDialog();
        else if (fragment.getString(R.string.detour_cancel).compareTo(selected) == 0) {
            // The detour cancellation runs on its own thread, away from the dialog callback.
            final CancelDetourThread cancelDetour = new CancelDetourThread(fragment);
            cancelDetour.start();
        } else if (fragment.getString(R.string.stop_navigation).compareTo(selected) == 0) {
            RtgNav.getInstance().stopNavigation();
        } else if (fragment.getString(R.string.near_poi_distance_show).compareTo(selected) == 0) {
            // The category dialog is opened through RefreshRunnable from a separate named thread.
            Thread thread = new Thread(new RefreshRunnable(fragment, 19), "MF MapFragment::showPoiCategoryDialog");
            thread.start();
        } else if (fragment.getString(R.string.near_poi_distance_hide).compareTo(selected) == 0) {
            // hide view
            fragment.nearestPoiView.setVisibility(View.GONE);

            // change settings to save next launching
            fragment.nearestPoiView.nearestPoiEnabled = false;
            fragment.nearestPoiView.prefs.edit().putBoolean(
                    fragment.nearestPoiView.getContext().getString(R.string.cfg_nearest_poi), false).apply();
        }
    }
}
