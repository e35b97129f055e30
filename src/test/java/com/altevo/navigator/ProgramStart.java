package com.altevo.navigator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: Robolectric creates the Application and launches the manifest's launcher activity;
 * start-up runs against the stand-in servers of stubs/ as a new user answers it (FirstStart); then the map is
 * opened from the menu. Prints the steps and what the screen shows, and draws the window to target/start-menu.png
 * and target/start-map.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-hdpi")
public class ProgramStart
{
    @Test
    public void start() throws IOException
    {
        FirstStart start = new FirstStart();
        try
        {
            MapActivity activity = start.firstStart();
            System.out.println("START-UP STEPS: " + start.steps);
            report(activity, "menu");
            activity.findViewById(R.id.menu_map).performClick();
            FirstStart.idle();
            report(activity, "map");
        }
        finally
        {
            start.close();
            start.server.stop(0);
        }
    }

    private static void report(MapActivity activity, String name) throws IOException
    {
        View window = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + MapActivity.fragmentsManager.getCurrentScreen() + ":" + FirstStart.viewTree(window, "  "));
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to target/start-" + name + ".png");
    }
}
