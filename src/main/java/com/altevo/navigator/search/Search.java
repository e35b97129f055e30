package com.altevo.navigator.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.engine.EngineRouting;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapViewCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Search in the map data: the step search (country, city, then street or POI type and name), the nearest
 * places of a kind, the places near a point, the name of a point, and the one-line selection of
 * an item by its key. Places come from the engine (EngineCore); coordinates are in 1/3,600,000
 * degree.
 */
public class Search
{
	public enum SearchMode { ADDRESS, POI }

	/** Where the nearest search looks from; the order is the one NearestFragment numbers. */
	public enum PositionSource { ENoSource, EMapCenter, EGpsPosition, EDestination, EAlongRoute, EMapPosition }

	/** Gets the name of a point: its parts, most precise first. */
	public interface FindLocationListener
	{
		void onLocationsFound(String[] list);
	}

	/** Told when the search provider of the map data changes. */
	public interface MapProviderChangedListener
	{
		void onMapProviderChanged();
	}

	/** Where a result lies: x lat, y lon, id the zoom to show it with. */
	public static class ViewInfo
	{
		public int x;
		public int y;
		public int id;

		public ViewInfo(int x, int y, int id)
		{
			this.x = x;
			this.y = y;
			this.id = id;
		}
	}

	/** A search done before: caption and text to show, extra details, its index and the query to run it again. */
	public static class HistoryItem
	{
		public String caption;
		public String text;
		public String extra;
		public int index;
		public String query;
	}

	/** Something with a list of items (groups, types, results). */
	public static class ItemList
	{
		public Vector items = new Vector();
	}

	/** Step search contexts (as SearchActivity captions them). */
	public static final int CONTEXT_COUNTRY = 1;
	public static final int CONTEXT_CITY = 2;
	public static final int CONTEXT_STREET = 4;
	public static final int CONTEXT_POITYPE = 12;
	public static final int CONTEXT_POINAME = 14;

	public static Search instance = null;

	public static synchronized Search getInstance()
	{
		if (instance == null)
			instance = new Search();
		return instance;
	}

	public Fragment fragment = null;
	public MapProviderChangedListener listener = null;

	// step search state
	public String key = "-";
	public boolean keyRestorePending = false;
	public String searchText = "-";
	public boolean searchPending = false;
	public SearchMode mode = SearchMode.ADDRESS;
	public int context = CONTEXT_COUNTRY;
	public String filter = "";
	public EngineCore.Place country = null;
	public EngineCore.Place city = null;
	public String poiType = null;
	public EngineCore.Place chosen = null;
	public ArrayList<EngineCore.Place> stepItems = new ArrayList<>();
	public ArrayList<String> stepTypes = new ArrayList<>();
	public String[] savedState = null;

	// one-line search
	public boolean pendingPick = false;
	public String pendingQuery = null;
	public boolean suggestions = true;
	public EngineCore.Place selected = null;

	// positions the searches are centred on
	public final ArrayList<int[]> searchCenters = new ArrayList<>();
	public int viewWidth = 0, viewHeight = 0;
	public int posLat = 0, posLon = 0;
	public boolean hasPosition = false;
	public int positionCalls = 0;

	/** The places of the last nearest search, in the order of its results. */
	public final ArrayList<EngineCore.Place> lastResults = new ArrayList<>();

	public final void jniClean()
	{
		clearState();
		destroy();
		places = new ArrayList<>();
		placeIndex.clear();
	}

	public static String lower(String s)
	{
		return s == null ? "" : s.toLowerCase(Locale.getDefault());
	}

	public static boolean isCity(EngineCore.Place p)
	{
		return "city".equals(p.type) || "town".equals(p.type) || "village".equals(p.type);
	}

	public static boolean isStreet(EngineCore.Place p)
	{
		return "street".equals(p.type) || "address".equals(p.type);
	}

	/** Whether the place's data names the other place (a part of its address). */
	public static boolean names(EngineCore.Place p, EngineCore.Place of)
	{
		for (String part : p.address != null ? p.address.split(",") : new String[0])
			if (part.trim().equalsIgnoreCase(of.name))
				return true;
		return false;
	}

