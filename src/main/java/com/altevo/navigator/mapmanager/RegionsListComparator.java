package com.altevo.navigator.mapmanager;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the region lists of a continent by their key with the collator.
 */
class RegionsListComparator implements Comparator<RegionsExpandableListAdapter.RegionsList>
{
	public final Collator collator;

	public RegionsListComparator(Collator collator)
	{
		this.collator = collator;
	}

	@Override
	public final int compare(RegionsExpandableListAdapter.RegionsList a, RegionsExpandableListAdapter.RegionsList b)
	{
		return collator.compare(a.key, b.key);
	}
}
