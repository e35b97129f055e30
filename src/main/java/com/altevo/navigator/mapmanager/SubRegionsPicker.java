/*
 * Lists the sub-regions held in the static regions field through SubRegionsListAdapter and reports
 * its own detachment to the static closedListener. Both static fields are shared by every instance
 * and must be set before the fragment is attached.
 */
package com.altevo.navigator.mapmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

public class SubRegionsPicker extends ListFragment {

    public static RegionsExpandableListAdapter.RegionsList regions;
    public static SubRegionsPickerClosedListener closedListener;

    public interface SubRegionsPickerClosedListener {
        void onClosed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, once the activity exists, because the adapter inflates its rows through
        // getActivity().
        SubRegionsListAdapter adapter = new SubRegionsListAdapter(getActivity(), R.layout.downloader_regions_child, regions);
        adapter.activity = getActivity();
        adapter.regions = regions;

        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.downloader_subregions, null);

        MpfcActivity.applyPaddingInsets(v.findViewById(R.id.root), true, true, null, getResources(), true);

        return v;
    }

    @Override
    public void onDetach() {
        // The listener stays set after it is called, so a later picker reports to the same
        // listener unless a caller replaces it.
        if (closedListener != null) closedListener.onClosed();
        super.onDetach();
    }
}
