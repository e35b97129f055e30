package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator.preferences.DisabledLinksActivity;

/**
 * The type selects the action of a chosen list entry, and target, first and second must have the
 * classes that branch casts to. 0: an action of a disabled road (first: the action ids, second:
 * the Link): enable it again, or show it on the map.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final int type;
	public final Object target;
	public final Object first;
	public final Object second;

	public DialogActionListener(int type, Object target, Object first, Object second) {
		this.type = type;
		this.target = target;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.type) {
			case 0: {
				DisabledLinksActivity activity = (DisabledLinksActivity) this.target;
				String action = ((String[]) this.first)[which];
				Link link = (Link) this.second;
				if (action.equals("enable_link")) {
					RtgNav.getInstance().enableLink(link);
					activity.links = RtgNav.getInstance().getDisabledLinks();
					activity.adapter.notifyDataSetChanged();
					if (activity.links.length == 0)
						activity.finish();
				} else if (action.equals("show_on_map")) {
					Map.getInstance().centerOn(link.lat, link.lon, 500);
					activity.finish();
				}
				return;
			}
			case 1: {
				// Donate dialog of the map: the chosen donation is bought; task 15 waits for the
				// result (first: the store items, second: the BillingHelper).
				com.altevo.navigator.billing.DonateDlg donateDlg = (com.altevo.navigator.billing.DonateDlg) this.target;
				java.util.ArrayList<com.altevo.navigator.billing.purchases.PurchasableItem> items = (java.util.ArrayList<com.altevo.navigator.billing.purchases.PurchasableItem>) this.first;
				int index = donateDlg.radioGroup.getCheckedRadioButtonId();
				if (index < 0 || index >= items.size())
					return;
				String sku = items.get(index).sku;
				((com.altevo.navigator.billing.BillingHelper) this.second).purchase(donateDlg.mapActivity, sku);
				new Thread(new DeferredTask(15, donateDlg, sku), "MF DonateDlg::purchase").start();
				return;
			}
			case 3: {
				// The action dialog of a step-search result: the chosen action goes to the map
				// with the place the search reached (first: the action ids, second: the title).
				com.altevo.navigator.search.SearchActivity activity = (com.altevo.navigator.search.SearchActivity) this.target;
				String[] ids = (String[]) this.first;
				// first = longitude, second = latitude
				android.util.Pair<Integer, Integer> position = com.altevo.navigator.search.Search.getInstance().getPosition();
				if (position == null)
					return;
				new com.altevo.navigator.map.MapActivity.ResultCreator(activity, ids[which], position.second, position.first, -1, 0.0d, (String) this.second, null, true);
				return;
			}
			default:
				return;
		}
	}
}
