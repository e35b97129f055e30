package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altevo.navigator.map.HUD;

/**
 * A text view that is drawn upside down while the head-up display is shown mirrored (to be read
 * in its reflection on the windscreen), as the other HUD views are.
 */
public class MirroredTextView extends AppCompatTextView
{
    public MirroredTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (HUD.hudShown && HUD.isMirrored(getContext()))
        {
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
