/*
 * Handles the name typed into the "save route" dialog opened from the routes fragment. The name is
 * qualified with the current group's index as "!#IN <index> <name>", so routes inside a group are
 * kept apart from root routes. If a route with that name exists, a question dialog offers to
 * overwrite it or to ask for a new name. Otherwise the current route is saved, added to the group
 * and shown; if the save fails, a toast reports an invalid name.
 */
package com.altevo.navigator.myplaces;

import android.widget.Toast;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class AddRouteListener implements CommonDlgs.onInputButton {

    private final MyRoutesFragment fragment;

    AddRouteListener(MyRoutesFragment f) {
        fragment = f;
    }

    @Override
    public void onOption() { }
    @Override
    public void onCancel() { }

    @Override
    public void onInput(String text) {
        // check if we already have route with given name
        SearchableDraggableItem.Group group = fragment.adapter.currentGroup;
        // For example, a group with index 2 and the text "Home" give "!#IN 2 Home"; with no
        // current group the text is used as it stands.
        Integer index = group != null ? group.index : null;
        String name = index != null ? "!#IN " + index + " " + text : text;
        if (RtgNav.getInstance().routeExists(name)) {
            CommonDlgs.createQuestionDialog(
                    fragment.getActivity(),
                    text,
                    fragment.getString(R.string.myroutes_route_already_exists),
                    fragment.getString(R.string.myroutes_overwrite_name),
                    fragment.getString(R.string.rename),
                    fragment.getString(android.R.string.cancel),
                    new CommonDlgs.onQuestionButton() {
                        @Override
                        public void onPositive() {
                            // overwrite the existing route
                            if (RtgNav.getInstance().saveRoute(name))
                                fragment.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNegative() {
                            // let the user choose another name
                            fragment.saveRoutes();
                        }
                        @Override
                        public void onResult(boolean showAgain) { }
                    }).show();
            return;
        }
        else if (RtgNav.getInstance().saveRoute(name)) {
            // The item keeps the plain text as its display name and the qualified name as its
            // path.
            SearchableDraggableItem.Route.addToGroup(group, text, name);

            fragment.updateEmptyView();
            fragment.adapter.notifyDataSetChanged();

            // scroll list to show added route
            fragment.recyclerView.smoothScrollToPosition(fragment.adapter.getItemCount() - 1);
        }
        else {
            // saveRoute returning false is taken to mean that the name was rejected.
            Toast.makeText(fragment.getContext(),
                    R.string.myroutes_invalid_route_name,
                    Toast.LENGTH_LONG).show();
        }
    }
}
