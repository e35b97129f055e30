/*
 * Image button that, unless the layout_info string contains "tablet", shrinks everything it draws
 * to 80% and shifts it to stay centred before the normal image-button drawing runs. Focus and
 * touch events go straight to the superclass.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.altevo.navigator_pro_truck.R;

/**
 * Description:
 * Image button that is drawn scaled down on non-tablet layouts.
 */

public class ButtonImage extends AppCompatImageButton {
    public ButtonImage(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        if(getResources().getString(R.string.layout_info).contains("tablet"))
        {

        }
        else{
            //we need to shrink the drawable
            float scale = 0.79999995f;
            float ofsX = getWidth() * 0.1f * 1.25f;
            float ofsY = getHeight() * 0.1f * 1.25f;
            // Scaling comes first, so the translate below is measured in scaled units. On a 100 px
            // wide button the shift is 12.5 × 0.8 = 10 px, which leaves a 10 px margin on each
            // side of the 80 px content.
            canvas.scale(scale, scale);
            canvas.translate(ofsX, ofsY);
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return super.onTouchEvent(event);
    }

}
