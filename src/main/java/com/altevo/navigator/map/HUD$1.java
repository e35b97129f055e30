package com.altevo.navigator.map;

import android.content.DialogInterface;

class HUD$1 implements DialogInterface.OnClickListener {
    public HUD$1() {}


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
