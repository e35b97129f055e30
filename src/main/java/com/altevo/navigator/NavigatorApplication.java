/*
 * Holds the process-wide state of a navigation app (engines, settings, GPS, billing, licence and
 * data set choices) in one Application object that other classes reach through the static
 * instance, and drives start-up on a background InitThread. That thread runs the start steps in a
 * fixed order. At each step that needs the user, it sends an InitMsg to the registered
 * InitHandlers and blocks in waitForSignal until a handler calls wakeWaiters; signalPending keeps
 * a wake that arrives before the wait from being lost. Engine set-up, engine restarts and the
 * saves on quit run under Base.lock, and a navigator.lock file brackets a core start so the next
 * start can detect one that did not finish. Licence checks reach a key server through fetchKeyJson
 * on worker threads, and quitApp tears services down step by step before killProcess runs.
 */
package com.altevo.navigator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.analytics.NavigatorLogExceptionHandler;
import com.altevo.navigator.auto.NavigatorCarAppService;
import com.altevo.navigator.auto.RequestPermissionScreen;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.BillingManager;
import com.altevo.navigator.billing.BuyProVersionMapsActivity;
import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.billing.TtData;
import com.altevo.navigator.commands.CmdHandler;
import com.altevo.navigator.commands.serial.SerialPort;
import com.altevo.navigator.commands.serial.SerialReader;
import com.altevo.navigator.commands.tcpip.TCPIPServer;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.gps.io.Player;
import com.altevo.navigator.map.Animator;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mediation.Mediation;
import com.altevo.navigator.myplaces.FavouritesManager;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.notifications.NavigatorService;
import com.altevo.navigator.odometer.Odometer;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.preferences.SettingsHandler;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.utils.DemoVersionActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator.utils.LocaleHelper;
import com.altevo.navigator.utils.Storage;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.utils.log.LogCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.Vector;

import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.ActionRunner;
import unnamed.ButtonClickListener;
import unnamed.FragmentTask;

/**
 * Created by the platform before any activity; the constructor publishes it through instance and
 * appContext, so other classes reach it statically. It observes the process lifecycle to start or
 * stop NavigatorService and, as a Player listener, forwards recorded-track playback (onStarted,
 * onProgress, onStopped) into routing.
 */
public class NavigatorApplication extends Application implements LifecycleObserver, Player.PlayerListener
{
    /**
     * Licence state for demo builds. Handlers change it while InitThread waits, and InitThread
     * reads it after GET_DEMO_DAYS_LEFT or GET_SUBSCRIPTION_DEMO_DAYS_LEFT to decide whether to go
     * on, open the shop, ask for contact info or quit. initCore grants the full region list when
     * it is DEMO.
     */
    public enum DemoMode
    {
        NOT_A_DEMO,
        DEMO,
        EXPIRED_DEMO,
        EXPIRED_NO_REGISTRATION_DEMO,
        EXPIRED_DEMO_START_ESHOP,
        START_ESHOP,
        UNCHECKED_EXPIRATION_DEMO
    }

    /**
     * Receives the Msg notices. onStarted and onStopped check it for null, but restartEngines and
     * moveAppData call it directly, so it must be set before those run.
     */
    public interface MsgHandler
    {
        void onMessage(Msg msg);
    }
    
    /**
     * Set in the constructor, so it is non-null as soon as the platform has created the
     * Application; static helpers such as getRendererType rely on it.
     */
    public static NavigatorApplication instance;
    
    /**
     * Created on the first getInstallation call and cached there; read the folder state through
     * that method rather than through this field.
     */
    public Installation installation = null;
    /**
     * Offer chosen at the end of a full init from the start counter, discounts and sale state; it
     * stays NONE unless one of those rules picks another.
     */
    public InitAction initAction = InitAction.NONE;
    /**
     * Changed through setDemoMode while InitThread waits; the activation listener's onSuccess
     * reports its value at that moment.
     */
    public DemoMode demoMode = DemoMode.NOT_A_DEMO;
    public ProVersion.Continent continent = null;
    
    public int ttDemoDaysLeft = -1; //TomTom demo
    public int demoDaysLeft = -1;  //Old demo
    /**
     * Set from the flavour's pro demo days only when a subscription build starts without any
     * licensed continent; -1 means not computed.
     */
    public int proDemoDaysLeft = -1;
    /**
     * Second demo-days count, taken from the first start; InitThread quits when the larger of
     * demoDaysLeft and this value is zero or less.
     */
    public int demoDaysLeftAlt = -1;
    
    /**
     * Makes quitApp run its shutdown once; later calls return at once.
     */
    public boolean shutdownStarted = false;
    /**
     * Set by startTtDataPurchase when the map manager is opened for buying.
     */
    public boolean buyRequested = false;
    /**
     * Keeps the OSM warning to one showing per process, even across re-inits.
     */
    public boolean osmWarningShown = false;
    
    public Map map = null;
    public RtgNav routing = null;
    public FavouritesManager favourites = null;
    public SettingsHandler settings = null;
    public GPS2 gps = null;
    public String pendingText = "";
    public ProgressDialog progressDialog = null;
    public ProgressDialog secondaryProgressDialog = null;
    public SimulateRoute simulateRoute = null;
    public SharedPreferences preferences = null;
    public TCPIPServer tcpServer = null;
    public Odometer odometer = null;
    public IOManager ioManager = null;
    public Otis otis = null;
    public SoundsPlayer soundsPlayer = null;
    public SerialReader serialReader = null;
    public SerialPort serialPort = null;
    public CmdHandler cmdHandler = null;
    /**
     * Current map data set id. After a full init it is either earth_ta or earth_osm. Read it
     * through getDataSet, which logs and reports while it is still null.
     */
    public String dataSet = null;
    
    //Application state - it isn't set to false unless app is closed using quitApp
    public boolean appRunning = false;
    
    /**
     * True until the first onCreate finishes; it guards the super.onCreate call there.
     */
    public boolean firstCreate = true;

    /** required init step(s) finished  */
    public boolean initialized = false;
    /** any kind of re/init in progress  */
    public boolean initializing = false;
    /**
     * The InitThread last started by startInitIfReady or restartInit; interruptInit interrupts it.
     */
    public Thread initThread = null;
    /**
     * Monitor for the init handshake: waitForSignal waits on it, wakeWaiters notifies it, and
     * starting a new InitThread also takes it.
     */
    public final Object waitLock = new Object();
    /**
     * Remembers a wakeWaiters call that came while no thread was waiting, so the next
     * waitForSignal returns at once instead of blocking. It holds one pending wake: two wakes
     * before one wait count as one.
     */
    private boolean signalPending = false;
    /**
     * Handlers that receive InitMsg notices, kept in registration order without duplicates; read
     * and changed under handlersLock.
     */
    public final Vector<InitHandler> initHandlers = new Vector<>();
    public final Object handlersLock = new Object();
    /**
     * Target of the Msg notices for playback, engine restarts and data moves; set by the screens.
     */
    public MsgHandler msgHandler = null;

    /**
     * Cached by getAppDeviceId on first use.
     */
    public String deviceId = null;
    /**
     * Copied from the layout_info resource during a full init; getLayoutType maps it to a
     * LayoutType and returns UNKNOWN while it is null.
     */
    public String layoutInfo = null;
    /**
     * Language code from getCurrentLanguage, refreshed by updateLanguage; it is passed to initCore
     * and matched against voice codes in setupNavigationVoice.
     */
    public String language = null;
    
    /**
     * When true, InitThread skips the data set selector even if both providers exist, and falls
     * through to the notification or the saved choice.
     */
    public boolean dataSetSelected = false;
    /** If not null, core will be initialized with this dataset instead of asking user or restoring last one */
    public String notificationDataSet = null;
    
    /**
     * Created empty in onCreate after the native library check; it stays null when that check
     * fails.
     */
    public HashSet pendingKeys = null;
    
    /**
     * When set, startInitIfReady starts a new InitThread even if init is running or done, and that
     * thread closes the log before opening it again.
     */
    public boolean logFlushEnabled = false;

    /** An Android Auto session runs (set by the car session); autoSessionReady once its screen is up */
    public boolean androidAutoRunning = false;
    public boolean autoSessionReady = false;

    // other names of fields above, as the screens use them
    public final Object initHandlersLock = handlersLock;
    /**
     * The same SharedPreferences as preferences; onCreate and dumpPreferences assign both
     * together.
     */
    public SharedPreferences prefs = null;
    public FavouritesManager favs = null;
    /**
     * Set in the constructor together with instance.
     */
    public static Context appContext = null;

    /** Route state the map screens share */
    public static class RouteState
    {
        public boolean calculateRequested = false;
    }
    public final RouteState routeState = new RouteState();
    
    public boolean keyCheckDone = false;
    
    /**
     * Created once by getBillingHelper, with the first context available at that time.
     */
    public BillingHelper billingHelper = null;
    
    public final Mediation mediation = new Mediation();
    
    // AppTestingLevel levels, values must be in ascending order
    public enum AppTestingLevel
    {
        OFF,
        PUBLIC,
        INTERNAL
    }
    
    /**
     * Raised by enableTesting, which never lowers it.
     */
    public AppTestingLevel testingLevel = AppTestingLevel.OFF;
    
    public boolean relaunchPending = false;
    
    /**
     * Makes initGps wire up its listeners once; it is set after the IOManager is created.
     */
    public boolean gpsInitialized = false;

    /**
     * Runs before onCreate. It publishes the instance and loads the native library, whose result
     * onCreate checks through LibraryHelper.isLoaded.
     */
    public NavigatorApplication()
    {
        instance = this;
        appContext = this;
        LibraryHelper.load();
    }

    /**
     * Renderer type 2 is the OpenGL one; init logs it as OpenGL ES 2.0.
     */
    public static boolean isOpenGlRenderer()
    {
        return getRendererType() == 2;
    }
    
    /**
     * Get scaling of the display, when renderer is software, so device pixel density can affect
     * icon sizes
     *
     * @return scaling factor
     */
    public static float getDisplayScale()
    {
        // Only renderer type 3 scales by display density; types 1 and 2 get 1.0. On a device with
        // density 2.0 and type 3 stored, the result is 2.0.
        if (!isOpenGlRenderer())
        {
            int rendererType = getRendererType();
            if (rendererType != 1 && rendererType == 3)
            {
                return instance.getResources().getDisplayMetrics().density;
            }
        }
        return 1.0f;
    }
    
    /**
     * Reads the renderer type, stored as a string preference with default "2", and returns it when
     * it is 1, 2 or 3; any other number falls back to 2. For example, a stored "5" gives 2. The
     * stored value must be a decimal number, because Integer.parseInt throws otherwise, and
     * instance.preferences must already be set by onCreate.
     */
    public static int getRendererType()
    {
        NavigatorApplication app = NavigatorApplication.instance;
        String value = app.preferences.getString(app.getString(R.string.cfg_renderer_type), Integer.toString(2));
        if (value != null)
        {
            int renderer = Integer.parseInt(value);
            if (renderer == 2 || renderer == 1 || renderer == 3)
            {
                return renderer;
            }
        }
        return 2;
    }

    /**
     * A master key is judged by its length alone: 25 characters, counted after loadMasterKey has
     * removed the dashes.
     */
    public static boolean isValidMasterKey(String jkey)
    {
        return jkey != null && jkey.length() == 25;
    }

