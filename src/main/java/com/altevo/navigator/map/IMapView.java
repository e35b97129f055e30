/*
 * Contract for a map view: attach binds it to the application, its pixel size and a
 * DistanceMeasuring overlay, and the remaining methods scroll, move, rotate and zoom the map and
 * request redraws.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.NavigatorApplication;

public interface IMapView {
	void attach(NavigatorApplication app, int mapWidth, int mapHeight, DistanceMeasuring measuring);
	void onResume();
	void setMediator(MapMediator mediator);
	int getMapWidth();
	int getMapHeight();
	int getAzimuth();
	void setAzimuth(int az);
	void scrollBy(int px, int py);
	void moveTo(int lat, int lon, int speedKmh);
	void rotate(int az, float h, int speedKmh);
	void zoomTo(float zoom, boolean speedUp);
	void setInertia(boolean enable);
	void invalidateMap();
	void refresh();
	void getView();
}
