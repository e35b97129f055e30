/*
 * Traffic modes, each carrying a fixed integer value from 0 to 2.
 */
package com.here.sdk.routing;

/**
 * The traffic mode.
 */
public enum TrafficMode {

    ENABLED(0),
    DISABLED(1),
    BALANCED(2);

    private TrafficMode(int value) {
        this.value = value;
    }

    public final int value;

}
