/*
 * Asks the user for a star rating and a comment on one map sheet. The caller sets sheetId, version
 * and app before show(); onCreate inflates the dialog_rate layout, binds ratingBar and comment,
 * and registers the two buttons. The comment's prompt text is treated as empty both when the field
 * is tapped and when Rate is pressed.
 */
package com.altevo.navigator.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

public class RateDlg extends AlertDialog 
{
	public RatingBar ratingBar;
	public EditText comment;
	public String sheetId;
	public String version;
	public NavigatorApplication app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		final Resources resources = getContext().getResources();
		final LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_rate, null, true);
		// The view and buttons are registered before super.onCreate, which builds the dialog
		// layout from them.
		setView(view);

	    ratingBar = (RatingBar)view.findViewById(R.id.ratingbar);
	    
	    comment = (EditText)view.findViewById(R.id.comment);
	    comment.setOnClickListener(new View.OnClickListener() 
	    {
            public void onClick(View v) 
            {
            	// Remove prompt from EditText before entering comment.
        		if (comment.getText().toString().equals(resources.getString(R.string.rate_comment)))
        			comment.setText("");
            }
        });
	    

        setButton(BUTTON_POSITIVE, resources.getString(R.string.rate_rate), new OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
        		String commentText = comment.getText().toString();
	        	if (commentText.equals(resources.getString(R.string.rate_comment)))
	        		commentText = "";
	        	// The cast truncates, so a rating of 3.5 becomes 3.
	        	int rate = (int) ratingBar.getRating();
	        	
	        	Thread t = new Thread() 
	        	{
	        		public void run() 
	        		{
	        		}
	        	};
        		// join blocks this click handler until the thread's run returns, and only then is
        		// the dialog dismissed.
        		try
        		{
        			t.start();
        			t.join();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}

        		dialog.dismiss();
	        }
        });

        setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), new OnClickListener()
	    {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            }
        });

		super.onCreate(savedInstanceState);
	}

	/**
	 * A theme of 0, as RateActivity passes, lets AlertDialog fall back to the context's alert
	 * dialog theme.
	 */
	public RateDlg(Context context, int theme) 
	{
	    super(context, theme);
	}
}
