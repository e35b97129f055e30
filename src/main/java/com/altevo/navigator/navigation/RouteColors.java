package com.altevo.navigator.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

/**
 *  Static class that returns actual colors used to draw routes along with helper methods
 */
public class RouteColors
{
    /**
     * Null until the first loadColors call, which allocates three entries and then refills them
     * from preferences on every call.
     */
    public static int[]  routeColors;
    // ============================================================================================

    // Returns color to draw route with given index (indexes wrap around available colors). For negative index returns main (default) color.
    public static int getColor(Context context, int routesIndex)
    {
        loadColors(context);
        // Java's % keeps the sign of the left operand, so negative indexes are handled apart. For
        // example, index 4 maps to entry 1 and index -2 maps to entry 0.
        return (routesIndex >= 0) ? routeColors[routesIndex % routeColors.length] : routeColors[0];
    }

    // Returns hexadecimal representation of color to draw route with given index (indexes wrap around available colors). For negative index returns main (default) color.
    public static String getColorHex(Context context, int routesIndex)
    {
        loadColors(context);

        int color = getColor(context, routesIndex);
        // Opaque colors lose their alpha byte
        if (color > 0xff000000)
            color += 0x1000000;
        else
        if (color == 0xff000000)
            color = 0;

        // Integer.toHexString drops leading zeros, so the result is left-padded to six digits. For
        // example, 0x0750ea gives "750ea", which becomes "0750ea", and 0 becomes "000000".
        String s = Integer.toHexString(color);
        while (s.length() < 6)
            s = "0" + s;
        return s;
    }


    public static void loadColors(Context context)
    {
        if (routeColors == null)
            routeColors = new int[3];

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults apply when the preference is not stored. Entry 0 is also the color returned for
        // negative indexes.
        routeColors[0] = sp.getInt(context.getString(R.string.cfg_map_route_alt0_color), 0xff9802fa);
        routeColors[1] = sp.getInt(context.getString(R.string.cfg_map_route_alt1_color), 0xff077c48);
        routeColors[2] = sp.getInt(context.getString(R.string.cfg_map_route_alt2_color), 0xff0750ea);
    }
}
