/*
 * Preference holding an integer that is changed through a seek-bar dialog; the row's widget area
 * shows the current value as a percentage. The limits come from the android:max and
 * android:defaultValue XML attributes. Binding stores the row view and draws the persisted value.
 * A click opens an AlertDialog whose seek bar starts at the current progress, with a
 * SeekBarValueDlg that has this preference as its listener.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.altevo.navigator_pro_truck.R;

import java.util.Locale;

import unnamed.CancelClickListener;
import unnamed.DialogClickHandler;

public class SeekBarPreference extends androidx.preference.Preference
        implements Preference.OnPreferenceClickListener, SeekBarValueDlg.NewValueListener
{
    /**
     * Row view from the latest bind; updateValueLabel reads it, so it may only run after
     * onBindViewHolder.
     */
    public View parent;

    /**
     * Range of values
     */
    public final int maxValue;

    /**
     * Defalt value if no value stored
     */
    public final int defaultValue;

    public SeekBarPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        // If an attribute is missing, the maximum falls back to 255 and the default to 160.
        maxValue = t.getInt(0, 255);
        t.recycle();

        t = context.obtainStyledAttributes( attrs, new int[]{android.R.attr.defaultValue} );
        defaultValue = t.getInt(0, 160);
        t.recycle();

        setOnPreferenceClickListener(this); // set self as listener for preference-click events
    }

    public final void updateValueLabel(int g)
    {
        progress = g;

        TextView valueTextView = new TextView(getContext());
        // The percentage is taken against 255 with integer division: a value of 160 gives
        // 16000/255 = 62%.
        valueTextView.setText( String.format(Locale.getDefault(), "%d%%", progress*100/255) );
        valueTextView.setTypeface( valueTextView.getTypeface(), Typeface.BOLD);

        LinearLayout layout = parent.findViewById( android.R.id.widget_frame );
        int count = layout.getChildCount();
        layout.setVisibility( View.VISIBLE );
        // Old labels are removed first, so repeated binds or updates leave a single label.
        if (count > 0)
            layout.removeViews( 0, count );

        layout.addView(valueTextView);
        layout.setMinimumWidth(0);
    }

    /**
     * Last value shown in the label; it presets the dialog's seek bar.
     */
    public int progress;

    /** Stores the value (persistInt is protected). */
    public final void persistValue(int value)
    {
        persistInt(value);
    }

    @Override
    public boolean onPreferenceClick( Preference preference )
    {
        SeekBarValueDlg dlg = new SeekBarValueDlg();
        dlg.listener = this;
        dlg.title = getTitle().toString();
        dlg.value = progress;
        dlg.maxValue = maxValue;

        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        View view = inflater.inflate( R.layout.dialog_seekbar, null, true );
        builder.setView( view );
        builder.setTitle( dlg.title );
        dlg.seekBar = view.findViewById( R.id.valueSeekBar );
        dlg.seekBar.setMax( dlg.maxValue );
        dlg.seekBar.setProgress( dlg.value );
        builder.setPositiveButton( android.R.string.ok, new DialogClickHandler( dlg, 9 ) );
        builder.setNegativeButton( android.R.string.cancel, new CancelClickListener( 0 ) );
        builder.create().show();

        return true;
    }

    @Override
    public void onBindViewHolder( @NonNull PreferenceViewHolder holder )
    {
        super.onBindViewHolder( holder );

        parent = holder.itemView;
        // Shows the stored value, or defaultValue if nothing has been persisted yet.
        updateValueLabel( getPersistedInt(defaultValue) );
    }
}
