/*
 * Shows a search-center list: a divider, rows for country, city and street (or, in POI mode, type
 * and POI name) filled from the last saved search or "-", a second divider, then the saved search
 * history. The constructor wires an AddressListener and a SearchCenterAdapter into the given
 * ListView, then calls populate, which builds the rows once and hands them to the adapter. Tapping
 * an address row stores the mode, field index and reuse flag in the shared SearchCommon and starts
 * SearchActivity. Tapping a history row opens an action dialog.
 */
package com.altevo.navigator.search.engine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.SearchActivity;
import com.altevo.navigator.search.SearchCenterAddressFragment;
import com.altevo.navigator.search.SearchCommon;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.DonateClickListener;

public class RetroSearch extends SearchEngineBase
{
	/**
	 * Passes null as parent, so this engine has none. The search text is reset to "-" and any
	 * pending search is cleared before the first populate. populate(false) then shows saved values
	 * only if Search holds a last search for the mode.
	 */
	public RetroSearch(SearchCenterAddressFragment frag, ListView listView)
	{
		super(null);

		fragment = frag;
		search = Search.getInstance();
		searchCommon = SearchCommon.getInstance();

		this.listView = listView;

		// see AddressListener.class definition below
		listView.setOnItemClickListener(new AddressListener());

		// The adapter must be attached before populate, because populate reads it back from
		// listView.getAdapter() and casts it to SearchCenterAdapter.
		SearchCenterAdapter adapter = new SearchCenterAdapter(frag.getActivity().getLayoutInflater());
		listView.setAdapter(adapter);

		search.searchText = "-";
		search.searchPending = false;
		searchMode = Search.SearchMode.ADDRESS;
		// filled starts false so this first populate call builds the rows; later calls only
		// refresh hasSavedSearch.
		filled = false;
		populate(false);
	}

	@Override
	public final boolean isOfflineOnly()
	{
		return false;
	}

	@Override
	public final Flavors.SearchEngineStatus getStatus(Context context)
	{
		return Flavors.SearchEngineStatus.ENABLED_ALWAYS;
	}

	@Override
	public final boolean isOfflineCapable()
	{
		return true;
	}

	@Override
	public final String getId()
	{
		return "search_engine_mpfc_old";
	}

	@Override
	public final String getTitle()
	{
		return "AlteVo multiline";
	}

	@Override
	public final String getName()
	{
		return "alteVo";
	}

	// ---------------------------

	public static class CenterItem
	{
		/**
		 * NONE is only the default of a new CenterItem; populate never leaves an item with it.
		 */
		static public enum ItemType
		{
			NONE,
			ADDRESS,
			HISTORY,
			DIVIDER
		}

		public ItemType	 type = CenterItem.ItemType.NONE;
		public String caption = "";
		public String text = "";
		public String extra = "";
		/**
		 * historyIndex and query are set only for HISTORY items, copied from Search.HistoryItem;
		 * other items keep -1 and an empty query.
		 */
		public int historyIndex = -1;
		public String query = "";

		public static CenterItem newAddressItem(String caption, String text)
		{
			CenterItem caddr = new CenterItem();
			caddr.caption = caption;
			caddr.text = text;
			caddr.type = CenterItem.ItemType.ADDRESS;
			return caddr;
		}
	}

	public final SearchCenterAddressFragment fragment;
	/**
	 * Fixed to ADDRESS by the constructor, so populate lays out country, city and street rows for
	 * this engine.
	 */
	public final Search.SearchMode searchMode;
	public final SearchCommon searchCommon;
	public final Search search;
	/**
	 * Guards populate so the row list is built at most once per instance.
	 */
	public boolean filled;

	/**
	 * True when the address rows show values of a saved search. It is recomputed on every populate
	 * call and read by the click listener to decide whether SearchActivity should reuse that
	 * search.
	 */
	public boolean hasSavedSearch = false;

	public final ListView listView;
	/**
	 * Holds the history item whose action dialog was opened most recently; stays null until a
	 * history row is tapped.
	 */
	public CenterItem selectedItem = null;

