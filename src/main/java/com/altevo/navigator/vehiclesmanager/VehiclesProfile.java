/*
 * Keeps the routing values of every vehicle in memory, keyed by the vehicle key from the shared
 * Vehicles list, and mirrors them to an XML file. getInstance creates the singleton and loads the
 * file on its first call; load clears both collections and creates default vehicles when the file
 * is absent, unreadable or lists no vehicle. Per-vehicle values go through getActiveProfile, which
 * resolves activeKey via getActiveParams. The optimization, u-turn, hazmat and truck-parameter
 * setters, selectProfile and renameVehicle rewrite the file through saveProfiles; the avoid,
 * surface and road-class setters change memory only.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The vehicle profiles and the active one. The list of vehicles is a {@link Vehicles} (title, key
 * and type); the other values of each vehicle are kept here by key. Routing reads the active
 * profile from this singleton. The profiles are stored in vehicle_profiles.xml in the installation
 * folder, one element a line:
 * <pre>
 * &lt;vehicles active="KEY"&gt;
 * &lt;vehicle key="..." title="..." type="2" optimization="2" uturn="true" hazmat="false" maxspeed="-1.0"
 *     gross_weight="0.0" weight_per_axle="0.0" width="0.0" length="0.0" height="0.0"
 *     avoid_toll="false" avoid_charge="false" avoid_congestion="false" disabled_surfaces="a;b"&gt;
 * &lt;roadclass class="Motorway" urban="50.0" extraurban="130.0" preference="100" speed_restrictions="true"/&gt;
 * &lt;/vehicle&gt;
 * &lt;/vehicles&gt;
 * </pre>
 * Speeds are in km/h, weights in tonnes and dimensions in metres; 0 means no value.
 */
public class VehiclesProfile
{
	public static final String FILE_NAME = "vehicle_profiles.xml";

	/** Ordinals are used by the link editor and the parameter lists. */
	public enum TruckParameterType { GROSS_WEIGHT, WEIGHT_PER_AXLE, WIDTH, LENGTH, HEIGHT, SPEED, NONE }

	/** Ordinal 0 is no mode; 1 to 3 are the modes of the picker's first three items. */
	public enum OptimizationMode { NONE, BALANCED, SPEED, RANDOM, PRIORITY_AVOID_FREEWAYS }

	/**
	 * Constant names are written as the class attribute and read back with valueOf, and their
	 * order indexes DEFAULT_CLASS_SPEEDS and roadClasses, so renaming or reordering them changes
	 * how stored files load.
	 */
	public enum FunctionalRoadClass { Motorway, MajorRoad, OtherMajorRoad, SecondaryRoad, LocalConnectingRoad, LocalRoadOfHighImportance, LocalRoad, LocalRoadOfMinorImportance, OtherRoad, BoatFerry, TrainFerry }

	/** Extra-urban default speeds of the road classes, in FunctionalRoadClass order (km/h). */
	static final double[] DEFAULT_CLASS_SPEEDS = { 130, 100, 90, 80, 70, 60, 50, 40, 20, 20, 40 };

	/** The values of one vehicle besides its title, key and type. */
	public static class Profile
	{
		public OptimizationMode optimization = OptimizationMode.BALANCED;
		public boolean uTurnAllowed = true;
		public boolean hazardousMaterial = false;
		public double maxSpeed = -1;
		/**
		 * Slots follow the ordinals of GROSS_WEIGHT through HEIGHT; SPEED (ordinal 5) is kept in
		 * maxSpeed and NONE has no slot.
		 */
		public final double[] truckParameters = new double[5];
		public boolean avoidTollRoads;
		public boolean avoidChargeRoads;
		public boolean avoidCongestionCharge;
		/**
		 * Saved joined with ';', so an alias must be free of ';' to come back unchanged on reload.
		 */
		public final Set<String> disabledSurfaces = new HashSet<>();
		public final RoadClassParameters[] roadClasses = new RoadClassParameters[FunctionalRoadClass.values().length];

