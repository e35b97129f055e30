/*
 * Makes a RecyclerView into a horizontal carousel that highlights the item nearest its centre.
 * setupCarousel installs a horizontal LinearLayoutManager, queues a CarouselLayoutRunnable and
 * sets the adapter. colorItems recolours the views whose ids were given to setViewsToChangeColor,
 * in every visible child.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator_pro_truck.R;

/**
 * Recyclerview styled as horizontal carousel, whose items switch background color (white/grey)
 */
public class HorizontalCarouselRecyclerView extends RecyclerView {

    public final int whiteColor;
    public final int greyColor;
    public int[] viewsToChangeColor;
    public static final int defaultValue = 0;

    public HorizontalCarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        whiteColor = context.getColor(R.color.white_90);
        greyColor= context.getColor(R.color.grey_800);
    }

    /**
     * Sets what views should change color property, views: R.id.***
     * @param viewsToChangeColor views to change their bkg color
     */
    public void setViewsToChangeColor(int[] viewsToChangeColor) {
        this.viewsToChangeColor = viewsToChangeColor;
    }

    public final void setupCarousel(RecyclerView.Adapter adapter)
    {
        // horizontal orientation
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // post() queues the runnable on the view's message queue, so it runs after this method
        // returns and after the adapter below is set.
        post(new CarouselLayoutRunnable(this));

       setAdapter(adapter);
    }

    /** The item nearest the centre gets the white colour, the others grey (views viewsToChangeColor). */
    public final void colorItems()
    {
        // Until ids are set by setViewsToChangeColor, nothing is recoloured.
        if (viewsToChangeColor == null)
            return;
        int center = getWidth() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Distance is measured from the child's horizontal midpoint to the view's centre. With
            // width 1000 the centre is 500, and a child spanning 400 to 600 has distance 0. The
            // strict comparison keeps the first child on ties.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < best)
            {
                best = distance;
                nearest = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int color = child == nearest ? whiteColor : greyColor;
            for (int id : viewsToChangeColor)
            {
                View v = child.findViewById(id);
                // Text views get the opposite colour to backgrounds: the nearest item has grey
                // text and a white background, and the others have white text and grey
                // backgrounds.
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(child == nearest ? greyColor : whiteColor);
                else if (v != null)
                    v.setBackgroundColor(color);
            }
        }
    }
}
