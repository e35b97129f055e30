package com.altevo.navigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.whatsnew.NavigatorWhatsNew;
import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.CoreServers;
import com.altevo.stubs.google.BillingServiceStandIn;
import com.altevo.stubs.google.DriveStandIn;
import com.altevo.stubs.servers.MapDataServer;
import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a new user through the program's start, as the manifest's launcher activity runs it: the servers the app
 * calls are the stand-ins of stubs/ on this machine (the app's setting cfg_server_base_url points at them), every
 * screen that start-up opens is answered as a user would (continue the set-up, allow the permissions, choose the
 * free map data, download the first region offered).
 */
public final class FirstStart
{
    static final long TIMEOUT_MS = 90_000;

    public final HttpServer server;
    /** The Drive stand-in's folder: "My Drive" of the signed-in account. */
    public final File drive;
    public final List<String> steps = new ArrayList<>();
    ActivityController<MapActivity> controller;

    public FirstStart()
    {
        try
        {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            drive = java.nio.file.Files.createTempDirectory("drive").toFile();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        MapDataServer.register(server, MapDataServer.defaultDataDir());
        CoreServers.register(server);
        DriveStandIn.register(server, drive);
        server.start();
        if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // what the manifest's library providers do on a device (Robolectric starts none of them)
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);
        if (FirebaseApp.getApps(app).isEmpty())
            FirebaseApp.initializeApp(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.cfg_server_base_url), "http://127.0.0.1:" + server.getAddress().getPort())
                .apply();
        // install-time permissions, which the system grants with the installation
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS, android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.FOREGROUND_SERVICE, android.Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        installStore(app);
    }

    /**
     * The Play Store's billing service, as the billing library finds and binds it: the stand-in of stubs/, selling
     * the products of its catalogue (nothing is owned, every purchase stays unpaid).
     */
    private static void installStore(Application app)
    {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        ComponentName service = new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name);
        try
        {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service), service,
                    new BillingServiceStandIn(new File("stubs/com/altevo/stubs/google/billing_catalogue.txt")));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity and answers start-up until it is complete. */
    public MapActivity firstStart()
    {
        return start();
    }

    /** The program started again after its activity was closed, with the data of the first start. */
    public MapActivity restart()
    {
        NavigatorApplication.instance.appRunning = false;
        NavigatorApplication.instance.initialized = false;
        return start();
    }

    private MapActivity start()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MapActivity.class, launch).setup();
        MapActivity activity = controller.get();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!NavigatorApplication.instance.initialized)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("start-up did not complete; steps: " + steps);
            idle();
            answerStartedActivity(activity);
            answerDialog();
            chooseFreeData(activity);
        }
        idle();
        return activity;
    }

    /** The data-set choice, which start-up shows where the store sells the commercial data: the free data. */
    private void chooseFreeData(MapActivity activity)
    {
        View free = activity.findViewById(R.id.free);
        if (free == null || !free.isShown())
            return;
        steps.add("data set free");
        free.performClick();
        idle();
    }

    public void close()
    {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        try
        {
            Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerStartedActivity(MapActivity activity)
    {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null)
            return;
        String name = started.intent.getComponent() == null ? String.valueOf(started.intent.getAction()) : started.intent.getComponent().getClassName();
        steps.add(name);
        if (name.equals("android.content.pm.action.REQUEST_PERMISSIONS"))
        {
            allowPermissions(activity);
            return;
        }
        // the screen opened comes in front of the map activity, which returns to the front with its result
        controller.pause().stop();
        Activity screen;
        if (name.equals(NavigatorInitialSetup.class.getName()))
            screen = clickThrough(NavigatorInitialSetup.class, started.intent, R.id.buttonContinue);
        else if (name.equals(NavigatorWhatsNew.class.getName()))
            screen = clickThrough(NavigatorWhatsNew.class, started.intent, R.id.okButton);
        else if (name.equals(NavigatorPermissions.class.getName()))
            screen = permissions(started.intent);
        else if (name.equals(MapManagerActivity.class.getName()))
            screen = downloadFirstRegion(started.intent);
        else
            throw new AssertionError("start-up opened " + started.intent + "; steps: " + steps);
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.restart().resume();
        idle();
    }

    /** A screen that the user leaves by its one button. */
    private static Activity clickThrough(Class<? extends Activity> type, Intent intent, int button)
    {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        screen.findViewById(button).performClick();
        idle();
        return screen;
    }

    private Activity permissions(Intent intent)
    {
        NavigatorPermissions screen = Robolectric.buildActivity(NavigatorPermissions.class, intent).setup().get();
        idle();
        screen.findViewById(R.id.permissionBtn).performClick();
        idle();
        for (int i = 0; i < 5 && !screen.isFinishing(); i++)
        {
            allowPermissions(screen);
            answerDialog();
        }
        return screen;
    }

    /** The system's permission dialog: the user allows what the activity asked for last. */
    private static void allowPermissions(Activity activity)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null)
            return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
    }

    /** The map manager that start-up opens when there is no map data: the first region is downloaded. */
    private Activity downloadFirstRegion(Intent intent)
    {
        MapManagerActivity manager = Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        ExpandableListView regions = null;
        while (regions == null || regions.getExpandableListAdapter() == null || regions.getExpandableListAdapter().getGroupCount() == 0)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no region list: " + viewTree(manager.getWindow().getDecorView(), ""));
            idle();
            answerDialog();
            regions = manager.findViewById(R.id.regionsExpandableListView);
        }
        // the first region of each group: a map, the voice, the base map
        for (int group = 0; group < regions.getExpandableListAdapter().getGroupCount(); group++)
        {
            regions.expandGroup(group);
            regions.setSelectedChild(group, 0, true);
            idle();
            int row = regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
            CheckBox region = firstUnchecked(regions.getChildAt(row - regions.getFirstVisiblePosition()));
            if (region != null)
            {
                steps.add("region " + region.getText());
                region.performClick();
                idle();
            }
        }
        ((ViewGroup) manager.findViewById(R.id.downloader_page2)).findViewById(R.id.actionButton).performClick();
        idle();
        answerDialog();
        while (!manager.isFinishing())
        {
            if (System.currentTimeMillis() > end)
            {
                Dialog dialog = ShadowDialog.getLatestDialog();
                throw new AssertionError("download did not finish: " + steps + viewTree(manager.getWindow().getDecorView(), "")
                        + (dialog == null ? "" : viewTree(dialog.getWindow().getDecorView(), "dialog ")));
            }
            idle();
            View page4 = manager.findViewById(R.id.downloader_page4);
            if (page4 != null && page4.getVisibility() == View.VISIBLE)
                page4.findViewById(R.id.actionButton).performClick();
        }
        return manager;
    }

    /** The first box that the user can tick, in the order shown. */
    static CheckBox firstUnchecked(View view)
    {
        if (view instanceof CheckBox && view.isEnabled() && !((CheckBox) view).isChecked())
            return (CheckBox) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                CheckBox box = firstUnchecked(((ViewGroup) view).getChildAt(i));
                if (box != null)
                    return box;
            }
        return null;
    }

    /** The shown views with their texts, one a line, indented by depth. */
    public static String viewTree(View view, String indent)
    {
        StringBuilder out = new StringBuilder("\n").append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0)
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
            out.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE)
                    out.append(viewTree(((ViewGroup) view).getChildAt(i), indent + "  "));
        return out.toString();
    }

    /** Confirms the dialog on top, if it asks something (a progress dialog has nothing to answer). */
    public void answerDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return;
        View ok = null;
        if (dialog instanceof AlertDialog)
            ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        else if (dialog instanceof android.app.AlertDialog)
            ok = ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (ok == null || ok.getVisibility() != View.VISIBLE)
            return;
        steps.add("dialog " + dialog.getClass().getSimpleName());
        ok.performClick();
        idle();
    }
}