	public class AddressListener implements AdapterView.OnItemClickListener
	{
		@Override
		public final void onItemClick(AdapterView a, View v, int position, long id)
		{
			Fragment frag = fragment;
			SearchCommon searchCommon = RetroSearch.this.searchCommon;
			Search.SearchMode m = searchMode;
			// The mode is copied into SearchCommon first, so the launched SearchActivity sees
			// which kind of search this is.
			searchCommon.searchMode = m;

			ListView lw = listView;
			// Positions match the adapter's items list index for index, since the adapter reports
			// one row per item.
			RetroSearch.CenterItem ci = ((SearchCenterAdapter)lw.getAdapter()).items.get(position);
			if (ci.type == RetroSearch.CenterItem.ItemType.ADDRESS)
			{
				if (hasSavedSearch)
				{
					if (m == Search.SearchMode.ADDRESS)
					{
						// Position 0 is the disabled divider, so address rows start at 1 and
						// fieldIndex is position minus one: in ADDRESS mode rows 1 to 3 (country,
						// city, street) give 0 to 2.
						if (position == 1)
						{
							searchCommon.fieldIndex = 0;
						}
						else if(position == 2)
						{
							searchCommon.fieldIndex = 1;
						}
						else if(position == 3)
						{
							searchCommon.fieldIndex = 2;
						}
					}
					else
					{
						// POI mode has a fourth address row, so position 4 maps to field 3.
						if (position == 1)
						{
							searchCommon.fieldIndex = 0;
						}
						else if(position == 2)
						{
							searchCommon.fieldIndex = 1;
						}
						else if(position == 3)
						{
							searchCommon.fieldIndex = 2;
						}
						else if(position == 4)
						{
							searchCommon.fieldIndex = 3;
						}
					}

					searchCommon.useLastSearch = true;
				}
				else
				{
					// Without a saved search, fieldIndex keeps its previous value and only
					// useLastSearch is cleared.
					searchCommon.useLastSearch = false;
				}

				// Request code 3 identifies this launch when the result is delivered back to the
				// fragment's activity.
				frag.getActivity().startActivityForResult(new Intent(frag.getActivity(), SearchActivity.class), 3);
			}
			else if (ci.type == RetroSearch.CenterItem.ItemType.HISTORY)
			{
				selectedItem = ((RetroSearch.SearchCenterAdapter)lw.getAdapter()).items.get(position);

				// The dialog offers the standard result actions plus two history actions. The id
				// and name arrays are kept parallel, so the two resource arrays must be the same
				// length. With 3 standard actions, for example, search-again lands at index 3 and
				// remove at index 4.
				String[] mainIds = frag.getResources().getStringArray(R.array.result_actions_ids);
				String[] mainNames = frag.getResources().getStringArray(R.array.result_actions_names);
				String[] ids = new String[mainIds.length + 2];
				String[] names = new String[mainNames.length + 2];
				System.arraycopy(mainIds, 0, ids, 0, mainIds.length);
				System.arraycopy(mainNames, 0, names, 0, mainNames.length);
				ids[mainIds.length] = "action_search_again";
				names[mainIds.length] = frag.getResources().getString(R.string.search_again);
				ids[mainIds.length + 1] = "action_remove_from_search_history";
				names[mainIds.length + 1] = frag.getResources().getString(R.string.search_remove);

				// The dialog title stacks the three history lines, matching the three text views
				// of a history row.
				String caption = selectedItem.caption + "\n" +
						selectedItem.text + "\n" +
						selectedItem.extra;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(frag.getContext());
				alertDialogBuilder.setTitle(caption);
				alertDialogBuilder.setIcon(R.drawable.ic_place_grey_24dp);
				// The listener receives this engine and the ids array; a tapped index in names is
				// the same index in ids.
				alertDialogBuilder.setItems(names, new DonateClickListener(6, RetroSearch.this, ids));
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Builds the row list only on the first call, but every call refreshes hasSavedSearch.
	 * forceAddressOnly true counts the search as saved even when Search reports no last search; an
	 * empty getLastSearch result still clears the flag.
	 */
	public final void populate(boolean forceAddressOnly)
	{
		Search search = this.search;
		Search.SearchMode mode = searchMode;

		hasSavedSearch = forceAddressOnly || search.hasLastSearch(mode);

		if (!filled)
		{
			filled = true;

			ArrayList<RetroSearch.CenterItem> items = new ArrayList<>();

			Fragment frag = fragment;

			String dividerCaption = frag.getResources().getString(R.string.search_center_last_search);
			RetroSearch.CenterItem ci = new RetroSearch.CenterItem();
			ci.caption = dividerCaption;
			ci.type = RetroSearch.CenterItem.ItemType.DIVIDER;
			items.add(ci);

			// sval holds country, city, street or POI name, and POI type at indexes 0 to 3, as the
			// rows below read them.
			String[] sval = new String[4];
			if (hasSavedSearch)
			{
				sval = search.getLastSearch(mode);
				// An empty answer means there is no usable saved search, so the flag is dropped
				// and the rows show "-".
				if (sval.length == 0)
				{
					hasSavedSearch = false;
					sval = new String[4];
				}
			}

			String caption = frag.getResources().getString(R.string.search_center_country);
			items.add(RetroSearch.CenterItem.newAddressItem(caption, hasSavedSearch ? sval[0] : "-"));

			caption = frag.getResources().getString(R.string.search_center_city);
			items.add(RetroSearch.CenterItem.newAddressItem(caption, hasSavedSearch ? sval[1] : "-"));

			// In POI mode the type row (sval[3]) comes before the name row (sval[2]), putting them
			// at positions 3 and 4.
			if (mode == Search.SearchMode.POI)
			{
				caption = frag.getResources().getString(R.string.search_center_type);
				items.add(RetroSearch.CenterItem.newAddressItem(caption, hasSavedSearch ? sval[3] : "-"));
			}

			if (mode == Search.SearchMode.POI)
			{
				caption = frag.getResources().getString(R.string.IDS_SEARCH_CAPTION_POINAME);
				items.add(RetroSearch.CenterItem.newAddressItem(caption, hasSavedSearch ? sval[2] : "-"));
			}
			else
			{
				caption = frag.getResources().getString(R.string.search_center_street);
				items.add(RetroSearch.CenterItem.newAddressItem(caption, hasSavedSearch ? sval[2] : "-"));
			}

			// [+] history
			dividerCaption = frag.getResources().getString(R.string.search_center_search_history);

			ci = new RetroSearch.CenterItem();
			ci.caption = dividerCaption;
			ci.type = RetroSearch.CenterItem.ItemType.DIVIDER;
			items.add(ci);

			{
				ArrayList<Search.HistoryItem> hihi = search.getHistory(mode);
				// Walks the history from its last element to its first, so the entry stored last
				// appears directly under the divider.
				for (int i = hihi.size(); --i >= 0; )
				{
					Search.HistoryItem shi = hihi.get(i);

					ci = new RetroSearch.CenterItem();
					ci.caption = shi.caption;
					ci.text = shi.text;
					ci.extra = shi.extra;
					ci.type = RetroSearch.CenterItem.ItemType.HISTORY;
					ci.historyIndex = shi.index;
					ci.query = shi.query;
					items.add(ci);
				}
			}

			// Swaps in the new list and notifies the ListView; the cast holds because the
			// constructor attached this adapter type.
			SearchCenterAdapter sca = (SearchCenterAdapter)listView.getAdapter();
			sca.items = items;
			sca.notifyDataSetChanged();
		}
	}

	/**
	 * Renders CenterItem rows with one layout per type. The view-type numbers and getViewTypeCount
	 * must stay in step, so ListView only recycles a view into a row of the same type.
	 */
	public class SearchCenterAdapter extends BaseAdapter
	{
		public final LayoutInflater inflater;
		public ArrayList<RetroSearch.CenterItem> items = new ArrayList<>();

		public SearchCenterAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public final int getCount()
		{
			return items.size();
		}

		@Override
		public final Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public final long getItemId(int i)
		{
			return i;
		}

		@Override
		public final int getViewTypeCount()
		{
			// Three recyclable layouts (address, history and divider) are numbered 0 to 2 in
			// getItemViewType.
			return 3;
		}

		@Override
		public final boolean hasStableIds()
		{
			return true;
		}

		@Override
		public final View getView(int itemIndex, View convertView, ViewGroup currParent)
		{
			// A non-null convertView comes from a row of the same view type, so only its texts are
			// reset. An item of type NONE would return convertView as passed, possibly null.
			RetroSearch.CenterItem ci = items.get(itemIndex);
			if (ci != null)
			{
				LayoutInflater inflater = this.inflater;
				switch (ci.type)
				{
					case ADDRESS:
						if (convertView == null)
							convertView = inflater.inflate(R.layout.lv_searchcenter_addressline, null, true);

						((TextView)convertView.findViewById(R.id.caption)).setText(ci.caption);
						((TextView)convertView.findViewById(R.id.text)).setText(ci.text);
						break;

					case HISTORY:
						if (convertView == null)
							convertView = inflater.inflate(R.layout.lv_searchcenter_historyline, null, true);

						TextView tv = convertView.findViewById(R.id.line1);
						tv.setText(ci.caption);
						tv = convertView.findViewById(R.id.line2);
						tv.setText(ci.text);
						tv = convertView.findViewById(R.id.line3);
						tv.setText(ci.extra);
						break;

					case DIVIDER:
						if (convertView == null)
							convertView = inflater.inflate(R.layout.lv_divider, null, true);

						tv = convertView.findViewById(R.id.caption);
						tv.setText(ci.caption);
						break;
				}
			}

			return convertView;
		}

		@Override
		public final boolean areAllItemsEnabled()
		{
			// Returning false makes ListView consult isEnabled for each row, which keeps the
			// dividers unclickable.
			return false;
		}

		@Override
		public final boolean isEnabled(int n)
		{
			// Dividers are disabled, so onItemClick never receives position 0 or the history
			// divider.
			return items.get(n).type != RetroSearch.CenterItem.ItemType.DIVIDER;
		}

		@Override
		public final int getItemViewType(int n)
		{
			switch (items.get(n).type)
			{
				case DIVIDER:
					return 2;

				case HISTORY:
					return 1;

				case ADDRESS:
					return 0;
			}
			// Reached only for NONE, which populate never creates.
			return super.getItemViewType(n);
		}
	}
}