		Profile()
		{
			for (FunctionalRoadClass rc : FunctionalRoadClass.values())
			{
				RoadClassParameters p = new RoadClassParameters();
				p.extraUrbanSpeed = DEFAULT_CLASS_SPEEDS[rc.ordinal()];
				// Urban speed is capped at 50: Motorway gets 130 extra-urban and 50 urban,
				// OtherRoad 20 and 20.
				p.urbanSpeed = Math.min(50, p.extraUrbanSpeed);
				// Unpaved and unknown roads are left out unless the user enables them.
				p.preference = rc == FunctionalRoadClass.OtherRoad ? -100 : 100;
				p.useSpeedRestrictions = true;
				roadClasses[rc.ordinal()] = p;
			}
		}
	}

	public static VehiclesProfile instance;

	/** Type of the active vehicle. */
	public Vehicles.VehicleType vehicleType = Vehicles.VehicleType.EVtUndefined;
	public final Vehicles vehicles = new Vehicles();
	/**
	 * Keyed by VehicleParams.key; saveProfiles walks the vehicle list, not this map, so entries
	 * whose vehicle is gone are not written.
	 */
	public final HashMap<String, Profile> profiles = new HashMap<>();
	/**
	 * Can be null or name a missing vehicle after load; getActiveParams replaces it with the key
	 * of the first vehicle on the next lookup.
	 */
	public String activeKey;
	/**
	 * Set to the title of the active vehicle at the start of every saveProfiles call.
	 */
	public String lastEditedProfileName = "";

	/**
	 * Static synchronized, so concurrent first calls create and load one instance; the load runs
	 * with the application context.
	 */
	public static synchronized VehiclesProfile getInstance()
	{
		if (instance == null)
		{
			// Assigned before load, so a getInstance call made during load on the same thread gets
			// this partly loaded object instead of starting another.
			instance = new VehiclesProfile();
			instance.load(NavigatorApplication.instance);
		}
		return instance;
	}

	public static File getFile()
	{
		return new File(NavigatorApplication.instance.getInstallation().rootDir, FILE_NAME);
	}

	/** Top speed of a vehicle type in km/h. */
	public static double maxSpeedFor(Vehicles.VehicleType type)
	{
		switch (type)
		{
			case EVtTruck:		return 90;
			case EVtBus:		return 100;
			case EVtMotorhome:	return 100;
			case EVtPedestrian:	return 5;
			case EVtBicycle:	return 25;
			// Any type not listed, including EVtUndefined, gets 130.
			default:			return 130;
		}
	}

	/** The app's unit system setting ("1" metric). */
	public static int getUnitSystem(Vehicles.VehicleType type)
	{
		Context c = NavigatorApplication.instance;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		try
		{
			return Integer.parseInt(sp.getString(c.getString(R.string.cfg_app_unitsystem), "1"));
		}
		catch (NumberFormatException e)
		{
			return 1;
		}
	}

	// ---------- vehicles ----------

	public Vehicles getVehicles(Context context)
	{
		return vehicles;
	}

	public Vehicles.VehicleParams findVehicle(String title)
	{
		// Linear scan with a case-insensitive title match; the first match wins, and no match
		// gives null, as does a null title.
		for (int i = 0; i < vehicles.getVehicleCount(); i++)
		{
			Vehicles.VehicleParams p = vehicles.getVehicleParams(i);
			if (p.title.equalsIgnoreCase(title))
				return p;
		}
		return null;
	}

	public boolean hasVehicle(String title)
	{
		return title != null && findVehicle(title) != null;
	}

	public void renameVehicle(String oldTitle, String newTitle)
	{
		Vehicles.VehicleParams p = findVehicle(oldTitle);
		if (p != null)
			p.title = newTitle;
		saveProfiles();
	}

