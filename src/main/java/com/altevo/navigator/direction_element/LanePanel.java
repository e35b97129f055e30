package com.altevo.navigator.direction_element;

import android.content.Context;
import android.util.AttributeSet;

import com.altevo.navigator.RtgNav;

/**
 * The lane picture shown during navigation; RtgNav hands in its bitmap data.
 */
public class LanePanel extends DirectionElement implements RtgNav.LaneListener
{
    public LanePanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
