package com.altevo.navigator.otis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.TrafficServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Traffic: the traffic server refuses the licence, traffic is switched off and the tools' traffic button offers to buy it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficLicenceTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void refusedLicenceSwitchesTrafficOffAndTheTrafficToolOffersToBuyIt()
    {
        TrafficServer.register(start.server, new File("stubs/com/altevo/stubs/servers/traffic/situations.txt"));
        MapActivity activity = start.firstStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString(activity.getString(R.string.cfg_otis_server_address), "http://127.0.0.1")
                .putString(activity.getString(R.string.cfg_otis_server_port), Integer.toString(start.server.getAddress().getPort()))
                .putBoolean(activity.getString(R.string.cfg_nav_otis_enabled), true).commit();

        ServerCommunication server = new ServerCommunication(activity, "client");
        assertFalse(server.initializeServerConnection(activity, activity.getPackageName(), new ArrayList<>()));
        assertEquals(Otis.LicenseStatus.NOT_LICENSED, Otis.getLicenseStatus());
        assertFalse(prefs.getBoolean(activity.getString(R.string.cfg_nav_otis_enabled), true));

        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        tools.findViewById(R.id.tools_otis).performClick();
        FirstStart.idle();
        Dialog question = ShadowDialog.getLatestDialog();
        TextView message = question.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.otis_server_result_question_buy), message.getText().toString());
    }
}
