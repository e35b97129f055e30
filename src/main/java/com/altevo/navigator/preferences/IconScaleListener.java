/*
 * Drives live feedback for the icon scale seek bar of MapScaleDialogFragment, which installs it
 * only when its listener field is set. Every progress change passes this listener and the code 2
 * to a DriveMessageRunnable on a new thread. A touch drag clears the dialog background and hides
 * the text and line rows until the touch ends.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.altevo.navigator_pro_truck.R;

class IconScaleListener
        implements SeekBar.OnSeekBarChangeListener {

    public final MapScaleDialogFragment fragment;

    public final LinearLayout leftLayout;

    public final LinearLayout rightLayout;

    public IconScaleListener(
            MapScaleDialogFragment fragment, LinearLayout leftLayout, LinearLayout rightLayout) {
        this.fragment = fragment;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A new thread is started for every progress event, and the fromUser flag is not checked.
        Thread thread = new Thread(new DriveMessageRunnable(this, 2));
        thread.start();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Only the icon row stays visible during the drag; onStopTrackingTouch undoes exactly
        // these three changes.
        Window window = fragment.getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Window window = fragment.getDialog().getWindow();
        Context ctx = fragment.getContext();
        window.setBackgroundDrawable(ctx.getDrawable(R.drawable.dialog_default));
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
    }
}
