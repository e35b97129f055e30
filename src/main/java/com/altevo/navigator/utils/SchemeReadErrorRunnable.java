/*
 * When run, looks up the context through owner.parser.activity at that moment and shows the
 * localized scheme_import_error string there; nothing but the owner is captured when it is
 * created.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

/**
 * Shows the scheme import error as a long toast.
 */
class SchemeReadErrorRunnable implements Runnable {
    public final ColorSchemeImportRunnable owner;

    public SchemeReadErrorRunnable(ColorSchemeImportRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Context context = this.owner.parser.activity;
        Toast.makeText(context, context.getString(R.string.scheme_import_error), Toast.LENGTH_LONG).show();
    }
}
