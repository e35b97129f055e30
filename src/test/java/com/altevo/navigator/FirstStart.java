package com.altevo.navigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.CoreServers;
import com.altevo.stubs.servers.MapDataServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
final class FirstStart
{
    static final long TIMEOUT_MS = 60_000;

    final HttpServer server;
    final List<String> steps = new ArrayList<>();
    ActivityController<MapActivity> controller;

    FirstStart()
    {
        try
        {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        MapDataServer.register(server, MapDataServer.defaultDataDir());
        CoreServers.register(server);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.cfg_server_base_url), "http://127.0.0.1:" + server.getAddress().getPort())
                .apply();
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Starts the launcher activity and answers start-up until it is complete. */
    MapActivity firstStart()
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
        }
        idle();
        return activity;
    }

    void close()
    {
        server.stop(0);
        if (controller != null)
            controller.pause().stop().destroy();
    }

    static void idle()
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
        String name = started.intent.getComponent() == null ? "" : started.intent.getComponent().getClassName();
        steps.add(name);
        Activity screen;
        if (name.equals(NavigatorInitialSetup.class.getName()))
            screen = initialSetup(started.intent);
        else if (name.equals(NavigatorPermissions.class.getName()))
            screen = permissions(started.intent);
        else if (name.equals(MapManagerActivity.class.getName()))
            screen = downloadFirstRegion(started.intent);
        else
            throw new AssertionError("start-up opened " + started.intent + "; steps: " + steps);
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private Activity initialSetup(Intent intent)
    {
        NavigatorInitialSetup setup = Robolectric.buildActivity(NavigatorInitialSetup.class, intent).setup().get();
        idle();
        setup.findViewById(R.id.buttonContinue).performClick();
        idle();
        return setup;
    }

    private Activity permissions(Intent intent)
    {
        NavigatorPermissions screen = Robolectric.buildActivity(NavigatorPermissions.class, intent).setup().get();
        idle();
        screen.findViewById(R.id.permissionBtn).performClick();
        idle();
        // the system's permission dialog: the user allows each request the screen makes
        for (int i = 0; i < 5 && !screen.isFinishing(); i++)
        {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request == null)
                break;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
            answerDialog();
        }
        return screen;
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
                throw new AssertionError("no region list");
            idle();
            regions = manager.findViewById(R.id.regionsExpandableListView);
        }
        regions.expandGroup(0);
        idle();
        regions.performItemClick(regions.getChildAt(1), 1, regions.getExpandableListAdapter().getChildId(0, 0));
        idle();
        ((ViewGroup) manager.findViewById(R.id.downloader_page2)).findViewById(R.id.actionButton).performClick();
        idle();
        answerDialog();
        while (!manager.isFinishing())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("download did not finish");
            idle();
            View page4 = manager.findViewById(R.id.downloader_page4);
            if (page4 != null && page4.getVisibility() == View.VISIBLE)
                page4.findViewById(R.id.actionButton).performClick();
        }
        return manager;
    }

    /** Confirms the dialog on top, if any. */
    private void answerDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return;
        steps.add("dialog");
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
