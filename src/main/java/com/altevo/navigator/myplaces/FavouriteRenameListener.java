/*
 * Applies a rename typed into the favourites input dialog: the trimmed text becomes the item's
 * name, the favourites tree is saved, and the list is redrawn.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.CommonDlgs;

/**
 * Renames a favourite to the text typed in the dialog and saves the favourites.
 */
class FavouriteRenameListener implements CommonDlgs.onInputButton {
    public final FavouritesAdapterListener owner;
    public final SearchableDraggableItem item;

    FavouriteRenameListener(FavouritesAdapterListener owner, SearchableDraggableItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onInput(String text) {
        // Null, empty or blank input leaves the name unchanged and saves nothing. Other input is
        // trimmed, so "  Home " becomes "Home".
        if (text == null || text.trim().isEmpty()) return;
        item.name = text.trim();
        NavigatorApplication app = NavigatorApplication.instance;
        if (app != null && app.favourites != null) app.favourites.save();
        owner.fragment.refreshAdapter();
    }
}
