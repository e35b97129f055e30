/*
 * Opens the app's store listing for rating, first through a market: link handled by a store app,
 * then through the web page when no activity handles that link.
 */
package com.altevo.navigator.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

/**
 * Rate the app: its page in the store app, or on the web when there is no store.
 */
class RateAppClickListener implements Preference.OnPreferenceClickListener {

    public final MapManagerPreferenceFragment fragment;

    public RateAppClickListener(MapManagerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String pkg = fragment.requireContext().getPackageName();
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
        // True marks the click as handled.
        return true;
    }
}