	// ---------- positions ----------------------------------------------------------------------

	public final void clearState()
	{
		searchCenters.clear();
		hasPosition = false;
		positionCalls = 0;
		lastResults.clear();
	}

	/** The first call after clearState gives the view size, the next ones the GPS position (lon, lat). */
	public final void setPosition(int a, int b)
	{
		if (positionCalls++ == 0)
		{
			viewWidth = a;
			viewHeight = b;
			return;
		}
		posLon = a;
		posLat = b;
		hasPosition = true;
	}

	public final void clearSearchCenters()
	{
		searchCenters.clear();
	}

	/** A centre of the searches: lon, lat. */
	public final void addSearchCenter(int lon, int lat)
	{
		searchCenters.add(new int[] {lon, lat});
	}

	/** {lat, lon} of the position source, null when it is unknown. */
	public final int[] positionOf(PositionSource src, int lat, int lon)
	{
		RtgNav nav = RtgNav.instance;
		switch (src)
		{
			case EMapCenter:
				return new int[] {MapViewCache.lat, MapViewCache.lon};
			case EGpsPosition:
				if (nav != null && nav.hasPosition)
					return new int[] {nav.posLat, nav.posLon};
				return hasPosition ? new int[] {posLat, posLon} : null;
			case EDestination:
				if (nav != null && nav.hasDestination())
				{
					RoutingPoint[] p = nav.getRoutingPoints();
					return new int[] {p[p.length - 1].lat, p[p.length - 1].lon};
				}
				return null;
			case EAlongRoute:
				if (nav != null && nav.hasPosition)
					return new int[] {nav.posLat, nav.posLon};
				return null;
			case EMapPosition:
				return new int[] {lat, lon};
			default:
				return lat != 0 || lon != 0 ? new int[] {lat, lon} : null;
		}
	}

	// ---------- step search ----------------------------------------------------------------------

	/** Starts the step search: mode is a SearchMode, or a number (1 = POI, else address). */
	public final void init(Object mode)
	{
		if (mode instanceof SearchMode)
			this.mode = (SearchMode) mode;
		else if (mode instanceof Integer)
			this.mode = ((Integer) mode) == 1 ? SearchMode.POI : SearchMode.ADDRESS;
		context = CONTEXT_COUNTRY;
		filter = "";
		country = null;
		city = null;
		poiType = null;
		chosen = null;
		key = "-";
		if (searchPending)
		{
			// a search from the history runs again: its place is the result
			searchPending = false;
			EngineCore.Place p = findPlace(searchText);
			if (p != null)
			{
				context = this.mode == SearchMode.POI ? CONTEXT_POINAME : CONTEXT_STREET;
				poiType = p.type;
				chosen = p;
				// the city it lies in: the nearest one
				for (EngineCore.Place c : places())
					if (isCity(c) && (city == null || EngineRouting.distance(p.lat, p.lon, c.lat, c.lon) < EngineRouting.distance(p.lat, p.lon, city.lat, city.lon)))
						city = c;
				return;
			}
		}
		SearchCommon common = SearchCommon.instance;
		if (common != null && common.useLastSearch)
			continueLast(common.fieldIndex);
		fillStep();
	}

	/** Continues the last search at a field (0 country, 1 city, 2 street or POI type, 3 POI name): the fields before it are taken over. */
	public final void continueLast(int field)
	{
		String[] last = getLastSearch(mode);
		for (EngineCore.Place p : places())
			if (field >= 1 && country == null && "country".equals(p.type) && p.name.equals(last[0]))
				country = p;
		for (EngineCore.Place p : places())
			if (field >= 2 && country != null && city == null && isCity(p) && names(p, country) && p.name.equals(last[1]))
				city = p;
		if (country != null)
			context = city == null ? CONTEXT_CITY : mode == SearchMode.POI ? CONTEXT_POITYPE : CONTEXT_STREET;
		if (field >= 3 && city != null && mode == SearchMode.POI && !"-".equals(last[3]))
		{
			poiType = last[3];
			context = CONTEXT_POINAME;
		}
	}

