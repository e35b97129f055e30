/*
 * Shows an int as a slider with its number beside it: the slider's callback keeps the text current
 * and forwards only user moves to the listener, so setValue from code does not echo back. setMax
 * sets the upper end; the lower end is 0.
 */
package com.altevo.navigator.scheme_editor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A number edited with a slider (0 to max) and shown beside it; the listener hears every change
 * the user makes.
 */
public class ValueView extends LinearLayout
{
	public interface ValueChangedListener
	{
		void onValueChanged(ValueView view, int value);
	}

	public final SeekBar seekBar;
	public final TextView valueText;
	public ValueChangedListener listener;

	public ValueView(Context context)
	{
		this(context, null);
	}

	public ValueView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		seekBar = new SeekBar(context);
		valueText = new TextView(context);
		valueText.setMinEms(3);
		valueText.setGravity(Gravity.END);
		// Weight 1 with zero width gives the slider all the room the number (at least three ems,
		// right-aligned) leaves.
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		valueText.setText("0");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				valueText.setText(Integer.toString(progress));
				if (fromUser && listener != null)
					listener.onValueChanged(ValueView.this, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
			}
		});
	}

	public void setMax(int max)
	{
		seekBar.setMax(max);
	}

	/** Values beyond the range (e.g. the open zoom bounds) show at its ends. */
	public void setValue(int value)
	{
		// Clamped to 0..max, e.g. max 20 and value 25 shows 20; the text is set here too since the
		// callback does not come when the progress stays the same.
		seekBar.setProgress(Math.max(0, Math.min(value, seekBar.getMax())));
		valueText.setText(Integer.toString(seekBar.getProgress()));
	}

	public int getValue()
	{
		return seekBar.getProgress();
	}

	public void setValueChangedListener(ValueChangedListener listener)
	{
		this.listener = listener;
	}
}
