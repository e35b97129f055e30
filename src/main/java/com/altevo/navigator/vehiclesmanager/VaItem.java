package com.altevo.navigator.vehiclesmanager;

/**
 * One cell of the vehicles grid.
 */
public class VaItem
{
	public enum ItemType { PROFILE, SETTING, DIVIDER }

	public String name;
	public ItemType itemType;
	public Vehicles.VehicleType vehicleType;
}
