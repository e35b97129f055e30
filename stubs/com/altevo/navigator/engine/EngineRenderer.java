/*
 * Stand-in for the drawing part of the native navigation engine (not rebuilt; see README). The app's map views
 * (map.MapView, map.gles.GLESSurfaceView through GLESRenderer) call it where the native renderer would draw the map
 * data. It paints, in the colours of the scheme in use (map.Map reads them from the app's style files), a plain
 * background, the places of the map data as dots, the loaded track, the route (the alternatives while one is
 * chosen), the routing points, markers and the position; and the pictures of the lanes and signposts ahead that
 * guidance shows.
 */
package com.altevo.navigator.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapColorScheme;
import com.altevo.navigator.map.MapColorSchemes;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

public final class EngineRenderer
{
	private EngineRenderer() {}

	/** The colour scheme in use (the one SettingsHandler set) among those of the app's data; else the day scheme, else plain colours. */
	public static MapColorScheme scheme()
	{
		MapColorSchemes all = Map.getInstance().getColorSchemes();
		Context c = NavigatorApplication.instance;
		String code = c != null ? Core.getStringProperty(c.getString(R.string.cfg_mpv_map_color_scheme), "default_olp") : "default_olp";
		MapColorScheme s = code != null ? all.find(code) : null;
		if (s == null)
			s = all.find("default_olp");
		return s != null ? s : new MapColorScheme("default_olp", "Day", MapColorScheme.Type.DAY, 0xFFF2EFE9, 0xFF333333, 0xFF2A7FFF);
	}

	/** The place types of the map data, in the order first seen. */
	public static ArrayList<String> placeTypes()
	{
		ArrayList<String> types = new ArrayList<>();
		for (EngineCore.Place p : EngineCore.places())
			if (p.type != null && !types.contains(p.type))
				types.add(p.type);
		return types;
	}

	/** The colour of a place type (from its name). */
	public static int typeColor(String type)
	{
		float[] hsv = {((type != null ? type.hashCode() : 0) & 0x7fffffff) % 360, 0.65f, 0.8f};
		return Color.HSVToColor(hsv);
	}

	/** A POI icon: a disc in the type's colour with its first letter. */
	public static Bitmap poiIcon(String type, int size)
	{
		String name = type != null ? type : "?";
		int slash = name.lastIndexOf('/');
		if (slash >= 0 && slash < name.length() - 1)
			name = name.substring(slash + 1);
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(typeColor(type));
		c.drawCircle(size / 2f, size / 2f, size / 2f - 1, p);
		p.setColor(Color.WHITE);
		p.setTextSize(size * 0.6f);
		p.setTextAlign(Paint.Align.CENTER);
		String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
		c.drawText(letter, size / 2f, size / 2f - (p.descent() + p.ascent()) / 2, p);
		return b;
	}

	public static void polyline(Canvas canvas, Map map, int[] lat, int[] lon, int from, Paint paint)
	{
		if (lat == null || lat.length - from < 2)
			return;
		Path path = new Path();
		float[] xy = new float[2];
		for (int i = from; i < lat.length; i++)
		{
			map.toScreen(xy, lat[i], lon[i]);
			if (i == from)
				path.moveTo(xy[0], xy[1]);
			else
				path.lineTo(xy[0], xy[1]);
		}
		canvas.drawPath(path, paint);
	}

