/*
 * Builds and shows the long-press action dialog, but only when navigation is idle or active; in
 * any other state nothing is shown. Idle offers dehighlighting. Active navigation offers stop,
 * detour or cancel detour, a sound toggle and a nearest-POI toggle. Both lists end with
 * fullscreen, map scale and POI types.
 */
package com.altevo.navigator.map;

import android.media.AudioManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Displays a dialog with different navigation actions
 */
class NavigationActionsRunnable implements Runnable {
    public final LongPressRunnable owner;

    public NavigationActionsRunnable(LongPressRunnable _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        if ((NavigationStatus.status == NavigationStatus.Status.EIdle) || NavigationStatus.isNavigating(false)) {
            ArrayList<String> options = new ArrayList<>();
            boolean notRouting = (NavigationStatus.status == NavigationStatus.Status.EIdle);
            if (notRouting) {
                options.add(owner.fragment.getString(R.string.dehighlight));
            } else {
                // add navigation options
                options.add(owner.fragment.getString(R.string.stop_navigation));

                // Only one detour entry is offered, chosen by whether a detour is active.
                if (RtgNav.getInstance().detourActive)
                    options.add(owner.fragment.getString(R.string.detour_cancel));
                else
                    options.add(owner.fragment.getString(R.string.detour_detour));

                // Adjust sounds settings
                boolean sound = true;
                // Sound counts as off when it is muted or the stream volume is 0, checked while
                // holding the SoundsPlayer class lock. With no AudioManager, sound counts as on.
                synchronized (SoundsPlayer.class) {
                    final AudioManager am = SoundsPlayer.audioManager;
                    if ((am != null) && ((SoundsPlayer.volumeMuted) || (am.getStreamVolume(SoundsPlayer.streamType) == 0)))
                        sound = false;
                }

                if (sound)
                    options.add(owner.fragment.getString(R.string.sound_disable));
                else
                    options.add(owner.fragment.getString(R.string.sound_enable));

                // Add the nearest POI option
                if (owner.fragment.nearestPoiView.getVisibility() == View.VISIBLE)
                    options.add(owner.fragment.getString(R.string.near_poi_distance_hide));
                else
                    options.add(owner.fragment.getString(R.string.near_poi_distance_show));

            }

            // Add the switch to fullscreen
            options.add(owner.fragment.getString(MapFragment.fullscreen ? R.string.fullscreen_off : R.string.fullscreen_on));

            options.add(owner.fragment.getString(R.string.pref_scale));

            options.add(owner.fragment.getString(R.string.pref_poitypes));

            // These labels must match the strings that NavigationActionChoiceListener compares the choice
            // against.
            final CharSequence[] choices = new CharSequence[options.size()];
            for (int i = 0; i < options.size(); i++) {
                choices[i] = options.get(i);
            }

            AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(owner.fragment.getContext());
            b.setTitle(owner.fragment.getString(R.string.choose_action));

            // options is passed along so the listener can turn the clicked index back into the
            // same label.
            b.setItems(choices, new NavigationActionChoiceListener(this, options));

            // Back-button cancel and the Cancel button each get their own listener.
            b.setOnCancelListener(new NavigationActionsCancelListener(this));

            b.setNegativeButton(MapActivity.instance.getString(android.R.string.cancel), new NavigationActionsCancelButtonListener(this));

            b.show();
        }
    }
}
