/*
 * Drives the colour-scheme editor reached through Settings, Map appearance, using the dialog menus
 * of its schemes. act taps a scheme row and then an entry of the menu that opens, by position;
 * type fills the first EditText of the top dialog and confirms it; next builds whatever activity a
 * screen started last. Results are checked in the holder's user style file, in the default shared
 * preferences, and in the colour the map paints. openEditor keeps the map activity in map, and
 * mapBackground draws that activity, so a test that uses mapBackground must open the editor
 * through openEditor first.
 */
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

import java.io.File;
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
        // The latest dialog must be an AlertDialog that is still showing; otherwise the test fails
        // here.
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
        // The count is read before the click, which may close the menu.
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
        // Opening the editor also finishes the settings screen.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SchemeEditorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        SchemeEditorActivity editor = Robolectric.buildActivity(SchemeEditorActivity.class, started).setup().get();
        // Calls idle for up to 10 seconds until the list has an adapter and the holder reports
        // ready. On timeout the loop simply ends, and the assertion after it fails.
        long end = System.currentTimeMillis() + 10_000;
        while ((editor.list.getAdapter() == null || !editor.holder.ready) && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertNotNull(editor.list.getAdapter());
        int schemes = editor.list.getAdapter().getCount();
        int original = -1;
        // The built-in scheme is recognised by its id "default"; if several rows match, the last
        // one is kept.
        for (int i = 0; i < schemes; i++)
            if (((Scheme) editor.list.getAdapter().getItem(i)).id.equals("default"))
                original = i;
        assertTrue(original >= 0);
        DataHolder holder = editor.holder;

        // the built-in scheme offers no delete
        assertEquals(6, act(editor, original, 1));
        // Entry 1 asks for a name, and the copy appears as one more row.
        type("My roads");
        assertEquals(schemes + 1, editor.list.getAdapter().getCount());
        int copy = row(editor, "My roads");
        assertTrue(copy >= 0);
        // The id is kept because renaming changes only the name, and the day preference stores the
        // id.
        String id = ((Scheme) editor.list.getAdapter().getItem(copy)).id;

        // The copy's menu has 7 entries, one more than the built-in scheme's 6, and that extra
        // entry is delete.
        assertEquals(7, act(editor, copy, 2));
        type("Night roads");
        copy = row(editor, "Night roads");
        assertTrue(copy >= 0);
        // The stored file must hold the new name and no longer hold the old one.
        String stored = new String(Files.readAllBytes(holder.getUserStyleFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("Night roads"));
        assertFalse(stored.contains("My roads"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        // Entry 4 stores the copy's id as the day colour scheme.
        act(editor, copy, 4);
        assertEquals(id, prefs.getString(editor.getString(R.string.cfg_mpv_day_color_scheme), null));

        // Entry 6 deletes the copy after its question. The row count returns to its first value,
        // the day preference is removed, and the name is gone from the file.
        act(editor, copy, 6);
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals(schemes, editor.list.getAdapter().getCount());
        assertEquals(-1, row(editor, "Night roads"));
        assertFalse(prefs.contains(editor.getString(R.string.cfg_mpv_day_color_scheme)));
        assertFalse(new String(Files.readAllBytes(holder.getUserStyleFile().toPath()), StandardCharsets.UTF_8).contains("Night roads"));
    }

    /**
     * Set by openEditor and drawn by mapBackground.
     */
    private com.altevo.navigator.map.MapActivity map;

    /** Settings → Map appearance → the scheme editor, with its schemes read. */
    private SchemeEditorActivity openEditor()
    {
        DataHolder.instance = null; // each test's app is a new process: the holder of an earlier test's app is not its own
        map = start.firstStart();
        SettingsActivity settings = SettingsTest.openSettings(map);
        SettingsTest.header(settings, "Map appearance").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        screen.findPreference(settings.getString(R.string.cfg_scheme_editor)).performClick();
        FirstStart.idle();
        // Builds the editor from the activity that the scheme editor preference started.
        SchemeEditorActivity editor = Robolectric.buildActivity(SchemeEditorActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while ((editor.list.getAdapter() == null || !editor.holder.ready) && System.currentTimeMillis() < end)
            FirstStart.idle();
        // Unlike the first test, this checks readiness itself, so a timeout fails here.
        assertTrue(editor.holder.ready);
        return editor;
    }

    /** The activity a screen started last, built as Android would. */
    private static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> next(android.app.Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        FirstStart.idle();
        return controller;
    }

    /** Taps the row of the categories list with that label and opens the editor of its model. */
    private static EditActivity editModel(CategoriesActivity categories, String label)
    {
        android.widget.ListView list = categories.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().endsWith(label))
            {
                list.performItemClick(null, i, i);
                FirstStart.idle();
                return next(categories, EditActivity.class).get();
            }
        throw new AssertionError("no category " + label);
    }

    /** Taps a row of a pattern or surrounding picker. */
    private static void pick(android.app.Activity picker, int row)
    {
        android.widget.ListView list = picker.findViewById(R.id.list);
        assertTrue(row >= 0 && row < list.getAdapter().getCount());
        list.getAdapter().getView(row, null, list).performClick();
        FirstStart.idle();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aColourPatternAndSurroundingChosenInTheEditorAreStored() throws Exception
    {
        SchemeEditorActivity editor = openEditor();
        act(editor, row(editor, "Default"), 0);
        org.robolectric.android.controller.ActivityController<CategoriesActivity> categories = next(editor, CategoriesActivity.class);
        DataHolder holder = editor.holder;

        // water: a new fill colour from the colour dialog, then a raster pattern
        EditActivity edit = editModel(categories.get(), "Water");
        // The expected stored value below is #FF123456: FF in front of the three bytes set here.
        colour(edit.fillColorButton, 0x12, 0x34, 0x56);
        edit.mainDrawerView.performClick();
        FirstStart.idle();
        PatternActivity patterns = next(edit, PatternActivity.class).get();
        // Finds the index of the pattern named "hatch" among the filtered patterns, keeping the
        // last match. If there is none, the index stays -1 and pick fails.
        int hatch = -1;
        for (int i = 0; i < PatternActivity.filteredPatterns.size(); i++)
            if (PatternActivity.filteredPatterns.get(i).name.equals("hatch"))
                hatch = i;
        pick(patterns, hatch);

        // town names: a box around the text
        edit = editModel(categories.get(), "Town names");
        edit.mainDrawerView.performClick();
        FirstStart.idle();
        // The row picked is Box's position in the Surrounding enum's order, which is the order the
        // picker's rows are expected to follow.
        pick(next(edit, SurroundingActivity.class).get(), java.util.Arrays.asList(com.altevo.navigator.scheme_editor.drawers.TextDrawer.Surrounding.values()).indexOf(com.altevo.navigator.scheme_editor.drawers.TextDrawer.Surrounding.Box));

        categories.pause().resume(); // back from the editor
        String stored = new String(Files.readAllBytes(holder.getUserStyleFile().toPath()), StandardCharsets.UTF_8);
        // Each drawer is stored on its own line, which is found by its prefix, and its settings
        // are checked as key=value text.
        String water = line(stored, "drawer water ");
        assertTrue(water, water.contains("fill=#FF123456") && water.contains("pattern=hatch"));
        assertTrue(stored, line(stored, "drawer town_label ").contains("surrounding=Box"));
    }

    @Test
    public void aRecycledSurroundingRowShowsItsOwnSurrounding() throws Exception
    {
        SchemeEditorActivity editor = openEditor();
        act(editor, row(editor, "Default"), 0);
        EditActivity edit = editModel(next(editor, CategoriesActivity.class).get(), "Town names");
        edit.mainDrawerView.performClick();
        FirstStart.idle();
        SurroundingActivity picker = next(edit, SurroundingActivity.class).get();

        // the list scrolls: the row of the first surrounding is reused for the third
        android.widget.ListView list = picker.findViewById(R.id.list);
        // Builds row 2 with the view made for row 0 passed in as convertView, as a scrolling
        // ListView does. The reused row must show row 2's label, in the form "<surrounding
        // text>-<label>", and row 2's surrounding in its sample.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals(picker.getString(R.string.scheme_text_surrounding) + "-" + SurroundingActivity.surroundings[2].label,
                ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(SurroundingActivity.surroundings[2], ((com.altevo.navigator.scheme_editor.views.DrawerView) row.findViewById(R.id.sample)).surrounding);
    }

    @Test
    public void aSchemeIsExportedForSharingAndSetAsTheNightScheme() throws Exception
    {
        SchemeEditorActivity editor = openEditor();
        int original = row(editor, "Default");
        String id = ((Scheme) editor.list.getAdapter().getItem(original)).id;

        // Entry 3 shares the scheme. The chooser must wrap an ACTION_SEND intent whose stream ends
        // in navigator.mtheme, and the file in the data dir must start the scheme with "scheme
        // <id> Default" and hold a Roads category.
        act(editor, original, 3);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("navigator.mtheme"));
        String theme = new String(Files.readAllBytes(new java.io.File(editor.holder.application.getInstallation().dataDir, "navigator.mtheme").toPath()), StandardCharsets.UTF_8);
        assertTrue(theme.contains("scheme " + id + " Default"));
        assertTrue(theme.contains("category Roads"));

        // Entry 5 stores the scheme's id as the night colour scheme.
        act(editor, original, 5);
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(editor).getString(editor.getString(R.string.cfg_mpv_night_color_scheme), null));
    }

    /** Sets the colour dialog that the button opens to the red, green and blue given. */
    private static void colour(View button, int red, int green, int blue)
    {
        button.performClick();
        FirstStart.idle();
        AlertDialog colours = topDialog();
        java.util.List<android.widget.SeekBar> bars = new java.util.ArrayList<>();
        collect(colours.getWindow().getDecorView(), bars);
        assertEquals(4, bars.size());
        bars.get(1).setProgress(red);
        bars.get(2).setProgress(green);
        bars.get(3).setProgress(blue);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    /** The background colour that the map paints. */
    private int mapBackground()
    {
        map.onMenuItemAction(R.id.menu_map);
        FirstStart.idle();
        int[] drawn = new int[1];
        com.altevo.navigator.map.MapUser.mapFragment().mapView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawColor(int color)
            {
                drawn[0] = color;
            }
        });
        return drawn[0];
    }

    @Test
    public void aSchemeMadeInTheEditorOrOpenedFromAFileColoursTheMapAndIsAmongTheMapColours() throws Exception
    {
        // a copy of Default with a sand background, used by day
        SchemeEditorActivity editor = openEditor();
        act(editor, row(editor, "Default"), 1);
        type("Bar sand");
        int copy = row(editor, "Bar sand");
        act(editor, copy, 0);
        org.robolectric.android.controller.ActivityController<CategoriesActivity> categories = next(editor, CategoriesActivity.class);
        // The Background model's frame colour button sets the colour that the map is expected to
        // paint as its background.
        colour(editModel(categories.get(), "Background").frameColorButton, 0xE0, 0xC8, 0x90);
        categories.pause().resume(); // back from the editor
        act(editor, copy, 4);
        assertEquals(0xFFE0C890, mapBackground());

        // a theme file opened with the app and chosen for the day
        File theme = new File(new File(map.getCacheDir(), "downloads"), "sunny.mtheme");
        theme.getParentFile().mkdirs();
        // A minimal theme: a scheme line, then one drawer line carrying the background colour
        // expected from the map below.
        Files.write(theme.toPath(), "scheme sunny Sunny\ndrawer map OverAll background=#FFFFF0A0 horizon=#FFB0D0F0\n".getBytes(StandardCharsets.UTF_8));
        // The file arrives as an ACTION_VIEW intent, as if it were opened with the app. comeBack
        // resumes the map so that it handles the intent.
        map.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(theme)));
        com.altevo.navigator.map.MapUser.comeBack(start);
        com.altevo.navigator.map.MapUser.waitFor("the day, night or none question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3);
        // Entry 0 of the three-entry question is picked; the map must then paint the file's
        // background.
        topDialog().getListView().performItemClick(null, 0, 0);
        com.altevo.navigator.map.MapUser.waitFor("the sunny map", () -> mapBackground() == 0xFFFFF0A0);

        // both among the day schemes of the map colours, the theme chosen
        map.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        SettingsActivity settings = SettingsTest.openSettings(map);
        SettingsTest.header(settings, "Map appearance").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Opens the Map colours preference inside Map appearance; its dialog fragment is then
        // searched for among the settings' fragments.
        for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++)
            if ("Map colours".contentEquals(screen.getPreferenceScreen().getPreference(i).getTitle()))
                screen.getPreferenceScreen().getPreference(i).performClick();
        FirstStart.idle();
        com.altevo.navigator.preferences.MapColorsDialogFragment colours = null;
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof com.altevo.navigator.preferences.MapColorsDialogFragment)
                colours = (com.altevo.navigator.preferences.MapColorsDialogFragment) f;
        // The theme from the file must be the selected day scheme, and the editor's copy must be
        // among the choices.
        assertEquals("sunny", colours.daySpinner.getSelectedItem());
        android.widget.SpinnerAdapter days = colours.daySpinner.getAdapter();
        java.util.List<Object> names = new java.util.ArrayList<>();
        for (int i = 0; i < days.getCount(); i++)
            names.add(days.getItem(i));
        assertTrue(names.toString(), names.contains("Bar sand"));
    }

    private static String line(String text, String start)
    {
        for (String l : text.split("\n"))
            if (l.startsWith(start))
                return l;
        throw new AssertionError("no line " + start + " in " + text);
    }

    private static void collect(View view, java.util.List<android.widget.SeekBar> bars)
    {
        if (view instanceof android.widget.SeekBar)
            bars.add((android.widget.SeekBar) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), bars);
    }
}
