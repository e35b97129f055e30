/*
 * Composite menu entry that inflates an icon-and-text layout into itself, picks its label and icon
 * from its own view id, and colours both through setHighlighted. Focus, hover and touch callbacks
 * all call setHighlighted before passing the event to the superclass, so the highlight follows
 * whichever input is active. Colours are resolved through MapActivity.instance, so that static
 * instance must be set before any ButtonMenu is constructed, focused, hovered or touched.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

/**
 * Description:
 * Composite view consisting of an icon and text that can be highlighted
 */

public class ButtonMenu extends ConstraintLayout {
    /**
     * Both views are set once in the constructor from the inflated layout, and setHighlighted
     * recolours them later.
     */
    public final TextView titleView;
    public final ImageView iconView;

    public ButtonMenu(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

            // With this as root and attachToRoot true, the call returns the ButtonMenu itself, so
            // the findViewById calls below search the freshly inflated children.
            View view = LayoutInflater.from(ctx).inflate(R.layout.menu_button, this, true);
           titleView = view.findViewById(R.id.text);
           iconView = view.findViewById(R.id.icon);
            // The text size is 20 on tablet layouts and 14 otherwise, in scaled pixels, since
            // setTextSize(float) uses SP units.
            if(getResources().getString(R.string.layout_info).contains("tablet"))
            {
                titleView.setTextSize(20);
            }
            else{
                titleView.setTextSize(14);
            }
            // The day or night background is chosen only here, at construction.
            if(UIUtils.isDayTheme(getContext()))
                setBackgroundResource(R.drawable.rounded_window_light);
            else setBackgroundResource(R.drawable.rounded_window_white_15);

                // getId() already holds the android:id read from the XML attributes by the View
                // constructor, so the id selects label and icon. An id that matches none of the
                // branches keeps whatever text and image the inflated layout supplies.
                if(getId() == R.id.menu_map)
                {
                    titleView.setText(getResources().getString(R.string.menu_map));
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bigmenu_map));
                }
                else
                if(getId() == R.id.menu_routeinfo)
                {
                    titleView.setText(getResources().getString(R.string.menu_routeinfo));
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bigmenu_routeinfo));
                }
                else
                    if(getId() == R.id.menu_tools)
                    {
                        titleView.setText(getResources().getString(R.string.menu_tools));
                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bigmenu_tools));
                    }
                    else
                        if(getId() == R.id.menu_myplaces)
                        {
                            titleView.setText(getResources().getString(R.string.menu_myplaces));
                            iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bigmenu_myplaces));
                        }
                        else
                            if(getId() == R.id.menu_settings)
                            {
                                titleView.setText(getResources().getString(R.string.menu_settings));
                                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bigmenu_settings));
                            }
                            else
                            if(getId() == R.id.menu_coords_show_on_map)
                            {
                                titleView.setText(getResources().getString(R.string.show_on_map));
                                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_black_36dp));
                            }
                            else
                            if(getId() == R.id.menu_coords_navigate)
                            {
                                titleView.setText(getResources().getString(R.string.navigate));
                                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_navigate_36dp));
                            }

                            else
                                if(getId() == R.id.menu_coords_more)
                                {
                                    titleView.setText(getResources().getString(R.string.more));
                                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_more_vert_white_24dp));
                                }

        // Applies the unhighlighted colours once, so the button starts with the theme text colour
        // on both icon and label.
        setHighlighted(false);

    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // The highlight is set before super runs, so it is already in place when focus-change
        // listeners are notified.
        setHighlighted(gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final void onHoverChanged(boolean hovered) {
        setHighlighted(hovered);
        super.onHoverChanged(hovered);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The highlight is set on press and cleared on release or cancel. The event is always passed on to
        // super, so normal click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setHighlighted(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setHighlighted(false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both states start from the main_menu_btn_text theme colour: the icon gets it as a MULTIPLY
     * colour filter and the label as its text colour. When highlighted, the alpha is replaced with
     * 70 of 255 (about 27% opacity), so an opaque 0xFF202020 becomes 0x46202020 on both. When not
     * highlighted, the resolved colour is used with its own alpha.
     */
    public final void setHighlighted(boolean highlighted) {

            int textColor = MapActivity.instance.resolveThemeAttribute(R.attr.main_menu_btn_text);
            if (highlighted) {
                int brighterColor = ColorUtils.setAlphaComponent(textColor, 70);
                iconView.setColorFilter(brighterColor, PorterDuff.Mode.MULTIPLY);
                titleView.setTextColor(brighterColor);
            } else {
                iconView.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                textColor = MapActivity.instance.resolveThemeAttribute(R.attr.main_menu_btn_text);
                titleView.setTextColor(textColor);
            }

    }


}
