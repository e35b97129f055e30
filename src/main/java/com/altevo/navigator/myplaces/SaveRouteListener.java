/*
 * Handles the name typed into the save dialog that RouteInfoActivity opens through
 * MyRoutesFragment.showSaveRouteDialog. It follows the same steps as AddRouteListener but works
 * with the adapter and the activity directly, not with the fragment. The name is qualified with
 * the current group's index, an existing route can be overwritten, and a successful save is added
 * to the current group. A failed save shows a toast.
 */
package com.altevo.navigator.myplaces;

import android.widget.Toast;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class SaveRouteListener implements CommonDlgs.onInputButton {

    private final MyRoutesRecyclerAdapter adapter;
    private final RouteInfoActivity activity;

    SaveRouteListener(MyRoutesRecyclerAdapter a, RouteInfoActivity act) {
        adapter = a;
        activity = act;
    }

    @Override
    public void onOption() { }
    @Override
    public void onCancel() { }

    @Override
    public void onInput(String name) {
        // check if we already have route with given name
        SearchableDraggableItem.Group group = adapter.currentGroup;
        Integer index = group != null ? group.index : null;
        // For example, a current group with index 1 and the name "Work" give "!#IN 1 Work"; with
        // no current group the name is used as it stands.
        String path = index != null ? "!#IN " + index + " " + name : name;
        if (RtgNav.getInstance().routeExists(path)) {
            // overwrite?
            CommonDlgs.createQuestionDialog(
                    activity,
                    name,
                    activity.getString(R.string.myroutes_route_already_exists),
                    activity.getString(R.string.myroutes_overwrite_name),
                    activity.getString(R.string.rename),
                    activity.getString(android.R.string.cancel),
                    new CommonDlgs.onQuestionButton() {
                        @Override
                        public void onPositive() {
                            // overwrite the existing route
                            if (RtgNav.getInstance().saveRoute(path))
                                adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNegative() {
                            // let the user choose another name
                            MyRoutesFragment.showSaveRouteDialog(adapter, activity);
                        }
                        @Override
                        public void onResult(boolean showAgain) { }
                    }).show();
            return;
        } else if (RtgNav.getInstance().saveRoute(path)) {
            // add the saved route to the current group
            SearchableDraggableItem.Route.addToGroup(group, name, path);
            adapter.notifyDataSetChanged();
            return;
        } else {
            // A false result from saveRoute is reported as an invalid route name.
            Toast.makeText(activity, R.string.myroutes_invalid_route_name, Toast.LENGTH_LONG).show();
        }
    }
}
