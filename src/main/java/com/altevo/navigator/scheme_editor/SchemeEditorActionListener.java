/*
 * Carries out the action picked from a scheme's context menu, acting on holder.selectedScheme,
 * which SchemeEditorItemClickListener sets before the menu opens. The which index must match that
 * menu's order: edit, clone, rename, export, set as day scheme, set as night scheme, delete.
 * Delete exists only for non-default schemes. Clone, rename and delete open dialogs whose own
 * listeners receive this object. Export writes the scheme to a file and offers it through a share
 * chooser. The day and night choices store the scheme id in preferences and rebuild the list.
 */
package com.altevo.navigator.scheme_editor;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.altevo.navigator.Base;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.scheme_editor.io.Scheme;
import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;

/**
 * Handles the action chosen in the context menu of a scheme
 */
class SchemeEditorActionListener implements DialogInterface.OnClickListener
{
  public final SchemeEditorItemClickListener listener;
  public final View view;

  public SchemeEditorActionListener(SchemeEditorItemClickListener listener, View view)
  {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which)
  {
    SchemeEditorActivity activity = this.listener.activity;
    // Every choice is ignored while the holder is not ready, without any message to the user.
    if (activity.holder.ready) {
      if (which == 0) {
        if (Base.logLevel >= 2) {
          LogCore.instance.info("SchemeEditorActivity - edit scheme");
        }
        activity.startActivity(new Intent(activity.self, CategoriesActivity.class));
      }
      if (which == 1) {
        CommonDlgs.createInputDialogByRes(activity.self, R.string.scheme_clone, R.string.scheme_rename_msg, activity.holder.selectedScheme.name,
            new SchemeEditorCloneListener(this)).show();
      }
      if (which == 2) {
        CommonDlgs.createInputDialogByRes(activity.self, R.string.scheme_rename, R.string.scheme_rename_msg, activity.holder.selectedScheme.name,
            new SchemeEditorRenameListener(this)).show();
      }
      if (which == 3)
      {
        if (Base.logLevel >= 2)
        {
          LogCore.instance.info("SchemeEditorActivity - export scheme");
        }
        DataHolder holder = activity.holder;
        // The export file is written while holding the holder's lock; any failure, including a
        // missing style file, shows the exception text and returns before anything is shared.
        synchronized (holder) {
          File schemeFile = new File(holder.application.getInstallation().dataDir, "navigator.mtheme");
          File styleFile = new File(holder.application.getInstallation().dataDir, "default_album.style");
          try {
            // Only the selected scheme is exported, wrapped in a one-element array.
            Scheme[] schemes = { holder.selectedScheme };
            SchemeIO.exportSchemes(schemeFile.getPath(), schemes, new FileInputStream(styleFile));
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.self, e.toString(), Toast.LENGTH_LONG).show();
            return;
          }
        }
        NavigatorApplication app = (NavigatorApplication) activity.self.getApplication();
        String authority = activity.getString(R.string.app_file_provider);
        Uri localUri = Uri.fromFile(new File(app.getInstallation().dataDir, "navigator.mtheme"));
        // FileProvider turns the file into a content URI; the authority string must match a
        // provider declared for the app, and getUriForFile throws IllegalArgumentException if the
        // file lies outside that provider's configured paths.
        Uri fileUri = FileProvider.getUriForFile(app, authority, new File(localUri.getPath()));
        // share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // generic type
        shareIntent.setType("*/*");
        shareIntent.addFlags(524288);
        // pass the file URI to target app
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        try
        {
          // If no app can handle the chooser, the ActivityNotFoundException is caught and reported
          // as a toast.
          activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)), 21);
        }
        catch (ActivityNotFoundException ignored)
        {
          if (Base.logLevel >= 2) {
            LogCore.instance.warning("SchemeEditorActivity - no app for scheme export");
          }
          Toast.makeText(activity.self, activity.getString(R.string.no_share_app), Toast.LENGTH_LONG).show();
        }
      }
      if (which == 4)
      {
        // get the selected schemes name
        String name = activity.holder.selectedScheme.id;
        // The scheme id, not its display name, is stored; apply writes asynchronously, and
        // rebuilding the adapter refreshes the day and night labels because getView rereads these
        // preferences.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this.view.getContext()).edit();
        prefs.putString(this.view.getResources().getString(R.string.cfg_mpv_day_color_scheme), name);
        prefs.apply();
        // refresh
        activity.list.setAdapter(activity.new SchemeListAdapter(activity.self, activity.holder.getSchemes()));
      }
      if (which == 5)
      {
        // get the selected schemes name
        String name = activity.holder.selectedScheme.id;
        // Same steps as the day choice, but under the night-scheme key.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this.view.getContext()).edit();
        prefs.putString(this.view.getResources().getString(R.string.cfg_mpv_night_color_scheme), name);
        prefs.apply();
        // refresh
        activity.list.setAdapter(activity.new SchemeListAdapter(activity.self, activity.holder.getSchemes()));
      }
      if (which == 6) {
        // Deletion happens only after the user confirms in this question dialog.
        CommonDlgs.createQuestionDialogByRes(activity.self, R.string.cfg_scheme_editor, R.string.scheme_delete_question, R.string.text_yes, R.string.text_no, -1,
            new SchemeEditorDeleteListener(this)).show();
      }
    }
  }
}
