package com.altevo.navigator.gps.io;

import java.util.Comparator;

/**
 * Orders the recorded files by name, newest first: recordings are named by their start time
 * (yyyyMMdd_HHmmss).
 */
class NewestFirstComparator implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        return String.valueOf(second).compareToIgnoreCase(String.valueOf(first));
    }
}
