/*
 * STAND-IN for the app's native navigation engine library (core part: loading the library,
 * opening the map data under the root directory, reading map file headers, and the search data:
 * place search, nearest places and reverse geocoding). The real engine is a closed native library
 * that is not available; this plain Java replacement computes its answers from the map data
 * files found on the device. Routing (EngineRouting) and drawing (EngineRenderer) are the other
 * two parts of the stand-in.
 *
 * Map data format (the stand-in's own, plain UTF-8 text):
 *   - The root directory (Installation.rootDir, "<storage>/navigator") holds "atlas.idc"; the
 *     map and sound packages are the files "<root>/data/<sheet_id>.mca", one per sheet.
 *   - A package starts with header lines "key=value":
 *         sheet_id=demo_city_osm
 *         sheet_caption=Demo City
 *         purpose=map                 (map | sound)
 *         data_set=earth_osm          (earth_osm | earth_ta)
 *         version=20261201a
 *         data_version=61
 *     Lines starting with '#' and empty lines are ignored. ".def" files use the same header.
 *   - Then one place per line, fields separated by TAB:
 *         place<TAB>name<TAB>type<TAB>lat<TAB>lon[<TAB>address]
 *     lat/lon in decimal WGS84 degrees, type a plain word (city, street, address, fuel, parking,
 *     restaurant, hotel, ...). Inside the app coordinates are ints in 1/3,600,000 degree.
 *   - Speed cameras, lane arrows and signposts ahead on a route are places too: type
 *     "speed_camera"; type "lanes" with the lanes (left to right, '|' between them) in the
 *     address field, each lane its arrows ('+' between them; straight, slight_right, right,
 *     sharp_right, uturn_left, sharp_left, left, slight_left, uturn_right), '*' marking an arrow
 *     to take, e.g. "left|straight*|straight*+right"; type "signpost" with the sign's text as name.
 *   - A sound package (purpose=sound, sheet_id "sound_<language>") holds no places; it is
 *     opened with every data set and names a recorded voice.
 *   - Licence: an "earth_ta" data set opens only with a non-empty list of licensed regions; a
 *     TT sheet is used only when its sheet_id is in that list (or starts with "<region>_") and
 *     its data_version is not above the licensed version. "earth_osm" sheets are free.
 */
