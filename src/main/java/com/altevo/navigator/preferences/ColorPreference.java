/*
 * Preference row that shows a colour swatch. Tapping it opens ColorSelectDialog seeded with the
 * current colour, and a newly chosen colour is persisted as an int and painted into a 100x100
 * bitmap on the preview. The default colour and the title come from the PreferenceAttrs attributes
 * in XML. Each bind reloads the persisted colour, and onColorChanged draws into the preview view
 * captured during binding.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.altevo.navigator.R;
import com.altevo.navigator.scheme_editor.ColorSelectDialog;

public class ColorPreference extends Preference implements Preference.OnPreferenceClickListener, ColorSelectDialog.NewColorListener
{
    public final int defaultColor;
    public final String title;
    public int selectedColor;
    public Bitmap colorBitmap;
    public ImageView colorPreviewView;
    public TextView titleView;

    public ColorPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(colorBitmap == null){
            // A single bitmap per preference is reused. eraseColor refills it whenever the colour
            // changes.
            colorBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }

        setOnPreferenceClickListener(this);

        // attribute 18 holds the default color, attribute 34 the title
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceAttrs);
        // The attribute must hold a string that Color.parseColor accepts, such as "#FF0000".
        // Otherwise parseColor throws and the preference cannot be created.
        defaultColor = Color.parseColor(array.getString(18));
        title = array.getString(34);
        array.recycle();
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference)
    {
        ColorSelectDialog dlg = new ColorSelectDialog();
        int color = selectedColor;
        dlg.mode = 0;
        // The original and current colours both start as the selected colour, so the dialog opens
        // showing no change.
        dlg.originalColor = color;
        dlg.currentColor = color;
        dlg.listener = this;
        dlg.createDialog(getContext()).show();

        return true;
    }

    @Override
    public void onColorChanged(int mode, int color)
    {
        // Picking the same color again does nothing, so nothing is stored.
        if (color != selectedColor)
        {
            selectedColor = color;
            colorBitmap.eraseColor(selectedColor);
            // colorPreviewView is assigned in onBindViewHolder, so this path relies on the row
            // having been bound first.
            colorPreviewView.setImageBitmap(colorBitmap);
            persistInt(selectedColor);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        colorPreviewView = (ImageView) holder.itemView.findViewById(com.altevo.navigator_pro_truck.R.id.colorPreview);
        titleView = (TextView) holder.itemView.findViewById(com.altevo.navigator_pro_truck.R.id.textViewTitle);
        // The colour is re-read on every bind, so the persisted value, or defaultColor when
        // nothing is stored, replaces any in-memory selection.
        selectedColor = getPersistedInt(defaultColor);
        colorBitmap.eraseColor(selectedColor);
        colorPreviewView.setImageBitmap(colorBitmap);
        titleView.setText(title);
    }
}
