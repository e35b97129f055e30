/*
 * Acts on the answer to the delete question for the selected scheme. Yes removes the scheme from
 * the holder, clears the selection and saves. It then drops any day or night scheme preference
 * that still names the deleted id and rebuilds the list. No does nothing.
 */
package com.altevo.navigator.scheme_editor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

/**
 * Confirmed deletion of the selected scheme. A deleted day or night scheme setting returns to the
 * default scheme.
 */
class SchemeEditorDeleteListener implements CommonDlgs.onQuestionButton
{
  public final SchemeEditorActionListener parent;

  public SchemeEditorDeleteListener(SchemeEditorActionListener parent)
  {
    this.parent = parent;
  }

  @Override
  public void onPositive()
  {
    SchemeEditorActivity activity = parent.listener.activity;
    // The id is read first because selectedScheme is cleared just below, and the preference checks
    // still need it.
    String id = activity.holder.selectedScheme.id;
    activity.holder.deleteScheme(activity.holder.selectedScheme);
    activity.holder.selectedScheme = null;
    activity.holder.save();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor e = prefs.edit();
    // The getString defaults match only when the deleted id equals them; removing a key that is
    // not set changes nothing.
    if (id.equals(prefs.getString(activity.getString(R.string.cfg_mpv_day_color_scheme), "default_olp")))
      e.remove(activity.getString(R.string.cfg_mpv_day_color_scheme));
    if (id.equals(prefs.getString(activity.getString(R.string.cfg_mpv_night_color_scheme), "dk_nite_olp")))
      e.remove(activity.getString(R.string.cfg_mpv_night_color_scheme));
    // apply writes both removals in one edit, in the background.
    e.apply();
    activity.list.setAdapter(activity.new SchemeListAdapter(activity.self, activity.holder.getSchemes()));
  }

  @Override
  public void onNegative()
  {
  }
}
