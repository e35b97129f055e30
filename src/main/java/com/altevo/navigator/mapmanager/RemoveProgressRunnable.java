/*
 * Carries a removal step's label and progress values. When run, it writes them to the remover's
 * fragment: the text after the localized removing prefix, then the bar's maximum and position.
 */
package com.altevo.navigator.mapmanager;

import com.altevo.navigator_pro_truck.R;

class RemoveProgressRunnable implements Runnable
{
	//parent
	public final RemoverData remover;
	//this args
	public final String text;
	public final int max;
	public final int progress;
	
	public RemoveProgressRunnable(RemoverData remover, final String text, final int max, final int progress)
	{
		this.remover  = remover;
		this.text     = text;
		this.max      = max;
		this.progress = progress;
	}
	
	@Override
	public final void run()
	{
		if (remover.fragment != null)
		{
			remover.fragment.progressTextView.setText(remover.fragment.getResources().getString(R.string.text_removing) + ": " + text);
			// The maximum is set before the progress, so the new position is measured against the
			// new range.
			remover.fragment.progressBar.setMax(max);
			remover.fragment.progressBar.setProgress(progress);
		}
	}
}
