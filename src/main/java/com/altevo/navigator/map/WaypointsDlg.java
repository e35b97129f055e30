/*
 * Shows the current routing points in a confirmation dialog, where the user can reorder them by
 * drag and drop or remove them before confirming. onCreate builds the list from RtgNav's routing
 * points, and the drop and remove listeners edit the adapter or RtgNav and then redraw the list.
 * The positive button runs the caller's listener, and the negative one returns the map activity to
 * its previous state.
 */
package com.altevo.navigator.map;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.routeinfo.RtgPointsAdapter;
import com.altevo.navigator.utils.DnDListView;
import com.altevo.navigator_pro_truck.R;

public class WaypointsDlg extends AlertDialog {
    public final boolean navigateMode;
    public final Activity ownerActivity;
    public final DialogInterface.OnClickListener confirmListener;
    public RtgPointsAdapter adapter = null;
    public ListView listView = null;

    public WaypointsDlg(Activity activity, boolean navigate, DialogInterface.OnClickListener confirm) {
        super(activity, 0);
        ownerActivity = activity;
        // Holds the negation of the navigate argument; when it is true the positive button is
        // labelled as simulate, and the flag is also passed to the adapter when items are built.
        navigateMode = !navigate;
        confirmListener = confirm;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The view, title, icon and buttons are all set before super.onCreate, since AlertDialog
        // installs its content there.
        setOwnerActivity(ownerActivity);

        final View rootView = getLayoutInflater().inflate(R.layout.fragment_rtgpoints, null, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        adapter = new RtgPointsAdapter(getContext(), RtgPointsAdapter.Mode.CONFIRM_WAYPOINTS);
        adapter.rebuildItems(RtgNav.getInstance().getRoutingPoints(), navigateMode);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // Drag and drop works only when the layout supplies a DnDListView; a plain ListView gets
        // no listeners.
        if (listView instanceof DnDListView) {
            DnDListView dnd = (DnDListView) listView;
            dnd.setDropListener(dropListener);
            dnd.setRemoveListener(removeListener);
        }
        setView(rootView);

        setTitle(R.string.waypoints_caption);
        setIcon(R.drawable.ic_playlist_add_check_grey_24dp);

        setButton(BUTTON_POSITIVE, getContext().getResources().getText(navigateMode ? R.string.simulate : R.string.navigate), confirmListener);
        setButton(BUTTON_NEGATIVE, getContext().getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Back handling applies only when the owner is a MapActivity, but the map mode is
                // updated in either case.
                if (ownerActivity instanceof MapActivity)
                    ((MapActivity)ownerActivity).onMenuButtonBack();
                MapActivity.updateMapMode();
            }
        });

        super.onCreate(savedInstanceState);
    }

    public final DnDListView.DropListener dropListener =
            new DnDListView.DropListener() {
                @Override
                public void onDrop(int from, int to) {
                    // Both listeners check for null, so a call made before onCreate has built the
                    // adapter and list does nothing.
                    if (adapter != null) {
                        // The adapter reorders its rows and the list is then redrawn to show the
                        // new order.
                        adapter.moveItem(from, to);
                        if (listView != null)
                            listView.invalidateViews();
                    }
                }
            };

    public final DnDListView.RemoveListener removeListener =
            new DnDListView.RemoveListener() {
                public void onRemove(int which) {
                    if (adapter != null) {
                        // The row's routing point is removed, then the list is rebuilt from the
                        // current routing points rather than edited in place.
                        RtgNav.getInstance().removePoint(((RtgPointsAdapter.RouteInfoItem) adapter.getItem(which)).point.id);
                        adapter.rebuildItems(RtgNav.getInstance().getRoutingPoints(), navigateMode);

                        if (listView != null)
                            listView.invalidateViews();
                    }
                }
            };
}
