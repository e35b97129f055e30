package com.altevo.navigator.myplaces;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.StringComparator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The planned routes list of the My Places screen. The tree is built from the names of the
 * routes stored by RtgNav: a folder is "!#FOLDER <n> <name>", a route inside folder n is
 * "!#IN <n> <name>" (the rest may again be a folder), any other name is a route at the top level.
 */
public class MyRoutesRecyclerAdapter extends SearchableDraggableAdapter {
    public static final String GROUP_DEF = "!#FOLDER ";
    public static final String GROUP_ITEM = "!#IN ";

    /** Multi-selection mode: move buttons shown, clicks select. */
    public boolean inSelectionMode = false;

    public MyRoutesRecyclerAdapter(Context context, OnAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.comparator = new StringComparator(context);
        // the base class shows move buttons and selects on click while showMoveButtons is set
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showMoveButtons = inSelectionMode;
            }
        });
        reload();
    }

    /** Builds the tree again from the stored route names. */
    public void reload() {
        String[] names = RtgNav.getInstance().allRoutingPointsSets();
        SearchableDraggableItem.Group root = new SearchableDraggableItem.Group(null);
        HashMap<Integer, SearchableDraggableItem.Group> folders = new HashMap<>();
        ArrayList<SearchableDraggableItem> all = new ArrayList<>();
        ArrayList<Integer> owners = new ArrayList<>();
        if (names != null) {
            for (String path : names) {
                if (path == null) continue;
                // the innermost "!#IN <n> " names the folder that holds the item
                Integer owner = null;
                String rest = path;
                while (rest.startsWith(GROUP_ITEM)) {
                    owner = getIndex(rest.substring(GROUP_ITEM.length()));
                    rest = stripIndex(rest.substring(GROUP_ITEM.length()));
                }
                SearchableDraggableItem item;
                if (rest.startsWith(GROUP_DEF)) {
                    SearchableDraggableItem.Group group = new SearchableDraggableItem.Group(root);
                    group.index = getIndex(rest.substring(GROUP_DEF.length()));
                    group.name = stripIndex(rest.substring(GROUP_DEF.length()));
                    folders.put(group.index, group);
                    item = group;
                } else {
                    item = new SearchableDraggableItem.Route(root);
                    item.name = rest;
                    item.index = owner;
                }
                item.path = path;
                all.add(item);
                owners.add(owner);
            }
        }
        for (int i = 0; i < all.size(); i++) {
            SearchableDraggableItem item = all.get(i);
            SearchableDraggableItem.Group parent = owners.get(i) != null ? folders.get(owners.get(i)) : null;
            if (parent == null || parent == item) parent = root;
            item.parent = parent;
            parent.children.add(item);
        }
        rootGroup = root;
        currentGroup = root;
        items = root.children;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /** Writes the order of the tree (top level first, then each folder's content) to RtgNav. */
    public void saveOrder() {
        RtgNav nav = RtgNav.getInstance();
        String[] names = nav.allRoutingPointsSets();
        if (names == null || rootGroup == null) return;
        ArrayList<String> order = new ArrayList<>();
        collectPaths(rootGroup, order);
        boolean[] used = new boolean[names.length];
        int[] ord = new int[names.length];
        int n = 0;
        for (String path : order) {
            for (int j = 0; j < names.length; j++) {
                if (!used[j] && names[j].equals(path)) {
                    used[j] = true;
                    ord[n++] = j;
                    break;
                }
            }
        }
        // sets missing from the tree keep their relative order at the end
        for (int j = 0; j < names.length; j++) if (!used[j]) ord[n++] = j;
        nav.sortRoutingPointsSets(ord);
    }

    private static void collectPaths(SearchableDraggableItem.Group group, ArrayList<String> order) {
        for (SearchableDraggableItem item : group.children) if (item.path != null) order.add(item.path);
        for (SearchableDraggableItem item : group.children)
            if (item instanceof SearchableDraggableItem.Group) collectPaths((SearchableDraggableItem.Group) item, order);
    }

    /**
     * Renames the selected routes in RtgNav so they belong to the group at position (the ".."
     * row: the parent of the current group). The tree itself is changed by moveSelectedTo.
     */
    public void moveSelectedRoutes(int position) {
        SearchableDraggableItem.Group to;
        if (hasBackEntry() && position == 0) {
            to = currentGroup.parent;
        } else {
            SearchableDraggableItem target = getItem(position);
            if (!(target instanceof SearchableDraggableItem.Group)) return;
            to = (SearchableDraggableItem.Group) target;
        }
        if (to == null) return;
        RtgNav nav = RtgNav.getInstance();
        for (SearchableDraggableItem item : selectedItems) {
            if (item == to || item.path == null) continue;
            String base = item.path;
            while (base.startsWith(GROUP_ITEM)) base = stripIndex(base.substring(GROUP_ITEM.length()));
            String newPath = to.index != null ? GROUP_ITEM + to.index + " " + base : base;
            if (newPath.equals(item.path)) continue;
            nav.renameRoute(item.path, newPath);
            item.path = newPath;
            if (!(item instanceof SearchableDraggableItem.Group)) item.index = to.index;
        }
    }

    /**
     * The name shown for a stored route name: "!#FOLDER 3 Trips" gives "Trips", "!#IN 3 Home"
     * gives "Home". With groupWithId the rest after "!#IN <n> " is returned unstripped. Null
     * gives "..".
     */
    public static String displayName(String data, boolean groupWithId) {
        if (data == null) return "..";
        if (data.startsWith(GROUP_DEF)) return stripIndex(data.substring(GROUP_DEF.length()));
        if (data.startsWith(GROUP_ITEM)) {
            String rest = stripIndex(data.substring(GROUP_ITEM.length()));
            return groupWithId ? rest : displayName(rest, false);
        }
        return data;
    }

    /** Deletes every stored route inside folder index. */
    public static void deleteGroupRoutes(int index) {
        RtgNav nav = RtgNav.getInstance();
        String[] names = nav.allRoutingPointsSets();
        if (names == null) return;
        for (String name : names) {
            if (name != null && name.startsWith(GROUP_ITEM) && getIndex(name.substring(GROUP_ITEM.length())) == index)
                nav.deleteRoute(name);
        }
    }

    /** A file name for exporting: the display name with characters that file systems refuse replaced by '_'. */
    public static String exportFileName(String fileName, boolean groupWithId) {
        return displayName(fileName, groupWithId).replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The leading number of "n rest", or -1. */
    public static int getIndex(String data) {
        try {
            return Integer.parseInt(data.trim().split("\\s+")[0]);
        } catch (Exception e) {
            return -1;
        }
    }

    /** "n rest" without the leading number and its space. */
    public static String stripIndex(String data) {
        int space = data.indexOf(' ');
        return space < 0 ? "" : data.substring(space + 1);
    }
}
