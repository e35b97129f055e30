/*
 * Dialog for checking map files. It builds an AlertDialog from the dialog_check_mcas layout and
 * keeps its progress bars, info text and start button as public fields, so the start listener and
 * the check task can update them. onStart puts the dialog back into its initial-info state each
 * time it starts. badMcaFiles collects the files that failed the check, and McaCheckResultRunnable
 * and McaCheckFailedCallback read it.
 */
package com.altevo.navigator.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

public class CheckMcasDialogFragment extends DialogFragment
{
	public enum Status
	{
		INITIAL_INFO,
		CHECKING_MCAS,
		FINISHED
	}
	
	/**
	 * Set to INITIAL_INFO in onStart and to FINISHED by McaCheckResultRunnable.
	 */
	public Status status;
	
	public       ArrayList<String>            files = new ArrayList<>();
	public final ArrayList<File>              badMcaFiles = new ArrayList<>();

	public ProgressBar progressBar;
	public ProgressBar waitingProgressBar;
	public TextView infoText;
	public Button startButton;
	
	/**
	 * Set to true by McaCheckFailedCallback when the dialog is dismissed after a failed check.
	 */
	public boolean checkStopped;
	public boolean checkRunning = false;

	/**
	 * Evaluated when the fragment is constructed, so NavigatorApplication.instance must already
	 * exist at that time.
	 */
	public final Installation installation = NavigatorApplication.instance.getInstallation();

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		LayoutInflater inflater = getLayoutInflater();
		// The root is null because the AlertDialog takes the view through setView.
		View view = inflater.inflate( R.layout.dialog_check_mcas, null );

		AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
		builder.setView( view );
		builder.setTitle( R.string.mca_check_title );

		progressBar = view.findViewById( R.id.progress_bar );

		waitingProgressBar = view.findViewById( R.id.waiting_progress );
		waitingProgressBar.setVisibility( View.GONE );

		infoText = view.findViewById( R.id.text );

		Button skipButton = view.findViewById( R.id.skip );
		skipButton.setText( R.string.map_toolbar_short_skip_waypoint );
		// The skip button gets its text but stays hidden in this dialog.
		skipButton.setVisibility( View.GONE );

		startButton = (Button)view.findViewById( R.id.button );
		startButton.setOnClickListener( new StartCheckClickListener( this ) );

		return builder.create();
	}

	@Override
	public void onStart()
	{
		// The views exist here because onCreateDialog runs before onStart. Resetting them before
		// super.onStart means the dialog is shown already in its initial state.
		progressBar.setVisibility( View.GONE );
		waitingProgressBar.setVisibility( View.GONE );

		infoText.setText( R.string.mca_check_info );
		status = Status.INITIAL_INFO;

		startButton.setText( R.string.mca_check_start );
		setCancelable( true );

		super.onStart();
	}
}
