/*
 * Shows the road restriction settings as a list whose adapter also handles item clicks. It saves
 * the vehicle profiles when the page pauses and hides the menu groups of the other route info
 * pages.
 */
package com.altevo.navigator.routeinfo;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.ListFragment;

import com.altevo.navigator.vehiclesmanager.RoadRestrictionsAdapter;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;

public class RouteSetupFragment extends ListFragment
{
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // create the restrictions list
        RoadRestrictionsAdapter adapter = new RoadRestrictionsAdapter( getActivity(), true );
        setListAdapter( adapter );
        getListView();
        // The adapter also serves as the item click listener.
        getListView().setOnItemClickListener( adapter );

        // remove divider
        getListView();
        getListView().setDivider( null );
        getListView();
        // A null divider together with zero height removes the separator lines between rows.
        getListView().setDividerHeight( 0 );

        setHasOptionsMenu( true );
    }

    @Override
    public void onPause()
    {
        VehiclesProfile.getInstance().saveProfiles();
        // Profiles are saved before the active one is selected again by its own name.
        VehiclesProfile.getInstance().selectProfile( VehiclesProfile.getInstance().getActiveProfileName(), false );

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu )
    {
        // The shared options menu carries groups for the routing points and itinerary pages; both
        // are hidden while this page prepares the menu.
        menu.setGroupVisible( R.id.group_routing_points, false );
        menu.setGroupVisible( R.id.group_itinerary,false );
        super.onPrepareOptionsMenu( menu );
    }
}
