package com.altevo.navigator.otis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The traffic (HD traffic) core. The map is covered by square rects of RECT_SIZE map units (map
 * units are 1/3,600,000 degree); the rects around the shown map are requested from the traffic
 * server by the LoaderThread, which hands the answers back here. The situations received are kept
 * per rect until the rect is dropped.
 * <p>
 * Server answers (create / update / delete) are text records, each ended by '|', fields separated
 * by a TAB: {@code S id lat lon type minutes description} adds or replaces a situation,
 * {@code D id} removes one.
 */
public class Otis implements Map.MapListener
{
    public enum LicenseStatus { UNKNOWN, CHECKING_LICENSE, LICENSED, NOT_LICENSED }

    public enum OTIS_STATUS { OFF, ON, ON_ROAMING, CHECKING_LICENSE, NOT_LICENSED }

    public enum ServerStatus { UNKNOWN, IDLE, RUNNING }

    public enum Action { NONE, CLEAR, DELETE, NEED_LOAD, NEED_UPDATE }

    public enum PauseSource { SEARCH }

    /** Edge of one rect in map units (0.25 degree). */
    public static final int RECT_SIZE = 900000;
    /** Update the loaded rects after this long. */
    public static final long UPDATE_INTERVAL_MS = 60 * 1000L;

    public static Otis instance = null;
    public static boolean initialized = false;
    public static boolean available = false;

    private static String productKey = "";

    /** One traffic situation received from the server. */
    public static class Situation
    {
        public final String id;
        public final int lat;
        public final int lon;
        public final int type;
        public final int minutes;
        public final String description;

        public Situation(String id, int lat, int lon, int type, int minutes, String description)
        {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
            this.type = type;
            this.minutes = minutes;
            this.description = description;
        }
    }

    private static class RectState
    {
        final int x;
        final int y;
        Action action = Action.NEED_LOAD;
        String actionId = "";
        long loadedAt = 0;

        RectState(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        String bounds()
        {
            // minLat,minLon,maxLat,maxLon in map units
            return (y * RECT_SIZE) + "," + (x * RECT_SIZE) + "," + ((y + 1) * RECT_SIZE) + "," + ((x + 1) * RECT_SIZE);
        }

        boolean contains(int lat, int lon)
        {
            return Math.floorDiv(lat, RECT_SIZE) == y && Math.floorDiv(lon, RECT_SIZE) == x;
        }
    }

    private static final java.util.Map<String, Situation> situations = new LinkedHashMap<>();
    private static final HashMap<String, String> licenseExpiries = new HashMap<>();
    private static final HashMap<String, String> licensedCountries = new HashMap<>();

    private final NavigatorApplication app;
    private final LinkedHashMap<String, RectState> rects = new LinkedHashMap<>();
    private final ArrayList<RectState> deleting = new ArrayList<>();
    private int nextActionId = 1;
    private final EnumSet<PauseSource> pauses = EnumSet.noneOf(PauseSource.class);

    private volatile LicenseStatus licenseStatus = LicenseStatus.UNKNOWN;
    private Calendar licenseExpiration = null;
    private boolean debugRects = false;
    private boolean removeRectsOutOfView = true;

    private ServerCommunication serverComm = null;
    private LoaderThread loader = null;

    public Otis(NavigatorApplication app, String serverKey)
    {
        this.app = app;
        productKey = serverKey != null ? serverKey : "";
        available = Flavors.getBooleanConfig(app, "hd_traffic", true);
        instance = this;
        initialized = true;
        // traffic switched on in an earlier session: the loader (and its licence request) starts with the app
        if (isDataAllowed(true))
            start(app);
    }

    public static Otis getInstance()
    {
        return instance;
    }

    public static String getProductKey()
    {
        return productKey;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    //---------------------------------------------------------------------------------------------
    // settings and state

    public String getDefaultServerAddress()
    {
        return ServerCommunication.DEFAULT_SERVER_ADDRESS;
    }

    public int getDefaultServerPort()
    {
        return ServerCommunication.DEFAULT_SERVER_PORT;
    }

    public boolean isDebugRectsEnabled()
    {
        return debugRects;
    }

    public boolean isRemoveRectsOutOfView()
    {
        return removeRectsOutOfView;
    }

    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(NavigatorApplication.instance);
    }

