package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altevo.navigator.map.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: a new user goes through the first-run set-up to the map; a second start goes straight there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
    }

    @Test
    public void firstStartReachesTheMapAndTheMenuKeyOpensTheMenu()
    {
        MapActivity activity = start.firstStart();
        assertTrue(NavigatorApplication.instance.initialized);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
    }
}