	/** Starts the step search again at the saved state; gives the text for the input field. */
	public final String initResumed(Object mode, Object data)
	{
		String[] st = savedState;
		init(mode);
		if (st == null)
			return "";
		filter = st[0];
		context = Integer.parseInt(st[1]);
		city = findPlace(st[2]);
		country = findPlace(st[4]);
		poiType = st[3].isEmpty() ? null : st[3];
		fillStep();
		return filter;
	}

	public final void saveState()
	{
		savedState = new String[] {filter, Integer.toString(context), city != null ? keyOf(city) : "", poiType != null ? poiType : "",
				country != null ? keyOf(country) : ""};
	}

	public final boolean hasSavedState()
	{
		return savedState != null;
	}

	public final void destroy()
	{
		savedState = null;
		stepItems.clear();
		stepTypes.clear();
	}

	/** The map data's places and the index of each (the keys). */
	public List<EngineCore.Place> places = new ArrayList<>();
	public final java.util.IdentityHashMap<EngineCore.Place, Integer> placeIndex = new java.util.IdentityHashMap<>();

	public final synchronized List<EngineCore.Place> places()
	{
		List<EngineCore.Place> now = EngineCore.places();
		if (now.size() != places.size() || (!now.isEmpty() && now.get(0) != places.get(0)))
		{
			places = now;
			placeIndex.clear();
			for (int i = 0; i < now.size(); i++)
				placeIndex.put(now.get(i), i);
			// other map data: the search screen reloads (on the main thread)
			if (listener != null)
				new Handler(Looper.getMainLooper()).post(() ->
				{
					MapProviderChangedListener l = listener;
					if (l != null)
						l.onMapProviderChanged();
				});
		}
		return places;
	}

	public final String keyOf(EngineCore.Place p)
	{
		places();
		Integer i = placeIndex.get(p);
		return "p" + (i != null ? i : -1);
	}

