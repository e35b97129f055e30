package com.altevo.navigator.auto;

import androidx.car.app.model.ItemList;
import androidx.car.app.model.SearchTemplate;

import com.altevo.navigator.auto.support.MapDataMap;
import com.altevo.navigator.utils.StringComparator;

/**
 * The download screen's search field: the text filters the region tree (every word must be in the
 * name); an empty text shows the whole tree again.
 */
final class RegionSearchCallback implements SearchTemplate.SearchCallback
{
    public final DataDownloadScreen screen;

    RegionSearchCallback(DataDownloadScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onSearchTextChanged(String searchText)
    {
        DataDownloadScreen s = screen;
        s.searchText = searchText;
        if (s.regionTree == null)
            return;
        String filter = StringComparator.normalize(searchText.trim());
        if (filter.isEmpty())
        {
            s.filteredTree = null;
            s.addRows(s.regionTree, new ItemList.Builder());
        }
        else
        {
            MapDataMap filtered = new MapDataMap();
            DataDownloadScreen.filterTree(filter, s.regionTree, filtered);
            s.filteredTree = filtered;
            s.addRows(filtered, new ItemList.Builder());
        }
        s.refresh();
    }

    @Override
    public final void onSearchSubmitted(String searchText)
    {
        onSearchTextChanged(searchText);
    }
}