    private static boolean isEnabled()
    {
        Context ctx = NavigatorApplication.instance;
        return prefs().getBoolean(ctx.getString(R.string.cfg_nav_otis_enabled), false);
    }

    private static boolean isRoamingAllowed()
    {
        Context ctx = NavigatorApplication.instance;
        return prefs().getBoolean(ctx.getString(R.string.cfg_nav_otis_roaming), false);
    }

    public static boolean isRoaming()
    {
        ConnectivityManager cm = (ConnectivityManager) NavigatorApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isRoaming();
    }

    /**
     * Whether traffic data may be fetched now: traffic is switched on and, when checkRoaming is
     * true, the phone is not roaming unless roaming is allowed.
     */
    public static boolean isDataAllowed(boolean checkRoaming)
    {
        if (!isEnabled())
            return false;
        return !checkRoaming || !isRoaming() || isRoamingAllowed();
    }

    public static LicenseStatus getLicenseStatus()
    {
        Otis otis = instance;
        return otis != null ? otis.licenseStatus : LicenseStatus.UNKNOWN;
    }

    public OTIS_STATUS getStatus()
    {
        if (licenseStatus == LicenseStatus.NOT_LICENSED)
            return OTIS_STATUS.NOT_LICENSED;
        if (licenseStatus != LicenseStatus.LICENSED)
            return OTIS_STATUS.CHECKING_LICENSE;
        if (!isDataAllowed(false))
            return OTIS_STATUS.OFF;
        return isRoaming() ? OTIS_STATUS.ON_ROAMING : OTIS_STATUS.ON;
    }

    public static ServerStatus getServerStatus()
    {
        Otis otis = instance;
        if (otis == null)
            return ServerStatus.UNKNOWN;
        return otis.loader != null ? ServerStatus.RUNNING : ServerStatus.IDLE;
    }

    public void setLicensed(boolean licensed, Calendar expiration)
    {
        licenseStatus = licensed ? LicenseStatus.LICENSED : LicenseStatus.NOT_LICENSED;
        licenseExpiration = expiration;
    }

    /** Stores one licence the traffic server reported (TrafficContinents.setLicenses). */
    static synchronized void setLicense(String name, String expires, String countries)
    {
        licenseExpiries.put(name, expires);
        if (countries != null)
            licensedCountries.put(name, countries);
        else
            licensedCountries.remove(name);
    }

    /** The expiry ("yyyy-MM-dd hh:mm:ss", UTC) of the licence of a traffic region, or null. */
    public static synchronized String getLicenseExpiry(String key)
    {
        return licenseExpiries.get(key);
    }

    /** The ISO3 country codes (comma separated) the licence of a region covers, or null. */
    public static synchronized String getLicensedCountries(String key)
    {
        return licensedCountries.get(key);
    }

    //---------------------------------------------------------------------------------------------
    // loader control

    /** The map subscriptions, which include traffic on the server. */
    private static List<PurchasedItem> proPurchases()
    {
        ArrayList<PurchasedItem> result = new ArrayList<>();
        for (PurchasedItem item : NavigatorApplication.instance.getBillingHelper().billingManager.subscriptions)
        {
            if (PurchaseSKUs.isMapSubscriptionSku(item.getSku()))
                result.add(item);
        }
        return result;
    }

    public synchronized void start(Context context)
    {
        if (loader != null)
            return;
        String clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        serverComm = new ServerCommunication(context, clientId != null ? clientId : "0");
        licenseStatus = LicenseStatus.CHECKING_LICENSE;
        loader = new LoaderThread(context.getPackageName(), proPurchases(), serverComm);
        if (!pauses.isEmpty())
            loader.setStatus(LoaderThread.Status.PAUSED);
        loader.start();
    }

