/*
 * Checks that a licence refusal from the traffic server switches traffic off and turns the tools'
 * traffic button into an offer to buy. startWithTrafficOn is shared with TrafficScreenTest. It
 * registers the stub traffic handlers on the start's server, does a first start, and stores the
 * server address, port and enabled flag in the preferences. It then closes and restarts the app so
 * start-up reads them, and returns once Otis reports NOT_LICENSED. The @After method stops Otis
 * before closing the start and the server.
 */
package com.altevo.navigator.otis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.TrafficServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Traffic: the traffic server refuses the licence, traffic is switched off and the tools' traffic button offers to buy it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficLicenceTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // Otis is stopped first because its loader thread would otherwise keep running into the
        // next test's application.
        Otis.getInstance().stop(true); // the loader thread outlives the test's application
        start.close();
        start.server.stop(0);
    }

    /** A start of a user who switched traffic on in an earlier session: start-up asks the traffic server for the licence, which it refuses. */
    static MapActivity startWithTrafficOn(FirstStart start)
    {
        // The traffic handlers serve the situations from the stub file and must be registered
        // before start-up contacts the server.
        TrafficServer.register(start.server, new File("stubs/com/altevo/stubs/servers/traffic/situations.txt"));
        MapActivity first = start.firstStart();
        // Points traffic at the loopback address on the stub server's port and marks traffic
        // enabled, as an earlier session would have. commit writes these synchronously before the
        // app is closed.
        PreferenceManager.getDefaultSharedPreferences(first).edit().putString(first.getString(R.string.cfg_otis_server_address), "http://127.0.0.1")
                .putString(first.getString(R.string.cfg_otis_server_port), Integer.toString(start.server.getAddress().getPort()))
                .putBoolean(first.getString(R.string.cfg_nav_otis_enabled), true).commit();
        start.close();
        // Only the restarted app reads the stored settings at start-up, which is when it asks the
        // server for the licence.
        MapActivity activity = start.restart();
        // Polls until the loader has the server's answer.
        MapUser.waitFor("the licence answer", () -> Otis.getLicenseStatus() == Otis.LicenseStatus.NOT_LICENSED);
        return activity;
    }

    @Test
    public void refusedLicenceSwitchesTrafficOffAndTheTrafficToolOffersToBuyIt()
    {
        MapActivity activity = startWithTrafficOn(start);
        // The default of true means that a missing key fails too. Only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.cfg_nav_otis_enabled), true));

        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        // The tools menu is a DialogFragment found by its TOOLS tag.
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        tools.findViewById(R.id.tools_otis).performClick();
        FirstStart.idle();
        // With no licence and no purchase, the traffic button opens a question whose message is
        // the buy offer.
        Dialog question = ShadowDialog.getLatestDialog();
        TextView message = question.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.otis_server_result_question_buy), message.getText().toString());
    }
}
