package com.altevo.navigator.preferences;

import android.widget.SeekBar;

/**
 * State of a seek-bar value dialog: the OK handler (unnamed.DialogClickHandler 9) reads the seek
 * bar and hands the value to the listener preference.
 */
public class SeekBarValueDlg
{
	/** Receiver of the chosen value. */
	public interface NewValueListener
	{
	}

	public NewValueListener listener;
	public String title;
	public int value;
	public int maxValue;
	public SeekBar seekBar;
}
