package com.altevo.navigator.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A small dialog that only shows the progress view its user adds.
 */
public class SmallProgress extends Dialog {
    public SmallProgress(Context context, int themeResId) {
        super(context, themeResId);
    }
}
