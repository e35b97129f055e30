/*
 * Shows the favourites tree in a RecyclerView and lets the user browse groups, sort and filter
 * entries, add, rename and delete groups, and save the current GPS position as a new place.
 * onCreateView builds a FavouritesRecyclerAdapter from the application's FavouritesManager root
 * group. The options menu, item clicks and the multi-select action mode all read and change that
 * adapter's currentGroup, items and selection state. The order of setup matters: onAttach must
 * store the activity before onCreateView reads it, and the adapter must exist before the menu,
 * showGroup or search touch it.
 */
package com.altevo.navigator.myplaces;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator.utils.SimpleItemTouchHelper;
import com.altevo.navigator.utils.StringComparator;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the list, its adapter, the empty-state label, the inflated options menu, the host activity
 * and any running action mode in fields, so the listener callbacks below can reach them.
 */
public class FavouritesFragment extends Fragment implements MyPlacesFragmentPagerAdapter.SearchableFragment, MyPlacesFragmentPagerAdapter.MultiSelectFragment {
    public RecyclerView recyclerView;
    public FavouritesRecyclerAdapter adapter;
    public TextView emptyView;
    public Menu menu;
    public Activity activity;
    public ActionMode actionMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is stored only when the context is an Activity. onCreateView and
        // refreshAdapter read it to get the NavigatorApplication, so they rely on this having run.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView. If the favourites manager was missing, onCreateView returned
        // before creating the adapter, and refreshAdapter returns early in that same case before
        // it reaches the adapter.
        refreshAdapter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the stored activity so the fragment does not hold it after it detaches.
        activity = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        // The provider is tied to the view lifecycle at RESUMED, so these menu items show only
        // while the view is resumed and are removed when the view is destroyed.
        activity.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu m, MenuInflater inflater) {
                inflater.inflate(R.menu.menu_my_places_favourites, m);
                // The menu is kept so that showGroup can later switch the group actions on and
                // off.
                menu = m;

                // update group items visibility according to the current group
                if (adapter != null) showGroup(adapter.currentGroup);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_sort_alphabetically_favorites)  {
                    // Sorts the current group's children in place. adapter.items points to this
                    // same list after showGroup, so a refresh is enough to show the new order. The
                    // sorted order is not saved here.
                    Collections.sort(adapter.currentGroup.children, (first, second) -> adapter.comparator.compare(first.name, second.name));
                    adapter.notifyDataSetChanged();
                    return true;
                }
                else if (id == R.id.action_sort_reverse_alphabetically_favorites)  {
                    // Passing the names in reverse order to the same comparator gives the
                    // descending sort.
                    Collections.sort(adapter.currentGroup.children, (first, second) -> adapter.comparator.compare(second.name, first.name));
                    adapter.notifyDataSetChanged();
                    return true;
                }
                else if (id == R.id.action_add_group_favorites) {
                    addGroup();
                    return true;
                }
                else if (id == R.id.action_rename_group_favorites)  {
                    // The group is captured in a local so the dialog callback renames the group
                    // that was open when the menu item was chosen, even if the user has moved on
                    // by the time they confirm.
                    SearchableDraggableItem.Group currentGroup = adapter.currentGroup;
                    if (currentGroup != null) {
                        CommonDlgs.createInputDialogForActivity(getActivity(), getString(R.string.myplaces_favourites), getString(R.string.myplaces_rename_group), currentGroup.name,
                                new CommonDlgs.onInputButton() {
                                    @Override
                                    public void onOption() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onInput(String text) {
                                        // Renaming saves the whole favourites store at once and
                                        // then refreshes the list so the new name shows.
                                        currentGroup.name = text;
                                        NavigatorApplication.instance.favourites.save();
                                        refreshAdapter();
                                    }
                                }).show();
                    }
                    return true;
                }
                else if (id == R.id.action_delete_group_favorites) {
                    SearchableDraggableItem.Group currentGroup = adapter.currentGroup;
                    if (currentGroup != null) {
                        // Check if we have anything to delete
                        ArrayList<SearchableDraggableItem> ar = currentGroup.children;
                        String message = currentGroup.name;
                        if (message != null) {
                            message = getString(R.string.delete_question)+" "+ message +"?";
                            // The warning about child entries is added only when the group is not
                            // empty. The format argument is its number of direct children; for
                            // example, three children give the format string with 3 filled in.
                            if (ar.size() > 0) message += System.getProperty("line.separator") + String.format(getString(R.string.myplaces_favourites_delete_group), ar.size());
                            CommonDlgs.createYesNoDialog(getActivity(), getString(R.string.myplaces_favourites), message, new CommonDlgs.onQuestionButton() {
                                @Override
                                public void onPositive() {
                                    // The group is deleted only after the user confirms. The
                                    // adapter is refreshed afterwards but is not moved to another
                                    // group here.
                                    NavigatorApplication.instance.favourites.deleteGroup(currentGroup);
                                    refreshAdapter();
                                }

                                @Override
                                public void onResult(boolean isChecked) {

                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        }, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favourites, container, false);

        // initialize the RecyclerView here
        NavigatorApplication app = (NavigatorApplication) activity.getApplication();
        FavouritesManager favourites = app.favourites;
        // If the favourites manager is not ready, no view is returned. In that case onViewCreated
        // is not called, and the adapter stays null.
        if (favourites == null) return null;
        Context context = this.getContext();
        SearchableDraggableItem.Group rootGroup = favourites.getRootGroup();
        SearchableDraggableAdapter.OnAdapterListener listener = new FavouritesAdapterListener(this) {
            @Override
            public void onItemClick(int position) {
                // When a back entry is shown it sits at position 0, so a tap there goes up to the
                // parent group. Every other position maps to a real child through getItem.
                if (adapter.hasBackEntry() && (position == 0)) {
                    showGroup(adapter.currentGroup.parent);
                } else {
                    SearchableDraggableItem item = adapter.getItem(position);
                    if (item.type == SearchableDraggableItem.Type.Group) {
                        ((MyPlacesActivity) activity).searchInput.setText(""); // entering new group, clear filter
                        showGroup((SearchableDraggableItem.Group) item);
                    } else {
                        SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) item;
                        // Get string arrays of actions
                        String[] actionIDs, actionNames;
                        // A place inside a sub-group gets the group action list, and a place at
                        // the root gets the plain list. The ID array and the name array must line
                        // up index by index, because FavouriteMenuListener is given the IDs that
                        // match the names shown.
                        if (adapter.hasBackEntry() && place.parent.type == SearchableDraggableItem.Type.Group) {
                            actionIDs = getResources().getStringArray(R.array.favorites_group_actions_ids);
                            actionNames = getResources().getStringArray(R.array.favorites_group_actions_names);
                        } else {
                            actionIDs = getResources().getStringArray(R.array.favorites_actions_ids);
                            actionNames = getResources().getStringArray(R.array.favorites_actions_names);
                        }

                        ContextMenu.createContextMenu(getActivity(), item.name, actionNames, new FavouriteMenuListener(this, actionIDs,
                                place, item), null, R.drawable.ic_alert_question).show();
                    }
                }
            }

            @Override
            public void onItemLongClick() {
                // A long press starts multi-select only once. While move buttons are shown, a
                // further long press does nothing, so a second action mode and a second touch
                // helper are not created.
                if (!adapter.showMoveButtons) {
                    // next functionality (multi-select)
                    SimpleItemTouchHelper touchHelperCallback = new SimpleItemTouchHelper(adapter);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
                    // Attaching the ItemTouchHelper enables drag reordering only for the length of
                    // this action mode. onDestroyActionMode detaches it again by attaching to
                    // null.
                    touchHelper.attachToRecyclerView(recyclerView);

                    actionMode = activity.startActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            MenuInflater inflater = mode.getMenuInflater();
                            inflater.inflate(R.menu.menu_favourites, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false tells the framework the action menu was not changed
                            // here.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.menu_delete) {
                                // With nothing selected, the delete item is treated as handled and
                                // no dialog opens.
                                if (adapter.selectedItems.size() == 0) return true;

                                CommonDlgs.createYesNoDialogByRes(getContext(), 0, R.string.gps_files_delete_selected_question, new CommonDlgs.onQuestionButton() {
                                    public void onPositive() {
                                        adapter.deleteSelected();
                                        // After the delete, the title shows the new selection
                                        // count, and the empty view is updated in case the root
                                        // group is now empty.
                                        actionMode.setTitle(getString(R.string.x_selected, adapter.selectedItems.size()));
                                        updateEmptyView();
                                    }

                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onResult(boolean isChecked) {
                                    }
                                }).show();


                            } else if (itemId == R.id.menu_select_all) {
                                // Select-all switches the adapter's selection mode. The title and
                                // the checkbox icon then follow the new state: "all selected" with
                                // an empty-box icon, or the plain count with a checked-box icon.
                                adapter.toggleSelectionMode();
                                // UI
                                if (adapter.selectionMode) {
                                    mode.setTitle(R.string.selected_all);
                                    Menu am = mode.getMenu();
                                    am.findItem(itemId).setIcon(R.drawable.ic_baseline_check_box_outline_blank_24);
                                } else {
                                    mode.setTitle(getString(R.string.x_selected, adapter.selectedItems.size()));
                                    mode.getMenu().findItem(itemId).setIcon(R.drawable.ic_baseline_check_box_24);
                                }
                            } else {
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Ending the action mode, whether by the user or through
                            // finishActionMode, hides the move buttons, clears the selection and
                            // turns dragging off, so the list goes back to plain browsing.
                            adapter.showMoveButtons = false;
                            adapter.clearSelection();
                            touchHelper.attachToRecyclerView(null);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    adapter.showMoveButtons = true;
                    adapter.notifyDataSetChanged();
                    // The title starts from the current selection count, which is normally zero
                    // right after the mode opens.
                    actionMode.setTitle(getString(R.string.x_selected, adapter.selectedItems.size()));
                }
            }

            @Override
            public void onSelectionCountChanged(int count) {
                // The count is shown only while multi-select is active. Outside that mode
                // actionMode may be null or already finished.
                if (adapter.showMoveButtons) actionMode.setTitle(requireContext().getString(R.string.x_selected, count));
            }

            @Override
            public void onItemAction(int position) {
                // No items selected, no op
                if (adapter.selectedItems.size() == 0) return;
                // offset is 1 only for the back entry at position 0, which means moving up to the
                // parent. Any other position is treated as a group to move into, and is cast to
                // Group below.
                int offset = position == 0 && adapter.hasBackEntry() ? 1 : 0;
                // The target is removed from the selection first, so a selected group is not moved
                // into itself.
                if (adapter.selectedItems.contains(adapter.getItem(position))) adapter.selectedItems.remove(adapter.getItem(position));

                // For example, with two items selected and the target group named "Work", the down
                // message is filled with 2 and "Work". Moving to the parent uses only the count.
                String message = offset == 0 ? getString(R.string.move_many_favorites_down, new Object[]{adapter.selectedItems.size(), ((SearchableDraggableItem.Group) adapter.getItem(position)).name}) :
                        getString(R.string.move_many_favorites_up, new Object[] {adapter.selectedItems.size()});

                CommonDlgs.createYesNoDialog(getActivity(), getString(R.string.myplaces_favourites),
                        message,
                        new CommonDlgs.onQuestionButton() {
                            @Override
                            public void onPositive() {
                                // The move happens only after confirmation. The selection is then
                                // cleared and the title reset, so the action mode stays open with
                                // zero items selected.
                                adapter.moveSelectedTo(position);
                                adapter.clearSelection();
                                actionMode.setTitle(getString(R.string.x_selected, adapter.selectedItems.size()));
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onResult(boolean isChecked) {
                            }
                        }).show();
            }
        };
        FavouritesRecyclerAdapter favouritesAdapter = new FavouritesRecyclerAdapter();
        // The adapter starts at the root. rootGroup stays fixed, while currentGroup and items
        // change as the user navigates through showGroup.
        favouritesAdapter.rootGroup = rootGroup;
        favouritesAdapter.currentGroup = rootGroup;
        favouritesAdapter.items = rootGroup.children;
        favouritesAdapter.listener = listener;
        favouritesAdapter.context = context;
        // A StringComparator built from the context is used for both sort menu actions.
        favouritesAdapter.comparator = new StringComparator(context);
        this.adapter = favouritesAdapter;

        this.recyclerView = root.findViewById(R.id.list);
        this.recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemAnimator anim = this.recyclerView.getItemAnimator();
        SimpleItemAnimator sa = (SimpleItemAnimator) anim;
        // Turning off change animations stops rows from cross-fading on item updates. The cast
        // assumes the RecyclerView's default animator is a SimpleItemAnimator.
        sa.setSupportsChangeAnimations(false);

        this.emptyView = root.findViewById(R.id.empty);
        updateEmptyView();

        return root;
    }

    /**
     * Shows the empty label only when the root group has no children. An empty sub-group still
     * shows the list, which then holds only its back entry.
     */
    public void updateEmptyView() {
        // show empty text if there are no favourites
        if (adapter.rootGroup.children.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void addGroup() {
        FragmentActivity context = getActivity();
        String title = getString(R.string.myplaces_favourites);
        String message = getString(R.string.myplaces_fill_group_name);
        NavigatorApplication app = (NavigatorApplication) getActivity().getApplication();
        // The unique default name is worked out against the root group, and the new group is also
        // added to the root, so groups are only created at the top level.
        SearchableDraggableItem.Group rootGroup = app.favourites.getRootGroup();
        Context appContext = app.getApplicationContext();
        CommonDlgs.createInputDialogForActivity(context, title, message,
                SearchableDraggableAdapter.createUniqueName(SearchableDraggableItem.Type.Group, rootGroup, appContext),
                new CommonDlgs.onInputButton() {
                    @Override
                    public void onOption() {
                    }

                    @Override
                    public void onInput(String text) {
                        // check if group already exists
                        for (SearchableDraggableItem item : adapter.items) {
                            if (item.name.equals(text)) {
                                CommonDlgs.createYesNoDialog(getContext(), text, getString(R.string.myroutes_favorite_already_exists),
                                        new CommonDlgs.onQuestionButton() {
                                            @Override
                                            public void onPositive() {

                                            }

                                            @Override
                                            public void onResult(boolean isChecked) {

                                            }

                                            @Override
                                            public void onNegative() {

                                            }
                                        }).show();
                                return;
                            }
                        }
                        // The new group gets the root as its parent and goes at the end of the
                        // root's children. It is not saved here, unlike a rename or a new place.
                        SearchableDraggableItem.Group group = new SearchableDraggableItem.Group(adapter.rootGroup);
                        group.name = text;
                        adapter.rootGroup.children.add(group);
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last row, where the new group was appended.
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    public void refreshAdapter() {
        // Does nothing until the application's favourites manager exists. The activity stored in
        // onAttach must be set.
        if (((NavigatorApplication) activity.getApplication()).favourites == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches the list to the given group by pointing items at that group's children list, not a
     * copy. A null group, for example the parent of the root, is ignored. It uses the menu saved
     * in onCreateMenu, so it needs that menu to exist.
     */
    public void showGroup(SearchableDraggableItem.Group group) {
        if (group == null) return;
        adapter.currentGroup = group;
        adapter.items = group.children;
        adapter.notifyDataSetChanged();
        boolean inside = adapter.hasBackEntry();
        // Inside a sub-group (back entry shown), Add group is hidden and Rename and Delete are
        // shown. At the root it is the other way round.
        menu.findItem(R.id.action_add_group_favorites).setVisible(!inside);
        menu.findItem(R.id.action_rename_group_favorites).setVisible(inside);
        menu.findItem(R.id.action_delete_group_favorites).setVisible(inside);
    }

    @Override
    public void search(String text) {
        if (adapter != null) {
            // A null filter is passed on as an empty string. The call is skipped while the adapter
            // does not exist.
            adapter.setFilter(text == null ? "" : text);
        }
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            // finish() triggers onDestroyActionMode, which resets the adapter's selection state.
            // The field is then cleared so later checks see no active mode.
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void addCurrentLocationFavourite() {
        Location gpsLocation = GPS2.getInstance(getContext()).getLocation();
        if (gpsLocation != null) {
            // Latitude and longitude are stored as whole thousandths of an arc-second, that is
            // degrees × 3600 × 1000. For example, 50.5° gives 181,800,000. Even the largest value,
            // 180° gives 648,000,000, fits in an int.
            int y = (int)Math.round(gpsLocation.getLatitude() * 3600 * 1000);
            int x = (int)Math.round(gpsLocation.getLongitude() * 3600 * 1000);
            // Altitude is rounded to a whole number here and later stored as a double elevation.
            int z = (int)Math.round(gpsLocation.getAltitude());

            NavigatorApplication app = (NavigatorApplication) getActivity().getApplication();
            SearchableDraggableItem.Group rootGroup = app.favourites.getRootGroup();

            // The suggested name is made unique against the root group, even though the place is
            // added to the current group.
            String newName = SearchableDraggableAdapter.createUniqueName(SearchableDraggableItem.Type.Place, rootGroup, app.getApplicationContext());
            CommonDlgs.createInputDialogByRes(getContext(), R.string.myplaces_favourites,
                    R.string.myplaces_fill_name, newName, new CommonDlgs.onInputButton() {
                @Override
                public void onOption() {
                }

                @Override
                public void onInput(String text) {
                    // check if place already exists
                    for (SearchableDraggableItem item : adapter.items) {
                        if (item.name.equals(text)) {
                            CommonDlgs.createYesNoDialog(getContext(), text, getString(R.string.myroutes_favorite_already_exists),
                                    new CommonDlgs.onQuestionButton() {
                                        @Override
                                        public void onPositive() {

                                        }

                                        @Override
                                        public void onResult(boolean isChecked) {

                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    }).show();
                            return;
                        }
                    }

                    // The new place goes into whichever group is open when the user confirms, and
                    // the store is saved only if the application instance and its favourites
                    // manager are available.
                    SearchableDraggableItem.Group group = adapter.currentGroup;
                    double altitude = z;
                    NavigatorApplication application = NavigatorApplication.instance;
                    if (application != null && application.favourites != null) {
                        SearchableDraggableItem.FavouritePlace place = new SearchableDraggableItem.FavouritePlace(group);
                        place.latitude = y;
                        place.longitude = x;
                        place.name = text;
                        place.elevation = altitude;
                        group.children.add(place);
                        application.favourites.save();
                    }
                    updateEmptyView();
                    refreshAdapter();
                    // Scrolls to the end of the list, where the new place was appended.
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
        else CommonDlgs.createWarningDialogByRes(getContext(), R.string.my_places_no_gps).show();
    }
}
