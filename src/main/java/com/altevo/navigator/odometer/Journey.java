package com.altevo.navigator.odometer;

import android.text.format.Time;

/**
 * One recorded journey: its type, start and end time (UTC) and place (label and coordinates
 * text), and the distance driven in metres.
 */
public class Journey {
    /** The ordinals are stored in the journey files. */
    public enum JourneyType {
        E_JOURNEY_UNKNOWN,
        E_JOURNEY_PRIVATE,
        E_JOURNEY_BUSINESS
    }

    public JourneyType type = JourneyType.E_JOURNEY_UNKNOWN;
    public Time startTime;
    public String startPlace = "";
    public String startCoordinates = "";
    public Time endTime;
    public String endPlace = "";
    public String endCoordinates = "";
    /** Metres. */
    public int distance;
}
