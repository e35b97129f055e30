/*
 * Handles the name typed into the "add group" dialog for the routes list. A name that matches an
 * item already in the current list brings up a notice whose positive button reopens the same
 * dialog. Otherwise a folder entry named "!#FOLDER <index> <name>" is created in the navigation
 * core and a matching Group is appended to the root group. The list is then refreshed and scrolled
 * to its end.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class AddGroupListener implements CommonDlgs.onInputButton {

    private final MyRoutesFragment fragment;

    AddGroupListener(MyRoutesFragment f) {
        fragment = f;
    }

    @Override
    public void onOption() { }
    @Override
    public void onCancel() { }

    @Override
    public void onInput(String text) {
        // check if we already have group with given name
        for (SearchableDraggableItem sdi : fragment.adapter.items) {
            // The comparison is exact and case-sensitive, and it only covers the items currently
            // listed by the adapter.
            if (sdi.name.equals(text)) {
                CommonDlgs.createYesNoDialog(
                        fragment.getContext(),
                        text,
                        fragment.getString(R.string.myroutes_route_already_exists),
                        new CommonDlgs.onQuestionButton() {
                            @Override
                            public void onPositive() {
                                // let the user choose another name
                                fragment.showAddGroupDialog();
                            }

                            @Override
                            public void onNegative() { }
                            @Override
                            public void onResult(boolean showAgain) { }
                        }).show();
                return;
            }
        }

        // create new group

        MyRoutesRecyclerAdapter adapter = fragment.adapter;

        // iterate over all groups and pick an index greater than any used one
        int idx = 0;
        RtgNav nav = RtgNav.getInstance();
        // The new index is one more than the largest index among root-level groups. For example,
        // groups with indices 0 and 4 give 5; with no groups the index stays 0.
        for (SearchableDraggableItem sdi : adapter.rootGroup.children)
            if (sdi.type == SearchableDraggableItem.Type.Group && idx <= ((SearchableDraggableItem.Group)sdi).index)
                idx = ((SearchableDraggableItem.Group)sdi).index + 1;
        // The folder entry's name holds the index and the display name, so the group can be
        // identified again by its index.
        nav.createFolder("!#FOLDER " + idx + " " + text);

        SearchableDraggableItem.Group group = new SearchableDraggableItem.Group(adapter.rootGroup);
        group.name = text;
        group.index = idx; // group index
        group.path = "!#FOLDER " + idx + " " + text;
        // New groups are always placed under the root, never inside the current group.
        adapter.rootGroup.children.add(group);

        // The first group added to an empty list must replace the empty view with the list.
        fragment.updateEmptyView();

        adapter.notifyDataSetChanged();

        // scroll list to show added group
        fragment.recyclerView.smoothScrollToPosition(fragment.adapter.getItemCount() - 1);
    }
}
