/*
 * Lets the user choose the storage directory for navigator data. selectSingleDirectory skips the
 * choice when exactly one directory exists. Otherwise showDirectoryDialog lists the directories
 * after calling preselectCurrentDirectory. That method matches the installation's data directory
 * against the list to set selectedIndex and defaultIndex, and reports the default directory
 * through okListener before the user chooses. The single-choice and OK clicks go to listener
 * classes that are given this selector.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.CancelClickListener;
import unnamed.DialogClickHandler;
import unnamed.DonateClickListener;

public class DataPathSelector {

    /**
     * Index of the directory that holds the current data, or -1. It is only set on a match, so
     * otherwise it keeps its earlier value.
     */
    public int selectedIndex = -1;
    /**
     * Index checked when the list opens; preselectCurrentDirectory leaves it at 0 or above.
     */
    public int defaultIndex = -1;

    public interface OnOkListener {
        void onPathSelected(String path, Storage.Type type);
    }
    public final OnOkListener okListener;

    public DataPathSelector(OnOkListener okListener) {
        this.okListener = okListener;
    }

    public final boolean selectSingleDirectory() {
        ArrayList<Storage.Directory> suitable_dirs = Storage.getStorageDirectories();

        // Zero or several directories both return false, and then the caller must offer a choice.
        if (suitable_dirs.size() == 1) {
            // selection of single data directory
            String selectedDataDir = suitable_dirs.get(0).file.getPath();
            Storage.Type selectedDataType = suitable_dirs.get(0).type;
            okListener.onPathSelected(selectedDataDir, selectedDataType);
            return true;
        }
        else {
            return false;
        }
    }

    public final void showDirectoryDialog(Context context) {
        // Also reports the default path to okListener before the dialog appears.
        preselectCurrentDirectory();

        // The indexes were computed from a separate getStorageDirectories call, so they line up
        // with this list only while that call returns the same order.
        ArrayList<Storage.Directory> suitable_dirs = Storage.getStorageDirectories();

        // the description of the current directory is built separately
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < suitable_dirs.size(); i++) {
            Storage.Directory dir = suitable_dirs.get(i);
            if (i == selectedIndex)
                items.add(Storage.buildDescription(dir.type, dir.file, true));
            else
                items.add(dir.description);
        }

        ArrayList<CharSequence> items2 = new ArrayList<>();
        for (String item : items) {
            // Descriptions are parsed as HTML, so markup in them renders in the list.
            CharSequence item_html = Html.fromHtml(item);
            items2.add(item_html);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.seldata_title);
        builder
            .setSingleChoiceItems(items2.toArray(new CharSequence[items2.size()]), defaultIndex, new DialogClickHandler(this, 4));
        builder
            .setPositiveButton(android.R.string.ok, new DonateClickListener(2, this, suitable_dirs));
        builder
            .setNegativeButton(android.R.string.cancel, new CancelClickListener(4));
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
        // Buttons exist only after show(), so the state is set here. Example: when the current
        // data directory and the default are both entry 1, OK starts disabled.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selectedIndex < 0 || defaultIndex != selectedIndex);  // OK only if the preselected directory is not the current one
    }

    public final void preselectCurrentDirectory() {
        ArrayList<Storage.Directory> suitable_dirs = Storage.getStorageDirectories();

        String current_data_dir_path = "";
        NavigatorApplication app = NavigatorApplication.instance;
        // Normalises the data directory for comparison: "/sdcard/navigator/" loses the trailing
        // slash and then "/navigator", giving "/sdcard".
        if (app.getInstallation() != null && app.getInstallation().dataDir != null) {
            current_data_dir_path = app.getInstallation().dataDir.toString();
            if (current_data_dir_path.endsWith("/"))
                current_data_dir_path = current_data_dir_path.substring(0,current_data_dir_path.length() - 1);
            if (current_data_dir_path.endsWith("/navigator"))
                current_data_dir_path = current_data_dir_path.substring(0, current_data_dir_path.length() - "/navigator".length());
        }

        for (int di = 0; di < suitable_dirs.size(); di++) {
            String dd_path = suitable_dirs.get(di).file.getPath();
            if (dd_path.endsWith("/"))
                dd_path = dd_path.substring(0, dd_path.length() - 1);
            if (dd_path.equals(current_data_dir_path)) {
                selectedIndex = di;
                break;
            }
        }

        // Starts from -1 so that only a match or the fallback below sets it.
        defaultIndex = -1;

        File parent_dir = null;
        if (app.getInstallation() != null && app.getInstallation().dataDir != null) {
            parent_dir = app.getInstallation().dataDir;
            if (parent_dir != null) {
                String full_path = parent_dir.getAbsolutePath();
                // The parent of the data directory, e.g. "/sdcard/navigator" gives "/sdcard", is
                // compared with each storage path trimmed of its trailing slash.
                parent_dir = new File(full_path.substring(0, full_path.lastIndexOf("/")));
            }
        }

        if (parent_dir != null) {
            String default_data_dir_path = parent_dir.getAbsolutePath();

            for (int di = 0, dct = suitable_dirs.size(); di < dct; di++) {
                String dd_path = suitable_dirs.get(di).file.getPath();
                if (dd_path.endsWith("/"))
                    dd_path = dd_path.substring(0, dd_path.length() - 1);
                if (default_data_dir_path.equals(dd_path)) {
                    defaultIndex = di;
                    break;
                }
            }
        }
        // Expects at least one storage directory: with none, get(0) below throws
        // IndexOutOfBoundsException.
        if (defaultIndex < 0)
            defaultIndex = 0; // fall back to the first directory

        // report the preselected directory
        String selectedDataDir = suitable_dirs.get(defaultIndex).file.toString();
        Storage.Type selectedDataType = suitable_dirs.get(defaultIndex).type;

        // Reports the default, which is not necessarily the current directory at selectedIndex.
        okListener.onPathSelected(selectedDataDir, selectedDataType);
    }
}
