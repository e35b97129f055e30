/*
 * Shows the recorded GPS files as a selectable list. On view creation it gathers .gpx and .nmea
 * names from their two directories, sorts them, and builds one ArrayList shared by the fragment
 * and its adapter. Taps go to FileItemClickListener and long-press multi-select to
 * FilesMultiChoiceListener, and both edit that shared list and the adapter's selection in place.
 * getFilePath maps a bare name back to its directory.
 */
package com.altevo.navigator.gps.io;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GpsDataFragment extends Fragment {

    public NavigatorApplication app;

    public ListView listView;
    public GpsDataListAdapter adapter;
    public ArrayList files;

    public final String getFilePath(String file)
    {
        String filePath = "";
        // The extension test ignores case using Locale.US, so TRACK.GPX resolves under the gpx
        // directory. A name with neither extension yields the empty string.
        if (file.toLowerCase(Locale.US).endsWith(".gpx"))
            filePath = new File(app.ioManager.gpxDirectory, file).getAbsolutePath();
        else if (file.toLowerCase(Locale.US).endsWith(".nmea"))
            filePath = new File(app.ioManager.nmeaDirectory, file).getAbsolutePath();
        return filePath;
    }

    public final void sortFiles() {
        if (files != null && files.size() >= 2)
            Collections.sort(files, new NewestFirstComparator());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        app = NavigatorApplication.instance;

        View rootView = inflater.inflate(R.layout.fragment_gps, container, false);

        // A new list is built on each view creation, so it reflects the files currently on disk.
        files = new ArrayList();
        files.addAll(IOManager.listFiles(app.ioManager.gpxDirectory, ".gpx"));
        files.addAll(IOManager.listFiles(app.ioManager.nmeaDirectory, ".nmea"));
        sortFiles();

        listView = (ListView) rootView.findViewById(android.R.id.list);

        // empty view must be a ViewStub
        ViewStub emptyView = (ViewStub) rootView.findViewById(R.id.empty);
        emptyView.setOnInflateListener(new EmptyListInflateListener());
        listView.setEmptyView(emptyView);

        adapter = new GpsDataListAdapter(getActivity(), R.layout.lv_gps_record, files);
        adapter.allSelected = false;
        // The adapter gets the same list object as items, so changes made through fragment.files
        // appear in the adapter without copying.
        adapter.items = files;
        adapter.checkedItems = new SparseBooleanArray();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new FileItemClickListener(this));

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new FilesMultiChoiceListener(this, rootView));
        return rootView;
    }
}
