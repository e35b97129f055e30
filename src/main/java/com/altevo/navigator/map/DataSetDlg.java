/*
 * Lets the user pick the free or the commercial map dataset in one of two forms, chosen by
 * startMode before the dialog is created: two image buttons at start-up, or a radio group with an
 * OK button among the preferences. Either form reports the choice to listener and closes. A
 * checkbox is tied to the cfg_show_dataset preference, inverted in start mode, and cancelling the
 * start-mode dialog ends the process.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

/**
 *  Dataset (free or commercial) selection dialog.
 */
public class DataSetDlg extends AlertDialog
{
  public DataSetDlg( Context context, int themeResId )
  {
    super( context, themeResId );
  }

  // in start mode, show only the 2 images
  // otherwise show the radio group and the OK button
  public boolean startMode;

  public interface onClick
  {
  }

  /**
   * Each button casts this to DatasetChoiceCallback, so it must implement that interface or the
   * cast throws ClassCastException.
   */
  public onClick listener;

  public RadioGroup datasetGroup;

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    int layoutId = startMode ? R.layout.dialog_dataset_start : R.layout.dialog_dataset_preferences;
    View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId,null,false);

    this.setView( view );

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getContext() );
    // No stored value counts as "earth_osm", so free is preselected; any other stored string
    // selects commercial.
    boolean free_earth = sp.getString(getContext().getString(R.string.cfg_saved_dataset),"earth_osm").equals( "earth_osm" );

    setCancelable(true);

    if ( startMode )
    {
      ImageButton button = (ImageButton)view.findViewById(R.id.free);
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ((DatasetChoiceCallback)listener).onFreeDataset();
          dismiss();
        }
      });
      button = (ImageButton)view.findViewById(R.id.commercial);
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ((DatasetChoiceCallback)listener).onCommercialDataset();
          dismiss();
        }
      });
    }
    else
    {
      setTitle(R.string.dataset_fullscreen_caption);

      setButton(BUTTON_POSITIVE,getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
          // Any id other than free selects commercial, including -1 when no radio button is
          // checked.
          int index = datasetGroup.getCheckedRadioButtonId();

          if ( index == R.id.free )
            ((DatasetChoiceCallback)listener).onFreeDataset();
          else
            ((DatasetChoiceCallback)listener).onCommercialDataset();
          dismiss();
        }
      });

      datasetGroup = (RadioGroup)view.findViewById(R.id.group);
      // Preselects the stored dataset so that pressing OK without a change keeps it.
      datasetGroup.check( free_earth ? R.id.free : R.id.commercial);
    }

    CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
    // Start mode shows the preference inverted: a stored true leaves the box unchecked, and
    // checking it stores false.
    if ( startMode )
      checkBox.setChecked(!sp.getBoolean(getContext().getString(R.string.cfg_show_dataset), true));
    else
      checkBox.setChecked(sp.getBoolean(getContext().getString(R.string.cfg_show_dataset), true));

    // The listener is attached after setChecked, so setting the initial state does not write the
    // preference back.
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
      {
        SharedPreferences.Editor sp_editor = PreferenceManager.getDefaultSharedPreferences(DataSetDlg.this.getContext()).edit();
        if ( startMode )
          sp_editor.putBoolean(getContext().getString(R.string.cfg_show_dataset),!isChecked);
        else
          sp_editor.putBoolean(getContext().getString(R.string.cfg_show_dataset),isChecked);
        // apply saves asynchronously, so the click is not blocked by disk writes.
        sp_editor.apply();
      }
    });

    setOnCancelListener( new OnCancelListener()
    {
      @Override
      public void onCancel( DialogInterface dialog )
      {
        if ( startMode )
        {
          // Cancelling the start-up choice exits the whole process; in preference mode a cancel
          // only closes the dialog.
          System.exit( 0 );
        }
      }
    } );

    // Called last because AlertDialog builds its content from the view, title and button set
    // above.
    super.onCreate( savedInstanceState );
  }
}
