package com.altevo.navigator.auto.support;

import androidx.car.app.model.Distance;

/**
 * Converts the engine's formatted navigation values to the car library's values.
 */
public class AutoNavigationValuesHelper
{
    /** The unit text of a formatted distance ("m", "km", "mi", "ft", "yd") as a Distance unit. */
    public static int toDistanceUnit(String unit)
    {
        String u = unit == null ? "" : unit.trim().toLowerCase();
        switch (u)
        {
            case "km":
                return Distance.UNIT_KILOMETERS;
            case "mi":
            case "miles":
            case "mile":
                return Distance.UNIT_MILES;
            case "ft":
                return Distance.UNIT_FEET;
            case "yd":
            case "yds":
                return Distance.UNIT_YARDS;
            default:
                return Distance.UNIT_METERS;
        }
    }
}