	/** Draws the map as the map view shows it. */
	public static void draw(Canvas canvas, Map map, int width, int height)
	{
		MapColorScheme s = scheme();
		float density = NavigatorApplication.instance != null ? NavigatorApplication.instance.getResources().getDisplayMetrics().density : 1f;
		float lineScale = map.getScale(2) / 100f * density, textScale = map.getScale(16) / 100f * density;
		canvas.drawColor(s.background);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float[] xy = new float[2];

		// places of the map data, named when zoomed in
		double mpp = map.metresPerPixel();
		List<EngineCore.Place> places = EngineCore.places();
		List<String> types = placeTypes(), hidden = new ArrayList<>();
		for (int code : map.disabledPoiTypes)
			if (code >= 0 && code < types.size())
				hidden.add(types.get(code));
		p.setTextSize(11 * textScale);
		for (EngineCore.Place pl : places)
		{
			if (hidden.contains(pl.type))
				continue;
			map.toScreen(xy, pl.lat, pl.lon);
			if (xy[0] < -50 || xy[1] < -50 || xy[0] > width + 50 || xy[1] > height + 50)
				continue;
			p.setStyle(Paint.Style.FILL);
			p.setColor(typeColor(pl.type));
			boolean city = "city".equals(pl.type) || "town".equals(pl.type);
			canvas.drawCircle(xy[0], xy[1], (city ? 5 : 3) * density, p);
			if (city || mpp < 10)
			{
				p.setColor(s.foreground);
				canvas.drawText(pl.name, xy[0] + 6 * density, xy[1] + 4 * density, p);
			}
		}

		// the loaded track
		int[][] track = map.track;
		if (track != null && track.length > 1)
		{
			int[] la = new int[track.length], lo = new int[track.length];
			for (int i = 0; i < track.length; i++)
			{
				la[i] = track[i][0];
				lo[i] = track[i][1];
			}
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3 * lineScale);
			p.setColor(map.trackColor);
			polyline(canvas, map, la, lo, 0, p);
		}

		RtgNav nav = RtgNav.instance;
		if (nav != null)
			drawRoute(canvas, map, nav, s, p, lineScale, textScale, density);

		// markers
		p.setTextSize(12 * textScale);
		synchronized (map.markers)
		{
			for (int i = 0; i < map.markers.size(); i++)
			{
				int[] m = map.markers.get(i);
				map.toScreen(xy, m[0], m[1]);
				p.setStyle(Paint.Style.FILL);
				p.setColor(0xFFFF8C00);
				canvas.drawCircle(xy[0], xy[1] - 10 * density, 7 * density, p);
				canvas.drawLine(xy[0], xy[1] - 10 * density, xy[0], xy[1], p);
				p.setColor(s.foreground);
				canvas.drawText(map.markerNames.get(i), xy[0] + 9 * density, xy[1] - 8 * density, p);
			}
		}

