/*
 * Handles the new name typed in the rename dialog for a single route. The name is qualified with
 * the current group's index and checked for a clash with an existing route. On a clash, a question
 * dialog either deletes the other route and retries, or reopens the rename dialog. Otherwise the
 * route's stored entry is renamed, and the item's name and path are updated in place before its
 * row is refreshed.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class RenameRouteListener implements CommonDlgs.onInputButton {

    private final MyRoutesFragment fragment;
    private final SearchableDraggableItem item;
    private final int position;
    /**
     * Name shown when the rename dialog opens again after a clash.
     */
    private final String oldName;

    RenameRouteListener(MyRoutesFragment f, SearchableDraggableItem i, int p, String n) {
        fragment = f;
        item = i;
        position = p;
        oldName = n;
    }

    @Override
    public void onInput(String text) {
        MyRoutesFragment fragment = this.fragment;
        // check if we already have route with given name
        SearchableDraggableItem group = fragment.adapter.currentGroup;
        Integer index = group != null ? group.index : null;
        // For example, a current group with index 3 and the text "Tour" give "!#IN 3 Tour".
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
                            RtgNav.getInstance().deleteRoute(name);
                            // Calling onInput again repeats the existence check now that the other
                            // route has been deleted, and renames only if that check passes.
                            RenameRouteListener.this.onInput(text);
                        }

                        @Override
                        public void onNegative() {
                            // let the user choose another name
                            fragment.showRenameDialog(oldName, item, position);
                        }
                        @Override
                        public void onResult(boolean showAgain) { }
                    }).show();
            return;
        }
        else {
            // create new path
            int nameAt = item.path.lastIndexOf(item.name);
            // When the old name is not found in the path, nameAt is -1 and the path is kept
            // unchanged.
            String newRoutePath = nameAt < 0 ? item.path
                    : item.path.substring(0, nameAt) + text + item.path.substring(nameAt + item.name.length());
            // rename file (route)
            RtgNav.getInstance().renameRoute(item.path, newRoutePath);
            // rename item
            item.name = text;
            // The item is updated only after the stored entry has been renamed, so later actions
            // on it use the new path.
            item.path = newRoutePath;

            // refresh item in adapter
            fragment.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onOption() { }
    @Override
    public void onCancel() { }
}
