/*
 * Handles the three buttons of the rating dialog. Like opens the app's store page and dislike
 * opens an e-mail chooser for feedback. Both then clear cfg_exitrate and quit, and exit restarts
 * the app.
 */
package com.altevo.navigator.map;

import android.content.Intent;
import android.net.Uri;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

class RateDialogListener implements CommonDlgs.onInfoButton
{
    private final MapActivity activity;

    RateDialogListener(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLike() {
        // open the app's store page
        try {
            String url = Flavors.getAppStoreUrl(activity);

            // A failure to open the page, such as no app handling the URL, is only printed; the
            // flag is still cleared and the app still quits.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the cleared flag is saved before quitApp runs.
        activity.getNavigatorApp().preferences.edit().putBoolean(activity.getString(R.string.cfg_exitrate), false).commit();

        activity.getNavigatorApp().quitApp(true);
    }

    @Override
    public void onDislike() {
        // send feedback by e-mail
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@vendor.example"});
        // The subject is the subject text followed by the app version in parentheses; the body is
        // empty.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject) + " (" + NavigatorApplication.getAppVersion(activity.getNavigatorApp()) + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("text/plain");
        try {
            activity.startActivityForResult(Intent.createChooser(emailIntent, activity.getString(R.string.erate_email)), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getNavigatorApp().preferences.edit().putBoolean(activity.getString(R.string.cfg_exitrate), false).commit();
        activity.getNavigatorApp().quitApp(true);
    }

    @Override
    public void onExit() {
        // exit without rating
        activity.restartApp();
    }
}
