/*
 * Deletes every file in the fragment's list once confirmed. Any file being recorded, or whose
 * delete fails, stays in the list, and the adapter is then given the shortened list.
 */
package com.altevo.navigator.gps.io;

import com.altevo.navigator.utils.CommonDlgs;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes all recorded files once the user confirms; the file being recorded stays.
 */
class DeleteAllFilesListener implements CommonDlgs.onQuestionButton {

    public final FileActionListener listener;

    public DeleteAllFilesListener(FileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPositive() {
        GpsDataFragment fragment = listener.listener.fragment;
        ArrayList kept = new ArrayList();
        for (Object file : fragment.files) {
            String path = fragment.getFilePath((String) file);
            // Short-circuit: a file being recorded is never passed to delete, and a file whose
            // delete returns false is also kept in the list.
            if (fragment.app.ioManager.recorder.isRecording(path) || !new File(path).delete())
                kept.add(file);
        }
        fragment.files.clear();
        fragment.files.addAll(kept);
        fragment.adapter.setItems(fragment.files);
    }
}
