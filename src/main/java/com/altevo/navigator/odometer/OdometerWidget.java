/*
 * Text view that shows one distance, formatted by Core.formatDistance with a digit count and the
 * unit system read once at construction.
 */
package com.altevo.navigator.odometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altevo.navigator.Core;
import com.altevo.navigator_pro_truck.R;

/**
 * Navigation info widget showing current total driven distances of odometers.
 */
public class OdometerWidget extends AppCompatTextView
{
    public float value;
    public boolean metricUnits;
    public int digits;

    public OdometerWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The layout editor has no app preferences, so setup stops here.
        if (isInEditMode())
            return;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Metric when the stored unit system is "1", which is also the default.
        metricUnits = prefs.getString(context.getString(R.string.cfg_app_unitsystem), "1").equals("1");

        setDigits(6);
        setValue(0.0f);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDigits(int digits)
    {
        // A zero or negative count is stored as 0. The current value is then reformatted with the
        // new count.
        if (digits > 0)
            this.digits = digits;
        else
            this.digits = 0;
        setValue(value);
    }

    public void setValue(float value)
    {
        this.value = value;

        setText(Core.formatDistance(value, digits, metricUnits, true));
        invalidate();
    }
}
