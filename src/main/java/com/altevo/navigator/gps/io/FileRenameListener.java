/*
 * Renames a file from the input dialog: the trimmed text replaces the base name, keeping the same
 * directory and extension. On success the fragment's list entry is replaced, re-sorted and handed
 * back to the adapter.
 */
package com.altevo.navigator.gps.io;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;

/**
 * Renames a recorded file to the typed name; the folder and the extension stay.
 */
class FileRenameListener implements CommonDlgs.onInputButton {

    public final FileActionListener listener;
    public final String directory;
    public final String name;
    public final String format;

    public FileRenameListener(FileActionListener listener, String directory, String name, String format) {
        this.listener = listener;
        this.directory = directory;
        this.name = name;
        this.format = format;
    }

    @Override
    public void onInput(String text) {
        if (text == null) return;
        String newName = text.trim();
        // Blank input or an unchanged name does nothing. Example: "  trip " against name "trip"
        // trims to "trip" and returns.
        if (newName.isEmpty() || newName.equals(name)) return;
        GpsDataFragment fragment = listener.listener.fragment;
        File source = new File(directory, name + format);
        File target = new File(directory, newName + format);
        // names with a path separator, or taken names, are refused
        if (newName.contains(File.separator) || target.exists() || !source.renameTo(target)) {
            CommonDlgs.createWarningDialogByRes(fragment.getActivity(), R.string.text_failed).show();
            return;
        }
        // The entry is found by its old name plus extension. If it is absent, only the sort and
        // the adapter refresh run.
        int index = fragment.files.indexOf(name + format);
        if (index >= 0) fragment.files.set(index, newName + format);
        fragment.sortFiles();
        fragment.adapter.setItems(fragment.files);
    }
}
