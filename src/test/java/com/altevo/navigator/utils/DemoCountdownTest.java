/*
 * Checks the demo countdown shown by DemoVersionActivity when the demo days are set on the
 * application by hand. open resets demoMode to NOT_A_DEMO and waits up to ten seconds for the
 * activity to decide it again, so each check reads a freshly computed mode. Right after the first
 * start the mode is DEMO with days left; once the stored first-start date is moved forty days
 * back, it must be EXPIRED_DEMO.
 */
package com.altevo.navigator.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The demo countdown: the demo-check server refuses, so the days are counted from the first start kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class DemoCountdownTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void daysLeftFromTheLocalFirstStartThenExpired()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        // what start-up takes from the flavour for a product-key demo
        app.ttDemoDaysLeft = 30;
        // The pro demo is given no days, so only the 30-day countdown decides the mode.
        app.proDemoDaysLeft = 0;

        DemoVersionActivity screen = open();
        assertEquals(NavigatorApplication.DemoMode.DEMO, app.demoMode);
        assertEquals(app.getString(R.string.demo_version_days_left), screen.demoText.getText().toString());

        // 40L keeps the product in long arithmetic: 40 × 24 × 3600 × 1000 = 3,456,000,000, which
        // overflows an int. Forty days is more than the 30 allowed, so the demo has run out.
        String longAgo = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.demo_first_start), longAgo).commit();
        screen = open();
        assertEquals(NavigatorApplication.DemoMode.EXPIRED_DEMO, app.demoMode);
        assertEquals(app.getString(R.string.demo_version_finished), screen.demoText.getText().toString());
    }

    private static DemoVersionActivity open()
    {
        // The reset gives the wait loop below a value to watch for change.
        NavigatorApplication.instance.demoMode = NavigatorApplication.DemoMode.NOT_A_DEMO;
        DemoVersionActivity screen = Robolectric.buildActivity(DemoVersionActivity.class,
                new Intent().putExtra("pro_version.IS_SUBSCRIPTION", false)).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        // The loop stops when the activity has set a mode or when ten seconds have passed,
        // whichever comes first.
        while (NavigatorApplication.instance.demoMode == NavigatorApplication.DemoMode.NOT_A_DEMO && System.currentTimeMillis() < end)
            FirstStart.idle();
        // One more idle lets the text view update after the mode has changed.
        FirstStart.idle();
        return screen;
    }
}
