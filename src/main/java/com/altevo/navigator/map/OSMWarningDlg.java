/*
 * Builds a non-cancelable dialog from the OSM warning layout, with one OK button and a do-not-show
 * checkbox. OK is routed through OsmWarningOkListener to the onOkListener field, which the caller
 * must set before the button is pressed. The checkbox writes the show-warning preference through
 * OsmWarningCheckListener.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

public class OSMWarningDlg extends AlertDialog
{
    public DialogInterface.OnClickListener onOkListener;
    public OSMWarningDlg(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {

        View view = getLayoutInflater().inflate(R.layout.dialog_osm_warning, null, true);

        setView(view);

        setCancelable(false);

        final Context ctx = getContext();

        setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(android.R.string.ok),
                new OsmWarningOkListener(this));

        CheckBox checkDoNotShow = view.findViewById(R.id.checkBox);
        checkDoNotShow.setOnCheckedChangeListener(new OsmWarningCheckListener(this));
        // The view and button are set before super.onCreate so that AlertDialog installs them when
        // it builds its content.
        super.onCreate(savedInstanceState);
    }
}
