/*
 * Image button on a stroked rounded background whose image size and measured size depend on two
 * flags fixed at construction: a tablet layout, and a display wider than it is tall. onMeasure
 * sizes the view from the image's intrinsic size, and onDraw sets the image bounds to a centred
 * inset box within that size. Both choose the smaller figures when the device is not a tablet and
 * is in landscape. Both methods read the image set on the view and need one to be present.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageButton;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

/**
 * Description:
 * Image button with a stroked background whose image is drawn inset
 */

public class ButtonWithBackground extends AppCompatImageButton {
    public final boolean IS_TABLET;
    public final boolean IS_LANDSCAPE_PHONE;
    public ButtonWithBackground(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        IS_TABLET = getResources().getString(R.string.layout_info).contains("tablet");
        // This is read once from the display metrics, so after a rotation the flag changes only if
        // the view is created again.
        IS_LANDSCAPE_PHONE = displayMetrics.widthPixels > displayMetrics.heightPixels;

        setBackground(getResources().getDrawable(R.drawable.rounded_window_white_stroke, NavigatorApplication.instance.getTheme()));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable img = getDrawable();
        // The bounds run from w(1-s)/2 to w(1+s)/2, a box s times the intrinsic size centred
        // within it. For a 100 px image this gives 25..75 at s = 0.5 and 15..85 at s = 0.7.
        if(!IS_TABLET && IS_LANDSCAPE_PHONE )
        {
            float scale = 0.5f;
            img.setBounds((int)((img.getIntrinsicWidth()*(1-scale))*0.5f), (int)((img.getIntrinsicHeight()*(1-scale))*0.5f), (int)(img.getIntrinsicWidth()*(1+scale)*0.5f), (int)(img.getIntrinsicHeight()*(1+scale)*0.5f));
        }
        else {
            float scale = 0.7f;
            img.setBounds((int)((img.getIntrinsicWidth()*(1-scale))*0.5f), (int)((img.getIntrinsicHeight()*(1-scale))*0.5f), (int)(img.getIntrinsicWidth()*(1+scale)*0.5f), (int)(img.getIntrinsicHeight()*(1+scale)*0.5f));
        }
        // The drawable with its new bounds is assigned again before super draws it.
        setImageDrawable(img);
        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces whatever super computed from the measure specs. A 100 × 100 image measures
        // 65 × 65 on a landscape phone and 75 × 100 otherwise.
        if(!IS_TABLET && IS_LANDSCAPE_PHONE)
            setMeasuredDimension((int) (getDrawable().getIntrinsicWidth()*0.65), (int)(getDrawable().getIntrinsicHeight()*0.65));
        else        setMeasuredDimension((int) (getDrawable().getIntrinsicWidth()*0.75f), getDrawable().getIntrinsicHeight());
    }


}