    /**
     * Returns the versionName of the installed package, or "unknown" if the package manager lookup
     * fails; isVersionChanged compares against this value.
     */
    public static String getAppVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * Tries to load master key from various places.
     *
     * @return true if key was found and loaded, false otherwise.
     */
    public final boolean loadMasterKey()
    {
        Installation installation = getInstallation();
        Context context = getBaseContext();
        // A key already stored under cfg_app_master_key_included skips the file search: a
        // non-empty stored value returns true, and an empty one falls through to false.
        String jkey = installation.preferences.getString(context.getString(R.string.cfg_app_master_key_included), null);
        boolean result = true;
        if (jkey == null)
        {
            String key = "";
            File directory = getInstallation().rootDir;
            // Without a root directory no file is read and the method returns false.
            if (directory != null)
            {
                File file = new File(directory.getAbsolutePath() + "/altevo_master_key.txt");
                // The root holds altevo_master_key.txt directly; other storage roots are searched
                // under their navigator folder, stopping at the first file that exists. If none
                // exists, file is left on the last path tried and the exists check below fails.
                if (!file.exists())
                {
                    // check other storage paths
                    ArrayList paths = Storage.getDirectories();
                    // No storage directories at all ends the search with false.
                    if (paths.isEmpty())
                    {
                        return false;
                    }
                    for (Object path : paths)
                    {
                        Storage.Directory dir = (Storage.Directory) path;
                        file = new File(dir.path + "/navigator/altevo_master_key.txt");
                        if (file.exists())
                        {
                            break;
                        }
                    }
                }
                if (file.exists())
                {
                    try
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        StringBuilder text = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();
                        // A newline is appended after each line, so only the final one is cut
                        // before the dashes are removed. A single line of five dash-separated
                        // 5-character groups has 29 characters, and 25 after removing the four
                        // dashes, so it passes isValidMasterKey. A second line would leave an
                        // inner newline and fail the length test.
                        if (text.toString().length() > 1)
                        {
                            key = text.toString().substring(0, text.toString().length() - 1).replace("-", "");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // At most the first ten characters of the key are logged. If reading failed,
                    // key is still empty and the length check below rejects it.
                    String ss = key.substring(0, Math.min(10, key.length()));
                    LogCore log = LogCore.instance;
                    if (log != null)
                    {
                        log.info("MasterKey::keyFound(" + ss + ")");
                    }
                    if (!isValidMasterKey(key))
                    {
                        result = false;
                    }
                    else
                    {
                        // A valid key read from a file is stored, so later calls take the short
                        // path above, and the activation key and activation jkey entries are
                        // cleared.
                        Context context1 = getBaseContext();
                        SharedPreferences prefs = getInstallation().preferences;
                        prefs.edit().putString(context1.getString(R.string.cfg_app_master_key_included), key).apply();
                        prefs.edit().putString(context1.getString(R.string.cfg_app_master_key_activation_key), null).apply();
                        prefs.edit().putString(context1.getString(R.string.cfg_app_master_key_activation_jkey), null).apply();
                    }
                    return result;
                }
            }
        }
        else if (!jkey.isEmpty())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the comma-separated list of region ids the core may use, plus the data version and
     * whether tiles are allowed, then starts the native core through Core.init with root, device
     * id, data set, pro flag, renderer and language. The list comes from one of three sources: a
     * running DEMO, map purchases and subscriptions (for OSM data sets or non-pro builds), or the
     * master-key continents. It returns Core.init's result, and InitThread treats false as a
     * refused licence.
     */
    public final boolean initCore(String lang)
    {
        Core.setRoot(getInstallation().rootDir.getAbsolutePath());
        StringBuilder builder = new StringBuilder();
        int version;
        boolean allowTiles;
        // In DEMO every region is granted, with europe_ta kept as one id instead of its country
        // list.
        if (this.demoMode == DemoMode.DEMO)
        {
            // Vehicle SW activation (TT data)
            builder.append("algeria_ta,angola_ta,benin_ta,botswana_ta,burkina_faso_ta,burundi_ta,cameroon_ta,cape_verde_ta,central_african_republic_ta,chad_ta,congo_ta,djibouti_ta,egypt_ta,equatorial_guinea_ta,ethiopia_ta,gabon_ta,gambia_ta,ghana_ta,guinea_ta,guinea_bissau_ta,ivory_coast_ta,kenya_ta,lesotho_ta,liberia_ta,madagascar_ta,malawi_ta,mali_ta,mauritania_ta,mauritius_ta,mayotte_ta,morocco_ta,mozambique_ta,namibia_ta,niger_ta,nigeria_ta,reunion_ta,rwanda_ta,sao_tome_and_principe_ta,senegal_ta,seychelles_ta,sierra_leone_ta,southafrica_ta,swaziland_ta,tanzania_ta,togo_ta,tunisia_ta,uganda_ta,zambia_ta,zimbabwe_ta,europe_ta,anguilla_ta,antigua_barbuda_ta,argentina_ta,aruba_ta,bahamas_ta,barbados_ta,belize_ta,bermuda_ta,bolivia_ta,brazil_ta,british_virgin_islands_ta,cayman_islands_ta,chile_ta,colombia_ta,costa_rica_ta,cuba_ta,curacao_ta,dominica_ta,dominican_republic_ta,ecuador_ta,el_salvador_ta,french_guiana_ta,grenada_ta,guadeloupe_ta,guatemala_ta,guyana_ta,haiti_ta,honduras_ta,jamaica_ta,martinique_ta,montserrat_ta,nicaragua_ta,panama_ta,paraguay_ta,peru_ta,saint_barth_ta,saint_kitts_nevis_ta,saint_lucia_ta,saint_martin_ta,saint_vincent_grenadines_ta,suriname_ta,trinidad_tobago_ta,turks_caicos_islands_ta,uruguay_ta,venezuela_ta,bahrain_ta,iraq_ta,israel_ta,jordan_ta,kuwait_ta,lebanon_ta,oman_ta,qatar_ta,saudi_arabia_ta,uae_ta,yemen_ta,canada_ta,mexico_ta,saint_pierre_and_miquelon_ta,us_minor_outlying_islands_ta,usa_ta,hongkong_ta,macau_ta,mongolia_ta,taiwan_ta,australia_ta,bouvet_island_ta,cocos_keeling_islands_ta,cook_islands_ta,federated_states_of_micronesia_ta,fiji_ta,french_southern_territories_ta,french_polynesia_ta,heard_island_and_mcdonald_islands_ta,independent_state_of_samoa_ta,kiribati_ta,marshall_islands_ta,nauru_ta,new_caledonia_ta,new_zealand_ta,niue_ta,norfolk_island_ta,palau_ta,papua_new_guinea_ta,pitcairn_islands_ta,solomon_islands_ta,tokelau_ta,tonga_ta,tuvalu_ta,vanuatu_ta,wallis_and_futuna_ta,brunei_ta,cambodia_ta,india_ta,indonesia_ta,laos_ta,malaysia_ta,myanmar_ta,philippines_ta,singapore_ta,thailand_ta,vietnam_ta");
            version = TtData.getDataVersion(this);
            allowTiles = true;
        }
        else if (isOsmDataSet() || !Flavors.isProVersion(this))
        {
            // Regional purchases
            BillingManager manager = getBillingHelper().manager;
            // Purchases and subscriptions are filtered by their own SKU tests, then handled as one
            // list.
            ArrayList purchases = manager.purchases;
            ArrayList result = new ArrayList();
            if (purchases != null)
            {
                for (Object o : purchases)
                {
                    PurchasableItem item = (PurchasedItem) o;
                    if (PurchaseSKUs.isMapSku(item.sku))
                    {
                        result.add(item);
                    }
                }
            }
            ArrayList subscriptions = manager.subscriptions;
            if (subscriptions != null)
            {
                for (Object o : subscriptions)
                {
                    PurchasableItem item = (PurchasedItem) o;
                    if (PurchaseSKUs.isMapSubscriptionSku(item.sku))
                    {
                        result.add(item);
                    }
                }
            }
            // version starts at -1 and allowTiles at false, so with no valid map purchase the core
            // gets an empty list, version -1 and no tiles.
            HashSet resultSku = new HashSet();
            version = -1;
            allowTiles = false;
            for (Object object : result)
            {
                PurchasedItem pitem = (PurchasedItem) object;
                PurchaseSKUs.PurchasedMapInfo info = PurchaseSKUs.getMapInfo(this, pitem);
                if (info != null)
                {
                    // The highest version among purchases wins, and tiles are allowed if any
                    // purchase allows them. For example, europe_ta at version 5 without tiles plus
                    // oceania_ta at version 7 with tiles gives version 7, tiles allowed, and the
                    // two country lists joined by a comma.
                    if (info.version > version)
                    {
                        version = info.version;
                    }
                    if (info.tilesAllowed)
                    {
                        allowTiles = true;
                    }
                    // A region owned twice, for example as a purchase and a subscription, is
                    // appended once; the separating comma is added only when the builder already
                    // holds text.
                    if (!resultSku.contains(info.region))
                    {
                        resultSku.add(info.region);
                        if (builder.length() > 0)
                        {
                            builder.append(",");
                        }
                        // regional purchases are expanded to their countries
                        String regions = info.region;
                        // Group ids are replaced by their country ids; any other region id is
                        // appended unchanged.
                        switch (regions)
                        {
                            case "central_asia_ta":
                                regions = "kazakhstan_ta,kyrgyzstan_ta";
                                break;
                            case "middle_east_ta":
                                regions = "bahrain_ta,iraq_ta,israel_ta,jordan_ta,kuwait_ta,lebanon_ta,oman_ta,qatar_ta,saudi_arabia_ta,uae_ta,yemen_ta";
                                break;
                            case "south_asia_ta":
                                regions = "brunei_ta,cambodia_ta,india_ta,indonesia_ta,laos_ta,malaysia_ta,myanmar_ta,philippines_ta,singapore_ta,thailand_ta,vietnam_ta";
                                break;
                            case "africa_ta":
                                regions = "algeria_ta,angola_ta,benin_ta,botswana_ta,burkina_faso_ta,burundi_ta,cameroon_ta,cape_verde_ta,central_african_republic_ta,chad_ta,congo_ta,djibouti_ta,egypt_ta,equatorial_guinea_ta,ethiopia_ta,gabon_ta,gambia_ta,ghana_ta,guinea_ta,guinea_bissau_ta,ivory_coast_ta,kenya_ta,lesotho_ta,liberia_ta,madagascar_ta,malawi_ta,mali_ta,mauritania_ta,mauritius_ta,mayotte_ta,morocco_ta,mozambique_ta,namibia_ta,niger_ta,nigeria_ta,reunion_ta,rwanda_ta,sao_tome_and_principe_ta,senegal_ta,seychelles_ta,sierra_leone_ta,southafrica_ta,swaziland_ta,tanzania_ta,togo_ta,tunisia_ta,uganda_ta,zambia_ta,zimbabwe_ta";
                                break;
                            case "latin_america_ta":
                                regions = "anguilla_ta,antigua_barbuda_ta,argentina_ta,aruba_ta,bahamas_ta,barbados_ta,belize_ta,bermuda_ta,bolivia_ta,brazil_ta,british_virgin_islands_ta,cayman_islands_ta,chile_ta,colombia_ta,costa_rica_ta,cuba_ta,curacao_ta,dominica_ta,dominican_republic_ta,ecuador_ta,el_salvador_ta,french_guiana_ta,grenada_ta,guadeloupe_ta,guatemala_ta,guyana_ta,haiti_ta,honduras_ta,jamaica_ta,martinique_ta,montserrat_ta,nicaragua_ta,panama_ta,paraguay_ta,peru_ta,saint_barth_ta,saint_kitts_nevis_ta,saint_lucia_ta,saint_martin_ta,saint_vincent_grenadines_ta,suriname_ta,trinidad_tobago_ta,turks_caicos_islands_ta,uruguay_ta,venezuela_ta";
                                break;
                            case "north_and_east_asia_ta":
                                regions = "hongkong_ta,macau_ta,mongolia_ta,taiwan_ta";
                                break;
                            case "oceania_ta":
                                regions = "australia_ta,bouvet_island_ta,cocos_keeling_islands_ta,cook_islands_ta,federated_states_of_micronesia_ta,fiji_ta,french_southern_territories_ta,french_polynesia_ta,heard_island_and_mcdonald_islands_ta,independent_state_of_samoa_ta,kiribati_ta,marshall_islands_ta,nauru_ta,new_caledonia_ta,new_zealand_ta,niue_ta,norfolk_island_ta,palau_ta,papua_new_guinea_ta,pitcairn_islands_ta,solomon_islands_ta,tokelau_ta,tonga_ta,tuvalu_ta,vanuatu_ta,wallis_and_futuna_ta";
                                break;
                            case "europe_ta":
                                regions = "albania_ta,andorra_ta,armenia_ta,austria_ta,azerbaijan_ta,belarus_ta,belgium_ta,bosniaherzegowina_ta,britain_ta,bulgaria_ta,cr_ta,croatia_ta,cyprus_ta,denmark_ta,estonia_ta,faroe_islands_ta,finland_ta,france_ta,georgia_ta,germany_ta,greece_ta,hungary_ta,iceland_ta,ireland_ta,italy_ta,kosovo_ta,latvia_ta,lithuania_ta,luxembourg_ta,macedonia_ta,malta_ta,moldova_ta,montenegro_ta,netherlands_ta,norway_ta,poland_ta,portugal_ta,romania_ta,russia_ta,sanmarino_ta,serbia_ta,slovakia_ta,slovenia_ta,spain_ta,sweden_ta,switzerland_ta,turkey_ta,ukraine_ta";
                                break;
                            case "north_america_mexico_ta":
                                regions = "canada_ta,mexico_ta,saint_pierre_and_miquelon_ta,us_minor_outlying_islands_ta,usa_ta";
                                break;
                            default:
                                break;
                        }
                        builder.append(regions);
                    }
                }
                else
                {
                    // An item that passed the SKU test but has no map info is logged and left out
                    // of the list.
                    LogCore log = LogCore.instance;
                    if (log != null)
                    {
                        log.error("Invalid Map purchase ID '" + pitem.sku + "'");
                    }
                }
            }
        }
        else
        {
            // Master key
            HashMap continents = ProVersion.getContinents(getBaseContext());
            if (continents.containsKey(ProVersion.Continent.AFRICA))
            {
                builder.append("algeria_ta,angola_ta,benin_ta,botswana_ta,burkina_faso_ta,burundi_ta,cameroon_ta,cape_verde_ta,central_african_republic_ta,chad_ta,congo_ta,djibouti_ta,egypt_ta,equatorial_guinea_ta,ethiopia_ta,gabon_ta,gambia_ta,ghana_ta,guinea_ta,guinea_bissau_ta,ivory_coast_ta,kenya_ta,lesotho_ta,liberia_ta,madagascar_ta,malawi_ta,mali_ta,mauritania_ta,mauritius_ta,mayotte_ta,morocco_ta,mozambique_ta,namibia_ta,niger_ta,nigeria_ta,reunion_ta,rwanda_ta,sao_tome_and_principe_ta,senegal_ta,seychelles_ta,sierra_leone_ta,southafrica_ta,swaziland_ta,tanzania_ta,togo_ta,tunisia_ta,uganda_ta,zambia_ta,zimbabwe_ta");
            }
            if (continents.containsKey(ProVersion.Continent.EUROPE))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("europe_ta");
            }
            if (continents.containsKey(ProVersion.Continent.LATIN_AMERICA))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("anguilla_ta,antigua_barbuda_ta,argentina_ta,aruba_ta,bahamas_ta,barbados_ta,belize_ta,bermuda_ta,bolivia_ta,brazil_ta,british_virgin_islands_ta,cayman_islands_ta,chile_ta,colombia_ta,costa_rica_ta,cuba_ta,curacao_ta,dominica_ta,dominican_republic_ta,ecuador_ta,el_salvador_ta,french_guiana_ta,grenada_ta,guadeloupe_ta,guatemala_ta,guyana_ta,haiti_ta,honduras_ta,jamaica_ta,martinique_ta,montserrat_ta,nicaragua_ta,panama_ta,paraguay_ta,peru_ta,saint_barth_ta,saint_kitts_nevis_ta,saint_lucia_ta,saint_martin_ta,saint_vincent_grenadines_ta,suriname_ta,trinidad_tobago_ta,turks_caicos_islands_ta,uruguay_ta,venezuela_ta");
            }
            if (continents.containsKey(ProVersion.Continent.MIDDLE_EAST))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("bahrain_ta,iraq_ta,israel_ta,jordan_ta,kuwait_ta,lebanon_ta,oman_ta,qatar_ta,saudi_arabia_ta,uae_ta,yemen_ta");
            }
            if (continents.containsKey(ProVersion.Continent.NORTH_AMERICA))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("canada_ta,mexico_ta,saint_pierre_and_miquelon_ta,us_minor_outlying_islands_ta,usa_ta");
            }
            if (continents.containsKey(ProVersion.Continent.NORTH_EAST_ASIA))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("hongkong_ta,macau_ta,mongolia_ta,taiwan_ta");
            }
            if (continents.containsKey(ProVersion.Continent.OCEANIA))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("australia_ta,bouvet_island_ta,cocos_keeling_islands_ta,cook_islands_ta,federated_states_of_micronesia_ta,fiji_ta,french_southern_territories_ta,french_polynesia_ta,heard_island_and_mcdonald_islands_ta,independent_state_of_samoa_ta,kiribati_ta,marshall_islands_ta,nauru_ta,new_caledonia_ta,new_zealand_ta,niue_ta,norfolk_island_ta,palau_ta,papua_new_guinea_ta,pitcairn_islands_ta,solomon_islands_ta,tokelau_ta,tonga_ta,tuvalu_ta,vanuatu_ta,wallis_and_futuna_ta");
            }
            if (continents.containsKey(ProVersion.Continent.SOUTH_ASIA))
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                builder.append("brunei_ta,cambodia_ta,india_ta,indonesia_ta,laos_ta,malaysia_ta,myanmar_ta,philippines_ta,singapore_ta,thailand_ta,vietnam_ta");
            }
            version = TtData.getDataVersion(this);
            allowTiles = true;
        }
        // rootDir must be set by now, and getDataSet returns null if no data set was chosen yet.
        return Core.init(getInstallation().rootDir.getAbsolutePath(), getAppDeviceId(), getDataSet(), builder.toString(),
                version, allowTiles, Flavors.isProVersion(this), isOpenGlRenderer(), lang);
    }

    /**
     * Creates routing, settings, favourites, map, odometer, route simulation and search under
     * Base.lock, then loads their stored state outside it. It takes the native singletons, so the
     * core must be running. The odometer created here is the listener initGps adds to GPS, so this
     * must run before initGps.
     */
    public final void initEngines()
    {
        synchronized (Base.lock)
        {
            LogCore log = LogCore.instance;
            log.info("Init engines: routing");
            routing = RtgNav.getInstance();
            routing.init();
            log.info("Init engines: settings handler");
            settings = new SettingsHandler(this);
            log.info("Init engines: favorites");
            favourites = new FavouritesManager(NavigatorApplication.this);
            favs = favourites;
            log.info("Init engines: map");
            map = Map.getInstance();
            log.info("Init engines: map view cache");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The last map centre and zoom come from the default preferences; the built-in
            // defaults apply when nothing was stored yet.
            MapViewCache.lon = preferences.getInt(getString(R.string.cfg_map_lon), 52246656);
            MapViewCache.lat = preferences.getInt(getString(R.string.cfg_map_lat), 180332256);
            MapViewCache.zoom = preferences.getInt(getString(R.string.cfg_map_zoom), 5000);
            log.info("Init engines: odometer");
            odometer = new Odometer(this);
            
            simulateRoute = SimulateRoute.getInstance();
            
            log.info("Init engines: search");
            Search.getInstance();
        }
        
        // Saved routing points, disabled links, favourites and settings are loaded outside
        // Base.lock, onto the objects just created.
        LogCore log = LogCore.instance;
        log.info("Init engines: routing points");
        routing.loadRoutingPoints("default_set");
        routing.loadDisabledLinks();
        log.info("Init engines: search instance");
        Search.getInstance();
        log.info("Init engines: favorites");
        favourites.load();
        log.info("Init engines: preferences");
        settings.loadPreferences();
        log.info("Init engines: preference change listener");
        // Registered on the preferences field set in onCreate, after loadPreferences, so later
        // preference edits reach the SettingsHandler.
        preferences.registerOnSharedPreferenceChangeListener(settings);
        log.info("Init engines: finished");
    }

    /**
     * Takes the GPS singleton on each call but wires it up once, guarded by gpsInitialized. The
     * wiring adds a bad-signal toast handler, the odometer as a listener, an IOManager over the
     * installation, and this class as a playback listener. odometer must already exist, which
     * initEngines provides.
     */
    public final void initGps()
    {
        gps = GPS2.getInstance(this.getBaseContext());
        if (!gpsInitialized)
        {
            gps.setBadSignalHandler(new GPS2.BadGPSSignalNotifyHandler()
            {
                @Override
                public void onNotify(GPS2.BadGPSSignalReason reason)
                {
                    String toastMessage;
                    // NO_SIGNAL, and any reason other than LOW_ACCURACY, shows the no-signal text.
                    if (reason == GPS2.BadGPSSignalReason.NO_SIGNAL)
                    {
                        toastMessage = getString(R.string.GPS_no_signal);
                    }
                    else if (reason == GPS2.BadGPSSignalReason.LOW_ACCURACY)
                    {
                        toastMessage = getString(R.string.GPS_bad_signal);
                    }
                    else
                    {
                        toastMessage = getString(R.string.GPS_no_signal);
                    }
                    // The toast is shown unless the user turned off cfg_gps_signal_info, which
                    // defaults to on.
                    if (PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                            .getBoolean(getString(R.string.cfg_gps_signal_info), true))
                    {
                        Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
            gps.addListener(this.odometer);
            ioManager = new IOManager(getInstallation(), gps);
            Player player = ioManager.player;
            // The player's listener list is changed while holding the player's monitor, and this
            // object is added only if it is not already in the list.
            synchronized (player)
            {
                if (!player.listeners.contains(this))
                {
                    player.listeners.add(this);
                }
            }
            gpsInitialized = true;
        }
    }
    
    /**
     * Starts command handling and the online services: a TCP server thread, a serial reader when
     * the saved setting says the port was open, and an Otis built with a key derived from the
     * product key. It needs the core running for the product key, and the map from initEngines,
     * since Otis joins the map's listeners.
     */
    public final void initOnlineServices()
    {
        cmdHandler = new CmdHandler();
        tcpServer = new TCPIPServer(cmdHandler);
        tcpServer.thread.start();
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        if (preferences.getBoolean(getString(R.string.cfg_serial_port_opened), false))
        {
            serialReader = new SerialReader(cmdHandler);
            // The reader thread is started only when the port actually opened.
            if (serialReader.opened)
            {
                serialReader.thread.start();
            }
        }
    
        // The server key is the first 11 characters of the product key with dashes removed. For
        // example, a key starting ABCDE-FGHIJ- gives ABCDEFGHIJ. The product key needs at least 11
        // characters, or substring throws.
        String serverKey = Core.getProductKey().substring(0, 11).replace("-", "");
        otis = new Otis(this, serverKey);
        map.listeners.add(otis);
    }

    /**
     * Creates the Installation on first use from the default preferences and caches it. A stored
     * root directory is accepted only while atlas.idc exists in it; otherwise the stored path is
     * removed from preferences and rootDir stays null until a root is chosen. All three first-run
     * statuses start as NEVER_STARTED here.
     */
    public final Installation getInstallation()
    {
        Installation installation = this.installation;
        if (installation == null)
        {
            Context baseContext = getBaseContext();
            installation = new Installation();
            Installation.FirstRunSetupStatus status = Installation.FirstRunSetupStatus.NEVER_STARTED;
            installation.initialSetupStatus = status;
            installation.whatsNewStatus = status;
            installation.contactInfoStatus = status;
            installation.rootDir = null;
            installation.rootCandidate = null;
            String rootKey = baseContext.getString(R.string.cfg_app_data_dir);
            installation.rootDirKey = rootKey;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(baseContext);
            installation.preferences = preferences;
            // Only a stored root key is checked; without one, rootDir stays null and a log line is
            // written.
            if (preferences.contains(rootKey))
            {
                String path = preferences.getString(rootKey, "");
                // getString with default "" returns null only when the stored value itself is
                // null; that case also clears the key.
                if (path != null)
                {
                    installation.rootDir = new File(path);
                    // a stored root is only valid while it contains the atlas index
                    if (!new File(installation.rootDir, "atlas.idc").exists())
                    {
                        preferences.edit().remove(rootKey).apply();
                        installation.rootDir = null;
                    }
                }
                else
                {
                    preferences.edit().remove(rootKey).apply();
                    installation.rootDir = null;
                }
                File rootDir = installation.rootDir;
                // LogCore.instance is used here without a null check, so logging must already be
                // set up.
                LogCore.instance.info("Root directory: " + (rootDir != null ? rootDir.toString() : "none yet"));
            }
            else
            {
                LogCore.instance.info("Root directory: none yet");
            }
            this.installation = installation;
        }
        return installation;
    }
    
    /**
     * Any data set other than earth_ta counts as OSM. A data set must be chosen first, because
     * getDataSet returns null before that.
     */
    public final boolean isOsmDataSet()
    {
        return !getDataSet().equals("earth_ta");
    }
    
    /**
     * True when the active network is connected or still connecting; false when there is no
     * connectivity service or no active network.
     */
    public final boolean hasInternet()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates navigator.lock in the root before a core start. Callers delete it afterwards, so a
     * file found at the next start means that core start did not finish. Failures are only
     * printed.
     */
    public final void createLockFile()
    {
        try
        {
            new File(getInstallation().rootDir, "navigator.lock").createNewFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True while no data set is chosen; unlike getDataSet, it logs nothing.
     */
    public final boolean isDataSetUnset()
    {
        return (dataSet == null);
    }

    /**
     * Compares the stored app version with the running one, then stores the running one, so a
     * second call in the same version returns false. For example, stored A and running B returns
     * true and writes B, and the next call returns false. With nothing stored, the default -1
     * differs and the result is true.
     */
    public final boolean isVersionChanged()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean result = !preferences.getString(getString(R.string.cfg_app_version), "-1").equals(getAppVersion(this));
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString(getString(R.string.cfg_app_version), getAppVersion(this));
        prefEditor.apply();
        return result;
    }
    
    /**
     * Blocks the calling thread until wakeWaiters is called, or returns at once when a wake is
     * already pending. Either way the pending flag is cleared, so the next wait blocks again. An
     * interrupt ends the wait early and sets the thread's interrupt flag again; the init step then
     * goes on as if woken.
     */
    public final void waitForSignal()
    {
        synchronized (waitLock)
        {
            try
            {
                if (!signalPending)
                {
                    waitLock.wait();
                }
                signalPending = false;
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Recreates the map activity when one exists, otherwise launches the app's start activity with
     * SINGLE_TOP and CLEAR_TOP. The language is refreshed afterwards in both cases.
     */
    public final void restartApp()
    {
        Activity activity = MapActivity.instance;
        if (activity != null)
        {
            activity.recreate(); // simple restart
        }
        else
        {
            Intent appRestartIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (appRestartIntent != null)
            {
                appRestartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(appRestartIntent);
            }
        }
        updateLanguage();
    }

    /**
     * Tears down and rebuilds the native engines for the current data set and licence. Under
     * Base.lock it stops navigation and releases routing, search, the map mode manager and the
     * map, then saves and unloads an active DataHolder. It restarts the core inside a
     * navigator.lock window, rebuilds map, routing, search and Otis, and reloads stored state.
     * msgHandler gets RESTART_ENGINES_START and RESTART_ENGINES_FINISH around the work and must be
     * set.
     */
    public final void restartEngines()
    {
        msgHandler.onMessage(Msg.RESTART_ENGINES_START);
        
        LogCore.instance.info("restart engines");

        Object lock = Base.lock;
        synchronized (lock)
        {
            if (RtgNav.instance != null)
            {
                RtgNav.getInstance().stopNavigation();
                RtgNav.getInstance().clean();   // after this routing instance is no more valid
            }
            if (Search.instance != null)
            {
                Search search = Search.getInstance();
                // Base.lock is already held here; taking it again works because Java monitors are
                // reentrant.
                synchronized (lock)
                {
                    search.jniClean();
                    Search.instance = null;
                }
            }
            
            MapModeManager modeManager = MapModeManager.instance;
            if (modeManager != null)
            {
                // The mode manager is released through Core and its singleton cleared before the
                // core is cleaned.
                Core.release(modeManager);
                MapModeManager.instance = null;
            }
            
            if (Map.instance != null)
            {
                Map.getInstance().jniClean();
            }
            
            synchronized (DataHolder.class)
            {
                DataHolder initializedDataHolder = DataHolder.instance;
                if (initializedDataHolder != null && initializedDataHolder.active)
                {
                    // Autosave is switched off around the save and unload and back on afterwards,
                    // and active is cleared so a later restart skips this holder.
                    initializedDataHolder.autoSave = false;
                    initializedDataHolder.save();
                    initializedDataHolder.unload();
                    initializedDataHolder.autoSave = true;
                    initializedDataHolder.active = false;
                }
            }

            // The core is cleaned only after every engine above that holds native state has been
            // released.
            Core.clean();
            
            // The lock file stays behind if the process ends or initCore throws before the delete
            // below; the next full init then sends CHECK_MCAS.
            createLockFile();
            
            initCore(language);
            
            new File(getInstallation().rootDir, "navigator.lock").delete();
        
            // Engines are rebuilt on the new core: map first, then routing with the sounds
            // player's speaker (getSoundsPlayer creates the player if needed), then search.
            Map.getInstance().jniInit();
            RtgNav.getInstance().init(getSoundsPlayer().speaker); // reinit routing
            Search.getInstance(); // reinit search
            // A search screen that is still open is refreshed on its activity's UI thread, because
            // this method runs on the init thread.
            Fragment fragment = Search.getInstance().fragment;
            if (fragment != null)
            {
                Activity activity = fragment.getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new FragmentTask(fragment, 0));
                }
            }
            RtgNav.getInstance().loadRoutingPoints("default_set");
            RtgNav.getInstance().loadDisabledLinks();
            Otis.instance.restart(this);

            // favourites and settings are created only if missing, but are reloaded in both cases.
            if (this.favourites == null)
            {
                favourites = new FavouritesManager(this);
                favs = favourites;
            }
            
            this.favourites.load();
            
            if (this.settings == null)
            {
                settings = new SettingsHandler(this);
            }
            
            this.settings.loadPreferences();
        }

        // Runs after Base.lock has been released.
        MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_CENTER);
        
        msgHandler.onMessage(Msg.RESTART_ENGINES_FINISH);
    }

    /**
     * Starts an InitThread in re-init mode, which waits for map data if needed and then calls
     * restartEngines. The thread field is swapped while holding waitLock.
     */
    public final void restartInit()
    {
        synchronized (waitLock)
        {
            initThread = new InitThread(true);
            initThread.start();
        }
    }
    
    /**
     * Playback ended: the routing position is reset, NMEA_FINISH is sent unless the stop came from
     * reaching the end of the file, and an active navigation is stopped.
     */
    @Override
    public final void onStopped(boolean stopAtEndOfFile)
    {
        routing.resetPosition();

        MsgHandler handler = this.msgHandler;
        if (handler != null && !stopAtEndOfFile)
        {
            handler.onMessage(Msg.NMEA_FINISH);
        }

        if (NavigationStatus.isActive(true))
        {
            routing.stopNavigation();
        }
    }
    
    /**
     * Calls each handler synchronously on the calling thread while holding handlersLock. A handler
     * that blocks here also blocks addInitHandler and waitForInitHandler.
     */
    public final void notifyInitHandlers(InitMsg initMsg)
    {
        synchronized (handlersLock)
        {
            for (InitHandler initHandler : initHandlers)
            {
                initHandler.onInitMessage(initMsg);
            }
        }
    }
    
    /**
     * Raises testingLevel to level and shows a toast, relying on the declaration order OFF,
     * PUBLIC, INTERNAL; an equal or lower level does nothing. For example, OFF then INTERNAL shows
     * the internal toast, and a later PUBLIC is ignored.
     */
    public final void enableTesting(AppTestingLevel level)
    {
        if (testingLevel.ordinal() < level.ordinal())
        {
            if (level == AppTestingLevel.PUBLIC)
            {
                Toast.makeText(this, "App testing features enabled!", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "Internal app testing features enabled!", Toast.LENGTH_LONG).show();
            }
            testingLevel = level;
        }
    }

    /**
     * Reads the language from preferences; the core is told only once it is initialized, and
     * before that initCore receives the language as a parameter.
     */
    public final void updateLanguage()
    {
        language = getCurrentLanguage();
        if (Core.isInitialized())
        {
            Core.setLanguage(language);
        }
    }

    /**
     * Also persists the choice under cfg_saved_dataset, which InitThread reads when no selector is
     * shown. Assigning dataSet directly, as InitThread does in several branches, skips that write.
     */
    public final void setDataSet(String theDataSet)
    {
        dataSet = theDataSet;
        //remember dataset to restore in next restart unless user overrides it
        preferences.edit().putString(this.getString(R.string.cfg_saved_dataset), theDataSet).apply();
        LogCore log = LogCore.instance;
        if (log != null)
        {
            log.info("DATASET CHANGED TO: " + dataSet);
        }
    }

    /**
     * One combined state: a START_ESHOP request while the demo is EXPIRED_DEMO stores
     * EXPIRED_DEMO_START_ESHOP, which InitThread uses to quit when that purchase fails. Any other
     * request replaces the mode as given.
     */
    public final void setDemoMode(DemoMode demoMode)
    {
        if (this.demoMode == DemoMode.EXPIRED_DEMO && demoMode == DemoMode.START_ESHOP)
        {
            this.demoMode = DemoMode.EXPIRED_DEMO_START_ESHOP;
        }
        else
        {
            this.demoMode = demoMode;
        }
    }

    /**
     * Applies the stored text, line and icon scales to the map, using separate keys for the OpenGL
     * and software renderers. It does nothing while map is null, that is, before initEngines.
     */
    public final void updateMapScales()
    {
        if (map == null)
        {
            return;
        }
        // scale ids: 16 = text, 2 = lines, 1 = icons
        if (isOpenGlRenderer())
        {
            // OpenGL scales default to 100 and are not written back to preferences.
            int textScale = preferences.getInt(getString(R.string.cfg_scale_text_gl), 100);
            int lineScale = preferences.getInt(getString(R.string.cfg_scale_line_gl), 100);
            int iconScale = preferences.getInt(getString(R.string.cfg_scale_icon_gl), 100);
            map.setScale(16, textScale);
            map.setScale(2, lineScale);
            map.setScale(1, iconScale);
            return;
        }
        int textScale = preferences.getInt(getString(R.string.cfg_scale_text), -1);
        int lineScale = preferences.getInt(getString(R.string.cfg_scale_line), -1);
        int iconScale = preferences.getInt(getString(R.string.cfg_scale_icon), -1);
        // A -1 marks a software scale that was never stored; when all three are missing, 100 is
        // stored for each and applied.
        if (textScale == -1 && lineScale == -1 && iconScale == -1)
        {
            // nothing stored yet, store the defaults
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(getString(R.string.cfg_scale_text), 100);
            editor.putInt(getString(R.string.cfg_scale_line), 100);
            editor.putInt(getString(R.string.cfg_scale_icon), 100);
            editor.apply();
            textScale = 100;
            lineScale = 100;
            iconScale = 100;
        }
        map.setScale(16, textScale);
        map.setScale(2, lineScale);
        map.setScale(1, iconScale);
    }

    /**
     * Rebuilds the launcher's dynamic shortcuts (API 25 and up) from the top level of the
     * favourites. Old shortcuts are removed, then places are added in list order until the
     * platform's per-activity maximum is reached. Other item types are skipped, and nothing
     * happens while favourites is null.
     */
    public final void updateShortcuts()
    {
        if (Build.VERSION.SDK_INT >= 25)
        {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null && favourites != null)
            {
                shortcutManager.removeAllDynamicShortcuts();
                ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
                SearchableDraggableItem.Group group = favourites.getRoot();
                for (int i = 0; shortcuts.size() < shortcutManager.getMaxShortcutCountPerActivity()
                        && i < favourites.root.items.size(); i++)
                {
                    SearchableDraggableItem item = group.items.get(i);
                    if (item.type == SearchableDraggableItem.Type.Place)
                    {
                        // For example, a latitude of 180000000 units becomes 50.0 degrees in the
                        // geo URI that MapActivity receives with ACTION_VIEW.
                        SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) item;
                        // coordinates are stored in 1/3600000 of a degree
                        Uri uri = Uri.parse("geo:" + place.latitude / 3.6E06 + "," + place.longitude / 3.6E06);
                        Intent intent = new Intent(this, MapActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        String name = place.name;
                        // The place name serves as the shortcut id and as both labels.
                        shortcuts.add(new ShortcutInfo.Builder(this, name).setIntent(intent).setShortLabel(name)
                                .setLongLabel(name)
                                .setIcon(Icon.createWithResource(this, R.drawable.ic_navigation_black_36dp)).build());
                    }
                }
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }
    
    /**
     * Chooses the navigation voice and stores it, unless the stored choice is none or routing
     * reports the voice locked. It starts from the first available voice, prefers one whose code
     * after the first six characters equals the language, and keeps the stored code when it is a
     * TTS code or still in the list. With nothing stored, the language match decides. For example,
     * language de with voices sound_en and sound_de picks sound_de, and a stored sound_fr missing
     * from the list is replaced by sound_de. Needs routing from initEngines.
     */
    public final void setupNavigationVoice()
    {
        String default_sound_code = preferences.getString(getString(R.string.cfg_app_navigation_voice),
                "sound_en");
        String voice = "none";
        if (!default_sound_code.equals("none") && !routing.isVoiceLocked())
        {
            String[] value = routing.getVoices().values;
            // With no voices, none is stored unless the stored code is kept below.
            if (value.length != 0)
            {
                voice = value[0];
            }
            //prefer the voice matching the current language
            for (String s : value)
            {
                if (s.substring(6).equals(language))
                {
                    voice = s;
                    break;
                }
            }
            //keep the stored voice while it is still available
            if (preferences.contains(getString(R.string.cfg_app_navigation_voice))
                    && (default_sound_code.contains("-tts") || Arrays.asList(value).contains(default_sound_code)))
            {
                voice = default_sound_code;
            }
            preferences.edit().putString(getString(R.string.cfg_app_navigation_voice), voice).apply();
        }
    }
    
    /**
     * Adds the handler once, however often it is registered; the first registration releases
     * waitForInitHandler.
     */
    public final void addInitHandler(InitHandler handler)
    {
        synchronized (handlersLock)
        {
            if (!initHandlers.contains(handler))
            {
                initHandlers.add(handler);
            }
        }
    }
    
    /**
     * True when a needed permission is not granted. On an automotive device the car permission
     * list is checked; otherwise all app permissions except background location. From API 33, a
     * denied notification permission counts only while the map activity exists and the platform
     * would still show a rationale for it; below 33, any denied permission counts. For example, on
     * API 33 with only notifications denied and no map activity, the result is false.
     */
    public final boolean hasMissingPermissions()
    {
        final String[] requiredPermissions;
    
        boolean isRunningOnAndroidAuto = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
        if (isRunningOnAndroidAuto)
        {
            requiredPermissions = RequestPermissionScreen.PERMISSIONS;
        }
        else
        {
            // background location is requested elsewhere
            requiredPermissions = NavigatorPermissions.getRequiredPermissions(this,
                    NavigatorPermissions.PermissionTypes.ALL_BUT_BACKGROUND_LOCATION);
        }
        
        for (String permission : requiredPermissions)
        {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                // a denied notification permission only counts while the phone's map screen may still request it
                if ((Build.VERSION.SDK_INT >= 33 ? !"android.permission.POST_NOTIFICATIONS".equals(permission) : true)
                        || (MapActivity.instance != null && ActivityCompat.shouldShowRequestPermissionRationale(MapActivity.instance, permission)))
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Starts a key check whose handler ignores every callback; InitThread uses it when online and
     * does not wait for the result.
     */
    public final synchronized void checkKeyDefault()
    {
        checkKey(new CheckKeyHandler()
        {
            @Override
            public void onException(Exception e)
            {
            }

            @Override
            public boolean onKeyChecked(String key, String keyJson)
            {
                return true;
            }

            @Override
            public void onFinished(boolean updated)
            {
            }

            @Override
            public void onError(int reason)
            {
            }

            @Override
            public void onStart()
            {
            }
        });
    }
    
    /**
     * Creates the sounds player on first use and starts TTS with the stored voice code; later
     * calls return the same object.
     */
    public final SoundsPlayer getSoundsPlayer()
    {
        if (soundsPlayer == null)
        {
            // may be called from a worker thread without a looper (the main thread has one)
            if (Looper.myLooper() == null) Looper.prepare();
            soundsPlayer = new SoundsPlayer(this);
            // An empty code is passed when no voice has been stored yet.
            String lang = preferences.getString(getString(R.string.cfg_app_navigation_voice), "");
            soundsPlayer.initTts(this, lang);
        }
        return soundsPlayer;
    }

    /**
     * A non-strict check with no action, so a successful check calls onFinished(false).
     */
    public final synchronized void checkKey(CheckKeyHandler handler)
    {
        runKeyCheck(handler, false, null, null);
    }
    
    /** Result of a product activation (key) check: the activation code now saved and the demo mode */
    public interface ProductActivationCheckFinishedListener
    {
        void onSuccess(String code, DemoMode demoMode);
        void onFail(Exception reason);
    }

    /** Runs the key check and reports the saved activation code, or the failure (no answer from the key server) */
    public final void checkKey(final ProductActivationCheckFinishedListener listener)
    {
        // Maps the key check onto the activation listener. Success and server refusals report the
        // first saved activation code with the current demo mode; exceptions and a missing answer
        // report a failure. Callbacks run on the key-check worker thread, except when the free key
        // is forced: then onSuccess runs at once on the caller's thread.
        checkKey(new CheckKeyHandler()
        {
            @Override
            public void onException(Exception e)
            {
                listener.onFail(e);
            }

            @Override
            public boolean onKeyChecked(String key, String keyJson)
            {
                return true;
            }

            @Override
            public void onFinished(boolean updated)
            {
                listener.onSuccess(getInstallation().getActivationCodes()[0], demoMode);
            }

            @Override
            public void onError(int reason)
            {
                // 1: the key server gave no answer. Any other code is its refusal: the check is
                // done and the activation code saved so far (the free one) stays in force.
                if (reason == 1)
                    listener.onFail(new Exception("key check error " + reason));
                else
                    listener.onSuccess(getInstallation().getActivationCodes()[0], demoMode);
            }

            @Override
            public void onStart()
            {
            }
        });
    }

    /**
     * Starts a full InitThread when no init has run and none is running; logFlushEnabled overrides
     * that test and starts another one anyway. The condition groups as (not initializing and not
     * initialized) or logFlushEnabled.
     */
    public final void startInitIfReady()
    {
        if (!initializing && !initialized || logFlushEnabled)
        {
            synchronized (waitLock)
            {
                initThread = new InitThread(false);
                initThread.start();
            }
        }
    }

    /**
     * Runs one key-server request on a new thread and reports through handler. onStart runs first
     * on the caller's thread. After that come onError with the no-answer or server code,
     * onFinished(strict) on success, or onException for protocol and JSON errors. With
     * cfg_force_free_app_key set, no request is made and onFinished(false) is called at once.
     */
    public final void runKeyCheck(final CheckKeyHandler handler, final boolean strict, final String action, final String data)
    {
        synchronized (this)
        {
            if (!preferences.getBoolean(getString(R.string.cfg_force_free_app_key), false))
            {
                try
                {
                    handler.onStart();
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // Optional action and data are appended as raw query parameters. For
                            // example, action activate with data X adds &action=activate&data=X;
                            // with no action nothing is added.
                            String request = action != null ? "&action=" + action + "&data=" + data : "";
                            try
                            {
                                handleKeyResponse(fetchKeyJson(request), new HandleKeyListener()
                                {
                                    @Override
                                    public void onErrorCode(int code, String message)
                                    {
                                        // Code 1 comes from handleKeyResponse when fetchKeyJson
                                        // returned null, that is, when there was no usable answer.
                                        handler.onError(code);
                                    }

                                    @Override
                                    public void onSuccess()
                                    {
                                        // strict is passed on as onFinished's updated flag.
                                        handler.onFinished(strict);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                handler.onException(e);
                            }
                        }
                    }.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.onException(e);
                }
                return;
            }
            handler.onFinished(false);
        }
    }

    /**
     * Switches to the earth_ta data set, starts a re-init and opens the map manager in buy mode.
     * Does nothing when no map activity exists.
     */
    public final void startTtDataPurchase()
    {
        MapActivity activity = MapActivity.instance;
        if (activity == null)
        {
            return;
        }
        setDataSet("earth_ta");
        restartInit();
        // Makes the re-init skip its wait-for-map-data loop once; InitThread resets the flag to
        // false when it finds it set.
        preferences.edit().putBoolean(getString(R.string.cfg_nodata_dontshowdialog), true).apply();
        buyRequested = true;
        activity.startMapManager("BUY", null);
        // Makes the next full init show the data set selector again when both providers exist.
        preferences.edit().putBoolean(getString(R.string.cfg_show_dataset), true).apply();
    }

    /*
        other names of the members above, as the screens call them
    */

    public static NavigatorApplication getInstance()
    {
        return instance;
    }

    public final Context getContext()
    {
        return this;
    }

    public final String getDataSetId()
    {
        return getDataSet();
    }

    public final boolean isOnline()
    {
        return hasInternet();
    }

    public final boolean isInternetConnected()
    {
        return hasInternet();
    }

    public final void applyScales()
    {
        updateMapScales();
    }

    public final BillingHelper billingHelper()
    {
        return getBillingHelper();
    }

    public static boolean isGles()
    {
        return isOpenGlRenderer();
    }

    /** The app's folders (appDir, dataDir, ...) */
    public final Installation getPaths()
    {
        return getInstallation();
    }

    public final String version()
    {
        return getAppVersion(this);
    }

    public final boolean hasPrimaryExternalStorage()
    {
        // True only when primary external storage is mounted read-write; a read-only mount gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public final boolean isDataMissing()
    {
        // True when the installation has no map data for the current data set, the same test
        // InitThread loops on.
        return !getInstallation().hasMapData(this, getDataSet());
    }

    /** Moves the app data to the given storage directory (runs on a worker thread) */
    public final void moveInstallation(String directory)
    {
        try
        {
            // An IOException from the copy is logged and goes no further, and the copy listener
            // ignores progress.
            moveAppData(new File(directory), file -> { });
        }
        catch (IOException e)
        {
            LogCore.instance.logException(e);
        }
    }

    /** Buy screen: the TT data purchase */
    public final void openBuyScreen()
    {
        startTtDataPurchase();
    }

    /** Re-initializes the engines with the data set and licences now set */
    public final void recreateRendering()
    {
        restartInit();
    }

    public final void prepareRestart()
    {
        // The same re-init that recreateRendering starts.
        restartInit();
    }

    /** Ends the app: quitApp, with the activity finished when finishActivity */
    public final void finishAllAndExit(boolean finishActivity, boolean saveState)
    {
        quitApp(finishActivity);
    }

    /** Launch arguments of the app ("-norating", ...), from the preference app_arguments */
    public static String getAppArguments(NavigatorApplication app)
    {
        // Read directly from the default preferences under the key app_arguments; empty when
        // unset.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("app_arguments", "");
    }

    /**
     * Sets the pending flag before notifying, so a wake sent while the init thread is between
     * steps is kept for its next waitForSignal. notify wakes at most one waiting thread.
     */
    public final void wakeWaiters()
    {
        synchronized (waitLock)
        {
            signalPending = true;
            waitLock.notify();
        }
    }

    /**
     * Takes the first storage directory that Installation.isValidRoot accepts and sets it as root.
     * Returns false when none qualifies, after which InitThread asks the user with APP_ROOT.
     */
    public final boolean selectStorageRoot()
    {
        ArrayList dirs = Storage.getDirectories();
        for (Object o : dirs)
        {
            Storage.Directory dir = (Storage.Directory) o;
            if (Installation.isValidRoot(dir.path.getPath()))
            {
                getInstallation().setRootDir(dir.path);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the whole root into a navigator folder inside dest, points the installation at dest,
     * and reopens the log under Base.lock so it writes to the new location. MOVE_START and
     * MOVE_FINISH go to msgHandler, which must be set. An IOException from the copy propagates
     * before the root changes, and MOVE_FINISH is then not sent.
     */
    public final void moveAppData(File dest, Installation.FileCopyListener listener) throws IOException
    {
        msgHandler.onMessage(Msg.MOVE_START);
        LogCore log = LogCore.instance;
        log.info("move app to " + dest.getAbsolutePath());
        
        Installation ins = getInstallation();
        dest = new File(dest, "navigator");
        Installation.copyDirectory(ins.rootDir, dest, listener);
        // dest now ends in navigator, so its parent is the directory the caller passed.
        ins.setRootDir(dest.getParentFile());
        
        synchronized (Base.lock)
        {
            log.close();
            log.open(getBaseContext(), getInstallation().getLogPath(), "navigator");
        }
        msgHandler.onMessage(Msg.MOVE_FINISH);
    }

    /**
     * Computed once via DeviceID and cached; the same id goes to the core and to the key server.
     */
    public final String getAppDeviceId()
    {
        if (deviceId == null)
        {
            deviceId = DeviceID.get(getBaseContext());
        }
        return deviceId;
    }

    /**
     * Kills the app even when something is blocked
     */
    public final void killProcess()
    {
        NavigatorService.stop();
        // Pending crash reports are sent, then collection is switched off and Headquarters
        // disabled.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.sendUnsentReports();
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(false);
        Headquarters.enabled = false;
        LogCore log = LogCore.instance;
        if (log != null) log.info("Navigator process killing");
        appRunning = false;
        // The final step is posted to the main thread with a 500 ms delay, so this method returns
        // before it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunner(5), 500L);
    }
    
    /**
     * Polls every 100 ms until at least one InitHandler is registered, so the INITIAL_SETUP notice
     * is not sent to an empty list. Interrupts during the sleep are ignored and polling goes on.
     */
    public final void waitForInitHandler()
    {
        boolean ready = false;
        while (!ready)
        {
            boolean empty;
            synchronized (handlersLock)
            {
                empty = initHandlers.isEmpty();
                ready = !empty;
            }
            if (empty)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Logs a file from the root line by line, splitting lines at > so each element gets its own
     * log line, with an opening tag joined to the text and closing tag that follow it. For
     * example, <name>Home</name> splits into <name and Home</name; the second part contains
     * </name, so one line <name>Home</name> is logged. A missing file produces a single log line.
     */
    public final void dumpFile(String filename)
    {
        FileInputStream fis;
        try
        {
            fis = new FileInputStream(getInstallation().rootDir + "/" + filename);
            Scanner scanner = new Scanner(fis);
            String line;
            
            LogCore.instance.info("File " + filename + " DUMP START\n");
            while (scanner.hasNext())
            {
                line = scanner.nextLine();
                String[] linel = line.split(">");
                if (linel.length > 1)
                {
                    for (int j = 0; j < linel.length; j++)
                    {
                        line = linel[j];
                        // linel[j].substring(1) drops the leading < so the tag name can be matched
                        // against the closing tag in the next part.
                        if ((j < (linel.length - 1)) && (linel[j + 1].contains("</" + linel[j].substring(1))))
                        {
                            LogCore.instance.info(line + ">" + linel[j + 1] + ">");
                            j++;
                        }
                        else if (line.length() > 0)
                            LogCore.instance.info(line + ">");
                    }
                }
                else
                    LogCore.instance.info(line);
            }
            scanner.close();
            LogCore.instance.info("DUMP END");
        }
        catch (FileNotFoundException ee)
        {
            LogCore.instance.info("File " + filename + " doesn't exists");
        }
    }

    /**
     * Refreshes both preference fields, then logs every entry with its value and type when the
     * debug level is 3 or higher. The stored level must be numeric.
     */
    public final void dumpPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs = preferences;
        String lgs = preferences.getString(getString(R.string.cfg_app_debuglvl), "2");
        int lgi = Integer.parseInt(lgs);
        
        if (lgi >= 3)
        {
            LogCore.instance.info("PREFERENCES DUMP START");
            for (java.util.Map.Entry<String, ?> entry : preferences.getAll().entrySet())
            {
                Object value = entry.getValue();
                if (value == null)
                    LogCore.instance.info("\t" + String.format("%s = <null>", entry.getKey()));
                else
                    LogCore.instance.info("\t" + String.format("%s = %s (%s)", entry.getKey(), value, value.getClass().getSimpleName()));
            }
            LogCore.instance.info("PREFERENCES DUMP END");
        }
    }

    /**
     * At debug level 3 or higher, logs each storage directory marked internal or external.
     */
    public final void dumpStoragePaths()
    {
        String lgs = preferences.getString(getString(R.string.cfg_app_debuglvl), "2");
        int lgi = Integer.parseInt(lgs);
        
        if (lgi >= 3)
        {
            ArrayList paths = Storage.getDirectories();
            LogCore.instance.info("Storage paths:");
            for (Object o : paths)
            {
                Storage.Directory path = (Storage.Directory) o;
                LogCore.instance.info(" - " + path.path + " ("
                        + (path.type == Storage.Type.INTERNAL ? "internal" : "external") + ")");
            }
        }
    }
    
    /**
     * Feeds each played-back position into routing as a GPS update, with the fixed values 0, true
     * and 0.0f in the extra slots.
     */
    @Override
    public final void onProgress(int time, int distance, int angle, int longitude, int latitude, int speed, int record, int altitude, int horizontalAccuracy, int verticalAccuracy, int speedAccuracy, int headingAccuracy)
    {
        routing.updateGps(distance, angle, 0, longitude, latitude, speed, record, altitude, horizontalAccuracy, verticalAccuracy, speedAccuracy, headingAccuracy, true, 0.0f);
    }

    /**
     * Shuts the app down once, in this order: GPS, animator, TCP server, serial port, Otis, sound,
     * background service, odometer, the map activity when finishActivity is set, the saved engine
     * state under Base.lock, and the installation; killProcess runs last. Each step that may fail
     * has its own try, so a failure is logged (at log level 1 or higher) and the next step still
     * runs.
     */
    public final void quitApp(boolean finishActivity)
    {
        if (shutdownStarted)
        {
            return;
        }
        shutdownStarted = true;
        //Stop future broadcasts and requesting location now
        synchronized (GPS2.class)
        {
            GPS2 gpsInstance = GPS2.instance;
            if (gpsInstance != null)
            {
                gpsInstance.enabled = false;
            }
        }

        if (Animator.instance != null)
        {
            Animator.getInstance().stop();
        }
        if (tcpServer != null)
        {
            tcpServer.stop();
        }
        if (serialReader != null)
        {
            serialReader.stop();
            if (serialPort != null)
            {
                serialPort.jniClose();
                serialPort = null;
            }
        }
        if (otis != null)
        {
            // Otis is removed from the GPS listeners under the GPS listener lock before it is
            // stopped; this is skipped when no GPS instance exists.
            if (GPS2.instance != null)
            {
                GPS2 gpsInstance = GPS2.getInstance(this);
                synchronized (gpsInstance.listenersLock)
                {
                    gpsInstance.listeners.remove(otis);
                }
            }
            otis.stop(true);
        }
        // try close sound player
        try
        {
            if (soundsPlayer != null)
            {
                soundsPlayer.stop();
                soundsPlayer.release();
            }
        }
        catch (Exception ex)
        {
            if (Base.logLevel >= 1)
            {
                LogCore l = LogCore.instance;
                if (l != null)
                {
                    l.exception(ex);
                }
            }
        }

        try
        {
            NavigatorService.stop();
        }
        catch (Exception ex)
        {
            if (Base.logLevel >= 1)
            {
                LogCore l = LogCore.instance;
                if (l != null)
                {
                    l.exception(ex);
                }
            }
        }

        // try close odometer (store newest distance and time)
        try
        {
            if (odometer != null)
            {
                odometer.save(this);
            }
        }
        catch (Exception ex)
        {
            if (Base.logLevel >= 1)
            {
                LogCore l = LogCore.instance;
                if (l != null)
                {
                    l.exception(ex);
                }
            }
        }

        if (finishActivity)
        {
            try
            {
                MapActivity activity = MapActivity.instance;
                if (activity != null)
                {
                    activity.finish();
                }
            }
            catch (Exception ex)
            {
                if (Base.logLevel >= 1)
                {
                    LogCore l = LogCore.instance;
                    if (l != null)
                    {
                        l.exception(ex);
                    }
                }
            }
        }

        // try close app
        synchronized (Base.lock)
        {
            try
            {
                // Routing points, disabled links, vehicle profiles, favourites and the recording
                // are saved only when an init has finished.
                if (initialized)
                {
                    LogCore log = LogCore.instance;
                    log.info("Application quit request");
                    if (routing != null)
                    {
                        // A failed save of the disabled links is logged, and the routing points
                        // are still saved.
                        if (!routing.saveDisabledLinks())
                        {
                            log.error("Failed to save disabled links");
                        }
                        routing.saveRoutingPoints("default_set");
                    }
                    VehiclesProfile.getInstance().saveProfiles();
                    favourites.save();
                    if (ioManager.recorder.isRecording())
                    {
                        ioManager.recorder.stopRecording();
                    }
                }
            }
            catch (Exception ex)
            {
                if (Base.logLevel >= 1)
                {
                    LogCore l = LogCore.instance;
                    if (l != null)
                    {
                        l.exception(ex);
                    }
                }
            }
        }
        try
        {
            getInstallation().close();
        }
        catch (Exception ex)
        {
            if (Base.logLevel >= 1)
            {
                LogCore l = LogCore.instance;
                if (l != null)
                {
                    l.exception(ex);
                }
            }
        }
        LogCore log = LogCore.instance;
        if (log != null) log.info("Application has finished");
        
        // appRunning is cleared here and again in killProcess.
        appRunning = false;
        killProcess();
    }
    
    /**
     * Interrupts the current InitThread; a step blocked in waitForSignal then returns and the
     * thread goes on with its next step. initThread must already have been started.
     */
    public final void interruptInit()
    {
        synchronized (waitLock)
        {
            initThread.interrupt();
        }
    }

    /**
     * When the whole app goes to the background, starts NavigatorService (as a foreground service
     * from API 26) unless it is already running or neither location permission is granted. Start
     * failures are only logged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded()
    {
        if (NavigatorService.instance != null)
        {
            return;
        }
        if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        LogCore.instance.info("Init - starting app watcher service");
        try
        {
            if (Build.VERSION.SDK_INT >= 26)
            {
                startForegroundService(new Intent(this, NavigatorService.class));
                return;
            }
            startService(new Intent(this, NavigatorService.class));
        }
        catch (Exception e)
        {
            LogCore.instance.error("Navigator service failed to start");
        }
    }

    /**
     * Returning to the foreground stops the background service again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded()
    {
        NavigatorService.stop();
    }

    /**
     * The language is refreshed before the framework handles the change.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        updateLanguage();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up logging, the crash handler chain and analytics, then returns early if the native
     * library failed to load. In that case preferences stay null, appRunning stays false and
     * super.onCreate is not called. Otherwise it registers for process lifecycle events, starts
     * Places when allowed, creates two notification channels, loads preferences and migrates
     * colour scheme names once.
     */
    @Override
    public final void onCreate()
    {
        LogCore.setup(NativeLog.class, null);
        new Headquarters();
        // The previous default handler is kept in Headquarters before it is replaced.
        Headquarters.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new NavigatorLogExceptionHandler());
        Headquarters.analytics = FirebaseAnalytics.getInstance(this);
        
        // check if lib requirements are fulfilled
        if (!LibraryHelper.isLoaded())
        {
            return;
        }
        
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        
        try
        {
            // Places starts only when the search engine is not disabled for this flavour and the
            // manifest meta-data holds a non-empty geo API key.
            Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String apiKey = null;
            if (bundle.containsKey("com.google.android.geo.API_KEY"))
            {
                apiKey = (String) bundle.get("com.google.android.geo.API_KEY");
            }

            boolean initializePlaces = true;
            if (Flavors.getSearchEngineStatus(this) == Flavors.SearchEngineStatus.DISABLED)
            {
                initializePlaces = false;
            }
            else if (apiKey == null || apiKey.isEmpty())
            {
                initializePlaces = false;
            }
            
            if (initializePlaces)
            {
                Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), apiKey);
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            LogCore.instance.error("Failed to read Google play API key: " + ex.getMessage());
        }
        pendingKeys = new HashSet();
        
        updateLanguage();
        
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            String name;
            name = getString(R.string.notifications_channel_name_all);
            // Notifications must use these exact channel ids. Both channels are low importance,
            // and the downloads channel also has no sound, vibration or badge.
            NotificationChannel channel = new NotificationChannel("Navigator Notifications", name, NotificationManager.IMPORTANCE_LOW);
            
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);

            name = getString(R.string.notifications_channel_name_downloads);
            channel = new NotificationChannel("Navigator Map Data Downloader", name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs = preferences;
        
        String poiIconsKey = getString(R.string.cfg_new_poi_icons_set);
        // One-time migration guarded by cfg_new_poi_icons_set. A day scheme still at default
        // becomes default_olp, a night scheme still at dk_nite becomes dk_nite_olp, and other user
        // choices stay. The flag is then set, so this runs once.
        if (!preferences.getBoolean(poiIconsKey, false))
        {
            String oldKey = getString(R.string.cfg_mpv_day_color_scheme);
            if (preferences.getString(oldKey, "default").equals("default"))
            {
                // switch to the new look if still using the old one
                preferences.edit().putString(oldKey, "default_olp").apply();
            }
            oldKey = getString(R.string.cfg_mpv_night_color_scheme);
            if (preferences.getString(oldKey, "dk_nite").equals("dk_nite"))
            {
                // switch to the new look if still using the old one
                preferences.edit().putString(oldKey, "dk_nite_olp").apply();
            }

            preferences.edit().putBoolean(poiIconsKey, true).apply();
        }

        appRunning = true;
    
        // super.onCreate is called only on the first onCreate of this object.
        if (firstCreate)
        {
            super.onCreate();
        }

        firstCreate = false;
    }

    @Override
    public final void onLowMemory()
    {
        LogCore log = LogCore.instance;
        if (log != null) log.info("NavigatorApplication::onLowMemory()");
        super.onLowMemory();
    }
   
    /**
     * Returns the stored app language. For the value default, it returns the system language when
     * that language is in languages_values, else en; for example, a system language missing from
     * that array gives en.
     */
    public final String getCurrentLanguage()
    {
        String lang = "default";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (preferences != null)
        {
            lang = preferences.getString(getString(R.string.cfg_app_lang), "default");
        }
        if (lang.equals("default"))
        {
            lang = Locale.getDefault().getLanguage();
            String[] languagesCodes = getResources().getStringArray(R.array.languages_values);
            boolean found = false;
            for (String languagesCode : languagesCodes)
            {
                if (lang.equals(languagesCode))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                lang = "en";
            }
        }
        return lang;
    }

    /**
     * Creates the billing helper on the first call, using the map activity as context, else the
     * car app service, else the application. Later calls return the same helper, whatever context
     * exists then.
     */
    public final BillingHelper getBillingHelper()
    {
        ContextWrapper context = MapActivity.instance;
        if (context == null)
        {
            context = NavigatorCarAppService.instance;
            if (context == null)
            {
                context = this;
            }
        }
        if (billingHelper == null)
        {
            billingHelper = new BillingHelper(context);
        }
        return billingHelper;
    }

    /**
     * Returns null, after logging and reporting, while no data set is chosen; callers such as
     * isOsmDataSet and Installation.hasMapData then receive that null.
     */
    public final String getDataSet()
    {
        if (dataSet == null)
        {
            LogCore log = LogCore.instance;
            if (log != null)
                log.error("NO DATA SET");
            ButtonClickListener.reportError("mDataSet not inicialised");
            return null;
        }
        else
            return dataSet;
    }

    /**
     * Fetches the key JSON for this device, sending the device id, the Android release and the
     * extra params in the query. Connect and read each time out after 5 seconds. Any failure,
     * including a reply that is not a JSON object, is logged with the text read so far and gives
     * null. It runs under this object's monitor, so requests wait for the other synchronized key
     * methods.
     */
    public final JSONObject fetchKeyJson(String params)
    {
        JSONObject result;
        synchronized (this)
        {
            StringBuilder sb = new StringBuilder();
            try
            {
                URL url = new URL(DcfReader.serverUrl(this, "https://keys.example/android_keys?action=getkey&deviceid=" + getAppDeviceId()
                        + "&android_ver=" + Build.VERSION.RELEASE + params));
                URLConnection urlc = url.openConnection();
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(5000);
                BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                String line;
                // Lines are concatenated without separators before parsing.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                br.close();
                result = (JSONObject) new JSONTokener(sb.toString()).nextValue();
            }
            catch (Exception e)
            {
                LogCore log = LogCore.instance;
                log.error("Failed to get key exception: " + e.getMessage());
                log.error("Response from server was: '" + sb + "'");
                return null;
            }
        }
        return result;
    }

    /**
     * Fetches on a new thread, with actionData as extra query text. A null result goes to
     * errorListener, otherwise the JSON goes to listener, and either listener may be null. The
     * synchronized covers only the start of the thread.
     */
    public final synchronized void requestMasterKey(final String actionData, final HandleMasterKeyListener listener, final HandleMasterKeyErrorListener errorListener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                JSONObject result = fetchKeyJson(actionData);
                if (result == null)
                {
                    if (errorListener != null)
                    {
                        errorListener.onKeyError();
                    }
                }
                else if (listener != null)
                {
                    listener.onKeyReceived(result);
                }
            }
        }.start();
    }

    /**
     * Maps the layout_info resource value to a LayoutType: mobile, mobile-land, tablet and
     * tablet-land. Null or any other value gives UNKNOWN.
     */
    public final LayoutType getLayoutType()
    {
        String layout = this.layoutInfo;
        LayoutType type = LayoutType.UNKNOWN;
        if (layout == null)
        {
            return type;
        }
        if (layout.equals("mobile"))
        {
            return LayoutType.MOBILE;
        }
        if (this.layoutInfo.equals("mobile-land"))
        {
            return LayoutType.MOBILE_LANDSCAPE;
        }
        if (this.layoutInfo.equals("tablet"))
        {
            return LayoutType.TABLET;
        }
        if (this.layoutInfo.equals("tablet-land"))
        {
            return LayoutType.TABLET_LANDSCAPE;
        }
        return type;
    }

    /**
     * A snapshot of system memory, or null when the activity service is unavailable.
     */
    public final ActivityManager.MemoryInfo getMemoryInfo()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
        {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return info;
        }
        return null;
    }
    
    /**
     * Playback started: the routing position is reset, and NMEA_START is sent when a handler is
     * set. routing must already exist.
     */
    @Override
    public final void onStarted()
    {
        routing.resetPosition();
        MsgHandler handler = this.msgHandler;
        if (handler != null)
        {
            handler.onMessage(Msg.NMEA_START);
        }
    }

    /**
     * Opens the serial device named in cfg_serial_port_device on first use and caches it; quitApp
     * closes and clears it. A failing open throws IOException and leaves the field null.
     */
    public final SerialPort getSerialPort() throws IOException
    {
        if (serialPort == null)
        {
            serialPort = new SerialPort(new File(preferences.getString("cfg_serial_port_device", "/dev/user_external_tty")));
        }
        return serialPort;
    }

    /**
     * True when a core start left navigator.lock behind.
     */
    public final boolean isLockFilePresent()
    {
        return new File(getInstallation().rootDir, "navigator.lock").exists();
    }

    /**
     * @param result Json object with response payload
     * @throws Exception on various json errors and on unknown protocol version
     */
    public final synchronized void handleKeyResponse(JSONObject result, final HandleKeyListener listener) throws Exception
    {
        // A null response means no answer from the server and is reported as error code 1.
        if (result == null)
        {
            listener.onErrorCode(1, "Error");
            return;
        }

        // Only protocol version 1 is handled; any other version throws.
        final String response = result.getString("version");
        switch (response)
        {
            case "1":
            {
                final String status = result.getString("result");
                if (status.equals("ok"))
                {
                    final String key = result.getString("key");
                    final String jkey = result.get("json").toString();
                    
                    String[] savedKeys = getInstallation().getSavedKeys();
                    // The key and its JSON are saved only when one of them differs from what is
                    // stored, so repeated checks do not rewrite them.
                    boolean newKey = !key.equals(savedKeys[0]) || !jkey.equals(savedKeys[1]);
                    if (newKey)
                    {
                        getInstallation().saveKeys(new String[]{key, jkey});
                    }
                }
                else if (status.equals("error"))
                {
                    // A server error is passed on with its own code and text, and onSuccess is not
                    // called.
                    listener.onErrorCode(result.getInt("error-code"), result.getString("error"));
                    return;
                }
                // A status other than ok or error falls through to onSuccess without saving
                // anything.
                break;
            }
            default:
                throw new Exception("Unknown protocol version");
        }
        listener.onSuccess();
    }

    /**
     * Offer picked at the end of a full init; NONE means no offer.
     */
    public enum InitAction
    {
        NONE,
        OFFER_TT,
        OFFER_PREMIUM,
        OFFER_ESHOP_SALE
    }

    /**
     * Notices sent to InitHandlers. After APP_ROOT, BAD_LICENSE, BUY_PRO_VERSION_MAPS,
     * ACQUIRE_CONTACT_INFO, CHECK_MCAS, DATA_SELECTOR, ENTER_PRODUCT_KEY, GET_DEMO_DAYS_LEFT,
     * GET_SUBSCRIPTION_DEMO_DAYS_LEFT, INITIAL_SETUP, MASTER_KEY_FOUND, NO_DATA, NO_SOUND,
     * OSM_WARNING, PERMISSIONS, REQUIRE_CONTACT_INFO and WHATS_NEW, the init thread waits in
     * waitForSignal, so the handler must call wakeWaiters when its step is done. The other notices
     * InitThread sends only report progress.
     */
    public enum InitMsg
    {
        APP_ROOT,
        NO_SDCARD,
        NO_DATA,
        NO_SOUND,
        BAD_LICENSE,
        EXTRACT_START,
        EXTRACT_FINISHED,
        CHECK_BASE_DATA_START,
        CHECK_BASE_DATA_FINISHED,
        CHECK_PURCHASES_START,
        CHECK_PURCHASES_ALLOW_SKIP,
        CHECK_PURCHASES_FINISHED,
        OSM_WARNING,
        DATA_SELECTOR,
        INIT_FINALIZE,
        INIT_COMPLETE,
        CORE_START,
        CORE_FINISHED,
        CRASH_DETECTED,
        BAD_DATA,
        CHECK_MCAS,
        INITIAL_SETUP,
        GET_DEMO_DAYS_LEFT,
        GET_SUBSCRIPTION_DEMO_DAYS_LEFT,
        WHATS_NEW,
        MASTER_KEY_FOUND,
        SD_WAIT_START,
        SD_WAIT_FINISHED,
        PERMISSIONS,
        SERVICES_START,
        SERVICES_FINISHED,
        ENTER_PRODUCT_KEY,
        CREATE_FIRST_VEHICLE,
        BUY_PRO_VERSION_MAPS,
        ACQUIRE_CONTACT_INFO,
        REQUIRE_CONTACT_INFO,
        FINALIZING_INIT
    }

    /**
     * Runs either a full init (isReInit false) or a re-init after a data set or licence change.
     * Both paths set the coordinate format and the initialized flags. The full path also counts
     * starts, picks an offer, sets a default vehicle and sends INIT_FINALIZE and INIT_COMPLETE. An
     * exception ends init with a crash dialog on a live map activity, or with killProcess.
     */
    public final class InitThread extends Thread
    {
        public static final int defaultValue = 0;

        /**
         * True for the threads started by restartInit.
         */
        public final boolean isReInit;
        
        public InitThread(boolean reIn)
        {
            isReInit = reIn;
            // The thread name shows whether this is a first start or a restart.
            setName("MF InitThread (" + (isReInit ? "restart" : "start") + ")");
        }
        
        @Override
        public final void run()
        {
            try
            {
                // initializing stays true until the end of the run; startInitIfReady checks it.
                initializing = true;
                long installedDays;
                if (isReInit)
                {
                    // On re-init, unless the one-shot cfg_nodata_dontshowdialog flag is set,
                    // NO_DATA is sent until the data set has map data; when the flag is set, it is
                    // reset instead.
                    if (!preferences.getBoolean(getString(R.string.cfg_nodata_dontshowdialog), false))
                    {
                        while (!getInstallation().hasMapData(NavigatorApplication.this, getDataSet()))
                        {
                            notifyInitHandlers(InitMsg.NO_DATA);
                            waitForSignal();
                        }
                    }
                    else
                    {
                        preferences.edit().putBoolean(getString(R.string.cfg_nodata_dontshowdialog),
                                false).apply();
                    }
                    
                    restartEngines();
                    // installedDays is computed only on a full init, so -1 marks it unknown here.
                    installedDays = -1;
                }
                else
                {
                    TtData.load(getBaseContext());
                    
                    Installation.FirstRunSetupStatus initialSetupStatus =
                            getInstallation().getInitialSetupStatus(getBaseContext());
                    // needsInitialSetup also decides the downloader analytics values further down.
                    boolean needsInitialSetup = (initialSetupStatus == Installation.FirstRunSetupStatus.NEVER_STARTED);
                    if (needsInitialSetup || !getInstallation().isSetupFinished())
                    {
                        Headquarters.logValue("mpfc_initial_setup", "started");
                        // A registered handler is awaited first, because notifyInitHandlers with
                        // no handlers would drop the message and nothing would call wakeWaiters.
                        waitForInitHandler();
                        notifyInitHandlers(InitMsg.INITIAL_SETUP);
                        waitForSignal();
                    }

                    // The locale is applied only after the setup step is done.
                    LocaleHelper.apply(NavigatorApplication.this);
                    
                    // Permissions are asked for before storage is touched; the wait ends when a
                    // handler calls wakeWaiters, whether or not they were granted.
                    if (hasMissingPermissions())
                    {
                        Headquarters.logValue("mpfc_initial_setup", "permissions_requested");
                        notifyInitHandlers(InitMsg.PERMISSIONS);
                        waitForSignal();
                        Headquarters.logValue("mpfc_initial_setup", "permissions_granted");
                    }

                    // Storage root: a valid stored root is kept, else the first valid storage
                    // directory is taken, else the user is asked with APP_ROOT. The root is not
                    // checked again after that wait.
                    boolean storageOk = getInstallation().hasRootDir();
                    if (!storageOk)
                    {
                        storageOk = selectStorageRoot();
                        if (!storageOk)
                        {
                            notifyInitHandlers(InitMsg.APP_ROOT);
                            waitForSignal();
                        }
                    }
                    
                    String dbg_level = preferences.getString(getString(R.string.cfg_app_debuglvl), "2");
                    
                    // Fallback text for build fields that are null or, for the ABI list, empty.
                    String good = "N/A";
                    String bad = "N/A";
                    String architecture = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : bad;
                    String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : bad;
                    String modelName = Build.MODEL != null ? Build.MODEL : bad;
                    String deviceName = Build.DEVICE != null ? Build.DEVICE : good;
                    
                    // With logFlushEnabled, the log is closed before it is opened at the current
                    // log path.
                    if (logFlushEnabled)
                    {
                        LogCore.instance.close();
                    }
                    LogCore log = LogCore.instance;
                    // The log is opened only now, after the storage root is settled.
                    log.open(getBaseContext(), getInstallation().getLogPath(), "navigator");
                    String appNameResolved = getString(R.string.app_name);
                    String packageName = getPackageName();
                    String versionName = getAppVersion(NavigatorApplication.this);
                    log.info("APP '" + appNameResolved + "', id=" + packageName + ", version=" + versionName + ", debuglvl=" + dbg_level);
                    String version_s = Build.VERSION.RELEASE;
                    int version_i = Build.VERSION.SDK_INT;
                    log.info("BUILD INFO: android=" + version_s + ", SDK=" + version_i + ", architecture=" + architecture);
                    ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
                    String freeMemory = memoryInfo != null ? Format.formatSize(false, memoryInfo.availMem) : "NA";
                    ActivityManager.MemoryInfo memoryInfo2 = getMemoryInfo();
                    String totalMemory = memoryInfo2 != null ? Format.formatSize(false, memoryInfo2.totalMem) : "NA";
                    ActivityManager.MemoryInfo memoryInfo3 = getMemoryInfo();
                    boolean lowMemory = memoryInfo3 != null && memoryInfo3.lowMemory;
                    log.info("MEMORY INFO: " + freeMemory + "/" + totalMemory + " free" + (lowMemory ? " (LOW MEMORY!!!)" : ""));
                    log.info("DEVICE NAME: " + deviceName + " (" + manufacturer + ", " + modelName + ")");
                    String deviceId = getAppDeviceId();
                    log.info("DEVICE ID: " + deviceId);
                    PackageInfo p_Info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    Calendar start = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    start.setTimeInMillis(p_Info.firstInstallTime);
                    // Whole days since first install, rounded down: 3 days and 5 hours gives 3.
                    // The value is used only in log and analytics texts.
                    installedDays = (calendar.getTimeInMillis() - start.getTimeInMillis()) / 86400000L;
                    log.info("INSTALLED: " + start.getTime().toString() + " - " + installedDays + " days ago");
                    start.setTimeInMillis(p_Info.lastUpdateTime);
                    long timeUpdatedMillis = (calendar.getTimeInMillis() - start.getTimeInMillis());
                    log.info("UPDATED: " + start.getTime().toString() + " - " + timeUpdatedMillis / 86400000L + " days ago");
            
                    // The routing points and vehicle profiles files are dumped only at debug level
                    // 3 or higher; the stored level must be numeric.
                    if (Integer.parseInt(dbg_level) >= 3)
                    {
                        dumpFile("routing_points.xml");
                        dumpFile("vehicle_profiles.xml");
                    }
            
                    dumpPreferences();
                    dumpStoragePaths();
            
                    layoutInfo = getResources().getString(R.string.layout_info);
                    log.info("LAYOUT_TYPE: " + layoutInfo);
            
                    int density = getResources().getDisplayMetrics().densityDpi;
                    String dens_string;
                    // Densities other than low and medium, including the higher buckets, are
                    // logged as density_high.
                    if (density == DisplayMetrics.DENSITY_LOW)
                    {
                        dens_string = "density_low";
                    }
                    else if (density == DisplayMetrics.DENSITY_MEDIUM)
                    {
                        dens_string = "density_medium";
                    }
                    else
                    {
                        dens_string = "density_high";
                    }
                    log.info("DISPLAY DENSITY: " + dens_string);
                    log.info("PIXEL DENSITY: " + getResources().getDisplayMetrics().density);
            
                    getInstallation().prepareDirectories();

                    // Base data that is present in an unchanged app version is only checked;
                    // otherwise it is extracted. Because of the short circuit, isVersionChanged,
                    // which stores the current version, runs only when base data is present; a
                    // start with missing data leaves the stored version as it was.
                    if (!getInstallation().isBaseDataMissing() && !isVersionChanged())
                    {
                        notifyInitHandlers(InitMsg.CHECK_BASE_DATA_START);
                        log.info("Init - checking base data");
                        getInstallation().installBaseData(NavigatorApplication.this, getResources(), true);
                        notifyInitHandlers(InitMsg.CHECK_BASE_DATA_FINISHED);
                        log.info("Init - base data check ended");
                    }
                    else
                    {
                        notifyInitHandlers(InitMsg.EXTRACT_START);
                        log.info("Init - extracting base data");
                        getInstallation().installBaseData(NavigatorApplication.this, getResources(), false);
                        notifyInitHandlers(InitMsg.EXTRACT_FINISHED);
                        log.info("Init - base data extraction ended");
                    }

                    // The key check runs in the background, and init does not wait for its result.
                    if (hasInternet())
                    {
                        log.info("Init - checking for new product key");
                        checkKeyDefault();
                    }
                    else
                    {
                        log.info("Init - not checking for new product key (no internet)");
                    }

                    log.info("Init - init root phase 1 started");
                    // Phase 1 only sets the core root; the core itself starts in phase 2 below.
                    Core.setRoot(getInstallation().rootDir.getAbsolutePath());
                    log.info("Init - init root phase 1 finished");
                    
                    // Polls the billing status until it leaves CHECKING: three waits of 500 ms,
                    // then 1000 ms each, with no upper limit, and interrupts are ignored. For
                    // example, finishing after the fifth poll takes 500+500+500+1000+1000 ms.
                    if (getBillingHelper().isEnabled())
                    {
                        long checkStart = System.currentTimeMillis();
                        log.info("Init - checking purchases");
                        notifyInitHandlers(InitMsg.CHECK_PURCHASES_START);
                        int timeoutCount = 0;
                        while (getBillingHelper().manager.getStatus() == BillingManager.BillingStatus.CHECKING)
                        {
                            // poll less often after the first attempts
                            long timeoutInterval = timeoutCount > 2 ? 1000 : 500;
                            timeoutCount++;
                            try
                            {
                                Thread.sleep(timeoutInterval);
                                LogCore.instance.info("Init - waiting for purchases check...");
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }
                        long checkFinished = System.currentTimeMillis();
                        LogCore log2 = LogCore.instance;
                        log2.info(String.format(Locale.US,
                                "Init - purchases checking took %f seconds",
                                (double) (checkFinished - checkStart) / 1000));
                        notifyInitHandlers(InitMsg.CHECK_PURCHASES_FINISHED);
                        log2.info("Init - checking purchases finished");
                    }
                    else
                    {
                        log.info("Init - purchases are disabled");
                    }
        
                    notifyInitHandlers(InitMsg.FINALIZING_INIT);
                    
                    // Subscription builds wait for purchase details: at most about 5 seconds, or
                    // with no limit while no continent is licensed.
                    if (Flavors.getAppType(getApplicationContext()) == Flavors.AppType.PAID_SUBSCRIPTION)
                    {
                        boolean isDemo0 = ProVersion.getContinents(NavigatorApplication.this).isEmpty();
                        long startWait = System.currentTimeMillis();
                        // wait for the purchase details, at most 5 seconds unless in demo
                        while (getBillingHelper().manager.getStatus() == BillingManager.BillingStatus.INITIALIZED_WITHOUT_DETAILS
                                && (isDemo0 || System.currentTimeMillis() - startWait <= 5000))
                        {
                            try
                            {
                                Thread.sleep(500);
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }
                    }

                    // if the app supports both providers show dataset selector,
                    // else select appropriate data set for provider available
                    boolean osmProvider = Flavors.hasDataProvider(NavigatorApplication.this, Flavors.DataProviders.OSM);
                    boolean ttProvider = Flavors.hasDataProvider(NavigatorApplication.this, Flavors.DataProviders.TT);
                    // Without billing, in a non-pro build, a TT lock reported by the core removes
                    // TT from the choices.
                    if (getBillingHelper().manager.getStatus() == BillingManager.BillingStatus.NO_BILLING
                            && !Flavors.isProVersion(getBaseContext()) && Core.isTtDataLocked())
                    {
                        ttProvider = false;
                    }
                    
                    // With both providers, the data set comes from the selector (when not yet
                    // chosen and cfg_show_dataset allows it), else from a notification, else from
                    // the saved choice with earth_osm as the default. With one provider, that
                    // provider's data set is used.
                    if (osmProvider && ttProvider)
                    {
                        log = LogCore.instance;
                        log.info("DATASET: TT and OSM supported");
                        if (!dataSetSelected && preferences.getBoolean(getString(R.string.cfg_show_dataset), true))
                        {
                            log.info("DATASET: choosing started");
                            // The selector is sent again after each wake until a handler has set
                            // dataSet.
                            while (dataSet == null)
                            {
                                notifyInitHandlers(InitMsg.DATA_SELECTOR);
                                waitForSignal();
                            }
                            log = LogCore.instance;
                            log.info("DATASET: choosing finished");
                        }
                        else if (notificationDataSet != null)
                        {
                            log.info("DATASET forced from notification: " + notificationDataSet);
                            // setDataSet also saves the notification's data set as the new saved
                            // choice.
                            setDataSet(notificationDataSet);
                        }
                        else
                        {
                            log.info("DATASET: using saved data set");
                            // Direct assignment: the saved choice is read, not rewritten.
                            dataSet = preferences.getString(getString(R.string.cfg_saved_dataset), "earth_osm");
                        }
                    }
                    else if (ttProvider)
                    {
                        log = LogCore.instance;
                        log.info("DATASET: only TT supported");
                        dataSet = "earth_ta";
                    }
                    else
                    {
                        log = LogCore.instance;
                        log.info("DATASET: only OSM supported");
                        dataSet = "earth_osm";
                    }
                    // Whatever its source, dataSet ends as earth_ta or earth_osm; null and unknown
                    // ids become earth_osm.
                    if (dataSet == null)
                    {
                        dataSet = "earth_osm";
                        log.info("DATASET null?! choosing default osm");
                    }
                    else if (!dataSet.equals("earth_ta") && !dataSet.equals("earth_osm"))
                    {
                        dataSet = "earth_osm";
                        log.info("Unknown DATASET?! choosing default osm");
                    }
                    log.info("DATASET : " + dataSet);
                    
                    log.info("MAP RENDERER : " + (isOpenGlRenderer() ? "OpenGL ES 2.0" : "software"));
                    
                    if (dataSet.equals("earth_ta"))
                    {
                        Headquarters.logEvent("mpfc_starting_tomtom");
                    }
                    else if (dataSet.equals("earth_osm"))
                    {
                        Headquarters.logEvent("mpfc_starting_osm");
                    }
                    // A navigator.lock left by a core start that did not finish triggers
                    // CHECK_MCAS before the core is started again.
                    if (isLockFilePresent())
                    {
                        log.info("Init - previous app run ended with crash; checking MCAs started");
                        Headquarters.logEvent("mpfc_starting_integrity_check");
                        notifyInitHandlers(InitMsg.CHECK_MCAS);
                        waitForSignal();
                        log.info("Init - checking MCAs finished");
                    }
                    
                    // Subscription builds ask for contact info while its status is not COMPLETED.
                    if (Flavors.getAppType(getBaseContext()) == Flavors.AppType.PAID_SUBSCRIPTION
                            && getInstallation().getContactInfoStatus(getBaseContext())
                            != Installation.FirstRunSetupStatus.COMPLETED)
                    {
                        log.info("Init - acquiring contact info started");
                        notifyInitHandlers(InitMsg.ACQUIRE_CONTACT_INFO);
                        waitForSignal();
                        log.info("Init - acquiring contact info finished");
                    }
                    
                    // core license step
                    if (Flavors.getAppType(getApplicationContext()) == Flavors.AppType.PAID_APP)
                    {
                        // no check
                    }
                    else if (Flavors.getAppType(getApplicationContext()) == Flavors.AppType.PAID_SUBSCRIPTION)
                    {
                        // No licensed continent means no active subscription: the demo counters
                        // are filled in and the buy screen is shown. The demo logic runs only if
                        // there is still no continent after that screen.
                        if (ProVersion.getContinents(getBaseContext()).isEmpty())
                        {
                            log.info("Init - PRO version without active subscription");
                            ttDemoDaysLeft = Flavors.getIntValue(getApplicationContext(), "demo_tt_days_no_registration");
                            proDemoDaysLeft = Flavors.getProDemoDays(getApplicationContext());
                            demoDaysLeft = DemoVersionActivity.queryDaysLeft(NavigatorApplication.this);
                            demoDaysLeftAlt = DemoVersionActivity.getDaysLeftSinceFirstStart(NavigatorApplication.this);

                            notifyInitHandlers(InitMsg.BUY_PRO_VERSION_MAPS);
                            waitForSignal();
                            
                            if (ProVersion.getContinents(getBaseContext()).isEmpty())
                            {
                                // For example, demoDaysLeft -1 and demoDaysLeftAlt 0 give 0, and
                                // the app quits; 3 and -1 give 3, and the demo choice follows.
                                if (Math.max(demoDaysLeft, demoDaysLeftAlt) <= 0)
                                {
                                    quitApp(true);
                                    return;
                                }

                                boolean purchased = false;
                                boolean demoAccepted = false;
                                
                                // Asks for the demo choice until a purchase succeeds or the demo
                                // is accepted; the handler's choice is read from demoMode after
                                // each wake.
                                while (!purchased && !demoAccepted)
                                {
                                    notifyInitHandlers(InitMsg.GET_SUBSCRIPTION_DEMO_DAYS_LEFT);
                                    waitForSignal();
                                    switch (demoMode)
                                    {
                                        case NOT_A_DEMO:
                                        case DEMO:
                                        case UNCHECKED_EXPIRATION_DEMO:
                                            demoAccepted = true;
                                            break;
                                        case EXPIRED_DEMO:
                                            quitApp(true);
                                            return;
                                        // An expired demo without registration asks for contact
                                        // info and then runs on as a demo.
                                        case EXPIRED_NO_REGISTRATION_DEMO:
                                            notifyInitHandlers(InitMsg.REQUIRE_CONTACT_INFO);
                                            waitForSignal();
                                            demoAccepted = true;
                                            break;
                                        case EXPIRED_DEMO_START_ESHOP:
                                        case START_ESHOP:
                                        {
                                            // The purchase is started from this thread with the
                                            // map activity, then its result is polled every 500
                                            // ms. An interrupt stops the waiting and leaves the
                                            // result null, which counts as not purchased.
                                            String productToBuy = BuyProVersionMapsActivity.getSelectedSku();
                                            // Stage product purchase in the same way activity would.
                                            getBillingHelper().purchase(MapActivity.instance, productToBuy);
                                            PurchaseResult waitForPurchase
                                                    = NavigatorApplication.instance.getBillingHelper()
                                                    .getPurchaseResult(productToBuy);
                                            // wait for purchase to be finished
                                            while (waitForPurchase == null)
                                            {
                                                try
                                                {
                                                    Thread.sleep(500);
                                                }
                                                catch (InterruptedException ignored)
                                                {
                                                    break;
                                                }
                                                waitForPurchase = NavigatorApplication.instance.getBillingHelper()
                                                        .getPurchaseResult(productToBuy);
                                            }
                                            // After a failed purchase, an expired demo calls
                                            // quitApp; from a running demo, the loop asks again.
                                            if (waitForPurchase == PurchaseResult.SUCCESS
                                                    || waitForPurchase == PurchaseResult.ALREADY_PURCHASED)
                                            {
                                                purchased = true;
                                            }
                                            else if (demoMode == DemoMode.EXPIRED_DEMO_START_ESHOP)
                                            {
                                                quitApp(true);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    else if (!Flavors.requiresProductKey(getApplicationContext()))
                    {
                        // Builds that need no product key report a found master key and wait for
                        // the handler.
                        if (loadMasterKey())
                        {
                            notifyInitHandlers(InitMsg.MASTER_KEY_FOUND);
                            waitForSignal();
                        }
                    }
                    else if (!preferences.getBoolean(getString(R.string.cfg_app_product_key_entered), false))
                    {
                        // Demo length is the TT days value for earth_ta and the OSM days value
                        // otherwise; -1 means no demo, and the product key is asked for at once.
                        int days = Flavors.getIntValue(getApplicationContext(), "demo_tt_days_no_registration");
                        int osmDays = Flavors.getOsmDemoDays(getApplicationContext());
                        if (!dataSet.equals("earth_ta"))
                        {
                            days = osmDays;
                        }
                        ttDemoDaysLeft = days;

                        boolean demoRunning = false;
                        if (days != -1)
                        {
                            notifyInitHandlers(InitMsg.GET_DEMO_DAYS_LEFT);
                            waitForSignal();
                            switch (demoMode)
                            {
                                case DEMO:
                                    demoRunning = true;
                                    break;
                                case EXPIRED_DEMO:
                                    quitApp(true);
                                    return;
                                case EXPIRED_DEMO_START_ESHOP:
                                case START_ESHOP:
                                    try
                                    {
                                        // The shop page opens as a new task, since this runs from
                                        // the application context rather than an activity. If that
                                        // fails, a dialog is posted to the map activity. Either
                                        // way the product key is asked for next.
                                        Uri webpage = Uri.parse(Flavors.getEshopUrl(getBaseContext()));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                    catch (Exception ex)
                                    {
                                        Activity activity = MapActivity.instance;
                                        if (activity != null)
                                        {
                                            activity.runOnUiThread(new DemoFailedDialogRunnable(activity));
                                        }
                                    }
                                    notifyInitHandlers(InitMsg.ENTER_PRODUCT_KEY);
                                    waitForSignal();
                                    break;
                                case UNCHECKED_EXPIRATION_DEMO:
                                    quitApp(true);
                                    return;
                                default:
                                    break;
                            }
                        }
                        else
                        {
                            notifyInitHandlers(InitMsg.ENTER_PRODUCT_KEY);
                            waitForSignal();
                        }

                        // Without a running demo or an entered product key, init ends through
                        // quitApp(false), which does not finish the activity.
                        if (!demoRunning
                                && !preferences.getBoolean(getString(R.string.cfg_app_product_key_entered), false))
                        {
                            quitApp(false);
                            return;
                        }
                    }
                    
                    // init root
                    LogCore.instance.info("Init - init root phase 2 started");
                    notifyInitHandlers(InitMsg.CORE_START);
                    
                    // The lock file brackets the core start. It is deleted even when initCore
                    // returns false, and stays only if the start throws or the process dies.
                    createLockFile();
                    boolean coreInitialized = initCore(language);
        
                    new File(getInstallation().rootDir, "navigator.lock").delete();
        
                    LogCore.instance.info("Init - init root phase 2 finished");
        
                    // only a prefix of the product key is logged
                    String productKey = Core.getProductKey();
                    StringBuilder sb = new StringBuilder();
                    sb.append("PRODUCT KEY: ");
                    // For example, a key ABCD-EFGH logs ABCD...; a key of four characters or
                    // fewer, or no key, logs ****.
                    sb.append(productKey != null && productKey.length() > 4 ? productKey.substring(0, 4) + "..." : "****");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'all in one': ");
                    sb.append(Core.hasFeature("navigator_premium_allin1") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'no ads': ");
                    sb.append(Core.hasFeature("navigator_premium_no_ads") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'alternative routes': ");
                    sb.append(Core.hasFeature("navigator_premium_alternative_routes") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'hud': ");
                    sb.append(Core.hasFeature("navigator_premium_hud") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'color themes': ");
                    sb.append(Core.hasFeature("navigator_premium_color_themes") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    sb = new StringBuilder();
                    sb.append("\t'no google play': ");
                    sb.append(Core.hasFeature("navigator_no_google_play") ? "YES" : "NO");
                    LogCore.instance.info(sb.toString());
        
                    // A refused licence is reported with BAD_LICENSE; after the handler wakes this
                    // thread, init goes on.
                    if (!coreInitialized)
                    {
                        LogCore.instance.info("Init - init core failed");
                        notifyInitHandlers(InitMsg.BAD_LICENSE);
                        waitForSignal();
                    }
                    else
                    {
                        LogCore.instance.info("Init - init core finished");
                    }

                    // Runs while the what's-new status is NEVER_STARTED. The subscription text is
                    // preferred when non-empty, else the generic text is used. The confirmed
                    // version is stored, and the in-memory status set to COMPLETED, even when no
                    // page was shown.
                    if (getInstallation().getWhatsNewStatus(getBaseContext()) == Installation.FirstRunSetupStatus.NEVER_STARTED)
                    {
                        String whatsNew = null;
                        if (Flavors.getAppType(NavigatorApplication.this) == Flavors.AppType.PAID_SUBSCRIPTION)
                        {
                            whatsNew = getString(R.string.whats_new_pro_version_text);
                        }
                        if (whatsNew == null || whatsNew.isEmpty())
                        {
                            whatsNew = getString(R.string.whats_new_8_1_text);
                        }
                        if (!whatsNew.isEmpty())
                        {
                            LogCore.instance.info("Init - init displaying whats new started");
                            notifyInitHandlers(InitMsg.WHATS_NEW);
                            waitForSignal();
                            LogCore.instance.info("Init - init displaying whats new finished");
                        }
                        Installation installation = getInstallation();
                        Context baseContext = getBaseContext();
                        installation.preferences.edit()
                                .putString(baseContext.getString(R.string.cfg_app_whats_new_page_confirmed_version),
                                        baseContext.getString(R.string.whats_new_version))
                                .apply();
                        installation.whatsNewStatus = Installation.FirstRunSetupStatus.COMPLETED;
                    }
        
                    boolean mapsDownloaded = false;
                    boolean downloaderReported = false;
                    // Loops until the data set has map data, sending NO_DATA each time; on a first
                    // install, the downloader start goes to analytics once.
                    while (!getInstallation().hasMapData(NavigatorApplication.this, getDataSet()))
                    {
                        LogCore.instance.info("Init - no map data, starting downloader");
                        if (needsInitialSetup && !downloaderReported)
                        {
                            Headquarters.logValue("mpfc_initial_setup", "downloader_started");
                            downloaderReported = true;
                        }
                        notifyInitHandlers(InitMsg.NO_DATA);
                        waitForSignal();
                        LogCore.instance.info("Init - no map data, downloader finished");
                        mapsDownloaded = true;
                    }
                    if (needsInitialSetup)
                    {
                        Headquarters.logValue("mpfc_initial_setup", "downloader_finished");
                    }
            
                    // When maps were downloaded, the core is cleaned and started again; this
                    // second start has no lock file around it.
                    if (mapsDownloaded)
                    {
                        LogCore.instance.info("Init - some maps downloaded, can go on");
                        notifyInitHandlers(InitMsg.CORE_START);
                        LogCore.instance.info("Init - cleaning core");
                        Core.clean();
                        LogCore.instance.info("Init - initializing core started");
                        initCore(language);
                        LogCore.instance.info("Init - initializing core finished");
                    }
                    
                    notifyInitHandlers(InitMsg.CORE_FINISHED);

                    // Loops until a navigation sound is installed, sending NO_SOUND each time.
                    while (!getInstallation().hasNavigationSound())
                    {
                        LogCore.instance.info("Init - no navigation sound, starting downloader");
                        notifyInitHandlers(InitMsg.NO_SOUND);
                        waitForSignal();
                        LogCore.instance.info("Init - no navigation sound, downloader finished");
                    }
        
                    boolean showDialog = preferences.getBoolean(getString(R.string.cfg_show_osm_warning), true);
                    // The OSM warning needs the flavour to allow it, an OSM data set and
                    // cfg_show_osm_warning, and it appears once per process.
                    if (!osmWarningShown && Flavors.showsOsmWarning(getBaseContext()) && isOsmDataSet() && showDialog)
                    {
                        LogCore.instance.info("Init - showing OSM info starting");
                        osmWarningShown = true;
                        notifyInitHandlers(InitMsg.OSM_WARNING);
                        waitForSignal();
                        LogCore.instance.info("Init - showing OSM info finished");
                    }
        
                    LogCore log2 = LogCore.instance;
                    log2.info("Init - initializing services started");
                    notifyInitHandlers(InitMsg.SERVICES_START);
        
                    log2.info("Init - initializing engines");
                    // Order matters: initEngines creates routing and map, which the voice setup
                    // and the online services use, and it loads the favourites the shortcuts read.
                    initEngines();

                    log2.info("Init - setting up navigation voice");
                    setupNavigationVoice();

                    log2.info("Init - initializing online services");
                    initOnlineServices();

                    log2.info("Init - setting up dynamic shortcuts");
                    updateShortcuts();
        
                    notifyInitHandlers(InitMsg.SERVICES_FINISHED);
                    log2.info("Init - initializing services finished");
                }

                LogCore log = LogCore.instance;
                log.info("Init - initializing coordinate format");
                // Applies to both init paths: a stored 1 selects DM, 2 selects DMS, and anything
                // else D. The stored value must be numeric.
                int coordType = Integer.parseInt(preferences.getString(getString(R.string.cfg_mpv_coord_type), Integer.toString(0)));
                if (coordType == 1)
                {
                    Format.coordType = Format.CoordType.DM;
                }
                else if (coordType == 2)
                {
                    Format.coordType = Format.CoordType.DMS;
                }
                else
                {
                    Format.coordType = Format.CoordType.D;
                }

                if (!isReInit)
                {
                    log.info("Init - checking counters");
                    String startCounterKey = getString(R.string.cfg_start_counter);
                    String firstStartKey = getString(R.string.cfg_first_start_time);
                    // startCount is the count before this start; the stored value becomes one
                    // higher.
                    int startCount = preferences.getInt(startCounterKey, 0);
                    preferences.edit().putInt(startCounterKey, startCount + 1).apply();
                    if (!preferences.contains(firstStartKey))
                    {
                        preferences.edit().putLong(firstStartKey, System.currentTimeMillis()).apply();
                    }
                    boolean hasTtData = getBillingHelper().hasTtData(false);

                    // offers are shown from the 10th start on, alternating every 5 starts
                    if (startCount > 9)
                    {
                        // From startCount 10 on, offers alternate: counts ending in 0 may get the
                        // TT offer and counts ending in 5 the premium one, each only when its
                        // other conditions hold. For example, 10, 20 and 30 check TT, 15 and 25
                        // check premium, and 12 gets neither here.
                        if (!hasTtData && Flavors.canOfferTtData(getBaseContext()) && startCount % 10 == 0
                                && isOsmDataSet() && Core.isTtDataLocked())
                        {
                            initAction = InitAction.OFFER_TT;
                        }
                        else if (Flavors.canOfferPremium(getBaseContext()) && startCount % 10 == 5
                                && getBillingHelper().isEnabled()
                                && preferences.getBoolean(getString(R.string.cfg_show_premium_ad), true)
                                && !getBillingHelper().isPremium(NavigatorApplication.this))
                        {
                            initAction = InitAction.OFFER_PREMIUM;
                        }
                    }
                    // An active discount forces OFFER_TT; the analytics value names the chosen
                    // offer and the install age.
                    if (Discounts.getDiscount() > 0)
                    {
                        initAction = InitAction.OFFER_TT;
                        Headquarters.logValue("mpfc_offer_discount", "Installed " + installedDays + " days ago");
                    }
                    else if (initAction == InitAction.OFFER_TT)
                    {
                        Headquarters.logValue("mpfc_offer_tt_data", "Installed " + installedDays + " days ago");
                    }
                    else if (initAction == InitAction.OFFER_PREMIUM)
                    {
                        Headquarters.logValue("mpfc_offer_premium", "Installed " + installedDays + " days ago");
                    }
                    else
                    {
                        Headquarters.logValue("mpfc_offer_none", "Installed " + installedDays + " days ago");
                    }
                    // On an even start count during a sale, the shop sale is offered when no TT or
                    // premium offer was chosen.
                    if (Discounts.isSaleActive() && startCount % 2 == 0)
                    {
                        if (initAction != InitAction.OFFER_TT && initAction != InitAction.OFFER_PREMIUM)
                        {
                            initAction = InitAction.OFFER_ESHOP_SALE;
                        }
                    }

                    // Runs once, guarded by cfg_default_vehicle_type_set. It selects the first
                    // vehicle profile whose type matches the stored vehicle type, or the flavour's
                    // default type when none is stored. The flag is set even when no profile
                    // matched.
                    if (!preferences.getBoolean(getString(R.string.cfg_default_vehicle_type_set), false))
                    {
                        Vehicles.VehicleType vehicleType = Flavors.toVehicleType(preferences.getString(
                                getString(R.string.pref_vehicle_profiles_header),
                                Flavors.vehicleTypeName(Flavors.getDefaultVehicleType(getBaseContext()))));
                        Vehicles vehicles = VehiclesProfile.getInstance().getVehicles(getBaseContext());
                        for (int i = 0; i < vehicles.getVehicleCount(); i++)
                        {
                            if (vehicles.getVehicleParams(i).type == vehicleType)
                            {
                                VehiclesProfile.getInstance().selectProfile(vehicles.getVehicleParams(i).title, false);
                                break;
                            }
                        }
                        preferences.edit().putBoolean(getString(R.string.cfg_default_vehicle_type_set), true).apply();
                        log = LogCore.instance;
                        log.info("Init - choosing vehicle finished");
                    }
                }

                // Only a full init sends the final notices; a re-init ends with a log line only.
                if (!isReInit)
                {
                    log.info("Init - finalizing the process");
                    notifyInitHandlers(InitMsg.INIT_FINALIZE);
                    notifyInitHandlers(InitMsg.INIT_COMPLETE);
                }
                // Both flags change together at the end, and a re-init sets initialized again.
                initialized = true;
                initializing = false;
                if (!isReInit)
                {
                    log.info("Init - initialization finished");
                    return;
                }
                log.info("Init - re-initialization finished");
            }
            catch (Exception ex)
            {
                try
                {
                    LogCore l = LogCore.instance;
                    if (l != null)
                    {
                        l.exception(ex);
                    }
                    ex.printStackTrace();
                    Activity activity = MapActivity.instance;
                    // The error is shown in a dialog only while the map activity is alive;
                    // otherwise, or if posting the dialog fails, killProcess runs.
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                    {
                        activity.runOnUiThread(new CrashOnInitDialogRunnable(this, activity));
                    }
                    else
                    {
                        killProcess();
                    }
                }
                catch (Exception ignored)
                {
                    killProcess();
                }
            }
        }
    }
    
    /**
     * Notices to msgHandler, in START and FINISH pairs around NMEA playback, CHECK4KEY, engine
     * restarts and data moves, plus APP_RESTART.
     */
    public enum Msg
    {
        NMEA_START,
        NMEA_FINISH,
        CHECK4KEY_START,
        CHECK4KEY_FINISH,
        RESTART_ENGINES_START,
        RESTART_ENGINES_FINISH,
        MOVE_START,
        MOVE_FINISH,
        APP_RESTART
    }

    /**
     * Callbacks of runKeyCheck: onStart runs on the caller's thread and the others on the worker
     * thread, except that a forced free key calls onFinished(false) directly on the caller's
     * thread.
     */
    public interface CheckKeyHandler
    {
        void onException(Exception e);
        boolean onKeyChecked(String key, String keyJson);
        void onFinished(boolean updated);
        /**
         * reason 1 means no usable answer; other values are the server's error-code.
         */
        void onError(int reason);
        void onStart();
    }
    
    /**
     * Screen layout named by the layout_info resource; getLayoutType does the mapping.
     */
    public enum LayoutType
    {
        UNKNOWN,
        MOBILE,
        MOBILE_LANDSCAPE,
        TABLET,
        TABLET_LANDSCAPE
    }

    /**
     * Receives the raw JSON answer of requestMasterKey on its worker thread.
     */
    public interface HandleMasterKeyListener
    {
        void onKeyReceived(JSONObject accounting);
    }

    /**
     * Called on the worker thread when requestMasterKey got no usable answer.
     */
    public interface HandleMasterKeyErrorListener
    {
        void onKeyError();
    }
    
    /**
     * Result of handleKeyResponse: onErrorCode for a missing answer (code 1) or a server error,
     * onSuccess otherwise.
     */
    public interface HandleKeyListener
    {
        void onErrorCode(int code, String message);

        void onSuccess();
    }
    
    /**
     * Receives InitMsg notices on the init thread while handlersLock is held. For the messages
     * that make the thread wait, the handler must arrange a later wakeWaiters call, and any screen
     * work must be moved to the main thread.
     */
    public interface InitHandler
    {
        void onInitMessage(InitMsg msg);
    }
}