		// the position: an arrow pointing where it goes
		if (nav != null && nav.hasPosition)
		{
			map.toScreen(xy, nav.posLat, nav.posLon);
			canvas.save();
			canvas.rotate(nav.posAngle - map.azimuth, xy[0], xy[1]);
			Path arrow = new Path();
			float r = 12 * density;
			arrow.moveTo(xy[0], xy[1] - r);
			arrow.lineTo(xy[0] + r * 0.7f, xy[1] + r * 0.8f);
			arrow.lineTo(xy[0], xy[1] + r * 0.4f);
			arrow.lineTo(xy[0] - r * 0.7f, xy[1] + r * 0.8f);
			arrow.close();
			p.setStyle(Paint.Style.FILL);
			p.setColor(0xFF00A000);
			canvas.drawPath(arrow, p);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2 * density);
			p.setColor(Color.WHITE);
			canvas.drawPath(arrow, p);
			canvas.restore();
		}
	}

	public static void drawRoute(Canvas canvas, Map map, RtgNav nav, MapColorScheme s, Paint p, float lineScale, float textScale, float density)
	{
		float[] xy = new float[2];
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);

		EngineRouting.Route[] alternatives = nav.alternatives;
		EngineRouting.Route route = nav.route;
		if (map.mode == Map.Mode.CHOOSE_ROUTE && alternatives != null)
		{
			// every alternative in its colour, the selected one on top
			for (int i = alternatives.length - 1; i >= 0; i--)
			{
				p.setStrokeWidth((alternatives[i] == route ? 7 : 5) * lineScale);
				p.setColor(RouteCalculator.colorOf(i));
				polyline(canvas, map, alternatives[i].lat, alternatives[i].lon, 0, p);
			}
		}
		else if (route != null)
		{
			int alpha = Math.max(30, Math.min(255, nav.routeHighlightOpacity));
			p.setStrokeWidth(7 * lineScale);
			p.setColor((s.route & 0x00FFFFFF) | (alpha << 24));
			polyline(canvas, map, route.lat, route.lon, 0, p);
			// the part driven is grey
			if (nav.travelled > 0)
			{
				int next = route.nextVertex(nav.travelled);
				int[] at = route.positionAt(nav.travelled);
				int[] la = new int[next + 1], lo = new int[next + 1];
				System.arraycopy(route.lat, 0, la, 0, next);
				System.arraycopy(route.lon, 0, lo, 0, next);
				la[next] = at[0];
				lo[next] = at[1];
				p.setColor(0xA0909090);
				polyline(canvas, map, la, lo, 0, p);
			}
		}

		// links shown
		synchronized (nav.shownLinks)
		{
			p.setStrokeWidth(9 * lineScale);
			p.setColor(0xC0FF00FF);
			for (Link l : nav.shownLinks)
			{
				if (route != null && l.mapId == 0 && l.linkId >= 0 && l.linkId + 1 < route.lat.length)
					polyline(canvas, map, new int[] {route.lat[l.linkId], route.lat[l.linkId + 1]},
							new int[] {route.lon[l.linkId], route.lon[l.linkId + 1]}, 0, p);
			}
		}

		RoutingPoint[] points = nav.getRoutingPoints();
		// a dashed line from the position to the destination
		if (nav.lineToDestination && nav.hasPosition && points.length > 0 && points[points.length - 1].type == 1)
		{
			p.setStrokeWidth(2 * lineScale);
			p.setColor(s.foreground);
			p.setPathEffect(new DashPathEffect(new float[] {10 * density, 8 * density}, 0));
			RoutingPoint d = points[points.length - 1];
			polyline(canvas, map, new int[] {nav.posLat, d.lat}, new int[] {nav.posLon, d.lon}, 0, p);
			p.setPathEffect(null);
		}

		// routing points: departure green, waypoints blue (grey when off), destination red
		p.setTextSize(12 * textScale);
		for (RoutingPoint rp : points)
		{
			map.toScreen(xy, rp.lat, rp.lon);
			int color = rp.type == 0 ? 0xFF2E7D32 : (rp.type == 1 ? 0xFFC62828 : (rp.disabled ? 0xFF9E9E9E : 0xFF1565C0));
			p.setStyle(Paint.Style.FILL);
			p.setColor(color);
			canvas.drawCircle(xy[0], xy[1], 9 * density, p);
			p.setColor(Color.WHITE);
			canvas.drawCircle(xy[0], xy[1], 4 * density, p);
			if (rp.name != null && !rp.name.isEmpty())
			{
				p.setColor(s.foreground);
				canvas.drawText(rp.name, xy[0] + 11 * density, xy[1] + 4 * density, p);
			}
		}
	}

	/** Directions of the lane arrows (EngineCore.LANE_ARROWS), degrees clockwise from straight ahead. */
	public static final int[] LANE_ARROW_ANGLES = {0, 45, 90, 135, -180, -135, -90, -45, 180};

	/** The lane picture (PNG): a dark board, one cell a lane with its arrows, those to take white, the others grey. */
	public static byte[] lanePicture(int[] lanes)
	{
		int cell = 40, height = 60;
		Bitmap bitmap = Bitmap.createBitmap(cell * lanes.length, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF303030);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(4);
		for (int take = 0; take < 2; take++)
			for (int i = 0; i < lanes.length; i++)
				for (int bit = 0; bit < LANE_ARROW_ANGLES.length; bit++)
				{
					if (((lanes[i] >> (16 * take)) & (1 << bit)) == 0)
						continue;
					float x = cell * i + cell / 2f, y = height / 2f;
					double a = Math.toRadians(LANE_ARROW_ANGLES[bit]);
					p.setColor(take == 1 ? Color.WHITE : Color.GRAY);
					canvas.drawLine(x, height - 6, x, y, p);
					canvas.drawLine(x, y, x + (float) Math.sin(a) * 14, y - (float) Math.cos(a) * 14, p);
				}
		return png(bitmap);
	}

	/** The signpost picture (PNG): the sign's text in white on a green board. */
	public static byte[] signpostPicture(String text)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(28);
		p.setColor(Color.WHITE);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(44, (int) p.measureText(text) + 24), 44, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF00703C);
		canvas.drawText(text, 12, 32, p);
		return png(bitmap);
	}

	public static byte[] png(Bitmap bitmap)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
