/*
 * Renames the selected scheme to the trimmed input, saves the holder and rebuilds the list adapter
 * from the current schemes. Null or blank input is ignored.
 */
package com.altevo.navigator.scheme_editor;

import com.altevo.navigator.utils.CommonDlgs;

/**
 * New name typed for the selected scheme (its id, which the settings store, stays).
 */
class SchemeEditorRenameListener implements CommonDlgs.onInputButton
{
  public final SchemeEditorActionListener parent;

  public SchemeEditorRenameListener(SchemeEditorActionListener parent)
  {
    this.parent = parent;
  }

  @Override
  public void onInput(String input)
  {
    if (input == null || input.trim().isEmpty())
      return;
    SchemeEditorActivity activity = parent.listener.activity;
    // Trimmed, so "  Night  " is stored as "Night".
    activity.holder.selectedScheme.name = input.trim();
    activity.holder.save();
    activity.list.setAdapter(activity.new SchemeListAdapter(activity.self, activity.holder.getSchemes()));
  }
}
