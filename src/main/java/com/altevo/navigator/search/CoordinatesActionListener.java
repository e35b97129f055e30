/*
 * Handles a tap in a dialog of coordinate actions: the tapped row index picks an action id from a
 * string-array resource, and a MapActivity.ResultCreator is built with that action, the stored
 * coordinates and the title.
 */
package com.altevo.navigator.search;

import android.content.DialogInterface;
import android.util.Pair;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

class CoordinatesActionListener
    implements DialogInterface.OnClickListener
{

    public final SearchCenterCoordinatesFragment fragment;

    public final Pair coordinates;
    public final String title;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SearchCenterCoordinatesFragment searchFragment = fragment;
        String[] actionIds = searchFragment.getResources().getStringArray(R.array.result_coords_actions_ids);
        // The pair's second element is passed before its first, and both are cast to Integer, so
        // the pair must hold Integers or the cast throws ClassCastException.
        new MapActivity.ResultCreator(searchFragment.getActivity(), actionIds[which], (Integer)coordinates.second, (Integer)coordinates.first, -1, 0.0D, title, null, true);
    }

    public CoordinatesActionListener(SearchCenterCoordinatesFragment searchFragment, Pair pair, String s)
    {
        fragment = searchFragment;
        coordinates = pair;
        title = s;
    }
}
