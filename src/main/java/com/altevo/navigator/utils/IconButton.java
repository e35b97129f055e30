/*
 * Compound view that inflates the icon_button layout and shows an icon that can bounce. setIcon
 * sets the drawable and starts or cancels the bounce according to a user preference. The attach
 * and detach callbacks stop the animation while the view is off-screen and resume it afterwards.
 */
package com.altevo.navigator.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altevo.navigator_pro_truck.R;

public class IconButton extends ConstraintLayout {
    public final ImageView icon;
    public final Context context;
    public final ObjectAnimator jumpAnimator;
    private boolean jumping;

    public IconButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View v = LayoutInflater.from(this.context).inflate(R.layout.icon_button, this, true);

        this.icon = ((ImageView) v.findViewById(R.id.icon));
        // Moves the icon 20 pixels up and back with a bounce interpolator. It waits 500 ms before
        // starting, takes 2000 ms per cycle and repeats until cancelled.
        this.jumpAnimator = ObjectAnimator.ofFloat(this.icon, "translationY",  0, -20, 0);
        this.jumpAnimator.setInterpolator(new BounceInterpolator());
        this.jumpAnimator.setStartDelay(500);
        this.jumpAnimator.setDuration(2000);
        this.jumpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setIcon(int selector_id)
    {
        Drawable drawable = getResources().getDrawable(selector_id);
        this.icon.setImageDrawable(drawable);
        // The preference defaults to true, so the icon bounces unless the user has turned the
        // option off.
        if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.context.getString(R.string.cfg_app_jumping_vehicle_icon), true)) {
            this.jumping = true;
            this.jumpAnimator.start();
        }
        else {
            this.jumping = false;
            jumpAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // jumping records the choice made in setIcon, so an animation cancelled on detach restarts
        // on reattach only if it was enabled.
        if (this.jumping && !this.jumpAnimator.isStarted()) {
            this.jumpAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.jumpAnimator.cancel();
        super.onDetachedFromWindow();
    }

}
