/*
 * Restyles a bar button from theme attributes of the current map activity, so that its background,
 * text color and top icon tint follow whether it is enabled and whether it is focused, hovered or
 * pressed. Every state change re-runs the same restyling: construction, focus change, hover
 * change, touch down, touch release or cancel, and enabling or disabling. Text wraps to at most
 * two lines and is cut with an ellipsis at the end, and its size depends on whether a tablet
 * layout is in use.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

public class ButtonBar extends AppCompatButton {
    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        updateAppearance(false, isEnabled());
    }

    public void updateAppearance(boolean focus_hover, boolean enabled) {
        boolean isTablet;
        Context mapActivity;

        // Colors are resolved from the map activity's theme rather than this view's own context.
        // While no map activity exists, nothing is restyled and the button keeps its current look.
        mapActivity = MapActivity.instance;
        if (mapActivity == null)
            return;

        String info = getResources().getString(R.string.layout_info);
        // A layout_info string that contains "tablet" selects 16sp text below; any other value
        // gives 9sp.
        isTablet = info.contains("tablet");
        TypedValue typedValue;

        // The highlight background is used only when the button is both enabled and focused,
        // hovered or pressed. Every other combination uses the bar background.
        if (focus_hover && enabled) {
            typedValue = new TypedValue();
            mapActivity.getTheme().resolveAttribute(R.attr.background_color, typedValue, true);
            this.setBackgroundDrawable(new ColorDrawable(typedValue.data));
        }
        else {
            typedValue = new TypedValue();
            mapActivity.getTheme().resolveAttribute(R.attr.bar_btn_background, typedValue, true);
            this.setBackgroundDrawable(new ColorDrawable(typedValue.data));
        }

        int attrInt;
        // Text color is primary when the button is enabled and highlighted, the menu text color
        // when it is enabled but idle, and the disabled color otherwise.
        if (enabled)
            if (focus_hover)
                attrInt = R.attr.colorPrimary;
            else
                attrInt = R.attr.menu_btn_text;
        else
            attrInt = R.attr.disabled;
        typedValue = new TypedValue();
        mapActivity.getTheme().resolveAttribute(attrInt, typedValue, true);
        setTextColor(typedValue.data);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 16 : 9);
        setMaxLines(2);

        // Index 1 of the compound drawables is the top drawable.
        Drawable drw = getCompoundDrawables()[1];
        if (drw != null) {
            // The else branch reuses typedValue, which still holds the text color resolved above,
            // so the icon is tinted like the text in every state.
            if (enabled && focus_hover) {
                mapActivity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                drw.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
            }
            else
                drw.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

            drw.mutate();
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previousFocusedRect) {
        updateAppearance(focused, this.isEnabled());
        super.onFocusChanged(focused, direction, previousFocusedRect);
    }

    @Override
    public final void onHoverChanged(boolean focused) {
        updateAppearance(focused, this.isEnabled());
        super.onHoverChanged(focused);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Pressing shows the highlight, and releasing or cancelling restores the idle look.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateAppearance(true, this.isEnabled());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            updateAppearance(false, this.isEnabled());
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Restyling happens before the superclass stores the new value, so the new value is passed
        // in directly because isEnabled would still report the old one here.
        updateAppearance(false, enabled);
        super.setEnabled(enabled);
    }
}
