package com.altevo.navigator.linkeditor;

/**
 * Restrictions of one road link as the routing engine keeps them: speeds in km/h (negative while
 * the engine has not produced them), weights in tonnes and dimensions in metres (0 = no
 * restriction), the hazardous-material and no-trucks bans, the blocked flag and the functional
 * road class.
 */
public class LinkParams
{
	public int speedLimit = -1;
	public int averageSpeed = -1;
	public double grossWeight;
	public double weightPerAxle;
	public double width;
	public double length;
	public double height;
	public boolean hazmat;
	public boolean noTrucks;
	public boolean blocked;
	public int frc;
}
