/*
 * Carries out the action chosen from the context menu of a single route. The chosen row's number
 * is matched against the order of the route action list: show info, delete, rename, follow on the
 * map, and share as GPX. Showing info and following both load the route first, then either open
 * the route info screen or return the route to the map as this activity's result. Deleting asks
 * for confirmation, while renaming and sharing hand over to the rename dialog and to a background
 * export task.
 */
package com.altevo.navigator.myplaces;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.io.GpxShareTask;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class ItemActionClickListener implements DialogInterface.OnClickListener {

    /**
     * Owning listener, used to reach the fragment.
     */
    private final ItemEventListener outer;
    private final SearchableDraggableItem item;
    /**
     * Name the route had when the menu opened; it is used for display and for the rename dialog.
     */
    private final String routeName;
    /**
     * Adapter position of the route, used to refresh that one row after renaming.
     */
    private final int position;

    ItemActionClickListener(ItemEventListener o, SearchableDraggableItem i, String n, int p) {
        outer = o;
        item = i;
        routeName = n;
        position = p;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemNo) {
        MyRoutesFragment fragment = outer.fragment;
        // A row number outside 0 to 4 matches no case and does nothing.
        switch (itemNo) {
            // Show in route info screen
            case 0: {
                // The route must be loaded before the info screen opens, since that screen shows
                // the route that is loaded at the time.
                RtgNav.getInstance().loadRoute(item.path);
                // displays route info screen
                Intent intent = new Intent(fragment.getActivity(), RouteInfoActivity.class);
                intent.putExtra(fragment.getString(R.string.extra_open_tab), 0);
                // Started for a result with request code 7 so that the owner can react when the
                // info screen returns.
                fragment.startActivityForResult(intent, 7);
                break;
            }
            // Delete
            case 1: {
                String title = fragment.getString(R.string.myplaces_myroutes);
                String message = fragment.getString(R.string.delete_question)
                        + " " + MyRoutesRecyclerAdapter.displayName(routeName, false) + "?";

                CommonDlgs.createYesNoDialog(
                        fragment.getActivity(),
                        title,
                        message,
                        new CommonDlgs.onQuestionButton() {
                            @Override
                            public void onPositive() {
                                RtgNav.getInstance().deleteRoute(item.path);
                                // Removes the item only from the current group, since a route row
                                // is always shown inside the group being viewed.
                                fragment.adapter.currentGroup.children.remove(item);
                                fragment.adapter.notifyDataSetChanged();
                                fragment.updateEmptyView();
                            }

                            @Override
                            public void onResult(boolean showAgain) { }
                            @Override
                            public void onNegative() { }
                        }).show();
                break;
            }
            // Rename
            case 2: {
                fragment.showRenameDialog(routeName, item, position);
                break;
            }
            // Follow on map
            case 3: {
                RtgNav.getInstance().loadRoute(item.path);
                // return to the map and let it calculate the route
                Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
                // This intent is not started; it is handed back as result data, and the extra asks
                // the map to calculate the loaded route.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(fragment.getActivity().getString(R.string.extra_calculate_route), true);
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                // Finishing this screen returns control, together with the result set above, to
                // the activity that started it.
                fragment.getActivity().finish();
                break;
            }
            // Share as GPX
            case 4: {
                // run a thread on background that exports the file in GPX format
                FragmentActivity activity = fragment.getActivity();
                String path = item.path;
                String name = item.name;
                // Export is skipped when the path or the name is null or empty, because the task
                // needs both.
                if (path != null && path.length() != 0
                        && name != null && name.length() != 0
                ) {
                    // The export runs on its own thread so that writing the GPX file does not
                    // block the UI thread.
                    Thread exporter = new Thread(
                            new GpxShareTask(path, activity, name),
                            "MF GPXExportDialogFragment::shareAsGPX");
                    exporter.start();
                }
                break;
            }
        }
    }
}
