/*
 * Carries out the action picked from a file's context menu, using the path, row view and list
 * position captured when the row was tapped. Most branches work through the owning
 * GpsDataFragment: returning a result to the calling activity, starting a replay thread on the
 * shared Player, opening rename or confirm dialogs, deleting from disk and from the shared file
 * list, or launching share, save and info screens. Rename and single delete first ask the recorder
 * and show a warning instead for a file being recorded.
 */
package com.altevo.navigator.gps.io;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;

/**
 * Runs the action picked in the file context menu. "which" is the index into the items array built
 * in FileItemClickListener.
 */
class FileActionListener implements DialogInterface.OnClickListener {

    public final FileItemClickListener listener;

    public final String filePath;
    public final View view;
    public final int position;


    public FileActionListener(FileItemClickListener listener, String filePath, View view, int position) {
        this.listener = listener;

        this.filePath = filePath;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        String name;
        String format;
        Intent intent;
        ComponentActivity activity;

        switch (which)
        {
            // Any index outside 0 to 7 falls through here and does nothing.
            default:
                // A wrong option is selected.
                break;
            case 0: // show on map

                // The path and the gps flag go back as the activity result, and the activity is
                // then finished so the caller receives them.
                intent = new Intent();
                intent.putExtra(listener.fragment.getString(R.string.extra_name), filePath);
                intent.putExtra(listener.fragment.getString(R.string.extra_gps), true);

                // Activity finished ok, return the data
                listener.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                listener.fragment.getActivity().finish(); // go to map

                break;

            case 1: // replay

                intent = new Intent();
                intent.putExtra(listener.fragment.getString(R.string.extra_gps), true);
                listener.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                listener.fragment.getActivity().finish(); // go to map

                // start replay
                GpsDataFragment fragment = listener.fragment;
                Player player = fragment.app.ioManager.player;
                Context context = fragment.getContext();
                // The disconnect, the status change and the new thread all happen under the
                // player's lock, so the synchronized Player methods see Starting together with the
                // new thread.
                synchronized (player)
                {
                    player.gps.disconnect(true);
                    player.status = Player.Status.Starting;
                    player.thread = new ReplayThread(player, context, filePath);
                    player.thread.start();
                }

                break;

            case 2: // Rename

                if (listener.fragment.app.ioManager.recorder.isRecording(filePath))
                {
                    CommonDlgs.createWarningDialogByRes(view.getContext(), R.string.cannot_rename_recorded_file).show();
                }
                else
                {
                    File fl = new File(filePath);

                    // Splits name and extension at the last dot, so a dotless name or one with a
                    // leading dot keeps the whole name and gets an empty extension. For
                    // /x/gpx/track1.gpx this gives name track1 and format .gpx.
                    int i = fl.getName().lastIndexOf('.');
                    name = (i > 0) ? fl.getName().substring(0, i) : fl.getName();
                    format = (i > 0) ? fl.getName().substring(i) : "";

                    String directory = fl.getPath();
                    // Cuts the name and extension off the end: the path has 17 characters, and 17
                    // - 6 - 4 = 7 gives the directory /x/gpx/ with its slash.
                    directory = directory.substring(0, fl.getAbsolutePath().length() - name.length() - format.length());

                    CommonDlgs.createInputDialogByRes(listener.fragment.getActivity(), 0, R.string.enter_new_name, name,
                            new FileRenameListener(this, directory, name, format)).show();
                }
                break;

            case 3: // delete file

                if (!listener.fragment.app.ioManager.recorder.isRecording(filePath))
                {
                    new File(filePath).delete();
                    // The same list backs the adapter, so removing by the tapped position drops
                    // the row at once.
                    listener.fragment.files.remove(position); // immediate reflection
                    listener.fragment.adapter.setItems(listener.fragment.files);
                }
                else
                {
                    CommonDlgs.createWarningDialogByRes(view.getContext(), R.string.cannot_delete_recorded_file).show();
                }

                break;

            case 4: // delete all files

                // Deletion waits for the yes answer, which DeleteAllFilesListener handles.
                CommonDlgs.createYesNoDialogByRes(listener.fragment.getActivity(), 0, R.string.gps_files_delete_all_question,
                        new DeleteAllFilesListener(this)).show();

                break;

            case 5: // export file (gpx)
                GPXExport.shareGpxFile(listener.fragment.getActivity(), filePath);
                break;

            case 6: // save as (gpx), gpx and nmea

                activity = listener.fragment.getActivity();

                // Without an attached activity there is nothing to launch the picker from.
                if (activity == null) return;

                final String fileName = new File(filePath).getName();

                Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
                exportIntent.setType("text/strings");
                exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);

                // The source path is kept in a static field because the create-document result
                // returns only the chosen target. Request code 10 marks this export.
                GPXExport.exportPath = filePath;
                activity.startActivityForResult(exportIntent, 10);

                break;

            case 7: // show file info

                ImportInfoDialogFragment importInfoDialogFragment = new ImportInfoDialogFragment();
                Bundle args = new Bundle();

                args.putString("real_path", filePath);

                args.putBoolean("import_enabled", false);       // disable import button

                importInfoDialogFragment.setArguments(args);
                importInfoDialogFragment.show(listener.fragment.getActivity().getSupportFragmentManager(), "ImportInfoDialogFragment");

                break;
        } // switch (which)
    }
}
