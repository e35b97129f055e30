package com.altevo.navigator.scheme_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator.preferences.SettingsTest;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.scheme_editor.io.Scheme;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Map appearance → colour-scheme editor: clone a scheme, rename the copy, use it by day, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SchemeEditorTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    private static AlertDialog topDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static EditText editText(View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static int row(SchemeEditorActivity editor, String name)
    {
        for (int i = 0; i < editor.list.getAdapter().getCount(); i++)
            if (((Scheme) editor.list.getAdapter().getItem(i)).name.equals(name))
                return i;
        return -1;
    }

    /** Taps a scheme, then an action of its menu; returns the menu's length. */
    private static int act(SchemeEditorActivity editor, int row, int action)
    {
        editor.list.performItemClick(editor.list.getAdapter().getView(row, null, editor.list), row, row);
        FirstStart.idle();
        AlertDialog menu = topDialog();
        int count = menu.getListView().getCount();
        menu.getListView().performItemClick(null, action, action);
        FirstStart.idle();
        return count;
    }

    private static void type(String text)
    {
        AlertDialog input = topDialog();
        editText(input.getWindow().getDecorView()).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    @Test
    public void aClonedSchemeIsRenamedUsedByDayAndDeleted() throws Exception
    {
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        SettingsTest.header(settings, "Map appearance").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        screen.findPreference(settings.getString(R.string.cfg_scheme_editor)).performClick();
        FirstStart.idle();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SchemeEditorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        SchemeEditorActivity editor = Robolectric.buildActivity(SchemeEditorActivity.class, started).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while ((editor.list.getAdapter() == null || !editor.holder.ready) && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertNotNull(editor.list.getAdapter());
        int schemes = editor.list.getAdapter().getCount();
        int original = -1;
        for (int i = 0; i < schemes; i++)
            if (((Scheme) editor.list.getAdapter().getItem(i)).id.equals("default"))
                original = i;
        assertTrue(original >= 0);
        DataHolder holder = editor.holder;

        // the built-in scheme offers no delete
        assertEquals(6, act(editor, original, 1));
        type("My roads");
        assertEquals(schemes + 1, editor.list.getAdapter().getCount());
        int copy = row(editor, "My roads");
        assertTrue(copy >= 0);
        String id = ((Scheme) editor.list.getAdapter().getItem(copy)).id;

        assertEquals(7, act(editor, copy, 2));
        type("Night roads");
        copy = row(editor, "Night roads");
        assertTrue(copy >= 0);
        String stored = new String(Files.readAllBytes(holder.getUserStyleFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("Night roads"));
        assertFalse(stored.contains("My roads"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        act(editor, copy, 4);
        assertEquals(id, prefs.getString(editor.getString(R.string.cfg_mpv_day_color_scheme), null));

        act(editor, copy, 6);
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals(schemes, editor.list.getAdapter().getCount());
        assertEquals(-1, row(editor, "Night roads"));
        assertFalse(prefs.contains(editor.getString(R.string.cfg_mpv_day_color_scheme)));
        assertFalse(new String(Files.readAllBytes(holder.getUserStyleFile().toPath()), StandardCharsets.UTF_8).contains("Night roads"));
    }
}