	public Vehicles.VehicleParams getActiveParams()
	{
		// A null activeKey never matches, since equals(null) is false, so the fallback below picks
		// the first vehicle.
		for (int i = 0; i < vehicles.getVehicleCount(); i++)
		{
			Vehicles.VehicleParams p = vehicles.getVehicleParams(i);
			if (p.key.equals(activeKey))
				return p;
		}
		// The active vehicle was deleted: the first one takes its place.
		Vehicles.VehicleParams p = vehicles.getVehicleParams(0);
		// With no first vehicle, activeKey and vehicleType stay as they were and null is returned;
		// a key switched here is not saved.
		if (p != null)
		{
			activeKey = p.key;
			vehicleType = p.type;
		}
		return p;
	}

	/** Values of the active vehicle (created with the defaults on first use). */
	public Profile getActiveProfile()
	{
		Vehicles.VehicleParams p = getActiveParams();
		// With no vehicle at all, the profile lives under a placeholder key that saveProfiles
		// never writes, since it visits only listed vehicles.
		String key = p != null ? p.key : "";
		Profile profile = profiles.get(key);
		if (profile == null)
		{
			profile = new Profile();
			profiles.put(key, profile);
		}
		return profile;
	}

	public String getActiveProfileName()
	{
		Vehicles.VehicleParams p = getActiveParams();
		return p != null ? p.title : "";
	}

	public String getLastEditedProfileName()
	{
		return lastEditedProfileName;
	}

	/**
	 * Makes the named vehicle the active one and stores the choice. With recalculate, an existing
	 * route is computed again for it.
	 */
	public void selectProfile(String title, boolean recalculate)
	{
		// A null or unknown title leaves the active vehicle and the file untouched.
		Vehicles.VehicleParams p = title != null ? findVehicle(title) : null;
		if (p == null)
			return;
		activeKey = p.key;
		// vehicleType is cached with the key because getVehicleType and getDefaultMaxSpeed read
		// the field, not the vehicle list.
		vehicleType = p.type;
		saveProfiles();
		if (recalculate && RtgNav.getInstance().hasRoute())
			RtgNav.getInstance().calculateRoute(NavigationStatus.Status.Source.ENone, true, false);
	}

	public void selectProfile(String title)
	{
		selectProfile(title, false);
	}

	// ---------- values of the active vehicle ----------

	public Vehicles.VehicleType getVehicleType()
	{
		// Returns the field set by load, selectProfile and the fallback in getActiveParams;
		// getVehicleTypeIndex looks the type up in the list instead.
		return vehicleType;
	}

	public int getVehicleTypeIndex()
	{
		Vehicles.VehicleParams p = getActiveParams();
		return p != null ? p.type.ordinal() : 0;
	}

	public OptimizationMode getOptimizationMode()
	{
		return getActiveProfile().optimization;
	}

	public void setOptimizationMode(OptimizationMode mode)
	{
		getActiveProfile().optimization = mode;
		saveProfiles();
	}

	/** The label of the mode in vehicleproperties_optimizations (the picker's items). */
	public String getOptimizationModeName(Context context)
	{
		String[] names = context.getResources().getStringArray(R.array.vehicleproperties_optimizations);
		int index;
		// The picker position is the enum ordinal minus one, e.g. SPEED (2) gives 1; NONE and
		// BALANCED both give 0.
		switch (getOptimizationMode())
		{
			case SPEED:						index = 1; break;
			case RANDOM:					index = 2; break;
			case PRIORITY_AVOID_FREEWAYS:	index = 3; break;
			default:						index = 0; break;
		}
		return index < names.length ? names[index] : "";
	}

	public boolean isUTurnAllowed()
	{
		return getActiveProfile().uTurnAllowed;
	}

	public void setUTurnAllowed(boolean allowed)
	{
		getActiveProfile().uTurnAllowed = allowed;
		saveProfiles();
	}

	public boolean isHazardousMaterial()
	{
		return getActiveProfile().hazardousMaterial;
	}

	public void setHazardousMaterial(boolean hazmat)
	{
		getActiveProfile().hazardousMaterial = hazmat;
		saveProfiles();
	}

