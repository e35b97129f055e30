/*
 * parsedData comes from the "gpx_struct" argument, so it returns when the fragment is re-created.
 * importListener is a plain field the caller must set. The dialog numbers each point and shows its
 * name with the position, or the position alone. The user confirms the whole set with OK; no
 * single point is chosen.
 */
package com.altevo.navigator.gps.io;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator_pro_truck.R;

import java.util.Locale;

/**
 * Lists the routing points of an opened file ("gpx_struct": RoutingParsedData) and hands them to
 * importListener when the user confirms.
 */
public class RoutingPointsImportDialogFragment extends DialogFragment {

    /** Receives the routing points the user chose to import. */
    public interface OnRoutingPointsImportListener {
        void onRoutingPointsImport(RoutingParsedData data);
    }

    public OnRoutingPointsImportListener importListener;
    public RoutingParsedData parsedData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) parsedData = (RoutingParsedData) args.getSerializable("gpx_struct");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int count = parsedData != null ? parsedData.points.size() : 0;
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            GPXWaypointData p = parsedData.points.get(i);
            String pos = String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
            // Point 1 named "Depot" at 52.1, 4.3 reads "1. Depot (52.10000, 4.30000)"; unnamed, it
            // reads "1. 52.10000, 4.30000".
            lines[i] = (i + 1) + ". " + (p.name != null && !p.name.isEmpty() ? p.name + " (" + pos + ")" : pos);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.gpx_import);
        builder.setItems(lines, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        // With no points there is no OK button, so the listener never receives an empty set.
        if (count > 0) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (importListener != null) importListener.onRoutingPointsImport(parsedData);
            });
        }
        return builder.create();
    }
}
