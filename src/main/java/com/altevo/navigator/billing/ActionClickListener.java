/*
 * Carries out one of two purchase-screen actions, picked by the type given at construction. target
 * is cast to the screen class that this type needs. For type 0, a text prompt opens over the
 * premium features dialog and saves and opens the entered code. For type 1, the subscription
 * activity moves on a stage and refreshes. Any other type does nothing on click.
 */
package com.altevo.navigator.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

/**
 * Buttons of the purchase screens; the type selects the screen. 0: the premium features dialog's
 * promo code: the code entered is redeemed in the store (Google Play's redeem page) and kept in
 * the preference "promo_code"; 1: the subscription screen goes on to the billing period stage.
 */
public class ActionClickListener implements View.OnClickListener
{
    public final int type;
    public final Object target;
    public final Object argument;

    public ActionClickListener(int type, Object target, Object argument)
    {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View view)
    {
        switch (type)
        {
            case 0:
            {
                // When type is 0, target must be a BuyPremiumFeatureDlg; any other object makes
                // the click throw ClassCastException.
                final BuyPremiumFeatureDlg dialog = (BuyPremiumFeatureDlg) target;
                final android.content.Context context = dialog.getContext();
                // Without a context no prompt can be built, so the click is ignored.
                if (context == null)
                    return;
                final EditText input = new EditText(context);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.promo_code_title)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, (d, which) -> {
                            // Surrounding spaces are dropped, so " ABC " is saved and sent as
                            // "ABC". A blank entry saves nothing and leaves the premium dialog
                            // open.
                            String code = input.getText().toString().trim();
                            if (code.isEmpty())
                                return;
                            // The code is saved before the store is opened, so it stays recorded
                            // even when no app can handle the link.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("promo_code", code).apply();
                            try
                            {
                                // Uri.encode escapes characters such as spaces or '&', so the
                                // whole code arrives as one query value.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem?code=" + Uri.encode(code))));
                            }
                            catch (ActivityNotFoundException ignored)
                            {
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            case 1:
            {
                BuyProVersionMapsActivity activity = (BuyProVersionMapsActivity) target;
                // The state is set before updateViewState is called, so the refresh sees the new
                // stage.
                activity.state = BuyProVersionMapsActivity.ActivityState.STATE_CHOOSING_BILLING_PERIOD;
                activity.updateViewState();
                return;
            }
            default:
        }
    }
}
