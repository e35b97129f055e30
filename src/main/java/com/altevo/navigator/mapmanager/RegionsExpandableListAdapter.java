package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * RegionsExpandableListAdapter is adapter class for regions to manage.
 */

public class RegionsExpandableListAdapter extends BaseExpandableListAdapter implements SubRegionsPicker.SubRegionsPickerClosedListener
{
	//holds all the needed information about regions sorted into continents and inside them groups
	public LinkedHashMap<String, RegionsContinent> groups = null;
	
	//activity to remember for later use
	public final MpfcActivity activity;
	
	public static final int NONE = 0;
	
	//synchronization lock
	public final Object lock = new Object();
	
	/**
	 * When false, setRegions moves the required group to the end. When true, rows that show no
	 * sub-region button are labelled with their first region's full name instead of the list key.
	 */
	public boolean requiredMoved = false;
	
	/**
	 * Constructor of the class.
	 */
	public RegionsExpandableListAdapter(MpfcActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * callback for the sub-regions picker dialog
	 * just to update the regions list to see the changes applied to data
	 */
	@Override
	public final void onClosed()
	{
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true if the regions of the group are of the given type.
	 */
	public final synchronized boolean isGroupOfType(int groupPosition, RegionDcf.RegionType type)
	{
		if (groups == null)
			return false;
		
		synchronized (lock)
		{
			String groupItem = (String)getGroup(groupPosition);
			
			RegionsContinent children = null;
			if (groupItem != null)
				children = groups.get(groupItem);
	
			if (children != null)
			{
				// setRegions never creates an empty continent, so next() has an entry here. An
				// empty RegionsContinent put in by other code would throw NoSuchElementException.
				Map.Entry<String, RegionsList> entry = children.entrySet().iterator().next();
				RegionsList value = entry.getValue();
				
				RegionDcf.RegionType region_type = RegionDcf.RegionType.REGION_INVALID;
				if (!value.isEmpty())
					region_type = (value.get(0)).regionType;
				
				if (region_type == type)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Selects/Deselects all checkboxes in the provided group of given continent.
	 */
	public final synchronized void selectGroupRegions(int groupPosition, ProVersion.Continent continent, boolean select)
	{
		if (groups == null)
			return;
		
		synchronized (lock)
		{
			String group = (String)getGroup(groupPosition);
			RegionsContinent children = null;
			if (group != null)
				children = groups.get(group);
	
			if (children != null)
			{
				String continentStr;
				
				// The continent prefix is the whole ini for a one-region list. For a longer list
				// it is the part before the first "/", so "a/b" gives "a". An ini without "/"
				// makes substring(0, -1) throw.
				for (Map.Entry<String, RegionsList> entry : children.entrySet())
				{
					if (entry.getValue().size() == 1)
						continentStr = entry.getValue().get(0).ini;
					else if (entry.getValue().size() > 1)
					{
						continentStr = entry.getValue().get(0).ini;
						continentStr = continentStr.substring(0, continentStr.indexOf("/"));
					}
					else
						continue;
					
					// A null continent matches neither check, so every list in the group is
					// affected.
					if (continent == ProVersion.Continent.EUROPE && !continentStr.equals("europe_ta"))
						continue;
					
					if (continent == ProVersion.Continent.NORTH_AMERICA && !continentStr.equals("america_ta"))
						continue;
					
					if (select)
					{
						entry.getValue().downloadAll();
					}
					else
					{
						for (RegionAction region : entry.getValue())
						{
							//deselect only regions that have an update available
							if (region.status < region.tag)
								region.clearAction(RegionAction.ActionType.ACTION_DOWNLOAD);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Selects all regions of the given continent in all groups except the sound groups.
	 */
	public final synchronized void selectContinent(ProVersion.Continent continent)
	{
		if (groups == null)
			return;
		
		synchronized (lock)
		{
			// Holding this and lock here is fine, because both monitors are re-entrant for the
			// nested calls.
			for (int groupPosition = 0; groupPosition < groups.size(); ++groupPosition)
			{
				if (!isGroupOfType(groupPosition, RegionDcf.RegionType.REGION_SOUND))
					selectGroupRegions(groupPosition, continent, true);
			}
		}
	}
	
	/**
	 * Fills this class members with provided information about available regions.
	 * All regions are located in their 1st level map sub-regions to their 2nd level.
	 */
	public final synchronized void setRegions(FragmentActivity activity, List<RegionAction> list)
	{
		//Iterate the provided list
		Iterator<RegionAction> iterator = list.iterator();
		
		// The old map is replaced, not cleared, so earlier references to groups keep their old
		// contents.
		groups = new LinkedHashMap<>();
		
		while (iterator.hasNext())
		{
			//extract data from single DCF
			RegionAction line = iterator.next();
			
			String continent = line.cnt;
			String region1 = line.name;
			// Regions are grouped by the part of the name before the first "/". "A/B" and "A/C"
			// share list "A", and a name without "/" forms its own list.
			if (region1.contains("/"))
				region1 = region1.split("/")[0];
			
			//put the extracted data to currently processed table
			if (groups.containsKey(continent))	  //if the continent exists then it must contain at least one valid region
			{
				RegionsContinent continent_ = groups.get(continent);
				if (continent_.containsKey(region1))
					continent_.get(region1).add(line);
				else
				{
					RegionsList child = new RegionsList(region1);
					child.add(line);
					continent_.put(region1, child);
				}
			}
			else
			{
				// This local shadows the field, so this.groups is used to reach the adapter's map.
				RegionsContinent groups = new RegionsContinent();
				RegionsList children = new RegionsList(region1);
				children.add(line);
				groups.put(region1, children);
				this.groups.put(continent, groups);
			}
		}
		
		// Without an activity the grouping is kept, but the required-group move and the sorting
		// are skipped.
		if (null == activity)
			return;
		
		//move the required regions to the end of the list
		if (requiredMoved == false)
		{
			String key = activity.getResources().getString(R.string.text_region_required);				
			RegionsContinent childs = groups.get(key);
			groups.remove(key);			
			groups.put(key, childs);
		}
		
		Iterator<Map.Entry<String, RegionsContinent>> iterator_con = groups.entrySet().iterator();

		Collator collator = java.text.Collator.getInstance(Locale.getDefault());
		// PRIMARY strength makes the collator ignore case and accent differences.
		collator.setStrength(Collator.PRIMARY);
		
		while (iterator_con.hasNext())
		{
			Map.Entry<String, RegionsContinent> group = iterator_con.next();
			
			RegionsContinent continent = group.getValue();

			if (continent == null || continent.entrySet() == null)
				continue;
			
			Iterator<Map.Entry<String, RegionsList>> iterator_list = continent.entrySet().iterator();
			ArrayList<RegionsList> array_list = new ArrayList<>();
			while (iterator_list.hasNext())
			{
				Map.Entry<String, RegionsList> entry = iterator_list.next();
				array_list.add(entry.getValue());
			}
			
			Collections.sort(array_list, new RegionsListComparator(collator));
		  
			//put the regions back in sorted order
			continent.clear();
			for (RegionsList lst: array_list)
			{
				continent.put(lst.key, lst);
			}
		}
	}
	
	/**
	 * All regions, before the search filter.
	 */
	public List<RegionAction> allRegions = null;

	/**
	 * Shows only the regions whose name contains filter (ignoring case); required regions always
	 * stay. An empty filter shows all regions again.
	 */
	public final synchronized void buildFilteredRegions(String filter)
	{
		if (groups == null)
			return;
		if (allRegions == null)
		{
			allRegions = new ArrayList<>();
			for (RegionsContinent continent : groups.values())
			{
				if (continent == null)
					continue;
				for (RegionsList list : continent.values())
					allRegions.addAll(list);
			}
		}
		String needle = filter.trim().toLowerCase(Locale.getDefault());
		List<RegionAction> filtered = new ArrayList<>();
		for (RegionAction region : allRegions)
		{
			if (needle.isEmpty() || region.regionType == RegionDcf.RegionType.REGION_REQUIRED
					|| region.name.toLowerCase(Locale.getDefault()).contains(needle))
				filtered.add(region);
		}
		synchronized (lock)
		{
			setRegions((FragmentActivity) activity, filtered);
		}
		notifyDataSetChanged();
	}

	/**
	 * See <code>ExpandableListAdapter.getChild()</code> method documentation.
	 */
	@Override
	public final synchronized Object getChild(int groupPosition, int childPosition)
	{
		if (groups == null)
			return null;
		
		String group = (String)getGroup(groupPosition);
		if (group == null)
			return null;
		
		synchronized (lock)
		{
			RegionsContinent group_ = groups.get(group);
			if (group_ != null)
				return group_.values().toArray()[childPosition];
			
			return null;
		}
	}
	
	/**
	 * See <code>ExpandableListAdapter.getChildId()</code> method documentation.
	 */
	@Override
	public final long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	/**
	 * See <code>ExpandableListAdapter.getChildView()</code> method documentation.
	 */
	@Override
	public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so every row starts from layout defaults. That is why text
		// colours and visibilities are never reset below.
		convertView = infalInflater.inflate(R.layout.downloader_regions_child, parent, false);
		
		final TextView textCapacity;
		final CheckBox checkSelect;
		TextView textDescription;
		Button regionsButton;
		final RegionsList regions;

		int numSelected;	// How many regions are selected
		long neededSpace;	// Total capacity of all regions
		long chosenSpace;	// Total capacity of regions selected to download
		long savedSpace;	// Total capacity of regions that have an update available
		
		textCapacity = convertView.findViewById(R.id.childCapacity);
		checkSelect = convertView.findViewById(R.id.childCheck);
		textDescription = convertView.findViewById(R.id.childInfo);
		
		regionsButton = convertView.findViewById(R.id.childRegionsButton);
		
		// getChild returns null for an unknown group, so positions must come from the current
		// data.
		regions = (RegionsList)getChild(groupPosition, childPosition);

		//calculate compact information for the entire set of regions
		neededSpace = 0;
		if (!regions.isEmpty())
		{
			for (RegionAction region : regions)
				neededSpace += region.size;
		}
		
		chosenSpace = 0;
		if (!regions.isEmpty())
		{
			for (RegionAction region : regions)
			{
				if (region.isMarkedForDownload())
					chosenSpace += region.size;
			}
		}
		
		savedSpace = 0;
		if (!regions.isEmpty())
		{
			for (RegionAction region : regions)
			{
				if (region.status < region.tag)
					savedSpace += region.size;
			}
		}
		
		//update widgets content
		checkSelect.setText(regions.key);
		
		// disable item if no update is available
		checkSelect.setEnabled(savedSpace > 0);
		
		//required regions are always selected
		RegionDcf.RegionType type = RegionDcf.RegionType.REGION_INVALID;
		if (!regions.isEmpty())
			type = regions.get(0).regionType;
		// Required lists are forced checked and disabled, and drawing the row marks all their
		// regions for download.
		if (type == RegionDcf.RegionType.REGION_REQUIRED)
		{
			checkSelect.setChecked(true);
			checkSelect.setEnabled(false);
			regions.downloadAll();
		}

		//Iterate thru the region list to calculate the numbers of different types of regions
		int major = -1;
		int add_major = -1;
		int add_minor = -1;
		int own_major = -1;

		int numOwned = 0;			// How many are already saved on disk
		int numUpdated = 0;			// How many regions do have some update available
		int numRegions = regions.size();
		int numSelectedToUpdate = 0;
		
		// Summary status of selected regions
		for (RegionAction region : regions)
		{
			//calculate how many saved files are updated
			int region_status = region.status;
			if (region_status > 0)
			{
				numOwned++;
				if (region_status < region.tag)
				{
					numUpdated++;
				}
				// own_major and major come from the owned region with the highest status.
				// add_minor and add_major come from the region with the highest tag.
				if (region_status > major)
				{
					own_major = region.statusBase;
					major = region_status;
				}
			}

			//find the newest available version
			int region_tag = region.tag;
			if (region_tag > add_major)
			{
				add_minor = region.tagBase;
				add_major = region_tag;
			}
			
			if (region.isMarkedForDownload())
				numSelectedToUpdate++;
		}
		
		numSelected = numSelectedToUpdate;
		// Example: with 3 regions, 1 owned and 2 marked, 2 > 1 makes the box checked, though not
		// all are marked.
		checkSelect.setChecked(numSelected == numRegions || numSelected > numOwned);
		
		//update widgets content - continued with capacities
		//a single map displays its total size, more maps display 'chosen/total'
		String capacity;
		if (regions.size() == 1)
		{
			capacity = Format.formatSize(false, neededSpace);
		}
		else
		{
			capacity = (new StringBuilder(Format.formatSize(false, chosenSpace)))
						.append("/")
						.append(Format.formatSize(false, neededSpace)).toString();
		}
		
		textCapacity.setText(capacity);
		
		//prepare text info for child
		String info;
		String version;

		NavigatorApplication.LayoutType layout = NavigatorApplication.instance.getLayoutType();
		boolean is_mobile = layout == NavigatorApplication.LayoutType.MOBILE || layout == NavigatorApplication.LayoutType.TABLET;
		
		if (numOwned == 0)
		{
			info = activity.getResources().getString(R.string.text_region_no_data_downloaded);
			// The version reads base, then tag, so tagBase 2 with tag 5 shows "2-5".
			version = activity.getResources().getString(R.string.text_region_available_data_version) + ": " + add_minor + "-" + add_major;
		}
		else if (numOwned < numRegions)
		{
			info = numOwned + "/" + numRegions + " " + activity.getResources().getString(R.string.text_region_some_data_downloaded);
			version = activity.getResources().getString(R.string.text_region_available_data_version) + ": " + add_minor + "-" + add_major;
			
			if (numUpdated > 0)
			{
				checkSelect.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
				textDescription.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
				textCapacity.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
			}
		}
		else
		{
			if (numUpdated == 0)
			{
				info = activity.getResources().getString(R.string.text_region_saved_data_version) + ": " + add_minor + "-" + add_major;
				version = activity.getResources().getString(R.string.text_region_no_update_available);
			}
			else
			{
				info = activity.getResources().getString(R.string.text_region_saved_data_version) + ": " + own_major + "-" + major;
				version = activity.getResources().getString(R.string.text_region_available_data_version) + ": " + add_minor + "-" + add_major;
				
				checkSelect.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
				textDescription.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
				textCapacity.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
			}
		}
		
		// The sub-region button appears only for lists of several regions with something missing
		// or updatable. The description is hidden then.
		if ((regions.size() > 1) && ((numOwned < numRegions) || (numUpdated > 0)))
		{
			regionsButton.setOnClickListener(new SubRegionsClickListener(this, regions));
			
			textDescription.setVisibility(View.GONE);
		}
		else
		{
			if (requiredMoved == true)
				checkSelect.setText(regions.get(0).name);
			
			regionsButton.setVisibility(View.GONE);
			
			if (is_mobile)
				textDescription.setText(info + "\n" + version);
			else
				textDescription.setText(info + ", " + version);
		}
		
		// The listener is attached after all setChecked calls, so drawing the row never fires it.
		// Disabled boxes get none.
		if (checkSelect.isEnabled())
		{
			checkSelect.setOnCheckedChangeListener(new RegionsCheckedChangeListener(this, groupPosition, childPosition));
		}
		
		return convertView;
	}
	
	/**
	 * See <code>ExpandableListAdapter.getChildrenCount()</code> method documentation.
	 */
	@Override
	public final synchronized int getChildrenCount(int groupPosition)
	{
		if (groups == null)
			return 0;
		
		String group = (String)getGroup(groupPosition);
		if (group == null)
			return 0;
		
		synchronized (lock)
		{
			RegionsContinent group_ = groups.get(group);
			if (group_ != null)
				return group_.size();
			
			return 0;
		}
	}
	
	/**
	 * See <code>ExpandableListAdapter.getGroup()</code> method documentation.
	 */
	@Override
	public final synchronized Object getGroup(int groupPosition)
	{
		if (groups == null)
			return null;
		
		synchronized (lock)
		{
			// The walk is linear, so group lookups cost O(groups). A position past the end gives
			// null.
			for (Map.Entry<String, RegionsContinent> group : groups.entrySet())
			{
				if (groupPosition == 0)
					return group.getKey();
				else
					--groupPosition;
			}
			
			return null;
		}
	}
	
	/**
	 * See <code>ExpandableListAdapter.getGroupCount()</code> method documentation.
	 */
	@Override
	public final int getGroupCount()
	{
		// Lock order is always the adapter first, then lock, as in the synchronized methods.
		// Reversing it elsewhere could deadlock.
		synchronized (this)
		{
			if (groups != null)
			{
				synchronized (lock)
				{
					return groups.size();
				}
			}
			else
				return 0;
		}
	}
	
	/**
	 * See <code>ExpandableListAdapter.getGroupId()</code> method documentation.
	 */
	@Override
	public final long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	/**
	 * See <code>ExpandableListAdapter.getGroupView()</code> method documentation.
	 */
	@Override
	public final View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		synchronized (this)
		{
			LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.downloader_regions_group, parent, false);
			
			if (groups == null)
				return convertView;
			
			TextView selection = convertView.findViewById(R.id.regionsSelectedStatus);
			
			String text;

			int selection_count = 0;
			//iterate thru the entire 'selected' region list - specifically thru its 'childs' to find out how many is selected
			//a child is selected when at least one of its items is selected
			for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); ++childPosition)
			{
				RegionsList child = (RegionsList)getChild(groupPosition, childPosition);
				if (child != null)
				{
					for (RegionAction region : child)
					{
						//if at least one is selected then the parent group is selected
						if (region.isMarkedForDownload())
						{
							++selection_count;
							break;
						}
					}
				}
			}
			
			//how many is in all
			int total_count = getChildrenCount(groupPosition);
			long total_size = 0;
			
			//iterate thru the entire region list to find out the total capacity of selected regions with an update available
			for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); ++childPosition)
			{
				RegionsList child = (RegionsList)getChild(groupPosition, childPosition);
				if (child != null)
				{
					for (RegionAction region : child)
					{
						if ((region.isMarkedForDownload()) && (region.tag > region.status))
							total_size += region.size;
					}
				}
			}
			
			// Example: 2 of 5 lists marked reads "2/5 (size)". The size counts only marked regions
			// whose tag exceeds status.
			text = selection_count + "/" + total_count + " (" + Format.formatSize(false, total_size) + ")";
			
			selection.setText(text);
			
			//continent name
			TextView name = convertView.findViewById(R.id.groupName);
			
			String str = (String)getGroup(groupPosition);
			if (str == null)
				str = "";
			
			name.setText(str);
			
			View popupButton = convertView.findViewById(R.id.button_popup);

			boolean special_case = false;
			synchronized (this)
			{
				special_case = isGroupOfType(groupPosition, RegionDcf.RegionType.REGION_REQUIRED);
			}
			
			if (special_case)
			{
				// INVISIBLE keeps the button's space so that group rows stay aligned.
				popupButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				popupButton.setOnClickListener(new GroupSelectClickListener(this, groupPosition));
			}
			
			return convertView;
		}
	}
	
	/**
	 * See <code>ExpandableListAdapter.hasStableIds()</code> method documentation.
	 */
	@Override
	public final boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * See <code>ExpandableListAdapter.isChildSelectable()</code> method documentation.
	 */
	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * Class to store values of one continent in the structure of multimap.
	 */
	public static class RegionsContinent extends LinkedHashMap<String, RegionsList>
	{}
	
	/**
	 * Class to store values of one map region in the structure of list.
	 */
	public static class RegionsList extends ArrayList<RegionAction>
	{
		/**
		 * This is the first-level name from setRegions, and it is used as the list's key in its
		 * continent map.
		 */
		public final String key;
		
		/**
		 * Constructor of this class.
		 * It just stores the key of this region list.
		 */
		public RegionsList(String key)
		{
			this.key = key;
		}
		
		/**
		 * Iterates through this region list and marks
		 * all regions in this list for download.
		 */
		public final void downloadAll()
		{
			if (this.isEmpty())
				return;
			
			for (RegionAction region : this)
			{
				region.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
			}
		}
	}
}
