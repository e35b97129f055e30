package com.altevo.navigator.myplaces;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.CommonDlgs;

/**
 * Deletes a favourite when the user confirms, and saves the favourites.
 */
class FavouriteDeleteListener implements CommonDlgs.onQuestionButton {
    public final FavouritesAdapterListener owner;
    public final SearchableDraggableItem item;

    FavouriteDeleteListener(FavouritesAdapterListener owner, SearchableDraggableItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onPositive() {
        FavouritesFragment fragment = owner.fragment;
        if (item.parent != null) item.parent.children.remove(item);
        // a filtered list is a copy, so the item is removed there too
        if (fragment.adapter != null && fragment.adapter.items != null) fragment.adapter.items.remove(item);
        if (fragment.adapter != null) fragment.adapter.selectedItems.remove(item);
        NavigatorApplication app = NavigatorApplication.instance;
        if (app != null && app.favourites != null) app.favourites.save();
        fragment.refreshAdapter();
        fragment.updateEmptyView();
    }
}
