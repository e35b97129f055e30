/*
 * Opens the per-file action menu when a row of the GPS records list is tapped. It passes the
 * resolved path, the row view and its position to FileActionListener, which runs the chosen entry.
 */
package com.altevo.navigator.gps.io;

import android.view.View;
import android.widget.AdapterView;

import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator_pro_truck.R;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The owning fragment, through which FileActionListener reaches the file list and the
     * activity.
     */
    public final GpsDataFragment fragment;

    public FileItemClickListener(GpsDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, final View view, final int position, long id) {
        // The position indexes fragment.files, the same list the adapter draws from, so the name
        // matches the tapped row.
        String filePath = fragment.getFilePath((String) fragment.files.get(position));
        // The order of this array must match the case numbers in FileActionListener: 0 show on
        // map, 1 replay, 2 rename, 3 delete, 4 delete all, 5 export, 6 save as, 7 info.
        final String[] items = {fragment.getString(R.string.gps_file_show_on_map), fragment.getString(R.string.gps_file_replay),  fragment.getString(R.string.gps_file_rename), fragment.getString(R.string.gps_file_delete), fragment.getString(R.string.gps_file_delete_all),
                fragment.getString(R.string.export), fragment.getString(R.string.rtginfo_save), fragment.getString(R.string.gps_file_show_info)};

        ContextMenu.createContextMenu(fragment.getActivity(),
                fragment.getString(R.string.choose_action), items, new FileActionListener(this, filePath, view, position), null, -1).show();

    }
}
