package com.altevo.navigator.mapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The map manager in delete mode: the chosen map data is deleted after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /**
     * The map manager in a mode, as MapActivity.startMapManager starts it once its check has passed (the tools dialog's
     * way there stops on the NMEA replay check: NavigatorApplication.ioManager is null after the start).
     */
    static MapManagerActivity openMapManager(MapActivity activity, String mode)
    {
        Intent intent = new Intent(activity, MapManagerActivity.class).putExtra(activity.getString(R.string.extra_mode), mode);
        return Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
    }

    /** Runs the screen, confirming what it asks, until done. */
    void waitFor(MapManagerActivity manager, BooleanSupplier done, String what)
    {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(what + FirstStart.viewTree(manager.getWindow().getDecorView(), ""));
            FirstStart.idle();
            start.answerDialog();
        }
    }

    static boolean shown(MapManagerActivity manager, int page)
    {
        View v = manager.findViewById(page);
        return v != null && v.isShown();
    }

    /** The row's check box of the region shown with caption. */
    static CheckBox box(View view, String caption)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            boolean hasCaption = false;
            CheckBox found = null;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View child = group.getChildAt(i);
                if (child instanceof CheckBox)
                    found = (CheckBox) child;
                if (child instanceof TextView && ((TextView) child).getText().toString().contains(caption))
                    hasCaption = true;
            }
            if (found != null && hasCaption)
                return found;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                CheckBox box = box(group.getChildAt(i), caption);
                if (box != null)
                    return box;
            }
        }
        return null;
    }

    @Test
    public void deleteRemovesTheChosenMapDataAfterConfirmation()
    {
        MapActivity activity = start.firstStart();
        File maps = NavigatorApplication.instance.getInstallation().getMapsDir();
        String[] before = maps.list((d, n) -> n.endsWith(".mca"));
        MapManagerActivity manager = openMapManager(activity, "DELETE");
        waitFor(manager, () -> shown(manager, R.id.downloader_remove_data_page1), "no delete list");
        ListView list = manager.findViewById(R.id.regionsListView);
        waitFor(manager, () -> list.getChildCount() > 0, "empty delete list");
        CheckBox voice = box(list, "sound_en");
        assertNotNull(FirstStart.viewTree(list, ""), voice);
        voice.performClick();
        FirstStart.idle();
        manager.findViewById(R.id.downloader_remove_data_page1).findViewById(R.id.actionButton).performClick();
        FirstStart.idle();
        start.answerDialog();
        waitFor(manager, () -> shown(manager, R.id.downloader_remove_data_page3), "no delete results");

        assertFalse(new File(maps, "sound_en.mca").exists());
        assertEquals(before.length - 1, maps.list((d, n) -> n.endsWith(".mca")).length);
        manager.findViewById(R.id.downloader_remove_data_page3).findViewById(R.id.actionButton).performClick();
        FirstStart.idle();
        assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra(manager.getString(R.string.extra_restart), false));
    }
}
