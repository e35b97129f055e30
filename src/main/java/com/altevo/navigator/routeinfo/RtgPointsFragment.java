package com.altevo.navigator.routeinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.DnDListView;
import com.altevo.navigator_pro_truck.R;

/**
 * The routing points page of the route info: start, waypoints and destination. A tap on a
 * waypoint enables or disables it; points are reordered by dragging.
 */
public class RtgPointsFragment extends ListFragment
{
    /** Host told about the page; the route info activity. */
    public interface OnFloatingActionButtonVisibilityListener
    {
    }

    public RtgPointsAdapter adapter = null;
    public OnFloatingActionButtonVisibilityListener fabVisibilityListener = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_rtgpoints, container, false );
        ListView listView = rootView.findViewById( android.R.id.list );

        adapter = new RtgPointsAdapter( getActivity(), RtgPointsAdapter.Mode.ROUTING_POINTS );
        listView.setAdapter( adapter );
        listView.setEmptyView( rootView.findViewById( R.id.empty ) );

        // Dragging a row moves the routing point.
        if ( listView instanceof DnDListView )
        {
            DnDListView dnd = (DnDListView) listView;
            dnd.setDropListener( ( from, to ) -> {
                adapter.moveItem( from, to );
                dnd.invalidateViews();
            } );
        }
        return rootView;
    }

    /** A tap on a row toggles the waypoint, as its check box does (ListFragment owns the list's click listener). */
    @Override
    public void onListItemClick( ListView l, View v, int position, long id )
    {
        adapter.toggleItemChecked( v, true );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        reloadPoints();
    }

    /** Shows the routing points as the navigation holds them now. */
    public final void reloadPoints()
    {
        if ( adapter == null )
            return;
        adapter.rebuildItems( RtgNav.getInstance().getRoutingPoints(), true );
        if ( getView() != null )
            getListView().invalidateViews();
    }
}