	/** In km/h; -1 means the vehicle type's default. */
	public int getMaxSpeed()
	{
		// Math.round rounds halves up: 55 mph stored as 88.51392 km/h reads back as 89, and -1
		// stays -1.
		return (int) Math.round(getActiveProfile().maxSpeed);
	}

	public int getDefaultMaxSpeed()
	{
		// Uses the cached vehicleType, e.g. 90 for EVtTruck.
		return (int) maxSpeedFor(vehicleType);
	}

	/** Value of a truck parameter; SPEED gives the maximum speed (-1 for the default). */
	public double getTruckParameter(TruckParameterType type)
	{
		if (type == TruckParameterType.SPEED)
			return getActiveProfile().maxSpeed;
		// NONE has ordinal 6, past the five slots, so it is answered here instead of indexing the
		// array.
		if (type == TruckParameterType.NONE)
			return 0;
		return getActiveProfile().truckParameters[type.ordinal()];
	}

	public void setTruckParameter(TruckParameterType type, double value)
	{
		if (type == TruckParameterType.SPEED)
			getActiveProfile().maxSpeed = value;
		else if (type != TruckParameterType.NONE)
			getActiveProfile().truckParameters[type.ordinal()] = value;
		saveProfiles();
	}

	public boolean avoidTollRoads()
	{
		return getActiveProfile().avoidTollRoads;
	}

	public void setAvoidTollRoads(boolean avoid)
	{
		// Memory only; RoadRestrictionsFragment.onPause is one place where saveProfiles then
		// persists it.
		getActiveProfile().avoidTollRoads = avoid;
	}

	public boolean avoidChargeRoads()
	{
		return getActiveProfile().avoidChargeRoads;
	}

	public void setAvoidChargeRoads(boolean avoid)
	{
		getActiveProfile().avoidChargeRoads = avoid;
	}

	public boolean avoidCongestionCharge()
	{
		return getActiveProfile().avoidCongestionCharge;
	}

	public void setAvoidCongestionCharge(boolean avoid)
	{
		getActiveProfile().avoidCongestionCharge = avoid;
	}

	public boolean isSurfaceEnabled(String alias)
	{
		return !getActiveProfile().disabledSurfaces.contains(alias);
	}

	public void setSurfaceEnabled(String alias, boolean enabled)
	{
		// The set makes repeated disables harmless; like the avoid flags, nothing is saved here.
		if (enabled)
			getActiveProfile().disabledSurfaces.remove(alias);
		else
			getActiveProfile().disabledSurfaces.add(alias);
	}

	/** A copy; setRoadClassParameters stores it back. */
	public RoadClassParameters getRoadClassParameters(FunctionalRoadClass roadClass)
	{
		RoadClassParameters src = getActiveProfile().roadClasses[roadClass.ordinal()];
		RoadClassParameters p = new RoadClassParameters();
		p.urbanSpeed = src.urbanSpeed;
		p.extraUrbanSpeed = src.extraUrbanSpeed;
		p.preference = src.preference;
		p.useSpeedRestrictions = src.useSpeedRestrictions;
		return p;
	}

	public void setRoadClassParameters(FunctionalRoadClass roadClass, RoadClassParameters parameters)
	{
		// Stores the caller's object itself, so later edits to it change the profile directly;
		// nothing is saved here.
		getActiveProfile().roadClasses[roadClass.ordinal()] = parameters;
	}

	// ---------- storage ----------

