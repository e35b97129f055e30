package com.altevo.navigator.scheme_editor;

import com.altevo.navigator.utils.CommonDlgs;

/**
 * Name typed for a copy of the selected scheme: the copy is added, stored and listed.
 */
class SchemeEditorCloneListener implements CommonDlgs.onInputButton
{
  public final SchemeEditorActionListener parent;

  public SchemeEditorCloneListener(SchemeEditorActionListener parent)
  {
    this.parent = parent;
  }

  @Override
  public void onInput(String input)
  {
    if (input == null || input.trim().isEmpty())
      return;
    SchemeEditorActivity activity = parent.listener.activity;
    activity.holder.selectedScheme = activity.holder.cloneScheme(activity.holder.selectedScheme, input);
    activity.holder.save();
    activity.list.setAdapter(activity.new SchemeListAdapter(activity.self, activity.holder.getSchemes()));
  }
}
