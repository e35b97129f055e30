/*
 * Handles a click on a scheme row by storing that scheme as holder.selectedScheme and opening an
 * action menu. The menu's item order is the index order that SchemeEditorActionListener dispatches
 * on, so the two must change together.
 */
package com.altevo.navigator.scheme_editor;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.scheme_editor.io.Scheme;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Opens the context menu for the clicked scheme
 */
class SchemeEditorItemClickListener implements AdapterView.OnItemClickListener
{
  public final SchemeEditorActivity activity;

  public SchemeEditorItemClickListener(SchemeEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    // selectedScheme is set before the menu opens; SchemeEditorActionListener acts on it.
    // get selected scheme
    activity.holder.selectedScheme = (Scheme) adapter.getItemAtPosition(position);
    // context menu
    AlertDialog.Builder menuBuilder = new AlertDialog.Builder(activity.self);
    menuBuilder.setTitle(activity.getString(R.string.choose_action));
    ArrayList<String> menuOptions = new ArrayList<String>();
    menuOptions.add(activity.getString(R.string.scheme_edit));
    menuOptions.add(activity.getString(R.string.scheme_clone));
    menuOptions.add(activity.getString(R.string.scheme_rename));
    menuOptions.add(activity.getString(R.string.scheme_export));
    menuOptions.add(activity.getString(R.string.scheme_import_day));
    menuOptions.add(activity.getString(R.string.scheme_import_night));
    // the default schemes cannot be deleted
    if (activity.holder.selectedScheme.id.compareTo("default") != 0 && activity.holder.selectedScheme.id.compareTo("default_olp") != 0) {
      menuOptions.add(activity.getString(R.string.scheme_delete));
    }
    // The clicked row's view is passed along; the action listener uses its context and resources
    // to write preferences.
    menuBuilder.setItems((CharSequence[]) menuOptions.toArray(new String[0]), new SchemeEditorActionListener(this, view));
    menuBuilder.create().show();
  }
}
