package com.altevo.navigator.auto;

import androidx.car.app.model.SearchTemplate;

import com.altevo.navigator.utils.StringComparator;

import java.util.ArrayList;

/**
 * The favourites' search field: the text filters the favourites of all groups (every word must be
 * in the name); an empty text shows the current group again.
 */
final class FavouriteSearchCallback implements SearchTemplate.SearchCallback
{
    public final FavouriteScreen screen;

    FavouriteSearchCallback(FavouriteScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onSearchTextChanged(String searchText)
    {
        FavouriteScreen s = screen;
        s.searchText = searchText;
        String filter = StringComparator.normalize(searchText.trim());
        if (filter.isEmpty())
        {
            s.buildList(s.currentGroup.children);
        }
        else
        {
            ArrayList filtered = new ArrayList();
            FavouriteScreen.filterItems(filter, s.rootGroup.children, filtered);
            s.buildList(filtered);
        }
        s.refresh();
    }

    @Override
    public final void onSearchSubmitted(String searchText)
    {
        onSearchTextChanged(searchText);
    }
}
