/*
 * Runs a full first start through FirstStart so the application is initialized, then opens the
 * contact-info activity twice. The first instance gets input without an @, which leaves the error
 * shown and the screen open, then a padded address, which finishes it with RESULT_OK, one recorded
 * registration and the trimmed address in the preferences. The second instance is left by its skip
 * button and finishes cancelled without adding a registration.
 */
package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.CoreServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contact-info screen of the demo: an e-mail address is checked and registered, or the user skips. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest
{
    /**
     * Each test instance gets its own FirstStart, whose constructor starts a local HTTP server on
     * a free port and points cfg_server_base_url at it.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // The map activity is closed before the server stops; stop(0) does not wait for exchanges
        // in progress.
        start.close();
        start.server.stop(0);
    }

    @Test
    public void emailIsCheckedThenRegisteredAndSkipRegistersNothing() throws Exception
    {
        start.firstStart();
        // The list is static and shared with start-up, so it is cleared here to make the counts
        // below refer only to this screen.
        CoreServers.registrations.clear();
        NavigatorAcquireContactInfo screen = Robolectric.buildActivity(NavigatorAcquireContactInfo.class).setup().get();
        screen.contactInfoEditText.setText("driver.example.com");
        screen.okButton.performClick();
        FirstStart.idle();
        assertEquals(View.VISIBLE, screen.errorTextView.getVisibility());
        // The rejected input keeps the screen open.
        assertFalse(screen.isFinishing());

        screen.contactInfoEditText.setText(" driver@example.com ");
        // Editing the text hides the error again before any click.
        assertEquals(View.GONE, screen.errorTextView.getVisibility());
        screen.okButton.performClick();
        // The registration may take several looper passes, so the loop pumps the looper until the
        // activity finishes or 10 s pass; a timeout then shows up as a wrong result code below.
        long end = System.currentTimeMillis() + 10_000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, CoreServers.registrations.size());
        // The spaces typed around the address are not in the sent value.
        assertEquals("driver@example.com", CoreServers.registrations.get(0).get("mail"));
        assertEquals("AppFirstRunRegistration", CoreServers.registrations.get(0).get("name"));
        assertEquals("driver@example.com", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString(screen.getString(R.string.cfg_subscribed_email), ""));

        NavigatorAcquireContactInfo skipped = Robolectric.buildActivity(NavigatorAcquireContactInfo.class).setup().get();
        skipped.findViewById(R.id.skipButton).performClick();
        FirstStart.idle();
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());
        // Still one, so skipping sent nothing.
        assertEquals(1, CoreServers.registrations.size());
    }
}