	/** Reads the file, or creates one vehicle of each type the flavour offers. */
	public void load(Context context)
	{
		// Starts from empty collections so a reload never mixes old and new vehicles.
		vehicles.vehicleParams.clear();
		profiles.clear();
		activeKey = null;
		File file = getFile();
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				Profile profile = null;
				// Only start tags are handled and nesting is not checked: a roadclass applies to
				// the most recently read vehicle, and one before any vehicle is ignored.
				for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next())
				{
					if (ev != XmlPullParser.START_TAG)
						continue;
					String tag = parser.getName();
					if (tag.equals("vehicles"))
						activeKey = parser.getAttributeValue(null, "active");
					else if (tag.equals("vehicle"))
						profile = readVehicle(parser);
					else if (tag.equals("roadclass") && profile != null)
					{
						RoadClassParameters p = new RoadClassParameters();
						// A missing urban, extraurban or preference attribute makes the parse
						// throw, and an unknown class name makes valueOf throw, which sends the
						// whole load to the catch below; a missing speed_restrictions reads as
						// false.
						p.urbanSpeed = Double.parseDouble(parser.getAttributeValue(null, "urban"));
						p.extraUrbanSpeed = Double.parseDouble(parser.getAttributeValue(null, "extraurban"));
						p.preference = Integer.parseInt(parser.getAttributeValue(null, "preference"));
						p.useSpeedRestrictions = Boolean.parseBoolean(parser.getAttributeValue(null, "speed_restrictions"));
						profile.roadClasses[FunctionalRoadClass.valueOf(parser.getAttributeValue(null, "class")).ordinal()] = p;
					}
				}
			}
			catch (Exception e)
			{
				com.altevo.utils.log.LogCore.instance.error("Vehicle profiles not readable: " + e);
				// Everything read so far is dropped so a partly read file never stays in use; an
				// active key already read may remain, and the file is not rewritten here.
				vehicles.vehicleParams.clear();
				profiles.clear();
			}
		}
		if (vehicles.getVehicleCount() == 0)
			createDefaults(context);
		// getActiveParams may move activeKey to the first vehicle; vehicleType follows whichever
		// vehicle it settles on, or EVtUndefined when there is none.
		Vehicles.VehicleParams active = getActiveParams();
		vehicleType = active != null ? active.type : Vehicles.VehicleType.EVtUndefined;
	}

	Profile readVehicle(XmlPullParser parser)
	{
		String key = parser.getAttributeValue(null, "key");
		// The vehicle joins the shared list before its attributes are parsed; if a later parse
		// throws, the catch in load clears the list and the map together.
		vehicles.addItem(parser.getAttributeValue(null, "title"), key, Integer.parseInt(parser.getAttributeValue(null, "type")));
		Profile p = new Profile();
		// Stored as an ordinal; a value past the last mode throws ArrayIndexOutOfBoundsException,
		// which load also catches.
		p.optimization = OptimizationMode.values()[Integer.parseInt(parser.getAttributeValue(null, "optimization"))];
		p.uTurnAllowed = Boolean.parseBoolean(parser.getAttributeValue(null, "uturn"));
		p.hazardousMaterial = Boolean.parseBoolean(parser.getAttributeValue(null, "hazmat"));
		p.maxSpeed = Double.parseDouble(parser.getAttributeValue(null, "maxspeed"));
		// Attribute names are the lower-case constant names, e.g. weight_per_axle, the same ones
		// saveProfiles writes.
		for (int i = 0; i < p.truckParameters.length; i++)
			p.truckParameters[i] = Double.parseDouble(parser.getAttributeValue(null, TruckParameterType.values()[i].name().toLowerCase()));
		p.avoidTollRoads = Boolean.parseBoolean(parser.getAttributeValue(null, "avoid_toll"));
		p.avoidChargeRoads = Boolean.parseBoolean(parser.getAttributeValue(null, "avoid_charge"));
		p.avoidCongestionCharge = Boolean.parseBoolean(parser.getAttributeValue(null, "avoid_congestion"));
		String surfaces = parser.getAttributeValue(null, "disabled_surfaces");
		// A missing or empty attribute leaves the set empty; "a;b" gives a and b.
		if (surfaces != null && !surfaces.isEmpty())
			for (String s : surfaces.split(";"))
				p.disabledSurfaces.add(s);
		profiles.put(key, p);
		return p;
	}

	void createDefaults(Context context)
	{
		String[] titles = context.getResources().getStringArray(R.array.vehicle_types);
		Vehicles.VehicleType defaultType = Flavors.getDefaultVehicleType(context);
		for (int i = 0; i < titles.length; i++)
		{
			// The title at array position i goes with the type of index i + 1, e.g. the first
			// title with fromIndex(1); types the flavour disables are skipped.
			Vehicles.VehicleType vt = Vehicles.VehicleType.fromIndex(i + 1);
			if (!Flavors.isVehicleTypeEnabled(context, vt))
				continue;
			vehicles.addVehicle(titles[i], vt);
			// When activeKey is null on entry, the first enabled type becomes active and the
			// default type of the flavour takes over once it is added; the defaults are not saved
			// here.
			if (vt == defaultType || activeKey == null)
				activeKey = vehicles.getVehicleParams(vehicles.getVehicleCount() - 1).key;
		}
	}

	/** Writes all profiles to the file. */
	public synchronized boolean saveProfiles()
	{
		lastEditedProfileName = getActiveProfileName();
		StringBuilder sb = new StringBuilder();
		sb.append("<vehicles active=\"").append(attr(activeKey)).append("\">\n");
		for (int i = 0; i < vehicles.getVehicleCount(); i++)
		{
			Vehicles.VehicleParams vp = vehicles.getVehicleParams(i);
			Profile p = profiles.get(vp.key);
			// A vehicle without a profile gets a default one, so the file has a full element for
			// every listed vehicle.
			if (p == null)
			{
				p = new Profile();
				profiles.put(vp.key, p);
			}
			sb.append("<vehicle key=\"").append(attr(vp.key))
				.append("\" title=\"").append(attr(vp.title))
				.append("\" type=\"").append(vp.type.ordinal())
				.append("\" optimization=\"").append(p.optimization.ordinal())
				.append("\" uturn=\"").append(p.uTurnAllowed)
				.append("\" hazmat=\"").append(p.hazardousMaterial)
				.append("\" maxspeed=\"").append(p.maxSpeed);
			// Writes the five truck parameters under the names readVehicle reads back; a double
			// prints like 0.0 or 12.5.
			for (int t = 0; t < p.truckParameters.length; t++)
				sb.append("\" ").append(TruckParameterType.values()[t].name().toLowerCase()).append("=\"").append(p.truckParameters[t]);
			sb.append("\" avoid_toll=\"").append(p.avoidTollRoads)
				.append("\" avoid_charge=\"").append(p.avoidChargeRoads)
				.append("\" avoid_congestion=\"").append(p.avoidCongestionCharge)
				.append("\" disabled_surfaces=\"").append(attr(TextUtils.join(";", p.disabledSurfaces)))
				.append("\">\n");
			for (FunctionalRoadClass rc : FunctionalRoadClass.values())
			{
				RoadClassParameters r = p.roadClasses[rc.ordinal()];
				sb.append("<roadclass class=\"").append(rc.name())
					.append("\" urban=\"").append(r.urbanSpeed)
					.append("\" extraurban=\"").append(r.extraUrbanSpeed)
					.append("\" preference=\"").append(r.preference)
					.append("\" speed_restrictions=\"").append(r.useSpeedRestrictions)
					.append("\"/>\n");
			}
			sb.append("</vehicle>\n");
		}
		sb.append("</vehicles>\n");
		// The whole document is built first and then written over the old file in one stream; a
		// failure is logged and gives false, and memory is left as it was.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(getFile()), "UTF-8"))
		{
			w.write(sb.toString());
			return true;
		}
		catch (Exception e)
		{
			com.altevo.utils.log.LogCore.instance.error("Vehicle profiles not saved: " + e);
			return false;
		}
	}

	static String attr(String s)
	{
		// Null becomes empty text; htmlEncode escapes quotes, ampersands and angle brackets, which
		// the pull parser decodes again on load.
		return s == null ? "" : TextUtils.htmlEncode(s);
	}
}
