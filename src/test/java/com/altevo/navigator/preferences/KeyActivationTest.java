package com.altevo.navigator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product key dialog of the map manager (USB import): the key server (its stand-in) refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class KeyActivationTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** The map manager's download page (the intent of MapActivity.startMapManager), with its USB import button, which needs a key. */
    private MapManagerActivity openMapManager()
    {
        MapActivity activity = start.firstStart();
        Intent intent = new Intent(activity, MapManagerActivity.class).putExtra(activity.getString(R.string.extra_mode), "DOWNLOAD");
        MapManagerActivity manager = Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
        View button = null;
        long end = System.currentTimeMillis() + 10_000;
        while ((button == null || !button.isShown()) && System.currentTimeMillis() < end)
        {
            FirstStart.idle();
            start.answerDialog();
            button = manager.findViewById(R.id.usbStickImportButton);
        }
        assertTrue(start.steps + FirstStart.viewTree(manager.getWindow().getDecorView(), ""), button != null && button.isShown());
        return manager;
    }

    private static KeyInsertDialogFragment enterKey(MapManagerActivity manager, String key)
    {
        manager.findViewById(R.id.usbStickImportButton).performClick();
        FirstStart.idle();
        KeyInsertDialogFragment dialog = null;
        for (Fragment f : manager.getSupportFragmentManager().getFragments())
            if (f instanceof KeyInsertDialogFragment)
                dialog = (KeyInsertDialogFragment) f;
        for (int i = 0; i < 5; i++)
            dialog.keyParts[i].setText(key.substring(Math.min(key.length(), i * 5), Math.min(key.length(), i * 5 + 5)));
        dialog.activateButton.performClick();
        FirstStart.idle();
        return dialog;
    }

    @Test
    public void aRefusedKeyShowsTheServersErrorAndActivatesNothing()
    {
        MapManagerActivity manager = openMapManager();
        String[] codes = NavigatorApplication.instance.getInstallation().getActivationCodes();
        KeyInsertDialogFragment dialog = enterKey(manager, "ABCDEFGHJKLMNPQRSTUVWXYZ2");
        long end = System.currentTimeMillis() + 10_000;
        while (!dialog.activateButton.isEnabled() && System.currentTimeMillis() < end)
            FirstStart.idle();
        String shown = dialog.resultText.getText().toString();
        assertTrue(shown, shown.contains("no key for this device (2)"));
        assertEquals(View.GONE, dialog.confirmButton.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(manager).getBoolean(manager.getString(R.string.cfg_app_product_key_entered), false));
        assertEquals(java.util.Arrays.toString(codes), java.util.Arrays.toString(NavigatorApplication.instance.getInstallation().getActivationCodes()));
    }

    @Test
    public void aKeyOfTheWrongLengthIsNotSent()
    {
        MapManagerActivity manager = openMapManager();
        KeyInsertDialogFragment dialog = enterKey(manager, "ABCDEFGHJK");
        assertTrue(dialog.activateButton.isEnabled());
        assertTrue(dialog.resultText.getText().toString().contains(manager.getString(R.string.insertkey_wrong_code_message)));
    }

    @Test
    public void aKeyOnTheClipboardIsFilledInAndNoAnswerFromTheKeyServerLetsTheUserRetry() throws Exception
    {
        MapManagerActivity manager = openMapManager();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) manager.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("key", "ABCDEFGHJKLMNPQRSTUVWXYZ2"));
        // the key server does not answer: the address the app uses points at a closed port
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(manager).edit()
                .putString(manager.getString(R.string.cfg_server_base_url), "http://127.0.0.1:" + closed).commit();

        manager.findViewById(R.id.usbStickImportButton).performClick();
        FirstStart.idle();
        KeyInsertDialogFragment dialog = null;
        for (Fragment f : manager.getSupportFragmentManager().getFragments())
            if (f instanceof KeyInsertDialogFragment)
                dialog = (KeyInsertDialogFragment) f;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 5; i++)
            shown.append(dialog.keyParts[i].getText());
        assertEquals("ABCDEFGHJKLMNPQRSTUVWXYZ2", shown.toString());

        dialog.activateButton.performClick();
        assertFalse(dialog.activateButton.isEnabled());
        long end = System.currentTimeMillis() + 15_000;
        while (!dialog.activateButton.isEnabled() && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertTrue(dialog.activateButton.isEnabled());
        assertTrue(dialog.resultText.getText().toString().contains(manager.getString(R.string.master_key_error)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(manager).getBoolean(manager.getString(R.string.cfg_app_product_key_entered), false));
    }
}