package com.altevo.navigator.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class EngineCore
{
	/** Units of the app's coordinates: 1/3,600,000 degree. */
	public static final double UNITS_PER_DEGREE = 3600000.0;
	public static final String MAP_EXTENSION = ".mca";
	public static final String DATA_DIR = "data";

	/** One place of the map data. */
	public static final class Place
	{
		public final String name;
		public final String type;
		public final String address;
		public final String sheetId;
		/** 1/3,600,000 degree. */
		public final int lat;
		public final int lon;

		public Place(String name, String type, int lat, int lon, String address, String sheetId)
		{
			this.name = name;
			this.type = type;
			this.lat = lat;
			this.lon = lon;
			this.address = address;
			this.sheetId = sheetId;
		}

		@Override
		public String toString()
		{
			return name + (address != null && !address.isEmpty() ? ", " + address : "");
		}
	}

	/** One opened map sheet. */
	public static final class Sheet
	{
		public final File file;
		public final HashMap<String, String> header;

		public Sheet(File file, HashMap<String, String> header)
		{
			this.file = file;
			this.header = header;
		}

		public String id()
		{
			String id = header.get("sheet_id");
			return id != null ? id : file.getName();
		}
	}

	private static String root = null;
	private static String dataSet = null;
	private static boolean open = false;
	private static final ArrayList<Sheet> sheets = new ArrayList<>();
	private static final ArrayList<Place> places = new ArrayList<>();

	private EngineCore()
	{
	}

	/** Loads the library. The stand-in needs nothing to be loaded. */
	public static boolean load()
	{
		return true;
	}

	public static synchronized void setRoot(String rootPath)
	{
		root = rootPath;
	}

	public static synchronized String getRoot()
	{
		return root;
	}

	/**
	 * Opens the map data of a data set under the root. Returns false when the licence does not
	 * allow the data set: "earth_ta" needs a non-empty list of licensed regions.
	 */
	public static synchronized boolean init(String rootPath, String set, String licensedRegions, int licensedVersion)
	{
		clean();
		root = rootPath;
		dataSet = set;
		HashSet<String> regions = new HashSet<>();
		if (licensedRegions != null)
			for (String r : licensedRegions.split(","))
				if (!r.trim().isEmpty())
					regions.add(r.trim());
		boolean tt = "earth_ta".equals(set);
		if (tt && regions.isEmpty())
			return false;
		File dir = new File(rootPath, DATA_DIR);
		File[] files = dir.listFiles();
		if (files != null)
		{
			Arrays.sort(files);
			for (File f : files)
			{
				if (!f.getName().endsWith(MAP_EXTENSION))
					continue;
				HashMap<String, String> header = readHeader(f);
				if (header == null)
					continue;
				Sheet sheet = new Sheet(f, header);
				// sound packages serve every data set and hold no places
				if ("sound".equals(header.get("purpose")))
				{
					sheets.add(sheet);
					continue;
				}
				if (!sheetDataSet(sheet).equals(set))
					continue;
				if (tt && !isLicensed(sheet, regions, licensedVersion))
					continue;
				sheets.add(sheet);
				readPlaces(sheet, places);
			}
		}
		open = true;
		return true;
	}

	public static synchronized void clean()
	{
		sheets.clear();
		places.clear();
		open = false;
	}

	public static synchronized boolean isOpen()
	{
		return open;
	}

	public static synchronized String getDataSet()
	{
		return dataSet;
	}

	/** The opened map sheets of the data set and all sound packages. */
	public static synchronized List<Sheet> sheets()
	{
		return new ArrayList<>(sheets);
	}

	/** The data set a sheet belongs to: its "data_set" header, else its id's suffix. */
	public static String sheetDataSet(Sheet sheet)
	{
		String ds = sheet.header.get("data_set");
		if (ds != null && !ds.isEmpty())
			return ds;
		String id = sheet.id();
		return (id.endsWith("_ta") || id.contains("_ta_")) ? "earth_ta" : "earth_osm";
	}

	private static boolean isLicensed(Sheet sheet, Set<String> regions, int licensedVersion)
	{
		String id = sheet.id();
		boolean region = false;
		for (String r : regions)
			if (id.equals(r) || id.startsWith(r + "_"))
				region = true;
		if (!region)
			return false;
		return licensedVersion < 0 || parseInt(sheet.header.get("data_version"), 0) <= licensedVersion;
	}

	/** The highest data_version of the opened map sheets, or -1. */
	public static synchronized int dataVersion()
	{
		int v = -1;
		for (Sheet s : sheets)
			if (!"sound".equals(s.header.get("purpose")))
				v = Math.max(v, parseInt(s.header.get("data_version"), -1));
		return v;
	}

	/** The highest data_version of the TT packages in the data directory, opened or not, or -1. */
	public static synchronized int installedTtDataVersion()
	{
		int v = -1;
		if (root == null)
			return v;
		File[] files = new File(root, DATA_DIR).listFiles();
		if (files == null)
			return v;
		for (File f : files)
		{
			if (!f.getName().endsWith(MAP_EXTENSION))
				continue;
			HashMap<String, String> header = readHeader(f);
			if (header != null && "earth_ta".equals(sheetDataSet(new Sheet(f, header))))
				v = Math.max(v, parseInt(header.get("data_version"), -1));
		}
		return v;
	}

	/** A header value of a map or definition file, or "" when the file or the key is missing. */
	public static String readValue(String path, String key)
	{
		HashMap<String, String> header = readHeader(new File(path));
		if (header == null)
			return "";
		String v = header.get(key);
		return v != null ? v : "";
	}

	public static HashMap<String, String> readHeader(File file)
	{
		HashMap<String, String> header = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith("place\t"))
					break;
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int eq = line.indexOf('=');
				if (eq > 0)
					header.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return header;
	}

	private static void readPlaces(Sheet sheet, List<Place> out)
	{
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(sheet.file), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				if (!line.startsWith("place\t"))
					continue;
				String[] f = line.split("\t");
				if (f.length < 5)
					continue;
				try
				{
					int lat = (int) Math.round(Double.parseDouble(f[3]) * UNITS_PER_DEGREE);
					int lon = (int) Math.round(Double.parseDouble(f[4]) * UNITS_PER_DEGREE);
					out.add(new Place(f[1], f[2], lat, lon, f.length > 5 ? f[5] : "", sheet.id()));
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		}
		catch (IOException ignored)
		{
		}
	}

	public static synchronized List<Place> places()
	{
		return new ArrayList<>(places);
	}

	/**
	 * Places whose name or address contains every word of the text (case-insensitive); names that
	 * start with the text come first, then by name.
	 */
	public static synchronized List<Place> search(String text, int max)
	{
		final String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		ArrayList<Place> result = new ArrayList<>();
		if (q.isEmpty())
			return result;
		String[] words = q.split("\\s+");
		for (Place p : places)
		{
			String hay = (p.name + " " + p.address).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String w : words)
				if (!hay.contains(w))
					all = false;
			if (all)
				result.add(p);
		}
		Collections.sort(result, new Comparator<Place>()
		{
			@Override
			public int compare(Place a, Place b)
			{
				boolean pa = a.name.toLowerCase(Locale.ROOT).startsWith(q);
				boolean pb = b.name.toLowerCase(Locale.ROOT).startsWith(q);
				if (pa != pb)
					return pa ? -1 : 1;
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		return max >= 0 && result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
	}

	/** Places nearest to a position, optionally only of one type (null = all), nearest first. */
	public static synchronized List<Place> nearest(final int lat, final int lon, String type, int max)
	{
		ArrayList<Place> result = new ArrayList<>();
		for (Place p : places)
			if (type == null || type.isEmpty() || p.type.equalsIgnoreCase(type))
				result.add(p);
		Collections.sort(result, new Comparator<Place>()
		{
			@Override
			public int compare(Place a, Place b)
			{
				return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
			}
		});
		return max >= 0 && result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
	}

	/** The place nearest to a position, or null without map data. */
	public static synchronized Place reverseGeocode(int lat, int lon)
	{
		List<Place> n = nearest(lat, lon, null, 1);
		return n.isEmpty() ? null : n.get(0);
	}

	/** Great-circle distance in metres between two positions in 1/3,600,000 degree. */
	public static int distance(int lat1, int lon1, int lat2, int lon2)
	{
		double f1 = Math.toRadians(lat1 / UNITS_PER_DEGREE);
		double f2 = Math.toRadians(lat2 / UNITS_PER_DEGREE);
		double df = f2 - f1;
		double dl = Math.toRadians((lon2 - lon1) / UNITS_PER_DEGREE);
		double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The lane arrows of a "lanes" place; arrow i is the bit 1 << i. */
	public static final String[] LANE_ARROWS = {"straight", "slight_right", "right", "sharp_right", "uturn_left",
			"sharp_left", "left", "slight_left", "uturn_right"};

	/** The lanes of a "lanes" place, one int a lane: the arrows to take in the high 16 bits, the other arrows in the low 16 bits. */
	public static int[] laneData(String lanes)
	{
		if (lanes == null || lanes.trim().isEmpty())
			return null;
		String[] each = lanes.split("\\|");
		int[] data = new int[each.length];
		for (int i = 0; i < each.length; i++)
			for (String arrow : each[i].split("\\+"))
			{
				String name = arrow.trim();
				boolean take = name.endsWith("*");
				int bit = Arrays.asList(LANE_ARROWS).indexOf(take ? name.substring(0, name.length() - 1).trim() : name);
				if (bit >= 0)
					data[i] |= (1 << bit) << (take ? 16 : 0);
			}
		return data;
	}

	/** Image and binary data in the map data are Base64 text. */
	public static byte[] decode(String data)
	{
		try
		{
			return Base64.getDecoder().decode(data == null ? "" : data.trim());
		}
		catch (IllegalArgumentException e)
		{
			return new byte[0];
		}
	}

	private static int parseInt(String s, int def)
	{
		try
		{
			return s == null ? def : Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}
}
