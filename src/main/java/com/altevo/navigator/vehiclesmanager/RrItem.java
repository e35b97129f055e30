package com.altevo.navigator.vehiclesmanager;

/**
 * One row of the road restrictions list. RoadRestrictionsAdapter switches on the ordinals of
 * ItemType (1 road class, 2-4 toll and charges, 5 divider, 6 profile, 7 routing mode, 8 surface).
 */
public class RrItem
{
	public enum ItemType { NONE, ROADCLASS, TOLL, CHARGE, CONGESTIONCHARGE, DIVIDER, PROFILE, ROUTING_MODE, SURFACE }

	public ItemType type = ItemType.NONE;
	public String caption;
	public VehiclesProfile.FunctionalRoadClass roadClass;

	public static RrItem createRoadClassItem(String caption, VehiclesProfile.FunctionalRoadClass roadClass)
	{
		RrItem item = new RrItem();
		item.type = ItemType.ROADCLASS;
		item.caption = caption;
		item.roadClass = roadClass;
		return item;
	}
}
