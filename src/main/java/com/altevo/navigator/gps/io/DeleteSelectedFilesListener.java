/*
 * Handles the answer to the delete-selected question: on yes it deletes each checked file that is
 * not being recorded, compacts the fragment's file list and ends the action mode. The no and
 * don't-ask answers do nothing.
 */
package com.altevo.navigator.gps.io;

import android.util.SparseBooleanArray;
import android.view.ActionMode;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

class DeleteSelectedFilesListener implements CommonDlgs.onQuestionButton {

    public final FilesMultiChoiceListener listener;
    public final ActionMode actionMode;


    public DeleteSelectedFilesListener(FilesMultiChoiceListener listener, ActionMode actionMode) {
        this.listener = listener;

        this.actionMode = actionMode;
    }

    @Override
    public final void onNo() {
    }

    @Override
    public void onYes() {
        GpsDataFragment fragment = listener.fragment;
        SparseBooleanArray sparseBooleanArray = fragment.adapter.checkedItems;
        // Keys of checkedItems are list positions, and only entries whose value is true count.
        for (int i = 0; i < sparseBooleanArray.size(); i++)
            if (sparseBooleanArray.valueAt(i) == true) {
                String deleteFile = (String) fragment.files.get(sparseBooleanArray.keyAt(i));
                String filePath = fragment.getFilePath(deleteFile);

                if (!fragment.app.ioManager.recorder.isRecording(filePath)) {
                    new File(filePath).delete();
                    // The slot is nulled rather than removed so later keys still point at the
                    // right names: in [a,b,c,d] with b and d checked, removing b would shift d to
                    // position 2.
                    fragment.files.set(sparseBooleanArray.keyAt(i), null);
                    // immediate reflection to UI
                }
                else
                    CommonDlgs.createWarningDialogByRes(listener.view.getContext(), R.string.cannot_delete_recorded_file).show();
            }

        ArrayList listName = new ArrayList();
        for (Object file : fragment.files)
            if (file != null)
                listName.add(file);

        // The list is refilled in place rather than replaced, so the adapter keeps holding the
        // same list object.
        fragment.files.clear();
        fragment.files.addAll(listName);

        // update listview
        fragment.adapter.setItems(fragment.files);
        // The old positions no longer match the compacted list, so the selection starts empty.
        fragment.adapter.checkedItems = new SparseBooleanArray();
        fragment.adapter.notifyDataSetChanged();

        actionMode.finish();
    }


    @Override
    public void onDontAskAgain(boolean bool) {


    }
}