    public synchronized void stop(boolean clearData)
    {
        if (loader != null)
        {
            loader.die();
            loader = null;
        }
        if (serverComm != null)
        {
            serverComm.die();
            serverComm = null;
        }
        if (clearData)
            updateAction(Action.CLEAR);
    }

    /** Starts the loader again, e.g. after the data set changed, when traffic is switched on. */
    public void restart(Context context)
    {
        stop(true);
        if (isDataAllowed(true))
            start(context);
    }

    /** A traffic product was bought: the licence is checked again. */
    public static void refreshTraffic(Context context)
    {
        Otis otis = instance;
        if (otis == null)
            return;
        LoaderThread loader = otis.loader;
        if (loader != null)
            loader.newTrafficPurchase();
        else if (isDataAllowed(true))
            otis.start(context);
    }

    public void onNewPurchase()
    {
        licenseStatus = LicenseStatus.CHECKING_LICENSE;
    }

    public void reinitilizeServerConnection()
    {
        LoaderThread l = loader;
        if (l != null)
            l.reinitilizeServerConnection();
    }

    public synchronized void setPaused(PauseSource source, boolean paused)
    {
        if (paused)
            pauses.add(source);
        else
            pauses.remove(source);
        if (loader != null)
            loader.setStatus(pauses.isEmpty() ? LoaderThread.Status.RUNNING : LoaderThread.Status.PAUSED);
    }

    //---------------------------------------------------------------------------------------------
    // rects

    /** Views wider than this (map units, 2 degrees) load no traffic. */
    public static final int MAX_VIEW_SPAN = 7200000;

    /**
     * The map shows another area: the rects around it are loaded while traffic is on. zoom is the
     * width of the view in metres.
     */
    @Override
    public void onViewChanged(int lat, int lon, int zoom, int width, int height)
    {
        if (!isDataAllowed(true))
            return;
        double aspect = width > 0 && height > 0 ? (double) height / width : 1.0;
        double cos = Math.max(0.1, Math.cos(Math.toRadians(lat / 3600000.0)));
        int halfLat = (int) (zoom * aspect / 2.0 / 111320.0 * 3600000.0);
        int halfLon = (int) (zoom / 2.0 / (111320.0 * cos) * 3600000.0);
        if (2 * halfLat > MAX_VIEW_SPAN || 2 * halfLon > MAX_VIEW_SPAN)
            return;
        scheduleView(lat - halfLat, lon - halfLon, lat + halfLat, lon + halfLon);
    }

    /**
     * Marks the rects that cover the given view (map units) for loading; with
     * removeRectsOutOfView, loaded rects outside it are marked for deletion.
     */
    public synchronized void scheduleView(int minLat, int minLon, int maxLat, int maxLon)
    {
        int x0 = Math.floorDiv(minLon, RECT_SIZE), x1 = Math.floorDiv(maxLon, RECT_SIZE);
        int y0 = Math.floorDiv(minLat, RECT_SIZE), y1 = Math.floorDiv(maxLat, RECT_SIZE);
        ArrayList<String> inView = new ArrayList<>();
        for (int x = x0; x <= x1; x++)
        {
            for (int y = y0; y <= y1; y++)
            {
                String key = x + "_" + y;
                inView.add(key);
                RectState rect = rects.get(key);
                if (rect == null)
                    rects.put(key, new RectState(x, y));
                else if (rect.action == Action.NONE && System.currentTimeMillis() - rect.loadedAt > UPDATE_INTERVAL_MS)
                    rect.action = Action.NEED_UPDATE;
            }
        }
        if (removeRectsOutOfView)
        {
            for (Iterator<java.util.Map.Entry<String, RectState>> it = rects.entrySet().iterator(); it.hasNext(); )
            {
                java.util.Map.Entry<String, RectState> entry = it.next();
                if (inView.contains(entry.getKey()))
                    continue;
                RectState rect = entry.getValue();
                if (!rect.actionId.isEmpty())
                {
                    rect.action = Action.DELETE;
                    deleting.add(rect);
                }
                it.remove();
            }
        }
    }

