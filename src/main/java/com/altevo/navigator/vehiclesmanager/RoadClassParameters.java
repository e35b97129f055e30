package com.altevo.navigator.vehiclesmanager;

/**
 * Routing values of one functional road class in a vehicle profile. Speeds are in km/h. The sign
 * of preference (0-100) is the enable flag: negative means the class is avoided.
 */
public class RoadClassParameters
{
	public double urbanSpeed;
	public double extraUrbanSpeed;
	public int preference;
	public boolean useSpeedRestrictions;
}
