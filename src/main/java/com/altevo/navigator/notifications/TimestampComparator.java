/*
 * Orders message notifications by their stored time, oldest first.
 */
package com.altevo.navigator.notifications;

import java.util.Comparator;

/**
 * Stored messages, oldest first.
 */
class TimestampComparator implements Comparator<NavigatorNotification> {
    @Override
    public int compare(NavigatorNotification a, NavigatorNotification b) {
        // Both items are cast, so the list may hold only MessageNotification. Long.compare avoids
        // the overflow a subtraction could cause.
        return Long.compare(((MessageNotification) a).timestamp, ((MessageNotification) b).timestamp);
    }
}
