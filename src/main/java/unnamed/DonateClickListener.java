package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.SearchActivity;
import com.altevo.navigator.search.SearchCommon;
import com.altevo.navigator.search.engine.RetroSearch;

/**
 * Merged dialog click listener of the decompiled code; the type selects the action.
 * 2: OK of the storage choice (DataPathSelector, argument its list of Storage.Directory).
 * 6: the actions of a search history row (RetroSearch.selectedItem): a result action with the
 * row's place, "action_search_again" (the step search opens with the row's query) or
 * "action_remove_from_search_history".
 */
public final class DonateClickListener implements DialogInterface.OnClickListener {
	public final int type;
	public final Object target;
	public final Object argument;

	public DonateClickListener(int type, Object target, Object argument) {
		this.type = type;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (type) {
			case 2: {
				// Storage choice (DataPathSelector): the directory picked in the list is reported.
				com.altevo.navigator.utils.DataPathSelector selector = (com.altevo.navigator.utils.DataPathSelector) target;
				java.util.ArrayList dirs = (java.util.ArrayList) argument;
				if (selector.defaultIndex < 0 || selector.defaultIndex >= dirs.size())
					return;
				com.altevo.navigator.utils.Storage.Directory dir = (com.altevo.navigator.utils.Storage.Directory) dirs.get(selector.defaultIndex);
				selector.okListener.onPathSelected(dir.file.getPath(), dir.type);
				return;
			}
			case 3: {
				// Donate dialog of the settings: the chosen donation is bought through the settings
				// header, which reports the result.
				com.altevo.navigator.billing.DonateDialogFragment fragment = (com.altevo.navigator.billing.DonateDialogFragment) target;
				java.util.ArrayList<com.altevo.navigator.billing.purchases.PurchasableItem> items = (java.util.ArrayList<com.altevo.navigator.billing.purchases.PurchasableItem>) argument;
				int index = fragment.radioGroup.getCheckedRadioButtonId();
				if (index < 0 || index >= items.size())
					return;
				if (fragment.headerFragment != null)
					fragment.headerFragment.startPurchase(items.get(index).sku);
				else if (fragment.getActivity() != null)
					com.altevo.navigator.NavigatorApplication.instance.getBillingHelper().purchase(fragment.getActivity(), items.get(index).sku);
				return;
			}
			case 6: {
				RetroSearch retro = (RetroSearch) target;
				String action = ((String[]) argument)[which];
				RetroSearch.CenterItem item = retro.selectedItem;
				if (item == null)
					return;
				Search search = Search.getInstance();
				switch (action) {
					case "action_search_again": {
						SearchCommon common = SearchCommon.getInstance();
						common.searchMode = retro.searchMode;
						common.useLastSearch = false;
						search.searchText = item.query;
						search.searchPending = true;
						retro.fragment.getActivity().startActivityForResult(new Intent(retro.fragment.getActivity(), SearchActivity.class), 3);
						return;
					}
					case "action_remove_from_search_history":
						search.removeHistory(retro.searchMode, item.historyIndex);
						retro.filled = false;
						retro.populate(false);
						return;
					default: {
						// first = longitude, second = latitude
						Pair<Integer, Integer> position = search.getHistoryPosition(retro.searchMode, item.historyIndex);
						if (position == null)
							return;
						String name = item.text != null && !item.text.isEmpty() ? item.caption + ", " + item.text : item.caption;
						new MapActivity.ResultCreator(retro.fragment.getActivity(), action, position.second, position.first, -1, 0.0d, name, null, true);
						return;
					}
				}
			}
			case 4: {
				// Size of the info panel cells: small, normal or large.
				com.altevo.navigator.map.InfoPanel panel = (com.altevo.navigator.map.InfoPanel) target;
				android.content.SharedPreferences prefs = (android.content.SharedPreferences) argument;
				float size = which == 0 ? 0.8f : which == 2 ? 1.25f : 1.0f;
				prefs.edit().putFloat(panel.getResources().getString(com.altevo.navigator_pro_truck.R.string.cfg_app_infopanel_size), size).apply();
				panel.requestLayout();
				panel.requestRedraw(true);
				dialog.dismiss();
				return;
			}
			default:
				return;
		}
	}
}
