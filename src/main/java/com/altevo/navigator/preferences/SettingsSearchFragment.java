/*
 * Builds a popup menu of search engines from two parallel string arrays of ids and names. Google
 * and HERE engines that the flavor disables are left out, and the current engine is checked. A
 * chosen item is saved to shared preferences and applied to the address search fragment, which
 * then refreshes its adapter.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.altevo.navigator.search.SearchCenterAddressFragment;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

/**
 * The search engine switch of the address search: a menu of the engines the flavor offers; the
 * chosen one is stored (cfg_current_search_engine) and used at once.
 */
public class SettingsSearchFragment {

    public static void showMenu(SearchCenterAddressFragment fragment, View anchor) {
        Context context = fragment.getContext();
        if (context == null) return;
        String[] ids = context.getResources().getStringArray(R.array.search_engine_ids);
        String[] names = context.getResources().getStringArray(R.array.search_engine_names);
        // Only DISABLED hides an engine; any other status keeps it in the menu.
        boolean google = Flavors.getGoogleSearchEngineStatus(context) != Flavors.SearchEngineStatus.DISABLED;
        boolean here = Flavors.getHereSearchEngineStatus(context) != Flavors.SearchEngineStatus.DISABLED;
        // Before an engine object exists, the key still waiting to be applied decides which item
        // is checked.
        String current = fragment.searchEngine != null ? fragment.searchEngine.getKey() : fragment.pendingEngineKey;

        PopupMenu menu = new PopupMenu(context, anchor);
        // Stops at the shorter array so an id without a name, or the reverse, is never used.
        for (int i = 0; i < ids.length && i < names.length; i++) {
            boolean isGoogle = ids[i].equals(context.getString(R.string.SEARCH_ENGINE_ID_GOOGLE)) || ids[i].equals(context.getString(R.string.SEARCH_ENGINE_ID_AUTOCOMPLETE));
            boolean isHere = ids[i].equals(context.getString(R.string.SEARCH_ENGINE_ID_HERE)) || ids[i].equals(context.getString(R.string.SEARCH_ENGINE_ID_HERE_AUTOCOMPLETE));
            // Both the plain and the autocomplete variant of an engine follow that engine's
            // status.
            if ((isGoogle && !google) || (isHere && !here)) continue;
            // The item id is the array index, so skipped entries leave gaps (e.g. ids 0, 2, 3);
            // the click handler maps the id straight back into ids.
            menu.getMenu().add(Menu.NONE, i, i, names[i]).setCheckable(true).setChecked(ids[i].equals(current));
        }
        menu.setOnMenuItemClickListener(item -> {
            String key = ids[item.getItemId()];
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.cfg_current_search_engine), key).apply();
            fragment.setSearchEngine(key);
            fragment.updateAdapter(true);
            return true;
        });
        menu.show();
    }
}
