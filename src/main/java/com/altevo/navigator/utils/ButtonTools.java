/*
 * Button built from XML attributes that shows at most two lines of text, ellipsized at the end,
 * keeps the text's own casing and tints its background grey.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.altevo.navigator_pro_truck.R;

/**
 * Description:
 * Button with up to two lines of ellipsized text and a grey tinted background
 */

public class ButtonTools extends AppCompatButton {
    public ButtonTools(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(2);
        setAllCaps(false);
        TypedValue tva = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tva, true);
        Drawable background = getBackground();
        // SRC_IN keeps the background's shape and alpha but replaces its colour with grey. The
        // theme must give the button a background, because a null one would throw here.
        background.setColorFilter(ctx.getColor(R.color.quantum_grey800), PorterDuff.Mode.SRC_IN);

    }
}
