/*
 * Adds the routes screen's options menu to the host activity and handles its items. The menu can
 * sort the current group by name in either direction, add a group, or rename or delete the group
 * being viewed. Each sort saves the new order. Renaming and deleting a group work on the folder
 * entry named "!#FOLDER <index> <name>" and then return to the parent group. The fragment keeps
 * the created menu, and setGroup uses it to show or hide the group items.
 */
package com.altevo.navigator.myplaces;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.Collections;
import java.util.Comparator;

class RoutesMenuProvider implements MenuProvider {

    private final MyRoutesFragment fragment;

    RoutesMenuProvider(MyRoutesFragment fragment) {
        this.fragment = fragment;
    }

    /// Compares items by their names, in ascending or descending order.
    private static Comparator<SearchableDraggableItem> byName(final boolean ascending) {
        // Names are compared without regard to case. The descending order is built by negating the
        // ascending result, so equal names stay equal either way.
        return new Comparator<SearchableDraggableItem>() {
            @Override
            public int compare(SearchableDraggableItem first, SearchableDraggableItem second) {
                int result = first.name.compareToIgnoreCase(second.name);
                return ascending ? result : -result;
            }
        };
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_my_places_routes, menu);
        // Stored before setGroup is called, because setGroup changes the visibility of the items
        // on this menu.
        fragment.menu = menu;
        // The menu can be created before the adapter exists; setGroup is then skipped, and the
        // items keep their inflated visibility.
        if (fragment.adapter != null)
            fragment.setGroup(fragment.adapter.currentGroup);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_sort_alphabetically_routes) {
            MyRoutesRecyclerAdapter adapter = fragment.adapter;
            // Sorts only the current group's children, and does so in place, so the adapter sees
            // the new order directly.
            Collections.sort(adapter.currentGroup.children, byName(true));
            adapter.notifyDataSetChanged();
            // Saving after sorting makes the alphabetical order the stored order, just as a manual
            // reorder would.
            adapter.saveOrder();
            return true;
        } else if (id == R.id.action_sort_reverse_alphabetically_routes) {
            MyRoutesRecyclerAdapter adapter = fragment.adapter;
            Collections.sort(adapter.currentGroup.children, byName(false));
            adapter.notifyDataSetChanged();
            adapter.saveOrder();
            return true;
        } else if (id == R.id.action_add_group_routes) {
            fragment.showAddGroupDialog();
            return true;
        } else if (id == R.id.action_rename_group_routes) {
            // rename group
            CommonDlgs.createInputDialogForActivity(
                    fragment.getActivity(),
                    fragment.getString(R.string.myplaces_myroutes),
                    fragment.getString(R.string.myplaces_rename_group),
                    MyRoutesRecyclerAdapter.displayName(fragment.adapter.currentGroup.name, false),
                    new CommonDlgs.onInputButton() {
                        @Override
                        public void onInput(String text) {
                            // The folder entry is renamed by rebuilding its old and new names from
                            // the unchanged index, for example "!#FOLDER 5 Old" to "!#FOLDER 5
                            // New".
                            RtgNav.getInstance().renameRoute("!#FOLDER " + fragment.adapter.currentGroup.index
                                            + " " + fragment.adapter.currentGroup.name,
                                    "!#FOLDER " + fragment.adapter.currentGroup.index + " " + text);
                            fragment.adapter.currentGroup.name = text;
                            fragment.adapter.currentGroup.path = "!#FOLDER " + fragment.adapter.currentGroup.index + " " + text;
                            // Goes back to the parent group after renaming, where the group's row
                            // shows the new name.
                            fragment.setGroup(fragment.adapter.currentGroup.parent);
                        }

                        @Override
                        public void onCancel() { }
                        @Override
                        public void onOption() { }
                    }).show();
            return true;
        } else if (id == R.id.action_delete_group_routes) {
            SearchableDraggableItem.Group group = fragment.adapter.currentGroup;
            // The back-stack group, or a group with no name, cannot be deleted, and the item is
            // still reported as handled.
            if (group == null || group.name == null)
                return true;
            String message = fragment.getString(R.string.delete_question) + " " + group.name + "?";
            // Inside a group, position 0 is the back row, so getItemCount() - 1 is the number of
            // items the group holds; the extra line appears only when the group is not empty.
            if (fragment.adapter.getItemCount() > 1) {
                message += System.getProperty("line.separator")
                        + String.format(fragment.getString(R.string.myplaces_favourites_delete_group),
                                        fragment.adapter.getItemCount() - 1);
            }

            CommonDlgs.createYesNoDialog(fragment.getActivity(), fragment.getString(R.string.myplaces_myroutes), message,
                    new CommonDlgs.onQuestionButton() {
                        @Override
                        public void onPositive() {
                            // go back
                            fragment.setGroup(group.parent);
                            // The routes inside the group are deleted by the group's index before
                            // the group's own folder entry.
                            MyRoutesRecyclerAdapter.deleteGroupRoutes(group.index);
                            RtgNav.getInstance().deleteRoute(group.path);
                            // Removed from the root's children, since groups are only ever added
                            // under the root.
                            fragment.adapter.rootGroup.children.remove(group);
                            fragment.adapter.notifyDataSetChanged();
                            fragment.updateEmptyView();
                        }

                        @Override
                        public void onResult(boolean showAgain) { }
                        @Override
                        public void onNegative() { }
                    }).show();
            return true;
        }
        // Items not handled here return false so that other menu providers can handle them.
        return false;
    }
}
