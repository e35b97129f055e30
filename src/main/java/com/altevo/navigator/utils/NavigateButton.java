package com.altevo.navigator.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The navigate / stop button of the menu: its text with an icon above it.
 */
public class NavigateButton extends AppCompatButton
{
    public NavigateButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setIcon(int drawableId)
    {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }
}