	public final EngineCore.Place findPlace(String key)
	{
		if (key == null || key.length() < 2 || key.charAt(0) != 'p')
			return null;
		try
		{
			int i = Integer.parseInt(key.substring(1));
			List<EngineCore.Place> all = places();
			return i >= 0 && i < all.size() ? all.get(i) : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** The items of the current step that match the typed text. */
	public final void fillStep()
	{
		stepItems.clear();
		stepTypes.clear();
		String f = lower(filter);
		for (EngineCore.Place p : places())
		{
			boolean inCity = city == null || p == city || names(p, city);
			switch (context)
			{
				case CONTEXT_COUNTRY:
					if ("country".equals(p.type) && lower(p.name).contains(f))
						stepItems.add(p);
					break;
				case CONTEXT_CITY:
					if (isCity(p) && (country == null || names(p, country)) && lower(p.name).contains(f))
						stepItems.add(p);
					break;
				case CONTEXT_STREET:
					if (isStreet(p) && inCity && lower(p.name).contains(f))
						stepItems.add(p);
					break;
				case CONTEXT_POITYPE:
					if (!isCity(p) && !isStreet(p) && inCity && p.type != null && lower(p.type).contains(f) && !stepTypes.contains(p.type))
						stepTypes.add(p.type);
					break;
				case CONTEXT_POINAME:
					if (p.type != null && p.type.equals(poiType) && inCity && lower(p.name).contains(f))
						stepItems.add(p);
					break;
				default:
					break;
			}
		}
	}

	/** Remembers the key before a restore narrows with it. */
	public final void prepareKey(String oldKey)
	{
		key = oldKey != null ? oldKey : "-";
	}

	/** The typed text filters the items of the current step. */
	public final void setKey(byte[] text)
	{
		filter = new String(text);
		key = filter.isEmpty() ? "-" : filter;
		chosen = null;
		fillStep();
	}

	/** Picks the item of the key (or filters by the text when no item has it) and goes to the next step. */
	public final void narrow(byte[] text)
	{
		String k = new String(text);
		key = k.isEmpty() ? "-" : k;
		if (k.startsWith("t:") && context == CONTEXT_POITYPE)
		{
			poiType = k.substring(2);
			next();
			return;
		}
		EngineCore.Place p = findPlace(k);
		if (p == null)
		{
			setKey(text);
			return;
		}
		chosen = p;
		if (context == CONTEXT_COUNTRY || context == CONTEXT_CITY)
		{
			if (context == CONTEXT_COUNTRY)
				country = p;
			else
				city = p;
			next();
		}
	}

	public final void next()
	{
		filter = "";
		if (context == CONTEXT_COUNTRY)
			context = CONTEXT_CITY;
		else if (context == CONTEXT_CITY)
			context = mode == SearchMode.POI ? CONTEXT_POITYPE : CONTEXT_STREET;
		else if (context == CONTEXT_POITYPE)
			context = CONTEXT_POINAME;
		fillStep();
		chosen = null;
	}

	/** Goes to the next step (forward) or back to the previous one; gives the text for the input field. */
	public final String moveContext(boolean forward)
	{
		if (forward)
		{
			if (context == CONTEXT_COUNTRY && chosen != null)
				country = chosen;
			if (context == CONTEXT_CITY && chosen != null)
				city = chosen;
			if (context == CONTEXT_POITYPE && poiType == null && !stepTypes.isEmpty())
				poiType = stepTypes.get(0);
			if (context == CONTEXT_COUNTRY || context == CONTEXT_CITY || context == CONTEXT_POITYPE)
				next();
			return "";
		}
		String text = "";
		if (context == CONTEXT_CITY)
		{
			context = CONTEXT_COUNTRY;
			text = country != null ? country.name : "";
			country = null;
		}
		else if (context == CONTEXT_STREET || context == CONTEXT_POITYPE)
		{
			context = CONTEXT_CITY;
			text = city != null ? city.name : "";
			city = null;
		}
		else if (context == CONTEXT_POINAME)
		{
			context = CONTEXT_POITYPE;
			text = poiType != null ? poiType : "";
			poiType = null;
		}
		filter = "";
		chosen = null;
		fillStep();
		return text;
	}

	public final int getSearchContext()
	{
		return context;
	}

	/** Key of the item picked in the current step ("" when none). */
	public final String getCurrentKey()
	{
		if (context == CONTEXT_POINAME && poiType != null && chosen == null)
			return "";
		return chosen != null ? keyOf(chosen) : "";
	}

	public static SearchResult result(EngineCore.Place p, String key)
	{
		SearchResult r = new SearchResult();
		r.key = key;
		r.name = p.name;
		r.title = p.name;
		r.details = p.address != null && !p.address.isEmpty() ? p.address : (p.type != null ? p.type : "");
		r.icon = p.type != null ? p.type : "";
		r.latitude = p.lat;
		r.longitude = p.lon;
		return r;
	}

	/** The rows of the current step; finished (with the place first) once a street or POI is picked. */
	public final SearchResults getResults(Activity activity, int max)
	{
		SearchResults res = new SearchResults();
		if (chosen != null && (context == CONTEXT_STREET || context == CONTEXT_POINAME))
		{
			SearchResult r = result(chosen, keyOf(chosen));
			res.items.add(r);
			res.finished = true;
			remember(chosen);
			return res;
		}
		int limit = max > 0 ? max : 200;
		if (context == CONTEXT_POITYPE)
		{
			for (String t : stepTypes)
			{
				if (res.items.size() >= limit)
					break;
				SearchResult r = new SearchResult();
				r.key = "t:" + t;
				r.name = r.title = t;
				r.icon = t;
				res.items.add(r);
			}
		}
		else
		{
			for (EngineCore.Place p : stepItems)
			{
				if (res.items.size() >= limit)
					break;
				SearchResult r = result(p, keyOf(p));
				int at = lower(p.name).indexOf(lower(filter));
				if (!filter.isEmpty() && at >= 0)
				{
					r.matchStart = at;
					r.matchEnd = at + filter.length();
				}
				res.items.add(r);
			}
		}
		res.finished = false;
		return res;
	}

	// ---------- history ---------------------------------------------------------------------------

	public final SharedPreferences prefs()
	{
		Context c = NavigatorApplication.instance;
		return c != null ? PreferenceManager.getDefaultSharedPreferences(c) : null;
	}

	public static SearchMode modeOf(Object mode)
	{
		if (mode instanceof SearchMode)
			return (SearchMode) mode;
		return mode instanceof Integer && ((Integer) mode) == 1 ? SearchMode.POI : SearchMode.ADDRESS;
	}

	/** Stores a place found: the last search of its mode and the history (newest first, at most 20). */
	public final void remember(EngineCore.Place p)
	{
		SharedPreferences sp = prefs();
		if (sp == null)
			return;
		String prefix = "search_" + mode.name().toLowerCase(Locale.US);
		String[] last = {country != null ? country.name : "", city != null ? city.name : "", p.name,
				mode == SearchMode.POI ? (poiType != null ? poiType : "") : ""};
		String entry = keyOf(p) + "\t" + p.name + "\t" + (p.address != null ? p.address : "");
		String history = sp.getString(prefix + "_history", "");
		StringBuilder sb = new StringBuilder(entry);
		int n = 1;
		for (String line : history.split("\n"))
		{
			if (line.isEmpty() || line.equals(entry) || n >= 20)
				continue;
			sb.append('\n').append(line);
			n++;
		}
		sp.edit().putString(prefix + "_last", String.join("\t", last)).putString(prefix + "_history", sb.toString()).apply();
	}

	public final boolean hasLastSearch(Object mode)
	{
		SharedPreferences sp = prefs();
		return sp != null && sp.contains("search_" + modeOf(mode).name().toLowerCase(Locale.US) + "_last");
	}

	/** The last search of the mode: {country, city, street or POI type, POI name}. */
	public final String[] getLastSearch(Object mode)
	{
		String[] out = {"-", "-", "-", "-"};
		SharedPreferences sp = prefs();
		if (sp == null)
			return out;
		String s = sp.getString("search_" + modeOf(mode).name().toLowerCase(Locale.US) + "_last", null);
		if (s == null)
			return out;
		String[] parts = s.split("\t", -1);
		for (int i = 0; i < 4 && i < parts.length; i++)
			out[i] = parts[i].isEmpty() ? "-" : parts[i];
		return out;
	}

	public final ArrayList<HistoryItem> getHistory(Object mode)
	{
		ArrayList<HistoryItem> list = new ArrayList<>();
		SharedPreferences sp = prefs();
		if (sp == null)
			return list;
		String history = sp.getString("search_" + modeOf(mode).name().toLowerCase(Locale.US) + "_history", "");
		int i = 0;
		for (String line : history.split("\n"))
		{
			String[] f = line.split("\t", -1);
			if (f.length < 3)
				continue;
			HistoryItem h = new HistoryItem();
			h.query = f[0];
			h.caption = f[1];
			h.text = f[2];
			h.extra = "";
			h.index = i++;
			list.add(h);
		}
		return list;
	}

	/** Removes the history entry of the index. */
	public final void removeHistory(Object mode, int index)
	{
		SharedPreferences sp = prefs();
		if (sp == null)
			return;
		String k = "search_" + modeOf(mode).name().toLowerCase(Locale.US) + "_history";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String line : sp.getString(k, "").split("\n"))
		{
			if (line.split("\t", -1).length < 3)
				continue;
			if (i++ == index)
				continue;
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(line);
		}
		sp.edit().putString(k, sb.toString()).apply();
	}

	/** Where the history entry of the index lies: (lon, lat); null when it is gone. */
	public final Pair<Integer, Integer> getHistoryPosition(Object mode, int index)
	{
		for (HistoryItem h : getHistory(mode))
		{
			if (h.index != index)
				continue;
			EngineCore.Place p = findPlace(h.query);
			return p != null ? new Pair<>(p.lon, p.lat) : null;
		}
		return null;
	}

	// ---------- one-line selection ------------------------------------------------------------------

	/** Selects the item of a key (for getPosition). */
	public final void selectItem(String key)
	{
		selected = key != null && key.length() > 1 ? findPlace("p" + key.substring(1)) : null;
	}

	/** Position of the selected item, else of the item the step search reached: (lon, lat), as its callers read it; (0, 0) when none. */
	public final Pair<Integer, Integer> getPosition()
	{
		EngineCore.Place p = selected != null ? selected : chosen;
		return p != null ? new Pair<>(p.lon, p.lat) : new Pair<>(0, 0);
	}

	public final void setSuggestions(boolean enabled)
	{
		suggestions = enabled;
	}

	/**
	 * The one-line search: addresses (cities and streets) matching the text, or (nearby) the
	 * other places matching it, nearest to the first search centre first. Keys: "s<n>" for
	 * addresses, "p<n>" for places.
	 */
	public final SearchResults lineSearch(String query, boolean nearby)
	{
		SearchResults res = new SearchResults();
		int[] c = searchCenters.isEmpty() ? new int[] {MapViewCache.lon, MapViewCache.lat} : searchCenters.get(0);
		ArrayList<EngineCore.Place> sorted = new ArrayList<>();
		for (EngineCore.Place p : EngineCore.search(query, 1000))
			if (nearby != (isCity(p) || isStreet(p)))
				sorted.add(p);
		sorted.sort((a, b) -> Integer.compare(EngineRouting.distance(a.lat, a.lon, c[1], c[0]), EngineRouting.distance(b.lat, b.lon, c[1], c[0])));
		int max = suggestions ? 20 : 50;
		for (EngineCore.Place p : sorted)
		{
			if (res.items.size() >= max)
				break;
			SearchResult r = result(p, (nearby ? "p" : "s") + keyOf(p).substring(1));
			if (nearby)
				r.extraText = distanceText(EngineRouting.distance(p.lat, p.lon, c[1], c[0]));
			res.items.add(r);
		}
		res.finished = true;
		return res;
	}

	// ---------- nearest places -------------------------------------------------------------------

	public static String distanceText(int metres)
	{
		return Core.formatDistance(metres, 1, 0, 1);
	}

	public final NearestResults results(List<EngineCore.Place> places, int lat, int lon)
	{
		NearestResults res = new NearestResults();
		synchronized (lastResults)
		{
			lastResults.clear();
			for (EngineCore.Place p : places)
			{
				lastResults.add(p);
				res.addItem(p.name, p.address != null && !p.address.isEmpty() ? p.address : p.type, p.type, 0, 1,
						distanceText(EngineRouting.distance(lat, lon, p.lat, p.lon)), 0, 0, 0, false, null);
			}
		}
		return res;
	}

	/** The POI kinds: "any" and each place type of the map data. */
	public final ItemList getGroupList()
	{
		ItemList l = new ItemList();
		l.items.add(new NearestGroup("any", "*", ""));
		for (String t : poiTypes())
			l.items.add(new NearestGroup(t, t, t));
		return l;
	}

	/** The types of a group: the group's own type (every type for "any"). */
	public final ItemList getTypeList(String group, boolean car)
	{
		ItemList l = new ItemList();
		for (String t : poiTypes())
			if ("any".equals(group) || t.equals(group))
				l.items.add(new NearestGroup(t, t, t));
		return l;
	}

	public final ArrayList<String> poiTypes()
	{
		ArrayList<String> types = new ArrayList<>();
		for (EngineCore.Place p : EngineCore.places())
			if (p.type != null && !isCity(p) && !isStreet(p) && !types.contains(p.type))
				types.add(p.type);
		return types;
	}

	/**
	 * The places of a type (group "any" for all) nearest to the position source; along the route
	 * (mode above 0) only those near the route ahead, by their distance along it.
	 */
	public final NearestResults searchNearest(PositionSource src, String category, String group, int lat, int lon, int mode, int maxDistance, int maxCount)
	{
		int[] at = positionOf(src, lat, lon);
		if (at == null)
			return new NearestResults();
		String type = group == null || "any".equals(group) ? ("any".equals(category) || category == null ? null : category) : group;
		if (type != null && type.contains("/"))
			type = type.substring(type.indexOf('/') + 1);
		if ("any".equals(type))
			type = null;
		List<EngineCore.Place> found;
		RtgNav nav = RtgNav.instance;
		if (src == PositionSource.EAlongRoute && nav != null && nav.route != null)
		{
			EngineRouting.Route r = nav.route;
			ArrayList<EngineCore.Place> list = new ArrayList<>();
			for (EngineCore.Place p : EngineCore.nearest(at[0], at[1], type, 500))
			{
				int[] pr = r.project(p.lat, p.lon);
				if (pr[1] <= 2000 && pr[0] >= nav.travelled)
					list.add(p);
			}
			list.sort((a, b) -> Integer.compare(r.project(a.lat, a.lon)[0], r.project(b.lat, b.lon)[0]));
			found = list.size() > 50 ? list.subList(0, 50) : list;
		}
		else
			found = EngineCore.nearest(at[0], at[1], type, 50);
		return results(found, at[0], at[1]);
	}

	/** The places nearest to a point (lat, lon). */
	public final NearestResults findNearest(int lat, int lon)
	{
		return results(EngineCore.nearest(lat, lon, null, 10), lat, lon);
	}

	/** The places near a tapped point (within 40 pixels of the map). */
	public final NearestResults findNearestObjects(int lat, int lon)
	{
		int radius = (int) Math.max(20, Map.getInstance().metresPerPixel() * 40);
		ArrayList<EngineCore.Place> near = new ArrayList<>();
		for (EngineCore.Place p : EngineCore.nearest(lat, lon, null, 20))
			if (EngineRouting.distance(lat, lon, p.lat, p.lon) <= radius)
				near.add(p);
		return results(near, lat, lon);
	}

	/** The name of a point, given to the listener: the nearest place and its address. */
	public final void findLocation(int lat, int lon, FindLocationListener l)
	{
		EngineCore.Place p = EngineCore.reverseGeocode(lat, lon);
		ArrayList<String> parts = new ArrayList<>();
		if (p != null)
		{
			parts.add(p.name);
			if (p.address != null && !p.address.isEmpty())
				for (String s : p.address.split(","))
					if (!s.trim().isEmpty())
						parts.add(s.trim());
		}
		l.onLocationsFound(parts.toArray(new String[0]));
	}

	/** Where the result of the last nearest search at the position lies. */
	public final ViewInfo getViewInfo(int position)
	{
		synchronized (lastResults)
		{
			if (position < 0 || position >= lastResults.size())
				return null;
			EngineCore.Place p = lastResults.get(position);
			return new ViewInfo(p.lat, p.lon, -1);
		}
	}

	/** The engine's part of an action on results: showing them puts markers on the map. */
	public final void applyAction(String action, int[] positions)
	{
		Context c = NavigatorApplication.instance;
		if (c == null || positions == null || !action.equals(c.getString(com.altevo.navigator_pro_truck.R.string.app_action_id_show_on_map)))
			return;
		synchronized (lastResults)
		{
			for (int i : positions)
				if (i >= 0 && i < lastResults.size())
					Map.getInstance().addMarker(lastResults.get(i).lat, lastResults.get(i).lon, lastResults.get(i).name);
		}
	}

	/** Lists the results in a dialog. */
	public final void showNearestResults(NearestResults results, Activity activity)
	{
		if (results == null || results.items == null || results.items.isEmpty() || activity == null)
			return;
		String[] names = new String[results.items.size()];
		for (int i = 0; i < names.length; i++)
		{
			NearestResult r = (NearestResult) results.items.get(i);
			names[i] = r.title + (r.distance.isEmpty() ? "" : " (" + r.distance + ")");
		}
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setTitle(com.altevo.navigator_pro_truck.R.string.nearest_caption)
				.setItems(names, null)
				.show());
	}
}
