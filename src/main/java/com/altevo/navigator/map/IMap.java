/*
 * Gives access to the IMapView implementation that the map is drawn through.
 */
package com.altevo.navigator.map;

public interface IMap {
	
	IMapView getMap();
}
