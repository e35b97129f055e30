package com.altevo.navigator.utils;

import android.content.Context;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

/**
 * Shows the scheme import error as a long toast; a duration of 1 equals Toast.LENGTH_LONG.
 */
class FileIntentParser$1$1 implements Runnable {
    public final FileIntentParser$1 owner;

    public FileIntentParser$1$1(FileIntentParser$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FileIntentParser$1 outer = this.owner;
        Context context = outer.parser.activity;
        Toast.makeText(context, context.getString(R.string.scheme_import_error), 1).show();
    }
}
