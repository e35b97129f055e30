/*
 * Builds a non-cancelable premium offer dialog with a title, an icon, OK and cancel buttons and a
 * do-not-show checkbox. OK opens the premium features screen through PremiumOkListener, and cancel
 * only dismisses. The checkbox stores the show-ad preference through the app field, which must be
 * set before the box is toggled.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

public class OfferPremiumDlg extends AlertDialog
{
    public NavigatorApplication app;

    public OfferPremiumDlg(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {

        View view = getLayoutInflater().inflate(R.layout.dialog_offer_premium, null, true);

        setView(view);

        setTitle(getContext().getString(R.string.premium_ad_caption));

        setIcon(R.drawable.ic_tools_premium_features);

        // With back and outside touches ignored, the dialog closes only through its buttons.
        setCancelable(false);

        final Context ctx = getContext();

        setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.button_select_preferences_ok),
                new PremiumOkListener(this));
        setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.button_select_preferences_cancel),
                new PremiumCancelListener(this));

        CheckBox checkDoNotShow = view.findViewById(R.id.checkBox);
        checkDoNotShow.setOnCheckedChangeListener(new PremiumAdCheckListener(this));
        super.onCreate(savedInstanceState);
    }
}
