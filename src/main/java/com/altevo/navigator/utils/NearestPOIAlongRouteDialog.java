/*
 * Shows the places found along the route in a list dialog, where a tapped place becomes a via
 * point or stops being one. rows() puts the via points first, then the found places not already
 * among them. The adapter gets that list when the dialog is built and again after each toggle. The
 * dialog never edits results or waypoints itself: it reports each choice to selectListener, and
 * the next rows() shows whatever changed in those lists.
 */
package com.altevo.navigator.utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.map.NearestPoiRouteDialogAdapter;
import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * The places found along the route and the via point chosen among them. A place is made the via
 * point or removed as one; another category can be chosen, or the panel hidden.
 */
public class NearestPOIAlongRouteDialog extends DialogFragment implements NearestPoiRouteDialogAdapter.OnListItemClickListener
{
    /** Told what the user chose in the dialog. */
    public interface NearestPOIAlongRouteDialogListener
    {
        void onResultAdded(RealtimeNearestResult result);

        void onResultRemoved(RealtimeNearestResult result);

        void onCategoryRequested();

        void onNearestPoiHidden();
    }

    /**
     * The lists passed in are kept as they are rather than copied, so later changes to them show
     * on the next rows() call; a null argument becomes a new empty list.
     */
    public final ArrayList<RealtimeNearestResult> results;
    public final ArrayList<RealtimeNearestResult> waypoints;
    public NearestPOIAlongRouteDialogListener selectListener = null;
    public NearestPoiRouteDialogAdapter adapter = null;

    /**
     * The no-argument form the framework uses to recreate the fragment; it starts with two empty
     * lists.
     */
    public NearestPOIAlongRouteDialog()
    {
        this(new ArrayList<>(), new ArrayList<>());
    }

    public NearestPOIAlongRouteDialog(ArrayList<RealtimeNearestResult> results, ArrayList<RealtimeNearestResult> waypoints)
    {
        this.results = results != null ? results : new ArrayList<>();
        this.waypoints = waypoints != null ? waypoints : new ArrayList<>();
    }

    /** The via points first, then the places found that are not via points. */
    public final ArrayList<RealtimeNearestResult> rows()
    {
        ArrayList<RealtimeNearestResult> rows = new ArrayList<>(waypoints);
        // contains compares with equals, so a found place equal to a via point is listed once,
        // among the via points: waypoints [B] and results [A, B, C] give [B, A, C].
        for (RealtimeNearestResult r : results)
            if (!rows.contains(r))
                rows.add(r);
        return rows;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter only exists from here on, so a toggle before the dialog is built refreshes
        // nothing.
        adapter = new NearestPoiRouteDialogAdapter();
        adapter.context = requireContext();
        adapter.results = rows();
        adapter.itemClickListener = this;
        list.setAdapter(adapter);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.nearest_caption)
                .setView(list)
                .setNeutralButton(R.string.pref_poitypes, (dialog, which) -> {
                    if (selectListener != null)
                        selectListener.onCategoryRequested();
                })
                .setNegativeButton(R.string.near_poi_distance_hide, (dialog, which) -> {
                    if (selectListener != null)
                        selectListener.onNearestPoiHidden();
                })
                .setPositiveButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onWaypointToggle(RealtimeNearestResult item)
    {
        // With no listener nothing is reported and navPointId is left unchanged, but the list
        // below is still rebuilt.
        if (selectListener != null)
        {
            if (item.isWaypoint())
            {
                selectListener.onResultRemoved(item);
                // no longer a via point
                item.navPointId = -1;
            }
            else
                selectListener.onResultAdded(item);
        }
        // The list follows the new via point.
        if (adapter != null)
        {
            // A new rows() list lets a via point the listener added or removed move into or out of
            // the top part.
            adapter.results = rows();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RealtimeNearestResult item)
    {
        onWaypointToggle(item);
    }
}