    /**
     * Takes the next piece of work of kind action for the loader: [action id, rects]. An empty
     * action id means there is none. NONE only tells whether any work is waiting; CLEAR drops all
     * rects and situations.
     */
    public synchronized String[] updateAction(Action action)
    {
        switch (action)
        {
            case NONE:
                for (RectState rect : rects.values())
                {
                    if (rect.action != Action.NONE)
                        return new String[]{"1", ""};
                }
                return new String[]{deleting.isEmpty() ? "" : "1", ""};
            case CLEAR:
                rects.clear();
                deleting.clear();
                synchronized (situations)
                {
                    situations.clear();
                }
                return new String[]{"", ""};
            case DELETE:
                if (deleting.isEmpty())
                    return new String[]{"", ""};
                RectState gone = deleting.remove(0);
                return new String[]{gone.actionId, gone.bounds()};
            case NEED_LOAD:
            {
                // the server keeps each rect of request N under "N.<index in the request>"
                StringBuilder bounds = new StringBuilder();
                String id = Integer.toString(nextActionId);
                int index = 0;
                for (RectState rect : rects.values())
                {
                    if (rect.action != Action.NEED_LOAD)
                        continue;
                    if (bounds.length() > 0)
                        bounds.append(';');
                    bounds.append(rect.bounds());
                    rect.actionId = id + "." + index++;
                }
                if (bounds.length() == 0)
                    return new String[]{"", ""};
                nextActionId++;
                return new String[]{id, bounds.toString()};
            }
            case NEED_UPDATE:
            {
                boolean any = false;
                for (RectState rect : rects.values())
                {
                    if (rect.action == Action.NEED_UPDATE)
                    {
                        any = true;
                        rect.action = Action.NONE;
                        rect.loadedAt = System.currentTimeMillis();
                    }
                }
                return new String[]{any ? "update" : "", ""};
            }
        }
        return new String[]{"", ""};
    }

    /** After a load: every rect asked for gets action (NONE = loaded). */
    public synchronized void setAllRectsAction(Action action, boolean onlyRequested)
    {
        for (RectState rect : rects.values())
        {
            if (onlyRequested && (rect.action != Action.NEED_LOAD || rect.actionId.isEmpty()))
                continue;
            rect.action = action;
            rect.loadedAt = System.currentTimeMillis();
        }
    }

    //---------------------------------------------------------------------------------------------
    // situations

    /**
     * Applies a server answer; returns whether the situations changed. An empty answer means no
     * further part is waiting.
     */
    private static boolean apply(String response)
    {
        if (response == null || response.isEmpty())
            return false;
        boolean changed = false;
        synchronized (situations)
        {
            for (String line : response.split("[|\n]"))
            {
                String[] f = line.split("\t");
                if (f.length >= 7 && f[0].equals("S"))
                {
                    try
                    {
                        situations.put(f[1], new Situation(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                                Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]));
                        changed = true;
                    }
                    catch (NumberFormatException ignored)
                    {
                    }
                }
                else if (f.length >= 2 && f[0].equals("D"))
                {
                    changed |= situations.remove(f[1]) != null;
                }
            }
        }
        return changed;
    }

    public static boolean loadNewRectLocations(String response)
    {
        return apply(response);
    }

    public static boolean updateRectLocations(String response)
    {
        return apply(response);
    }

    public static boolean deleteRectLocations(String response)
    {
        return apply(response);
    }

    /** A copy of the situations received. */
    public static List<Situation> getSituations()
    {
        synchronized (situations)
        {
            return new ArrayList<>(situations.values());
        }
    }

    /**
     * The address of a place ({lon, lat} in map units): street, city and "yes" when a place of the
     * map data lies there, "no" for the nearest one elsewhere; null without map data.
     */
    public static String[] getAddress(int[] location)
    {
        if (location == null || location.length < 2)
            return null;
        EngineCore.Place place = EngineCore.reverseGeocode(location[1], location[0]);
        if (place == null)
            return null;
        boolean exact = EngineCore.distance(place.lat, place.lon, location[1], location[0]) < 200;
        return new String[]{place.name, place.address != null ? place.address : "", exact ? "yes" : "no"};
    }
}
