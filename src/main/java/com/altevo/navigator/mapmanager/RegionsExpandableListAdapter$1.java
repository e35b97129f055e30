package com.altevo.navigator.mapmanager;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the region lists of a continent by their key with the collator.
 */
class RegionsExpandableListAdapter$1 implements Comparator<RegionsExpandableListAdapter.RegionsList>
{
	public final Collator collator;

	public RegionsExpandableListAdapter$1(Collator collator)
	{
		this.collator = collator;
	}

	@Override
	public final int compare(RegionsExpandableListAdapter.RegionsList a, RegionsExpandableListAdapter.RegionsList b)
	{
		return collator.compare(a.key, b.key);
	}
}
