/*
 * Builds an ARGB colour picker in code. show fills a fresh instance with the caller's id, the
 * start colour and a listener, then creates and shows the dialog. Each of the four 0-255 sliders
 * owns one byte of currentColor. Moving a slider rewrites its byte and refreshes the new swatch
 * and the hex text, while the old swatch keeps the original colour. Only OK reports back, passing
 * mode and the final colour.
 */
package com.altevo.navigator.scheme_editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Colour picker: alpha, red, green and blue sliders with a swatch of the old and the new colour.
 * OK hands the colour to the listener with the mode (the caller's id, e.g. the view being edited).
 */
public class ColorSelectDialog
{
	public interface NewColorListener
	{
		void onColorChanged(int mode, int color);
	}

	public int mode;
	public int originalColor;
	public int currentColor;
	public NewColorListener listener;

	public static void show(Activity activity, int viewId, int color, NewColorListener listener)
	{
		ColorSelectDialog dlg = new ColorSelectDialog();
		dlg.mode = viewId;
		dlg.originalColor = color;
		dlg.currentColor = color;
		dlg.listener = listener;
		dlg.createDialog(activity).show();
	}

	public AlertDialog createDialog(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels; the 40 dp swatch height and 24 dp label width are scaled by the same
		// density.
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, 0);

		LinearLayout swatches = new LinearLayout(context);
		final View oldSwatch = new View(context);
		final View newSwatch = new View(context);
		oldSwatch.setBackgroundColor(originalColor);
		newSwatch.setBackgroundColor(currentColor);
		// Width 0 with weight 1 gives the two swatches equal halves of the row.
		swatches.addView(oldSwatch, new LinearLayout.LayoutParams(0, (int) (40 * density), 1));
		swatches.addView(newSwatch, new LinearLayout.LayoutParams(0, (int) (40 * density), 1));
		root.addView(swatches);

		final TextView hex = new TextView(context);
		// %08X prints all eight hex digits, alpha first, so 0xFF00FF00 shows as #FF00FF00.
		hex.setText(String.format("#%08X", currentColor));
		root.addView(hex);

		final String[] names = { "A", "R", "G", "B" };
		// Bit offsets of the A, R, G and B bytes in the ARGB int, matched to names by index.
		final int[] shifts = { 24, 16, 8, 0 };
		for (int i = 0; i < 4; i++)
		{
			final int shift = shifts[i];
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(names[i]);
			label.setMinWidth((int) (24 * density));
			SeekBar bar = new SeekBar(context);
			bar.setMax(255);
			// The slider starts at its channel's byte: for 0x80FF4000 and shift 16 it reads 0xFF,
			// which is 255.
			bar.setProgress((currentColor >>> shift) & 0xff);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Clears this channel's byte, then ORs in the new one. For example, shift 8
					// and progress 0x20 on 0xFF123456 give 0xFF122056. setMax(255) keeps progress
					// within one byte, so it never spills into the next channel.
					currentColor = (currentColor & ~(0xff << shift)) | (progress << shift);
					newSwatch.setBackgroundColor(currentColor);
					hex.setText(String.format("#%08X", currentColor));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			row.addView(label);
			row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			root.addView(row);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(root);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Without a listener, OK just closes the dialog.
				if (listener != null)
					listener.onColorChanged(mode, currentColor);
			}
		});
		// Cancel has no handler, so the dialog closes and the edited colour is dropped without a
		// callback.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
