/*
 * Runs the list's multi-select action mode, tracking long-press selection in the adapter's
 * checkedItems and showing the count in the mode title. The menu offers delete, a select-all
 * toggle and save. Delete asks for confirmation and hands off to DeleteSelectedFilesListener,
 * while save collects the checked paths into GPXExport and opens a folder picker. Ending the mode
 * clears the selection and the select-all flag.
 */
package com.altevo.navigator.gps.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import androidx.activity.ComponentActivity;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

class FilesMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    public final GpsDataFragment fragment;
    public final View view;

    public FilesMultiChoiceListener(GpsDataFragment fragment, View view) {
        this.fragment = fragment;

        this.view = view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Toggles from the adapter's own record rather than the checked argument, and removes the
        // key instead of storing false. That keeps checkedItems.size() equal to the selection
        // count: checking rows 2 and 5 gives 2.
        if (fragment.adapter.checkedItems.get(position))
            fragment.adapter.checkedItems.delete(position);
        else
            fragment.adapter.checkedItems.put(position, true);

        fragment.adapter.notifyDataSetChanged();

        mode.setTitle(fragment.getString(R.string.x_selected, fragment.adapter.checkedItems.size()));
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_gps_records_multichoice, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the menu changes after creation, so false reports no update.
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            CommonDlgs.createYesNoDialogByRes(fragment.getContext(), 0, R.string.gps_files_delete_selected_question,
                    new DeleteSelectedFilesListener(this, mode)).show();
        } else if (item.getItemId() == R.id.menu_select_all) {
            GpsDataListAdapter adapter = fragment.adapter;
            // Select all works as a toggle: a second press empties the selection while the mode
            // stays open.
            if (adapter.allSelected) {
                adapter.checkedItems.clear();
                adapter.allSelected = false;
            }
            else {
                for (int i = 0; i < adapter.items.size(); i++) {
                    // Marks every position from 0 to items.size() - 1, so 4 items give keys 0 to
                    // 3.
                    adapter.checkedItems.put(i, true);
                }
                adapter.allSelected = true;
            }
            adapter.notifyDataSetChanged();

            if (adapter.allSelected) {
                mode.setTitle(R.string.selected_all);
            } else {
                mode.setTitle(fragment.getString(R.string.x_selected, adapter.checkedItems.size()));
            }
        } else if (item.getItemId() == R.id.menu_save) {

            SparseBooleanArray sparseBooleanArray = fragment.adapter.checkedItems;

            // Stays empty when nothing is selected (select all pressed twice keeps the mode open):
            // the folder's result handler iterates it.
            ArrayList<String> filesPath = new ArrayList<>();

            if (sparseBooleanArray.size() > 0) {

                filesPath = new ArrayList<>(sparseBooleanArray.size());

                // Entries are only ever put as true, so each key taken here is a checked row.
                for (int i = 0; i < sparseBooleanArray.size(); i++) {

                    String filePath = fragment.getFilePath(((String) fragment.files.get(sparseBooleanArray.keyAt(i))));

                    filesPath.add(filePath);
                }
            }

            ComponentActivity activity = fragment.getActivity();

            Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

            // The paths travel through a static field because the tree picker returns only the
            // chosen folder. Request code 11 marks this save.
            GPXExport.exportedFiles = filesPath;
            activity.startActivityForResult(intent2, 11);
        } else
            return false;
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // A fresh array and a cleared flag make the next action mode start with no rows checked.
        fragment.adapter.checkedItems = new SparseBooleanArray();
        fragment.adapter.allSelected = false;
        fragment.adapter.notifyDataSetChanged();
    }
}
