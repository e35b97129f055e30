/*
 * Opens the My Places screen in add-favourite mode for the point held by the owning name listener,
 * passing the entered name. coords[0] is sent as longitude and coords[1] as latitude, and
 * elevation is always sent as 0.0. The fragment's host activity starts the screen for a result
 * with request code 10.
 */
package com.altevo.navigator.map;

import android.content.Intent;

import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator_pro_truck.R;

/**
 * Start the Favourites activity with given name
 */
class FavouriteAddRunnable implements Runnable {
    public final FavouriteNameListener owner;
    public final String name;

    public FavouriteAddRunnable(FavouriteNameListener _owner, final String name1) {
        owner = _owner;
        name = name1;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.parent.fragment.getActivity(), MyPlacesActivity.class);
        intent.putExtra(owner.parent.fragment.getString(R.string.extra_lon), owner.coords[0]);
        intent.putExtra(owner.parent.fragment.getString(R.string.extra_lat), owner.coords[1]);
        intent.putExtra(owner.parent.fragment.getString(R.string.extra_name), name);
        intent.putExtra(owner.parent.fragment.getString(R.string.extra_elevation), 0.0);
        intent.putExtra(owner.parent.fragment.getString(R.string.extra_add_favourite), true);
        owner.parent.fragment.getActivity().startActivityForResult(intent, 10);
    }
}
