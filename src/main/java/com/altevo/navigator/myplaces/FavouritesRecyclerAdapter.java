package com.altevo.navigator.myplaces;

import android.content.Context;

import java.util.List;

/**
 * The favourites list of the My Places screen. FavouritesFragment fills in the tree, listener,
 * context and comparator.
 */
public class FavouritesRecyclerAdapter extends SearchableDraggableAdapter {

    public FavouritesRecyclerAdapter() {
    }

    /**
     * A name for a new place that no item of items (or of their subgroups) has yet: the "new
     * place" text, then with " 1", " 2" and so on appended, as createUniqueName does for a group.
     */
    public static String createDefaultName(List<SearchableDraggableItem> items, Context context) {
        SearchableDraggableItem.Group holder = new SearchableDraggableItem.Group(null);
        if (items != null) holder.children.addAll(items);
        return createUniqueName(SearchableDraggableItem.Type.Place, holder, context);
    }
}
