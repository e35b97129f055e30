/*
 * Stand-in for the routing part of the native navigation engine (not rebuilt; see README). The app's wrappers
 * RtgNav, SimulateRoute and RouteCalculator call it where the native library would compute routes on the road
 * network. It has no road network: a route runs straight between the routing points (great-circle lengths), its
 * time comes from the vehicle's speed, and every routing point after the start gives one manoeuvre. Alternatives
 * are computed from the same input: each leg bends through a point set off to one side of the straight line.
 * Coordinates are ints in 1/3,600,000 degree.
 */
package com.altevo.navigator.engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EngineRouting
{
	public static final double UNITS = 3600000.0;
	public static final double EARTH_RADIUS = 6371000.0;

	/** Side offset of an alternative's bend point, as a fraction of the leg length, per variant. */
	public static final double[] VARIANT_OFFSET = {0.0, 0.18, -0.18};
	public static final int MAX_VARIANTS = VARIANT_OFFSET.length;

	/** One computed route. */
	public static final class Route
	{
		public int variant;
		/** Vertices: the routing points and, for alternatives, the bend points between them. */
		public int[] lat, lon;
		/** Metres from the start at each vertex. */
		public int[] dist;
		/** Name of each vertex (empty for bend points). */
		public String[] names;
		/** Manoeuvre at each vertex: {type, subtype, detail, exit number (0), lat, lon, metres from the start}. */
		public int[][] manoeuvre;
		/** Whether a vertex is a routing point, and which of the input points it is (-1 for bend points). */
		public boolean[] isPoint;
		public int[] pointOf;
		public int length;
		public int duration;
		public int speedKmh;

		/** Seconds needed for the given metres at the route's speed. */
		public int timeFor(int metres)
		{
			return (int) Math.round(metres * 3.6 / Math.max(1, speedKmh));
		}

		/** Index of the first vertex lying beyond the given metres from the start (vertex count when at the end). */
		public int nextVertex(int metres)
		{
			for (int i = 1; i < dist.length; i++)
				if (dist[i] > metres)
					return i;
			return dist.length;
		}

		/** {lat, lon, azimuth in degrees} of the point the given metres from the start. */
		public int[] positionAt(int metres)
		{
			int n = lat.length;
			if (n == 1 || metres <= 0)
				return new int[] {lat[0], lon[0], n > 1 ? bearing(lat[0], lon[0], lat[1], lon[1]) : 0};
			for (int i = 1; i < n; i++)
			{
				if (metres <= dist[i] || i == n - 1)
				{
					int seg = Math.max(1, dist[i] - dist[i - 1]);
					double f = Math.min(1.0, (metres - dist[i - 1]) / (double) seg);
					int la = (int) Math.round(lat[i - 1] + (lat[i] - lat[i - 1]) * f);
					int lo = (int) Math.round(lon[i - 1] + (lon[i] - lon[i - 1]) * f);
					return new int[] {la, lo, bearing(lat[i - 1], lon[i - 1], lat[i], lon[i])};
				}
			}
			return new int[] {lat[n - 1], lon[n - 1], 0};
		}

		/** {metres from the start of the nearest route point, metres off the route} for a position. */
		public int[] project(int pLat, int pLon)
		{
			int best = 0;
			double bestOff = Double.MAX_VALUE;
			double cos = Math.cos(Math.toRadians(pLat / UNITS));
			for (int i = 1; i < lat.length; i++)
			{
				// flat projection on the segment, good enough at segment scale
				double ax = lon[i - 1] * cos, ay = lat[i - 1], bx = lon[i] * cos, by = lat[i];
				double px = pLon * cos, py = pLat;
				double dx = bx - ax, dy = by - ay;
				double len2 = dx * dx + dy * dy;
				double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
				int qLat = (int) Math.round(ay + dy * t);
				int qLon = (int) Math.round((ax + dx * t) / cos);
				double off = distance(pLat, pLon, qLat, qLon);
				if (off < bestOff)
				{
					bestOff = off;
					best = dist[i - 1] + (int) Math.round((dist[i] - dist[i - 1]) * t);
				}
			}
			if (lat.length == 1)
				bestOff = distance(pLat, pLon, lat[0], lon[0]);
			return new int[] {best, (int) Math.round(bestOff)};
		}
	}

	private EngineRouting() {}

	/** Great-circle distance in metres. */
	public static int distance(int lat1, int lon1, int lat2, int lon2)
	{
		double p1 = Math.toRadians(lat1 / UNITS), p2 = Math.toRadians(lat2 / UNITS);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / UNITS);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Initial bearing from the first to the second position, degrees 0-359 clockwise from north. */
	public static int bearing(int lat1, int lon1, int lat2, int lon2)
	{
		double p1 = Math.toRadians(lat1 / UNITS), p2 = Math.toRadians(lat2 / UNITS);
		double dl = Math.toRadians((lon2 - lon1) / UNITS);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		int b = (int) Math.round(Math.toDegrees(Math.atan2(y, x)));
		return (b + 360) % 360;
	}

	/** Turn direction code of the manoeuvre tables for a heading change (degrees, right positive). */
	public static int turnCode(int turn)
	{
		int a = Math.abs(turn);
		if (a < 20) return 4;				// ahead
		if (a > 170) return 8;				// u-turn
		if (turn > 0) return a < 60 ? 3 : (a < 130 ? 2 : 1);	// bear right / right / sharp right
		return a < 60 ? 5 : (a < 130 ? 6 : 7);			// bear left / left / sharp left
	}

	/** Side code (0 ahead, 1 left, 2 right) for a heading change. */
	public static int sideCode(int turn)
	{
		return Math.abs(turn) < 20 ? 0 : (turn < 0 ? 1 : 2);
	}

	/** Heading change from one bearing to the next, -180..180. */
	public static int turnAngle(int from, int to)
	{
		int d = ((to - from) % 360 + 540) % 360 - 180;
		return d;
	}

	/**
	 * Computes a route through the points (at least two) at the given speed. Variant 0 is the straight route,
	 * the others bend each leg to one side.
	 */
	public static Route compute(int[] lat, int[] lon, String[] names, int speedKmh, int variant)
	{
		if (lat == null || lat.length < 2 || variant < 0 || variant >= MAX_VARIANTS)
			return null;
		ArrayList<int[]> v = new ArrayList<>();	// {lat, lon, pointIndex or -1}
		v.add(new int[] {lat[0], lon[0], 0});
		for (int i = 1; i < lat.length; i++)
		{
			double off = VARIANT_OFFSET[variant];
			if (off != 0)
			{
				// bend point: leg middle moved sideways by a part of the leg length
				double cos = Math.cos(Math.toRadians((lat[i - 1] + lat[i]) / 2.0 / UNITS));
				double dx = (lon[i] - lon[i - 1]) * cos, dy = lat[i] - lat[i - 1];
				double mx = (lon[i - 1] + lon[i]) / 2.0 * cos, my = (lat[i - 1] + lat[i]) / 2.0;
				double bx = mx - dy * off, by = my + dx * off;
				if (dx != 0 || dy != 0)
					v.add(new int[] {(int) Math.round(by), (int) Math.round(bx / cos), -1});
			}
			v.add(new int[] {lat[i], lon[i], i});
		}

		Route r = new Route();
		int n = v.size();
		r.variant = variant;
		r.speedKmh = Math.max(1, speedKmh);
		r.lat = new int[n];
		r.lon = new int[n];
		r.dist = new int[n];
		r.names = new String[n];
		r.isPoint = new boolean[n];
		r.pointOf = new int[n];
		r.manoeuvre = new int[n][];
		for (int i = 0; i < n; i++)
		{
			int[] p = v.get(i);
			r.lat[i] = p[0];
			r.lon[i] = p[1];
			r.isPoint[i] = p[2] >= 0;
			r.pointOf[i] = p[2];
			r.names[i] = p[2] >= 0 && names != null && names[p[2]] != null ? names[p[2]] : "";
			if (i > 0)
				r.dist[i] = r.dist[i - 1] + distance(r.lat[i - 1], r.lon[i - 1], r.lat[i], r.lon[i]);
		}
		for (int i = 0; i < n; i++)
		{
			int in = i > 0 ? bearing(r.lat[i - 1], r.lon[i - 1], r.lat[i], r.lon[i]) : 0;
			int out = i < n - 1 ? bearing(r.lat[i], r.lon[i], r.lat[i + 1], r.lon[i + 1]) : in;
			int turn = i > 0 ? turnAngle(in, out) : 0;
			int[] m;
			if (i == 0)
				m = new int[] {2, 4, 0};					// start: ahead
			else if (i == n - 1)
				m = new int[] {1, 2, 0};					// destination
			else if (r.isPoint[i])
				m = new int[] {1, 3, sideCode(turn)};		// waypoint
			else
				m = new int[] {2, turnCode(turn), 0};		// bend of an alternative
			r.manoeuvre[i] = new int[] {m[0], m[1], m[2], 0, r.lat[i], r.lon[i], r.dist[i]};
		}
		r.length = r.dist[n - 1];
		r.duration = r.timeFor(r.length);
		return r;
	}

	/**
	 * Reads a recorded track: NMEA ($GPRMC/$GNRMC sentences, with the altitude of the $GPGGA
	 * before them) or GPX (trkpt/rtept/wpt with ele and time). Each position is {lat, lon,
	 * altitude m, speed in tenths of a knot, course degrees, UTC seconds}. Null when unreadable.
	 */
	public static int[][] readTrack(String path, boolean nmea)
	{
		ArrayList<int[]> list = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)))
		{
			if (nmea)
			{
				int alt = 0;
				String line;
				while ((line = r.readLine()) != null)
				{
					int star = line.indexOf('*');
					String[] f = (star > 0 ? line.substring(0, star) : line).trim().split(",", -1);
					if (f.length > 9 && f[0].endsWith("GGA") && f[9].length() > 0)
						alt = (int) Math.round(Double.parseDouble(f[9]));
					if (f.length < 10 || !f[0].endsWith("RMC") || !"A".equals(f[2]) || f[3].isEmpty() || f[5].isEmpty())
						continue;
					int lat = nmeaCoordinate(f[3], 2, "S".equals(f[4]));
					int lon = nmeaCoordinate(f[5], 3, "W".equals(f[6]));
					int speed = f[7].isEmpty() ? 0 : (int) Math.round(Double.parseDouble(f[7]) * 10);
					int course = f[8].isEmpty() ? 0 : (int) Math.round(Double.parseDouble(f[8]));
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					c.clear();
					if (f[9].length() >= 6 && f[1].length() >= 6)
						c.set(2000 + Integer.parseInt(f[9].substring(4, 6)), Integer.parseInt(f[9].substring(2, 4)) - 1,
								Integer.parseInt(f[9].substring(0, 2)), Integer.parseInt(f[1].substring(0, 2)),
								Integer.parseInt(f[1].substring(2, 4)), Integer.parseInt(f[1].substring(4, 6)));
					list.add(new int[] {lat, lon, alt, speed, course, (int) (c.getTimeInMillis() / 1000)});
				}
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null)
					sb.append(line).append('\n');
				Matcher m = Pattern.compile("<(trkpt|rtept|wpt)\\b([^>]*?)(/>|>(.*?)</\\1>)", Pattern.DOTALL).matcher(sb);
				Pattern latP = Pattern.compile("lat=[\"']([-0-9.]+)"), lonP = Pattern.compile("lon=[\"']([-0-9.]+)");
				Pattern eleP = Pattern.compile("<ele>([-0-9.]+)</ele>"), timeP = Pattern.compile("<time>(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+):(\\d+)");
				int[] prev = null;
				while (m.find())
				{
					Matcher la = latP.matcher(m.group(2)), lo = lonP.matcher(m.group(2));
					if (!la.find() || !lo.find())
						continue;
					String body = m.group(4) != null ? m.group(4) : "";
					Matcher e = eleP.matcher(body), t = timeP.matcher(body);
					int lat = (int) Math.round(Double.parseDouble(la.group(1)) * UNITS);
					int lon = (int) Math.round(Double.parseDouble(lo.group(1)) * UNITS);
					int alt = e.find() ? (int) Math.round(Double.parseDouble(e.group(1))) : 0;
					int time = 0;
					if (t.find())
					{
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						c.clear();
						c.set(Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2)) - 1, Integer.parseInt(t.group(3)),
								Integer.parseInt(t.group(4)), Integer.parseInt(t.group(5)), Integer.parseInt(t.group(6)));
						time = (int) (c.getTimeInMillis() / 1000);
					}
					int speed = 0, course = 0;
					if (prev != null)
					{
						int d = distance(prev[0], prev[1], lat, lon);
						int dt = time - prev[5];
						// metres per second to tenths of a knot
						speed = dt > 0 ? (int) Math.round(d / (double) dt * 19.4384) : 0;
						course = bearing(prev[0], prev[1], lat, lon);
					}
					prev = new int[] {lat, lon, alt, speed, course, time};
					list.add(prev);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return list.toArray(new int[0][]);
	}

	/** An NMEA ddmm.mmmm / dddmm.mmmm value in 1/3,600,000 degree. */
	public static int nmeaCoordinate(String value, int degreeDigits, boolean negative)
	{
		double deg = Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
		int v = (int) Math.round(deg * UNITS);
		return negative ? -v : v;
	}
}
